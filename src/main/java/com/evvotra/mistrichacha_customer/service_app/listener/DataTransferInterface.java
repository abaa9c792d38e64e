package com.evvotra.mistrichacha_customer.service_app.listener;

/**
 * Declared as a field type by ManageProductsAdapter; no method of it is called.
 */
public interface DataTransferInterface {
}
