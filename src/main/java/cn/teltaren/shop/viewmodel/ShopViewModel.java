/*
 * Backs the shop screens: it loads paged products, categories, product groups and cart contents,
 * and changes favourites and cart entries through ProductApi. Results aimed at one screen go into
 * LiveData fields, while clearing, adding and removing cart entries are broadcast on named
 * LifeDataBus channels so any screen observing that channel can react. Every request composes the
 * io-to-main transformer and registers its Disposable with the base class. Most paths close the
 * loading indicator on both outcomes, but the success paths of addToCart, loadCarts and
 * loadProductData leave it alone. Only loadActionResult and refreshProduct open the indicator
 * themselves.
 */
package cn.teltaren.shop.viewmodel;

import android.app.Application;
import android.arch.lifecycle.MutableLiveData;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.app.base.rx.RxTransformers;
import com.app.base.api.ApiClient;
import com.app.base.api.ObserverCallback;
import common.app.base.util.log.AppLogger;
import app.ui.dialog.DialogHelper;

import cn.teltaren.shop.ProductApi;
import cn.teltaren.shop.model.Carts;
import cn.teltaren.shop.model.Category;
import cn.teltaren.shop.model.Product;
import cn.teltaren.shop.model.ProductData;
import cn.teltaren.ssp.event.LifeDataBus;
import cn.teltaren.ssp.viewmodel.BaseViewModel;

import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopViewModel extends BaseViewModel {
    /**
     * Every loadProducts call requests pages of this size; the page number itself comes from the
     * caller.
     */
    private static final int PAGE_SIZE = 20;

    public MutableLiveData<List<Product>> productList = new MutableLiveData<>();
    public MutableLiveData<Boolean> cartUpdated = new MutableLiveData<>();
    public MutableLiveData<Carts> carts = new MutableLiveData<>();
    public MutableLiveData<List<Category>> categories = new MutableLiveData<>();
    public MutableLiveData<ProductData> productData = new MutableLiveData<>();
    /**
     * Holds an org.json JSONObject, not the fastjson type used elsewhere in this package.
     */
    public MutableLiveData<JSONObject> messageResult = new MutableLiveData<>();

    /**
     * Protected so HomeTabViewModel issues its own requests through the same service.
     */
    protected ProductApi shopService = ApiClient.getInstance(true).createService(ProductApi.class);

    public ShopViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Each call replaces productList with only that page's items and does not append to earlier
     * pages.
     */
    public void loadProducts(String categoryId, int page) {

        Disposable disposable = shopService.getClassificationDetail("100931",
                categoryId, PAGE_SIZE, page)
                .compose(RxTransformers.<List<Product>>observableIoToMain())
                .subscribeWith(new ObserverCallback<List<Product>>() {
                    @Override
                    public void onSuccess(List<Product> result) {
                        // Logs the number of returned items before publishing them.
                        AppLogger.log("返回", "" + result.size());
                        productList.setValue(result);
                        mBaseView.closeLoading();
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        mBaseView.closeLoading();
                    }
                });

        addDisposable(disposable);
    }

    public void toggleFavorite(long cpId, int type) {
        // cpId and type are sent as a parameter map through operateOrder.
        HashMap<String, Object> params = new HashMap<>();
        params.put("cpId", cpId);
        params.put("type", type);

        Disposable disposable = shopService.operateOrder(params)
                .compose(RxTransformers.<String>observableIoToMain())
                .subscribeWith(new ObserverCallback<String>() {
                    @Override
                    public void onFailure(String errorMsg) {
                        mBaseView.closeLoading();
                    }

                    @Override
                    public void onSuccess(String data) {
                        // cartUpdated is set to true on every success, so observers react to each
                        // update rather than to a change of value; the current dialog is dismissed
                        // before the indicator closes.
                        cartUpdated.setValue(true);
                        DialogHelper.dismissCurrent();
                        mBaseView.closeLoading();
                    }

                });
        addDisposable(disposable);
    }

    /**
     * HomeTabViewModel overrides this method; loadCategoryList sends the same request and is not
     * overridden, so it is the call that fills categories on either class.
     */
    public void loadCategories() {
        Disposable disposable = shopService.findCategories()
                .compose(RxTransformers.<List<Category>>observableIoToMain())
                .subscribeWith(new ObserverCallback<List<Category>>() {
                    @Override
                    public void onSuccess(List<Category> result) {
                        // Closes the indicator before publishing, the reverse of
                        // loadCategoryList's order.
                        mBaseView.closeLoading();
                        categories.setValue(result);
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        mBaseView.closeLoading();
                    }
                });

        addDisposable(disposable);
    }

    public void loadCategoryList() {
        Disposable disposable = shopService.findCategories()
                .compose(RxTransformers.<List<Category>>observableIoToMain())
                .subscribeWith(new ObserverCallback<List<Category>>() {
                    @Override
                    public void onSuccess(List<Category> result) {
                        categories.setValue(result);
                        mBaseView.closeLoading();
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        mBaseView.closeLoading();
                    }
                });

        addDisposable(disposable);
    }


    /**
     * A null reply is skipped, failures are ignored entirely, and neither path touches the loading
     * indicator.
     */
    public void loadProductData() {
        Disposable disposable = shopService.getRecommendedAndAllUse("100943")
                .compose(RxTransformers.<ProductData>observableIoToMain())
                .subscribeWith(new ObserverCallback<ProductData>() {
                    @Override
                    public void onSuccess(ProductData result) {
                        if (result != null) {
                            productData.setValue(result);
                        }
                    }

                    @Override
                    public void onFailure(String errorMsg) {

                    }
                });
        addDisposable(disposable);
    }

    public void clearCart() {

        // Success is broadcast as true on the "CLEAR_CART" bus channel rather than through a field
        // of this class.
        Disposable disposable = shopService.clearShoppingCart()
                .compose(RxTransformers.<String>observableIoToMain())
                .subscribeWith(new ObserverCallback<String>() {
                    @Override
                    public void onFailure(String errorMsg) {
                        mBaseView.closeLoading();
                    }

                    @Override
                    public void onSuccess(String data) {
                        LifeDataBus.getInstance().getChannel("CLEAR_CART").setValue(true);
                        mBaseView.closeLoading();
                    }
                });

        addDisposable(disposable);
    }

    /**
     * Sends operation code 2 for the product's cpId; addToCart sends 1 to the same endpoint.
     */
    public void removeFromCart(final int position, final Product product) {
        String cpId = String.valueOf(product.getCpId());
        Disposable disposable = shopService.operateShoppingCart("100932", cpId, 2)
                .compose(RxTransformers.<String>observableIoToMain())
                .subscribeWith(new ObserverCallback<String>() {
                    @Override
                    public void onFailure(String errorMsg) {
                        mBaseView.closeLoading();
                    }

                    @Override
                    public void onSuccess(String data) {
                        // position and product are captured and sent back in a Bundle on the
                        // "REMOVE_CART" channel so a listener can find the affected row;
                        // putParcelable requires Product to be Parcelable.
                        Bundle bundle =new Bundle();
                        bundle.putInt("position", position);
                        bundle.putParcelable("product", product);
                        LifeDataBus.getInstance().getChannel("REMOVE_CART").setValue(bundle);
                        mBaseView.closeLoading();
                    }

                });
        addDisposable(disposable);
    }


    /**
     * Mirrors removeFromCart with operation code 1 and the "ADD_CART" channel.
     */
    public void addToCart(final int position, final Product product) {
        String cpId = String.valueOf(product.getCpId());
        Disposable disposable = shopService.operateShoppingCart("100932", cpId, 1)
                .compose(RxTransformers.<String>observableIoToMain())
                .subscribeWith(new ObserverCallback<String>() {
                    @Override
                    public void onFailure(String errorMsg) {
                        mBaseView.closeLoading();
                    }

                    @Override
                    public void onSuccess(String data) {
                        Bundle bundle =new Bundle();
                        bundle.putInt("position", position);
                        bundle.putParcelable("product", product);
                        // Unlike removeFromCart, the success path does not close the loading
                        // indicator; only failure does.
                        LifeDataBus.getInstance().getChannel("ADD_CART").setValue(bundle);
                    }

                });
        addDisposable(disposable);
    }


    public void loadCarts() {

        Disposable disposable = shopService.getShoppingCartDetail("100934")
                .compose(RxTransformers.<Carts>observableIoToMain())
                .subscribeWith(new ObserverCallback<Carts>() {
                    @Override
                    public void onSuccess(Carts result) {
                        // The success path stores the carts without closing the indicator; only
                        // failure closes it.
                        carts.setValue(result);
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        mBaseView.closeLoading();
                    }
                });

        addDisposable(disposable);
    }

    public void loadActionResult(long cpId, int action) {
        // Opens the loading indicator with an empty message before sending; both callbacks close
        // it.
        mBaseView.showLoading("");
        Disposable disposable = shopService.useFreeProduct("100951", cpId, action)
                .compose(RxTransformers.<String>observableIoToMain())
                .subscribeWith(new ObserverCallback<String>() {
                    @Override
                    public void onFailure(String errorMsg) {
                        mBaseView.closeLoading();
                    }

                    @Override
                    public void onSuccess(String data) {
                        // The reply is parsed into an org.json JSONObject; on JSONException the
                        // trace is printed and messageResult is not updated, but the indicator is
                        // still closed below.
                        try {
                            messageResult.setValue(new JSONObject(data));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        mBaseView.closeLoading();
                    }
                });

        addDisposable(disposable);
    }


    /**
     * Opens the indicator and sends useFreeProductSimple; the reply is discarded, so the only
     * visible effect here is the indicator closing on either outcome.
     */
    public void refreshProduct(long cpId) {
        mBaseView.showLoading("");
        Disposable disposable = shopService.useFreeProductSimple("100939", cpId)
                .compose(RxTransformers.<String>observableIoToMain())
                .subscribeWith(new ObserverCallback<String>() {
                    @Override
                    public void onFailure(String errorMsg) {
                        mBaseView.closeLoading();
                    }
                    @Override
                    public void onSuccess(String data) {
                        mBaseView.closeLoading();
                    }
                });
        addDisposable(disposable);
    }
}
