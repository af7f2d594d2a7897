/*
 * Shows one saved SMS task, which arrives as JSON in the "SmsTaskBean" extra, is parsed with Gson
 * and is kept in a field for the start button. setViewData fills the sender, delay, content, type
 * and vibration switch from the bean. Pressing start stores the bean as the current SMS task and
 * closes the history list. It then broadcasts a refresh aimed at the SMS fragment and finishes.
 */
package com.brivivan.wzldth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.Gson;
import com.brivivan.wzldth.R;
import com.brivivan.wzldth.db.SmsTaskBean;
import com.brivivan.wzldth.utils.AppManager;
import com.brivivan.wzldth.utils.SpUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_ld_history_sms_detail)
public class Ld_History_Sms_Detail_Activity extends BaseFragmentActivity {

    @ViewInject(R.id.tv_sms_ldr)
    TextView tv_sms_ldr;
    @ViewInject(R.id.tv_sms_delaytime)
    TextView tv_sms_delaytime;
    @ViewInject(R.id.tv_sms_type)
    TextView tv_sms_type;
    @ViewInject(R.id.tv_sms_content)
    TextView tv_sms_content;
    @ViewInject(R.id.sw_sms_vibrate)
    Switch sw_sms_vibrate;

    /**
     * Set in initData from the parsed extra; btn_start_sms persists this same object.
     */
    SmsTaskBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reqData();
    }

    @Override
    public void initView() {
    }

    @Event({R.id.btn_start_sms})
    private void setClick(View v) {
        switch (v.getId()) {
            case R.id.btn_start_sms:
                // Saving comes before the broadcast so that the refreshed fragment reads the new
                // SMS task.
                SpUtils.setSmsTaskBean(myActivity,bean);
                AppManager.getInstance().killActivity(History_List_Activity.class);
                Intent intent = new Intent("Refresh_Main_Fragment");
                // This extra value picks the SMS fragment, where the call detail screen sends
                // "Main_Xndh_Fragment_Refresh" on the same action.
                intent.putExtra("action", "Main_Sms_Fragment_Refresh");
                sendBroadcast(intent);
                animFinish();
                break;
            default:
                break;
        }
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData() {
        String json = getIntent().getStringExtra("SmsTaskBean");
        SmsTaskBean mJob = new Gson().fromJson(json, SmsTaskBean.class);
        this.bean=mJob;
        setViewData(mJob);
    }

    @Override
    public void reqData() {

    }

    private void setViewData(SmsTaskBean mJob) {
        // The sender label tries the name, then the number, and otherwise shows the fixed fallback
        // label, so unlike the call detail screen it is never left as the layout default.
        if (!TextUtils.isEmpty(mJob.getUserName())) {
            tv_sms_ldr.setText(mJob.getUserName());
        } else if (!TextUtils.isEmpty(mJob.getUserPhone())) {
            tv_sms_ldr.setText(mJob.getUserPhone());
        } else {
            tv_sms_ldr.setText("陌生号码");
        }
        if (!TextUtils.isEmpty(mJob.getDelayTimeName())) {
            tv_sms_delaytime.setText(mJob.getDelayTimeName());
        }

        if (!TextUtils.isEmpty(mJob.getSmsContent())) {
            tv_sms_content.setText(mJob.getSmsContent());
        }
        // The vibration flag drives the switch directly, so false unchecks it.
        sw_sms_vibrate.setChecked(mJob.isVibration());
        // The type is written without an empty check, so a null type clears the label.
        tv_sms_type.setText(mJob.getSmsType());
    }

}
