/*
 * Holds one inbox row as plain fields, written through setters and read through getters, with no
 * logic of its own. id and providerId are ints that read 0 until set, and the four text fields
 * read null until set. Implementing Serializable lets a whole row be written out and rebuilt by
 * Java serialization.
 */
package com.evvotra.mistrichacha_customer.service_app.model;

import java.io.Serializable;

/** One conversation in the inbox: the provider, its last message and date. */
public class Inbox implements Serializable {
    private int id;
    private String businessName;
    private String businessProfile;
    private String date;
    private String lastMessage;
    /**
     * Read back through getProviderId and kept separate from the row's own id; setting one leaves
     * the other unchanged.
     */
    private int providerId;

    public Inbox() {
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public String getBusinessProfile() {
        return businessProfile;
    }

    public void setBusinessProfile(String businessProfile) {
        this.businessProfile = businessProfile;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public int getProviderId() {
        return providerId;
    }

    public void setProviderId(int providerId) {
        this.providerId = providerId;
    }
}
