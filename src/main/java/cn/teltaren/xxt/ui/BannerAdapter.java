/*
 * Pages ad images in a ViewPager and keeps a row of dot indicators in step with the current page.
 * setUpViewViewPager attaches the adapter, builds one dot per ad, then selects the matching dot on
 * every page change and for the starting page. Each page is a fresh ImageView, loaded either
 * rounded or with an error placeholder. A click opens the ad's network link in a web view, with
 * the role's details appended when the ad asks for them. A null list is treated as empty.
 */
package cn.teltaren.xxt.ui;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.image.ImageLoader2;
import app.navigation.IntentHelper;

import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.GuangGaoBean;
import cn.teltaren.xxt.bean.Role;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页广告轮播：每页一张广告图，点击打开广告链接；下方的圆点指示当前页。
 */
public class BannerAdapter extends PagerAdapter {

	private Activity mActivity;
	private List<GuangGaoBean> mList;
	/** 图片是否圆角显示 */
	private boolean isRound;
	private Role role;
	private LinearLayout mIndicatorContainer;
	private List<ImageView> mIndicators = new ArrayList<ImageView>();

	public BannerAdapter(Activity activity, List<GuangGaoBean> list, boolean isRound, Role role,
			LinearLayout indicatorContainer) {
		this.mActivity = activity;
		// Null becomes an empty list, so getCount and initIndicator never see null.
		this.mList = list == null ? new ArrayList<GuangGaoBean>() : list;
		this.isRound = isRound;
		this.role = role;
		this.mIndicatorContainer = indicatorContainer;
	}

	/**
	 * 绑定ViewPager并生成指示器
	 */
	public void setUpViewViewPager(ViewPager viewPager) {
		viewPager.setAdapter(this);
		initIndicator();
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectIndicator(position);
			}
		});
		// The page listener fires only on later changes, so the starting page's dot is set here.
		selectIndicator(viewPager.getCurrentItem());
	}

	private void initIndicator() {
		// Cleared first, so running setup again does not keep dots from an earlier run.
		mIndicators.clear();
		if (mIndicatorContainer == null) {
			return;
		}
		mIndicatorContainer.removeAllViews();
		// 只有一张广告时不显示指示器
		if (mList.size() <= 1) {
			return;
		}
		for (int i = 0; i < mList.size(); i++) {
			ImageView indicator = new ImageView(mActivity);
			indicator.setPadding(6, 0, 6, 0);
			indicator.setImageResource(R.drawable.indicator_normal);
			mIndicators.add(indicator);
			mIndicatorContainer.addView(indicator);
		}
	}

	private void selectIndicator(int position) {
		// When there are no dots (no container, or at most one ad), this loop does nothing.
		for (int i = 0; i < mIndicators.size(); i++) {
			mIndicators.get(i).setImageResource(i == position ? R.drawable.indicator_selected
					: R.drawable.indicator_normal);
		}
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
		// Each page's key object is the ImageView itself, because instantiateItem returns the view
		// it adds.
		return view == object;
	}

	@NonNull
	@Override
	public Object instantiateItem(@NonNull ViewGroup container, int position) {
		final GuangGaoBean bean = mList.get(position);
		ImageView imageView = new ImageView(mActivity);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		if (isRound) {
			ImageLoader2.loadRoundedImage(mActivity, bean.getAdImage(), imageView, 20);
		} else {
			ImageLoader2.loadImageOrPlaceholder(mActivity, bean.getAdImage(), imageView,
					R.drawable.album_error, R.drawable.album_error);
		}
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openAd(bean);
			}
		});
		// The same view is added and returned, so destroyItem can remove it using the object it
		// receives.
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
		container.removeView((View) object);
	}

	/**
	 * 打开广告链接；需要认证的广告在链接后附上当前角色的信息
	 */
	private void openAd(GuangGaoBean bean) {
		String url = bean.getUrl();
		// Only http and https links open; for anything else, including null, the click does
		// nothing.
		if (!URLUtil.isNetworkUrl(url)) {
			return;
		}
		if (bean.getIsAuth() == 1 && role != null) {
			// "&" is used when the link already has a query, otherwise "?" starts one; a link
			// ending in "?p=1" gains "&accountId=…". The role values are appended as returned,
			// without URL encoding.
			url = url + (url.contains("?") ? "&" : "?")
					+ "accountId=" + role.getAccountId()
					+ "&RoleType=" + role.getUserType()
					+ "&UserId=" + role.getUserId()
					+ "&CityId=" + role.getAreaAbb()
					+ "&schoolId=" + role.getSchoolId()
					+ "&classId=" + role.getClassId()
					+ "&Session=" + role.getSession()
					+ "&phone=" + role.getPhone()
					+ "&stuNumber=" + role.getStuNumber()
					+ "&platform=android";
		}
		// The title is always the ad's own, whether or not role details were added.
		IntentHelper.openWebView(mActivity, bean.getTitle(), url, 0);
	}
}
