/*
 * Shows the same full-width, wrap-height hint window from cents_hint_qiandao, but with the first
 * hint image hidden. Tapping either visible image, or touching where no child consumes the event,
 * finishes the activity. closeDialog first dismisses the dialog field if it is showing.
 */
package cn.teltaren.xxt.ui.cents;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.teltaren.xxt.R;
import cn.teltaren.xxt.ui.XXTBaseActivity;

public class GDCentsTeacher extends XXTBaseActivity implements View.OnClickListener {
	private AlertDialog dialog;

	private ImageView hintImage1;
	private ImageView hintImage2;
	private ImageView hintImage3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cents_hint_qiandao);
		// 设置dialog的宽和高
		WindowManager.LayoutParams params = this.getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.alpha = 1.0f;
		this.getWindow().setAttributes(params);

		hintImage1 = (ImageView)this.findViewById(R.id.cents_hint_1);
		hintImage2 = (ImageView)this.findViewById(R.id.cents_hint_2);
		hintImage3 = (ImageView)this.findViewById(R.id.cents_hint_3);
		// INVISIBLE keeps the image's space in the layout while hiding it. Hidden views get no
		// clicks, so only the second and third images close the screen.
		hintImage1.setVisibility(View.INVISIBLE);
		
		hintImage1.setOnClickListener(this);
		hintImage2.setOnClickListener(this);
		hintImage3.setOnClickListener(this);

	}

	@Override
	public void closeDialog() {
		if(dialog!=null){
			if(dialog.isShowing()){
				dialog.dismiss();
				dialog = null;
			}
		}
		finish();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.cents_hint_1){
			closeDialog();
		}else if(id == R.id.cents_hint_2){
			closeDialog();
		}else if(id == R.id.cents_hint_3){
			closeDialog();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches no child consumed finish the screen and are reported as handled.
		finish();
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs closeDialog after super.onDestroy so a dialog that is still showing gets dismissed.
		closeDialog();
	}
}
