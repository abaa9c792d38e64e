/*
 * Holds one model entry with an id, a name, a modelManufacturerId and a serviceProvided flag, each
 * filled through its setter.
 */
package com.evvotra.mistrichacha_customer.service_app.model;

import java.io.Serializable;

/** A product model as listed in the model spinner; its name is what the spinner shows. */
public class Model implements Serializable {
    private int id;
    private String name;
    private int modelManufacturerId;
    /**
     * Reads false until setServiceProvided(true) is called, so a model built without that call
     * counts as not serviced.
     */
    private boolean serviceProvided;

    public Model() {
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

    public void setModelManufacturerId(int modelManufacturerId) {
        this.modelManufacturerId = modelManufacturerId;
    }

    public boolean isServiceProvided() {
        return serviceProvided;
    }

    public void setServiceProvided(boolean serviceProvided) {
        this.serviceProvided = serviceProvided;
    }

    @Override
    public String toString() {
        // Returns name directly, so it is null until setName runs.
        return name;
    }
}
