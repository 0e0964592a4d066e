/*
 * Shows a list screen whose only wired behaviour is a back image that closes it. onCreate sets the
 * layout first, since both the list view and the back button are looked up in it, then hooks the
 * back button to a static listener holding this activity.
 */
package cn.teltaren.xxt.ui.circle;

import android.view.View;
import cn.teltaren.xxt.R;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;


/**
 * 我关注的人和事列表
 * 
 *
 */
public class MyCircleListActivity extends Activity {

	private Activity activity;
	private ListView listView ;
	
	private ImageView backButton;
	 
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView( R.layout.interest_circle_my_circle_list_activity);
						
		/* 显示所有的活动信息 */
		listView = (ListView) findViewById(R.id.my_circle_content);
		
		setupBackButton();
	}
	/**
	 * 设置返回按钮
	 */
	private void setupBackButton() {
		backButton = (ImageView) findViewById(R.id.home_school_back);
		backButton.setOnClickListener( new BackClickListener( this ) );
	}

	/** 返回 */
	static class BackClickListener implements View.OnClickListener {
		private final MyCircleListActivity activity;

		BackClickListener(MyCircleListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// finish closes the screen without calling setResult.
			activity.finish();
		}
	}
}
