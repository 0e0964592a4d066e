/*
 * Shows kinship names as a single-choice list where the row equal to the checked name shows a
 * tick. The checked name is held only here; the caller sets it and then refreshes the list.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import cn.teltaren.xxt.R;

/**
 * 亲属关系单选列表：每行一个关系名称，与选中名称相同的行显示勾选图标。
 */
public class RelationShipChoseAdapter extends BaseAdapter {

	private final Context mContext;
	private final List<String> mRelations;
	/**
	 * Null until set; while null no row matches, so no tick shows.
	 */
	private String mCheckedRelation;

	public RelationShipChoseAdapter(Context context, List<String> relations) {
		mContext = context;
		mRelations = relations;
	}

	/** 设置选中的关系名称；调用方随后 notifyDataSetChanged 刷新勾选。 */
	public void setCheckedRelation(String relation) {
		mCheckedRelation = relation;
	}

	@Override
	public int getCount() {
		return mRelations.size();
	}

	@Override
	public Object getItem(int position) {
		return mRelations.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.grad_chose_item, null);
		}
		TextView content = (TextView) convertView.findViewById(R.id.content_tv);
		ImageView chosen = (ImageView) convertView.findViewById(R.id.chose_image_view);
		String relation = mRelations.get(position);
		content.setText(relation);
		// Matching uses equals, so only an exact text match ticks; INVISIBLE keeps the icon's
		// space so row text does not shift.
		chosen.setVisibility(relation.equals(mCheckedRelation) ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
