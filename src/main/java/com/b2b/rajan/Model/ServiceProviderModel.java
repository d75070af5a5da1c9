/*
 * Holds one operator: id, type code, name and SMS code, as read from storage.
 */
package com.b2b.rajan.Model;

/**
 * One operator. Type "1" is prepaid, "2" postpaid and "3" DTH.
 */
public class ServiceProviderModel {

    private String id;
    private String type;
    private String name;
    /**
     * OfflineActivity skips operators whose code is "nosms" and uses any other value as the first
     * word of its recharge SMS.
     */
    private String smsCode;

    public ServiceProviderModel(String id, String type, String name, String smsCode) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.smsCode = smsCode;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getSmsCode() {
        return smsCode;
    }
}
