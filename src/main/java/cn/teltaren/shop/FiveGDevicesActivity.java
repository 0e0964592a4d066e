/*
 * Shows a paged product list for the category id taken from the intent. pageNum always holds the
 * next page to request: page 1 replaces the adapter contents and later pages are appended. Swipe
 * refresh resets pageNum to 1, and load more asks for the current pageNum. Cart events on the
 * LifeDataBus "OPERATES_CART" channel replace the matching product entry. The open button acts on
 * the products list that was handed to the adapter.
 */
package cn.teltaren.shop;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import app.common.AppConstants;
import app.ui.dialog.ProgressDialogHelper;
import app.ui.dialog.ToastUtil;
import app.navigation.IntentHelper;
import common.app.base.util.log.AppLogger;

import cn.teltaren.shop.adapter.ProductAdapter;
import cn.teltaren.shop.model.Product;
import cn.teltaren.shop.viewmodel.ShopViewModel;
import cn.teltaren.ssp.base.LifecycleActivity;
import cn.teltaren.ssp.event.LifeDataBus;
import cn.teltaren.widget.SuperSwipeRefreshLayout;
import cn.teltaren.xxt.baseadapter.DividerItemDecoration;
import cn.teltaren.xxt.ui.BrowserActivity;

import cn.teltaren.xxt.R;

import java.util.ArrayList;

public class FiveGDevicesActivity extends LifecycleActivity<ShopViewModel>
    implements View.OnClickListener {
  private Button openButton;
  private ProductAdapter adapter;
  private ArrayList<Product> products;
  private RecyclerView recyclerView;
  private String itemId = "";
  /**
   * For example: the first load asks for page 1, replaces the rows and sets this to 2. Load more
   * then asks for 2, appends the rows and sets it to 3. A refresh sets it back to 1.
   */
  private int pageNum = 1;
  private SuperSwipeRefreshLayout refreshLayout;

  @Override protected void asyncForData() {
    ProgressDialogHelper.showProgressRes(mContext, R.string.load_ing);
    mViewModel.loadProducts(itemId, pageNum);
    mViewModel.productList.observe(this, list -> {
      // A null delivery is ignored and leaves pageNum unchanged, so the same page is requested
      // again next time.
      if (list != null) {
        AppLogger.log("当前页observe/" + itemId + "/" + pageNum);
        if (pageNum == 1) {
          refreshLayout.setRefreshing(false);
          adapter.refreshAll(list);
        } else {
          refreshLayout.setLoadMore(false);
          adapter.addAll(list);
        }
        pageNum += 1;
      }
    });
  }

  @Override protected void findWidgets() {
    refreshLayout = findViewById(R.id.sr_refresh_layout);
    openButton = (Button) findViewById(R.id.btn_open);
    recyclerView = refreshLayout.getRefreshableView();
  }

  @Override protected void getIntentData() {
    Intent intent = getIntent();
    String title = intent.getStringExtra("title");
    // Overwrites the empty default with the category id sent by the launching screen.
    itemId = intent.getStringExtra("id_java_bean");
    normalTitleBar(title);
  }

  @Override protected int getLayout() {
    return R.layout.activity_5g_devices;
  }

  @Override protected void initComponent() {
    products = new ArrayList<>();
    openButton.setOnClickListener(this);
    adapter = new ProductAdapter(products);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    recyclerView.addItemDecoration(new DividerItemDecoration(mContext, cn.teltaren.xxt.R.drawable.list_divider));
    recyclerView.setAdapter(adapter);

    // The event carries a Product under "product". Its cpId, turned into a String, is compared
    // with each row's cpId, and the first matching entry in the adapter's data list is replaced.
    // The return then ends the scan.
    LifeDataBus.getInstance().with("OPERATES_CART", Bundle.class)
        .observe(this, bundle -> {
          if(bundle !=null) {
            Product product = bundle.getParcelable("product");
            String cpId = String.valueOf(product.getCpId());
            for (int i = 0; i < adapter.getItemCount(); i++) {
              if (cpId.equals(adapter.getData(i).getCpId())) {
                adapter.getdList().set(i, product);
                return;
              }
            }
          }
        });
  }

  @Override protected void initListener() {
    refreshLayout.setOnSwipeRefreshRefreshListener(
        new SuperSwipeRefreshLayout.OnSwipeRefreshRefreshListener() {
          @Override public void onLoadMore() {
            mViewModel.loadProducts(itemId, pageNum);
          }

          @Override public void onRefresh() {
            pageNum = 1;
            mViewModel.loadProducts(itemId, pageNum);
          }
        });

    // Any cart update sets the shared click-enable flag back to true.
    mViewModel.cartUpdated.observe(this,res -> {
      AppConstants.isEnabled = true;
    });
  }

  @Override public void onClick(View view) {
    // R.id values are not constants in a library module, so no switch here
    if (view.getId() == R.id.btn_open) {

        // Only exactly one product proceeds: zero products shows a prompt to pick a service, and
        // more than one shows a one-at-a-time prompt.
        if (products.size() == 0) {
          ToastUtil.show(mContext, "请选择需要开通的服务");
        } else if (products.size() > 1) {
          ToastUtil.show(mContext, "一次只能选中一个服务开通");
        } else {
          // The cpId is printed as a String and parsed back with Long.decode (1024 gives 1024L)
          // before being passed with 1 to toggleFavorite. The product's order page is then opened
          // in the browser.
          mViewModel.toggleFavorite(Long.decode(String.valueOf(products.get(0).getCpId())), 1);
          Bundle bundle = new Bundle();
          bundle.putString("url", products.get(0).getOrderUrl());
          IntentHelper.startActivityWithBundle(this, BrowserActivity.class, bundle);
        }
    }
  }
}
