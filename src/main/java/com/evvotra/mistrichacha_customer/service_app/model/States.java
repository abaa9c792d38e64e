package com.evvotra.mistrichacha_customer.service_app.model;

/** A state as listed in the state spinner; its name is what the spinner shows. */
public class States {
    private int id;
    private String name;

    public States() {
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
