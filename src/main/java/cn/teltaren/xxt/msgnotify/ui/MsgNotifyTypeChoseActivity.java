/*
 * Lets the user choose between a normal and an important notification level and returns the choice
 * to the caller. The incoming level extra becomes an array index by subtracting one. Each row
 * click sets that index and redraws the two radio images through their selected state. The confirm
 * button adds one back and returns the result under the same extra name. A missing, zero or
 * negative level starts on the normal row.
 */
package cn.teltaren.xxt.msgnotify.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import cn.teltaren.xxt.ui.BaseActivity;

import cn.teltaren.xxt.R;

@SuppressLint("ShowToast")
public class MsgNotifyTypeChoseActivity extends BaseActivity implements View.OnClickListener{

    public static final int MSG_NOTIFY_IMPORTANT_INDEX_NORMAL = 0;
    public static final int MSG_NOTIFY_IMPORTANT_INDEX_IMPORTANT = 1;

    public static final int MSG_NOTIFY_IMPORTANT_LEVEL_COUNT = 2;

    private Button typeCheckBt;

    private View[] typeViewArray = new View[MSG_NOTIFY_IMPORTANT_LEVEL_COUNT];

    private ImageView[] typeBtArray = new ImageView[MSG_NOTIFY_IMPORTANT_LEVEL_COUNT];

    /**
     * -1 means unset; getIntentData replaces it with a value of 0 or more.
     */
    private int msgNotifyImportantIndex = -1;

    @Override
    protected int getLayout() {
        return R.layout.msg_notify_type_chose_layout;
    }

    @Override
    protected void findWidgets() {
        initView();
    }

    @Override
    protected void getIntentData() {
        // 获取通知重要级别
        msgNotifyImportantIndex = getIntent().getIntExtra("msg_notify_important_level", -1);
        // Level 1 maps to index 0 and level 2 to index 1. The default of -1 maps to -2, and every
        // negative index falls back to normal. A level above 2 passes through unchanged, and then
        // no row is marked selected.
        msgNotifyImportantIndex = getMsgNotifyImportantIndex(msgNotifyImportantIndex);
        if (msgNotifyImportantIndex < 0) {
            msgNotifyImportantIndex = MSG_NOTIFY_IMPORTANT_INDEX_NORMAL;
        }
    }

    @Override
    protected void initComponent() {
        normalTitleBar(getString(R.string.moudle_msg_notify_notice_type));
    }

    private void initView() {
        typeViewArray[MSG_NOTIFY_IMPORTANT_INDEX_NORMAL] = findViewById(R.id.type_normal_view);
        typeViewArray[MSG_NOTIFY_IMPORTANT_INDEX_NORMAL].setOnClickListener(this);

        typeViewArray[MSG_NOTIFY_IMPORTANT_INDEX_IMPORTANT] = findViewById(R.id.type_important_view);
        typeViewArray[MSG_NOTIFY_IMPORTANT_INDEX_IMPORTANT].setOnClickListener(this);

        typeBtArray[MSG_NOTIFY_IMPORTANT_INDEX_NORMAL] = findViewById(R.id.type_normal_radio_bt);
        typeBtArray[MSG_NOTIFY_IMPORTANT_INDEX_IMPORTANT] = findViewById(R.id.type_important_radio_bt);

        // 完成按钮
        typeCheckBt = findViewById(R.id.msg_notify_type_check_bt);
        typeCheckBt.setOnClickListener(this);

        updateTypeRadioButton();

    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.msg_notify_type_check_bt) {
            if (msgNotifyImportantIndex < 0) {
                Toast.makeText(this, "请先选择一种类型", Toast.LENGTH_SHORT).show();
                return;
            }

            int msgNotifyImportantLevel = getMsgNotifyImportantLevel(msgNotifyImportantIndex);
            // The launching Intent is reused, so any extras it arrived with go back to the caller
            // along with the level.
            Intent resultIntent = getIntent();
            resultIntent.putExtra("msg_notify_important_level", msgNotifyImportantLevel);
            setResult(RESULT_OK, resultIntent);
            finish();
        } else if (view.getId() == R.id.type_normal_view) {
            // Clicking a row that is already selected changes nothing.
            if (!typeBtArray[0].isSelected()) {
                msgNotifyImportantIndex = MSG_NOTIFY_IMPORTANT_INDEX_NORMAL;
                updateTypeRadioButton();
            }
        } else if (view.getId() == R.id.type_important_view) {
            if (!typeBtArray[1].isSelected()) {
                msgNotifyImportantIndex = MSG_NOTIFY_IMPORTANT_INDEX_IMPORTANT;
                updateTypeRadioButton();
            }
        }
    }

    /**
     * Exactly one image is selected when the index is 0 or 1.
     */
    private void updateTypeRadioButton() {
        for (int i = 0; i < MSG_NOTIFY_IMPORTANT_LEVEL_COUNT; i ++) {
            if (i == msgNotifyImportantIndex) {
                typeBtArray[i].setSelected(true);
            } else {
                typeBtArray[i].setSelected(false);
            }
        }
    }

    private int getMsgNotifyImportantIndex(int msgNotifyImportantLevel) {
        return msgNotifyImportantLevel - 1;
    }

    private int getMsgNotifyImportantLevel(int msgNotifyImportantIndex) {
        return msgNotifyImportantIndex + 1;
    }
}
