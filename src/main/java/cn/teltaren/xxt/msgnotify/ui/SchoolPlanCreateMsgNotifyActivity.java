/*
 * Builds and sends a teacher's notice with optional picture and document attachments, a chosen
 * signature and a send type. The flow runs from the send button's checks to a confirm dialog. If
 * there are no attachments the notice is sent at once; otherwise each file is queued to a
 * background HandlerThread, and each upload callback counts into the shared index and posts to the
 * main-thread handler. Once that count equals the number of picked pictures plus documents, the
 * handler sends the notice. Receivers come either from the contact picker through ShareData or,
 * for from type 100, from a class resolved by group id. Server replies to both requests arrive in
 * onGetResult.
 */
package cn.teltaren.xxt.msgnotify.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.http.ResultCallback;
import app.contacts.group.ContactsGroupHelper;
import app.ui.dialog.ClickThrottle;
import app.ui.dialog.DialogHelper;
import app.ui.dialog.ProgressDialogHelper;
import app.ui.dialog.ToastUtil;
import app.image.DrawableConverter;
import app.navigation.ActivityNames;
import app.navigation.ActivityNavigator;
import app.navigation.IntentHelper;
import app.core.lib.common.screen.AppVersionUtil;
import common.app.base.util.log.AppLogger;
import app.text2.TextHelper;
import app.text.time.TimeUtils;

import cn.teltaren.xxt.adapter.DymicImageAdapter;
import cn.teltaren.xxt.bean.ContactsGroups;
import cn.teltaren.xxt.bean.ContactsInformation;
import cn.teltaren.xxt.bean.FileAddress;
import cn.teltaren.xxt.bean.request.RequestGroupBeanForNotify;
import cn.teltaren.xxt.bean.request.RequestReceiverBean;
import cn.teltaren.xxt.config.ShareData;
import cn.teltaren.xxt.db.ContactsDBHelper;
import cn.teltaren.xxt.http.media.image.ImageSendRequestApi;
import cn.teltaren.xxt.http.notice.MsgNotifyRequestApi;
import cn.teltaren.xxt.msgnotify.adapter.DocumentAdapter;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.view.NoScrollGridView;
import cn.teltaren.xxt.view.SelectLkPopupWindow;
import cn.teltaren.xxt.view.SelectSendTypePopupWindow;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import cn.teltaren.xxt.R;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 创建新通知界面
 */
public class SchoolPlanCreateMsgNotifyActivity extends BaseActivity implements
		View.OnClickListener, TextWatcher, ResultCallback, EasyPermissions.PermissionCallbacks {
	/**
	 * What codes for the main-thread handler that mark one attachment upload as finished; either
	 * one counts toward the send check.
	 */
	protected static final int FAILED_UPLOAD_FILE = 0x65;// 上传文件失败
	protected static final int SUCCESS_UPLOAD = 0x66;// 上传文件成功
	private BaseApplication application;
	/**
	 * Request codes for activities started for a result; onActivityResult switches on these and on
	 * the literal 101 for picked images.
	 */
	private static final byte PASSWORD = 1;
	private static final byte GET_MSG_NOTIFY_TYPE = 11;
	private static final byte UPDATE_RECEIVER_LIST = 12;
	private static final int CODE_SELECT_DATE = 400;
	private static final int CODE_SELECT_DOCUMENT = 500;
	private static final int READ_REQUEST_CODE = 42;
	private EditText sendContent;
	private TextView sendContentSize, signatureBt;

	/**
	 * Limit on content length, measured by TextHelper.getDisplayWidth rather than by character
	 * count; it drives both the counter and the send check.
	 */
	private static final int MAX_COUNT = 300;
	public static final String MSG_NOTIFY_IMPORTANT_LEVEL = "msg_notify_important_level";

	
	private NoScrollGridView image_gridview,document_gridview;

	private TextView sendMsgNotifyBt = null;

	private View receiverAddBt, msgNotifyTimeSetBt;
	private TextView msgNotifyReceiverTv, receiverCountTv, msgNotifyTypeTv,
			msgNotifyTimeTv;
	private DymicImageAdapter imageAdapter;
	private DocumentAdapter documentAdapter;
	/**
	 * Whole groups and single contacts chosen as receivers, rebuilt by updateReceiverList or, for
	 * from type 100, filled from the class id reply.
	 */
	private List<RequestGroupBeanForNotify> groupsList = new ArrayList<RequestGroupBeanForNotify>();

	private List<RequestReceiverBean> receiversList = new ArrayList<RequestReceiverBean>();
	private ImageView chat_btn_image, iv_time_remind,
			iv_chat_record;

	/** 通知内容 提交信息的内容 */
	private String content;
	/** 通知时间 */
	private long selectedDate;

	/** 上次发送时间 */
	private long datatime = 0;
	/**
	 * Time taken in checkPasswordState, compared with the stored last-attempt time from the
	 * application.
	 */
	private long nowdatatiem = 0;
	private SelectLkPopupWindow lkMenuWindow;
	/**
	 * Index of the signature option that is ticked; it is handed to the signature popup so the
	 * popup opens with that option marked.
	 */
	private int positionImg = 0;
	private String userName = null;
	/**
	 * Signature sent with the notice; it starts as the first character of the user name plus "老师"
	 * and can be changed in the signature popup.
	 */
	private String uName = null;
	/**
	 * 消息重要级别
	 */
	private int msgNotifyImportantLevel = 2;

	/** 所有的组 */
	private List<ContactsGroups> checkGroups;

	/** 来自内容 */
	private int from;

	/**
	 * Type of the last group looked at; -1 means no group, and a value of 20 makes
	 * updateReceiverList skip single contacts.
	 */
	private int groupType = -1;

	/** 组名 */
	private String selectedNames;

	/** 0同时发送夜间短信和APP通知  1仅发送APP通知 */
	private int msgSendType = 0;

	private TextView mTvSendType;

	private SelectSendTypePopupWindow mSendTypeWindow;

	/** 接收人数 */
	private int receviercount;

	/**
	 * Addresses returned by successful uploads, added to by the upload callbacks, sent with the
	 * plan and cleared in onGetResult.
	 */
	private List<FileAddress> fileAddresses = new ArrayList<FileAddress>();

	private ContactsInformation userDetails;

	private ContactsDBHelper mContactsDBHelper;

	private int picIndex = 0;
	/**
	 * Number of finished uploads, counting both successes and failures; the main-thread handler
	 * compares it with the number of queued files.
	 */
	private int index = 0;
	private int documentIndex = 0;


	/**
	 * Local paths of the picked pictures; the upload loop and the finish check both read its size,
	 * so it must not change while uploads run.
	 */
	public ArrayList<String> picUrlList = new ArrayList<String>();
	
	/**
	 * Local paths of the picked documents, at most three by the click check; its size is part of
	 * the upload total.
	 */
	private ArrayList<String> documentFiles = new ArrayList<String>();
	private TextView tv_goto_history;
	private static final String TAG = "SchoolPlanCreateMsgNotifyActivity";


	/**
	 * Runs on the background looper created in initPara; it must exist before submitDialog queues
	 * uploads to it.
	 */
	@SuppressLint("HandlerLeak")
	private Handler fileHandler;

	@Override
	protected int getLayout() {
		return R.layout.activity_school_plan_create_msg;
	}

	@Override
	protected void initComponent() {
		rightTvTitleBar("发送疫情通知", "发送");
		initlistener();
	}

	/**
	 * Sends the plan with the uploaded file addresses, groups, single receivers, content,
	 * signature and send type; the reply comes back to this activity through onGetResult.
	 */
	private void SendMsgNotify() {

		MsgNotifyRequestApi.getInstance().createPlan(this, fileAddresses,
				groupsList, receiversList, content, uName, msgSendType, 2, this);


	}

	/**
	 * 密码模块
	 */
	private void checkPasswordState() {
		// A lockout is active when the stored time is non-zero and less than five minutes old;
		// otherwise the password screen opens.
		nowdatatiem = System.currentTimeMillis();
		datatime = application.getDataTime();
		if (application.getPasswordState() && role.getUserType() == 1) {
				if ((nowdatatiem - datatime) < (1000 * 60 * 5)
						&& datatime != 0) {
					// Remaining wait in seconds. For example, if 120000 ms have passed, the wait
					// is 300 - 120 = 180 seconds.
					long waitTime = 5 * 60 - (nowdatatiem - datatime) / 1000;
					ToastUtil.show(this, "由于你之前连续输入3次，请等" + waitTime
							+ "秒后在试！");
					finish();
				} else {
					gotoPasswordActivity();
				}
			
		}
	}

	/**
	 * Length in display width, the same measure the send check uses, so the counter and the check
	 * agree.
	 */
	private long getInputCount() {
		return TextHelper.getDisplayWidth((CharSequence) sendContent
				.getText().toString());
	}

	/**
	 * 跳转到密码模块
	 */
	private void gotoPasswordActivity() {
		// The password screen opens after a 200 ms delay, not straight away during setup.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				ActivityNavigator.startActivityForResult(SchoolPlanCreateMsgNotifyActivity.this,ActivityNames.enterPasswordActivity,
						PASSWORD);
			}
		}, 200);
	}

	/**
	 * 初始参数
	 */
	private void initPara() {
		// Uploads are sent one message at a time on this thread; what 0 means a picture and any
		// other value means a document, and arg1 is the file's place in its own list.
		fileThread = new HandlerThread("postThread");
		fileThread.start();
		fileHandler = new Handler(fileThread.getLooper()){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what == 0){
					AppLogger.log("****************", "收到发送图片消息");
					sendPic(msg.arg1, (String) msg.obj);
				}else {
					AppLogger.log("****************", "收到发送文档消息");
					sendDocument(msg.arg1, (String) msg.obj);
				}
			}
		};
		// The application object holds the password state and the last-attempt time that
		// checkPasswordState reads.
		application = (BaseApplication) getApplicationContext();
		checkPasswordState();

		try {
			mContactsDBHelper = ContactsDBHelper.getInstance(mContext);
		} catch (SQLException e) {
			ToastUtil.show(mContext, R.string.msg_notify_get_contact_db_error);
			e.printStackTrace();
		}

		// From type 900 brings a contact to preselect groups; from type 100 fixes the receiver to
		// a class. In that case the receiver row is made read-only and the class id is fetched,
		// and its reply fills groupsList.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			from = bundle.getInt("from_type", 0);
			if (from == 900) {
				userDetails = (ContactsInformation) bundle
						.getSerializable("ContactsInformation");
			} else if (from == 100) {
				String groupId = bundle.getString("groupId", "");
				selectedNames = bundle.getString("selected_class_name");
				msgNotifyReceiverTv.setText(selectedNames);
				receiverCountTv.setVisibility(View.GONE);
				findViewById(R.id.iv_next).setVisibility(View.GONE);
				MsgNotifyRequestApi.getInstance().getClassIdByGroupId(this,
						groupId, this);
			}
		}

		// Preselects groups for the passed contact, or for none when userDetails is null. The
		// first group's type becomes groupType.
		checkGroups = ContactsGroupHelper.selectGroupForContact(userDetails,
				mContactsDBHelper);
		if (checkGroups.size() != 0) {
			groupType = checkGroups.get(0).getType();
		}
	}

	@SuppressLint("HandlerLeak")
	private void initView() {
		// initView runs before initPara, so the views that the from type 100 branch writes to
		// already exist.
		mContext = this;
		image_gridview = (NoScrollGridView) findViewById(R.id.image_gridview);
		document_gridview = (NoScrollGridView) findViewById(R.id.document_gridview);
		sendMsgNotifyBt = findView(R.id.tv_common_right1);
		receiverAddBt = findViewById(R.id.chose_receiver_bt);
		msgNotifyReceiverTv = (TextView) findViewById(R.id.msg_notify_receiver_text_view);
		receiverCountTv = (TextView) findViewById(R.id.receiver_count_text_view);
		msgNotifyTypeTv = (TextView) findViewById(R.id.msg_notify_type_text_view);
		msgNotifyTimeSetBt = findViewById(R.id.time_set_bt);
		msgNotifyTimeTv = (TextView) findViewById(R.id.msg_notify_send_time_text_view);
		sendContent = (EditText) findViewById(R.id.send_msg_notify_content);
		sendContentSize = (TextView) findViewById(R.id.send_notice_content_text_size);
		signatureBt = (TextView) findViewById(R.id.tv_signature);
		signatureBt.setText(uName);

		mTvSendType = (TextView) findViewById(R.id.tv_sendtype);
		// The send-type row is always shown here; mTvSendType opens the popup that sets
		// msgSendType.
		findViewById(R.id.ll_sendtype_layout).setVisibility(View.VISIBLE);

		iv_chat_record = (ImageView) findViewById(R.id.iv_voice_add);
		iv_chat_record.setOnClickListener(this);
		iv_time_remind = (ImageView) findViewById(R.id.iv_remind_add);
		iv_time_remind.setOnClickListener(this);
		chat_btn_image = (ImageView) findViewById(R.id.iv_pic_add);
		chat_btn_image.setOnClickListener(this);
		tv_goto_history = findView(R.id.tv_goto_history);
		// Underlines the history link by setting the paint flag rather than by styling the text.
		tv_goto_history.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_goto_history.getPaint().setAntiAlias(true);
		// The document adapter is made once here; onActivityResult only swaps its list.
		documentAdapter = new DocumentAdapter(this);
		document_gridview.setAdapter(documentAdapter);

	}

	private void initlistener() {
		// Needs from to be set by initPara first, so that a class-fixed notice (from type 100)
		// gets no receiver picker listener.
		sendContent.addTextChangedListener(this);
		sendMsgNotifyBt.setOnClickListener(this);
		if (from == 100) {
			receiverAddBt.setOnClickListener(null);
		} else {
			receiverAddBt.setOnClickListener(this);
		}
		msgNotifyTimeSetBt.setOnClickListener(this);
		signatureBt.setOnClickListener(this);
		mTvSendType.setOnClickListener(this);
		tv_goto_history.setOnClickListener(this);

	}

	/**
	 * 点击发送按钮
	 */
	private void onClickSendMsgNotifyBt() {
		// 判空检测
		if (TextHelper.isBlank(selectedNames)) {
			ToastUtil.show(this, "接收人不能为空");
			return;
		}

		content = sendContent.getText().toString();
		if (TextHelper.isBlank(content)) {
			ToastUtil.show(this, "通知内容不能为空");
			return;
		}

		// Length must lie between 10 and 300 by display width; for example, a width of 305 is
		// rejected with the upper-limit message.
		if (TextHelper.getDisplayWidth(content) > MAX_COUNT) {
			ToastUtil.show(this, "最多可以输入300个字！");
			return;
		} else if (TextHelper.getDisplayWidth(content) < 10) {
			ToastUtil.show(this, "通知内容不能小于10字");
			return;
		}

		if (TextHelper.isBlank(msgNotifyTypeTv.getText().toString())) {
			ToastUtil.show(this, "通知类型不能为空");
			return;
		}
		// Runs only after every check passes; the confirm dialog then decides whether uploads are
		// needed.
		AppVersionUtil.checkAppVersion(this);
		submitDialog();
	}

	/**
	 * Runs on the background thread through fileHandler and uploads the document file as it
	 * stands. Its callback updates index and posts the result to the main-thread handler.
	 */
	private void sendDocument(final int position, String url) {
		AppLogger.log("****************", "处理第"+(position+1)+"个文档消息");
		ImageSendRequestApi.getInstance().imageSendMobile(SchoolPlanCreateMsgNotifyActivity.this,
				"homework",role.getAreaAbb(),role.getUserId()+"",role.getUserType()+"", new File(url),
				(tag, msg, json, responseCode) -> {
				AppLogger.log("****************", "发送第"+(position+1)+"个文档消息成功回调");
				// Counts every reply, whether it succeeded or failed, so the finish check can
				// still be reached when some uploads fail.
				index++;
				if (responseCode == 0 && json != null) {
					try {
						int state = json.getInt("state");

						if (state == 1) {

							// A successful upload sends SUCCESS_UPLOAD (0x66, which is 102) and a
							// failed one sends 101; handler's cases for both compare index with
							// the total and call SendMsgNotify once every file has finished.
							handler.sendEmptyMessage(SUCCESS_UPLOAD);
							AppLogger.log(TAG, "onGetResult: response" + json);
							FileAddress fileAdress = new FileAddress();
							fileAdress.setOriginal(json
									.getString("documentAddress"));
							fileAdress.setType(json.getInt("type"));
							fileAdress.setOriginalFileName(json
                                    .getString("originalFileName"));
							fileAddresses.add(fileAdress);
						} else {
							// 这里处理一下 刷新当前的进度，否则留个空缺
                            Message mesage = new Message();
                            mesage.what = FAILED_UPLOAD_FILE;
                            mesage.obj = "文档";
                            handler.sendMessage(mesage);
                            ToastUtil.show(getApplicationContext(), "文档上传失败");
						}
					} catch (Exception e) {
						ToastUtil.show(getApplicationContext(), "文档上传失败");
					}
				} else {
					// 这里处理一下 刷新当前的进度，否则留个空缺
                    Message mesage = new Message();
                    mesage.what = FAILED_UPLOAD_FILE;
                    mesage.obj = "文档";
                    handler.sendMessage(mesage);
                    ToastUtil.show(getApplicationContext(), "文档上传失败");
				}
	
		});

	}

	/**
	 * 上传图片
	 */
	private void sendPic(final int position, String url) {
		// Runs on the background thread; unlike documents, each picture is compressed by
		// DrawableConverter before upload.
		AppLogger.log("****************", "处理第"+(position+1)+"个图片消息");
		File file = DrawableConverter.compressImage(this, url);
		ImageSendRequestApi.getInstance().imageSendMobile(SchoolPlanCreateMsgNotifyActivity.this, "homework",role.getAreaAbb(),role.getUserId()+"",role.getUserType()+"",file,
				(tag, msg, json, responseCode) -> {
				AppLogger.log("****************", "发送第"+(position+1)+"个图片消息成功回调");
				// Counted before the reply is parsed, as in sendDocument, so the handler's total
				// includes failed pictures too.
				index++;
				if (responseCode == 0 && json != null) {
					try {
						int state = json.getInt("state");

						if (state == 1) {
							FileAddress fileAdress = new FileAddress();
							fileAdress.setOriginal(json.getString("original"));
							fileAdress.setThumb(json.getString("thumb"));
							fileAdress.setType(json.getInt("type"));
							fileAddresses.add(fileAdress);
							handler.sendEmptyMessage(SUCCESS_UPLOAD);
						} else {
							// 这里处理一下 刷新当前的进度，否则留个空缺
                            Message mesage = new Message();
                            mesage.what = FAILED_UPLOAD_FILE;
                            mesage.obj = "图片";
                            handler.sendMessage(mesage);
                            ToastUtil.show(getApplicationContext(), "图片上传失败");
						}
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtil.show(getApplicationContext(), "图片上传失败");
					}
				} else {
					// 这里处理一下 刷新当前的进度，否则留个空缺
                    Message mesage = new Message();
                    mesage.what = FAILED_UPLOAD_FILE;
                    mesage.obj = "图片";
                    handler.sendMessage(mesage);
                    ToastUtil.show(getApplicationContext(), "图片上传失败");
				}
	
		});

	}

	/**
	 * Shows the remaining length as "left/300". For example, a display width of 120 shows
	 * "180/300".
	 */
	private void setLeftCount() {
		int count = (int) (MAX_COUNT - getInputCount());
		String countStr = String.valueOf(count) + "/" + MAX_COUNT;
		// Over the limit, only the negative number turns red. For example, a width of 305 gives
		// "-5/300", and the red span covers characters 0 to 2, which is "-5".
		if (count < 0) {
			int index = countStr.indexOf("/");
			SpannableStringBuilder style = new SpannableStringBuilder(countStr);
			style.setSpan(new ForegroundColorSpan(Color.RED), 0, index,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			sendContentSize.setText(style);
		} else {
			sendContentSize.setText(countStr);
		}
	}

	@Override
	public void back(View v) {
		// Cancels requests still pending for this activity and closes any progress dialog before
		// closing, so no reply arrives after the screen is gone.
		MsgNotifyRequestApi.getInstance().CancelRequest(this);
		ProgressDialogHelper.dismissProgress();
		finish();
	}

	@Override
	protected void findWidgets() {
		userName = role.getUsername();
		// Needs a non-empty user name; a three-character name, for example, keeps only its first
		// character before "老师".
		uName = userName.substring(0, 1) + "老师";
		// Views come first because initPara writes into them for from type 100.
		initView();
		initPara();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any cancelled or failed result is ignored, whatever the request code.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case PASSWORD:
			if (data != null) {
				// The password screen replies "100" to stay on this screen and "200" to close it.
				String resumt = data.getStringExtra("content");
				if (resumt.equals("100")) {
					return;
				}
				if (resumt.equals("200")) {
					finish();
				}
			}
			break;
		case GET_MSG_NOTIFY_TYPE:
			if (data == null) {
				break;
			}
			// If the extra is missing the level becomes -1, not the default of 2.
			msgNotifyImportantLevel = data.getIntExtra(MSG_NOTIFY_IMPORTANT_LEVEL, -1);
			break;
		case UPDATE_RECEIVER_LIST:
			updateReceiverList();
			break;
		case CODE_SELECT_DATE:
			if (data == null) {
				break;
			}
			// If no date is returned, the current time is used and shown as yyyy-MM-dd HH:mm.
			selectedDate = data.getLongExtra("selected_date", System.currentTimeMillis());
			msgNotifyTimeTv.setText(TimeUtils.formatMillis(selectedDate,
					"yyyy-MM-dd HH:mm"));
				break;
		case CODE_SELECT_DOCUMENT:
			if (data == null) {
				break;
			}
			Bundle bundles = data.getExtras();
			// Replaces the whole document list with the picker's selection; the adapter is given
			// the same list so the grid matches what will upload.
			documentFiles = bundles.getStringArrayList("SELECTED_DOCUMENT");
			documentAdapter.setList(documentFiles);
			documentAdapter.notifyDataSetChanged();
			break;

			// 选择图片返回
			case 101:
				// Replaces the picked pictures and posts message 10 so the handler rebuilds the
				// picture grid.
				picUrlList = data.getStringArrayListExtra("selected_images");
				handler.sendEmptyMessage(10);
				break;
		}
	}
    private HandlerThread fileThread;
    /**
     * Runs on the main looper; it gets upload results, message 8 to send directly and message 10
     * to refresh the picture grid.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
            case FAILED_UPLOAD_FILE:
                // Both upload cases send the notice only when the number of finished uploads
                // equals the number of queued files. Example: three pictures and no documents send
                // at index == 3.
                if(index==picUrlList.size()+documentFiles.size()){

                    SendMsgNotify();
                }
                break;
				case SUCCESS_UPLOAD:
					if(index==picUrlList.size()+documentFiles.size()){

						SendMsgNotify();
					}
					break;

			// Sends without any upload check.
			case 8:
				SendMsgNotify();
				break;
				// A new adapter is built each time, so the grid always shows the current list; an
				// empty list hides it.
				case 10:
					if (picUrlList.size() > 0) {
						image_gridview.setVisibility(View.VISIBLE);
						imageAdapter = new DymicImageAdapter(SchoolPlanCreateMsgNotifyActivity.this,picUrlList,image_gridview);
						image_gridview.setAdapter(imageAdapter);

					} else {
						image_gridview.setVisibility(View.GONE);
					}
					break;

			}
		}

	};

	/**
	 * 提交对话框
	 */
	private void submitDialog() {
		// On confirm, a notice with no attachments is sent straight away. Otherwise every picture
		// (what 0) and then every document (what 1) is queued in that order, and the send happens
		// later once the handler's count is complete.
		DialogHelper.showUpdateDialog(2, this, "", "老师，确定发通知吗？", "确定",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogHelper.dismissCurrent();
						// Both lists must be empty to skip uploads; one picture or one document is
						// enough to take the upload path.
						if (picUrlList.size() == 0&& documentFiles.size()==0) {
							ProgressDialogHelper.showProgress(mContext, "正在发送...");
							SendMsgNotify();
						} else {
							ProgressDialogHelper.showProgress(mContext, "正在上传附件，请稍候...");
							// arg1 holds the position within its own list; it is used only in log
							// messages.
							for(int i=0;i<picUrlList.size();i++){
								Message msg = new Message();
								msg.arg1 = i;
								msg.what = 0;
								msg.obj = picUrlList.get(i);
								fileHandler.sendMessage(msg);
							}
							for(int i=0;i<documentFiles.size();i++){
								Message msg = new Message();
								msg.arg1 = i;
								msg.what = 1;
								msg.obj = documentFiles.get(i);
								fileHandler.sendMessage(msg);
							}
						}
					}
				}, "取消");
	}

	/**
	 * 更新接收人列表
	 */
	private void updateReceiverList() {
		// Starts from empty, so each call fully rebuilds receivers, names and count from the
		// groups in ShareData.
		receiversList.clear();
		groupsList.clear();
		receviercount = 0;
		// After the loop, groupType holds the type of the last group checked, whether or not that
		// group was chosen whole.
		groupType = -1;
		checkGroups = ShareData.getInstance().getCheckedContactsGroups();
		StringBuffer groupNames = new StringBuffer();
		if (checkGroups != null && checkGroups.size() > 0) {
			for (ContactsGroups contactsGroups : checkGroups) {
				groupType = contactsGroups.getType();
				if (contactsGroups.isCheckGroup()) {
					RequestGroupBeanForNotify mGroup = new RequestGroupBeanForNotify();
					mGroup.setGroupId(contactsGroups.getId());
					mGroup.setGroupType(contactsGroups.getType());
					// 防止出现重复组ID
					int j = 0;
					// Linear search for the same group id; a duplicate group is skipped, and its
					// name and count are not added again.
					for (; j < groupsList.size(); j++) {
						if (groupsList.get(j).getGroupId().equals((contactsGroups.getId()))) {
							break;
						}
					}
					if (j >= groupsList.size()) {
						groupsList.add(mGroup);
						groupNames.append(contactsGroups.getName() + ";");
						receviercount = receviercount + contactsGroups.getCount();

					}
				}
			}
		}

		// Contacts are added one by one only from groups not chosen whole, and never when the last
		// group's type is 20. For example, group A chosen whole with 30 members plus 2 ticked
		// contacts in group B gives "A;name1;name2;" and 32 people.
		List<ContactsGroups> mCheckGroups = this.checkGroups;
		if (mCheckGroups != null && mCheckGroups.size() > 0
				&& groupType != 20) {
			for (ContactsGroups contactsGroups : checkGroups) {
				if (!contactsGroups.isCheckGroup()) {
					for (ContactsInformation contacts : contactsGroups.getContactsGroupsList()) {
						if (contacts.isCheck()) {
							RequestReceiverBean mReceiver = new RequestReceiverBean();
							mReceiver.setUserId((int) contacts.getId());
							mReceiver.setUserType(contacts.getType());
							mReceiver.setReceiverurl(contacts.getAvatarThumb());
							receiversList.add(mReceiver);
							groupNames.append(contacts.getName() + ";");
							receviercount++;
						}
					}
				}
			}
		}

		// An empty name string means no receiver; the send button's check relies on this.
		selectedNames = groupNames.toString();
		if (!TextHelper.isBlank(selectedNames)) {
			msgNotifyReceiverTv.setText(selectedNames);
			receiverCountTv.setText("共" + receviercount + "人");
		} else {
			msgNotifyReceiverTv.setText("");
			receiverCountTv.setText(R.string.receiver_0_count);
		}
	}

	@Override
	public void onClick(View v) {
		// Rapid repeat clicks are dropped before any branch runs.
		if (ClickThrottle.isRapidClick())
			return;
		int id = v.getId();
		if (id == R.id.tv_common_right1) {
			onClickSendMsgNotifyBt();
		} else if (id == R.id.chose_receiver_bt) {
			Bundle bundle = new Bundle();
			bundle.putInt("fromType", 1);
			ActivityNavigator.startActivityForResultWithExtras(this,ActivityNames.contactsMsgnotifyJxActivity,
					UPDATE_RECEIVER_LIST, bundle);
		} else if (id == R.id.chose_receiver_type_bt) {
			Intent intent = new Intent(this, MsgNotifyTypeChoseActivity.class);
			intent.putExtra(MSG_NOTIFY_IMPORTANT_LEVEL, msgNotifyImportantLevel);
			startActivityForResult(intent, GET_MSG_NOTIFY_TYPE);
		} else if (id == R.id.iv_remind_add) {
			// Allows at most three documents; the current list is passed so the picker opens with
			// them already chosen.
			if(documentFiles.size() >= 3){
				ToastUtil.show(mContext, "最多只能选择3个文件,长按可以删除添加的文件");
				return;
			}
			Bundle mBundle = new Bundle();
			mBundle.putStringArrayList("selectedFile",documentFiles);
			IntentHelper.startActivityForResultWithBundle(this,
					DocumentListActivity.class, CODE_SELECT_DOCUMENT,
					mBundle);
		}
		// Starts a new if chain, so it is also checked after the branches above; any id falls
		// through to the branches below.
		if (id == R.id.iv_pic_add) {
			if(picUrlList.size() >= 3){
				ToastUtil.show(getApplicationContext(), "最多只能选择3张图片,长按可以删除添加的图片");
				return;
			}
			// Allows at most three pictures; the current paths are passed to the picker, and the
			// result returns under request code 101.
			IntentHelper.pickPicturesWithForm(this,3,picUrlList,null,0,"");
		} else if(id == R.id.tv_signature) {
			// 签名
			AppVersionUtil.checkAppVersion(this);
			// A new popup is built on every click. Ticking one option clears the other two marks
			// and sets uName and positionImg to match.
			lkMenuWindow = new SelectLkPopupWindow(this, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Resources res = getResources();
					Drawable drawable = res.getDrawable(R.drawable.icon_duihao);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					Button btn = (Button) v;
					btn.setCompoundDrawables(null, null, drawable, null);
					int viewId = v.getId();
					if (viewId == R.id.btn_name1) {
						uName = userName.substring(0, 1) + "老师";
						lkMenuWindow.name2
								.setCompoundDrawables(null, null, null, null);
						lkMenuWindow.name3
								.setCompoundDrawables(null, null, null, null);
						positionImg = 0;
					} else if (viewId == R.id.btn_name2) {
						uName = userName;
						lkMenuWindow.name1
								.setCompoundDrawables(null, null, null, null);
						lkMenuWindow.name3
								.setCompoundDrawables(null, null, null, null);
						positionImg = 1;
					} else if (viewId == R.id.btn_name3) {
						uName = userName + "老师";
						lkMenuWindow.name1
								.setCompoundDrawables(null, null, null, null);
						lkMenuWindow.name2
								.setCompoundDrawables(null, null, null, null);
						positionImg = 2;
					}
					lkMenuWindow.dismiss();
					signatureBt.setText(uName);
				}
			}, positionImg);
			lkMenuWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		} else if (id == R.id.tv_sendtype) {
			// 发送类型
			if (mSendTypeWindow == null) {
				// Built once and reused; option 1 sets msgSendType to 0 and option 2 sets it to 1,
				// each with its label.
				mSendTypeWindow = new SelectSendTypePopupWindow(this, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mSendTypeWindow.dismiss();
						int viewId = v.getId();
						if (viewId == R.id.btn_name1) {
							msgSendType = 0;
							mTvSendType.setText("同时发送APP消息和短信");
						} else if (viewId == R.id.btn_name2) {
							msgSendType = 1;
							mTvSendType.setText("仅发送APP消息");
						}
					}
				});
			}
			// The current send type is passed so the popup can show the chosen option.
			mSendTypeWindow.showPopupWindows(v, msgSendType);
		} else if (id == R.id.tv_goto_history) {
			//历史通知
			IntentHelper.startActivityOfClass(this,TeacherDocumentListActivity.class);

		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The counter is refreshed after every edit.
		setLeftCount();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the groups shared through ShareData so a later screen does not pick up this
		// selection.
		ShareData.getInstance().cleanGroup();
		// quitSafely lets messages already queued on the file thread finish before its looper
		// stops.
		if (fileThread != null) {
			fileThread.quitSafely();
			fileThread = null;
		}
	}

	@Override
	public void onGetResult(String action, String stateCode,
			JSONObject response, int resultCode) {
		// Handles both the plan reply and the class id reply. It clears fileAddresses and index
		// first, so a later send re-uploads every attachment from a zero count.
		ProgressDialogHelper.dismissProgress();
		//重置状态
        fileAddresses.clear();
        index = 0;

		// Only a result code of 0 with a body is parsed; anything else shows a generic failure
		// toast.
		if (resultCode == 0 && response != null) {
			try {
				int state = response.getInt("state");
				switch (state) {
				case 1:
					// The class id reply (100629) stores the fixed class as the receiving group;
					// the plan reply closes the screen. For any other state the server's msg is
					// shown and the screen stays open.
					if ("100629".equals(stateCode)) {
						groupsList.clear();
						RequestGroupBeanForNotify group = new RequestGroupBeanForNotify();
						group.setGroupId(response.getString("classId"));
						group.setGroupType(2);
						groupsList.add(group);
						break;
					}
					ToastUtil.show(mContext, R.string.msg_notify_create_sucess);
					finish();
					break;
				// State 102 and every other state that is not 1 show the server's msg field.
				case 102:
					ToastUtil.show(mContext, response.getString("msg"));
					break;
				default:
					ToastUtil.show(mContext, response.getString("msg"));
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.show(mContext, R.string.toast_parsing_data_exception);
			}
		} else {
			// Covers a non-zero result code or a missing body.
			ToastUtil.show(mContext, R.string.toast_msg_get_fail);
		}
	}

	/**
	 * 返回
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Cancels pending requests and closes the progress dialog on back, then leaves the rest of
		// the key handling to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MsgNotifyRequestApi.getInstance().CancelRequest(this);
			ProgressDialogHelper.dismissProgress();
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each time the screen resumes, receivers are rebuilt from ShareData, except for a
		// class-fixed notice, whose receiver comes from the class id reply.
		if (from != 100) {
			updateReceiverList();
		}
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {

	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		// Shows the app settings dialog only when a permission is permanently denied; the
		// rationale names recording.
		if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
			new AppSettingsDialog.Builder(this).setRationale(getString(R.string.refused_tip,"录音")).build().show();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions,
			@NonNull int[] grantResults) {
		// Passes the result to EasyPermissions, which then calls onPermissionsGranted or
		// onPermissionsDenied on this activity.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// EasyPermissions handles the request result.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}
}
