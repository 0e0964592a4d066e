/*
 * Shows a grid of tool beans with an icon loaded from a URL and a name. In edit mode each cell
 * also shows a check mark image, chosen per tool by its ischeck value. editMode is final, so
 * switching modes means building a new adapter.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import cn.teltaren.ssp.util.RequestManager;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.ToolsBean;

import java.util.List;

/**
 * 功能表格：每格为功能的图标和名称；勾选模式下另有选中标记。
 */
public class ToolsGridAdapter extends BaseAdapter {

	private final Context context;
	/**
	 * Held as given, so changing a bean's ischeck and then calling notifyDataSetChanged updates
	 * its mark.
	 */
	private final List<ToolsBean> tools;
	private final boolean editMode;

	public ToolsGridAdapter(Context context, List<ToolsBean> tools, boolean editMode) {
		this.context = context;
		this.tools = tools;
		this.editMode = editMode;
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.tools_grid_item, parent, false);
		}
		ToolsBean tool = tools.get(position);
		((NetworkImageView) convertView.findViewById(R.id.tools_grid_item_icon)).setImageUrl(tool.getIcon(),
				RequestManager.getImageLoader());
		((TextView) convertView.findViewById(R.id.tools_grid_item_name)).setText(tool.getName());
		ImageView check = (ImageView) convertView.findViewById(R.id.tools_grid_item_check);
		// The mark is hidden entirely outside edit mode but its image is still set.
		check.setVisibility(editMode ? View.VISIBLE : View.GONE);
		// Only ischeck 1 shows the checked icon; every other value shows the unchecked one.
		check.setImageResource(tool.getIscheck() == 1 ? R.drawable.is_checked_yes_icon : R.drawable.is_checked_no_icon);
		return convertView;
	}
}
