/*
 * Renders the user's exchanged prizes. Each row shows the prize icon, title, exchange time, cents
 * cost and a state label derived from the item's status code. Row views are recycled through a
 * holder kept in the view tag.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.image.ImageLoader2;
import app.text.time.TimeUtils;

import cn.teltaren.xxt.R;

import cn.teltaren.xxt.bean.ExchangedGoods;

/**
 * 我的奖品列表
 */

public class ExchangeGoodsAdapter extends XXTWrapBaseAdapter<ExchangedGoods> {

    private Context mContext;

    public ExchangeGoodsAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // Inflating with the parent and false applies the parent's layout params without
            // attaching the row. The list attaches it itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_exchange_goods, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_goods_icon);
            holder.title = (TextView) convertView.findViewById(R.id.tv_goods_name);
            holder.centCost = (TextView) convertView.findViewById(R.id.tv_cent_cost);
            holder.dt = (TextView) convertView.findViewById(R.id.tv_exchange_time);
            holder.state = (TextView) convertView.findViewById(R.id.tv_exchange_state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ExchangedGoods item = getItem(position);
        String iconUrl = item.getIconUrl();
        // An empty icon URL skips loading, so a recycled row keeps the icon it showed last.
        if (!TextUtils.isEmpty(iconUrl)) ImageLoader2.loadAlbumImage(mContext, iconUrl, holder.icon);
        holder.title.setText(item.getTitle());

        // The exchange time in milliseconds is formatted with the pattern yyyy-MM-dd HH:mm and
        // inserted into the exchange_time string resource.
        holder.dt.setText(String.format(mContext.getString(R.string.exchange_time),
                TimeUtils.formatMillis(item.getExchangeDt(), "yyyy-MM-dd HH:mm")));
        int status = item.getStatus();//2：已兑换；1：已转赠；0：已领取
        // The default label serves status 2 and any code other than 0, 1 or 2. For an unknown
        // code, the cost view keeps the visibility and text left by recycling.
        String state = "已兑换";
        if (status == 2) {
            holder.centCost.setVisibility(View.VISIBLE);
            holder.centCost.setText(String.format(mContext.getString(R.string.cents_cost), item.getCentsNeed()));
        } else if (status == 1) {
            holder.centCost.setVisibility(View.VISIBLE);
            holder.centCost.setText(String.format(mContext.getString(R.string.cents_cost), item.getCentsNeed()));
            state = "已转赠";
        } else if (status == 0) {
            // Status 0 has no cost line, so the view is hidden. Statuses 2 and 1 must make it
            // visible again, because a recycled row may have had it hidden.
            holder.centCost.setVisibility(View.GONE);
            state = "已领取";
        }
        holder.state.setText(String.format(mContext.getString(R.string.exchange_state), state));

        return convertView;
    }

    public static class ViewHolder {
        ImageView icon;
        TextView title;
        TextView dt;
        TextView centCost;
        TextView state;
    }
}
