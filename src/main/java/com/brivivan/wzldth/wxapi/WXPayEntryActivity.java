/*
 * Entry point for the payment SDK's result callback. onCreate hands the incoming intent to the SDK
 * handler and finishes. onResp rebroadcasts the error code of pay responses within this app's
 * package, under an action built from the package name.
 */
package com.brivivan.wzldth.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调：把结果（0成功，-1错误，-2取消）以广播发给Pay_Activity
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    public static String getPayResultAction(Context context) {
        // Receivers must register this same package-based string to get the result.
        return context.getPackageName() + ".WXPAY_RESULT";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // appId由服务端下单结果给出（Pay_Activity），处理回调不需要
        IWXAPI api = WXAPIFactory.createWXAPI(this, null);
        api.handleIntent(getIntent(), this);
        // 无界面，处理完即关闭
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Responses of other types are not forwarded, but the activity still finishes.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Intent intent = new Intent(getPayResultAction(this));
            // setPackage limits delivery to receivers inside this app.
            intent.setPackage(getPackageName());
            intent.putExtra("pay_result_weixin", resp.errCode);
            sendBroadcast(intent);
        }
        finish();
    }
}
