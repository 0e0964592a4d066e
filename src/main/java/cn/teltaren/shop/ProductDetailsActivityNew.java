/*
 * Shows one product's detail page: it reads a product id from the launching intent, asks the view
 * model to load that product, and redraws the whole screen from the result. The screen covers a
 * media banner, price, evaluations, an HTML description and a similar-product card. Clicks either
 * open other screens or call view-model actions. Their replies come back through LiveData
 * observers registered in initListener, which update the concern and recommend icons or route by a
 * permission status. The loaded productInfo is shared state: bindData, the click handlers and the
 * concern-reply observer all read it.
 */
package cn.teltaren.shop;

import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import common.app.base.util.json.JsonParser;
import app.common.PermissionHelper;
import app.ui.dialog.ProgressDialogHelper;
import app.ui.dialog.ToastUtil;
import app.image.ImageLoader2;
import app.navigation.ActivityNames;
import app.navigation.ActivityNavigator;
import app.navigation.IntentHelper;
import app.lib.common.util.web.WebContentLoader;

import cn.teltaren.shop.adapter.EvaluationAdapter;
import cn.teltaren.shop.adapter.ProductSourceBannerAdapter;
import cn.teltaren.shop.model.Product;
import cn.teltaren.shop.model.ProductInfo;
import cn.teltaren.shop.model.ProductSourceBean;
import cn.teltaren.shop.model.SimilarProducts;
import cn.teltaren.shop.viewmodel.FoundViewModel;
import cn.teltaren.ssp.base.LifecycleActivity;
import cn.teltaren.xxt.baseadapter.DividerItemDecoration;
import cn.teltaren.xxt.magicviewpager.transformer.NonPageTransformer;
import cn.teltaren.xxt.service.APKDownloadService;
import cn.teltaren.xxt.ui.BrowserActivity;

import com.dueeeke.videoplayer.player.IjkVideoView;
import cn.teltaren.xxt.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The generic argument makes mViewModel a FoundViewModel. The activity is also its own click
 * listener, and every view wired in findWidgets goes to onClick.
 */
public class ProductDetailsActivityNew extends LifecycleActivity<FoundViewModel> implements View.OnClickListener {

    private ViewPager viewPager;
    private TextView numberIndex;
    private TextView cpPrice;
    private TextView cpName;
    private TextView cpOrderNum;
    private RecyclerView evaluationRecyclerView;
    private EvaluationAdapter evaluationAdapter;
    private WebView productInfoWebView;
    private TextView detailsInfoTip;
    private TextView similarTip;
    /**
     * Null until the productInfo observer first fires. onClick and the updateResult observer
     * dereference it, so they assume a load has already completed.
     */
    private ProductInfo productInfo;
    /**
     * Its text doubles as a mode flag: onClick compares it to the start-use label to choose
     * between loadPermission and the open-business screen.
     */
    private TextView openButton;
    private TextView recommendState;
    private TextView concernState;
    private TextView evaluationNum;
    private TextView publishEvaluation;

    private ImageView similarCpIcon;
    private TextView similarCpName;
    private TextView otherCpDes;
    private TextView similarCpOrderNum;
    private TextView similarCpPrice;
    private RelativeLayout similarLayout;

    /**
     * Filled from the long "productId" extra and left at 0 when that extra is absent. It is the id
     * sent to loadProduct, confirmAction and cancelAction.
     */
    private long productId = 0;

    @Override
    protected void asyncForData() {
        super.asyncForData();
        // A progress dialog is shown before the load request; this method does not dismiss it.
        ProgressDialogHelper.showProgress(this, getResources().getString(R.string.load_ing));
        mViewModel.loadProduct(productId);
        // Registering after loadProduct loses nothing, because LiveData hands its latest value to
        // a newly active observer. Each emission replaces productInfo and rebinds every section.
        mViewModel.productInfo.observe(this, t -> {
            productInfo = t;
            bindData();
        });
    }

    @Override
    protected void findWidgets() {
        numberIndex = findView(R.id.tv_number_index);
        viewPager = findView(R.id.id_viewpager);
        cpPrice = findView(R.id.tv_cp_price);
        cpName = findView(R.id.tv_cp_name);
        cpOrderNum = findView(R.id.tv_cp_order_num);
        evaluationRecyclerView = findView(R.id.evaluation_rv);
        productInfoWebView = findView(R.id.webview_product_info);
        detailsInfoTip = findView(R.id.tv_details_info_tip);
        similarTip = findView(R.id.tv_similar_tip);
        // The list is vertical and not reversed. The adapter is attached later, in bindData, once
        // evaluations exist.
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        evaluationRecyclerView.setLayoutManager(layoutManager);
        openButton = findViewById(R.id.btn_open);
        // Each clickable view uses the same method reference, and onClick dispatches on the view
        // id.
        openButton.setOnClickListener(this::onClick);
        findViewById(R.id.tv_service).setOnClickListener(this::onClick);
        findViewById(R.id.tv_information).setOnClickListener(this::onClick);
        recommendState = findView(R.id.tv_tuijian_state);
        concernState = findView(R.id.tv_guanzhu_state);
        recommendState.setOnClickListener(this::onClick);
        concernState.setOnClickListener(this::onClick);

        //底部评论item
        evaluationNum = findView(R.id.tv_evaluation_num);
        findViewById(R.id.tv_all_evaluation).setOnClickListener(this::onClick);
        publishEvaluation = findViewById(R.id.tv_publish_evaluation);
        publishEvaluation.setOnClickListener(this::onClick);

        //底部相似产品item
        similarCpIcon = findViewById(R.id.iv_similar_cp_icon);
        similarCpName = findViewById(R.id.tv_similar_cp_name);
        otherCpDes = findViewById(R.id.tv_other_cp_des);
        similarCpOrderNum = findViewById(R.id.tv_similar_cp_order_num);
        similarCpPrice = findViewById(R.id.tv_similar_cp_price);
        similarLayout = findViewById(R.id.similar_layout);
        similarLayout.setOnClickListener(this::onClick);


    }

    @Override
    protected void getIntentData() {
        super.getIntentData();
        // Defaults to 0 when the intent carries no long under this key.
        productId = getIntent().getLongExtra("productId", 0);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_product_details_new;
    }

    @Override
    protected void initComponent() {
        title.setText("产品详情");
    }

    @Override
    protected void initListener() {
        super.initListener();
        // The reply is a JSON string carrying status and msg. Only status 1 flips the local
        // isConcerned flag and swaps the icon and label to match, while msg is toasted in every
        // case. Example: isConcerned 1 with status 1 becomes 0, showing the false icon and the
        // unfollowed label.
        mViewModel.updateResult.observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String str) {
                // The same string is parsed once for each field it reads.
                int status = JsonParser.parse(str).getInteger("status");
                String msg = JsonParser.parse(str).getString("msg");
                if (status == 1) {
                    if (productInfo.getIsConcerned() == 1) {
                        productInfo.setIsConcerned(0);
                        Drawable drawable = getResources().getDrawable(R.drawable.icon_guanzhu_false);
                        // setCompoundDrawables draws using the drawable's own bounds, unlike
                        // setCompoundDrawablesWithIntrinsicBounds. Without this setBounds call the
                        // icon would have empty bounds and would not appear.
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        concernState.setCompoundDrawables(null, drawable, null, null);
                        concernState.setText("关注");
                    } else {
                        productInfo.setIsConcerned(1);
                        Drawable drawable = getResources().getDrawable(R.drawable.icon_guanzhu_true);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        concernState.setCompoundDrawables(null, drawable, null, null);
                        concernState.setText("已关注");
                    }
                }
                ToastUtil.show(mContext, msg);

            }
        });
        // Makes the recommend view unclickable whatever the status. Only status 1 sets the
        // recommended icon, and msg is toasted in both branches.
        mViewModel.cancelResult.observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                recommendState.setClickable(false);
                int status = JsonParser.parse(s).getInteger("status");
                String msg = JsonParser.parse(s).getString("msg");
                if (status == 1) {
                    Drawable drawable = getResources().getDrawable(R.drawable.icon_tuijian_true);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    recommendState.setCompoundDrawables(null, drawable, null, null);
                    ToastUtil.show(mContext, msg);
                } else {
                    ToastUtil.show(mContext, msg);
                }
            }
        });
        // Routes on the reply status. Status 1 opens the in-app browser at cpUrl, or at an empty
        // string when that is null. Status 2 launches or fetches an app. Statuses 214 to 217 open
        // other screens with bundles. Any other status does nothing.
        mViewModel.permissionResult.observe(this, permissionResult -> {
                    if (permissionResult.getStatus() == 1) {
                        Intent intent = new Intent(mContext, BrowserActivity.class);
                        intent.putExtra("url", permissionResult.getCpUrl() == null ? "" : permissionResult.getCpUrl());

                        startActivity(intent);
                    } else if (permissionResult.getStatus() == 2) {
                        final String downloadUrl = permissionResult.getDownloadUrl();
                        final String token = permissionResult.getToken();
                        String packageName = permissionResult.getPackageName();
                        // When a package with this name is installed, it is launched with the
                        // token, and no download is attempted.
                        if (IntentHelper.isPackageInstalled(this, packageName)) {
                            IntentHelper.launchPackage(this, packageName, token);
                        } else {
                            // The download path runs only when the helper returns true for request
                            // code 201; otherwise this branch ends here.
                            if (PermissionHelper.requestStoragePermission(this, 201)) {
                                //下载apk
                                if (downloadUrl.endsWith(".apk")){
                                    Intent intent = new Intent(this, APKDownloadService.class);
                                    intent.putExtra("downloadUrl", downloadUrl);
                                    intent.putExtra("from", 1);
                                    startService(intent);
                                }else {
                                    Intent intent = new Intent(mContext, BrowserActivity.class);
                                    intent.putExtra("url", downloadUrl );
                                    startActivity(intent);
                                }
                            }
                        }
                    } else if (permissionResult.getStatus() == 214) {
                        Bundle bundle = new Bundle();
                        // The whole reply object goes into the bundle as a Parcelable for the
                        // bind-role screen.
                        bundle.putParcelable("result", permissionResult);
                        ActivityNavigator.startActivityWithExtras(this, ActivityNames.bindRoleActivity, bundle);

                    } else if (permissionResult.getStatus() == 215) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("from_type", -1);
                        ActivityNavigator.startActivityWithExtras(this, ActivityNames.joinClassActivity, bundle);

                    } else if (permissionResult.getStatus() == 216) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("from_type", 2);
                        // The audit id is cast to int to fit the putInt key the join-class screen
                        // receives.
                        bundle.putInt("id_java_bean", (int) permissionResult.getAuditInfomation().getId());
                        ActivityNavigator.startActivityWithExtras(this, ActivityNames.joinClassActivity, bundle);
                    } else if (permissionResult.getStatus() == 217) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("from_type", -1);
                        ActivityNavigator.startActivityWithExtras(this, ActivityNames.requestJoinListActivity, bundle);
                    }
                }
        );
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_open) {
            // The label is the start-use text only when bindData set it from isStartUse, so this
            // branch requests permission for the cpId.
            if (openButton.getText().toString().equals("开始使用")) {
                // cpId is held as a String and must parse as a long here. Long.parseLong throws
                // NumberFormatException otherwise.
                mViewModel.loadPermission(Long.parseLong(productInfo.getCpId()));
            } else {
                // Copies the fields the open-business flow needs into a new Product. It wraps that
                // Product in a one-item list under "java_bean_list".
                Product product = new Product();
                product.setCpId(Long.parseLong(productInfo.getCpId()));
                product.setOrderUrl(productInfo.getOrderUrl());
                product.setCpPrice(productInfo.getCpPrice());
                product.setCpTitle(productInfo.getCpTitle());
                product.setCpImageUrl(productInfo.getCpImageUrl());
                product.setCpContent(productInfo.getCpContent());
                product.setPaymentMethod(productInfo.getPaymentMethod());
                product.setHotLine(productInfo.getHotLine());
                product.setCpExpire(productInfo.getCpExpire());
                product.setUsersNumber(productInfo.getUsersNumber());
                product.setCpFeeDescription(productInfo.getCpFeeDescription());
                product.setAccessSetEnable(productInfo.getAccessSetEnable());
                ArrayList<Product> productList = new ArrayList<>();
                productList.add(product);
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("java_bean_list", productList);
                IntentHelper.startActivityWithBundle(this, OpenBusinessActivity.class, bundle);
            }
        } else if (id == R.id.tv_service) {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            // ACTION_DIAL with a tel: URI opens the dialer prefilled with the hotline; it does not
            // place the call.
            Uri data = Uri.parse("tel:" + productInfo.getHotLine());
            intent.setData(data);
            startActivity(intent);
        } else if (id == R.id.tv_information) {
            Intent intent = new Intent(mContext, CpInfomationListActivity.class);
            intent.putExtra("name", productInfo.getCpTitle());
            intent.putExtra("productId", productInfo.getCpId());
            startActivity(intent);

        } else if (id == R.id.tv_publish_evaluation) {
            Intent intent = new Intent(mContext, PublishEvaluatActivity.class);
            Bundle bundle = new Bundle();
            // Passes the whole ProductInfo as a Parcelable so the evaluation screen gets the full
            // product.
            bundle.putParcelable("product", productInfo);
            intent.putExtras(bundle);
            startActivity(intent);

        } else if (id == R.id.tv_guanzhu_state) {
            ProgressDialogHelper.showProgress(this, getResources().getString(R.string.load_ing));
            // Sends action 3 when already concerned and 1 otherwise. The label and icon are not
            // changed here; the updateResult observer flips them after a status 1 reply.
            if (productInfo.getIsConcerned() == 1) {
                mViewModel.confirmAction(productId, 3);
            } else {
                mViewModel.confirmAction(productId, 1);
            }

        } else if (id == R.id.tv_tuijian_state) {
            // The recommended icon is set immediately in both branches, before any reply arrives.
            Drawable drawable = getResources().getDrawable(R.drawable.icon_tuijian_true);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            recommendState.setCompoundDrawables(null, drawable, null, null);
            // User type 1 goes on to pick a class for the product. Every other type sends
            // cancelAction with 2, and that reply is handled by the cancelResult observer.
            if (role.getUserType() == 1) {
                Intent intent = new Intent(mContext, SelectClassActivity.class);
                intent.putExtra("productId", productInfo.getCpId());
                startActivity(intent);
            } else {
                ProgressDialogHelper.showProgress(this, getResources().getString(R.string.load_ing));
                mViewModel.cancelAction(productId, 2);
            }

        } else if (id == R.id.tv_all_evaluation) {
            Intent intent = new Intent(mContext, EvaluationListActivity.class);
            intent.putExtra("productId", productInfo.getCpId());
            startActivity(intent);

        } else if (id == R.id.similar_layout) {
            // Opens a new instance of this same activity for the similar product. Each instance
            // releases its own videos in onDestroy.
            Intent intent = new Intent(mContext, ProductDetailsActivityNew.class);
            intent.putExtra("productId", productInfo.getSimilarProducts().getCpId());
            startActivity(intent);


        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the players held by the banner's current pages once the activity is being torn
        // down.
        releaseVideos();
    }

    private void bindData() {

        // Videos are added first as type 1 and pictures after as type 2, so the banner shows all
        // videos before any picture. Example: one video and two pictures give three items, with
        // the video at index 0.
        List<ProductSourceBean> pics = new ArrayList<>();

            if (productInfo.getCpVideoUrl() != null && productInfo.getCpVideoUrl().size() > 0) {
                for (String urlStr : productInfo.getCpVideoUrl()) {
                    ProductSourceBean productSourceBean = new ProductSourceBean();
                    productSourceBean.setType(1);
                    productSourceBean.setUrl(urlStr);
                    pics.add(productSourceBean);
                }
            }

            if (productInfo.getCpPicUrl() != null && productInfo.getCpPicUrl().size() > 0) {
                for (String urlStr : productInfo.getCpPicUrl()) {
                    ProductSourceBean productSourceBean = new ProductSourceBean();
                    productSourceBean.setType(2);
                    productSourceBean.setUrl(urlStr);
                    pics.add(productSourceBean);
                }
            }
            // An empty list only hides the pager; the adapter is still built and bound below.
            if (pics.size() == 0) {
                viewPager.setVisibility(View.GONE);
            }
            new ProductSourceBannerAdapter(mContext,pics).bindPager(viewPager,numberIndex);
            // Keeps up to three pages on each side of the current one attached. This also limits
            // which video views releaseVideos can reach.
            viewPager.setOffscreenPageLimit(3);
            viewPager.setPageTransformer(true, new NonPageTransformer());


        // User type 1 never sees price or order count; every other type sees the price and the
        // number of parents who ordered.
        if (role.getUserType() != 1) {
            cpPrice.setText("￥" + productInfo.getCpPrice());
            cpOrderNum.setText("已有" + productInfo.getFamOrderNum() + "家长订购");
        } else {
            cpPrice.setVisibility(View.GONE);
            cpOrderNum.setVisibility(View.GONE);
        }

        cpName.setText(productInfo.getCpTitle());

        // The recommended icon is set only when the flag is 1; no branch here resets it otherwise.
        if (productInfo.getIsRecommend() == 1) {
            Drawable drawable = getResources().getDrawable(R.drawable.icon_tuijian_true);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            recommendState.setCompoundDrawables(null, drawable, null, null);
        }

        if (productInfo.getIsConcerned() == 1) {
            Drawable drawable = getResources().getDrawable(R.drawable.icon_guanzhu_true);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            concernState.setCompoundDrawables(null, drawable, null, null);
            concernState.setText("已关注");
        } else {
            concernState.setText("关注");
        }

        // Fills the count from getNum into the evaluation_num_str format resource.
        evaluationNum.setText(getResources().getString(R.string.evaluation_num_str, productInfo.getNum()));
        // With null or empty evaluations, the list and the all-evaluations link are hidden and the
        // no-evaluation text is shown instead.
        if (productInfo.getProductEvaluation() != null && productInfo.getProductEvaluation().size() > 0) {
            evaluationRecyclerView.setVisibility(View.VISIBLE);
            evaluationAdapter = new EvaluationAdapter(mContext, productInfo.getProductEvaluation(), false);
            evaluationRecyclerView.setAdapter(evaluationAdapter);
            evaluationRecyclerView.addItemDecoration(new DividerItemDecoration(mContext, cn.teltaren.xxt.R.drawable.list_divider));
        } else {
            evaluationRecyclerView.setVisibility(View.GONE);
            findViewById(R.id.tv_no_evaluating).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_all_evaluation).setVisibility(View.GONE);
        }

        // The open button shows only when an order URL exists, whatever label the next block gives
        // it.
        if (TextUtils.isEmpty(productInfo.getOrderUrl())) {
            openButton.setVisibility(View.GONE);
        } else {
            openButton.setVisibility(View.VISIBLE);
        }
        // Label rules: type 1 users always see the publish button, and the label becomes start-use
        // when isStartUse is 1. Other users see publish only when ordered. Unordered users get the
        // open-now label. Example: type 2 with isOrder 0 shows open-now, so a click goes to the
        // open-business screen.
        if (role.getUserType() == 1) {
            publishEvaluation.setVisibility(View.VISIBLE);
            if (productInfo.getIsStartUse() == 1) {
                openButton.setText("开始使用");
            }

        } else {
            if (productInfo.getIsOrder() == 1) {
                publishEvaluation.setVisibility(View.VISIBLE);

                if (productInfo.getIsStartUse() == 1) {
                    openButton.setText("开始使用");
                }

            } else {
                publishEvaluation.setVisibility(View.GONE);
                openButton.setText("立即开通");
            }
        }

        // Non-empty detail content is loaded into the WebView through WebContentLoader. Otherwise
        // the WebView and its heading are both hidden.
        if (!TextUtils.isEmpty(productInfo.getProductDetail())) {
            detailsInfoTip.setVisibility(View.VISIBLE);
            productInfoWebView.setVisibility(View.VISIBLE);
            WebContentLoader contentLoader = new WebContentLoader(mContext, productInfoWebView);
            contentLoader.load(productInfo.getProductDetail());
        } else {
            productInfoWebView.setVisibility(View.GONE);
            detailsInfoTip.setVisibility(View.GONE);
        }

        SimilarProducts similarProducts = productInfo.getSimilarProducts();
        // A null similar product hides both the card and its heading. Otherwise the card shows the
        // image, name and description.
        if (similarProducts != null) {
            similarLayout.setVisibility(View.VISIBLE);
            similarTip.setVisibility(View.VISIBLE);
            ImageLoader2.loadAlbumImage(mContext, similarProducts.getCpImageUrl(), similarCpIcon);
            similarCpName.setText(similarProducts.getProductName());
            otherCpDes.setText(similarProducts.getCpContent());
            // Price and order count on the similar card follow the same user-type rule as the main
            // product.
            if (role.getUserType() != 1) {
                similarCpOrderNum.setText(similarProducts.getOrderNum() + "位家长订购");
                similarCpPrice.setText("¥" + similarProducts.getCpPrice());
            } else {
                similarCpOrderNum.setVisibility(View.GONE);
                similarCpPrice.setVisibility(View.GONE);
            }
        } else {
            similarLayout.setVisibility(View.GONE);
            similarTip.setVisibility(View.GONE);
        }

    }

    /**
     * 释放所有视频资源
     */
    public void releaseVideos() {
        int childCount = viewPager.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = viewPager.getChildAt(i);
            if (childAt == null){
                return;
            }
            if (childAt instanceof IjkVideoView) {
                IjkVideoView ijkVideoView = (IjkVideoView) childAt;
                ijkVideoView.pause();
                ijkVideoView.stopPlayback();
                ijkVideoView.release();
            }
        }
    }

}
