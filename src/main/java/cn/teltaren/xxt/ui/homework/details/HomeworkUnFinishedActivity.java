/*
 * Lets the user choose one difficulty as the reason for not finishing a homework, and then submit
 * it. initComponent requests the homework details. onGetResult handles both that response (cmd
 * 100617), which fills the list through ElapsedAdapter, and the submit response (cmd 100614). Taps
 * on the list set reason and selectPot, and the adapter reads selectPot to draw the checked row.
 * The commit button sends reason together with homeworkId, and a successful submit sets RESULT_OK,
 * posts an Intent on EventBus and closes the screen.
 */
package cn.teltaren.xxt.ui.homework.details;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.http.ResultCallback;
import common.app.base.util.json.JsonParser;
import app.ui.dialog.ProgressDialogHelper;
import app.ui.dialog.ToastUtil;

import cn.teltaren.xxt.bean.homework.HomeworkDetailsDifficulty;
import cn.teltaren.xxt.bean.homework.HomeworkDetailsMessage;
import cn.teltaren.xxt.http.homework.HomeWorkRequestApi;
import cn.teltaren.xxt.ui.BaseActivity;

import de.greenrobot.event.EventBus;

import cn.teltaren.xxt.R;

import java.util.List;

import org.json.JSONObject;

/**
 * 未完成页面
 */
public class HomeworkUnFinishedActivity extends BaseActivity implements ResultCallback {


    /**
     * Taken from the selected_index extra, which defaults to 0. It is only read back into the
     * Intent posted on EventBus after a successful submit.
     */
    private int position;
    /**
     * Title of the chosen difficulty. It stays null until a list tap or the commit fallback sets
     * it.
     */
    private String reason;  //说明
    /**
     * Defaults to 0 when the id_java_bean extra is absent. It is sent with the submit request.
     */
    private long homeworkId;  //作业Id
    private ElapsedAdapter elapsedAdapter;
    private ListView listView;




    /**
     * Stays null until the 100617 response is parsed. Both the commit listener and the list
     * listener read it.
     */
    private List<HomeworkDetailsDifficulty> difficultyList = null;  //选择情况

    /**
     * Read by ElapsedAdapter.getView, which draws the on icon only for the row at this index.
     */
    private int selectPot = 0;  //默认选中第一个

    /**
     * 获取传递过来的数据
     * */
    private void getBundle(){
        Intent intent = getIntent();
        homeworkId = intent.getLongExtra("id_java_bean",0);   //获取传送过来的id
        position = intent.getIntExtra("selected_index", 0);
    }

    /**
     * 获取作业详情
     * */
    private void getHomeworkMessage(){
        // onGetResult takes only status 0 with a body as success; any other status lands in the
        // failure branch.
        HomeWorkRequestApi.getInstance().getHomeworkMessage(this, 0, this);
    }

    /**
     * 控件数据初始化
     */
    @Override
    protected void findWidgets() {
        initView();
    }

    /**
     * 获取传递过来的数据
     */
    @Override
    protected void getIntentData() {
        getBundle();
    }

    /**
     * 添加页面
     */
    @Override
    protected int getLayout() {
        return R.layout.activity_homework_un_finished;
    }

    /**
     * 控件逻辑
     */
    @Override
    protected void initComponent() {
        normalTitleBar("作业反馈");
        getHomeworkMessage();
    }

    public void initView(){
        listView = (ListView) findViewById(R.id.listView);

        findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no tap on the list, the first difficulty is submitted. Nothing is sent
                // while difficultyList is not loaded or is empty.
                if (TextUtils.isEmpty(reason)){
                    if (difficultyList == null || difficultyList.isEmpty()) return;
                    reason = difficultyList.get(0).getTitle();
                    selectPot = 0;
                }
                // The dialog is made non-cancelable, so it stays up until onGetResult dismisses it
                // when a response arrives.
                ProgressDialogHelper.showProgress(mContext,"数据提交中.....");
                ProgressDialogHelper.setProgressCancelable(false);
                HomeWorkRequestApi.getInstance().DoNotFinishHomework(
                        mContext,
                        homeworkId,
                        reason,
                        HomeworkUnFinishedActivity.this
                );
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped index maps straight into difficultyList because the adapter was built
                // from that same list. notifyDataSetChanged redraws the rows so the on icon moves,
                // for example from row 0 to row 2.
                reason = difficultyList.get(position).getTitle();
                selectPot = position;
                elapsedAdapter.notifyDataSetChanged();

            }
        });
    }
    /**
     * 请求网络回调
     */
    @Override
    public void onGetResult(String url, String cmd, JSONObject object, int status) {
        // Dismissed before any branch, so a success, a rejected state and a failed request all
        // close the dialog.
        ProgressDialogHelper.dismissProgress();
        try {
            if (status == 0 && object != null) {
                // A response whose state is not 1 is dropped with no toast, and the screen stays
                // open. A missing state field throws a JSONException, which the catch prints.
                if (object.getInt("state") != 1) return;
                // 100614 is the cmd of the submit request.
                if ("100614".equals(cmd)) {
                    // The posted Intent carries back the selected_index received at start,
                    // together with FINISH_STATUS 5.
                    setResult(RESULT_OK);
                    Intent intent = new Intent();
                    intent.putExtra("selected_index", position);
                    intent.putExtra("FINISH_STATUS", 5);
                    EventBus.getDefault().post(intent);
                    finish();
                }else if ("100617".equals(cmd)){
                    // The whole response is parsed as HomeworkDetailsMessage and only its
                    // difficulty list is kept. Each 100617 response builds a new adapter over that
                    // list.
                    difficultyList = JsonParser.fromJson(object.toString(), HomeworkDetailsMessage.class).getDifficulty();
                    elapsedAdapter = new ElapsedAdapter(mContext, difficultyList);
                    listView.setAdapter(elapsedAdapter);
                }
            } else {
                ToastUtil.showToast(mContext, "请求失败!");
                ProgressDialogHelper.dismissProgress();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Shows one checkbox row per difficulty title. It holds the same list reference as the
     * activity and reads the outer selectPot to decide which row is checked.
     */
    public class ElapsedAdapter extends BaseAdapter{
        Context mcontext;
        List<HomeworkDetailsDifficulty> elapsedList;
        LayoutInflater layoutInflater;

        public ElapsedAdapter(Context context, List<HomeworkDetailsDifficulty> elapsedList){
            this.mcontext = context;
            this.elapsedList = elapsedList;
            layoutInflater = LayoutInflater.from(mcontext);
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
            // Returns the bean's own id rather than the row position.
            return elapsedList.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Row views are inflated once and then recycled. The ViewHolder stored in the tag
            // saves repeating the findViewById lookups.
            if(convertView == null){
                viewHolder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.item_rg_layout, parent, false);
                viewHolder.iv_check = (ImageView) convertView.findViewById(R.id.iv_check);
                viewHolder.tv_check = (TextView) convertView.findViewById(R.id.tv_check);
                viewHolder.divider = convertView.findViewById(R.id.divider);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tv_check.setText(elapsedList.get(position).getTitle());
            // Before any tap, selectPot is 0, so the first row appears checked, which matches what
            // the commit fallback submits.
            if(selectPot == position){
                viewHolder.iv_check.setImageResource(R.drawable.icon_checkbox_on);

            }else{
                viewHolder.iv_check.setImageResource(R.drawable.icon_checkbox_off);
            }
            viewHolder.divider.setVisibility(View.GONE);
            // Every row except the last shows a divider. With 3 items, rows 0 and 1 show it and
            // row 2 hides it.
            if(position == getCount() - 1){
                viewHolder.divider.setVisibility(View.GONE);
            }else{
                viewHolder.divider.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        class ViewHolder{
            ImageView iv_check;
            TextView tv_check;
            View divider;
        }
    }
}
