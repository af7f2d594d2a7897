/*
 * Wraps an xUtils RequestParams built from a URL, with a UTF-8 charset and a 15-second connect
 * timeout. Separate constructors cover form requests, raw-reply requests and JSON-body requests.
 * send and sendGet show a wait dialog on the owning activity before handing the request to xUtils.
 * ArequestCallBack reads getActivity and isRaw and closes the dialog through dismissWait from its
 * success, error and finish callbacks.
 */
package com.brivivan.wzldth.utils;

import android.app.Activity;
import android.app.ProgressDialog;

import com.brivivan.wzldth.activity.BaseFragmentActivity;

import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 网络请求：参数放在 getParams() 里，send 为POST，sendGet 为GET。
 * 有界面时请求中显示等待框，ArequestCallBack 收到结果后关闭。
 */
public class Ahttp {

    private RequestParams params;
    private Activity activity;
    /**
     * true: 第三方接口，回调直接拿到返回的全文，不按后台的 code/msg/data 格式解析
     */
    private boolean raw = false;
    /**
     * Set only when showWait runs on a live activity and the dialog shows without error, so a
     * non-null dialog always comes with a non-null activity.
     */
    private ProgressDialog waitDialog;

    public Ahttp(String url) {
        this(null, url);
    }

    public Ahttp(Activity activity, String url) {
        this.activity = activity;
        params = new RequestParams(url);
        params.setCharset("UTF-8");
        // 15 * 1000 ms gives a 15-second limit for establishing the connection.
        params.setConnectTimeout(15 * 1000);
    }

    public Ahttp(Activity activity, String url, boolean raw) {
        this(activity, url);
        this.raw = raw;
    }

    /**
     * 以JSON为请求体
     */
    public Ahttp(Activity activity, String url, String json) {
        this(activity, url);
        // Marks the body as JSON content so the string is sent as the request body rather than as
        // form fields.
        params.setAsJsonContent(true);
        params.setBodyContent(json);
    }

    public RequestParams getParams() {
        return params;
    }

    /**
     * 参数里有文件，用 multipart 上传
     */
    public void hasFile() {
        params.setMultipart(true);
    }

    public void addStrParams(String key, String value) {
        params.addBodyParameter(key, value);
    }

    public void send(ArequestCallBack<?> callBack) {
        showWait();
        x.http().post(params, callBack);
    }

    public void sendGet(ArequestCallBack<?> callBack) {
        showWait();
        x.http().get(params, callBack);
    }

    Activity getActivity() {
        return activity;
    }

    boolean isRaw() {
        return raw;
    }

    private void showWait() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Activities of the base type can turn the dialog off by clearing reqShowAlert; other
        // activities always get it.
        if (activity instanceof BaseFragmentActivity && !((BaseFragmentActivity) activity).reqShowAlert) {
            return;
        }
        // If showing the dialog throws, the reference is cleared and the request still goes out
        // without a dialog.
        try {
            waitDialog = new ProgressDialog(activity);
            waitDialog.setMessage("请稍候...");
            waitDialog.setCanceledOnTouchOutside(false);
            waitDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            waitDialog = null;
        }
    }

    void dismissWait() {
        if (waitDialog == null) {
            return;
        }
        try {
            // The dismiss step is skipped once the activity is destroyed. The reference is cleared
            // either way, so the second and third calls from the callback do nothing.
            if (waitDialog.isShowing() && !activity.isDestroyed()) {
                waitDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        waitDialog = null;
    }
}
