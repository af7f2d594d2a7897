// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk): the app's handle on WeChat.
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    /**
     * Hands the request to WeChat; its answer reaches the app's entry activity later.
     */
    boolean sendReq(BaseReq req);

    /**
     * Passes WeChat's answer carried by {@code intent} to {@code handler}; false when the intent
     * carries none.
     */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
