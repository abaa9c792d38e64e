/*
 * Holds one step of a request's tracking history as plain values set through setters after the
 * empty constructor. No field is checked, so a missing description stays null and the ids stay 0
 * until set.
 */
package com.evvotra.mistrichacha_customer.service_app.model;

/** One tracking step of a request: its description and dates. */
public class TrackInstallation {
    private int id;
    private int requestId;
    private String description;
    /**
     * Both dates are raw strings; nothing here orders steps by them.
     */
    private String createdDate;
    private String modifiedDate;

    public TrackInstallation() {
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(String modifiedDate) {
        this.modifiedDate = modifiedDate;
    }
}
