/*
 * Builds a discovery home screen with a pull-to-refresh container, a horizontal carousel of themes
 * and a two-page pager of recommended and followed content. Each page has two tab strips: one
 * scrolls with the content, and a pinned copy appears once the in-page strip slides under the
 * toolbar. The view model's homeData fills the carousel, then asks whichever child page matches
 * tabType to load again. tabType is shared state: 1 for the first page and 2 for the second, set
 * by tab clicks, page swipes and initComponent. A pull-down calls loadHomeData again, and
 * closeLoading ends the refresh animation.
 */
package cn.teltaren.shop.fragment;

import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.ButtonBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.core.lib.common.screen.AppVersionUtil;
import cn.teltaren.shop.ThemeDetailsActivity;
import cn.teltaren.shop.adapter.ThemeAdapter;
import cn.teltaren.shop.model.FoundHomeData;
import cn.teltaren.shop.model.FoundThemeBean;
import cn.teltaren.shop.viewmodel.FoundViewModel;
import cn.teltaren.ssp.base.ItemClickAdapter;
import cn.teltaren.ssp.base.LifecycleFragment1;
import cn.teltaren.xxt.view.JudgeNestedScrollView;

import cn.teltaren.xxt.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.util.ArrayList;
import java.util.List;

public class FoundHomeFragment extends LifecycleFragment1<FoundViewModel> implements View.OnClickListener {

    public final static String TAG = "FoundHomeFragment";

    private ViewPager viewPager;
    private JudgeNestedScrollView scrollView;
    private TextView tvRecommend;
    private TextView tvCollect;
    private TextView tvRecommendSecond;
    private TextView tvCollectSecond;
    private Toolbar toolbar;
    private ButtonBarLayout buttonBarLayout;
    private FrameLayout indicatorTitleLayout;
    private FrameLayout indicatorLayout;
    private int tabType = 1;

    private int toolbarHeight = 0;
    private RecyclerView recommendRecycler;
    private ThemeAdapter themeAdapter;
    private SmartRefreshLayout refreshLayout;

    /**
     * Index 0 is the recommendation page and index 1 the follow page, matching tabType = position
     * + 1. New instances are created first, but any page the child fragment manager already holds,
     * as after a restore, replaces them. This keeps tuijianFragment and guanZhuFragment pointing
     * at the fragments the pager actually shows.
     */
    private ArrayList<Fragment> getFragments() {

        ArrayList<Fragment> fList = new ArrayList<Fragment>();
        tuijianFragment = TuijianFragment.newInstance(1);
        guanZhuFragment = GuanZhuFragment.newInstance(2);
        for (Fragment f : getChildFragmentManager().getFragments()) {
            if (f instanceof TuijianFragment) {
                tuijianFragment = (TuijianFragment) f;
            } else if (f instanceof GuanZhuFragment) {
                guanZhuFragment = (GuanZhuFragment) f;
            }
        }
        fList.add(tuijianFragment);
        fList.add(guanZhuFragment);
        return fList;
    }

    /**
     * Besides the base behaviour, this stops the pull-to-refresh header and marks the refresh as
     * successful, so a reload started by onRefresh ends here.
     */
    @Override
    public void closeLoading() {
        super.closeLoading();
        refreshLayout.finishRefresh(true);
    }

    @Override
    protected void findWidgets() {
        refreshLayout = mView.findViewById(R.id.refreshLayout);
        ClassicsHeader classicsHeader = mView.findViewById(R.id.classicsheader);
        classicsHeader.setArrowResource(R.drawable.ic_arrow);
        recommendRecycler = mView.findViewById(R.id.rv_recommend_activity);
        recommendRecycler.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
        tvRecommend = mView.findViewById(R.id.tv_recommend_cp);
        tvCollect = mView.findViewById(R.id.tv_collect_cp);
        tvRecommendSecond = mView.findViewById(R.id.tv_recommend_cp_second);
        tvCollectSecond = mView.findViewById(R.id.tv_collect_cp_second);
        toolbar = (Toolbar) mView.findViewById(R.id.toolbar);
        scrollView = (JudgeNestedScrollView) mView.findViewById(R.id.scrollView);
        indicatorTitleLayout = mView.findViewById(R.id.magic_indicator_title);
        indicatorLayout = mView.findViewById(R.id.magic_indicator);
        buttonBarLayout = mView.findViewById(R.id.buttonBarLayout);
        viewPager = mView.findViewById(R.id.view_pager);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_found_home;
    }

    @Override
    protected void initComponent() {
        // The pager starts on item 0, so the first load asks for tab 1.
        tabType = 1;
        initData();
    }

    /**
     * The observer replaces this list as a whole, and the click listener reads the field at tap
     * time, so a tap always indexes the newest list.
     */
    protected List<FoundThemeBean> themes = new ArrayList<>();

    /**
     * Uses recommendRecycler, so findWidgets must already have run.
     */
    private void initData() {
        themeAdapter = new ThemeAdapter(mContext, themes);
        recommendRecycler.setAdapter(themeAdapter);
        themeAdapter.setOnItemClickListener(new ItemClickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                FoundThemeBean model = themes.get(position);
                //转到专题详情
                Intent intent = new Intent(mActivity, ThemeDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("data", model);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // The request is issued before observing, but LiveData hands the latest value to an
        // observer once it becomes active, so a fast result is still delivered.
        mViewModel.loadHomeData(tabType);
        mViewModel.homeData.observe(this, new Observer<FoundHomeData>() {
            @Override
            public void onChanged(@Nullable FoundHomeData data) {
                // Null data or a null theme list leaves the carousel unchanged and skips the child
                // reload too.
                if (data != null && data.getHomePageTheme() != null) {
                    themes = data.getHomePageTheme();
                    themeAdapter.setThemes(themes);

                    // This relies on getFragments having assigned both child fields, which happens
                    // in initListener.
                    if (tabType == 1) {
                        tuijianFragment.loadData();
                    } else {
                        guanZhuFragment.reload();
                    }
                }
            }
        });
    }

    /**
     * Assigned only in getFragments; the homeData observer and the page listener call into them.
     */
    TuijianFragment tuijianFragment;
    GuanZhuFragment guanZhuFragment;

    private int pullOffset = 0;
    /**
     * Scroll distance clamped to maxScrollY, used as the numerator of the title bar alpha.
     */
    private int scrollOffset = 0;

    @Override
    protected void initListener() {
        super.initListener();
        tvRecommend.setOnClickListener(this);
        tvCollectSecond.setOnClickListener(this);
        tvRecommendSecond.setOnClickListener(this);
        tvCollect.setOnClickListener(this);

        // Posted so it runs after layout, when toolbar.getHeight() returns a real value instead of
        // 0.
        toolbar.post(new Runnable() {
            @Override
            public void run() {
                layoutViewPager();
            }
        });

        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            // Holds the scrollY passed in the previous event, which may have been clamped. Once it
            // reaches maxScrollY (170dp), alpha updates stop until a later event finds it below
            // the limit again.
            int lastScrollY = 0;
            // 标题栏透明度渐变的最大滑动距离
            int maxScrollY = AppVersionUtil.dp2px(mContext, 170);

            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                //来检测view顶部与title之间的关系,然后确定其可见性
                int[] location = new int[2];
                // Screen Y of the in-page tab strip. Once its top rises above toolbarHeight, the
                // pinned copy is shown and the scroll view's need-scroll flag is cleared.
                // Otherwise the copy is hidden and the flag is set.
                indicatorLayout.getLocationOnScreen(location);
                if (location[1] < toolbarHeight) {
                    indicatorTitleLayout.setVisibility(View.VISIBLE);
                    scrollView.setNeedScroll(false);
                } else {
                    indicatorTitleLayout.setVisibility(View.GONE);
                    scrollView.setNeedScroll(true);
                }
                // Example at a density of 3, where maxScrollY = 510px: scrollY 255 gives alpha
                // 0.5, and scrollY 800 is clamped to 510, giving alpha 1.0.
                if (lastScrollY < maxScrollY) {
                    scrollY = Math.min(maxScrollY, scrollY);
                    scrollOffset = scrollY <= maxScrollY ? scrollY : maxScrollY;
                    buttonBarLayout.setAlpha(scrollOffset * 1.0f / maxScrollY);
                    toolbar.setBackgroundColor(ContextCompat.getColor(mContext, R.color.app_theme_color1));
                }
                lastScrollY = scrollY;
            }
        });
        // The button bar starts invisible and fades in only through the scroll listener.
        buttonBarLayout.setAlpha(0);
        toolbar.setBackgroundColor(ContextCompat.getColor(mContext, R.color.app_theme_color1));

        // Uses the child fragment manager because the pages are nested inside this fragment.
        viewPager.setAdapter(new ComFragmentAdapter(getChildFragmentManager(), getFragments()));
        viewPager.setCurrentItem(0);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position 0 maps to tab 1 and position 1 to tab 2.
                tabType = position + 1;
                if (position == 0) {
                    // Passes the views of both strips so the in-page and pinned tabs are restyled
                    // together, then reloads the newly shown page.
                    onClick(tvRecommend);
                    onClick(tvRecommendSecond);
                    tuijianFragment.loadData();
                } else {
                    onClick(tvCollect);
                    onClick(tvCollectSecond);
                    guanZhuFragment.reload();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Only pull-down is used; there is no load-more at this level.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnMultiPurposeListener(new SimpleMultiPurposeListener() {
            @Override
            public void onHeaderPulling(RefreshHeader header, float headerPullingPercent, int offset, int bottomHeaderHeight, int extendHeight) {
                pullOffset = offset / 2;
                // The toolbar fades as the header is pulled: 40% pulled gives alpha 0.6, and
                // anything at or past 100% is clamped to alpha 0.
                toolbar.setAlpha(1 - Math.min(headerPullingPercent, 1f));
            }

            @Override
            public void onHeaderReleasing(RefreshHeader header, float headerReleasingPercent, int offset, int bottomHeaderHeight, int extendHeight) {
                pullOffset = offset / 2;
                toolbar.setAlpha(1 - Math.min(headerReleasingPercent, 1f));
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Reloads for the current tab. The homeData observer then reloads the matching
                // child page, and closeLoading stops the header.
                mViewModel.loadHomeData(tabType);
            }
        });
    }

    /**
     * Each branch selects its page, sets tabType and restyles only its own pair of labels. The
     * chosen label gets its text, a rounded-rectangle background and wider padding. The other
     * label loses its text, gets the circle background and has its drawable padding cleared.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_recommend_cp) {
            viewPager.setCurrentItem(0);
            tabType = 1;
            tvRecommend.setText("精选");
            tvCollect.setText("");
            tvRecommend.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_rectangle_radius_bg));
            tvCollect.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_circle_bg));
            // Padding values are raw pixels, not dp.
            tvRecommend.setPadding(20, 10, 20, 10);
            tvCollect.setPadding(10, 10, 10, 10);
            tvCollect.setCompoundDrawablePadding(0);
            tvRecommend.setCompoundDrawablePadding(10);
        } else if (view.getId() == R.id.tv_collect_cp) {
            tabType = 2;
            viewPager.setCurrentItem(1);
            tvRecommend.setText("");
            tvCollect.setText("关注");
            tvRecommend.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_circle_bg));
            tvCollect.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_rectangle_radius_bg));
            tvCollect.setPadding(20, 10, 20, 10);
            tvRecommend.setPadding(10, 10, 10, 10);
            tvRecommend.setCompoundDrawablePadding(0);
            tvCollect.setCompoundDrawablePadding(10);
        } else if (view.getId() == R.id.tv_recommend_cp_second) {
            tabType = 1;
            viewPager.setCurrentItem(0);
            tvRecommendSecond.setText("精选");
            tvCollectSecond.setText("");
            tvRecommendSecond.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_rectangle_radius_bg));
            tvCollectSecond.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_circle_bg));
            tvRecommendSecond.setPadding(20, 10, 20, 10);
            tvCollectSecond.setPadding(10, 10, 10, 10);
            tvCollectSecond.setCompoundDrawablePadding(0);
            tvRecommendSecond.setCompoundDrawablePadding(10);
        } else if (view.getId() == R.id.tv_collect_cp_second) {
            tabType = 2;
            viewPager.setCurrentItem(1);
            tvRecommendSecond.setText("");
            tvCollectSecond.setText("关注");
            tvRecommendSecond.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_circle_bg));
            tvCollectSecond.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_rectangle_radius_bg));
            tvCollectSecond.setPadding(20, 10, 20, 10);
            tvRecommendSecond.setPadding(10, 10, 10, 10);
            tvRecommendSecond.setCompoundDrawablePadding(0);
            tvCollectSecond.setCompoundDrawablePadding(10);
        }
    }

    /**
     * Sizes the pager to fill the screen below the toolbar and the tab strip, plus 1px. For
     * example, 1920 - 168 - 120 + 1 = 1633px.
     */
    private void layoutViewPager() {
        toolbarHeight = toolbar.getHeight();
        ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
        int showIndicatorHeight = toolbarHeight;
        layoutParams.height = AppVersionUtil.getScreenHeight(mContext) - showIndicatorHeight - indicatorLayout.getHeight() + 1;
        viewPager.setLayoutParams(layoutParams);
    }

    /**
     * Serves the fixed list of pages built by getFragments; a null list reports zero pages.
     */
    public class ComFragmentAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        public ComFragmentAdapter(FragmentManager fm, List<Fragment> fList) {
            super(fm);
            fragments = fList;
        }

        @Override
        public int getCount() {
            return fragments != null ? fragments.size() : 0;
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }
    }
}
