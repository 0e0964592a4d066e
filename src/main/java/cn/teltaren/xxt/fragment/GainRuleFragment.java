/*
 * Loads the points-earning task list from the server once the view exists and shows it as a
 * sectioned list. A daily-task header and the daily tasks come first, then a special-task header
 * and the special tasks. onViewCreated sends the request with this fragment as the callback.
 * onGetResult rebuilds the inherited mDataList and refreshes the inherited adapter.
 * GainRuleViewHolder then renders each task row from that list.
 */
package cn.teltaren.xxt.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.http.ResultCallback;
import common.app.base.util.json.JsonParser;
import app.text2.TextHelper;
import app.ui.dialog.ToastUtil;

import cn.teltaren.xxt.R;

import cn.teltaren.xxt.baseadapter.BasePullViewHolder;
import cn.teltaren.xxt.baseadapter.BaseSectionListFragment;
import cn.teltaren.xxt.baseadapter.SectionData;
import cn.teltaren.xxt.bean.Task;
import cn.teltaren.xxt.http.cents.CentsRequestApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GainRuleFragment extends BaseSectionListFragment<Task> implements ResultCallback {


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_gain_rule;
    }

    @Override
    public int getRecycler() {
        return R.id.rv_everyday_task;
    }

    @Override
    protected BasePullViewHolder onCreateSectionViewHolder(ViewGroup parent,  int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_gain_rule, parent, false);
        return new GainRuleViewHolder(view);
    }

    /**
     * Binds one task row by reading the entry at its position from mDataList, so it depends on the
     * list that onGetResult rebuilt.
     */
    public class GainRuleViewHolder extends BasePullViewHolder{
        TextView tv_task_describe;
        TextView tv_reward;
        TextView tv_task;

        public GainRuleViewHolder(View itemView) {
            super(itemView);
            tv_reward = (TextView) itemView.findViewById(R.id.tv_rule_count);
            tv_task = (TextView) itemView.findViewById(R.id.tv_rule_name);
            tv_task_describe = (TextView) itemView.findViewById(R.id.tv_task_describe);
        }

        @Override
        public void onItemClick(View view, int position) {

        }

        @Override
        public void onBindViewHolder(BasePullViewHolder holder, int position) {
            SectionData<Task> sectionData = mDataList.get(position);
            tv_task_describe.setText(sectionData.t.getTaskDescribe());
            // The reward is formatted into the add_cent3 string, and TextHelper then applies a
            // red_cent highlight span to the reward TextView.
            String text = String.format(getString(R.string.add_cent3), sectionData.t.getReward());
            TextHelper.setHighlightSpan(mContext, tv_reward, " ", text, R.color.red_cent, true);
            tv_task.setText(sectionData.t.getTaskName());
        }
    }

    private ArrayList<SectionData<Task>> everyTasks;
    private ArrayList<SectionData<Task>> specialTasks;

    @Override
    public void onGetResult(String eventId, String requestCode, JSONObject result, int statusCode) {
        // A failed status or a null body is dropped without any toast, and the list stays as it
        // was.
        if (statusCode == 0 && result != null) {
            try {
                int state = result.getInt("state");
                // Other request codes are ignored. If this request's state is not success, the
                // server msg is shown as a toast.
                if ("100115".equals(requestCode)) {
                    if (state == 1) {
                        List<Task> list = JsonParser.parseList(result, Task.class);
                        // The list is replaced rather than appended to, so a repeated response
                        // does not duplicate rows.
                        mDataList = new ArrayList<>();
                        SectionData<Task> sectionLabel = new SectionData<>(true, 1, "每日任务");
                        mDataList.add(sectionLabel);

                        everyTasks = new ArrayList<>();
                        specialTasks = new ArrayList<>();
                        // Tasks are split by isSpecialTask, where 0 means daily, and server order
                        // is kept within each group. Example: A(0), B(1), C(0) gives header, A, C,
                        // header, B.
                        for (Task task : list) {
                            if (task.getIsSpecialTask() == 0) {
                                everyTasks.add(new SectionData<>(task));
                            } else {
                                specialTasks.add(new SectionData<>(task));
                            }
                        }
                        mDataList.addAll(everyTasks);

                        // Both headers are added even when a group has no tasks.
                        SectionData<Task> sectionLabel2 = new SectionData<>(true, 1, "特殊任务");
                        mDataList.add(sectionLabel2);
                        mDataList.addAll(specialTasks);
                        adapter.notifyDataSetChanged();

                    } else {
                        ToastUtil.showToast(mContext, result.getString("msg"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Requests the task items with argument 2; the reply is handled in onGetResult.
        CentsRequestApi.getInstance().getTaskItem(mContext, 2, this);
    }
}
