package com.b2b.rajan.Firebase.util;

import android.app.NotificationManager;
import android.content.Context;
import android.widget.TextView;

import com.b2b.rajan.Model.NotificationModel;

import java.util.List;

public class NotificationUtils {

    // Removes every notification this app has posted.
    public static void clearNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    // Shows the last non-null stored news message in the ticker; with none, the ticker keeps its text.
    public static void showLastNews(TextView ticker, List<NotificationModel> news) {
        for (NotificationModel notificationModel : news) {
            if (notificationModel.getNotificationMsg() != null) {
                ticker.setText(notificationModel.getNotificationMsg());
            }
        }
    }
}
