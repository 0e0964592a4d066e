package cn.teltaren.ssp.util;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import cn.teltaren.xxt.AppResources;

public class CustomProgressDialog extends Dialog {
	
	public CustomProgressDialog(Context context) {
		super(context, AppResources.Style.custom_dialog);// dialog theme
		// The layout is set here so setMessage can find progress_dialog_msg; calling setMessage
		// relies on this.
		setContentView(AppResources.Layout.progress_dialog); //apply Layout
		// Lets the back key dismiss the dialog.
		setCancelable(true);
	}
	
	/**
	 *  set the text to  show on dialog
	 * @param strMessage
	 */
	public void setMessage(CharSequence strMessage) {
		TextView msg = (TextView) findViewById(AppResources.Id.progress_dialog_msg);
		msg.setText(strMessage);
	}
}
