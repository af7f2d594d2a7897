/*
 * Bridges xUtils string responses to subclass code, and every callback first closes the Ahttp wait
 * dialog. onSuccess ignores replies that arrive after the activity closed and passes raw replies
 * straight through. Other replies are parsed as a code, msg and data envelope with the shared Gson
 * before data is filled and onMySuccess runs. Errors show a network toast only when they did not
 * come from inside the success handling.
 */
package com.brivivan.wzldth.utils;

import android.app.Activity;
import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.xutils.common.Callback;
import org.xutils.x;

/**
 * 请求回调。后台返回 {"code":1,"msg":"成功","data":...}：
 * code为1时把 data 的内容放进字段 data（字符串原样，对象或数组为其JSON文本，null为""），再调用 onMySuccess(全文)；
 * 否则提示 msg，不调用 onMySuccess。
 * 第三方接口（Ahttp 的 raw 模式）不解析，data 即全文。
 */
public abstract class ArequestCallBack<T> implements Callback.CommonCallback<String> {

    /**
     * Holds the payload text of the last accepted reply. Rejected or unparseable replies leave its
     * previous value in place.
     */
    public String data = "";
    private Activity activity;
    private Ahttp ahttp;

    public ArequestCallBack(Ahttp ahttp) {
        this(ahttp.getActivity(), ahttp);
    }

    public ArequestCallBack(Activity activity, Ahttp ahttp) {
        this.activity = activity;
        this.ahttp = ahttp;
    }

    /**
     * @param result 返回的全文
     */
    public abstract void onMySuccess(String result);

    @Override
    public void onSuccess(String result) {
        ahttp.dismissWait();
        // 界面已经关闭就不再处理
        if (activity != null && (activity.isFinishing() || activity.isDestroyed())) {
            // A reply for a finishing or destroyed activity is dropped silently, including any
            // error message it carried.
            return;
        }
        if (ahttp.isRaw()) {
            data = result == null ? "" : result;
            onMySuccess(result);
            return;
        }
        int code;
        String msg;
        JsonElement payload;
        try {
            // Any reply that is not a JSON object with an integer code ends here with a generic
            // toast, and data is left unchanged. This covers null bodies, HTML text and a missing
            // code.
            JsonObject reply = AACom.getGson().fromJson(result, JsonObject.class);
            code = reply.get("code").getAsInt();
            // A missing or JSON-null msg becomes empty, which later maps to the default failure
            // text.
            msg = reply.has("msg") && !reply.get("msg").isJsonNull() ? reply.get("msg").getAsString() : "";
            payload = reply.get("data");
        } catch (Exception e) {
            e.printStackTrace();
            toast("数据异常，请稍后重试");
            return;
        }
        if (code != 1) {
            toast(AACom.isEmpty(msg) ? "请求失败" : msg);
            return;
        }
        if (payload == null || payload.isJsonNull()) {
            data = "";
        } else if (payload.isJsonPrimitive() && payload.getAsJsonPrimitive().isString()) {
            data = payload.getAsString();
        } else {
            data = payload.toString();
        }
        onMySuccess(result);
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        ahttp.dismissWait();
        ex.printStackTrace();
        // isOnCallback 为true是 onMySuccess 里出的错，不是网络问题
        if (!isOnCallback && activity != null && !activity.isFinishing()) {
            toast("网络连接失败，请检查网络");
        }
    }

    @Override
    public void onCancelled(CancelledException cex) {
    }

    @Override
    public void onFinished() {
        ahttp.dismissWait();
    }

    private void toast(String msg) {
        // Falls back to the xUtils application context when no activity was given, so toasts still
        // show for requests made without a screen.
        Context context = activity != null ? activity : x.app();
        AAToast.toastShow(context, msg);
    }
}
