/*
 * Phone-number login using a picture code and an SMS code. A picture code is fetched from the
 * server when the phone field grows past 10 characters or the refresh link is tapped. It arrives
 * as Base64 and is decoded into iv_yzm. The get-code link sends the phone number and typed picture
 * code. On success it starts a 60-second countdown in which runnable reschedules itself every
 * second and MyHandler relabels, then re-enables, the link. Login posts phone and SMS code, stores
 * the user info, opens MainActivity and closes both this screen and Login_Activity.
 */
package com.brivivan.wzldth.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivivan.wzldth.R;
import com.brivivan.wzldth.utils.Ahttp;
import com.brivivan.wzldth.utils.AppManager;
import com.brivivan.wzldth.utils.ArequestCallBack;
import com.brivivan.wzldth.utils.SpUtils;

import java.lang.ref.WeakReference;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_login_phone)
public class Login_Phone_Activity extends BaseFragmentActivity {

    @ViewInject(R.id.et_phone)
    EditText et_phone;
    @ViewInject(R.id.et_img_code)
    EditText et_img_code;
    @ViewInject(R.id.et_sms_code)
    EditText et_sms_code;
    @ViewInject(R.id.tv_hqyzm)
    TextView tv_hqyzm;
    @ViewInject(R.id.tv_refresh_yzm)
    TextView tv_refresh_yzm;
    @ViewInject(R.id.iv_yzm)
    ImageView iv_yzm;
    TextWatcher textWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Fires on every edit while the field holds more than 10 characters. For example,
            // typing the 11th digit sends one picture-code request and each further change sends
            // another.
            if (et_phone.getText().length()>10)
            {
                sendImgCode();
            }
        }
    };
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
        et_phone.addTextChangedListener(textWatcher);
    }

    @Override
    public void reqData() {
    }
    @Event({R.id.btn_login,R.id.tv_hqyzm,R.id.tv_refresh_yzm})
    private void setClick(View view)
    {
        switch (view.getId()){
            case R.id.btn_login:
                // Each action runs only when checkHaveEditEmpty reports no empty field among the
                // listed ids. Login needs phone and SMS code; the two code requests need only the
                // phone.
                if (!checkHaveEditEmpty(new Integer[]{R.id.et_phone,R.id.et_sms_code})) {
                    login();
                }
                break;
            case R.id.tv_hqyzm:
                if (!checkHaveEditEmpty(new Integer[]{R.id.et_phone})) {
                    sendSms();
                }
                break;
            case R.id.tv_refresh_yzm:
                if (!checkHaveEditEmpty(new Integer[]{R.id.et_phone})) {
                    sendImgCode();
                }
                break;

        }
    }

    /**
     * 发送图形验证码
     */
    private void sendImgCode() {
        Ahttp http = new Ahttp(myActivity, "http://call.service.example/api/message/sendPicCode.do");
        http.getParams().addBodyParameter("telphone",et_phone.getText().toString());
        http.send(new ArequestCallBack<String>(myActivity,http) {
            @Override
            public void onMySuccess(String d) {
                // A reply that cannot be decoded gives a null bitmap, which clears iv_yzm.
                iv_yzm.setImageBitmap(stringToBitmap(data));
            }
        });
    }
    /**
     * Returns null instead of throwing. Any exception, such as from malformed Base64 input, is
     * caught, and BitmapFactory returns null for bytes that are not an image.
     */
    public static Bitmap stringToBitmap(String string) {
        // 将字符串转换成Bitmap类型
        Bitmap bitmap = null;
        try {
            byte[] bitmapArray;
            bitmapArray = Base64.decode(string, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 发送短信验证码
     */
    private void sendSms() {
        Ahttp http = new Ahttp(myActivity, "http://call.service.example/api/message/sendTelcode.do");
        http.getParams().addBodyParameter("telphone", et_phone.getText().toString());
        // The typed picture code is sent as-is; it is not checked for emptiness here.
        http.getParams().addBodyParameter("code",et_img_code.getText().toString());
        http.send(new ArequestCallBack<String>(myActivity,http) {
            @Override
            public void onMySuccess(String d) {
                toastShow("正在发送");
                // A disabled view takes no clicks, so no second SMS can be requested until the
                // countdown re-enables it.
                setCodeEnabled(false);
                // Resetting to 60000 ms before posting makes every countdown start full.
                countDown = COUNT_DOWN_TIME;
                // 启动倒计时
                mHandler.post(runnable);
                isRun = true;
            }
        });
    }

    private static final int COUNT_DOWN_MESSAGE = 0;
    private static final int COUNT_DOWN_FINISH = 1;
    /**
     * Both values are milliseconds, giving 60 ticks of 1000 ms.
     */
    private final int COUNT_DOWN_TIME = 60 * 1000;
    private final int COUNT_DOWN_INTERVAL = 1000;
    private int countDown = 0;
    private MyHandler mHandler = new MyHandler(this);
    private boolean isRun = false;
    // 将执行的动作抽取出来
    Runnable runnable = new Runnable() {
        // The tick message is handled only after run returns, so setCodeOnTick reads the
        // already-reduced value. From 60000 the label shows 59, 58 and on down to 0. The run after
        // reaching 0 sends COUNT_DOWN_FINISH, about 60 s after the start.
        public void run() {
            if (countDown > 0) {
                mHandler.sendEmptyMessage(COUNT_DOWN_MESSAGE);
                countDown -= COUNT_DOWN_INTERVAL;
                // 每隔1秒执行一次runnable对象
                mHandler.postDelayed(runnable, COUNT_DOWN_INTERVAL);
            } else {
                mHandler.sendEmptyMessage(COUNT_DOWN_FINISH);
                isRun = false;
            }
        }
    };

    private class MyHandler extends Handler {
        private final WeakReference<Login_Phone_Activity> mActivity;

        public MyHandler(Login_Phone_Activity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The activity is reached through a weak reference; once it has been collected,
            // messages are ignored.
            Login_Phone_Activity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                // 倒计时中
                case COUNT_DOWN_MESSAGE:
                    activity.setCodeOnTick();
                    break;
                // 倒计时结束
                case COUNT_DOWN_FINISH:
                    activity.setCodeEnabled(true);
                    break;
            }
        }
    }
    public void setCodeOnTick() {
        // Shows whole seconds through the send_code_tip format, e.g. 59000 / 1000 gives "59".
        tv_hqyzm.setText(getString(R.string.send_code_tip, countDown / 1000 + ""));
    }

    public void setCodeEnabled(boolean enable) {
        tv_hqyzm.setEnabled(enable);
        // Enabling restores the default color and the original label that the ticks overwrote.
        if (enable) {
            tv_hqyzm.setTextColor(getResources().getColor(R.color.fc_default));
            tv_hqyzm.setText("获取验证码");
        } else {
            tv_hqyzm.setTextColor(getResources().getColor(R.color.fc_hint));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 倒计时不再跑到已关闭的界面上
        mHandler.removeCallbacksAndMessages(null);
    }

    public void login() {
        Ahttp http = new Ahttp(myActivity, "http://call.service.example/api/user/loginTelphone.do");
        http.getParams().addBodyParameter("telphone",et_phone.getText().toString());
        // Only the SMS code goes with the phone number here; the picture code field is not sent.
        http.getParams().addBodyParameter("code",et_sms_code.getText().toString());
        http.send(new ArequestCallBack<String>(myActivity,http){
            @Override
            public void onMySuccess(String d) {
                SpUtils.setStr(myActivity,"UserInfo",data);
                animStartActivity(MainActivity.class);
                // Login_Activity was left on the stack beneath this screen, so it is closed
                // explicitly to keep Back from MainActivity from returning to it.
                AppManager.getInstance().killActivity(Login_Activity.class);
                myActivity.finish();
            }
        });
    }

}
