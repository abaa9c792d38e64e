package com.evvotra.mistrichacha_customer.Model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CategoryModel {

    /**
     * Wholesale categories, from the JSON key "category_list". It stays empty when the key is
     * absent.
     */
    @SerializedName("category_list")
    public ArrayList<datalist> category_list = new ArrayList<>();

    public static class datalist {

        @SerializedName("id")
        public String id;

        @SerializedName("slug")
        public String slug;

        /**
         * 0 means inactive; the list shows only nonzero entries.
         */
        @SerializedName("status")
        public int status;

        /**
         * Image URL; "" shows the bundled placeholder.
         */
        @SerializedName("image")
        public String image;

        @SerializedName("name")
        public String name;
    }
}
