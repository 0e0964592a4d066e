/*
 * Builds the home–school circle screen, choosing its tab fragments, header widgets and radio
 * labels from the installed package name and the current user's role. The chosen fragments and the
 * radio group are handed to FragmentTabAdapter, and popups offer posting, the user's replies,
 * topics and collections, plus a class picker for teachers. onCreate's call order matters:
 * loadClassInfo fills teachClasses before initViews reads it, initTabs fills tabTitles before
 * initSendPopup builds the menu from it, and bindListeners runs last because it uses views found
 * in initViews. A missing role, or user id 112, sends most actions to the login screen instead.
 */
package cn.teltaren.xxt.ui;

import cn.teltaren.xxt.R;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.j256.ormlite.android.AndroidDatabaseConnection;
import app.http.ResultCallback;
import cn.teltaren.ssp.json.FastJsonUtil;
import cn.teltaren.ssp.util.DialogUtil;
import cn.teltaren.ssp.util.PopupWindowUtil;
import app.ui.dialog.ToastUtil;
import cn.teltaren.xxt.adapter.FragmentTabAdapter;
import cn.teltaren.xxt.bean.ClassList;
import cn.teltaren.xxt.bean.LableListBean;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.bean.SquareBean;
import cn.teltaren.xxt.db.CampusDatabase;
import cn.teltaren.xxt.request.circle.ApiClient;
import cn.teltaren.xxt.ui.circle.InterestCircleFragment;
import cn.teltaren.xxt.ui.circle.fjcircle.FJCircleFragment;
import cn.teltaren.xxt.ui.dynamic.CreateTopicsActivity;
import cn.teltaren.xxt.ui.dynamic.MyColletionActivity;
import cn.teltaren.xxt.ui.dynamic.MyReplyActivity;
import cn.teltaren.xxt.ui.dynamic.MyTopicActivity;
import cn.teltaren.xxt.ui.dynamic.FJParentSchoolDynamicFragment;
import cn.teltaren.xxt.ui.dynamic.FJTeacherSchoolDynamicFragment;
import cn.teltaren.xxt.ui.dynamic.GDSchoolDynamicFragment;
import cn.teltaren.xxt.ui.dynamic.SchoolDynamicFragment;
import cn.teltaren.xxt.ui.dynamic.jx.JxSchoolDynamicTypeFragment;
import cn.teltaren.xxt.ui.dynamic.zj.ZJSchoolDynamicFragment;
import app.navigation.ActivityNavigator;
import cn.teltaren.xxt.util.Navigator;
import cn.teltaren.xxt.util.PrefKeys;
import cn.teltaren.xxt.view.HighlightImageView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class HomeSchooleRingActivity extends FragmentActivity implements OnClickListener,ResultCallback {

	/**
	 * Kept so the anonymous listeners below can reach the activity, where a bare this would mean
	 * the listener.
	 */
	private Context context = this;

	RadioGroup circleSquareRadioGroup;
	RadioButton circleRadio, squareRadio;

	/**
	 * Filled once in initViews, in display order, and then passed with the radio group to
	 * FragmentTabAdapter.
	 */
	public List<Fragment> fragments = new ArrayList<Fragment>();
	HighlightImageView sendDynamicButton;
	HighlightImageView moreButton;
	private ImageView backButton;
	PopupWindow morePopup;
	PopupWindow sendDynamicPopup;
	//老师角色时由上一页面传入的班级列表
	ClassList teachClasses;
	CheckBox classesSelectBox;
	HighlightImageView sendDynamicIcon;
	TextView titleTextView, titleView;
	PopupWindow classesPopup;
	//选中班级时使用传入不同，初始化时默认传入该传入列表中第一个班级的id和name
	int classId;
	String className;
	String pkgName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView adds content.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home_circle_activity);
		// 如果用户身份为老师，获取其名下所有班级信息
		loadClassInfo();
		initViews();
		initTabs();
		initSendPopup();
		// Runs after initViews because every listener below is attached to a view looked up there.
		bindListeners();
	}

	private void loadClassInfo() {
		// Only user type 1 reads the extra; for other types teachClasses stays null, so initViews
		// skips the class header text and showClassesPopup sets no adapter.
		if (BaseApplication.getRole().getUserType() == 1) {
			teachClasses = (ClassList)getIntent().getSerializableExtra("TeachClasses");
		}

	}

	private void bindListeners() {
		// The circle button's listener only recolours its text: green while checked, white
		// otherwise.
		circleRadio.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					circleRadio.setTextColor(getResources().getColor(R.color.green));
				} else {
					circleRadio.setTextColor(getResources().getColor(R.color.white));
				}
			}
		});
		squareRadio.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (isChecked) {
					squareRadio.setTextColor(getResources().getColor(R.color.green));
					// Choosing the square tab swaps the class-picker checkbox for the fixed title
					// text.
					classesSelectBox.setVisibility(View.GONE);
					titleView.setVisibility(View.VISIBLE);
					titleView.setText("班级动态");
				} else {
					squareRadio.setTextColor(getResources().getColor(R.color.white));
				}

			}
		});

		// 班级列表动态
		classesSelectBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only checking opens the class popup, and it unchecks the square tab first;
				// unchecking the box does nothing here.
				if (isChecked) {
					squareRadio.setChecked(false);
					showClassesPopup();
				}
			}
		});

		// 发送动态
		sendDynamicIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Role role = BaseApplication.getRole();
				// A null role, or user id 112, is handled the same way: the user goes to login
				// instead of seeing the menu.
				if (role == null || role.getUserId() == 112) {
					Navigator.open(context, PrefKeys.LOGIN);
				} else {
					if (sendDynamicPopup.isShowing()) {
						sendDynamicPopup.dismiss();
					} else {
						// The offsets are in pixels, so the menu opens 130 px left of and 3 px
						// below the icon.
						sendDynamicPopup.showAsDropDown(v, -130, 3);
					}
				}
			}
		});

		// This text skips the menu and opens the create screen directly, behind the same login
		// check.
		findViewById(R.id.tv_dynamic).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Role role = BaseApplication.getRole();
				if (role == null || role.getUserId() == 112) {
					Navigator.open(context, PrefKeys.LOGIN);
				} else {
					Navigator.open(context, PrefKeys.CREATE_DYNAMIC);
				}
			}
		});
	}

	private void initViews() {
		backButton = (ImageView)findViewById(R.id.btn_back);
		titleTextView = (TextView)findViewById(R.id.tv_title);
		backButton.setOnClickListener(this);
		
		titleView = (TextView) findViewById(R.id.title);
		moreButton = (HighlightImageView)findViewById(R.id.more_home_school_circle);
		moreButton.setOnClickListener(this);
		classesSelectBox = (CheckBox)findViewById(R.id.cb_classes_select);
		// A class is preselected only when at least one exists; with items [A, B], classId and
		// className come from A and the box reads A's name followed by "班级动态".
		if (teachClasses != null && teachClasses.getItems() != null && teachClasses.getItems().size() > 0) {
			classId = teachClasses.getItems().get(0).getId();
			className = teachClasses.getItems().get(0).getName();
			classesSelectBox.setTextSize(17);
			classesSelectBox.setText(teachClasses.getItems().get(0).getName() + "班级动态");
		}

		// Every branch below keys on this package name, so one code base builds a different screen
		// per installed package.
		pkgName = getPackageName();

		 if ("cn.teltaren.xxt".equals(pkgName)) {
			fragments.clear();
			Role role = BaseApplication.getRole();
			// User type 1 gets the teacher dynamic fragment and every other type the parent one;
			// the circle fragment is always second.
			if (role.getUserType() == 1) {
				fragments.add(new FJTeacherSchoolDynamicFragment());
			} else if (role.getUserType() == 2 || role.getUserType() == 3) {
				fragments.add(new FJParentSchoolDynamicFragment());
			} else {
				fragments.add(new FJParentSchoolDynamicFragment());
			}
			fragments.add(new FJCircleFragment());

		} else if ("cn.teltaren.xxt.zhejiang".equals(pkgName) ||"cn.teltaren.xxt.android.teacher".equals(pkgName)) {
			// The school dynamic tab is added only for a logged-in role (not id 112) whose level
			// is nonzero; anyone else gets the circle fragment alone.
			if (BaseApplication.getRole() != null && BaseApplication.getRole().getUserId() != 112 && BaseApplication.getRole().getLevel() != 0) {
				fragments.add(new ZJSchoolDynamicFragment());
				fragments.add(new FJCircleFragment());
			} else {
				fragments.add(new FJCircleFragment());
			}
		} else if ("com.kuaike.app".equals(pkgName)||"cn.qtong.xxt.shandong".equals(pkgName)||"cn.teltaren.xxt.hebei".equals(pkgName)) {
			// Two instances of the same fragment class, told apart only by the arguments 1 and 2.
			fragments.add(new JxSchoolDynamicTypeFragment(1));
			fragments.add(new JxSchoolDynamicTypeFragment(2));
		}else if("cn.teltaren.xxt.guangdong".equals(pkgName) && BaseApplication.getRole().getUserType()==1){
			fragments.add(new GDSchoolDynamicFragment(teachClasses.getItems().get(0).getId()));
		} else if("teltaren.xxt.gz".equals(pkgName)) {
			Role role = BaseApplication.getRole();
			// Guests in this package see only the circle fragment.
			if (role == null || role.getUserId() == 112) {
				fragments.add(new FJCircleFragment());
			} else {
				fragments.add(new SchoolDynamicFragment());
				fragments.add(new FJCircleFragment());
			}

		} else {
			fragments.add(new SchoolDynamicFragment());
			fragments.add(new InterestCircleFragment());
		}
		 
		circleSquareRadioGroup = ((RadioGroup) findViewById(R.id.circle_square_radiogroup));
		sendDynamicButton = (HighlightImageView)findViewById(R.id.tv_send_dynamic);
		sendDynamicIcon = (HighlightImageView)findViewById(R.id.iv_send_dynamic);
		circleRadio = (RadioButton) findViewById(R.id.rb_circle);
		squareRadio = (RadioButton) findViewById(R.id.rb_square);
		
		// Outside the middle group circleRadio keeps the label from the layout; only squareRadio's
		// text changes.
		if("cn.teltaren.xxt".equals(pkgName)||"cn.teltaren.xxt.zhejiang".equals(pkgName)||"cn.teltaren.xxt.android.teacher".equals(pkgName)){
			squareRadio.setText(getResources().getString(R.string.square));
		}else if("com.kuaike.app".equals(pkgName)||"cn.qtong.xxt.shandong".equals(pkgName)||"cn.teltaren.xxt.hebei".equals(pkgName)){
			circleRadio.setText("校圈");
			squareRadio.setText("班圈");
		}else{
			squareRadio.setText("广场");
		}
		
		// Header layout per package: decides which of the class box, title text, back button and
		// radio group are visible.
		if("cn.teltaren.xxt.guangdong".equals(pkgName)){
			titleView.setText("班级动态");
			if(BaseApplication.getRole().getUserType()==1){
				classesSelectBox.setVisibility(View.VISIBLE);
				titleView.setVisibility(View.GONE);
			}else{
				classesSelectBox.setVisibility(View.GONE);
				titleView.setVisibility(View.VISIBLE);
			}
			backButton.setVisibility(View.VISIBLE);
			circleSquareRadioGroup.setVisibility(View.GONE);
		}else if ("cn.teltaren.xxt".equals(pkgName)) {
			backButton.setVisibility(View.GONE);
			circleSquareRadioGroup.setVisibility(View.VISIBLE);
			titleView.setVisibility(View.GONE);
		} else if ("cn.teltaren.xxt.zhejiang".equals(pkgName) ||"cn.teltaren.xxt.android.teacher".equals(pkgName)) {
			// At this point bindListeners has not run, so checking squareRadio here fires none of
			// the listeners set there.
			if(BaseApplication.getRole().getLevel() == 0){
				circleSquareRadioGroup.setVisibility(View.GONE);
				titleTextView.setVisibility(View.VISIBLE);
				squareRadio.setChecked(true);
				sendDynamicIcon.setVisibility(View.GONE);
			}else{
				circleSquareRadioGroup.setVisibility(View.VISIBLE);
				titleView.setVisibility(View.GONE);
			}
			backButton.setVisibility(View.GONE);
		}else if("com.kuaike.app".equals(pkgName)||"cn.qtong.xxt.shandong".equals(pkgName)||"cn.teltaren.xxt.hebei".equals(pkgName)){
			backButton.setVisibility(View.GONE);
			circleSquareRadioGroup.setVisibility(View.VISIBLE);
			titleView.setVisibility(View.GONE);
		} else if ("teltaren.xxt.gz".equals(pkgName)){
			squareRadio.setText(getResources().getString(R.string.square));
			backButton.setVisibility(View.GONE);
			circleSquareRadioGroup.setVisibility(View.VISIBLE);
			titleView.setVisibility(View.GONE);
		}else {
			titleView.setText("家校圈");
			titleView.setVisibility(View.VISIBLE);
			circleSquareRadioGroup.setVisibility(View.GONE);
			backButton.setVisibility(View.GONE);
		}

		sendDynamicButton.setOnClickListener(this);
		// The adapter is not kept in a field; it gets the activity, the fragment list, the content
		// container id and the radio group.
		new FragmentTabAdapter(this, fragments, R.id.home_school_circle_cotent, circleSquareRadioGroup);
		
		if("cn.teltaren.xxt".equals(this.getPackageName())||"cn.teltaren.xxt.zhejiang".equals(pkgName)||"cn.teltaren.xxt.android.teacher".equals(pkgName)||"teltaren.xxt.gz".equals(pkgName)){
			
		}
		// Guests outside the three-package group get the same reduced header as level 0 users
		// above: radio group hidden, tv_title shown, square checked and the send icon hidden. This
		// overrides the per-package layout chosen earlier.
		Role role = BaseApplication.getRole();
		if(role == null|| role.getUserId() == 112){
			if(!"com.kuaike.app".equals(pkgName)&&!"cn.qtong.xxt.shandong".equals(pkgName)&&!"cn.teltaren.xxt.hebei".equals(pkgName)){
				circleSquareRadioGroup.setVisibility(View.GONE);
				titleTextView.setVisibility(View.VISIBLE);
				squareRadio.setChecked(true);
				sendDynamicIcon.setVisibility(View.GONE);
			}
		}
		
		// These packages swap the two radio buttons' backgrounds for an alternate drawable pair.
		if("com.kuaike.app".equals(pkgName)||"cn.teltaren.xxt.zhejiang".equals(pkgName)||"cn.qtong.xxt.shandong".equals(pkgName)||"cn.teltaren.xxt.hebei".equals(pkgName)||"cn.teltaren.xxt.android.teacher".equals(pkgName)||"teltaren.xxt.gz".equals(pkgName)){
			circleRadio.setBackgroundResource(R.drawable.gd_msg_s);
			squareRadio.setBackgroundResource(R.drawable.gd_sms_n);
		}
	}

	/**
	 * 更多项目pop
	 */
	private void showMorePopup() {
		// Each call inflates a fresh view and replaces morePopup with a new full-screen window, so
		// the backdrop layout covers the whole screen and catches touches outside the menu.
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View morePopView = inflater.inflate(R.layout.more_menu_popu_item, null);
		morePopup = new PopupWindow(morePopView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		morePopup.showAsDropDown(findViewById(R.id.tv_send_dynamic));
		morePopup.setFocusable(true);
		((LinearLayout)morePopView.findViewById(R.id.more_dislayout)).setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (morePopup != null && morePopup.isShowing()) {
					hideMorePopup();
				}
				// Returning true consumes the touch, so a tap on the backdrop only closes the
				// menu.
				return true;
			}
		});

		// Both menu items route back into this activity's onClick, where their ids are handled.
		morePopView.findViewById(R.id.create_dynamic).setOnClickListener(this);
		morePopView.findViewById(R.id.create_topic).setOnClickListener(this);
	}

	public void hideMorePopup() {
		// The arrow icon is reset even when the popup is not showing.
		this.moreButton.setBackgroundResource(R.drawable.pull_down_s);
		if (morePopup != null && morePopup.isShowing()) {
			morePopup.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		Role role = BaseApplication.getRole();
		// The login check covers every id, including back, so a guest pressing btn_back goes to
		// login instead of leaving.
		if (role == null || role.getUserId() == 112) {
			Navigator.open(this, PrefKeys.LOGIN);
			return;
		}
		int id = v.getId();
		if (id == R.id.btn_back) {
			onBackPressed();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		} else if (id == R.id.more_home_school_circle) {
			// The first tap creates the menu; later taps toggle it, and a hidden menu is rebuilt
			// by showMorePopup rather than reshown.
			if (morePopup == null) {
				showMorePopup();
				moreButton.setBackgroundResource(R.drawable.pull_down_n);
			} else {
				if (morePopup.isShowing()) {
					hideMorePopup();
				} else {
					moreButton.setBackgroundResource(R.drawable.pull_down_n);
					showMorePopup();
				}
			}
		} else if (id == R.id.create_topic) {
			hideMorePopup();
			ActivityNavigator.startActivity(this, CreateTopicsActivity.class);
		} else if (id == R.id.create_dynamic) {
			hideMorePopup();
			Navigator.open(this, PrefKeys.CREATE_DYNAMIC);
		} else if (id == R.id.tv_send_dynamic) {
			// Same toggle as the send icon's listener, but anchored to tv_send_dynamic.
			if (sendDynamicPopup.isShowing()) {
				sendDynamicPopup.dismiss();
			} else {
				sendDynamicPopup.showAsDropDown(findViewById(R.id.tv_send_dynamic), -130, 3);
			}
		}
	}

	/**
	 * The order of these titles fixes the item positions that initSendPopup's switch maps to
	 * screens.
	 */
	List<String> tabTitles;

	
	private void initTabs() {
		tabTitles = new ArrayList<String>();
		
		// "发表话题" is added first only in these four packages, whose switch block in initSendPopup
		// starts with it; the other packages' block starts with "回复我的".
		if("cn.teltaren.xxt".equals(getPackageName()) || "cn.teltaren.xxt.zhejiang".equals(pkgName) || "cn.teltaren.xxt.android.teacher".equals(pkgName) || "teltaren.xxt.gz".equals(pkgName)){
			tabTitles.add("发表话题");
		}
		// These three are always added, so the list holds four titles in the packages above and
		// three elsewhere.
		tabTitles.add("回复我的");
		tabTitles.add("我的话题");
		tabTitles.add("我的收藏");
	}

	private void initSendPopup() {
		// The menu is built from the package name and tabTitles; item clicks come back to the
		// listener below.
		sendDynamicPopup = PopupWindowUtil.createPopupView(context, getPackageName(), tabTitles, new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions are shifted by one in these packages because their list starts with
				// "发表话题"; for example, MyReplyActivity is position 1 here and position 0 in the
				// other branch.
				if ("cn.teltaren.xxt".equals(HomeSchooleRingActivity.this.pkgName) || "cn.teltaren.xxt.zhejiang".equals(pkgName) || "cn.teltaren.xxt.android.teacher".equals(pkgName) || "teltaren.xxt.gz".equals(pkgName)) {
					switch (position) {
					case 0:
						Navigator.open(context, PrefKeys.CREATE_DYNAMIC);
						break;
					case 1:
						ActivityNavigator.startActivity(HomeSchooleRingActivity.this, MyReplyActivity.class);
						break;
					case 2:
						ActivityNavigator.startActivity(HomeSchooleRingActivity.this, MyTopicActivity.class);
						break;
					case 3:
						ActivityNavigator.startActivity(context, MyColletionActivity.class);
						break;
					default:
						break;
					}
				} else {
					switch (position) {
					case 0:
						ActivityNavigator.startActivity(HomeSchooleRingActivity.this, MyReplyActivity.class);
						break;
					case 1:
						ActivityNavigator.startActivity(HomeSchooleRingActivity.this, MyTopicActivity.class);
						break;
					case 2:
						ActivityNavigator.startActivity(context, MyColletionActivity.class);
						break;
					default:
						break;
					}
				}

				// The menu is dismissed after any item, including positions with no case.
				sendDynamicPopup.dismiss();
			}
		});
	}

	@Override
	public void onGetResult(String tag, String apiCode, JSONObject result, int status) {
		// Only API code 100410 is handled; any status except 1 with a non-null result is parsed as
		// a label list, otherwise a network-error toast is shown.
		if ("100410".equals(apiCode)) {
			if (status != 1 && result != null) {
				LableListBean share = FastJsonUtil.parseObject(result.toString(), LableListBean.class);
				List<SquareBean> squareList = share.getItems();
				CampusDatabase db = null;
				try {
					db = CampusDatabase.getInstance(this);
				} catch (SQLException e) {
					e.printStackTrace();
				}

				
				SQLiteDatabase sqliteDatabase = db.getWritableDatabase();
				// ORMLite connection over the writable database, opened read-write; with
				// auto-commit off, all inserts below are committed together by commit(null).
				final AndroidDatabaseConnection connection = new AndroidDatabaseConnection(sqliteDatabase, true);
				connection.setAutoCommit(false);
				try {
					// A null item list still reaches the commit, with nothing inserted.
					if (squareList != null) {
						for (SquareBean subject : squareList) {
							db.insertSquare(subject);
						}
					}
					connection.commit(null);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			} else {
				ToastUtil.showToast(context, "网络连接出错，请重试...");
			}
		}
	}

	public void showClassesPopup() {
		// The popup is created only on the first call, so the grid lookup below always searches
		// that first view; views inflated on later calls are not shown.
		View classesView = getLayoutInflater().inflate(R.layout.classes_pop_window, null, false);
		if (classesPopup == null) {
			classesPopup = new PopupWindow(classesView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
		classesPopup.setOutsideTouchable(true);
		classesPopup.showAsDropDown(classesSelectBox);
		GridView classes = (GridView)classesPopup.getContentView().findViewById(R.id.gv_classes);
		// The adapter is set only when a class list came in with the intent, which happens only
		// for user type 1.
		if (teachClasses != null) {
			classes.setAdapter(new SquareClassesAdapter(this, this, teachClasses.getItems()));
		} 
		
	}

	@SuppressWarnings("unused")
	private void requestLabels() {
		// Shows a cancelable progress dialog, then requests labels with argument 1 and this
		// activity as callback, so replies arrive in onGetResult.
		DialogUtil.showProgressDialog(this, "正在获取标签，请稍候...");
		DialogUtil.setDialogCancelable(true);
		ApiClient.getInstance(this).requestLabels(1, this);
	}
}
