/*
 * Carries every detail of one service request as plain fields with getters and setters, and no
 * logic or validation of its own. Most values are Strings. A few status and id fields are ints,
 * and remainingAmount is a double. Four List fields hold ShipToMfr and ShipToPtr records, bill
 * summaries and invoices for the same request. Implementing Serializable lets a whole request,
 * lists included, be written out and rebuilt by Java serialization, so each object placed in those
 * lists must be serializable too.
 */
package com.evvotra.mistrichacha_customer.service_app.model;

import java.io.Serializable;
import java.util.List;

/** One service request of the customer, with its shipments, bill summaries and invoices. */
public class ServiceRequests implements Serializable {
    /**
     * No serialVersionUID is declared, so Java derives one from the class layout; adding, removing
     * or retyping a field changes it, and a copy serialized before the change can no longer be
     * read back.
     */
    private int id;
    private String productName;
    /**
     * status is the text form and statusId the numeric one; the two are set independently, and
     * nothing here keeps them in step.
     */
    private String status;
    /**
     * requestId is a String, id is an int, and requestNumber is a third String; each is a separate
     * field set on its own.
     */
    private String requestId;
    private String custContact;
    /**
     * custAddress and address are separate text fields, as are custContact and custMobile; setting
     * one leaves its partner unchanged.
     */
    private String custAddress;
    private String address;
    /**
     * serviceDate, serviceTime, createdDate and approvalDate are kept as received text, not parsed
     * dates or times, so comparing or sorting them compares strings.
     */
    private String serviceDate;
    private String serviceTime;
    private String requestType;
    private String serviceType;
    private String custName;
    private String custMobile;
    private String createdDate;
    private String model;
    private String problem;
    /**
     * amount is text while remainingAmount is a double, so comparing them needs amount parsed
     * first; for example, "1500" against 500.0 gives a difference of 1000 only after parsing.
     */
    private String amount;
    private String warrantyType;
    private String remark;
    private String warrantyImage;
    private String billImage;
    private String requestNumber;
    /**
     * statusId, providerId, partStatus, modelId and cityId are ints that read 0 until set, so 0
     * cannot be told apart from a value never received.
     */
    private int statusId;
    private int providerId;
    private String partnerName;
    private String technicianName;
    private String customService;
    /**
     * remainingAmount reads 0.0 until setRemainingAmount runs.
     */
    private double remainingAmount;
    private int partStatus;
    /**
     * isExpired is text, not a boolean, so a check must compare its string value; it reads null
     * until set.
     */
    private String isExpired;
    private int modelId;
    private int cityId;
    /**
     * paymentStatus is a String, whereas statusId and partStatus are ints, so each kind is checked
     * in its own way.
     */
    private String paymentStatus;
    private String partChangeRemark;
    private String approvalDate;
    private String reason;
    private String partnerNumber;
    private String technicianNumber;
    /**
     * requestInvoice is a single String kept beside invoiceList, and the two are set separately.
     */
    private String requestInvoice;
    private String gstNumber;
    private String businessDetails;
    /**
     * The four lists start null, not empty, and stay null until their setters run, so callers that
     * iterate them must handle null.
     */
    private List<ShipToMfr> shipToMfrs;
    private List<ShipToPtr> shipToPtrs;
    private List<BillSummary> billSummaries;
    private List<Invoice> invoiceList;

    public ServiceRequests() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getCustContact() {
        return custContact;
    }

    public void setCustContact(String custContact) {
        this.custContact = custContact;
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

    public String getServiceDate() {
        return serviceDate;
    }

    public void setServiceDate(String serviceDate) {
        this.serviceDate = serviceDate;
    }

    public String getServiceTime() {
        return serviceTime;
    }

    public void setServiceTime(String serviceTime) {
        this.serviceTime = serviceTime;
    }

    public String getRequestType() {
        return requestType;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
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

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getProblem() {
        return problem;
    }

    public void setProblem(String problem) {
        this.problem = problem;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getWarrantyType() {
        return warrantyType;
    }

    public void setWarrantyType(String warrantyType) {
        this.warrantyType = warrantyType;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getWarrantyImage() {
        return warrantyImage;
    }

    public void setWarrantyImage(String warrantyImage) {
        this.warrantyImage = warrantyImage;
    }

    public String getBillImage() {
        return billImage;
    }

    public void setBillImage(String billImage) {
        this.billImage = billImage;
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

    public String getPartnerName() {
        return partnerName;
    }

    public void setPartnerName(String partnerName) {
        this.partnerName = partnerName;
    }

    public String getTechnicianName() {
        return technicianName;
    }

    public void setTechnicianName(String technicianName) {
        this.technicianName = technicianName;
    }

    public String getCustomService() {
        return customService;
    }

    public void setCustomService(String customService) {
        this.customService = customService;
    }

    public void setRemainingAmount(double remainingAmount) {
        this.remainingAmount = remainingAmount;
    }

    public int getPartStatus() {
        return partStatus;
    }

    public void setPartStatus(int partStatus) {
        this.partStatus = partStatus;
    }

    public String getIsExpired() {
        return isExpired;
    }

    public void setIsExpired(String isExpired) {
        this.isExpired = isExpired;
    }

    public int getModelId() {
        return modelId;
    }

    public void setModelId(int modelId) {
        this.modelId = modelId;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public void setPaymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public String getPartChangeRemark() {
        return partChangeRemark;
    }

    public void setPartChangeRemark(String partChangeRemark) {
        this.partChangeRemark = partChangeRemark;
    }

    public String getApprovalDate() {
        return approvalDate;
    }

    public void setApprovalDate(String approvalDate) {
        this.approvalDate = approvalDate;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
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
     * Returns the stored list itself, not a copy, so changes made through it appear in this
     * request.
     */
    public List<ShipToMfr> getShipToMfrs() {
        return shipToMfrs;
    }

    /**
     * Keeps the caller's list reference as given, so later changes the caller makes to that list
     * are seen here too.
     */
    public void setShipToMfrs(List<ShipToMfr> shipToMfrs) {
        this.shipToMfrs = shipToMfrs;
    }

    public List<ShipToPtr> getShipToPtrs() {
        return shipToPtrs;
    }

    public void setShipToPtrs(List<ShipToPtr> shipToPtrs) {
        this.shipToPtrs = shipToPtrs;
    }

    public List<BillSummary> getBillSummaries() {
        return billSummaries;
    }

    public void setBillSummaries(List<BillSummary> billSummaries) {
        this.billSummaries = billSummaries;
    }

    public List<Invoice> getInvoiceList() {
        return invoiceList;
    }

    public void setInvoiceList(List<Invoice> invoiceList) {
        this.invoiceList = invoiceList;
    }
}
