/*
 * Supplies four rows built from the cents_principle_item layout, caching each row's title, content
 * and count views in a holder kept in the row's tag. No text is set here, so each row shows
 * whatever the layout itself defines.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.bean.cents.CentsPrincipleBean;
import cn.teltaren.xxt.ui.BaseApplication;

import cn.teltaren.xxt.R;

/**
 *
 * 描述：文明币规则adapter
 *
 */
public class CentsPrincipleAdapter extends BaseListAdapter<CentsPrincipleBean> {

	private LayoutInflater inflater;
	private Context context;
	private Role role;

	public CentsPrincipleAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.role = BaseApplication.getRole();
	}

	/**
	 * Always four rows, independent of the data held by the base class.
	 */
	@Override
	public int getCount() {
		return 4;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PrincipleViewHolder holder;

		// Only a null convertView is inflated; recycled rows reuse the holder stored in their tag.
		if (convertView == null) {
			holder = new PrincipleViewHolder();
			convertView = inflater.inflate(R.layout.cents_principle_item, null);
			holder.count = (TextView) convertView.findViewById(R.id.tv_cents_principle_count);
			holder.content = (TextView) convertView.findViewById(R.id.tv_cents_principle_content);
			holder.title = (TextView) convertView.findViewById(R.id.tv_cents_principle_title);

			convertView.setTag(holder);
		}else {
			holder = (PrincipleViewHolder) convertView.getTag();
		}

		return convertView;
	}

	private static class PrincipleViewHolder{
		private TextView title;
		private TextView content;
		private TextView count;
	}
}
