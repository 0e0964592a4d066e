/*
 * Shows a circle detail screen with no title bar, whose only wired control is a back button that
 * closes it.
 */
package cn.teltaren.xxt.ui.dynamic;

import cn.teltaren.xxt.R;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;


public class CircleDetailActivity extends Activity implements OnClickListener {

	private ImageView backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this call comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.circle_detail_activity);
		findViews();
		bindListeners();
	}

	private void bindListeners() {
		backButton.setOnClickListener(this);
	}

	private void findViews() {
		backButton = (ImageView) findViewById(R.id.btn_back);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		}

	}

}
