/*
 * Edits the text of the stored SMS task. When the title bar action is tapped, the code reads the
 * SmsTaskBean from SpUtils, replaces its content with the EditText text, writes the bean back and
 * closes the screen.
 */
package com.brivivan.wzldth.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.brivivan.wzldth.R;
import com.brivivan.wzldth.db.SmsTaskBean;
import com.brivivan.wzldth.utils.SpUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_sms_send)
public class SMS_Send_Activity extends BaseFragmentActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reqData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideSoftKeyboard();
    }

    @ViewInject(R.id.et_content)
    EditText et_content;

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void reqData() {

    }

    @Override
    public void initListener() {
        mTitleBar.getAction().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads, modifies and writes the stored bean, so fields other than the content
                // keep their saved values.
                SmsTaskBean taskBean = SpUtils.getSmsTaskBean(myActivity);
                taskBean.setSmsContent(et_content.getText().toString());
                SpUtils.setSmsTaskBean(myActivity,taskBean);
                finish();
            }
        });
    }

    /**
     * The event binding lists no views, so this handler receives no clicks.
     */
    @Event({})
    private void setClick(View view) {
        switch (view.getId()){

        }
    }
}
