/*
 * Lists CP apps with a name and an icon loaded through Volley. The row layout is the default found
 * list item unless a caller supplies another. Any other layout must carry the same two view ids.
 */
package cn.teltaren.xxt.adapter.found;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.teltaren.ssp.util.RequestManager;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.FoundCpBean;

import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

/**
 * 应用（CP）列表：图标与名称
 */
public class FoundCpListAdapter extends BaseAdapter {
	private Context context;
	private int layoutId;
	private List<FoundCpBean> cpList;

	public FoundCpListAdapter(Context context, List<FoundCpBean> cpList) {
		// The short constructor only fills in the default layout id and passes the rest along.
		this(context, R.layout.guangdong_found_cplist_item, cpList);
	}

	/**
	 * A custom layoutId must contain found_cp_item_name and a NetworkImageView found_cp_item_icon,
	 * or getView fails on the lookups or casts.
	 */
	public FoundCpListAdapter(Context context, int layoutId, List<FoundCpBean> cpList) {
		this.context = context;
		this.layoutId = layoutId;
		this.cpList = cpList;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows.
		return cpList == null ? 0 : cpList.size();
	}

	@Override
	public Object getItem(int position) {
		return cpList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated against the parent without attaching, so the row keeps the layout
			// parameters from its XML.
			convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		}
		FoundCpBean cp = cpList.get(position);
		((TextView) convertView.findViewById(R.id.found_cp_item_name)).setText(cp.getName());
		((NetworkImageView) convertView.findViewById(R.id.found_cp_item_icon)).setImageUrl(cp.getThumb(),
				RequestManager.getImageLoader());
		return convertView;
	}
}
