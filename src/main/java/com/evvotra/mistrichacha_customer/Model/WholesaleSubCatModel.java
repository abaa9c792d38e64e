package com.evvotra.mistrichacha_customer.Model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class WholesaleSubCatModel {

    /**
     * One category's subcategories, from the JSON key "subcategories". It stays empty when the
     * key is absent.
     */
    @SerializedName("subcategories")
    public ArrayList<WholsesaleNewDataListModel> subcategories = new ArrayList<>();

    public static class WholsesaleNewDataListModel {

        @SerializedName("id")
        public String id;

        @SerializedName("name")
        public String name;

        @SerializedName("slug")
        public String slug;

        /**
         * Image URL.
         */
        @SerializedName("image")
        public String image;

        /**
         * 0 means inactive; the grid shows only nonzero entries.
         */
        @SerializedName("status")
        public int status;
    }
}
