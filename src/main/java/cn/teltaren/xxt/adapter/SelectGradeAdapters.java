/*
 * Lists ClassItem names and puts a selection mark on one row. The marked row is the position saved
 * under "selected_class_position" in SPreferenceUtil instance 2, with a default of 0, so the first
 * row is marked until another position is stored. The adapter keeps a reference to the caller's
 * list, and each item's id is its position.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltaren.xxt.bean.ClassItem;
import cn.teltaren.xxt.preference.SPreferenceUtil;

import cn.teltaren.xxt.R;

import java.util.List;

/**
 * 选择班级列表的Adapter
 */
public class SelectGradeAdapters extends BaseAdapter{
	private LayoutInflater inflater;
	private List<ClassItem> list;  
	private Context mContext;

	/**
	 * The list is raw-typed, so every element must be a ClassItem or getView fails when it calls
	 * getName.
	 */
	public SelectGradeAdapters(Context context,List list) {
		mContext = context;
		this.inflater = LayoutInflater.from(context);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GradeHolder holer = null;
		if(null == convertView){
			convertView = inflater.inflate(R.layout.selectgrade_item_layout, null);
			holer = new GradeHolder();
			holer.grade = (TextView)convertView.findViewById(R.id.grade_item_textView);
			holer.selectFlag = (ImageView)convertView.findViewById(R.id.grade_item_imageView);
			convertView.setTag(holer);
		}else{
			holer = (GradeHolder)convertView.getTag();
		}
		
		String name = list.get(position).getName();
		holer.grade.setText(name);
		// The preference is read again for each bound row, so a newly saved position shows once
		// the list rebinds, e.g. after notifyDataSetChanged.
		if(position == SPreferenceUtil.getInstance(mContext, 2).getInt("selected_class_position",0)){
			holer.selectFlag.setVisibility(View.VISIBLE);
		}else{
			holer.selectFlag.setVisibility(View.GONE);
		}
		return convertView;
	}
	
   
	
	static class GradeHolder{
		TextView grade;
		ImageView selectFlag;
	}

}
