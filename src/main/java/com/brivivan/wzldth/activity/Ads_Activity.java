/*
 * A splash ad screen that shows the stored ad image and counts down from 3 once per second, then
 * leaves for the login or main screen. Tapping skip or the ad ends the countdown early. The
 * countdown Runnable, the click handler and onDestroy all meet in jump() or removeCallbacks, and
 * the jumped flag lets only the first of them navigate. The display time is saved when the screen
 * opens.
 */
package com.brivivan.wzldth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivivan.wzldth.R;
import com.brivivan.wzldth.bean.AdsInfo;
import com.brivivan.wzldth.utils.AADate;
import com.brivivan.wzldth.utils.SpKey;
import com.brivivan.wzldth.utils.SpUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 开屏广告：倒计时3秒或点击跳过后进入登录页或首页；点击广告在其上打开广告链接
 */
@ContentView(R.layout.activity_ads)
public class Ads_Activity extends BaseFragmentActivity {

    @ViewInject(R.id.iv_index_ads)
    ImageView iv_index_ads;
    @ViewInject(R.id.tv_skip_ads)
    TextView tv_skip_ads;

    /**
     * Seconds left; the Runnable decrements it before checking, so the label reads 3, then 2, then
     * 1, and jump runs on the third tick, about 3 s after initData.
     */
    private int count = 3;
    /**
     * Guards jump() so a skip tap racing the last countdown tick, or an ad tap after skip, cannot
     * start the next screen twice.
     */
    private boolean jumped = false;
    private Handler mHandler = new Handler();
    /**
     * Re-posts itself every 1000 ms until count reaches 0; jump removes it so no tick runs after
     * navigation has started.
     */
    private Runnable countRunnable = new Runnable() {
        @Override
        public void run() {
            count--;
            if (count <= 0) {
                jump(null);
            } else {
                tv_skip_ads.setText("跳过 " + count);
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        tv_skip_ads.setText("跳过 " + count);
    }

    @Override
    public void initListener() {
    }

    @Override
    public void initData() {
        try {
            // Any exception from reading the stored ad info or binding the image is only logged,
            // so the countdown below still starts and the screen never gets stuck.
            x.image().bind(iv_index_ads, SpUtils.getAdsInfo(myActivity).indexAdPicUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 记录展示时间，10分钟内不再显示
        SpUtils.setStr(myActivity, SpKey.AdsShowTime, AADate.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
        // The first tick is delayed a full second so the initial "跳过 3" set in initView stays
        // visible for that second.
        mHandler.postDelayed(countRunnable, 1000);
    }

    @Override
    public void reqData() {
    }

    @Event({R.id.iv_index_ads, R.id.tv_skip_ads})
    private void setClick(View view) {
        switch (view.getId()) {
            case R.id.iv_index_ads: {
                AdsInfo adsInfo = SpUtils.getAdsInfo(myActivity);
                // With no ad link the tap is ignored and the countdown keeps running.
                if (TextUtils.isEmpty(adsInfo.indexAdUrl)) {
                    break;
                }
                Intent intent = new Intent(myActivity, Instructions_Activity.class);
                intent.putExtra("mytitle", "推荐");
                intent.putExtra("bundleData", adsInfo.indexAdUrl);
                jump(intent);
                break;
            }
            case R.id.tv_skip_ads:
                jump(null);
                break;
        }
    }

    /**
     * 进入登录页或首页，adIntent不为空时在其上打开广告页，返回时回到登录页或首页
     */
    private void jump(Intent adIntent) {
        // Returns at once on every call after the first.
        if (jumped) {
            return;
        }
        jumped = true;
        mHandler.removeCallbacks(countRunnable);
        // The login check picks the destination: logged in goes to MainActivity, otherwise to the
        // login screen, both with the same fade animation.
        if (SpUtils.isLogin(myActivity)) {
            startActivity(new Intent(myActivity, MainActivity.class));
            myActivity.overridePendingTransition(R.anim.aa_enter_alpha_animation, R.anim.aa_exit_alpha_animation);
        } else {
            animStartActivity(Login_Activity.class);
        }
        // Started after the home or login screen so the ad page sits on top of it; backing out of
        // the ad lands there instead of on this splash.
        if (adIntent != null) {
            startActivity(adIntent);
        }
        // Finishing removes the splash from the back stack, so Back never returns to it.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending ticks if the activity is destroyed some other way, e.g. by the system, so
        // the Runnable never touches a dead view.
        mHandler.removeCallbacks(countRunnable);
    }
}
