/*
 * Lists ToolsBean tools with a network-loaded icon and a name. Each row keeps a holder whose
 * toolsBean is replaced on every bind, so a click can fetch the tool from the row's tag. Icons
 * load through Volley's NetworkImageView using the shared ImageLoader from RequestManager.
 */
package cn.teltaren.xxt.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.bean.ToolsBean;
import cn.teltaren.ssp.util.RequestManager;

import java.util.List;

/**
 * 发现页的功能列表：每行为功能的图标和名称，行的 tag 为 {@link ViewHolder}，点击时从它取功能。
 */
public class FoundToolsAdapter extends BaseAdapter {

	private final Activity activity;
	private final List<ToolsBean> tools;

	public FoundToolsAdapter(Activity activity, List<ToolsBean> tools, Role role) {
		this.activity = activity;
		this.tools = tools;
	}

	@Override
	public int getCount() {
		return tools.size();
	}

	@Override
	public Object getItem(int position) {
		return tools.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.guangdong_found_cplist_item, parent, false);
			holder = new ViewHolder();
			holder.icon = (NetworkImageView) convertView.findViewById(R.id.found_cp_item_icon);
			holder.name = (TextView) convertView.findViewById(R.id.found_cp_item_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The holder gets the current bean before its views are filled, so a click handler reading
		// the tag gets the tool this row now shows.
		holder.toolsBean = tools.get(position);
		holder.name.setText(holder.toolsBean.getName());
		// NetworkImageView drops its earlier request when the URL changes, so a recycled row does
		// not end up with the previous tool's icon.
		holder.icon.setImageUrl(holder.toolsBean.getIcon(), RequestManager.getImageLoader());
		return convertView;
	}

	public static class ViewHolder {
		NetworkImageView icon;
		TextView name;
		ToolsBean toolsBean;

		public ToolsBean getToolsBean() {
			return toolsBean;
		}
	}
}
