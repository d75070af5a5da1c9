/*
 * Wraps one notification message as a single read-only string.
 */
package com.b2b.rajan.Model;

public class NotificationModel {

    private String notificationMsg;

    public NotificationModel(String notificationMsg) {
        this.notificationMsg = notificationMsg;
    }

    public String getNotificationMsg() {
        return notificationMsg;
    }
}
