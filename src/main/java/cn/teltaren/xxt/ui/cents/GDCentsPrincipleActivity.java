/*
 * Shows the points rules as three swipeable fragment pages under a row of three tappable tabs,
 * with a back button. onCreate must run initViews first, because initFragments and
 * setupSplitImageWidth both use views that initViews looks up. Tapping a tab only moves the
 * ViewPager to that page. Label highlighting happens in selectTab, which turns every label black,
 * then turns the label at the given index blue and records that index in currentIndex. The
 * indicator image under the tabs is sized to one third of the screen width, one slot per tab.
 */
package cn.teltaren.xxt.ui.cents;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teltaren.xxt.R;
import cn.teltaren.xxt.adapter.FragmentAdapter;
import cn.teltaren.xxt.ui.XXTBaseFragmentActivity;
import cn.teltaren.xxt.ui.fragment.CentsPayFragment;
import cn.teltaren.xxt.ui.fragment.CentsShowFragment;
import cn.teltaren.xxt.ui.fragment.CentsUseFragment;

import java.util.ArrayList;
import java.util.List;

/**积分原则*/
public class GDCentsPrincipleActivity extends XXTBaseFragmentActivity implements View.OnClickListener{

	private ImageView backBtn;
	
	private ViewPager viewPager;
	private FragmentAdapter fragmentAdapter;                                      //用于指定fragment的List<Fragment> fragments
	/**
	 * The order of this list sets the page index: 0 is the pay page, 1 the use page and 2 the show
	 * page, matching the indices used by selectTab and onClick.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private CentsPayFragment payFragment;                                         //积分获取方式Fragment
	private CentsUseFragment useFragment;                                         //积分使用方式Fragment
	private CentsShowFragment showFragment;
	
	private LinearLayout payLayout;
	private LinearLayout useLayout;
	private LinearLayout showLayout;
	private TextView payTv;
	private TextView usesTv;
	private TextView showTv;
	ImageView splitImg;                                                           //用来标识做选中状态标识的图片
	
	int currentIndex;                                                             //当前选中的tab
	
	int screenWidth;                                                              //屏幕的宽度
	private int screenHeight;                                                     //标识高度的变量
	private View divider;                                                         //底／上 划线
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, because Android rejects window
		// features once content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);                       //隐藏标题栏
		setContentView(R.layout.activity_gdcents_principle);                      //设置填充的布局
		// Must come first, since the two calls after it dereference viewPager and splitImg, which
		// are assigned here.
		this.initViews();
		this.initFragments();
		this.setupSplitImageWidth();
	}

	/**初始化控件*/
	private void initViews(){
		
		payTv = (TextView) this.findViewById(R.id.cents_pay_tv);                  //积分获取方式<一>
		usesTv = (TextView) this.findViewById(R.id.cents_uses_tv);	              //积分方式<二>
		showTv = (TextView) this.findViewById(R.id.cents_show_tv);                //积分虚拟物品<三>
		payLayout = (LinearLayout) this.findViewById(R.id.cents_pay_layout);      //积分获取方式
		useLayout = (LinearLayout) this.findViewById(R.id.cents_use_layout);      //积分使用方式
		showLayout = (LinearLayout) this.findViewById(R.id.cents_show_layout);
		payLayout.setOnClickListener(this);
		useLayout.setOnClickListener(this);
		showLayout.setOnClickListener(this);
		
		splitImg = (ImageView) this.findViewById(R.id.cents_spilt_img);           //分割图片
	    divider = this.findViewById(R.id.view);                                   //底／上 划线
	    
		viewPager = (ViewPager) this.findViewById(R.id.cents_viewPager);          //切换的内容区域
		backBtn = (ImageView) this.findViewById(R.id.btn_back);
		backBtn.setOnClickListener(this);
	}
	
	/**初始化fragment*/
	private void initFragments(){
		payFragment = new CentsPayFragment();                                     //积分获取方式Fragment
		useFragment = new CentsUseFragment();                                     //积分使用方式Fragment
		showFragment = new CentsShowFragment();
		fragments.add(payFragment);
		fragments.add(useFragment);
		fragments.add(showFragment);
		
		// The adapter is handed this same list instance, so the pages it serves follow the order
		// of the add calls above.
		fragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(fragmentAdapter);
		viewPager.setCurrentItem(0);                                              //默认选中第一个
		// The listener is given this activity as a reference, so it can reach back into it when
		// the page changes.
		viewPager.setOnPageChangeListener(new CentsPageChangeListener(this));
	}
	
	/**选中切换的tab*/
	final void selectTab(int currentIndex) {
		// Resetting all labels first means at most one label is blue after the switch, whatever
		// was selected before.
		resetTabColors();
		//选中tab时，设置字体颜色为高亮颜色
		switch(currentIndex){
		case 0:
			payTv.setTextColor(Color.BLUE);
			break;
		case 1:
			usesTv.setTextColor(Color.BLUE);
			break;
		case 2:
			showTv.setTextColor(Color.BLUE);
			break;
		// An index outside 0 to 2 leaves every label black but is still stored in currentIndex
		// below.
		default:
			break;
		}
		this.currentIndex = currentIndex;
	}
	
	private void setupSplitImageWidth(){
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);    //获取屏幕参数
		screenWidth = dm.widthPixels;                                              //获取屏幕分辨率宽度
		screenHeight = dm.heightPixels;                                            //获取屏幕分辨率高度
		Log.d("[app]"," 屏幕宽度为:"+screenWidth+" 高度为:"+screenHeight);
		
		/**设置底部划线部分宽度*/
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)splitImg.getLayoutParams();
		// Integer division drops any remainder: a 1080-pixel-wide screen gives 360, and 1081 also
		// gives 360. The cast above requires splitImg's parent to be a LinearLayout, or it throws
		// ClassCastException.
		lp.width = screenWidth/3;
		splitImg.setLayoutParams(lp);
	}
	
	/**将所有tab的字体颜色恢复为默认颜色*/
	public void resetTabColors(){
		payTv.setTextColor(Color.BLACK);
		usesTv.setTextColor(Color.BLACK);
		showTv.setTextColor(Color.BLACK);
	}

	/**监听按钮*/
	@Override
	public void onClick(View v) {
		int viewId = v.getId();

		 // Tab taps change only the pager page; no label colour is set in this method.
		 if(viewId == R.id.cents_pay_layout){                                         //获取积分方式
			viewPager.setCurrentItem(0);
		}else if(viewId == R.id.cents_use_layout){                                    //积分使用方式
			viewPager.setCurrentItem(1);
		}else if(viewId == R.id.cents_show_layout){
			viewPager.setCurrentItem(2);
		}else if(viewId == R.id.btn_back){
			this.onBackPressed();
			// Called right after onBackPressed, so the slide-right animations replace the default
			// exit transition.
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}

	}
}
