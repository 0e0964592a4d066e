/*
 * Lists business offerings in one of two layouts chosen for the whole adapter. Type 1 shows only
 * the name, and any other type shows the name, a monthly price and a details link. The details
 * link opens BrowserActivity with the item's intro URL and a fixed title.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.xxt.bean.OpenBussinessItem;
import cn.teltaren.xxt.ui.BrowserActivity;

import cn.teltaren.xxt.R;

/**
 * 开通业务列表
 *
 */
public class OpenBusinessAdapter extends XXTWrapBaseAdapter<OpenBussinessItem> {

	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * The default 1 is always overwritten by the constructor.
	 */
	private int type=1;
	public OpenBusinessAdapter(Context context,int businessType){
		this.mContext=context;
		this.type=businessType;
		this.inflater=LayoutInflater.from(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OpenbussinessListHolder holder=null;
		if(convertView==null){
			holder=new OpenbussinessListHolder();
			convertView=this.inflater.inflate(R.layout.open_business_list_item, null);
			holder.generalLayout=(LinearLayout) convertView.findViewById(R.id.open_business_general_layout);
			holder.nameText=(TextView) convertView.findViewById(R.id.open_business_list_item_text);
			holder.gzLayout=(RelativeLayout) convertView.findViewById(R.id.open_business_gz_layout);
			holder.details=(TextView) convertView.findViewById(R.id.open_business_details);
			holder.tariff=(TextView) convertView.findViewById(R.id.open_business_tariff);
			holder.content=(TextView) convertView.findViewById(R.id.open_business_content);
			convertView.setTag(holder);
		}else{
			holder=(OpenbussinessListHolder)convertView.getTag();
		}
		// The choice depends on the adapter's type, not on the item, so every row uses the same
		// layout.
		if(type==1){
			holder.generalLayout.setVisibility(View.VISIBLE);
			holder.gzLayout.setVisibility(View.GONE);
		}else{
			holder.gzLayout.setVisibility(View.VISIBLE);
			holder.generalLayout.setVisibility(View.GONE);
		}
		OpenBussinessItem item=getItem(position);
		holder.nameText.setText(item.getName());
		holder.content.setText(item.getName());
		// The price is joined with the per-month suffix, so a price of 10 shows as "10元/月".
		holder.tariff.setText(item.getPrice()+"元/月");
		// The item is kept in the view's tag and read back on click, so the intent uses the item
		// bound last to this recycled view.
		holder.details.setTag(item);
		holder.details.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OpenBussinessItem item=(OpenBussinessItem) v.getTag();
				Intent intent=new Intent(mContext,BrowserActivity.class);
				// The browser screen receives the extras "url" and "title".
				intent.putExtra("url", item.getIntroUrl());
				intent.putExtra("title", "业务说明");
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}
	
	
	static class OpenbussinessListHolder {
		LinearLayout generalLayout;
		TextView nameText;
		RelativeLayout gzLayout;
		TextView details;
		TextView tariff;
		TextView content;
	}

}
