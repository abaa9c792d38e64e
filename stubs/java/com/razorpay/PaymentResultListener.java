/*
 * Plain stand-in for com.razorpay.PaymentResultListener from Razorpay's checkout library. The
 * real library talks only to its maker's payment servers, so it cannot work here; this is the
 * listener interface the screens implement.
 */
package com.razorpay;

/**
 * Receives the outcome of Checkout.open.
 */
public interface PaymentResultListener {
    void onPaymentSuccess(String razorpayPaymentID);

    void onPaymentError(int code, String response);
}
