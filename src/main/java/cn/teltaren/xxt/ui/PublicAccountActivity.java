/*
 * Shows public-account categories and the accounts in the selected category, and opens a chosen
 * account's introduction. Startup requests the categories. When that reply (cmd 10027) arrives,
 * the first category becomes current, its accounts are requested, and the categories are saved
 * through ContactsDao. The accounts reply (cmd 10028) is tagged with the current category, sorted
 * newest first and saved, then shown by posting to the handler, which refreshes the matching
 * adapter. Both requests report to the single onGetResult callback, so the two lists, the current
 * category and the progress dialog are state shared by those replies.
 */
package cn.teltaren.xxt.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.http.ResultCallback;
import cn.teltaren.ssp.json.FastJsonUtil;
import cn.teltaren.ssp.util.DialogUtil;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;
import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.adapter.DetailListAdapter;
import cn.teltaren.xxt.adapter.TypeListAdapter;
import cn.teltaren.xxt.bean.PublicCountDetailBean;
import cn.teltaren.xxt.bean.PublicCountDetailsList;
import cn.teltaren.xxt.bean.PublicCountTypeBean;
import cn.teltaren.xxt.bean.PublicCountTypeList;
import cn.teltaren.xxt.db.ContactsDao;
import cn.teltaren.xxt.api.contacts.ApiRequestManager;
import cn.teltaren.xxt.util.GlobalState;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PublicAccountActivity extends XXTBaseActivity implements OnClickListener,ResultCallback
{
	private PullToRefreshListView detailListView;
	Context context;
	TextView emptyText;

	/**
	 * The same list object given to detailAdapter; requestDetails clears it and replies refill it
	 * in place.
	 */
	ArrayList<PublicCountDetailsList> details = new ArrayList<PublicCountDetailsList>();
	/**
	 * Shared the same way with typeAdapter; requestTypes clears it before each request.
	 */
	ArrayList<PublicCountTypeList> types = new ArrayList<PublicCountTypeList>();
	/**
	 * Read only in onGetResult: the progress dialog closes when it is 0.
	 */
	int pageIndex = 0;

	/**
	 * Null until a category is tapped or the first category list arrives; onResume reloads
	 * accounts only once it is set.
	 */
	String currentTypeId = null;
	/**
	 * Set when a category row is tapped, and attached to each account row from later replies.
	 */
	private PublicCountTypeList currentType;
	
	TypeListAdapter typeAdapter;
	DetailListAdapter detailAdapter;

	/**
	 * Message 1 redraws the category list and message 2 redraws the account list. It is created in
	 * onCreate, so it runs on the main thread.
	 */
	private Handler handler;

	ListView typeListView;
	ListView detailList;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.public_account_activity);
		context = this;
		emptyText = (TextView) findViewById(R.id.nodata_tx);
		DialogUtil.showProgressDialog(context, "正在加载公众号类别列表...");
		initViews();
		loadInitialData();
	}

	private void initViews()
	{
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
					case 1:
						typeAdapter.notifyDataSetChanged();
						break;
					case 2:
						detailAdapter.notifyDataSetChanged();
						break;
					default:
						break;
				}
			}
		};
		((ImageView)findViewById(R.id.public_back_image)).setOnClickListener(this);
		typeListView = (ListView) findViewById(R.id.contacts_public_account_type_list_id);
		typeListView.setAdapter(typeAdapter = new TypeListAdapter(context, types));
		typeListView.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Highlights the tapped row, then makes it current and reloads its accounts with a
				// progress dialog.
				typeAdapter.setCurrentSelect(position);
				typeAdapter.notifyDataSetChanged();
				currentType = (PublicCountTypeList) typeAdapter.getItem(position);
				currentTypeId = String.valueOf(currentType.getId());
				loadDetails();
			}
		});

		detailListView = (PullToRefreshListView) findViewById(R.id.contacts_public_account_details_list_id);
		// Both pull directions run the same full reload of the current category rather than
		// fetching another page.
		detailListView.setMode(PullToRefreshBase.Mode.BOTH);
		detailListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
		{
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView)
			{
				requestDetails(currentTypeId);
			}
		});
		detailList = detailListView.getRefreshableView();
		detailList.setAdapter(detailAdapter = new DetailListAdapter(context, details));
		detailList.setOnItemClickListener(new OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent();
				intent.setClass(PublicAccountActivity.this, PublicAccountIntroduceActivity.class);
				// Positions are offset by one from the details list, so row position 1 maps to
				// index 0.
				intent.putExtra("data", (Serializable) details.get(position - 1));
				// The same account is also stored in GlobalState alongside the intent extra.
				GlobalState.publicAccount = details.get(position - 1);
				// Passes the title view's horizontal text scale factor under the key textSize.
				intent.putExtra("textSize", ((TextView)view.findViewById(R.id.contacts_public_account_details_title)).getTextScaleX());
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// On the first resume no category is set yet, so loading stays with the startup request;
		// on later resumes the current category is refreshed.
		if (currentTypeId != null)
		{
			loadDetails();
		}
	}

	private void loadInitialData()
	{
		requestTypes();
	}

	final void loadDetails()
	{
		DialogUtil.showProgressDialog(context, "正在加载公众号列表...");
		requestDetails(currentTypeId);
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.public_back_image)
		{
			finish();
		}
	}

	private void notifyTypesLoaded(List<PublicCountTypeList> list)
	{
		handler.sendEmptyMessage(1);
	}

	private void notifyDetailsLoaded(List<PublicCountDetailsList> list)
	{
		// Callers pass details itself, so this keeps the same object the adapter holds.
		details = (ArrayList<PublicCountDetailsList>) list;
		handler.sendEmptyMessage(2);
	}

	private void requestTypes()
	{
		types.clear();
		ApiRequestManager.getInstance(this).requestPublicTypes("0", this);
	}

	private void requestDetails(String typeId)
	{
		details.clear();
		ApiRequestManager.getInstance(this).requestPublicDetails(typeId, 2, 100, 0L, this);
	}

	@Override
	public void onGetResult(String url, String params, JSONObject result, int code)
	{
		// Any code other than 1 stops the refresh animation and, while pageIndex is 0, closes the
		// progress dialog, including for failed replies.
		if (code == 1)	// 正在请求
			return;
		else
		{
			detailListView.onRefreshComplete();
			if (pageIndex == 0)
				DialogUtil.closeProgressDialog();
		}
		try
		{
			// Replies with cmd -1 or a non-zero code are dropped once the spinners stop; cmd then
			// picks which list to fill.
			if (result != null && result.getInt("cmd") != -1)
			{
				if (code != 0)
				{
					return;
				}

				switch (result.getInt("cmd"))
				{
					case 10027:	// 公众号类别
						PublicCountTypeBean typeBean = FastJsonUtil.parseObject(result.toString(), PublicCountTypeBean.class);
						if (typeBean != null && typeBean.getItems() != null)
						{
							for (PublicCountTypeList type : typeBean.getItems())
							{
								types.add(type);
							}
							if (types != null && types.size() > 0)
							{
								// The first category becomes current, so its accounts load right
								// away.
								currentTypeId = String.valueOf(types.get(0).getId());
							}

							// Runs even when no categories came back; currentTypeId then keeps its
							// earlier value, possibly null.
							loadDetails();
							
							try
							{
								// The adapter is notified only after the save succeeds; an
								// SQLException leaves the list filled but not redrawn.
								ContactsDao.getInstance(context).savePublicTypes(types);
								notifyTypesLoaded(types);
							}
							catch (SQLException e)
							{
								e.printStackTrace();
							}
						}
						break;
					case 10028:	// 公众号列表
						PublicCountDetailBean detailBean = FastJsonUtil.parseObject(result.toString(), PublicCountDetailBean.class);
						if (detailBean != null && detailBean.getItems() != null)
						{
							for (PublicCountDetailsList detail : detailBean.getItems())
							{
								// Each row is tagged with whichever category was last tapped.
								detail.setmPublicCountTypeList(currentType);
								details.add(detail);
							}
						
							//排序 根据日期
							if (details != null && details.size() > 0) {
								Collections.sort(details, new DateComparator());
							}
						
							try
							{
								ContactsDao.getInstance(context).savePublicDetails(details);
								// As with categories, the redraw is posted only if saving to
								// ContactsDao succeeds.
								notifyDetailsLoaded(details);
							}
							catch (SQLException e)
							{
								e.printStackTrace();
							}
						}
						break;
					default:
						break;
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Orders accounts by numeric getDt, newest first: dt 200 sorts before 100, and equal values
	 * return 0. A non-numeric dt throws NumberFormatException out of the sort, and onGetResult
	 * catches only JSONException.
	 */
	private class DateComparator implements Comparator {

		@Override
		public int compare(Object o1, Object o2) {
			return compareDate((PublicCountDetailsList) o1, (PublicCountDetailsList) o2);
		}

		public int compareDate(PublicCountDetailsList firstDate, PublicCountDetailsList secondDate) {

			if(Long.parseLong(firstDate.getDt())<Long.parseLong(secondDate.getDt())) {
				return 1;
			}
			if(Long.parseLong(firstDate.getDt())==Long.parseLong(secondDate.getDt())) {
				return 0;
			}
			return -1;
		}
	}
}
