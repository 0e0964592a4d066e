/*
 * Shows a single-choice list of grades, classes in a grade or relationship names, chosen by the
 * fromType extra, and returns the choice to the caller. initPara reads the extras before initView,
 * so the title and adapter match the mode, and getData then sends one request. onGetResult turns a
 * cmd 100029 reply into a relationship adapter and parses any other reply into items for the grade
 * and class adapter. Item taps update checkedId and checkedName, and the confirm button puts them
 * into the launching intent with RESULT_OK.
 */
package cn.teltaren.xxt.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import app.http.ResultCallback;
import app.navigation.ActivityNames;
import app.navigation.ActivityNavigator;
import common.app.base.util.json.JsonParser;
import app.ui.dialog.ProgressDialogHelper;
import app.ui.dialog.ToastUtil;

import cn.teltaren.xxt.adapter.GradClassChoseAdapter;
import cn.teltaren.xxt.adapter.RelationShipChoseAdapter;
import cn.teltaren.xxt.bean.OpenBusinessSelectResponse;
import cn.teltaren.xxt.bean.OpenBussinessItem;
import cn.teltaren.xxt.http.setting.SettingApi;

import cn.teltaren.xxt.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GradClassChoseActivity extends BaseActivity implements OnClickListener, ResultCallback, OnItemClickListener {

    public static final int FROM_GRADE_CHOSE = 1;// 来自年级选择的请求
    public static final int FROM_CLASS_CHOSE = 2;// 来自班级选择的请求
    public static final int FROM_RELATION_CHOSE = 3;//来自亲属关系选择的请求

    private TextView askKefu;
    private TextView chose_confirm_bt;
    private ListView chose_list_view;
    private GradClassChoseAdapter choseAdapter;
    private List<OpenBussinessItem> contentList = new ArrayList<OpenBussinessItem>();

    /**
     * Stays on grade selection when there are no extras; any value other than 2 or 3 is also
     * treated as grade selection.
     */
    private int fromType = FROM_GRADE_CHOSE;
    /**
     * Preselected from the extras and returned unchanged if the user confirms without tapping;
     * Bundle.getString makes them null when those keys are absent.
     */
    private String checkedId = "";
    private String checkedName = "";
    /**
     * Kept as a string and parsed only in class mode.
     */
    private String gradeId = "0";
    /**
     * Defaults to the role's school; a checkedSchoolId long extra overrides it and is cast to int.
     */
    private int checkedSchoolId;
    private RelationShipChoseAdapter relationChoseAdapter;

    @Override
    protected void findWidgets() {
        initPara();
        initView();
    }

    @Override
    protected int getLayout() {
        return R.layout.grad_class_chose_layout;
    }

    @Override
    protected void initComponent() {
        //初始化当前请求的数据
        getData();
    }

    private void getData() {
        ProgressDialogHelper.showProgress(this, "正在加载...");
        if (fromType == FROM_CLASS_CHOSE) {//班级选择
            int gradeId;
            // A gradeId such as "abc" fails to parse, shows a toast and closes the progress, and
            // no request is sent.
            try {
                gradeId = Integer.parseInt(this.gradeId);
            } catch (Exception e) {
                ToastUtil.showToast(mContext, "年级ID异常!");
                ProgressDialogHelper.dismissProgress();
                return;
            }
            SettingApi.getInstance().getGradeClassList(this, gradeId, checkedSchoolId, this);
        } else if (fromType == FROM_RELATION_CHOSE) {
            SettingApi.getInstance().getRelationList(this, this);
        } else {//年级选择
            // Grade mode passes 0 as the grade id for the same list request.
            SettingApi.getInstance().getGradeClassList(this, 0, checkedSchoolId, this);
        }
    }

    private void initPara() {
        Bundle args = getIntent().getExtras();
        checkedSchoolId = role.getSchoolId();
        if (args != null) {
            fromType = args.getInt("fromType");
            checkedId = args.getString("checkedId");
            checkedName = args.getString("checkedName");
            if (args.containsKey("gradeId")) {
                gradeId = args.getString("gradeId");
            }
            if (args.containsKey("checkedSchoolId")) {//自定义选择班级的学校ID
                checkedSchoolId = (int) args.getLong("checkedSchoolId");
            }
        }
    }

    private void initView() {
        askKefu = (TextView) findViewById(R.id.no_class_ask_kefu);
        chose_confirm_bt = (TextView) findViewById(R.id.tv_common_right1);
        chose_confirm_bt.setOnClickListener(this);
        askKefu.setOnClickListener(this);

        chose_list_view = (ListView) findViewById(R.id.chose_list_view);
        chose_list_view.setOnItemClickListener(this);
        //从不同的按钮进来设置不同的状态
        if (fromType == FROM_CLASS_CHOSE) {//班级选择
            rightTvTitleBar("选择班级", "确定");
            // Class mode can only be reached when extras exist, since fromType is otherwise left
            // at grade. A from value of transschool reveals the customer-service link.
            Bundle bundle = getIntent().getExtras();
            String from = "";
            if (bundle.containsKey("from")) {
                from = bundle.getString("from");
                if (from.equals("transschool")) {//转入转出学校
                    askKefu.setVisibility(View.VISIBLE);
                }
            }

        } else if (fromType == FROM_RELATION_CHOSE){
            rightTvTitleBar("亲属关系", "确定");
        }else {//年级选择
            rightTvTitleBar("选择年级", "确定");
        }
        //初始化适配器
        if (fromType != FROM_RELATION_CHOSE) {
            choseAdapter = new GradClassChoseAdapter(mContext, contentList);
            choseAdapter.setCheckedId(checkedId);
            chose_list_view.setAdapter(choseAdapter);
        }
    }

    @Override
    public void onGetResult(String request, String cmd, JSONObject response,
                            int status) {
        ProgressDialogHelper.dismissProgress();
        if (status == 0) {
            if (cmd.equals("100029")){
                List<String> relations = null;
                try {
                    // The list is created inside the try, so on a JSON error the entries read so
                    // far are still shown.
                    relations = new ArrayList<>();
                    // The reply is copied through toString, and each entry of the relationships
                    // array is taken as a string.
                    JSONObject obj = new JSONObject(response.toString());
                    JSONArray itemArray = null;
                    itemArray = obj.getJSONArray("relationships");
                    for (int i = 0; i < itemArray.length(); i++) {
                        relations.add(itemArray.get(i).toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (relations != null) {
                    relationChoseAdapter = new RelationShipChoseAdapter(mContext, relations);
                    relationChoseAdapter.setCheckedRelation(checkedName);
                    chose_list_view.setAdapter(relationChoseAdapter);
                }
            }else {
                try {
                    int state = response.getInt("state");
                    // States 1 and 4 both count as success; items are appended to contentList
                    // rather than replacing it, and an empty or null list changes nothing.
                    if (state == 1 || state == 4) {
                        OpenBusinessSelectResponse resp = JsonParser.parse(response.toString(), OpenBusinessSelectResponse.class);
                        List<OpenBussinessItem> temp = resp.getItems();
                        if (temp != null && temp.size() > 0) {
                            contentList.addAll(temp);
                            choseAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // Other states show the cmd, the state and the server's msg.
                        ToastUtil.showToast(mContext, cmd + " Error Code:" + state + " " + response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast(mContext, R.string.toast_request_fail);
                }
            }
        } else {
            ToastUtil.showToast(mContext, R.string.toast_msg_get_fail);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (choseAdapter != null) {
            // The position indexes contentList directly because choseAdapter is built on that same
            // list.
            checkedId = contentList.get(position).getId();
            checkedName = contentList.get(position).getName();
            choseAdapter.setCheckedId(checkedId);
            choseAdapter.notifyDataSetChanged();
        }else if(relationChoseAdapter != null){
            checkedName = relationChoseAdapter.getItem(position).toString();
            relationChoseAdapter.setCheckedRelation(checkedName);
            relationChoseAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_common_right1) {//选择完毕

            // Reuses the launching intent, so the result carries the original extras along with
            // the chosen name and id.
            Intent data = getIntent();
            data.putExtra("checkedName", checkedName);
            data.putExtra("checkedId", checkedId);
            setResult(RESULT_OK, data);
            finish();
        } else if (id ==  R.id.no_class_ask_kefu){//在线客服
            ActivityNavigator.startActivity(this, ActivityNames.jxCustomQuestionMainActivity);
        }
    }
}
