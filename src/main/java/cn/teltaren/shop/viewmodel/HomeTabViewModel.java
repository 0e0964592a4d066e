/*
 * Extends ShopViewModel for the home tab, reusing the inherited shopService and request pattern
 * while adding LiveData for recommended products, a second category list, permission results and
 * school entries. loadCategories is overridden, so on this subclass it fills recommendCps from the
 * home-recommendations endpoint instead of the inherited categories field; the inherited
 * loadCategoryList still fills categories. Each load method here closes the loading indicator of
 * mBaseView on both success and failure and registers its Disposable with the base class.
 */
package cn.teltaren.shop.viewmodel;

import android.app.Application;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;

import com.app.base.rx.RxTransformers;
import com.app.base.api.ObserverCallback;
import common.app.base.util.json.JsonParser;

import cn.teltaren.shop.model.HCategory;
import cn.teltaren.shop.model.RecommendCp;
import cn.teltaren.xxt.bean.PermissionResult;
import cn.teltaren.xxt.bean.SchoolQyi;

import io.reactivex.disposables.Disposable;

import java.util.List;

public class HomeTabViewModel extends ShopViewModel {
    public MutableLiveData<List<RecommendCp>> recommendCps = new MutableLiveData<>();
    /**
     * Kept separate from the inherited categories field: it holds HCategory items from
     * getOnOrderCategories and is written only by loadHCategories.
     */
    public MutableLiveData<List<HCategory>> categories2 = new MutableLiveData<>();
    public MutableLiveData<PermissionResult> permissionResult = new MutableLiveData<>();
    public MutableLiveData<List<SchoolQyi>> schoolQyiList = new MutableLiveData<>();

    public HomeTabViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Same steps as FoundViewModel.loadPermission: send useProduct, parse the raw reply, attach
     * cpId, publish.
     */
    public void loadPermission(long cpId) {

        Disposable disposable = shopService.useProduct(cpId)
                .compose(RxTransformers.<String>observableIoToMain())
                .subscribeWith(new ObserverCallback<String>() {
                    @Override
                    public void onFailure(String errorMsg) {
                        mBaseView.closeLoading();
                    }

                    @Override
                    public void onSuccess(String data) {
                        // The cpId argument is attached to the parsed result so observers know
                        // which product it answers; cpId is captured from the enclosing method and
                        // never changes.
                        PermissionResult result = JsonParser.parseBean(data, PermissionResult.class);
                        result.setCpId(cpId);
                        permissionResult.setValue(result);
                        mBaseView.closeLoading();
                    }
                });

        addDisposable(disposable);

    }

    /**
     * Callers that invoke loadCategories on this class receive RecommendCp items in recommendCps,
     * and the inherited categories field is not touched by this call.
     */
    @Override
    public void loadCategories() {
        Disposable disposable = shopService.getHomeRecommendations()
                .compose(RxTransformers.<List<RecommendCp>>observableIoToMain())
                .subscribeWith(new ObserverCallback<List<RecommendCp>>() {
                    @Override
                    public void onSuccess(List<RecommendCp> result) {
                        // Stores the list as delivered, without a null check.
                        recommendCps.setValue(result);
                        mBaseView.closeLoading();
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        mBaseView.closeLoading();
                    }
                });

        addDisposable(disposable);
    }

    public void loadHCategories() {
        Disposable disposable = shopService.getOnOrderCategories()
                .compose(RxTransformers.<List<HCategory>>observableIoToMain())
                .subscribeWith(new ObserverCallback<List<HCategory>>() {
                    @Override
                    public void onSuccess(List<HCategory> result) {
                        categories2.setValue(result);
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
     * Fills schoolQyiList with the reply as delivered; like the other loaders here, failure only
     * closes the indicator.
     */
    public void loadSchoolQuanYi() {
        Disposable disposable = shopService.getSchoolQuanYi()
                .compose(RxTransformers.<List<SchoolQyi>>observableIoToMain())
                .subscribeWith(new ObserverCallback<List<SchoolQyi>>() {
                    @Override
                    public void onSuccess(List<SchoolQyi> result) {
                        schoolQyiList.setValue(result);
                        mBaseView.closeLoading();
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        mBaseView.closeLoading();
                    }
                });

        addDisposable(disposable);
    }
}
