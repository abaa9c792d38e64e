/*
 * Holds one notification's fields, filled through setters and read through getters, with no logic
 * of its own. The class does not implement Serializable, so unlike the Serializable models here it
 * cannot go through Java serialization as is.
 */
package com.evvotra.mistrichacha_customer.service_app.model;

/** One notification of the customer, with the booking it points to and its flag. */
public class Notifications {
    private int id;
    /**
     * bookingId is text while id is an int, so the booking reference is kept exactly as given and
     * must be compared as a String.
     */
    private String bookingId;
    /**
     * flag is a plain int that reads 0 until setFlag runs.
     */
    private int flag;
    private String notifTitle;
    private String notifDescription;
    private String notifImage;
    /**
     * notifDate is kept as the text received, not as a parsed date, so sorting by it sorts
     * strings.
     */
    private String notifDate;

    public Notifications() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBookingId() {
        return bookingId;
    }

    public void setBookingId(String bookingId) {
        this.bookingId = bookingId;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getNotifTitle() {
        return notifTitle;
    }

    public void setNotifTitle(String notifTitle) {
        this.notifTitle = notifTitle;
    }

    public String getNotifDescription() {
        return notifDescription;
    }

    public void setNotifDescription(String notifDescription) {
        this.notifDescription = notifDescription;
    }

    public String getNotifImage() {
        return notifImage;
    }

    public void setNotifImage(String notifImage) {
        this.notifImage = notifImage;
    }

    public String getNotifDate() {
        return notifDate;
    }

    public void setNotifDate(String notifDate) {
        this.notifDate = notifDate;
    }
}
