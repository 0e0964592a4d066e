/*
 * Backs an expandable list of point records in groups: each group item carries a description, a
 * date string and a list of award records shown as its children. Group rows show the description,
 * an expand indicator and a year label that appears on the first group and where the previous
 * group's year is larger. Child rows show a title and a formatted count. Counts and lookups read
 * the list passed to the constructor directly.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.text.time.DateFormatUtil;

import app.text2.TextHelper;

import cn.teltaren.xxt.R;

import cn.teltaren.xxt.bean.CentAwardRecordsBean;
import cn.teltaren.xxt.bean.CentMainItemBeanJx;

import java.util.List;

public class CentsExpandbleListAdapter extends BaseExpandableListAdapter {

	private List<CentMainItemBeanJx> items;

	private LayoutInflater inflater;

	private Context mContext;

	public CentsExpandbleListAdapter(Context mContext,
									 List<CentMainItemBeanJx> items) {
		this.mContext = mContext;
		inflater = LayoutInflater.from(mContext);
		this.items = items;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
							 boolean isLastChild, View convertView, ViewGroup parent) {

		// getChild returns null when the group list is empty.
		CentAwardRecordsBean child = getChild(groupPosition, childPosition);
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.centsmain_item_child, parent, false);
		}

		TextView name = (TextView) convertView
				.findViewById(R.id.centsmain_item_child_title_text);
		TextView count = (TextView) convertView
				.findViewById(R.id.centsmain_item_child_count_text);
		name.setText(child.getTitle());
		int num = child.getCount();
		String tempText = String
				.format(mContext.getResources().getString(
						R.string.cents_gift_count), num);
		// Only positive counts get a leading plus on the formatted text; zero and negative counts
		// keep the text as formatted.
		String addt = num > 0 ? "+" + tempText : tempText;
		TextHelper.setHighlightSpan(mContext, count, "金", addt,
				R.color.centsmain_item_child_count_text_color, true);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A null or empty group list, a null group or a group with a null child list all count as
		// zero children.
		if(items == null || items.size() == 0){
			return 0;
		}else{
			CentMainItemBeanJx bean = items.get(groupPosition);
			if(bean != null && bean.getItems() != null){
				return bean.getItems().size();
			}
		}
		return 0;
	}

	@Override
	public int getGroupCount() {
		if(items == null || items.size() == 0){
			return 0;
		}else{
			return items.size();
		}
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
							 View convertView, ViewGroup parent) {
		CentMainItemBeanJx centMainItemBeanJx = items.get(groupPosition);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.centsmain_item_title,
					parent, false);

		}
		TextView month_id = (TextView) convertView
				.findViewById(R.id.cent_main_mmonth_id);
		TextView text = (TextView) convertView
				.findViewById(R.id.centsmain_item_title_text);
		ImageView indicator = (ImageView) convertView
				.findViewById(R.id.expand_indicator);
		text.setText(centMainItemBeanJx.getCentDesc());
		long lastDt = 0;
		try {
			// The date string must parse as a long; if it does not, lastDt stays 0 and the label
			// keeps whatever text the reused view held.
			lastDt = Long.parseLong(centMainItemBeanJx.getDt());
			month_id.setText(DateFormatUtil.formatYear(lastDt) + "年");
		} catch (Exception e) {
		}

		// Show the year label only where the year changes from the previous group
		if(groupPosition >= 1){
			// If the date of the previous group cannot be parsed, the year label is shown.
			try {
				// Both values are year text parsed as numbers; the label shows only when the
				// previous group's year is larger, e.g. a difference of 1 shows it, while equal
				// years give 0 and hide it.
				long currentDt = Long.parseLong(DateFormatUtil.formatYear(lastDt));
				long preDt = Long.parseLong(DateFormatUtil.formatYear(Long.parseLong(items.get(groupPosition - 1).getDt())));
				long subDt = preDt - currentDt;
				if(subDt >= 1){
					month_id.setVisibility(View.VISIBLE);
				}else {
					month_id.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				month_id.setVisibility(View.VISIBLE);
			}
		}else{
			// The first group always shows its year.
			month_id.setVisibility(View.VISIBLE);
		}

		// The indicator image is set from the expanded state on every bind, so a recycled row does
		// not keep the image of its earlier group.
		if (isExpanded) {
			indicator.setImageResource(R.drawable.report_person_s);
		} else {
			indicator.setImageResource(R.drawable.report_person_n);
		}
		return convertView;
	}

	public boolean hasStableIds() {
		return false;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Only an empty list is guarded; the group and child positions go straight to List.get.
	 */
	public CentAwardRecordsBean getChild(int groupPosition, int childPosition) {
		if(items.size() > 0){
			return items.get(groupPosition).getItems().get(childPosition);
		}else {
			return null;
		}
	}

	public CentMainItemBeanJx getGroup(int groupPosition) {
		return items.get(groupPosition);
	}

	/**
	 * Ids are plain positions and change when items move, matching hasStableIds returning false.
	 */
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

}
