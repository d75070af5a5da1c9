package com.b2b.rajan.Interface;

/** Told of an incoming SMS that holds an OTP (SmsReceiver passes the whole body). */
public interface SmsListener {
    void messageReceived(String messageText);
}
