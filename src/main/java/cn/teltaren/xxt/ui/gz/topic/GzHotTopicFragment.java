/*
 * Hosts four feed fragments as tabs under a RadioGroup and swaps them in the gz_hot_topic_cotent
 * container. initViews builds the fragments in tab order, and TabSwitcher maps the i-th radio
 * button to the i-th fragment, so the layout's button order and the list order must agree. Only
 * the first fragment is added at start; the others are added on their first selection and then
 * shown or hidden. Each selection also calls the chosen fragment's refresh(), which for the hot
 * and expert tabs does nothing until their first load has succeeded.
 */
package cn.teltaren.xxt.ui.gz.topic;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.teltaren.xxt.R;
import cn.teltaren.xxt.ui.XXTBaseFragment;

import java.util.ArrayList;
import java.util.List;

public class GzHotTopicFragment extends XXTBaseFragment{
	private RadioGroup tabGroup;
	private TabSwitcher tabSwitcher;
	private NewestFragment newestFragment;
	private GZHotToicHotFragment hotFragment;
	private GZExpertTopicFrgment expertFragment;
	private GZAboutMeFragment aboutMeFragment;
	/**
	 * The same list object is handed to TabSwitcher, which indexes it by radio-button position.
	 */
	public List<Fragment> fragments = new ArrayList<Fragment>();
	private Context context;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater
				.inflate(R.layout.gz_hot_topic_fragment, null);
		context=view.getContext();
		initViews(view);
		return view;
	}
	private void initViews(View view) {
	    tabGroup=(RadioGroup)view
				.findViewById(R.id.gz_hot_topic_radiogroup);
		// When the view is rebuilt while this instance still holds its old fragments, they are
		// removed from the activity's fragment manager first, so the container does not keep the
		// previous set.
		if (!fragments.isEmpty()) {
			FragmentTransaction removeFt = getActivity().getSupportFragmentManager()
					.beginTransaction();
			for (Fragment old : fragments) {
				removeFt.remove(old);
			}
			removeFt.commitAllowingStateLoss();
			fragments.clear();
		}

		newestFragment=new NewestFragment();
		hotFragment=new GZHotToicHotFragment();
		expertFragment=new GZExpertTopicFrgment();
		aboutMeFragment=new GZAboutMeFragment();
		fragments.add(newestFragment);
		fragments.add(hotFragment);
		fragments.add(expertFragment);
		fragments.add(aboutMeFragment);
		
		tabSwitcher = new TabSwitcher(getActivity(), fragments,
					R.id.gz_hot_topic_cotent, tabGroup);

		
		
	}
	
	private int initialTab;
	private int selectedTab;
	/**
	 * Valid only after onCreateView, since tabSwitcher is built in initViews.
	 */
	public int getCurrentTab(){
		return tabSwitcher.getCurrentIndex();
	}
	private class TabSwitcher implements RadioGroup.OnCheckedChangeListener {

		private TabSelectListener listener;
		private List<Fragment> fragments;
		private RadioGroup radioGroup;
		private FragmentActivity activity;
		private int containerId;
		/**
		 * Starts at 0, matching the first fragment that the constructor adds.
		 */
		private int currentIndex;

		public TabSwitcher(FragmentActivity activity,
				List<Fragment> fragments, int containerId,
				RadioGroup radioGroup) {
			this.fragments = fragments;
			this.radioGroup = radioGroup;
			this.activity = activity;
			this.containerId = containerId;
			// Add first fragment.
			FragmentTransaction ft = activity.getSupportFragmentManager()
					.beginTransaction();
			ft.add(containerId, fragments.get(0));
			ft.commitAllowingStateLoss();

			radioGroup.setOnCheckedChangeListener(this);
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {

			// Every radio child is restyled: the checked one gets 17sp and the long background,
			// and the others get 14sp and the short one.
			for (int i = 0; i < radioGroup.getChildCount(); i++) {
				if (radioGroup.getChildAt(i).getId() == checkedId) {
					((RadioButton) radioGroup.getChildAt(i))
							.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
					radioGroup.getChildAt(i).setBackgroundResource(R.drawable.public_tab_switcher_long_zj);
					Fragment fragment = fragments.get(i);
					// Created before showTab moves currentIndex, so its animation direction
					// compares against the previous tab.
					FragmentTransaction ft = createTransaction(i);
					// getCurrentFragment still returns the previous tab here, because currentIndex
					// changes only inside showTab.
					getCurrentFragment().onPause(); // 暂停加载数据

					if (fragment.isAdded()) {
						fragment.onResume(); // 重新加载数据
					} else {
						ft.add(containerId, fragment);
					}
					showTab(i);
					// The add, if any, is committed after showTab has committed its show and hide
					// transactions.
					ft.commitAllowingStateLoss();
					if (listener != null) {
						listener.onTabSelected(group, checkedId, i);
					}
					// Index 0 is the newest feed, 1 hot topics, 2 expert topics and 3 the about-me
					// feed, following the order fragments were added.
					if (i == 0 && newestFragment != null)//最新动态
					    {
							newestFragment.refresh();
					    }else if (i == 1 && hotFragment != null)//热门话题
					    {
							hotFragment.refresh();
						}else if (i == 2 && expertFragment != null)//达人话题
						{
				    		expertFragment.refresh();
						}else if (i == 3 && aboutMeFragment != null)//与我相关
					    	aboutMeFragment.refresh();
						
				} else {
					((RadioButton) radioGroup.getChildAt(i))
					.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					radioGroup.getChildAt(i).setBackgroundResource(R.drawable.public_tab_switcher_short);
				}
			}

		}
		/**
		 * Commits one transaction per fragment, showing idx and hiding the rest, each animated by
		 * comparison with the old currentIndex, which is updated only at the end.
		 */
		private void showTab(int idx) {
			for (int i = 0; i < fragments.size(); i++) {
				Fragment fragment = fragments.get(i);
				FragmentTransaction ft = createTransaction(idx);
				if (idx == i) {
					ft.show(fragment);
				} else {
					ft.hide(fragment);
				}
				ft.commitAllowingStateLoss();
			}
			currentIndex = idx;
		}
		/**
		 * Moving to a higher index uses the push-left pair, and the same or a lower index uses the
		 * push-right pair; for example, tab 1 to 3 pushes left and tab 3 to 0 pushes right.
		 */
		private FragmentTransaction createTransaction(int targetIdx) {
			FragmentTransaction ft = activity.getSupportFragmentManager()
					.beginTransaction();
			//右拉进入，左推出去
			if (targetIdx > currentIndex) {
				ft.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out);
			} else {
				ft.setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out);
			}
			return ft;
		}
		public int getCurrentIndex() {
			return currentIndex;
		}
		public Fragment getCurrentFragment() {
			return fragments.get(currentIndex);
		}

		public TabSelectListener getListener() {
			return listener;
		}

		public void setListener(TabSelectListener listener) {
			this.listener = listener;
		}

		/**
		 * onCheckedChanged calls onTabSelected only when a listener has been set.
		 */
		class TabSelectListener {
			public void onTabSelected(RadioGroup group, int checkedId,
					int checedIndex) {

			}
		}

	}
}
