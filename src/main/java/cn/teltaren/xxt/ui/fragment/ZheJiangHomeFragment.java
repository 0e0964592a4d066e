/*
 * Builds a home screen for the current role, with a configurable tools grid, an auto-scrolling ad
 * gallery with dot indicators, and a collapsible school introduction. onCreate reads the role,
 * inflates the root view once, initializes views and sends the network requests. onCreateView
 * returns that same view each time. The tool list is read from per-user preferences, or built from
 * role defaults and saved on first load, and it is rebuilt on every resume. Responses arrive in
 * onGetResult, which fills the gallery or the intro text, and taps open BrowserActivity pages.
 */
package cn.teltaren.xxt.ui.fragment;

import cn.teltaren.xxt.R;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.http.ResultCallback;
import cn.teltaren.ssp.json.FastJsonUtil;
import cn.teltaren.ssp.util.DialogUtil;
import app.ui.dialog.ToastUtil;
import cn.teltaren.xxt.adapter.EducationInfoAdapter2;
import cn.teltaren.xxt.adapter.gallery.GalleryAdapter;
import cn.teltaren.xxt.adapter.ToolsAdapter;
import cn.teltaren.xxt.bean.GuangGaoBean;
import cn.teltaren.xxt.bean.HomeGuangGaoItem;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.config.ApiConfig;
import cn.teltaren.xxt.api.home.ApiClient;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.ui.BrowserActivity;
import cn.teltaren.xxt.ui.XXTBaseActivity;
import cn.teltaren.ssp.util.encryption.CustomDES3Util;
import cn.teltaren.xxt.view.HomeGuideGalleryViewGD;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ZheJiangHomeFragment extends Fragment implements View.OnClickListener ,
AdapterView.OnItemClickListener, ResultCallback {
    /**
     * Static, so every instance shares it; onCreate sets it from BaseApplication and immediately
     * calls getLevel on it.
     */
    public static Role currentRole = null;
    /**
     * The preference file is named after the user id plus "_checkassiant". It is reopened in
     * onCreate and onResume, so it follows the current role's user.
     */
    private static SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private LayoutInflater inflater;
    /**
     * Inflated once in onCreate and handed back by every onCreateView call, so view state survives
     * view recreation.
     */
    private View rootView;
    private GridView toolsGrid;// 小工具
    private ToolsAdapter toolsAdapter;
    private ArrayList<Integer> toolImages;// 小工具图标
    private ArrayList<Integer> toolStrings;// 小工具名称
    private LinearLayout pointContainer;// 广告轮播点容器
    private HomeGuideGalleryViewGD galleryView;//广告轮播view
    private TextView contentText;
    private TextView schoolIntroText;
    GalleryAdapter galleryAdapter;
    Context context;
    /**
     * A level of 0 hides the school intro views, skips the intro request and selects the teacher
     * tool set.
     */
    int userLevel = 0 ;
    private int loadingState ;
    // 是否第一次加载工具数据
    private boolean firstLoad = true;

    /**
     * Holds the ads from the latest ad-list response; it is cleared before each refill and handed
     * to galleryAdapter.
     */
    private List<GuangGaoBean> adList = new ArrayList<GuangGaoBean>();
    /**
     * The index of the highlighted dot in pointContainer, updated by selectPoint.
     */
    private int currentPoint = 0;
    /**
     * The %s slot takes areaAbb, and the three %d slots take schoolId, userId and userType;
     * String.format needs integer values there.
     */
    public static final String classCoursePath = "/mobile/admin/webapp/classcoursev2t/index?areaAbb=%s&schoolId=%d&userId=%d&accountType=%d";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A view can have only one parent, so a rootView still attached from an earlier
		// onCreateView is detached before it is returned. Note that removeAllViewsInLayout clears
		// all of that parent's children.
		ViewGroup parent = (ViewGroup) rootView.getParent();
	    // Adds the host activity to XXTBaseActivity.sAllActivitys on every onCreateView call.
	    XXTBaseActivity.sAllActivitys.add(this.getActivity());
		if (parent != null) {
			parent.removeAllViewsInLayout();
		}
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentRole = BaseApplication.getRole();
		// The role must be read first, because userLevel and the preference file name both come
		// from it.
		userLevel = currentRole.getLevel();
		inflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		prefs = getActivity().getSharedPreferences(currentRole.getUserId()+"_"+"checkassiant",0);
		rootView = inflater.inflate(
				R.layout.fragment_zhejiang_home_info, null);
		context = this.getActivity();
		// initViews runs after prefs and userLevel are set because loadToolLists and the
		// visibility rules read them. requestHomeData comes last, since its callbacks write into
		// views that initViews binds.
		initViews(rootView);
		requestHomeData();
	}
    @Override
    public void onResume() {
        super.onResume();
        prefs = getActivity().getSharedPreferences(currentRole.getUserId()+"_"+"checkassiant",0);
        // loadToolLists replaces the list objects rather than refilling them, so the new lists
        // must be passed back to the adapter with setData.
        loadToolLists();
		toolsAdapter.setData(toolImages, toolStrings);
		toolsAdapter.notifyDataSetChanged();
        if(firstLoad){
            firstLoad = false;
        }
    }

    /**
     * 选中广告轮播点
     * 
     * @param position
     */
    public void selectPoint(int position) {
	// Dims the dot at currentPoint and highlights the dot at position. If either index has no
	// child, for example a position beyond the dot count, nothing changes and currentPoint is
	// kept.
	View pointView = pointContainer.getChildAt(currentPoint);
	View pointNewView = pointContainer.getChildAt(position);
	if (null != pointView && null != pointNewView) {
	    ImageView imageView = (ImageView) pointView;
	    ImageView imageNewView = (ImageView) pointNewView;
	    imageView.setImageResource(R.drawable.feature_point);
	    imageNewView.setImageResource(R.drawable.feature_point_cur);
	    currentPoint = position;
	}
    }

    /**
     * 添加管理员小工具图标
     */
    private void addAdminToolImages(Resources res, String pName) {
	// The admin set has 9 icons, tools_0 to tools_7 plus tools_add. addAdminToolStrings adds names
	// in the same order, so index i of both lists describes one tool.
	toolImages.add(Integer.valueOf(R.drawable.tools_0));
	toolImages.add(Integer.valueOf(R.drawable.tools_1));
	toolImages.add(Integer.valueOf(R.drawable.tools_2));
	toolImages.add(Integer.valueOf(R.drawable.tools_3));
	toolImages.add(Integer.valueOf(R.drawable.tools_4));
	toolImages.add(Integer.valueOf(R.drawable.tools_5));
	toolImages.add(Integer.valueOf(R.drawable.tools_6));
	toolImages.add(Integer.valueOf(R.drawable.tools_7));
	toolImages.add(Integer.valueOf(R.drawable.tools_add));
    }

    /**
     * 添加管理员小工具名称
     */
    private void addAdminToolStrings(Resources res, String pName) {
	toolStrings.add(Integer.valueOf(R.string.tools_0));
	toolStrings.add(Integer.valueOf(R.string.tools_1));
	toolStrings.add(Integer.valueOf(R.string.tools_2));
	toolStrings.add(Integer.valueOf(R.string.tools_3));
	toolStrings.add(Integer.valueOf(R.string.tools_4));
	toolStrings.add(Integer.valueOf(R.string.tools_5));
	toolStrings.add(Integer.valueOf(R.string.tools_6));
	toolStrings.add(Integer.valueOf(R.string.tools_7));
	toolStrings.add(Integer.valueOf(R.string.tools_add));
    }

    /**
     * 添加教师小工具图标
     */
    private void addTeacherToolImages(Resources res, String pName) { 
    	// The teacher set has 8 icons: tools_3 to tools_7, jx_score, zj_attendance and tools_add.
    	// addTeacherToolStrings matches it entry for entry.
    	toolImages.add(Integer.valueOf(R.drawable.tools_3));
    	toolImages.add(Integer.valueOf(R.drawable.tools_4));
    	toolImages.add(Integer.valueOf(R.drawable.tools_5));
    	toolImages.add(Integer.valueOf(R.drawable.tools_6));
    	toolImages.add(Integer.valueOf(R.drawable.tools_7));
    	toolImages.add(Integer.valueOf(R.drawable.jx_score));
    	toolImages.add(Integer.valueOf(R.drawable.zj_attendance));
    	toolImages.add(Integer.valueOf(R.drawable.tools_add));
    }
    
    

    /**
     * 添加教师小工具名称
     */
    private void addTeacherToolStrings(Resources res, String pName) {
	toolStrings.add(Integer.valueOf(R.string.tools_3));
	toolStrings.add(Integer.valueOf(R.string.tools_4));
	toolStrings.add(Integer.valueOf(R.string.tools_5));
	toolStrings.add(Integer.valueOf(R.string.tools_6));
	toolStrings.add(Integer.valueOf(R.string.tools_7));
	toolStrings.add(Integer.valueOf(R.string.tools_21));
	toolStrings.add(Integer.valueOf(R.string.tools_22));
	toolStrings.add(Integer.valueOf(R.string.tools_add));
    }
    /**
     *加载小工具数据
     */
    private void loadToolLists() {
	// These are fresh lists on each call. The local StringBuffers below share the field names, so
	// this.toolImages means the list and a bare toolImages means the buffer.
	toolImages = new ArrayList<Integer>(24);
	toolStrings = new ArrayList<Integer>(24);
	
	String images = prefs.getString("images", "");
	String strings = prefs.getString("strings", "");
	prefsEditor = prefs.edit();
	StringBuffer toolImages = new StringBuffer();
	StringBuffer toolStrings = new StringBuffer();
	String pName;
	String pStringName;
	if(currentRole!=null){
	    // The first resource arrays apply only when the level is nonzero and userType is 1; every
	    // other case, including a null role, uses the second arrays.
	    if(userLevel!=0){
			if(currentRole.getUserType()==1){
			    pName = this.getResources().getResourcePackageName(
				    R.array.tools_menu);
			    pStringName = this.getResources().getResourcePackageName(
				    R.array.tools_strings);
			}else{
			    pName = this.getResources().getResourcePackageName(
				    R.array.tools_menu2);
			    pStringName = this.getResources().getResourcePackageName(
				    R.array.tools_strings2);
			}
		    }else{
			pName = this.getResources().getResourcePackageName(
				R.array.tools_menu2);
			pStringName = this.getResources().getResourcePackageName(
				R.array.tools_strings2);	
		    }
	}else{
	    pName = this.getResources().getResourcePackageName(R.array.tools_menu2);
	    pStringName = this.getResources().getResourcePackageName(R.array.tools_strings2);	
	}
	// Saved entries are comma-separated resource ids, such as "a,b,c" giving three icons. Each
	// entry is parsed with Integer.parseInt, and tools_add is appended after the saved entries.
	// The images and strings keys are parsed separately, so their counts must match to keep the
	// pairs aligned.
	if(!images.equals("")){
	    String[] strImage = images.split(",");
	    String[] strString = strings.split(",");
	    for (int i = 0; i < strImage.length; i++) {
		this.toolImages.add(Integer.parseInt(strImage[i]));
	    }
	    this.toolImages.add(R.drawable.tools_add);
	    for (int i = 0; i < strString.length; i++) {
		this.toolStrings.add(Integer.parseInt(strString[i]));
	    }
	    this.toolStrings.add(R.string.tools_add);
	}else{
	    
	    // On first load with nothing saved, the defaults are the admin set for userType 1 with a
	    // nonzero level, and the teacher set otherwise.
	    if (firstLoad) {
		// 判断进入首页类型
			if (currentRole != null) {
			    if (userLevel != 0) {
					if (currentRole.getUserType() == 1) {
					    addAdminToolImages(this.getResources(), pName);
					    addAdminToolStrings(this.getResources(), pStringName);
					} else {
					    addTeacherToolImages(this.getResources(), pName);
					    addTeacherToolStrings(this.getResources(), pStringName);
					}
				    } else {
					addTeacherToolImages(this.getResources(), pName);
					addTeacherToolStrings(this.getResources(), pStringName);
				    }
			} else {
			    addTeacherToolImages(this.getResources(), pName);
			    addTeacherToolStrings(this.getResources(), pStringName);
			}
			// 保存时不含最后的添加按钮
			for (int i = 0; i < this.toolImages.size()-1; i++) {
			    if(i==0){
				toolImages.append(this.toolImages.get(i));
			    }else{
				toolImages.append("," + String.valueOf(this.toolImages.get(i)));
			    }
			}
			for (int i = 0; i < this.toolStrings.size()-1; i++) {
			    if(i==0){
				toolStrings.append(this.toolStrings.get(i));
			    }else{
				toolStrings.append("," + String.valueOf(this.toolStrings.get(i)));
			    }
			}
			prefsEditor.putString("images", toolImages.toString());
			prefsEditor.putString("strings", toolStrings.toString());
			// commit writes synchronously, so the next load, such as the first onResume, takes the
			// saved branch.
			prefsEditor.commit();
	    }else{
		// After the first load, an empty preference yields a grid that holds only the add entry.
		this.toolImages.add(R.drawable.tools_add);
			this.toolStrings.add(R.string.tools_add);
	    }
	    
	}
    }

    /**
     * 初始化控件
     * 
     * @param convertView
     */
    private void initViews(View convertView) {
    //学校介绍
	schoolIntroText = (TextView) convertView
		.findViewById(R.id.home_zhejiang_xuexiaojieshao_text_id);
	schoolIntroText.setOnClickListener(this);
	
	// 小工具表格
	loadToolLists();
	// loadToolLists must run before the adapter is built, because it creates the list objects the
	// adapter receives.
	toolsGrid = (GridView) convertView.findViewById(R.id.home_my_tools_gridview_id);
	toolsAdapter = new ToolsAdapter(getActivity(), toolImages, toolStrings);
	toolsGrid.setAdapter(toolsAdapter);
	toolsGrid.setOnItemClickListener(new ToolItemClickListener(this));
	// 加载幻灯图片容器
	pointContainer = (LinearLayout) convertView
		.findViewById(R.id.home_fujian_gallery_point_linear);
	galleryView = (HomeGuideGalleryViewGD) convertView.findViewById(R.id.home_fujian_image_wall_gallery);
	// The gallery view receives this fragment through setImageActivity2.
	galleryView.setImageActivity2(this);
	//学校简介
	contentText = (TextView) convertView
		.findViewById(R.id.home_zhejiang_content_id);
	contentText.setOnClickListener(this);
	
	if(contentText.getText()==null){
	    contentText.setVisibility(View.GONE);
	}
	// Users with level 0 never see the introduction title or its content.
	if(userLevel == 0){
		schoolIntroText.setVisibility(View.GONE);
		contentText.setVisibility(View.GONE);
	}
    }

    /**
     * 添加广告轮播点
     * 
     * @param length
     */
    private void addPointViews(int length) {
	// Builds one dot per ad with padding of 10 on each side, and only the first dot is
	// highlighted.
	for (int i = 0; i < length; i++) {
	    ImageView imageView = new ImageView(getActivity());
	    imageView.setPadding(10, 0, 10, 0);
	    if (i == 0) {
		imageView.setImageResource(R.drawable.feature_point_cur);
	    } else {
		imageView.setImageResource(R.drawable.feature_point);
	    }
	    pointContainer.addView(imageView);
	}
    }

    /**
     * 请求首页数据
     */
    private void requestHomeData() { 
	// The school introduction is requested only for a nonzero level, while the ad list is
	// requested for every user. Both results arrive in onGetResult.
	if (userLevel!=0) {
	    ApiClient.getInstance(context).requestSchoolIntro(this);
	}
	ApiClient.getInstance(context).request(CLASSTYPE_DEFAULT, 0L, 1, this);
    }

	@Override
	public void onItemClick(AdapterView<?> gridView, View view, int position,
			long row) {
		// Requires the tapped view's tag to be an EducationInfoAdapter2.ItemTag, whose id and url
		// are passed on to openBrowser.
		EducationInfoAdapter2.ItemTag tag = (EducationInfoAdapter2.ItemTag) view.getTag();
		String id;
			id = String.valueOf(tag.getId());
		openBrowser(tag.getUrl(), id);
	}
    /**
     * 接口数据回调
     * 
     * @param methodName
     *            接口名称
     * @param error
     *            错误提示
     * @param json
     *            JSONObject数据
     * @param status
     *            status标记
     */
    @Override
    public void onGetResult(String methodName, String error,
	    JSONObject json, int status) {
	// Responses with status equal to 1 are ignored. Only status 0 is parsed, and only if cmd is not
	// DEFAULT.
	if (1 != status) {
	    // The progress dialog is closed only while loadingState is 0.
	    if(loadingState == 0){
	    	DialogUtil.closeProgressDialog();//关闭加载提示
	    }
	    try {
		if (json.getInt("cmd") != DEFAULT) {
		    if (status == 0) {
			switch (json.getInt("cmd")) {
			   // The whole response is parsed into HomeGuangGaoItem. The old ads and dots are
			   // removed first so repeated responses do not stack, and then a new adapter is
			   // installed with its timer stopped and restarted.
			   case GUANGGAO_LIST:
				// 请求成功
				HomeGuangGaoItem item = FastJsonUtil.parseObject(json.toString(), HomeGuangGaoItem.class);
				if (null != item && null != item.getItems()) {
				    adList.clear();
				    pointContainer.removeAllViews();
				    Collection<GuangGaoBean> gutgs = item.getItems();
				    List<GuangGaoBean> guangGaoItems = new ArrayList<GuangGaoBean>();
				    for (GuangGaoBean g : gutgs) {
					adList.add(g);
					guangGaoItems.add(g);
				    }	
				    // The dot count equals the ad count, so gallery positions can be passed
				    // straight to selectPoint.
				    addPointViews(adList.size());
				    galleryAdapter = new GalleryAdapter(getActivity(), this);
					galleryView.setAdapter(galleryAdapter);
					galleryView.setImageAdapter(galleryAdapter);
					galleryView.stopTimer();
					galleryView.startTimer();
					galleryView.setOnItemClickListener(new AdItemClickListener(this));
					galleryAdapter.setData(adList);
					galleryAdapter.notifyDataSetChanged();
				}
				break;
			// Response 10074 carries the introduction in "content". If the key is missing,
			// getString throws and the catch below leaves the view unchanged, while an empty
			// string hides the view.
			case 10074:
				String content = json.getString("content");
				contentText.setText(content);
				if(content == null||content.equals("")){
					contentText.setVisibility(View.GONE);
				}
				break;
			}
		    }
		}
	    } catch (JSONException e) {
		// JSON errors are only printed, and the screen keeps whatever it showed before.
		e.printStackTrace();
	    }

	}

    }
	/**
	 * Opens BrowserActivity with the url and id extras, a type of 1, and FLAG_ACTIVITY_NEW_TASK.
	 */
	protected void openBrowser(String url ,String id) {
		Intent intent = new Intent(getActivity(), BrowserActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("type", 1);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("id", id);
		startActivity(intent);
	}

	  /**
	   * With areaAbb "ab", schoolId 12, userId 34 and userType 2, this opens BASE_URL plus
	   * "/mobile/admin/webapp/classcoursev2t/index?areaAbb=ab&schoolId=12&userId=34&accountType=2".
	   * A null role shows a toast instead.
	   */
	  final void openClassCourse() {
		    if (currentRole == null) {
				ToastUtil.showToast(context, "获取用户信息失败，无法使用此功能");
		    }else{
			  String path = String.format(classCoursePath,
						    		currentRole.getAreaAbb(),
							  		currentRole.getSchoolId(),
							  		currentRole.getUserId(), 
							  		currentRole.getUserType());
				Intent intent = new Intent(context,BrowserActivity.class);
				intent.putExtra("url", ApiConfig.BASE_URL+path);
				Bundle b = new Bundle();
				b.putInt("fromType", 0);
				intent.putExtras(b);
				startActivity(intent);
		    }
		  }
	  	/**
		 * 打开在线考试列表
		 */
		final void openExamList(){
			// Opens only with a role and a non-empty decoded account. The account is appended to
			// the query as it stands, after a literal "?&".
			String account = getLoginAccount();
			if (currentRole!=null  && account!=null && !account.equals("")) {
				Intent intent2 = new Intent(this.getActivity(),BrowserActivity.class);
				intent2.putExtra("url",ApiConfig.BASE_URL+
						"/mobile/pull/webapp/examv2t/list?" +
						"&areaAbb=" + currentRole.getAreaAbb()+
						"&userid=" + currentRole.getUserId() +
						"&account=" + account +
						"&platform=android");
				Bundle b = new Bundle();
				b.putInt("fromType", 0);
				intent2.putExtras(b);
				startActivity(intent2);
			}else {
				ToastUtil.showToast(getActivity(), "获取用户信息失败，无法使用此功能");
			}
			
		}
    /**
     * 打开学校详情
     */
    private void openSchoolDetail(){
    	// Requires a login account just like openExamList, although the URL carries only schoolId.
    	String account = getLoginAccount();
		if (currentRole!=null  && account!=null &&!account.equals("")) {
			Intent intent2 = new Intent(this.getActivity(),BrowserActivity.class);
			intent2.putExtra("url",ApiConfig.BASE_URL+
					"/mobile/ydhl/v2t/school/schoolDetail.html?" +
					"schoolId=" + currentRole.getSchoolId());
			Bundle b = new Bundle();
			b.putInt("fromType", 0);
			intent2.putExtras(b);
			startActivity(intent2);
		}else {
			ToastUtil.showToast(getActivity(), "获取用户信息失败，无法使用此功能");
		}
		
	}
    /**
     * Reads "uname" from the "login.xml" preferences and decodes it with CustomDES3Util. A missing
     * value or a decode exception yields "", which is why callers test for empty.
     */
    private String getLoginAccount(){
    	
    	SharedPreferences sharedPre = getActivity().getSharedPreferences("login.xml",  Context.MODE_PRIVATE);
    	
    	String attribute = sharedPre.getString("uname",
		"");
    	
    	if(!attribute.equals("")){
    		try {
    			return CustomDES3Util.decode(attribute);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    	return "";
    }
	@Override
	public void onClick(View v) {
		// Tapping the introduction title toggles the content view, and tapping the content opens
		// the school detail page.
		int id = v.getId();
		if(id == R.id.home_zhejiang_xuexiaojieshao_text_id){
			//文本
			if(contentText.getVisibility() == View.VISIBLE){
				contentText.setVisibility(View.GONE);
			}else{
				contentText.setVisibility(View.VISIBLE);
			}
		}else if(id == R.id.home_zhejiang_content_id){
			openSchoolDetail();
		}
	}
	/**
	 * CLASSTYPE_DEFAULT is sent in the ad-list request, GUANGGAO_LIST matches that response's cmd,
	 * and responses whose cmd is DEFAULT are skipped.
	 */
	private final static int CLASSTYPE_DEFAULT = 2;// 默认classType
		private final static int GUANGGAO_LIST = 10071;
		private final static int DEFAULT = -1;
}
