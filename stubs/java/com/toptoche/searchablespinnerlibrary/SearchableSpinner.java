/*
 * Plain stand-in for com.toptoche.searchablespinnerlibrary.SearchableSpinner (the
 * searchablespinnerlibrary), which no package registry serves here. It is an ordinary working
 * spinner; the library's search dialog is not reproduced.
 */
package com.toptoche.searchablespinnerlibrary;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * A plain spinner, with the constructors used by layout inflation.
 */
public class SearchableSpinner extends AppCompatSpinner {

    public SearchableSpinner(Context context) {
        super(context);
    }

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchableSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
