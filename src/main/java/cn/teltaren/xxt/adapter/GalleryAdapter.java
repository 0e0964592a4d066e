/*
 * Feeds Photos thumbnails into a Gallery and sizes each cell as a square a quarter of the screen
 * width minus 20 pixels. The constructor initialises the global ImageLoader singleton with a
 * default configuration before any cell is bound. Each cell holder keeps the ViewPager passed in
 * and the position it was last bound to, and exposes both through getViewPager and getposition.
 */
package cn.teltaren.xxt.adapter;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import cn.teltaren.xxt.R;

import cn.teltaren.xxt.bean.Photos;
import cn.teltaren.xxt.utils.ImageUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class GalleryAdapter extends BaseAdapter {
	private List<Photos> mpicturebeanlist;
	private Activity mContext;
	DisplayMetrics metric;
	private ViewPager mviewpager;
	private DisplayImageOptions options;
	private ImageLoader mmimageLoader=ImageLoader.getInstance();

	public GalleryAdapter(Activity context, List<Photos> cloudbaseinfolists,DisplayMetrics metric,ViewPager pager) {
		this.mpicturebeanlist = cloudbaseinfolists;
		this.mContext = context;
		this.metric=metric;
		this.mviewpager=pager;


		options = ImageUtil.getDisplayImageOptions();
		ImageLoaderConfiguration config=ImageLoaderConfiguration.createDefault(mContext);
		// The config is applied to the process-wide ImageLoader instance, so this affects every
		// other user of ImageLoader.getInstance().
		mmimageLoader.init(config);
		
	}

	@Override
	public int getCount() {
		return mpicturebeanlist.size();
	}

	@Override
	public Object getItem(int count) {
		// Returns the index rather than the Photos bean. Callers must read the list to get the
		// bean.
		return count;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int count, View convertview, ViewGroup parent) {
		View view = convertview;
		if (convertview == null) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.class_item, null);
			ViewHolder holder = new ViewHolder(view);
			
			holder.study_icon=(ImageView) view.findViewById(R.id.class_ItemImage);
			// Integer division sets the size. For example, a 1080-pixel-wide screen gives
			// 1080/4-20 = 250 pixels square. Layout params are set only on inflate, and recycled
			// views keep theirs.
			view.setLayoutParams(new Gallery.LayoutParams(
					 metric.widthPixels/4-20,  metric.widthPixels/4-20));
			view.setTag(holder);
		} 
		Photos cloudbaseinfolist=mpicturebeanlist.get(count);
		ViewHolder tag = (ViewHolder) view.getTag();
		// A null photo skips binding, so a recycled cell keeps its previous thumbnail and
		// position.
		if (cloudbaseinfolist != null) {
		tag.bindData(cloudbaseinfolist,count);
		}
		return view;
	}

	public final class ViewHolder {
		ImageView study_icon;
		ViewPager mmviewpager;
		int position;

		private ViewHolder(View view) {
			
			study_icon=(ImageView) view.findViewById(R.id.class_ItemImage);
			// Every holder shares the adapter's single pager reference, taken when the holder is
			// created.
			mmviewpager=GalleryAdapter.this.mviewpager;
		}
		
		public void bindData(Photos bean,int position){	
			mmimageLoader.displayImage(bean.getThumb(), study_icon, options);
			// Recorded on each bind so getposition reports the index this view currently shows,
			// not the one it was created for.
			this.position=position;
		}
		public ViewPager getViewPager(){
			return mmviewpager;
		}
		public int getposition(){
			return position;
		}
	}
	
}
