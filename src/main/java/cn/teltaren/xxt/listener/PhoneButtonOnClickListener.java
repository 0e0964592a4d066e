/*
 * On click, dials a contact when the current role's user type is 1, and otherwise shows a toast
 * refusing the call. Fast repeat clicks are ignored.
 */
package cn.teltaren.xxt.listener;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import app.navigation.IntentHelper;
import cn.teltaren.ssp.util.BtnClickUtils;
import app.ui.dialog.ToastUtil;

import cn.teltaren.xxt.bean.ContactsInformation;
import cn.teltaren.xxt.ui.BaseApplication;

/**
 * 电话按钮点击监听
 */
public class PhoneButtonOnClickListener implements OnClickListener {

    private Context mContext;
    private ContactsInformation contactsInfor;

    public PhoneButtonOnClickListener(Context context, ContactsInformation contactsInfor) {
        mContext = context;
        this.contactsInfor = contactsInfor;
    }

    public static void phoneBtOnClickCallBack(Context context,
                                              ContactsInformation contactsInfor) {
        // The role is read from BaseApplication at click time, not when the listener is built.
        // contactsInfor is read only in the dial branch, so a null contact fails only there.
        if (BaseApplication.getRole().getUserType() == 1) {
            Intent intent = IntentHelper.createDialIntent(contactsInfor.getPhone());
            context.startActivity(intent);
        } else {
            ToastUtil.show(context, "家长身份不允许给家长打电话！");
        }
    }

    @Override
    public void onClick(View v) {
        if (!BtnClickUtils.isFastDoubleClick()) {
            phoneBtOnClickCallBack(mContext, contactsInfor);
        }
    }
}
