package com.evvotra.mistrichacha_customer.service_app.util;

/**
 * Intent extra key and the flags sent under it. Callers compare the flags with equalsIgnoreCase,
 * so every value differs from the others ignoring case.
 */
public class IntentFlags {

    /**
     * The extra key under which a screen receives the flag saying where it was opened from.
     */
    public static final String INTENT_KEY_MESSAGE = "intent_key_message";

    public static final String BOOK_SERVICE_TO_SERVICE_PROVIDERS = "book_service_to_service_providers";
    public static final String BOOK_CUSTOM_SERVICE_TO_SERVICE_PROVIDERS = "book_custom_service_to_service_providers";
    public static final String SERVICE_REQUEST_DETAILS_TO_ALL_SERVICE_PROVIDERS = "service_request_details_to_all_service_providers";
    public static final String MY_PRODUCTS_TO_PROBLEM_DETAILS = "my_products_to_problem_details";
    public static final String PROVIDER_DETAILS_TO_CHAT = "provider_details_to_chat";
    public static final String INBOX_TO_CHAT = "inbox_to_chat";
    public static final String QUERIES_TO_DETAILS = "queries_to_details";

    public static final String FROM_NOTIFICATION = "from_notification";
    public static final String FROM_NOTIFICATION_LIST = "from_notification_list";

    public static final String SERVICE_REQUESTS_TO_REQUEST_DETAILS = "service_requests_to_request_details";
    public static final String SERVICE_DETAILS_TO_TRACK = "service_details_to_track";
    public static final String SERVICE_DETAILS_TO_TRACK_TECHNICIAN = "service_details_to_track_technician";
    public static final String SERVICE_DETAILS_TO_LOG = "service_details_to_log";

    public static final String INSTALLATION_REQUESTS_TO_REQUEST_DETAILS = "installation_requests_to_request_details";
    public static final String INSTALLATION_DETAILS_TO_TRACK = "installation_details_to_track";
    public static final String INSTALLATION_DETAILS_TO_TRACK_TECHNICIAN = "installation_details_to_track_technician";

    /**
     * Web page titles for WebViewActivity's "flag" extra.
     */
    public static final String ABOUT_US = "about_us";
    public static final String CONTACT_US = "contact_us";
    public static final String termsAndConditions = "terms_and_conditions";

    /**
     * How a list is reloaded: normal shows the shimmer placeholder, swipe only the refresh
     * spinner.
     */
    public static final String normalRefreshFlag = "normal_refresh";
    public static final String swipeRefreshFlag = "swipe_refresh";
}
