/*
 * Lists recommended items, one per row, each with its title and a thumbnail loaded over the
 * network through the shared Volley image loader from RequestManager; it uses the same row layout
 * as the found app list.
 */
package cn.teltaren.xxt.adapter.found;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.teltaren.ssp.util.RequestManager;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.FoundAdsBean;

import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

/**
 * “精品”推荐列表：每行一条推荐的图片与标题。
 */
public class StudyJingpingAdapter extends ArrayAdapter<FoundAdsBean> {

	public StudyJingpingAdapter(Context context, List<FoundAdsBean> adsList) {
		super(context, R.layout.guangdong_found_cplist_item, adsList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The row is inflated only when nothing is recycled; otherwise the old row is filled again
		// below.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.guangdong_found_cplist_item, parent, false);
		}
		// The title and the image URL are both set on every call, so a recycled row never keeps
		// the previous item's text or picture address.
		FoundAdsBean ads = getItem(position);
		((TextView) convertView.findViewById(R.id.found_cp_item_name)).setText(ads.getTitles());
		((NetworkImageView) convertView.findViewById(R.id.found_cp_item_icon)).setImageUrl(ads.getThumb(),
				RequestManager.getImageLoader());
		return convertView;
	}
}
