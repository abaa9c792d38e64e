/*
 * Serializable record of one payment against a request, with every value kept as text. It holds
 * the status, transaction id, amount paid, mode and date, plus the gateway's transaction mode,
 * payuid, pgType, bank reference, error code and error description. Every field has both a getter
 * and a setter. The full constructor fills all eleven fields in declaration order.
 */
package com.evvotra.mistrichacha_customer.service_app.model;

import java.io.Serializable;

/** One payment made against an installation request, with its gateway details. */
public class BillHistory implements Serializable {
    private String status;
    private String txnId;
    /**
     * The amount is a string, so any sum or comparison must parse it first; this class does not
     * check its format.
     */
    private String paidAmount;
    /**
     * mode and transactionMode are two separate values, each stored exactly as received.
     */
    private String mode;
    private String date;
    private String transactionMode;
    private String payuid;
    private String pgType;
    private String bankRefNum;
    /**
     * The error fields are plain text stored beside status, and this class does not tie them to
     * any particular status value.
     */
    private String errorCode;
    private String errorDescription;

    public BillHistory() {
    }

    /**
     * Parameters follow the field order one for one and are all strings, so the compiler cannot
     * catch a swapped argument.
     */
    public BillHistory(String status, String txnId, String paidAmount, String mode, String date, String transactionMode, String payuid, String pgType, String bankRefNum, String errorCode, String errorDescription) {
        this.status = status;
        this.txnId = txnId;
        this.paidAmount = paidAmount;
        this.mode = mode;
        this.date = date;
        this.transactionMode = transactionMode;
        this.payuid = payuid;
        this.pgType = pgType;
        this.bankRefNum = bankRefNum;
        this.errorCode = errorCode;
        this.errorDescription = errorDescription;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTxnId() {
        return txnId;
    }

    public void setTxnId(String txnId) {
        this.txnId = txnId;
    }

    public String getPaidAmount() {
        return paidAmount;
    }

    public void setPaidAmount(String paidAmount) {
        this.paidAmount = paidAmount;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTransactionMode() {
        return transactionMode;
    }

    public void setTransactionMode(String transactionMode) {
        this.transactionMode = transactionMode;
    }

    public String getPayuid() {
        return payuid;
    }

    public void setPayuid(String payuid) {
        this.payuid = payuid;
    }

    public String getPgType() {
        return pgType;
    }

    public void setPgType(String pgType) {
        this.pgType = pgType;
    }

    public String getBankRefNum() {
        return bankRefNum;
    }

    public void setBankRefNum(String bankRefNum) {
        this.bankRefNum = bankRefNum;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }
}
