/*
 * Issues product-related network requests for the discovery screens and hands each reply to the
 * screen through its own LiveData field. Every public method follows the same shape: call a
 * ProductApi endpoint, compose the RxTransformers io-to-main transformer, subscribe an
 * ObserverCallback, and pass the resulting Disposable to the base class through addDisposable. On
 * success a method writes the reply, sometimes parsed or filtered first, into its LiveData and
 * closes the loading indicator of mBaseView. On failure it only closes the indicator, so observers
 * receive nothing and errorMsg is dropped. No method here opens the loading indicator; they only
 * close it.
 */
package cn.teltaren.shop.viewmodel;

import android.app.Application;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;

import com.app.base.rx.RxTransformers;
import com.app.base.api.ApiClient;
import com.app.base.api.ObserverCallback;
import app.core.lib.common.screen.AppVersionUtil;

import cn.teltaren.shop.ProductApi;
import cn.teltaren.shop.model.EvaluationBean;
import cn.teltaren.shop.model.FoundCPBean;
import cn.teltaren.shop.model.FoundHomeData;
import cn.teltaren.shop.model.InviteFamilyBean;
import cn.teltaren.shop.model.InviteFamilyRequestBody;
import cn.teltaren.shop.model.ProductInfo;
import cn.teltaren.ssp.viewmodel.BaseViewModel;
import cn.teltaren.xxt.bean.PermissionResult;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.ui.BaseApplication;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.reactivex.disposables.Disposable;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import common.app.base.util.json.JsonParser;

public class FoundViewModel extends BaseViewModel {
    /**
     * Written only by confirmAction's success path, with the raw reply string.
     */
    public MutableLiveData<String> updateResult = new MutableLiveData<>();
    /**
     * Written only by cancelAction's success path, with the raw reply string.
     */
    public MutableLiveData<String> cancelResult = new MutableLiveData<>();
    public MutableLiveData<String> inviteResult = new MutableLiveData<>();
    public MutableLiveData<InviteFamilyBean> createFamilyResult = new MutableLiveData<>();
    public MutableLiveData<ProductInfo> productInfo = new MutableLiveData<>();
    /**
     * homeData and recommendData are filled from the same getHomePage request, by loadHomeData and
     * loadRecommendData respectively, so two observers can receive that reply independently of
     * each other.
     */
    public MutableLiveData<FoundHomeData> homeData = new MutableLiveData<>();
    public MutableLiveData<FoundHomeData> recommendData = new MutableLiveData<>();
    public MutableLiveData<List<FoundCPBean>> cpList = new MutableLiveData<>();
    public MutableLiveData<List<EvaluationBean>> evaluationList = new MutableLiveData<>();
    public MutableLiveData<InviteFamilyBean> joinFamilyResult = new MutableLiveData<>();
    public MutableLiveData<PermissionResult> permissionResult = new MutableLiveData<>();


    /**
     * Service built from ApiClient.getInstance(true); inviteFamily instead builds its service from
     * getInstance(false), so that one request does not go through this field.
     */
    protected ProductApi shopService = ApiClient.getInstance(true).createService(ProductApi.class);

    public FoundViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Stores the reply exactly as delivered, with no null check, unlike loadHomeData and
     * createFamily.
     */
    public void loadProduct(long cpId) {
        Disposable disposable = shopService.getProductDetail(cpId)
                .compose(RxTransformers.<ProductInfo>observableIoToMain())
                .subscribeWith(new ObserverCallback<ProductInfo>() {
                    @Override
                    public void onSuccess(ProductInfo result) {
                        // setValue, not postValue, is used throughout; LiveData only allows
                        // setValue on the main thread, so these callbacks depend on the composed
                        // transformer delivering there.
                        productInfo.setValue(result);
                        mBaseView.closeLoading();
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        mBaseView.closeLoading();
                    }
                });

        addDisposable(disposable);
    }


    public void loadHomeData(int userType) {

        Disposable disposable = shopService.getHomePage("100941", userType)
                .compose(RxTransformers.<FoundHomeData>observableIoToMain())
                .subscribeWith(new ObserverCallback<FoundHomeData>() {
                    @Override
                    public void onSuccess(FoundHomeData result) {
                        // A null reply is skipped so observers keep the previous value, but the
                        // loading indicator is still closed.
                        if(result != null){
                            homeData.setValue(result);
                        }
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
     * Sends the same request as loadHomeData with the same fixed argument; only the LiveData that
     * receives the reply differs.
     */
    public void loadRecommendData(int userType) {

        Disposable disposable = shopService.getHomePage("100941", userType)
                .compose(RxTransformers.<FoundHomeData>observableIoToMain())
                .subscribeWith(new ObserverCallback<FoundHomeData>() {
                    @Override
                    public void onSuccess(FoundHomeData result) {
                        if(result != null){
                            recommendData.setValue(result);
                        }
                        mBaseView.closeLoading();
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        mBaseView.closeLoading();
                    }
                });

        addDisposable(disposable);
    }


    public void loadEvaluations(String cpId) {

        Disposable disposable = shopService.getEvaluateDetail(cpId)
                .compose(RxTransformers.<String>observableIoToMain())
                .subscribeWith(new ObserverCallback<String>() {
                    @Override
                    public void onFailure(String errorMsg) {
                        mBaseView.closeLoading();
                    }

                    @Override
                    public void onSuccess(String data) {
                        // The reply arrives as a JSON string; its "evaluationItems" field is read
                        // back as text and then parsed a second time by fastjson into
                        // EvaluationBean objects.
                        JSONObject root = JSON.parseObject(data);
                        String evaluations = root.getString("evaluationItems");

                        List<EvaluationBean> list = JSON.parseArray(evaluations, EvaluationBean.class);
                        // Only a non-null list is published; otherwise observers keep whatever
                        // evaluationList held before.
                        if(list != null){
                            evaluationList.setValue(list);
                        }
                        mBaseView.closeLoading();
                    }
                });

        addDisposable(disposable);
    }

    public void loadCpList(String cpId){
        Disposable disposable = shopService.getProductInformation(cpId)
                .compose(RxTransformers.<List<FoundCPBean>>observableIoToMain())
                .subscribeWith(new ObserverCallback<List<FoundCPBean>>() {
                    @Override
                    public void onSuccess(List<FoundCPBean> result) {
                        // The list is stored as delivered, without a null check.
                        cpList.setValue(result);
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
     * cancelAction and confirmAction send the identical collectProduct request with the caller's
     * action value; they differ only in the target, cancelResult here and updateResult in
     * confirmAction, which lets two observers tell the outcomes apart.
     */
    public void cancelAction(long cpId, int action) {
        Disposable disposable = shopService.collectProduct(cpId, action)
                .compose(RxTransformers.<String>observableIoToMain())
                .subscribeWith(new ObserverCallback<String>() {
                    @Override
                    public void onFailure(String errorMsg) {
                        mBaseView.closeLoading();
                    }

                    @Override
                    public void onSuccess(String data) {
                        // The indicator is closed before the value is set, so observers of
                        // cancelResult run with the indicator already closed.
                        mBaseView.closeLoading();
                        cancelResult.setValue(data);
                    }
                });

        addDisposable(disposable);
    }

    public void confirmAction(long cpId, int action) {
        Disposable disposable = shopService.collectProduct(cpId, action)
                .compose(RxTransformers.<String>observableIoToMain())
                .subscribeWith(new ObserverCallback<String>() {
                    @Override
                    public void onFailure(String errorMsg) {
                        mBaseView.closeLoading();
                    }

                    @Override
                    public void onSuccess(String data) {
                        // Same order as cancelAction: close first, then publish to updateResult.
                        mBaseView.closeLoading();
                        updateResult.setValue(data);
                    }
                });

        addDisposable(disposable);
    }

    public void inviteFamily(String cpId, long userId){
        // The request body is filled from the current Role held by BaseApplication plus device
        // details from AppVersionUtil.
        Role role = BaseApplication.getRole();
        InviteFamilyRequestBody body = new InviteFamilyRequestBody();
        // Long.parseLong throws NumberFormatException for a null or non-numeric cpId; that happens
        // before any request is built, so neither callback runs and the indicator is not closed.
        body.setCpId(Long.parseLong(cpId));
        body.setUserId(userId);
        // The user type is fixed at 2 here, whereas PublishViewModel copies it from the role.
        body.setUserType(2);
        body.setAccountId(role.getAccountId());
        body.setLevel(role.getLevel());
        body.setSchoolId(role.getSchoolId());
        body.setClassId(role.getClassId());
        body.setArea(role.getAreaAbb());
        body.setApiVersion(AppVersionUtil.getApiVersion(BaseApplication.getAppContext()));
        body.setPlatform("android");
        body.setMachineCode(AppVersionUtil.getMachineCode(BaseApplication.getAppContext()));
        // The body object is serialized with fastjson and sent as a UTF-8 JSON request body.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), JSON.toJSONString(body));
        // Uses a service from ApiClient.getInstance(false) rather than the shopService field.
        Disposable disposable = ApiClient.getInstance(false).createService(ProductApi.class).reverseOrderBody(requestBody)
                .compose(RxTransformers.<String>observableIoToMain())
                .subscribeWith(new ObserverCallback<String>() {
                    @Override
                    public void onFailure(String errorMsg) {
                        mBaseView.closeLoading();
                    }

                    @Override
                    public void onSuccess(String data) {
                        // A null reply is not published; the indicator is closed either way.
                        if(data != null){
                            inviteResult.setValue(data);
                        }
                        mBaseView.closeLoading();
                    }

                });
        addDisposable(disposable);
    }


    public void joinFamily(String id, long parentId) {

        Disposable disposable = shopService.getRecommendedFamilyDetail(id, parentId)
                .compose(RxTransformers.<InviteFamilyBean>observableIoToMain())
                .subscribeWith(new ObserverCallback<InviteFamilyBean>() {
                    @Override
                    public void onSuccess(InviteFamilyBean result) {
                        // A status of -1 shows the reply's msg as a toast and leaves
                        // joinFamilyResult unchanged; any other status, for example 0, publishes
                        // the whole bean. The status is read without a null check.
                        if(result.getStatus() != -1){
                            joinFamilyResult.setValue(result);
                        }else{
                            mBaseView.showToast(result.getMsg());
                        }
                        mBaseView.closeLoading();
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        mBaseView.closeLoading();
                    }
                });

        addDisposable(disposable);
    }

    public void createFamily(String phone, String name, String sex, String cpId,int cpType) {

        // All arguments are passed through unchanged; the method itself does no validation.
        Disposable disposable = shopService.inviteStudentAndRecommend(phone,name,sex,cpId,cpType)
                .compose(RxTransformers.<InviteFamilyBean>observableIoToMain())
                .subscribeWith(new ObserverCallback<InviteFamilyBean>() {
                    @Override
                    public void onSuccess(InviteFamilyBean result) {
                        if(result != null){
                            createFamilyResult.setValue(result);
                        }
                        mBaseView.closeLoading();
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        mBaseView.closeLoading();
                    }
                });

        addDisposable(disposable);
    }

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
                        // The raw reply is parsed into a PermissionResult, and the requested cpId
                        // is stamped onto it so an observer handling several products can match
                        // the result to its request.
                        PermissionResult result = JsonParser.parseBean(data, PermissionResult.class);
                        result.setCpId(cpId);
                        permissionResult.setValue(result);
                        mBaseView.closeLoading();
                    }
                });

        addDisposable(disposable);

    }
}
