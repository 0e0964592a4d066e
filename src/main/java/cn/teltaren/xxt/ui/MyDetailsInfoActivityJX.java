/*
 * Shows the signed-in user's profile and lets them correct the student's name, relation, IC card
 * number, grade and class, and follow a school-transfer review. initPara fills userDetails from
 * cached JSON in the default SharedPreferences, or from role when the cache is empty. initView
 * then binds the widgets and calls switchToEditView and updateView, in that order. Every server
 * reply comes back through onGetResult and is dispatched by resultCode. Picker screens report back
 * through onActivityResult, and a chosen school arrives through the EventBus onEvent. The checked*
 * fields hold pending selections, which the save click in onClick compares against userDetails
 * before confirmEditDialog submits them.
 */
package cn.teltaren.xxt.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.http.ResultCallback;
import app.core.lib.common.account.AccountUtil;
import app.ui.dialog.DialogHelper;
import app.ui.dialog.ProgressDialogHelper;
import app.ui.dialog.ToastUtil;
import app.image.ImageLoader2;
import app.navigation.ActivityNames;
import app.navigation.ActivityNavigator;
import app.navigation.IntentHelper;
import app.ui.UiUtil;
import common.app.base.util.json.JsonParser;
import app.text2.TextHelper;

import cn.teltaren.xxt.bean.Image;
import cn.teltaren.xxt.bean.RolePartialJX;
import cn.teltaren.xxt.bean.UploadFacePicBean;
import cn.teltaren.xxt.config.ShareData;
import cn.teltaren.xxt.db.ContactsDBHelper;
import cn.teltaren.xxt.db.MessageRecordDBHelper;
import cn.teltaren.xxt.db.SessionDBHelper;
import cn.teltaren.xxt.http.login.LoginRequestApi;
import cn.teltaren.xxt.http.media.image.ImageSendRequestApi;
import cn.teltaren.xxt.preference.SPreferenceUtil;

import cn.teltaren.xxt.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的资料(转校)界面
 */
public class MyDetailsInfoActivityJX extends BaseActivity implements OnClickListener, TextWatcher, ResultCallback {
	/**
	 * Upper limit on the student name's display width, measured by TextHelper.getDisplayWidth both
	 * in the save check and in afterTextChanged.
	 */
	private static final int STUDENTE_NAME_LENGTH_MAX = 6;
	/**
	 * When several fields change, the later checks in onClick overwrite modifyType, so the highest
	 * of these four values that applies is the one kept.
	 */
	private static final int TYPE_STUNAME_OR_RELATIONSHIP = 1;
	private static final int TYPE_IC = 2;
	private static final int TYPE_CLASS = 3;
	private static final int TYPE_SCHOOL = 4;
	/**
	 * Set to true after the school chooser is opened; every onActivityResult sets it back to
	 * false, whatever the result.
	 */
	public static boolean isTransSchool = false;
	private android.widget.TextView phone_number;
	private TextView child_phone_tv;
	private View child_phone_layout;
	private RelativeLayout relation_layout;
	private ImageView detail_user_icon;
	private EditText studentsName, stuICNumber;
	private TextView details_edit_bt;
	private View detail_school_layout, detail_grade_layout, detail_class_layout;
	private TextView detail_school, detail_grade, detail_class, user_relation, tvCheckState, tv_tip;
	private ImageView detail_school_right_arrow, detail_grade_right_arrow, detail_class_right_arrow, detail_release_right_arrow;
	private RelativeLayout rlbottom_check_state, studentNumber_layout;
	private TextView tv_my_request;
	private Button mBtnSeek;// 查看转校开通状态
	private SharedPreferences preference;
	private String smallPath, studentNum;
	private Image image;
	/**
	 * Starts as an empty bean so that initPara can fill it from role when nothing is cached.
	 */
	private RolePartialJX userDetails = new RolePartialJX();
	/**
	 * Starts as true so that the first switchToEditView call, made from initView, flips it to
	 * false and the screen opens read-only.
	 */
	private boolean isEdit = true;
	/**
	 * Pending school selection, compared with userDetails.getSchoolId() on save; onEvent sets it
	 * and updateView resets it.
	 */
	private long checkedSchoolId;
	/**
	 * The grade and class ids are kept as strings and compared with the bean's int ids after
	 * concatenation with "", so gradeId 5 matches "5".
	 */
	private String checkedGradeId = "", checkedGradeName = "";
	private String checkedClassId = "", checkedClassName = "";
	private String checkedReleationName = "", checkedSchoolName = "";
	/**
	 * Request codes 3 (crop) and 101 (picture pick) are used as literals in onActivityResult
	 * instead of named constants.
	 */
	private static final int GET_GRADE_CHOSE_TYPE = 100;// 年级requestCode
	private static final int GET_RELATION_CHOSE_TYPE = 102;// 关系requestCode
	private static final int GET_CLASS_CHOSE_TYPE = 103;// 班级requstCode
	/**
	 * Read in onGetResult after a successful save: only TYPE_CLASS forces a logout and re-login.
	 */
	private int modifyType; // 1 修改了姓名或关系 2 修改了IC卡号 3 修改了班级 4 修改了学校

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
                ToastUtil.showToast(getApplicationContext(), "网络连接异常...");
			} else if (msg.what == 2) {
                ToastUtil.showToast(getApplicationContext(), "更换头像成功");
			} else if (msg.what == 3) {
				Image image = (Image) msg.obj;
				String originalUrl = image.getOriginal();
				String thumbUrl = image.getThumb();
				LoginRequestApi.getInstance().loginUserMaterialsModify(MyDetailsInfoActivityJX.this, originalUrl, thumbUrl, null, MyDetailsInfoActivityJX.this);
			}
		}
	};
	/**
	 * Filled by the phone-permission reply and shown as a toast when a phone change is not
	 * allowed.
	 */
	private String msg;
	/**
	 * The parent label opens ChangePhoneActivity only when this is 1; it stays 0 until the
	 * permission reply arrives.
	 */
	private int isChangePhone;
	/**
	 * Join-class record id copied from userDetails in updateView and passed to the join-class
	 * screen.
	 */
	private int recordId;
	private int accountId;

	/**
	 * The reply arrives in onGetResult, and the branch that parses RolePartialJX into userDetails
	 * caches it and refreshes the view.
	 */
	private void initData() {
        ProgressDialogHelper.showProgress(MyDetailsInfoActivityJX.this, "正在加载...");
		LoginRequestApi.getInstance().getUserInfo(this, this);
	}

	private void initPara() {
		// Registration lets onEvent receive the school choice; onDestroy unregisters.
		EventBus.getDefault().register(this);
		preference = PreferenceManager.getDefaultSharedPreferences(mContext);
		// The cache key joins user id and type; for example, userId 42 and type 2 give
		// "userdetails_42_2". The same key is written and cleared in onGetResult.
		String tempUserString = preference.getString("userdetails_" + role.getUserId() + "_" + role.getUserType(), "");
		if (!TextUtils.isEmpty(tempUserString)) {
			userDetails = JsonParser.parseObject(tempUserString, RolePartialJX.class);
		} else {
			userDetails.setClassName(role.getClassName());
			userDetails.setStuLocationNum(role.getStuLocationNum());
			userDetails.setStuName(role.getStuName());
			userDetails.setStuNumber(role.getStuNumber());
			userDetails.setRelation(role.getRelation());
			userDetails.setSchoolName(role.getSchoolName());
			// -1 matches no case in updateView's switch, so the transfer-state bar stays hidden.
			userDetails.setTransferState(-1);
		}
	}

	private void initView() {
		details_edit_bt = (TextView) findViewById(R.id.tv_common_right1);
		studentNumber_layout = (RelativeLayout) findViewById(R.id.studentNumber_layout);
		relation_layout = (RelativeLayout) findViewById(R.id.relation_layout);
		child_phone_layout = findViewById(R.id.child_phone_layout);
		child_phone_layout.setVisibility(View.VISIBLE);
		detail_user_icon = (ImageView) findView(R.id.detail_user_icon);
		child_phone_tv = (TextView) findViewById(R.id.child_phone_tv);
		// The avatar is loaded only if the thumbnail is non-blank and looks like an image URL.
		if (!TextHelper.isBlank(role.getAvatarThumb())) {
			if (UiUtil.isImageUrl(role.getAvatarThumb())) {
				ImageLoader2.loadAvatar(this, role.getAvatarThumb(), detail_user_icon);
			}
		}
		studentsName = (EditText) findViewById(R.id.studentsName);
		stuICNumber = (EditText) findViewById(R.id.ic_number);
		phone_number = (TextView) findView(R.id.phone_number);
		user_relation = (TextView) findViewById(R.id.user_relation);
		TextView studentParents = (TextView) findViewById(R.id.studentParents);
		String usernameNew = role.getUsername();
		// Masks the second character: "abcdef" becomes "a*cdef". This needs a username of at least
		// two characters.
		usernameNew = usernameNew.substring(0, 1) + "" + "*" + "" + usernameNew.substring(2);
		TextView parentsName = (TextView) findViewById(R.id.parentsName);
		if (!TextHelper.isBlank(usernameNew)) {
			studentParents.setText(usernameNew);
		}
		// Only the parent label gets a click listener; it leads to the phone-change flow.
		if (role.getUserType() == 1) {// 教师 1
			parentsName.setText("教师");
		} else if (role.getUserType() == 2) {// 家长2
			parentsName.setText("家长:" + role.getPhone());
			parentsName.setOnClickListener(this);
		} else if (role.getUserType() == 3) {
			parentsName.setText("学生");
		}
		phone_number.setText(role.getPhone());
		detail_school_layout = findViewById(R.id.detail_school_layout);
		detail_grade_layout = findViewById(R.id.detail_grade_layout);
		detail_class_layout = findViewById(R.id.detail_class_layout);
		detail_school = (TextView) findViewById(R.id.detail_school);
		detail_grade = (TextView) findViewById(R.id.detail_grade);
		detail_class = (TextView) findViewById(R.id.detail_class);
		detail_school_right_arrow = (ImageView) findViewById(R.id.detail_school_right_arrow);
		detail_grade_right_arrow = (ImageView) findViewById(R.id.detail_grade_right_arrow);
		detail_class_right_arrow = (ImageView) findViewById(R.id.detail_class_right_arrow);
		detail_release_right_arrow = (ImageView) findViewById(R.id.detail_release_right_arrow);
		rlbottom_check_state = (RelativeLayout) findViewById(R.id.rlbottom_check_state);
		mBtnSeek = (Button) findViewById(R.id.btn_seek_zhuanxiao);
		tvCheckState = (TextView) findViewById(R.id.tv_check_state);
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		tv_my_request = (TextView) findViewById(R.id.tv_my_request);
		// The order matters: the toggle relies on isEdit starting as true, and updateView then
		// fills the now read-only fields.
		addListener();
		switchToEditView();
		updateView();

	}

	private void addListener() {
		details_edit_bt.setOnClickListener(this);
		relation_layout.setOnClickListener(this);
		detail_user_icon.setOnClickListener(this);
		child_phone_layout.setOnClickListener(this);
		detail_school_layout.setOnClickListener(this);
		detail_grade_layout.setOnClickListener(this);
		detail_class_layout.setOnClickListener(this);
		mBtnSeek.setOnClickListener(this);
		tv_my_request.setOnClickListener(this);
	}

	/**
	 * Each call flips between read-only and edit mode. The title button reads "订正" when read-only
	 * and "保存" when editing. The school row stays disabled in both modes. Grade and class become
	 * editable only when the transfer state is not 1.
	 */
	private void switchToEditView() {
        // 编辑标识取反
		isEdit = !isEdit;
		if (!isEdit) { // 非编辑状态
			details_edit_bt.setText("订正");
			detail_school_layout.setEnabled(false);
			detail_grade_layout.setEnabled(false);
			detail_class_layout.setEnabled(false);
			detail_school_right_arrow.setVisibility(View.GONE);
			detail_grade_right_arrow.setVisibility(View.GONE);
			detail_class_right_arrow.setVisibility(View.GONE);
			detail_school_layout.setBackgroundColor(getResources().getColor(R.color.white));
			detail_grade_layout.setBackgroundColor(getResources().getColor(R.color.white));
			detail_class_layout.setBackgroundColor(getResources().getColor(R.color.white));
			studentsName.setEnabled(false);
			stuICNumber.setEnabled(false);
			user_relation.setEnabled(false);
			studentNumber_layout.setEnabled(false);
			relation_layout.setEnabled(false);
			child_phone_layout.setEnabled(false);
			detail_release_right_arrow.setVisibility(View.GONE);
			child_phone_layout.setBackgroundColor(getResources().getColor(R.color.white));
		} else { // 编辑状态
			details_edit_bt.setText("保存");
			if (userDetails.getTransferState() != 1) { // 不在转校审核中
				detail_school_layout.setEnabled(false);
				detail_school_layout.setBackgroundColor(getResources().getColor(R.color.gray_bg));
				detail_grade_layout.setEnabled(true);
				detail_class_layout.setEnabled(true);
				detail_grade_right_arrow.setVisibility(View.VISIBLE);
				detail_class_right_arrow.setVisibility(View.VISIBLE);
			} else { // 转校审核中
				detail_school_layout.setEnabled(false);
				detail_grade_layout.setEnabled(false);
				detail_class_layout.setEnabled(false);
				detail_school_layout.setBackgroundColor(getResources().getColor(R.color.gray_bg));
				detail_grade_layout.setBackgroundColor(getResources().getColor(R.color.gray_bg));
				detail_class_layout.setBackgroundColor(getResources().getColor(R.color.gray_bg));
			}
			studentsName.setEnabled(true);
			stuICNumber.setEnabled(true);
			user_relation.setEnabled(true);
			studentNumber_layout.setEnabled(true);
			relation_layout.setEnabled(true);
			child_phone_layout.setEnabled(true);
			detail_release_right_arrow.setVisibility(View.VISIBLE);
			child_phone_layout.setBackgroundColor(getResources().getColor(R.color.gray_bg));
		}
	}

	@Override
	protected void asyncForData() {
		// The reply is handled in the phone-permission branch of onGetResult, which sets
		// isChangePhone and msg.
		showDialog(getString(R.string.load_ing));
		LoginRequestApi.getInstance().isChangePhonePermission(this, this);
	}

	@Override
	protected void findWidgets() {
		initPara();
		initView();
	}

	@Override
	protected int getLayout() {
		return (R.layout.my_details_info_layout);
	}

    @Override
    protected void initComponent() {
        initData();
        // The account id is kept for onClick and updateView, which test it with
        // AccountUtil.isUnboundAccount.
        accountId = role.getAccountId();
        String string = "";
        // An account id of -1 turns the title button into "加入班级" and shows the underlined
        // join-request link; any other id gets "订正".
        if (accountId == -1) {
			tv_my_request.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			tv_my_request.setVisibility(View.VISIBLE);
			string = "加入班级";
		} else {
			tv_my_request.setVisibility(View.GONE);
			string = "订正";
		}
		rightTvTitleBar("我的资料", string);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		isTransSchool = false;
		// A cancelled picker leaves every field unchanged.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
		// Uploads the crop output whose path was saved in smallPath when request 101 finished.
		case 3:
			File file = new File(smallPath);
			getImageToView(file);
			break;
		case GET_GRADE_CHOSE_TYPE:
			String checkedId = data.getStringExtra("checkedId");
			checkedGradeId = checkedId;
			String checkedName = data.getStringExtra("checkedName");
			checkedGradeName = checkedName;
			detail_grade.setText(checkedName);
			// A new grade makes the old class invalid, so the class is cleared; the save check
			// then asks for a class again.
			checkedClassId = "";
			checkedClassName = "";
			detail_class.setText("");
			break;
		case 101:
			// 选择图片后裁剪
			ArrayList<String> selectedPhoto = data.getStringArrayListExtra("selected_images");
			// Only the first selected image is cropped, so the list must not be empty.
			smallPath = IntentHelper.cropPicture(this, selectedPhoto.get(0));
			break;
		case GET_RELATION_CHOSE_TYPE:
			String checkedName1 = data.getStringExtra("checkedName");
			// The relation is taken from the returned name only; no id is kept for it.
			checkedReleationName = checkedName1;
			user_relation.setText(checkedName1);
			break;
		case GET_CLASS_CHOSE_TYPE:
			String checkedId1 = data.getStringExtra("checkedId");
			checkedClassId = checkedId1;
			String checkedName2 = data.getStringExtra("checkedName");
			checkedClassName = checkedName2;
			detail_class.setText(checkedName2);
			break;
		default:
			break;
		}
	}

	/**
	 * The upload reply falls through to the last branch of onGetResult, which builds an Image and
	 * posts what 3 to the handler.
	 */
	private void getImageToView(File file) {
		ProgressDialogHelper.showProgress(MyDetailsInfoActivityJX.this, "正在更换头像，请稍候...");
		ImageSendRequestApi.getInstance().imageSendMobile(this, "userpic", role.getAreaAbb(), role.getUserId() + "", role.getUserType() + "", file, this);
		// 15秒后删除本地图片文件
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			public void run() {
				if (file.exists()) {
					file.delete();
				}
			}
		}, 1000 * 15);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.detail_user_icon) {
			IntentHelper.pickPicturesWithForm(this, 1,null,null,0,null);
		} else if (id == R.id.tv_common_right1) {
			// For an unbound account the title button opens the join-class screen and never saves.
			if (AccountUtil.isUnboundAccount(accountId)) {
				ActivityNavigator.startActivity(this, ActivityNames.joinClassActivity);
			} else {
				String stuICNumber1 = stuICNumber.getText().toString().trim();
				// A click in edit mode validates and saves; a click in read-only mode only
				// switches into edit mode.
				if (isEdit) {
					String name = studentsName.getText().toString();
					if (!TextHelper.isBlank(name)) {
						// A blank name and a name wider than 6 are both rejected before any other
						// check.
						if (TextHelper.getDisplayWidth((CharSequence) name) > STUDENTE_NAME_LENGTH_MAX) {
							ToastUtil.showToast(this, "名字不能超过" + STUDENTE_NAME_LENGTH_MAX + "个字！");
							return;
						}
					} else {
						ToastUtil.showToast(this, "名字不能为空！");
						return;
					}
					if (TextHelper.isBlank(checkedGradeId)) {
						ToastUtil.showToast(this, "请选择年级");
						return;
					}
					if (TextHelper.isBlank(checkedClassId)) {
						ToastUtil.showToast(this, "请选择班级");
						return;
					}
					// The "暂无" placeholder skips the length check; any other IC text of up to 15
					// characters passes.
					if (!stuICNumber1.equals("暂无") && stuICNumber1.length() > 15) {
						ToastUtil.showToast(this, "IC卡号必须少于15位");
						return;
					}
					// The checks run in this order and each overwrites tipContext and modifyType,
					// so the last match wins. For example, changing both the name and the class
					// gives TYPE_CLASS with the class warning. When nothing changed, the screen
					// just returns to read-only.
					String tipContext = "";
					if (!name.equals(userDetails.getStuName()) || !user_relation.getText().toString().equals(userDetails.getRelationShip())) {
						modifyType = TYPE_STUNAME_OR_RELATIONSHIP;
						tipContext = "您即将修改学生资料";
					}
					if (!stuICNumber1.equals("暂无") && !stuICNumber1.equals(userDetails.getStudentICCardNum())) {
						modifyType = TYPE_IC;
						tipContext = "IC卡号影响考勤短信的正常接收，请您谨慎修改。";
					}
					if (!checkedGradeId.equals("" + userDetails.getGradeId()) || !checkedClassId.equals("" + userDetails.getClassId())) {
						modifyType = TYPE_CLASS;
						tipContext = "修改班级基础信息后，旧班级相关信息将会被清空，请确认是否修改";
					}
					if (checkedSchoolId != (userDetails.getSchoolId())) {
						modifyType = TYPE_SCHOOL;
						tipContext = "你所选择的学校与以前的学校不同，确定是否转校";
					}
					if (!TextUtils.isEmpty(tipContext)) {
						confirmEditDialog(this, tipContext);
					} else {
						switchToEditView();
					}
				} else {
					switchToEditView();
				}
			}
		} else if (id == R.id.detail_grade_layout) {
			// A transfer state of 1 (under review) blocks the grade, class and school pickers.
			if (userDetails.getTransferState() == 1) {
				ToastUtil.showToast(mContext, "转校审核中,该内容不能修改");
				return;
			}
			Bundle bundle = new Bundle();
			bundle.putInt("fromType", 1);
			bundle.putString("checkedId", checkedGradeId);
			bundle.putString("from", "transschool");
			bundle.putString("checkedName", checkedGradeName);
			bundle.putLong("checkedSchoolId", checkedSchoolId);
			// The chooser receives the current grade and school id; its result comes back under
			// GET_GRADE_CHOSE_TYPE.
			IntentHelper.startActivityForResultWithBundle(this, GradClassChoseActivity.class, GET_GRADE_CHOSE_TYPE, bundle);
		} else if (id == R.id.detail_class_layout) {
			if (userDetails.getTransferState() == 1) {
				ToastUtil.showToast(mContext, "转校审核中,该内容不能修改");
				return;
			}
			// The class chooser needs a grade id, so a grade must be chosen first.
			if (TextUtils.isEmpty(checkedGradeId)) {
				ToastUtil.showToast(mContext, "请先选择年级");
				return;
			}
			Bundle bundle1 = new Bundle();
			bundle1.putInt("fromType", 2);
			bundle1.putString("checkedId", checkedClassId);
			bundle1.putString("checkedName", checkedClassName);
			bundle1.putString("gradeId", checkedGradeId);
			bundle1.putString("from", "transschool");
			bundle1.putLong("checkedSchoolId", checkedSchoolId);
			IntentHelper.startActivityForResultWithBundle(this, GradClassChoseActivity.class, GET_CLASS_CHOSE_TYPE, bundle1);
		} else if (id == R.id.relation_layout) {
			Bundle bundle2 = new Bundle();
			// The same chooser activity handles relations, selected by fromType 3.
			bundle2.putInt("fromType", 3);
			bundle2.putString("checkedId", checkedClassId);
			bundle2.putString("checkedName", checkedReleationName);
			bundle2.putString("gradeId", checkedGradeId);
			bundle2.putString("from", "transschool");
			IntentHelper.startActivityForResultWithBundle(this, GradClassChoseActivity.class, GET_RELATION_CHOSE_TYPE, bundle2);
		} else if (id == R.id.child_phone_layout) {
			ToastUtil.showToast(mContext, "请登录电脑端进行资料维护");
		} else if (id == R.id.parentsName) {
			// Until the permission reply arrives, isChangePhone is 0 and msg is null.
			if (isChangePhone == 1) {
				startActivity(new Intent(this, ChangePhoneActivity.class));
			} else {
				ToastUtil.showToast(this, msg);
			}
		} else if (id == R.id.detail_school_layout) {
			if (userDetails.getTransferState() == 1) {
				ToastUtil.showToast(mContext, "转校审核中,该内容不能修改");
				return;
			}
			Bundle bundle = new Bundle();
			bundle.putString("student", role.getStuName());
			bundle.putString("areaAbb", userDetails.getCityID());
			bundle.putString("areaName", userDetails.getCityName());
			bundle.putBoolean("isTransSchool", true);
			// The chosen school comes back through EventBus to onEvent, not through
			// onActivityResult.
			ActivityNavigator.startActivityWithExtras(this, ActivityNames.openBusinessSelectDowntownActivity, bundle);
			isTransSchool = true;
		} else if (id == R.id.btn_seek_zhuanxiao) {
			// State 0 means the transfer was approved, so the button, labelled "重新登录", logs out;
			// the logout reply leads to the re-login branch in onGetResult.
			if (userDetails.getTransferState() == 0) {
				ProgressDialogHelper.showProgress(MyDetailsInfoActivityJX.this, "正在退出登录...");
		        LoginRequestApi.getInstance().exitSign(this, this);
			} else {
				Intent i = new Intent(this, TransShoolInfoLayoutActivity.class);
				i.putExtra("transferState", userDetails.getTransferState());
				startActivity(i);
			}
		} else if (id == R.id.tv_my_request) {
			Bundle bundle3 = new Bundle();
			// recordId comes from the last updateView call and is 0 before any data is applied.
			bundle3.putInt("id_java_bean", recordId);
			ActivityNavigator.startActivityWithExtras(this, ActivityNames.joinClassActivity, bundle3);
		}
	}

	/**
	 * 转校弹窗（转校权限未开通）
	 */
	private void transferSchoolDialog(Context context) {
		// Shown when the save reply has state 99. The positive button closes the dialog and opens
		// the customer question screen.
		DialogHelper.showUpdateDialog(2, this, "温馨提示", "您当前的业务暂时不支持自主转校，请与学校管理员联系", "联系客服", new OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogHelper.dismissCurrent();
				ActivityNavigator.startActivity(MyDetailsInfoActivityJX.this, ActivityNames.jxCustomQuestionMainActivity);
			}
		}, "我知道了");
	}

	/**
	 * 确认编辑弹窗
	 *
	 * @param context
	 */
	private void confirmEditDialog(Context context, String tipContext) {
		// True only when the IC change was the last change matched in onClick; it switches both
		// button labels to the more cautious wording.
		boolean cover = tipContext.equals("IC卡号影响考勤短信的正常接收，请您谨慎修改。"); // 是否为IC卡号修改提示
		String conformText =  cover ? "确认修改" : "确定";
		DialogHelper.showUpdateDialog(2, this, "温馨提示", tipContext, conformText, new OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogHelper.dismissCurrent();
				// 进行服务器提交操作
				int classId = 0;
				int gradeId = 0;
				try {
					classId = Integer.parseInt(checkedClassId);
					gradeId = Integer.parseInt(checkedGradeId);
                } catch (Exception e) {
                }
                String stuICNumber1 = stuICNumber.getText().toString().trim();
                // Warns about IC numbers of 1 to 9 characters. The raw text is sent unchanged;
                // updateView adds the zero padding when the data is shown again.
                if(!TextHelper.isBlank(stuICNumber1) && !(stuICNumber1.equals("暂无")) && stuICNumber1.length()<10){
                	ToastUtil.showLongToast(mContext,"IC为10到15位数字，不足10位时系统将为您自动补全");
                }
				ProgressDialogHelper.showProgress(context, "正在提交...");
				// "暂无" is removed, so the placeholder is submitted as an empty IC number.
				// studentNum comes from updateView and is not editable here.
				LoginRequestApi.getInstance().updateUserInfo(MyDetailsInfoActivityJX.this, checkedSchoolId, classId, gradeId, studentsName.getText().toString(), studentNum, stuICNumber.getText().toString().replace("暂无", ""), user_relation.getText().toString(), MyDetailsInfoActivityJX.this);
			}
		}, cover ? "再确认下" : "取消");
	}

	private void updateLocalRoleFile(String role, String relativePath) {
		UiUtil.updateRoleFile(this, relativePath);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// The listener is removed while the text is changed so that setText does not call this
		// method again.
		studentsName.removeTextChangedListener(this);
		String text = s.toString();
        // One trailing character is dropped each time the name's display width exceeds the limit,
        // and the cursor moves to the end.
        if (TextHelper.getDisplayWidth((CharSequence) text) > STUDENTE_NAME_LENGTH_MAX) {
            text = text.substring(0, text.length() - 1);
            studentsName.setText(text);
			studentsName.setSelection(text.length());
		}
        studentsName.addTextChangedListener(this);
	}

	@Override
	public void onGetResult(String requestCode, String resultCode, JSONObject response, int error) {
		// The progress dialog is dismissed first, for every reply.
		ProgressDialogHelper.dismissProgress();
		// A failed request or a null response only triggers the handler's network-error toast.
		if (error == 0 && response != null) {
			// 更换头像成功
			if (resultCode.equals("10007")) {
				Message msg = new Message();
				msg.what = 2;
				handler.sendMessage(msg);
				String thumb = image.getThumb();
				String original = image.getOriginal();
				ImageLoader2.loadAvatar(this, TextUtils.isEmpty(thumb) ? original : thumb, detail_user_icon);
				role.setAvatarThumb(!TextUtils.isEmpty(thumb) ? thumb : original);
				try {
					// The contacts row receives the thumbnail value even if it is empty.
					ContactsDBHelper.getInstance(mContext).modifycontactsinformation(String.valueOf(role.getUserId()), role.getUserType(), thumb);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("cn.teltaren.xxt.update_user_avatar"));
				setResult(RESULT_OK);
				finish();
			}
			else if (resultCode.equals("100026")) {
				try {
					// A state other than 1 shows the code, state and server message and stops
					// there. A JSON error only shows a toast and still goes on to parse the bean.
					int state = response.getInt("state");
					if (state != 1) {
						// 错误
						ToastUtil.showToast(mContext, resultCode + " Error Code:" + state + " " + response.getString("msg"));
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showToastRes(mContext, R.string.toast_parsing_data_exception);
				}
				userDetails = JsonParser.parseObject(response.toString(), RolePartialJX.class);
				// A null parse result leaves both the cache and the view unchanged.
				if (userDetails != null) {
					// The raw JSON is cached under the same key initPara reads, so the next visit
					// shows these values before the network replies.
					preference.edit().putString("userdetails_" + role.getUserId() + "_" + role.getUserType(), response.toString()).apply();
					updateView();
				}
			}
			// 修改资料
			else if (resultCode.equals("100027")) {
				try {
					int state = response.getInt("state");
					if (state == 1) {
						// Only a class change forces re-login. A school change, like the other
						// changes, leaves edit mode and copies the entered values and the new
						// transfer state into userDetails.
						if (modifyType == TYPE_CLASS) { // 如果是修改班级信息，重新登录账号
							// 修改资料成功，退出操作
							ToastUtil.showToast(mContext, "资料修改成功，需重新登录");
							ProgressDialogHelper.showProgress(MyDetailsInfoActivityJX.this, "正在退出登录...");
					        LoginRequestApi.getInstance().exitSign(this, this);
						} else {
							switchToEditView();
							userDetails.setTransferState(response.getInt("transferState"));
							userDetails.setTransferStateMsg(response.getString("transferStateMsg"));
							userDetails.setStudentICCardNum(stuICNumber.getText().toString().trim());
							userDetails.setStuName(studentsName.getText().toString());
							userDetails.setRelation(user_relation.getText().toString());
							updateView();
						}
					} else if (state == 99) {
						// 权限未开通
						transferSchoolDialog(mContext);
					} else {
						ToastUtil.showLongToast(mContext, response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showToastRes(mContext, R.string.toast_parsing_data_exception);
				}
			}
			// 重新登录
			else if (resultCode.equals("10005")) {
				// The re-login path clears the cached details, groups, role, session and message
				// records and the contacts refresh time, then opens the login screen.
				preference.edit().putString("userdetails_" + role.getUserId() + "_" + role.getUserType(), "").apply();
				ShareData.getInstance().cleanGroup();
				BaseActivity.finishAll();
				Bundle bundle = new Bundle();
				// "act_jx_from" is added only after an approved transfer, and the displayed school
				// name is passed along with it.
				if (userDetails.getTransferState() == 0) {
					bundle.putString("act_jx_from", "reLogin");
				}
				bundle.putString("flag", "reLogin");
				BaseApplication.setRole(null);
				try {
					SessionDBHelper.getInstance(mContext).deleteSessionAllMsg();
					MessageRecordDBHelper.getInstance(mContext).deleteAllRecrodMsg();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				SPreferenceUtil.getInstance(MyDetailsInfoActivityJX.this, 2).setString("refresh_contacts_time", "");
				bundle.putString("detail_school", detail_school.getText().toString().trim());
				ActivityNavigator.startActivityWithExtras(this, ActivityNames.newsLoginActivity, bundle);
				finish();
			}
			// 获取是否手机号更换权限
			else if (resultCode.equals("100018")) {
				try {
					// A JSON error leaves the previous permission values in place.
					isChangePhone = response.getInt("isChangePhone");
					msg = response.getString("msg");
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				// Any other result code is treated as the avatar upload reply. A state other than
				// 1, or a failed parse, ends silently. Otherwise the Image is stored in the field
				// read by the avatar-saved branch and posted as what 3.
				UploadFacePicBean imageSend = null;
				try {
					int state = response.getInt("state");
					if (state != 1) {
						return;
					}
					imageSend = JsonParser.parseObject(response.toString(), UploadFacePicBean.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (imageSend == null) {
					return;
				}
				image = new Image();
				image.setOriginal(imageSend.getOriginal());
				image.setThumb(imageSend.getThumb());
				Message msg = new Message();
				msg.what = 3;
				msg.obj = image;
				handler.sendMessage(msg);

			}
		} else {
			Message msg = new Message();
			msg.what = 1;
			handler.sendMessage(msg);
		}
	}

	/**
	 * 重置界面数据
	 */
	private void updateView() {
		// Blank server values leave the current text of a field unchanged.
		if (!TextHelper.isBlank(userDetails.getSchoolName())) {
			detail_school.setText(userDetails.getSchoolName());
		}
		if (!TextHelper.isBlank(userDetails.getClassName())) {
			detail_class.setText(userDetails.getClassName());
		}
		if (!TextHelper.isBlank(userDetails.getGradeName())) {
			detail_grade.setText(userDetails.getGradeName());
		}
		if (!TextHelper.isBlank(userDetails.getRelation())) {
			user_relation.setText(userDetails.getRelation());
		}
		if (!TextHelper.isBlank(userDetails.getStuName())) {
			studentsName.setText(userDetails.getStuName());
		}
		// IC numbers shorter than 10 characters are left-padded with zeros; for example, "12345"
		// becomes "0000012345". The padded value is also written back to userDetails, so the save
		// comparison sees it. Blank numbers show "暂无".
		String icNumber = userDetails.getStudentICCardNum();
		if (!TextHelper.isBlank(icNumber)) {
			if (!"暂无".equals(icNumber)) {
				if (icNumber.length() < 10) {
					// 不足10位时在前面补0
					StringBuffer secretIcNumber = new StringBuffer();
					for (int i = 0; i < 10 - icNumber.length(); i++) {
						// append("0", 0, 1) adds one character per pass, 10 minus the length in
						// all.
						secretIcNumber.append("0", 0, 1);
					}
					secretIcNumber.append(icNumber);
					this.stuICNumber.setText(secretIcNumber);
					userDetails.setStudentICCardNum(secretIcNumber.toString());
				} else {
					this.stuICNumber.setText(icNumber);
				}
			} else {
				this.stuICNumber.setText(icNumber);
			}
		} else {
			this.stuICNumber.setText("暂无");
		}
		String phone = userDetails.getStuLocationNum();
		if (!TextHelper.isBlank(phone)) {
			child_phone_tv.setText(phone);
		} else {
			child_phone_tv.setText("暂无孩子定位手机");
		}
        // The student number is kept without the "暂无" placeholder and is submitted unchanged on
        // save.
        if (userDetails.getStuNumber() != null) {
            studentNum = userDetails.getStuNumber().replace("暂无", "");
        }
        // Resets every pending selection to the server values, which discards any unsaved picks.
        checkedSchoolId = userDetails.getSchoolId();
		checkedClassName = userDetails.getClassName();
		checkedSchoolName = userDetails.getSchoolName();
		checkedReleationName = userDetails.getRelation();
		checkedGradeName = userDetails.getGradeName();
		checkedGradeId = userDetails.getGradeId() + "";
		checkedClassId = userDetails.getClassId() + "";
		checkedSchoolId = userDetails.getSchoolId();

		// 0 means approved and disables the title button, 1 means under review and 2 means failed.
		// Any other value, such as the -1 set in initPara, hides the state bar.
		switch (userDetails.getTransferState()) {
		// 转校审核已通过
		case 0:
			tvCheckState.setText("转校审核已通过!");
			mBtnSeek.setText("重新登录");
			rlbottom_check_state.setVisibility(View.VISIBLE);
			details_edit_bt.setClickable(false);
			break;
		case 1:
			tvCheckState.setText("转校审核中⋯");
			mBtnSeek.setText("点击查看");
			rlbottom_check_state.setVisibility(View.VISIBLE);
			details_edit_bt.setClickable(true);
			break;
		case 2:
			rlbottom_check_state.setVisibility(View.VISIBLE);
			tvCheckState.setText("转校信息审核失败!");
			mBtnSeek.setText("点击查看");
			details_edit_bt.setClickable(true);
			break;
		default:
			rlbottom_check_state.setVisibility(View.GONE);
			details_edit_bt.setClickable(true);
			break;
		}
		if (AccountUtil.isUnboundAccount(accountId)) {
			// An unbound account whose audit status is 0 gets a plain title bar without the right
			// button, and the tip is shown.
			if (userDetails.getAuditStatus() == 0) {
				normalTitleBar("我的资料");
				tv_tip.setVisibility(View.VISIBLE);
			} else {
				tv_tip.setVisibility(View.GONE);
			}
		} else {
			tv_tip.setVisibility(View.GONE);
		}
		recordId = userDetails.getJoinClassRecordId();
	}

	public void onEvent(Intent intent) {
		// schoolID must be a numeric string, or Long.parseLong throws.
		checkedSchoolId = Long.parseLong(intent.getStringExtra("schoolID"));
		checkedSchoolName = intent.getStringExtra("schoolName");
		detail_school.setText(checkedSchoolName);
		// Grade and class are cleared because they belong to the old school; their cached names
		// are not cleared.
		detail_grade.setText("");
		detail_class.setText("");
		checkedClassId = "";
		checkedGradeId = "";
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This pairs with the register call in initPara and stops onEvent from being delivered to
		// a destroyed activity.
		EventBus.getDefault().unregister(this);
	}

}
