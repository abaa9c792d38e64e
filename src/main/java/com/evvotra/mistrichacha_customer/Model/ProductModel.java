package com.evvotra.mistrichacha_customer.Model;

import com.google.gson.annotations.SerializedName;

public class ProductModel {

    /**
     * One bulk price band: from min_qty to max_qty items the unit price is price.
     */
    public static class wholesaleRangeInfo {

        @SerializedName("min_qty")
        public String min_qty;

        @SerializedName("max_qty")
        public String max_qty;

        @SerializedName("price")
        public String price;
    }
}
