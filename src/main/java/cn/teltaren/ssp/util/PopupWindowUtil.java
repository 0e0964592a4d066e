/*
 * Builds a dropdown PopupWindow that lists strings as white, centred TextViews separated by white
 * divider lines inside an inflated layout. Item and divider sizes given in dp are converted to
 * pixels on each call and kept in static fields. The window height is summed from those sizes as
 * items are added. Each item is tagged with its index, which the OnItemClickListener overload
 * reads back to report the position, and the background drawable depends on whether logo equals
 * "cn.teltaren.xxt".
 */
package cn.teltaren.ssp.util;

import cn.teltaren.xxt.R;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.core.lib.common.screen.AppVersionUtil;

import java.util.List;

public class PopupWindowUtil {

	/*单个item高度*/
	private static float POPUP_ITEM_HEIGHT = 40;
	/*单个item宽度*/
	private static float POPUP_ITEM_WIDTH = 105;
	/*单个分割线高度*/
	private static float DIVIDER_HEIGHT = 0.5f;
	/*转换item宽度为像素*/
	private static int mItemWidth = 0;
	/*转换item高度为像素*/
	private static int mItemHeight = 0;
	/*分割线高度转换成像素*/
	private static int mDividerHeight = 0;
	/*弹窗高度*/
	private static int mPopupHeight = 0;

	/**
	 * 同 {@link #createPopupView(Context, String, List, View.OnClickListener)}，点击第 i 项时以 position i 回调。
	 */
	public static PopupWindow createPopupView(Context context, String logo, List<String> itemStr, final AdapterView.OnItemClickListener listener) {
		// Adapts an item listener to a click listener: the clicked view's Integer tag becomes both
		// the position and the id, and the AdapterView argument is always null.
		return createPopupView(context, logo, itemStr, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag();
				listener.onItemClick(null, v, position, position);
			}
		});
	}

	/**
	 * 创建popuWindow的view视图
	 * @param context context  上下文
	 * @param itemStr List<String>  弹窗item项String
	 * @param mClickListener 点击事件的监听
	 * @return PopupWindow
	 */
	public static PopupWindow createPopupView(final Context context, String logo, List<String> itemStr , View.OnClickListener mClickListener) {
		/*将宽和高转化为px*/
		mItemWidth = AppVersionUtil.dip2px(context, PopupWindowUtil.POPUP_ITEM_WIDTH);
		// The converted sizes are kept in static fields shared by all calls, and they are
		// recomputed here on every call before the loop reads them.
		mItemHeight = AppVersionUtil.dip2px(context, PopupWindowUtil.POPUP_ITEM_HEIGHT);
		mDividerHeight = AppVersionUtil.dip2px(context, PopupWindowUtil.DIVIDER_HEIGHT);
		/*获取popuWindow*/
		PopupWindow mPopupWindow;
		/* 引用xml */
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with a null root means the layout's own root layout params are not applied;
		// the window's width and height are set explicitly below instead.
		View layout = inflater.inflate(R.layout.popup_window_view_more, null);  
		LinearLayout parentLayout=(LinearLayout) layout.findViewById(R.id.llParent);

		mPopupWindow = new PopupWindow(layout);

		TextView mItemTextView;
		TextView spaceView;

		// The height starts at 10 dp converted to pixels, before any item is counted.
		mPopupHeight = AppVersionUtil.dip2px(context, 10);

		for ( int i = 0; i < itemStr.size(); i++) {

			mItemTextView = new TextView(context);
			mItemTextView.setTextColor(Color.WHITE);
			mItemTextView.setGravity(Gravity.CENTER);
			mItemTextView.setWidth(mItemWidth);
			mItemTextView.setHeight(mItemHeight);
			mItemTextView.setText(itemStr.get(i));
			// The overload above reads this index tag back as the clicked position.
			mItemTextView.setTag(i);

			mItemTextView.setOnClickListener(mClickListener);

			parentLayout.addView(mItemTextView);

			/*添加分割线*/
			spaceView = new TextView(context);
			spaceView.setBackgroundColor(Color.WHITE);
			spaceView.setWidth(mItemWidth);
			spaceView.setHeight(mDividerHeight);
			parentLayout.addView(spaceView);

			/*计算popuWindow的高度*/
			mPopupHeight += (mItemHeight + mDividerHeight);

		}
		/*删除最后一个分割线*/
		if( itemStr.size() > 0) {
			// Every item adds a divider after it, so the last child is the trailing divider. With
			// 80 px items, 1 px dividers and a 20 px start, three items give 20 + 3 × 81 − 1 = 262
			// px. An empty list skips this step and keeps only the starting height.
			parentLayout.removeViewAt(parentLayout.getChildCount() - 1);
			mPopupHeight -= mDividerHeight;
		}

		// The window is exactly one item wide.
		mPopupWindow.setWidth(mItemWidth);
		mPopupWindow.setHeight(mPopupHeight);
		mPopupWindow.setOutsideTouchable(true);

		// Comparing from the literal side means a null logo selects the second background instead
		// of throwing.
		if ("cn.teltaren.xxt".equals(logo)) {
			mPopupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_popupwindow));
		} else {
			mPopupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_popupwindow_gd));
		}

		return mPopupWindow;
	}
}
