/*
 * Lists comments and praises on the user's photos in a pull-to-refresh list and opens a photo's
 * details when a row is tapped. Every request starts at "0": a pull down asks for ten items, and a
 * pull up asks for the current row count plus ten. Because of this, each response replaces
 * dataList completely, which is then sorted newest first. onGetResult uses updata to decide how
 * the adapter reloads and puts the item count into the title.
 */
package cn.teltaren.xxt.ui.menu;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.http.ResultCallback;
import app.navigation.IntentHelper;
import common.app.base.util.json.JsonParser;
import app.ui.UiUtil;
import app.ui.dialog.ProgressDialogHelper;
import app.ui.dialog.ToastUtil;

import cn.teltaren.xxt.R;

import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;
import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import cn.teltaren.xxt.adapter.MenuCommentAdapter;
import cn.teltaren.xxt.bean.CommentAndPraiseMe;
import cn.teltaren.xxt.bean.CommentAndPraiseMeList;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.http.classalbum.ClassAlbumRequestApi;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.ui.ClassAlbumActivity;
import cn.teltaren.xxt.ui.PhotoDetailsActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 评论我的 栏目模块
 */
public class CommentMeActivity extends BaseActivity implements ResultCallback{
	
	private PullToRefreshListView pullListView;
	private ListView listView;
	private MenuCommentAdapter adapter;
	private final List<CommentAndPraiseMe> dataList=new ArrayList<CommentAndPraiseMe>();
	/**
	 * 0 for the first load, which shows the progress dialog, 1 after a pull down and -1 after a
	 * pull up.
	 */
	private int updata=0;
	/**
	 * User type 1 sends ClassAlbumActivity.CLASSIDCLUMP as the class id, types 2 and 3 send the
	 * role's own class id, and any other type sends no request.
	 */
	private void getData(int i,String start,int count){
		if(updata==0){
			ProgressDialogHelper.showProgress(this, "获取评论列表中，请稍候...");
			ProgressDialogHelper.setProgressCancelable(true);
		}
		Role role=BaseApplication.getRole();
		if(role.getUserType()==1){
			ClassAlbumRequestApi.getInstance().albumCommentAndPraiseList(this, 1, i, start, count, ClassAlbumActivity.CLASSIDCLUMP, this);
		}else if(role.getUserType()==2||role.getUserType()==3){
			ClassAlbumRequestApi.getInstance().albumCommentAndPraiseList(this, 1, i, start, count, role.getClassId(), this);
		}
	}
	
	private void initview(){
		pullListView=(PullToRefreshListView) findViewById(R.id.comment_listview);
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				updata=1;
				if(dataList.size()>0){
					// Both branches send the same request for the first ten items.
					getData(1,"0",10);
				}else{
					getData(1,"0",10);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				updata=-1;
				if(dataList.size()>0){
					// Re-requests from the start with a larger count; for example, 10 rows shown
					// leads to a request for 20.
					getData(1,"0",adapter.getCount()+10);
				}else{
					getData(1,"0",10);
				}
			}

		});
		pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		listView=pullListView.getRefreshableView();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,long arg3) {
				// List positions run one ahead of dataList, so tapping position 1 opens
				// dataList.get(0).
				CommentAndPraiseMe commentAndPraiseMe=dataList.get(position-1);
				Bundle bundle=new Bundle();
				bundle.putString("thumb",commentAndPraiseMe.getThumb());
				// PhotoDetailsActivity receives the thumbnail, a photo type of 3 and the photo id.
				bundle.putInt("photo_type", 3);
				bundle.putLong("id", commentAndPraiseMe.getPhotoId());
				IntentHelper.startActivityWithBundle(CommentMeActivity.this, PhotoDetailsActivity.class, bundle);
			}
		});
	}
	
	@Override
	protected void findWidgets() {
		initview();
	}

	@Override
	protected int getLayout() {
		return R.layout.comment_me;
	}

	@Override
	protected void initComponent() {
		// The title starts at 0 and is updated with the count after each result that contains
		// items.
		normalTitleBar("评论我的(0)");
		getData(1, "0", 10);
	}
	
	//评论我的
	private class DateComparator implements Comparator<CommentAndPraiseMe> {
        /**
         * Parses dt strings as longs with the newest first; a NumberFormatException reaches the
         * catch block in onGetResult.
         */
        public int compare(CommentAndPraiseMe object1, CommentAndPraiseMe object2) {// 实现接口中的方法  
        	CommentAndPraiseMe p1 = object1;
        	CommentAndPraiseMe p2 = object2; 
            if (Long.parseLong(p1.getDt()) < Long.parseLong(p2.getDt())) {
            	return 1;
            } 
            return -1;
        }
    }    

	@Override
	public void onGetResult(String url, String cmd, JSONObject result,int status) {
		ProgressDialogHelper.dismissProgress();
		pullListView.onRefreshComplete();
		List<CommentAndPraiseMe> comment_me_list=new ArrayList<CommentAndPraiseMe>();
		try {
			if (status == 0&&result!=null){
				CommentAndPraiseMeList zmlist=JsonParser.fromJson(result.toString(), CommentAndPraiseMeList.class);
				// The list is cleared before parsing, so each successful response replaces all
				// earlier items.
				dataList.clear();
				if(zmlist!=null&&zmlist.getItems()!=null){
					Iterator<CommentAndPraiseMe> iterator=zmlist.getItems().iterator();
					while(iterator.hasNext()){
						CommentAndPraiseMe commentmeitem=iterator.next();
						dataList.add(commentmeitem);
						comment_me_list.add(commentmeitem);
					}
				}
				// With no items, the whole content area is swapped for an empty view and the title
				// is left unchanged.
				if(dataList.size()==0){
					base_content.removeAllViews();
					base_content.addView(UiUtil.createEmptyView(CommentMeActivity.this,R.drawable.pinglun,"暂无评论"));
					return;
				}
				Collections.sort(dataList,new DateComparator());
				if(adapter==null){
					// The adapter is created on the first result that has data; later branches
					// reuse it.
					adapter=new MenuCommentAdapter(mContext);
					adapter.appendToList(dataList);
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}else if(updata==1){
					adapter.clear();
					adapter.appendToTopList(dataList);
					adapter.notifyDataSetChanged();
				}else if(updata==-1){
					adapter.clear();
					adapter.appendToList(dataList);
					adapter.notifyDataSetChanged();
				}
				normalTitleBar("评论我的("+dataList.size()+")");
			}else{
				// A non-zero status or a null result only shows this toast, and the list is left
				// as it was.
				ToastUtil.showToast(mContext, "请求失败!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Finishes with a slide-right animation and returns true so the default back handling does
		// not also run.
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
