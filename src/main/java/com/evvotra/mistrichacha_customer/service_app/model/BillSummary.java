/*
 * Serializable holder for a bill, with the actual and payable amounts, the convenience and GST
 * figures with their percentages, and a last-updated text. Every value is stored as given, and
 * nothing here derives the payable amount from the others. It can be built empty and filled by
 * setters, or filled in one call through the full constructor.
 */
package com.evvotra.mistrichacha_customer.service_app.model;

import java.io.Serializable;

/** The bill of a service request: amounts, convenience charges and GST. */
public class BillSummary implements Serializable {
    private int id;
    private double actualBill;
    /**
     * Kept separately from actualBill and the charges; this class never adds them up, and whatever
     * the caller supplies is kept.
     */
    private double payableBill;
    private double conveniencePercentage;
    private double convenienceCharges;
    private double gstAmount;
    private double gstPercentage;
    /**
     * A timestamp kept as text, in whatever format it was supplied.
     */
    private String lastUpdated;

    public BillSummary() {
    }

    /**
     * Unlike BillDetails, the parameters follow the field order: id, then the six amounts and
     * percentages, then lastUpdated.
     */
    public BillSummary(int id, double actualBill, double payableBill, double conveniencePercentage, double convenienceCharges, double gstAmount, double gstPercentage, String lastUpdated) {
        this.id = id;
        this.actualBill = actualBill;
        this.payableBill = payableBill;
        this.conveniencePercentage = conveniencePercentage;
        this.convenienceCharges = convenienceCharges;
        this.gstAmount = gstAmount;
        this.gstPercentage = gstPercentage;
        this.lastUpdated = lastUpdated;
    }

    public void setId(int id) {
        this.id = id;
    }

    public double getActualBill() {
        return actualBill;
    }

    public void setActualBill(double actualBill) {
        this.actualBill = actualBill;
    }

    public double getPayableBill() {
        return payableBill;
    }

    public void setPayableBill(double payableBill) {
        this.payableBill = payableBill;
    }

    public double getConveniencePercentage() {
        return conveniencePercentage;
    }

    public void setConveniencePercentage(double conveniencePercentage) {
        this.conveniencePercentage = conveniencePercentage;
    }

    public double getConvenienceCharges() {
        return convenienceCharges;
    }

    public void setConvenienceCharges(double convenienceCharges) {
        this.convenienceCharges = convenienceCharges;
    }

    public double getGstAmount() {
        return gstAmount;
    }

    public void setGstAmount(double gstAmount) {
        this.gstAmount = gstAmount;
    }

    public double getGstPercentage() {
        return gstPercentage;
    }

    public void setGstPercentage(double gstPercentage) {
        this.gstPercentage = gstPercentage;
    }

    public String getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(String lastUpdated) {
        this.lastUpdated = lastUpdated;
    }
}
