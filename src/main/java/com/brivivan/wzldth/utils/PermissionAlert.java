/*
 * Shows a two-button alert that explains the permissions the app needs. The positive button opens
 * this app's page in system settings, and the negative button only closes the dialog. Nothing is
 * shown when the activity is null or finishing.
 */
package com.brivivan.wzldth.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import com.brivivan.wzldth.dialog.AAMyAlertDialog;

/**
 * 说明应用需要的权限，并可打开本应用的设置页
 */
public class PermissionAlert {

    private Activity activity;

    public PermissionAlert(Activity activity) {
        this.activity = activity;
    }

    public void permissionAlert() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final AAMyAlertDialog dialog = new AAMyAlertDialog(activity);
        dialog.setTitle("权限提示");
        dialog.setMessage("为保证模拟来电、模拟短信正常使用，请在应用设置中允许所需的权限（存储、录音、通讯录、短信等），并允许应用后台运行。");
        dialog.setPositiveButton("去设置", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // If no activity can handle the settings intent, the exception is caught and the
                // tap only closes the dialog.
                try {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // A package-scheme Uri naming this app makes the settings screen open on this
                    // app's own entry.
                    intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
