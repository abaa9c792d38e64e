/*
 * Holds one shipment record toward the partner as seven text fields, with the same shape as
 * ShipToMfr; being a separate type, one cannot be passed where the other is expected. Values are
 * filled through the full constructor or the setters with no parsing or checks, so null and empty
 * strings are kept as they are. As a Serializable, an instance can be written and restored whole.
 */
package com.evvotra.mistrichacha_customer.service_app.model;

import java.io.Serializable;

/** One shipment of a part to the partner: courier, tracking code and addresses. */
public class ShipToPtr implements Serializable {
    private String courierInfo;
    private String trackingCode;
    private String additionalInfo;
    /**
     * Stored as the text received; it is never converted to a date here.
     */
    private String createdDate;
    private String path;
    private String pickupAddress;
    private String dropAddress;

    public ShipToPtr() {
    }

    /**
     * Seven String parameters in a row: a swapped pair compiles and runs, so keep to the field
     * order.
     */
    public ShipToPtr(String courierInfo, String trackingCode, String additionalInfo, String createdDate, String path, String pickupAddress, String dropAddress) {
        this.courierInfo = courierInfo;
        this.trackingCode = trackingCode;
        this.additionalInfo = additionalInfo;
        this.createdDate = createdDate;
        this.path = path;
        this.pickupAddress = pickupAddress;
        this.dropAddress = dropAddress;
    }

    public String getCourierInfo() {
        return courierInfo;
    }

    public void setCourierInfo(String courierInfo) {
        this.courierInfo = courierInfo;
    }

    public String getTrackingCode() {
        return trackingCode;
    }

    public void setTrackingCode(String trackingCode) {
        this.trackingCode = trackingCode;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public void setAdditionalInfo(String additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPickupAddress() {
        return pickupAddress;
    }

    public void setPickupAddress(String pickupAddress) {
        this.pickupAddress = pickupAddress;
    }

    public String getDropAddress() {
        return dropAddress;
    }

    public void setDropAddress(String dropAddress) {
        this.dropAddress = dropAddress;
    }
}
