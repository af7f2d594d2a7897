/*
 * Sets up xUtils once per process, before any activity or service runs, and keeps its debug mode
 * switched off.
 */
package com.brivivan.wzldth;

import android.app.Application;

import org.xutils.x;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // xUtils 的 db、http、image、view 都要先初始化
        x.Ext.init(this);
        x.Ext.setDebug(false);
    }
}
