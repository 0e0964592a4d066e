/*
 * Retrofit declaration for a form-encoded POST to /mobile/product/schoolInterest that emits,
 * through an RxJava Flowable, a BaseModel wrapping a list of SchoolQyi.
 */
package cn.teltaren.xxt.ui;

import cn.teltaren.xxt.bean.BaseModel;
import cn.teltaren.xxt.bean.SchoolQyi;

import io.reactivex.Flowable;

import java.util.List;

import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface HomeApi {
    String PRODUCT = "/mobile/product/";
    @FormUrlEncoded
    @POST(PRODUCT + "schoolInterest")
   Flowable<BaseModel<List<SchoolQyi>>> getSchoolQuanYi();
}
