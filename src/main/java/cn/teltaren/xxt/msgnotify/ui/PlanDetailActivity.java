/*
 * Shows the detail of one plan notice and lets the reader confirm it. findWidgets requests the
 * detail using the msgId and msgNotifyType read from the intent. Every response arrives in
 * onGetResult, which checks the state and then branches on the request code. "100112" stores the
 * first plan and posts MSG_INIT_DETAIL, so initData fills the views and starts the
 * unconfirmed-parent list. "100114" adds one page of that list, and "100113" is the confirm
 * result, which closes the screen with RESULT_OK. initData, getData and onClick all read plan, so
 * they depend on a detail response having set it first.
 */
package cn.teltaren.xxt.msgnotify.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.http.ResultCallback;
import core.app.base.util.image.ImageOptions;
import common.app.base.util.json.JsonParser;
import app.text.time.DateFormatUtil;
import app.ui.dialog.ClickThrottle;
import app.ui.dialog.ProgressDialogHelper;
import app.ui.dialog.ToastUtil;
import app.navigation.ActivityNames;
import app.navigation.ActivityNavigator;
import app.navigation.IntentHelper;
import app.statistics.StatisticsUploader;

import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;
import cn.teltaren.widget.pulltorefresh.PullToRefreshScrollView;
import cn.teltaren.xxt.adapter.XXTWrapBaseAdapter;
import cn.teltaren.xxt.bean.BackPlanList1;
import cn.teltaren.xxt.bean.ComebackPlan;
import cn.teltaren.xxt.bean.ContactsInformation;
import cn.teltaren.xxt.bean.FileAddress;
import cn.teltaren.xxt.bean.Image;
import cn.teltaren.xxt.bean.NotifyPersonBean;
import cn.teltaren.xxt.bean.NotifyPersonList;
import cn.teltaren.xxt.http.notice.MsgNotifyRequestApi;
import cn.teltaren.xxt.listener.ChatButtonOnClickListener;
import cn.teltaren.xxt.listener.PhoneButtonOnClickListener;
import cn.teltaren.xxt.msgnotify.adapter.TeacherMsgNotifyUnconfirmListAdapter;
import cn.teltaren.xxt.service.DownloadFileService;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.view.CopyPopupWindow;
import cn.teltaren.xxt.view.NoScrollListView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cn.teltaren.xxt.R;

import org.json.JSONException;
import org.json.JSONObject;

public class PlanDetailActivity extends BaseActivity implements ResultCallback, View.OnClickListener {
	/**
	 * 获取到当前系统的SDcard的状态
	 */
	private boolean hasSDCard = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	private ComebackPlan plan;

	private TextView classTitle;

	private TextView content;

	private LinearLayout linearlayout;

	private PullToRefreshScrollView refreshView;

	private Button mBtnConfirm;

	/**
	 * getData reads this to choose the page, and the "100114" branch of onGetResult reads it to
	 * decide whether to clear the list before appending.
	 */
	private int pullType = 1; // 1：下拉，2：上拉

	private NoScrollListView mListView;
	private TextView mTvHint;

	private TeacherMsgNotifyUnconfirmListAdapter mTeacherMsgNotifyUnconfirmListAdapter;

	private LinearLayout detailLayout;

	/**
	 * GridView
	 */
	private GridView imgGridView;
	private GridView documentGridView;
	private TextView time;
	private ImageAdapter imageAdapter;
	private DocumentAdapter documentAdapter;

	/**
	 * Filled from the intent "msgId" extra in getIntentData, with 0 when the extra is absent; it
	 * is sent with the detail request.
	 */
	private long msgId = 0l;
	/**
	 * Read from the "msgNotifyType" extra and defaults to 1; a value of 2 hides the confirm button
	 * in initData.
	 */
	private int msgNotifyType = 0;
	/**
	 * Zero-based page counter; the request sends pageIndex + 1, so page numbers on the wire start
	 * at 1.
	 */
	private int pageIndex = 0;
	/**
	 * Changed in place (cleared and appended) rather than replaced; the unconfirmed-list adapter
	 * is built with this instance and refreshed through updateNotifyUnconfirmList.
	 */
	private ArrayList<NotifyPersonBean> mNotifyPersonBeanlist = new ArrayList<NotifyPersonBean>();
	public static final int MSG_NOTIFY_SEND_MESSAGE = 0x01;
	public static final int MSG_NOTIFY_PHONE_CALL = 0x02;
	public static final int MSG_INIT_DETAIL = 0x03;

	/**
	 * A Handler built without a Looper binds to the looper of the constructing thread, so these
	 * cases run on the activity's main thread.
	 */
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_NOTIFY_SEND_MESSAGE:
				// msg.obj must hold a NotifyPersonBean here, otherwise the cast throws.
				NotifyPersonBean notifyPersonBean = (NotifyPersonBean) msg.obj;
				ContactsInformation contactsInformation = getContactsInformation(notifyPersonBean);
				ChatButtonOnClickListener.chatBtOnClickCallBack(PlanDetailActivity.this, contactsInformation);
				break;
			case MSG_NOTIFY_PHONE_CALL:
				NotifyPersonBean notifyPersonBean2 = (NotifyPersonBean) msg.obj;
				ContactsInformation contactsInformation2 = getContactsInformation(notifyPersonBean2);
				PhoneButtonOnClickListener.phoneBtOnClickCallBack(PlanDetailActivity.this, contactsInformation2);
				break;
			// Posted by onGetResult after a detail response, so the views are filled in a later
			// message rather than inside the callback.
			case MSG_INIT_DETAIL:

				initData();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Converts a list entry into the contact form used by the chat and phone helpers. userId and
	 * userType share one try block, so a non-numeric id also leaves the type unset, and the
	 * failure is swallowed. Name, thumbnail and phone are always copied.
	 */
	private ContactsInformation getContactsInformation(NotifyPersonBean notifyPersonBean) {
		ContactsInformation contactsInformation = new ContactsInformation();
		try {
			contactsInformation.setId(Long.parseLong(notifyPersonBean.getUserId()));
			contactsInformation.setType(Integer.parseInt(notifyPersonBean.getUserType()));
		} catch (Exception e) {
		}

		contactsInformation.setName(notifyPersonBean.getUser());
		contactsInformation.setAvatarThumb(notifyPersonBean.getUserThumb());
		contactsInformation.setPhone(notifyPersonBean.getPhone());
		return contactsInformation;
	}

	@Override
	public void back(View v) {
		// Cancels requests registered for this context before the base class handles the back
		// action.
		MsgNotifyRequestApi.getInstance().CancelRequest(mContext);
		super.back(v);
	};

	/**
	 * A pull-up (pullType 2) moves to the next page and a pull-down resets to the first. For
	 * example, the first load requests page 1, a pull-up then requests page 2, and a pull-down
	 * requests page 1 again. Each request asks for 10 entries.
	 */
	private void getData() {

		// 初始化数据
		if (pullType == 2) {
			// 加载更多
			pageIndex++;

		} else {
			// 刷新
			pageIndex = 0;

		}
		MsgNotifyRequestApi.getInstance().getUnConfirmParentList(this, (int) plan.getMsgId(), 2, plan.getDt(),
				pageIndex + 1, 10, this);

	}

	/**
	 * 初始化未确认界面
	 */
	private void initMsgNotifyUnconfirmedView() {

		// The adapter receives mhandler, the same handler that processes the chat and phone
		// messages above.
		mTeacherMsgNotifyUnconfirmListAdapter = new TeacherMsgNotifyUnconfirmListAdapter(mContext, mNotifyPersonBeanlist,
				mhandler);
		mListView.setAdapter(mTeacherMsgNotifyUnconfirmListAdapter);

	}

	/**
	 * 判断当前文件是否已缓存
	 * 
	 * @param name
	 * @return
	 */
	private File isDownloadFile(String name) {
		File fileStreamPath = null;
		try {
			if (hasSDCard) {
				// 缓存目录中的文件路径
				String path = Environment.getExternalStorageDirectory().getPath() + File.separator
						+ "jiangxi/fileCache/" + name;
				File tempFile = new File(path);
				if (tempFile.exists()) {
					fileStreamPath = tempFile;
				} else {
					fileStreamPath = null;
				}

			} else {
				fileStreamPath = getFileStreamPath(name);
				if (!fileStreamPath.exists()) {
					fileStreamPath = null;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			fileStreamPath = null;
		}

		return fileStreamPath;
	}

	private void updateNotifyUnconfirmList() {

		// The adapter is created only in the teacher branch of initData, so for other users it
		// stays null and the call is skipped.
		if (mTeacherMsgNotifyUnconfirmListAdapter != null) {
			mTeacherMsgNotifyUnconfirmListAdapter.notifyDataSetChanged();
		}

	}

	@Override
	protected void findWidgets() {
		mBtnConfirm = (Button) findView(R.id.btn_commit);
		classTitle = (TextView) findViewById(R.id.title);
		content = (TextView) findViewById(R.id.content);
		time = (TextView) findViewById(R.id.msgnotify_dt);

		imgGridView = (GridView) this.findViewById(R.id.image_gridview);
		documentGridView = (GridView) this.findViewById(R.id.document_gridview);

		refreshView = (PullToRefreshScrollView) findViewById(R.id.refresh_view);

		mTvHint = (TextView) findViewById(R.id.tv_hint);
		mListView = (NoScrollListView) findViewById(R.id.listview);

		linearlayout = (LinearLayout) findViewById(R.id.linearlayout);
		detailLayout = (LinearLayout) findViewById(R.id.notify_detail);

		// 查询通知详情

		MsgNotifyRequestApi.getInstance().planDetail(this, msgId, msgNotifyType, this);

	}

	@Override
	protected void getIntentData() {
		msgNotifyType = getIntent().getIntExtra("msgNotifyType", 1);
		msgId = getIntent().getLongExtra("msgId", 0l);
	}

	@Override
	protected int getLayout() {
		return R.layout.back_plan_details;
	}

	@Override
	protected void initComponent() {
		normalTitleBar("通知详情");

	}

	public void initData() {
		detailLayout.setVisibility(View.VISIBLE);
		classTitle.setText(plan.getTitle());
		content.setText(plan.getContent());
		String msg_time_string = DateFormatUtil.formatDate(plan.getDt());

		time.setText(msg_time_string);
		// Type 2 hides the confirm button entirely; any other type shows it, and isResponsed then
		// decides whether it is enabled.
		if (msgNotifyType == 2) {
			mBtnConfirm.setVisibility(View.GONE);
		} else {
			mBtnConfirm.setVisibility(View.VISIBLE);
		}
		// An isResponsed value of 1 means the notice is already confirmed, so the button is
		// disabled and shows the confirmed label.
		if (plan.getIsResponsed() == 1) {
			mBtnConfirm.setClickable(false);
			mBtnConfirm.setEnabled(false);
			mBtnConfirm.setText("已确认");
		} else {
			mBtnConfirm.setClickable(true);
			mBtnConfirm.setEnabled(true);
			mBtnConfirm.setText("确认收到");
		}

		// A grid is made visible only when it has items; otherwise it keeps whatever visibility
		// the layout gives it.
		if (plan.getDocuments() != null && plan.getDocuments().size() > 0) {
			documentGridView.setVisibility(View.VISIBLE);
			documentAdapter = new DocumentAdapter(this);
			documentAdapter.setList(plan.getDocuments());
			documentGridView.setAdapter(documentAdapter);
		}
		// 图片
		if (plan.getImages() != null && plan.getImages().size() > 0) {
			imgGridView.setVisibility(View.VISIBLE);
			imageAdapter = new ImageAdapter(this);
			imageAdapter.setList(plan.getImages());
			imgGridView.setAdapter(imageAdapter);
		}

		// Only user type 1 gets the unconfirmed list with pull-to-refresh in both directions; all
		// other users have the refresh view hidden.
		if (role.getUserType() != 1) {
			// 非教师不显示未确认名单
			refreshView.setVisibility(View.GONE);
		} else {
			// 班主任或老师
			// 初始化未确认界面
			initMsgNotifyUnconfirmedView();
			linearlayout.setVisibility(View.VISIBLE);
			refreshView.setMode(PullToRefreshBase.Mode.BOTH);
			refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {

					pullType = 1;
					getData();
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
					pullType = 2;
					getData();

				}
			});
		}

		// Runs for every user, including those whose list is hidden. Because pullType starts at 1,
		// this first call requests page 1.
		getData();

	}

	@Override
	protected void initListener() {

		mBtnConfirm.setOnClickListener(this);

		// 长按复制文字
		content.setOnLongClickListener(new View.OnLongClickListener() {
			private CopyPopupWindow copyPopupWindow;

			@Override
			public boolean onLongClick(View v) {
				if (copyPopupWindow == null) {
					copyPopupWindow = new CopyPopupWindow(PlanDetailActivity.this, content.getText()
							.toString());
				}
				// Returning false leaves the long click unconsumed by this listener.
				copyPopupWindow.showPopupWindow(title, 1);
				return false;
			}
		});

	}

	@Override
	public void onClick(View v) {

		// Repeated rapid taps are dropped so that several confirm requests are not sent.
		if (ClickThrottle.isRapidClick()) {
			return;
		}

		if (v.getId() == R.id.btn_commit) {
			// 确认接口
			ProgressDialogHelper.showProgress(mContext, "正在操作...");
			// The progress dialog shown here is dismissed at the top of onGetResult, which also
			// handles the "100113" reply.
			MsgNotifyRequestApi.getInstance().ConfirmPlanList(mContext, (int)plan.getMsgId(), plan.getDt(), this);

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onGetResult(String url, String requestCode, JSONObject json, int resultCode) {

		// Every response ends the pull refresh and dismisses any progress dialog before anything
		// else, so neither stays up after an error.
		refreshView.onRefreshComplete();
		ProgressDialogHelper.dismissProgress();

		// A non-zero resultCode or a missing body is treated as a network failure and stops here.
		if (resultCode != 0 || json == null) {
			ToastUtil.showError(mContext, R.string.toast_msg_get_fail);
			return;
		}

		try {
			int state = json.getInt("state");
			// Only state 1 continues to the request-code branches. State 4 returns without a
			// message, and every other state shows the server's "msg" text.
			switch (state) {
			case 1:
				break;
			case 4:
				return;

			case 102:
				ToastUtil.showError(mContext, json.getString("msg"));
				return;
			default:
				ToastUtil.showError(mContext, json.getString("msg"));
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastUtil.showError(mContext, R.string.toast_parsing_data_exception);
			return;
		}

		if ("100112".equals(requestCode)) {
			try {
				BackPlanList1 notifyMsgList1 = JsonParser.parseObject(json.toString(), BackPlanList1.class);
				List<ComebackPlan> list = notifyMsgList1.getItem();
				if (list != null && list.size() != 0) {

					// Only the first item of the returned list is used as the plan.
					plan = list.get(0);

					mhandler.sendEmptyMessage(MSG_INIT_DETAIL);
				}

			} catch (Exception e) {
				// A parse failure is ignored, so the detail layout stays as it was and initData
				// never runs.
				e.getMessage();
			}
		} else if ("100113".equals(requestCode)) {
			ToastUtil.showSuccess(mContext, R.string.msg_notify_confirm_sucess);
			// The button is updated, but the activity finishes immediately afterwards, reporting
			// RESULT_OK to its caller.
			mBtnConfirm.setClickable(false);

			mBtnConfirm.setText("已确认");

			StatisticsUploader.recordStatistic("70002");

			setResult(Activity.RESULT_OK);
			finish();

		} else if ("100114".equals(requestCode)) {
			NotifyPersonList notifyPersonList = JsonParser.parseObject(json.toString(), NotifyPersonList.class);
			List<NotifyPersonBean> notifyPersonBeans = notifyPersonList.getItems();
			// An empty page returns before anything is cleared. A pull-down that finds nothing
			// keeps the old entries, and a pull-up keeps its incremented pageIndex.
			if (notifyPersonBeans == null || notifyPersonBeans.isEmpty()) {
				return;
			}
			// A pull-down replaces the whole list; a pull-up appends to it.
			if (pullType == 1) {
				// 先清空全部
				mNotifyPersonBeanlist.clear();
			}

			mNotifyPersonBeanlist.addAll(notifyPersonBeans);
			if (mNotifyPersonBeanlist.size() > 0) {
				mTvHint.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.VISIBLE);
			} else {
				refreshView.setVisibility(View.GONE);
			}
			updateNotifyUnconfirmList();

		}
	}

	/**
	 * 文件适配器
	 */
	public class DocumentAdapter extends XXTWrapBaseAdapter<FileAddress> {

		private LayoutInflater inflater;

		private Activity context;

		public DocumentAdapter(Activity context1) {
			inflater = LayoutInflater.from(context1);
			context = context1;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			HomeworkHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.dymic_document_adapter, null);
				holder = new HomeworkHolder();
				holder.textView = (TextView) convertView.findViewById(R.id.dymic_document);
				holder.deleteMark = (ImageView) convertView.findViewById(R.id.delete_markView);
				convertView.setTag(holder);
			} else {
				holder = (HomeworkHolder) convertView.getTag();
			}

			holder.deleteMark.setVisibility(View.GONE);

			final String name = getItem(position).getOriginalFileName();
			if (name != null) {
				int value = 0;
				// The suffix checks are case-sensitive, and anything unmatched falls back to the
				// Word icon. For example, "a.xlsx" gets the Excel icon, while "a.XLSX" and "a.doc"
				// both get the Word icon.
				if (name.endsWith("docx")) {
					value = R.drawable.word;
				} else if (name.endsWith("xlsx")) {
					value = R.drawable.excel;
				} else if (name.endsWith("ppt") || name.endsWith("pptx")) {
					value = R.drawable.ppt;
				} else if (name.endsWith("pdf")) {
					value = R.drawable.pdf;
				} else {
					value = R.drawable.word;
				}

				Drawable leftDrawable = ContextCompat.getDrawable(context, value);
				// setCompoundDrawables draws using the drawable's own bounds, so they are set to
				// its minimum size first; the icon is placed above the text.
				leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
				holder.textView.setCompoundDrawables(null, leftDrawable, null, null);
				holder.textView.setText(name);
			}

			holder.textView.setOnClickListener((View view) -> {


				// Without an original URL, the tap does nothing.
				if(TextUtils.isEmpty(getItem(position).getOriginal()))return;
				if (null != isDownloadFile(name)) {
					context.startActivity(IntentHelper.createFileOpenIntent(context, isDownloadFile(name).getAbsolutePath()));
				} else {
					Intent intent = new Intent(context, DownloadFileService.class);
					intent.putExtra("url", getItem(position).getOriginal());
					intent.putExtra("name", getItem(position).getOriginalFileName());
					context.startService(intent);
				}
			});

			return convertView;
		}

		class HomeworkHolder {
			TextView textView;
			ImageView deleteMark;
		}
	}

	/**
	 * 图片适配器
	 */

	public class ImageAdapter extends XXTWrapBaseAdapter<Image> {

		private LayoutInflater inflater;

		private Activity context;

		private ImageLoader imageLoader = ImageLoader.getInstance();

		private DisplayImageOptions options;

		public ImageAdapter(Activity context1) {
			inflater = LayoutInflater.from(context1);
			context = context1;
			options = ImageOptions.createDefault();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			HomeworkHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(cn.teltaren.xxt.R.layout.dymic_image_adapter, null);
				holder = new HomeworkHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.dymic_image);
				convertView.setTag(holder);
			} else {
				holder = (HomeworkHolder) convertView.getTag();
			}

			final String url = getItem(position).getThumb();
			holder.imageView.setTag(url);

			imageLoader.displayImage(url, holder.imageView, options);
			holder.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Builds an array of original URLs in list order, so the position passed as
					// "image_index" points at the tapped image.
					String[] image_urls = new String[getCount()];
					int i = 0;
					for (Image img : getList()) {
						image_urls[i] = img.getOriginal();
						i++;
					}

					ActivityNavigator.startActivityWithExtrasAndFlags(context, ActivityNames.imagePagerActivity,
							"image_index", position, "image_urls", image_urls);
				}
			});

			return convertView;
		}

		class HomeworkHolder {

			ImageView imageView;

		}
	}
}
