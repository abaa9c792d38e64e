/*
 * Plain stand-in for com.razorpay.Checkout from Razorpay's checkout library. The real library
 * talks only to its maker's payment servers, so no payment can be made here: open() always
 * reports a payment error, and nothing in this class can report a payment as made.
 */
package com.razorpay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/**
 * Payment screen launcher. This stand-in answers every payment as failed.
 */
public class Checkout {

    /**
     * Code passed to onPaymentError.
     */
    private static final int PAYMENT_SERVICE_NOT_AVAILABLE = 2;

    /**
     * Nothing to fetch ahead: there is no payment service.
     */
    public static void preload(Context context) {
    }

    /**
     * Reports "payment service not available" to the activity's onPaymentError. Like the real
     * checkout, the answer arrives after open() returns, on the main thread.
     */
    public void open(final Activity activity, JSONObject options) {
        if (!(activity instanceof PaymentResultListener)) {
            return;
        }
        final PaymentResultListener listener = (PaymentResultListener) activity;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPaymentError(PAYMENT_SERVICE_NOT_AVAILABLE, "payment service not available");
            }
        });
    }
}
