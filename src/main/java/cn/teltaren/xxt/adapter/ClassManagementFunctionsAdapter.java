/*
 * Adapter that shows one row for each ClassManagerAppItem, with the item's name and an icon. The
 * icon is loaded through the shared ImageLoader only when the item's icon string is a non-empty
 * image URL. One placeholder drawable covers loading, a failed load and an empty URI. Rows reuse
 * recycled views through a ViewHolder stored in the view's tag.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltaren.ssp.util.StringUtil;
import app.ui.UiUtil;
import cn.teltaren.xxt.bean.ClassManagerAppItem;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import cn.teltaren.xxt.R;

import java.util.List;

public class ClassManagementFunctionsAdapter extends BaseAdapter{

	//当前类
	private Context mContext;
	//图形转换类
	private LayoutInflater inflater;
	
	/**
	 * Universal Image Loader singleton shared across the app; it must be configured before
	 * displayImage is called.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	//数据源
	private List<ClassManagerAppItem> list;

	//图片的属性
	private DisplayImageOptions options;
	
	public ClassManagementFunctionsAdapter(Context context,List<ClassManagerAppItem> list) {
		this.mContext = context;
		inflater = LayoutInflater.from(mContext);
		this.list = list;
		// Caches images in memory and on disc, and uses the same placeholder drawable for the
		// stub, empty-URI and failure cases.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory()
		.cacheOnDisc()
		.showImageOnFail(R.drawable.person_face_img)
		.showStubImage(R.drawable.person_face_img)
		.showImageForEmptyUri(R.drawable.person_face_img)
		.build();
	}
	
	
	@Override
	public int getCount() {
		// A null list counts as zero rows, so the adapter can be attached before any data arrives.
		if(list!=null&&list.size()>0){
			return list.size();
		}else{
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null or empty list; a position outside a non-empty list throws from
		// list.get.
		if(list!=null&&list.size()>0){
			return list.get(position);
		}else{
			return null;
		}

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int postion, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			// Inflated with a null parent, so the layout's root layout parameters are not applied.
			convertView = inflater.inflate(R.layout.hudong_msg_adapter1,null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.hudongName);
			
			holder.hudong_icon = (ImageView) convertView.findViewById(R.id.hudong_icon1);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		ClassManagerAppItem appItem = list.get(postion);
		holder.title.setText(appItem.getName());
		String schoolName = appItem.getIcon();
		// When the icon is empty or not an image URL, the ImageView is left as it was, which on a
		// recycled row is the previous item's image.
		if(!StringUtil.isEmpty(schoolName)){
			if (UiUtil.isImageUrl(schoolName)){
				imageLoader.displayImage(appItem.getIcon(), holder.hudong_icon, options);
			}
		}
		// Each holder keeps a reference to the whole data list, not just its own item.
		holder.setMlist(list);
		return convertView;
	}
	public static class ViewHolder {
		TextView title;
		ImageView hudong_icon;

		List<ClassManagerAppItem> mlist;
		public List<ClassManagerAppItem> getMlist() {
			return mlist;
		}
		public void setMlist(List<ClassManagerAppItem> mlist) {
			this.mlist = mlist;
		}
	}

}
