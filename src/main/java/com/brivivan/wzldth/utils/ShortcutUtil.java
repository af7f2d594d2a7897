/*
 * Puts a home-screen shortcut for a given intent, choosing the mechanism by Android version. Below
 * Android 8.0 it broadcasts the launcher install action, with the name, icon and target intent as
 * extras. From 8.0 on it builds a shortcut and asks ShortcutManager to pin it. Either way the
 * toast appears once the request is sent, not once the shortcut exists.
 */
package com.brivivan.wzldth.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.widget.Toast;

/**
 * 桌面快捷方式
 *
 */

public class ShortcutUtil {

    /**
     * @param activity
     * @param appName:APP名称
     * @param shortcutIconResId:APP图标
     * @param intent:快捷方式打开的页面
     */
    public void addShortcut(Activity activity, String appName, int shortcutIconResId, Intent intent) {
        // VERSION_CODES.O is API 26, the first level with ShortcutManager pinning.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Intent iconInstanteIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT"); //action必须设置为这个
            iconInstanteIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName); //名字
            iconInstanteIntent.putExtra("duplicate", false); //是否允许重复创建
            iconInstanteIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(activity, shortcutIconResId)); //快捷方式的图标
            iconInstanteIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent); //快捷方式的动作
            activity.sendBroadcast(iconInstanteIntent);
            Toast.makeText(activity, "正在添加", Toast.LENGTH_LONG).show();
        } else {
            ShortcutManager shortcutManager = (ShortcutManager) activity.getSystemService(Context.SHORTCUT_SERVICE);
            if (shortcutManager == null) {
                Toast.makeText(activity, "创建失败", Toast.LENGTH_LONG).show();
                return;
            }
            // The app name doubles as the shortcut id, so two shortcuts with the same name share
            // one id.
            ShortcutInfo.Builder shortcut = new ShortcutInfo.Builder(activity, appName);
            shortcut.setShortLabel(appName);
            shortcut.setIcon(Icon.createWithResource(activity, shortcutIconResId));
            shortcut.setIntent(intent);
            shortcut.setLongLabel(appName);
            ShortcutInfo shortcutInfo = shortcut.build();
            // The system fires this sender after the user pins the shortcut, opening the same
            // target again; request code 0 with FLAG_UPDATE_CURRENT lets a repeated call update a
            // matching pending intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            shortcutManager.requestPinShortcut(shortcutInfo, pendingIntent.getIntentSender());
            Toast.makeText(activity, "正在添加", Toast.LENGTH_LONG).show();
        }
    }
}
