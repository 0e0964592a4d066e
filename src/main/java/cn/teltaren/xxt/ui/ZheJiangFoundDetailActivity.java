/*
 * Shows the detail page of one CP app. initViews reads the app id and FoundCpBean from the intent
 * extras and finds the views. Each onResume requests the detail, plus the business list unless the
 * package is one of the two that hide ordering. Both replies come back through onGetResult, which
 * tells them apart by targetUrl, parses them and posts message 1 or 5 to a handler built with this
 * activity. bindDetails fills the views and sets up the try button from the package name and the
 * pay and experience flags. The order button checks the current role before starting a
 * region-specific action. System touch sounds stay muted from onResume until onPause.
 */
package cn.teltaren.xxt.ui;

import cn.teltaren.xxt.R;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.http.ResultCallback;
import cn.teltaren.ssp.json.FastJsonUtil;
import cn.teltaren.ssp.util.DialogUtil;
import cn.teltaren.ssp.util.RequestManager;
import cn.teltaren.ssp.util.StringUtil;
import app.ui.dialog.ToastUtil;
import cn.teltaren.xxt.R.drawable;
import cn.teltaren.xxt.bean.FoundCpBean;
import cn.teltaren.xxt.bean.FoundCpBusinessCan;
import cn.teltaren.xxt.bean.FoundCpBusinessCanBean;
import cn.teltaren.xxt.bean.FoundCpDetailsBean;
import cn.teltaren.xxt.api.found.FoundCpApi;
import cn.teltaren.xxt.study.listener.StudyCpListViewOnItemClickListener;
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

public class ZheJiangFoundDetailActivity extends XXTBaseActivity implements
		View.OnClickListener, ResultCallback {

	private FoundCpDetailsBean cpDetails = null;
	private FoundCpBusinessCan businessCan;
	/**
	 * Filled from the 10090 reply with only the entries whose status is 0 and whose belongTo is
	 * zero or less; cleared before each refill.
	 */
	ArrayList<FoundCpBusinessCanBean> businessItems = new ArrayList<FoundCpBusinessCanBean>();

	/**
	 * 图片加载器
	 */
	private ImageLoader imageLoader = RequestManager.getImageLoader();

	private Context activityContext;
	private BaseApplication app;
	/**
	 * Read again on each order click. Level 0 sends an order click to login instead.
	 */
	private int userLevel = BaseApplication.getRole().getLevel();
	/**
	 * Copied from cpDetails in bindDetails and used only there to choose the try button's state.
	 */
	private int isPay;
	private int isExperience;
	private String cpId;

	private FoundCpBean cpBean;

	private ImageView backButton;
	private NetworkImageView cpImage;
	private TextView nameView, ageView, usersView, usersHintView, freeView,
			introView, providerView, phoneView, directionView;
	private Button tryButton, consultButton;
	Button orderButton;

	private LinearLayout screenshotLayout;
	private LinearLayout.LayoutParams screenshotParams;

	private String pendingAppId, pendingUrl;
	/**
	 * -1 means there is no value to restore. onResume stores the previous setting here and onPause
	 * writes it back.
	 */
	private int savedSoundEffects = -1;
	/**
	 * Receives what-code 1 (detail parsed) and what-code 5 (business list filtered), both posted
	 * from onGetResult.
	 */
	private Handler handler = new DetailResultHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guangdong_cpdetail_activity);
		app = (BaseApplication) getApplicationContext();
		// The dialog stays up until the first reply reaches onGetResult, which closes it.
		DialogUtil.showProgressDialog(this, "正在加载数据！");
		initViews();
	}

	/**
	 * Does nothing while cpDetails is null. Missing ages become an empty string, a missing price
	 * becomes "0", and a user count of 0 blanks the number and hides its hint view. The try button
	 * gets a StudyCpListViewOnItemClickListener built from cpBean and these details.
	 */
	final void bindDetails() {
		if (cpDetails != null) {
			if (!StringUtil.isEmpty(cpDetails.getThumb())
					&& UIUtil.isUrl(cpDetails.getThumb())) {
				cpImage.setImageUrl(cpDetails.getThumb(), imageLoader);
			}
			nameView.setText(cpDetails.getName());
			ageView.setText(String.format(getResources().getString(
					R.string.cplistitem_age_string),
					cpDetails.getAges() == null ? "" : cpDetails.getAges()));
			usersView
					.setText(cpDetails.getUsers() == 0 ? ""
							: String.valueOf(cpDetails.getUsers()));
			if (cpDetails.getUsers() == 0) {
				usersHintView.setVisibility(View.GONE);
			} else {
				usersHintView.setVisibility(View.VISIBLE);
			}
			freeView.setText(String
					.format(getResources().getString(
							R.string.found_cplist_item_price_string),
							cpDetails.getPrice() == null ? "0" : cpDetails
									.getPrice()));
			introView.setText(cpDetails.getDesc());
			providerView.setText(cpDetails.getProvider());
			phoneView.setText(cpDetails.getServiceTel());
			directionView.setText(cpDetails.getDirection());

			if (cpDetails.getScreenshots() != null)
				addScreenshotViews();

			isPay = cpDetails.getIsPay();
			isExperience = cpDetails.getIsExperience();

			tryButton.setVisibility(View.VISIBLE);
			tryButton.setOnClickListener(new StudyCpListViewOnItemClickListener(
					activityContext, cpBean, cpDetails));
			if ("cn.teltaren.xxt.zhejiang".equals(pkName)
					|| "cn.teltaren.xxt.android.teacher".equals(pkName)) {
				// For these two packages the button reads 打开 and is enabled when isPay is 1 or 3.
				// Otherwise it is enabled only if isExperience is non-zero; isExperience 0 gives
				// the red background and disables it.
				if (isPay == 1 || isPay == 3) {
					tryButton.setText("打开");
					tryButton.setBackgroundResource(drawable.xiangqing_btn);
					tryButton.setEnabled(true);
				} else {
					tryButton.setText("打开");
					if (isExperience == 0) {
						tryButton
								.setBackgroundResource(drawable.found_red_button2);
						tryButton.setEnabled(false);
					} else {
						tryButton.setBackgroundResource(drawable.xiangqing_btn);
						tryButton.setEnabled(true);
					}
				}
			} else if ("cn.qtong.xxt.shandong".equals(pkName)
					|| "cn.teltaren.xxt.hebei".equals(pkName)) {
				// The other two packages hide the button entirely.
				tryButton.setVisibility(View.GONE);
			} else {
				// All remaining packages label it 体验 and apply the same isExperience rule, with no
				// isPay check.
				tryButton.setText("体验");
				if (isExperience == 0) {
					tryButton.setBackgroundResource(drawable.found_red_button2);
					tryButton.setEnabled(false);
				} else {
					tryButton.setBackgroundResource(drawable.xiangqing_btn);
					tryButton.setEnabled(true);
				}
			}
		}

	}

	/**
	 * Adds one NetworkImageView per screenshot entry; entries that are empty or not URLs still get
	 * a view, just without an image.
	 */
	private void addScreenshotViews() {
		String[] imgs = cpDetails.getScreenshots();
		for (int i = 0; i < imgs.length; i++) {
			NetworkImageView imageView = new NetworkImageView(this);
			// The view is added before its layout params are read, because addView gives it
			// LinearLayout.LayoutParams, which the cast below needs.
			screenshotLayout.addView(imageView);
			if (!StringUtil.isEmpty(imgs[i]) && UIUtil.isUrl(imgs[i])) {
				imageView.setImageUrl(imgs[i], imageLoader);
			}
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			screenshotParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
			screenshotParams.leftMargin = 10;
			// Sizes come from the screen width in pixels: on a 1080-pixel-wide screen each view is
			// 432 wide and 720 high, with a 10-pixel left margin.
			screenshotParams.width = getResources().getDisplayMetrics().widthPixels * 2 / 5;
			screenshotParams.height = getResources().getDisplayMetrics().widthPixels * 2 / 3;
			imageView.setLayoutParams(screenshotParams);
			// The listener receives the index and the full URL array, so the viewer can open at
			// the tapped screenshot.
			imageView
					.setOnClickListener(new ScreenshotClickListener(this, i,
							imgs));
		}
	}

	/**
	 * Passes the starting index and the URL array to the image viewer under the image_index and
	 * image_urls keys.
	 */
	final void openScreenshotViewer(int index, String[] urls) {
		Navigator.openImages(
			this.mContext, PrefKeys.IMAGE_VIEWER,
			"image_index", index,
			"image_urls", urls
		);
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		activityContext = this;
		Bundle bundle = getIntent().getExtras();
		// cpId and cpBean stay null when the extras are missing, and requestCpDetail is then
		// called with a null id.
		if (null != bundle) {
			if (null != bundle.getString("id")) {
				cpId = bundle.getString("id");
			}
			if (null != bundle.getSerializable("object")) {
				cpBean = (FoundCpBean) bundle.getSerializable("object");
			}
		}

		backButton = (ImageView) this.findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);

		cpImage = (NetworkImageView) this
				.findViewById(R.id.guangdong_cpdetail_image_id);
		nameView = (TextView) this.findViewById(R.id.guangdong_cpdetail_name_id);
		ageView = (TextView) this
				.findViewById(R.id.guangdong_cpdetail_shihe_id);
		usersView = (TextView) this
				.findViewById(R.id.guangdong_cpdetail_renshu_id);
		usersHintView = (TextView) this
				.findViewById(R.id.guangdong_cpdetail_renshu_id2);
		freeView = (TextView) this
				.findViewById(R.id.guangdong_cpdetail_mianfei_id);
		freeView.setOnClickListener(this);
		screenshotLayout = (LinearLayout) this
				.findViewById(R.id.guangdong_cpdetails_cp_pic_layout);
		introView = (TextView) this
				.findViewById(R.id.guangdong_cpdetails_jieshao_content_id);
		providerView = (TextView) this
				.findViewById(R.id.guangdong_cpdetails_kaifashang_content_id);
		phoneView = (TextView) this
				.findViewById(R.id.guangdong_cpdetails_kaifashang_phone_id);
		directionView = (TextView) this
				.findViewById(R.id.guangdong_cpdetails_shuoming_content_id);
		tryButton = (Button) this.findViewById(R.id.cpdetail_tiyan_id);
		orderButton = (Button) this.findViewById(R.id.cpdetail_dinggou_id);
		// The order button starts disabled with the red background. It is hidden for the same two
		// packages that hide the try button.
		orderButton.setBackgroundResource(drawable.found_red_button2);
		orderButton.setEnabled(false);
		orderButton.setOnClickListener(this);
		if ("cn.qtong.xxt.shandong".equals(pkName)
				|| "cn.teltaren.xxt.hebei".equals(pkName)) {
			orderButton.setVisibility(View.GONE);
		}
		consultButton = (Button) this.findViewById(R.id.cpdetail_zhixun_id);
		consultButton.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobileAgent.onResume(this);
		// Turns off system-wide touch sound effects while the page is in front; onPause restores
		// the previous value. Writing Settings.System needs the WRITE_SETTINGS permission.
		try {
			savedSoundEffects = Settings.System.getInt(mContext.getContentResolver(),
					Settings.System.SOUND_EFFECTS_ENABLED, 1);
			Settings.System.putInt(mContext.getContentResolver(),
					Settings.System.SOUND_EFFECTS_ENABLED, 0);
		} catch (SecurityException e) {
			savedSoundEffects = -1;
		}
		// Requests run on every resume, so the page reloads each time it comes back to the front.
		requestCpData();
	}

	/**
	 * 获取CP详情数据
	 */
	private void requestCpData() {
		// Both requests use this activity as the callback; onGetResult separates them by
		// targetUrl.
		FoundCpApi.getInstance(activityContext).requestCpDetail(cpId, this);
		if (!("cn.qtong.xxt.shandong".equals(pkName) || "cn.teltaren.xxt.hebei"
				.equals(pkName))) {
			FoundCpApi.getInstance(activityContext).requestBusinessCan(cpId,
					this);
		}

	}

	@Override
	public void onGetResult(String requestCode, String targetUrl,
			JSONObject result, int method) {
		DialogUtil.closeProgressDialog();
		// method 0 is the path that carries a JSON reply; any other value only shows the
		// fetch-failure toast.
		if (method == 0) {
			try {
				int state = result.getInt("state");
				// State 1 is handled by reply type, state 4 is ignored silently, and any other
				// state shows the server's msg text.
				switch (state) {
				case 4:
					break;
				case 1:
					if ("10083".equals(targetUrl)) {
						Type type = new CpDetailsTypeToken(this).getType();
						Gson gson = new Gson();
						try {
							// A Gson failure is only logged. cpDetails keeps its earlier value
							// (null the first time), and message 1 is still sent.
							cpDetails = gson.fromJson(result.toString(), type);
						} catch (Exception e) {
							e.printStackTrace();
						}

						handler.sendEmptyMessage(1);
					} else if ("10090".equals(targetUrl)) {
						businessCan = FastJsonUtil.parseObject(
								result.toString(), FoundCpBusinessCan.class);
						// A reply that is missing or has no items returns without touching
						// businessItems or posting message 5.
						if (businessCan == null || businessCan.getItems() == null) {
							return;
						}
						businessItems.clear();
						for (FoundCpBusinessCanBean businessCanBean : businessCan
								.getItems()) {
							if (businessCanBean.getStatus() != 0) {
								continue;
							}
							if (businessCanBean.getBelongTo() <= 0) {
								businessItems.add(businessCanBean);
							}
						}
						handler.sendEmptyMessage(5);
					} else if ("50005".equals(targetUrl)) {
						Log.e("Zhangsan", "" + result);
					}
					break;
				default:
					ToastUtil.showToast(activityContext, result.getString("msg"));
					break;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			ToastUtil.showToast(activityContext, R.string.toast_msg_get_fail);
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_back) {
			finish();
		} else if (id == R.id.cpdetail_dinggou_id) {
			// The level is read again here so that a login completed after the page opened is
			// taken into account.
			userLevel = BaseApplication.getRole().getLevel();
			if (userLevel == 0) {
				Navigator.openLogin(mContext, PrefKeys.LOGIN);

			} else if (BaseApplication.getRole().getUserType() == 1) {
				Toast.makeText(activityContext, "只有家长角色才可以订购！",
						Toast.LENGTH_LONG).show();

			} else {
				StringBuilder action = new StringBuilder();
				// The action is a region prefix, chosen by the running package, plus
				// PrefKeys.SUFFIX; for example, cn.teltaren.xxt.zhejiang gives "zj" + SUFFIX.
				String packageName = this.getPackageName();
				if ("cn.teltaren.xxt.guangdong".equals(packageName)) {
					action.append("gd" + PrefKeys.SUFFIX);
				} else if ("cn.teltaren.xxt".equals(packageName)) {
					action.append("fj" + PrefKeys.SUFFIX);
				} else if ("com.kuaike.app".equals(packageName)) {
					action.append("jx" + PrefKeys.SUFFIX);
				} else if ("cn.teltaren.xxt.zhejiang".equals(packageName)) {
					action.append("zj" + PrefKeys.SUFFIX);
				} else if ("cn.teltaren.xxt.android.teacher".equals(packageName)) {
					action.append("zjm" + PrefKeys.SUFFIX);
				} else if ("cn.qtong.xxt.shandong".equals(packageName)) {
					action.append("sd" + PrefKeys.SUFFIX);
				} else if ("cn.teltaren.xxt.hebei".equals(packageName)) {
					action.append("heb" + PrefKeys.SUFFIX);
				}

				// The target activity receives the app id and isApp set to true.
				Intent intent = new Intent(action.toString());
				intent.putExtra("appId", cpId);
				intent.putExtra("isApp", true);
				startActivity(intent);
			}
		} else if (id == R.id.cpdetail_zhixun_id) {
			ToastUtil.showToast(activityContext, "敬请关注！");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobileAgent.onPause(this);
		// Restores the sound setting only if onResume both read and wrote it, then resets the
		// marker so a repeated pause writes nothing.
		if (savedSoundEffects >= 0) {
			Settings.System.putInt(mContext.getContentResolver(),
					Settings.System.SOUND_EFFECTS_ENABLED, savedSoundEffects);
			savedSoundEffects = -1;
		}
	}

}
