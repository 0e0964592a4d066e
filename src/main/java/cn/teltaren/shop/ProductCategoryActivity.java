/*
 * Shows a tab list of categories beside one CategoryDetailFragment per category, plus a cart bar
 * listing the products that the view model reports as in the cart. The categories and the start
 * index come from the intent. initComponent fills the fragment slots, loads the cart, and listens
 * on LifeDataBus for CLEAR_CART, ADD_CART and REMOVE_CART, so the cart list, the shown fragment's
 * cart markers and the totals change together. Each cart product carries an isChecked flag of 1 or
 * 0, set by the select-all box and by per-product changes, and updateTotal sums the checked prices
 * into both total views. Either payment button passes the checked products to OpenBusinessActivity
 * under "java_bean_list".
 */
package cn.teltaren.shop;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import app.navigation.IntentHelper;
import app.ui.dialog.ToastUtil;

import cn.teltaren.shop.adapter.CategoryAdapter2;
import cn.teltaren.shop.fragment.CategoryDetailFragment;
import cn.teltaren.shop.listener.OnCountChangeListener;
import cn.teltaren.shop.listener.OnProductActionListener;
import cn.teltaren.shop.model.Category;
import cn.teltaren.shop.model.Product;
import cn.teltaren.shop.viewmodel.ShopViewModel;
import cn.teltaren.shop.widget.layoutmanager.BottomSheetManager;
import cn.teltaren.ssp.base.LifecycleActivity;
import cn.teltaren.ssp.event.LifeDataBus;

import cn.teltaren.xxt.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ProductCategoryActivity extends LifecycleActivity<ShopViewModel>
        implements OnCountChangeListener, OnProductActionListener {

    /**
     * 购物车状态标记：0 移除，1 加入
     */
    public static final int[] cartFlags = new int[]{0, 1};

    /**
     * Index of the category whose fragment is showing; starts from the intent's "index" extra.
     */
    private int currentIndex;
    private TextView totalCostView;
    private TextView bottomTotalView;
    private CheckBox selectAllBox;
    private CategoryAdapter2 categoryAdapter;
    private List<Category> categories;


    /**
     * One slot per category, filled in initComponent with a restored fragment or null, and set by
     * selectCategory the first time a category is shown; slot i belongs to category i and to the
     * tag "category_" + i.
     */
    private final List<CategoryDetailFragment> fragments = new ArrayList<>();
    private BottomSheetManager bottomSheetManager;
    private FragmentManager fragmentManager;
    private CategoryDetailFragment currentFragment;
    private long categoryId;
    /**
     * When true, a change of the select-all box is applied to every product. addToCart sets it to
     * false before unchecking the box, so that this one change only refreshes the total, and the
     * listener then sets it back to true.
     */
    private boolean ignoreCheckChange = true;

    /**
     * Cart contents shown in the bottom sheet; replaced by the view model's list when carts
     * arrive, and edited in place by the ADD_CART and REMOVE_CART observers.
     */
    private List<Product> products = new ArrayList<>();

    public ProductCategoryActivity() {
        this.fragmentManager = getSupportFragmentManager();
    }

    /**
     * Wires the cart bar: the select-all box, the clear button, the sheet toggle and the two
     * payment buttons. findWidgets calls it, so bottomSheetManager, selectAllBox and
     * bottomTotalView exist before initComponent attaches observers that use them.
     */
    @SuppressLint("DefaultLocale")
    private void bindViews() {
        totalCostView = findViewById(R.id.total_cost);
        LinearLayoutCompat bottomSheet = (LinearLayoutCompat) findView(R.id.bottomSheet);
        bottomSheetManager = new BottomSheetManager(this, this);
        selectAllBox = bottomSheetManager.getSelectAllBox();
        selectAllBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // e.g. with three products in the cart, checking the box sets all three to 1, the
            // sheet redraws, and the total becomes their summed price.
            if (ignoreCheckChange) {
                for (Product product : products) {
                    product.setIsChecked(isChecked ? 1 : 0);
                }

                bottomSheetManager.notifyDataChanged();
                updateTotal();
            } else {
                updateTotal();
                ignoreCheckChange = true;
            }
        });

        // Clearing is handed to the view model; this activity's own cart state changes only
        // through the observers set up in initComponent.
        bottomSheetManager.getClearButton().setOnClickListener(v -> mViewModel.clearCart());

        bottomSheet.setOnClickListener(v -> {
            // The sheet does not open while the cart is empty.
            if (products.size() == 0) return;
            bottomSheetManager.toggle(bottomSheet);
        });


        findViewById(R.id.payment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Collects the products whose isChecked is 1; with none a toast asks the user to
                // choose, otherwise they go to OpenBusinessActivity, which starts with the first
                // of them selected.
                ArrayList<Product> selectedProducts = new ArrayList<>();
                for (Product product : products) {

                    if (product.getIsChecked() == 1) {
                        selectedProducts.add(product);
                    }

                }
                if (selectedProducts.size() == 0) {
                    ToastUtil.showToast(mContext, "请选择需要订购产品");
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("java_bean_list", selectedProducts);
                    IntentHelper.startActivityWithBundleFromContext(mContext, OpenBusinessActivity.class, bundle);
                }
            }
        });
        // Same selection and hand-off as the payment button above, for the button inside the
        // bottom sheet.
        bottomSheetManager.getPaymentButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<Product> selectedProducts = new ArrayList<>();
                for (Product product : products) {

                    if (product.getIsChecked() == 1) {
                        selectedProducts.add(product);
                    }

                }
                if (selectedProducts.size() == 0) {
                    ToastUtil.showToast(mContext, "请选择需要订购产品");
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("java_bean_list", selectedProducts);
                    IntentHelper.startActivityWithBundleFromContext(mContext, OpenBusinessActivity.class, bundle);
                }
            }
        });


        bottomTotalView = bottomSheetManager.getBottomTotalView();
    }

    /**
     * Hides every existing fragment in one transaction, then either creates the fragment for index
     * (with its categoryId argument, this as listener, and the tag "category_" + index so
     * initComponent can find it after recreation) or shows the one already made. currentFragment
     * is updated either way. fragments must already hold a slot for index, or get and set throw.
     * commitAllowingStateLoss lets the commit go through even after the activity's state has been
     * saved.
     */
    public void selectCategory(int index) {

        // 切换到指定分类，按需创建并展示对应的 Fragment
        categoryId = categories.get(index).getCategoryId();

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        hideAllFragments(transaction);

        this.currentIndex = index;
        if (fragments.get(index) == null) {
            CategoryDetailFragment fragment = new CategoryDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putLong("categoryId", categoryId);
            fragment.setArguments(bundle);
            fragment.setListener(this);
            fragments.set(index, fragment);
            transaction.add(R.id.container, fragment, "category_" + index);
            currentFragment = fragment;
        } else {
            currentFragment = fragments.get(index);
            transaction.show(fragments.get(index));
        }
        transaction.commitAllowingStateLoss();

    }

    @Override
    protected void findWidgets() {
        // Needs a non-empty category list and an in-range index, since
        // categories.get(currentIndex) is read at once.
        categories = getIntent().getParcelableArrayListExtra("category");

        currentIndex = getIntent().getIntExtra("index", 0);
        categoryId = categories.get(currentIndex).getCategoryId();
        normalTitleBar("分类");

        //分类列表
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        categoryAdapter = new CategoryAdapter2(this);
        categoryAdapter.setSelectedIndex(currentIndex);
        RecyclerView categoryTabs = (RecyclerView) findViewById(R.id.category_tab);
        categoryTabs.setLayoutManager(layoutManager);
        categoryTabs.setAdapter(categoryAdapter);

        // Run last, so the cart views are bound before initComponent registers observers that call
        // updateTotal.
        bindViews();
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_product_category;
    }


    @Override
    protected void initComponent() {

        // The tabs are filled before the fragment slots and the first selectCategory call.
        categoryAdapter.refresh(categories);
        // Fills one slot per category, with the restored fragment or null, so fragments.get and
        // fragments.set in selectCategory stay in range.
        for (int i = 0; i < categories.size(); i++) {
            CategoryDetailFragment restored =
                    (CategoryDetailFragment) fragmentManager.findFragmentByTag("category_" + i);
            if (restored != null) {
                restored.setListener(this);
            }
            // Since i always equals the list's current size, add(i, ...) appends, leaving exactly
            // one slot per category.
            fragments.add(i, restored);
        }

        mViewModel.loadCarts();
        // Each cart update replaces the list and checks every product, so the total covers the
        // whole cart; e.g. two products priced 5 and 8 show ￥13.00. A null product list leaves the
        // previous cart in place.
        mViewModel.carts.observe(this, carts -> {
            if (carts.getCpList() != null) {
                products = carts.getCpList();
                for (Product product : products) {
                    product.setIsChecked(1);
                }
                selectAllBox.setChecked(true);
                bottomSheetManager.setProducts(products);
                updateTotal();

            }
        });

        // For each cart product, buy finds its row in the current fragment and asks the view model
        // to remove it, so the fragment's cart markers follow the cleared cart.
        LifeDataBus.getInstance().with("CLEAR_CART", Boolean.class).observe(this, removed -> {
            for (Product product : products) {
                //把fragment列表中己加入购物车的商品同步移除
                buy(product);
            }
        });

        // The bundle carries the product's row position in the current fragment and the product.
        // The row is marked with cartFlags[1], and the product joins the cart already checked, so
        // the total includes it at once.
        LifeDataBus.getInstance().with("ADD_CART", Bundle.class).observe(this, bundle -> {
            if (bundle != null) {
                int position = bundle.getInt("position");
                currentFragment.updateAddCart(position, cartFlags[1]);
                Product product = bundle.getParcelable("product");
                product.setIsChecked(1);
                products.add(product);
                bottomSheetManager.setProducts(products);
                updateTotal();
            }
        });

        // A position of -1 means buy found no matching row in the current fragment, so only the
        // cart list changes. The sheet closes once the cart becomes empty.
        LifeDataBus.getInstance().with("REMOVE_CART", Bundle.class).observe(this, bundle -> {
            if (bundle != null) {
                int position = bundle.getInt("position");
                if (position != -1) {
                    currentFragment.updateAddCart(position, cartFlags[0]);
                }
                Product product = bundle.getParcelable("product");
                // remove compares with the Product's equals, so it drops the first equal entry, if
                // there is one.
                products.remove(product);
                updateTotal();
                if (products.size() == 0) {
                    bottomSheetManager.dismiss();
                }
            }
        });

        // Runs last, after fragments holds a slot for every category.
        selectCategory(currentIndex);

    }


    /**
     * Shows the back control, hides the two right-hand title items, and sets the title text.
     */
    @Override
    protected void normalTitleBar(String title_content) {
        title.setText(title_content);
        tv_public_back.setVisibility(View.VISIBLE);
        iv_right2.setVisibility(View.GONE);
        tv_right1.setVisibility(View.GONE);

    }

    /**
     * Adds up cpPrice over the given products, whether checked or not.
     */
    private float sumPrice(Set<Product> products) {
        float price = 0;
        for (Product product : products) {
            price += product.getCpPrice();
        }
        return price;
    }

    /**
     * Switches the shown category to index.
     */
    @Override
    public void changeCount(int index) {
        selectCategory(index);
    }

    /**
     * 查找商品在当前分类列表中的位置（找不到为 -1）并从购物车移除
     */
    @Override
    public void buy(Product product) {
        // Compares cpId with each product in the current fragment; e.g. a match on the third row
        // gives position 2. If nothing matches, -1 is passed on, and the REMOVE_CART observer then
        // leaves the fragment's markers untouched.
        int position = -1;

        for (int i = 0; i < currentFragment.getProducts().size(); i++) {
            if (product.getCpId() == currentFragment.getProducts().get(i).getCpId()) {
                position = i;
                break;
            }
        }
        mViewModel.removeFromCart(position, product);


    }

    @Override
    public void removeItem(int position) {
        // Takes the product at position in the current fragment and asks the view model to put it
        // in the cart, passing the position along so the row can be marked later.
        Product product = currentFragment.getProducts().get(position);
        mViewModel.addToCart(position, product);
    }

    /**
     * 同步商品选中状态并更新全选框
     */
    @Override
    public void addToCart(Product product) {

        // Copies the changed product's isChecked onto the cart entry with the same cpId, while
        // counting the checked entries; e.g. 3 of 3 checked turns select-all on, and 2 of 3 turns
        // it off. With an empty cart both counts are 0, so the all-checked branch is taken.
        int checkCount = 0;
        for (Product product1 : products) {
            if (product.getCpId() == product1.getCpId()) {
                product1.setIsChecked(product.getIsChecked());
            }
            if (product1.getIsChecked() == 1) {
                checkCount++;
            }
        }
        //商品已全部选中
        if (checkCount == products.size()) {
            // With the flag true, if the box flips to checked, the listener sets every product to
            // 1 (they already are) and refreshes the total.
            ignoreCheckChange = true;
            selectAllBox.setChecked(true);
        } else {
            // With the flag false, unchecking the box only refreshes the total instead of clearing
            // every product. If the box is already unchecked, setChecked(false) fires no change,
            // so the total is refreshed and the flag reset here.
            ignoreCheckChange = false;
            if (!selectAllBox.isChecked()) {
                updateTotal();
                ignoreCheckChange = true;
            }
            selectAllBox.setChecked(false);
        }
    }

    @SuppressLint("DefaultLocale")
    public void updateTotal() {
        // Only checked products count. A positive total is drawn in red after a grey label, while
        // zero is drawn all in grey; e.g. 12.5 shows ￥12.50. The same text goes to both the page
        // and the sheet total.
        float price = 0.0F;
        for (Product product : products) {
            if (product.getIsChecked() == 1) {
                price += product.getCpPrice();
            }
        }
        String totalFormat;
        if (price > 0) {
            totalFormat = "<font color='#666666'>合计：</font><font color='#FF0029'>￥%.2f</font>";

        } else {
            totalFormat = "<font color='#666666'>合计：￥%.2f</font>";
        }
        totalCostView.setText(Html.fromHtml(String.format(totalFormat, price)));
        bottomTotalView.setText(Html.fromHtml(String.format(totalFormat, price)));
    }


    /**
     * Adds a hide for each fragment created so far, skipping null slots; the caller commits the
     * transaction.
     */
    public void hideAllFragments(FragmentTransaction transaction) {

        for (int i = 0; i < fragments.size(); i++) {
            if (fragments.get(i) != null) {
                transaction.hide(fragments.get(i));
            }
        }

    }


}
