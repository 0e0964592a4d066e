/*
 * Fills a list of exchange rows from the cents_exchange_item layout, reusing each row's looked-up
 * views through a holder stored in the row's tag. Every row gets the same default image, prize
 * name, cost of 100 and button label, whatever item data the base class holds.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.teltaren.ssp.util.RequestManager;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.bean.cents.CentsGiftBean;
import cn.teltaren.xxt.ui.BaseApplication;

import cn.teltaren.xxt.R;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

/**
 *
 * 描述：我的金币兑换界面adapter
 *
 */
public class CentsExchangeAdapter extends BaseListAdapter<CentsGiftBean>{

	private LayoutInflater inflater;
	private Context context;
	private Role role;
	private ImageLoader imageLoader = RequestManager.getImageLoader();


	public CentsExchangeAdapter(Context context){
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.role = BaseApplication.getRole();

	}

	/**
	 * Fixed at four, so the list asks getView for positions 0 to 3 only.
	 */
	@Override
	public int getCount() {
		return 4;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ExchangeViewHolder holder = null;

		// A new row is inflated and its child views are found once. A recycled row brings its
		// holder back from its tag, so findViewById is not repeated while scrolling.
		if (convertView==null) {
			holder = new ExchangeViewHolder();
			convertView = inflater.inflate(R.layout.cents_exchange_item, null);

			holder.icon = (NetworkImageView)convertView.findViewById(R.id.iv_exchange_icon);
			holder.centsNeed = (TextView)convertView.findViewById(R.id.tv_centsNeed);
			holder.prizeName = (TextView)convertView.findViewById(R.id.tv_prize_name);
			holder.exchangeButton = (Button)convertView.findViewById(R.id.btn_exchange);

			convertView.setTag(holder);
		}else {
			holder = (ExchangeViewHolder)convertView.getTag();
		}
		// The same values are written on every call, so a recycled row never keeps text from
		// another position.
		holder.icon.setDefaultImageResId(R.drawable.default_image);
		holder.prizeName.setText("中国移动50M流量包");
		holder.centsNeed.setText("100");
		holder.exchangeButton.setText("兑换");

		return convertView;
	}
	/**
	 * Holds the four child views of one row so they are looked up only once.
	 */
	private static class  ExchangeViewHolder {
		private NetworkImageView icon;
		private TextView centsNeed;
		private TextView prizeName;
		private TextView exchangeButton;
	}

}
