package io.dyy.smstomyphone;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.provider.CallLog;
import android.support.v4.app.ActivityCompat;

import io.dyy.smstomyphone.sender.EmailSender;
import io.dyy.smstomyphone.sender.SmsSender;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * On every call log change, forwards the newest entry if it is a missed call not yet forwarded, by
 * SMS, email or both.
 */
public class CallLogObserver extends ContentObserver {
    private Context context;
    private boolean sendSms;
    private boolean sendEmail;
    private String phoneNumber;
    private boolean advancedEmail;
    // kept across observers, so that no missed call is forwarded twice
    private static long forwardedDate;

    /**
     * The flags and the number are fixed at construction, so changed preferences take effect only
     * in a new observer.
     */
    public CallLogObserver(Handler handler, Context context, boolean sendSms, boolean sendEmail, String phoneNumber, boolean advancedEmail) {
        super(handler);
        this.context = context;
        this.sendSms = sendSms;
        this.sendEmail = sendEmail;
        this.phoneNumber = phoneNumber;
        this.advancedEmail = advancedEmail;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);

        // Nothing is read or sent unless the READ_CALL_LOG check returns PERMISSION_GRANTED.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {
            // Sorting by date descending makes the first row the most recent call.
            Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, "date DESC");
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
            assert cursor != null;
            // only the newest call log entry is checked, and only if it is a missed call newer than the last one forwarded
            if (cursor.moveToNext() && Integer.parseInt(cursor.getString(cursor.getColumnIndex(CallLog.Calls.TYPE))) == CallLog.Calls.MISSED_TYPE
                    && cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE)) > forwardedDate) {
                forwardedDate = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE));
                if (sendSms) {
                    String sms = "未接来电:" + cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER))
                            + "\r\n" + simpleDateFormat.format(new Date(Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls.DATE)))));
                    SmsSender smsSender = new SmsSender();
                    smsSender.sendSms(phoneNumber, sms, context);
                }
                if (sendEmail) {
                    EmailSender emailSender=new EmailSender(context);
                    String text = "<p>" + cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER)) + " 在 "
                            + simpleDateFormat.format(new Date(Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls.DATE))))) + " 向你的手机拨打了一个电话</p>";
                    if (advancedEmail)
                        emailSender.sendAdvancedEmail("你有一个未接来电",text);
                    else
                        emailSender.sendEmail("你有一个未接来电",text);
                }
            }
            // Closed only after both the SMS and the email text have been read from the current
            // row.
            cursor.close();
        }
    }
}
