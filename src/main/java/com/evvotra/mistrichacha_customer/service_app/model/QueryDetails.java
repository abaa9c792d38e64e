package com.evvotra.mistrichacha_customer.service_app.model;

/** One message in a query thread: who sent it, when, and the text. */
public class QueryDetails {
    private String type;
    private String date;
    private String message;

    public QueryDetails() {
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
