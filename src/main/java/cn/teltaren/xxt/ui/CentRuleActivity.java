/*
 * Shows the golden bean rules as two swipeable tabs, earning and spending, each held in its own
 * fragment, with the title set in initComponent.
 */
package cn.teltaren.xxt.ui;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import cn.teltaren.xxt.R;

import cn.teltaren.xxt.adapter.MyFragmentPagerAdapter;
import cn.teltaren.xxt.fragment.GainRuleFragment;
import cn.teltaren.xxt.fragment.SpendCentFragment;

import java.util.ArrayList;

/**
 * 金豆规则
 */
public class CentRuleActivity extends BaseActivity{
	@Override
	protected int getLayout() {
		return R.layout.activity_cent_rule;
	}

	@Override
	protected void findWidgets() {
		// The tabs and pager are built here because this step runs when the layout's views are
		// available.
		initView();
	}

	private void initView() {
		ArrayList<Fragment> fragments=new ArrayList<>();
		TabLayout ruleTabLayout= (TabLayout) findView(R.id.tablayout_rule);
		ViewPager ruleViewPager= (ViewPager) findView(R.id.vp_rule);
		GainRuleFragment gainRuleFragment=new GainRuleFragment();
		SpendCentFragment spendCentFragment=new SpendCentFragment();
		fragments.add(gainRuleFragment);
		fragments.add(spendCentFragment);
		// Titles pair with the fragments by index, so both lists must keep the same order.
		String[] titles = new String[]{"赚金豆", "花金豆"};
		MyFragmentPagerAdapter pagerAdapter=new MyFragmentPagerAdapter(getSupportFragmentManager(),fragments,titles);
		ruleViewPager.setAdapter(pagerAdapter);
		ruleTabLayout.setupWithViewPager(ruleViewPager);
	}

	@Override
	protected void initComponent() {
		normalTitleBar("金豆规则");
	}
}
