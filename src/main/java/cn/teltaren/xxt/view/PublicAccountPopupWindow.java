/*
 * Builds a full-width popup from the public_account_popup_window layout and shows the given title.
 * Both button clicks go to one shared listener, which has to tell the buttons apart by view id.
 */
package cn.teltaren.xxt.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.teltaren.xxt.R;

/** 公众号详情页底部的取消关注弹窗：标题、“不再关注”与“取消”两个按钮交给 listener。 */
public class PublicAccountPopupWindow extends PopupWindow {

	public PublicAccountPopupWindow(Activity context, OnClickListener listener, String title) {
		super(context);
		View view = context.getLayoutInflater().inflate(R.layout.public_account_popup_window, null);
		((TextView) view.findViewById(R.id.public_account_popup_title)).setText(title);
		// Nothing in this class dismisses the window on click, so the listener has to do it for
		// either button.
		view.findViewById(R.id.public_account_popup_cancel_follow).setOnClickListener(listener);
		view.findViewById(R.id.public_account_popup_cancel).setOnClickListener(listener);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}
}
