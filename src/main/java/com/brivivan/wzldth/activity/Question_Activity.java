/*
 * Collects free-text feedback and posts it with the stored user id when the title-bar action is
 * tapped. The click handler checks that the text is not empty before calling reqData, which builds
 * the request body and shows a confirmation when the response succeeds.
 */
package com.brivivan.wzldth.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.brivivan.wzldth.R;
import com.brivivan.wzldth.utils.Ahttp;
import com.brivivan.wzldth.utils.ArequestCallBack;
import com.brivivan.wzldth.utils.SpUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_question)
public class Question_Activity extends BaseFragmentActivity {
    @ViewInject(R.id.et_content)
    EditText et_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void reqData() {
        // Sends the user id as "uid" and the text as "desrc". The server reads those exact field
        // names.
        Ahttp ahttp = new Ahttp(myActivity, "http://feedback.example/api/feedback/add.do");
        ahttp.getParams().addBodyParameter("uid", SpUtils.getUserId(myActivity));
        ahttp.getParams().addBodyParameter("desrc", et_content.getText().toString());
        ahttp.send(new ArequestCallBack<String>(myActivity, ahttp) {
            @Override
            public void onMySuccess(String result) {
                // Runs only on success. Nothing here clears the text field, so it keeps what was
                // sent.
                showAlert("反馈成功");
            }
        });
    }

    @Override
    public void initView() {
    }

    @Override
    public void initData() {
    }

    @Override
    public void initListener() {
        mTitleBar.getAction().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks empty submissions, so reqData never posts an empty description through
                // this path.
                if (TextUtils.isEmpty(et_content.getText().toString())) {
                    toastShow("请填写反馈内容");
                    return;
                }
                reqData();
            }
        });
    }

    @Event({})
    private void setClick(View view) {
        switch (view.getId()) {
        }
    }
}
