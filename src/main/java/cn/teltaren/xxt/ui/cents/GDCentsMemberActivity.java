/*
 * Runs the cents (points) page. It shows the points header for the user's role, a banner, and a
 * sign-in button, and it links to the gold, gold-detail, store and principle screens. onCreate
 * sorts the role into teacher, parent with a student level, parent without one, or guest, and
 * shows one header. It then requests the banner data and, for non-guests, the cents info and the
 * task list. Every reply comes back through onGetResult, which branches on the "cmd" field. That
 * method fills the banner, caches the task list in CentsCacheUtil, and updates the points, level
 * and sign-in state. onClick reads the signInStatus, continuousSignInDays and centsValue fields
 * that onGetResult sets, and returning from any child screen reloads the data.
 */
package cn.teltaren.xxt.ui.cents;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.http.ResultCallback;
import cn.teltaren.ssp.json.FastJsonUtil;
import cn.teltaren.ssp.util.DialogUtil;
import cn.teltaren.ssp.util.LogUtil;
import cn.teltaren.ssp.util.RequestManager;
import app.ui.dialog.ToastUtil;
import cn.teltaren.xxt.bean.cents.CentsCenterAndGoldBean;
import cn.teltaren.xxt.bean.cents.CentsCenterAndGoldBeanList;
import cn.teltaren.xxt.bean.cents.CentsTaskConditionBeanList;
import cn.teltaren.xxt.config.CentsAction;
import cn.teltaren.xxt.http.cents.CentsGiftApi;
import cn.teltaren.xxt.ui.BrowserActivity;
import cn.teltaren.xxt.ui.XXTBaseActivity;
import cn.teltaren.xxt.util.CentsCacheUtil;
import cn.teltaren.xxt.util.RouteConstants;
import cn.teltaren.xxt.util.RouteNavigator;
import cn.teltaren.xxt.view.CircleImageView;

import com.android.volley.toolbox.ImageLoader;
import com.gc.flashview.FlashView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import cn.teltaren.xxt.R;

public class GDCentsMemberActivity extends XXTBaseActivity implements View.OnClickListener, ResultCallback {
	List<String> imageUrlList = new ArrayList();
	private FlashView bannerView;
	private LinearLayout centsCenterLayout;
	private ImageView centsImage;
	TextView signInButton;
	private Button principleButton;
	private CircleImageView parentAvatarView;
	private CircleImageView touristAvatarView;
	private CircleImageView teacherAvatarView;
	private ImageLoader imageLoader;
	private TextView loginView;
	private RelativeLayout parentUserLayout;
	private RelativeLayout touristLayout;
	private RelativeLayout teacherLayout;
	private TextView centsLevelView;
	private TextView teacherNumberView;
	private TextView teacherLevelView;
	private TextView centsNumberView;
	private TextView goldDetailView;
	private TextView makeCentsView;
	private LinearLayout storeLayout;
	LinearLayout makeGoldLayout;
	private LinearLayout emptyStateLayout;
	/**
	 * Points total, read from "cents" in a cmd 100114 reply. It is passed to the store as
	 * "centsNumber" and stays 0 until that reply arrives.
	 */
	private int centsValue;
	private String pendingMessage;
	private static final int REQUEST_REFRESH = 1;
	private final int REQUEST_GOLD_DETAIL = 100;
	private final int REQUEST_GOLD = 200;
	private final int REQUEST_STORE = 300;
	private LinearLayout goldDetailLayout;
	/**
	 * Both hint flags are read from hintPrefs with a default of true, so only the first visit sees
	 * the guide screen launched in initViews.
	 */
	private boolean parentHintShown;
	private boolean teacherHintShown;
	private TextView titleView;
	private RelativeLayout rootLayout;
	private List<String> adImageUrls = new ArrayList();
	/**
	 * Filled by readScreenHeight in onCreate and used only for the toast offset. It is 0 until
	 * then.
	 */
	private int screenHeight = 0;
	private int screenWidth = 0;
	/**
	 * Copied from the reply's "isSignIn" field, where 1 means signed in today. It starts at 0, so
	 * the sign-in button accepts clicks until the server says otherwise.
	 */
	private int signInStatus;
	private int continuousSignInDays = 0;
	/**
	 * Epoch milliseconds of the last sign-in request. Because it starts at 0, the first click
	 * always passes the 3000 ms throttle in onClick.
	 */
	private long lastSignInRequestTime;
	/**
	 * One of 1, 2, 3 or 112, as mapped by resolveUserType.
	 */
	private int userType;
	private int userId;
	private SharedPreferences hintPrefs;
	private SharedPreferences.Editor hintPrefsEditor;
	Handler handler;
	private Runnable hideProgressRunnable = new ProgressDismissTask(this);
	private Runnable retryRunnable = new SignInRetryTask(this);
	private int userLevel;
	/**
	 * True only for user type 2 at level 2 to 5. See isStudentParentQualified.
	 */
	private boolean studentLevelQualified;
	AlertDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The feature has to be requested before setContentView, or the request has no effect.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.imageLoader = RequestManager.getImageLoader();
		this.setContentView(R.layout.activity_gdcents_member);
		this.hintPrefs = this.getSharedPreferences("cents_hint", MODE_PRIVATE);
		this.hintPrefsEditor = this.hintPrefs.edit();
		this.readScreenHeight();
		// The account prefs are created before initViews, which reads the cached "sign" flag from
		// CentsCacheUtil.prefs.
		this.createAccountConfig();
		this.handleFromTypeIntent();
		this.initViews();
		// Both fields must be set before the branches below, because isNonStudentParent reads them
		// instead of querying the role again.
		this.userType = this.resolveUserType();
		this.studentLevelQualified = this.isStudentParentQualified();
		this.userLevel = this.role.getLevel();
		this.userId = this.role.getUserId();
		// Traced cases: type 1 gets the teacher header. Type 2 with id 500 and level 3 is a
		// qualified parent. Type 2 with id 500 and level 1 is a parent without a student level and
		// gets the join-class dialog. Type 2 with id 112 and level 0 is a guest. A type 3 user
		// matches no branch, since qualification is only true for type 2, so the layout file's
		// visibility stays as it is.
		if(this.userType == 1) {
			this.showTeacherLayout();
			this.loadTeacherAvatar();
			LogUtil.showLog("[app]", "用户类型:是老师");
		} else if((this.userType == 2 || this.userType == 3) && this.studentLevelQualified && this.userId != 112) {
			this.showParentLayout();
			this.loadParentAvatar();
			LogUtil.showLog("[app]", "用户类型:是有学籍的家长");
		} else if(this.isNonStudentParent()) {
			this.showParentLayout();
			LogUtil.showLog("[app]", "用户类型:是无学籍的家长");
			this.showTouristInfo();
			this.showJoinClassDialog();
		} else if(this.userType == 2 && this.userId == 112 && this.role.getLevel() == 0) {
			this.showTouristLayout();
			LogUtil.showLog("[app]", "用户类型:是真正的游客");
		}

		// The banner is requested for everyone. Cents info and tasks are requested only for
		// non-guests.
		this.requestCentsInfo();
		if(this.isLoggedInUser()) {
            this.loadCentsData();
		}

		LogUtil.showLog("[app]", "isSignIn=" + this.signInStatus);
	}

	/**
	 * Fetches the banner list and opens a progress dialog that onGetResult closes once the reply
	 * is handled.
	 */
	private void requestCentsInfo() {
		CentsGiftApi.getInstance().getAdList(this, 3, this);
		DialogUtil.showProgressDialog(mContext, "正在加载...");
	}

	/**
	 * Shows its own progress dialog, because it also runs on return from child screens, where
	 * requestCentsInfo does not run.
	 */
	private void loadCentsData() {
		DialogUtil.showProgressDialog(mContext, "正在加载...");
		CentsGiftApi.getInstance().getCentsInfo(this, this);
		// The task list is fetched only when the cached list has no items and the user is not a
		// parent without a student level. Once onGetResult caches a non-empty list, later reloads
		// skip this request.
		if( (CentsCacheUtil.getTaskList().isEmpty() || CentsCacheUtil.getTaskList() == null  || CentsCacheUtil.getTaskList().size() == 0) && !this.isNonStudentParent()) {
			this.requestTaskList();
		}

	}

	/**
	 * Unlike loadCentsData, this opens no progress dialog and never requests tasks. It is used
	 * after a successful sign-in.
	 */
	private void refreshCentsInfo() {
		CentsGiftApi.getInstance().getCentsInfo(this, this);
	}

	private void requestTaskList() {
		CentsGiftApi.getInstance().getTaskList(this, this);
	}

	/**
	 * Sends the SIGN action code for the role's class. The button that onClick disabled is enabled
	 * again only in the cmd 100115 branch of onGetResult, or stays off if the reply never arrives.
	 */
	private void requestSignIn() {
		DialogUtil.showProgressDialogCancle(mContext, "正在请求签到...");
		CentsGiftApi.getInstance().submitCentsAction(this, this.role.getClassId(), CentsAction.SIGN.getCode(), this);
	}

	/**
	 * fromType 100 is the value goToLogin sets. Any fromType recreates the account prefs, even
	 * when createAccountConfig already did so for the same account.
	 */
	private void handleFromTypeIntent() {
		Bundle intent = this.getIntent().getExtras();
		if(intent != null && intent.containsKey("fromType")) {
			int fromType = intent.getInt("fromType");
			if(fromType == 100) {
				LogUtil.showLog("[app]", "从登录页面回来了,开始创建签到文件");
			} else if(fromType == 101) {
				LogUtil.showLog("[app]", "从首页过来的回来了,开始创建签到文件");
			}

			CentsCacheUtil.createAccountPrefs(this, this.role.getAccount());
		}

	}

	/**
	 * With no account, no prefs file is created here.
	 */
	private void createAccountConfig() {
		if(this.role.getAccount() != null) {
			LogUtil.showLog("[app]", "开始建立配置账户文件了");
			CentsCacheUtil.createAccountPrefs(this, this.role.getAccount());
		}

	}

	private int readScreenHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		this.screenHeight = dm.heightPixels;
		return this.screenHeight;
	}

	/**
	 * Same as readScreenHeight, but for the width in pixels.
	 */
	final int readScreenWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		this.screenWidth = dm.widthPixels;
		return this.screenWidth;
	}

	/**
	 * Example: type 2, id 500, level 1 gives true. Level 4 gives false, and so does id 112.
	 */
	private boolean isNonStudentParent() {
		return this.userType == 2 && !this.studentLevelQualified && this.userId != 112;
	}

	private void loadTeacherAvatar() {
		this.teacherAvatarView.setImageUrl(this.role.getAvatarThumb(), this.imageLoader);
	}

	private void loadParentAvatar() {
		this.parentAvatarView.setImageUrl(this.role.getAvatarThumb(), this.imageLoader);
	}

	/**
	 * A parent without a student level gets zero points and LV0 written into the parent header,
	 * with no server data.
	 */
	private void showTouristInfo() {
		String centsNum = "<font color=\'#3184ca\'>" + "0" + "</font>";
		this.centsNumberView.setText(Html.fromHtml(this.mContext.getResources().getString(R.string.centsNumber) + " " + centsNum));
		this.centsLevelView.setText(Html.fromHtml("等\t\t \u7ea7:" + "<font color=\'#3184ca\'>LV0</font>"));
		this.parentAvatarView.setImageUrl(this.role.getAvatarThumb(), this.imageLoader);
	}

	private void showTouristLayout() {
		// Exactly one of the three header layouts stays visible.
		this.parentUserLayout.setVisibility(View.GONE);
		this.teacherLayout.setVisibility(View.GONE);
		this.touristLayout.setVisibility(View.VISIBLE);
	}

	private void showParentLayout() {
		this.parentUserLayout.setVisibility(View.VISIBLE);
		this.teacherLayout.setVisibility(View.GONE);
		this.touristLayout.setVisibility(View.GONE);
	}

	private void showTeacherLayout() {
		this.teacherLayout.setVisibility(View.VISIBLE);
		this.parentUserLayout.setVisibility(View.GONE);
		this.touristLayout.setVisibility(View.GONE);
	}

	/**
	 * Types 1, 2 and 3 pass through unchanged, and any other value becomes 112. A role type of 0,
	 * for example, yields 112.
	 */
	private int resolveUserType() {
		int userType = this.role.getUserType();
		return userType == 1?1:(userType == 2?2:(userType == 3?3:112));
	}

	/**
	 * It calls resolveUserType itself rather than reading the userType field, so it works before
	 * that field is set in onCreate.
	 */
	private boolean isStudentParentQualified() {
		int level = this.role.getLevel();
		boolean qualified = false;
		if(this.resolveUserType() == 2) {
			if(level == 2 || level == 3 || level == 4 || level == 5) {
				qualified = true;
			}

			LogUtil.showLog("[app]", "用户级别为:" + this.role.getLevel());
			return qualified;
		} else {
			return qualified;
		}
	}

	private void initViews() {
		this.centsImage = (ImageView)this.findViewById(R.id.cents_image);
		this.principleButton = (Button)this.findViewById(R.id.cents_principle_btn);
		this.principleButton.setOnClickListener(this);
		this.parentAvatarView = (CircleImageView)this.findViewById(R.id.cents_user_icon);
		this.centsNumberView = (TextView)this.findViewById(R.id.centsNumber);
		this.centsLevelView = (TextView)this.findViewById(R.id.centsLevel);
		this.signInButton = (TextView)this.findViewById(R.id.cents_qidao_tv);
		this.signInButton.setOnClickListener(this);
		this.centsCenterLayout = (LinearLayout)this.findViewById(R.id.cents_center);
		this.centsCenterLayout.setOnClickListener(this);
		this.makeGoldLayout = (LinearLayout)this.findViewById(R.id.cents_make_gold_coin);
		this.makeGoldLayout.setOnClickListener(this);
		this.goldDetailLayout = (LinearLayout)this.findViewById(R.id.cents_golddetail_gold_coin);
		this.goldDetailLayout.setOnClickListener(this);
		this.storeLayout = (LinearLayout)this.findViewById(R.id.cents_store_gold_coin);
		this.storeLayout.setOnClickListener(this);
		this.bannerView = (FlashView)this.findViewById(R.id.cents_list_id);
		this.bannerView.setOnClickListener(this);
		this.loginView = (TextView)this.findViewById(R.id.cents_login);
		this.loginView.setOnClickListener(this);
		this.parentUserLayout = (RelativeLayout)this.findViewById(R.id.parent_user);
		this.touristLayout = (RelativeLayout)this.findViewById(R.id.cents_tourist);
		this.teacherLayout = (RelativeLayout)this.findViewById(R.id.cents_teacher);
		this.touristAvatarView = (CircleImageView)this.findViewById(R.id.cents_tourise_icon);
		this.teacherAvatarView = (CircleImageView)this.findViewById(R.id.cents_teacher_icon);
		this.teacherNumberView = (TextView)this.findViewById(R.id.cents_teacher_number);
		this.teacherLevelView = (TextView)this.findViewById(R.id.cents_teacher_level);
		this.rootLayout = (RelativeLayout)this.findViewById(R.id.root);
		this.titleView = (TextView)this.findViewById(R.id.tv_title);
		this.goldDetailView = (TextView)this.findViewById(R.id.tv_cents_golddetail);
		this.makeCentsView = (TextView)this.findViewById(R.id.tv_make_cents);
		// For this package the title and labels are renamed to points wording. Other packages keep
		// the layout's text.
		if(this.pkName.equals("teltaren.xxt.gz")) {
			this.titleView.setText("积分中心");
			this.goldDetailView.setText("积分明细");
			this.makeCentsView.setText("获取积分");
		}

		// The cached flag from an earlier cents reply lets the button show its signed text before
		// the server answers.
		if(CentsCacheUtil.prefs.getInt("sign", 0) == 1) {
			this.signInButton.setText("已签到");
		}

		// The guide screen opens once. After launch the flag is committed as false, so later
		// visits skip it. The parent guide is also limited to type 2 users who are neither guest
		// id 112 nor level 0.
		if(this.role.getUserType() == 1) {
			this.centsImage.setImageResource(R.drawable.cents_teacher_background);
			this.teacherHintShown = this.hintPrefs.getBoolean("teacher", true);
			if(this.teacherHintShown) {
				this.startActivity(new Intent(this.mContext, GDCentsTeacher.class));
				this.hintPrefsEditor.putBoolean("teacher", false).commit();
			}
		} else {
			this.centsImage.setImageResource(R.drawable.cents_parent_background);
			this.parentHintShown = this.hintPrefs.getBoolean("parent", true);
			if(this.parentHintShown && this.role.getUserType() == 2 && this.role.getUserId() != 112
					&& this.role.getLevel() != 0) {
				this.startActivity(new Intent(this.mContext, GDCentsParent.class));
				this.hintPrefsEditor.putBoolean("parent", false).commit();
			}
		}

	}

	// user id 112 with user type 2 and level 0 is a guest
	final boolean isLoggedInUser() {
		// The negation of the guest triple. Id 112 with type 3, for example, counts as logged in.
		return this.role.getUserId() != 112 || this.role.getUserType() != 2 || this.role.getLevel() != 0;
	}

	/**
	 * This activity finishes after starting login, so it is not left in the back stack behind it.
	 */
	final void goToLogin() {
		Bundle bundle = new Bundle();
		bundle.putInt("fromType", 100);
		RouteNavigator.start(this, RouteConstants.LOGIN, bundle);
		this.finish();
	}

	/**
	 * The request code makes onActivityResult reload the cents data when the gold screen returns.
	 */
	private void openGoldActivity() {
		if(this.isLoggedInUser()) {
			this.startActivityForResult(new Intent(this, GDCentsGoldActivity.class), REQUEST_GOLD);
		} else {
            goToLogin();
		}

	}

	/**
	 * The store receives whatever centsValue holds now, which is 0 if the cents reply has not
	 * arrived yet.
	 */
	private void openCentsStore() {
		if(this.isLoggedInUser()) {
			Bundle bundle = new Bundle();
			bundle.putInt("centsNumber", this.centsValue);
			RouteNavigator.startForResult(this, RouteConstants.CENTS_STORE, REQUEST_STORE, bundle);
		} else {
            goToLogin();
		}

	}

	private void showJoinClassDialog() {
		// show() comes before setContentView on the window, because AlertDialog sets up its own
		// content when it is shown and would replace a layout set earlier.
		final AlertDialog alert = (new AlertDialog.Builder(this)).create();
		alert.show();
		Window window = alert.getWindow();
		window.setContentView(R.layout.cents_join_class);
		TextView messageView = (TextView)window.findViewById(R.id.public_exit_content);
		TextView cancelView = (TextView)window.findViewById(R.id.public_exit_cancle);
		TextView submitView = (TextView)window.findViewById(R.id.public_exit_submit);
		messageView.setMovementMethod(ScrollingMovementMethod.getInstance());
		cancelView.setOnClickListener(new JoinClassCancelListener(this, alert));
		submitView.setOnClickListener(new JoinClassSubmitListener(this, alert));
	}

	/**
	 * Same pattern as the join-class dialog, pinned to the top of the screen and dismissible by
	 * touching outside.
	 */
	private void showHintDialog(int hintDialogLayout) {
		AlertDialog alert = (new AlertDialog.Builder(this)).create();
		alert.setCanceledOnTouchOutside(true);
		alert.show();
		Window window = alert.getWindow();
		window.setContentView(hintDialogLayout);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.TOP;
		window.setAttributes(lp);
		ImageView hint1 = (ImageView)window.findViewById(R.id.cents_hint_1);
		ImageView hint2 = (ImageView)window.findViewById(R.id.cents_hint_2);
		ImageView hint3 = (ImageView)window.findViewById(R.id.cents_hint_3);
		hint1.setOnClickListener(new HintOneClickListener(this, alert));
		hint2.setOnClickListener(new HintTwoClickListener(this, alert));
		hint3.setOnClickListener(new HintThreeClickListener(this, alert));
	}

	private void showStoreDialog() {
		final AlertDialog alert = (new AlertDialog.Builder(this)).create();
		alert.show();
		alert.setCanceledOnTouchOutside(true);
		Window window = alert.getWindow();
		window.setContentView(R.layout.cents_dialog);
		WindowManager.LayoutParams lp = window.getAttributes();
		// 48 is the value of Gravity.TOP, so this dialog sits at the top like the hint dialog.
		lp.gravity = 48;
		window.setAttributes(lp);
		ImageView storeImageButton = (ImageView)window.findViewById(R.id.image);
		storeImageButton.setOnClickListener(new StoreDialogClickListener(this, alert));
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if(id == R.id.cents_principle_btn) {
			if(this.pkName.equals("cn.teltaren.xxt.guangdong")) {
				this.openBrowser(this.getResources().getString(R.string.cents_principle_address) + "?RoleType=2", null, null, this.getResources().getString(R.string.cents_principle_show));
			} else if(this.pkName.equals("teltaren.xxt.gz")) {
                RouteNavigator.startPage(this, RouteConstants.CENTS_PRINCIPLE);
			}
		} else if(id == R.id.cents_center) {
			if(this.isNonStudentParent()) {
				this.showJoinClassDialog();
			} else {
				this.openGoldActivity();
			}
		} else if(id == R.id.cents_login) {
			this.goToLogin();
		} else if(id == R.id.cents_make_gold_coin) {
			if(this.isNonStudentParent()) {
				this.showJoinClassDialog();
			} else if(this.pkName.equals("cn.teltaren.xxt.guangdong")) {
				this.openGoldActivity();
			} else if(this.pkName.equals("teltaren.xxt.gz")) {
				ToastUtil.showToast(this.mContext, "即将上线,敬请期待");
			}
		} else if(id == R.id.cents_golddetail_gold_coin) {
			if(this.isNonStudentParent()) {
				this.showJoinClassDialog();
			} else if(this.isLoggedInUser()) {
				this.startActivityForResult(new Intent(this, GDCentsGoldDetailActivity.class), REQUEST_GOLD_DETAIL);
			} else {
                goToLogin();
			}
		} else if(id == R.id.cents_store_gold_coin) {
			if(this.isNonStudentParent()) {
				this.showJoinClassDialog();
			} else if(this.pkName.equals("cn.teltaren.xxt.guangdong")) {
				this.openCentsStore();
			} else if(this.pkName.equals("teltaren.xxt.gz")) {
				this.showStoreDialog();
			}
		} else if(id == R.id.cents_qidao_tv) {
			if(this.isNonStudentParent()) {
				this.showJoinClassDialog();
			} else {
				LogUtil.showLog("[app]", "isSignIn=" + this.signInStatus);
				if(this.signInStatus == 1) {
					this.showToast(this.getResources().getString(R.string.cents_sign));
					LogUtil.showLog("[app]", "已经签到啦");
				} else if(System.currentTimeMillis() - this.lastSignInRequestTime > 3000L) {
					LogUtil.showLog("[app]", "去请求签到啦，暂时不可用哈");
					this.signInButton.setEnabled(false);
					this.lastSignInRequestTime = System.currentTimeMillis();
					this.requestSignIn();
				} else {
					LogUtil.showLog("[app]", "请求太频繁了");
				}
			}
		}

	}

	/**
	 * With a streak of 3 days the text reads 已连签3天. With 0 it falls back to 已签到.
	 */
	private void showSignedState() {
		if(this.continuousSignInDays >= 1) {
			this.signInButton.setText("已连签" + this.continuousSignInDays + "天");
		} else {
			this.signInButton.setText("已签到");
		}

		// The branch tests the app's targetSdkVersion against 16, the level where setBackground
		// was added. Below it, the older setBackgroundDrawable is used.
		if(this.getApplicationInfo().targetSdkVersion >= 16) {
			this.signInButton.setBackground(this.getResources().getDrawable(R.drawable.cents_gold_qiandao_after));
		} else {
			this.signInButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cents_gold_qiandao_after));
		}

	}

	/**
	 * Restores the unsigned text and background when a reply reports isSignIn other than 1.
	 */
	private void resetSignButton() {
		this.signInButton.setText("签到");
		if(this.getApplicationInfo().targetSdkVersion >= 16) {
			this.signInButton.setBackground(this.getResources().getDrawable(R.drawable.cents_color_public_btn));
		} else {
			this.signInButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cents_color_public_btn));
		}

	}

	private void showToast(String toastMessage) {
		Toast toast = Toast.makeText(this, toastMessage, Toast.LENGTH_SHORT);
		// The offset lifts the toast by an eighth of the screen height.
		// For example, 1920 px gives 240 px above centre.
		toast.setGravity(Gravity.CENTER, 0, -(this.screenHeight / 8));
		toast.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// REQUEST_REFRESH is the one openBrowser uses. A return from the browser, the gold,
		// gold-detail or store screens reloads the cents data.
		if(requestCode == REQUEST_REFRESH || requestCode == REQUEST_GOLD_DETAIL || requestCode == REQUEST_GOLD || requestCode == REQUEST_STORE) {
			this.loadCentsData();
		}

	}

	/**
	 * The browser is started with REQUEST_REFRESH, so its return triggers a reload. subjectMessage
	 * is not put in the bundle.
	 */
	protected void openBrowser(String url, String imageUrl, String subjectMessage, String title) {
		Intent toBrowser = new Intent(this, BrowserActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putString("imageUrl", imageUrl);
		bundle.putString("title", title);
		toBrowser.putExtras(bundle);
		this.startActivityForResult(toBrowser, REQUEST_REFRESH);
	}

	/**
	 * Any failure to start the action is caught and printed, so it never reaches the caller.
	 */
	final void startIntentAction(String intentAction) {
		try {
			Intent intent = new Intent(intentAction);
			this.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onGetResult(String url, String result, JSONObject jsonObject, int dataFlagStatus) {
		// status 1 marks a failed request
		if(dataFlagStatus != 1) {
			try {
				if(jsonObject != null && jsonObject.getInt("cmd") != -1) {
					if(dataFlagStatus == 0) {
						int cmd = jsonObject.getInt("cmd");
						if(cmd == 10071) {
							CentsCenterAndGoldBeanList adBeanList = FastJsonUtil.parseObject(jsonObject.toString(), CentsCenterAndGoldBeanList.class);
							if(adBeanList == null || adBeanList.getItems() == null) {
								return;
							}

							// Cleared first so that a repeat banner load replaces the images
							// instead of adding to them.
							this.adImageUrls.clear();
							List adItems = adBeanList.getItems();
							LogUtil.showLog("[app]", "广告地址的长度为:" + adItems.size());

							for(int index = 0; index < adItems.size(); ++index) {
								this.adImageUrls.add(((CentsCenterAndGoldBean)adItems.get(index)).getAdImage());
							}

							LogUtil.showLog("[app]", "真正的长度为:" + this.adImageUrls.size());
							this.bannerView.setImageUris(this.adImageUrls);
							// The listener gets the item list itself, whose order matches the URL
							// list, so a page index selects its item.
							this.bannerView.setOnPageClickListener(new AdPageClickListener(this, adItems));
						} else if(cmd == 100119) {
							// Tasks are cached only for accounts that are not guest id 112 and not
							// level 0. An empty list is not cached, so the next loadCentsData asks
							// again.
							if(this.role.getAccount() != null && this.role.getUserId() != 112 && this.role.getLevel() != 0) {
								CentsTaskConditionBeanList getTaskListApi = FastJsonUtil.parseObject(jsonObject.toString(), CentsTaskConditionBeanList.class);
								ArrayList taskList = getTaskListApi.getItems();
								if(taskList.isEmpty()) {
									LogUtil.showLog("[app]", "获取的任务列表为空");
									return;
								}

								LogUtil.showLog("[app]", "获取的任务列表长度为:" + taskList.size());
								CentsCacheUtil.setTaskList(taskList);
							}
						} else if(cmd == 100115) {
							// On state 1 the cents info is fetched again, so the points and streak
							// come back in a 100114 reply. Both outcomes enable the button again
							// and close the dialog.
							if(jsonObject.getInt("state") == 1) {
								this.refreshCentsInfo();
								this.signInButton.setCompoundDrawables(null, null, null, null);
								this.showSignedState();
								DialogUtil.closeProgressDialog();
								LogUtil.showLog("[app]", "请求成功了；按钮可以用了");
								this.signInButton.setEnabled(true);
							} else {
								LogUtil.showLog("[app]", "签到失败了,按钮就可以用啦");
								this.signInButton.setEnabled(true);
								ToastUtil.showToast(this.mContext, "签到失败，请稍后重试");
								DialogUtil.closeProgressDialog();
							}
						} else if(cmd == 100114) {
							LogUtil.showLog("[app]", "请求114了");
							// State 1 marks the user as signed, both on screen and in the cached
							// "sign" flag read by initViews.
							if(jsonObject.getInt("state") == 1) {
								this.showSignedState();
								CentsCacheUtil.prefsEditor.putInt("sign", 1).commit();
							}

							if(jsonObject.has("centLevel")) {
								// The Integer cast needs "cents" to be a JSON integer. Any other
								// type raises ClassCastException, which the generic catch below
								// only prints.
								this.centsValue = (Integer)jsonObject.get("cents");
								if(this.centsValue == 0) {
									this.centsValue = 0;
								}

								String centLevel = (String)jsonObject.get("centLevel");
								if(centLevel == null) {
									centLevel = "LV0";
								}

								LogUtil.showLog("[app]", "成长值:" + this.centsValue);
								LogUtil.showLog("[app]", "等级为:" + centLevel);
								String centsHtml = "<font color=\'#44A8DF\'>" + this.centsValue + "</font>";
								String levelHtml = "<font color=\'#44A8DF\'>" + centLevel + "</font>";
								// Types other than 2 and 3 write to the teacher header. Parents
								// use the parent header with different tab spacing.
								if(this.role.getUserType() != 2 && this.role.getUserType() != 3) {
									this.teacherNumberView.setText(Html.fromHtml(this.mContext.getResources().getString(R.string.centsNumber) + "\t\t" + centsHtml));
									this.teacherLevelView.setText(Html.fromHtml(this.mContext.getResources().getString(R.string.centsLevel) + "\t\t" + levelHtml));
								} else {
									this.centsNumberView.setText(Html.fromHtml(this.mContext.getResources().getString(R.string.centsNumber) + "\t" + centsHtml));
									this.centsLevelView.setText(Html.fromHtml("等\t\t \u7ea7:\t" + levelHtml));
								}
							}

							// The server's flag overrides both signInStatus and the cached "sign"
							// value, so a new day's reply of 0 resets the button.
							if(jsonObject.has("isSignIn")) {
								this.signInStatus = jsonObject.getInt("isSignIn");
								LogUtil.showLog("[app]", "是否签到,1表示签到，0表示未签到:" + jsonObject.getInt("isSignIn"));
								if(this.signInStatus == 1) {
									CentsCacheUtil.prefsEditor.putInt("sign", 1).commit();
									this.showSignedState();
								} else {
									CentsCacheUtil.prefsEditor.putInt("sign", 0).commit();
									this.resetSignButton();
								}
							}

							// Handled after isSignIn because showSignedState there used the
							// previous streak. Here, a streak of 3 with signInStatus 1 rewrites
							// the text to 已连签3天.
							if(jsonObject.has("serialSignInCount")) {
								this.continuousSignInDays = jsonObject.getInt("serialSignInCount");
								if(this.continuousSignInDays >= 1 && this.signInStatus == 1) {
									this.signInButton.setText("已连签" + this.continuousSignInDays + "天");
									this.signInButton.setCompoundDrawables(null, null, null, null);
								}

								LogUtil.showLog("[app]", "连续签到的次数:" + this.continuousSignInDays);
							}
						}
					} else {
						ToastUtil.showToast(this.mContext, "请稍后重试");
						DialogUtil.closeProgressDialog();
					}
				}

				DialogUtil.closeProgressDialog();
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.showToast(this.mContext, R.string.toast_msg_get_fail);
				DialogUtil.closeProgressDialog();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			ToastUtil.showToast(this.mContext, R.string.toast_msg_get_fail);
			DialogUtil.closeProgressDialog();
		}

	}


}
