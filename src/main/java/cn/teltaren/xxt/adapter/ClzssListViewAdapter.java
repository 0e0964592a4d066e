/*
 * Binds each PhotosItem to one recycled row and builds a fresh pager adapter and thumbnail strip
 * for that day's photos on every bind. User actions are not acted on here: a page swipe, a
 * thumbnail tap or an arrow tap becomes a Handler message, and the host updates views and loads
 * data. The only state shared across rows is the per-date page index map. turnPage moves it
 * forward or back before the host is asked, and the host can set it back through setHashMap.
 * Because rows are recycled, every listener is set again on each bind so it points at the holder
 * and data the row now shows.
 */
package cn.teltaren.xxt.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.Photos;
import cn.teltaren.xxt.bean.PhotosItem;

/**
 * 班级相册按日期分组的列表：每行是一天（PhotosItem）的一页照片，上面大图可左右翻看
 * （ClzssViewPagerAdapter），下面是缩略图条（GalleryAdapter），两侧箭头翻到该日期的上一页/下一页。
 * <p>
 * 与宿主的约定（宿主 Handler 处理）：
 * what 0：obj 为 GalleryAdapter.ViewHolder，arg1 为要显示的大图序号；
 * what 1：obj 为缩略图条 Gallery，arg1 为要选中的序号；
 * what 2：obj 为本类的 ViewHolder，arg1 为翻页后的页序号（从 0 起），arg2 为方向（1 下一页，-1 上一页），
 * 宿主据此请求该日期的第 arg1 + 1 页照片，结果为空时用 setHashMap 改回原来的页序号。
 */
public abstract class ClzssListViewAdapter extends XXTWrapBaseAdapter<PhotosItem> {

	/**
	 * The host switches on these same numbers, so changing a value breaks the exchange with it.
	 */
	private static final int MSG_UPDATE_VIEWPAGER = 0;
	private static final int MSG_UPDATE_GALLERY = 1;
	private static final int MSG_UPDATE_DATA = 2;

	private final Activity mActivity;
	private final Handler mHandler;
	/** 每个日期当前显示的页序号（从 0 起），没有记录的为第 0 页。 */
	private final Map<Long, Integer> mPageIndexes = new HashMap<Long, Integer>();
	/**
	 * One formatter serves all rows. SimpleDateFormat keeps mutable state, and it is used only
	 * from bind, which runs inside getView.
	 */
	private final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

	protected ClzssListViewAdapter(Activity activity, Handler handler) {
		mActivity = activity;
		mHandler = handler;
	}

	/** 记录日期 dt 当前显示的页序号。 */
	public void setHashMap(long dt, int pageIndex) {
		mPageIndexes.put(dt, pageIndex);
	}

	/**
	 * A missing entry counts as page 0, so a date that was never turned needs no entry. For
	 * example, the first next tap on a new date stores 1.
	 */
	private int pageIndexOf(long dt) {
		Integer index = mPageIndexes.get(dt);
		return index == null ? 0 : index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflation and the view lookups happen once per row view, and later binds reuse the
		// holder kept as the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.clzss_listview_item, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		bind(holder, position, getItem(position));
		return convertView;
	}

	private void bind(final ViewHolder holder, int position, PhotosItem item) {
		// Both fields are rewritten here. turnPage reads holder.dt when the arrow is tapped, so it
		// uses the date the row shows at that moment, not the date it showed when the listener was
		// made.
		holder.newPosition = position;
		holder.dt = item.getDt();
		holder.date.setText(mDateFormat.format(new Date(item.getDt())));

		// A null photo list is treated as empty, which gives a pager and strip with no pages.
		List<Photos> photos = item.getPhotos() != null ? item.getPhotos() : new ArrayList<Photos>();
		// One blank ImageView per photo, passed to ClzssViewPagerAdapter beside the photos list
		// index for index.
		ArrayList<ImageView> images = new ArrayList<ImageView>();
		for (int i = 0; i < photos.size(); i++) {
			images.add(new ImageView(mActivity));
		}
		// A new pager adapter on each bind keeps a recycled row from showing the photos of the
		// previous date.
		holder.viewPager.setAdapter(new ClzssViewPagerAdapter(mActivity, images, photos, item.getDt(), item));
		// Without clearing, each rebind of a recycled ViewPager would add one more listener, and a
		// single swipe would post one message per earlier bind.
		holder.viewPager.clearOnPageChangeListeners();
		holder.viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int page) {
				// arg1 is the new page and obj is this row's strip, so the host can move the
				// strip's selection to match the pager.
				Message msg = mHandler.obtainMessage(MSG_UPDATE_GALLERY, page, 0, holder.gallery);
				mHandler.sendMessage(msg);
			}
		});

		DisplayMetrics metric = mActivity.getResources().getDisplayMetrics();
		// The strip is built from the same photos list as the pager, so a strip index and a pager
		// page refer to the same photo.
		holder.gallery.setAdapter(new GalleryAdapter(mActivity, photos, metric, holder.viewPager));
		holder.gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				// The tapped thumbnail's tag is forwarded untouched for the host to cast, and the
				// tapped index goes in arg1 as the page to show.
				Message msg = mHandler.obtainMessage(MSG_UPDATE_VIEWPAGER, index, 0, view.getTag());
				mHandler.sendMessage(msg);
			}
		});

		holder.prev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Direction -1. turnPage drops the tap when the date is already on page 0.
				turnPage(holder, -1);
			}
		});
		holder.next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				turnPage(holder, 1);
			}
		});
	}

	/** 翻到该日期的上一页（-1）或下一页（1），由宿主去取这一页的照片。 */
	private void turnPage(ViewHolder holder, int direction) {
		// Example: a date on page 2 with a next tap gives target 3, stores 3 and sends arg1 3 and
		// arg2 1. A prev tap on page 0 gives -1 and returns without a message.
		int current = pageIndexOf(holder.dt);
		int target = current + direction;
		if (target < 0) {
			// 已在第一页
			return;
		}
		// The new index is stored before the host answers, and no upper limit is checked here. If
		// that page turns out empty, only the host's setHashMap call with the old index brings the
		// stored value back.
		setHashMap(holder.dt, target);
		Message msg = mHandler.obtainMessage(MSG_UPDATE_DATA, target, direction, holder);
		mHandler.sendMessage(msg);
	}

	/** 一行：日期、大图翻看、缩略图条和翻页箭头。 */
	public static class ViewHolder {
		final TextView date;
		final ViewPager viewPager;
		final Gallery gallery;
		final ImageView prev;
		final ImageView next;
		/**
		 * Rewritten on every bind, so both describe the item the row shows now.
		 */
		int newPosition;
		long dt;

		ViewHolder(View view) {
			date = (TextView) view.findViewById(R.id.clzss_item_date);
			viewPager = (ViewPager) view.findViewById(R.id.clzss_item_viewpager);
			gallery = (Gallery) view.findViewById(R.id.clzss_item_gallery);
			prev = (ImageView) view.findViewById(R.id.clzss_item_prev);
			next = (ImageView) view.findViewById(R.id.clzss_item_next);
		}

		/** 这一行在列表中的位置。 */
		public int getNewPosition() {
			return newPosition;
		}

		/** 这一行的日期（毫秒）。 */
		public long getDt() {
			return dt;
		}
	}
}
