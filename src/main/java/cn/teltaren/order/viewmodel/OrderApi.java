/*
 * Retrofit declarations for two form-encoded POST endpoints, each selected by a cmd field. The
 * list call is paged by pageSize and pageNum. Both calls return a BaseModel wrapper as a Flowable.
 */
package cn.teltaren.order.viewmodel;

import cn.teltaren.order.model.Order;
import cn.teltaren.xxt.bean.BaseModel;

import io.reactivex.Flowable;

import java.util.List;
import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface OrderApi {
    @POST("/mobile/order/list")
    @FormUrlEncoded
    Flowable<BaseModel<List<Order>>> fetchOrderList(
        @Field("cmd") String cmd, @Field("orderState") int orderStatus,
        @Field("pageSize") int size, @Field("pageNum") int page);

    /**
     * Each map entry is sent as its own form field next to cmd.
     */
    @POST("/mobile/order/operation")
    @FormUrlEncoded
    Flowable<BaseModel<String>> submitOperation(
        @Field("cmd") String cmd, @FieldMap Map<String, Object> params);
}
