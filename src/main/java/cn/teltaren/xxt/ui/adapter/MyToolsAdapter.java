/*
 * Adapter for a grid of tool tiles, five per row, limited to a given number of rows, with the last
 * visible tile reserved for a More entry. Taps on a tool tile go to the ClassManagementListener,
 * while More opens MoreActivity with the complete item list. Each bound tile is sized to a fifth
 * of the screen width minus margins. Tiles labelled with either of two names report their position
 * to an ItemViewLocationListener.
 */
package cn.teltaren.xxt.ui.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import common.app.base.util.log.AppLogger;
import app.image.ImageLoader2;
import app.core.lib.common.screen.AppVersionUtil;
import app.core.lib.common.account.AccountUtil;
import app.navigation.IntentHelper;

import cn.teltaren.xxt.R;
import cn.teltaren.xxt.baseadapter.BasePullViewHolder;
import cn.teltaren.xxt.baseadapter.WrapListAdapter;
import cn.teltaren.xxt.bean.ClassManagerAppItem;
import cn.teltaren.xxt.preference.SPreferenceUtil;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.ui.MoreActivity;
import cn.teltaren.xxt.ui.listener.ClassManagementListener;
import cn.teltaren.xxt.utils.ContactUtils;

import java.util.ArrayList;

public class MyToolsAdapter extends WrapListAdapter<ClassManagerAppItem> {
    private static final String TAG = "MyToolsAdapter";

    private static final float OFFSET_MARGIN = 8;
    private SPreferenceUtil preferenceUtil;
    private static final int ROW_COUNT = 5;
    private int line;
    private ClassManagementListener listener;
    private ItemViewLocationListener locationListener;
    private int show_count;

    public MyToolsAdapter(Activity context, int line, ClassManagementListener l) {
        super(context);
        this.line = line;
        this.listener = l;
        show_count = line * ROW_COUNT;
    }

    @Override
    protected int getDataCount() {
        if (mDataList != null) {
            int dataSize = mDataList.size();
            int size = show_count;
            // The count is capped at show_count only when there are more items than slots;
            // otherwise the base class count is used.
            return (size > 0 && dataSize > size) ? size : super.getDataCount();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        int size = show_count;
        // The slot at show_count - 1 is the More tile whenever show_count is positive, however
        // many items exist. With 10 slots, position 9 is More.
        if (size > 0 && position == --size) {
            return ContactUtils.MORE;
        }
        return 0;
    }

    @Override
    public int getItemRes() {
        return R.layout.hudong_msg_adapter1;
    }

    @Override
    public void onBindViewHolderWrap(BasePullViewHolder holder, int position, int viewType) {
        AppLogger.log(TAG, "onBindViewHolderWrap(): ");
        TextView hudongName = (TextView) holder.getView(R.id.hudongName);
        ImageView hudong_icon1 = (ImageView) holder.getView(R.id.hudong_icon1);
        RelativeLayout rl_item_tool = (RelativeLayout) holder.getView(R.id.rl_item_tool);
        int itemViewType = getItemViewType(position);
        if (itemViewType == ContactUtils.MORE) {
            hudongName.setText("更多");
            hudong_icon1.setImageResource(cn.teltaren.xxt.R.drawable.icon_more);
        } else {
            ClassManagerAppItem dataItem = mDataList.get(position);
            hudongName.setText(dataItem.getName());
            // Items without an icon URL use a local resource id. URL icons pass R.drawable.moren
            // for both fallback images.
            if (TextUtils.isEmpty(dataItem.getIcon())) {
                hudong_icon1.setImageResource(dataItem.getResId());
            } else {
                ImageLoader2.loadImageOrPlaceholder(mContext,dataItem.getIcon(), hudong_icon1,R.drawable.moren,R.drawable.moren);
            }

        }
        ViewGroup.LayoutParams lp = rl_item_tool.getLayoutParams();
        // Width example: on a 1080 px screen where 8dp is 24 px, (1080 - 48) / 5 gives 206 px per
        // tile.
        lp.width = (AppVersionUtil.getScreenWidth(mContext) - 2 * AppVersionUtil.dip2px(mContext, OFFSET_MARGIN)) / ROW_COUNT;
        rl_item_tool.setLayoutParams(lp);
        // Compares the displayed label, so the More tile never matches. setLocationListener must
        // have been called before such a tile is bound.
        if (hudongName.getText().equals("通知") || hudongName.getText().equals("通讯录")) {
            locationListener.callback(position);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Clicks are dropped when AccountUtil.shouldIntercept returns true for the current user.
        if (AccountUtil.shouldIntercept((Activity) mContext, BaseApplication.getRole().getUserId())) {
            return;
        }
        int itemViewType = getItemViewType(position);
        if (itemViewType == ContactUtils.MORE) {
            Bundle bundle = new Bundle();
            // MoreActivity receives every item, including those beyond the visible slots, copied
            // into a new ArrayList for the bundle.
            bundle.putParcelableArrayList("java_bean_list", new ArrayList<>(mDataList));
            IntentHelper.startActivityWithBundle((Activity) mContext, MoreActivity.class, bundle);
        } else {
            ClassManagerAppItem dataItem = mDataList.get(position);
            if (dataItem != null) {//非空检测
                listener.response(dataItem);
            }
        }
    }

    public void setLocationListener(ItemViewLocationListener locationListener) {
        this.locationListener = locationListener;
    }

    public interface ItemViewLocationListener {
        void callback(int position);
    }

}
