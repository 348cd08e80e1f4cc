package io.dyy.smstomyphone.settings;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import io.dyy.smstomyphone.R;

/** Sets the email address to forward to and, for advanced mode, the user's SMTP account. */
public class EmailSettingFragment extends Fragment implements View.OnClickListener {
    private static final String[] KEYS = {"EmailAddress", "SMTPServer", "SMTPPort", "SMTPAccount", "SMTPPassword"};
    private static final int[] EDIT_IDS = {R.id.emailAddressEdit, R.id.smtpServerEdit, R.id.smtpPortEdit, R.id.smtpAccountEdit, R.id.smtpPasswordEdit};
    private EditText[] edits = new EditText[KEYS.length];
    private Switch advancedEmailSwitch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_email_setting, container, false);
        SharedPreferences settings = getActivity().getSharedPreferences("Setting", Context.MODE_PRIVATE);
        for (int i = 0; i < KEYS.length; i++) {
            edits[i] = view.findViewById(EDIT_IDS[i]);
            edits[i].setText(settings.getString(KEYS[i], ""));
        }
        advancedEmailSwitch = view.findViewById(R.id.advancedEmailSwitch);
        advancedEmailSwitch.setChecked(settings.getBoolean("isAdvancedEmail", false));
        view.findViewById(R.id.saveEmail).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (edits[0].getText().toString().isEmpty()) {
            Toast.makeText(getActivity(), "请输入邮箱地址", Toast.LENGTH_SHORT).show();
            return;
        }
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("Setting", Context.MODE_PRIVATE).edit();
        for (int i = 0; i < KEYS.length; i++)
            editor.putString(KEYS[i], edits[i].getText().toString());
        editor.putBoolean("isAdvancedEmail", advancedEmailSwitch.isChecked());
        editor.apply();
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("io.dyy.smstomyphone.REFRESH"));
        getFragmentManager().popBackStack();
    }
}
