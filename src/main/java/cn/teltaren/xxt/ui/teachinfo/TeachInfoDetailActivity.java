/*
 * Shows a fixed education-news detail layout with no title bar, and its only behaviour is to close
 * itself when the back image is tapped; the listener is wired in onCreate after the views are
 * bound.
 */
package cn.teltaren.xxt.ui.teachinfo;

import cn.teltaren.xxt.R;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;


/**
 * 
 * 教育资讯内容
 *
 *
 */
public class TeachInfoDetailActivity extends Activity implements OnClickListener{
	private ImageView backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.teach_info_detail_activity);
		bindViews();
		setListeners();
	}
	/**
	 * 组件初始化
	 */
	private void bindViews() {
		backButton=(ImageView) findViewById(R.id.btn_back);
	}
	/**
	 * 
	 * 设置监听
	 */
	private void setListeners() {
		backButton.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.btn_back){
			finish();
		}
		
	}

}
