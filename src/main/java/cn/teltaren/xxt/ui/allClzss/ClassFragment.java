/*
 * Shows a class's photo albums as a pull-to-refresh list grouped by date, loading pages of album
 * groups and, for each group, further pages of photos. Pull gestures set pullflag and call
 * getData. The reply arrives in onGetResult, which uses pullflag to choose between replacing and
 * appending the list, then resets it to 0. Adapter rows post messages to mHandler; an UPDATEDATA
 * message records the group's dt and target page and calls getMoreData, whose reply replaces that
 * group's photos in dataList. A local broadcast only sets a flag, so its reload runs on the next
 * onResume.
 */
package cn.teltaren.xxt.ui.allClzss;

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
 * 班级相册列表界面
 */
public class ClassFragment extends BaseFragment implements ResultCallback {
    /**
     * Gets mHandler so its rows can post the messages handled below; its contents are replaced
     * only through clear and appendToList.
     */
    private ClzssListViewAdapter2 mcameralistviewadapter;
    private PullToRefreshListView pullListView;
    private ListView listView;
    /**
     * Initial backing list given to the adapter; nothing here adds to it.
     */
    private ArrayList<PictureFolder> mListFiles = new ArrayList<PictureFolder>();
    /**
     * Page of photos to fetch inside one date group; it is set to the message's arg1 plus one
     * before each getMoreData call.
     */
    private int pageindex = 1;
    /**
     * Copied from arg2 of an UPDATEDATA message; the values 1 and -1 pick the last-page and
     * first-page toasts in onGetResult, and it goes back to 0 once a toast shows.
     */
    private int translateindex = 0;
    /**
     * Date key of the group being paged; getMoreData sends it as a string, and onGetResult finds
     * the matching item in dataList by it.
     */
    private long dt;
    private int newposition;
    /**
     * Album page for pull-up loads; incremented before each pull-up request and reset to 1 on
     * pull-down.
     */
    private int mainpageindex = 1;
    /**
     * Album groups currently shown, kept so a more-photos reply can be merged into its group and
     * the whole list pushed back to the adapter.
     */
    private List<PhotosItem> dataList = new ArrayList<PhotosItem>();
    /**
     * Scratch list for one more-photos reply, cleared before each fill.
     */
    private List<MorePhoto> dataList2 = new ArrayList<MorePhoto>();
    /**
     * These msg.what codes are handled by mHandler; the message's obj must be the holder or widget
     * that its case casts to, or the cast throws ClassCastException.
     */
    private final int UPDATEVIEWPAGER = 0;
    private final int UPDATEGALLERY = 1;
    private final int UPDATEDATA = 2;
    private int pullflag = 0;//0不动，1上拉加载，-1下拉刷新；默认不动
    /**
     * Registered in initComponent and unregistered in onDestroy.
     */
    private RefreshUIReceiver centerReceiver;
    private IntentFilter intentFilter;
    /**
     * Set by the receiver and consumed in onResume, so a broadcast that arrives while the fragment
     * is in the background triggers one reload when it returns.
     */
    private boolean isrefreshui=false;
    @Override
    protected int getLayoutId() {
        return R.layout.class_fragment;
    }

    @Override
    protected void initComponent() {

        // The list and adapter must exist before getData, because onGetResult uses pullListView
        // and the adapter.
        initListView();
        intentFilter = new IntentFilter("cn.teltaren.xxt.refreshcameraui");
        centerReceiver = new RefreshUIReceiver();
        UiUtil.getBroadcastManager((Context) mActivity).registerReceiver(centerReceiver, intentFilter);
        getData();
    }

    @Override
    protected void findWidgets() {

    }

    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATEVIEWPAGER:
                    /**switch the viewpager page, msg type 0 */
                    ((GalleryAdapter.ViewHolder) msg.obj).getViewPager().setCurrentItem(msg.arg1);
                    break;
                case UPDATEGALLERY:
                    /**refresh gallery position msg type 1 */
                    Gallery mGallery = (Gallery)msg.obj;
                    mGallery.setSelection(msg.arg1, true);
                    break;
                // A row asks for another page of its group: for example, arg1 2 sets pageindex to
                // 3, so moreAlbums is asked for page 3 of the group with this dt.
                case UPDATEDATA:
                    ClzssListViewAdapter.ViewHolder holder = (ClzssListViewAdapter.ViewHolder)msg.obj;
                    newposition = holder.getNewPosition();
                    dt = holder.getDt();
                    pageindex = msg.arg1;
                    pageindex++;
                    translateindex = msg.arg2;
                    getMoreData();
                    break;
            }
        }
    };

    private void getData() {
        // Any open progress dialog is closed before a new one shows; onGetResult closes it when
        // the reply comes.
        if(ProgressDialogHelper.isProgressShowing()){
            ProgressDialogHelper.dismissProgress();
        }
        ProgressDialogHelper.showProgress(mActivity, "加载中，请稍候...");
        ProgressDialogHelper.setProgressCancelable(true);
        // pullflag stays set until onGetResult reads it, so the reply is merged the way the
        // gesture asked.
        switch (pullflag) {
            case 1://上拉加载去下一页
                // Sends mainpageindex, already incremented by onPullUpToRefresh; for example, the
                // first pull-up after the initial load sends 2.
                ClassAlbumRequestApi.getInstance().albumList(mContext, String.valueOf(((FramgentActivity)mActivity).classId), 1, mainpageindex, 5, this);
                break;
            case -1://下拉刷新去第一页
                // Pull-down and the first load both request page 0; pull-down also resets
                // mainpageindex, so the next pull-up sends 2 again.
                mainpageindex = 1;
                ClassAlbumRequestApi.getInstance().albumList(mContext, String.valueOf(((FramgentActivity)mActivity).classId), 1, 0, 5, this);
                break;
            case 0:
                ClassAlbumRequestApi.getInstance().albumList(mContext, String.valueOf(((FramgentActivity)mActivity).classId), 1, 0, 5, this);
                break;
        }


    }

    private void getMoreData() {
        // Uses dt, pageindex and translateindex as set by the UPDATEDATA message just before, so
        // those must be set first.
        ClassAlbumRequestApi.getInstance().moreAlbums(mContext, ((FramgentActivity)mActivity).classId, 1, 0, 0, String.valueOf(dt), pageindex, 5, this);
    }

    @Override
    public void onGetResult(String url, String cmd, JSONObject response, int status) {
        ProgressDialogHelper.dismissProgress();
        // The pull indicator is reset on every reply. On failure only the network toast is
        // shown.
        pullListView.onRefreshComplete();
        // A non-zero status or a null body is shown as a network failure.
        if (status == 0&&response != null) {
            try {
                // A reply whose cmd is -1 is ignored without a toast.
                if(response.getInt("cmd")==-1){
                }else {
                    switch (response.getInt("cmd")) {
                        case 10053:
                        case 110053:
                            PhotosList plist = JsonParser.fromJson(response.toString(), PhotosList.class);
                            // A missing body or items list returns early and leaves pullflag
                            // unchanged, so the next reply is merged the same way.
                            if (null == plist || null == plist.getItems())
                                return;
                            Collection<PhotosItem> collection = plist.getItems();
                            List<PhotosItem> dataList1 = new ArrayList<PhotosItem>();
                            for (PhotosItem photosItem : collection) {
                                // Each album group from a list reply starts at photo page 1.
                                photosItem.setPageindex(1);
                                dataList1.add(photosItem);
                            }
                            // DateComparator puts the larger dt first, so the groups run newest
                            // first.
                            Collections.sort(dataList1, new DateComparator());
                            // On the initial load the adapter is not cleared first, so any rows
                            // already in it stay.
                            if (pullflag == 0) {
                                dataList = dataList1;
                                mcameralistviewadapter.appendToList(dataList1);
                                mcameralistviewadapter.notifyDataSetChanged();
                                pullflag = 0;
                            } else if (pullflag == 1) {//上拉加载
                                dataList.addAll(dataList1);
                                mcameralistviewadapter.appendToList(dataList1);
                                mcameralistviewadapter.notifyDataSetChanged();
                                pullflag = 0;
                            } else {//下拉刷新
                                // On pull-down the adapter and dataList are emptied, so only the
                                // first page remains.
                                mcameralistviewadapter.clear();
                                dataList.clear();
                                dataList = dataList1;
                                mcameralistviewadapter.appendToList(dataList1);
                                mcameralistviewadapter.notifyDataSetChanged();
                                pullflag = 0;
                            }
                            break;
                        case 10054:
                        case 110054:
                            MorePhotoList morelist = JsonParser.fromJson(response.toString(), MorePhotoList.class);
                            if (null == morelist || null == morelist.getItems())
                                return;
                            Collection<MorePhoto> moerCollection = morelist.getItems();
                            Iterator<MorePhoto> iterator = moerCollection.iterator();
                            // An empty reply with translateindex 1 shows the last-page toast and
                            // passes pageindex - 2 to setHashMap; for example, arg1 3 gives
                            // pageindex 4 and setHashMap(dt, 2).
                            if (moerCollection.size() == 0) {
                                if(translateindex==1){
                                    translateindex=0;
                                    ToastUtil.showToast(mContext, "已经是最后一页了！");
                                    mcameralistviewadapter.setHashMap(dt, pageindex - 2);
                                }
                                return;
                            }
                            // dataList2 is reused across replies, so it is emptied before the new
                            // photos are copied in.
                            dataList2.clear();
                            while (iterator.hasNext()) {
                                dataList2.add(iterator.next());
                            }
                            // DateComparator2 puts the larger id first.
                            Collections.sort(dataList2, new DateComparator2());

                            // Finds the group whose dt matches the requested one; if none matches,
                            // the reply is dropped.
                            for (int i = 0; i < dataList.size(); i++) {
                                if (dataList.get(i).getDt() == dt) {
                                    // Each MorePhoto is copied into a Photos with only id,
                                    // original, desc and thumb, and the result replaces the
                                    // group's previous photos.
                                    List<Photos> photos = new ArrayList<Photos>();
                                    for (int j = 0; j < dataList2.size(); j++) {
                                        Photos photo = new Photos();
                                        photo.setId(dataList2.get(j).getId());
                                        photo.setOriginal(dataList2.get(j).getOriginal());
                                        photo.setDesc(dataList2.get(j).getDesc());
                                        photo.setThumb(dataList2.get(j).getThumb());
                                        photos.add(photo);
                                    }
                                    dataList.get(i).setPhotos(photos);
                                    if (photos.size() == 0) {
                                        if(translateindex==1){
                                            translateindex=0;
                                            ToastUtil.showToast(mContext, "已经是最后一页了！");
                                            mcameralistviewadapter.setHashMap(dt, pageindex - 2);
                                        }else if(translateindex==-1){
                                            translateindex=0;
                                            ToastUtil.showToast(mContext, "已经是第一页了！");
                                            mcameralistviewadapter.setHashMap(dt, pageindex -1);
                                        }
                                        return;
                                    }
                                    // With translateindex -1 and pageindex 1, the first-page toast
                                    // shows and setHashMap gets pageindex - 1, which is 0; the new
                                    // photos are still shown.
                                    if(translateindex==-1&&pageindex==1){
                                        translateindex=0;
                                        ToastUtil.showToast(mContext, "已经是第一页了！");
                                        mcameralistviewadapter.setHashMap(dt, pageindex -1);
                                    }
                                    // The adapter is rebuilt from dataList so the updated group
                                    // appears; the return skips any later group with the same dt.
                                    mcameralistviewadapter.clear();
                                    mcameralistviewadapter.appendToList(dataList);
                                    mcameralistviewadapter.notifyDataSetChanged();
                                    return;
                                }
                            }
                            break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            ToastUtil.showToastRes(mContext, R.string.toast_no_network);
        }

    }

    /**
     * Sorts by dt, larger first.
     */
    private class DateComparator implements Comparator<PhotosItem> {
        @Override
        public int compare(PhotosItem lhs, PhotosItem rhs) {
            if ((lhs.getDt() < rhs.getDt())) {
                return 1;
            } else {
                return -1;
            }
        }
    }

    /**
     * Sorts by id, larger first.
     */
    private class DateComparator2 implements Comparator<MorePhoto> {
        @Override
        public int compare(MorePhoto lhs, MorePhoto rhs) {
            if ((lhs.getId() < rhs.getId())) {
                return 1;
            } else {
                return -1;
            }
        }
    }

    private void initListView() {
        pullListView = (PullToRefreshListView) findView(R.id.clzss_listview);
        // BOTH turns on pull-down and pull-up, which are routed to the listener below.
        pullListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pullflag = -1;
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // mainpageindex is advanced before getData, so the request asks for the next page.
                mainpageindex++;
                pullflag = 1;
                getData();
            }
        });
        listView = pullListView.getRefreshableView();
        // The adapter gets mHandler so its rows can post the messages handled above.
        mcameralistviewadapter = new ClzssListViewAdapter2(mActivity, mListFiles, mHandler,1);
        listView.setAdapter(mcameralistviewadapter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The progress dialog is closed so it does not stay on screen after the fragment is
        // paused.
        ProgressDialogHelper.dismissProgress();
    }
    /** 广播接受者 */
    public class RefreshUIReceiver extends    BroadcastReceiver{
        @Override
        public void onReceive(Context context,Intent intent) {
            String		action = intent.getAction();
            // Only the refresh action that initComponent registered sets the flag; the reload
            // itself waits for onResume.
            if("cn.teltaren.xxt.refreshcameraui".equals(action)){
                isrefreshui=true;
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if(isrefreshui){
            isrefreshui=false;
            pullflag = -1;
            // Reloads as a pull-down, so the list is cleared and filled from the first page.
            getData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // centerReceiver is still null if initComponent never ran, so there is nothing to
        // unregister then.
        if(centerReceiver!=null){
            UiUtil.getBroadcastManager((Context) mActivity).unregisterReceiver(centerReceiver);
        }
        ProgressDialogHelper.dismissProgress();
    }
}
