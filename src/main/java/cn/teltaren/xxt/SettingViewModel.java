/*
 * Sends a bind-role request for a user id with RxJava, on an IO thread with results delivered on
 * the main thread. The response text is parsed into a JSONObject and published through result. The
 * loading view is closed on both success and failure.
 */
package cn.teltaren.xxt;

import android.app.Application;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;

import com.app.base.rx.RxTransformers;
import com.app.base.api.ApiClient;
import com.app.base.api.ObserverCallback;

import cn.teltaren.ssp.viewmodel.BaseViewModel;
import cn.teltaren.xxt.ui.SettingApi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: SettingViewModel
 */
public class SettingViewModel extends BaseViewModel {

    /**
     * The service is created when the field initializes, using ApiClient.getInstance(true).
     */
    protected SettingApi settingApi = ApiClient.getInstance(true).createService(SettingApi.class);
    public MutableLiveData<JSONObject> result = new MutableLiveData<>();

    public SettingViewModel(@NonNull Application application) {
        super(application);
    }


    public void bind(long userId) {
        settingApi.bindRole(userId)
                .compose(RxTransformers.observableIoToMain())
                .subscribeWith(new ObserverCallback<String>() {
                    @Override
                    public void onFailure(String message) {
                        // On failure only the loading view closes; result is left unchanged, so
                        // observers get no update.
                        mBaseView.closeLoading();
                    }

                    @Override
                    public void onSuccess(String response) {

                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // If parsing fails, result is set to null, so observers must handle a null
                        // value; setValue is valid here because callbacks arrive on the main
                        // thread.
                        result.setValue(jsonObject);
                        mBaseView.closeLoading();
                    }
                });
    }
}
