package com.evvotra.mistrichacha_customer.service_app.listener;

import com.evvotra.mistrichacha_customer.service_app.model.ChatDetails;

import java.util.List;

/**
 * Reports the customer's answer to an offer in the chat: accepted true for Accept, false for
 * Reject.
 */
public interface paymentInterface {
    void setValues(List<ChatDetails> chatDetails, int position, boolean accepted);
}
