/*
 * Loads a list of activities from the server and shows each as a card with a rounded picture,
 * title, date range and status image. asyncForData and onClick both show a loading dialog and ask
 * HomeRequestApi for items. onGetResult closes the dialog and handles two replies: the list reply
 * replaces mDataList and redraws, and the token reply rewrites the saved url and opens it. An item
 * click stores title and url in fields first, so the token reply always opens the page of the last
 * item clicked.
 */
package cn.teltaren.shop.fragment;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.http.ResultCallback;
import app.ui.dialog.ToastUtil;
import common.app.base.util.json.JsonParser;
import app.image.ImageLoader2;
import app.core.lib.common.screen.AppVersionUtil;
import app.navigation.IntentHelper;
import app.statistics.StatisticsUploader;

import cn.teltaren.xxt.baseadapter.BaseListFragment;
import cn.teltaren.xxt.baseadapter.BasePullViewHolder;
import cn.teltaren.xxt.bean.GuangGaoBean;
import cn.teltaren.xxt.bean.activity.ActivityBean;
import cn.teltaren.xxt.http.found.FoundRequestApi;
import cn.teltaren.xxt.http.home.HomeRequestApi;

import cn.teltaren.xxt.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionFragment extends BaseListFragment<ActivityBean>
		implements ResultCallback, View.OnClickListener {

	/**
	 * Both views are made visible only in showActivityList, so they appear after the first
	 * successful list reply.
	 */
	private ImageView doingIcon;
	private RelativeLayout activityBg;
	/**
	 * Set on every item click and read again by onGetResult when a token reply arrives.
	 */
	private String url;
	private String title;

	@Override
	protected RecyclerView.ItemDecoration getItemDecoration() {
		return null;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_action;
	}

	@Override
	protected BasePullViewHolder getViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(mContext).inflate(R.layout.item_action, parent, false);
		return new ActivityViewHolder(v);
	}

	@Override
	protected void asyncForData() {
		// The dialog is closed at the top of onGetResult for every reply, success or failure.
		showDialog(getString(R.string.load_ing));
		HomeRequestApi.getInstance().getActivityItems(mContext, this);
	}

	@Override
	protected void initComponent() {
		super.initComponent();
		doingIcon = (ImageView) findView(R.id.tv_doing);
		activityBg = (RelativeLayout) findView(R.id.rl_activity_bg);
	}

	@Override
	protected void initListener() {

	}

	@Override
	public int getRecycler() {
		return R.id.rv_RecyclerView;
	}


	@Override
	public void onGetResult(String requestUrl, String cmd, JSONObject messageObject, int errCode) {
		closeDialog();
		// Only errCode 0 with a body counts as a reply; on failure, only the list request shows
		// the error view, and a failed token request shows nothing.
		if (errCode == 0 && messageObject != null) {
			try {
				// Any state other than 1 shows the server msg and stops, for both commands.
				if (messageObject.getInt("state") != 1) {
					ToastUtil.showToast(mContext,messageObject.getString("msg"));
					return;
				}
				if (cmd.equals("100734")) {
					List<ActivityBean> list = JsonParser.parseList(messageObject,ActivityBean.class);
					// Each list reply replaces the whole list, so a reload never appends to old
					// items.
					mDataList = new ArrayList<>();
					mDataList.addAll(list);
					showActivityList();
				} else if(cmd.equals("100825")){
					String token = messageObject.getString("token");
					url = url.replace("isToken=1", "token="+token);
					IntentHelper.openWebView(mActivity, title, url, 0);
				}
			} catch (JSONException e) {
				// JSON errors are only logged; the dialog is already closed by then.
				e.printStackTrace();
			}
		} else {
			if (cmd.equals("100734")) {
				showErrorView(getString(R.string.toast_no_network));
			}
		}
	}

	/**
	 * 展示数据
	 */
	private void showActivityList() {
		activityBg.setVisibility(View.VISIBLE);
		doingIcon.setVisibility(View.VISIBLE);
		showSuccessView();
		adapter.notifyDataSetChanged();
		// Returns to the top after each reload.
		recycler.scrollToPosition(0);
	}

	@Override
	public void onClick(View v) {
		// Reloads the list just like asyncForData.
		showDialog(getString(R.string.load_ing));
		HomeRequestApi.getInstance().getActivityItems(mContext, this);
	}

	private class ActivityViewHolder extends BasePullViewHolder {

		private ImageView actionImage,statusImage;
		private TextView dateText, titleText;

		public ActivityViewHolder(View itemView) {
			super(itemView);
			actionImage = itemView.findViewById(R.id.iv_action);
			dateText = itemView.findViewById(R.id.tv_action_date);
			titleText = itemView.findViewById(R.id.tv_action_title);
			statusImage = itemView.findViewById(R.id.iv_action_status);
		}

		@Override
		public void onBindViewHolder(BasePullViewHolder holder, int position) {
			// Reads the outer fragment's list by adapter position.
			ActivityBean bean = mDataList.get(position);
			// 圆角图片
			ImageLoader2.loadRoundedImage(mContext, bean.getPicUrl(),
					actionImage, AppVersionUtil.dip2px(mContext, 4f));

			int isTop = bean.getIsTop();
			// The two trailing spaces put a gap between the title and the top icon.
			titleText.setText(bean.getTitle() + "  ");
			if (isTop == 1) {
				// 置顶处理
				SpannableString spannableString = new SpannableString("111");
				Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.set_to_top);
				// The bounds keep the intrinsic size but move it 10 px down: top 10, bottom height
				// + 10.
				drawable.setBounds(0, 10, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight() + 10);
				ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
				spannableString.setSpan(span, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				titleText.append(spannableString);
			}
			dateText.setText("活动时间:" + bean.getStartTime() + "-" + bean.getEndTime());
			int state = bean.getStatus();
			// Only statuses 1, 2 and 3 set an image; any other value leaves the view's current
			// image unchanged.
			switch (state) {
				case 1:
					statusImage.setImageResource(R.drawable.start);
					break;
				case 2:
					statusImage.setImageResource(R.drawable.doing);
					break;
				case 3:
					statusImage.setImageResource(R.drawable.over);
					break;
			}
		}

		@Override
		public void onItemClick(View v, int position) {
			ActivityBean bean = mDataList.get(position);
			// The id is prefixed with "8"; id 52 uploads "852".
			StatisticsUploader.upload("8" + bean.getId());
			title = bean.getTitle();
			url = bean.getUrl();
			// Non-http(s) urls stop here, after the statistic and the title/url fields are already
			// updated.
			if (!URLUtil.isNetworkUrl(url)) {
				return;
			}
			if (bean.getIsAuth() == 1) {
				// The token comes back asynchronously; onGetResult substitutes it into url and
				// opens the page.
				if (url.contains("isToken=1")) {
					showDialog(getString(R.string.load_ing));
					FoundRequestApi.getInstance().getAuthorToken(mContext, ActionFragment.this);
				} else {
					if (!url.contains("?")) {
						url = url + "?";
					} else {
						url = url + "&";
					}
					url = url + "accountId=" + role.getAccountId()
							+ "&RoleType=" + role.getUserType()
							+ "&UserId=" + role.getUserId()
							+ "&CityId=" + role.getAreaAbb()
							+ "&schoolId=" + role.getSchoolId()
							+ "&classId=" + role.getClassId()
							+ "&Session=" + role.getSession()
							+ "&phone=" + role.getPhone()
							+ "&stuNumber=" + role.getStuNumber()
							+ "&platform=android";
					IntentHelper.openWebView(mActivity, title, url, 0);
				}
			} else {
				// Items that need no authorisation open their url unchanged.
				IntentHelper.openWebView(mActivity, title, url, 0);
			}
		}
	}

}
