/*
 * Shows the signed-in user's profile from locally stored user info and routes taps to editing,
 * feedback, recharge, history and several document pages. initData fills the name, phone, avatar
 * and VIP badge from what SpUtils returns. When the activity restarts, updateUserInfo fetches the
 * user from the server, overwrites the stored "UserInfo" string and calls initData again, so the
 * view always reflects that saved copy. Logging out clears the stored string and opens the login
 * screen in a fresh task.
 */
package com.brivivan.wzldth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.brivivan.wzldth.R;
import com.brivivan.wzldth.bean.ImgFileBean;
import com.brivivan.wzldth.bean.UserInfo;
import com.brivivan.wzldth.utils.Ahttp;
import com.brivivan.wzldth.utils.ArequestCallBack;
import com.brivivan.wzldth.utils.SpUtils;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_user_info)
public class User_Info_Activity extends BaseFragmentActivity {


    @ViewInject(R.id.iv_avatar)
    ImageView iv_avatar;
    @ViewInject(R.id.tv_name)
    TextView tv_name;
    @ViewInject(R.id.tv_phone)
    TextView tv_phone;
    @ViewInject(R.id.iv_vip)
    ImageView iv_vip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reqData();
    }

    @Event({R.id.rel_about_us, R.id.rel_instructions,R.id.rel_pay, R.id.iv_edit, R.id.btn_login_out,R.id.rel_question,R.id.rel_userxieyi,R.id.rel_czjl,R.id.rel_yszc,R.id.rel_usershuoming})
    private void setClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.iv_edit://用户编辑
                // Request code 1 is used here and for the history screen, but onActivityResult
                // only calls super. The profile is refreshed by onRestart when this screen comes
                // back instead.
                animStartActivityForResult(User_Info_Edit_Activity.class, 1);
                break;
            case R.id.rel_question://问题反馈
                animStartActivity(Question_Activity.class);
                break;
            case R.id.rel_about_us:
                intent = new Intent(myActivity, Instructions_Activity.class);
                intent.putExtra("mytitle","关于我们");
                intent.putExtra("bundleData","http://app.example/api/html/aboutUsDesrcHtml.do");
                animStartActivity(intent);
                break;
            case R.id.rel_instructions:
                intent = new Intent(myActivity, Instructions_Activity.class);
                intent.putExtra("mytitle","使用说明");
                intent.putExtra("bundleData","http://app.example/api/html/instructionsHtml.do");
                animStartActivity(intent);
                break;
            case R.id.rel_userxieyi://用户协议
                intent = new Intent(myActivity, Instructions_Activity.class);
                intent.putExtra("mytitle","用户协议");
                intent.putExtra("bundleData","http://app.example/api/html/instructions.do");
                animStartActivity(intent);
                break;
            case R.id.rel_yszc://隐私政策
                intent = new Intent(myActivity, Instructions_Activity.class);
                intent.putExtra("mytitle","隐私政策");
                intent.putExtra("bundleData","http://app.example/api/html/yinsixieyiHtml.do");
                animStartActivity(intent);
                break;
            case R.id.rel_usershuoming:
                intent = new Intent(myActivity, Instructions_Activity.class);
                intent.putExtra("mytitle","免责说明");
                intent.putExtra("bundleData","http://app.example/api/html/exemptDesrc.do");
                animStartActivity(intent);
                break;
            case R.id.rel_czjl://充值记录
                animStartActivityForResult(History_List_Activity.class, 1);
                break;
            case R.id.rel_pay://去充值
                animStartActivity(Pay_Activity.class);
                break;
            case R.id.btn_login_out://登出
                // Blanks the stored user info before leaving. NEW_TASK combined with CLEAR_TASK
                // removes the existing task, so Back cannot return to this profile.
                SpUtils.setStr(myActivity, "UserInfo", "");
                startActivity(new Intent(myActivity, Login_Activity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                break;
        }
    }

    @Override
    public void reqData() {

    }

    @Override
    public void initData() {
        // Name precedence is account name, then WeChat nickname, then QQ nickname, then the "暂无昵称"
        // placeholder. For example, QQ "A", WeChat "B" and an empty name show "B".
        UserInfo userInfo = SpUtils.getUserInfo(myActivity);
        String name = "";
        if (!TextUtils.isEmpty(userInfo.qqNickname)) {
            name = userInfo.qqNickname;
        } else {
            name = "暂无昵称";
        }
        if (!TextUtils.isEmpty(userInfo.wechartNickname)) {
            name = userInfo.wechartNickname;
        }
        if (!TextUtils.isEmpty(userInfo.name)) {
            name = userInfo.name;
        }
        //名称
        tv_name.setText(name);
        //手机号
        if (TextUtils.isEmpty(userInfo.telphone)) {
            tv_phone.setVisibility(View.GONE);
        } else {
            tv_phone.setVisibility(View.VISIBLE);
            tv_phone.setText(userInfo.telphone);
        }
        String avater = "";
        //头像
        if (!TextUtils.isEmpty(userInfo.figureurlQq1)) {
            avater = userInfo.figureurlQq1;
        }
        if (!TextUtils.isEmpty(userInfo.wechartHeadimgurl)) {
            avater = userInfo.wechartHeadimgurl;
        }
        try {
            // headpic holds JSON for an ImgFileBean. If parsing throws, the exception is caught
            // and the WeChat or QQ URL chosen earlier is kept.
            if (!TextUtils.isEmpty(userInfo.headpic)) {
                ImgFileBean imgFileBean = getGson().fromJson(userInfo.headpic, ImgFileBean.class);
                avater = imgFileBean.fileSrc;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With no URL, no load is bound and the avatar view keeps whatever image the layout gives
        // it. With a URL, the same drawable serves as both the loading and the failure image.
        if (!TextUtils.isEmpty(avater)) {
            ImageOptions imageOptions = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.FIT_XY).setCircular(true).setCrop(true)
                    .setLoadingDrawableId(R.drawable.userinfo_avatar).setFailureDrawableId(R.drawable.userinfo_avatar).build();
            x.image().bind(iv_avatar, avater, imageOptions);
        }
        //会员
        if (userInfo.vipFlag == 2) {
            iv_vip.setVisibility(View.VISIBLE);
        } else {
            iv_vip.setVisibility(View.GONE);
        }
    }

    @Override
    public void initView() {

    }

    @Override
    public void initListener() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onRestart() {
        // Runs when the user returns after another activity covered this one, such as the editor
        // or recharge screens, so edits made there appear here.
        super.onRestart();
        //从新刷新页面数据
        updateUserInfo();
    }

    //更新UserInfo信息
    private void updateUserInfo() {
        Ahttp wHttp = new Ahttp(myActivity, "http://app.example/api/user/get.do");
        wHttp.getParams().addBodyParameter("uid", SpUtils.getUserId(myActivity));
        wHttp.send(new ArequestCallBack<String>(myActivity,wHttp) {
            @Override
            public void onMySuccess(String result) {
                try {
                    // The response is stored before initData runs, because initData reads the user
                    // back from SpUtils rather than from this response.
                    SpUtils.setStr(myActivity, "UserInfo", data);
                    initData();
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
