package com.evvotra.mistrichacha_customer.service_app.model;

import java.io.Serializable;

/** A brand as listed in the brand lists and spinners; its name is what the spinner shows. */
public class Brands implements Serializable {
    private int id;
    private String name;
    private int manufacturerId;

    public Brands() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getManufacturerId() {
        return manufacturerId;
    }

    public void setManufacturerId(int manufacturerId) {
        this.manufacturerId = manufacturerId;
    }

    @Override
    public String toString() {
        return name;
    }
}
