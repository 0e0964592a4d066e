/*
 * Shows a list of categories beside a product list inside a pull-to-refresh scroll view, which
 * supports pull-down refresh and pull-up paging. initView finds the views, builds both adapters
 * and the toolbar, then calls initComponent. initComponent starts the category load and observes
 * the categories and products. Picking a category, either the first one on arrival or through
 * changeCount from CategoryAdapter2, resets paging and requests page 1. pageMode, set before each
 * request, tells the product observer whether to replace or append; pageNo and pageMode are
 * static, so all instances share them.
 */
package cn.teltaren.shop.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import app.navigation.ActivityNames;
import app.navigation.ActivityNavigator;
import app.ui.dialog.ProgressDialogHelper;
import app.ui.dialog.ToastUtil;

import cn.teltaren.shop.ProductDetailsActivityNew;
import cn.teltaren.shop.adapter.CategoryAdapter2;
import cn.teltaren.shop.listener.OnCountChangeListener;
import cn.teltaren.shop.model.Category;
import cn.teltaren.shop.model.Product;
import cn.teltaren.shop.viewmodel.ShopViewModel;
import cn.teltaren.ssp.base.BaseViewHolder;
import cn.teltaren.ssp.base.ItemClickAdapter;
import cn.teltaren.ssp.base.LifecycleFragment;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;
import cn.teltaren.widget.pulltorefresh.PullToRefreshScrollView;
import cn.teltaren.xxt.ui.BaseApplication;

import cn.teltaren.xxt.R;

import java.util.ArrayList;
import java.util.List;

public class ProductCategoryFragment extends LifecycleFragment<ShopViewModel> implements OnCountChangeListener {

    public static final String TAG = "ProductCategoryFragment";
    private RecyclerView productRecycler;
    private ProductAdapter productAdapter;
    private List<Product> products = new ArrayList<>();
    private PullToRefreshScrollView refreshView;
    /**
     * The last page that produced items. It is reset to 1 on refresh or category change and only
     * increases when a load-more returns items.
     */
    public static int pageNo = 1; // 当前加载的页码数
    private static int pageMode = 1; // 刷新模式 1-刷新 2-分页加载

    private CategoryAdapter2 categoryAdapter;
    private List<Category> categories;
    // 选中的分类下标
    private int selectedTab = 0;
    /**
     * Sent as a string with every product request.
     */
    private long categoryId = 0; // 当前分类的 id





    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_product_category;
    }

    /**
     * Called at the end of initView, because it needs productRecycler, refreshView and
     * categoryAdapter to exist.
     */
    protected void initComponent() {
        productAdapter = new ProductAdapter(mActivity, products);
        productRecycler.setAdapter(productAdapter);
        ProgressDialogHelper.showProgressRes(mActivity, R.string.load_ing);
        mViewModel.loadCategories();
        mViewModel.categories.observe(this, categoryList -> {
            // A null result is treated as an empty list. Only a non-empty list selects its first
            // category automatically.
            categories = categoryList == null ? new ArrayList<>() : categoryList;
            categoryAdapter.refresh(categories);
            if (!categories.isEmpty()) {
                loadCategory(0);
            }
        } );
        mViewModel.productList.observe(this, productList -> {
            // The pull animation is ended first, whichever mode the request used.
            refreshView.onRefreshComplete();
            if (pageMode == 1) { // 刷新
                // 下拉刷新
                if (products != null) {
                    // Refresh mode replaces the whole list with the new page.
                    products.clear();
                }
                products.addAll(productList);
            } else { // 上拉加载
                // Example: pageNo is 1 and a pull-up asks for page 2. With ten items returned,
                // they are appended and pageNo becomes 2. With none returned, a toast appears and
                // pageNo stays 1, so the next pull asks for page 2 again.
                if (productList == null || productList.size() == 0) {
                    ToastUtil.showToast(getActivity(), "没有更多数据了");
                } else {
                    pageNo++;
                    products.addAll(productList);
                }
            }
                // The same list instance is passed back, and setList triggers
                // notifyDataSetChanged.
                productAdapter.setList(products);
        });
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        refreshView = findView(R.id.refresh_view);
        ScrollView scrollView = refreshView.getRefreshableView();
        // BOTH enables pull-down refresh and pull-up loading.
        refreshView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                pageNo = 1;
                pageMode = 1;
                mViewModel.loadProducts(String.valueOf(categoryId), pageNo);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                pageMode = 2;
                // Asks for the next page without changing pageNo; the observer advances it only
                // when items come back.
                mViewModel.loadProducts(String.valueOf(categoryId), pageNo + 1);
            }
        });

        productRecycler = findView(R.id.recycler_view);
        productRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));

        // The category list uses the default vertical orientation.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        categoryAdapter = new CategoryAdapter2(this);
        // Category 0 is highlighted first, matching loadCategory(0) in the categories observer.
        categoryAdapter.setSelectedIndex(selectedTab);
        RecyclerView categoryRecycler = rootView.findViewById(R.id.category_tab);
        categoryRecycler.setLayoutManager(layoutManager);
        categoryRecycler.setAdapter(categoryAdapter);

        initToolbar();

        initComponent();
    }

    /**
     * Hides the back, close and right-side toolbar controls, leaving only the title.
     */
    @SuppressLint("DefaultLocale")
    private void initToolbar() {
        Toolbar toolbar = findView(R.id.titleLayout);
        TextView backTv = (TextView) toolbar.findViewById(R.id.tv_public_back);
        TextView titleTv = (TextView) toolbar.findViewById(R.id.tv_common_title);
        TextView closeTv = toolbar.findViewById(R.id.tv_close_h5);
        TextView rightTv = toolbar.findViewById(R.id.tv_common_right1);
        ImageView rightIv = toolbar.findViewById(R.id.iv_common_right2);
        backTv.setVisibility(View.GONE);
        closeTv.setVisibility(View.GONE);
        rightIv.setVisibility(View.GONE);
        rightTv.setVisibility(View.GONE);
        titleTv.setText("分类");
    }

    /**
     * CategoryAdapter2 received this fragment as its listener at construction, so a category tap
     * arrives here with its position.
     */
    @Override
    public void changeCount(int position) {
        loadCategory(position);
    }

    /**
     * categories must already be filled and position must be a valid index in it.
     */
    public void loadCategory(int position) {
        ProgressDialogHelper.showProgressRes(mActivity, R.string.load_ing);
        categoryId = categories.get(position).getCategoryId();

        // 重设刷新
        pageNo = 1;
        // A category switch starts again from page 1 in replace mode, so products from the
        // previous category are cleared.
        pageMode = 1;
        mViewModel.loadProducts(String.valueOf(categoryId), pageNo);
    }

    /**
     * Holds a reference to the list it is given; setList swaps that reference and redraws every
     * row.
     */
    public class ProductAdapter extends ItemClickAdapter {

        protected Context context;
        private List<Product> products;

        public ProductAdapter(Context context, List<Product> products) {
            this.context = context;
            this.products = products;
        }

        @Override
        public int getItemCount() {
            return products == null ? 0 : products.size();
        }

        public void setList(List<Product> products) {
            this.products = products;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {

            Product product = products.get(position);
            holder.setText(R.id.product_name, product.getCpTitle());
            holder.setText(R.id.product_desc, product.getCpContent());
            holder.setImageView(R.id.product_icon, product.getCpImageUrl());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the current role's user id equals 112, the tap opens the login screen
                    // and returns without opening product details.
                    if (BaseApplication.getRole().getUserId() == 112) {
                        ActivityNavigator.startActivity(mActivity, ActivityNames.newsLoginActivity);
                        return;
                    }
                    Intent intent = new Intent(holder.itemView.getContext(), ProductDetailsActivityNew.class);
                    // The details screen receives the product's cp id under "productId".
                    intent.putExtra("productId", product.getCpId());
                    mActivity.startActivity(intent);
                }
            });
        }

        @NonNull
        @Override
        public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new BaseViewHolder(R.layout.item_category_product, parent);
        }
    }
}
