/*
 * Receives incoming SMS broadcasts and rebuilds each message from its PDU. It passes the body of a
 * message that contains "OTP:" to a listener when com.b2b.rajan.Activities.otp is the top activity
 * of the front task. The listener is held in a static field set through bindListener. It has to be
 * bound before such a message arrives, and every receiver instance shares it.
 */
package com.b2b.rajan;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.b2b.rajan.Interface.SmsListener;

public class SmsReceiver extends BroadcastReceiver {
    /**
     * Static so that the receiver instance the system creates for each broadcast reaches the
     * listener a screen has bound.
     */
    private static SmsListener mListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle data = intent.getExtras();

        // The "pdus" extra holds one raw byte array per message part.
        Object[] pdus = (Object[]) data.get("pdus");

        for (int i = 0; i < pdus.length; i++) {
            // Each part is decoded and checked separately, so a long multipart SMS is tested piece
            // by piece.
            SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) pdus[i]);

            smsMessage.getDisplayOriginatingAddress();
            String messageBody = smsMessage.getDisplayMessageBody();
            // Only forward OTP messages while the OTP screen is in front
            if(messageBody.contains("OTP:")){
                ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                // getRunningTasks(1) returns only the front task, and the full class name of its
                // top activity is compared with the OTP screen's.
                String runningActivity=mActivityManager.getRunningTasks(1).get(0).topActivity.getClassName();
                if(runningActivity.equals("com.b2b.rajan.Activities.otp")){
                    mListener.messageReceived(messageBody);
                }
            }
        }
    }


    /**
     * A later call replaces any listener bound earlier.
     */
    public static void bindListener(SmsListener listener) {
        mListener = listener;
    }
}
