/*
 * Shows a recharge price and description and lets the user pay with Alipay (the default) or WeChat
 * Pay. The pay button asks the server for a pre-order through the chosen channel. The Alipay order
 * string goes to the Alipay SDK on a worker thread, and the result returns to the main thread
 * through handler. The WeChat parameters go to the WeChat SDK, whose result arrives later as a
 * broadcast caught by MyBroadcastReciver. Both paths end in a success alert or a failure dialog.
 */
package com.brivivan.wzldth.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.brivivan.wzldth.R;
import com.brivivan.wzldth.bean.PayResult;
import com.brivivan.wzldth.dialog.AAShowDialog;
import com.brivivan.wzldth.utils.Ahttp;
import com.brivivan.wzldth.utils.ArequestCallBack;
import com.brivivan.wzldth.utils.SpUtils;
import com.brivivan.wzldth.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 支付页面（支付宝、微信）
 */

@ContentView(R.layout.activity_pay)
public class Pay_Activity extends BaseFragmentActivity {

    @ViewInject(R.id.btn_pay)
    Button btn_pay;
    @ViewInject(R.id.alipay_iv)
    ImageView alipay_iv;
    @ViewInject(R.id.weixin_iv)
    ImageView weixin_iv;
    @ViewInject(R.id.tv_money)
    TextView tv_money;
    @ViewInject(R.id.tv_show)
    TextView tv_show;
    /**
     * false means Alipay, matching alipay_iv being selected in initView; the rel_wx and rel_zfb
     * taps flip it together with the icons.
     */
    private boolean iswx = false;
    private MyBroadcastReciver payreceiver;
    private IWXAPI api;
    /**
     * Message code that routes the Alipay result to handler.
     */
    private static final int SDK_PAY_FLAG = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The price text is requested as soon as the activity is created.
        reqData();
    }

    @Override
    public void initView() {
        alipay_iv.setSelected(true);
    }

    @Override
    public void initListener() {

    }

    @Event({R.id.btn_pay, R.id.rel_wx, R.id.rel_zfb})
    private void setClick(View view) {
        switch (view.getId()) {
            case R.id.btn_pay:
                // The pay button uses whichever channel was last selected.
                if (iswx) {
                    wxpayReq();
                } else {
                    alipayReq();
                }

                break;
            case R.id.rel_wx:
                iswx = true;
                weixin_iv.setSelected(true);
                alipay_iv.setSelected(false);
                break;
            case R.id.rel_zfb:
                iswx = false;
                weixin_iv.setSelected(false);
                alipay_iv.setSelected(true);

                break;
        }
    }

    @Override
    public void initData() {
        // A vipFlag of 2 hides the pay button; any other value shows it.
        if (SpUtils.getUserInfo(myActivity).vipFlag==2) {
            btn_pay.setVisibility(View.GONE);
        } else {
            btn_pay.setVisibility(View.VISIBLE);
        }
        // Listens for the action that WXPayEntryActivity.getPayResultAction returns; each call
        // replaces payreceiver with a new receiver.
        registerBroadcast(WXPayEntryActivity.getPayResultAction(myActivity));

    }

    @Override
    public void reqData() {
        Ahttp ahttp = new Ahttp(myActivity, "http://api.backend.example/api/getAndroidPayDesr.do");
        ahttp.send(new ArequestCallBack<String>(myActivity, ahttp) {
            @Override
            public void onMySuccess(String result) {
                // Gson fills Result from data, and rechargeMoney gets a ￥ prefix, so "30" shows as
                // ￥30.
                Result ret = getGson().fromJson(data, Result.class);
                tv_money.setText("￥" + ret.rechargeMoney);
                tv_show.setText(ret.alipaySubject);
            }
        });
    }


    public class Result {
        public String rechargeMoney;
        public String alipaySubject;
    }


    //支付宝支付
    public void alipayReq() {
        // Both pre-order requests send the same uid, flag "2" and type "1"; only the endpoint and
        // the handling of the reply differ.
        Ahttp ahttp = new Ahttp(myActivity, "http://api.backend.example/api/alipay/pay/preOrder.do");
        ahttp.getParams().addBodyParameter("uid", SpUtils.getUserId(myActivity));
        ahttp.getParams().addBodyParameter("flag", "2");
        ahttp.getParams().addBodyParameter("type", "1");

        ahttp.send(new ArequestCallBack<String>(myActivity, ahttp) {
            @Override
            public void onMySuccess(String result) {
                // Only orderInfoStr is used; outTradeNo is parsed but not read here.
                AliResult ret = getGson().fromJson(data, AliResult.class);
                goAliPay(ret.orderInfoStr);

            }
        });
    }

    public class AliResult {
        public String orderInfoStr;
        public String outTradeNo;
    }


    //微信支付
    public void wxpayReq() {
        Ahttp ahttp = new Ahttp(myActivity, "http://api.backend.example/api/weixin/pay/preOrder.do");
        ahttp.getParams().addBodyParameter("uid", SpUtils.getUserId(myActivity));
        ahttp.getParams().addBodyParameter("flag", "2");
        ahttp.getParams().addBodyParameter("type", "1");

        ahttp.send(new ArequestCallBack<String>(myActivity, ahttp) {
            @Override
            public void onMySuccess(String result) {
                // The raw data string is passed to goWxPay, which parses it as JSON.
                goWxPay(data);

            }
        });
    }

    //支付宝
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The no-argument Handler is bound to the thread that created the activity, so the
            // dialogs here run on the UI thread even though the result comes from payThread.
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    payResult.getResult();

                    // Only status "9000" counts as success; every other status, including "8000",
                    // shows the same failure dialog.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        
                        showAlert("支付成功");
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        if (TextUtils.equals(resultStatus, "8000")) {
                            AAShowDialog.showAlert(true, myActivity, "支付失败");
                        } else {
                            AAShowDialog.showAlert(true, myActivity, "支付失败");
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    private void goAliPay(final String payInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // PayTask.pay blocks until the Alipay flow ends, which is why it runs on its own
                // thread; its result string travels in an SDK_PAY_FLAG message.
                PayTask alipay = new PayTask(myActivity);
                String result = alipay.pay(payInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();


    }

    //微信
    public void goWxPay(String result) {

        try {
            // The reply must contain appid, partnerid, prepayid, noncestr, timestamp, package and
            // sign. A missing key throws JSONException, which is printed, and no request reaches
            // WeChat.
            JSONObject json = new JSONObject(result);
            if (null != json) {
                PayReq req = new PayReq();
                req.appId = json.getString("appid");
                req.partnerId = json.getString("partnerid");
                req.prepayId = json.getString("prepayid");
                req.nonceStr = json.getString("noncestr");
                req.timeStamp = json.getString("timestamp");
                req.packageValue = json.getString("package");
                req.sign = json.getString("sign");
                req.extData = "app data"; // optional

                // The WeChat API is created and registered with the appId from the server reply
                // before sendReq is called.
                api = WXAPIFactory.createWXAPI(myActivity, req.appId);
                api.registerApp(req.appId);
                api.sendReq(req);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 微信支付，注册
     */
    public void registerBroadcast(String weixpayAction) {
        payreceiver = new MyBroadcastReciver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(weixpayAction);
        registerReceiver(payreceiver, filter);


    }


    public class MyBroadcastReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(WXPayEntryActivity.getPayResultAction(myActivity))) {
                // pay_result_weixin values -2 and -1 both show the failure dialog, and 0 shows the
                // success alert; any other value shows nothing.
                if (intent.getIntExtra("pay_result_weixin", 0) == -2) {
                    AAShowDialog.showAlert(true, myActivity, "支付失败");
                } else if (intent.getIntExtra("pay_result_weixin", 0) == -1) {
                    AAShowDialog.showAlert(true, myActivity, "支付失败");
                } else if (intent.getIntExtra("pay_result_weixin", 0) == 0) {
                    showAlert("支付成功");
                }
            }

        }
    }


}
