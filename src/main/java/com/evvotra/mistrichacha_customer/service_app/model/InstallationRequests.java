/*
 * Carries every detail of one installation request as plain fields with matching accessors, filled
 * field by field through setters, with no logic or checks of its own. Scalar values are Strings,
 * ints or doubles. The three List fields hold nested BillDetails, BillHistory and Invoice records
 * for the same request. Because the class implements Serializable, a whole request, lists
 * included, can be written out and rebuilt by Java serialization, and that requires every element
 * stored in those lists to be serializable too.
 */
package com.evvotra.mistrichacha_customer.service_app.model;

import java.io.Serializable;
import java.util.List;

/** One installation request of the customer, with its bills, payments and invoices. */
public class InstallationRequests implements Serializable {
    /**
     * No serialVersionUID is declared, so Java derives one from the class layout; adding, removing
     * or retyping a field changes it, and a copy serialized before the change can no longer be
     * read back. The ints start at 0 and the Strings at null, so a partly filled request reads 0
     * or null for anything not set.
     */
    private int id;
    private String custName;
    private String custMobile;
    private String custAddress;
    /**
     * custAddress and address are separate text fields; setting one leaves the other as it was.
     */
    private String address;
    private String dealerName;
    private String providerName;
    private String technicianName;
    private String installationDate;
    private String installationTime;
    private String productName;
    private String purchasedDate;
    /**
     * quantity and totalPrice are held as text, not numbers, so any sum or comparison needs them
     * parsed first, and null or non-numeric text fails at that parse rather than here; for
     * example, "2" and "900" give 1800 only once both are parsed.
     */
    private String quantity;
    private String totalPrice;
    private String requesStatus;
    private String remark;
    /**
     * Both coordinates are doubles that read 0.0 until set, so a position never received cannot be
     * told apart from a real 0,0.
     */
    private double technicianLat;
    private double technicianLon;
    private String createdDate;
    private String requestNumber;
    /**
     * statusId is the numeric status and requesStatus the text one; they are set independently,
     * and nothing here keeps them in step.
     */
    private int statusId;
    private int providerId;
    private String billImage;
    /**
     * requestPaymentStatus is an int that reads 0 until setRequestPaymentStatus runs.
     */
    private int requestPaymentStatus;
    private String businessName;
    private String partnerNumber;
    private String technicianNumber;
    private String installationType;
    /**
     * requestInvoice is a single String kept beside invoiceList, and the two are set separately.
     */
    private String requestInvoice;
    private String gstNumber;
    private String businessDetails;
    /**
     * The three lists start as null, not empty, and their getters return null until a setter runs,
     * so callers that iterate them must handle null.
     */
    private List<BillDetails> billDetails;
    private List<BillHistory> billHistoryList;
    private List<Invoice> invoiceList;

    public InstallationRequests() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCustName() {
        return custName;
    }

    public void setCustName(String custName) {
        this.custName = custName;
    }

    public String getCustMobile() {
        return custMobile;
    }

    public void setCustMobile(String custMobile) {
        this.custMobile = custMobile;
    }

    public String getCustAddress() {
        return custAddress;
    }

    public void setCustAddress(String custAddress) {
        this.custAddress = custAddress;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDealerName(String dealerName) {
        this.dealerName = dealerName;
    }

    public String getProviderName() {
        return providerName;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public String getTechnicianName() {
        return technicianName;
    }

    public void setTechnicianName(String technicianName) {
        this.technicianName = technicianName;
    }

    public String getInstallationDate() {
        return installationDate;
    }

    public void setInstallationDate(String installationDate) {
        this.installationDate = installationDate;
    }

    public String getInstallationTime() {
        return installationTime;
    }

    public void setInstallationTime(String installationTime) {
        this.installationTime = installationTime;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getPurchasedDate() {
        return purchasedDate;
    }

    public void setPurchasedDate(String purchasedDate) {
        this.purchasedDate = purchasedDate;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getRequesStatus() {
        return requesStatus;
    }

    public void setRequesStatus(String requesStatus) {
        this.requesStatus = requesStatus;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setTechnicianLat(double technicianLat) {
        this.technicianLat = technicianLat;
    }

    public void setTechnicianLon(double technicianLon) {
        this.technicianLon = technicianLon;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getRequestNumber() {
        return requestNumber;
    }

    public void setRequestNumber(String requestNumber) {
        this.requestNumber = requestNumber;
    }

    public int getStatusId() {
        return statusId;
    }

    public void setStatusId(int statusId) {
        this.statusId = statusId;
    }

    public int getProviderId() {
        return providerId;
    }

    public void setProviderId(int providerId) {
        this.providerId = providerId;
    }

    public String getBillImage() {
        return billImage;
    }

    public void setBillImage(String billImage) {
        this.billImage = billImage;
    }

    public int getRequestPaymentStatus() {
        return requestPaymentStatus;
    }

    public void setRequestPaymentStatus(int requestPaymentStatus) {
        this.requestPaymentStatus = requestPaymentStatus;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public String getPartnerNumber() {
        return partnerNumber;
    }

    public void setPartnerNumber(String partnerNumber) {
        this.partnerNumber = partnerNumber;
    }

    public String getTechnicianNumber() {
        return technicianNumber;
    }

    public void setTechnicianNumber(String technicianNumber) {
        this.technicianNumber = technicianNumber;
    }

    public String getInstallationType() {
        return installationType;
    }

    public void setInstallationType(String installationType) {
        this.installationType = installationType;
    }

    public String getRequestInvoice() {
        return requestInvoice;
    }

    public void setRequestInvoice(String requestInvoice) {
        this.requestInvoice = requestInvoice;
    }

    public String getGstNumber() {
        return gstNumber;
    }

    public void setGstNumber(String gstNumber) {
        this.gstNumber = gstNumber;
    }

    public String getBusinessDetails() {
        return businessDetails;
    }

    public void setBusinessDetails(String businessDetails) {
        this.businessDetails = businessDetails;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it show up in this
     * request too.
     */
    public List<BillDetails> getBillDetails() {
        return billDetails;
    }

    /**
     * Stores the caller's list reference as given, so later changes the caller makes to that list
     * are seen here.
     */
    public void setBillDetails(List<BillDetails> billDetails) {
        this.billDetails = billDetails;
    }

    public List<BillHistory> getBillHistoryList() {
        return billHistoryList;
    }

    public void setBillHistoryList(List<BillHistory> billHistoryList) {
        this.billHistoryList = billHistoryList;
    }

    public List<Invoice> getInvoiceList() {
        return invoiceList;
    }

    public void setInvoiceList(List<Invoice> invoiceList) {
        this.invoiceList = invoiceList;
    }
}
