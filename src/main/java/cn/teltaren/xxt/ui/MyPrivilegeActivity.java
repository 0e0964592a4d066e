/*
 * Shows the user's privileges in a two-column grid. asyncForData asks CentsRequestApi for page 1
 * with this activity as the callback. onGetResult replaces mDataList on a successful 100116
 * response, saves the refresh time and rewrites the PrivilegeDao cache. PrivilegeViewHolder picks
 * an icon and an expiry badge from isEnable, and opens GrowthRuleActivity only for enabled rows.
 */
package cn.teltaren.xxt.ui;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.http.ResultCallback;
import app.image.ImageLoader2;
import app.navigation.IntentHelper;
import common.app.base.util.json.JsonParser;
import app.text.time.DateFormatUtil;
import app.ui.dialog.ToastUtil;

import cn.teltaren.xxt.R;

import cn.teltaren.xxt.baseadapter.BaseListActivity;
import cn.teltaren.xxt.baseadapter.BasePullViewHolder;
import cn.teltaren.xxt.bean.Privilege;
import cn.teltaren.xxt.db.PrivilegeDao;
import cn.teltaren.xxt.http.cents.CentsRequestApi;
import cn.teltaren.xxt.preference.SPreferenceUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPrivilegeActivity extends BaseListActivity<Privilege> implements ResultCallback {


    @Override
    protected int getLayout() {
        return R.layout.activity_my_privilege;
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        return new GridLayoutManager(mContext, 2);
    }

    @Override
    protected BasePullViewHolder getViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_privilege, parent, false);
        PrivilegeViewHolder viewHolder = new PrivilegeViewHolder(view);
        return viewHolder;
    }

    @Override
    public RecyclerView getRecycler() {
        return findView(R.id.rv_privilege);
    }

    @Override
    protected void initComponent() {
        super.initComponent();
        normalTitleBar("特权中心");
        // mDataList is created after super.initComponent, and every row bind and click reads from
        // it by position.
        mDataList = new ArrayList<>();
    }

    @Override
    protected void asyncForData() {
        CentsRequestApi.getInstance().getPrivilegeItem(mContext, 1, this);
    }

    @Override
    public void onGetResult(String requestTag, String apiCode, JSONObject data, int error) {
        // A nonzero error or null data shows the generic failure toast. state is read before
        // apiCode is checked, so a response without state goes to the parsing-error toast.
        if (error == 0 && data != null) {
            try {
                int resultState = data.getInt("state");
                // Responses with any other API code are ignored.
                if ("100116".equals(apiCode)) {
                    if (resultState == 1) {
                        mDataList.clear();
                        List<Privilege> privilegeList = JsonParser.parseList(data, Privilege.class);
                        mDataList.addAll(privilegeList);
                        adapter.notifyDataSetChanged();
                        // The refresh time is stored under "refresh_privilege_time" in preference
                        // instance 2.
                        SPreferenceUtil.getInstance(mContext, 2).setString("refresh_privilege_time", DateFormatUtil.formatDate(new Date()));

                        // The cache is emptied and then refilled one row at a time, so it holds
                        // exactly the latest list.
                        PrivilegeDao.getInstance(mContext).deleteAllData();
                        for (Privilege privilege : privilegeList) {
                            PrivilegeDao.getInstance(mContext).addSimpleData(privilege);
                        }
                    } else {
                        ToastUtil.showToast(mContext, data.getString("msg"));
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.showToast(mContext, getString(R.string.toast_parsing_data_exception));
            }
        } else {
            ToastUtil.showToast(mContext, getString(R.string.toast_msg_get_fail));
        }

    }

    private class PrivilegeViewHolder extends BasePullViewHolder {
        private ImageView icon;
        private TextView title;
        private ImageView iv_date_over;

        public PrivilegeViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_cp_icon);
            title = itemView.findViewById(R.id.tv_cp_title);
            iv_date_over = itemView.findViewById(R.id.iv_date_over);
        }

        @Override
        public void onItemClick(View view, int position) {
            Privilege privilege = mDataList.get(position);
            // Only isEnable 1 responds to a click; rows with 0 or 2 do nothing.
            if (privilege.getIsEnable() == 1) {
                Bundle bundle = new Bundle();
                bundle.putString("id_java_bean", privilege.getBossCode());
                bundle.putString("title", privilege.getCpTitle());
                // The boss code travels as "id_java_bean", together with from_type 100.
                bundle.putInt("from_type", 100);
                IntentHelper.startActivityWithBundle(MyPrivilegeActivity.this, GrowthRuleActivity.class, bundle);
            }
        }

        @Override
        public void onBindViewHolder(BasePullViewHolder lastHolder, int position) {
            Privilege privilege = mDataList.get(position);
            String url = "";
            int isEnable = privilege.getIsEnable();
            // 0 shows the disabled icon, 1 the normal icon, and 2 the disabled icon with the
            // expiry badge. Any other value leaves url empty and does not touch the badge, so a
            // recycled view keeps its previous badge visibility.
            if (isEnable == 0) {
                iv_date_over.setVisibility(View.GONE);
                url = privilege.getDisableCpIcon();
            } else if (isEnable == 1) {
                iv_date_over.setVisibility(View.GONE);
                url = privilege.getCpIcon();
            } else if (isEnable == 2) {
                iv_date_over.setVisibility(View.VISIBLE);
                url = privilege.getDisableCpIcon();
            }
            ImageLoader2.loadAlbumImage(mContext, url, icon);
            title.setText(privilege.getCpTitle());
        }
    }
}
