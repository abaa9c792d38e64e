/*
 * Gson model for a wholesale order response: a "success" value held as a String, plus a "data"
 * array of order rows.
 */
package com.evvotra.mistrichacha_customer.Model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class WholeSaleOrderModel {

    @SerializedName("success")
    public String success;

    @SerializedName("data")
    public ArrayList<WholeSaleOrderData> wholesaledata=new ArrayList<>();

    public class WholeSaleOrderData
    {
        @SerializedName("product_name")
        public String product_name;

        @SerializedName("quantity")
        public int quantity;

        @SerializedName("description")
        public String description;

        @SerializedName("created_at")
        public String created_at;

        @SerializedName("status")
        public String status;

    }

}
