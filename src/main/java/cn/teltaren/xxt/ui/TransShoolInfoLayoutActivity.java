/*
 * Shows the current user's school, grade and class together with the review status of a school
 * transfer. initComponent reads transferState from the launching intent and starts a request;
 * onGetResult stores the three names and calls updateView. updateView relies on the TextViews that
 * initView binds, so those views must be bound before the response arrives.
 */
package cn.teltaren.xxt.ui;

import android.view.View;
import android.widget.TextView;

import app.http.ResultCallback;
import app.navigation.ActivityNames;
import app.navigation.ActivityNavigator;
import app.ui.dialog.ProgressDialogHelper;
import app.ui.dialog.ToastUtil;

import cn.teltaren.xxt.http.login.LoginRequestApi;

import cn.teltaren.xxt.R;

import org.json.JSONException;
import org.json.JSONObject;

public class TransShoolInfoLayoutActivity extends BaseActivity implements ResultCallback {
    private TextView tvDetailSchoolName,tvDetailGradeName,tvDetailClassName,tvCheckState,tvCheckStateMsg;
    private String schoolName,gradeName,className;
    private int transferState;
    @Override
    protected int getLayout() {
        return R.layout.trans_shool_info_layout;
    }

    @Override
    protected void initComponent() {
        normalTitleBar("转校信息");
        // Defaults to 0 when the extra is missing; only 1 and 2 change the status text in
        // updateView.
        transferState=getIntent().getIntExtra("transferState",0);
        loadData();
    }

    @Override
    protected void findWidgets() {
          initView();
    }
    private void initView() {
        tvDetailSchoolName=(TextView)findViewById(R.id.tv_detail_school_name);
        tvDetailGradeName= (TextView) findViewById(R.id.tv_detail_grade_name);
        tvDetailClassName= (TextView) findViewById(R.id.tv_detail_class_name);
        tvCheckState=(TextView)findViewById(R.id.tv_check_state);
        tvCheckStateMsg=(TextView)findViewById(R.id.tv_check_state_msg);
        // The link to the customer service screen is always active, whatever the review state.
        findViewById(R.id.tv_to_ask_kefu).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityNavigator.startActivity(TransShoolInfoLayoutActivity.this, ActivityNames.jxCustomQuestionMainActivity);
            }
        });
    }
    private void loadData(){
        ProgressDialogHelper.showProgress(this, "正在加载...");
        LoginRequestApi.getInstance().getUserTransSchoolInfo(this,this);
    }

    /**
     * Acts only when status is 0, the response is non-null and the command is "100028"; every
     * other result just closes the dialog. A missing JSON field triggers the generic failure
     * toast.
     */
    @Override
    public void onGetResult(String url, String cmd, JSONObject response,int status)  {
        ProgressDialogHelper.dismissProgress();
        if (status == 0 && response != null) {
            if (cmd.equals("100028")) {
                try {
                    int state = response.getInt("state");
                    if (state == 1) {
                        schoolName=response.getString("schoolName");
                        gradeName=response.getString("gradeName");
                        className=response.getString("className");
                        updateView();
                    } else {
                        // For example, state 0 with message "m" gives "100028 Error Code:0 m".
                        ToastUtil.showToast(mContext, cmd
                                + " Error Code:" + state + " "
                                + response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast(mContext, R.string.toast_msg_get_fail);
                }
            }
        }
    }
    /**
     * The state panel is always shown. State 1 sets a pending-review text; state 2 sets a failure
     * text and reveals the hint line; any other value keeps the layout's own text.
     */
    private void updateView(){
        findViewById(R.id.ll_state_layout).setVisibility(View.VISIBLE);
        if(transferState == 1){
            tvCheckState.setText("转校信息审核中,请耐心等待");
        }else if(transferState == 2){
            tvCheckStateMsg.setVisibility(View.VISIBLE);
            tvCheckState.setText("转校信息审核失败!");
            tvCheckStateMsg.setText("（请点击下方客服中心）");
        }
        tvDetailSchoolName.setText(schoolName);
        tvDetailGradeName.setText(gradeName);
        tvDetailClassName.setText(className);
    }
}
