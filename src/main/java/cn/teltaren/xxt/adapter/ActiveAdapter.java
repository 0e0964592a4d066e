/*
 * Fills a list with one row per GuangGaoBean, showing its image, title, date and a coloured status
 * label, and opens BrowserActivity when a row is tapped. The current Role is read once when the
 * adapter is built. On a tap, its fields are added as query parameters to the item's ad URL. Rows
 * are recycled through a ViewHolder kept as the view's tag.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.teltaren.ssp.util.RequestManager;
import cn.teltaren.xxt.bean.GuangGaoBean;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.ui.BrowserActivity;
import cn.teltaren.xxt.view.RoundedImageView;

import com.android.volley.toolbox.ImageLoader;

import cn.teltaren.xxt.R;

import java.util.List;

public class ActiveAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context mContext;
	private List<GuangGaoBean> activeList;
	private ImageLoader mimageLoader = RequestManager.getImageLoader();
	private int userLevel;
	/**
	 * Captured at construction, so a later role change is not seen by this adapter, and it must be
	 * non-null before any row is tapped.
	 */
	Role role;

	public ActiveAdapter(Context mContext, List<GuangGaoBean> activeList) {
		this.mContext = mContext;
		this.activeList = activeList;
		inflater = LayoutInflater.from(mContext);
		role = BaseApplication.getRole();
	}

	@Override
	public int getCount() {

		// Reads the caller's list directly, so activeList must not be null, and later changes to
		// it show only after notifyDataSetChanged.
		return activeList.size();
	}

	@Override
	public Object getItem(int position) {

		return activeList.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Uses the row position as the id, not the bean's id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		final GuangGaoBean bean = activeList.get(position);

		// A null convertView means no recycled row exists, so one is inflated and its children are
		// cached in a holder; otherwise the holder comes from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.active_item_layout, null);
			holder.image = (RoundedImageView) convertView
					.findViewById(R.id.imageView);
			holder.title = (TextView) convertView.findViewById(R.id.active_title);
			holder.date = (TextView) convertView.findViewById(R.id.active_date);
			holder.state = (TextView) convertView.findViewById(R.id.active_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.image.setImageUrl(bean.getAdImage(), mimageLoader);
		holder.title.setText(bean.getTitle());
		holder.date.setText(bean.getDate());
		// Status 4 shows in progress, 5 starting soon and 6 ended, each with its own background
		// colour; any other status sets neither text nor colour here.
		if (bean.getStatus().equals(4)) {
			holder.state.setText("进行中");
			holder.state.setBackgroundResource(R.color.main_Color);
		} else if (bean.getStatus().equals(5)) {
			holder.state.setText("即将开始");
			holder.state.setBackgroundResource(R.color.orange_Color);
		} else if (bean.getStatus().equals(6)) {
			holder.state.setText("已结束");
			holder.state.setBackgroundResource(R.color.gray);
		}

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String url = bean.getAdUrl();
				String imageUrl = bean.getAdImage();
				String title = bean.getTitle();
				// 在活动地址后拼接当前角色的参数
				StringBuilder sb = new StringBuilder();
				sb.append(url);
				// Adds "?" only when none exists, then always adds "&": "a/b" becomes
				// "a/b?&accountId=…", and "a/b?p=1" becomes "a/b?p=1&accountId=…". getAdUrl must
				// be non-null.
				if (!url.contains("?")) {
					sb.append("?");
				}
				// Values are appended without URL encoding, and StringBuilder writes a null field
				// as the text "null".
				sb.append("&").append("accountId").append("=")
				.append(role.getAccountId()).append("&").append("RoleType").append("=")
				.append(role.getUserType()).append("&").append("UserId").append("=")
				.append(role.getUserId()).append("&").append("CityId").append("=")
				.append(role.getAreaAbb()).append("&").append("schoolId").append("=")
				.append(role.getSchoolId()).append("&").append("classId").append("=")
				.append(role.getClassId()).append("&").append("Session").append("=")
				.append(role.getSession()).append("&").append("phone").append("=")
				.append(role.getPhone()).append("&").append("stuNumber").append("=")
				.append(role.getStuNumber());
				String jump = sb.toString();
				
				gotoWebView(jump, imageUrl, String.valueOf(bean.getId()), title);
			}
		});

		holder.title.setText(bean.getTitle());

		return convertView;
	}

	/**
	 * Sends the URL, image URL and title with type 1 and isOnly true; starting from a non-Activity
	 * context needs FLAG_ACTIVITY_NEW_TASK.
	 */
	protected void gotoWebView(String siginUrl, String imageUrl, String id, String title) {
		Intent intent = new Intent();
		intent.setClass(mContext, BrowserActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("url", siginUrl);
		bundle.putString("imageUrl", imageUrl);
		bundle.putString("title", title);
		bundle.putInt("type", 1);
		bundle.putBoolean("isOnly", true);
		intent.putExtras(bundle);
		mContext.startActivity(intent);
	}

	static class ViewHolder {
		TextView title, date, state;
		RoundedImageView image;
	}
}
