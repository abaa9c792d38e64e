package com.evvotra.mistrichacha_customer.service_app.util;

/**
 * Server address, endpoint names and fixed values. Every endpoint's value is its own name, and
 * requests go to MAIN_URL + endpoint.
 */
public class Constants {

    /**
     * Read from the system property "mistrichacha.server.url" when this class loads; it must end
     * with "/".
     */
    public static final String MAIN_URL = System.getProperty("mistrichacha.server.url", "http://localhost:8080/");

    /**
     * Sent in the Auth-Key header by the calls made without a user token.
     */
    public static final String tempAuthKey = "customer-app-key";

    /**
     * Placeholder for a field the server did not send.
     */
    public static final String NA = "NA";

    /**
     * Bookable hours, in the "HH:mm:ss" form the booking screens parse.
     */
    public static final String startTime = "09:00:00";
    /**
     * Same zero-padded form as startTime; the two bound a 12-hour window, 09:00 to 21:00, and text
     * in this form sorts in time order.
     */
    public static final String endTime = "21:00:00";

    public static final String merchantName = "Mistri Chacha";
    /**
     * ISO 4217 code for the Indian rupee.
     */
    public static final String razorPayCurrency = "INR";

    /**
     * Whether the rating dialog adds a new review or updates an existing one.
     */
    public static final String addRatingFlag = "add_rating";
    /**
     * Its text differs from addRatingFlag, so a string comparison tells the two modes apart; keep
     * the two values distinct.
     */
    public static final String updateRatingFlag = "update_rating";

    /**
     * Web pages, opened in WebViewActivity.
     */
    public static final String aboutUs = "aboutUs";
    /**
     * Their values are bare names, not full addresses.
     */
    public static final String contactUs = "contactUs";
    public static final String termsAndConditions = "termsAndConditions";

    /**
     * Endpoints.
     */
    public static final String getAllStates = "getAllStates";
    /**
     * Each value is the path segment itself, so editing a string changes the request path, while
     * renaming only the constant does not.
     */
    public static final String getAllCityByState = "getAllCityByState";
    public static final String getAllProducts = "getAllProducts";
    public static final String getCustomerProductById = "getCustomerProductById";
    public static final String addServiceRequests = "addServiceRequests";
    public static final String addCustomServiceRequests = "addCustomServiceRequests";
    public static final String getAllBrands = "getAllBrands";
    public static final String getMyServiceRequests = "getMyServiceRequests";
    public static final String customerAppDashboard = "customerAppDashboard";
    public static final String getServiceCenterByBrand = "getServiceCenterByBrand";
    public static final String getCategoryByBrand = "getCategoryByBrand";
    public static final String getProductsByBrand = "getProductsByBrand";
    public static final String getCustomerProducts = "getCustomerProducts";
    public static final String addProductsInCustomerAccount = "addProductsInCustomerAccount";
    public static final String updateCustomerProductDetails = "updateCustomerProductDetails";
    public static final String deleteCustomerProduct = "deleteCustomerProduct";
    /**
     * The V1 suffix is part of the path string sent to the server.
     */
    public static final String getAllServiceManagersV1 = "getAllServiceManagersV1";
    public static final String createPaymentOrder = "createPaymentOrder";
    public static final String reassignServiceRequest = "reassignServiceRequest";
    public static final String userCallMasking = "userCallMasking";
    public static final String sendCustomerMessage = "sendCustomerMessage";
    public static final String getCustomerSingleMessageList = "getCustomerSingleMessageList";
    public static final String getAllCustomerMessages = "getAllCustomerMessages";
    public static final String getAllCustomerNotifications = "getAllCustomerNotifications";
    /**
     * deleteAllCustomerNotifications and deleteCustomerNotification are separate paths; mixing
     * them up compiles and sends the request to the other one.
     */
    public static final String deleteAllCustomerNotifications = "deleteAllCustomerNotifications";
    public static final String deleteCustomerNotification = "deleteCustomerNotification";
    public static final String addQuery = "addQuery";
    public static final String getMyQueries = "getMyQueries";
    public static final String addSubQuery = "addSubQuery";
    public static final String getSubQueries = "getSubQueries";
    public static final String partReceivedAtCustomerAddress = "partReceivedAtCustomerAddress";
    public static final String cancelServiceRequest = "cancelServiceRequest";
    public static final String checkReviewRating = "checkReviewRating";
    /**
     * The add and update review paths pair with addRatingFlag and updateRatingFlag only by naming;
     * nothing in this class links them.
     */
    public static final String addRatingAndReview = "addRatingAndReview";
    public static final String updateRatingAndReview = "updateRatingAndReview";
    public static final String getMyServiceRequestsDetails = "getMyServiceRequestsDetails";
    /**
     * These two differ only by the Details suffix; a slip between them still compiles and just
     * calls the other path.
     */
    public static final String getCustomerInstallationRequestsDetails = "getCustomerInstallationRequestsDetails";
    public static final String getCustomerInstallationRequests = "getCustomerInstallationRequests";
    public static final String getRequestTrackForCustomer = "getRequestTrackForCustomer";
    public static final String createPaymentOrderForInstallation = "createPaymentOrderForInstallation";
    public static final String receivePaymentForInstallationRequest = "receivePaymentForInstallationRequest";
    public static final String getTechnicianLocation = "getTechnicianLocation";
    public static final String getPaymentLogs = "getPaymentLogs";
}
