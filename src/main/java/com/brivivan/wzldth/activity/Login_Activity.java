/*
 * Login entry screen offering the service agreement page, a switch to phone login, and QQ or
 * WeChat login through the UMeng social SDK. threeLogin asks the SDK for the chosen platform's
 * user info. umAuthListener receives the result and hands the returned map to the QQ or WeChat
 * request, which posts openid, name, icon URL and gender to the server. On a successful reply the
 * user info is saved under "UserInfo", MainActivity opens and this screen finishes.
 * onActivityResult has to forward every result to UMShareAPI, or the SDK cannot report back.
 */
package com.brivivan.wzldth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.brivivan.wzldth.R;
import com.brivivan.wzldth.utils.Ahttp;
import com.brivivan.wzldth.utils.ArequestCallBack;
import com.brivivan.wzldth.utils.SpUtils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

@ContentView(R.layout.activity_login)
public class Login_Activity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reqData();
    }

    @Override
    public void initView() {
    }

    @Override
    public void initData() {
    }

    @Override
    public void initListener() {
    }

    @Override
    public void reqData() {
    }
    @Event({R.id.tv_xieyi, R.id.tv_login_phone, R.id.lin_wx_login, R.id.lin_qq_login})
    private void setClick(View view) {
        switch (view.getId()) {
            case R.id.tv_xieyi:
            {
                // Instructions_Activity reads the page title from "mytitle" and the page URL from
                // "bundleData".
                Intent in = new Intent(myActivity, Instructions_Activity.class);
                in.putExtra("mytitle", "虚拟电话服务协议");
                in.putExtra("bundleData", "http://call.service.example/api/html/exemptDesrcHtml.do");
                animStartActivity(in);
            }
                break;
            case R.id.tv_login_phone:
                // A plain startActivity keeps this screen beneath the phone login;
                // Login_Phone_Activity closes it through AppManager after a successful login.
                startActivity(new Intent(myActivity, Login_Phone_Activity.class));
                break;
            case R.id.lin_wx_login:
                threeLogin(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.lin_qq_login:
                threeLogin(SHARE_MEDIA.QQ);
                break;
        }
    }

    public void threeLogin(SHARE_MEDIA platform) {
        UMShareConfig config = new UMShareConfig();
        config.isNeedAuthOnGetUserInfo(true);
        // The config is applied to UMShareAPI before getPlatformInfo so the user-info request uses
        // it.
        UMShareAPI.get(Login_Activity.this).setShareConfig(config);
        // Nothing is returned here; success, failure or cancel arrives later in umAuthListener.
        UMShareAPI.get(getApplicationContext()).getPlatformInfo(Login_Activity.this, platform, umAuthListener);
    }

    //授权回调
    private UMAuthListener umAuthListener = new UMAuthListener() {
        /**
         * @desc 授权开始的回调
         * @param platform 平台名称
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        /**
         * @desc 授权成功的回调
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         * @param data 用户资料返回
         */
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            Toast.makeText(getApplicationContext(), "授权成功", Toast.LENGTH_SHORT).show();
            // Any platform other than QQ is sent to the WeChat request; only the QQ and WeChat
            // buttons call threeLogin.
            if (platform == SHARE_MEDIA.QQ) {
                reqThreeLoginQQ(data);
            } else {
                reqThreeLoginWechart(data);
            }
        }

        /**
         * @desc 授权失败的回调
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Toast.makeText(getApplicationContext(), "授权失败", Toast.LENGTH_SHORT).show();
        }

        /**
         * @desc 授权取消的回调
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         */
        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Toast.makeText(getApplicationContext(), "授权取消", Toast.LENGTH_SHORT).show();
        }
    };

    public void reqThreeLoginQQ(Map<String, String> data) {
        Ahttp http = new Ahttp(myActivity, "http://call.service.example/api/user/loginByQQ.do");
        // The keys "openid", "name", "iconurl" and "gender" are looked up in the map the SDK
        // passed to onComplete; a missing key gives null for that parameter.
        http.getParams().addBodyParameter("qqOpenid", data.get("openid"));
        http.getParams().addBodyParameter("qqNickname", data.get("name"));
        http.getParams().addBodyParameter("figureurlQq1", data.get("iconurl"));
        http.getParams().addBodyParameter("qqSex", data.get("gender"));
        http.send(new ArequestCallBack<String>(myActivity, http) {
            @Override
            public void onMySuccess(String d) {
                // Only a reply that reaches onMySuccess logs the user in; for any other outcome
                // nothing here runs, so this screen stays open.
                SpUtils.setStr(myActivity,"UserInfo",data);
                animStartActivity(MainActivity.class);
                myActivity.finish();
            }
        });
    }
    public void reqThreeLoginWechart(Map<String,String> data)  {
        // Same flow as the QQ request, with the WeChat endpoint and wechart-prefixed field names.
        Ahttp http = new Ahttp(myActivity, "http://call.service.example/api/user/loginByWechat.do");
        http.getParams().addBodyParameter("wechartOpenid", data.get("openid"));
        http.getParams().addBodyParameter("wechartNickname", data.get("name"));
        http.getParams().addBodyParameter("wechartHeadimgurl",data.get("iconurl"));
        http.getParams().addBodyParameter("wechartSex",data.get("gender"));
        http.send(new ArequestCallBack<String>(myActivity,http) {
            @Override
            public void onMySuccess(String d) {
                SpUtils.setStr(myActivity,"UserInfo",data);
                animStartActivity(MainActivity.class);
                myActivity.finish();
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passing the result on lets the UMeng SDK finish the QQ or WeChat authorization, which is
        // what triggers umAuthListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }


}
