// Small replacement for HiPermission (not served): asks for the missing permissions in a dialog.
package me.weyye.hipermission;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

public class HiPermission {
    private final Context context;
    private String title;
    private String message;
    private List<PermissionItem> items;
    private int theme;

    private HiPermission(Context context) {
        this.context = context;
    }

    public static HiPermission create(Context context) {
        return new HiPermission(context);
    }

    public HiPermission title(String title) {
        this.title = title;
        return this;
    }

    public HiPermission msg(String message) {
        this.message = message;
        return this;
    }

    public HiPermission permissions(List<PermissionItem> items) {
        this.items = items;
        return this;
    }

    public HiPermission style(int theme) {
        this.theme = theme;
        return this;
    }

    public void checkMutiPermission(final PermissionCallback callback) {
        final List<String> missing = new ArrayList<String>();
        StringBuilder text = new StringBuilder(message);
        for (int i = 0; i < items.size(); i++) {
            PermissionItem item = items.get(i);
            if (ActivityCompat.checkSelfPermission(context, item.permission) == PackageManager.PERMISSION_GRANTED) {
                callback.onGuarantee(item.permission, i);
            } else {
                callback.onDeny(item.permission, i);
                missing.add(item.permission);
                text.append("\n").append(item.name);
            }
        }
        if (missing.isEmpty()) {
            callback.onFinish();
            return;
        }
        new AlertDialog.Builder(context, theme).setTitle(title).setMessage(text).setCancelable(false)
                .setPositiveButton("授权", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions((Activity) context, missing.toArray(new String[0]), 0);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onClose();
                    }
                }).show();
    }
}
