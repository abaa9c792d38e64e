/*
 * Gson maps the JSON "product" array into a list of datalist entries, one per product. Every
 * product field is a String, including prices, discount, stock and rating, so callers must parse
 * numbers themselves.
 */
package com.evvotra.mistrichacha_customer.Model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LatestProductModel {

    @SerializedName("product")
    public ArrayList<datalist> productlist = new ArrayList<>();

    /**
     * Static, so Gson can create entries without an enclosing LatestProductModel instance.
     */
    public static class datalist{

        @SerializedName("id")
        public String id;

        @SerializedName("category_id")
        public String category_id;

        @SerializedName("subcategory_id")
        public String subcategory_id;

        @SerializedName("childcategory_id")
        public String childcategory_id;

        @SerializedName("name")
        public String name;

        @SerializedName("price")
        public String price;

        @SerializedName("product_type")
        public String product_type;

        @SerializedName("discount")
        public String discount;

        @SerializedName("stock")
        public String stock;

        @SerializedName("rating")
        public String rating;

        @SerializedName("previous_price")
        public String previous_price;

        @SerializedName("thumbnail")
        public String thumbnail;

    }

}
