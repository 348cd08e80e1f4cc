package io.dyy.smstomyphone.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.provider.CallLog;
import android.provider.Telephony;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsMessage;

import io.dyy.smstomyphone.CallLogObserver;
import io.dyy.smstomyphone.sender.EmailSender;
import io.dyy.smstomyphone.sender.SmsSender;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Forwards incoming SMS and, through CallLogObserver, missed calls; an SMS from the stored number
 * is only counted, as control.
 */
public class ReceiveSMS extends Service {
    private CallLogObserver callLogObserver;
    private BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            forwardSms(Telephony.Sms.Intents.getMessagesFromIntent(intent));
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(smsReceiver, new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
    }

    /** The observer's settings are fixed at construction, so every start replaces it. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SharedPreferences settings = getSharedPreferences("Setting", MODE_PRIVATE);
        if (callLogObserver != null)
            getContentResolver().unregisterContentObserver(callLogObserver);
        callLogObserver = new CallLogObserver(new Handler(), this, settings.getBoolean("isPhone", false),
                settings.getBoolean("isEmail", false), settings.getString("PhoneNumber", ""), settings.getBoolean("isAdvancedEmail", false));
        getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, callLogObserver);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(smsReceiver);
        if (callLogObserver != null)
            getContentResolver().unregisterContentObserver(callLogObserver);
    }

    private void forwardSms(SmsMessage[] messages) {
        StringBuilder body = new StringBuilder();
        for (SmsMessage message : messages)
            body.append(message.getMessageBody());
        String sender = messages[0].getOriginatingAddress();
        SharedPreferences settings = getSharedPreferences("Setting", MODE_PRIVATE);
        String phoneNumber = settings.getString("PhoneNumber", "");
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("SMS_count", settings.getInt("SMS_count", 0) + 1);
        if (PhoneNumberUtils.compare(sender, phoneNumber)) {
            editor.putInt("control_count", settings.getInt("control_count", 0) + 1);
        } else {
            String time = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss").format(new Date(messages[0].getTimestampMillis()));
            if (settings.getBoolean("isPhone", false))
                new SmsSender().sendSms(phoneNumber, "短信:" + sender + "\r\n" + time + "\r\n" + body, this);
            if (settings.getBoolean("isEmail", false)) {
                EmailSender emailSender = new EmailSender(this);
                String text = "<p>" + sender + " 在 " + time + " 向你的手机发送了一条短信:</p><p>" + body + "</p>";
                if (settings.getBoolean("isAdvancedEmail", false))
                    emailSender.sendAdvancedEmail("你有一条新短信", text);
                else
                    emailSender.sendEmail("你有一条新短信", text);
            }
        }
        editor.apply();
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("io.dyy.smstomyphone.REFRESH"));
    }
}
