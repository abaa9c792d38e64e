/*
 * Declares the Retrofit endpoints for the home and wholesale screens. Each method returns a Call
 * that the caller enqueues, and Gson turns the JSON reply into the named model.
 */
package com.evvotra.mistrichacha_customer.Networkmanager;

import com.evvotra.mistrichacha_customer.Model.CategoryModel;
import com.evvotra.mistrichacha_customer.Model.HomeCategoriesModel;
import com.evvotra.mistrichacha_customer.Model.HomePartnersModel;
import com.evvotra.mistrichacha_customer.Model.WholeSaleOrderModel;
import com.evvotra.mistrichacha_customer.Model.WholesaleSubCatModel;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * The Retrofit calls; paths are relative to APIClient's base URL.
 */
public interface APIInterface {

    @GET("getCategory")
    Call<CategoryModel> getCategory();

    /**
     * FormUrlEncoded is required for Field parameters; the id is sent in the POST body as
     * category_id.
     */
    @FormUrlEncoded
    @POST("getSubCat")
    Call<WholesaleSubCatModel> getSubCat(@Field("category_id") String catId);

    /**
     * The user id goes in the form body as user_id, and the reply is parsed into
     * WholeSaleOrderModel.
     */
    @FormUrlEncoded
    @POST("getMyWholesaleOrders")
    Call<WholeSaleOrderModel> getMyWholesaleOrders(@Field("user_id") String userId);

    /**
     * Takes no parameters; the reply's "data" array feeds the home category row.
     */
    @GET("getHomeCategories")
    Call<HomeCategoriesModel> getHomeCategories();

    @GET("getHomePartners")
    Call<HomePartnersModel> getHomePartners();
}
