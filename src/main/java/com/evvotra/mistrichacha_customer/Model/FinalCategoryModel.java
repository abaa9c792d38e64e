package com.evvotra.mistrichacha_customer.Model;

public class FinalCategoryModel {

    /**
     * Item type of HomeSliderModel's slider list. No field of it is read.
     */
    public static class Commanslider_Data_list {
    }
}
