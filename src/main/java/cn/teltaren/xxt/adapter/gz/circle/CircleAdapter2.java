/*
 * Binds circle rows: a rounded icon, the name, the description, the member count and a follow
 * button whose look depends on listType and on the circle's following flag. Tapping Follow opens a
 * progress dialog and sends a follow request through TopicApi. FollowCallback closes the dialog
 * and, when state is 1, updates the bean in place, shows a tip against topBar, redraws the list
 * and posts message 1 to the handler. listType, topBar and handler should be set before rows are
 * shown or a follow completes, since getView and the callback read them.
 */
package cn.teltaren.xxt.adapter.gz.circle;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.http.ResultCallback;
import app.ui.dialog.ToastUtil;
import cn.teltaren.ssp.util.DialogUtil;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.api.topic.TopicApi;
import cn.teltaren.xxt.bean.SquareBean;
import cn.teltaren.xxt.util.TipUtil;
import cn.teltaren.xxt.utils.ImageUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

/**
 * 贵州版圈子列表的行：图标、名称、简介、人数与关注按钮。listType 0 学校圈子（没有按钮）、1 已关注、
 * 2 推荐；type 3 为"更多圈子"页。关注成功后在顶栏下提示，并给 handler 发消息 1（刷新列表）。
 */
public class CircleAdapter2 extends ArrayAdapter<SquareBean> {

	private final Context context;
	/**
	 * Stays -1 until setListType is called; only 0 hides the button, so -1 behaves like the
	 * followed or recommended lists.
	 */
	private int listType = -1;
	private int type;
	/**
	 * Passed to TipUtil.showTip when a follow succeeds.
	 */
	private View topBar;
	private Handler handler;

	public CircleAdapter2(Context context, int resource, List<SquareBean> circles) {
		super(context, resource, circles);
		// The callback casts this to Activity for the tip, so the adapter must be built with an
		// Activity context or a successful follow throws ClassCastException.
		this.context = context;
	}

	public void setListType(int listType) {
		this.listType = listType;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setTopBar(View topBar) {
		this.topBar = topBar;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.gz_more_circle_listview_item, null);
		}
		SquareBean circle = getItem(position);
		ImageView icon = (ImageView) convertView.findViewById(R.id.gz_home_circle_list_image);
		// Until the thumbnail loads, and when it fails, the rounded options show
		// interest_circle_icon.
		ImageLoader.getInstance().displayImage(circle.getThumb(), icon,
				ImageUtil.getRoundedDisplayerOptions(context, icon, R.drawable.interest_circle_icon));
		((TextView) convertView.findViewById(R.id.gz_more_circle_listview_item_name)).setText(circle.getName());
		((TextView) convertView.findViewById(R.id.gz_more_circle_listview_item_introduce)).setText(circle.getDesc());
		((TextView) convertView.findViewById(R.id.gz_school_circle_person_number)).setText(circle.getUsers() + "人");
		// Every branch below sets visibility and, where the button is shown, its background, text
		// and listener, because a recycled row may still carry the previous circle's button state.
		Button button = (Button) convertView.findViewById(R.id.gz_home_circle_listview_item_btn);
		if (listType == 0) {
			button.setVisibility(View.GONE);
		} else if (circle.getFollowing() == 1) {
			button.setVisibility(View.VISIBLE);
			button.setBackgroundResource(R.drawable.deep_gray_color_public_btn);
			button.setText(R.string.followed);
			// Removing the listener stops a recycled row that once showed Follow from sending the
			// follow again for a circle already followed.
			button.setOnClickListener(null);
		} else {
			button.setVisibility(View.VISIBLE);
			button.setBackgroundResource(R.drawable.theme_color_public_btn);
			button.setText(R.string.follow);
			// A new listener is made on each bind and captures this row's bean, so a click always
			// acts on the circle shown now.
			button.setOnClickListener(new FollowClickListener(circle));
		}
		return convertView;
	}

	/** 关注一个圈子 */
	class FollowClickListener implements View.OnClickListener {
		private final SquareBean circle;

		FollowClickListener(SquareBean circle) {
			this.circle = circle;
		}

		@Override
		public void onClick(View v) {
			DialogUtil.showProgressDialog(context, "正在关注，请稍候...");
			// The request carries the circle's id; the result arrives in FollowCallback, which
			// closes the dialog opened here.
			TopicApi.getInstance().followCircle(context, circle.getId(), 1, new FollowCallback(circle));
		}
	}

	class FollowCallback implements ResultCallback {
		private final SquareBean circle;

		FollowCallback(SquareBean circle) {
			this.circle = circle;
		}

		@Override
		public void onGetResult(String url, String cmd, JSONObject result, int status) {
			// The dialog is closed first, on every outcome, so it never stays on screen.
			DialogUtil.closeProgressDialog();
			// A status of 1 or a missing JSON body counts as a network error; any other status
			// with a body goes on to check state.
			if (status == 1 || result == null) {
				ToastUtil.showToast(context, "网络连接出错，请稍后重试...");
			} else if (result.optInt("state") == 1) {
				// The list holds this same bean, so changing it in place and calling
				// notifyDataSetChanged redraws the row as followed with one more member (12
				// becomes 13) without fetching again.
				circle.setFollowing(1);
				circle.setUsers(circle.getUsers() + 1);
				TipUtil.showTip((Activity) context, topBar, "关注成功", true);
				notifyDataSetChanged();
				if (handler != null) {
					// Message 1 lets the owning page reload; nothing is posted when no handler was
					// set.
					handler.sendEmptyMessage(1);
				}
			} else {
				// Any state other than 1 shows the server's msg text.
				ToastUtil.showToast(context, result.optString("msg"));
			}
		}
	}
}
