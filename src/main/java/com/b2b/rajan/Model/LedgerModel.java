/*
 * Holds one wallet ledger line: date, remark, debit, credit and the running balance after it. All
 * five are strings set once by the constructor.
 */
package com.b2b.rajan.Model;

/**
 * One wallet movement: a credit or a debit and the balance after it.
 */
public class LedgerModel {

    private String date;
    private String remark;
    private String debit;
    private String credit;
    private String balance;

    /**
     * Debit comes before credit in the parameter list; swapping the arguments would show a credit
     * as a debit.
     */
    public LedgerModel(String date, String remark, String debit, String credit, String balance) {
        this.date = date;
        this.remark = remark;
        this.debit = debit;
        this.credit = credit;
        this.balance = balance;
    }

    public String getDate() { return date; }
    public String getRemark() { return remark; }
    public String getDebit() { return debit; }
    public String getCredit() { return credit; }
    public String getBalance() { return balance; }
}
