/*
 * Builds the shop tab: one scrolling page with a category grid and two paged recommendation rows,
 * all filled from ShopViewModel LiveData. initView finds the widgets inside the inflated
 * include_shop layout and then calls initData. initData starts both loads, registers three
 * observers and wires each RecyclerView to its adapter and layout manager. The category and
 * product observers push data into the adapters, while the messageResult observer turns a server
 * reply into one navigation step: a browser page, launching an installed package, or an APK
 * download.
 */
package cn.teltaren.shop.fragment;

import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import app.common.PermissionHelper;
import app.navigation.IntentHelper;
import common.app.base.util.json.JsonParser;

import cn.teltaren.shop.adapter.CategoryAdapter;
import cn.teltaren.shop.adapter.ShopRecommendAdapter;
import cn.teltaren.shop.model.Category;
import cn.teltaren.shop.model.ProductData;
import cn.teltaren.shop.viewmodel.ShopViewModel;
import cn.teltaren.shop.widget.layoutmanager.PagerGridLayoutManager;
import cn.teltaren.shop.widget.layoutmanager.PagerSnapHelper;
import cn.teltaren.ssp.base.LifecycleFragment;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;
import cn.teltaren.widget.pulltorefresh.PullToRefreshScrollView;
import cn.teltaren.xxt.service.APKDownloadService;
import cn.teltaren.xxt.ui.BrowserActivity;

import cn.teltaren.xxt.R;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ShopFragment extends LifecycleFragment<ShopViewModel> {
    public static final String TAG = "ShopFragment";

    private PullToRefreshScrollView refreshView;
    private RecyclerView categoryRecyclerView;
    private CategoryAdapter categoryAdapter;
    private TextView guessTitle;
    private RecyclerView guessRecyclerView;
    private TextView usedTitle;
    private RecyclerView usedRecyclerView;
    private ShopRecommendAdapter guessAdapter;
    private ShopRecommendAdapter usedAdapter;
    /**
     * Holds the last ProductData delivered by the productData observer, which overwrites it on
     * every change; it stays null until the first delivery.
     */
    public ProductData productData;

    /**
     * Needs the three RecyclerViews already assigned by initView. The observers use adapters
     * created further down in this method; LiveData calls an observer only while this fragment is
     * at least started.
     */
    private void initData() {
        mViewModel.loadCategories();
        mViewModel.loadProductData();
        mViewModel.categories.observe(this, new Observer<List<Category>>() {
            @Override
            public void onChanged(@Nullable List<Category> categories) {
                if (categories.size() == 0) {
                    categoryRecyclerView.setVisibility(View.GONE);
                } else {
                    // Caps the grid at ten cells. With 12 categories, indices 0 to 8 are kept and
                    // an extra entry labelled 更多 is appended, giving two full rows of the
                    // five-column grid. That extra entry reuses the first category's id. Exactly
                    // nine categories are shown unchanged.
                    if (categories.size() > 9) {
                        // The sublist is copied into a new ArrayList so that appending the extra
                        // entry does not write through to the list held by the LiveData.
                        List<Category> center = new ArrayList<>(categories.subList(0, 9));
                        Category category = new Category();
                        category.setCategoryId(categories.get(0).getCategoryId());
                        category.setCategoryName("更多");
                        center.add(category);
                        categoryAdapter.refresh(center);
                    } else {
                        categoryAdapter.refresh(categories);
                    }
                    categoryRecyclerView.setVisibility(View.VISIBLE);
                }
            }
        });
        mViewModel.productData.observe(this, new Observer<ProductData>() {
            @Override
            public void onChanged(@Nullable ProductData productData) {
                ShopFragment.this.productData = productData;
                // Only the first two product lists are used: index 0 fills the guess row and index
                // 1 fills the used row. With a single list the used row keeps what it showed
                // before, and any further lists are ignored.
                if (ShopFragment.this.productData.getProductList() != null) {
                    int size = productData.getProductList().size();
                    if (size > 0) {
                        guessTitle.setText(productData.getProductList().get(0).getName());
                        guessAdapter.refresh(productData.getProductList().get(0).getItemList());
                    }
					if (size > 1) {
						usedTitle.setText(productData.getProductList().get(1).getName());
						usedAdapter.refresh(productData.getProductList().get(1).getItemList());
					}
                }
            }
        });

        mViewModel.messageResult.observe(this, new Observer<JSONObject>() {
            @Override
            public void onChanged(@Nullable JSONObject jsonObject) {

                //判断规则
                //不是.apk文件，不用下载，使用webview跳转
                //使用包名检测设备是否安装
                // 1.安装的跳过intent模式跳转，2.没有安装的，判断是否需要下载，如果不需要直接跳转，如果需要下载，使用下载service

                int status = JsonParser.getInt(jsonObject, "status");
                // With status 1 the reply is handled through cpUrl alone, and an empty cpUrl ends
                // handling with no navigation. Any other status falls through to the package and
                // download path below.
                if (status == 1) {
                    String url = JsonParser.getString(jsonObject, "cpUrl");
                    if (!TextUtils.isEmpty(url)) {
                        Intent intent = new Intent(getActivity(), BrowserActivity.class);
                        intent.putExtra("url", url);
                        startActivity(intent);
                    }
                    return;
                }

                String url = JsonParser.getString(jsonObject, "downloadUrl");
                String token = JsonParser.getString(jsonObject, "token");
                String packageName = JsonParser.getString(jsonObject, "packageName");

                // An installed package is launched directly with the token, so no permission is
                // requested and nothing is downloaded.
                if (IntentHelper.isPackageInstalled(getActivity(), packageName)) {
                    IntentHelper.launchPackage(getActivity(), packageName, token);
                    return;
                }

                // When the helper returns false, this reply leads to no navigation at all.
                if (PermissionHelper.requestStoragePermission(getActivity(), 0xc9)) {
                    // A URL ending in .apk goes to APKDownloadService with from set to 1, and any
                    // other URL opens in BrowserActivity. For example, a URL ending in /app.apk
                    // starts the service, while one ending in .html opens the browser.
                    if (url.endsWith(".apk")) {
                        Intent intent = new Intent(getActivity(), APKDownloadService.class);
                        intent.putExtra("downloadUrl", url);
                        intent.putExtra("from", 1);
                        getActivity().startService(intent);
                        return;
                    }
                    Intent intent = new Intent(getActivity(), BrowserActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
            }
        });

        categoryAdapter = new CategoryAdapter(getActivity());
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 5);
        categoryRecyclerView.setLayoutManager(layoutManager);
        categoryRecyclerView.setAdapter(categoryAdapter);

        // Each paged row gets its own layout manager and snap helper, because a RecyclerView
        // layout manager can be attached to only one RecyclerView at a time.
        PagerGridLayoutManager guessLayoutManager = new PagerGridLayoutManager(2, 1, 1);
        PagerSnapHelper guessSnapHelper = new PagerSnapHelper();
        guessSnapHelper.attachToRecyclerView(guessRecyclerView);
        guessAdapter = new ShopRecommendAdapter(mViewModel, getActivity());
        guessRecyclerView.setLayoutManager(guessLayoutManager);
        guessRecyclerView.setAdapter(guessAdapter);

        PagerGridLayoutManager usedLayoutManager = new PagerGridLayoutManager(2, 1, 1);
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(usedRecyclerView);
        usedAdapter = new ShopRecommendAdapter(mViewModel, getActivity());
        usedRecyclerView.setLayoutManager(usedLayoutManager);
        usedRecyclerView.setAdapter(usedAdapter);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_shop;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Hides the back, close and both right-side controls of the title bar, leaving only the
        // title text.
        Toolbar relativeLayout = (Toolbar) findView(R.id.titleLayout);
        TextView tvPublicBack = (TextView) relativeLayout.findViewById(R.id.tv_public_back);
        TextView tv_common_title = (TextView) relativeLayout.findViewById(R.id.tv_common_title);
        TextView tv_close_h5 = (TextView) relativeLayout.findViewById(R.id.tv_close_h5);
        TextView tv_common_right1 = (TextView) relativeLayout.findViewById(R.id.tv_common_right1);
        ImageView iv_common_right2 = (ImageView) relativeLayout.findViewById(R.id.iv_common_right2);
        tvPublicBack.setVisibility(View.GONE);
        tv_close_h5.setVisibility(View.GONE);
        iv_common_right2.setVisibility(View.GONE);
        tv_common_right1.setVisibility(View.GONE);
        tv_common_title.setText("商城");
        refreshView = (PullToRefreshScrollView) findView(R.id.refresh_view);
        // Pull-to-refresh is turned off, so the widget serves only as the scrolling container for
        // the shop content.
        refreshView.setMode(PullToRefreshBase.Mode.DISABLED);
        ScrollView shopScrollView = refreshView.getRefreshableView();
        // Inflated with a null parent, so layout params on the root of include_shop are not
        // applied. Its widgets are looked up before it is added as the ScrollView's one allowed
        // direct child.
        ConstraintLayout shopListView = (ConstraintLayout) LayoutInflater.from(getActivity()).inflate(R.layout.include_shop, null);

        categoryRecyclerView = (RecyclerView) shopListView.findViewById(R.id.category_recyclerView);
        guessTitle = (TextView) shopListView.findViewById(R.id.guess);
        guessRecyclerView = (RecyclerView) shopListView.findViewById(R.id.guess_recyclerView);
        usedTitle = (TextView) shopListView.findViewById(R.id.all_used);
        usedRecyclerView = (RecyclerView) shopListView.findViewById(R.id.used_recyclerView);

        shopScrollView.addView(shopListView);
        initData();
    }
}
