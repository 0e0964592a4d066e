/*
 * Shows a pull-to-refresh discovery screen whose content depends on the current role. For user
 * type 1 it sends one cp-and-ads request; for other users it chains three requests (template,
 * paged scores, cp-and-ads), and each response branch in onGetResult starts the next step.
 * onGetResult parses each JSON reply by its cmd string and stores the results in the activity's
 * list fields. It then sends what-codes to MessageHandler2, which rebuilds the adapters or
 * inflates and binds a banner template. Taps on banners, list rows and slideshow items either open
 * BrowserActivity at once or first request an app login; the reply is turned into a URL through
 * the shared authType, authExtra and selectedCp fields.
 */
package cn.teltaren.xxt.ui;

import cn.teltaren.xxt.R;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import app.http.ResultCallback;
import cn.teltaren.ssp.json.FastJsonUtil;
import cn.teltaren.ssp.util.DialogUtil;
import cn.teltaren.ssp.util.RequestManager;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;
import cn.teltaren.widget.pulltorefresh.PullToRefreshScrollView;
import cn.teltaren.xxt.bean.FoundAdsBean;
import cn.teltaren.xxt.bean.FoundCpAndAdsList;
import cn.teltaren.xxt.bean.FoundCpAppLoginResponse;
import cn.teltaren.xxt.bean.FoundCpBanner;
import cn.teltaren.xxt.bean.FoundCpBannerBean;
import cn.teltaren.xxt.bean.FoundCpBean;
import cn.teltaren.xxt.bean.FoundCpDetailsBean;
import cn.teltaren.xxt.bean.FoundCpScore;
import cn.teltaren.xxt.bean.FoundCpScoreBean;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.adapter.found.FoundCpListAdapter;
import cn.teltaren.xxt.adapter.found.StudyJingpingAdapter;
import cn.teltaren.xxt.db.CpDbHelper;
import cn.teltaren.xxt.api.found.FoundCpApi;
import cn.teltaren.xxt.api.message.MessageApi;
import app.navigation.ActivityNavigator;
import cn.teltaren.xxt.util.DeviceUtil;
import app.core.lib.common.account.AccountUtil;
import cn.teltaren.xxt.view.NoScrollListView;
import cn.teltaren.xxt.view.SlideShowView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.chinaMobile.MobileAgent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新版发现页面，广东版
 */
@SuppressLint("NewApi")
public class GuangdongFoundActivity extends XXTBaseActivity implements View.OnClickListener,ResultCallback{
	
	/**
	 * Title-bar refresh control; initViews hides it, but its click branch in onClick still posts
	 * refreshTask plus a ten-second DelayedRefreshTask.
	 */
	private ImageView refreshButton;
	private LinearLayout mashangXuexiLayout;
	private LinearLayout xuexiGuijiLayout;
	private LinearLayout xuexiGuijiListLayout;
	/**
	 * Pull-to-refresh wrapper; onGetResult calls onRefreshComplete at the start of every reply,
	 * and DelayedRefreshTask calls it on timeout, so the pull indicator is released either way.
	 */
	private PullToRefreshScrollView refreshScrollView;
	/**
	 * Inflated with no parent and then added to the scroll view, so the activity's findViewById
	 * reaches its children, including the template views, only after initViews has attached it.
	 */
	private LinearLayout contentView; 
	private ScrollView scrollView;
	private LayoutInflater layoutInflater;
	View popupView;
	/**
	 * Incremented on every run of refreshTask, whether it was started by onCreate, the refresh
	 * button or a pull-down.
	 */
	int requestCount;
	ListView jingpingListView;
	NoScrollListView guijiListView;
	SlideShowView slideShowView;
	private int studyStage;
	private int studyMode;
	/**
	 * Set in onCreate before initViews; requests, adapters and progress dialogs all use it as
	 * their Context.
	 */
	Context activityContext;
	private LinearLayout studyRootLayout;
	FoundCpListAdapter guijiAdapter;
	StudyJingpingAdapter jingpingAdapter;
	/**
	 * Set only by GuijiItemClickListener; message 4 uses its name as the browser title and falls
	 * back to a null title when no cp row has been tapped yet.
	 */
	FoundCpBean selectedCp;
	FoundAdsBean selectedAds;
	private BaseApplication app;
	Role currentRole;
	/**
	 * Created in initViews, so nothing may post or send to it before initViews has run.
	 */
	Handler handler;
	/**
	 * Only replaced by a non-empty, status-filtered list from a cp-and-ads reply, so an empty
	 * reply leaves the previous rows shown.
	 */
	ArrayList<FoundCpBean> cpList = new ArrayList<FoundCpBean>();
	ArrayList<FoundAdsBean> adsList = new ArrayList<FoundAdsBean>();
	/**
	 * Written by loginCp, loginBanner or GuijiItemClickListener just before an app-login request,
	 * then read by message 4 when the reply arrives; a second tap before that reply overwrites
	 * them.
	 */
	int authType;
	String authCode,authExtra;
	TextView moreRecordButton;
	
	/****广东版，banner的布局****/
	private LinearLayout jieduanContainer;
	private LinearLayout jieduanItemLayout;
	/**
	 * bindSectionN reads entries 0 to N-1 of this list, so its size must cover the template being
	 * bound; SlideShowClickListener bounds-checks against it.
	 */
	private ArrayList<FoundCpBannerBean> bannerList = new ArrayList<FoundCpBannerBean>();
	private int pageNumber = 0;
	private boolean hasLoaded = false;
	/**
	 * Stays -1 until the first template reply; after that it holds the numeric prefix of the
	 * template name and selects both the layout and the bind method.
	 */
	int templateType = -1; //模版类型
	private FoundCpBanner bannerData = null;
	/**
	 * Raw template name from the banner reply; only the part before the first underscore is
	 * parsed.
	 */
	private String templateName="";//每一个模块布局的显示
	private ImageLoader imageLoader = RequestManager.getImageLoader();
	/**
	 * Replaced only by non-empty score replies, sorted by ScoreIdComparator so larger numeric ids
	 * come first.
	 */
	List<FoundCpScoreBean> scoreList = new ArrayList<FoundCpScoreBean>();
	List<FoundCpScoreBean> rankedScoreList = new ArrayList<FoundCpScoreBean>();
	private FoundCpScore scoreData = null;
	/**
	 * Updated on every banner or slideshow tap before any login request, so it always names the
	 * most recently tapped banner.
	 */
	FoundCpBannerBean selectedBanner = null;
	int selectedIndex = -1;
	/**
	 * Each slot field is reassigned by whichever bindSectionN ran last, so slot k always refers to
	 * the k-th view of the current template, and itemClickListener reads its banner from the
	 * view's tag.
	 */
	private NetworkImageView firstImage,secondImage,thirdImage,fourthImage,fifthImage,sixthImage,seventhImage,eighthImage,ninthImage,tenthImage,eleventhImage;
	private TextView firstTitle,secondTitle,thirdTitle,fourthTitle,fifthTitle,sixthTitle,seventhTitle,eighthTitle,ninthTitle,tenthTitle,eleventhTitle;
	private TextView firstDesc,secondDesc,thirdDesc,fourthDesc,fifthDesc,sixthDesc,seventhDesc,eighthDesc,ninthDesc,tenthDesc,eleventhDesc;

	/**
	 * Starts a full reload; onCreate and the refresh button post it through handler, while a
	 * pull-down runs it directly on the UI thread.
	 */
	Runnable refreshTask = new Runnable() {

		@Override
		public void run() {
			requestCount++;
			DialogUtil.showProgressDialog(activityContext, "加载数据中！");
			// Chooses the request chain from the role's user type; currentRole must already be
			// set, because it is dereferenced there.
			applyRoleVisibility();
		}
	};
	
	/**
	 * Maps each template view id to the slot field bound for it; for example, a tap on the third
	 * view of template 5 reads thirdImage's tag and sets selectedIndex 2.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Each branch follows the same rule: nothing happens if the tag or its URL is null or
			// empty; a positive cpAppId goes through loginBanner with the URL passed as both url
			// and id; otherwise the browser opens directly, titled with the cp name.
			if (id == R.id.study_jieduan1_view1_image_id) {
				selectedBanner = (FoundCpBannerBean)firstImage.getTag();
				selectedIndex = 0;
				if (selectedBanner != null && selectedBanner.getUrl() != null && !selectedBanner.getUrl().equals("")) {
					if (selectedBanner.getCpAppId() > 0) {
						loginBanner(selectedBanner,selectedBanner.getUrl(),selectedBanner.getUrl(),selectedBanner.getAuthType());
					} else {
						openBrowserWithTitle(selectedBanner.getUrl(),selectedBanner.getAuthType(),selectedBanner.getCpName());
					}
				}
			} else if (id == R.id.study_jieduan2_view1_image_id) {
				// bindSection2 reassigns firstImage to this view, which is why every template's
				// first view reads the same firstImage field.
				selectedBanner = (FoundCpBannerBean)firstImage.getTag();
				selectedIndex = 0;
				if (selectedBanner != null && selectedBanner.getUrl() != null && !selectedBanner.getUrl().equals("")) {
					if (selectedBanner.getCpAppId() > 0) {
						loginBanner(selectedBanner,selectedBanner.getUrl(),selectedBanner.getUrl(),selectedBanner.getAuthType());
					} else {
						openBrowserWithTitle(selectedBanner.getUrl(),selectedBanner.getAuthType(),selectedBanner.getCpName());
					}
				}
			} else if (id == R.id.study_jieduan2_view2_image_id) {
				selectedBanner = (FoundCpBannerBean)secondImage.getTag();
				selectedIndex = 1;
				if (selectedBanner != null && selectedBanner.getUrl() != null && !selectedBanner.getUrl().equals("")) {
					if (selectedBanner.getCpAppId() > 0) {
						loginBanner(selectedBanner,selectedBanner.getUrl(),selectedBanner.getUrl(),selectedBanner.getAuthType());
					} else {
						openBrowserWithTitle(selectedBanner.getUrl(),selectedBanner.getAuthType(),selectedBanner.getCpName());
					}
				}
			} else if (id == R.id.study_jieduan3_view1_image_id) {
				selectedBanner = (FoundCpBannerBean)firstImage.getTag();
				selectedIndex = 0;
				if (selectedBanner != null && selectedBanner.getUrl() != null && !selectedBanner.getUrl().equals("")) {
					if (selectedBanner.getCpAppId() > 0) {
						loginBanner(selectedBanner,selectedBanner.getUrl(),selectedBanner.getUrl(),selectedBanner.getAuthType());
					} else {
						openBrowserWithTitle(selectedBanner.getUrl(),selectedBanner.getAuthType(),selectedBanner.getCpName());
					}
				}
			} else if (id == R.id.study_jieduan3_view2_image_id) {
				selectedBanner = (FoundCpBannerBean)secondImage.getTag();
				selectedIndex = 1;
				if (selectedBanner != null && selectedBanner.getUrl() != null && !selectedBanner.getUrl().equals("")) {
					if (selectedBanner.getCpAppId() > 0) {
						loginBanner(selectedBanner,selectedBanner.getUrl(),selectedBanner.getUrl(),selectedBanner.getAuthType());
					} else {
						openBrowserWithTitle(selectedBanner.getUrl(),selectedBanner.getAuthType(),selectedBanner.getCpName());
					}
				}
			} else if (id == R.id.study_jieduan3_view3_image_id) {
				// The third slot exists only in templates 3 to 8, since only those bind methods
				// assign thirdImage to a view of their own layout.
				selectedBanner = (FoundCpBannerBean)thirdImage.getTag();
				selectedIndex = 2;
				if (selectedBanner != null && selectedBanner.getUrl() != null && !selectedBanner.getUrl().equals("")) {
					if (selectedBanner.getCpAppId() > 0) {
						loginBanner(selectedBanner,selectedBanner.getUrl(),selectedBanner.getUrl(),selectedBanner.getAuthType());
					} else {
						openBrowserWithTitle(selectedBanner.getUrl(),selectedBanner.getAuthType(),selectedBanner.getCpName());
					}
				}
			} else if (id == R.id.study_jieduan4_view1_image_id) {
				selectedBanner = (FoundCpBannerBean)firstImage.getTag();
				selectedIndex = 0;
				if (selectedBanner != null && selectedBanner.getUrl() != null && !selectedBanner.getUrl().equals("")) {
					if (selectedBanner.getCpAppId() > 0) {
						loginBanner(selectedBanner,selectedBanner.getUrl(),selectedBanner.getUrl(),selectedBanner.getAuthType());
					} else {
						openBrowserWithTitle(selectedBanner.getUrl(),selectedBanner.getAuthType(),selectedBanner.getCpName());
					}
				}
			} else if (id == R.id.study_jieduan4_view2_image_id) {
				selectedBanner = (FoundCpBannerBean)secondImage.getTag();
				selectedIndex = 1;
				if (selectedBanner != null && selectedBanner.getUrl() != null && !selectedBanner.getUrl().equals("")) {
					if (selectedBanner.getCpAppId() > 0) {
						loginBanner(selectedBanner,selectedBanner.getUrl(),selectedBanner.getUrl(),selectedBanner.getAuthType());
					} else {
						openBrowserWithTitle(selectedBanner.getUrl(),selectedBanner.getAuthType(),selectedBanner.getCpName());
					}
				}
			} else if (id == R.id.study_jieduan4_view3_image_id) {
				selectedBanner = (FoundCpBannerBean)thirdImage.getTag();
				selectedIndex = 2;
				if (selectedBanner != null && selectedBanner.getUrl() != null && !selectedBanner.getUrl().equals("")) {
					if (selectedBanner.getCpAppId() > 0) {
						loginBanner(selectedBanner,selectedBanner.getUrl(),selectedBanner.getUrl(),selectedBanner.getAuthType());
					} else {
						openBrowserWithTitle(selectedBanner.getUrl(),selectedBanner.getAuthType(),selectedBanner.getCpName());
					}
				}
			} else if (id == R.id.study_jieduan4_view4_image_id) {
				selectedBanner = (FoundCpBannerBean)fourthImage.getTag();
				selectedIndex = 3;
				if (selectedBanner != null && selectedBanner.getUrl() != null && !selectedBanner.getUrl().equals("")) {
					if (selectedBanner.getCpAppId() > 0) {
						loginBanner(selectedBanner,selectedBanner.getUrl(),selectedBanner.getUrl(),selectedBanner.getAuthType());
					} else {
						openBrowserWithTitle(selectedBanner.getUrl(),selectedBanner.getAuthType(),selectedBanner.getCpName());
					}
				}
			} else if (id == R.id.study_jieduan5_view1_image_id) {
				selectedBanner = (FoundCpBannerBean)firstImage.getTag();
				selectedIndex = 0;
				if (selectedBanner != null && selectedBanner.getUrl() != null && !selectedBanner.getUrl().equals("")) {
					if (selectedBanner.getCpAppId() > 0) {
						loginBanner(selectedBanner,selectedBanner.getUrl(),selectedBanner.getUrl(),selectedBanner.getAuthType());
					} else {
						openBrowserWithTitle(selectedBanner.getUrl(),selectedBanner.getAuthType(),selectedBanner.getCpName());
					}
				}
			} else if (id == R.id.study_jieduan5_view2_image_id) {
				selectedBanner = (FoundCpBannerBean)secondImage.getTag();
				selectedIndex = 1;
				if (selectedBanner != null && selectedBanner.getUrl() != null && !selectedBanner.getUrl().equals("")) {
					if (selectedBanner.getCpAppId() > 0) {
						loginBanner(selectedBanner,selectedBanner.getUrl(),selectedBanner.getUrl(),selectedBanner.getAuthType());
					} else {
						openBrowserWithTitle(selectedBanner.getUrl(),selectedBanner.getAuthType(),selectedBanner.getCpName());
					}
				}
			} else if (id == R.id.study_jieduan5_view3_image_id) {
				selectedBanner = (FoundCpBannerBean)thirdImage.getTag();
				selectedIndex = 2;
				if (selectedBanner != null && selectedBanner.getUrl() != null && !selectedBanner.getUrl().equals("")) {
					if (selectedBanner.getCpAppId() > 0) {
						loginBanner(selectedBanner,selectedBanner.getUrl(),selectedBanner.getUrl(),selectedBanner.getAuthType());
					} else {
						openBrowserWithTitle(selectedBanner.getUrl(),selectedBanner.getAuthType(),selectedBanner.getCpName());
					}
				}
			} else if (id == R.id.study_jieduan5_view4_image_id) {
				selectedBanner = (FoundCpBannerBean)fourthImage.getTag();
				selectedIndex = 3;
				if (selectedBanner != null && selectedBanner.getUrl() != null && !selectedBanner.getUrl().equals("")) {
					if (selectedBanner.getCpAppId() > 0) {
						loginBanner(selectedBanner,selectedBanner.getUrl(),selectedBanner.getUrl(),selectedBanner.getAuthType());
					} else {
						openBrowserWithTitle(selectedBanner.getUrl(),selectedBanner.getAuthType(),selectedBanner.getCpName());
					}
				}
			} else if (id == R.id.study_jieduan5_view5_image_id) {
				// The fifth slot appears only in templates 5 to 8; its index 4 matches bannerList
				// entry 4 used by those bind methods.
				selectedBanner = (FoundCpBannerBean)fifthImage.getTag();
				selectedIndex = 4;
				if (selectedBanner != null && selectedBanner.getUrl() != null && !selectedBanner.getUrl().equals("")) {
					if (selectedBanner.getCpAppId() > 0) {
						loginBanner(selectedBanner,selectedBanner.getUrl(),selectedBanner.getUrl(),selectedBanner.getAuthType());
					} else {
						openBrowserWithTitle(selectedBanner.getUrl(),selectedBanner.getAuthType(),selectedBanner.getCpName());
					}
				}
			} else if (id == R.id.study_jieduan6_view1_image_id) {
				selectedBanner = (FoundCpBannerBean)firstImage.getTag();
				selectedIndex = 0;
				if (selectedBanner != null && selectedBanner.getUrl() != null && !selectedBanner.getUrl().equals("")) {
					if (selectedBanner.getCpAppId() > 0) {
						loginBanner(selectedBanner,selectedBanner.getUrl(),selectedBanner.getUrl(),selectedBanner.getAuthType());
					} else {
						openBrowserWithTitle(selectedBanner.getUrl(),selectedBanner.getAuthType(),selectedBanner.getCpName());
					}
				}
			} else if (id == R.id.study_jieduan6_view2_image_id) {
				selectedBanner = (FoundCpBannerBean)secondImage.getTag();
				selectedIndex = 1;
				if (selectedBanner != null && selectedBanner.getUrl() != null && !selectedBanner.getUrl().equals("")) {
					if (selectedBanner.getCpAppId() > 0) {
						loginBanner(selectedBanner,selectedBanner.getUrl(),selectedBanner.getUrl(),selectedBanner.getAuthType());
					} else {
						openBrowserWithTitle(selectedBanner.getUrl(),selectedBanner.getAuthType(),selectedBanner.getCpName());
					}
				}
			} else if (id == R.id.study_jieduan6_view3_image_id) {
				selectedBanner = (FoundCpBannerBean)thirdImage.getTag();
				selectedIndex = 2;
				if (selectedBanner != null && selectedBanner.getUrl() != null && !selectedBanner.getUrl().equals("")) {
					if (selectedBanner.getCpAppId() > 0) {
						loginBanner(selectedBanner,selectedBanner.getUrl(),selectedBanner.getUrl(),selectedBanner.getAuthType());
					} else {
						openBrowserWithTitle(selectedBanner.getUrl(),selectedBanner.getAuthType(),selectedBanner.getCpName());
					}
				}
			} else if (id == R.id.study_jieduan6_view4_image_id) {
				selectedBanner = (FoundCpBannerBean)fourthImage.getTag();
				selectedIndex = 3;
				if (selectedBanner != null && selectedBanner.getUrl() != null && !selectedBanner.getUrl().equals("")) {
					if (selectedBanner.getCpAppId() > 0) {
						loginBanner(selectedBanner,selectedBanner.getUrl(),selectedBanner.getUrl(),selectedBanner.getAuthType());
					} else {
						openBrowserWithTitle(selectedBanner.getUrl(),selectedBanner.getAuthType(),selectedBanner.getCpName());
					}
				}
			} else if (id == R.id.study_jieduan6_view5_image_id) {
				selectedBanner = (FoundCpBannerBean)fifthImage.getTag();
				selectedIndex = 4;
				if (selectedBanner != null && selectedBanner.getUrl() != null && !selectedBanner.getUrl().equals("")) {
					if (selectedBanner.getCpAppId() > 0) {
						loginBanner(selectedBanner,selectedBanner.getUrl(),selectedBanner.getUrl(),selectedBanner.getAuthType());
					} else {
						openBrowserWithTitle(selectedBanner.getUrl(),selectedBanner.getAuthType(),selectedBanner.getCpName());
					}
				}
			} else if (id == R.id.study_jieduan6_view6_image_id) {
				// The sixth slot appears only in templates 6, 7 and 8; each of them tags
				// sixthImage with bannerList entry 5.
				selectedBanner = (FoundCpBannerBean)sixthImage.getTag();
				selectedIndex = 5;
				if (selectedBanner != null && selectedBanner.getUrl() != null && !selectedBanner.getUrl().equals("")) {
					if (selectedBanner.getCpAppId() > 0) {
						loginBanner(selectedBanner,selectedBanner.getUrl(),selectedBanner.getUrl(),selectedBanner.getAuthType());
					} else {
						openBrowserWithTitle(selectedBanner.getUrl(),selectedBanner.getAuthType(),selectedBanner.getCpName());
					}
				}
			} else if (id == R.id.study_jieduan7_view1_image_id) {
				selectedBanner = (FoundCpBannerBean)firstImage.getTag();
				selectedIndex = 0;
				if (selectedBanner != null && selectedBanner.getUrl() != null && !selectedBanner.getUrl().equals("")) {
					if (selectedBanner.getCpAppId() > 0) {
						loginBanner(selectedBanner,selectedBanner.getUrl(),selectedBanner.getUrl(),selectedBanner.getAuthType());
					} else {
						openBrowserWithTitle(selectedBanner.getUrl(),selectedBanner.getAuthType(),selectedBanner.getCpName());
					}
				}
			} else if (id == R.id.study_jieduan7_view2_image_id) {
				selectedBanner = (FoundCpBannerBean)secondImage.getTag();
				selectedIndex = 1;
				if (selectedBanner != null && selectedBanner.getUrl() != null && !selectedBanner.getUrl().equals("")) {
					if (selectedBanner.getCpAppId() > 0) {
						loginBanner(selectedBanner,selectedBanner.getUrl(),selectedBanner.getUrl(),selectedBanner.getAuthType());
					} else {
						openBrowserWithTitle(selectedBanner.getUrl(),selectedBanner.getAuthType(),selectedBanner.getCpName());
					}
				}
			} else if (id == R.id.study_jieduan7_view3_image_id) {
				selectedBanner = (FoundCpBannerBean)thirdImage.getTag();
				selectedIndex = 2;
				if (selectedBanner != null && selectedBanner.getUrl() != null && !selectedBanner.getUrl().equals("")) {
					if (selectedBanner.getCpAppId() > 0) {
						loginBanner(selectedBanner,selectedBanner.getUrl(),selectedBanner.getUrl(),selectedBanner.getAuthType());
					} else {
						openBrowserWithTitle(selectedBanner.getUrl(),selectedBanner.getAuthType(),selectedBanner.getCpName());
					}
				}
			} else if (id == R.id.study_jieduan7_view4_image_id) {
				selectedBanner = (FoundCpBannerBean)fourthImage.getTag();
				selectedIndex = 3;
				if (selectedBanner != null && selectedBanner.getUrl() != null && !selectedBanner.getUrl().equals("")) {
					if (selectedBanner.getCpAppId() > 0) {
						loginBanner(selectedBanner,selectedBanner.getUrl(),selectedBanner.getUrl(),selectedBanner.getAuthType());
					} else {
						openBrowserWithTitle(selectedBanner.getUrl(),selectedBanner.getAuthType(),selectedBanner.getCpName());
					}
				}
			} else if (id == R.id.study_jieduan7_view5_image_id) {
				selectedBanner = (FoundCpBannerBean)fifthImage.getTag();
				selectedIndex = 4;
				if (selectedBanner != null && selectedBanner.getUrl() != null && !selectedBanner.getUrl().equals("")) {
					if (selectedBanner.getCpAppId() > 0) {
						loginBanner(selectedBanner,selectedBanner.getUrl(),selectedBanner.getUrl(),selectedBanner.getAuthType());
					} else {
						openBrowserWithTitle(selectedBanner.getUrl(),selectedBanner.getAuthType(),selectedBanner.getCpName());
					}
				}
			} else if (id == R.id.study_jieduan7_view6_image_id) {
				selectedBanner = (FoundCpBannerBean)sixthImage.getTag();
				selectedIndex = 5;
				if (selectedBanner != null && selectedBanner.getUrl() != null && !selectedBanner.getUrl().equals("")) {
					if (selectedBanner.getCpAppId() > 0) {
						loginBanner(selectedBanner,selectedBanner.getUrl(),selectedBanner.getUrl(),selectedBanner.getAuthType());
					} else {
						openBrowserWithTitle(selectedBanner.getUrl(),selectedBanner.getAuthType(),selectedBanner.getCpName());
					}
				}
			} else if (id == R.id.study_jieduan7_view7_image_id) {
				// The seventh slot appears only in templates 7 and 8; each of them tags
				// seventhImage with bannerList entry 6.
				selectedBanner = (FoundCpBannerBean)seventhImage.getTag();
				selectedIndex = 6;
				if (selectedBanner != null && selectedBanner.getUrl() != null && !selectedBanner.getUrl().equals("")) {
					if (selectedBanner.getCpAppId() > 0) {
						loginBanner(selectedBanner,selectedBanner.getUrl(),selectedBanner.getUrl(),selectedBanner.getAuthType());
					} else {
						openBrowserWithTitle(selectedBanner.getUrl(),selectedBanner.getAuthType(),selectedBanner.getCpName());
					}
				}
			} else if (id == R.id.study_jieduan8_view1_image_id) {
				selectedBanner = (FoundCpBannerBean)firstImage.getTag();
				selectedIndex = 0;
				if (selectedBanner != null && selectedBanner.getUrl() != null && !selectedBanner.getUrl().equals("")) {
					if (selectedBanner.getCpAppId() > 0) {
						loginBanner(selectedBanner,selectedBanner.getUrl(),selectedBanner.getUrl(),selectedBanner.getAuthType());
					} else {
						openBrowserWithTitle(selectedBanner.getUrl(),selectedBanner.getAuthType(),selectedBanner.getCpName());
					}
				}
			} else if (id == R.id.study_jieduan8_view2_image_id) {
				selectedBanner = (FoundCpBannerBean)secondImage.getTag();
				selectedIndex = 1;
				if (selectedBanner != null && selectedBanner.getUrl() != null && !selectedBanner.getUrl().equals("")) {
					if (selectedBanner.getCpAppId() > 0) {
						loginBanner(selectedBanner,selectedBanner.getUrl(),selectedBanner.getUrl(),selectedBanner.getAuthType());
					} else {
						openBrowserWithTitle(selectedBanner.getUrl(),selectedBanner.getAuthType(),selectedBanner.getCpName());
					}
				}
			} else if (id == R.id.study_jieduan8_view3_image_id) {
				selectedBanner = (FoundCpBannerBean)thirdImage.getTag();
				selectedIndex = 2;
				if (selectedBanner != null && selectedBanner.getUrl() != null && !selectedBanner.getUrl().equals("")) {
					if (selectedBanner.getCpAppId() > 0) {
						loginBanner(selectedBanner,selectedBanner.getUrl(),selectedBanner.getUrl(),selectedBanner.getAuthType());
					} else {
						openBrowserWithTitle(selectedBanner.getUrl(),selectedBanner.getAuthType(),selectedBanner.getCpName());
					}
				}
			} else if (id == R.id.study_jieduan8_view4_image_id) {
				selectedBanner = (FoundCpBannerBean)fourthImage.getTag();
				selectedIndex = 3;
				if (selectedBanner != null && selectedBanner.getUrl() != null && !selectedBanner.getUrl().equals("")) {
					if (selectedBanner.getCpAppId() > 0) {
						loginBanner(selectedBanner,selectedBanner.getUrl(),selectedBanner.getUrl(),selectedBanner.getAuthType());
					} else {
						openBrowserWithTitle(selectedBanner.getUrl(),selectedBanner.getAuthType(),selectedBanner.getCpName());
					}
				}
			} else if (id == R.id.study_jieduan8_view5_image_id) {
				selectedBanner = (FoundCpBannerBean)fifthImage.getTag();
				selectedIndex = 4;
				if (selectedBanner != null && selectedBanner.getUrl() != null && !selectedBanner.getUrl().equals("")) {
					if (selectedBanner.getCpAppId() > 0) {
						loginBanner(selectedBanner,selectedBanner.getUrl(),selectedBanner.getUrl(),selectedBanner.getAuthType());
					} else {
						openBrowserWithTitle(selectedBanner.getUrl(),selectedBanner.getAuthType(),selectedBanner.getCpName());
					}
				}
			} else if (id == R.id.study_jieduan8_view6_image_id) {
				selectedBanner = (FoundCpBannerBean)sixthImage.getTag();
				selectedIndex = 5;
				if (selectedBanner != null && selectedBanner.getUrl() != null && !selectedBanner.getUrl().equals("")) {
					if (selectedBanner.getCpAppId() > 0) {
						loginBanner(selectedBanner,selectedBanner.getUrl(),selectedBanner.getUrl(),selectedBanner.getAuthType());
					} else {
						openBrowserWithTitle(selectedBanner.getUrl(),selectedBanner.getAuthType(),selectedBanner.getCpName());
					}
				}
			} else if (id == R.id.study_jieduan8_view7_image_id) {
				selectedBanner = (FoundCpBannerBean)seventhImage.getTag();
				selectedIndex = 6;
				if (selectedBanner != null && selectedBanner.getUrl() != null && !selectedBanner.getUrl().equals("")) {
					if (selectedBanner.getCpAppId() > 0) {
						loginBanner(selectedBanner,selectedBanner.getUrl(),selectedBanner.getUrl(),selectedBanner.getAuthType());
					} else {
						openBrowserWithTitle(selectedBanner.getUrl(),selectedBanner.getAuthType(),selectedBanner.getCpName());
					}
				}
			} else if (id == R.id.study_jieduan8_view8_image_id) {
				// Only template 8 binds an eighth view, tagged with bannerList entry 7.
				selectedBanner = (FoundCpBannerBean)eighthImage.getTag();
				selectedIndex = 7;
				if (selectedBanner != null && selectedBanner.getUrl() != null && !selectedBanner.getUrl().equals("")) {
					if (selectedBanner.getCpAppId() > 0) {
						loginBanner(selectedBanner,selectedBanner.getUrl(),selectedBanner.getUrl(),selectedBanner.getAuthType());
					} else {
						openBrowserWithTitle(selectedBanner.getUrl(),selectedBanner.getAuthType(),selectedBanner.getCpName());
					}
				}
			}
		}	
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.found_guangdong_activity);
		activityContext = this;
		// Read once here; applyRoleVisibility, onClick and the guide check all dereference it
		// without a null test.
		currentRole = BaseApplication.getRole();
		app = (BaseApplication)getApplicationContext();
		initViews();
		// Posting rather than calling defers the first load until after onCreate returns, so the
		// progress dialog opens on a fully created activity.
		handler.post(refreshTask);
		
		/**广东版且用户类型为1时显示引导**/
		if("cn.teltaren.xxt.guangdong".equals(app.getPackageName())&& currentRole.getUserType() == 1){
			showPopupGuide();
			findViewById(R.id.back_btn).setVisibility(View.VISIBLE);
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobileAgent.onResume(this);
		// Every resume writes the system setting that turns sound effects off. The previous value
		// is restored on pause.
		try {
			// Defaults to 1 when the setting is absent, so a device without the value is restored
			// to enabled on pause.
			savedSoundEffects = Settings.System.getInt(mContext.getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, 1);
			Settings.System.putInt(mContext.getContentResolver(),Settings.System.SOUND_EFFECTS_ENABLED, 0);
		} catch (SecurityException e) {
			// Without permission to write system settings nothing was changed, so -1 tells onPause
			// to skip the restore.
			savedSoundEffects = -1;
		}
	}
	
	/**
	 * -1 means no saved value; any value of 0 or more is one read in onResume that onPause still
	 * has to write back.
	 */
	private int savedSoundEffects = -1;
	
	@Override
	protected void onPause() {
		super.onPause();
		MobileAgent.onPause(this);
		// Resetting to -1 after the restore means a second pause without a resume writes nothing.
		if (savedSoundEffects >= 0) {
			Settings.System.putInt(mContext.getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, savedSoundEffects);
			savedSoundEffects = -1;
		}
	}
	
	private void initViews(){
		refreshScrollView = (PullToRefreshScrollView) findViewById(R.id.found_refresh_id);
		// Both pull directions are enabled, but only pull-down starts a reload. Pull-up only
		// closes its footer.
		refreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
		refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> view) {
				// Runs on the UI thread without posting, so each pull increments requestCount and
				// opens a new progress dialog at once.
				refreshTask.run();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> view) {
				// Completes at once, so a pull-up only shows and hides the footer and loads
				// nothing.
				view.onRefreshComplete();
				
			}
		});
		layoutInflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a root, so this layout's own root layout parameters are not applied
		// until the scroll view adds it.
		contentView = (LinearLayout)layoutInflater.inflate(R.layout.found_guangdong_activity2, null);
		mashangXuexiLayout = (LinearLayout)contentView.findViewById(R.id.found_mashang_xuexi_id);
		xuexiGuijiLayout =(LinearLayout)contentView.findViewById(R.id.found_xuexiguiji_id);
		xuexiGuijiListLayout = (LinearLayout)contentView.findViewById(R.id.found_xuexiguiji_list_id);
		// The handler must exist before refreshTask is posted in onCreate and before any response
		// reaches onGetResult.
		handler = new MessageHandler2();
		refreshButton = (ImageView)findViewById(R.id.cp_title_refresh_view);
		refreshButton.setOnClickListener(this);
		// Hidden straight after its listener is attached, so the DelayedRefreshTask path in
		// onClick is reachable only if something makes the view visible again.
		refreshButton.setVisibility(View.GONE);
		guijiListView = (NoScrollListView)contentView.findViewById(R.id.guangdong_study_guiji_listview_id);
		guijiListView.setOnItemClickListener(new GuijiItemClickListener(this));
		jingpingListView = (ListView)contentView.findViewById(R.id.guangdong_jingping_listview_id);
		jingpingListView.setOnItemClickListener(new JingpingItemClickListener(this));
		
		moreRecordButton = (TextView)contentView.findViewById(R.id.guangdong_study_more_jilu_id);
		moreRecordButton.setOnClickListener(this);
		jieduanContainer = (LinearLayout)contentView.findViewById(R.id.guangdong_study_jieduan_main_id);
		// The scroll view inside the pull-to-refresh wrapper; contentView becomes its only child
		// here.
		scrollView = refreshScrollView.getRefreshableView();
		scrollView.addView(contentView);
		slideShowView = (SlideShowView)contentView.findViewById(R.id.slideshowView);
		slideShowView.setOnItemClickListener(new SlideShowClickListener(this));

	}
	
	/*
	 * 请求学习资源数据
	 */
	final void requestStudyFeed(String desc,String cat) {
		
		if(currentRole == null){
			// With no role, the user, area, session, school, type, class and grade arguments are
			// filled with -1 or empty strings; cat must be a decimal integer, or Integer.parseInt
			// throws NumberFormatException before any request is sent.
			MessageApi.getInstance().requestResources(activityContext,
					-1,
					"",
					"",
					-1,
					-1,
					pkName,
					Integer.parseInt(cat),
					"示例平台",
					1,
					5,
					desc,
					1,
					"2",
					"1",
					"1",
					DeviceUtil.getDeviceId(activityContext),
					-1,
					"",
					android.os.Build.VERSION.RELEASE,
					BaseApplication.NETWORK_TYPE,
					this);
		} else {
			// Same request as the anonymous branch, but identity fields come from the current role
			// and the session from BaseApplication.
			MessageApi.getInstance().requestResources(activityContext,
					currentRole.getUserId(),
					currentRole.getAreaAbb(),
					BaseApplication.getSession(),
					currentRole.getSchoolId(),
					currentRole.getUserType(),
					pkName,
					Integer.parseInt(cat),
					"示例平台",
					1, 5,
					desc, 1, "2", "1", "1",
					DeviceUtil.getDeviceId(activityContext),
					currentRole.getClassId(),
					currentRole.getGradebank(),
					android.os.Build.VERSION.RELEASE,
					BaseApplication.NETWORK_TYPE, 
					this);
		}
	}
	
	/**
	 * Only types 1 to 8 bind data; type 0 and any other value leave the freshly inflated layout
	 * unbound. It must follow inflateTemplate, because the bind methods look up views inside that
	 * layout.
	 */
	private void showSection(int type){
		switch(type){
		case 1:
			bindSection1();
			break;
		case 2:
			bindSection2();
			break;
		case 3:
			bindSection3();
			break;
		case 4:
			bindSection4();
			break;
		case 5:
			bindSection5();
			break;
		case 6:
			bindSection6();
			break;
		case 7:
			bindSection7();
			break;
		case 8:
			bindSection8();
			break;
		default:
			break;	
		}
	}
	
	//布局模板1绑定页面数据
    @SuppressWarnings("deprecation")
	private void bindSection1() {
		// Looks up the view through the activity, which works only because inflateTemplate placed
		// the template under contentView; it needs at least one banner and passes a null URL when
		// the banner has no images.
		firstImage = (NetworkImageView) findViewById(R.id.study_jieduan1_view1_image_id);
		firstImage.setOnClickListener(itemClickListener);
		firstImage.setImageUrl(bannerList.get(0).getImages() != null ? bannerList.get(0).getImages().getLarge() : null, imageLoader);
		firstImage.setTag(bannerList.get(0));
	}
    
    //布局模板2绑定页面数据
    @SuppressWarnings("deprecation")
	private void bindSection2() {
		// Template 2 needs at least two banners: the first shows its small image, the second its
		// medium image.
		firstImage = (NetworkImageView) findViewById(R.id.study_jieduan2_view1_image_id);
		firstImage.setOnClickListener(itemClickListener);
		firstImage.setImageUrl(bannerList.get(0).getImages() != null ? bannerList.get(0).getImages().getSmall() : null, imageLoader);
		firstImage.setTag(bannerList.get(0));
		
		secondImage = (NetworkImageView) findViewById(R.id.study_jieduan2_view2_image_id);
		secondImage.setOnClickListener(itemClickListener);
		secondImage.setImageUrl(bannerList.get(1).getImages() != null ? bannerList.get(1).getImages().getMedium() : null, imageLoader);
		secondImage.setTag(bannerList.get(1));
	}
    
    //布局模板3绑定页面数据
    @SuppressWarnings("deprecation")
	private void bindSection3() {
		// Template 3 needs at least three banners and uses small, medium and large images in slot
		// order.
		firstImage = (NetworkImageView) findViewById(R.id.study_jieduan3_view1_image_id);
		firstImage.setOnClickListener(itemClickListener);
		firstImage.setImageUrl(bannerList.get(0).getImages() != null ? bannerList.get(0).getImages().getSmall() : null, imageLoader);
		firstImage.setTag(bannerList.get(0));
		
		secondImage = (NetworkImageView) findViewById(R.id.study_jieduan3_view2_image_id);
		secondImage.setOnClickListener(itemClickListener);
		secondImage.setImageUrl(bannerList.get(1).getImages() != null ? bannerList.get(1).getImages().getMedium() : null, imageLoader);
		secondImage.setTag(bannerList.get(1));
		
		thirdImage = (NetworkImageView) findViewById(R.id.study_jieduan3_view3_image_id);
		thirdImage.setOnClickListener(itemClickListener);
		thirdImage.setImageUrl(bannerList.get(2).getImages() != null ? bannerList.get(2).getImages().getLarge() : null, imageLoader);
		thirdImage.setTag(bannerList.get(2));
	}
    
    //布局模板4绑定页面数据
    @SuppressWarnings("deprecation")
	private void bindSection4() {
		// Template 4 needs four banners, with image sizes small, medium, medium and small across
		// the slots.
		firstImage = (NetworkImageView) findViewById(R.id.study_jieduan4_view1_image_id);
		firstImage.setOnClickListener(itemClickListener);
		firstImage.setImageUrl(bannerList.get(0).getImages() != null ? bannerList.get(0).getImages().getSmall() : null, imageLoader);
		firstImage.setTag(bannerList.get(0));
		
		secondImage = (NetworkImageView) findViewById(R.id.study_jieduan4_view2_image_id);
		secondImage.setOnClickListener(itemClickListener);
		secondImage.setImageUrl(bannerList.get(1).getImages() != null ? bannerList.get(1).getImages().getMedium() : null, imageLoader);
		secondImage.setTag(bannerList.get(1));
		
		thirdImage = (NetworkImageView) findViewById(R.id.study_jieduan4_view3_image_id);
		thirdImage.setOnClickListener(itemClickListener);
		thirdImage.setImageUrl(bannerList.get(2).getImages() != null ? bannerList.get(2).getImages().getMedium() : null, imageLoader);
		thirdImage.setTag(bannerList.get(2));
		
		fourthImage = (NetworkImageView) findViewById(R.id.study_jieduan4_view4_image_id);
		fourthImage.setOnClickListener(itemClickListener);
		fourthImage.setImageUrl(bannerList.get(3).getImages() != null ? bannerList.get(3).getImages().getSmall() : null, imageLoader);
		fourthImage.setTag(bannerList.get(3));
	}
    
    //布局模板5绑定页面数据
    @SuppressWarnings("deprecation")
	private void bindSection5() {
		// Template 5 needs five banners; slots one and two use small and medium images and slots
		// three to five the less size.
		firstImage = (NetworkImageView) findViewById(R.id.study_jieduan5_view1_image_id);
		firstImage.setOnClickListener(itemClickListener);
		firstImage.setImageUrl(bannerList.get(0).getImages() != null ? bannerList.get(0).getImages().getSmall() : null, imageLoader);
		firstImage.setTag(bannerList.get(0));
		
		secondImage = (NetworkImageView) findViewById(R.id.study_jieduan5_view2_image_id);
		secondImage.setOnClickListener(itemClickListener);
		secondImage.setImageUrl(bannerList.get(1).getImages() != null ? bannerList.get(1).getImages().getMedium() : null, imageLoader);
		secondImage.setTag(bannerList.get(1));
		
		thirdImage = (NetworkImageView) findViewById(R.id.study_jieduan5_view3_image_id);
		thirdImage.setOnClickListener(itemClickListener);
		thirdImage.setImageUrl(bannerList.get(2).getImages() != null ? bannerList.get(2).getImages().getLess() : null, imageLoader);
		thirdImage.setTag(bannerList.get(2));
		
		fourthImage = (NetworkImageView) findViewById(R.id.study_jieduan5_view4_image_id);
		fourthImage.setOnClickListener(itemClickListener);
		fourthImage.setImageUrl(bannerList.get(3).getImages() != null ? bannerList.get(3).getImages().getLess() : null, imageLoader);
		fourthImage.setTag(bannerList.get(3));
		
		fifthImage = (NetworkImageView) findViewById(R.id.study_jieduan5_view5_image_id);
		fifthImage.setOnClickListener(itemClickListener);
		fifthImage.setImageUrl(bannerList.get(4).getImages() != null ? bannerList.get(4).getImages().getLess() : null, imageLoader);
		fifthImage.setTag(bannerList.get(4));
	}
    
    //布局模板6绑定页面数据
    @SuppressWarnings("deprecation")
	private void bindSection6() {
		// Template 6 needs six banners: small, medium, large, then the less size for the last
		// three slots.
		firstImage = (NetworkImageView) findViewById(R.id.study_jieduan6_view1_image_id);
		firstImage.setOnClickListener(itemClickListener);
		firstImage.setImageUrl(bannerList.get(0).getImages() != null ? bannerList.get(0).getImages().getSmall() : null, imageLoader);
		firstImage.setTag(bannerList.get(0));
		
		secondImage = (NetworkImageView) findViewById(R.id.study_jieduan6_view2_image_id);
		secondImage.setOnClickListener(itemClickListener);
		secondImage.setImageUrl(bannerList.get(1).getImages() != null ? bannerList.get(1).getImages().getMedium() : null, imageLoader);
		secondImage.setTag(bannerList.get(1));
		
		thirdImage = (NetworkImageView) findViewById(R.id.study_jieduan6_view3_image_id);
		thirdImage.setOnClickListener(itemClickListener);
		thirdImage.setImageUrl(bannerList.get(2).getImages() != null ? bannerList.get(2).getImages().getLarge() : null, imageLoader);
		thirdImage.setTag(bannerList.get(2));
		
		fourthImage = (NetworkImageView) findViewById(R.id.study_jieduan6_view4_image_id);
		fourthImage.setOnClickListener(itemClickListener);
		fourthImage.setImageUrl(bannerList.get(3).getImages() != null ? bannerList.get(3).getImages().getLess() : null, imageLoader);
		fourthImage.setTag(bannerList.get(3));
		
		fifthImage = (NetworkImageView) findViewById(R.id.study_jieduan6_view5_image_id);
		fifthImage.setOnClickListener(itemClickListener);
		fifthImage.setImageUrl(bannerList.get(4).getImages() != null ? bannerList.get(4).getImages().getLess() : null, imageLoader);
		fifthImage.setTag(bannerList.get(4));
		
		sixthImage = (NetworkImageView) findViewById(R.id.study_jieduan6_view6_image_id);
		sixthImage.setOnClickListener(itemClickListener);
		sixthImage.setImageUrl(bannerList.get(5).getImages() != null ? bannerList.get(5).getImages().getLess() : null, imageLoader);
		sixthImage.setTag(bannerList.get(5));
	}
    
    //布局模板7绑定页面数据
    @SuppressWarnings("deprecation")
	private void bindSection7() {
		// Template 7 needs seven banners: small, medium, medium, small, then the less size for
		// slots five to seven.
		firstImage = (NetworkImageView) findViewById(R.id.study_jieduan7_view1_image_id);
		firstImage.setOnClickListener(itemClickListener);
		firstImage.setImageUrl(bannerList.get(0).getImages() != null ? bannerList.get(0).getImages().getSmall() : null, imageLoader);
		firstImage.setTag(bannerList.get(0));
		
		secondImage = (NetworkImageView) findViewById(R.id.study_jieduan7_view2_image_id);
		secondImage.setOnClickListener(itemClickListener);
		secondImage.setImageUrl(bannerList.get(1).getImages() != null ? bannerList.get(1).getImages().getMedium() : null, imageLoader);
		secondImage.setTag(bannerList.get(1));
		
		thirdImage = (NetworkImageView) findViewById(R.id.study_jieduan7_view3_image_id);
		thirdImage.setOnClickListener(itemClickListener);
		thirdImage.setImageUrl(bannerList.get(2).getImages() != null ? bannerList.get(2).getImages().getMedium() : null, imageLoader);
		thirdImage.setTag(bannerList.get(2));
		
		fourthImage = (NetworkImageView) findViewById(R.id.study_jieduan7_view4_image_id);
		fourthImage.setOnClickListener(itemClickListener);
		fourthImage.setImageUrl(bannerList.get(3).getImages() != null ? bannerList.get(3).getImages().getSmall() : null, imageLoader);
		fourthImage.setTag(bannerList.get(3));
		
		fifthImage = (NetworkImageView) findViewById(R.id.study_jieduan7_view5_image_id);
		fifthImage.setOnClickListener(itemClickListener);
		fifthImage.setImageUrl(bannerList.get(4).getImages() != null ? bannerList.get(4).getImages().getLess() : null, imageLoader);
		fifthImage.setTag(bannerList.get(4));
		
		sixthImage = (NetworkImageView) findViewById(R.id.study_jieduan7_view6_image_id);
		sixthImage.setOnClickListener(itemClickListener);
		sixthImage.setImageUrl(bannerList.get(5).getImages() != null ? bannerList.get(5).getImages().getLess() : null, imageLoader);
		sixthImage.setTag(bannerList.get(5));
		
		seventhImage = (NetworkImageView) findViewById(R.id.study_jieduan7_view7_image_id);
		seventhImage.setOnClickListener(itemClickListener);
		seventhImage.setImageUrl(bannerList.get(6).getImages() != null ? bannerList.get(6).getImages().getLess() : null, imageLoader);
		seventhImage.setTag(bannerList.get(6));
	}
    
    //布局模板8绑定页面数据
    @SuppressWarnings("deprecation")
	private void bindSection8() {
		// Template 8 needs eight banners: small, medium, large, medium, small, then the less size
		// for slots six to eight.
		firstImage = (NetworkImageView) findViewById(R.id.study_jieduan8_view1_image_id);
		firstImage.setOnClickListener(itemClickListener);
		firstImage.setImageUrl(bannerList.get(0).getImages() != null ? bannerList.get(0).getImages().getSmall() : null, imageLoader);
		firstImage.setTag(bannerList.get(0));
		
		secondImage = (NetworkImageView) findViewById(R.id.study_jieduan8_view2_image_id);
		secondImage.setOnClickListener(itemClickListener);
		secondImage.setImageUrl(bannerList.get(1).getImages() != null ? bannerList.get(1).getImages().getMedium() : null, imageLoader);
		secondImage.setTag(bannerList.get(1));
		
		thirdImage = (NetworkImageView) findViewById(R.id.study_jieduan8_view3_image_id);
		thirdImage.setOnClickListener(itemClickListener);
		thirdImage.setImageUrl(bannerList.get(2).getImages() != null ? bannerList.get(2).getImages().getLarge() : null, imageLoader);
		thirdImage.setTag(bannerList.get(2));
		
		fourthImage = (NetworkImageView) findViewById(R.id.study_jieduan8_view4_image_id);
		fourthImage.setOnClickListener(itemClickListener);
		fourthImage.setImageUrl(bannerList.get(3).getImages() != null ? bannerList.get(3).getImages().getMedium() : null, imageLoader);
		fourthImage.setTag(bannerList.get(3));
		
		fifthImage = (NetworkImageView) findViewById(R.id.study_jieduan8_view5_image_id);
		fifthImage.setOnClickListener(itemClickListener);
		fifthImage.setImageUrl(bannerList.get(4).getImages() != null ? bannerList.get(4).getImages().getSmall() : null, imageLoader);
		fifthImage.setTag(bannerList.get(4));
		
		sixthImage = (NetworkImageView) findViewById(R.id.study_jieduan8_view6_image_id);
		sixthImage.setOnClickListener(itemClickListener);
		sixthImage.setImageUrl(bannerList.get(5).getImages() != null ? bannerList.get(5).getImages().getLess() : null, imageLoader);
		sixthImage.setTag(bannerList.get(5));
		
		seventhImage = (NetworkImageView) findViewById(R.id.study_jieduan8_view7_image_id);
		seventhImage.setOnClickListener(itemClickListener);
		seventhImage.setImageUrl(bannerList.get(6).getImages() != null ? bannerList.get(6).getImages().getLess() : null, imageLoader);
		seventhImage.setTag(bannerList.get(6));
		
		eighthImage = (NetworkImageView) findViewById(R.id.study_jieduan8_view8_image_id);
		eighthImage.setOnClickListener(itemClickListener);
		eighthImage.setImageUrl(bannerList.get(7).getImages() != null ? bannerList.get(7).getImages().getLess() : null, imageLoader);
		eighthImage.setTag(bannerList.get(7));
	}
    
    //页面布局加载用来展示
    final void inflateTemplate() {
		// Type 0 chooses a layout from the banner count; for example, six banners inflate layout6,
		// while five fall through to layout0. Any type outside 0 to 8, such as the initial -1,
		// leaves jieduanItemLayout unchanged, so the previous layout is re-added.
		switch (templateType) {
			case 0: { //模版0按banner数量选择布局
				// With type 0, showSection binds nothing, so whichever layout is picked here shows
				// without banner data.
				if (bannerList.size() == 4) {
					jieduanItemLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.study_jieduan_layout0_4,null);
				} else if (bannerList.size() == 6){
					jieduanItemLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.study_jieduan_layout6,null);
				}else if(bannerList.size()==8){
					jieduanItemLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.study_jieduan_layout8,null);
				}else{
					jieduanItemLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.study_jieduan_layout0,null);
				}
				break;
			}
			case 1:
				jieduanItemLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.study_jieduan_layout1,null);
				break;
			case 2:
				jieduanItemLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.study_jieduan_layout2,null);
				break;
			case 3:
				jieduanItemLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.study_jieduan_layout3,null);
				break;
			case 4:
				jieduanItemLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.study_jieduan_layout4,null);
				break;
			case 5:
				jieduanItemLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.study_jieduan_layout5,null);
				break;
			case 6:
				jieduanItemLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.study_jieduan_layout6,null);
				break;
			case 7:
				jieduanItemLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.study_jieduan_layout7,null);
				break;
			case 8:
				jieduanItemLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.study_jieduan_layout8,null);
				break;
		}
		// Each call replaces the layout already in the container with the new one.
		jieduanContainer.removeAllViews();
		// removeAllViews must come first: when the same layout object is re-added, it still has
		// the container as its parent, and a view with a parent cannot be added again.
		jieduanContainer.addView(jieduanItemLayout);
	}

	/**
	 * User type 1 hides the three study sections and loads only the cp-and-ads data; every other
	 * type shows them and starts the three-step chain at step 0.
	 */
	final void applyRoleVisibility(){
    	if(currentRole.getUserType() == 1){
    		mashangXuexiLayout.setVisibility(View.GONE);
    		xuexiGuijiLayout.setVisibility(View.GONE);
    		xuexiGuijiListLayout.setVisibility(View.GONE);
    		requestCpAndAds();
    	} else {
    		mashangXuexiLayout.setVisibility(View.VISIBLE);
    		xuexiGuijiLayout.setVisibility(View.VISIBLE);
    		xuexiGuijiListLayout.setVisibility(View.VISIBLE);
    		requestStep(0);
    	}
    }
    
    /**
     * The handler reads cpList rather than this argument, so the field must be assigned before the
     * call, as onGetResult does.
     */
    private void notifyCpListLoaded(List<FoundCpBean> list){
    	handler.sendEmptyMessage(1);
    }
    
    /**
     * As with the cp list, message 2 reads the adsList field, which onGetResult assigns just
     * before calling this.
     */
    private void notifyAdsLoaded(List<FoundAdsBean> list){
    	handler.sendEmptyMessage(2);
    }
    
    /**
     * Message 3 inflates the template and binds bannerList, so bannerList and templateType must
     * already hold the new reply.
     */
    private void notifyBannerLoaded(){
    	handler.sendEmptyMessage(3);
    }
    
   /**
    * Message 5 only closes the progress dialog; the sorted scoreList is not bound to any view in
    * this class.
    */
   private void notifyScoreLoaded(){
    	handler.sendEmptyMessage(5);
    }
    
    /**
     * Shows the dialog only if none is open, so refreshTask's dialog is reused rather than
     * stacked.
     */
    private void requestCpAndAds(){
    	if(!DialogUtil.isProgressDialogShowing()){
    		DialogUtil.showProgressDialog(this, "正在加载数据！");
    	}
    	FoundCpApi.getInstance(activityContext).requestCpList("", 0, 0, 0, this);
    }
    
    //按步骤依次请求数据
    private void requestStep(int step){
    	// Each step is started by the reply handler of the step before it: the 10088 branch
    	// requests step 1 and the 10089 branch requests step 2. A step outside 0 to 2 shows the
    	// dialog and sends nothing.
    	if(!DialogUtil.isProgressDialogShowing()){
    		DialogUtil.showProgressDialog(this, "正在加载数据！");
    	}
    	switch(step){
    	case 0:
    		// Step 0 asks for the banner template.
    		FoundCpApi.getInstance(activityContext).requestTemplate(this);
    		break;
    	case 1:
    		// Step 1 requests the first page of up to 200 items, starting from id 0.
    		FoundCpApi.getInstance(activityContext).requestByPage(0L, 1, 200, this);
    		break;
    	case 2:
    		// Step 2 sends the same cp-list request used for user type 1.
    		FoundCpApi.getInstance(activityContext).requestCpList("", 0,0, 0, this);
    		break;
    	}
    }
      
    /**
     * Created on the main thread in initViews, so queued messages are handled on the UI thread
     * after the sending call returns; message 4 is the exception, because onGetResult calls
     * handleMessage directly.
     */
    private class MessageHandler2 extends Handler {

		@Override
		public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
            	// A new adapter is built on every load instead of updating the old one, so the
            	// list always reflects the latest cpList object.
            	if(cpList.size() > 0){	
            		guijiAdapter = new FoundCpListAdapter(activityContext,cpList);
                    guijiListView.setAdapter(guijiAdapter);
            	}
            	break;
            case 2:
            	if(adsList.size() > 0){
            		jingpingAdapter = new StudyJingpingAdapter(activityContext, adsList);
            		jingpingListView.setAdapter(jingpingAdapter);
            	}
            	break;
            case 3:
            	// Inflation must run before binding, because the bind methods find their views in
            	// the layout added here.
            	inflateTemplate();
            	showSection(templateType);
            	break;
            case 4:
            	FoundCpAppLoginResponse resp  = (FoundCpAppLoginResponse) msg.obj;
				// A null response (for example, when Gson parsing failed) or an empty token opens
				// the stored URL without login parameters, passing authExtra as both url and id.
				if (resp == null || "".equals(resp.getAccessToken())) {
					openBrowserWithId(authExtra,authExtra);
				} else {
					String accessToken = resp.getAccessToken();
					// For example, authExtra "s" and token "abc" produce
					// "s?callBackFunc=login&accessToken=abc"; authType is passed on, but
					// openBrowserWithTitle always sends type 1.
					openBrowserWithTitle(
							authExtra + "?callBackFunc=login&accessToken=" + accessToken,
									authType, selectedCp != null ? selectedCp.getName() : null);
				}
				break;
            case 5:
				// Ends the loading shown for the score step.
				DialogUtil.closeProgressDialog();
				break;
            }
		}
    	
    }

	/**
	 * Handles every reply for the requests sent with this as the callback. A reply is processed
	 * only when errorCode is not 1, result is non-null, result's cmd field is not -1 and errorCode
	 * is 0; the cmd argument then picks the branch.
	 */
	@Override
	public void onGetResult(String requestTag, String cmd, JSONObject result,
			int errorCode) {
		// Called before any check, so the pull indicator is released even for errors or ignored
		// replies.
		refreshScrollView.onRefreshComplete();
		if (errorCode != 1 && null != result) {
			try {
				// A missing cmd field throws JSONException; the catch below logs it and the
				// finally block still closes the dialog.
				if (result.getInt("cmd") != -1) {
					if (errorCode == 0) {
						if ("10081".equals(cmd)) {
							/*******获取精选和足迹的数据*******/
							if (DialogUtil.isProgressDialogShowing()) {
								DialogUtil.closeProgressDialog();
							}
							// Parsed with FastJson into the combined cp-and-ads bean; a null bean
							// or null item list skips the whole update.
							FoundCpAndAdsList cpAndAdsList = FastJsonUtil.parseObject(result.toString(), FoundCpAndAdsList.class);
							if(cpAndAdsList != null && cpAndAdsList.getItems()!=null){
								ArrayList<FoundCpBean> cps = new ArrayList<FoundCpBean>();
								ArrayList<FoundAdsBean> ads = new ArrayList<FoundAdsBean>();
								FoundCpBean cp;
								FoundAdsBean ad;
								List<FoundAdsBean> adLists;
								// 保存足迹
								for (int i = 0, size = cpAndAdsList.getItems().size(); i < size; i++) {
									cp = cpAndAdsList.getItems().get(i);
									// Only cps with status 2 or 4 are kept; for example, items
									// with statuses 1, 2, 4 and 3 leave two entries.
									if (cp.getStatus() == 2|| cp.getStatus() == 4) {
										cps.add(cp);
									}
								}
								// 保存精选广告
								adLists = cpAndAdsList.getAdvertisements();
								// A null advertisement list counts as zero entries instead of
								// failing.
								for (int j = 0, size = adLists != null ? adLists.size() : 0; j < size; j++) {
									ad = adLists.get(j);
									ads.add(ad);
								}
								try {
									// Both lists are saved even when empty, before the screen
									// fields are replaced.
									CpDbHelper.getInstance(activityContext).saveCpList(cps);
									CpDbHelper.getInstance(activityContext).saveAdsList(ads);
									// Fields and screen are updated only for non-empty lists; an
									// SQLException from saving skips both updates and keeps the
									// old rows.
									if(cps.size() > 0){
										cpList = cps;
										notifyCpListLoaded(cpList);
									}
									if(ads.size() > 0){
										adsList = ads;
										notifyAdsLoaded(adsList);
									}
								} catch (SQLException e) {
									e.printStackTrace();
								}
							}
						} else if ("10083".equals(cmd)) { // 获取cp详情
							CpDetailsTypeToken cpDetailsTypeToken = new CpDetailsTypeToken();
							Type typeOfT = cpDetailsTypeToken.getType();
							Gson gson = new Gson();
							FoundCpDetailsBean foundCpDetailsBean = null;
							try {
								foundCpDetailsBean = gson.fromJson(result.toString(), typeOfT);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if ("10084".equals(cmd)) { 
							// Gson needs the TypeToken subclass to capture the response type; a
							// parse failure leaves the response null, and message 4 then opens the
							// bare URL.
							AppLoginTypeToken appLoginTypeToken = new AppLoginTypeToken();
							Type typeOfT = appLoginTypeToken.getType();
							Gson gson = new Gson();
							FoundCpAppLoginResponse foundCpAppLoginResponse = null;
							try {
								foundCpAppLoginResponse = gson.fromJson(result.toString(),typeOfT);
							} catch (Exception e) {
								e.printStackTrace();
							}
							Message message = new Message();
							message.what = 4;
							message.obj = foundCpAppLoginResponse;
							// Runs message 4 synchronously in this call, before the finally block
							// closes the dialog, rather than queuing it.
							handler.handleMessage(message);
						} else if("10088".equals(cmd)) {
							ArrayList<FoundCpBannerBean> list = new ArrayList<FoundCpBannerBean>();
							// Parsed with FastJson; the template name and items are read only when
							// the item list is non-null.
							bannerData = FastJsonUtil.parseObject(result.toString(), FoundCpBanner.class);
							if (bannerData != null) {
								FoundCpBannerBean temp = null;
								if(bannerData.getItems() !=null){
									templateName = bannerData.getTemplate();
									// Takes the text before the first underscore, so "3_x" gives
									// 3; a non-numeric prefix throws NumberFormatException, which
									// the JSONException catch does not handle.
									templateType = Integer.parseInt(templateName.split("_")[0]);
									for (int i = 0; i < bannerData.getItems().size(); i++) {
										temp = bannerData.getItems().get(i);
										list.add(temp);
									}
									
								}
							}
							
							// An empty banner reply keeps the previous bannerList and skips
							// re-inflation, but the chain still moves on to step 1.
							if (list != null && list.size() > 0) {
								bannerList = list;
								notifyBannerLoaded();
							}
							// requestStep sees the dialog still open and does not reopen it, and
							// the finally block below then closes it, so later steps run without a
							// progress dialog.
							requestStep(1);
						} else if("10089".equals(cmd)){
							FoundCpScoreBean temp = null;
							List<FoundCpScoreBean> scores = new ArrayList<FoundCpScoreBean>();
							// Parsed with FastJson; a null bean or null item list yields an empty
							// list, so the stored scores stay unchanged.
							scoreData = FastJsonUtil.parseObject(result.toString(), FoundCpScore.class);
							if (scoreData != null) {
								if(scoreData.getItems() != null){
									//如果返回的集合数据不为null的情况下
									for (int i = 0; i < scoreData.getItems().size(); i++) {
										temp = scoreData.getItems().get(i);
										scores.add(temp);
									}
								}
							}
							if (scores != null && scores.size() > 0) {
								// Replaced and then sorted in place, so larger ids come first
								// before message 5 is sent.
								scoreList = scores;
								//对集合进行排序
								Collections.sort(scoreList, new ScoreIdComparator());
								notifyScoreLoaded();
							}
							// Step 2 is requested whether or not any scores arrived.
							requestStep(2);
						} else if("50005".equals(cmd)){
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				// Runs for every processed reply, including parse failures, so the dialog is
				// closed before queued handler messages run.
				if (DialogUtil.isProgressDialogShowing()) {
					DialogUtil.closeProgressDialog();
				}
			}
		}

		
	}
	
	 /**
	  * Orders score beans by id parsed as long, with larger ids first: comparing ids "5" and "12"
	  * returns 1, so 12 sorts before 5. Non-numeric ids throw NumberFormatException during the
	  * sort.
	  */
	 private class ScoreIdComparator implements Comparator {
	        @Override
	        public int compare(Object object1, Object object2) {
	            FoundCpScoreBean cp1 = (FoundCpScoreBean) object1;
	            FoundCpScoreBean cp2 = (FoundCpScoreBean) object2;
	            return compareScoreIds(cp1, cp2);
	        }

	        public int compareScoreIds(FoundCpScoreBean cp1, FoundCpScoreBean cp2) {//用户自定义的id比较方法
	            if (Long.parseLong(cp1.getId()) < Long.parseLong(cp2.getId())) {
	                return 1;
	            } else {
	                return -1;
	            }
	        }
	    }
	
	 @Override
	 public void onClick(View v) {
		 int id = v.getId();
		 if (id == R.id.guangdong_study_more_jilu_id) {
			 // The record screen opens only when AccountUtil does not intercept the current user
			 // id.
			 if(!AccountUtil.shouldIntercept(mContext, currentRole.getUserId())){
				 Bundle bundle = new Bundle();
				 bundle.putString("id", "123");
				 ActivityNavigator.startActivity(this,GuangdongFoundGuiJiActivity.class,bundle);
			  }
		 } else if (id == R.id.cp_title_refresh_view) {
			 DialogUtil.showProgressDialog(activityContext, "加载数据中！");
				// The dialog is made cancelable here so the user can dismiss a stuck load before
				// the ten-second timeout.
				DialogUtil.setDialogCancelable(true);
				handler.post(refreshTask);
				// Ten seconds later, DelayedRefreshTask closes the dialog and pull indicator,
				// whether or not the replies have arrived.
				handler.postDelayed(new DelayedRefreshTask(), 10000L);
		 }
	 }
	 
   /**
    * Opens an ad from the jingping list; the item comes from jingpingAdapter, so a tap before
    * message 2 has set that adapter cannot happen.
    */
   private class JingpingItemClickListener implements AdapterView.OnItemClickListener{
    	
    	GuangdongFoundActivity activity;
    	
    	public JingpingItemClickListener(GuangdongFoundActivity activity){
    		this.activity = activity;
    	}
    	
 		@Override
 		public void onItemClick(AdapterView<?> parent, View view, int position,
 				long id) {
 			FoundAdsBean ads = jingpingAdapter.getItem(position);
 			selectedAds = ads;
 			// Uses the ad's SSO URL and title with no login step.
 			activity.openBrowserWithTitle(ads.getUrlSSO(),1,ads.getTitles());
 		}
     }
    
    /**
     * Opens a cp from the history list, using the access token stored in the cp's detail JSON to
     * decide whether a login request is needed.
     */
    private class GuijiItemClickListener implements AdapterView.OnItemClickListener{
    	GuangdongFoundActivity activity;
    	
    	public GuijiItemClickListener(GuangdongFoundActivity activity){
    		this.activity = activity;
    	}
    	
    	@Override
    	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    		FoundCpBean cp = (FoundCpBean)guijiAdapter.getItem(position);
    		// Parses the detail string with FastJson; the site and auth objects are dereferenced
    		// directly, so the detail must contain both.
    		FoundCpDetailsBean foundCpDetailsBean = FastJsonUtil.parseObject(cp.getDetail(), FoundCpDetailsBean.class);
    		String apiBase = foundCpDetailsBean.getSite();
    		String accessToken = foundCpDetailsBean.getAuth().getAccessToken();
    		authCode = accessToken;
    		authExtra = apiBase;
    		// authType arrives as a string and must be a decimal integer, or Integer.parseInt
    		// throws.
    		authType = Integer.parseInt(cp.getAuthType());
    		selectedCp = cp;
    		// A non-empty token sends an app-login request whose reply reaches message 4;
    		// otherwise the site opens directly with the cp name as title.
    		if (accessToken != null && !accessToken.equals("")) {
				loginCp(cp, accessToken, apiBase,authType);
			} else {
				activity.openBrowserWithTitle(apiBase,1,cp.getName());
			}
    	}
    }
    
    /**
     * Slideshow taps open the banner URL directly with type 1; unlike itemClickListener, they
     * never go through loginBanner, whatever the cpAppId.
     */
    private class SlideShowClickListener implements SlideShowView.OnItemClickListener{
    	GuangdongFoundActivity activity;
    	
    	public SlideShowClickListener(GuangdongFoundActivity activity){
    		this.activity = activity;
    	}
    	
    	@Override
    	public void onItemClick(int position) {
    		// Rejects positions outside bannerList, because the slideshow's item count is not tied
    		// to this list in the shown code.
    		if (position < 0 || position >= bannerList.size()) {
    			return;
    		}
    		selectedBanner = bannerList.get(position);
    		selectedIndex = position;
    		if (selectedBanner != null && selectedBanner.getUrl() != null && !selectedBanner.getUrl().equals("")) {
    			activity.openBrowserWithTitle(selectedBanner.getUrl(),1,selectedBanner.getCpName());
    		}
    	}
    }
    
    //超时后关闭加载框
    private class DelayedRefreshTask implements Runnable{
    	@Override
    	public void run() {
    		// Ends the pull indicator and closes the dialog if still open, as the fallback timeout
    		// for the refresh button path.
    		refreshScrollView.onRefreshComplete();
    		if (DialogUtil.isProgressDialogShowing()) {
    			DialogUtil.closeProgressDialog();
    		}
    	}
    }
    
    /**
     * The subclass captures FoundCpDetailsBean as a generic Type so Gson can deserialize into it.
     */
    private class CpDetailsTypeToken extends TypeToken<FoundCpDetailsBean> {
    }
    
    private class AppLoginTypeToken extends TypeToken<FoundCpAppLoginResponse> {
    }

	/**
	 * Opens BrowserActivity in a new task with type 1 and an extra id; message 4 uses it when no
	 * access token came back.
	 */
	protected void openBrowserWithId(String url, String id) {
		Intent intent = new Intent(this, BrowserActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("type", 1);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("id", id);
		startActivity(intent);
	}
    
    
    /**
     * Stores the values message 4 needs, opens a login progress dialog and requests login for the
     * cp's app id; the reply arrives as the 10084 branch of onGetResult.
     */
    private void loginCp(FoundCpBean cp,String url,String id,int authType){
    	authCode = url;
    	authExtra = id;
    	this.authType = authType;
    	DialogUtil.showProgressDialog(this, "正在登录授权...");
    	FoundCpApi.getInstance(activityContext).requestAppLogin(String.valueOf(cp.getAppId()), this);
    }
    
    /**
     * The banner version of loginCp: it stores the same fields from the banner and requests login
     * using the banner's app id.
     */
    private void loginBanner(FoundCpBannerBean fb,String url,String id,int authType){
    	authCode = url;
    	authExtra = id;
    	this.authType = authType;
    	DialogUtil.showProgressDialog(this, "正在登录授权...");
    	FoundCpApi.getInstance(activityContext).requestAppLogin(String.valueOf(fb.getAppId()), this);
    }
    
	/**
	 * Opens BrowserActivity in a new task with the URL and title, and asks it to hide the share
	 * button.
	 */
	final void openBrowserWithTitle(String url, int type,String title) {
	       Intent intent = new Intent(this, BrowserActivity.class);
	       intent.putExtra("url", url);
	       // The extra is always 1; the type argument is not put into the intent.
	       intent.putExtra("type", 1);
	       intent.putExtra("title",title);
	       intent.putExtra("ishideshard",true);//控制分享按钮的显和隐藏
	       intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	       startActivity(intent);
	}

	 /**
	  * Orders cp beans by id parsed as long, larger first, with the same rule as
	  * ScoreIdComparator.
	  */
	 private class CpIdComparator implements Comparator {
	        @Override
	        public int compare(Object object1, Object object2) {
	            FoundCpBean cp1 = (FoundCpBean) object1;
	            FoundCpBean cp2 = (FoundCpBean) object2;
	            return compareCpIds(cp1, cp2);
	        }

	        public int compareCpIds(FoundCpBean cp1, FoundCpBean cp2) {//用户自定义的id比较方法
	            if (Long.parseLong(cp1.getId()) < Long.parseLong(cp2.getId())) {
	                return 1;
	            } else {
	                return -1;
	            }
	        }
	    }
	 
	 /**发现页面广东版的提示引导**/
		@SuppressLint("NewApi")
		private void showPopupGuide() {
			// The guide view comes from the activity layout, not from contentView.
			popupView = findViewById(R.id.popu_view);
			// Moving it after a 200 ms delay lets the first layout pass finish, so the new x and y
			// of -10 are applied on top of the laid-out position.
			new Handler().postDelayed(new Runnable() {
				
				@SuppressLint("NewApi")
				@Override
				public void run() {
					popupView.setX(-10);
					popupView.setY(-10);
				}
			}, 200L);
		}
    
}
