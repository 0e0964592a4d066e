package cn.teltaren.ssp.util;

import cn.teltaren.xxt.R;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;


public class CustomProgressDialog extends Dialog {
	
	public CustomProgressDialog(Context context) {
		super(context, R.style.custom_dialog);// dialog theme
		// The layout is set here so setMessage can find progress_dialog_msg; calling setMessage
		// relies on this.
		setContentView(R.layout.progress_dialog); //apply Layout
		// Lets the back key dismiss the dialog.
		setCancelable(true);
	}
	
	/**
	 *  set the text to  show on dialog
	 * @param strMessage
	 */
	public void setMessage(CharSequence strMessage) {
		TextView msg = (TextView) findViewById(R.id.progress_dialog_msg);
		msg.setText(strMessage);
	}
}
