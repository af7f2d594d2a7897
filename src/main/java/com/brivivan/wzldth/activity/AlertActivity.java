/*
 * A first-launch consent screen that returns RESULT_OK on agree and RESULT_REFUSE on refuse or
 * Back, then closes. The two links open the user agreement and privacy policy pages on top of it
 * without finishing, so returning from them shows the prompt again.
 */
package com.brivivan.wzldth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brivivan.wzldth.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

/**
 * 首次启动提示：同意返回RESULT_OK，不同意返回10（Loading_Activity随之关闭应用）
 */
@ContentView(R.layout.activity_alert)
public class AlertActivity extends BaseFragmentActivity {

    /**
     * A custom result code that the caller must check alongside RESULT_OK; it is package-private
     * so other classes in the package can compare against it.
     */
    static final int RESULT_REFUSE = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
    }

    @Override
    public void initListener() {
    }

    @Override
    public void initData() {
    }

    @Override
    public void reqData() {
    }

    @Event({R.id.btn_agree, R.id.btn_refuse, R.id.tv_user_xieyi, R.id.tv_yinsi})
    private void setClick(View view) {
        switch (view.getId()) {
            case R.id.btn_agree:
                // The result must be set before finish() so the caller's onActivityResult receives
                // it.
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.btn_refuse:
                refuse();
                break;
            case R.id.tv_user_xieyi: {
                // Opened with animStartActivity rather than for a result, so reading the agreement
                // never answers the prompt.
                Intent intent = new Intent(myActivity, Instructions_Activity.class);
                intent.putExtra("mytitle", "用户协议");
                intent.putExtra("bundleData", "http://app.example/api/html/instructions.do");
                animStartActivity(intent);
                break;
            }
            case R.id.tv_yinsi: {
                Intent intent = new Intent(myActivity, Instructions_Activity.class);
                intent.putExtra("mytitle", "隐私政策");
                intent.putExtra("bundleData", "http://app.example/api/html/yinsixieyiHtml.do");
                animStartActivity(intent);
                break;
            }
        }
    }

    private void refuse() {
        setResult(RESULT_REFUSE);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back counts as refusal instead of the default cancel, so the caller only ever sees
        // RESULT_OK or RESULT_REFUSE from user actions here.
        refuse();
    }
}
