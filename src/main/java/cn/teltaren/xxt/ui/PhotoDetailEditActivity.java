/*
 * Edits the description of one photo. getBundle reads the photo id and the current description,
 * and initview puts that text in the editor with the cursor at its end. The confirm button in the
 * title bar trims the text and sends it through ClassAlbumRequestApi.editAlbum. A 100514 response
 * with state 1 returns the text as "content" with RESULT_OK. Leaving while the field has text asks
 * for confirmation first.
 */
package cn.teltaren.xxt.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import app.http.ResultCallback;
import app.ui.dialog.ProgressDialogHelper;
import app.ui.dialog.ToastUtil;

import cn.teltaren.xxt.R;

import cn.teltaren.xxt.http.classalbum.ClassAlbumRequestApi;

import org.json.JSONObject;

public class PhotoDetailEditActivity extends BaseActivity implements View.OnClickListener, ResultCallback {

    /**
     * Stays 0 when the "photoId" extra is absent.
     */
    private long photoId = 0;
    /**
     * 图片描述
     */
    private String desc = "";
    /**
     * desc starts as the passed-in description and is overwritten with the trimmed text at submit,
     * which is also what the result returns.
     */
    private EditText edit_content;

    private void getBundle() {
        Bundle bnd = getIntent().getExtras();
        if (bnd.containsKey("photoId")) {
            photoId = bnd.getLong("photoId");
        }
        if (bnd.containsKey("photoDesc")) {
            desc = bnd.getString("photoDesc");
        }
    }

    private void initview() {
        TextView btn_right = (TextView) findViewById(R.id.tv_common_right1);
        edit_content = (EditText) findViewById(R.id.photo_edit_content);
        edit_content.setText(desc);
        // Puts the cursor after the last character: for "abc" the selection is 3, and for an empty
        // description it is 0.
        edit_content.setSelection(TextUtils.isEmpty(desc) ? 0 : desc.length());
        btn_right.setOnClickListener(this);
    }

    /**
     * 放弃编辑确认窗口
     */
    private void showDeleteDialog() {

        // setContentView is called after show(), replacing the dialog's own layout with
        // photo_details_popup.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.photo_details_popup);
        TextView tv_title = (TextView) window.findViewById(R.id.photo_details_popup_title);
        TextView btn_submit = (TextView) window.findViewById(R.id.photo_details_submit);
        TextView btn_cancel = (TextView) window.findViewById(R.id.photo_details_close);
        // 设置标题
        tv_title.setText("确定要放弃编辑的内容么?");
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming closes the dialog and leaves without setting a result, using the
                // slide-right animation.
                dialog.dismiss();
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * @param albunid :图片id
     * @Description: 提交描述
     */
    private void submitDes(Long albunid) {
        // The progress dialog is dismissed at the start of onGetResult, whatever the outcome.
        ProgressDialogHelper.showProgress(PhotoDetailEditActivity.this, "数据提交中……");
        ClassAlbumRequestApi.getInstance().editAlbum(PhotoDetailEditActivity.this, albunid, desc, this);
    }

    @Override
    public void back(View view) {
        // Any non-blank text opens the dialog, even when it is unchanged from the original
        // description.
        if (!TextUtils.isEmpty(edit_content.getText().toString().trim())) {
            showDeleteDialog();
        } else {
            super.back(view);
        }
    }

    @Override
    protected void findWidgets() {
        initview();
    }

    @Override
    protected void getIntentData() {
        getBundle();
    }

    @Override
    protected int getLayout() {
        return R.layout.photo_details_edit_activity;
    }

    @Override
    protected void initComponent() {
        rightTvTitleBar("编辑相片", "确定");
    }

    @Override
    public void onBackPressed() {
        // The system back key follows the same rule as the title bar's back button.
        if (!TextUtils.isEmpty(edit_content.getText().toString().trim())) {
            showDeleteDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_common_right1:
                // desc is updated before submitDes, so the request sends the trimmed text; blank
                // text only shows a toast.
                desc = edit_content.getText().toString().trim();
                if (TextUtils.isEmpty(desc)) {
                    ToastUtil.showToast(mContext, "描述不可为空!");
                } else {
                    submitDes(photoId);
                }
                break;
        }
    }

    @Override
    public void onGetResult(String requestTag, String apiCode, JSONObject data, int error) {
        try {
            ProgressDialogHelper.dismissProgress();
            if (error == 0 && data != null) {
                // Only API code 100514 with state 1 closes the page; another state shows the
                // server's message.
                if ("100514".equals(apiCode)) {
                    if (data.getInt("state") != 1) {
                        ToastUtil.showToast(mContext, data.getString("msg"));
                        return;
                    }
                    // The launching intent is reused as the result data and carries the
                    // description under "content".
                    Intent intent = getIntent();
                    intent.putExtra("content", desc);
                    // 通过intent对象返回结果，必须要调用一个setResult方法
                    /**
                     * resultCode处理不同的返回结果，data 存放返回的数据
                     */
                    setResult(RESULT_OK, intent);
                    finish();
                }
            } else {
                ToastUtil.showToast(PhotoDetailEditActivity.this, "请求失败!");
            }
        } catch (Exception e) {
            // Exceptions are only printed, so a JSON error leaves the page open with no message.
            e.printStackTrace();
        }
    }
}
