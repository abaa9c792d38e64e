/*
 * Holds one service provider's profile, filled field by field through setters and read through
 * getters, with no logic. Names, contact, address, charges, verification and coordinates are text.
 * authority is an int, the average rating a float and the two percentages doubles. Implementing
 * Serializable lets a provider be written out and rebuilt whole by Java serialization.
 */
package com.evvotra.mistrichacha_customer.service_app.model;

import java.io.Serializable;

/** A service provider: business, contact, location, rating and charges. */
public class ServiceProviders implements Serializable {
    private int id;
    private String fName;
    private String lName;
    private String contact;
    private String businessName;
    private String address;
    private String profileImage;
    /**
     * authority is an int here but a String in ServiceCenters, so values moved between the two
     * need converting.
     */
    private int authority;
    /**
     * avgRating is a float that reads 0.0 until setAvgRating runs.
     */
    private float avgRating;
    /**
     * visitingCharges is a String, so any fee calculation must parse it first, and null or
     * non-numeric text fails at that parse.
     */
    private String visitingCharges;
    /**
     * isVerified is text, not a boolean, so a check must compare its string value.
     */
    private String isVerified;
    /**
     * lat and lon are Strings, unlike the double coordinates in ServiceCenters, so map use needs
     * them parsed first, and null or empty text fails at that parse.
     */
    private String lat;
    private String lon;
    private String autoAddress;
    /**
     * conveniencePercentage and gstPercentage are doubles that read 0.0 until set, so an unset
     * percentage contributes nothing to any charge computed from it.
     */
    private double conveniencePercentage;
    private double gstPercentage;

    public ServiceProviders() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getfName() {
        return fName;
    }

    public void setfName(String fName) {
        this.fName = fName;
    }

    public void setlName(String lName) {
        this.lName = lName;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public int getAuthority() {
        return authority;
    }

    public void setAuthority(int authority) {
        this.authority = authority;
    }

    public float getAvgRating() {
        return avgRating;
    }

    public void setAvgRating(float avgRating) {
        this.avgRating = avgRating;
    }

    public String getVisitingCharges() {
        return visitingCharges;
    }

    public void setVisitingCharges(String visitingCharges) {
        this.visitingCharges = visitingCharges;
    }

    public String getIsVerified() {
        return isVerified;
    }

    public void setIsVerified(String isVerified) {
        this.isVerified = isVerified;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getAutoAddress() {
        return autoAddress;
    }

    public void setAutoAddress(String autoAddress) {
        this.autoAddress = autoAddress;
    }

    public double getConveniencePercentage() {
        return conveniencePercentage;
    }

    public void setConveniencePercentage(double conveniencePercentage) {
        this.conveniencePercentage = conveniencePercentage;
    }

    public double getGstPercentage() {
        return gstPercentage;
    }

    public void setGstPercentage(double gstPercentage) {
        this.gstPercentage = gstPercentage;
    }
}
