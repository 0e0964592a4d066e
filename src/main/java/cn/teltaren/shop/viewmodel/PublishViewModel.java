/*
 * Sends evaluation data for a product: it uploads image files one at a time as multipart parts,
 * submits evaluation text together with account details taken from the current Role, and queries a
 * per-product status. All requests go through an EvaluateApi service built from
 * ApiClient.getInstance(false). Each method composes the io-to-main transformer, registers its
 * Disposable with the base class and closes the loading indicator of mBaseView on both outcomes.
 * Replies are published as strings and only when they are non-empty.
 */
package cn.teltaren.shop.viewmodel;

import android.app.Application;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.app.base.rx.RxTransformers;
import com.app.base.api.ApiClient;
import com.app.base.api.ObserverCallback;
import app.core.lib.common.screen.AppVersionUtil;

import cn.teltaren.shop.EvaluateApi;
import cn.teltaren.shop.model.PublisRequestBody;
import cn.teltaren.ssp.viewmodel.BaseViewModel;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.ui.BaseApplication;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import common.app.base.util.json.JsonParser;

public class PublishViewModel extends BaseViewModel {
    public MutableLiveData<String> publishResult = new MutableLiveData<>();
    public MutableLiveData<String> fileIdResult = new MutableLiveData<>();
    public MutableLiveData<String> evaluationResult = new MutableLiveData<>();

    /**
     * One service instance is created per view model and shared by all three requests.
     */
    protected EvaluateApi publishService = ApiClient.getInstance(false).createService(EvaluateApi.class);

    public PublishViewModel(@NonNull Application application) {
        super(application);
    }

    public void publishEvaluation(String cpId, String content, List<String> files, int finalIsPublic){
        // Account fields come from the current Role, including its own user type, and device
        // fields from AppVersionUtil with the platform fixed to "android".
        Role role = BaseApplication.getRole();
        PublisRequestBody body = new PublisRequestBody();
        body.setAccountId(role.getAccountId());
        body.setUserId(role.getUserId());
        body.setUserType(role.getUserType());
        body.setLevel(role.getLevel());
        body.setSchoolId(role.getSchoolId());
        body.setClassId(role.getClassId());
        body.setArea(role.getAreaAbb());
        body.setApiVersion(AppVersionUtil.getApiVersion(BaseApplication.getAppContext()));
        body.setPlatform("android");
        body.setMachineCode(AppVersionUtil.getMachineCode(BaseApplication.getAppContext()));

        body.setProductId(cpId);
        body.setEvaluationContent(content);
        // files is stored as the request's file id list, so it carries ids such as the "file_id"
        // values uploadFile publishes, not file paths.
        body.setFileIdList(files);
        // The public-name choice is sent as an int flag exactly as the caller passes it.
        body.setIsPublicName(finalIsPublic);

        // Serialized with fastjson and sent as a UTF-8 JSON request body.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), JSON.toJSONString(body));
        Disposable disposable = publishService.addEvaluateBody(requestBody)
                .compose(RxTransformers.<String>observableIoToMain())
                .subscribeWith(new ObserverCallback<String>() {
                    @Override
                    public void onFailure(String errorMsg) {
                        mBaseView.closeLoading();
                    }

                    @Override
                    public void onSuccess(String data) {
                        // TextUtils.isEmpty is true for both null and "", so neither reaches
                        // evaluationResult.
                        if(!TextUtils.isEmpty(data)){
                            evaluationResult.setValue(data);
                        }
                        mBaseView.closeLoading();
                    }

                });
        addDisposable(disposable);
    }


    public void uploadFile(String cpId, File file){
        // The whole File becomes the request body with a multipart/form-data media type.
        RequestBody requestFile =
                RequestBody.create(MediaType.parse("multipart/form-data"), file);

        // The part is named "file" and carries the file's own name, so each call uploads exactly
        // one file.
        MultipartBody.Part body =
                MultipartBody.Part.createFormData("file", file.getName(), requestFile);


        Disposable disposable = publishService.uploadEvaluateImage(cpId, body)
                .compose(RxTransformers.<String>observableIoToMain())
                .subscribeWith(new ObserverCallback<String>() {
                    @Override
                    public void onFailure(String errorMsg) {
                        mBaseView.closeLoading();
                    }

                    @Override
                    public void onSuccess(String data) {
                        // The reply is parsed as JSON and only its "file_id" field is used; a
                        // missing or empty id is not published, so fileIdResult only ever receives
                        // non-empty ids.
                        JSONObject json  = JsonParser.parseJson(data);
                        String fileId = json.getString("file_id");
                        if(!TextUtils.isEmpty(fileId)){
                            fileIdResult.setValue(fileId);
                        }
                        mBaseView.closeLoading();
                    }

                });
        addDisposable(disposable);
    }

    /**
     * Calls getVisitorToken for the product and publishes a non-empty reply to publishResult.
     */
    public void loadPublishStatus(String cpId) {
        Disposable disposable = publishService.getVisitorToken(cpId)
                .compose(RxTransformers.<String>observableIoToMain())
                .subscribeWith(new ObserverCallback<String>() {
                    @Override
                    public void onFailure(String errorMsg) {
                        mBaseView.closeLoading();
                    }

                    @Override
                    public void onSuccess(String data) {
                        if(!TextUtils.isEmpty(data)){
                            publishResult.setValue(data);
                        }
                        mBaseView.closeLoading();
                    }

                });
        addDisposable(disposable);
    }
}
