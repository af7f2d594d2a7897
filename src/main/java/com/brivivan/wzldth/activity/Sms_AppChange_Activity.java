/*
 * Checks membership and the stored SMS task, then makes sure this app is the default SMS app
 * before asking Show_Sms_Receiver to write the message. Before asking for the default role it
 * saves the current default package. After writing it offers to hand the role back to that
 * package. Each path ends with finish(), either at once or from a dialog button.
 */
package com.brivivan.wzldth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Telephony.Sms;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brivivan.wzldth.R;
import com.brivivan.wzldth.db.SmsTaskBean;
import com.brivivan.wzldth.dialog.AAMyAlertDialog;
import com.brivivan.wzldth.utils.SpKey;
import com.brivivan.wzldth.utils.SpUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 短信快捷方式：立即写入当前模拟短信（Show_Sms_Receiver的sysMessage分支）。
 * 写入短信须为默认短信应用，不是时先请求设为默认，写入后可恢复系统默认短信应用
 */
@ContentView(R.layout.activity_sms_app_change)
public class Sms_AppChange_Activity extends BaseFragmentActivity {

    /**
     * Request code that links the default-SMS prompt to onActivityResult.
     */
    private static final int REQUEST_DEFAULT_SMS = 1;

    @ViewInject(R.id.tv_sms_state)
    TextView tv_sms_state;
    String myPackageName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        // Set in initView, which BaseFragmentActivity runs before initData, so the checks in
        // initData can use it.
        myPackageName = getPackageName();
    }

    @Override
    public void initListener() {
    }

    /**
     * The checks run in order: membership flag 2, then sender number, then content; the first one
     * that fails leaves the screen before anything is written.
     */
    @Override
    public void initData() {
        //检查是否付款
        if (SpUtils.getUserInfo(myActivity).vipFlag != 2) {
            animStartActivity(Pay_Activity.class);
            finish();
            return;
        }
        SmsTaskBean smsTaskBean = SpUtils.getSmsTaskBean(myActivity);
        if (TextUtils.isEmpty(smsTaskBean.getUserPhone())) {
            toastShow("请设置来信人");
            finish();
            return;
        }
        if (TextUtils.isEmpty(smsTaskBean.getSmsContent())) {
            toastShow("请填写短信息");
            finish();
            return;
        }
        // Apps other than the default SMS app cannot write to the SMS provider, so writing happens
        // only after this check or after the prompt succeeds.
        if (isDefaultSms()) {
            writeSms();
        } else {
            askDefaultSms();
        }
    }

    @Override
    public void reqData() {
    }

    private boolean isDefaultSms() {
        // Comparing with our own name as the receiver keeps a null default package from throwing;
        // it just reports false.
        return myPackageName.equals(Sms.getDefaultSmsPackage(myActivity));
    }

    /**
     * 记住当前系统默认短信应用，再请求设为默认
     */
    private void askDefaultSms() {
        String sysPackage = Sms.getDefaultSmsPackage(myActivity);
        // Our own package is never saved, so a second run while we are already default cannot
        // overwrite the package to restore.
        if (!TextUtils.isEmpty(sysPackage) && !sysPackage.equals(myPackageName)) {
            SpUtils.setStr(myActivity, SpKey.SysDefaultSmsPackage, sysPackage);
        }
        tv_sms_state.setText("请先设置默认短信应用");
        // If the system has no screen for the change request, the user is told and the screen
        // closes without writing.
        try {
            Intent intent = new Intent(Sms.Intents.ACTION_CHANGE_DEFAULT);
            intent.putExtra(Sms.Intents.EXTRA_PACKAGE_NAME, myPackageName);
            startActivityForResult(intent, REQUEST_DEFAULT_SMS);
        } catch (Exception e) {
            e.printStackTrace();
            toastShow("无法设置默认短信应用");
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_DEFAULT_SMS) {
            // The result is accepted if either the result code is RESULT_OK or a re-check shows we
            // are now the default.
            if (resultCode == RESULT_OK || isDefaultSms()) {
                writeSms();
            } else {
                toastShow("未设置默认短信应用，短信未生成");
                finish();
            }
        }
    }

    private void writeSms() {
        Intent intent = new Intent(Show_Sms_Receiver.MyAction);
        // An explicit class makes the broadcast reach only Show_Sms_Receiver, and the sysMessage
        // flag picks its branch that writes to the system inbox.
        intent.setClass(myActivity, Show_Sms_Receiver.class);
        intent.putExtra(Show_Sms_Receiver.sysMessage, true);
        // The task is passed as Gson JSON under "SmsTaskBean" and is read again from SpUtils at
        // send time.
        intent.putExtra("SmsTaskBean", getGson().toJson(SpUtils.getSmsTaskBean(myActivity)));
        sendBroadcast(intent);
        tv_sms_state.setText("短信已生成");
        // Called only after the broadcast has been sent, so restoring the default never happens
        // before the write request.
        offerSysDefault();
    }

    /**
     * 询问是否把默认短信应用交还给系统原来的应用
     */
    private void offerSysDefault() {
        final String sysPackage = SpUtils.getStr(myActivity, SpKey.SysDefaultSmsPackage);
        // With no saved package, or one equal to ours, there is nothing to restore and the screen
        // just closes.
        if (TextUtils.isEmpty(sysPackage) || sysPackage.equals(myPackageName)) {
            toastShow("短信已生成");
            finish();
            return;
        }
        final AAMyAlertDialog dialog = new AAMyAlertDialog(myActivity);
        dialog.setTitle("短信已生成");
        dialog.setMessage("是否恢复系统默认短信应用？");
        dialog.setMustAlert();
        dialog.setPositiveButton("恢复系统", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // A failure to open the change screen is only logged, and the screen closes either
                // way.
                try {
                    Intent intent = new Intent(Sms.Intents.ACTION_CHANGE_DEFAULT);
                    intent.putExtra(Sms.Intents.EXTRA_PACKAGE_NAME, sysPackage);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The change screen is started and this activity finishes without waiting for the
                // user's choice there.
                finish();
            }
        });
        dialog.setNegativeButton("保持默认", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }
}
