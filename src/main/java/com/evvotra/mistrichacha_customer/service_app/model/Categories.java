package com.evvotra.mistrichacha_customer.service_app.model;

/** A product category as listed in the category spinner; its name is what the spinner shows. */
public class Categories {
    private int id;
    private String name;

    public Categories() {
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

    @Override
    public String toString() {
        return name;
    }
}
