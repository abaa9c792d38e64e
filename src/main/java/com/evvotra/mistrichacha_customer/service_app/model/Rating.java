/*
 * Holds a rating and review for one request, with both an id and a requestId, each filled through
 * setters and read through getters where they exist.
 */
package com.evvotra.mistrichacha_customer.service_app.model;

/** The customer's rating and review of a request, and whether it is to be added or updated. */
public class Rating {
    private int id;
    private int requestId;
    /**
     * rating is a float that reads 0.0 until setRating runs, the same value as an explicit zero.
     */
    private float rating;
    private String review;
    /**
     * ratingStatus is text, so any check on it compares string values.
     */
    private String ratingStatus;
    private String profileImage;

    public Rating() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public String getReview() {
        return review;
    }

    public void setReview(String review) {
        this.review = review;
    }

    public String getRatingStatus() {
        return ratingStatus;
    }

    public void setRatingStatus(String ratingStatus) {
        this.ratingStatus = ratingStatus;
    }

    public String getProfileImage() {
        return profileImage;
    }
}
