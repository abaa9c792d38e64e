/*
 * Wraps a single invoice URL string, set through either the one-argument constructor or the
 * setter; the no-argument constructor leaves it null.
 */
package com.evvotra.mistrichacha_customer.service_app.model;

import java.io.Serializable;

/** The URL of one invoice of a request. */
public class Invoice implements Serializable {
    private String invoiceUrl;

    public Invoice() {
    }

    public Invoice(String invoiceUrl) {
        this.invoiceUrl = invoiceUrl;
    }

    public String getInvoiceUrl() {
        return invoiceUrl;
    }

    public void setInvoiceUrl(String invoiceUrl) {
        this.invoiceUrl = invoiceUrl;
    }
}
