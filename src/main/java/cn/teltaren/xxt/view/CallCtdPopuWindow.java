/*
 * Builds a single text button in code; tapping it dismisses the popup and opens the CTD confirm
 * page with the contact attached.
 */
package cn.teltaren.xxt.view;

import android.app.Activity;
import android.os.Bundle;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.navigation.ActivityNavigator;
import cn.teltaren.ssp.xxtUitl.intent.IntentStaticString;
import cn.teltaren.xxt.bean.ContactsInformation;

import android.widget.PopupWindow;

/**
 * 点击拨号的弹窗：点“拨打CTD电话”进入确认页（ConfirmCTDCallActivity），由服务器接通。
 */
public class CallCtdPopuWindow extends PopupWindow {

	public CallCtdPopuWindow(final Activity activity, final ContactsInformation contact) {
		super(activity);
		TextView call = new TextView(activity);
		call.setText("拨打CTD电话");
		call.setPadding(40, 40, 40, 40);
		call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup closes before the page starts; the contact travels as a Serializable
				// under the key "object", which the confirm page must read back.
				dismiss();
				Bundle bundle = new Bundle();
				bundle.putSerializable("object", contact);
				ActivityNavigator.startActivityWithExtras(activity, IntentStaticString.ConfirmCTDCallActivity, bundle);
			}
		});
		setContentView(call);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// Together with a non-null background, focusable and outside-touchable let a tap outside
		// or the back key dismiss the popup.
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0xffffffff));
	}
}
