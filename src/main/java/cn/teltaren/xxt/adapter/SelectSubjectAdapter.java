/*
 * Shows the names of cn.teltaren.xxt.ClassItem entries with a check mark driven by each item's own
 * isChecked flag, so the selection state lives in the items themselves. After toggling an item,
 * notifyDataSetChanged must be called to redraw the marks. Rows inflate selectsubject_item_layout
 * but look up the grade_item ids inside it.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltaren.xxt.ClassItem;

import cn.teltaren.xxt.R;

import java.util.List;

public class SelectSubjectAdapter extends BaseAdapter{
	private Context mContext;
	private List<ClassItem> list;  
	
	public SelectSubjectAdapter(Context context,List<ClassItem> list) {
		mContext = context;
		this.list = list;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as the item id, so ids are not stable if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SubjectHolder holer = null;
		if(null == convertView){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.selectsubject_item_layout, null);
			holer = new SubjectHolder();
			holer.subject = (TextView)convertView.findViewById(R.id.grade_item_textView);
			holer.selectFlag = (ImageView)convertView.findViewById(R.id.grade_item_imageView);
			convertView.setTag(holer);
		}else{
			holer = (SubjectHolder)convertView.getTag();
		}
		
		// The mark is set to visible or gone on every bind because a recycled row keeps its last
		// state.
		ClassItem item = list.get(position);
		if (item.isChecked()) {
			holer.selectFlag.setVisibility(View.VISIBLE);
		}else{
			holer.selectFlag.setVisibility(View.GONE);
		}
		String name = item.getName();
		holer.subject.setText(name);
		
		return convertView;
	}
	
	static class SubjectHolder{
		TextView subject;
		ImageView selectFlag;
	}

}
