/*
 * Shows the current class's album entries in a pull-to-refresh list and pages through the photos
 * inside a single entry. The first load starts from initComponent, a pull down sets pullflag to
 * -1, and a pull up first increments mainpageindex and sets pullflag to 1; each of these calls
 * getData, which requests five entries. The adapter receives mHandler, and an UPDATEDATA message
 * stores dt, pageindex and translateindex and then calls getMoreData. onGetResult dispatches on
 * the response's "cmd" value: an album list is merged into dataList according to pullflag, while a
 * photo page replaces the photos of the entry whose dt matches. A broadcast only raises
 * isrefreshui, and the matching reload waits for the next onResume.
 */
package cn.teltaren.xxt.ui.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.widget.Gallery;
import android.widget.ListView;

import app.http.ResultCallback;
import common.app.base.util.json.JsonParser;
import app.ui.UiUtil;
import app.ui.dialog.ProgressDialogHelper;
import app.ui.dialog.ToastUtil;

import cn.teltaren.xxt.R;

import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;
import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import cn.teltaren.xxt.adapter.ClzssListViewAdapter;
import cn.teltaren.xxt.adapter.ClzssListViewAdapter2;
import cn.teltaren.xxt.adapter.GalleryAdapter;
import cn.teltaren.xxt.bean.MorePhoto;
import cn.teltaren.xxt.bean.MorePhotoList;
import cn.teltaren.xxt.bean.Photos;
import cn.teltaren.xxt.bean.PhotosItem;
import cn.teltaren.xxt.bean.PhotosList;
import cn.teltaren.xxt.db.bean.PictureFolder;
import cn.teltaren.xxt.http.classalbum.ClassAlbumRequestApi;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.ui.BaseFragment;
import cn.teltaren.xxt.ui.FramgentActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的相册界面
 */
public class MyFragment extends BaseFragment implements ResultCallback {
	/**
	 * Timestamp of the entry whose photos are being paged, copied from the adapter's holder; it is
	 * sent to moreAlbums and used to find the matching entry in dataList when the response
	 * arrives.
	 */
	private long 															dt;
	private ListView 														listView;
	private ClzssListViewAdapter2 											mcameralistviewadapter;
	private PullToRefreshListView 											pullListView;
	private ArrayList<PictureFolder> 										mListFiles						=	new	ArrayList<PictureFolder>();
	/**
	 * Photo page requested for one entry, set from msg.arg1 + 1 (arg1 2 gives page 3).
	 */
	private int 															pageindex						=	1;
	/**
	 * Paging direction taken from msg.arg2; the values 1 and -1 trigger the last-page and
	 * first-page toasts, after which it is set back to 0.
	 */
	private int 															translateindex					=	0;
	private int 															newposition;
	/**
	 * Album-list page used only by a pull up; it is incremented before the request, so the first
	 * pull up asks for page 2.
	 */
	private int 															mainpageindex					=	1;
	/**
	 * Entries in display order; a photo-page response searches this list by dt and rebuilds the
	 * adapter from it.
	 */
	private List<PhotosItem> 												dataList						=	new	ArrayList<PhotosItem>();
	/**
	 * Scratch list that is cleared and refilled by every non-empty photo-page response.
	 */
	private List<MorePhoto> 												dataList2						=	new	ArrayList<MorePhoto>();
	private RefreshUIReceiver 												centerReceiver;
	private IntentFilter 													intentFilter;
	private final int 														UPDATEVIEWPAGER					=	0x00;
	private final int 														UPDATEGALLERY					=	0x01;
	private final int 														UPDATEDATA						=	0x02;
	/**
	 * 0 means first load, 1 means pull up and -1 means pull down or a broadcast-triggered reload;
	 * onGetResult picks its merge branch from it and then resets it to 0.
	 */
	private int 															pullflag						=	0;
	private boolean 														isrefreshui						=	false;
	private int 															UserId;
	private int 															UserType;
	
	/**
	 * Created on the fragment's thread, so messages posted by the adapter run there and can touch
	 * views and fields directly.
	 */
	private Handler 														mHandler						= 	new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ClzssListViewAdapter.ViewHolder holder;
			switch (msg.what) {
				case UPDATEVIEWPAGER:
					GalleryAdapter.ViewHolder gallery_viewholder = (GalleryAdapter.ViewHolder) msg.obj;
					gallery_viewholder.getViewPager().setCurrentItem(msg.arg1);
					break;
				case UPDATEGALLERY:
					Gallery gallery = (Gallery) msg.obj;
					gallery.setSelection(msg.arg1, true);
					break;
				// The holder supplies the entry and page; the fields must be set before
				// getMoreData because that call reads them.
				case UPDATEDATA:
					holder = (ClzssListViewAdapter.ViewHolder) msg.obj;
					newposition = holder.getNewPosition();
					dt = holder.getDt();
					pageindex = msg.arg1 + 1;
					translateindex = msg.arg2;
					getMoreData();
					break;
				default:
					break;
			}
		}
	};

	public MyFragment() {
	}

	// 获取相册数据
	private void getData() {
		if (BaseApplication.getRole() != null) {
			UserId = BaseApplication.getRole().getUserId();
			UserType = BaseApplication.getRole().getUserType();
		}
		ProgressDialogHelper.showProgress(mActivity, "加载中，请稍候...");
		ProgressDialogHelper.setProgressCancelable(true);
		// 0:首次加载 1:上拉加载更多 -1:下拉刷新或拍照完成后刷新
		if (pullflag == 1) {
			ClassAlbumRequestApi.getInstance().albumList(mContext, String.valueOf(FramgentActivity.classId), 2, mainpageindex, 5, this);
		} else if (pullflag == -1) {
			// Resets paging so the next pull up increments this to 2 again.
			mainpageindex = 1;
			ClassAlbumRequestApi.getInstance().albumList(mContext, String.valueOf(FramgentActivity.classId), 2, 0, 5, this);
		} else if (pullflag == 0) {
			ClassAlbumRequestApi.getInstance().albumList(mContext, String.valueOf(FramgentActivity.classId), 2, 0, 5, this);
		}
	}

	/**
	 * Sends dt as a string together with pageindex and a page size of 5; the reply arrives at
	 * onGetResult as cmd 10054 or 110054.
	 */
	private void getMoreData() {
		ClassAlbumRequestApi.getInstance().moreAlbums(mContext, FramgentActivity.classId, 2, UserId, UserType, String.valueOf(dt), pageindex, 5, this);
	}

    /** 降序排序 **/  
    private class DateComparator implements Comparator<PhotosItem> {
        public int compare(PhotosItem p1, PhotosItem p2) {// 实现接口中的方法  
            if (p1.getDt() < p2.getDt()){
            	return 1;
            } 
            return -1;
        }  
    } 
    
    /** 降序排序 **/  
    private class DateComparator2 implements Comparator<MorePhoto> {
        /**
         * Puts larger ids first; equal ids return -1.
         */
        public int compare(MorePhoto p1, MorePhoto p2) {// 实现接口中的方法  
            if (p1.getId() < p2.getId()){
            	return 1;
            } 
            return -1;
        }  
    } 
	
	private void initview2() {
		pullListView = (PullToRefreshListView) findView(R.id.clzss_listview);
		pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		// 设置上拉下拉的监听事件
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pullflag = -1;
				getData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				mainpageindex++;
				pullflag = 1;
				getData();
			}
		});
		listView = pullListView.getRefreshableView();
		// The adapter shares mListFiles and receives mHandler so the messages it posts reach the
		// handler above.
		mcameralistviewadapter = new ClzssListViewAdapter2(mActivity, mListFiles, mHandler, 2);
		listView.setAdapter(mcameralistviewadapter);
	}

	@Override
	protected void findWidgets() {
		// The action checked in onReceive must match this string; the same broadcast manager is
		// used to unregister in onDestroy.
		intentFilter = new IntentFilter("cn.teltaren.xxt.refreshcameraui");
		centerReceiver = new RefreshUIReceiver();
		UiUtil.getBroadcastManager((Context) mActivity).registerReceiver(centerReceiver, intentFilter);
		initview2();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.class_fragment;
	}

	@Override
	protected void initComponent() {
		getData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (centerReceiver != null) {
			UiUtil.getBroadcastManager((Context) mActivity).unregisterReceiver(centerReceiver);
		}
	}

	@Override
	public void onGetResult(String requestId, String IMPL, JSONObject result, int status) {
		ProgressDialogHelper.dismissProgress();
		pullListView.onRefreshComplete();
		if (result != null) {
			try {
				if (result.has("cmd") && result.getInt("cmd") != -1 && status == 0) {
					switch (result.getInt("cmd")) {
						// 相册列表
						case 10053:
						case 110053:
							PhotosList query_album_list_entity = JsonParser.fromJson(result.toString(), PhotosList.class);
							if (query_album_list_entity != null && query_album_list_entity.getItems() != null) {
								Collection<PhotosItem> folderlist = query_album_list_entity.getItems();
								List<PhotosItem> new_folderlist = new ArrayList<PhotosItem>();
								Iterator<PhotosItem> iterator = folderlist.iterator();
								while (iterator.hasNext()) {
									PhotosItem photositem = iterator.next();
									// Each newly loaded entry starts at photo page 1.
									photositem.setPageindex(1);
									new_folderlist.add(photositem);
								}
								Collections.sort(new_folderlist, new DateComparator());
								// 请求数据刷新
								if (pullflag == 0) {
									dataList = new_folderlist;
									mcameralistviewadapter.appendToList(new_folderlist);
									mcameralistviewadapter.notifyDataSetChanged();
									pullflag = 0;
								// 上拉加载更多后刷新
								} else if (pullflag == 1) {
									dataList.addAll(new_folderlist);
									mcameralistviewadapter.appendToList(new_folderlist);
									mcameralistviewadapter.notifyDataSetChanged();
									pullflag = 0;
								// 下拉刷新后
								} else {
									mcameralistviewadapter.clear();
									dataList.clear();
									dataList = new_folderlist;
									mcameralistviewadapter.appendToList(new_folderlist);
									mcameralistviewadapter.notifyDataSetChanged();
									pullflag = 0;
								}
							}
							break;
						// 相册内更多照片
						case 10054:
						case 110054:
							MorePhotoList query_album_list_entity2 = JsonParser.fromJson(result.toString(), MorePhotoList.class);
							if (query_album_list_entity2 != null && query_album_list_entity2.getItems() != null) {
								Collection<MorePhoto> folderlist = query_album_list_entity2.getItems();
								Iterator<MorePhoto> iterator = folderlist.iterator();
								// An empty page when moving forward shows the last-page toast and
								// calls setHashMap with pageindex - 2; for example, arg1 2 gives
								// pageindex 3 and passes 1.
								if(folderlist.size()==0){
									if(translateindex==1){
										translateindex=0;
										ToastUtil.showToast(mContext, "已经是最后一页了！");
										mcameralistviewadapter.setHashMap(dt, pageindex-2);
										return;
									}
									return;
								}
								dataList2.clear();
								while (iterator.hasNext()) {
									dataList2.add(iterator.next());
								}
								// Photos are shown highest id first.
								Collections.sort(dataList2, new DateComparator2());
								// The loop ends at the first entry whose dt matches, and only that
								// entry receives the new photos.
								for (int i = 0; i < dataList.size(); i++) {
									if (dataList.get(i).getDt() == dt) {
										List<Photos> list = new ArrayList<Photos>();
										for (int j = 0; j < dataList2.size(); j++) {
											Photos photos = new Photos();
											photos.setId(dataList2.get(j).getId());
											photos.setOriginal(dataList2.get(j).getOriginal());
											photos.setDesc(dataList2.get(j).getDesc());
											photos.setThumb(dataList2.get(j).getThumb());
											list.add(photos);
										}
										dataList.get(i).setPhotos(list);
										if(list.size()==0){
											if(translateindex==1){
												translateindex=0;
												ToastUtil.showToast(mContext, "已经是最后一页了！");
												mcameralistviewadapter.setHashMap(dt, pageindex-2);
												return;
											}else if(translateindex==-1){
												translateindex=0;
												ToastUtil.showToast(mContext, "已经是第一页了！");
												mcameralistviewadapter.setHashMap(dt, pageindex-1);
											}
											return;
										}else{
											// Moving back onto page 1 shows the first-page toast
											// and passes 0 to setHashMap.
											if(translateindex==-1&&pageindex==1){
												translateindex=0;
												ToastUtil.showToast(mContext, "已经是第一页了！");
												mcameralistviewadapter.setHashMap(dt, pageindex-1);
											}
										}
										// The adapter is rebuilt from the whole dataList so the
										// changed entry is redrawn.
										mcameralistviewadapter.clear();
										mcameralistviewadapter.appendToList(dataList);
										mcameralistviewadapter.notifyDataSetChanged();
										break;
									}
								}
							}
							break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The receiver only sets a flag; the reload happens in onResume, so it runs when the fragment
	 * is next shown.
	 */
	public class RefreshUIReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("cn.teltaren.xxt.refreshcameraui".equals(intent.getAction())) {
				isrefreshui = true;
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads as a pull down, so the list is cleared and replaced with the first entries.
		if (isrefreshui) {
			isrefreshui = false;
			pullflag = -1;
			getData();
		}
	}
}
