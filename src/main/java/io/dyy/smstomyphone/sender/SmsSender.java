package io.dyy.smstomyphone.sender;

import android.content.Context;
import android.telephony.SmsManager;

public class SmsSender {
    public void sendSms(String phoneNumber, String text, Context context) {
        SmsManager smsManager = SmsManager.getDefault();
        smsManager.sendMultipartTextMessage(phoneNumber, null, smsManager.divideMessage(text), null, null);
    }
}
