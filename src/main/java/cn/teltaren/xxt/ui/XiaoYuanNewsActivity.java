/*
 * Lists news items in a pull-to-refresh list and opens a detail page when one is tapped. onCreate
 * shows a loading dialog and fetches the first page through ApiClient. Pulling down fetches again
 * from "0"; pulling up asks for items after the last loaded item's dt value. loadState records
 * which of these requests is pending, and onGetResult reads it to replace or append the adapter's
 * items when the reply arrives.
 */
package cn.teltaren.xxt.ui;

import cn.teltaren.xxt.R;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;

import app.http.ResultCallback;
import cn.teltaren.ssp.json.FastJsonUtil;
import cn.teltaren.ssp.util.DialogUtil;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import cn.teltaren.xxt.adapter.NewsListAdapter;
import cn.teltaren.xxt.bean.NewsMainItemBean;
import cn.teltaren.xxt.bean.NewsMainItemList;
import cn.teltaren.xxt.request.news.ApiClient;
import cn.teltaren.xxt.util.Navigator;
import cn.teltaren.xxt.util.PrefKeys;

import java.util.ArrayList;
import java.util.Comparator;

import org.json.JSONObject;

/**
 * 
 * 新闻列表
 * */
public class XiaoYuanNewsActivity extends XXTBaseActivity implements OnClickListener, ResultCallback {
	private ImageView backImage;
	private PullToRefreshListView refreshListView;
	private ListView listView;
	private NewsListAdapter adapter;
	private ArrayList<NewsMainItemBean> newsItems = new ArrayList<NewsMainItemBean>();
	private String startId = "0";
	/**
	 * -1 means first load, 0 pull-down and 1 pull-up. It is set before loadNews and read again in
	 * onGetResult.
	 */
	int loadState = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This has to come before setContentView, since a window feature cannot be requested after
		// the content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		this.setContentView(R.layout.xiaoyuan_messlist);
		mContext = this;
		initViews();
		 loadNews();
	}

	private void initViews() {

		backImage = (ImageView) findViewById(R.id.back_image);
		backImage.setOnClickListener(this);
		// The dialog opens before the first request and is closed in onGetResult whatever the
		// response code is.
		DialogUtil.showProgressDialog(mContext, "正在加载中...");
		refreshListView = (PullToRefreshListView) findViewById(R.id.news_main_refresh_id);
		// BOTH enables the pull-down and pull-up gestures that are handled just below.
		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		refreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadState = 0;
				loadNews();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadState = 1;
				loadNews();
			}

		});
		listView = refreshListView.getRefreshableView();
		adapter = new NewsListAdapter(mContext, newsItems);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NewsMainItemBean item = (NewsMainItemBean) parent.getItemAtPosition(position);
				openNewsDetail(item);
			}
		});
	}

	/**
	 * The first load and pull-down send the same request, with "0" as the start value. Pull-up
	 * replaces "0" with the dt of the adapter's last item.
	 */
	final void loadNews() {
		if (loadState == -1) {
			ApiClient.getInstance(mContext).requestNews(this, "0", "4");
		} else if (loadState == 0) {
			ApiClient.getInstance(mContext).requestNews(this, "0", "4");
		} else if (loadState == 1) {
			// With no items there is no cursor, so pull-up sends no request and the refresh
			// spinner is closed here.
			if (adapter.getCount() > 0) {
				ApiClient.getInstance(mContext).requestNews(this, adapter.getItem(adapter.getCount() - 1).getDt(), "4");
			} else {
				refreshListView.onRefreshComplete();
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.back_image) {
			// Only for user id 112 is a page opened through Navigator before this activity
			// finishes.
			if (role.getUserId() == 112) {
				Navigator.openPage(this, PrefKeys.PAGE_KEY);
			}
			this.finish();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	

	@Override
	public void onGetResult(String modelName, String action, JSONObject jsonObject, int responseCode) {
		// The spinner and the loading dialog are stopped before the code check, so a failed request
		// also ends the pull gesture and the first load.
		refreshListView.onRefreshComplete();
		DialogUtil.closeProgressDialog();
		if (responseCode == 0) {
			// The reply object is turned back into a string and parsed into NewsMainItemList. A
			// null result or a null item list leaves the adapter untouched.
			NewsMainItemList items = FastJsonUtil.parseObject(jsonObject.toString(), NewsMainItemList.class);
			if (items != null && items.getItems() != null) {
				ArrayList<NewsMainItemBean> newsBeans = items.getItems();
				// Copied into a new list, so the adapter is given this list rather than the parsed
				// one.
				ArrayList<NewsMainItemBean> newsResults = new ArrayList<NewsMainItemBean>();
				for (NewsMainItemBean newsBean : newsBeans) {
					
						newsResults.add(newsBean);
					
				}

				// The first load and pull-down replace the contents, and pull-up appends. Example:
				// with 10 shown and 5 returned by pull-up, 15 are shown and loadState goes back to
				// -1.
				if (loadState == 0) {
					adapter.clear();
					newsItems = newsResults;
					adapter.addItems(newsItems);
				} else if (loadState == -1) {
					adapter.clear();
					newsItems = newsResults;
					adapter.addItems(newsItems);
					loadState = -1;
				} else if (loadState == 1) {
					adapter.addItems(newsResults);
					loadState = -1;
				}
				adapter.notifyDataSetChanged();
			}

		}
	}
    private class DateComparator implements Comparator {

        @Override
        public int compare(Object arg0, Object arg1) {

            return this.compareDates((NewsMainItemBean) arg0, (NewsMainItemBean) arg1);
        }

        public int compareDates(NewsMainItemBean date1, NewsMainItemBean date2) {
            if (Long.parseLong(date1.getDt()) > Long.parseLong(date2.getDt())) {
                return 1;
            } else {
                return -1;
            }
        }

    }

    /**
     * Passes the item's url, title, id and comment count as extras, with type 1. REORDER_TO_FRONT
     * brings an existing detail instance to the front instead of stacking a new one.
     */
    final void openNewsDetail(NewsMainItemBean items) {
        Intent intent = new Intent(mContext, XiaoYuanNewsDetailsActivity.class);
        intent.putExtra("url", items.getUrl());
        intent.putExtra("type", 1);
        intent.putExtra("title", items.getTitle());
        intent.putExtra("id", items.getId());
        intent.putExtra("count", items.getComments());
        intent.putExtra("ishideshard", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        mContext.startActivity(intent);
    }
}
