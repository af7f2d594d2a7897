/*
 * A started, unbound service that fetches the ad configuration once, stores it under SpKey.AdsInfo
 * and then stops itself. START_NOT_STICKY means the system does not restart it if it is killed
 * mid-request.
 */
package com.brivivan.wzldth.activity;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.brivivan.wzldth.utils.Ahttp;
import com.brivivan.wzldth.utils.ArequestCallBack;
import com.brivivan.wzldth.utils.SpKey;
import com.brivivan.wzldth.utils.SpUtils;

/**
 * 获取广告配置，保存到SpKey.AdsInfo后停止
 */
public class Ad_Service extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        Ahttp ahttp = new Ahttp("http://api.backend.example/api/ads/getAdsInfo.do");
        ahttp.send(new ArequestCallBack<String>(ahttp) {
            @Override
            public void onMySuccess(String result) {
                // Stores the callback's data field, not the raw result string; nothing is written
                // outside the success path, so a failed request leaves the value stored earlier
                // untouched.
                SpUtils.setStr(Ad_Service.this, SpKey.AdsInfo, data);
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Passing startId makes stopSelf a no-op if a newer start command has arrived
                // since this one, so a later fetch is not cut short.
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }
}
