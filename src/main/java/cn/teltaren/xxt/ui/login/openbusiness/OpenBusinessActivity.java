/*
 * Offers two ways to continue opening a service: scanning a code, which opens the capture screen
 * with a type value in its extras, or opening a new number, which opens the name input screen.
 * Back closes the page.
 */
package cn.teltaren.xxt.ui.login.openbusiness;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.navigation.IntentHelper;
import cn.teltaren.xxt.ui.XXTBaseActivity;
import cn.teltaren.xxt.ui.zxing.CaptureActivity;

import cn.teltaren.xxt.R;

/**
 * 业务开通继续开通
 * 
 */
public class OpenBusinessActivity extends XXTBaseActivity implements
		View.OnClickListener {

	private ImageView backBtn; // 返回按钮
	private Button sweepOpenBtn;// 扫一扫按钮
	private Button openBtn; // 开通新号码按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so these two calls cannot be
		// swapped.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.open_business_activity);
		TextView top_bar = (TextView) findViewById(R.id.open_business_top_bar);
		backBtn = (ImageView) findViewById(R.id.open_business_btn_back);
		backBtn.setOnClickListener(this);
		openBtn = (Button) findViewById(R.id.open_business_open_button);
		openBtn.setOnClickListener(this);
		sweepOpenBtn = (Button) findViewById(R.id.open_business_sweep_button);
		sweepOpenBtn.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.open_business_btn_back) {
			finish();

		} else if (id == R.id.open_business_sweep_button) {// 扫一扫开通
			Bundle b = new Bundle();
			// The scan path differs from a plain start only by this "type" entry of 2, passed as
			// the extras of the CaptureActivity intent.
			b.putInt("type", 2);
			IntentHelper.startActivityWithBundle(this, CaptureActivity.class, b);

		} else if (id == R.id.open_business_open_button) {// 立即开通
			IntentHelper.startActivityOfClass(this, OpenBusinessInputNameActivity.class);

		}
	}
}
