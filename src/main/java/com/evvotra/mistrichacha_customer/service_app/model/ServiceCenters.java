/*
 * Holds one service center's details as plain fields: text for names, contact, authority and
 * address parts, and two doubles for its map position. Fields are written through setters and read
 * through getters with no checks. Strings read null and the coordinates 0.0 until set.
 * Implementing Serializable lets a center be written out and rebuilt whole by Java serialization.
 */
package com.evvotra.mistrichacha_customer.service_app.model;

import java.io.Serializable;

/** A brand's service center: names, contact, address and map position. */
public class ServiceCenters implements Serializable {
    private int id;
    private String centerName;
    private String contact;
    private String companyName;
    private String brandName;
    /**
     * authority is a String here, while ServiceProviders keeps its authority as an int, so values
     * moved between the two need converting.
     */
    private String authority;
    private String address;
    private String state;
    private String city;
    /**
     * pincode is kept as text, so any leading zeros are preserved.
     */
    private String pincode;
    /**
     * latitude and longitude both read 0.0 until set, so a center never given a position sits at
     * 0,0.
     */
    private double latitude;
    private double longitude;

    public ServiceCenters() {
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCenterName() {
        return centerName;
    }

    public void setCenterName(String centerName) {
        this.centerName = centerName;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getAuthority() {
        return authority;
    }

    public void setAuthority(String authority) {
        this.authority = authority;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPincode() {
        return pincode;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
