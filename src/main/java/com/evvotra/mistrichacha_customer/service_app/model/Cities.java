package com.evvotra.mistrichacha_customer.service_app.model;

/** A city as listed in the city spinner; its name is what the spinner shows. */
public class Cities {
    private int id;
    private String name;

    public Cities() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
