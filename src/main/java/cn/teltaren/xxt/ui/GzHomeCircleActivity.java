/*
 * Switches between a hot-topics fragment and a my-circles fragment with a two-sided switch view,
 * using a slide animation that depends on the direction. initFragments reuses fragments the
 * FragmentManager already holds after the activity is recreated; otherwise it adds only the first
 * one. SwitchEventListener shares currentIndex, fragments and contentId with the activity, hides
 * the current page, and shows or adds the chosen one. Topics opened from the hot list go to
 * TopicDetailActivity, and their results are passed on to every fragment.
 */
package cn.teltaren.xxt.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.CampusNews;
import cn.teltaren.xxt.ui.gz.circle.GzMyCirclesFragment;
import cn.teltaren.xxt.ui.gz.detail.TopicDetailActivity;
import cn.teltaren.xxt.ui.gz.topic.CampusActivity;
import cn.teltaren.xxt.ui.gz.topic.GzHotTopicFragment;
import cn.teltaren.xxt.view.ArticleSwitchView;
import cn.teltaren.xxt.view.ArticleSwitchView.OnArticleSwitchEventListener;

import java.util.ArrayList;
import java.util.List;

public class GzHomeCircleActivity extends XXTBaseFragmentActivity implements CampusActivity{
	
	public ArticleSwitchView switchView = null;
	
	/**
	 * initFragments sets this to the container id that every add transaction uses.
	 */
	int contentId;
	/**
	 * 0 means hot topics and 1 means my circles. The value must match the fragment actually shown,
	 * because the listener hides fragments.get(currentIndex).
	 */
	int currentIndex;
	public List<Fragment> fragments = new ArrayList<Fragment>();
	FragmentManager fragmentManager = null; 
	
	private OnArticleSwitchEventListener  switchListener =
			new SwitchEventListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature has to come before setContentView, because Android throws once
		// content has been added.
		setContentView(R.layout.gz_home_circle_activity);
		super.onCreate(savedInstanceState);
		// initViews must run before bindListeners, which attaches the listener to the switchView
		// found in initViews.
		initViews();
		bindListeners();
		initFragments();
	}

	private void initViews(){
		switchView =(ArticleSwitchView) findViewById(R.id.gz_home_cicle_switchview);
		switchView.changeLeftText("热门话题");
		switchView.changeRightText("我的圈子");
	}
	
	private void bindListeners(){
		switchView.setOnArticleSwitchEventListener(switchListener);
	}
	
	private void initFragments() {
		contentId = R.id.gz_home_cicle_content;
	    fragmentManager = getSupportFragmentManager();
	    Fragment hot = null;
	    Fragment circles = null;
	    // After recreation, getFragments lists the fragments the manager restored. Reusing those
	    // instances avoids adding new copies on top of them.
	    for (Fragment f : fragmentManager.getFragments()) {
	        if (f instanceof GzHotTopicFragment) {
	            hot = f;
	        } else if (f instanceof GzMyCirclesFragment) {
	            circles = f;
	        }
	    }
	    fragments.add(hot != null ? hot : new GzHotTopicFragment());
	    fragments.add(circles != null ? circles : new GzMyCirclesFragment());
	    // If either fragment was restored, the manager already holds it. currentIndex becomes 1
	    // only when my-circles exists and is not hidden; otherwise it becomes 0.
	    if (hot != null || circles != null) {
	        currentIndex = (circles != null && !circles.isHidden()) ? 1 : 0;
	        return;
	    }
	    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
	    // On a fresh start only hot topics is added, and my-circles waits until it is first
	    // selected.
	    fragmentTransaction.add(contentId, fragments.get(0));
	    // commitAllowingStateLoss does not throw if the activity's state has already been saved.
	    fragmentTransaction.commitAllowingStateLoss();
	    currentIndex = 0;
	}
	
	final FragmentTransaction animatedTransaction(int index) {
	    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
	    // Going from 0 to 1 uses the push_left pair, and going from 1 to 0 uses the push_right
	    // pair. An equal index never arrives here, because the listener returns first.
	    if (index > currentIndex) {
	      fragmentTransaction.setCustomAnimations(
	                R.anim.push_left_in,
	                R.anim.push_left_out);
	    } else {
	      fragmentTransaction.setCustomAnimations(
	              R.anim.push_right_in,
	              R.anim.push_right_out);
	    }
	    return fragmentTransaction;
	  }

	/** 热门话题里点开的话题：打开话题详情（兴趣圈子话题，circleId 4） */
	@Override
	public void showDetail(CampusNews news, int requestCode) {
		Intent intent = new Intent(this, TopicDetailActivity.class);
		intent.putExtra("bean", news);
		intent.putExtra("circleId", 4);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * 话题详情（{@link #showDetail}）的结果交给各页：热门话题的各页按 id 换下（type 2）或删去（type 1）该话题。
	 * 页自己打开的页面（requestCode 高位带页的序号）的结果已由 super 交给那一页。
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A request started by the activity itself, such as one from showDetail with code 5, gives
		// 5 >> 16 = 0, and every fragment receives the result. A code like 0x10005 gives 1, and
		// only super delivers it.
		if (requestCode >> 16 == 0) {
			for (Fragment page : fragmentManager.getFragments()) {
				page.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/** 左边"热门话题"（0）、右边"我的圈子"（1）：隐藏当前的，显示（第一次时加入）选中的 */
	static class SwitchEventListener implements OnArticleSwitchEventListener {
		private final GzHomeCircleActivity activity;

		SwitchEventListener(GzHomeCircleActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onArticleSwitchEvent(ArticleSwitchView tabsView, int category) {
			// Picking the tab that is already shown returns false and starts no transaction.
			if (category == activity.currentIndex) {
				return false;
			}
			Fragment target = activity.fragments.get(category);
			FragmentTransaction ft = activity.animatedTransaction(category);
			ft.hide(activity.fragments.get(activity.currentIndex));
			// isAdded is false the first time my-circles is chosen after a fresh start, so it is
			// added to contentId then and only shown after that.
			if (target.isAdded()) {
				ft.show(target);
			} else {
				ft.add(activity.contentId, target);
			}
			ft.commitAllowingStateLoss();
			// The index is updated after the commit, so animatedTransaction compared the chosen
			// tab against the old index.
			activity.currentIndex = category;
			return true;
		}
	}
}
