// Stand-in for Umeng share / login (com.umeng.socialize): a plain sign-in. getPlatformInfo completes at
// once, on the main thread, with an identity made once per install and platform and kept in
// SharedPreferences (openid a random UUID, name "QQ用户"/"微信用户" + a short id, no picture, 男).
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {

    /**
     * The action number onComplete reports for getPlatformInfo.
     */
    public static final int ACTION_GET_PROFILE = 2;

    private static final String PREFS = "umeng_socialize_standin";

    private static UMShareAPI instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private UMShareConfig config = new UMShareConfig();

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void setShareConfig(UMShareConfig config) {
        this.config = config == null ? new UMShareConfig() : config;
    }

    public void getPlatformInfo(final Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        if (platform == null || listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                listener.onComplete(platform, ACTION_GET_PROFILE, identity(activity, platform));
            }
        });
    }

    /**
     * The platform answers nothing through activity results here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private synchronized Map<String, String> identity(Context context, SHARE_MEDIA platform) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String key = platform.name() + "_openid";
        String openid = sp.getString(key, null);
        if (openid == null) {
            openid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(key, openid).commit();
        }
        String prefix = platform == SHARE_MEDIA.QQ ? "QQ用户" : "微信用户";
        Map<String, String> data = new HashMap<>();
        data.put("uid", openid);
        data.put("openid", openid);
        data.put("name", prefix + openid.substring(0, 6));
        data.put("iconurl", "");
        data.put("gender", "男");
        return data;
    }
}
