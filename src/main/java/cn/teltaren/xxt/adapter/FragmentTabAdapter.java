/*
 * Adds the starting fragment at construction and then listens to the RadioGroup. On a change, it
 * finds the checked button's index among the group's children and shows the fragment at that index
 * in one transaction. Each fragment is added the first time its tab is picked, and after that it
 * is hidden rather than removed, so it keeps its state and views. mCurrentTab records the last
 * index shown.
 */
package cn.teltaren.xxt.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import java.util.List;

/**
 * 用 RadioGroup 切换一组 Fragment：第 i 个单选按钮对应第 i 个 Fragment，
 * 放在 id 为 fragmentContentId 的容器里，切换时显示当前页、隐藏其余页。
 */
public class FragmentTabAdapter implements RadioGroup.OnCheckedChangeListener {

	private final List<Fragment> mFragments;
	private final RadioGroup mRadioGroup;
	private final FragmentActivity mActivity;
	private final int mFragmentContentId;
	private int mCurrentTab;

	public FragmentTabAdapter(FragmentActivity activity, List<Fragment> fragments, int fragmentContentId,
			RadioGroup rgs) {
		this(activity, fragments, fragmentContentId, rgs, 0);
	}

	/**
	 * @param currentTab 开始时显示的页
	 */
	public FragmentTabAdapter(FragmentActivity activity, List<Fragment> fragments, int fragmentContentId,
			RadioGroup rgs, int currentTab) {
		mFragments = fragments;
		mRadioGroup = rgs;
		mActivity = activity;
		mFragmentContentId = fragmentContentId;
		mCurrentTab = currentTab;
		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
		// currentTab must be a valid index into fragments. Only this fragment is added now, and
		// showTab adds the others on first selection.
		ft.add(fragmentContentId, fragments.get(currentTab));
		ft.commit();
		rgs.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Matching is by child index, not by view id, so the buttons must be the group's direct
		// children in the same order as the fragments. A checkedId with no match changes nothing.
		for (int i = 0; i < mRadioGroup.getChildCount() && i < mFragments.size(); i++) {
			if (mRadioGroup.getChildAt(i).getId() == checkedId) {
				// Example: checking the third button gives index 2 and shows mFragments.get(2).
				showTab(i);
				break;
			}
		}
	}

	private void showTab(int index) {
		FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
		// Every added fragment except the chosen one is hidden, so only one stays visible even
		// after several have been added.
		for (int i = 0; i < mFragments.size(); i++) {
			Fragment fragment = mFragments.get(i);
			if (i == index) {
				if (!fragment.isAdded()) {
					ft.add(mFragmentContentId, fragment);
				}
				ft.show(fragment);
			} else if (fragment.isAdded()) {
				ft.hide(fragment);
			}
		}
		ft.commit();
		// commit schedules the transaction rather than running it at once, so this index can be
		// reported before the switch is on screen.
		mCurrentTab = index;
	}

	public int getCurrentTab() {
		return mCurrentTab;
	}
}
