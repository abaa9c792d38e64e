/*
 * Serializable holder for one bill of a request, so it can travel in a Bundle or Intent extra. It
 * holds the bill and original amounts, the convenience and GST charges with their percentages, the
 * payment state and the transaction data. It can be built empty and filled by setters, or filled
 * in one call through the full constructor. Getters exist for the amounts, the charges, the
 * percentages and the payment status. The remaining fields are written only through the
 * constructor or setters.
 */
package com.evvotra.mistrichacha_customer.service_app.model;

import java.io.Serializable;

/** One bill of an installation request: amounts, charges, GST and payment state. */
public class BillDetails implements Serializable {
    /**
     * The bill's own id; requestId links it to the request it bills.
     */
    private int id;
    private int requestId;
    private String txnId;
    private double billAmount;
    private double originalCharges;
    private String paymentMode;
    private double receivedPayment;
    /**
     * The paid state is kept as text, separately from the numeric paymentStatus.
     */
    private String isPaid;
    private String createdDate;
    private int paymentStatus;
    /**
     * The percentage is stored next to convinienceCharges as supplied; this class never computes
     * one from the other.
     */
    private double conviniencePercentage;
    private double convinienceCharges;
    private double gstCharges;
    /**
     * Like the convenience pair, gstPercentage and gstCharges are both stored as given and never
     * derived here.
     */
    private double gstPercentage;
    /**
     * The amount before GST, stored as supplied.
     */
    private double withoutGst;

    public BillDetails() {
    }

    /**
     * Parameters are grouped by type, not by field order: three ints, then the two percentages,
     * then six amounts, then four strings. Nothing checks the doubles, so two swapped amounts go
     * unnoticed.
     */
    public BillDetails(int id, int requestId, int paymentStatus, double conviniencePercentage, double gstPercentage, double billAmount, double originalCharges, double receivedPayment, double convinienceCharges, double gstCharges, double withoutGst, String txnId, String paymentMode, String isPaid, String createdDate) {
        this.id = id;
        this.requestId = requestId;
        this.paymentStatus = paymentStatus;
        this.conviniencePercentage = conviniencePercentage;
        this.gstPercentage = gstPercentage;
        this.billAmount = billAmount;
        this.originalCharges = originalCharges;
        this.receivedPayment = receivedPayment;
        this.convinienceCharges = convinienceCharges;
        this.gstCharges = gstCharges;
        this.withoutGst = withoutGst;
        this.txnId = txnId;
        this.paymentMode = paymentMode;
        this.isPaid = isPaid;
        this.createdDate = createdDate;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public void setTxnId(String txnId) {
        this.txnId = txnId;
    }

    public double getBillAmount() {
        return billAmount;
    }

    public void setBillAmount(double billAmount) {
        this.billAmount = billAmount;
    }

    public double getOriginalCharges() {
        return originalCharges;
    }

    public void setOriginalCharges(double originalCharges) {
        this.originalCharges = originalCharges;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }

    public void setReceivedPayment(double receivedPayment) {
        this.receivedPayment = receivedPayment;
    }

    public void setIsPaid(String isPaid) {
        this.isPaid = isPaid;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public int getPaymentStatus() {
        return paymentStatus;
    }

    public void setPaymentStatus(int paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public double getConviniencePercentage() {
        return conviniencePercentage;
    }

    public void setConviniencePercentage(double conviniencePercentage) {
        this.conviniencePercentage = conviniencePercentage;
    }

    public double getConvinienceCharges() {
        return convinienceCharges;
    }

    public void setConvinienceCharges(double convinienceCharges) {
        this.convinienceCharges = convinienceCharges;
    }

    public double getGstCharges() {
        return gstCharges;
    }

    public void setGstCharges(double gstCharges) {
        this.gstCharges = gstCharges;
    }

    public double getGstPercentage() {
        return gstPercentage;
    }

    public void setGstPercentage(double gstPercentage) {
        this.gstPercentage = gstPercentage;
    }

    public void setWithoutGst(double withoutGst) {
        this.withoutGst = withoutGst;
    }
}
