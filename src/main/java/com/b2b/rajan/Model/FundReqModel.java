/*
 * Holds one fund request as a fixed set of eight strings: requester, amount, bank, payment mode,
 * deposit date, reference and status. Values are set once by the constructor and only read
 * afterwards.
 */
package com.b2b.rajan.Model;

/**
 * One fund request: the requester, what was deposited where, and its status.
 */
public class FundReqModel {

    /**
     * The request id, the value a decision on this request identifies it by.
     */
    private String id;
    private String name;
    /**
     * Kept as text exactly as received; no arithmetic is done on it here.
     */
    private String amount;
    private String bank;
    private String paymentMode;
    private String depositDate;
    private String refId;
    private String status;

    public FundReqModel(String id, String name, String amount, String bank, String paymentMode, String depositDate,
                        String refId, String status) {
        this.id = id;
        this.name = name;
        this.amount = amount;
        this.bank = bank;
        this.paymentMode = paymentMode;
        this.depositDate = depositDate;
        this.refId = refId;
        this.status = status;
    }

    public String getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAmount() {
        return amount;
    }

    public String getBank() {
        return bank;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public String getDepositDate() {
        return depositDate;
    }

    public String getRefId() {
        return refId;
    }

    public String getStatus() {
        return status;
    }
}
