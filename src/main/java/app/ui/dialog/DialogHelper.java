/*
 * Builds the app's custom Android dialogs and keeps at most one of them tracked in a shared slot.
 * Every show method first dismisses the tracked dialog, then creates a non-cancelable AlertDialog
 * in the custom style and shows it. Only after that does it install an inflated layout as the
 * content, fill the views, wire the buttons and return the dialog. Close buttons dismiss the
 * tracked dialog, while action buttons go to listeners supplied by the caller. dismissCurrent is
 * the shared teardown and avoids dismissing dialogs whose activity is already finishing or
 * destroyed.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.text.LinkifyHelper;
import app.core.lib.common.screen.AppVersionUtil;
import app.image.ImageLoader2;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.widget.AutoSplitTextView;

public class DialogHelper {
    /**
     * The dialog most recently shown by any show method, or null after dismissCurrent; the close
     * handlers below read this field when clicked.
     */
    private static AlertDialog currentDialog;

    /**
     * Type values compared by several show methods.
     */
    private static final int TYPE_ONE = 1;
    private static final int TYPE_TWO = 2;
    /**
     * Title that, together with the link text in the message, switches showUpdateDialogWithLink to
     * its linked, restyled form.
     */
    private static final String TITLE_KEYWORD = "隐私政策";

    /**
     * Shows a level-change dialog with the level filled into a string resource. Type 1 shows the
     * share text, type 2 swaps the background and hides the share text, and any other type keeps
     * the layout's defaults.
     */
    public static Dialog showLevelDialog(Activity activity, int type, String Level, String number, final View.OnClickListener shareLister) {
        dismissCurrent();
        AlertDialog alertDialog = new AlertDialog.Builder(activity,
                R.style.custom_dialog).create();
        currentDialog = alertDialog;
        // Not cancelable, so the back key and outside touches do not close it; only the close
        // image does.
        alertDialog.setCancelable(false);
        // show() runs before setContentView because an AlertDialog builds its own content on first
        // show; setting the view afterwards replaces that content.
        alertDialog.show();
        final View view = LayoutInflater.from(activity)
                .inflate(R.layout.change_level_dialog, null, false);
        TextView tv_level = (TextView) view.findViewById(R.id.tv_level);
        LinearLayout ll_popup_bg = (LinearLayout) view.findViewById(R.id.ll_popup_bg);
        TextView tv_gift_share = (TextView) view.findViewById(R.id.tv_gift_share);
        ImageView Iv_close = (ImageView) view.findViewById(R.id.iv_popup_close);
        if (type == TYPE_ONE){
            tv_gift_share.setVisibility(View.VISIBLE);
        }else if (type == TYPE_TWO){
            ll_popup_bg.setBackgroundResource(R.drawable.popup_user_role_change);
            tv_gift_share.setVisibility(View.GONE);

        }

		alertDialog.setContentView(view);
        tv_level.setText(tv_level.getResources().getString(R.string.teacher_level,Level));
        tv_gift_share.setText(number);
        Iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the shared field at click time rather than a captured dialog.
                currentDialog.dismiss();
            }
        });
        // The share listener is not wrapped, so the dialog stays open unless the listener
        // dismisses it.
        tv_gift_share.setOnClickListener(shareLister);
        return currentDialog;
    }



    /**
     * Shows an update or notice dialog. Type 1 leaves only the submit button; any other type also
     * shows the cancel button with the given text, and that button just dismisses.
     */
    public static Dialog showUpdateDialog(int type, Activity activity, String title, CharSequence str, String text, final View.OnClickListener okLister, String cancel) {
        dismissCurrent();
        AlertDialog alertDialog = new AlertDialog.Builder(activity,
                R.style.custom_dialog).create();
        currentDialog = alertDialog;
        alertDialog.setCancelable(false);
        alertDialog.show();
        final View view = LayoutInflater.from(activity)
                .inflate(R.layout.public_updata_dialog, null, false);
        TextView tv_title = (TextView) view.findViewById(R.id.public_updata_title);
        View titleLine = view.findViewById(R.id.public_updata_line1);
        TextView tv_content = (TextView) view.findViewById(R.id.public_updata_content);
        TextView tv_cancle = (TextView) view.findViewById(R.id.public_updata_cancle);
        TextView tv_submit = (TextView) view.findViewById(R.id.public_updata_submit);
        View cancelLine = view.findViewById(R.id.public_updata_line3);
        alertDialog.setContentView(view);
        tv_title.setText(title);
        tv_content.setText(str);
        tv_content.setGravity(Gravity.CENTER);
        tv_submit.setText(text);
        if (type == TYPE_ONE){
            tv_cancle.setVisibility(View.GONE);
            cancelLine.setVisibility(View.GONE);
        }else {
            tv_cancle.setText(cancel);
        }

        // An empty or null title hides both the title and the line under it.
        if (TextUtils.isEmpty(title)) {
            tv_title.setVisibility(View.GONE);
            titleLine.setVisibility(View.GONE);
        } else {
            tv_title.setVisibility(View.VISIBLE);
            titleLine.setVisibility(View.VISIBLE);
        }
        // Submit is wired straight to the caller's listener and does not dismiss by itself.
        tv_submit.setOnClickListener(okLister);
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentDialog.dismiss();
            }
        });
        return currentDialog;
    }

    /**
     * Dismisses and forgets the tracked dialog. The dialog's context is cast to a ContextWrapper
     * and its base context unwrapped to reach the activity. When that activity is finishing or
     * destroyed, dismiss() is skipped and only the reference is dropped. A dialog that is no
     * longer showing is also just forgotten.
     */
    public static void dismissCurrent() {
        if (currentDialog != null) {
            if(currentDialog.isShowing()){
                Context context = ((ContextWrapper) currentDialog.getContext()).getBaseContext();
                if (context instanceof Activity){
                    if (isActivityGone((Activity) context)){
                        currentDialog = null;
                        return;
                    }
                }
                currentDialog.dismiss();
            }
            currentDialog = null;
        }
    }



    /**
     * Same layout as showUpdateDialog, with three differences: the content view is an
     * AutoSplitTextView, cancel goes to the caller's listener instead of dismissing, and text
     * under TITLE_KEYWORD can carry a link.
     */
    public static Dialog showUpdateDialogWithLink(int type, Activity activity, String title, String str, String text, final View.OnClickListener okLister, String cancel,final View.OnClickListener cancelListener){
        dismissCurrent();
        AlertDialog alertDialog = new AlertDialog.Builder(activity,
                R.style.custom_dialog).create();
        currentDialog = alertDialog;
        alertDialog.setCancelable(false);
        alertDialog.show();
        final View view = LayoutInflater.from(activity)
                .inflate(R.layout.public_updata_dialog, null, false);
        TextView tv_title = (TextView) view.findViewById(R.id.public_updata_title);
        View titleLine = view.findViewById(R.id.public_updata_line1);
        AutoSplitTextView tv_content = (AutoSplitTextView) view.findViewById(R.id.public_updata_content);
        TextView tv_cancle = (TextView) view.findViewById(R.id.public_updata_cancle);
        TextView tv_submit = (TextView) view.findViewById(R.id.public_updata_submit);
        View cancelLine = view.findViewById(R.id.public_updata_line3);
        alertDialog.setContentView(view);
        tv_title.setText(title);
        // The AutoSplitTextView cast requires the layout's content view to be of that type.
        tv_content.setText(str);
        tv_submit.setText(text);

        if (type == TYPE_ONE){
            tv_cancle.setVisibility(View.GONE);
            cancelLine.setVisibility(View.GONE);
        }else {
            tv_cancle.setText(cancel);
        }

        if (TextUtils.isEmpty(title)) {
            tv_title.setVisibility(View.GONE);
            titleLine.setVisibility(View.GONE);
        } else {
            tv_title.setVisibility(View.VISIBLE);
            titleLine.setVisibility(View.VISIBLE);
        }

        // The link text is turned into a link and the dialog restyled only when the title equals
        // TITLE_KEYWORD and the message contains that text. The restyle gives a bold title, a
        // drawable-backed white submit, a gray cancel, black 15 sp content and no title line;
        // other content is centered instead.
        if (TITLE_KEYWORD.equals(title) && str.contains(LinkifyHelper.CLICK_LINK_TEXT)) {
            LinkifyHelper.linkifyWithUrl(tv_content, LinkifyHelper.CLICK_LINK_TEXT);
            tv_title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            tv_submit.setBackgroundResource(R.drawable.public_btn_submit_private_policy);
            tv_submit.setTextColor(activity.getResources().getColor(R.color.white));
            tv_cancle.setTextColor(activity.getResources().getColor(R.color.txt_gray_color));
            tv_content.setTextColor(activity.getResources().getColor(R.color.black_color));
            tv_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            titleLine.setVisibility(View.GONE);
        } else {
            tv_content.setGravity(Gravity.CENTER);
        }
        tv_submit.setOnClickListener(okLister);
        // Cancel does not dismiss unless cancelListener does so; a null listener leaves the button
        // doing nothing.
        tv_cancle.setOnClickListener(cancelListener);
        return currentDialog;
    }

    /**
     * Shows a centered gift dialog with an HTML message. The picture is loaded only for a
     * non-empty pic value; otherwise the image view is hidden.
     */
    public static Dialog showCenterDialog(Activity activity,String title, String message,String pic, String number, final View.OnClickListener shareLister) {
        dismissCurrent();
        AlertDialog alertDialog = new AlertDialog.Builder(activity,
                R.style.custom_dialog).create();
        currentDialog = alertDialog;
        alertDialog.setCancelable(false);
        alertDialog.show();
        final View view = LayoutInflater.from(activity)
                .inflate(R.layout.cent_dialog,null, false);
        TextView tv_gift_conetnt = (TextView) view.findViewById(R.id.tv_gift_conetnt);
        TextView tv_gift_title = (TextView) view.findViewById(R.id.tv_gift_title);
        TextView tv_gift_share = (TextView) view.findViewById(R.id.tv_gift_share);
        ImageView iv_gift = (ImageView) view.findViewById(R.id.iv_gift);
        ImageView Iv_close = (ImageView) view.findViewById(R.id.iv_popup_close);
        alertDialog.setContentView(view);
        tv_gift_share.setText(number);
        // The message is parsed as HTML, so tags in it are rendered rather than shown.
        tv_gift_conetnt.setText(Html.fromHtml(message));
        tv_gift_title.setText(title);
        if (!TextUtils.isEmpty(pic)){
            iv_gift.setVisibility(View.VISIBLE);
            ImageLoader2.loadAlbumImage(activity,pic,iv_gift);
        }else {
            iv_gift.setVisibility(View.GONE);
        }
        Iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentDialog.dismiss();
            }
        });
        tv_gift_share.setOnClickListener(shareLister);
        return currentDialog;
    }



    /**
     * Shows a medal dialog with a big medal for the level plus three small medals. The first small
     * medal is always in color, the second when more exceeds 1 and the third when more exceeds 2;
     * for example, more = 2 gives two colored medals and one gray.
     */
    public static Dialog showMedalDialog(Activity activity,String Level, int more) {
        dismissCurrent();
        AlertDialog alertDialog = new AlertDialog.Builder(activity,
                R.style.custom_dialog).create();
        currentDialog = alertDialog;
        alertDialog.setCancelable(false);
        alertDialog.show();
        final View view = LayoutInflater.from(activity)
                .inflate(R.layout.medal_dialog, null, false);
        ImageView iv_medal = (ImageView) view.findViewById(R.id.iv_medal);
        ImageView iv_medal1 = (ImageView) view.findViewById(R.id.iv_medal1);
        ImageView iv_medal2 = (ImageView) view.findViewById(R.id.iv_medal2);
        ImageView iv_medal3 = (ImageView) view.findViewById(R.id.iv_medal3);
        ImageView Iv_close = (ImageView) view.findViewById(R.id.iv_popup_close);
        RelativeLayout rl_medal_bg = (RelativeLayout) view.findViewById(R.id.rl_medal_bg);
        LinearLayout lv_medals = (LinearLayout) view.findViewById(R.id.lv_medals);
        alertDialog.setContentView(view);

        // Defaults used for any level outside A to E, matching case E.
        int bigResID = R.mipmap.level_cu_big; // 更新勋章
        int greyResID = R.mipmap.level_cu_gray; // 灰色背景勋章
        int medalResID = R.mipmap.level_cu; // 白色背景勋章

        switch (Level){
            // Level A keeps the small-medal defaults but swaps the background, pads the big medal
            // down by 110 dp converted to pixels, and hides the small-medal row.
            case "A":
                bigResID = R.mipmap.level_diamond_big;
                medalResID = R.mipmap.level_cu;
                greyResID = R.mipmap.level_cu_gray;
                rl_medal_bg.setBackgroundResource(R.mipmap.teacher_diamond_bg);
                iv_medal.setPadding(0, AppVersionUtil.dip2px(activity,110f),0,0);
                lv_medals.setVisibility(View.GONE);
                break;

            case "B":
                bigResID = R.mipmap.level_pt_big;
                medalResID = R.mipmap.level_pt;
                greyResID = R.mipmap.level_pt_gray;
                break;

            case "C":
                bigResID = R.mipmap.level_au_big;
                medalResID = R.mipmap.level_au;
                greyResID = R.mipmap.level_au_gray;
                break;

            case "D":
                bigResID = R.mipmap.level_ag_big;
                medalResID = R.mipmap.level_ag;
                greyResID = R.mipmap.level_ag_gray;
                break;

            case  "E":
                bigResID = R.mipmap.level_cu_big;
                medalResID = R.mipmap.level_cu;
                greyResID = R.mipmap.level_cu_gray;
                break;

            default:
                break;
        }
        iv_medal.setImageResource(bigResID);
        iv_medal1.setImageResource(medalResID);
        iv_medal2.setImageResource(more > 1 ? medalResID : greyResID);
        iv_medal3.setImageResource(more > 2 ? medalResID : greyResID);

        Iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentDialog.dismiss();
            }
        });
        return currentDialog;
    }


    /**
     * Shows a reward dialog with the reward name placed in red inside an HTML sentence. Tapping
     * the background goes to the submit listener, and only the close image dismisses.
     */
    public static Dialog showBeautifulGiftDialog(Activity activity,String reward_name, View.OnClickListener submitLister) {
        dismissCurrent();
        AlertDialog alertDialog = new AlertDialog.Builder(activity, R.style.custom_dialog).create();
        currentDialog = alertDialog;
        alertDialog.setCancelable(false);
        alertDialog.show();
        final View view = LayoutInflater.from(activity).inflate(R.layout.beautiful_gift_dialog, null, false);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        RelativeLayout rl_medal_bg = (RelativeLayout) view.findViewById(R.id.rl_medal_bg);
        tv_title.setText(Html.fromHtml("您有一份<"+"font color='#fe4f40'>"+ reward_name + "</font>待领取"));
        alertDialog.setContentView(view);
        ImageView iv_close = (ImageView) view.findViewById(R.id.iv_popup_close);
        rl_medal_bg.setOnClickListener(submitLister);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentDialog.dismiss();
            }
        });
        return currentDialog;
    }



    /**
     * Shows the join-class status dialog; the header image, the button text and which controls are
     * visible all follow stateType.
     */
    public static Dialog showJoinClassStateDialog(Activity activity,int stateType,String title,String content,View.OnClickListener refreshClickListener){
        dismissCurrent();
        currentDialog = new AlertDialog.Builder(activity, R.style.custom_dialog).create();
        currentDialog.setCancelable(false);
        // Shown before the content is set, as in the other show methods.
        currentDialog.show();

        // header image for stateType -1 .. 4
        int[] type = new int[]{R.drawable.header_join_class,R.drawable.header_submit_success,
                R.drawable.header_join_failed,R.drawable.header_not_through,R.drawable.header_register_success,R.drawable.header_register_success};

        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_join_class_state, null, false);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_dialog_title);
        TextView tvContent = (TextView) view.findViewById(R.id.tv_dialog_content);
        Button btn = (Button) view.findViewById(R.id.btn_dialog_submit);
        ImageView headerImage = (ImageView) view.findViewById(R.id.iv_header_join);
        tvTitle.setText(title);
        tvContent.setText(content);

        currentDialog.setContentView(view);

        ImageView ivClose = (ImageView) view.findViewById(R.id.iv_popup_close);

        // Entry i belongs to stateType i - 1, so stateType -1 picks the first image and 4 the
        // sixth; a stateType outside -1 to 4 leaves the layout's own header image.
        for (int i = 0; i < type.length; i++) {
            if (i-1 == stateType){
                headerImage.setImageResource(type[i]);
                break;
            }
        }

        // A null listener leaves the button without a click handler.
        if (refreshClickListener != null)
            btn.setOnClickListener(refreshClickListener);
        updateDialogButtons(stateType,btn,ivClose);

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentDialog.dismiss();
            }
        });
        return currentDialog;
    }

    /**
     * Sets button text and visibility per state. States -1, 2 and 4 get their own button text, 1
     * hides the button, and 0, 3 and 4 hide the close image; any other state shows both with the
     * layout's text. Because the dialog is not cancelable, states 0, 3 and 4 can be left only
     * through the button.
     */
    private static void updateDialogButtons(int stateType, Button btn, ImageView ivClose){
        int btnVisibility = View.VISIBLE;
        int ivVisibility = View.VISIBLE;
        switch(stateType){
            case -1:
                btn.setText("申请加入班级");
                break;
            case 1:
                btnVisibility = View.GONE;
                break;
            case 2:
                btn.setText("去修改");
                break;
            case 0:
            case 3:
                ivVisibility = View.GONE;
                break;
            case 4:
                ivVisibility = View.GONE;
                btn.setText("去登录");
                break;
            default:
                break;
        }
        btn.setVisibility(btnVisibility);
        ivClose.setVisibility(ivVisibility);
    }


    /**
     * True once the activity is destroyed or finishing; dismissCurrent uses it to skip dismiss().
     */
    private static boolean isActivityGone(Activity activity) {
        return activity.isDestroyed() || activity.isFinishing();
    }

    /**
     * Shows a two-button confirm dialog sized to the screen width minus 100 pixels. Both buttons
     * dismiss the dialog and then call the same listener with the clicked view, so the listener
     * tells submit from cancel by that view. The listener must not be null.
     */
    public static Dialog showConfirmDialog(final Activity activity,
                                            String title, CharSequence str, String text,String cancel,
                                            final View.OnClickListener listener) {
        dismissCurrent();
        currentDialog = new AlertDialog.Builder(activity, R.style.custom_dialog).create();
        currentDialog.setCancelable(false);
        currentDialog.show();
        Window window = currentDialog.getWindow();
        int Ww = activity.getResources().getDisplayMetrics().widthPixels;
        int Wh = activity.getResources().getDisplayMetrics().heightPixels;
        // The size is applied to the dialog's window after show(), leaving the height to the
        // content.
        window.setLayout(Ww - 100, LayoutParams.WRAP_CONTENT);
        View view = LayoutInflater.from(activity).inflate(
                R.layout.public_dialog_layout, null,false);
        TextView tv_title = (TextView) view.findViewById(R.id.public_title);
        View titleLine = view.findViewById(R.id.public_line1);
        TextView tv_content = (TextView) view
                .findViewById(R.id.public_content);
        TextView tv_cancle = (TextView) view.findViewById(R.id.public_cancle);
        TextView tv_submit = (TextView) view.findViewById(R.id.public_submit);
        view.findViewById(R.id.public_line);
        currentDialog.setContentView(view);
        tv_title.setText(title);
        tv_content.setText(str);
        tv_content.setGravity(Gravity.CENTER);
        tv_submit.setText(text);
        tv_cancle.setText(cancel);
        if (TextUtils.isEmpty(title)) {
            tv_title.setVisibility(View.GONE);
            titleLine.setVisibility(View.GONE);
        } else {
            tv_title.setVisibility(View.VISIBLE);
            titleLine.setVisibility(View.VISIBLE);
        }
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before calling the listener matters. If the listener shows another
                // dialog through this class, currentDialog then points at the new one, and a later
                // dismiss would close it.
                currentDialog.dismiss();
                listener.onClick(v);

            }
        });
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentDialog.dismiss();
                listener.onClick(v);
            }
        });
        return currentDialog;
    }

    /**
     * Shows a one-button dialog whose button dismisses it and then calls the listener, which must
     * not be null.
     */
    public static Dialog showOkDialog(final Activity activity,
                                                String title, CharSequence str, String text,
                                                final View.OnClickListener listener) {
        dismissCurrent();
        currentDialog = new AlertDialog.Builder(activity, R.style.custom_dialog).create();
        currentDialog.setCancelable(false);
        currentDialog.show();
        View view = LayoutInflater.from(activity).inflate(
                R.layout.public_ok_dialog_layout, null,false);
        TextView tv_title = (TextView) view.findViewById(R.id.public_title);
        View titleLine = view.findViewById(R.id.public_line1);
        TextView tv_content = (TextView) view
                .findViewById(R.id.public_content);
        TextView tv_submit = (TextView) view.findViewById(R.id.public_submit);
        currentDialog.setContentView(view);
        tv_title.setText(title);
        tv_content.setText(str);
        tv_content.setGravity(Gravity.CENTER);
        tv_submit.setText(text);
        if (TextUtils.isEmpty(title)) {
            tv_title.setVisibility(View.GONE);
            titleLine.setVisibility(View.GONE);
        } else {
            tv_title.setVisibility(View.VISIBLE);
            titleLine.setVisibility(View.VISIBLE);
        }
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentDialog.dismiss();
                listener.onClick(v);
            }
        });


        return currentDialog;
    }


}
