/*
 * Shows the user's circles in a pull-to-refresh list and opens a tapped circle either in a browser
 * or after an app login. Loading is a chain of asynchronous requests that all report to
 * onGetResult, which dispatches on the cmd code. For non-free roles outside the special package,
 * the class-message response builds one header row and then calls loadUserCircles (cmd 80001). The
 * circle response replaces the adapter rows and leads to either a recommendation request or a
 * free-user placeholder; the recommendation response appends its rows. Tapping a row stores its
 * fields and pendingAction, and a returned login token (10084) then carries out that action.
 */
package cn.teltaren.xxt.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.navigation.ActivityNavigator;
import cn.teltaren.xxt.R;
import app.http.ResultCallback;
import cn.teltaren.ssp.json.FastJsonUtil;
import cn.teltaren.ssp.util.DialogUtil;
import cn.teltaren.ssp.util.LogUtil;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;
import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import cn.teltaren.xxt.adapter.CircleAdapter;
import cn.teltaren.xxt.api.circle.GrowthHelperApi;
import cn.teltaren.xxt.api.classes.ClassListRequester;
import cn.teltaren.xxt.api.found.FoundCpApi;
import cn.teltaren.xxt.api.home.HomeAdApi;
import cn.teltaren.xxt.api.message.MessageApi;
import cn.teltaren.xxt.bean.CircleItem;
import cn.teltaren.xxt.bean.CircleMessage;
import cn.teltaren.xxt.bean.CircleMessageResponse;
import cn.teltaren.xxt.bean.CircleResponse;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.bean.StudyCpAppLoginResponse;
import cn.teltaren.xxt.bean.User;
import cn.teltaren.xxt.bean.homeschool.GrowthHelperBean;
import cn.teltaren.xxt.bean.homeschool.GrowthHelperResponse;
import cn.teltaren.xxt.request.circle.ApiClient;
import cn.teltaren.xxt.ui.circle.fjcircle.FJCircleListActivity;
import cn.teltaren.xxt.util.ToastUtil2;
import cn.teltaren.xxt.utils.UserActionLogger;

import com.chinaMobile.MobileAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我的圈子列表Activity
 *
 */
public class GDHomeSchoolRingMainActivity extends XXTBaseActivity implements
		ResultCallback {
	private BaseApplication application;
	private PullToRefreshListView refreshListView;
	private ListView listView;
	Context context;
	CircleAdapter circleAdapter;
	Role currentRole;
	/**
	 * Circle-list endpoint for role-based requests; loadPrefs overwrites it with the "url" value
	 * stored in quanzirul.xml, using the same default.
	 */
	private String url = "http://share.istudy.com.cn/circle/myCircleListXXTPro.do";
	/**
	 * Endpoint for the free-user circle request; loadPrefs reads it from the same "url" key and
	 * default as url, so both hold the same value after onCreate.
	 */
	private String demoUrl1 = "http://share.istudy.com.cn/circle/myCircleListXXTPro.do";
	private String circleUrl;
	private String packageName;
	/**
	 * Package and launcher class handed to ActivityNavigator when a login token arrives with
	 * pendingAction 2 or 4.
	 */
	private String add = "com.istudy.school.add";
	private String xxtLuanch = "com.istudy.activity.XXTLuanch";
	/**
	 * Filled from currentRole by loadUserCircles and sent as the roleScope, xxtId and grades
	 * request parameters.
	 */
	private int userType = 0;
	private int imSchoolId = 0;
	private String gradecodes = "";
	private SharedPreferences prefs;
	/**
	 * Adapter index of the circle launched in the app when a token arrives with pendingAction 2.
	 */
	int selectPos = 0;
	private TextView mMoreCircleTV;
	private ImageView mEmptyImgaeView;
	/**
	 * Fields of the tapped circle saved by openCircle, read back when the login response arrives
	 * to build the browser call.
	 */
	private String circleDesc;
	private String cricleMinisite;
	private String circleName;
	/**
	 * Token from the latest login response; an empty token makes that response do nothing.
	 */
	private String token;
	/**
	 * Must run before any load call, because loadUserCircles and loadFreeUserCircles post to the
	 * fields it sets.
	 */
	private void loadPrefs() {
		prefs = getSharedPreferences("quanzirul.xml", MODE_PRIVATE);
		url = prefs.getString("url",
				"http://share.istudy.com.cn/circle/myCircleListXXTPro.do");
		demoUrl1 = prefs
				.getString("url",
						"http://share.istudy.com.cn/circle/myCircleListXXTPro.do");
		LogUtil.showLog("URL", url);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_school_circle_activity_main);
		context = this;
		loadPrefs();
		application = (BaseApplication) getApplicationContext();
		packageName = this.getPackageName();
		currentRole = BaseApplication.getRole();
		// The list and adapter are set up before any request, since every response path writes
		// into circleAdapter and refreshListView.
		initListView();
		// Free users always get the free-user circle list; other roles load circles directly only
		// in the "cn.teltaren.xxt.guangdong" package and fetch home data everywhere else.
		if (currentRole != null && currentRole.getIsFreeUser() == 1 ){
			loadFreeUserCircles();
		}else {
			if ("cn.teltaren.xxt.guangdong".equals(this.getPackageName())) {
				loadUserCircles();
			}else {
				loadHomeData();
			}
		}
		// Unlike the branch above, this dereferences currentRole without a null check, so this
		// line assumes a role is present in the "cn.teltaren.xxt.guangdong" package.
		if ("cn.teltaren.xxt.guangdong".equals(packageName) && currentRole.getUserType() == 1) {
			showPopu();
			findViewById(R.id.back_btn).setVisibility(View.VISIBLE);
		}
	}

	View popupView ;
	/**
	 * The Runnable is posted so the coordinates are read after onCreate returns; location ends up
	 * as the screen position minus the window position.
	 */
	private void showPopu(){
		popupView = this.findViewById(R.id.popu_view);
		//获取控件popupView在全局窗口中的位置
		 new Handler().post(new Runnable() {
			 @Override
			 public void run() {
			  int[] location = new int[2];//一个int数组，用来存放获得的空间的座标，第一个int保存x,第二个int保存y
			   int location_constant = -1;//记录控件的左边在窗口中的X坐标，为了计算方便，这里提前赋值-1
			   int location_constantY = -1;//记录控件的顶边在窗口中的Y坐标，为了计算方便，这里提前赋值-1
			   if(location_constant == -1){
				    popupView.getLocationInWindow(location);//获取在当前视窗内的绝对坐标
				    location_constant = location[0];
				    location_constantY = location[1];
				   }
			   popupView.getLocationOnScreen(location);//获取在整个屏幕内的绝对坐标
			   location[0] = location[0] -location_constant;
			   location[1] = location[1] -location_constantY;
			  }
			 });
	}
	
	/**
	 * Role area code, sent as cityCode by loadUserCircles.
	 */
	private String Areacode = "";
	
	@SuppressWarnings("deprecation")
	private void initListView() {
		refreshListView = (PullToRefreshListView) findViewById(R.id.teacher_listview);
		// Only pulling down from the top is enabled; the refresh listener repeats onCreate's
		// choice of loader, so a refresh rebuilds the list from its first stage.
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// 刷新监听
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (currentRole != null && currentRole.getIsFreeUser() == 1 ){
					loadFreeUserCircles();
				}else {
					if ("cn.teltaren.xxt.guangdong".equals(packageName)) {
						loadUserCircles();
					}else {
						loadHomeData();
					}
				}
			}
		});
		listView = refreshListView.getRefreshableView();
		circleAdapter = new CircleAdapter(context);
		listView.setAdapter(circleAdapter);
		listView.setOnItemClickListener(itemClickListener);
		mMoreCircleTV = (TextView) findViewById(R.id.home_school_circle_more_circle);
		mMoreCircleTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing without a role. Otherwise it opens the full circle list filtered by
				// the role's stage, area and grade codes. One package name forces stage 1, and
				// schoolId is always sent as "0".
				Role activeRole = BaseApplication.getRole();
				if (activeRole == null) {
					return;
				}
				int stageId = activeRole.getStage();
				String stageArea = String.valueOf(activeRole.getAreaAbb());
				if("cn.teltaren.xxt.guangdongshantou".equals(packageName)){
					stageId = 1;
				}
				String gradeCodes = activeRole.getGradebank();
				Intent intent = new Intent(context,FJCircleListActivity.class);
				intent.putExtra("stageArea", stageArea);
				intent.putExtra("stageId", stageId);
				intent.putExtra("gradeCodes", gradeCodes);
				intent.putExtra("schoolId", "0");
				context.startActivity(intent);
			}
		});
		mEmptyImgaeView = (ImageView) findViewById(R.id.imgCircleEmpty);
	}

	/**
	 * 点击列表项
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Action 3 makes the login response open the saved minisite with the token.
			// Subtracting one maps list rows to adapter indexes, so row 1 becomes index 0, because
			// the list's first row is not an adapter item.
			pendingAction = 3;
			openCircle(position - 1);
		}
	};
	/**
	 * 授权登陆成功后要执行的操作
	 */
	int pendingAction;
	/**
	 * 打开圈子
	 * 
	 * @param position
	 */
	private void openCircle(int position) {
		// An empty desc opens the minisite directly with no token. Otherwise desc is the app code
		// for authorizeLogin, and the saved minisite and name are used when the token arrives.
		circleDesc = circleAdapter.getItems().get(position).getDesc();
		cricleMinisite = circleAdapter.getItems().get(position).getMinisite();
		circleName = circleAdapter.getItems().get(position).getCircleName();
		if (TextUtils.isEmpty(circleDesc)) {
			/* 转到圈子地址 */
			openBrowser(cricleMinisite, 1, circleName);
		} else {
			authorizeLogin(circleDesc);
		}
	}
	
	final void openCircleItem(int position) {
		// If the add-on app is installed, a role exists and the user id is not 112, this logs the
		// app event and requests a login with code "21". Otherwise it logs the H5 event and opens
		// the item's minisite with "&msgType=circle" appended. Under the special package, either
		// choice is also reported through sendMessage.
		if (ActivityNavigator.isAppInstalled(this, "com.istudy.school.add") && currentRole != null && 112 != this.currentRole.getUserId()) {

			if ("cn.teltaren.xxt.guangdong".equals(packageName)) {
				sendMessage("circle_app_xiaoyuan_plus","2",1,"2","1");
			}		
			UserActionLogger.logEvent(this, "circle_app_xiaoyuan_plus");
			authorizeLogin("21");
		} else {
			/* 转到圈子地址 */
			if ("cn.teltaren.xxt.guangdong".equals(packageName)) {
				sendMessage("circle_h5_xiaoyuan_plus","2",1,"2","1");
			}		
			UserActionLogger.logEvent(this, "circle_h5_xiaoyuan_plus");
			circleUrl = circleAdapter.getItems().get(position).getMinisite() + "&msgType=circle";
			openBrowser(circleUrl, 1, (circleAdapter.getItems().get(position).getCircleName()));

		}
	}
	
	/***
	 * 打开浏览器
	 * 
	 * @param url
	 * @param type
	 * @param title
	 */
	final void openBrowser(String url, int type, String title) {
		// Passes url, type and title as extras to BrowserActivity.
		Intent intent = new Intent(this, BrowserActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("type", type);
		intent.putExtra("title", title);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.startActivity(intent);
	}
	protected void sendMessage(String info, String index, int actionType, String funcType, String funcName) {
	    // Sends a usage report through MessageApi with the fixed values 103 and 0. The boolean
	    // argument is true only when no role is set, and both callbacks ignore the result. index
	    // must be numeric, because Integer.parseInt throws NumberFormatException otherwise.
	    if (currentRole == null) {
	      MessageApi.getInstance().sendRequest(this.context, true, 103, 0, Integer.parseInt(index), info, actionType, funcType, funcName, networkType, new ResultCallback()
	      {
	        @Override
	        public void onGetResult(String actionName, String cmd, JSONObject result, int status)
	        {
	        }
	      });
	      return;
	    }
	    MessageApi.getInstance().sendRequest(this.context, false, 103, 0, Integer.parseInt(index), info, actionType, funcType, funcName, networkType, new ResultCallback()
	    {
	      @Override
	      public void onGetResult(String actionName, String cmd, JSONObject result, int status)
	      {
	      }
	    });
	  }	
	/**
	 * 查询下方列表数据
	 */
	final void loadUserCircles() { 
		// Reads currentRole without a check, so callers need a role set. Builds the cmd 80001
		// request from the role's type, area, grades and user id and posts it to url; the 80001
		// branch of onGetResult handles the reply.
		userType = currentRole.getUserType();  
		Areacode = currentRole.getAreaAbb();
		imSchoolId = currentRole.getUserId();
		gradecodes = currentRole.getGradebank();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("roleScope", userType);
		params.put("cityCode", Areacode);
		params.put("grades", gradecodes);
		params.put("xxtId", imSchoolId);
		params.put("cmd", "80001");
		DialogUtil.showProgressDialog(context, "获取数据中，请稍候...");
		HomeAdApi.getInstance(this).postRequest(url, params, this);
	}

	final void loadHomeData() {
		// Starts the chain at the class-message stage; the 100412 branch of onGetResult then
		// continues with loadUserCircles.
		showDialog("数据加载中……");
		ApiClient.getInstance(this).requestCircleMessages(1,"0",this);
	}

	/**
	 * 授权登陆
	 * @param appcode_company
	 */
	private void authorizeLogin(String appcode_company) {
		// The token comes back in the 10084 branch of onGetResult, which runs whatever
		// pendingAction holds at that moment.
		showDialog("授权登陆中……");
		FoundCpApi.getInstance(this).requestCpAppLogin(appcode_company,this);
	}
	
	
	/****
	 * 获取推荐圈子列表
	 */
	private void loadRecommendList(){
		
		// Requests recommended items with type code "gd", passing the role's area, id, type and
		// grades, or empty strings and -1 when no role is set.
		String typeCode = "gd";
		
		if (currentRole != null ){
			GrowthHelperApi.getInstance(context).requestGrowthHelpers(context, currentRole.getAreaAbb(), currentRole.getUserId(), currentRole.getUserType(), typeCode, currentRole.getGradebank(), this);//获取所有推荐数据
		}else {
			GrowthHelperApi.getInstance(context).requestGrowthHelpers(context, "",-1, -1, typeCode, "", this);
		}
		 	
	}
	

	/**
	 * Per-stage item lists, each cleared when its own response arrives. The message and circle
	 * stages replace the adapter rows with their list, while the recommendation stage appends.
	 */
	private List<CircleItem> myCircleItems = new ArrayList<CircleItem>();	
	private List<CircleItem> growthHelperItems = new ArrayList<CircleItem>();
	private List<CircleItem> messageItems = new ArrayList<CircleItem>();
	

	/****
	 * 在列表末尾添加免费用户的占位项
	 */
	private void showFreeUserPlaceholder() {

		// Resets freeUserItems to a single type-4 item and appends it to the adapter, after
		// whatever the earlier stages added.
		if (freeUserItems != null) {
			freeUserItems.clear();
		}
		
		CircleItem item = new CircleItem();
		item.setType(4);
		freeUserItems.add(item);

		circleAdapter.addItems(freeUserItems);
		circleAdapter.notifyDataSetChanged();

		
	}	
	
	private List<CircleItem> freeUserItems = new ArrayList<CircleItem>();	
	
	/**
	 * 查询下方列表数据
	 */
	final void loadFreeUserCircles() { 
		// Sends the same 80001 command as loadUserCircles but with no role parameters, posted to
		// demoUrl1.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cmd", "80001");
		showDialog("数据加载中……");
		HomeAdApi.getInstance(this).postRequest(demoUrl1, params, this);
	}	

	@Override
	protected void onPause() {
		super.onPause();
		// Reports pause and resume to the analytics agent.
		MobileAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobileAgent.onResume(this);
	}
	
	@Override
	public void onGetResult(String actionName, String cmd, JSONObject result,
			int status) {
		try {
			// Every response first closes the dialog and ends the refresh animation. Any exception
			// while parsing or filling the adapter falls to the catch below.
			closeDialog();
			refreshListView.onRefreshComplete();
			// Only status 0 with a body counts as success; anything else goes to the failure
			// branch.
			if (status == 0 && null != result) {
				mEmptyImgaeView.setVisibility(View.GONE);
				// Class-message branch: turns the first message into a type-1 row named "班圈" that
				// replaces the adapter rows. It moves on to loadUserCircles whether or not any
				// message came back.
				if ("100412".equals(cmd)) {
					if (messageItems != null)
						messageItems.clear();
					CircleMessageResponse response = FastJsonUtil
							.parseObject(result.toString(), CircleMessageResponse.class);
					List<CircleMessage> temp = response.getItems();
					
					if (response != null && temp != null && temp.size() >= 1) {
						for (CircleMessage circleMessage : temp) {
							String title = circleMessage.getContent();
							int messageCount = circleMessage.getUserCount();
							int followers = circleMessage.getCommentCount();
							List<String> smallIcon = circleMessage.getUsers();
							List<User> users  = new ArrayList<User>();
							if (smallIcon != null && smallIcon.size() >0) {
								for (String urlString : smallIcon) {
									User user = new User();
									user.setImageUrl(urlString);
									users.add(user);
								}
							}
							// Breaks once one item exists, so only the first message becomes a
							// row; later messages are read but dropped.
							if (messageItems.size() > 0) {
								break;
							}
							CircleItem item = new CircleItem();

							item.setType(1);
							item.setCircleName("班圈");
							item.setCircleId("");
							item.setNewReplayTitle(title);

							item.setUserCount(messageCount);
							item.setPostCount(followers);
							item.setImageUrl("1");
							item.setUsers(users);
							messageItems.add(item);
						}
						circleAdapter.clearItems();
						circleAdapter.addItems(messageItems);
						circleAdapter.notifyDataSetChanged();
						loadUserCircles();
					}else {
						loadUserCircles();
					}

				}else
				
				if ("80001".equals(cmd)) {
				// Circle-list branch: copies each returned circle into a new type-2 row and
				// replaces the adapter rows, which drops the class-message row. Free users then
				// get the placeholder, and others get recommendations. With an empty list, only a
				// non-free role triggers recommendations, and the adapter keeps its earlier rows.
				if (myCircleItems != null)
					myCircleItems.clear();
					CircleResponse response = FastJsonUtil
							.parseObject(result.toString(), CircleResponse.class);					
					List<CircleItem> temp = response.getMyCircleList();
					if (response != null && temp != null && temp.size() >= 1) {
						for (CircleItem circle : temp) {
							String name = circle.getCircleName();
							String circleId = circle.getCircleId();
							String title = circle.getNewReplayTitle();
							String minisite = circle.getMinisite();
							int messageCount = circle.getUserCount();
							int followers = circle.getPostCount();
							String icon = circle.getImageUrl();
							List<User> users = circle.getUsers();
							CircleItem item = new CircleItem();
							item.setType(2);
							item.setCircleName(name);
							item.setCircleId(circleId);
							item.setNewReplayTitle(title);
							item.setMinisite(minisite);
							item.setUserCount(messageCount);
							item.setPostCount(followers);
							item.setImageUrl(icon);
							item.setUsers(users);

							myCircleItems.add(item);
						}
						circleAdapter.clearItems();
						circleAdapter.addItems(myCircleItems);
						circleAdapter.notifyDataSetChanged();
						 if (currentRole != null && currentRole.getIsFreeUser() == 1 ){
							 showFreeUserPlaceholder(); 
						}else {
							loadRecommendList();
						} 
					}else if (currentRole != null && currentRole.getIsFreeUser() != 1 ){
						loadRecommendList();
					}

				} 
				
				else if ("80004".equals(cmd)) {
					// Recommendation branch: builds type-3 rows with cpId stored as desc and the
					// item URL as minisite. openCircle later uses them to choose between a login
					// and the browser.
					if (growthHelperItems != null)
						growthHelperItems.clear();
							GrowthHelperResponse response = FastJsonUtil
									.parseObject(result.toString(), GrowthHelperResponse.class);					
							List<GrowthHelperBean> temp = response.getItems();
							if (response != null && temp != null && temp.size() >= 1) {
								
								for (GrowthHelperBean growthHelperBean : temp) {
									String circleId = growthHelperBean.getCircleId();
									String title = growthHelperBean.getTitle();
									String content = growthHelperBean.getContent();
									int userCount = growthHelperBean.getUserCount();
									int commentCount = growthHelperBean.getCommentCount();
									String circleImageUrl = growthHelperBean.getCircleImageUrl();
									String url = growthHelperBean.getUrl();
									String cpId = growthHelperBean.getCpId();
									List<String> urls = growthHelperBean.getUsers();
									List<User> users = new ArrayList<User>();
									if (urls != null && urls.size() >0) {
										for (String urlString : urls) {
											User user = new User();
											user.setImageUrl(urlString);
											users.add(user);
										}
									}
									// Caps the rows at three: sizes 0, 1 and 2 pass, and size 3
									// breaks.
									if (growthHelperItems.size() > 2) {
										break;
									}
									
									CircleItem item = new CircleItem();

									item.setType(3);
									item.setCircleName(title);
									item.setCircleId(circleId);
									item.setNewReplayTitle(content);
									item.setUserCount(userCount);
									item.setPostCount(commentCount);
									item.setImageUrl(circleImageUrl);
									item.setDesc(cpId);
									item.setMinisite(url);
									item.setUsers(users);

									growthHelperItems.add(item);
								}
								
								// Appends to the rows from earlier stages. The placeholder follows
								// unless the adapter is still empty, in which case the empty image
								// shows instead.
								circleAdapter.addItems(growthHelperItems);
								circleAdapter.notifyDataSetChanged();
								if (circleAdapter.getCount() == 0) {

									mEmptyImgaeView.setVisibility(View.VISIBLE);
								} else {
									mEmptyImgaeView.setVisibility(View.GONE);
									showFreeUserPlaceholder();
								}
							}else {

								 showFreeUserPlaceholder(); 
							}
				}else if ("10084".equals(cmd)) {

					StudyCpAppLoginResponse studyCpAppLoginResponse = FastJsonUtil
					.parseObject(result.toString(), StudyCpAppLoginResponse.class);		
					
					// Login branch: the token is combined with whatever openCircle or the click
					// handler stored before the request.
					token = studyCpAppLoginResponse.getToken();
					
					if (!TextUtils.isEmpty(token)) {
						
						// Action 2 launches the circle at selectPos in the app, action 3 opens the
						// minisite with the token added, and action 4 launches the app with code
						// "101". The item click sets 3, so a list tap opens the minisite.
						if (pendingAction == 2){
							CircleItem item1 = circleAdapter.getItems().get(selectPos);
							ActivityNavigator.launchAppForCircle(
									context,
									add,
									xxtLuanch,
									1,
									token, item1.getCircleId());
						}else if (pendingAction == 3){
							// Uses the minisite and name saved by openCircle, with "&token=" and
							// the token appended.
							openBrowser(cricleMinisite+"&token="+token, 1, circleName);
						}else if (pendingAction == 4){ 
							ActivityNavigator.launchApp(
									context,
									add,
									xxtLuanch,
									token,
									"101");
						} 
					}					
				
				}else if ("50005".equals(cmd)) { 
					
				}

			} else {
				// On a failed response, the empty image and toast appear only if no rows are
				// showing, so a failed later stage leaves the earlier rows visible.
				if (circleAdapter.getCount() == 0) {
					mEmptyImgaeView.setVisibility(View.VISIBLE);
					ToastUtil2.show(
							context,
							"请求失败,请重新刷新试下!");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Same rule as the failure branch: a parsing error keeps existing rows and reports
			// only when the list is empty.
			if (circleAdapter.getCount() == 0) {
				mEmptyImgaeView.setVisibility(View.VISIBLE);
				ToastUtil2.show(
						context,
						"请求失败,请重新刷新试下!");
			}
		}
	}

	/**
	 * 获取班级列表
	 */
	final void loadClassList() {
		// The callback handles only failure (status 1 or no data); on success it just closes the
		// dialog.
		DialogUtil.showProgressDialog(context, "获取班级列表中,请稍候...");
		ClassListRequester.getInstance().requestClassList(this, new ResultCallback() {
			@Override
			public void onGetResult(String actionName, String tag,
					JSONObject data, int status) {
				DialogUtil.closeProgressDialog();
				if (status == 1 || data == null) {
					ToastUtil2.show(
							context,
							"获取数据失败，请检查网络后重试...");
				}
			}
		});
	}	      
}
