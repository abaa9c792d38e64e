package com.evvotra.mistrichacha_customer.service_app.model;

import java.io.Serializable;

/** One offer banner of the home slider: its image URL, title and description. */
public class Sliders implements Serializable {
    private String imageUrl;
    private String title;
    private String description;

    public Sliders() {
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    // Getters used by OfferDetailsActivity.

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
