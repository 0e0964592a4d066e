/*
 * Shows the hot-topic feed as a pull-to-refresh list of CampusNews items of type 4, loaded through
 * TopicApi.requestNewsList into a CampusNewsAdapter that is created up front. loadNews sends one
 * request chosen by the shared loadState field, and onGetResult merges the answer by the same
 * field: -1 is the first load with a progress dialog, 0 replaces the list with page one, and 1
 * appends from the last item. Items with status 2 are dropped before display. Tapping a row asks
 * the host CampusActivity to open its detail, and onActivityResult applies the edits, deletions or
 * topic-circle updates sent back.
 */
package cn.teltaren.xxt.ui.gz.topic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.teltaren.xxt.R;
import app.http.ResultCallback;
import cn.teltaren.ssp.util.DialogUtil;
import cn.teltaren.ssp.util.LogUtil;
import app.ui.dialog.ToastUtil;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;
import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import cn.teltaren.xxt.adapter.gz.CampusNewsAdapter;
import cn.teltaren.xxt.api.topic.TopicApi;
import cn.teltaren.xxt.bean.CampusList;
import cn.teltaren.xxt.bean.CampusNews;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.ui.XXTBaseFragment;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**热门话题
 */
public class GZHotToicHotFragment extends XXTBaseFragment implements ResultCallback{

	PullToRefreshListView pullRefreshList;
	private ListView listView;
	/**
	 * Passed to the adapter when it is built.
	 */
	private Display display;// 获取屏幕管理类，用于适配
	private Role currentUser;
	CampusNewsAdapter newsAdapter;

	/**
	 * Request code handed to CampusActivity.showDetail and matched in onActivityResult for edit
	 * and delete results.
	 */
	static int requestCodeDetail = 100;
	/**
	 * Passed both to the adapter and to every list request.
	 */
	int newsType = 4;
	private int pageSize=10;
	private Context context;
	/**
	 * Only a successful first result moves this off -1, so refresh() is ignored until then.
	 */
	int loadState=-1;//初始化为正在加载状态
	/**
	 * Mirrors the last filtered page received; rows shown come from the adapter.
	 */
	LinkedList<CampusNews> newsList=new LinkedList<CampusNews>();

	/**
	 * Context and display are set before initViews because the adapter is built there with both.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater
				.inflate(R.layout.gz_newest_fragment, null);
		display = getActivity().getWindowManager().getDefaultDisplay();
		currentUser = BaseApplication.getRole();
		context=view.getContext();
		initViews(view);
		bindListeners();
		// First load with loadState at -1, so the progress dialog is shown.
		loadNews(1);
		
		
		return view;
	}
	private void initViews(View view) {
		pullRefreshList=(PullToRefreshListView)view.findViewById(R.id.newest_listview);
		pullRefreshList.setMode(PullToRefreshBase.Mode.BOTH);
		listView=pullRefreshList.getRefreshableView();
		// Because the adapter exists from the start, error and empty results can notify it, and
		// loadNews can read its last item before any result.
		newsAdapter = new CampusNewsAdapter(context, newsType,true,
				display);
		newsAdapter.setFragment(this);
		listView.setAdapter(newsAdapter);
	
		
	}
	private void bindListeners() {
		listView.setOnItemClickListener(new HotTopicItemClickListener(this));//列表项点击事件监听
		pullRefreshList.setOnRefreshListener(new HotTopicRefreshListener(this));
	}
	
	/**
	 * Called by the tab host when this tab is selected; it reloads page one without a dialog.
	 */
	public void refresh(){

		if (loadState >-1) {
			loadState=0;
			loadNews(1);
			
		}
	}

	/**
	 * Modes -1 and 0 send time "0" and last-update 0. Mode 1 takes the last adapter item's dt,
	 * last update time and id, and sends only if that id is above 0; otherwise it just closes the
	 * pull indicator, since no callback will arrive to close it.
	 */
	private void loadNews(int pageNum) {
		String dateTime = "0";
		int categoryId = 0;
		long lastUpdateTime = 0;
		if (loadState==-1) {
			DialogUtil.showProgressDialog(getActivity(), "正在查询动态，请稍候...");
			DialogUtil.setDialogCancelable(true);
			TopicApi.getInstance().requestNewsList(getActivity(), ""+0,lastUpdateTime , pageSize, pageNum, 2, newsType, 0, 0, 0, this);
			
	} else if (loadState==0) {
		TopicApi.getInstance().requestNewsList(getActivity(), ""+0,lastUpdateTime , pageSize, pageNum, 2, newsType, 0, 0, 0, this);
		
	} else if (loadState==1) {
		// 获取列表最新的一条数据
		if (newsAdapter!=null&&newsAdapter.getLastItem()!=null) {
			dateTime = newsAdapter.getLastItem().getDt();
			lastUpdateTime = newsAdapter.getLastItem().getLastUpdateTime();
			categoryId = newsAdapter.getLastItem().getId();
			
			
		}
		if (categoryId > 0) {
			// The last item's id goes in the slot that modes -1 and 0 fill with 0.
			TopicApi.getInstance().requestNewsList(getActivity(), ""+dateTime, lastUpdateTime, pageSize, pageNum, 2, newsType, 0, categoryId, 0, this);
			
		} else {
			pullRefreshList.onRefreshComplete();
		}
	}
	}
	

	/**
	 * Closes the progress dialog first on every outcome.
	 */
	@Override
	public void onGetResult(String url, String cmd,
			JSONObject jsonResult,int status) {
		DialogUtil.closeProgressDialog();
		// Any cmd other than "10041", a status of 1 or a null result is shown as a network
		// error.
		if (status==1||!cmd.equals("10041")||jsonResult==null) {
			ToastUtil.showToast(context, "网络连接出错，请重试...");
			newsAdapter.notifyDataSetChanged();
		} else {//获取动态
			
			CampusList list=new Gson().fromJson(jsonResult.toString(), CampusList.class);
			// A missing body keeps the current rows and ends the pull indicator.
			if(list==null||list.getItems()==null){
				newsAdapter.notifyDataSetChanged();
				pullRefreshList.onRefreshComplete();
				return;
			}
			Collection<CampusNews> items=list.getItems();
			//过滤掉状态为 2 的
			List<CampusNews> listlong = (List<CampusNews>) items;
			List<CampusNews> listLong = new ArrayList<CampusNews>();
			for (CampusNews star : listlong) {
				if(star.getStatus()==2)
					listLong.add(star);
			}
			items.removeAll(listLong);
			LogUtil.showLog("TopicDebug", "热门话题的大小=="+items.size());
			newsList.clear();
			newsList.addAll(items);
			
			// The first result sets loadState to 0, so the reload block below also runs in the
			// same call with the same items.
			if (loadState==-1) {
				newsAdapter.clearItems();
				newsAdapter.addItems((List<CampusNews>) items);
				newsAdapter.notifyDataSetChanged();
				loadState = 0;
			
			}
			if(loadState==0){
				newsAdapter.clearItems();
				newsAdapter.addItems((List<CampusNews>) items);
				newsAdapter.notifyDataSetChanged();
			}
			
			// Append mode adds the page after the existing rows; loadState stays 1 until a pull up
			// or refresh() sets 0.
			if (loadState == 1) {
				newsAdapter.addItems((List<CampusNews>) items);
				newsAdapter.notifyDataSetChanged();
			}
		}
		pullRefreshList.onRefreshComplete();
	}
	
	/**
	 * Only RESULT_OK results are handled. Request requestCodeDetail carries a type and the changed
	 * CampusNews under "bean", and a missing bean ends handling.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (resultCode == getActivity().RESULT_OK) {
			// 用于接提交过来的动态信息来刷新当前界面的数据
			if (requestCode == requestCodeDetail) {
				Bundle b = data.getExtras();
				int result = 0;// 1是删除 2 修改
				if (b.containsKey("type")) {
					result = b.getInt("type");
				}
				CampusNews bean = null;
				if (b.containsKey("bean")) {
					bean = (CampusNews) b.getSerializable("bean");
				}
				if (bean == null)
					return;
				// An edit replaces the first item with the same id in place; a delete removes the
				// first match.
				if (result == 2) {// 数据修改
					List<CampusNews> listBean = newsAdapter.getItems();
					for (int i = 0; i < listBean.size(); i++) {
						if (listBean.get(i).getId() == bean.getId()) {
							newsAdapter.getItems().set(i, bean);
							newsAdapter.notifyDataSetChanged();
							return;
						}
					}
				} else if (result == 1) {//删除
					for (CampusNews item : newsAdapter.getItems()) {
						if (item.getId() == bean.getId()) {
							newsAdapter.getItems().remove(item);
							newsAdapter.notifyDataSetChanged();
							// Leaving the loop right after the remove keeps the for-each iterator
							// from advancing over the list it has just changed.
							break;
						}
					}
				}
			} else if (requestCode == 999) {
				Bundle b = data.getExtras();
				cn.teltaren.xxt.bean.SquareBean news = null;
				if (b.containsKey("bean")) {
					news = (cn.teltaren.xxt.bean.SquareBean) b.getSerializable("bean");
				}
				if (news == null)
					return;
				List<CampusNews> listNewsBean = newsAdapter.getItems();
				boolean isFollow = false;
				for (int i = 0; i < listNewsBean.size(); i++) {
					CampusNews temp = listNewsBean.get(i);
					if (temp.getTopicCircle() != null
							&& temp.getTopicCircle().getId() == news.getId()) {
						listNewsBean.get(i).setTopicCircle(news);//更新广场信息
						isFollow = true;
					}
				}
				if (isFollow) {
					newsAdapter.notifyDataSetChanged();
				}
			}

		}

	}

	/** 点开一条热门话题（只在能打开详情的页面里） */
	class HotTopicItemClickListener implements android.widget.AdapterView.OnItemClickListener {
		private final GZHotToicHotFragment fragment;

		HotTopicItemClickListener(GZHotToicHotFragment fragment) {
			this.fragment = fragment;
		}

		/**
		 * Position 0 is skipped and the rest are shifted by one. Nothing happens unless the host
		 * is a CampusActivity, and requestCodeDetail is passed so the result comes back to
		 * onActivityResult under that code.
		 */
		@Override
		public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
			// 第 0 行是下拉刷新的头部
			if (position > 0 && fragment.getActivity() instanceof CampusActivity) {
				((CampusActivity) fragment.getActivity()).showDetail(fragment.newsAdapter.getItem(position - 1),
						requestCodeDetail);
			}
		}
	}

	/** 下拉取列表最后一条之后的，上拉重新加载第一页 */
	class HotTopicRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
		private final GZHotToicHotFragment fragment;

		HotTopicRefreshListener(GZHotToicHotFragment fragment) {
			this.fragment = fragment;
		}

		/**
		 * Append mode: fetch from the last item shown.
		 */
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			fragment.loadState = 1;
			fragment.loadNews(1);
		}

		/**
		 * Reload mode: replace the rows with page one.
		 */
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			fragment.loadState = 0;
			fragment.loadNews(1);
		}
	}
}
