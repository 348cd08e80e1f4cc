package io.dyy.smstomyphone.sender;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import io.dyy.smstomyphone.R;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Mails to the stored "EmailAddress" on a background thread; a mail sent counts in "email_count".
 */
public class EmailSender {
    private Context context;

    public EmailSender(Context context) {
        this.context = context;
    }

    public void sendEmail(String subject, String html) {
        send(context.getString(R.string.smtp_server), context.getString(R.string.smtp_port),
                context.getString(R.string.smtp_account), context.getString(R.string.smtp_password), subject, html);
    }

    public void sendAdvancedEmail(String subject, String html) {
        SharedPreferences settings = context.getSharedPreferences("Setting", Context.MODE_PRIVATE);
        send(settings.getString("SMTPServer", ""), settings.getString("SMTPPort", ""),
                settings.getString("SMTPAccount", ""), settings.getString("SMTPPassword", ""), subject, html);
    }

    private void send(String server, String port, final String account, final String password, final String subject, final String html) {
        final SharedPreferences settings = context.getSharedPreferences("Setting", Context.MODE_PRIVATE);
        final String emailAddress = settings.getString("EmailAddress", "");
        final Properties properties = new Properties();
        properties.put("mail.smtp.host", server);
        properties.put("mail.smtp.port", port);
        properties.put("mail.smtp.auth", "true");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    MimeMessage message = new MimeMessage(Session.getInstance(properties));
                    message.setFrom(new InternetAddress(account));
                    message.setRecipients(Message.RecipientType.TO, emailAddress);
                    message.setSubject(subject, "UTF-8");
                    message.setContent(html, "text/html;charset=UTF-8");
                    Transport.send(message, account, password);
                    settings.edit().putInt("email_count", settings.getInt("email_count", 0) + 1).apply();
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("io.dyy.smstomyphone.REFRESH"));
                } catch (MessagingException e) {
                    Log.e("EmailSender", "sending failed", e);
                }
            }
        }).start();
    }
}
