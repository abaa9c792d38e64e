package com.evvotra.mistrichacha_customer.Model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class HomeCategoriesModel {

    /**
     * Home screen categories, from the JSON key "data". It stays empty when the key is absent.
     */
    @SerializedName("data")
    public ArrayList<Category_Data_list> data = new ArrayList<>();

    public static class Category_Data_list {

        @SerializedName("id")
        public String id;

        @SerializedName("name")
        public String name;

        /**
         * Image URL; "" shows the bundled placeholder.
         */
        @SerializedName("image")
        public String image;
    }
}
