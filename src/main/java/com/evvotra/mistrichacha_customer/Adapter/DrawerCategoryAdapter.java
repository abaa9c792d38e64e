package com.evvotra.mistrichacha_customer.Adapter;

import android.content.Context;

import com.evvotra.mistrichacha_customer.Model.CategoryModel;

import java.util.ArrayList;

/**
 * WholesaleCatNewAdapter under another name (WholeSaleNewCat declares a field of this type).
 */
public class DrawerCategoryAdapter extends WholesaleCatNewAdapter {

    public DrawerCategoryAdapter(ArrayList<CategoryModel.datalist> wholesaleCategoryList, Context context, String fromMenu, String rowIndex) {
        super(wholesaleCategoryList, context, fromMenu, rowIndex);
    }
}
