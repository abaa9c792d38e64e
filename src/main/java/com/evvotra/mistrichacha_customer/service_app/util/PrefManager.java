/*
 * Keeps the customer's session, profile, location and booking values in one SharedPreferences file
 * named after the app's package, with a save/get pair per key. The constructor opens that file and
 * makes one Editor that every save method reuses: each puts its value and commits at once, so the
 * value is written before the method returns. Getters read straight from the preferences and
 * return a fixed fallback when a key was never saved, and that fallback differs by key: null, an
 * empty string, "0", "N", "false" or a string resource. After clear() every getter returns its
 * fallback again.
 */
package com.evvotra.mistrichacha_customer.service_app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.evvotra.mistrichacha_customer.R;

public class PrefManager {
    /**
     * 0 is the value of Context.MODE_PRIVATE, so the file is readable only by this app.
     */
    private int PRIVATE_MODE = 0;

    /**
     * Kept so getters can look up fallback text from string resources.
     */
    private Context mContext;
    /**
     * These are the stored preference keys; renaming one leaves values saved under the old name
     * unreachable, and the getter would return its fallback instead.
     */
    private final String IS_LOGGED_IN = "is_logged_in";
    private final String USER_LANGUAGE = "user_language";
    private final String USER_FCM = "user_fcm";
    private final String USER_ID = "user_id";
    private final String USER_NAME = "user_name";
    private final String INSTA_USER_NAME = "insta_user_name";
    private final String USER_IMAGE = "user_image";
    private final String USER_MOBILE = "user_mobile";
    private final String USER_EMAIL = "user_email";
    private final String USER_ADDRESS = "user_address";
    private final String USER_STATE = "user_state";
    private final String USER_CITY = "user_city";
    private final String USER_PINCODE = "user_pincode";
    private final String USER_MANUAL_ADDRESS = "user_manual_address";
    private final String USER_REFERRAL_CODE = "user_referral_code";
    private final String USER_WALLET_POINTS = "user_wallet_points";
    private final String USER_TOKEN = "user_token";
    private final String USER_RIDE_STATUS = "user_ride_status";
    private final String CUSTOMER_LAT = "customer_lat";
    private final String CUSTOMER_LON = "customer_lon";
    private final String PROFILE_LAT = "profile_lat";
    private final String PROFILE_LON = "profile_lon";
    private final String CUSTOMER_ADDRESS = "customer_address";
    private final String WORK_STATUS = "work_status";
    private final String IS_MODIFIED = "is_modified";

    /**
     * Booking location and model live under their own keys, apart from the customer and profile
     * coordinates.
     */
    private final String BOOKING_ADDRESS = "booking_address";
    private final String BOOKING_LAT = "booking_lat";
    private final String BOOKING_LON = "booking_lon";
    private final String BOOKING_MODEL = "booking_model";

    /**
     * One editor per instance is shared by all save methods; because each save commits straight
     * after its put, no edits stay pending between calls.
     */
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    public PrefManager(Context mContext) {
        this.mContext = mContext;
        // Every instance created with a Context of this package opens the same file, so a value
        // saved through one instance can be read through another.
        sharedPreferences = mContext.getSharedPreferences(mContext.getPackageName(), PRIVATE_MODE);
        editor = sharedPreferences.edit();
    }

    public void saveIsLoggedIn(boolean isLoggedIn) {
        editor.putBoolean(IS_LOGGED_IN, isLoggedIn);
        // commit() writes synchronously on the calling thread, and its boolean success result is
        // not checked here.
        editor.commit();
    }

    public boolean getIsLoggedIn() {
        // Returns false until saveIsLoggedIn(true) has run, and again after clear().
        return sharedPreferences.getBoolean(IS_LOGGED_IN, false);
    }

    public void saveFCM(String fcm) {
        editor.putString(USER_FCM, fcm);
        editor.commit();
    }

    public String getFCM() {
        // Returns an empty string rather than null when nothing was saved.
        return sharedPreferences.getString(USER_FCM, "");
    }

    public void saveUserId(String userId) {
        editor.putString(USER_ID, userId);
        editor.commit();
    }

    public String getUserId() {
        // Returns null when no id has been saved, so callers get null, not an empty string.
        return sharedPreferences.getString(USER_ID, null);
    }

    public void saveUserName(String userName) {
        editor.putString(USER_NAME, userName);
        editor.commit();
    }

    public String getUserName() {
        // The fallback comes from R.string.not_provided_name, so it follows the device locale and
        // is read from resources on each call.
        return sharedPreferences.getString(USER_NAME, mContext.getResources().getString(R.string.not_provided_name));
    }

    public void saveInstaUserName(String instaUserName) {
        editor.putString(INSTA_USER_NAME, instaUserName);
        editor.commit();
    }

    public String getInstaUserName() {
        // Uses the same fallback text as getUserName, so the two defaults look identical.
        return sharedPreferences.getString(INSTA_USER_NAME, mContext.getResources().getString(R.string.not_provided_name));
    }

    public void saveUserImage(String userImage) {
        editor.putString(USER_IMAGE, userImage);
        editor.commit();
    }

    public String getUserImage() {
        return sharedPreferences.getString(USER_IMAGE, null);
    }

    public void saveUserMobile(String userMobile) {
        editor.putString(USER_MOBILE, userMobile);
        editor.commit();
    }

    public String getUserMobile() {
        return sharedPreferences.getString(USER_MOBILE, mContext.getResources().getString(R.string.not_provided_mobile));
    }

    public void saveUserEmail(String userEmail) {
        editor.putString(USER_EMAIL, userEmail);
        editor.commit();
    }

    public String getUserEmail() {
        return sharedPreferences.getString(USER_EMAIL, mContext.getResources().getString(R.string.not_provided_email));
    }

    public void saveUserAddress(String userAddress) {
        editor.putString(USER_ADDRESS, userAddress);
        editor.commit();
    }

    public String getUserAddress() {
        // getUserManualAddress and getState use this same R.string.not_provided fallback.
        return sharedPreferences.getString(USER_ADDRESS, mContext.getResources().getString(R.string.not_provided));
    }

    public void setLanguage(String language) {
        editor.putString(USER_LANGUAGE, language);
        editor.commit();
    }

    public String getLanguage() {
        // When no language was saved, the fallback is whatever text R.string.en holds.
        return sharedPreferences.getString(USER_LANGUAGE, mContext.getResources().getString(R.string.en));
    }

    public void saveUserManualAddress(String userManualAddress) {
        editor.putString(USER_MANUAL_ADDRESS, userManualAddress);
        editor.commit();
    }

    public String getUserManualAddress() {
        return sharedPreferences.getString(USER_MANUAL_ADDRESS, mContext.getResources().getString(R.string.not_provided));
    }

    public void saveUserReferralCode(String referralCode) {
        editor.putString(USER_REFERRAL_CODE, referralCode);
        editor.commit();
    }

    public String getUserReferralCode() {
        return sharedPreferences.getString(USER_REFERRAL_CODE, "");
    }

    public void saveWalletPoints(String walletPoints) {
        editor.putString(USER_WALLET_POINTS, walletPoints);
        editor.commit();
    }

    public String getWalletPoints() {
        // Points are stored as text; before any save this returns the string "0", so a caller
        // wanting a number must parse it.
        return sharedPreferences.getString(USER_WALLET_POINTS, "0");
    }

    public void saveUserToken(String userToken) {
        editor.putString(USER_TOKEN, userToken);
        editor.commit();
    }

    public String getUserToken() {
        // Returns null before a token has been saved or after clear().
        return sharedPreferences.getString(USER_TOKEN, null);
    }

    public void saveState(String state) {
        editor.putString(USER_STATE, state);
        editor.commit();
    }

    public String getState() {
        return sharedPreferences.getString(USER_STATE, mContext.getResources().getString(R.string.not_provided));
    }

    public void saveCity(String city) {
        editor.putString(USER_CITY, city);
        editor.commit();
    }

    public String getCity() {
        // Unlike getState, an unsaved city comes back as null rather than resource text.
        return sharedPreferences.getString(USER_CITY, null);
    }

    public void savePincode(String pincode) {
        editor.putString(USER_PINCODE, pincode);
        editor.commit();
    }

    public String getPincode() {
        // An unsaved pincode comes back as the string "0".
        return sharedPreferences.getString(USER_PINCODE, "0");
    }

    public void saveCustomerLat(String customerLat) {
        editor.putString(CUSTOMER_LAT, customerLat);
        editor.commit();
    }

    public String getCustomerLat() {
        // Coordinates are stored as strings, with an empty string when unset, so parsing one as a
        // number needs a check first: Double.parseDouble("") throws.
        return sharedPreferences.getString(CUSTOMER_LAT, "");
    }

    public void saveCustomerLon(String customerLon) {
        editor.putString(CUSTOMER_LON, customerLon);
        editor.commit();
    }

    public String getCustomerLon() {
        return sharedPreferences.getString(CUSTOMER_LON, "");
    }

    public void saveProfileLat(String profileLat) {
        editor.putString(PROFILE_LAT, profileLat);
        editor.commit();
    }

    public String getProfileLat() {
        // Profile coordinates return null when unset, while customer and booking coordinates
        // return an empty string.
        return sharedPreferences.getString(PROFILE_LAT, null);
    }

    public void saveProfileLon(String profileLon) {
        editor.putString(PROFILE_LON, profileLon);
        editor.commit();
    }

    public String getProfileLon() {
        return sharedPreferences.getString(PROFILE_LON, null);
    }

    public void saveCustomerAddress(String customerAddress) {
        editor.putString(CUSTOMER_ADDRESS, customerAddress);
        editor.commit();
    }

    public String getCustomerAddress() {
        return sharedPreferences.getString(CUSTOMER_ADDRESS, "");
    }

    public void saveUserRideStatus(String rideStatus) {
        editor.putString(USER_RIDE_STATUS, rideStatus);
        editor.commit();
    }

    public String getUserRideStatus() {
        // Ride status defaults to the text "N" when never saved.
        return sharedPreferences.getString(USER_RIDE_STATUS, "N");
    }

    public void saveWorkStatus(String workStatus) {
        editor.putString(WORK_STATUS, workStatus);
        editor.commit();
    }

    public String getWorkStatus() {
        // Work status is stored as a string, not a boolean, so the fallback is the text "false"
        // and callers compare strings.
        return sharedPreferences.getString(WORK_STATUS, "false");
    }

    public void saveIsModified(boolean isModified) {
        // Stored as a real boolean, unlike the string-typed work status.
        editor.putBoolean(IS_MODIFIED, isModified);
        editor.commit();
    }

    public boolean getIsModified() {
        return sharedPreferences.getBoolean(IS_MODIFIED, false);
    }

    public void saveBookingLat(String bookingLat) {
        editor.putString(BOOKING_LAT, bookingLat);
        editor.commit();
    }

    public String getBookingLat() {
        return sharedPreferences.getString(BOOKING_LAT, "");
    }

    public void saveBookingLon(String bookingLon) {
        editor.putString(BOOKING_LON, bookingLon);
        editor.commit();
    }

    public String getBookingLon() {
        return sharedPreferences.getString(BOOKING_LON, "");
    }

    public void saveBookingAddress(String bookingAddress) {
        editor.putString(BOOKING_ADDRESS, bookingAddress);
        editor.commit();
    }

    public String getBookingAddress() {
        return sharedPreferences.getString(BOOKING_ADDRESS, "");
    }

    public void saveBookingModel(String bookingModel) {
        editor.putString(BOOKING_MODEL, bookingModel);
        editor.commit();
    }

    public String getBookingModel() {
        // An unsaved booking model comes back as an empty string.
        return sharedPreferences.getString(BOOKING_MODEL, "");
    }

    public void clear() {
        // clear() marks every key for removal and apply() writes that asynchronously, unlike the
        // commit() used by save methods; reads through the preferences see the empty state at
        // once.
        this.editor.clear();
        this.editor.apply();
    }

}
