/*
 * Holds one customer query as plain values filled through setters after the empty constructor,
 * with no checks, so absent fields stay null and id stays 0. Being Serializable, an instance can
 * be written and restored whole.
 */
package com.evvotra.mistrichacha_customer.service_app.model;

import java.io.Serializable;

/** One query the customer asked: subject, text, reply and date. */
public class ViewQueries implements Serializable {
    private int id;
    private String subject;
    private String query;
    private String reply;
    /**
     * Kept as text in whatever form was supplied.
     */
    private String createdDate;

    public ViewQueries() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }
}
