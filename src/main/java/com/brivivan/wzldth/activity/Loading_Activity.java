/*
 * Splash screen that decides where the app goes next and then closes itself. onResume treats any
 * "isFirst" value other than "1" as a first launch and opens AlertActivity with request code 10.
 * Otherwise it posts the runnable from initData with a 200 ms delay. onActivityResult posts the
 * same runnable when the result is OK, and finishes on refusal. The runnable calls jump, which
 * reads the stored version, ad settings, last ad time and login state to pick the guide, ad, main
 * or login screen.
 */
package com.brivivan.wzldth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.brivivan.wzldth.R;
import com.brivivan.wzldth.utils.AADate;
import com.brivivan.wzldth.utils.AAMethod;
import com.brivivan.wzldth.utils.SpKey;
import com.brivivan.wzldth.utils.SpUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

@ContentView(R.layout.activity_loading)
public class Loading_Activity extends BaseFragmentActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reqData();
        // 启动广告服务
        startService(new Intent(myActivity,Ad_Service.class));
    }

    @Override
    public void initView() {
    }

    @Override
    public void initData() {
        // onResume and onActivityResult both post this runnable through mHandler, each with a 200
        // ms delay.
        runnable= new Runnable(){
            public void run() {
                jump();
            }};
    }

    @Override
    public void initListener() {

    }

    @Override
    public void reqData() {

    }

    @Event({R.id.tv_to_mainactivity})
    private void setClick(View view) {
        switch (view.getId())
        {
            case R.id.tv_to_mainactivity:

                break;
        }
    }

    // 将执行的动作抽取出来
    Runnable runnable;
    /**
     * Serves only to delay and cancel runnable; its handleMessage adds nothing to the default.
     */
    private Handler mHandler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    private void jump()
    {
        try {
            // After AlertActivity returns OK, onActivityResult posts runnable and the onResume
            // that follows posts it again. Removing the pending copy here keeps jump from running
            // twice.
            mHandler.removeCallbacks(runnable);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        // When the stored App_Version differs from the installed version code, the else branch
        // opens Guide_Activity.
        if (SpUtils.getInt(myActivity,SpKey.App_Version)== AAMethod.getVersionCode(myActivity))
        {
            // The ad path is taken only when indexAdDisplay is exactly "1"; null or any other
            // value goes straight to main or login.
            if (SpUtils.getAdsInfo(myActivity).indexAdDisplay!=null&&SpUtils.getAdsInfo(myActivity).indexAdDisplay.equals("1"))
            {
                final String Show_Time = SpUtils.getStr(myActivity,SpKey.AdsShowTime);
                if (!TextUtils.isEmpty(Show_Time))
                {
                    // AADate.getDateBetwMins is given the current time and the saved AdsShowTime.
                    // A result below 10 skips the ad: for example, 4 opens MainActivity or
                    // Login_Activity, while 10 or more opens Ads_Activity.
                    final long dqsjc = AADate.getDateBetwMins("yyyy-MM-dd HH:mm:ss",AADate.getCurrentTime("yyyy-MM-dd HH:mm:ss"),Show_Time);
                    if (dqsjc<10)
                    {
                        if (SpUtils.isLogin(myActivity))
                        {
                            startActivity(new Intent(myActivity,MainActivity.class));
                            myActivity.overridePendingTransition(R.anim.aa_enter_alpha_animation, R.anim.aa_exit_alpha_animation);
                        }
                        else
                        {
                            animStartActivity(Login_Activity.class);
                        }
                    }
                    else
                    {
                        animStartActivity(Ads_Activity.class);
                    }
                }else{
                    // With no saved show time, the ad is always shown.
                    animStartActivity(Ads_Activity.class);
                }
            }else{
                if (SpUtils.isLogin(myActivity))
                {
                    startActivity(new Intent(myActivity,MainActivity.class));
                    myActivity.overridePendingTransition(R.anim.aa_enter_alpha_animation, R.anim.aa_exit_alpha_animation);
                }
                else
                {
                    animStartActivity(Login_Activity.class);
                }
            }
        }
        else
        {

            startActivity(new Intent(myActivity,Guide_Activity.class));

        }
        // Runs after every branch, so this screen leaves the back stack.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is written right after AlertActivity is launched, so the onResume that follows
        // its return takes the delayed-jump branch.
        if (!"1".equals(SpUtils.getStr(myActivity,"isFirst")))
        {
            startActivityForResult(new Intent(this,AlertActivity.class),10);
            SpUtils.setStr(myActivity,"isFirst","1");
        }
        else
        {
            try {
                mHandler.postDelayed(runnable,200);
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode==RESULT_OK && requestCode==10)
        {
            try {
                mHandler.postDelayed(runnable,200);
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        // Refusal resets the flag to "0" so the next launch asks again, and this screen closes
        // without routing anywhere.
        if (resultCode==AlertActivity.RESULT_REFUSE && requestCode==10)
        {
            SpUtils.setStr(myActivity,"isFirst","0");
            finish();
        }
    }
}
