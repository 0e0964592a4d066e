/*
 * Declares Retrofit calls that submit a product evaluation, get a visitor token for a product id
 * and upload one evaluation image, each returning a Flowable of BaseModel with a String payload.
 */
package cn.teltaren.shop;

import cn.teltaren.xxt.bean.BaseModel;

import io.reactivex.Flowable;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface EvaluateApi {

    @POST("/mobile/product/addEvaluate")
    Flowable<BaseModel<String>> addEvaluateBody(@Body RequestBody map);

    @POST("/api-b/access-token/token-for-visitor")
    @FormUrlEncoded
    Flowable<BaseModel<String>> getVisitorToken(@Field("cpid") String cpid);

    /**
     * The token goes in a header named token, and the image is sent as a single multipart part.
     */
    @POST("/api-b/file/upload/single/pc-service-product-evaluate")
    @Multipart
    Flowable<BaseModel<String>> uploadEvaluateImage(@Header("token") String token, @Part() MultipartBody.Part file);
}
