/*
 * Shows the detail page for one item named in the intent, with try, order and consult actions.
 * onCreate shows a progress dialog. Each onResume calls loadData, which requests the details and,
 * when the role level is not 0, a lock check. onGetResult dispatches on cmdId. A "10083" reply
 * fills details and sends message 1 to CpDetailHandler, while "10082" and "10084" replies are
 * parsed with Gson and passed to the handler directly as messages 7 and 4. A "10090" reply filters
 * items into businessCanList and sends message 5. The try button routes on the bean's type: either
 * to a business list, or to app authorization, launch or APK download.
 */
package cn.teltaren.xxt.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import app.http.ResultCallback;
import cn.teltaren.ssp.json.FastJsonUtil;
import cn.teltaren.ssp.util.DialogUtil;
import cn.teltaren.ssp.util.RequestManager;
import cn.teltaren.ssp.util.StringUtil;
import app.ui.dialog.ToastUtil;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.CpAppEnterResponse;
import cn.teltaren.xxt.bean.FoundCpAppLoginResponse;
import cn.teltaren.xxt.bean.FoundCpBean;
import cn.teltaren.xxt.bean.FoundCpBusinessCan;
import cn.teltaren.xxt.bean.FoundCpBusinessCanBean;
import cn.teltaren.xxt.bean.FoundCpDetailsBean;
import cn.teltaren.xxt.api.found.FoundCpApi;
import cn.teltaren.xxt.api.message.MessageApi;
import cn.teltaren.xxt.service.APKDownloadService;
import app.navigation.ActivityNavigator;
import cn.teltaren.xxt.util.DeviceUtil;
import cn.teltaren.xxt.util.Navigator;
import cn.teltaren.xxt.util.PrefKeys;
import cn.teltaren.ssp.xxtUitl.ui.UIUtil;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.chinaMobile.MobileAgent;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GuangdongFoundDetailActivity extends XXTBaseActivity implements
		View.OnClickListener, ResultCallback {

	private ImageView backButton;
	/**
	 * Taken from the intent's "id" extra; it is used in every request and must be numeric, because
	 * reportRecommend parses it as an int.
	 */
	private String cpId;
	private NetworkImageView imageView;
	private TextView nameView, ageView, userCountView, userCountExtraView, priceView, descView, providerView, phoneView, directionView;
	private Button tryButton, consultButton;
	Button orderButton;
	private LinearLayout picLayout;
	/**
	 * Reused for each screenshot; each view's own params object is fetched and edited in turn.
	 */
	private LayoutParams imageParams;
	/**
	 * Stays null until a "10083" reply parses, and bindData does nothing while it is null.
	 */
	FoundCpDetailsBean details = null;
	/**
	 * Refilled from each "10090" reply with the items whose status is 0 and whose owner value is
	 * at most 0.
	 */
	ArrayList<FoundCpBusinessCanBean> businessCanList = new ArrayList<FoundCpBusinessCanBean>();

	private ImageLoader imageLoader = RequestManager.getImageLoader();

	private FoundCpBusinessCan businessCan;

	/**
	 * Recorded by authorizeAndLaunch before the authorization request is sent.
	 */
	String startPackage;
	String startClass;

	Context activityContext;

	private BaseApplication app;
	
	/**
	 * 用户id
	 */
	private int userId = BaseApplication.getRole().getUserId();

	/**
	 * Receives message 1 by queueing; messages 4 and 7 are handed to handleMessage synchronously
	 * in onGetResult.
	 */
	private Handler handler = new CpDetailHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guangdong_cpdetail_activity);
		app = (BaseApplication) getApplicationContext();
		DialogUtil.showProgressDialog(this, "正在加载数据！");
		initViews();
	}

	/**
	 * Fills the views from details. A users count of 0 blanks the count and hides its companion
	 * label. A null or "0" price shows the free label, and any other price is formatted into the
	 * price string. The try button becomes visible only here, after details arrive.
	 */
	final void bindData() {
		if (details != null) {

			// The thumbnail loads only for a non-empty string that UIUtil accepts as a URL;
			// otherwise the view keeps what it had.
			if (!StringUtil.isEmpty(details.getThumb())
					&& UIUtil.isUrl(details.getThumb()))
				imageView.setImageUrl(details.getThumb(), imageLoader);
			nameView.setText(details.getName());
			ageView.setText(String.format(getResources().getString(
					R.string.cplistitem_age_string), details.getAges() == null ? ""
					: details.getAges()));
			userCountView.setText((details.getUsers() == 0 ? "" : String
					.valueOf(details.getUsers())));
			if (details.getUsers() == 0) {
				userCountExtraView.setVisibility(View.GONE);
			} else
				userCountExtraView.setVisibility(View.VISIBLE);
			if (details.getPrice() == null || details.getPrice().equals("0")) {
				priceView.setText("免费");
			} else
				priceView.setText(String.format(getResources().getString(
						R.string.found_cplist_item_price_string), details
						.getPrice() == null ? "0" : details.getPrice()));
			descView.setText(details.getDesc());
			providerView.setText(details.getProvider());
			phoneView.setText(details.getServiceTel());
			directionView.setText(details.getDirection());
			if (details.getScreenshots() != null)
				showScreenshots();
			tryButton.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Clears earlier screenshots first, so repeated binds after each resume do not stack views.
	 * Each entry gets a view, and only URL-like entries load an image.
	 */
	private void showScreenshots() {
		NetworkImageView picView;
		String[] screenshots = details.getScreenshots();
		picLayout.removeAllViews();
		for (int i = 0; i < screenshots.length; i++) {
			picView = new NetworkImageView(this);
			picLayout.addView(picView);
			if (!StringUtil.isEmpty(screenshots[i])
					&& UIUtil.isUrl(screenshots[i]))
				picView.setImageUrl(screenshots[i], imageLoader);
			picView.setScaleType(ScaleType.FIT_XY);
			
			// Views added to a LinearLayout receive LinearLayout.LayoutParams, which is why the
			// cast holds.
			imageParams = (LayoutParams) picView.getLayoutParams();
			imageParams.leftMargin=10;
			// Integer math on the screen width: at 1080 pixels the width is 1080*2/5 = 432 and the
			// height is 1080*2/3 = 720.
			imageParams.width = getResources().getDisplayMetrics().widthPixels * 2/5;
			imageParams.height = getResources().getDisplayMetrics().widthPixels * 2/3;
			picView.setLayoutParams(imageParams);
			picView.setOnClickListener(new ScreenshotClickListener(this, i,
					screenshots));
		}
	}

	/**
	 * Passes the full array with the tapped index so the viewer can page through every screenshot.
	 */
	void openImageViewer(int index, String[] screenshots) {
		Navigator.openWithImages(mContext, PrefKeys.IMAGE_PREVIEW, "image_index", index,
				"image_urls", screenshots);
	}

	private void initViews() {
		activityContext = this;
		// 获取intent携带的参数值
		Bundle bundle = getIntent().getExtras();
		// Without extras, cpId and cpBean stay null.
		if (bundle != null) {
			if (bundle.getString("id") != null)
				cpId = bundle.getString("id");
			if (bundle.getSerializable("object") != null)
				cpBean = (FoundCpBean) bundle.getSerializable("object");
		}

		backButton = (ImageView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		imageView = (NetworkImageView) findViewById(R.id.guangdong_cpdetail_image_id);
		nameView = (TextView) findViewById(R.id.guangdong_cpdetail_name_id);
		ageView = (TextView) findViewById(R.id.guangdong_cpdetail_shihe_id);
		userCountView = (TextView) findViewById(R.id.guangdong_cpdetail_renshu_id);
		userCountExtraView = (TextView) findViewById(R.id.guangdong_cpdetail_renshu_id2);
		priceView = (TextView) findViewById(R.id.guangdong_cpdetail_mianfei_id);
		priceView.setOnClickListener(this);
		picLayout = (LinearLayout) findViewById(R.id.guangdong_cpdetails_cp_pic_layout);
		descView = (TextView) findViewById(R.id.guangdong_cpdetails_jieshao_content_id);
		providerView = (TextView) findViewById(R.id.guangdong_cpdetails_kaifashang_content_id);
		phoneView = (TextView) findViewById(R.id.guangdong_cpdetails_kaifashang_phone_id);
		directionView = (TextView) findViewById(R.id.guangdong_cpdetails_shuoming_content_id);

		tryButton = (Button) findViewById(R.id.cpdetail_tiyan_id);
		tryButton.setOnClickListener(this);
		orderButton = (Button) findViewById(R.id.cpdetail_dinggou_id);
		orderButton.setOnClickListener(this);
		consultButton = (Button) findViewById(R.id.cpdetail_zhixun_id);
		consultButton.setOnClickListener(this);

		// Roles below level 2 get all three action buttons restyled and disabled.
		if (role.getLevel() < 2) {
			orderButton
					.setBackgroundResource(R.drawable.found_red_button2);
			orderButton.setEnabled(false);
			tryButton.setBackgroundResource(R.drawable.found_red_button2);
			tryButton.setEnabled(false);
			consultButton
					.setBackgroundResource(R.drawable.found_red_button2);
			consultButton.setEnabled(false);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobileAgent.onResume(this);

		// Button sounds are turned off again on every resume.
		backButton.setSoundEffectsEnabled(false);
		priceView.setSoundEffectsEnabled(false);
		tryButton.setSoundEffectsEnabled(false);
		orderButton.setSoundEffectsEnabled(false);
		consultButton.setSoundEffectsEnabled(false);

		loadData();
	}

	private void loadData() {
		// Runs on every resume, so returning to the page re-requests the details and rebinds.
		FoundCpApi.getInstance(activityContext).getCpDetails(cpId, this);
		if (role.getLevel() != 0) {
			FoundCpApi.getInstance(activityContext).checkEndpointLock(cpId, this);
		}
	}

	@Override
	public void onGetResult(String oid, String cmdId, JSONObject result, int action) {
		// Closes the dialog for every reply, including the authorization dialogs opened by the try
		// button.
		DialogUtil.closeProgressDialog();
		try {
			// Short-circuit: when action is 1 the "cmd" field is never read. A missing "cmd" field
			// throws JSONException, which the outer catch absorbs.
			if(action == 1 || result.getInt("cmd") == -1){
			}else{
				if(action == 0){
					if("10082".equals(cmdId)){
						// A parse failure leaves data null, and the null is still passed to the
						// handler.
						Type type = new CpAppEnterResponseType(this).getType();
						Gson gson = new Gson();
						CpAppEnterResponse data = null;
						try {
							data = gson.fromJson(result.toString(), type);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						Message message = new Message();
						message.what = 7;
						message.obj = data;
						// Called directly rather than sent, so message 7 is handled at once on the
						// thread that delivered this callback.
						handler.handleMessage(message);

					}else if("10083".equals(cmdId)){
						Type type = new CpDetailsType(this).getType();
						Gson gson = new Gson();
						try {
							// On a parse failure details keeps its earlier value, which is null on
							// the first load, and message 1 is still sent.
							details = gson.fromJson(result.toString(), type);
						} catch (Exception e) {
							e.printStackTrace();
						}
						handler.sendEmptyMessage(1);
					}else if("10084".equals(cmdId)){
						Type type = new CpAppLoginResponseType(this).getType();
						Gson gson = new Gson();
						FoundCpAppLoginResponse data = null;
						try {
							data = gson.fromJson(result.toString(), type);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						Message message = new Message();
						message.what = 4;
						message.obj = data;
						handler.handleMessage(message);

					}else if("10090".equals(cmdId)){
						businessCan = FastJsonUtil.parseObject(result.toString(),FoundCpBusinessCan.class);
						// 有锁定业务时
						if ((businessCan != null)
								&& (businessCan.getItems() != null)) {
							businessCanList.clear();
							for (FoundCpBusinessCanBean item : businessCan.getItems()) {
								// Keeps only items with status 0 and an owner value at most 0; for
								// example, (0, 0) is kept, while (0, 3) and (1, 0) are dropped.
								if (item.getStatus() == 0 && item.getBelongTo() <= 0) {
									businessCanList.add(item);
								}
							}
								handler.sendEmptyMessage(5);
							// Message 5 is sent only when the reply has an items list; a reply
							// without one falls through and sends nothing.
							return;
						}
					}else if("50005".equals(cmdId)){
						Log.e("Tester", "" + result);
					}
				}
			}

		} catch (JSONException e) {

			e.printStackTrace();
		}
	}

	/**
	 * Filled from the intent's "object" extra in initViews.
	 */
	FoundCpBean cpBean;

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_back) {
			finish();
		} else if (id == R.id.cpdetail_tiyan_id) {
			// userId is read once from the application role when the activity is constructed. The
			// value 112 routes to the guest redirect instead of any action.
			if(userId == 112){
				Navigator.open(mContext, PrefKeys.GUEST_REDIRECT);
			}else{
				// Type 1 with id "945" opens the business list; any other type 1 id is authorized
				// by cp id.
				if (cpBean.getType() == 1) {
					if ("945".equals(cpId)) {

						openBusinessPage(cpId, cpBean.getName());
					} else {
						authorizeByCpId(cpId, "", "", 0);
					}
				} else if (cpBean.getType() == 4 || cpBean.getType() == 5) {
					if (ActivityNavigator.isAppInstalled(this, cpBean.getPackagename())) {
						String packagename = cpBean.getPackagename();
						String start = cpBean.getStart();
						// One package gets a fixed start class in place of the bean's start value.
						if (packagename.equals("com.istudy.school.add")) {
							start = "com.istudy.activity.XXTLuanch";
						}
						authorizeAndLaunch(cpBean, packagename, start, cpBean.getType());
					} else {
						// Not installed: the download service is stopped and then started again,
						// so it receives these extras as a fresh request.
						Intent intentAPK = new Intent(this, APKDownloadService.class);
						intentAPK.putExtra("downloadUrl", details.getUrl());
						intentAPK.putExtra("apkName", details.getName());
						stopService(intentAPK);
						startService(intentAPK);
					}
				}
				// Button reports are sent only for one package name; position 1 marks the try
				// button, 2 the order button and 3 the consult button.
				if("cn.teltaren.xxt.guangdong".equals(pkName)){
					reportRecommend("study_third_recommendation_button", cpId,1);
					MobileAgent.onEvent(this, "study_third_recommendation_button");
				}
			}
		} else if (id == R.id.cpdetail_dinggou_id) {
			if(userId == 112){
				Navigator.open(mContext, PrefKeys.GUEST_REDIRECT);
			}else{
				// User type 1 is refused with a notice that only parents can order.
				if (BaseApplication.getRole().getUserType() == 1) {
					Toast.makeText(activityContext, "只有家长角色才可以订购！",
							Toast.LENGTH_LONG).show();
				} else {
					StringBuilder action = new StringBuilder();
					String pack = getPackageName();
					// Each known package name maps to a short prefix placed before the shared
					// order action, and the order screen is resolved through that implicit intent
					// action.
					if ("cn.teltaren.xxt.guangdong".equals(pack)) {
						action.append("gd"
								+ PrefKeys.XXT_ORDER_AND_CENTER_ACTION);
					} else if ("cn.teltaren.xxt".equals(pack)) {
						action.append("fj"
								+ PrefKeys.XXT_ORDER_AND_CENTER_ACTION);
					} else if ("com.kuaike.app".equals(pack)) {
						action.append("jx"
								+ PrefKeys.XXT_ORDER_AND_CENTER_ACTION);
					} else if ("cn.teltaren.xxt.zhejiang".equals(pack)) {
						action.append("zj"
								+ PrefKeys.XXT_ORDER_AND_CENTER_ACTION);
					} else if ("cn.teltaren.xxt.android.teacher".equals(pack)) {
						action.append("zjm"
								+ PrefKeys.XXT_ORDER_AND_CENTER_ACTION);
					} else if ("cn.qtong.xxt.shandong".equals(pack)) {
						action.append("sd"
								+ PrefKeys.XXT_ORDER_AND_CENTER_ACTION);
					}else if ("cn.teltaren.xxt.hebei".equals(pack)) {
						action.append("heb"
								+ PrefKeys.XXT_ORDER_AND_CENTER_ACTION);
					}

					Intent intent1 = new Intent(action.toString());
					intent1.putExtra("appId", cpId);
					intent1.putExtra("isApp", true);
					startActivity(intent1);
					if("cn.teltaren.xxt.guangdong".equals(pkName)){
						reportRecommend("study_third_recommendation_button", cpId,2);
						MobileAgent.onEvent(this, "study_third_recommendation_button");
					}
				}
			}

		} else if (id == R.id.cpdetail_zhixun_id) {
			// The consult button only shows a "stay tuned" toast and records the report.
			ToastUtil.showToast(activityContext, "敬请关注！");
			if("cn.teltaren.xxt.guangdong".equals(pkName)){
				reportRecommend("study_third_recommendation_button", cpId,3);
				MobileAgent.onEvent(this, "study_third_recommendation_button");
			}
		}
	}


	/**
	 * 上报痕迹
	 *
	 */
	private void reportRecommend(String key,String extra,
			int position){
		// Without a role, the user fields go out as -1 or empty strings; otherwise they come from
		// the role. The extra is parsed with Integer.parseInt, so a non-numeric id throws
		// NumberFormatException.
		if(role == null){

			MessageApi.getInstance().reportTrace(activityContext, -1,"","",-1,-1,
					DeviceUtil.getDeviceId(activityContext),
					Integer.parseInt(extra),
					"爱学网", 1, 5, key, position,
					"2", "1", "1", DeviceUtil.getDeviceInfo(activityContext),
					-1, "", android.os.Build.VERSION.RELEASE, BaseApplication.NETWORK_TYPE, this);
		}else{

			MessageApi.getInstance().reportTrace(activityContext, role.getUserId(),role.getAreaAbb(),
					BaseApplication.getSession(),role.getSchoolId(),
					role.getUserType(),DeviceUtil.getDeviceId(activityContext),
					Integer.parseInt(extra),
					"爱学网", 1, 5, key, position,
					"2", "1", "1", DeviceUtil.getDeviceInfo(activityContext),
					role.getClassId(),role.getGradebank(),android.os.Build.VERSION.RELEASE, BaseApplication.NETWORK_TYPE, this);
		}
	}

	private void authorizeAndLaunch(FoundCpBean cp, final String startPackage,
			final String startClass, final int type) {

		// The target package and class are stored on the activity; the authorization request uses
		// the bean's app id, and its reply comes back through onGetResult.
		this.startPackage = startPackage;
		this.startClass = startClass;

		DialogUtil.showProgressDialog(this, "正在登录授权...");
		DialogUtil.setDialogCancelable(true);
		FoundCpApi.getInstance(activityContext).authorizeApp(String.valueOf(cp.getAppId()), this);
	}

	private void authorizeByAppId(String appId, final String name,
			final String desc, final int type) {
		// Shows a cancelable dialog and requests authorization by app id; onGetResult closes the
		// dialog when any reply arrives.
		DialogUtil.showProgressDialog(this, "正在登录授权...");
		DialogUtil.setDialogCancelable(true);
		FoundCpApi.getInstance(activityContext).authorizeApp(appId, this);
	}

	private void authorizeByCpId(String cpId, final String name,
			final String desc, final int type) {
		// Same flow as authorizeByAppId, but the request is keyed by the cp id.
		DialogUtil.showProgressDialog(this, "正在登录授权...");
		DialogUtil.setDialogCancelable(true);
		FoundCpApi.getInstance(activityContext).authorizeCp(cpId, this);
	}

	void openBrowser(String url, int flag, String urlname) {
		// Opens the in-app browser with type 1 and the share option hidden; FLAG_ACTIVITY_NEW_TASK
		// starts it in a new task.
		Intent intent = new Intent(this, BrowserActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("type", 1);
		intent.putExtra("title", urlname);
		intent.putExtra("ishideshard", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobileAgent.onPause(this);
	}
	
	private void openBusinessPage(String id, String name) {
		Bundle b = new Bundle();
		b.putString("id", id);
		b.putString("name", name);
		b.putInt("type", 1);
		// The cast holds because initViews sets activityContext to this activity.
		Navigator.openWithBundle((Activity) activityContext,
				PrefKeys.BUSINESS_LIST, b);
	}
}
