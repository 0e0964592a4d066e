/*
 * Binds point-change records to list rows, showing each record's operation name, formatted time
 * and point amount. The pageType given to the constructor decides whether the amount is shown
 * signed and coloured or with a leading plus.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.text.time.DateFormatUtil;

import cn.teltaren.xxt.R;

import cn.teltaren.xxt.bean.CentDetailBean;

public class CentDetailAdapter extends XXTWrapBaseAdapter<CentDetailBean> {

    private Context mContext;
    private final static int TYPE_CENT_COST = 0x00000001;
    private int pageType = 0;

    public CentDetailAdapter(Context mContext, int pageType) {
        this.mContext = mContext;
        this.pageType = pageType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // View-holder pattern: the three TextViews are looked up once per inflated row and reused
        // through the view tag.
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_cent_details, parent, false);
            holder = new ViewHolder();
            holder.centNum = (TextView) convertView.findViewById(R.id.tv_cent_add);
            holder.centDescribe = (TextView) convertView.findViewById(R.id.tv_cent_describe);
            holder.dt = (TextView) convertView.findViewById(R.id.tv_cent_dt);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CentDetailBean centDetailBean = getItem(position);
        holder.centDescribe.setText(centDetailBean.getOperationName());
        holder.dt.setText(DateFormatUtil.formatDate(centDetailBean.getOperationDt()));

        // Page type 2: negative amounts keep their own minus sign and turn amount and time green,
        // zero and positive ones get a plus and red, e.g. -5 shows "-5" in green and 12 shows
        // "+12" in red.
        if (pageType == 2) {
            int colorRes = centDetailBean.getCentNum() < 0 ?
                    R.color.green_cent : R.color.red_cent;
            String showContent = centDetailBean.getCentNum() < 0 ?
                    centDetailBean.getCentNum() + "" : "+" + centDetailBean.getCentNum();
            holder.centNum.setText(showContent);
            holder.centNum.setTextColor(ContextCompat.getColor(mContext, colorRes));
            holder.dt.setTextColor(ContextCompat.getColor(mContext, colorRes));
        } else {
            // Other page types put a plus before the amount as given, e.g. 3 shows "+3".
            holder.centNum.setText("+" + centDetailBean.getCentNum());
        }
        return convertView;
    }

    public static class ViewHolder {
        TextView centNum;
        TextView centDescribe;
        TextView dt;
    }
}
