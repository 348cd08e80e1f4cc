package io.dyy.smstomyphone.settings;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import io.dyy.smstomyphone.R;

/** Sets the phone number to forward to. */
public class PhoneSettingFragment extends Fragment implements View.OnClickListener {
    private EditText phoneNumberEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_phone_setting, container, false);
        phoneNumberEdit = view.findViewById(R.id.phoneNumberEdit);
        phoneNumberEdit.setText(getActivity().getSharedPreferences("Setting", Context.MODE_PRIVATE).getString("PhoneNumber", ""));
        view.findViewById(R.id.savePhone).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        String phoneNumber = phoneNumberEdit.getText().toString();
        if (phoneNumber.isEmpty()) {
            Toast.makeText(getActivity(), "请输入手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        getActivity().getSharedPreferences("Setting", Context.MODE_PRIVATE).edit().putString("PhoneNumber", phoneNumber).apply();
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("io.dyy.smstomyphone.REFRESH"));
        getFragmentManager().popBackStack();
    }
}
