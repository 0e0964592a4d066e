/*
 * A dialog-style screen that saves one item as a favorite under one of four categories chosen with
 * radio buttons. onCreate copies the intent extras into fields and then calls initView, which
 * binds the radio group and the two buttons. The radio listener keeps the chosen category in type.
 * The save button sends every field to MsgRequestApi.FavoriteMore with this activity as the
 * callback, and onGetResult shows the outcome and closes the dialog.
 */
package cn.teltaren.xxt.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.http.ResultCallback;
import app.ui.dialog.ToastUtil;

import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.Image;
import cn.teltaren.xxt.http.msg.MsgRequestApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteDialogActivity extends Activity implements View.OnClickListener, ResultCallback {

    /**
     * Defaults to 1, so saving without touching the radio group sends the first category; the
     * listener only overwrites it with 1 to 4.
     */
    int type = 1;// 保存分类：1~4，对应四个单选按钮
    String infoid = "";// 收藏对象关联信息Id
    String title = "";// 主题
    String content = "";// 收藏内容
    String url = "";// URL地址
    /**
     * Stays -1 unless the intent carries a nonzero "type" extra; it is passed to FavoriteMore as a
     * separate value from the radio category.
     */
    int favoritetype = -1;
    private RadioButton mRadioButton1;
    private RadioButton mRadioButton2;
    private RadioButton mRadioButton3;
    private RadioButton mRadioButton4;
    /**
     * Nothing in this class adds to this list, so FavoriteMore receives it empty.
     */
    private List<Image> mimagelist = new ArrayList<Image>();

    private RadioGroup.OnCheckedChangeListener radiogpchange = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The checked id is matched against the four buttons bound in initView; an id matching
            // none of them leaves type unchanged.
            if (checkedId == mRadioButton1.getId()) {
                type = 1;
            } else if (checkedId == mRadioButton2.getId()) {
                type = 2;
            } else if (checkedId == mRadioButton3.getId()) {
                type = 3;
            } else if (checkedId == mRadioButton4.getId()) {
                type = 4;
            }

        }
    };

    private void initView() {
        RadioGroup radiogroup = (RadioGroup) findViewById(R.id.favorite_radiogroup_id);
        mRadioButton1 = (RadioButton) findViewById(R.id.rb_tree_1);
        mRadioButton2 = (RadioButton) findViewById(R.id.rb_tree_2);
        mRadioButton3 = (RadioButton) findViewById(R.id.rb_tree_3);
        mRadioButton4 = (RadioButton) findViewById(R.id.rb_tree_4);

        radiogroup.setOnCheckedChangeListener(radiogpchange);

        Button favorite_save_btn = (Button) findViewById(R.id.favorite_save_btn);
        favorite_save_btn.setOnClickListener(this);
        Button favorite_no_save_btn = (Button) findViewById(R.id.favorite_no_save_btn);
        favorite_no_save_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.favorite_save_btn) {
            // The dialog stays open after this call; it closes in onGetResult once the response
            // arrives, because this activity is passed as the callback.
            MsgRequestApi.getInstance().FavoriteMore(this, favoritetype, infoid, title, type, content, url, mimagelist,
                    null, this);
        } else if (id == R.id.favorite_no_save_btn) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorite_dialog_layout);
        Intent intent = getIntent();
        // Each extra replaces its default only when present, so a missing string keeps "". A
        // "type" of 0 counts as absent and leaves favoritetype at -1. url is checked with hasExtra
        // instead, so an extra that is present but null sets url to null.
        if (intent != null) {
            if (intent.getStringExtra("id") != null) {
                infoid = intent.getStringExtra("id");
            }
            if (intent.getStringExtra("title") != null) {
                title = intent.getStringExtra("title");
            }
            if (intent.getStringExtra("content") != null) {
                content = intent.getStringExtra("content");
            }
            if (intent.getIntExtra("type", 0) != 0) {
                favoritetype = intent.getIntExtra("type", 0);
            }
            if (intent.hasExtra("url")) {
                url = intent.getStringExtra("url");
            }
        }
        // This must run after setContentView, or findViewById would find none of the layout's
        // views.
        initView();
    }

    @Override
    public void onGetResult(String action, String code, JSONObject object, int resultCode) {
        // Only a successful call (resultCode 0) with a body and this code is handled; any other
        // result leaves the dialog open without a message.
        if (resultCode == 0) {
            if (object != null) {
                if ("50006".equals(code)) {// 我的成长树-批量收藏接口

                    try {
                        int state = object.getInt("state");
                        if (state == 1) {
                            ToastUtil.showToast(this, "成功收藏到成长树");

                        } else {
                            // For any state other than 1 the server's "msg" text is shown. If
                            // "state" or "msg" is missing, the exception is printed and the dialog
                            // still finishes below.
                            ToastUtil.showToast(this, object.getString("msg"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    finish();
                }

            }
        }
    }
}
