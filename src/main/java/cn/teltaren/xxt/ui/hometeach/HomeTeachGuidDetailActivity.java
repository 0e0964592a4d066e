/*
 * Shows a fixed home-teaching guide layout with no title bar. onCreate sets the content view
 * before findViews looks up the back button, and setListeners then makes that button finish the
 * activity.
 */
package cn.teltaren.xxt.ui.hometeach;

import cn.teltaren.xxt.R;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;


public class HomeTeachGuidDetailActivity extends Activity implements View.OnClickListener {
	private ImageView backButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home_teach_guid_detail_activity);

		findViews();
		setListeners();
	}

	private void findViews() {
		backButton = (ImageView)findViewById(R.id.btn_back);
	}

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
