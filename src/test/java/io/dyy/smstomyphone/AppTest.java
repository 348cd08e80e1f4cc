package io.dyy.smstomyphone;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.*;
import android.provider.CallLog.Calls;
import android.support.v7.app.AlertDialog;
import android.telephony.SmsManager;
import android.widget.*;

import com.android.internal.telephony.ISms;
import com.android.internal.telephony.gsm.SmsMessage;
import com.icegreen.greenmail.util.*;

import jakarta.mail.Message;

import io.dyy.smstomyphone.service.ReceiveSMS;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences settings = app.getSharedPreferences("Setting", Context.MODE_PRIVATE);
    private final GreenMail greenMail = new GreenMail(ServerSetupTest.SMTP);
    private MainActivity activity;

    @Before
    public void setUp() {
        greenMail.setUser("sender@localhost", "sender");
        greenMail.setUser("me@localhost", "secret");
        greenMail.start();
        // Robolectric has no SMS service, which SmsManager.divideMessage asks for the subscription.
        ShadowServiceManager.addBinderService("isms", ISms.class, ISms.Stub.asInterface(new Binder()));
        settings.edit().putString("PhoneNumber", "138").putString("EmailAddress", "you@localhost").apply();
    }

    @After
    public void tearDown() {
        greenMail.stop();
    }

    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(done.call());
    }

    private String lastSms() {
        ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
        return sms == null ? null : sms.getDestinationAddress() + ":" + sms.getParts().size() + ":" + String.join("", sms.getParts());
    }

    private String mail() throws Exception {
        greenMail.waitForIncomingEmail(5000, 1);
        Message mail = greenMail.getReceivedMessages()[0];
        return mail.getFrom()[0] + ">" + mail.getAllRecipients()[0] + " " + mail.getSubject() + " " + mail.getContent();
    }

    private void startService(String channel) {
        settings.edit().putBoolean(channel, true).apply();
        start();
        Robolectric.buildService(ReceiveSMS.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    private void receiveSms(String from) {
        byte[] tpdu = SmsMessage.getDeliverPdu(null, from, "你好".repeat(30), 0).encodedMessage;
        byte[] pdu = ByteBuffer.allocate(tpdu.length + 1).put((byte) 0).put(tpdu).array();
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] {pdu}).putExtra("format", "3gpp"));
        idle();
    }

    private void newCall(int type) {
        RoboCursor calls = new RoboCursor();
        calls.setColumnNames(Arrays.asList(Calls.TYPE, Calls.NUMBER, Calls.DATE));
        calls.setResults(new Object[][] {{"" + type, "10010", "1"}});
        shadowOf(app.getContentResolver()).setCursor(Calls.CONTENT_URI, calls);
        app.getContentResolver().notifyChange(Calls.CONTENT_URI, null);
        idle();
    }

    @Test
    public void startShowsStoredSettings() {
        settings.edit().putBoolean("isEmail", true).putInt("SMS_count", 12).putInt("control_count", 2).apply();
        start();
        assertEquals("138 you@localhost 10条", text(R.id.PhoneNumber) + " " + text(R.id.EmailAddress) + " " + text(R.id.SMS_count));
        assertTrue(((Switch) activity.findViewById(R.id.isEmail)).isChecked());
    }

    @Test
    public void permissionsAreAskedForAtStart() {
        for (int button : new int[] {Dialog.BUTTON_NEGATIVE, Dialog.BUTTON_POSITIVE}) {
            start();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
            idle();
        }
        assertEquals("权限不完整，部分功能将会受限", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new String[] {RECEIVE_SMS, READ_CALL_LOG}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        ShadowDialog.reset();
        shadowOf(app).grantPermissions(RECEIVE_SMS, READ_CALL_LOG);
        start();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void switchesStartTheServiceAndStopItOnlyWhenBothAreOff() {
        start();
        click(R.id.isPhone);
        assertTrue(settings.getBoolean("isPhone", false));
        assertEquals(".service.ReceiveSMS", shadowOf(app).getNextStartedService().getComponent().getShortClassName());
        click(R.id.isEmail);
        click(R.id.isPhone);
        assertNull(shadowOf(app).getNextStoppedService());
        click(R.id.isEmail);
        assertEquals(".service.ReceiveSMS", shadowOf(app).getNextStoppedService().getComponent().getShortClassName());
    }

    @Test
    public void storeAndHelpLinksOpen() {
        start();
        click(R.id.HelpPage);
        assertEquals("https://help.example/wiki/", shadowOf(activity).getNextStartedActivity().getDataString());
        click(R.id.openStore);
        assertEquals("market://details?id=io.dyy.smstomyphone", shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(app).checkActivities(true);
        click(R.id.openStore);
        assertEquals("你好像没有安装应用市场APP", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void donateScreenShowsItsImageAndPaymentDialogs() throws Exception {
        start();
        click(R.id.subsidizeButton);
        Activity subsidize = Robolectric.buildActivity(SubsidizeActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        for (int id : new int[] {R.id.Button_WeChat, R.id.Button_AliPay}) {
            subsidize.findViewById(id).performClick();
            ImageView image = ShadowDialog.getLatestDialog().findViewById(R.id.subsidizeImage);
            await(() -> image.isShown() && image.getDrawable() != null);
        }
        assertNotNull(((ImageView) subsidize.findViewById(R.id.qiong)).getDrawable());
    }

    /** Also the REFRESH broadcast: the main screen shows the saved number only through it. */
    @Test
    public void phoneSettingRefusesAnEmptyNumberAndSavesOnlyWhileItsSwitchIsOff() {
        start();
        click(R.id.phoneSetting);
        type(R.id.phoneNumberEdit, "");
        click(R.id.savePhone);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        assertEquals("138", settings.getString("PhoneNumber", ""));
        type(R.id.phoneNumberEdit, "139");
        click(R.id.savePhone);
        assertEquals("139", text(R.id.PhoneNumber));
        click(R.id.isPhone);
        click(R.id.phoneSetting);
        assertEquals("请先停用服务再设置", ShadowToast.getTextOfLatestToast());
        assertNull(activity.findViewById(R.id.phoneNumberEdit));
    }

    @Test
    public void emailSettingSavesAddressAndAdvancedAccount() {
        start();
        click(R.id.emailSetting);
        type(R.id.emailAddressEdit, "me@localhost");
        click(R.id.advancedEmailSwitch);
        click(R.id.saveEmail);
        assertEquals("me@localhost", text(R.id.EmailAddress));
        assertTrue(settings.getBoolean("isAdvancedEmail", false));
    }

    @Test
    public void smsTestButtonSendsToTheOperator() {
        start();
        click(R.id.SMS_test);
        assertEquals("10086:1:0", lastSms());
    }

    @Test
    public void emailTestButtonMailsFromTheAppsAccount() throws Exception {
        start();
        click(R.id.Email_test);
        assertEquals("sender@localhost>you@localhost 你点击了发送测试邮件 测试邮件", mail());
        await(() -> text(R.id.email_count).equals("1条"));
    }

    @Test
    public void advancedModeSendsThroughTheStoredAccountAndAWrongPasswordSendsNothing() throws Exception {
        settings.edit().putBoolean("isAdvancedEmail", true).putString("SMTPServer", "localhost").putString("SMTPPort", "3025")
                .putString("SMTPAccount", "me@localhost").putString("SMTPPassword", "wrong").apply();
        start();
        click(R.id.Email_test);
        await(() -> !ShadowLog.getLogsForTag("EmailSender").isEmpty());
        assertEquals("0 0条", greenMail.getReceivedMessages().length + " " + text(R.id.email_count));
        settings.edit().putString("SMTPPassword", "secret").apply();
        click(R.id.Email_test);
        assertTrue(mail().startsWith("me@localhost>you@localhost"));
    }

    /** The forwarded SMS is longer than one, so it goes in parts; one from the stored number is control. */
    @Test
    public void incomingSmsIsForwardedBySmsAndMailUnlessItIsControl() throws Exception {
        settings.edit().putBoolean("isEmail", true).apply();
        startService("isPhone");
        receiveSms("138");
        assertNull(lastSms());
        receiveSms("10010");
        assertTrue(lastSms().matches("(?s)138:2:.*10010.*(你好){30}"));
        assertTrue(mail().matches("(?s).*10010.*(你好){30}.*"));
        assertEquals("1条 1条", text(R.id.SMS_count) + " " + text(R.id.control_count));
    }

    @Test
    public void missedCallIsForwardedButNotAnAnsweredOneNorWithoutPermission() {
        startService("isPhone");
        newCall(Calls.MISSED_TYPE);
        assertNull(lastSms());
        shadowOf(app).grantPermissions(READ_CALL_LOG);
        newCall(Calls.INCOMING_TYPE);
        assertNull(lastSms());
        newCall(Calls.MISSED_TYPE);
        assertTrue(lastSms().startsWith("138:1:未接来电:10010\r\n"));
        newCall(Calls.MISSED_TYPE);
        assertNull(lastSms());
    }
}
