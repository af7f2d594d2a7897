/*
 * A settings hub that opens system screens for app details, notification settings and battery
 * optimization. It shows whether the app is exempt from battery optimization and refreshes that
 * label on every resume, since the user changes it in another app. Version checks pick an intent
 * each system supports, and openSetting turns a missing settings screen into a toast instead of a
 * crash.
 */
package com.brivivan.wzldth.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.brivivan.wzldth.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 权限设置：打开应用详情、通知设置、电池优化等系统界面
 */
@ContentView(R.layout.activity_permission_setting)
public class Permission_Setting_Activity extends BaseFragmentActivity {

    @ViewInject(R.id.tv_battery_state)
    TextView tv_battery_state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
    }

    @Override
    public void initListener() {
    }

    @Override
    public void initData() {
    }

    @Override
    public void reqData() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed in onResume, not once in initView, so returning from the system battery screen
        // shows the new state.
        tv_battery_state.setText(isIgnoringBattery() ? "已允许" : "未允许");
    }

    @Event({R.id.rel_app_detail, R.id.rel_notification, R.id.rel_battery, R.id.rel_battery_list})
    private void setClick(View view) {
        switch (view.getId()) {
            case R.id.rel_app_detail: {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The package: URI scheme points the app details screen at this app.
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                openSetting(intent);
                break;
            }
            case R.id.rel_notification:
                openSetting(getNotificationIntent());
                break;
            case R.id.rel_battery:
                // Battery optimization exists only from API 23, so older systems get a toast
                // instead of an intent.
                if (Build.VERSION.SDK_INT < 23) {
                    toastShow("当前系统无需设置");
                } else if (isIgnoringBattery()) {
                    toastShow("已允许后台运行");
                } else {
                    // Asks the user to exempt just this package; the request screen is opened only
                    // while the app is not yet exempt.
                    Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    openSetting(intent);
                }
                break;
            case R.id.rel_battery_list:
                // Opens the system list of all apps' battery exemptions rather than a per-app
                // request.
                if (Build.VERSION.SDK_INT < 23) {
                    toastShow("当前系统无需设置");
                } else {
                    openSetting(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
                }
                break;
        }
    }

    private boolean isIgnoringBattery() {
        // Below API 23 there is no battery optimization to bypass, so it reports allowed.
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        try {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // Any failure querying PowerManager reports not allowed, so the label shows 未允许 rather
            // than a false 已允许.
            return pm.isIgnoringBatteryOptimizations(getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private Intent getNotificationIntent() {
        Intent intent = new Intent();
        // API 26 and later take the package through the public EXTRA_APP_PACKAGE key.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", getPackageName());
            intent.putExtra("app_uid", getApplicationInfo().uid);
        } else {
            // Below API 21 there is no app notification screen, so the app details page is shown
            // instead.
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        }
        return intent;
    }

    private void openSetting(Intent intent) {
        try {
            // Any exception, such as a device with no activity for the intent, becomes a toast
            // telling the user to go to system settings by hand.
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            toastShow("无法打开该设置，请到系统设置中手动设置");
        }
    }
}
