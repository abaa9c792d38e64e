/*
 * Holds one payment-log entry entirely as Strings, with a getter and a setter for each field and
 * no logic. Amounts, dates, identifiers and gateway details are stored exactly as given and read
 * back unchanged. Each field reads null until its setter runs. The class does not implement
 * Serializable, so it cannot go through Java serialization as is.
 */
package com.evvotra.mistrichacha_customer.service_app.model;

/** One entry of a request's payment log: a payment made (type "1") or a payment request (type "2"). */
public class PaymentsLog {
    /**
     * type is held as a String, so a check against "1" or "2" must compare text, and an int value
     * would have to be converted first.
     */
    private String type;
    private String paymentStatus;
    /**
     * billAmount, paidAmount and remainingPayment are text, so any arithmetic needs each parsed
     * first; for example, "500" minus "200" gives 300 only after parsing, and null or non-numeric
     * text fails at that parse, not here.
     */
    private String billAmount;
    private String paidAmount;
    private String remainingPayment;
    private String requestedBy;
    private String transactionId;
    private String paymentMode;
    private String paymentDate;
    private String method;
    /**
     * payuid, pgType, bankRefNum, errorCode and errorDescription are stored as received and never
     * inspected by this class.
     */
    private String payuid;
    private String pgType;
    private String bankRefNum;
    private String errorCode;
    private String errorDescription;
    /**
     * requestedAmount is a separate field from billAmount and paidAmount, so one entry can carry
     * both kinds of amount, each set on its own.
     */
    private String requestedAmount;
    private String requestedOn;
    private String technicianRemark;

    public PaymentsLog() {
    }

    /**
     * Each getter returns the stored text unchanged, including null for a field never set.
     */
    public String getType() {
        return type;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public String getBillAmount() {
        return billAmount;
    }

    public String getPaidAmount() {
        return paidAmount;
    }

    public String getRemainingPayment() {
        return remainingPayment;
    }

    public String getRequestedBy() {
        return requestedBy;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public String getPaymentDate() {
        return paymentDate;
    }

    public String getMethod() {
        return method;
    }

    public String getPayuid() {
        return payuid;
    }

    public String getPgType() {
        return pgType;
    }

    public String getBankRefNum() {
        return bankRefNum;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public String getRequestedAmount() {
        return requestedAmount;
    }

    public String getRequestedOn() {
        return requestedOn;
    }

    public String getTechnicianRemark() {
        return technicianRemark;
    }

    // Setters used by PaymentsLogActivity when it parses the server's payment log.

    public void setType(String type) {
        this.type = type;
    }

    public void setPaymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public void setBillAmount(String billAmount) {
        this.billAmount = billAmount;
    }

    public void setPaidAmount(String paidAmount) {
        this.paidAmount = paidAmount;
    }

    public void setRemainingPayment(String remainingPayment) {
        this.remainingPayment = remainingPayment;
    }

    public void setRequestedBy(String requestedBy) {
        this.requestedBy = requestedBy;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }

    public void setPaymentDate(String paymentDate) {
        this.paymentDate = paymentDate;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setPayuid(String payuid) {
        this.payuid = payuid;
    }

    public void setPgType(String pgType) {
        this.pgType = pgType;
    }

    public void setBankRefNum(String bankRefNum) {
        this.bankRefNum = bankRefNum;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }

    public void setRequestedAmount(String requestedAmount) {
        this.requestedAmount = requestedAmount;
    }

    public void setRequestedOn(String requestedOn) {
        this.requestedOn = requestedOn;
    }

    public void setTechnicianRemark(String technicianRemark) {
        this.technicianRemark = technicianRemark;
    }
}
