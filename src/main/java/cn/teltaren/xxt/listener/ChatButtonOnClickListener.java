/*
 * Opens the chat screen for one contact when its view is clicked, passing the contact and a
 * from_type value in the extras. Fast repeat clicks are ignored.
 */
package cn.teltaren.xxt.listener;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import app.navigation.ActivityNames;
import app.navigation.ActivityNavigator;
import cn.teltaren.ssp.util.BtnClickUtils;

import cn.teltaren.xxt.bean.ContactsInformation;

/**
 * 聊天按钮点击监听
 */
public class ChatButtonOnClickListener implements OnClickListener {

    private Context mContext;
    private ContactsInformation contactsInfor;

    public ChatButtonOnClickListener(Context context, ContactsInformation contactsInfor) {
        mContext = context;
        this.contactsInfor = contactsInfor;
    }

    /**
     * context must be an Activity, because it is cast to one before navigation.
     */
    public static void chatBtOnClickCallBack(Context context,
                                             ContactsInformation contactsInfor) {
        Bundle extras = new Bundle();
        extras.putInt("from_type", 300);
        extras.putSerializable("ContactsInformation", contactsInfor);
        /**
         * 导向各个模块
         */
        ActivityNavigator.startActivityWithExtras((Activity) context, ActivityNames.newsChatActivity, extras);
    }

    @Override
    public void onClick(View view) {
        // The call is skipped when BtnClickUtils reports a fast repeat click.
        if (!BtnClickUtils.isFastDoubleClick()) {
            chatBtOnClickCallBack(mContext, contactsInfor);
        }
    }
}
