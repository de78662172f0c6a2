/*
 * Declares the app server's HTTP endpoints as Retrofit calls, each relative to the base URL that
 * APIUtil supplies. POST bodies are prebuilt RequestBody objects, usually JSON from
 * getCustomRequestBody. Most results come back as a raw ResponseBody for the caller to parse,
 * while a few map straight to response classes through Gson. Several endpoints have overloads that
 * differ only by an optional query or image part, which lets a caller leave out the uid, total or
 * image.
 */
package com.melrevik.dailymenu.api;

import com.melrevik.dailymenu.response.BaseResponse;
import com.melrevik.dailymenu.response.PaysuccResponse;
import com.melrevik.dailymenu.response.PrepayResponse;
import com.melrevik.dailymenu.response.RegResponse;
import com.melrevik.dailymenu.response.UserDataResponse;
import com.melrevik.dailymenu.response.UserResponse;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * api列表
 */

public interface RetrofitAPI {

    @POST("api/user/register/validate_code")
    Call<RegResponse> register(@Body RequestBody body);

    /**
     * Gson maps the reply into UserResponse; a reply that does not fit fails the call through
     * onFailure instead of reaching the caller raw.
     */
    @POST("api/login/mobile/auth")
    Call<UserResponse> login(@Body RequestBody body);

    @POST("rest/user/3rd_login_phone/")
    Call<ResponseBody> login3RD(@Body RequestBody body);

    @POST("api/login/mobile/send")
    Call<ResponseBody> sendCode(@Body RequestBody body);

    @POST("api/user/forget_pwd/validate_code")
    Call<UserResponse> forgetlogin(@Body RequestBody body);

    /**
     * Declared without a body, so Retrofit sends an empty POST and the session is identified only
     * by the headers the client adds.
     */
    @POST("api/logout")
    Call<BaseResponse> logout();

    @GET("api/banner/list")
    Call<ResponseBody>  getBannerList(@Query("position") String position);

    @GET("api/menu/attribute")
    Call<ResponseBody>  getCaiAttribute();

    /**
     * year and month go into the query exactly as passed, so the caller decides formats such as
     * zero padding.
     */
    @GET("api/menu/month")
    Call<ResponseBody>  getCaiDateList(@Query("year") String year,
                                       @Query("month") String month);
    @GET("api/menu/day")
    Call<ResponseBody>  getCaidanDayList(@Query("date") String date
                                       );

    @POST("api/menu/auto")
    Call<ResponseBody>  autoMenu(@Body RequestBody body);

    @POST("api/menu/change_foods")
    Call<ResponseBody>  updateFoods(@Body RequestBody body);

    @POST("api/menu/change_info")
    Call<ResponseBody>  updateInfos(@Body RequestBody body);



    /**
     * Retrofit builds each part's Content-Disposition as form-data; name="…", so this part name
     * makes the header read name="image"; filename="image.png" and the server sees a file upload.
     * The String parts go out as text/plain through the scalars converter.
     */
    @POST("api/want/add")
    @Multipart
    Call<ResponseBody>  setwant(
            @Part("food_name") String foodName,
            @Part("cuisine") String cuisine,
            @Part("flavor") String flavor,
            @Part("image\"; filename=\"image.png")RequestBody file);

    /**
     * Same endpoint and text parts as the overload above, but with no image part at all.
     */
    @POST("api/want/add")
    @Multipart
    Call<ResponseBody>  setwant(
            @Part("food_name") String foodName,
            @Part("cuisine") String cuisine,
            @Part("flavor") String flavor);



    @GET("api/level/list")
    Call<ResponseBody>  getLevelList();

    /**
     * 为数字，代表Lverll 的代码
     */
    @GET("api/unit/list")
    Call<ResponseBody>  getUnitList(@Query("level") String level);

    /**
     * Without the level query, the request goes to api/unit/list with no parameters.
     */
    @GET("api/unit/list")
    Call<ResponseBody>  getUnitList();

    @GET("api/lesson/list")
    Call<ResponseBody> getLessonList(@Query("course") String course,
                                     @Query("lesson") String lesson);

    /**
     * 点评上传
     */
    @Multipart
    @POST("api/contentEvaluate")
    Call<ResponseBody> upWap(
            @Part("content_id") RequestBody contentId,
            @Part("uid")RequestBody uid,
            @Part MultipartBody.Part image);

    @GET("api/search/tags")
    Call<ResponseBody> getSelectTags();

    /**
     * 搜索默认
     *
     */
    @GET("api/search/hot")
    Call<ResponseBody> getHotSearch();


    /**
     *
     * 获取内容详情
     */
    @GET("api/content/detail")
    Call<ResponseBody> getContentById(
            @Query("id") String id,
            @Query("uid") String uid);
    /**
     * Overload for callers without a uid; Retrofit also leaves out a query whose value is null, so
     * passing a null uid to the overload above sends the same URL.
     */
    @GET("api/content/detail")
    Call<ResponseBody> getContentById(
            @Query("id") String id);
    /**
     * 搜索
     *
     */
    @GET("api/search/food")
    Call<ResponseBody> getSearchList(
            @Query("keywords") String keywords,
            @Query("page") String page);

    /**
     * 获取theme
     */
    @GET("api/theme/list")
    Call<ResponseBody> getThemeList();

    /**
     * 获取内容列表
     */
    @GET("api/content/list")
    Call<ResponseBody> getContentList(@Query("id") String theme_id,
                                      @Query("uid") String uid);
    /**
     * 获取内容列表
     */
    @GET("api/content/list")
    Call<ResponseBody> getContentList(@Query("id") String theme_id);

    @GET("api/product/list")
    Call<ResponseBody> getProductList(
            @Query("uid") String uid);

    /**
     * Unlike most calls, prePay and preSucc map the reply straight into typed responses through
     * Gson.
     */
    @POST("api/iap/pre")
    Call<PrepayResponse> prePay(@Body RequestBody req);

    @POST("api/googlePlayIAP/finish")
    Call<PaysuccResponse> preSucc(@Body RequestBody req);

    /**
     * A POST without a body, like logout, so the user is identified only by the request headers.
     */
    @POST("api/user/info")
    Call<UserDataResponse> getUserData();

    @GET("api/conf/email")
    Call<ResponseBody>  getEmail();


    /**
     * 获取课程需要解锁的条件
     */
    @GET("api/unlock/list")
    Call<ResponseBody> getUnlockList(@Query("lesson_id") String lesson_id);

    /**
     * Returns BaseResponse, so the caller reads the result without parsing raw text.
     */
    @POST("api/unlock/do")
    Call<BaseResponse> stuUnlock(@Body RequestBody req);


    @GET("api/custom_menu/list")
    Call<ResponseBody> getMyCustomList();


    @POST("api/custom_menu/add")
    Call<BaseResponse> addCustom(@Body RequestBody req);

    @POST("api/custom_menu/delete")
    Call<BaseResponse> deleteCustom(@Body RequestBody req);

    @POST("api/custom_menu/update")
    Call<ResponseBody> updateCusItem(@Body RequestBody req);


    /**
     * The int id is written by the scalars converter as decimal text, e.g. 17 becomes a text/plain
     * part containing "17".
     */
    @Multipart
    @POST("api/private_menu/delete")
    Call<ResponseBody> removeSifang(@Part("id") int id);

    /**
     * Unlike addSifang and setwant, this has no overload without the image part; a null file sends
     * none.
     */
    @Multipart
    @POST("api/private_menu/update")
    Call<ResponseBody> editSifang(
            @Part("id") int id,
            @Part("name") String name,
            @Part("cuisine") String cuisine,
            @Part("flavor") String flavor,
            @Part("image\"; filename=\"image.png")RequestBody file);

    /**
     * Same filename trick as setwant for the image part; the overload below sends the same text
     * parts with no image.
     */
    @Multipart
    @POST("api/private_menu/add")
    Call<ResponseBody> addSifang(
            @Part("name") String name,
            @Part("cuisine") String cuisine,
            @Part("flavor") String flavor,
            @Part("image\"; filename=\"image.png")RequestBody file);


    @Multipart
    @POST("api/private_menu/add")
    Call<ResponseBody> addSifang(
            @Part("name") String name,
            @Part("cuisine") String cuisine,
            @Part("flavor") String flavor);

    /**
     * page is a String query, and a null page leaves the parameter out of the URL.
     */
    @GET("api/private_menu/list")
    Call<ResponseBody> getSifangList(
            @Query("page") String page
            );
    /**
     * 获取更多课程记录
     */
    @GET("api/unlock/record")
    Call<ResponseBody> getRecordList(@Query("user_id") String user_id,
                                     @Query("page") String page);

    /**
     * Both code and uid go in the query string of a GET; useInvCode then sends its data as a POST
     * body.
     */
    @GET("api/redeem_code/status")
    Call<ResponseBody> getCodeStatus(
            @Query("code") String code,
            @Query("uid") String uid);

    @POST("api/redeem_code/use")
    Call<ResponseBody> useInvCode(
            @Body RequestBody req);


    @POST("api/user/forget_pwd/send_email")
    Call<BaseResponse> sendForEmail(@Body RequestBody req);


    @GET("api/order/state")
    Call<ResponseBody> getOrderState(@Query("out_trade_no") String out_trade);


    @POST("api/collection/do")
    Call<BaseResponse>  collection(@Body RequestBody body);
    /**
     * Both getMyCollection overloads call the same path; the one below also sends total, and
     * Retrofit drops any query whose value is null.
     */
    @GET("api/collection/simple_list")
    Call<ResponseBody> getMyCollection(@Query("uid") String uid,
                                          @Query("order") String order,
                         @Query("page") String page);
    /**
     * 我的课程列表
     */
    @GET("api/collection/simple_list")
    Call<ResponseBody> getMyCollection(@Query("uid") String uid,
                                       @Query("order") String order,
                                       @Query("page") String page,
                                       @Query("total") String total);

}
