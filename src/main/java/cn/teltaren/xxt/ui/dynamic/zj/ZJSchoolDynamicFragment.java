/*
 * Hosts two FjSchoolDynamicTypeFragment tabs, built with type 1 and type 2, in the
 * home_square_cotent container and switches between them from a RadioGroup. TabPagerSwitcher adds
 * the first tab when it is built. On each check it adds the chosen fragment the first time it is
 * used, shows it and hides the others, sliding left or right depending on whether the new index is
 * above or below the current one. Radio buttons are matched to fragments by child position, so the
 * button order must follow the order of the fragments list.
 */
package cn.teltaren.xxt.ui.dynamic.zj;

import cn.teltaren.xxt.R;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import cn.teltaren.xxt.ui.dynamic.FjSchoolDynamicTypeFragment;

import java.util.ArrayList;
import java.util.List;

public class ZJSchoolDynamicFragment extends Fragment  {
	private RadioGroup tabGroup;
	/**
	 * Passed by reference to TabPagerSwitcher, which indexes into it by tab position.
	 */
	public List<Fragment> fragments = new ArrayList<Fragment>();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.zj_school_dynamic_fragment,
				null);
		initViews(view);
		return view;
	}

	private void initViews(View view) {
		tabGroup = (RadioGroup) view.findViewById(R.id.zj_homeschool_radiogroup);
		fragments.add(new FjSchoolDynamicTypeFragment(1));
		fragments.add(new FjSchoolDynamicTypeFragment(2));
		// The switcher is not kept in a field; it stays reachable as the RadioGroup's change
		// listener.
		new TabPagerSwitcher(getActivity(), fragments,
				R.id.home_square_cotent, tabGroup);

	}

	private class TabPagerSwitcher implements RadioGroup.OnCheckedChangeListener {
		private FragmentActivity activity;
		private List<Fragment> fragments;
		private RadioGroup tabGroup;
		private TabSwitchCallback tabListener;
		private int selectedIndex;
		private int containerId;

		public TabPagerSwitcher(FragmentActivity activity,
				List<Fragment> fragments, int containerId, RadioGroup tabGroup) {
			this.fragments = fragments;
			this.tabGroup = tabGroup;
			this.activity = activity;
			this.containerId = containerId;

			FragmentTransaction trans = activity
					.getSupportFragmentManager().beginTransaction();
			// Only tab 0 is added here, which matches selectedIndex starting at 0.
			trans.add(containerId, fragments.get(0));
			trans.commitAllowingStateLoss();
			tabGroup.setOnCheckedChangeListener(this);
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Walks every radio child, giving the checked one the long background and the rest the
			// short one.
			for (int i = 0; i < tabGroup.getChildCount(); i++) {
				if (tabGroup.getChildAt(i).getId() == checkedId) {
					tabGroup.getChildAt(i).setBackgroundResource(
							R.drawable.public_tab_switcher_long_zj);
					Fragment fragment = fragments.get(i);

					FragmentTransaction ft = createTransaction(i);

					// Calls the lifecycle methods of the outgoing and incoming fragments directly,
					// because showing and hiding fragments does not pause or resume them.
					getCurrentFragment().onPause();
					if (fragment.isAdded()) {
						fragment.onResume();
					} else {
						ft.add(containerId, fragment);
					}
					// showTab commits its own transactions before ft is committed, and both read
					// selectedIndex, which showTab updates only at its end.
					showTab(i);
					ft.commitAllowingStateLoss();

					if (tabListener != null) {
						tabListener.onTabSelected(group, checkedId, i);
					}
				} else {
					tabGroup.getChildAt(i).setBackgroundResource(
							R.drawable.public_tab_switcher_short);
				}
			}
		}

		private void showTab(int index) {
			for (int i = 0; i < fragments.size(); i++) {
				Fragment fragment = fragments.get(i);
				// Each fragment gets its own transaction, all animated in the direction set by
				// comparing index with the previous selectedIndex.
				FragmentTransaction ft = createTransaction(index);
				if (index == i) {
					ft.show(fragment);
				} else {
					ft.hide(fragment);
				}
				ft.commitAllowingStateLoss();
			}
			selectedIndex = index;
		}

		private FragmentTransaction createTransaction(int index) {
			FragmentTransaction ft = activity.getSupportFragmentManager()
					.beginTransaction();
			// Moving from tab 0 to tab 1 gives 1 > 0, so the push-left animations are used; moving
			// back uses push-right.
			if (index > selectedIndex) {
				ft.setCustomAnimations(R.anim.push_left_in,
						R.anim.push_left_out);
			} else {
				ft.setCustomAnimations(R.anim.push_right_in,
						R.anim.push_right_out);
			}
			return ft;
		}

		public int getSelectedIndex() {
			return selectedIndex;
		}

		public Fragment getCurrentFragment() {
			return fragments.get(selectedIndex);
		}

		public TabSwitchCallback getTabListener() {
			return tabListener;
		}

		public void setTabListener(TabSwitchCallback tabListener) {
			this.tabListener = tabListener;
		}

		/**
		 * Default no-op callback; onCheckedChanged calls it only after one has been set through
		 * setTabListener.
		 */
		class TabSwitchCallback {
			public void onTabSelected(RadioGroup group, int checkedId,
					int selectedIndex) {

			}
		}

	}

}
