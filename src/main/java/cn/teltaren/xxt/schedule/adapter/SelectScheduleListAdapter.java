/*
 * Shows one page of at most six course entries, each a map with name, color and type keys. The
 * constructor copies page index out of the full list once, and every later read uses only that
 * copy, so changes to the full list afterwards are not reflected. Each row shows the name on its
 * course color, plus a select marker that is hidden when type is "false".
 */
package cn.teltaren.xxt.schedule.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.teltaren.xxt.R;

public class SelectScheduleListAdapter extends BaseAdapter{
	
	private Context mContext;
    private LayoutInflater inflater;
    private PackageManager pm;
	private List<Map<String, String>> list;
	private List<Map<String, String>> mList;
	
	/**
	 * 注：APP_PAGE_SIZE 设置的是页面可以显示的个数。
	 */
	  public static final int APP_PAGE_SIZE = 6;
	
	public SelectScheduleListAdapter(Context mContext, int index, List<Map<String, String>> list){
		this.mContext = mContext;
		this.inflater = LayoutInflater.from(mContext);
		this.list = list;
		this.mContext = mContext;
		pm = mContext.getPackageManager();
		
		mList = new ArrayList<Map<String,String>>();
        // Page index covers entries index*6 through index*6+5, cut off at the list end. With 14
        // entries, page 2 takes entries 12 and 13, and page 3 is empty. list must be non-null.
        int count = index * APP_PAGE_SIZE;
        int end = count + APP_PAGE_SIZE;
        while((count < list.size()) && (count < end)) {
        	mList.add(list.get(count));
            count++;
        }
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.select_schedule_list_item, null);
			holder = new ViewHolder();
			holder.courceName = (TextView) convertView.findViewById(R.id.jx_schedule_cource_tv);
			holder.selectCource = (TextView) convertView.findViewById(R.id.jx_schedule_cource_select);
		
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Map<String, String> map = getItem(position);
		if(map != null){
			// Every map needs a name entry; without one, length() throws.
			String name = map.get("name");
			if(name.length() <= 1){//当课程名字只有一个字，则加一个空格
				name += " ";
			}
			holder.courceName.setText(name);
			// An unparseable color string is ignored, leaving whatever background the recycled row
			// already had.
			try{
				holder.courceName.setBackgroundColor(Color.parseColor(map.get("color")));
			}catch(IllegalArgumentException e){
				
			}
			// Any type other than "false" shows the marker; the key must be present because equals
			// is called on its value.
			if(map.get("type").equals("false")){
				holder.selectCource.setVisibility(View.GONE);
			}else{
				holder.selectCource.setVisibility(View.VISIBLE);
			}
			// Each holder keeps a reference to the whole page list, not only its own row's entry.
			holder.setList(mList);
		}
		
		return convertView;
	}
	
	public static class ViewHolder {
		TextView courceName;
		TextView selectCource;
		List<Map<String, String>> mList;
		
		public List<Map<String, String>> getList() {
			return mList;
		}
		public void setList(List<Map<String, String>> list) {
			this.mList = list;
		}
	}
	
	@Override
	public Map<String, String> getItem(int position) {
		// mList is created in the constructor and never reassigned, so this returns the page
		// entry; a position beyond the page throws from List.get.
		if(mList != null){
			return mList.get(position);
		}else{
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
