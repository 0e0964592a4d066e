/*
 * Fetches a list of feedback options, lets the user pick one, and submits it to mark the homework
 * finished. The activity is the ResultCallback for both requests and tells them apart by cmd:
 * "100617" delivers the options, and "100613" confirms the submission. On success it sets
 * RESULT_OK, posts an Intent with selected_index and FINISH_STATUS 3 on EventBus, and closes.
 * elapsed holds the chosen option's id and selectPot its row; both start at 0, so the first row is
 * drawn checked and submitting without a tap sends the first option.
 */
package cn.teltaren.xxt.ui.homework.details;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import common.app.base.util.json.JsonParser;
import app.http.ResultCallback;
import app.ui.dialog.ProgressDialogHelper;
import app.ui.dialog.ToastUtil;

import cn.teltaren.xxt.bean.homework.HomeworkDetailsElapsed;
import cn.teltaren.xxt.bean.homework.HomeworkDetailsMessage;
import cn.teltaren.xxt.http.homework.HomeWorkRequestApi;
import cn.teltaren.xxt.ui.BaseActivity;

import de.greenrobot.event.EventBus;

import cn.teltaren.xxt.R;

import java.util.List;

import org.json.JSONObject;

public class HomeworkFinishedActivity extends BaseActivity implements ResultCallback {

    private long homeworkId;

    private ElapsedAdapter elapsedAdapter;

    private ListView listView;

    private int position;
    private List<HomeworkDetailsElapsed> elapsedList = null;
    /**
     * The chosen option's id; 0 means nothing has been tapped yet, which the commit button treats
     * as the first option.
     */
    private int elapsed = 0;

    /**
     * The row the adapter draws as checked; it starts at 0, which matches the commit fallback.
     */
    private int selectPot = 0;

    @Override
    protected int getLayout() {
        return R.layout.activity_homework_finished;
    }

    @Override
    protected void initComponent() {
        normalTitleBar("作业反馈");
        getHomeworkMessage();
    }

    @Override
    protected void getIntentData() {
        getBundle();
    }

    private void getBundle() {
        Intent intent = getIntent();
        homeworkId = intent.getLongExtra("id_java_bean", 0);
        position = intent.getIntExtra("selected_index", 0);
    }

    @Override
    protected void findWidgets() {
        initView();
    }

    private void getHomeworkMessage() {
        // The reply comes back to onGetResult with cmd "100617".
        HomeWorkRequestApi.getInstance().getHomeworkMessage(this, 0,this);
    }

    public void initView() {
        listView = (ListView) findViewById(R.id.listView);
        findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Example: with no tap and options [A id 7, B id 9], elapsed becomes 7 and
                // selectPot stays 0.
                if (elapsed == 0) {
                    // 选项尚未加载时不提交
                    if (elapsedList == null || elapsedList.isEmpty()) {
                        return;
                    }
                    elapsed = elapsedList.get(0).getId();
                    selectPot = 0;
                }
                ProgressDialogHelper.showProgress(mContext, "数据提交中.....");
                // The dialog cannot be cancelled while the submission is pending; onGetResult
                // dismisses it.
                ProgressDialogHelper.setProgressCancelable(false);
                HomeWorkRequestApi.getInstance().SubmitHomework(mContext, homeworkId, elapsed,1,  HomeworkFinishedActivity.this);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                // Rows come from elapsedList, so it is filled by the time a row can be tapped. The
                // redraw moves the checked icon to this row.
                elapsed = elapsedList.get(position).getId();
                selectPot = position;
                elapsedAdapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    public void onGetResult(String url, String cmd, JSONObject jsonObject, int status) {
        // Runs for both the option load and the submission, so the dialog is cleared either way.
        ProgressDialogHelper.dismissProgress();
        try {
            // A non-zero status or a missing body shows a failure toast, while a state other than
            // 1 is ignored silently.
            if (status != 0 || jsonObject == null) {
                ToastUtil.showToast(mContext, "请求失败!");
                ProgressDialogHelper.dismissProgress();
            } else {
                if (jsonObject.getInt("state") != 1) {
                } else {
                    if ("100613".equals(cmd)) {//已完成作业
                        // The detail screen receives this RESULT_OK and disables its feedback
                        // buttons.
                        setResult(RESULT_OK);
                        // 作业完成状态变更为已完成

                        Intent intent = new Intent();
                        intent.putExtra("selected_index", position);
                        intent.putExtra("FINISH_STATUS", 3);
                        // The Intent itself is posted as the event, carrying the list index and
                        // the new finish status 3.
                        EventBus.getDefault().post(intent);

                        finish();
                    } else if ("100617".equals(cmd)) {
                        // Each load replaces the list and builds a new adapter instead of updating
                        // the old one.
                        elapsedList = JsonParser.parseObject(jsonObject.toString(), HomeworkDetailsMessage.class).getElapsed();
                        elapsedAdapter = new ElapsedAdapter(mContext, elapsedList);
                        listView.setAdapter(elapsedAdapter);
                    }


                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The adapter reads the outer selectPot while drawing, so notifyDataSetChanged after a tap
     * moves the checked icon.
     */
    public class ElapsedAdapter extends BaseAdapter {

        List<HomeworkDetailsElapsed> elapsedList;
        Context mcontext;
        LayoutInflater layoutInflater;

        public ElapsedAdapter(Context context, List<HomeworkDetailsElapsed> elapsedList) {
            this.mcontext = context;
            this.elapsedList = elapsedList;
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return elapsedList.size();
        }

        @Override
        public Object getItem(int position) {
            return elapsedList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return elapsedList.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // New row views are inflated once and keep a ViewHolder in their tag; recycled views
            // reuse it to skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.item_rg_layout, parent, false);
                holder.iv_check = (ImageView) convertView.findViewById(R.id.iv_check);//单选框
                holder.tv_check = (TextView) convertView.findViewById(R.id.tv_check);//内容
                holder.divider = convertView.findViewById(R.id.divider);//分割线
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tv_check.setText(elapsedList.get(position).getTitle());
            if (selectPot == position) {
                holder.iv_check.setImageResource(R.drawable.icon_checkbox_on);
            } else {
                holder.iv_check.setImageResource(R.drawable.icon_checkbox_off);
            }
            holder.divider.setVisibility(View.GONE);
            // The divider is hidden on the last row and shown on the others. For example, with 3
            // options rows 0 and 1 show it and row 2 does not.
            if (position == getCount() - 1) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }

            return convertView;

        }

        class ViewHolder {
            ImageView iv_check;
            TextView tv_check;
            View divider;
        }
    }

}
