/*
 * Counts down on the button and then returns to the login page, or returns at once when the button
 * is pressed. A background task posts a tick to the handler about once a second. The handler runs
 * on the main thread, updates the button text and decrements the shared timeRemain counter. The
 * background loop checks that same counter to know when to stop.
 */
package cn.teltaren.xxt.ui.login.open;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.navigation.ActivityNavigator;
import app.navigation.ActivityNames;
import cn.teltaren.xxt.ui.XXTBaseActivity;

import cn.teltaren.xxt.R;

public class TellTeacherJxAcivity extends XXTBaseActivity implements View.OnClickListener{

	TextView tvTellTeacher;
	Button btnTellTeacher;
	private TimeTickerHandler handler;
	private int timeRemain; // 倒数时间计数器
	boolean isDone=false;
	/** 倒数时间 */
	private int retryTime = 5;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tell_teacher);
		tvTellTeacher = (TextView)findViewById(R.id.tvTellTeacher);
		btnTellTeacher = (Button)findViewById(R.id.btnTellTeacher);
		btnTellTeacher.setOnClickListener(this);
		handler = new TimeTickerHandler();
		new TimeTickerAsyncTask().execute();
	}
	
	class TimeTickerAsyncTask extends AsyncTask<Void, Void, Void> {
		public TimeTickerAsyncTask() {
		}

		protected Void doInBackground(Void... arg0) {
			// The counter is reset here, so each run of the task starts from retryTime.
			TellTeacherJxAcivity.this.timeRemain = retryTime;
			// The loop ends when the handler's decrement takes timeRemain below 0, or as soon as
			// the page is finishing (button, back or the zero tick).
			while (timeRemain >= 0 && !isFinishing()) {
				try {
					handler.sendEmptyMessage(1);
					Thread.sleep(1000L);
				} catch (Exception ex) {

				}
			}
	        return null;
	    }
	}

	class TimeTickerHandler extends Handler {
		private TimeTickerHandler() {
		}

		public void handleMessage(Message msg) {
			// A tick that arrives after the page has started finishing is ignored.
			if (msg.what == 1 && !isFinishing()) {
				// With retryTime 5, the ticks show 5, 4, 3, 2 and 1 on the button, and the sixth
				// tick, about five seconds in, navigates and finishes.
				if (timeRemain == 0) {
					ActivityNavigator.startActivity((Activity) mContext,
							ActivityNames.newsLoginActivity);
					finish();
				} else {
					btnTellTeacher.setText("重新登陆(" + timeRemain + ")");
				}
				// This also runs after the zero tick, leaving -1, which ends the background loop
				// if it is still running.
				timeRemain--;
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnTellTeacher) {
			ActivityNavigator.startActivity((Activity) mContext, ActivityNames.newsLoginActivity);
			finish();
		}
		
	}

}
