/*
 * Serves three kinds of transaction row with one type. Each constructor fills only its own fields;
 * every other field keeps its "" default, so a getter for a field another kind uses returns ""
 * rather than null. The three constructors differ only in parameter count (12, 15, 16). Java
 * therefore picks them by argument count alone, and arguments passed in the wrong order land in
 * the wrong fields without any error.
 */
package com.b2b.rajan.Model;

/**
 * One row of a transaction list: a recharge (12 values), a money transfer (15) or an EB payment (16).
 * Each constructor takes its values in the order its list reads them; a getter returns "" for a value
 * its kind of row has not got.
 */
public class LatestRechargeModel {

    /**
     * The "" defaults guarantee non-null getters for fields a constructor does not set.
     */
    private String id = "", mobile = "", amount = "", date = "", status = "";
    private String type = "", operator = "", retName = "", retMobile = "", curBal = "";
    private String name = "", dName = "", dAccNo = "", dIfcCode = "", remark = "", batchId = "", retComm = "",
            retTotDebit = "", beforeBal = "", afterBal = "";
    private String eName = "", regionCode = "", eNumber = "";

    /** A recharge, as the transaction status list reads it. */
    public LatestRechargeModel(String id, String type, String ticket, String operator, String mobile, String amount,
                               String date, String status, String authCode, String retName, String retMobile, String curBal) {
        this.id = id;
        this.type = type;
        this.operator = operator;
        this.mobile = mobile;
        this.amount = amount;
        this.date = date;
        this.status = status;
        this.retName = retName;
        this.retMobile = retMobile;
        this.curBal = curBal;
    }

    /** A money transfer, as the last money transactions list reads it. */
    public LatestRechargeModel(String id, String name, String mobile, String dName, String dAccNo, String dIfcCode,
                               String amount, String status, String remark, String batchId, String retComm,
                               String retTotDebit, String date, String beforeBal, String afterBal) {
        this.id = id;
        this.name = name;
        this.mobile = mobile;
        this.dName = dName;
        this.dAccNo = dAccNo;
        this.dIfcCode = dIfcCode;
        this.amount = amount;
        this.status = status;
        this.remark = remark;
        this.batchId = batchId;
        this.retComm = retComm;
        this.retTotDebit = retTotDebit;
        this.date = date;
        this.beforeBal = beforeBal;
        this.afterBal = afterBal;
    }

    /** An EB payment, as the TNEB list reads it; kind is "tneb". */
    public LatestRechargeModel(String retName, String mobile, String beforeBal, String id, String eName,
                               String regionCode, String eNumber, String amount, String date, String status,
                               String retTotDebit, String batchId, String retComm, String afterBal, String remark,
                               String kind) {
        this.retName = retName;
        this.mobile = mobile;
        this.beforeBal = beforeBal;
        this.id = id;
        this.eName = eName;
        this.regionCode = regionCode;
        this.eNumber = eNumber;
        this.amount = amount;
        this.date = date;
        this.status = status;
        this.retTotDebit = retTotDebit;
        this.batchId = batchId;
        this.retComm = retComm;
        this.afterBal = afterBal;
        this.remark = remark;
    }

    /**
     * Every getter returns its field as stored, with no formatting or parsing.
     */
    public String getID() { return id; }
    public String getMobile() { return mobile; }
    public String getAmount() { return amount; }
    public String getDate() { return date; }
    public String getStatus() { return status; }
    public String getType() { return type; }
    public String getOperator() { return operator; }
    public String getRetName() { return retName; }
    public String getRetMobile() { return retMobile; }
    public String getCurBal() { return curBal; }
    public String getName() { return name; }
    public String getDName() { return dName; }
    public String getDAccNo() { return dAccNo; }
    public String getDIfcCode() { return dIfcCode; }
    public String getRemark() { return remark; }
    public String getBatchId() { return batchId; }
    public String getRetComm() { return retComm; }
    public String getRetTotDebit() { return retTotDebit; }
    public String getBeforeBal() { return beforeBal; }
    public String getAfterBal() { return afterBal; }
    public String getEName() { return eName; }
    public String getRegionCode() { return regionCode; }
    public String getENumber() { return eNumber; }
}
