/*
 * Stores the booking form's fields as strings in a private SharedPreferences file, one key per
 * field, each with a save method that writes and commits at once and a get method that reads it
 * back. The file name is the package name plus ".booking", so for a package named a.b the file is
 * a.b.booking. A saved value stays in the file across app restarts until it is saved again, so an
 * earlier booking's values are read back until overwritten.
 */
package com.evvotra.mistrichacha_customer.service_app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps a booking's form values while the customer negotiates in chat, so the booking can be sent
 * after payment. It has its own preferences file; every getter returns "" when nothing was saved.
 */
public class BookingPreferences {
    /**
     * Key names inside the file; changing one orphans values already saved under the old key,
     * which then read back as "".
     */
    private static final String BOOKING_FLAG = "booking_flag";
    private static final String BOOKING_STATE = "booking_state";
    private static final String BOOKING_CITY = "booking_city";
    private static final String MODEL = "model";
    private static final String REQUEST_TYPE = "request_type";
    private static final String ISSUE = "issue";
    private static final String BOOKING_DATE = "booking_date";
    private static final String BOOKING_TIME = "booking_time";
    private static final String WARRANTY_TYPE = "warranty_type";
    private static final String IS_BILL = "is_bill";
    private static final String BILL_IMAGE = "bill_image";
    private static final String BILL_URL = "bill_url";
    private static final String WARRANTY_IMAGE = "warranty_image";
    private static final String SERVICE_TYPE = "service_type";
    private static final String PROVIDER_ID = "provider_id";
    private static final String REQUIREMENT = "requirement";
    private static final String CUSTOM_SERVICE_ID = "custom_service_id";
    private static final String GST_NUMBER = "gst_number";
    private static final String BUSINESS_DETAILS = "business_details";

    private SharedPreferences sharedPreferences;
    /**
     * One editor is made in the constructor and reused by every save; since each save commits
     * right away, no change is left pending between calls.
     */
    private SharedPreferences.Editor editor;

    public BookingPreferences(Context context) {
        // MODE_PRIVATE limits the file to this app; instances built from any Context of the app
        // with this name share the same underlying preferences.
        sharedPreferences = context.getSharedPreferences(context.getPackageName() + ".booking", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    /**
     * Passing null removes the key, so the next getBookingFlag returns "".
     */
    public void saveBookingFlag(String value) {
        editor.putString(BOOKING_FLAG, value);
        // commit writes synchronously, so the value is on disk when this method returns and a get
        // right after reads it back.
        editor.commit();
    }

    public String getBookingFlag() {
        return sharedPreferences.getString(BOOKING_FLAG, "");
    }

    /**
     * Each save is its own commit, so filling all nineteen fields means nineteen separate writes,
     * not one batch.
     */
    public void saveBookingState(String value) {
        editor.putString(BOOKING_STATE, value);
        editor.commit();
    }

    public String getBookingState() {
        return sharedPreferences.getString(BOOKING_STATE, "");
    }

    public void saveBookingCity(String value) {
        editor.putString(BOOKING_CITY, value);
        editor.commit();
    }

    public String getBookingCity() {
        return sharedPreferences.getString(BOOKING_CITY, "");
    }

    public void saveModel(String value) {
        editor.putString(MODEL, value);
        editor.commit();
    }

    public String getModel() {
        return sharedPreferences.getString(MODEL, "");
    }

    public void saveRequestType(String value) {
        editor.putString(REQUEST_TYPE, value);
        editor.commit();
    }

    public String getRequestType() {
        return sharedPreferences.getString(REQUEST_TYPE, "");
    }

    public void saveIssue(String value) {
        editor.putString(ISSUE, value);
        editor.commit();
    }

    public String getIssue() {
        return sharedPreferences.getString(ISSUE, "");
    }

    public void saveBookingDate(String value) {
        editor.putString(BOOKING_DATE, value);
        editor.commit();
    }

    public String getBookingDate() {
        return sharedPreferences.getString(BOOKING_DATE, "");
    }

    public void saveBookingTime(String value) {
        editor.putString(BOOKING_TIME, value);
        editor.commit();
    }

    public String getBookingTime() {
        return sharedPreferences.getString(BOOKING_TIME, "");
    }

    public void saveWarrantyType(String value) {
        editor.putString(WARRANTY_TYPE, value);
        editor.commit();
    }

    public String getWarrantyType() {
        return sharedPreferences.getString(WARRANTY_TYPE, "");
    }

    /**
     * Stored as a string like every other field; callers decide which values mean yes or no.
     */
    public void saveIsBill(String value) {
        editor.putString(IS_BILL, value);
        editor.commit();
    }

    public String getIsBill() {
        return sharedPreferences.getString(IS_BILL, "");
    }

    /**
     * The bill is kept under two keys, bill_image and bill_url, each saved and read on its own;
     * saving one does not change the other.
     */
    public void saveBillImage(String value) {
        editor.putString(BILL_IMAGE, value);
        editor.commit();
    }

    public String getBillImage() {
        return sharedPreferences.getString(BILL_IMAGE, "");
    }

    public void saveBillUrl(String value) {
        editor.putString(BILL_URL, value);
        editor.commit();
    }

    public String getBillUrl() {
        return sharedPreferences.getString(BILL_URL, "");
    }

    public void saveWarrantyImage(String value) {
        editor.putString(WARRANTY_IMAGE, value);
        editor.commit();
    }

    public String getWarrantyImage() {
        return sharedPreferences.getString(WARRANTY_IMAGE, "");
    }

    public void saveServiceType(String value) {
        editor.putString(SERVICE_TYPE, value);
        editor.commit();
    }

    public String getServiceType() {
        return sharedPreferences.getString(SERVICE_TYPE, "");
    }

    public void saveProviderId(String value) {
        editor.putString(PROVIDER_ID, value);
        editor.commit();
    }

    public String getProviderId() {
        return sharedPreferences.getString(PROVIDER_ID, "");
    }

    public void saveRequirement(String value) {
        editor.putString(REQUIREMENT, value);
        editor.commit();
    }

    public String getRequirement() {
        return sharedPreferences.getString(REQUIREMENT, "");
    }

    /**
     * Ids are stored as strings here, not ints, so a caller that needs a number must parse it and
     * handle "".
     */
    public void saveCustomServiceId(String value) {
        editor.putString(CUSTOM_SERVICE_ID, value);
        editor.commit();
    }

    public String getCustomServiceId() {
        return sharedPreferences.getString(CUSTOM_SERVICE_ID, "");
    }

    public void saveGstNumber(String value) {
        editor.putString(GST_NUMBER, value);
        editor.commit();
    }

    public String getGstNumber() {
        return sharedPreferences.getString(GST_NUMBER, "");
    }

    /**
     * Saved and read as one string; any structure inside it is up to the caller.
     */
    public void saveBusinessDetails(String value) {
        editor.putString(BUSINESS_DETAILS, value);
        editor.commit();
    }

    public String getBusinessDetails() {
        return sharedPreferences.getString(BUSINESS_DETAILS, "");
    }
}
