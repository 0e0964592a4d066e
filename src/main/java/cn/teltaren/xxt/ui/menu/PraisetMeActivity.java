/*
 * Shows the comments and praises addressed to the current user in a pull-to-refresh list, newest
 * first, and opens a photo's details when a row is tapped. Every load, whether initial or from
 * either pull direction, goes through getData. The reply arrives in onGetResult, which replaces
 * dataList with the returned items. The updata field, set by the pull listeners before they
 * request, tells onGetResult how to refill the adapter, and the title shows the resulting count.
 */
package cn.teltaren.xxt.ui.menu;

import android.app.Activity;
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
import cn.teltaren.xxt.adapter.MenuPraiseAdapter;
import cn.teltaren.xxt.bean.CommentAndPraiseMe;
import cn.teltaren.xxt.bean.CommentAndPraiseMeList;
import cn.teltaren.xxt.http.classalbum.ClassAlbumRequestApi;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.ui.ClassAlbumActivity;
import cn.teltaren.xxt.ui.PhotoDetailsActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class PraisetMeActivity extends BaseActivity implements ResultCallback {

	/**
	 * Holds the items of the latest successful reply; onGetResult clears it before each refill.
	 */
	private final List<CommentAndPraiseMe> dataList = new ArrayList<CommentAndPraiseMe>();
	private PullToRefreshListView pullListView;
	private ListView listView;
	private MenuPraiseAdapter adapter;
	private Activity aContext;
	/**
	 * Stays 0 until the first pull. It becomes 1 after a pull-down and -1 after a pull-up, and
	 * onGetResult reads it to choose how the adapter is refilled.
	 */
	private  int updata=0;

	/**
	 * User type 1 takes its class id from ClassAlbumActivity.CLASSIDCLUMP, and types 2 and 3 take
	 * it from the role. Any other type sends no request, so the refresh indicator is never
	 * completed.
	 */
	private void getData(int operation, String time, int size) {
		if (role.getUserType() == 1) {
				ClassAlbumRequestApi.getInstance().albumCommentAndPraiseList(this, 2, operation,
						time, size,ClassAlbumActivity.CLASSIDCLUMP, this);
		} else if (role.getUserType() == 2 || role.getUserType() == 3) {
				ClassAlbumRequestApi.getInstance().albumCommentAndPraiseList(this, 2, operation,
						time, size, role.getClassId(), this);
		}
	}

	private void initview() {
		aContext = this;
		pullListView = (PullToRefreshListView) findViewById(R.id.praise_listview);
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-down always asks for the first 10 items with operation 2, whether or not
				// items are already shown.
				updata=1;
				if (PraisetMeActivity.this.dataList.size() > 0) {
					getData(2,"0", 10);
				} else {
					getData(2,"0", 10);
				}

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-up widens the request instead of paging. With 10 rows shown it asks for
				// 20 from the start, so the reply replaces the whole list.
				updata=-1;
				if (PraisetMeActivity.this.dataList.size() > 0) {
					getData(1,"0", adapter.getCount() + 10);
				} else {
					getData(1,"0", 10);
				}
			}
		});
		
		listView = pullListView.getRefreshableView();
		pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Shifts the list position down by one before indexing dataList, so the row at
				// position 1 opens the first item.
				CommentAndPraiseMe item = dataList.get(position - 1);
				Bundle bundle = new Bundle();
				bundle.putString("thumb", item.getThumb());
				bundle.putInt("photo_type", 3);
				bundle.putLong("id", item.getPhotoId());
				IntentHelper.startActivityWithBundle(PraisetMeActivity.this, PhotoDetailsActivity.class, bundle);

		}
		});
		

	}

	@Override
	protected void findWidgets() {
		initview();
	}

	@Override
	protected int getLayout() {
		return R.layout.praise_me;
	}

	@Override
	protected void initComponent() {
		normalTitleBar("赞我的 (0)");
		getData(1,"0", 10);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onGetResult(String url, String cmd, JSONObject data, int state) {
		// The progress dialog and the refresh indicator are cleared first, so they stop on every
		// outcome.
		ProgressDialogHelper.dismissProgress();
		pullListView.onRefreshComplete();
		List<CommentAndPraiseMe> tmp = new ArrayList<CommentAndPraiseMe>();
		try {
			if (state == 0 && null != data) {
				CommentAndPraiseMeList list = JsonParser.parseObject(data.toString(), CommentAndPraiseMeList.class);
				dataList.clear();
				if (list != null && list.getItems() != null) {
					for (CommentAndPraiseMe l : list.getItems()) {
						dataList.add(l);
						tmp.add(l);
					}
				}
				// An empty result swaps the whole content area for an empty-state view. It returns
				// before the title or the adapter are touched.
				if (dataList.size() == 0) {
					base_content.removeAllViews();
					base_content.addView(UiUtil.createEmptyView(PraisetMeActivity.this, R.drawable.zan, "暂无点赞"));
					return;
				}
				Collections.sort(dataList, new DateComparator());

				// The first non-empty reply creates the adapter whatever updata holds. After that,
				// a pull-down clears the adapter and refills it through appendToTopList, and a
				// pull-up through appendToList.
				if (adapter == null) {
					adapter = new MenuPraiseAdapter(aContext);
					adapter.appendToList(dataList);
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();

				} else if (updata == 1) {
					adapter.clear();
					adapter.appendToTopList(dataList);
					adapter.notifyDataSetChanged();
				} else if (updata == -1) {
					adapter.clear();
					adapter.appendToList(dataList);
					adapter.notifyDataSetChanged();
				}
			
				int count = dataList.size();
				normalTitleBar("赞我的" + "(" + count + ")");

			} else {
				ToastUtil.show(aContext, "请求失败!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Orders items by dt parsed as a long, larger values first. A dt that is not a number throws,
	 * and the catch in onGetResult absorbs it.
	 */
	private class DateComparator implements Comparator<CommentAndPraiseMe> {
		@Override
		public int compare(CommentAndPraiseMe object1, CommentAndPraiseMe object2) {
			if (Long.parseLong(object1.getDt()) < Long.parseLong(object2.getDt())) {
				return 1;
			}
			return -1;
		}
	}
}
