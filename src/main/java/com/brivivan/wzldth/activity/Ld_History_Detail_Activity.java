/*
 * Shows one saved incoming-call task, which arrives as a JSON string in the "IncomingTaskBean"
 * extra and is parsed with Gson. The parsed bean is kept in a field, and setViewData copies its
 * text fields into the labels. Pressing the start button stores that bean as the current task
 * through SpUtils and closes History_List_Activity. It then broadcasts a refresh request to the
 * main screen and finishes, so the chosen history entry becomes the active call setup.
 */
package com.brivivan.wzldth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.brivivan.wzldth.R;
import com.brivivan.wzldth.db.IncomingTaskBean;
import com.brivivan.wzldth.utils.AppManager;
import com.brivivan.wzldth.utils.SpUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_ld_history_detail)
public class Ld_History_Detail_Activity extends BaseFragmentActivity {

    @ViewInject(R.id.tv_ldr)
    TextView tv_ldr;
    @ViewInject(R.id.tv_delaytime)
    TextView tv_delaytime;
    @ViewInject(R.id.tv_ldls)
    TextView tv_ldls;
    @ViewInject(R.id.tv_record_name)
    TextView tv_record_name;
    @ViewInject(R.id.tv_repeat)
    TextView tv_repeat;
    @ViewInject(R.id.tv_skin_type)
    TextView tv_skin_type;

    /**
     * Holds the task parsed in initData; the start button saves exactly this object.
     */
    IncomingTaskBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reqData();
    }

    @Override
    public void initView() {
    }

    @Event({R.id.btn_start_phone})
    private void setClick(View v) {
        switch (v.getId()) {
            case R.id.btn_start_phone:
                // Persisting the bean first means the fragment that reacts to the broadcast below
                // reads the new task.
                SpUtils.setTaskBean(myActivity,bean);
                // Closing the history list means that finishing this screen returns past it
                // instead of back to the list.
                AppManager.getInstance().killActivity(History_List_Activity.class);
                // Receivers must match both the action "Refresh_Main_Fragment" and the "action"
                // extra value; the value here picks the call-task fragment.
                Intent intent = new Intent("Refresh_Main_Fragment");
                intent.putExtra("action", "Main_Xndh_Fragment_Refresh");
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
        String json = getIntent().getStringExtra("IncomingTaskBean");
        // Gson builds a new bean from the JSON, so edits to it do not touch the history entry the
        // JSON came from.
        IncomingTaskBean mJob = new Gson().fromJson(json, IncomingTaskBean.class);
        this.bean=mJob;
        setViewData(mJob);
    }

    @Override
    public void reqData() {

    }

    private void setViewData(IncomingTaskBean mJob) {
        // The caller label prefers the name, then falls back to the phone number; if both are
        // empty, the layout's own text stays.
        if (!TextUtils.isEmpty(mJob.getUserName())) {
            tv_ldr.setText(mJob.getUserName());
        } else {
            if (!TextUtils.isEmpty(mJob.getUserPhone())) {
                tv_ldr.setText(mJob.getUserPhone());
            }
        }
        // Each optional field is written only when non-empty, so blank values leave whatever the
        // layout shows.
        if (!TextUtils.isEmpty(mJob.getDelayTimeName())) {
            tv_delaytime.setText(mJob.getDelayTimeName());
        }
        if (!TextUtils.isEmpty(mJob.getRingName())) {
            tv_ldls.setText(mJob.getRingName());
        }
        if (!TextUtils.isEmpty(mJob.getRecordName())) {
            tv_record_name.setText(mJob.getRecordName());
        }
        if (!TextUtils.isEmpty(mJob.getSkinType())) {
            tv_skin_type.setText(mJob.getSkinType());
        }
        // With repeat on, the label joins count and interval name; for example, count 3 and
        // interval name "5分钟" give "3次，间隔5分钟". With repeat off, the label is cleared.
        if (mJob.isRepeatOpen()) {
            tv_repeat.setText(mJob.getRepeatCount() + "次，间隔" + mJob.getRepeatIntervalName());
        } else {
            tv_repeat.setText("");
        }
    }

}
