package io.dyy.smstomyphone;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import io.dyy.smstomyphone.sender.EmailSender;
import io.dyy.smstomyphone.sender.SmsSender;
import io.dyy.smstomyphone.service.ReceiveSMS;
import io.dyy.smstomyphone.settings.EmailSettingFragment;
import io.dyy.smstomyphone.settings.PhoneSettingFragment;

import java.util.ArrayList;
import java.util.List;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;
import me.weyye.hipermission.PermissionItem;

public class MainActivity extends AppCompatActivity implements View.OnClickListener{
    private Switch phoneSwitch;
    private Switch emailSwitch;
    private RefreshReceiver refreshReceiver;
    private LocalBroadcastManager broadcastManager;
    private View phoneSettingView;
    private View emailSettingView;
    private View mainFrameLayout;
    private TextView phoneNumberView;
    private TextView emailAddressView;
    private TextView emailCountView;
    private TextView controlCountView;
    private TextView smsCountView;
    private Button smsTestButton;
    private Button emailTestButton;
    private Button openStoreButton;
    private Button helpPageButton;
    private boolean advancedEmailEnabled;
    private Button subsidizeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        requestPermissions();
        // Must be set before bindListeners, which registers the refresh receiver through it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        bindViews();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in bindListeners, so REFRESH broadcasts stop calling
        // loadSettings once the activity is destroyed.
        broadcastManager.unregisterReceiver(refreshReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume so values saved by the setting fragments or elsewhere are shown
        // on return.
        loadSettings();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Any local broadcast with the REFRESH action re-reads the stored settings into the views.
     */
    class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadSettings();
        }
    }

    private void bindViews() {
        phoneSwitch = findViewById(R.id.isPhone);
        emailSwitch = findViewById(R.id.isEmail);
        phoneSettingView = findViewById(R.id.phoneSetting);
        emailSettingView = findViewById(R.id.emailSetting);
        mainFrameLayout = findViewById(R.id.mainFrameLayout);
        phoneNumberView = findViewById(R.id.PhoneNumber);
        emailAddressView = findViewById(R.id.EmailAddress);
        smsTestButton = findViewById(R.id.SMS_test);
        emailTestButton = findViewById(R.id.Email_test);
        openStoreButton = findViewById(R.id.openStore);
        helpPageButton = findViewById(R.id.HelpPage);
        emailCountView = findViewById(R.id.email_count);
        controlCountView = findViewById(R.id.control_count);
        smsCountView = findViewById(R.id.SMS_count);
        subsidizeButton = findViewById(R.id.subsidizeButton);
    }

    private void bindListeners() {
        registerRefreshReceiver();
        phoneSettingView.setOnClickListener(this);
        emailSettingView.setOnClickListener(this);
        smsTestButton.setOnClickListener(this);
        emailTestButton.setOnClickListener(this);
        openStoreButton.setOnClickListener(this);
        helpPageButton.setOnClickListener(this);
        subsidizeButton.setOnClickListener(this);
        // loadSettings calls setChecked, which fires this listener whenever the stored value
        // differs from the switch state. Loading settings can therefore start or stop the service
        // as well.
        phoneSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences settings = getSharedPreferences("Setting", MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                Intent serviceIntent = new Intent(MainActivity.this, ReceiveSMS.class);
                if (isChecked) {
                    editor.putBoolean("isPhone", true);
                    startService(serviceIntent);
                } else {
                    editor.putBoolean("isPhone", false);
                    // ReceiveSMS serves both switches, so it is stopped only when both are off.
                    // Otherwise it is started again, and a start on a running service does not
                    // create a second instance.
                    if (!emailSwitch.isChecked()) {
                        stopService(serviceIntent);
                    } else {
                        startService(serviceIntent);
                    }
                }
                // apply updates the in-memory preferences at once and writes to disk in the
                // background.
                editor.apply();
            }
        });
        // Mirrors the phone switch: stores isEmail and stops ReceiveSMS only if the phone switch
        // is also off.
        emailSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences settings = getSharedPreferences("Setting", MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                Intent serviceIntent = new Intent(MainActivity.this, ReceiveSMS.class);
                if (isChecked) {
                    editor.putBoolean("isEmail", true);
                    startService(serviceIntent);
                } else {
                    editor.putBoolean("isEmail", false);
                    if (!phoneSwitch.isChecked()) {
                        stopService(serviceIntent);
                    } else {
                        startService(serviceIntent);
                    }
                }
                editor.apply();
            }
        });
    }

    /**
     * Reads everything from the "Setting" preferences. Missing keys fall back to an empty string,
     * false or 0.
     */
    private void loadSettings() {
        SharedPreferences settings = getSharedPreferences("Setting", MODE_PRIVATE);
        phoneNumberView.setText(settings.getString("PhoneNumber", ""));
        emailAddressView.setText(settings.getString("EmailAddress", ""));
        phoneSwitch.setChecked(settings.getBoolean("isPhone", false));
        emailSwitch.setChecked(settings.getBoolean("isEmail", false));
        emailCountView.setText(settings.getInt("email_count", 0) + "条");
        controlCountView.setText(settings.getInt("control_count", 0) + "条");
        // Control messages are not counted as forwarded SMS. For example, SMS_count 12 and
        // control_count 2 shows "10条".
        smsCountView.setText(settings.getInt("SMS_count", 0) - settings.getInt("control_count", 0) + "条");
        // Cached here so the email test button uses the same send method as the stored setting.
        advancedEmailEnabled = settings.getBoolean("isAdvancedEmail", false);
    }

    private void registerRefreshReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("io.dyy.smstomyphone.REFRESH");
        refreshReceiver = new RefreshReceiver();
        broadcastManager.registerReceiver(refreshReceiver, intentFilter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.phoneSetting:
                // Settings can be opened only while that forwarding switch is off. Otherwise a
                // toast asks the user to stop the service first.
                if (!phoneSwitch.isChecked()) {
                    replaceFragment(new PhoneSettingFragment(), "phoneSettingFragment");
                } else
                    Toast.makeText(MainActivity.this, "请先停用服务再设置", Toast.LENGTH_SHORT).show();
                break;
            case R.id.emailSetting:
                if (!emailSwitch.isChecked()) {
                    replaceFragment(new EmailSettingFragment(), "emailSettingFragment");
                } else
                    Toast.makeText(MainActivity.this, "请先停用服务再设置", Toast.LENGTH_SHORT).show();
                break;
            case R.id.SMS_test:
                SmsSender s = new SmsSender();
                s.sendSms("10086","0",this);
                break;
            case R.id.Email_test:
                if (advancedEmailEnabled)
                    new EmailSender(this).sendAdvancedEmail("你点击了发送测试邮件", "测试邮件");
                else
                    new EmailSender(this).sendEmail("你点击了发送测试邮件", "测试邮件");
                break;
            case R.id.openStore:
                // Devices with no app that handles market: links make startActivity throw, and the
                // user gets a toast instead.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (Exception e) {
                    Toast.makeText(MainActivity.this, "你好像没有安装应用市场APP", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.HelpPage:
                Intent openUrlIntent = new Intent();
                openUrlIntent.setAction(Intent.ACTION_VIEW);
                openUrlIntent.setData(Uri.parse("https://help.example/wiki/"));
                startActivity(openUrlIntent);
                break;
            case R.id.subsidizeButton:
                Intent intent = new Intent(this,SubsidizeActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
        // Runs after every click, including clicks that only open another screen, so the counters
        // and switches stay current.
        loadSettings();
    }

    /**
     * Puts the fragment into mainFrameLayout and adds the change to the back stack, so Back
     * returns to the main screen.
     */
    private void replaceFragment(Fragment fragment, String tag) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.mainFrameLayout, fragment, tag);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * RECEIVE_SMS and READ_CALL_LOG are asked for together. The callbacks only log, except
     * onClose, which warns the user that some features will be limited.
     */
    private void requestPermissions() {
        List<PermissionItem> permissionItems = new ArrayList<PermissionItem>();
        permissionItems.add(new PermissionItem(Manifest.permission.RECEIVE_SMS, "监听新短信", R.drawable.permission_ic_sms));
        permissionItems.add(new PermissionItem(Manifest.permission.READ_CALL_LOG, "读取通话记录", R.drawable.permission_ic_phone));
        HiPermission.create(this)
                .title("获取必要权限")
                .msg("正常使用短信转发助手需要获取以下权限")
                .permissions(permissionItems)
                .style(R.style.PermissionBlueStyle)
                .checkMutiPermission(new PermissionCallback() {
                    @Override
                    public void onClose() {
                        Log.i("MainActivity", "onClose");
                        Toast.makeText(MainActivity.this, "权限不完整，部分功能将会受限", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinish() {
                        Log.d("MainActivity", "All permissions requested completed");
                    }

                    @Override
                    public void onDeny(String permission, int position) {
                        Log.i("MainActivity", "onDeny");
                    }

                    @Override
                    public void onGuarantee(String permission, int position) {
                        Log.i("MainActivity", "onGuarantee");
                    }

                });
    }
}
