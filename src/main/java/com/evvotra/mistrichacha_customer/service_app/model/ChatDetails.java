/*
 * Plain holder for one chat message: its type, date and text, the sender's name and picture, and
 * the recipient type and user. It also carries an optional image and an optional price offer,
 * whose sent and accepted flags are kept as text. It is not Serializable, so it cannot be put into
 * an intent extra as a Serializable the way the bill models can. fromImage and isOfferSent can
 * only be written, because they have no getters.
 */
package com.evvotra.mistrichacha_customer.service_app.model;

/** One chat message, which may carry an image or a price offer. */
public class ChatDetails {
    private String type;
    private String date;
    private String message;
    private String fromName;
    private String fromImage;
    /**
     * A text flag rather than a boolean, so callers must compare strings.
     */
    private String isOfferSent;
    /**
     * A double that defaults to 0.0, so an offer that was never set reads as zero.
     */
    private double offerAmount;
    /**
     * A separate field from fromImage, and getImage returns only this one.
     */
    private String image;
    private String fromUserBy;
    private String toUsertype;
    private String toUser;
    /**
     * Kept as text, so a caller learns the customer's answer by comparing strings.
     */
    private String offerAccepted;

    public ChatDetails() {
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

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public void setFromImage(String fromImage) {
        this.fromImage = fromImage;
    }

    public void setIsOfferSent(String isOfferSent) {
        this.isOfferSent = isOfferSent;
    }

    public double getOfferAmount() {
        return offerAmount;
    }

    public void setOfferAmount(double offerAmount) {
        this.offerAmount = offerAmount;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getFromUserBy() {
        return fromUserBy;
    }

    public void setFromUserBy(String fromUserBy) {
        this.fromUserBy = fromUserBy;
    }

    public String getToUsertype() {
        return toUsertype;
    }

    public void setToUsertype(String toUsertype) {
        this.toUsertype = toUsertype;
    }

    public String getToUser() {
        return toUser;
    }

    public void setToUser(String toUser) {
        this.toUser = toUser;
    }

    public String getOfferAccepted() {
        return offerAccepted;
    }

    public void setOfferAccepted(String offerAccepted) {
        this.offerAccepted = offerAccepted;
    }
}
