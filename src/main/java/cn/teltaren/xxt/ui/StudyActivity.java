/*
 * Drives a study screen: a pull-to-refresh scroll view holding an ad banner, a strip of
 * recommended items, three filter drop-downs (section, subject, content) and a CP list, plus a
 * search box that swaps in a separate results list. onCreate reads the user role and the
 * configured package name, initViews builds every widget and adapter, then loadData shows rows
 * cached in the local database and fires the network requests. Every response returns through
 * onGetResult, which dispatches on the function code, refills the shared lists and refreshes
 * views, partly through uiHandler messages 1 and 2. A chosen filter is stored as the tag of its
 * button text, and requestFilterData reads those tags to build each list request.
 */
package cn.teltaren.xxt.ui;

import cn.teltaren.xxt.R;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.http.ResultCallback;
import cn.teltaren.ssp.json.FastJsonUtil;
import cn.teltaren.ssp.util.DialogUtil;
import cn.teltaren.ssp.util.RequestManager;
import cn.teltaren.ssp.util.StringUtil;
import app.ui.dialog.ToastUtil;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;
import cn.teltaren.widget.pulltorefresh.PullToRefreshScrollView;
import cn.teltaren.xxt.adapter.FilterGridAdapter;
import cn.teltaren.xxt.adapter.FilterGridAdapter.FilterItem;
import cn.teltaren.xxt.adapter.FoundCpAdapter.FoundAdPageListener;
import cn.teltaren.xxt.adapter.SearchEditText;
import cn.teltaren.xxt.adapter.SearchResultAdapter2;
import cn.teltaren.xxt.adapter.found.FoundCpListAdapter;
import cn.teltaren.xxt.api.business.BusinessListApi;
import cn.teltaren.xxt.api.found.FoundCpApi;
import cn.teltaren.xxt.bean.FoundAdsBean;
import cn.teltaren.xxt.bean.FoundCpAndAdsList;
import cn.teltaren.xxt.bean.FoundCpBean;
import cn.teltaren.xxt.bean.FoundCpTypeBean;
import cn.teltaren.xxt.bean.FoundCpTypeList;
import cn.teltaren.xxt.bean.KechengItem;
import cn.teltaren.xxt.bean.KechengList;
import cn.teltaren.xxt.config.ShareData;
import cn.teltaren.xxt.db.CpDbHelper;
import cn.teltaren.xxt.study.listener.StudyCpListViewOnItemClickListener;
import cn.teltaren.xxt.util.Navigator;
import cn.teltaren.xxt.util.PrefKeys;
import cn.teltaren.ssp.xxtUitl.ui.UIUtil;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.gc.flashview.FlashView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学习
 */
public class StudyActivity extends XXTBaseActivity implements OnClickListener, ResultCallback,FoundAdPageListener {

	/**
	 * Pull-to-refresh waits this long before requesting. The pending run is removed before each
	 * new post, so several pulls within one second produce a single request.
	 */
	private static final int REFRESH_DELAY_MS = 1000;
	private static final int MAX_RECOMMEND_COUNT = 4;
	ProgressBar progressBar;
	PullToRefreshScrollView refreshScrollView;
	private LinearLayout contentLayout;
	ScrollView scrollView;
	private LayoutInflater inflater;
	ListView searchListView;
	// 回到最近
	private TextView recentTitleText;
	private LinearLayout conditionLayout;

	// 学段条件
	private PopupWindow sectionPopup;
	/**
	 * Built from the grade string array with each item's id equal to its array index, so the id
	 * sent as the grade is the chosen position.
	 */
	private List<FilterItem> sectionItems;

	private PopupWindow contentPopup;// 内容
	private List<FilterItem> contentItems;

	private PopupWindow subjectPopup;// 学科
	private List<FilterItem> subjectItems;

	private View sectionButton;
	private View subjectButton;
	private View contentButton;

	private TextView sectionButtonText;
	private TextView subjectButtonText;
	private TextView contentButtonText;
	/**
	 * Level 0 skips the cached CP lists. Level 2 adds the business-list and category requests in
	 * loadData.
	 */
	private int userLevel;
	View topFilterView;
	// 广告位
	FlashView adsFlashView;
	ArrayList<String> imageUrls;
	private ShareData appInfo;
	ListView foundCpListView;
	//底部空布局
	private LinearLayout emptyView;
	// 发现CP
	FoundCpListAdapter foundCpAdapter;
	SearchResultAdapter2 searchAdapter;
	Context context;
	private LinearLayout indicatorLayout;
	private LinearLayout recommendLayout;
	/**
	 * Handles what 1 by showing the CP list and notifying its adapter, and what 2 by showing the
	 * ad banner only when adsList has entries.
	 */
	private Handler uiHandler;
	private SharedPreferences loginPrefs;
	private String userAccount;
	private int userType;
	//收藏和应用 浙江学习模块
	private ImageView recentlyButton;
	private ImageView myAppButton;
	//搜索框
	SearchEditText searchEditText;
	TextView searchHintText;
    /**
     * Stays empty when no share data exists. It is compared against fixed package strings to
     * choose per-build behaviour in several methods.
     */
    public String pkName = "";
	/**
	 * Handed to foundCpAdapter and the list click listener at construction. The code only clears
	 * and refills it, then notifies the adapter.
	 */
	ArrayList<FoundCpBean> cpList = new ArrayList<FoundCpBean>();
	ArrayList<FoundAdsBean> adsList = new ArrayList<FoundAdsBean>();
	/**
	 * Shared with searchAdapter and the search click listener. It is cleared on every text change
	 * and refilled by the 10097 response.
	 */
	ArrayList<FoundCpBean> searchCpList = new ArrayList<FoundCpBean>();
	// 记录当前哪个点
	private int currentDot = 0;
	Handler handler = new Handler();
	private ArrayList<FoundCpTypeBean> typeList = new ArrayList<FoundCpTypeBean>();
	private ArrayList<FoundCpBean> recentCpList = new ArrayList<FoundCpBean>();
	/**
	 * Set by a click in any of the three popups, so it holds the last position picked in whichever
	 * popup was used most recently.
	 */
	private int selectedIndex = -1;

	/**
	 * When true, the subject and content filters each get ten sample entries after 全部.
	 */
	private boolean showMockFilters = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.study_activity_zhejiang);
		context = this;
		userType = BaseApplication.getRole().getUserType();
		userLevel = BaseApplication.getRole().getLevel();
		loginPrefs = getSharedPreferences("login.xml", MODE_PRIVATE);
		userAccount = BaseApplication.getRole().getAccount();
        appInfo=BaseApplication.getShareData();
        if(appInfo!=null){
        	pkName=appInfo.getConfigRead().getPkName();
        }
		// initViews must run first: loadData and the callbacks it triggers use the views, adapters
		// and filter lists that initViews creates.
		initViews();
		loadData();
	}

	private void initViews() {
		//收藏和应用按钮 
		recentlyButton = (ImageView) this.findViewById(R.id.study_recently_bt);
		recentlyButton.setOnClickListener(this);
		myAppButton = (ImageView) this.findViewById(R.id.study_my_app_bt);
		myAppButton.setOnClickListener(this);
       
		//海大、山东 和 河北不需要 显示收藏和应用
		if ("com.kuaike.app".equals(pkName) || "cn.qtong.xxt.shandong".equals(pkName) || "cn.teltaren.xxt.hebei".equals(pkName)) {
			recentlyButton.setVisibility(View.GONE);
			myAppButton.setVisibility(View.GONE);
		}
		
		searchEditText = (SearchEditText) this.findViewById(R.id.study_search_edit_text);
		searchHintText = (TextView) this.findViewById(R.id.study_search_hint_text_view);
		searchEditText.addTextChangedListener(searchTextWatcher); // 为编辑框添加文本改变监听器
		progressBar = (ProgressBar) this.findViewById(R.id.search_progressbar);
		searchListView = (ListView) this.findViewById(R.id.zj_study_search_list_view);
		searchAdapter = new SearchResultAdapter2(context, searchCpList, 10);
		searchListView.setAdapter(searchAdapter);
		searchListView.setOnItemClickListener(new StudyCpListViewOnItemClickListener(context, searchCpList, false));

		refreshScrollView = (PullToRefreshScrollView)  this.findViewById(R.id.zj_study_refresh_scroll_view);
		// BOTH makes a pull from either end run the same refresh.
		refreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
		refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				handler.removeCallbacks(refreshRunnable);
				handler.postDelayed(refreshRunnable, REFRESH_DELAY_MS);
			}

		});
		// Created on the main thread, so handleMessage runs on the UI thread. notifyCpUpdated and
		// notifyAdsUpdated post to it.
		uiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					foundCpListView.setVisibility(View.VISIBLE);
					foundCpAdapter.notifyDataSetChanged();
				} else if (msg.what == 2) {
					if(adsList!=null && adsList.size() >0){
						adsFlashView.setVisibility(View.VISIBLE);
					}else{
						adsFlashView.setVisibility(View.GONE);
					}
				}
			}
		};
		inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, then added to the scroll view at the end of this method. That
		// is why its child views are looked up on contentLayout and not on the activity.
		contentLayout = (LinearLayout) inflater.inflate(R.layout.study_activity_zhejiang_content, null);
		adsFlashView = (FlashView) contentLayout.findViewById(R.id.found_ads_list_id);
		// 回到最近
		recentTitleText = (TextView) contentLayout.findViewById(R.id.recent_cp_title_text_View);
		recommendLayout = (LinearLayout) contentLayout.findViewById(R.id.study_recommend_linear_layout);
		conditionLayout = (LinearLayout) contentLayout.findViewById(R.id.study_condition_layout);
		/*
		 * 如果登录用户是海大、山东或者河北
		 * 则不需要显示 最近回到的视图
		 */
	    if ("com.kuaike.app".equals(pkName) || "cn.qtong.xxt.shandong".equals(pkName) || "cn.teltaren.xxt.hebei".equals(pkName)) {
			recentTitleText.setText(R.string.study_recent_cp_title_used);
			recentTitleText.setVisibility(View.GONE);
			conditionLayout.setVisibility(View.GONE);
		}else{
			recentTitleText.setVisibility(View.GONE);
		}

		// 过滤条件
		sectionButton = contentLayout.findViewById(R.id.zj_study_section_bt);
		subjectButton = contentLayout.findViewById(R.id.zj_study_subject_bt);
		contentButton = contentLayout.findViewById(R.id.zj_study_content_bt);

		sectionButtonText = (TextView) contentLayout.findViewById(R.id.zj_study_section_bt_text);
		subjectButtonText = (TextView) contentLayout.findViewById(R.id.zj_study_subject_bt_text);
		contentButtonText = (TextView) contentLayout.findViewById(R.id.zj_study_content_bt_text);

		sectionButton.setOnClickListener(this);
		subjectButton.setOnClickListener(this);
		contentButton.setOnClickListener(this);

		// Starts each label as its name followed by " (全)".
		setFilterText(sectionButtonText);
		setFilterText(subjectButtonText);
		setFilterText(contentButtonText);

		sectionItems = new ArrayList<FilterItem>();
		String[] sections = getResources().getStringArray(R.array.xxt_grade_array);
		// Only index 0 starts selected. Its id 0 matches the 0 that requestFilterData sends when
		// no tag is set.
		for (int i = 0; i < sections.length; i++) {
			if (i == 0) {
				sectionItems.add(new FilterItem(true, sections[i], i));
			} else {
				sectionItems.add(new FilterItem(false, sections[i], i));
			}
		}
		subjectItems = new ArrayList<FilterItem>();
		// The first subject and content entries use id 0, the same value sent when nothing is
		// chosen. The server responses later replace these lists in place.
		subjectItems.add(new FilterItem(true, "全部", 0));
		contentItems = new ArrayList<FilterItem>();
		contentItems.add(new FilterItem(true, "全部", 0));
		if (showMockFilters) {
			for(int i=0;i<10;i++){
				subjectItems.add(new FilterItem(false, "语文"+i, i));
			}
			for(int i=0;i<10;i++){
				contentItems.add(new FilterItem(false, "试卷"+i, i));
			}
		}

		// Each popup keeps the list object passed here. createFilterPopup tells the section and
		// content popups apart by comparing identity with these fields.
		sectionPopup = createFilterPopup(sectionItems, sectionButtonText);
		subjectPopup = createFilterPopup(subjectItems, subjectButtonText);
		contentPopup = createFilterPopup(contentItems, contentButtonText);
		topFilterView = contentLayout.findViewById(R.id.category_type_top_view);

		emptyView = (LinearLayout) contentLayout.findViewById(R.id.linear_no_found_list);

		foundCpListView = (ListView) contentLayout.findViewById(R.id.found_cp_list_id);
		foundCpAdapter = new FoundCpListAdapter(context,R.layout.guangdong_found_cplist_item, cpList);
		foundCpListView.setAdapter(foundCpAdapter);
		foundCpListView.setOnItemClickListener(new StudyCpListViewOnItemClickListener(context, cpList, false));

		// The pull-to-refresh wrapper exposes its inner ScrollView, and the content built above is
		// attached to it.
		scrollView = refreshScrollView.getRefreshableView();
		scrollView.addView(contentLayout);
	}

	private Runnable refreshRunnable = new Runnable() {

		@Override
		public void run() {
			requestFilterData();
		}
	};

	private ImageLoader imageLoader = RequestManager.getImageLoader();
	/**
	 * Builds a popup holding a grid of the items. The arrow gets a left margin for the section
	 * list and a right margin for any list other than subjects. The subject arrow keeps its layout
	 * from XML. Passing rule -1 makes layoutPopupAnchor use the margin branch.
	 */
	private PopupWindow createFilterPopup(List<FilterItem> items, TextView functionText) {
		View contentView = inflater.inflate(R.layout.study_more_layout, null);
		ImageView arrowView = (ImageView) contentView.findViewById(R.id.more_class_arrow);
		if (items == sectionItems) {// 学段
			layoutPopupAnchor(arrowView, getResources().getDimensionPixelOffset(R.dimen.dimen_50),0, 0, 0, -1);
		} else if (items != subjectItems) {// 内容
			layoutPopupAnchor(arrowView, 0, 0, getResources().getDimensionPixelOffset(R.dimen.dimen_50), 0, -1);
		}
		// The transparent background set below lets outside touches reach the popup on older
		// Android versions, so a tap outside dismisses it.
		PopupWindow filterPopup = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		filterPopup.setTouchable(true);
		filterPopup.setOutsideTouchable(true);
		// Overrides the size given to the constructor: full width, with height wrapping the grid.
		filterPopup.setWindowLayoutMode(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体的背景
		filterPopup.setBackgroundDrawable(new ColorDrawable(0));
		filterPopup.setFocusable(true);
		filterPopup.setOnDismissListener(createDismissListener(functionText, items));
		GridView contentGridView = (GridView) contentView.findViewById(R.id.more_content_grid_view);
		final FilterGridAdapter adapter = new FilterGridAdapter(context, items);
		contentGridView.setAdapter(adapter);
		contentGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FilterItem item = (FilterItem) adapter.getItem(position);
				// A choice that is not already selected becomes the selected one and updates
				// selectedIndex and the tag. requestFilterData reads the tag, so the tag must be set
				// before that call.
				if (!item.selected) {
					for (FilterItem other : items) {
						other.selected = other == item;
					}
					selectedIndex = position;
					functionText.setTag(item);
				}
				// The list is requested again even when the user taps the item that is already
				// selected.
				requestFilterData();
				// The popup is normally still showing here. In that case the dismiss listener,
				// fired by the dismiss call below, hides the overlay instead.
				if (!filterPopup.isShowing()) {
					topFilterView.setVisibility(View.GONE);
				}
				// Reads the current label before it is reset. A text such as "ABC (全)" yields
				// "ABC", which is then joined with the chosen item's name.
				String functionName = functionText.getText().toString().split(" ")[0];
				setFilterText(functionText);
				// The styled text is the filter's name (the label up to its first space) and the
				// choice. The first span covers characters 0–3 and the second covers 3–6, whatever
				// the text length. These offsets assume the label is at least 6 characters long.
				SpannableStringBuilder spanText = new SpannableStringBuilder(functionName+" ("+ item.name + ")");
				spanText.setSpan(new TextAppearanceSpan(context, R.style.study_filter_text_style), 0, 3,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				spanText.setSpan(new TextAppearanceSpan(context, R.style.study_filter_text_style1), 3, 6,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				functionText.setText(spanText);
				// Dismissing fires the listener from createDismissListener, which restores the
				// down arrow.
				filterPopup.dismiss();
			}
		});
		return filterPopup;
	}

	/**
	 * On dismiss, hides the dimming overlay and puts the down arrow back on the button text.
	 */
	private PopupWindow.OnDismissListener createDismissListener(final TextView functionText, final List<FilterItem> items) {
		return new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				topFilterView.setVisibility(View.GONE);
				final Drawable drawable = StudyActivity.this.getResources()
						.getDrawable(R.drawable.jx_down);
				// setCompoundDrawables draws with the drawable's own bounds, so without setBounds
				// the drawable would have zero size and not appear.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				functionText.setCompoundDrawables(null, null, drawable, null);
			}
		};
	}

	/**
	 * Chooses the label by the view's id. Any id other than section or subject gets the content
	 * label, which is the category string when userType is 1. The spans match those in the popup
	 * click handler.
	 */
	private void setFilterText(TextView textView) {
		SpannableStringBuilder spanText;
		if (textView.getId() == R.id.zj_study_section_bt_text) {// 学段
			spanText = new SpannableStringBuilder(getResources().getString(R.string.study_filter_grade)+" (全)");
		} else if (textView.getId() == R.id.zj_study_subject_bt_text) {// 学科
			spanText = new SpannableStringBuilder(getResources().getString(R.string.study_filter_subject)+" (全)");
		} else {// 内容
			if (userType == 1) {
				spanText = new SpannableStringBuilder(getResources().getString(R.string.study_filter_category)+" (全)");
			} else {
				spanText = new SpannableStringBuilder(getResources().getString(R.string.study_filter_content)+" (全)");
			}
		}
		spanText.setSpan(new TextAppearanceSpan(context, R.style.study_filter_text_style), 0, 3,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanText.setSpan(new TextAppearanceSpan(context, R.style.study_filter_text_style1), 3, 6,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(spanText);
	}

	/**
	 * 设置popwindow箭头位置
	 */
	private void layoutPopupAnchor(View userPortrait, int left, int top, int right, int bottom, int rule) {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		if (rule >= 0) {
			layoutParams.addRule(rule);
		} else {
			if (left > 0) {
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				layoutParams.leftMargin = left;
			} else if (top > 0) {
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				layoutParams.topMargin = top;
			} else if (right > 0) {
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				layoutParams.rightMargin = right;
			} else if (bottom > 0) {
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				layoutParams.bottomMargin = bottom;
			}
		}
		userPortrait.setLayoutParams(layoutParams);
		userPortrait.requestLayout();
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		// The dialog can be cancelled. onGetResult closes it when the first response arrives.
		DialogUtil.showProgressDialog(context, "正在加载...");
		DialogUtil.setDialogCancelable(true);
		// Cached recent CPs are shown only for these three packages and a nonzero level. They are
		// sorted newest first before showRecentRecommend takes up to four of them.
		if(("com.kuaike.app".equals(pkName) || "cn.qtong.xxt.shandong".equals(pkName) || "cn.teltaren.xxt.hebei".equals(pkName)) && userLevel!=0){
			try {
				List<FoundCpBean> list = CpDbHelper.getInstance(context).queryCps(true);
				if (list != null && list.size()!=0) {
					Collections.sort(list, new DtComparator());
					recentCpList.addAll(list);
					showRecentRecommend();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		if(userLevel!=0){
			try {
				// The main list cache (flag false) is read for any nonzero level. The network
				// response replaces it later.
				List<FoundCpBean> list = CpDbHelper.getInstance(context).queryCps(false);
				if (list != null && list.size()!=0) {
					cpList.addAll(list);
					notifyCpUpdated();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		try {
			// Cached ads are loaded for every user, whatever the level.
			List<FoundAdsBean> list = CpDbHelper.getInstance(context).queryAds();
			if (list != null && list.size()!=0) {
				adsList.addAll(list);
				notifyAdsUpdated();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

	    // Recommend types are requested only for these two packages. For level 2, both package
	    // groups also request the business list and categories. All of these results arrive in
	    // onGetResult.
	    if("cn.teltaren.xxt.zhejiang" .equals(pkName) || "cn.teltaren.xxt.android.teacher".equals(pkName)){
		    FoundCpApi.getInstance(context).requestRecommendTypes(this);
			if(userLevel == 2){
				BusinessListApi.getInstance(context).requestBusinessList(this);
				FoundCpApi.getInstance(context).requestCategories(userType,this);
			}
		}else if("com.kuaike.app".equals(pkName) || "cn.qtong.xxt.shandong".equals(pkName) || "cn.teltaren.xxt.hebei".equals(pkName)){
			if(userLevel == 2){
				BusinessListApi.getInstance(context).requestBusinessList(this);
				FoundCpApi.getInstance(context).requestCategories(userType,this);
			}
	    }else if ("cn.qtong.xxt.shandong".equals(pkName) || "cn.teltaren.xxt.hebei".equals(pkName)) {
	    	if(userLevel ==3){
	    		BusinessListApi.getInstance(context).requestBusinessList(this);
				FoundCpApi.getInstance(context).requestCategories(userType,this);
	    	}
	    }
		// The CP list is requested at the end of every load, with the current filter tags.
		requestFilterData();
	}
	
	/**
	 * Turns the three button tags into request ids, using 0 when a tag is unset. For example,
	 * choosing the fourth grade sets a tag with id 3, so the request carries grade 3, campus 0 and
	 * type 0.
	 */
	final void requestFilterData() {
		
		FilterItem gradeItem = (FilterItem) sectionButtonText.getTag();
		int grade = 0;
		if (gradeItem != null) {
			grade = gradeItem.id;
		}
		FilterItem subjectItem = (FilterItem) subjectButtonText.getTag();
		int campus = 0;
		if (subjectItem != null) {
			campus = subjectItem.id;
		}
		FilterItem typeItem = (FilterItem) contentButtonText.getTag();
		int type = 0;
		if (typeItem != null) {
			type = typeItem.id;
		}
		
		FoundCpApi.getInstance(context).requestCpList( "", grade, campus, type, this);
		if(("com.kuaike.app".equals(pkName) || "cn.qtong.xxt.shandong".equals(pkName) || "cn.teltaren.xxt.hebei".equals(pkName)) && userLevel!=0){
			// For the three listed packages with a nonzero level, each list refresh also refreshes
			// the recent CPs.
			FoundCpApi.getInstance(context).requestRecentCps(1, this);
		}
	}
	
	private void notifyCpUpdated() {
		uiHandler.sendEmptyMessage(1);
	}
	
	private void notifyAdsUpdated() {
		uiHandler.sendEmptyMessage(2);
	}

	@Override
	public void onPageSelected(int position) {
		View curDot = indicatorLayout.getChildAt(currentDot);
		View newDot = indicatorLayout.getChildAt(position);
		if (curDot != null && newDot != null) {
			ImageView currentImageView = (ImageView) curDot;
			ImageView newImageView = (ImageView) newDot;
			currentImageView.setImageResource(R.drawable.found_feature_point);
			newImageView.setImageResource(R.drawable.found_feature_point_cur);
			currentDot = position;
		}
	}

	@Override
	public void onGetResult(String type, String functionCode,
			JSONObject responseObj, int errorCode) {
		// Runs for every response, successful or not: it ends the pull animation, hides the search
		// spinner and closes the load dialog.
		refreshScrollView.onRefreshComplete();
		progressBar.setVisibility(View.GONE);
		DialogUtil.closeProgressDialog();
		if (errorCode == 0) {
			try {
				// A missing "state" throws JSONException, which goes to the catch below. State 4
				// returns silently. Any state other than 1 shows a toast with the function code,
				// the state and msg. These early returns skip updateEmptyView.
				int resultCode = responseObj.getInt("state");
				if(resultCode == 4){
					return;
				}else if (resultCode != 1) {
					String msg = responseObj.getString("msg");
					ToastUtil.showToast(context, functionCode + " Error Code:" + resultCode + " " + msg);
					return;
				}else if("10081".equals(functionCode)) {
					// Main list response. A null body or item list only updates the empty view and
					// leaves the current lists as they are.
					FoundCpAndAdsList l = FastJsonUtil.parseObject(responseObj.toString(), FoundCpAndAdsList.class);
					if(l==null || l.getItems()==null){
						updateEmptyView();
						return ;
					}
					cpList.clear();
					adsList.clear();
					for (FoundCpBean foundCpBean : l.getItems()) {
							// Only items with status 2 or 4 are shown.
							if (foundCpBean.getStatus() == 2 || foundCpBean.getStatus() == 4)
								cpList.add(foundCpBean);
					}
					
					Collection<FoundAdsBean> collection = l.getAdvertisements();
					if (collection != null){
						for (FoundAdsBean foundAdsBean : collection) {
							adsList.add(foundAdsBean);
						}
						// The list and ads are cached only when the response has an advertisements
						// collection. The views are refreshed either way.
						try {
							CpDbHelper.getInstance(context).saveCps(cpList, false);
							CpDbHelper.getInstance(context).saveAds(adsList);
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
					notifyCpUpdated();
					notifyAdsUpdated();
				}else if("10095".equals(functionCode)){
					FoundCpTypeList list = FastJsonUtil.parseObject(responseObj.toString(), FoundCpTypeList.class);
					if(list==null || list.getItems()==null){
						return ;
					}
					// The content filter is rebuilt in the same list object the popup holds, with
					// 全部 at id 0 first and the server categories after it.
					contentItems.clear();
					contentItems.add(new FilterItem(true, "全部", 0));
					for (FoundCpTypeBean foundCpTypeBean : list.getItems()) {
						contentItems.add(new FilterItem(false, foundCpTypeBean.getCategory(), foundCpTypeBean.getId()));
					}
				}else if("10096".equals(functionCode)){
					// Recent CPs. An empty list keeps the previous recents. Otherwise they are
					// sorted newest first, shown, and cached with flag true.
					FoundCpAndAdsList list = FastJsonUtil.parseObject(responseObj.toString(), FoundCpAndAdsList.class);
					List<FoundCpBean> modules = list.getItems();
					if (modules == null || modules.size()==0) {
						return;
					}
					Collections.sort(modules, new DtComparator());
					recentCpList.clear();
					recentCpList.addAll(modules);
					showRecentRecommend();
					try {
						CpDbHelper.getInstance(context).saveCps(recentCpList, true);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}else if("10097".equals(functionCode)){
					// Search results replace the search list, whose adapter is notified directly
					// here, not through uiHandler.
					FoundCpAndAdsList list = FastJsonUtil.parseObject(responseObj.toString(), FoundCpAndAdsList.class);
					if(list==null || list.getItems()==null){
						return ;
					}
					searchCpList.clear();
					searchCpList.addAll(list.getItems());
					searchAdapter.notifyDataSetChanged();
				}else if("100910".equals(functionCode)){
					// Recommend types replace typeList and rebuild the image strip.
					FoundCpTypeList cpTypeList = FastJsonUtil.parseObject(responseObj.toString(), FoundCpTypeList.class);
					if (cpTypeList == null || cpTypeList.getItems() == null) {
						return;
					}
					typeList.clear();
					typeList.addAll(cpTypeList.getItems());
					showTypeRecommend();
				}else if("50002".equals(functionCode)){
					// The subject filter is rebuilt in place the same way as the content filter:
					// 全部 at id 0, then the course items.
					KechengList cpKeChengList = FastJsonUtil.parseObject(responseObj.toString(), KechengList.class);
					if (cpKeChengList == null || cpKeChengList.getItems() == null) {
						return;
					}
					subjectItems.clear();
					subjectItems.add(new FilterItem(true, "全部", 0));
					for (KechengItem keChengBean : cpKeChengList.getItems()) {
						subjectItems.add(new FilterItem(false, keChengBean.getName(), keChengBean.getId()));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.showToast(context, R.string.toast_parsing_data_exception);
			}
		}else {
			ToastUtil.showToast(context, R.string.toast_msg_get_fail);
		}
		// Reached after a handled response or a failure, unless a branch returned early.
		updateEmptyView();
	}
	
	// 列表为空时显示底部空布局
	private void updateEmptyView(){
		// Applies to one package name only. It sets the empty view when the CP list is null or has
		// no items and the list view exists.
		if(pkName.equals("teltaren.xxt.gz") && (cpList!=null && cpList.size() <= 0 ||cpList == null) && foundCpListView != null){
			foundCpListView.setEmptyView(emptyView);
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.zj_study_section_bt) {
			TextView tv = (TextView) sectionButton.findViewById(R.id.zj_study_section_bt_text);
			showFilterPopup(v, sectionPopup, tv);
		} else if (v.getId() == R.id.zj_study_subject_bt) {
			TextView tv = (TextView) subjectButton.findViewById(R.id.zj_study_subject_bt_text);
			showFilterPopup(v, subjectPopup, tv);
		} else if (v.getId() == R.id.zj_study_content_bt) {
			TextView tv = (TextView) contentButton.findViewById(R.id.zj_study_content_bt_text);
			showFilterPopup(v, contentPopup, tv);
		} else if (v.getId() == R.id.study_recently_bt) {
			if(role.getLevel()!=0){
				//收藏
				Intent sActivity = new Intent(this, ZheJiangStudyRecentAndMyAppActivity.class);
				sActivity.putExtra("cmdType", 1);
				startActivity(sActivity);
			}else{
				Navigator.showTip(super.mContext, PrefKeys.NO_PERMISSION_TIP);
			}
		}else if (v.getId() == R.id.study_my_app_bt) {
			if(role.getLevel()!=0){
				//应用
				Intent sActivity = new Intent(this, ZheJiangStudyRecentAndMyAppActivity.class);
				sActivity.putExtra("cmdType", 2);
				startActivity(sActivity);
			}else{
				Navigator.showTip(super.mContext, PrefKeys.NO_PERMISSION_TIP);
			}
		}
	}

	/**
	 * Shows the overlay, drops the popup below the button offset by pw_yoffset, plays the entry
	 * animation and switches the arrow to up. The dismiss listener undoes the overlay and the
	 * arrow.
	 */
	private void showFilterPopup(View v, PopupWindow filterPopup, TextView functionText) {
		topFilterView.setVisibility(View.VISIBLE);
		filterPopup.showAsDropDown(v, 0, getResources().getDimensionPixelSize(R.dimen.pw_yoffset));
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.shortcut_enter);
		filterPopup.getContentView().startAnimation(anim);
		final Drawable drawable = this.getResources().getDrawable(R.drawable.jx_up);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		functionText.setCompoundDrawables(null, null, drawable, null);
	}

	/**
	 * 显示分类别的推荐
	 */
	private void showTypeRecommend() {
		// 判断数据为空
		if (typeList.size() <= 0) {
			recentTitleText.setVisibility(View.GONE);
			recommendLayout.setVisibility(View.GONE);
		} else {
			// Clearing first keeps a repeated response from adding a second set of images.
			recommendLayout.removeAllViews();
			// 最多拼接4个
			int count = typeList.size();
			// At most four images: with seven types, indexes 0 to 3 are built.
			for (int i = 0; i < count && i < 4; i++) {
				final NetworkImageView imageView = createRecommendImage(count, i, false);
				final FoundCpTypeBean cType = typeList.get(i);
				if (!StringUtil.isEmpty(cType.getBackground()) && UIUtil.isUrl(cType.getBackground())) {
					imageView.setImageUrl(cType.getBackground(), imageLoader);
				}
				// Each image carries its type bean as a tag.
				imageView.setTag(cType);
				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						//去最新的分类别的目录
					}
				});
				recommendLayout.addView(imageView);
			}
			recentTitleText.setVisibility(View.GONE);
			recommendLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 显示最近
	 */
	private void showRecentRecommend() {
		// 判断数据为空
		if (recentCpList.size() <= 0) {
			recentTitleText.setVisibility(View.GONE);
			recommendLayout.setVisibility(View.GONE);
		} else {
			recommendLayout.removeAllViews();
			// 最多拼接4个
			int count = recentCpList.size();
			for (int i = 0; i < count && i < 4; i++) {
				final NetworkImageView imageView = createRecommendImage(count, i, true);
				final FoundCpBean cType = recentCpList.get(i);
				if (!StringUtil.isEmpty(cType.getThumb()) && UIUtil.isUrl(cType.getThumb())) {
					imageView.setImageUrl(cType.getThumb(), imageLoader);
				}
				imageView.setTag(cType);
				imageView.setOnClickListener(new StudyCpListViewOnItemClickListener(context));
				recommendLayout.addView(imageView);
			}
			recentTitleText.setVisibility(View.VISIBLE);
			recommendLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Recent images get a fixed square size. Type images get width 0 with weight 1, so they share
	 * the row equally. The first image gets a left margin of dimen_10 and the others dimen_08. The
	 * last one also gets a right margin of dimen_10. For count 6: i 0 has left 10, i 1 and 2 have
	 * left 8, and i 3 (the last shown) has left 8 and right 10. With count 1 only the first branch
	 * applies, so there is no right margin.
	 */
	private NetworkImageView createRecommendImage(int count, int i, boolean isRecentCp) {
		final NetworkImageView imageView = new NetworkImageView(context);
		LinearLayout.LayoutParams params = null;
		if (isRecentCp == true) {
			params = new LinearLayout.LayoutParams(
					getResources().getDimensionPixelOffset(R.dimen.study_recommend_type_imageview_size),
					getResources().getDimensionPixelOffset(R.dimen.study_recommend_type_imageview_size));
		} else {
			params = new LinearLayout.LayoutParams(0, getResources().getDimensionPixelOffset(R.dimen.study_recommend_type_imageview_size), 1);
		}
		if (i == 0) {
			params.setMargins(getResources().getDimensionPixelOffset(R.dimen.dimen_10),
					getResources().getDimensionPixelOffset(R.dimen.dimen_08), 0,
					getResources().getDimensionPixelOffset(R.dimen.dimen_08));
		} else if (i == count - 1 || i == 3) {
			params.setMargins(getResources().getDimensionPixelOffset(R.dimen.dimen_08),
					getResources().getDimensionPixelOffset(R.dimen.dimen_08),
					getResources().getDimensionPixelOffset(R.dimen.dimen_10),
					getResources().getDimensionPixelOffset(R.dimen.dimen_08));
		} else {
			params.setMargins(getResources().getDimensionPixelOffset(R.dimen.dimen_08),
					getResources().getDimensionPixelOffset(R.dimen.dimen_08), 0,
					getResources().getDimensionPixelOffset(R.dimen.dimen_08));
		}
		imageView.setLayoutParams(params);
		imageView.setScaleType(ScaleType.FIT_XY);
		return imageView;
	}

	/**
	 * Sorts by dt, newest first. A dt that fails to parse as a long sorts last and shows a
	 * toast. For example, dt "200" against "100" gives -1, so the "200" item comes first. Equal
	 * values give 0.
	 */
	private class DtComparator implements Comparator {
		/**
		 * The Comparator is raw, so each argument is cast to FoundCpBean and anything else throws
		 * ClassCastException.
		 */
		@Override
		public int compare(Object object1, Object object2) {
			int flag = 0;
			FoundCpBean fm1 = (FoundCpBean) object1;
			FoundCpBean fm2 = (FoundCpBean) object2;
			flag = compareByDt(fm1, fm2);
			return flag;
		}

		/**
		 * 根据dt降序比较
		 */
		public int compareByDt(FoundCpBean fm1, FoundCpBean fm2) {
			// A dt that fails to parse counts as the oldest value, so that item goes last.
			long dt1 = parseDt(fm1.getDt());
			long dt2 = parseDt(fm2.getDt());
			// Long.compare avoids the overflow that subtracting Long.MIN_VALUE would cause.
			return Long.compare(dt2, dt1);
		}

		private long parseDt(String dt) {
			try {
				return Long.parseLong(dt);
			} catch (Exception e) {
				ToastUtil.showToast(context, "CP dt数据异常！");
				return Long.MIN_VALUE;
			}
		}
	}
	
    /**
     * 搜索框（监听搜索框内容变化，获取关键字）
     */
    private TextWatcher searchTextWatcher =new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		@Override
		public void afterTextChanged(Editable s) {
			// Each non-empty edit clears the old results at once, shows the spinner, and searches
			// with -1 for grade, campus and type. The response comes back as 10097. Clearing the
			// text hides the results list and brings back the hint.
			String token = s.toString();
			if (null != token) {
				if (token.length() > 0) {
					searchHintText.setVisibility(View.GONE);
					//显示搜索结果列表
					progressBar.setVisibility(View.VISIBLE);
					searchCpList.clear();
					searchAdapter.notifyDataSetChanged();
					searchListView.setVisibility(View.VISIBLE);
					FoundCpApi.getInstance(context).searchCps("", -1, -1, -1, token, StudyActivity.this);
				} else {
					progressBar.setVisibility(View.GONE);
					searchHintText.setVisibility(View.VISIBLE);
					//显示之前的列表界面
					searchCpList.clear();
					searchAdapter.notifyDataSetChanged();
					searchListView.setVisibility(View.GONE);
				}
			}
		}
	};

}
