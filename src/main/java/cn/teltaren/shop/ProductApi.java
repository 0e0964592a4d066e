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

import io.reactivex.j;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Retrofit endpoints for products and the shopping cart. Every call is a POST and returns an
 * unsubscribed stream wrapping the reply in BaseModel.
 */
public interface ProductApi {
    String PRODUCT_PATH = "/mobile/product/";
    String SHOPPING_CART_PATH = "/mobile/shoppingCart/";

    @POST("/mobile/order/operation")
    @FormUrlEncoded
    j<BaseModel<String>> operateOrder(@FieldMap Map<String, Object> map);

    @POST(PRODUCT_PATH + "on-order")
    j<BaseModel<List<HCategory>>> getOnOrderCategories();

    @POST(PRODUCT_PATH + "classification-detail")
    @FormUrlEncoded
    j<BaseModel<List<Product>>> getClassificationDetail(@Field("cmd") String cmd,@Field("categoryId") String categoryId,@Field("pageSize")int pageSize,
                                                                 @Field("pageNum") int pageNum);

    @POST(PRODUCT_PATH + "home-recommendation")
    j<BaseModel<List<RecommendCp>>> getHomeRecommendations();

    @POST(PRODUCT_PATH + "find-classification")
    j<BaseModel<List<Category>>> findCategories();

    @POST(PRODUCT_PATH + "schoolInterest")
    j<BaseModel<List<SchoolQyi>>> getSchoolQuanYi();

    @POST(PRODUCT_PATH+"guesssYouLikeAndAllUse")
    @FormUrlEncoded
    j<BaseModel<ProductData>> getRecommendedAndAllUse(@Field("cmd")String cmd);

    @POST(PRODUCT_PATH+"productDetail")
    @FormUrlEncoded
    j<BaseModel<ProductInfo>> getProductDetail(@Field("cpId")long cpId);

    @POST(PRODUCT_PATH+"evaluateDetail")
    @FormUrlEncoded
    j<BaseModel<String>> getEvaluateDetail(@Field("cpId")String cpId);

    @POST(SHOPPING_CART_PATH+"detail")
    @FormUrlEncoded
    j<BaseModel<Carts>> getShoppingCartDetail(@Field("cmd")String cmd);

    @POST(SHOPPING_CART_PATH+"operation")
    @FormUrlEncoded
    j<BaseModel<String>> operateShoppingCart(@Field("cmd")String cmd, @Field("cpId")String cpId, @Field("type") int type);

    @POST(SHOPPING_CART_PATH+"clean")
    j<BaseModel<String>> clearShoppingCart();

    @POST(PRODUCT_PATH+"collectProduct")
    @FormUrlEncoded
    j<BaseModel<String>> collectProduct(@Field("cpId")long cpId,@Field("type")int type);

    @POST(PRODUCT_PATH+"reverseOrder")
    j<BaseModel<String>> reverseOrderBody(@Body RequestBody requestBody);

    @POST(PRODUCT_PATH+"reverseOrder")
    @FormUrlEncoded
    j<BaseModel<String>> reverseOrder(@Field("cpId")long cpId);

    @POST(PRODUCT_PATH+"use")
    @FormUrlEncoded
    j<BaseModel<String>> useProduct(@Field("cpId")long cpId);

    @POST(PRODUCT_PATH+"productFreeUse")
    @FormUrlEncoded
    j<BaseModel<String>> useFreeProductSimple(@Field("cmd")String cmd,@Field("cpId")long cpId);

    @POST(PRODUCT_PATH+"productFreeUse")
    @FormUrlEncoded
    j<BaseModel<String>> useFreeProduct(@Field("cmd")String cmd, @Field("cpId") long cpid, @Field("type") int type);

    @POST(PRODUCT_PATH+"information")
    @FormUrlEncoded
    j<BaseModel<List<FoundCPBean>>> getProductInformation(@Field("cpId") String cpId);

    @POST("/mobile/subjectMessage/homePage")
    @FormUrlEncoded
    j<BaseModel<FoundHomeData>> getHomePage(@Field("cmd") String cmd, @Field("type") int type);

    @POST(PRODUCT_PATH+"recommendedFamilyDetail")
    @FormUrlEncoded
    j<BaseModel<InviteFamilyBean>> getRecommendedFamilyDetail(@Field("cpId") String cpId, @Field("classId") long classId);

    @POST(PRODUCT_PATH+"inviteStuAndRecommend")
    @FormUrlEncoded
    j<BaseModel<InviteFamilyBean>> inviteStudentAndRecommend(@Field("cpId") String cpId,
                                                                      @Field("classId") String classId,
                                                                      @Field("familyPhone") String phone,
                                                                      @Field("stuName") String studentName,
                                                                      @Field("stuSex") int sex);
}
