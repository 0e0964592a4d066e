/*
 * Declares the shop's Retrofit endpoints: categories and product lists, recommendations, product
 * details and evaluations, cart changes, collecting, ordering, free use, discovery pages and
 * family invitations. Each method returns a Flowable of BaseModel wrapping the parsed payload, and
 * the Retrofit instance that implements the interface supplies the base URL. Most calls post form
 * fields; a few post no body, and one takes a prebuilt request body.
 */
package cn.teltaren.shop;

import cn.teltaren.shop.model.Carts;
import cn.teltaren.shop.model.Category;
import cn.teltaren.shop.model.FoundCPBean;
import cn.teltaren.shop.model.FoundHomeData;
import cn.teltaren.shop.model.HCategory;
import cn.teltaren.shop.model.InviteFamilyBean;
import cn.teltaren.shop.model.Product;
import cn.teltaren.shop.model.ProductData;
import cn.teltaren.shop.model.ProductInfo;
import cn.teltaren.shop.model.RecommendCp;
import cn.teltaren.xxt.bean.BaseModel;
import cn.teltaren.xxt.bean.SchoolQyi;

import io.reactivex.Flowable;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ProductApi {
    /**
     * Prefixes joined into the product and cart paths below; as compile-time constants they can be
     * used inside the annotations.
     */
    String PRODUCT_PATH = "/mobile/product/";
    String SHOPPING_CART_PATH = "/mobile/shoppingCart/";

    /**
     * Every map entry is sent as a form field, so the caller decides which keys the order
     * operation gets.
     */
    @POST("/mobile/order/operation")
    @FormUrlEncoded
    Flowable<BaseModel<String>> operateOrder(@FieldMap Map<String, Object> map);

    /**
     * Takes no parameters, so the request carries no form body.
     */
    @POST(PRODUCT_PATH + "on-order")
    Flowable<BaseModel<List<HCategory>>> getOnOrderCategories();

    @POST(PRODUCT_PATH + "classification-detail")
    @FormUrlEncoded
    Flowable<BaseModel<List<Product>>> getClassificationDetail(@Field("cmd") String cmd,@Field("categoryId") String categoryId,@Field("pageSize")int pageSize,
                                                                 @Field("pageNum") int pageNum);

    @POST(PRODUCT_PATH + "home-recommendation")
    Flowable<BaseModel<List<RecommendCp>>> getHomeRecommendations();

    @POST(PRODUCT_PATH + "find-classification")
    Flowable<BaseModel<List<Category>>> findCategories();

    @POST(PRODUCT_PATH + "schoolInterest")
    Flowable<BaseModel<List<SchoolQyi>>> getSchoolQuanYi();

    @POST(PRODUCT_PATH+"guesssYouLikeAndAllUse")
    @FormUrlEncoded
    Flowable<BaseModel<ProductData>> getRecommendedAndAllUse(@Field("cmd")String cmd);

    @POST(PRODUCT_PATH+"productDetail")
    @FormUrlEncoded
    Flowable<BaseModel<ProductInfo>> getProductDetail(@Field("cpId")long cpId);

    @POST(PRODUCT_PATH+"evaluateDetail")
    @FormUrlEncoded
    Flowable<BaseModel<String>> getEvaluateDetail(@Field("cpId")String cpId);

    @POST(SHOPPING_CART_PATH+"detail")
    @FormUrlEncoded
    Flowable<BaseModel<Carts>> getShoppingCartDetail(@Field("cmd")String cmd);

    @POST(SHOPPING_CART_PATH+"operation")
    @FormUrlEncoded
    Flowable<BaseModel<String>> operateShoppingCart(@Field("cmd")String cmd, @Field("cpId")String cpId, @Field("type") int type);

    @POST(SHOPPING_CART_PATH+"clean")
    Flowable<BaseModel<String>> clearShoppingCart();

    @POST(PRODUCT_PATH+"collectProduct")
    @FormUrlEncoded
    Flowable<BaseModel<String>> collectProduct(@Field("cpId")long cpId,@Field("type")int type);

    @POST(PRODUCT_PATH+"reverseOrder")
    Flowable<BaseModel<String>> reverseOrderBody(@Body RequestBody requestBody);

    @POST(PRODUCT_PATH+"reverseOrder")
    @FormUrlEncoded
    Flowable<BaseModel<String>> reverseOrder(@Field("cpId")long cpId);

    @POST(PRODUCT_PATH+"use")
    @FormUrlEncoded
    Flowable<BaseModel<String>> useProduct(@Field("cpId")long cpId);

    @POST(PRODUCT_PATH+"productFreeUse")
    @FormUrlEncoded
    Flowable<BaseModel<String>> useFreeProductSimple(@Field("cmd")String cmd,@Field("cpId")long cpId);

    @POST(PRODUCT_PATH+"productFreeUse")
    @FormUrlEncoded
    Flowable<BaseModel<String>> useFreeProduct(@Field("cmd")String cmd, @Field("cpId") long cpid, @Field("type") int type);

    @POST(PRODUCT_PATH+"information")
    @FormUrlEncoded
    Flowable<BaseModel<List<FoundCPBean>>> getProductInformation(@Field("cpId") String cpId);

    @POST("/mobile/subjectMessage/homePage")
    @FormUrlEncoded
    Flowable<BaseModel<FoundHomeData>> getHomePage(@Field("cmd") String cmd, @Field("type") int type);

    /**
     * cpId is sent as a String here, while the detail, collect and use calls take a long.
     */
    @POST(PRODUCT_PATH+"recommendedFamilyDetail")
    @FormUrlEncoded
    Flowable<BaseModel<InviteFamilyBean>> getRecommendedFamilyDetail(@Field("cpId") String cpId, @Field("classId") long classId);

    @POST(PRODUCT_PATH+"inviteStuAndRecommend")
    @FormUrlEncoded
    Flowable<BaseModel<InviteFamilyBean>> inviteStudentAndRecommend(@Field("cpId") String cpId,
                                                                      @Field("classId") String classId,
                                                                      @Field("familyPhone") String phone,
                                                                      @Field("stuName") String studentName,
                                                                      @Field("stuSex") int sex);
}
