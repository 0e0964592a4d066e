/*
 * Holds the order screens' data as LiveData that activities observe. loadOrders fetches one page
 * and posts it to orderList, and operateOrder submits an action and posts true to operateResult.
 * Both calls run through observableIoToMain, so setValue runs on the main thread. Both register
 * their subscription with addDisposable. On failure nothing is posted; the loading indicator is
 * only closed.
 */
package cn.teltaren.order.viewmodel;

import android.app.Application;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;

import com.app.base.api.ApiClient;
import com.app.base.api.ObserverCallback;
import com.app.base.rx.RxTransformers;

import cn.teltaren.order.model.Order;
import cn.teltaren.order.model.OrderDetail;
import cn.teltaren.ssp.viewmodel.BaseViewModel;

import java.util.HashMap;
import java.util.List;

public class OrderTabViewModel extends BaseViewModel {
    protected OrderApi api;
    /**
     * Every list request asks for 10 orders; the caller chooses which page.
     */
    private static final int PAGE_SIZE = 10;
    public MutableLiveData<List<Order>> orderList = new MutableLiveData<>();
    public MutableLiveData<OrderDetail> orderDetail = new MutableLiveData<>();
    public MutableLiveData<Boolean> operateResult = new MutableLiveData<>();

    public OrderTabViewModel(@NonNull Application application) {
        super(application);
        api = ApiClient.getInstance(true).createService(OrderApi.class);
    }

    public void loadOrders(int orderState, int page) {
        addDisposable(api.fetchOrderList("100910", orderState, PAGE_SIZE, page)
                          .compose(RxTransformers.observableIoToMain())
                          .subscribeWith(new ObserverCallback<List<Order>>() {
                              @Override
                              public void onFailure(String msg) {
                                  mBaseView.closeLoading();
                              }

                              @Override
                              public void onSuccess(List<Order> orders) {
                                  // Observers receive only this page, not the pages loaded before
                                  // it.
                                  orderList.setValue(orders);
                                  mBaseView.closeLoading();
                              }
                          }));
    }

    public void operateOrder(long targetId, int operateType) {
        HashMap<String, Object> param = new HashMap<>();
        // Type 1 sends the id as "cpId" and every other type sends it as "orderId". For example,
        // operateOrder(42, 3) posts orderId=42 and type=3.
        if (operateType == 1) {
            param.put("cpId", targetId);
        } else {
            param.put("orderId", targetId);
        }
        param.put("type", operateType);
        addDisposable(api.submitOperation("100911", param)
                          .compose(RxTransformers.observableIoToMain())
                          .subscribeWith(new ObserverCallback<String>() {
                              @Override
                              public void onFailure(String msg) {
                                  mBaseView.closeLoading();
                              }

                              @Override
                              public void onSuccess(String s) {
                                  // The response string is ignored; only success is reported,
                                  // which is what lets OrderDetailActivity finish.
                                  operateResult.setValue(true);
                                  mBaseView.closeLoading();
                              }
                          }));
    }
}
