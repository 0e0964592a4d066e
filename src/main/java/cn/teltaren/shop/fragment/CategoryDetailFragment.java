/*
 * Shows the products of one category page by page in a pull-to-refresh scroll view that wraps a
 * RecyclerView, with loads done through ShopViewModel. categoryId comes from setArguments and
 * listener from setListener; both must be set before initView, because the first load and the
 * adapter use them there. One productList observer handles every reply, and the shared refreshMode
 * field decides whether a reply replaces the list or extends it. Cart add and remove events only
 * set a flag, and the list is reloaded from page 1 at the next onFragmentResume.
 */
package cn.teltaren.shop.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ScrollView;
import android.widget.Toast;

import app.ui.dialog.ProgressDialogHelper;

import cn.teltaren.shop.adapter.ProductListAdapter;
import cn.teltaren.shop.listener.OnProductActionListener;
import cn.teltaren.shop.model.Product;
import cn.teltaren.shop.viewmodel.ShopViewModel;
import cn.teltaren.ssp.base.LifecycleFragment;
import cn.teltaren.ssp.event.LifeDataBus;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;
import cn.teltaren.widget.pulltorefresh.PullToRefreshScrollView;

import cn.teltaren.xxt.R;

import java.util.ArrayList;
import java.util.List;

public class CategoryDetailFragment extends LifecycleFragment<ShopViewModel> {

    private PullToRefreshScrollView scrollView;
    private ProductListAdapter adapter;
    private long categoryId;
    /* 1 下拉刷新，2 上拉加载更多 */
    private int refreshMode = 1;

    /**
     * The last page actually shown; pull-up asks for the next page, and only the observer advances
     * this.
     */
    public int pageIndex = 1;
    public static final String TAG = "CategoryDetailFragment";

    /**
     * On a refresh the field points to the list the view model delivered, and getProducts returns
     * this same live list.
     */
    private List<Product> products = new ArrayList<>();
    /**
     * Read only once, when the adapter is built in initView.
     */
    private OnProductActionListener listener;

    /* 购物车列表数据是否已经改变 */
    private Boolean cartChanged = false;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_category_detail;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        scrollView = (PullToRefreshScrollView) findView(R.id.refresh_view);
        ScrollView realScrollView = scrollView.getRefreshableView();
        // BOTH enables pull-down refresh and pull-up loading.
        scrollView.setMode(PullToRefreshBase.Mode.BOTH);
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                pageIndex = 1;
                refreshMode = 1;
                mViewModel.loadProducts(String.valueOf(categoryId), pageIndex);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                refreshMode = 2;
                // For example, with pageIndex 2 this asks for page 3; pageIndex becomes 3 only if
                // that page has items.
                mViewModel.loadProducts(String.valueOf(categoryId), pageIndex + 1);
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // Built in code and added as the ScrollView's only child, since a ScrollView takes a
        // single direct child.
        RecyclerView recyclerView = new RecyclerView(getActivity());
        recyclerView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ProductListAdapter(getActivity(), listener);
        recyclerView.setAdapter(adapter);
        realScrollView.addView(recyclerView);

        initData();
    }


    private void initData() {
        ProgressDialogHelper.showProgressRes(mActivity, R.string.load_ing);
        mViewModel.loadProducts(String.valueOf(categoryId), pageIndex);
        // Registered once; it also handles the reloads triggered by pulls and by resume.
        mViewModel.productList.observe(this, newProducts -> {
            scrollView.onRefreshComplete();
            // In replace mode the old list object is emptied, and then the field points to the
            // delivered list.
            if (refreshMode == 1) {
                if (products != null) {
                    products.clear();
                }
                products = newProducts;
            } else {
                // An empty or null next page shows a toast and leaves pageIndex unchanged.
                if (newProducts == null || newProducts.size() == 0) {
                    Toast.makeText(getActivity(), "没有更多数据了", Toast.LENGTH_LONG).show();
                } else {
                    pageIndex++;
                    products.addAll(newProducts);
                }
            }
            // The adapter always gets the whole current list, not just the new page.
            adapter.refreshAll(products);
        });

        /* 移除购物车 */
        LifeDataBus.getInstance().with("REMOVE_CART", Bundle.class).observe(this, bundle -> {
            // Only marks the list as stale; the reload waits for onFragmentResume.
            cartChanged = true;
        });

        /* 添加购物车 */
        LifeDataBus.getInstance().with("ADD_CART", Bundle.class).observe(this, bundle -> {
            cartChanged = true;
        });
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Reloads page 1 in replace mode, then clears the flag so the next resume does not reload
        // again.
        if (cartChanged) {
            pageIndex = 1;
            refreshMode = 1;
            ProgressDialogHelper.showProgressRes(mActivity, R.string.load_ing);
            mViewModel.loadProducts(String.valueOf(categoryId), pageIndex);
            cartChanged = false;
        }
    }

    @Override
    public void setArguments(@Nullable Bundle args) {
        super.setArguments(args);
        if (args != null) {
            // getLong gives 0 when the key is absent, and categoryId stays 0 when args is null.
            categoryId = args.getLong("categoryId");
        }
    }

    /**
     * 更新购物车按钮状态
     */
    public void updateAddCart(int position, int isAddCart) {
        // position must be a valid index into products; the product is changed in place and only
        // its row's button is redrawn.
        Product product = products.get(position);
        product.setIsAddCart(isAddCart);
        products.set(position, product);
        adapter.refreshAddCartButton(position);
    }

    public void setListener(OnProductActionListener listener) {
        this.listener = listener;
    }

    public List<Product> getProducts() {
        return products;
    }

}
