package com.evvotra.mistrichacha_customer.Model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class HomePartnersModel {

    /**
     * Partners shown on the home screen, from the JSON key "data". It stays empty when the key is
     * absent.
     */
    @SerializedName("data")
    public ArrayList<PartnerData> data = new ArrayList<>();

    public static class PartnerData {

        @SerializedName("id")
        public String id;

        @SerializedName("name")
        public String name;

        /**
         * Logo URL; "" shows the bundled placeholder.
         */
        @SerializedName("photo")
        public String photo;
    }
}
