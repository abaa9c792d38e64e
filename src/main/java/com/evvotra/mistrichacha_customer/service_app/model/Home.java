package com.evvotra.mistrichacha_customer.service_app.model;

import java.io.Serializable;

/** A custom service shown on the home screen: its id, icon URL and name. */
public class Home implements Serializable {
    private int id;
    private String image;
    private String name;

    public Home() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
