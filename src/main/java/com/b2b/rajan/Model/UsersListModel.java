/*
 * Holds one user under the signed-in account, filled through setters after an empty constructor.
 * Userbalancelist sets agency name, mobile and balance.
 */
package com.b2b.rajan.Model;

/** One user under the signed-in account, as the users list answer gives it. */
public class UsersListModel {

    private String uid;
    private String agencyName;
    private String mobile;
    private String balance;

    public UsersListModel() {
    }

    /**
     * Only a setter exists, so the uid can be stored but not read back through this class.
     */
    public void setUID(String uid) {
        this.uid = uid;
    }

    public String getAgencyName() {
        return agencyName;
    }

    public void setAgencyName(String agencyName) {
        this.agencyName = agencyName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }
}
