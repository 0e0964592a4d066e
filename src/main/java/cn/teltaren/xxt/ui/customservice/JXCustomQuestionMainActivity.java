/*
 * Shows the customer-service common-question list and lets the user filter it, open a question's
 * details, dial the service hotline or go on to ask a question. loadData sends one request, and
 * its answer arrives in onGetResult. On success, onGetResult keeps the parsed bean in
 * mQuestionBean and the full item list in mDatalist, and fills the adapter. After that, each text
 * change in the search field rebuilds the adapter from mDatalist, while focus changes and the
 * cancel label swap the hotline and ask button in and out. Tapping an item passes that question
 * and the hotline number on to the details screen.
 */
package cn.teltaren.xxt.ui.customservice;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.http.ResultCallback;
import app.ui.dialog.ProgressDialogHelper;
import app.ui.dialog.ToastUtil;
import app.navigation.IntentHelper;
import common.app.base.util.json.JsonParser;
import app.text2.TextHelper;

import cn.teltaren.xxt.adapter.XXTWrapBaseAdapter;
import cn.teltaren.xxt.bean.CoustomQuestionBean;
import cn.teltaren.xxt.bean.JXQuestionBean;
import cn.teltaren.xxt.http.setting.SettingApi;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.view.ClearEditText;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import cn.teltaren.xxt.R;

/**
 * Serves as its own listener for the search field, for clicks and for the network result, so all
 * three work on the same fields.
 */
public class JXCustomQuestionMainActivity extends BaseActivity implements ClearEditText.CallBackOnFocusChangeListener,
        View.OnClickListener,ResultCallback{

    private ListView mListView;
    private ClearEditText mClearEdit;
    private Button btn_creat_question;
    private QuestionItemAdapter mAdapter;
    /**
     * Rebuilt on every non-empty search from mDatalist; holds only the matches currently shown.
     */
    private List<JXQuestionBean> mSearchDataList;
    /**
     * Full item list from the last successful load; stays null until then, and while it is null
     * text changes do nothing.
     */
    private List<JXQuestionBean> mDatalist;
    private TextView mCancelTv;
    private TextView mTvNodata;
    private TextView tvServicePhone;

    /**
     * Parsed response and source of the hotline number; null until a load with state 1 and a
     * non-null item list succeeds.
     */
    private CoustomQuestionBean mQuestionBean;

    @Override
    protected int getLayout() {
        return R.layout.activity_gzcustom_question_main;
    }

    @Override
    protected void findWidgets() {
        initView();
    }

    /**
     * addListener uses the views looked up in findWidgets, so that hook must already have run.
     */
    @Override
    protected void initListener() {
        addListener();
    }

    @Override
    protected void initComponent() {
        // The right-hand label is the view tv_common_right1, which onClick sends to the user's own
        // question list.
        rightTvTitleBar("客户服务", "我的提问");
        loadData();
    }

    /**
     * The progress dialog shown here is dismissed in onGetResult whatever the outcome; this
     * activity is the callback, so the answer comes back there with command code 100731.
     */
    private void loadData(){
        ProgressDialogHelper.showProgress(mContext,"正在加载数据...");
        SettingApi.getInstance().getCustomQuestionCommonHelpList(mContext, this);
    }

    private void addListener() {
        mClearEdit.setCallBackOnFocusChangeListener(this);
        findViewById(R.id.tv_common_right1).setOnClickListener(this);
        btn_creat_question.setOnClickListener(this);
        mCancelTv.setOnClickListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Rows only exist after a load that also set mQuestionBean, so reading its phone
                // here does not meet a null bean.
                JXQuestionBean jxQuestionBean = mAdapter.getItem(position);
                Bundle bundle = new Bundle();
                bundle.putSerializable("jxQuestionBean", jxQuestionBean);
                bundle.putString("phone", mQuestionBean.getServicePhone());
                bundle.putString("flag", "jxQuestionMain");
                IntentHelper.startActivityWithBundle(JXCustomQuestionMainActivity.this, JXCustomQuestionDetailsActivity.class, bundle);
            }
        });

        tvServicePhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dials only when a number is present and passes TextHelper's digits-only check;
                // otherwise the tap does nothing and shows nothing.
                if (mQuestionBean != null && !TextUtils.isEmpty(mQuestionBean.getServicePhone()) && TextHelper.isDigitsOnly(mQuestionBean.getServicePhone())) {
                    startActivity(IntentHelper.createDialIntent(mQuestionBean.getServicePhone()));
                }
            }
        });
    }

    private void initEmptyView() {
        TextView emptyView = new TextView(JXCustomQuestionMainActivity.this);
        emptyView.setText(Html.fromHtml("找不到问题，我要<font color=\"#56d384\">亲自提问</font>"));
        mListView.setEmptyView(emptyView);
        // The in-layout no-data label leads to the feedback-type chooser, the same screen the ask
        // button opens.
        mTvNodata.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                IntentHelper.startActivityOfClass(JXCustomQuestionMainActivity.this, ChooseFeedBackTypeActivity.class);
            }
        });
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.custom_question_list);
        mClearEdit = (ClearEditText) findViewById(R.id.et_search);
        mCancelTv = (TextView) findViewById(R.id.tv_cancel);
        mTvNodata = (TextView) findViewById(R.id.tv_nodata);
        tvServicePhone = (TextView) findViewById(R.id.tv_service_phone);
        btn_creat_question = (Button)findViewById(R.id.btn_creat_question);
        // Html.fromHtml turns the font tag into styled text, so the last phrase shows in the
        // accent colour.
        mTvNodata.setText(Html.fromHtml("找不到问题，我要<font color=\"#56d384\">亲自提问</font>"));

        mAdapter = new QuestionItemAdapter(mContext);
        mListView.setAdapter(mAdapter);
        // initEmptyView uses mListView and mTvNodata, so it has to run after both are looked up.
        initEmptyView();
    }

    /**
     * Renders each question as one numbered text row; the number comes from the adapter position,
     * so a filtered list is renumbered from 1.
     */
    class QuestionItemAdapter extends XXTWrapBaseAdapter<JXQuestionBean> {
        private LayoutInflater layoutInflater;

        public QuestionItemAdapter(Context context) {
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated only when no recycled view is offered, and its TextView is kept in
            // the tag so later calls skip findViewById.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.customquestion_item, parent, false);
                holder = new ViewHolder();
                holder.tvContent = (TextView)convertView.findViewById(R.id.tv_item_content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            // The item at position 0 with question Q is shown as "1、Q".
            holder.tvContent.setText((position + 1) + "、" + getItem(position).getQuestion());
            return convertView;
        }

        public class ViewHolder{
            TextView tvContent;
        }
    }

    @Override
    public void callBackOnFocusChangeListener(boolean hasFocus) {
        // Any focus change, gained or lost, hides the hotline and ask button; only the cancel
        // click in onClick shows them again.
        tvServicePhone.setVisibility(View.GONE);
        btn_creat_question.setVisibility(View.GONE);
        if (hasFocus) {
            mCancelTv.setVisibility(View.VISIBLE);
        } else {
            mCancelTv.setVisibility(View.GONE);
        }
    }

    @Override
    public void callBackOnTextChangeListener(String s) {
        // Before the first successful load there is nothing to filter.
        if (mDatalist == null) {
            return;
        }

        // A new list on every call, so matches from an earlier search never carry over.
        mSearchDataList = new ArrayList<JXQuestionBean>();
        // Empty text restores the full list and hides the no-data label.
        if (TextUtils.isEmpty(s)) {
            mAdapter.clear();
            mAdapter.appendToList(mDatalist);
            mSearchDataList.clear();
            mTvNodata.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        } else {
            if (s.length() >= 1) {
                // Plain case-sensitive substring match on each question: typing ab keeps abc and
                // xab but not AB.
                for (JXQuestionBean jxQuestionBean : mDatalist) {
                    if (jxQuestionBean.getQuestion().contains(s)) {
                        mSearchDataList.add(jxQuestionBean);
                    }
                }
                mAdapter.clear();
                mAdapter.appendToList(mSearchDataList);
                // With no match the list is hidden and the no-data label, which leads to asking a
                // question, is shown instead.
                if (mSearchDataList.size() == 0) {
                    mTvNodata.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                } else {
                    mTvNodata.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                // Empties the search text and brings back the hotline and ask button that focus
                // changes hid.
                mClearEdit.setText("");
                mCancelTv.setVisibility(View.GONE);
                tvServicePhone.setVisibility(View.VISIBLE);
                btn_creat_question.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_common_right1:
                IntentHelper.startActivityOfClass(this, JXCustomQuestionMyQuestionActivity.class);
                break;
            case R.id.btn_creat_question:
                IntentHelper.startActivityOfClass(this, ChooseFeedBackTypeActivity.class);
            default:
                break;
        }
    }

    @Override
    public void onGetResult(String mMsgCode, String mCmdCode, JSONObject mValue,
            int type) {
        // The dialog from loadData is closed before any check, so no early return leaves it open.
        ProgressDialogHelper.dismissProgress();
        // Type 0 is handled as a delivered response; any other type only shows the no-network
        // toast.
        if (type == 0) {
            try {
                // Only the common-help command is handled; results with other codes are ignored.
                if (mCmdCode.equals("100731")) {
                    // A state other than 1 counts as failure and leaves the list empty with no
                    // message; a missing state key throws JSONException, which is caught below.
                    if (mValue.getInt("state") != 1) {
                        return;
                    }
                    mQuestionBean = JsonParser.parseObject(mValue.toString(), CoustomQuestionBean.class);
                    if (mQuestionBean == null || mQuestionBean.getItems() == null) {
                        return;
                    }

                    // The hotline row is hidden when there is no number; otherwise the number is
                    // shown in the accent colour.
                    if (TextUtils.isEmpty(mQuestionBean.getServicePhone())) {
                        tvServicePhone.setVisibility(View.GONE);
                    } else {
                        tvServicePhone.setVisibility(View.VISIBLE);
                        tvServicePhone.setText(Html.fromHtml("客服热线:<font color=\"#56d384\">" + mQuestionBean.getServicePhone() + "</font>"));
                    }

                    // mDatalist becomes the unfiltered source for later searches, and the same
                    // list is appended to the adapter.
                    mDatalist = mQuestionBean.getItems();
                    mAdapter.appendToList(mDatalist);
                    mAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            ToastUtil.showToast(mContext, R.string.toast_no_network);
        }
    }
}
