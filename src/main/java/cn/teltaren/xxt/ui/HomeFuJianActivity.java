/*
 * Home screen that switches between an education-info fragment and an education-video fragment,
 * driven by a RadioGroup. initViews builds the two fragments and hands them to FragmentTabAdapter
 * along with the container id and the radio group. onCreate also stores the instance in the static
 * currentActivity field and adds it to XXTBaseActivity.sAllActivitys.
 */
package cn.teltaren.xxt.ui;

import cn.teltaren.xxt.R;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.widget.RadioGroup;

import cn.teltaren.xxt.adapter.FragmentTabAdapter;
import cn.teltaren.xxt.ui.fragment.EducationInfoFragment;
import cn.teltaren.xxt.ui.fragment.EducationVideoFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 福建首页，在教育资讯与教育视频之间切换
 */
public class HomeFuJianActivity extends FragmentActivity {
	/** 用于保存当前activity的实例对象 **/
	public static Activity currentActivity = null;
	/**
	 * Filled once in initViews.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();

	FragmentManager fragmentManager = null;
	FragmentTransaction fragmentTransaction = null;

	FragmentTabAdapter adapter = null;
	RadioGroup radioGroup = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home_fujian_activity);
		// The static reference is set before the views are built, and each newly created instance
		// overwrites it.
		currentActivity = this;
		initViews();
		// The activity joins the shared sAllActivitys list only after its views are initialised.
		XXTBaseActivity.sAllActivitys.add(this);
	}

	/**
	 * 初始化页面控件
	 */
	private void initViews() {
		radioGroup = (RadioGroup) findViewById(R.id.circle_square_radiogroup);

		// The fragments are handed to FragmentTabAdapter in this order: information first, then
		// video.
		fragments.add(new EducationInfoFragment());
		fragments.add(new EducationVideoFragment());

		// The adapter receives home_ll_content as the container for the fragments and the radio
		// group whose buttons select them.
		adapter = new FragmentTabAdapter(this, fragments, R.id.home_ll_content, radioGroup);
	}
}
