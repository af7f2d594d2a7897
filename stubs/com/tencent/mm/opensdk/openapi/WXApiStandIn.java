// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk): billing stand-in that plays WeChat and
// answers every pay request as not paid (the user cancelled), handing that answer to the app's
// <package>.wxapi.WXPayEntryActivity the way WeChat starts it.
package com.tencent.mm.opensdk.openapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

/**
 * Plays WeChat without contacting it: unlike the SDK, which launches WeChat, every PayReq is
 * answered at once as cancelled by the user and delivered to the app's WXPayEntryActivity.
 */
class WXApiStandIn implements IWXAPI {

    private final Context context;
    private String appId;

    WXApiStandIn(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    @Override
    public boolean registerApp(String appId) {
        this.appId = appId;
        return true;
    }

    @Override
    public boolean isWXAppInstalled() {
        // Always true in this stub; the SDK checks whether WeChat is installed.
        return true;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (!(req instanceof PayReq)) {
            return false;
        }
        PayReq payReq = (PayReq) req;
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        resp.errStr = "用户取消";
        resp.transaction = payReq.transaction;
        resp.prepayId = payReq.prepayId;
        resp.extData = payReq.extData;
        Bundle extras = new Bundle();
        resp.toBundle(extras);

        String pkg = context.getPackageName();
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(pkg, pkg + ".wxapi.WXPayEntryActivity"));
        intent.putExtras(extras);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            return false;
        }
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || handler == null) {
            return false;
        }
        Bundle extras = intent.getExtras();
        if (extras == null || !extras.containsKey(BaseResp.KEY_COMMAND_TYPE)) {
            return false;
        }
        if (extras.getInt(BaseResp.KEY_COMMAND_TYPE) == ConstantsAPI.COMMAND_PAY_BY_WX) {
            PayResp resp = new PayResp();
            resp.fromBundle(extras);
            handler.onResp(resp);
            return true;
        }
        return false;
    }
}
