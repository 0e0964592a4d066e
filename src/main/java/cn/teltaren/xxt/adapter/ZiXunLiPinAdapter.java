/*
 * Shows news and gift items with a rounded thumbnail, a title and a day-precision date, on the
 * active_item_layout rows. Items are loaded once at construction through the base list adapter.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.ZiXunLiPinItemBean;
import cn.teltaren.xxt.view.RoundedImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** 资讯礼品列表的行：图片、标题、日期。 */
public class ZiXunLiPinAdapter extends BaseListAdapter<ZiXunLiPinItemBean> {

	private final LayoutInflater inflater;

	public ZiXunLiPinAdapter(Context context, List<ZiXunLiPinItemBean> list) {
		inflater = LayoutInflater.from(context);
		// addItems is the base list adapter's way of filling its item list.
		addItems(list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without a parent, so the layout root's parameters are not applied by the
			// list.
			convertView = inflater.inflate(R.layout.active_item_layout, null);
		}
		ZiXunLiPinItemBean bean = getItem(position);
		// Universal Image Loader's singleton must be initialized before the first bind; it loads
		// the thumb URL into the rounded view.
		ImageLoader.getInstance().displayImage(bean.getThumb(), (RoundedImageView) convertView.findViewById(R.id.imageView));
		((TextView) convertView.findViewById(R.id.active_title)).setText(bean.getTitle());
		((TextView) convertView.findViewById(R.id.active_date))
				.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(bean.getDt()))));
		return convertView;
	}
}
