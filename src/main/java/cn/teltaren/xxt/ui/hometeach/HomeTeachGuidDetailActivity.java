package cn.teltaren.xxt.ui.hometeach;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import cn.teltaren.xxt.AppResources.Id;
import cn.teltaren.xxt.AppResources.Layout;

/**
 * Static guide page with only a back button.
 */
public class HomeTeachGuidDetailActivity extends Activity implements View.OnClickListener {
	private ImageView backButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(Layout.home_teach_guid_detail_activity);

		// Views must be found before listeners are set, or setListeners would work on a null
		// button.
		findViews();
		setListeners();
	}

	private void findViews() {
		backButton = (ImageView)findViewById(Id.btn_back);
	}

	private void setListeners() {
		backButton.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		if(v.getId()==Id.btn_back){
			finish();
		}
	}
}
