/*
 * Points screen with a banner of server-supplied ads above a two-page pager of task lists.
 * onCreate builds the views, attaches the two task fragments and sizes the tab underline to half
 * the screen width. It then requests the ad list while a progress dialog shows. onGetResult fills
 * the banner with image URLs and installs a click handler that, depending on the user's role,
 * opens the redirect in BrowserActivity, shows a no-permission dialog or launches it as an intent
 * action. Tab taps and page swipes are kept in step through selectTab and PageChangeListener,
 * which also slides the underline.
 */
package cn.teltaren.xxt.ui.cents;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.http.ResultCallback;
import cn.teltaren.ssp.json.FastJsonUtil;
import cn.teltaren.ssp.util.DialogUtil;
import cn.teltaren.ssp.util.LogUtil;
import cn.teltaren.xxt.adapter.FragmentTaskAdapter;
import cn.teltaren.xxt.http.cents.CentsGiftApi;
import cn.teltaren.xxt.bean.cents.CentsCenterAndGoldBean;
import cn.teltaren.xxt.bean.cents.CentsCenterAndGoldBeanList;
import cn.teltaren.xxt.settings.AppSettings;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.ui.BrowserActivity;
import cn.teltaren.xxt.ui.XXTBaseFragmentActivity;
import cn.teltaren.xxt.ui.fragment.CentseyerydayTaskFragment;
import cn.teltaren.xxt.ui.fragment.CentsoneTaskFragment;

import com.gc.flashview.FlashView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import cn.teltaren.xxt.R;

public class GDCentsGoldActivity extends XXTBaseFragmentActivity implements View.OnClickListener,
	ResultCallback{
	private Button detailButton;
	private ViewPager viewPager;
	private FragmentTaskAdapter pagerAdapter;
	private CentseyerydayTaskFragment dayTaskFragment;
	private CentsoneTaskFragment onceTaskFragment;
	private ImageView splitImage;
	private TextView payText,usesText;
	private LinearLayout spareLayout,payLayout,useLayout;
	/**
	 * selectedTab is the page last selected and is used to place the underline; adjustSplitWidth
	 * fills screenWidth in onCreate, before any scroll callback can read it.
	 */
	private int selectedTab,screenWidth,screenHeight;
	private ImageView backButton;
	private FlashView bannerView;
	//存储广告图片的地址
	private List<String> adImageUrls=new ArrayList<String>();
	/**
	 * The order matters: index 0 is CentseyerydayTaskFragment and index 1 is CentsoneTaskFragment,
	 * matching tabs 0 and 1 in selectTab and the two tab layouts in onClick.
	 */
	private List<Fragment> fragments=new ArrayList<Fragment>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gdcents_gold);
		initViews();
		initPager();
		// Must run after initViews, because it resizes splitImage.
		adjustSplitWidth();
		loadAds();
	}
	private void initViews(){
		detailButton=(Button) findViewById(R.id.cents_gold_detail);
		detailButton.setOnClickListener(this);
		viewPager=(ViewPager) findViewById(R.id.cents_viewPager);
		payText=(TextView) findViewById(R.id.cents_pay_tv);
		usesText=(TextView) findViewById(R.id.cents_uses_tv);
		payLayout=(LinearLayout) findViewById(R.id.cents_pay_layout);
		payLayout.setOnClickListener(this);
		useLayout=(LinearLayout) findViewById(R.id.cents_use_layout);
		useLayout.setOnClickListener(this);
		splitImage=(ImageView) findViewById(R.id.cents_spilt_img);
		backButton=(ImageView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		bannerView=(FlashView) findViewById(R.id.cents_gold);
		bannerView.setOnClickListener(this);
	}
	private void initPager(){
		dayTaskFragment=new CentseyerydayTaskFragment();
		onceTaskFragment=new CentsoneTaskFragment();
		fragments.add(dayTaskFragment);
		fragments.add(onceTaskFragment);
		pagerAdapter=new FragmentTaskAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new PageChangeListener());
	}
	private void loadAds(){
		// The reply goes to onGetResult; the progress dialog shown next is closed there or by the
		// back button.
		CentsGiftApi.getInstance().getAdList(this, 4, this);
		DialogUtil.showProgressDialog(this, "正在加载...");
	}
	/**
	 * False only when the role matches all three values at once: user id 112, user type 2 and
	 * level 0. Any role that differs in even one of them is allowed.
	 */
	final boolean isAllowed(){
		 return BaseApplication.getRole().getUserId() != 112 || BaseApplication.getRole().getUserType() != 2 || BaseApplication.getRole().getLevel() != 0;
	}
	/**
	 * Only url, imageUrl and title go into the extras that BrowserActivity receives.
	 */
	protected void openBrowser(String url,String imageUrl,String type,String title) {
		Intent intent = new Intent(GDCentsGoldActivity.this, BrowserActivity.class);
		Bundle b = new Bundle();
		b.putString("url", url);
		b.putString("imageUrl", imageUrl);
		b.putString("title", title);
		intent.putExtras(b);
		startActivity(intent);
	}
	/**
	 * Treats the redirect string as an intent action name, so it opens a screen only if some
	 * activity handles that action; otherwise startActivity throws ActivityNotFoundException.
	 */
	private void startAction(String url){
		Intent intent=new Intent(url);
		startActivity(intent);
	}
	@Override
	public void onGetResult(String action, String result, JSONObject jobject, int status)
			throws JSONException {
		// Status -1 closes the progress dialog that loadAds showed and returns.
		if(status==-1){
			DialogUtil.closeProgressDialog();
			return;
		}else{
			try {
				// Only successful replies with a cmd other than -1 are read; anything else falls
				// through to closing the progress dialog below.
				if(status==0&&jobject!=null&&jobject.getInt("cmd")!=-1){
						  switch (jobject.getInt("cmd")) {
							case 10071:
								final CentsCenterAndGoldBeanList centsGoldAndCenterbean=FastJsonUtil.parseObject(jobject.toString(),CentsCenterAndGoldBeanList.class);
								// A reply that fails to parse or has no items leaves the banner as
								// it was.
								if(centsGoldAndCenterbean==null||centsGoldAndCenterbean.getItems()==null){
									return;
								}else{
									// Cleared first, so a repeated reply replaces the banner
									// images instead of appending to them.
									adImageUrls.clear();
									final List<CentsCenterAndGoldBean> centsCenterAndGoldsList=centsGoldAndCenterbean.getItems();
									LogUtil.showLog("[app]", "广告地址的长度为:"+centsCenterAndGoldsList.size());
									for(int i=0;i<centsCenterAndGoldsList.size();i++){
										adImageUrls.add(centsCenterAndGoldsList.get(i).getAdImage());
									}
									LogUtil.showLog("[app]", "真正的长度为:"+adImageUrls.size());
									bannerView.setImageUris(adImageUrls);
									// The listener indexes centsCenterAndGoldsList by page
									// position. This lines up with adImageUrls because both lists
									// were filled in the same order.
									bannerView.setOnPageClickListener(new FlashView.OnPageClickListener() {
										
										@Override
										public void onPageClick(int position) {
											String redirectUrl=centsCenterAndGoldsList.get(position).getRedirectUrl();
											// The outcome depends on the role. Each branch that
											// returns shows either the browser or a "no
											// permission" dialog. Only non-manager users whose
											// redirect is not one of the five listed actions, and
											// who are not allowed, reach startAction at the end.
											if (BaseApplication.getRole().getUserType() !=AppSettings.user_type_group_manager&&
							            			BaseApplication.getRole().getUserType()!=AppSettings.user_type_class_manager) {
									    			if(redirectUrl.equals(AppSettings.ACTION_CLASSFULL)||redirectUrl.equals(AppSettings.ACTION_WTHLIST)
									    					||redirectUrl.equals(AppSettings.ACTION_VOICEMSGDETAIL)||redirectUrl.equals(AppSettings.ACTION_SUBJECTTEACHER)
									    					||redirectUrl.equals(AppSettings.ACTION_PHOTOLIST)){
											    					showPosterMsgDialogComingSoon(GDCentsGoldActivity.this, "暂无权限");
											    				return;
										    				}else{
										    					if(isAllowed()){
										    						openBrowser(redirectUrl, centsCenterAndGoldsList.get(position).getImageUrl(), centsCenterAndGoldsList.get(position).getTitle(), centsCenterAndGoldsList.get(position).getTitle());
										    						return;
										    					}else{
										    						showPosterMsgDialogComingSoon(GDCentsGoldActivity.this, "暂无权限");
										    					}
										    				}
										    			} else if (BaseApplication.getRole().getSubjectId() == AppSettings.user_subject_teacher) {
										    				if(redirectUrl.equals(AppSettings.ACTION_CLASSFULL)||redirectUrl.equals(AppSettings.ACTION_WTHLIST)
										    					||redirectUrl.equals(AppSettings.ACTION_VOICEMSGDETAIL)){
										    						if(isAllowed()){
										    							openBrowser(redirectUrl, centsCenterAndGoldsList.get(position).getImageUrl(), centsCenterAndGoldsList.get(position).getTitle(), centsCenterAndGoldsList.get(position).getTitle());
										    						}else{
										    							showPosterMsgDialogComingSoon(GDCentsGoldActivity.this, "暂无权限");
										    						}
										    					return;
										    				}else{
										    					showPosterMsgDialogComingSoon(GDCentsGoldActivity.this, "暂无权限");
										    					return;
										    				}
										    			}else if(BaseApplication.getRole().getUserType()==AppSettings.user_type_alumni){
										    				showPosterMsgDialogComingSoon(GDCentsGoldActivity.this, "暂无权限");    				
										    				return;
										    			}else {
										    				if(redirectUrl.equals(AppSettings.ACTION_PHOTOLIST)||redirectUrl.equals(AppSettings.ACTION_WTHLIST)
											    					||redirectUrl.equals(AppSettings.ACTION_VOICEMSGDETAIL)){
											    					if(isAllowed()){
											    						openBrowser(redirectUrl, centsCenterAndGoldsList.get(position).getImageUrl(), centsCenterAndGoldsList.get(position).getTitle(), centsCenterAndGoldsList.get(position).getTitle());
											    					}else{
											    						showPosterMsgDialogComingSoon(GDCentsGoldActivity.this, "暂无权限");
											    					}
											    					return;
											    				}else{
											    					showPosterMsgDialogComingSoon(GDCentsGoldActivity.this, "暂无权限");
											    					return;
											    				}
											    			}
										    		startAction(redirectUrl);
										}
									});
								}								
								break;								
						}
				}
				// Closes the progress dialog from loadAds once the reply has been handled or
				// ignored.
				DialogUtil.closeProgressDialog();
			}catch (JSONException e) {
				e.printStackTrace();
				DialogUtil.closeProgressDialog();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	private class PageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Moves the underline with the finger. With screenWidth 1080 and tab 0 selected,
			// position 0 at offset 0.5 gives 540*0.5 = 270. With tab 1 selected, offset 0.75 gives
			// -(0.25*540)+540 = 405, so the line slides from 540 back toward 0. Other combinations
			// keep the current margin.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) splitImage.getLayoutParams();
			LogUtil.showLog("offset:", "" + positionOffset);
			if(selectedTab == 0 && position == 0){
				params.leftMargin = (int) ((screenWidth * 1.0 / 2 * positionOffset) + (selectedTab*(screenWidth/2)));
			}else if(selectedTab == 1 && position == 0){
				params.leftMargin = (int) (-(1-positionOffset) * (screenWidth * 1.0 / 2) + (selectedTab*(screenWidth/2)));
			}
			splitImage.setLayoutParams(params);
		
		}

		@Override
		public void onPageSelected(int position) {
			selectTab(position);
		}
		
	}

	/**
	 * Greys both tab labels, then highlights the one for tabnum in the theme color and records it
	 * in selectedTab for onPageScrolled; any value other than 0 or 1 leaves both grey.
	 */
	private void selectTab(int tabnum){
		resetTabColors();
		switch (tabnum){
		
			case 0:
				payText.setTextColor(getResources().getColor(R.color.app_theme_color1));
				break;
			case 1:
				usesText.setTextColor(getResources().getColor(R.color.app_theme_color1));
				break;
				
		}
		selectedTab = tabnum;
	}
	private void adjustSplitWidth(){
		DisplayMetrics metrics = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) splitImage.getLayoutParams();
		// Half the screen width, which is one tab's width for the two tabs.
		params.width = screenWidth/2;
		splitImage.setLayoutParams(params);
	}
	
	public void resetTabColors() {
		payText.setTextColor(Color.parseColor("#666666"));
		usesText.setTextColor(Color.parseColor("#666666"));
	}
	@Override
	public void onClick(View v) {
		int id=v.getId();
		if(id==R.id.cents_gold_detail){
			startActivity(new Intent(GDCentsGoldActivity.this,GDCentsGoldDetailActivity.class));
		}else if(id==R.id.cents_pay_layout){
			// Changing the page fires onPageSelected, which updates the tab colors, so the tap
			// needs no separate selectTab call.
			viewPager.setCurrentItem(0);
		}else if(id==R.id.cents_use_layout){
			viewPager.setCurrentItem(1);
		}else if(id==R.id.btn_back){
			// Closes a still-open ad-loading dialog before the screen finishes.
			if(DialogUtil.isProgressDialogShowing()){
				DialogUtil.closeProgressDialog();
			}
			finish();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results with request code 1 are passed on to every fragment the support manager holds,
		// so the task fragments see them; other codes stop at the activity.
		switch (requestCode) {
			case 1:
				List<Fragment> fragments=this.getSupportFragmentManager().getFragments();
				for(Fragment fragment:fragments){
					fragment.onActivityResult(requestCode, resultCode, data);
				}
				break;
		}
	}
}
