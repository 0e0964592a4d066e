/*
 * Shows one product from the "java_bean" extra: its title, content and cover image, and, when it
 * has video URLs, the first video in the player. The controls depend on the role. User type 2 or
 * user id 112 sees the price and the cart and open buttons, and open passes this product alone to
 * OpenBusinessActivity. Other users get a use button that asks the view model for permission, then
 * opens a URL in the browser, launches an installed package, or starts a download. OPERATES_CART
 * events replace the product and re-evaluate the cart buttons, and the player follows the
 * activity's pause, resume and destroy.
 */
package cn.teltaren.shop;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.common.PermissionHelper;
import app.image.ImageLoader2;
import app.navigation.IntentHelper;
import common.app.base.util.log.AppLogger;

import cn.teltaren.shop.model.Product;
import cn.teltaren.shop.viewmodel.HomeTabViewModel;
import cn.teltaren.ssp.base.LifecycleActivity;
import cn.teltaren.ssp.event.LifeDataBus;
import cn.teltaren.xxt.service.APKDownloadService;
import cn.teltaren.xxt.ui.BrowserActivity;

import com.dueeeke.videocontroller.StandardVideoController;
import com.dueeeke.videoplayer.player.IjkVideoView;
import cn.teltaren.xxt.R;

import java.util.ArrayList;

public class ProductDetailActivity extends LifecycleActivity<HomeTabViewModel> implements View.OnClickListener {

    /**
     * Set from the intent and replaced whenever OPERATES_CART delivers a bundle; both onClick and
     * updateCartButtons read the latest value.
     */
    private Product product;

    private IjkVideoView videoView;
    private ImageView coverImage;
    private TextView titleView;
    private TextView contentView;
    private ImageView thumbImage;
    private Button openButton;
    private Button telButton;
    private Button addButton;
    private Button useButton;
    private TextView priceView;
    private TextView expireView;
    private int selectedIndex;
    /**
     * One-element list made in getIntentData, passed by the open button under the key that
     * OpenBusinessActivity reads.
     */
    private ArrayList<Product> productList;

    /**
     * Reads product, so it relies on getIntentData having set it first. The call button appears
     * only when a hotline is given. For users without open access, the use button appears only
     * when accessSetEnable is 1.
     */
    @Override
    protected void findWidgets() {

        videoView = (IjkVideoView) findViewById(R.id.vv_product);
        coverImage = (ImageView) findViewById(R.id.picture);
        titleView = (TextView) findViewById(R.id.title);
        contentView = (TextView) findViewById(R.id.content);
        openButton = (Button) findViewById(R.id.btn_open);
        telButton = (Button) findViewById(R.id.btn_tel);
        addButton = (Button) findViewById(R.id.btn_add);
        useButton = (Button) findViewById(R.id.btn_use);
        priceView = (TextView) findView(R.id.tv_cp_price);
        expireView = (TextView) findViewById(R.id.tv_expire);

        if (!TextUtils.isEmpty(product.getHotLine())) {
            telButton.setVisibility(View.VISIBLE);
        } else {
            telButton.setVisibility(View.GONE);
        }
        if (role.getUserType() == 2 || role.getUserId() == 112) {
            openButton.setVisibility(View.VISIBLE);
        } else {
            openButton.setVisibility(View.GONE);
            if (product.getAccessSetEnable() == 1) {
                useButton.setVisibility(View.VISIBLE);
            } else {
                useButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void getIntentData() {

        // A missing extra leaves product null, and findWidgets and initComponent then read it
        // unchecked.
        product = getIntent().getParcelableExtra("java_bean");
        selectedIndex = getIntent().getIntExtra("selected_index", 0);
        productList = new ArrayList<>();
        productList.add(product);

    }

    @Override
    protected int getLayout() {
        return R.layout.activity_product_detail;
    }

    @Override
    protected void initComponent() {
        normalTitleBar("产品详情");
        // Only the first URL of the video list is played; a null or empty list leaves the player
        // without a source.
        if (product.getCpVideoUrl() != null && product.getCpVideoUrl().size() > 0) {
            playVideo(product.getCpVideoUrl().get(0));

        }
        titleView.setText(product.getCpTitle());
        contentView.setText(product.getCpContent());

        ImageLoader2.loadAlbumImage(this, product.getCpImageUrl(), coverImage);
        // Same role test as in findWidgets; updateCartButtons may then hide the add and open
        // buttons shown there. For other users the price, add button and expiry notice are hidden,
        // and only then does the use button get its listener.
        if (role.getUserType() == 2 || role.getUserId() == 112) {
            priceView.setVisibility(View.VISIBLE);
            priceView.setText("¥ " + product.getCpPrice());
            updateCartButtons();

        } else {
            priceView.setVisibility(View.GONE);
            addButton.setVisibility(View.GONE);
            expireView.setVisibility(View.GONE);
            useButton.setOnClickListener(this);


        }

        AppLogger.log("刷新1" + product.getCpId());
        // Observed for this activity's lifetime; a non-null bundle replaces product with the one
        // it carries, so the cart buttons follow cart changes made elsewhere.
        LifeDataBus.getInstance().with("OPERATES_CART", Bundle.class).observe(this, bundle -> {
            if (bundle != null) {
                product = bundle.getParcelable("product");
                updateCartButtons();
            }
        });

        // Status 1 opens cpUrl in the browser, or an empty string when it is null. Status 2
        // launches the package with the token if it is installed, and otherwise tries a download.
        // Any other status does nothing.
        mViewModel.permissionResult.observe(this, permissionResult -> {
            if (permissionResult.getStatus() == 1) {
                Intent intent  = new Intent(mContext, BrowserActivity.class);
                intent.putExtra("url",  permissionResult.getCpUrl() == null ? "" : permissionResult.getCpUrl());
                startActivity(intent);
            }  else if (permissionResult.getStatus() == 2) {
                String downloadUrl = permissionResult.getDownloadUrl();
                String token = permissionResult.getToken();
                String packageName = permissionResult.getPackageName();

                if (IntentHelper.isPackageInstalled(this, packageName)) {
                    IntentHelper.launchPackage(this, packageName, token);
                } else {
                    // The download step runs only when requestStoragePermission returns true for
                    // request code 201.
                    if (PermissionHelper.requestStoragePermission(this, 201)) {

                        // apk 结尾的地址交给下载服务，否则用浏览器打开
                        if (downloadUrl.endsWith(".apk")) {
                            Intent sevice = new Intent(this, APKDownloadService.class);
                            sevice.putExtra("downloadUrl", downloadUrl);
                            sevice.putExtra("from", 1);
                            startService(sevice);
                        } else {
                            Intent intent  = new Intent(mContext, BrowserActivity.class);
                            intent.putExtra("url",  downloadUrl);
                            startActivity(intent);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void initListener() {
        // The use button is not wired here; initComponent wires it only for users without open
        // access.
        openButton.setOnClickListener(this);
        telButton.setOnClickListener(this);
    }


    @Override
    public void onBackPressed() {
        // The player gets the back press first, and the activity handles it only when the player
        // returns false.
        if (!videoView.onBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * Open passes productList to OpenBusinessActivity. Use asks the view model for permission for
     * this product's cpId, and the result arrives through permissionResult. Tel fills the dialer
     * with the hotline through ACTION_DIAL, which lets the user place the call.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_open) {

            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("java_bean_list", productList);
            IntentHelper.startActivityWithBundle(this, OpenBusinessActivity.class, bundle);

        }

        if (id == R.id.btn_use) {
            mViewModel.loadPermission(product.getCpId());
        }

        if (id == R.id.btn_tel) {

            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + product.getHotLine()));
            startActivity(intent);

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoView.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoView.resume();
    }


    /**
     * The add button shows unless isAddCart is 1. A nonzero cpExpire shows the expiry notice and
     * hides add and open whatever isAddCart says; e.g. isAddCart 0 with cpExpire 1 leaves add
     * hidden.
     */
    private void updateCartButtons() {
        int isAddCart = product.getIsAddCart();
        addButton.setVisibility(isAddCart == 1 ? View.GONE : View.VISIBLE);
        if (product.getCpExpire() != 0) {
            expireView.setVisibility(View.VISIBLE);
            addButton.setVisibility(View.GONE);
            openButton.setVisibility(View.GONE);

        } else {
            expireView.setVisibility(View.GONE);
        }


    }


    /**
     * Sets the player's source and attaches a StandardVideoController to it.
     */
    private void playVideo(String url) {
        videoView.setUrl(url);
        StandardVideoController controller = new StandardVideoController(this);
        videoView.setVideoController(controller);
    }


}
