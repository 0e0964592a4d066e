/*
 * Shows the user's homework list in a list view that is inflated once in onCreate and returned by
 * onCreateView. initData reads the role and requests the list with this fragment as the callback,
 * then initView wires the click handlers and binds the adapter. Replies come back through
 * onGetResult, which passes command "10061" to setRefreshData. That method sorts the items by dt,
 * newest first, and copies them into both homeworkList and the adapter. The two must stay in step
 * because the click handlers index homeworkList by list position.
 */
package cn.teltaren.xxt.ui.homework;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import app.http.ResultCallback;
import common.app.base.util.json.JsonParser;
import cn.teltaren.ssp.util.StringUtil;
import cn.teltaren.ssp.util.DialogUtil;
import app.ui.dialog.ToastUtil;
import cn.teltaren.ssp.xxtUitl.ui.UIUtil;
import cn.teltaren.xxt.adapter.HomeworkMessageListAdapter;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.bean.SendGroupsMsgBean;
import cn.teltaren.xxt.bean.homework.HomeworkList;
import cn.teltaren.xxt.bean.homework.HomeworkListBean;
import cn.teltaren.xxt.db.MsgDBHelper;
import cn.teltaren.xxt.http.homework.HomeWorkRequestApi;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.ui.XXTBaseFragment;
import cn.teltaren.xxt.ui.homework.check.HomeworkCheckActivity;
import cn.teltaren.xxt.ui.homework.details.HomeworkDetailActivity;
import cn.teltaren.xxt.view.NoScrollListView;
import cn.teltaren.ssp.util.SingleButtonDialog;

import cn.teltaren.xxt.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class HomeworkListFragment extends XXTBaseFragment implements ResultCallback{

    private NoScrollListView listview;
    private HomeworkMessageListAdapter adapter;
    Intent intent;
    /**
     * Backing list read by the click handlers and getLastBean; setRefreshData changes it together
     * with the adapter so that positions match.
     */
    LinkedList<HomeworkListBean> homeworkList = new LinkedList<HomeworkListBean>();
    private MsgDBHelper dbHelper;

    Role role;
    private View mView;
    private SendGroupsMsgBean msgBean = null;

    /**
     * Stores the given string under the "hello" argument key; nothing in this class reads it back.
     */
    public static HomeworkListFragment newInstance(String hello){
        HomeworkListFragment fragment = new HomeworkListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("hello", hello);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is built here rather than in onCreateView so initView can find its children in
        // onCreate; onCreateView hands back this same view each time it is called.
        mView = LayoutInflater.from(mContext).inflate(R.layout.fragment_homework_list,null);
        // initData must run first because it sets role, which the adapter constructor and the item
        // click handler use.
        initData();
        initView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return mView;
    }

    /**
     * Passed by onGetResult to setRefreshData; with its value of 1, each reply replaces the whole
     * list, while 2 would append to it.
     */
    private int refreshFlag = 1;
    private void initView(){
        listview =(NoScrollListView)mView.findViewById(R.id.jx_homework_listview);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // User type 1 opens the check screen and every other type opens the detail screen;
                // both receive the bean and its position.
                if (role.getUserType() == 1) {
                    intent = new Intent(mContext, HomeworkCheckActivity.class);
                } else {
                    intent = new Intent(mContext, HomeworkDetailActivity.class);
                }
                HomeworkListBean bean = homeworkList.get(position);
                intent.putExtra("bean", bean);
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });

        listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           final int position, long id) {
                // The long-click index is two less than the clicked position. Positions 0 and 1
                // return false, which leaves the event unconsumed and shows no dialog; position 5
                // copies the content of item 3.
                final int nopadding = position - 2;
                if (nopadding < 0) {
                    return false;
                }
                final SingleButtonDialog dialog = new SingleButtonDialog(mContext);
                dialog.setButtonText("复制");
                dialog.setOnButtonClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String content = homeworkList.get(nopadding).getContent();
                        // An empty or null content only shows a toast; the dialog is dismissed in
                        // both branches.
                        if (TextUtils.isEmpty(content)) {
                            ToastUtil.showToast(mContext, "没有可复杂的内容");
                        }else {
                            StringUtil.copy(content, mContext);
                            ToastUtil.showToast(mContext, "成功复制到粘贴板");
                        }

                        dialog.dismiss();
                    }
                });
                dialog.show();

                return true;
            }
        });
        adapter = new HomeworkMessageListAdapter(this.getActivity(), role);
        adapter.appendToList(homeworkList);
        adapter.notifyDataSetChanged();
        listview.setAdapter(adapter);
        // Sets the list height from its current children; refreshHeight repeats this once items
        // are present.
        UIUtil.setListViewHeightBasedOnChildren(listview);

    }

    private void initData(){

        role = BaseApplication.getRole();

        if (dbHelper == null) {
            try {
                dbHelper = MsgDBHelper.getInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            dbHelper = MsgDBHelper.getInstance();
            msgBean = dbHelper.queryNewShouYe(7);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The reply is delivered to onGetResult on this fragment.
        HomeWorkRequestApi.getInstance().HomeworkList(mContext, 0L,1,5,this);
    }
    @Override
    public void onGetResult(String url, String cmd, JSONObject result, int status)  {
        try {
            DialogUtil.closeProgressDialog();
            // A result is applied only when status is not 1, result is non-null and cmd
            // equals "10061". Every other response is ignored, but the progress dialog is still
            // closed first.
            if(status!= 1)
            {
                if(result != null){
                    if("10061".equals(cmd)){
                        setRefreshData(result, refreshFlag);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setRefreshData(JSONObject result,int flag){
        // Parses the whole reply into a HomeworkList; a null items list leaves homeworkList and
        // the adapter untouched.
        HomeworkList homeworkListBean = JsonParser.parseObject(result.toString(), HomeworkList.class);
        List<HomeworkListBean> list = homeworkListBean.getItems();
        if(list != null){
            // Sorted before either list changes, so homeworkList and the adapter get the same
            // order.
            Collections.sort(list, new DateComparator());
            // Flag 1 clears and refills both lists, and flag 2 appends only a non-empty batch. Any
            // other flag leaves both as they are, though the adapter is still notified.
            if(flag == 1){
                homeworkList.clear();
                adapter.clear();
                homeworkList.addAll(list);
                adapter.appendToList(list);
            }else if(flag == 2){
                if(list.size() >= 1){
                    homeworkList.addAll(list);
                    adapter.appendToList(list);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }
    public HomeworkListBean getLastBean() {
        // Returns null for an empty list; otherwise returns the tail item, which after sorting has
        // the smallest dt of the last batch added.
        return homeworkList.size() == 0 ? null: homeworkList.get(homeworkList.size() -1 );
    }
    public void refreshHeight(int visiable) {
        if (listview != null) {
            // Does nothing while the list view is unset or there are no items, so visibility is
            // not changed for an empty list.
            if (homeworkList.size() != 0) {
                listview.setVisibility(visiable);
                UIUtil.setListViewHeightBasedOnChildren(listview);
            }
        }
    }
    private class DateComparator implements Comparator<HomeworkListBean> {

        @Override
        public int compare(HomeworkListBean left, HomeworkListBean right) {
            // Orders larger dt first: for dt 9 and dt 5 the result puts 9 before 5. Equal values
            // return -1 rather than 0.
            return left.getDt() < right.getDt()?1:-1;
        }
    }

}
