/*
 * Supplies rows for an exchange record list from the cents_record_item layout, with child views
 * cached in a holder kept in each row's tag. Each call only sets the icon's default image; the
 * name, cost, time and status views are looked up but not filled here.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.teltaren.ssp.util.RequestManager;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.bean.cents.CentsExchangedGiftBean;
import cn.teltaren.xxt.ui.BaseApplication;

import cn.teltaren.xxt.R;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

/**
 *
 * 描述：我的文明币兑换记录adapter
 *
 */
public class CentsRecordAdapter extends BaseListAdapter<CentsExchangedGiftBean> {

	private LayoutInflater inflater;
	private Context context;
	private Role role;
	private ImageLoader imageLoader = RequestManager.getImageLoader();

	public CentsRecordAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.role = BaseApplication.getRole();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecordViewHolder holder = null;
		// Inflating and lookups happen once per new row; a recycled row takes its holder back from
		// the tag.
		if (convertView == null) {
			holder = new RecordViewHolder();
			convertView = inflater.inflate(R.layout.cents_record_item, null);
			holder.icon = (NetworkImageView) convertView.findViewById(R.id.iv_exchange_icon);
			holder.centsNeed = (TextView) convertView.findViewById(R.id.tv_centsNeed);
			holder.exchangedTime = (TextView) convertView.findViewById(R.id.tv_exchanged_time);
			holder.prizeName = (TextView) convertView.findViewById(R.id.tv_prize_name);
			holder.status = (TextView) convertView.findViewById(R.id.tv_exchanged_status);

			convertView.setTag(holder);
		}else {
			holder = (RecordViewHolder) convertView.getTag();
		}
		// The placeholder drawable is set on every bind, including for recycled rows.
		holder.icon.setDefaultImageResId(R.drawable.default_image);

		return convertView;
	}

	/**
	 * Fixed at four rows, so getView sees positions 0 to 3.
	 */
	@Override
	public int getCount() {
		return 4;

	}

	/**
	 * Caches the five child views of one record row.
	 */
	private static class RecordViewHolder{
		private NetworkImageView icon;
		private TextView centsNeed;
		private TextView exchangedTime;
		private TextView prizeName;
		private TextView status;
	}
}
