/*
 * Shows a static detail screen without a title bar; its only behaviour is that tapping the back
 * image closes the screen.
 */
package cn.teltaren.xxt.ui.schoolinfo;

import cn.teltaren.xxt.R;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;


public class SchoolInofDetailActivity extends Activity implements View.OnClickListener{
	private ImageView backBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView, because Android rejects
		// window features once the content has been set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.school_info_detail_activity);
		findViews();
		setListeners();
	}
	/**
	 * 将界面的控件与layout的控件绑定
	 */
	private void findViews() {
		backBtn = (ImageView) findViewById(R.id.btn_back);
	}
	
	/**
	 * 为控件添加监听
	 */
	private void setListeners(){
		backBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.btn_back){
			finish();
		}
	}
}
