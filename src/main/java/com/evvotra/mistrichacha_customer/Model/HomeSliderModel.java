/*
 * Gson maps the JSON "PhoneSliders" array into a list of slider entries, reusing the nested slider
 * type from FinalCategoryModel.
 */
package com.evvotra.mistrichacha_customer.Model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class HomeSliderModel {

    @SerializedName("PhoneSliders")
    public ArrayList<FinalCategoryModel.Commanslider_Data_list> slider_list=new ArrayList<>();

    public ArrayList<FinalCategoryModel.Commanslider_Data_list> getSlider_list() {
        return slider_list;
    }

    public void setSlider_list(ArrayList<FinalCategoryModel.Commanslider_Data_list> slider_list) {
        this.slider_list = slider_list;
    }
}
