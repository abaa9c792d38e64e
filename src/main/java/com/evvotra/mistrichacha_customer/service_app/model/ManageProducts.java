/*
 * Holds one registered product as plain fields: text for brand, category and model, image strings,
 * customer details, and numeric ids for state, city, brand, category, model and manufacturer.
 * Every field is written through a setter with no checks. All int fields read 0 and all Strings
 * null until set. Implementing Serializable lets a whole product be written out and rebuilt by
 * Java serialization, and since no serialVersionUID is declared, changing the field layout breaks
 * reading back older serialized copies.
 */
package com.evvotra.mistrichacha_customer.service_app.model;

import java.io.Serializable;

/** A product the customer registered: brand, category, model, images and their ids. */
public class ManageProducts implements Serializable {
    private int id;
    /**
     * brand, category and model hold the text names, while brandId, categoryId and modelId hold
     * the ids; nothing here ties a name to its id, so setting one without the other leaves them
     * out of step.
     */
    private String brand;
    private String category;
    private String model;
    private String productImage;
    private String billImage;
    private String warrantyImage;
    private int stateId;
    private int cityid;
    private int brandId;
    private int categoryId;
    private int modelId;
    private int manufacturerId;
    /**
     * modelManufacturerId and manufacturerId are separate ints, each defaulting to 0 and set
     * independently.
     */
    private int modelManufacturerId;
    /**
     * type and quantity are ints that hold 0 until set, so a product never given a quantity holds
     * 0, not 1.
     */
    private int type;
    private int quantity;
    /**
     * custContact, custName and productName stay null until their setters run.
     */
    private String custContact;
    private String custName;
    private String productName;

    public ManageProducts() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getProductImage() {
        return productImage;
    }

    public void setProductImage(String productImage) {
        this.productImage = productImage;
    }

    public String getBillImage() {
        return billImage;
    }

    public void setBillImage(String billImage) {
        this.billImage = billImage;
    }

    public String getWarrantyImage() {
        return warrantyImage;
    }

    public void setWarrantyImage(String warrantyImage) {
        this.warrantyImage = warrantyImage;
    }

    public int getStateId() {
        return stateId;
    }

    public void setStateId(int stateId) {
        this.stateId = stateId;
    }

    public int getCityid() {
        return cityid;
    }

    public void setCityid(int cityid) {
        this.cityid = cityid;
    }

    public int getBrandId() {
        return brandId;
    }

    public void setBrandId(int brandId) {
        this.brandId = brandId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getModelId() {
        return modelId;
    }

    public void setModelId(int modelId) {
        this.modelId = modelId;
    }

    public int getManufacturerId() {
        return manufacturerId;
    }

    public void setManufacturerId(int manufacturerId) {
        this.manufacturerId = manufacturerId;
    }

    public int getModelManufacturerId() {
        return modelManufacturerId;
    }

    public void setModelManufacturerId(int modelManufacturerId) {
        this.modelManufacturerId = modelManufacturerId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setCustContact(String custContact) {
        this.custContact = custContact;
    }

    public void setCustName(String custName) {
        this.custName = custName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }
}
