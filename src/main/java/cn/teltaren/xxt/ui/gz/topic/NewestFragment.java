/*
 * Shows the newest campus topics as a pull-to-refresh list of news, topped by a header that holds
 * an ad slideshow, a short list of pinned topics and a list of expert topics. Creating the view
 * binds empty adapters and then starts four independent requests; each callback fills only its own
 * part of the screen, so they may return in any order. The loadState field decides whether a news
 * response replaces the list or adds an older page to it. Detail screens opened from the lists
 * report edits and deletions back through onActivityResult, which patches the matching adapter
 * items in place instead of reloading.
 */
package cn.teltaren.xxt.ui.gz.topic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import cn.teltaren.xxt.R;
import app.http.ResultCallback;
import cn.teltaren.ssp.json.FastJsonUtil;
import cn.teltaren.ssp.util.DialogUtil;
import cn.teltaren.ssp.util.LogUtil;
import app.ui.dialog.ToastUtil;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase.Mode;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import cn.teltaren.xxt.adapter.gz.CampusNewsAdapter;
import cn.teltaren.xxt.adapter.gz.TopTopicAdapter;
import cn.teltaren.xxt.adapter.gz.topic.GZExpertTopicAdapter;
import cn.teltaren.xxt.bean.CampusList;
import cn.teltaren.xxt.bean.CampusNews;
import cn.teltaren.xxt.bean.GuangGaoBean;
import cn.teltaren.xxt.bean.HomeGuangGaoItem;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.bean.SquareBean;
import cn.teltaren.xxt.bean.gz.ExperTopicListBean;
import cn.teltaren.xxt.bean.gz.ExpertTopic;
import cn.teltaren.xxt.ui.gz.detail.ExportDetailActivity;
import cn.teltaren.xxt.net.tips.AdLoader;
import cn.teltaren.xxt.api.topic.TopicApi;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.ui.BrowserActivity;
import cn.teltaren.xxt.ui.XXTBaseFragment;
import cn.teltaren.xxt.view.NoScrollListView;

import app.navigation.IntentHelper;

import com.gc.flashview.FlashView;
import com.gc.flashview.FlashView.OnPageClickListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewestFragment extends XXTBaseFragment{
	

	
	private Context context;
	private FragmentActivity activity;
	LinkedList<CampusNews> newsList = new LinkedList<CampusNews>();
	CampusNewsAdapter newsAdapter;
	PullToRefreshListView refreshListView;
	private ListView listView;
	private Role role;
	private View headerView;
	private NoScrollListView topicListView;
	private NoScrollListView topListView;
	private Display display;
	private int pageSize = 10;
	/**
	 * Request code shared by the news list and the pinned-topic list, so onActivityResult treats
	 * results from both the same way.
	 */
	static int detailRequestCode = 100;
	TopTopicAdapter topTopicAdapter;
	GZExpertTopicAdapter expertAdapter;
	private FlashView flashView;
	List<GuangGaoBean> adBeans ;
	// -1: first load, 0: reload (also a pull-down), 1: pull-up for older items
	int loadState = -1;
	/**
	 * Passed both to every news adapter and to every campus-news request, including the
	 * pinned-topic request.
	 */
	int adapterMode = 4;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// The role is read once when the view is created and is not refreshed later.
		role=BaseApplication.getRole();
		View view = inflater.inflate(R.layout.gz_newest_fragment, null);
		display = getActivity().getWindowManager().getDefaultDisplay();
		// Views and adapters must exist before the loads start, because the callbacks write into
		// these adapters and views.
		initViews(view);
		bindListeners();
		loadTopTopics();
		loadExpertTopics();
		loadAds();
		// loadState is still -1 here, so this first load shows a progress dialog.
		loadNews(1);
		return view;
	}

	private void initViews(View view){
		context = view.getContext();
		activity = getActivity();
		refreshListView = (PullToRefreshListView) view.findViewById(R.id.newest_listview);
		// BOTH enables pull-down and pull-up; RefreshListener tells them apart by which indicator
		// is showing.
		refreshListView.setMode(Mode.BOTH);
		listView = refreshListView.getRefreshableView();
		headerView = getActivity().getLayoutInflater().inflate(R.layout.gz_newest_header, null);
		topicListView = (NoScrollListView) headerView.findViewById(R.id.gz_newest_topic_list);
		topListView = (NoScrollListView) headerView.findViewById(R.id.gz_newest_top_list);
		flashView = (FlashView)headerView.findViewById(R.id.adv_slideshowView);
		// Passing false makes the header non-selectable, so taps inside it are handled by its own
		// lists and the slideshow.
		listView.addHeaderView(headerView,null,false);
		topTopicAdapter = new TopTopicListAdapter(this,context);
		topListView.setAdapter(topTopicAdapter);
		expertAdapter = new ExpertTopicListAdapter(this,activity);
		topicListView.setAdapter(expertAdapter);
		// Bound to the still-empty newsList so the list has an adapter before the first response
		// arrives.
		newsAdapter = new CampusNewsAdapter(context,adapterMode,true,display);
		newsAdapter.setFragment(this);
		newsAdapter.appendItems(newsList);
		listView.setAdapter(newsAdapter);
	}
	
	private void bindListeners(){
		listView.setOnItemClickListener(new ItemClickListener());
		refreshListView.setOnRefreshListener(new RefreshListener());
	}
	class ItemClickListener implements OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Position 0 is ignored, and news items start at position 2, so position 2 maps to
			// adapter index 0.
			if (position == 0) {
				return;
			}
			if (position-2 < newsAdapter.getItems().size() ) {
				// The detail screen opens only when the host is a CampusActivity; under any other
				// host the tap does nothing.
				if (NewestFragment.this.getActivity() instanceof CampusActivity) {
					((CampusActivity)NewestFragment.this.getActivity()).showDetail(newsAdapter.getItems().get(position-2),detailRequestCode);
				}
			}
		}
	}
	
	class RefreshListener implements OnRefreshListener<ListView>{

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// A pull-down gives 0 (reload from the newest item) and a pull-up gives 1 (page after
			// the last loaded item). The page index stays 1 in both cases, because paging is
			// driven by the last item, not by a page number.
			loadState = refreshView.isHeaderShown() ? 0 : 1;
			loadNews(1);
		}
	}
	
	public void refresh(){
		// Ignored until loadState has left -1, which happens after a successful first news
		// response or after any pull gesture. After a pull-up it resets loadState to 0 so the news
		// list is replaced, not extended.
		if (loadState > -1) {
			loadState = 0;
			loadTopTopics();
			loadExpertTopics();
			loadNews(1);
		}
	}
	
	/**
	 * 加载广告数据
	 */
	final void loadAds(){
		AdLoader.getInstance().requestAds(getActivity(), 3, 0L, 5, new AdCallback());
	}
	
	private void loadNews(int pageIndex){
		if(loadState == -1){
			DialogUtil.showProgressDialog(getActivity(), "正在查询动态，请稍候...");
			DialogUtil.setDialogCancelable(true);
			// The first load and a reload send the same query with the cursor at "0" and 0. The
			// first load only adds the cancelable progress dialog.
			TopicApi.getInstance().requestCampusNews(getActivity(),"0", 0, pageSize,pageIndex,1,adapterMode,0,0,0,new NewsCallback());
		}else if(loadState == 0){
			TopicApi.getInstance().requestCampusNews(getActivity(),"0", 0, pageSize,pageIndex,1,adapterMode,0,0,0,new NewsCallback());
		}else if(loadState==1){
			// Paging needs the last loaded item as a cursor; its dt and lastUpdateTime are passed
			// in place of "0" and 0. With no items there is nothing to page from, so only the
			// pull-up indicator is closed.
			if(newsAdapter!=null&&newsAdapter.getLastNews()!=null){
				TopicApi.getInstance().requestCampusNews(getActivity(),newsAdapter.getLastNews().getDt(), newsAdapter.getLastNews().getLastUpdateTime(), pageSize,pageIndex,1,adapterMode,0,0,0,new NewsCallback());
			}else{
				refreshListView.onRefreshComplete();
			}
		}
	}
	
	final void loadTopTopics(){
		// Same endpoint as the news list but with a page size of 3 and a different value in the
		// slot where the news request passes 1; the result fills the pinned-topic header list.
		TopicApi.getInstance().requestCampusNews(getActivity(), "0", 0, 3, 1, 3, adapterMode, 0, 0, 0, new TopTopicCallback());
	}
	
	final void loadExpertTopics(){
		// Expert topics use the same page size as the news list and always ask for the first page.
		TopicApi.getInstance().requestExpertTopics(getActivity(), "0", pageSize, 1, 1, new ExpertTopicCallback());
	}
	
	class NewsCallback implements ResultCallback{

		@Override
		public void onGetResult(String pathUrl, final String cmd,
				final JSONObject response, final int status) {
			// Closed up front so the dialog from the first load goes away on both failure and
			// success.
			DialogUtil.closeProgressDialog();
			// A status of 1 or a missing body counts as a network failure. The list is redrawn
			// unchanged and the refresh indicator is closed at the end.
			if(status == 1 || response == null){
				ToastUtil.showToast(context, "网络连接出错，请重试...");
				newsAdapter.notifyDataSetChanged();
			}else{
				CampusList campusList = new Gson().fromJson(response.toString(), CampusList.class);
				// An empty or unparsable body leaves the current items as they are, but still ends
				// the refresh indicator before returning early.
				if(campusList==null||campusList.getItems()==null){
					newsAdapter.notifyDataSetChanged();
					refreshListView.onRefreshComplete();
					return;
				}
				List<CampusNews> tmpList = campusList.getItems();
				List<CampusNews> deleteNewsList= new ArrayList<CampusNews>();
				// Items whose status is 2 are collected first and removed afterwards, because
				// removing them while the for-each loop runs would break its iteration.
				for(CampusNews temp:tmpList ){
					if(temp.getStatus()== 2){
						deleteNewsList.add(temp);
					}
				}
				tmpList.removeAll(deleteNewsList);
				LogUtil.showLog("DYF", "news的大小=="+tmpList.size());
				// On the first load the adapter is rebuilt and rebound, and loadState becomes 0.
				// Execution then falls into the next block, which clears and refills this new
				// adapter with the same items.
				if(loadState==-1){
					DialogUtil.closeProgressDialog();
					newsList.clear();
					newsList.addAll(tmpList);
					newsAdapter = new CampusNewsAdapter(context, adapterMode, true, display);
					newsAdapter.setFragment(NewestFragment.this);
					newsAdapter.appendItems(newsList);
					listView.setAdapter(newsAdapter);
					loadState = 0;
				}
				if(loadState==0){
					newsList.clear();
					newsList.addAll(tmpList);
					// Builds and binds an adapter only if none exists. In the normal flow the
					// adapter already exists and only its items are swapped.
					if(newsAdapter==null){
						newsAdapter = new CampusNewsAdapter(context, adapterMode, true, display);
						newsAdapter.setFragment(NewestFragment.this);
						listView.setAdapter(newsAdapter);
					}
					newsAdapter.clearItems();
					newsAdapter.appendItems(newsList);
				}
				// When paging, newsList keeps only the newest page while the adapter accumulates
				// all pages. Later code that indexes newsList sees only that page.
				if(loadState ==1){
					newsList.clear();
					newsList.addAll(tmpList);
					// An empty older page adds nothing, so the list stays as it was and only the
					// indicator closes.
					if(tmpList.size()>0){
						newsAdapter.appendItems(tmpList);
					}
				}
				// Backstop so that the notify call below always has an adapter to act on.
				if(newsAdapter==null){
					newsAdapter = new CampusNewsAdapter(context, adapterMode, true, display);
					newsAdapter.setFragment(NewestFragment.this);
					newsAdapter.appendItems(newsList);
					listView.setAdapter(newsAdapter);
				}
				newsAdapter.notifyDataSetChanged();
			}
			// Runs for both failure and success so the pull indicator never stays open; the early
			// return above closes it on its own.
			refreshListView.onRefreshComplete();
		}
	}
	
	class TopTopicCallback implements ResultCallback{

		@Override
		public void onGetResult(String pathUrl, String cmd,
				JSONObject response, int status) {
			// Failure hides the whole pinned-topic list rather than showing stale rows, and also
			// shows a toast.
			if(status == 1 || response == null){
				topListView.setVisibility(View.GONE);
				ToastUtil.showToast(context, "网络连接出错，请重试...");
			}else{
				CampusList topicNews = new Gson().fromJson(response.toString(), CampusList.class);
				// Zero items also hides the list, so an empty header section takes no space.
				if(topicNews==null||topicNews.getItems()==null||topicNews.getItems().size()==0){
					topListView.setVisibility(View.GONE);
					return;
				}else{
					topListView.setVisibility(View.VISIBLE);
				}
				List<CampusNews> tmpList = topicNews.getItems();
				LogUtil.showLog("DYF", "置顶news的大小=="+tmpList.size());
				if(topTopicAdapter==null){
					topTopicAdapter = new TopTopicAdapter(context);
				}
				// The list is replaced, not appended, so repeated refreshes never duplicate pinned
				// topics.
				topTopicAdapter.clearItems();
				topTopicAdapter.appendItems(tmpList);
				topTopicAdapter.notifyDataSetChanged();
			}
		}
	}
	
	class ExpertTopicCallback implements ResultCallback{
		@Override
		public void onGetResult(String pathUrl, String cmd,
				JSONObject response, int status) {
			if(status == 1 || response == null){
				topicListView.setVisibility(View.GONE);
				ToastUtil.showToast(context, "网络连接出错，请重试...");
			}else{
				ExperTopicListBean topic = new Gson().fromJson(response.toString(), ExperTopicListBean.class);
				// The expert list is shown only when at least one item parsed; otherwise it is
				// hidden and the adapter keeps its old items.
				if(topic!=null&&topic.getItems()!=null&&topic.getItems().size()>0){
					topicListView.setVisibility(View.VISIBLE);
				}else{
					topicListView.setVisibility(View.GONE);
					return;
				}
				expertAdapter.clearItems();
				expertAdapter.appendItems(topic.getItems());
				expertAdapter.notifyDataSetChanged();
				LogUtil.showLog("DYF", "专家专题news的大小=="+topic.getItems().size());
			}
		}
		
	}
	
	class AdCallback implements ResultCallback {

		@Override
		public void onGetResult(String pathUrl, String cmd, JSONObject response, int status)
				throws JSONException {
			// Only status 0 with a body is treated as success here, while the other callbacks
			// reject only status 1.
			if (status == 0 && response != null) {
				// Parsed with FastJsonUtil, while the other callbacks use Gson.
				HomeGuangGaoItem bean = FastJsonUtil.parseObject(response.toString(), HomeGuangGaoItem.class);
				if(bean==null || bean.getItems()==null ||bean.getItems().size()==0){
					flashView.setVisibility(View.GONE);
					return;
				}
				// Kept in a field because PageClickListener looks up the clicked ad by slide
				// position in this list.
				adBeans = bean.getItems();
				if(adBeans.size() > 0){
					// The slideshow is hidden while its image list and click listener are swapped,
					// then shown again.
					flashView.setVisibility(View.GONE);
					List<String> imageUris = new ArrayList<String>();
					for(int i=0; i < adBeans.size(); i++){
						imageUris.add(adBeans.get(i).getAdImage());
					}
					flashView.setImageUris(imageUris);
					flashView.setOnPageClickListener(new PageClickListener());
					flashView.setVisibility(View.VISIBLE);
				}
			} else {
				ToastUtil.showToast(context, "网络连接出错，请重试...");
			}
		}
		
	}
	
	/**
	 * 轮播单击
	 *
	 */
	class PageClickListener implements OnPageClickListener{

		@Override
		public void onPageClick(int position, String imageUrl) {
			// Slide positions follow the order of adBeans, since imageUris was built from it index
			// by index.
			GuangGaoBean bean = adBeans.get(position);
			if(bean != null){
				// Only ads of type 0 open a page; taps on any other type are ignored.
				if(bean.getAdType() == 0){
					String url = bean.getAdUrl();
					openBrowser(url, "", bean.getAdName(), "");
				}
			}
		}
	}
	
	/**
	 * BrowserActivity receives url, imageUrl, title, type 2 and isOnly true. The summary argument
	 * is not put into the bundle.
	 */
	protected void openBrowser(String url, String img, String summary, String title){
        Intent intent = new Intent(getActivity(), BrowserActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("imageUrl", img);
        bundle.putString("title", title);
        bundle.putInt("type", 2);
        bundle.putBoolean("isOnly", true);
        intent.putExtras(bundle);
        startActivity(intent);
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		final Activity activity = getActivity();
	    // Only RESULT_OK results are handled; cancelled detail screens leave the lists unchanged.
	    if (resultCode == activity.RESULT_OK) {
	        if (requestCode == detailRequestCode) {
	        	Bundle b = data.getExtras();
	        	// A result without a "type" key or without a "bean" is dropped without touching
	        	// either list.
	        	if(!b.containsKey("type"))
	        		return;
	        	int type = b.getInt("type");
	        	CampusNews tmpNews = null;
	        	if(b.containsKey("bean")){
	        		tmpNews = (CampusNews) b.getSerializable("bean");
	        	}
	        	if(tmpNews == null){
	        		return;
	        	}
	        	// 2: updated, 1: deleted
	        	if(type==2){
	        		// An update replaces the first item with the same id in the news adapter and
	        		// then in the pinned adapter. Each adapter is redrawn only if a match was
	        		// found.
	        		List<CampusNews> tmpList = newsAdapter.getItems();
	        		boolean needNotify = false;
	        		for(int i=0;i<tmpList.size();i++){
	        			if(tmpList.get(i).getId()==tmpNews.getId()){
	        				newsAdapter.getItems().set(i, tmpNews);
	        				needNotify = true;
	        				break;
	        			}
	        		}
	        		if(needNotify){
	        			newsAdapter.notifyDataSetChanged();
	        		}
	        		tmpList = topTopicAdapter.getItems();
	        		needNotify = false;
	        		for(int i=0;i<tmpList.size();i++){
	        			if(tmpList.get(i).getId()==tmpNews.getId()){
	        				topTopicAdapter.getItems().set(i, tmpNews);
	        				needNotify = true;
	        				break;
	        			}
	        		}
	        		if(needNotify){
	        			topTopicAdapter.notifyDataSetChanged();
	        		}
	        	}else if(type==1){
	        		boolean needNotify = false;
	        		// The loop breaks right after remove, so the for-each iterator is never
	        		// advanced over the changed list. For example, deleting id 7 removes only the
	        		// first item with id 7.
	        		for(CampusNews news:newsAdapter.getItems()){
						if (news.getId()==tmpNews.getId()) {
							newsAdapter.getItems().remove(news);
							newsAdapter.notifyDataSetChanged();
							break;
						}
					}
	    			for(CampusNews tempNews:topTopicAdapter.getItems()){
	    				if(tempNews.getId()==tmpNews.getId()){
	    					topTopicAdapter.getItems().remove(tempNews);
	    					needNotify = true;
	    					break;
	    				}
	    		    }
	    			if(needNotify){
	    				topTopicAdapter.notifyDataSetChanged();
	    			}
	        	}
	        }else if(requestCode == 999){
				Bundle b = data.getExtras();
				SquareBean tmpNews = null;
				if(b.containsKey("bean")){
					tmpNews = (SquareBean) b.getSerializable("bean");
				}
				if(tmpNews == null){
	        		return;
	        	}
				List<CampusNews> tmpList = newsAdapter.getItems();
				boolean needNotify = false;
				// No break here: several items can belong to the same circle, so every match is
				// updated before one redraw.
				for(int i=0;i<tmpList.size();i++){
        			if(tmpList.get(i).getTopicCircle()!=null&&tmpList.get(i).getTopicCircle().getId()==tmpNews.getId()){
        				newsAdapter.getItems().get(i).setTopicCircle(tmpNews);
        				needNotify = true;
        			}
	        	}
				if(needNotify){
					newsAdapter.notifyDataSetChanged();
				}
				needNotify = false;
				tmpList = topTopicAdapter.getItems();
				for(int i=0;i<tmpList.size();i++){
        			if(tmpList.get(i).getTopicCircle()!=null&&tmpList.get(i).getTopicCircle().getId()==tmpNews.getId()){
        				topTopicAdapter.getItems().get(i).setTopicCircle(tmpNews);
        				needNotify = true;
        			}
	        	}
				if(needNotify){
					topTopicAdapter.notifyDataSetChanged();
				}
			}
	    }
	}
	
	/** 置顶话题：点开一条同点开列表中的话题 */
	class TopTopicListAdapter extends TopTopicAdapter {

		/**
		 * The fragment argument is not stored; the listener reaches the fragment through the
		 * enclosing instance.
		 */
		TopTopicListAdapter(NewestFragment fragment, Context context) {
			super(context);
		}

		@Override
		public void onItemSelected(int location) {
			// A pinned topic opens the same detail screen as a news row and uses the same request
			// code, so its result is handled like a news-row result.
			if (NewestFragment.this.getActivity() instanceof CampusActivity) {
				((CampusActivity) NewestFragment.this.getActivity()).showDetail(getItem(location), detailRequestCode);
			}
		}
	}

	/** 头部的达人话题：点开一条打开专题详情 */
	class ExpertTopicListAdapter extends GZExpertTopicAdapter {

		ExpertTopicListAdapter(NewestFragment fragment, Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The click listener is set again on every getView call because recycled row views
			// must capture the topic at their current position.
			View view = super.getView(position, convertView, parent);
			final ExpertTopic topic = getItem(position);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle b = new Bundle();
					b.putSerializable("bean", topic);
					// Uses the activity field set in initViews, so this adapter must not be used
					// before initViews has run.
					IntentHelper.startActivityWithBundle(activity, ExportDetailActivity.class, b);
				}
			});
			return view;
		}
	}
}
