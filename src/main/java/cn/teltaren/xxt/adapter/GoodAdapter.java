/*
 * Renders redeemable goods. Each row shows the icon, title, validity window, a state button
 * coloured by status and the cent prices. The userType given at construction decides whether an
 * original price is shown struck through beside the actual price. Row views are recycled through a
 * holder kept in the view tag.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.image.ImageLoader2;
import app.text.time.TimeUtils;

import cn.teltaren.xxt.R;

import cn.teltaren.xxt.bean.Good;
import cn.teltaren.xxt.widget.StateButton;

public class GoodAdapter extends XXTWrapBaseAdapter<Good> {

    private Context mContext;
    private int userType;

    public GoodAdapter(Context mContext, int userType) {
        this.mContext = mContext;
        this.userType = userType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_good, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_exchange_icon);
            holder.title = (TextView) convertView.findViewById(R.id.tv_prize_name);
            holder.centNeed = (TextView) convertView.findViewById(R.id.tv_cent_need);
            holder.actualCentNeed = (TextView) convertView.findViewById(R.id.tv_actual_cent_need);

            holder.subTitle = (TextView) convertView.findViewById(R.id.cents_describe);
            holder.button = (StateButton) convertView.findViewById(R.id.btn_exchange);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Good item = getItem(position);

        ImageLoader2.loadAlbumImage(mContext, item.getIconUrl(), holder.icon);
        holder.centNeed.setText(item.getCentsNeed()+"金豆");
        
        // Start and end times in milliseconds are formatted with a month and day pattern and
        // inserted into the valid_date1 resource.
        holder.subTitle.setText(String.format(mContext.getResources().getString(R.string.valid_date1),
        		TimeUtils.formatMillis(item.getStartTime(), "MM月dd日"),TimeUtils.formatMillis(item.getEndTime(), "MM月dd日")));
        holder.title.setText(item.getTitle());
        //1进行中；2已兑换完；3已失效；4未开始
        int status = item.getStatus();
        // An unknown status leaves an empty button label on the app_theme_color1 background.
        String exchangeState = "";
        int statusBgRes = R.color.app_theme_color1;
        if (status == 1) {
            exchangeState = mContext.getString(R.string.goods_state_doing);
            statusBgRes = R.color.app_theme_color1;
        } else if (status == 2) {
            exchangeState = mContext.getString(R.string.goods_state_none);
            statusBgRes = R.color.goods_none;
        } else if (status == 3) {
            exchangeState = mContext.getString(R.string.goods_state_over);
            statusBgRes = R.color.goods_over;
        } else if (status == 4) {
            exchangeState = mContext.getString(R.string.goods_state_not_started);
            statusBgRes = R.color.goods_not_started;
        }
        holder.button.setText(exchangeState);
        // statusBgRes is a colour resource id and is resolved to an actual colour before it
        // reaches the button.
        holder.button.setNormalBackgroundColor(mContext.getResources().getColor(statusBgRes));
        
        int centNeed = item.getCentsNeed();
        int actualCentNeed = item.getActualCentNeed();
        // The original price is shown only when userType is 1, centNeed is positive and the actual
        // price differs. For example, userType 1 with centNeed 100 and actual 80 shows 100 struck
        // through and 80 as the actual price. With userType 2 only the actual price is shown.
        if (centNeed<=0||userType != 1) {
        	holder.centNeed.setVisibility(View.GONE);
		} else {
			if(actualCentNeed==centNeed){
				holder.centNeed.setVisibility(View.GONE);
			} else {
				holder.centNeed.setVisibility(View.VISIBLE);
				holder.centNeed.setText(String.format(mContext.getString(R.string.cents_gift_count), item.getCentsNeed()));
	            // setFlags replaces the paint's flags with strike-through. The other branches hide
	            // this view rather than clearing the flag.
	            holder.centNeed.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			}
		}
        // The actual price is always written, even when it equals the original.
        holder.actualCentNeed.setText(String.format(mContext.getString(R.string.cents_gift_count), actualCentNeed));
        return convertView;
    }

    public static class ViewHolder {
        ImageView icon;
        TextView title;
        TextView subTitle;
        TextView centNeed;
        TextView actualCentNeed;
        StateButton button;
    }
}
