package com.b2b.rajan.Model;

/**
 * A money-transfer beneficiary of the remitter, as verify_otp lists them; id "0" named "New" stands
 * for a new beneficiary.
 */
public class MTRecordsModel {

    private String id, name, acc, ifsc, address, mobile;

    public MTRecordsModel(String id, String name, String acc, String ifsc, String address, String mobile) {
        this.id = id;
        this.name = name;
        this.acc = acc;
        this.ifsc = ifsc;
        this.address = address;
        this.mobile = mobile;
    }

    public String getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAcc() {
        return acc;
    }

    public String getIFSC() {
        return ifsc;
    }

    public String getAddress() {
        return address;
    }

    public String getMobile() {
        return mobile;
    }
}
