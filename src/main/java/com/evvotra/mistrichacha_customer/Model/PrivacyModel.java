/*
 * Flat Gson model for one record holding a title, slug and details text plus contact fields. Every
 * field is a String and stays null when its JSON key is missing.
 */
package com.evvotra.mistrichacha_customer.Model;

import com.google.gson.annotations.SerializedName;

public class PrivacyModel {

    @SerializedName("id")
    public String id;

    @SerializedName("title")
    public String title;

    @SerializedName("street")
    public String street;

    @SerializedName("site")
    public String site;

    @SerializedName("slug")
    public String slug;

    @SerializedName("details")
    public String details;

    @SerializedName("contact_email")
    public String contact_email;

    @SerializedName("phone")
    public String phone;
}
