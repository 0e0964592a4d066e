/*
 * Shows a list of message notifications of one type: it first fills the list from the local
 * database, then asks the server for the latest page and replaces the list with the reply. The
 * database query runs on a background task and hands its rows to mHandler, whose handler adds them
 * and starts the network request through refreshData. Server replies arrive in onGetResult, which
 * passes matching ones to setData; setData sorts the items, swaps them into mNotifyListBeanlist,
 * updates the adapter and rewrites the database copy. mNotifyListBeanlist is the one list shared
 * by the handler, setData, the database insert task and the copy dialog.
 */
package cn.teltaren.xxt.msgnotify.ui.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.http.ResultCallback;
import common.app.base.util.json.JsonParser;
import cn.teltaren.ssp.util.DialogUtil;
import cn.teltaren.ssp.xxtUitl.ui.UIUtil;
import cn.teltaren.xxt.bean.NotifyList;
import cn.teltaren.xxt.bean.NotifyListBean;
import cn.teltaren.xxt.db.MsgNoticeDBHelper;
import cn.teltaren.xxt.http.notice.MsgNotifyRequestApi;
import cn.teltaren.xxt.msgnotify.adapter.TeacherMsgNotifyListAdapter;
import cn.teltaren.xxt.msgnotify.ui.TeacherMsgNotifyDetailActivity;
import cn.teltaren.ssp.util.LogUtil;
import cn.teltaren.xxt.ui.XXTBaseActivity;
import cn.teltaren.xxt.ui.XXTBaseFragment;

import async.task.BackgroundTask;
import async.task.TaskExecutor;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import cn.teltaren.xxt.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgnotifyFragment extends XXTBaseFragment implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ResultCallback {
	Activity mContext;
	ListView pullListView = null;
	private LayoutInflater inflater;
	private View mview;
	private TextView mnodata_textview;

	/**
	 * Stays -1 until refreshData sets it to 1, and setData clears the list only when it is 1, so
	 * every response to refreshData replaces the list instead of appending to it.
	 */
	private int pullflag = -1;

	/**
	 * 长按复制时选中条目的位置
	 */
	private int onSelectPos = -1;
	TeacherMsgNotifyListAdapter mMsgNotifyListAdapter;
	private String teacherId;
	/**
	 * Chooses which rows are read and deleted in the database, which type the server is asked for,
	 * and is passed on to the adapter and the detail screen.
	 */
	int msgNotifyType = 1;
	ArrayList<NotifyListBean> mNotifyListBeanlist = new ArrayList<NotifyListBean>();
	private String notiDt = "0";
	/**
	 * A Handler built with no looper binds to the thread that creates the fragment, so
	 * handleMessage runs there and can touch the ListView even though the database query posts
	 * from a background task.
	 */
	Handler mHandler = new Handler() {

		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_LIST_VIEW:
				List<NotifyListBean> list = (List<NotifyListBean>) msg.obj;
				if (list != null && list.size() > 0) {
					// The list may be null if the database query threw, so null and empty results
					// add nothing but still go on to the network refresh.
					mNotifyListBeanlist.addAll(list);
					LogUtil.d(MsgnotifyFragment.this, "query data, list size = " + list.size());
				}
				refreshData();
				if (mNotifyListBeanlist.size() != 0) {
					// The adapter is created only once, on the first non-empty data, and is
					// refreshed in place after that; setData follows the same pattern.
					if (mMsgNotifyListAdapter == null) {
						mMsgNotifyListAdapter = new TeacherMsgNotifyListAdapter(
								mContext, mNotifyListBeanlist, msgNotifyType);
						pullListView.setAdapter(mMsgNotifyListAdapter);
					} else {
						mMsgNotifyListAdapter.notifyDataSetChanged();
					}
					UIUtil.setListViewHeightBasedOnChildren(pullListView);
				}
				break;
			}
		};
	};

	public static MsgnotifyFragment newInstance(String str) {
		MsgnotifyFragment instance = new MsgnotifyFragment();
		Bundle para = new Bundle();
		para.putString("hello", str);
		instance.setArguments(para);
		return instance;
	}

	/**
	 * 数据库查询完成后更新列表的消息标志
	 */
	private static final int UPDATE_LIST_VIEW = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Returns the view already built in onCreate.
		return mview;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.d(this, "onCreate");
		mContext = getActivity();
		inflater = LayoutInflater.from(mContext);
		// The view is inflated here instead of in onCreateView, so initView, the listeners and the
		// database load are all set up before the view is attached.
		mview = inflater.inflate(R.layout.fragment_msgnotify, null);
		XXTBaseActivity.sAllActivitys.add(getActivity());
		ViewGroup parent = (ViewGroup) mview.getParent();
		if (parent != null) {
			parent.removeAllViewsInLayout();
		}
		LogUtil.d(this, "ocCreateView");
		initView(mview);
		initListener();
		initdata();

	}

	private void initListener() {
		pullListView.setOnItemClickListener(this);
		pullListView.setOnItemLongClickListener(this);
	}

	private void initView(View mview) {
		pullListView = (ListView) mview.findViewById(R.id.jx_notify_listview);
	}

	private void initdata() {
		BackgroundTask task = new BackgroundTask("queryMsgNoticeTask") {
			// Runs off the UI thread; the query result goes back through mHandler and never
			// touches views directly.
			public void doTask(Object v) {
				List<NotifyListBean> list = null;
				try {
					list = MsgNoticeDBHelper.getInstance()
							.queryMsgNoticeListBean(msgNotifyType);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				Message msg = mHandler.obtainMessage(UPDATE_LIST_VIEW);
				msg.obj = list;
				mHandler.sendMessage(msg);
			}
		};
		TaskExecutor.getInstance().execute(task);
	}

	public void refreshData() {
		DialogUtil.showProgressDialog(mContext, "正在加载...");
		pullflag = 1;
		// The reply comes back through onGetResult on this fragment, which closes the progress
		// dialog opened above.
		MsgNotifyRequestApi.getInstance().GetMsgNotifyList(mContext, 0, 1, 10,
				msgNotifyType, teacherId, notiDt, this);
		LogUtil.d(this, "getData refresh ");
	}

	/**
	 * 从网络获取数据之后，将数据插入数据库
	 */
	private void insertData2DB() {
		BackgroundTask task = new BackgroundTask("insertMsgNotifyData2DB") {
			public void doTask(Object v) {
				try {
					// The old rows of this type are deleted before the insert so the table holds
					// only the current list; if the delete fails the insert still runs.
					MsgNoticeDBHelper.getInstance().delAllData(msgNotifyType);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				try {
					MsgNoticeDBHelper.getInstance().insertMsgNoticeListBean(
							mNotifyListBeanlist, msgNotifyType);
					LogUtil.d(MsgnotifyFragment.this,
							"insert db list size : " + mNotifyListBeanlist.size());
				} catch (SQLException e) {
					LogUtil.d(MsgnotifyFragment.this, "insert db err: " + e.toString());
					e.printStackTrace();
				}
			}
		};
		TaskExecutor.getInstance().execute(task);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
		NotifyListBean item = mMsgNotifyListAdapter.getItem(pos);
		if (item != null) {
			Intent intent = new Intent();
			intent.setClass(mContext, TeacherMsgNotifyDetailActivity.class);
			intent.putExtra("java_bean", item);
			intent.putExtra("msgNotifyType", msgNotifyType);
			// Started through the host activity with request code 1, so the result is delivered to
			// the activity, not to this fragment.
			getActivity().startActivityForResult(intent, 1);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		CopyDialog(position);
		// Returning false reports the long click as not consumed.
		return false;
	}

	/**
	 * 长按复制对话框
	 */
	private void CopyDialog(int arg3) {
		// Stores the long-pressed position so the dialog's button handler can read it later in
		// copyContent.
		onSelectPos = arg3;
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
		alertDialog.setPositiveButton("复制",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						copyContent();
					}
				});

		alertDialog.create().show();
	}

	/**
	 * 长按复制通知内容
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	final void copyContent() {
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB) {
			/**
			 * class android.content.ClipboardManager
			 * 在API level 11时被android.content.ClipboardManager替
			 * 代，以支持更复杂的数据(如文本以外的剪切数据)
			 * 注意，如果要支持Android 3.0设别以下的版本（即API level <11），
			 * 则不能使用android.content.ClipboardManager, 应使用已弃用的
			 * class android.text.ClipboardManager
			 */
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) mContext
					.getSystemService(Context.CLIPBOARD_SERVICE);
			// The list index is one less than the position, so the position must be at least 1 and
			// index position - 1 must exist: position 3 copies element 2 only when the list has at
			// least 3 items.
			if (mNotifyListBeanlist.size() > onSelectPos - 1 && onSelectPos >= 1) {
				clipboard.setText(mNotifyListBeanlist.get(onSelectPos - 1)
						.getContent());
				Toast.makeText(mContext, "通知内容成功复制到粘贴板", Toast.LENGTH_SHORT).show();
			}
		} else if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.HONEYCOMB) {
			/**
			 * class android.text.ClipboardManager It has been deprecated by
			 * {@link class android.content.ClipboardManager} in API level 11
			 */
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) mContext
					.getSystemService(Context.CLIPBOARD_SERVICE);
			// Uses the same position-to-index rule as the branch above.
			if (mNotifyListBeanlist.size() > onSelectPos - 1 && onSelectPos >= 1) {
				clipboard.setText(mNotifyListBeanlist.get(onSelectPos - 1)
						.getContent());
				Toast.makeText(mContext, "通知内容成功复制到粘贴板", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onGetResult(String url, String cmd,
			JSONObject data, int status) {

		DialogUtil.closeProgressDialog();
		// Only status 0 with state 1 and cmd "100105" updates the list. The progress
		// dialog is closed first, for every response.
		if (status == 0) {
			try {
				if (data.getInt("state") == 1) {
					if ("100105".equals(cmd)) {
						setData(data, pullflag);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	public void setData(JSONObject data, int pullflag) {
		// Parses the whole reply into a NotifyList and takes its item list.
		NotifyList list = JsonParser.parseObject(data.toString(),
				NotifyList.class);
		List<NotifyListBean> itemlist = list.getItems();
		// An empty or missing item list returns early, so the shown list and the database copy
		// stay as they were.
		if (itemlist == null || itemlist.size() == 0) {
			LogUtil.i(this, "No beans!");
			return;
		}
		// Sorting before the merge makes each batch run newest first; items already kept from
		// earlier batches are not sorted again.
		Collections.sort(itemlist, new DateComparator());

		if (pullflag == 1) {// 从上往下拉，下拉刷新
			mNotifyListBeanlist.clear();
		}
		mNotifyListBeanlist.addAll(itemlist);
		// The adapter update and the database rewrite happen only when the list has items, so an
		// empty list never wipes the table.
		if (mNotifyListBeanlist.size() != 0) {
			if (mMsgNotifyListAdapter == null) {
				mMsgNotifyListAdapter = new TeacherMsgNotifyListAdapter(mContext,
						mNotifyListBeanlist, msgNotifyType);
				pullListView.setAdapter(mMsgNotifyListAdapter);
			} else {
				mMsgNotifyListAdapter.notifyDataSetChanged();
			}
			UIUtil.setListViewHeightBasedOnChildren(pullListView);
			// Saves the merged in-memory list, so the next database load starts from it.
			insertData2DB();
		}
	}

	/**
	 * 每次拉取数据都会进行比较，确保列表是按照时间降序排列的
	 */
	private class DateComparator implements Comparator<NotifyListBean> {

		@Override
		public int compare(NotifyListBean o1, NotifyListBean o2) {
			// This sorts newest first. The comparator never returns 0; equal timestamps give -1 in
			// both directions.
			return o1.getDt() < o2.getDt() ? 1
					: -1;
		}

	}

	/**
	 * After setData has sorted a batch in, the last element is the one with the smallest dt; the
	 * method returns null when the list is empty.
	 */
	public NotifyListBean getLastBean() {
		if (mNotifyListBeanlist.size() == 0) {
			return null;
		}
		return mNotifyListBeanlist.get(mNotifyListBeanlist.size() - 1);

	}

	public void refreshHeight(int visible) {
		// Returns early before the view exists or while there is nothing to measure.
		if (pullListView == null || mNotifyListBeanlist.size() == 0) {
			return;
		}
		pullListView.setVisibility(visible);
		// Measures the list again after the visibility change.
		UIUtil.setListViewHeightBasedOnChildren(pullListView);

	}
}
