/*
 * Edits the user's nickname. The title action button checks that et_name is filled, then reqData
 * posts the new name with the user id. On success, the cached UserInfo gets the same text, the
 * result is set to RESULT_OK and the screen closes.
 */
package com.brivivan.wzldth.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.brivivan.wzldth.R;
import com.brivivan.wzldth.bean.UserInfo;
import com.brivivan.wzldth.utils.Ahttp;
import com.brivivan.wzldth.utils.ArequestCallBack;
import com.brivivan.wzldth.utils.SpUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_nick_edit)
public class Nick_Edit_Activity extends BaseFragmentActivity {
    @ViewInject(R.id.et_name)
    EditText et_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



    }

    @Override
    public void initView() {

    }

    @Override
    public void initListener() {
        mTitleBar.getAction().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is sent only when checkHaveEditEmpty reports et_name as filled.
                if (!checkHaveEditEmpty(R.id.et_name)) {
                    reqData();
                }
            }
        });

    }

    @Event({})
    private void setClick(View view) {
        switch (view.getId()) {

        }
    }

    @Override
    public void reqData() {
        Ahttp ahttp = new Ahttp(myActivity, "http://api.backend.example/api/user/updateNickName.do");
        ahttp.getParams().addBodyParameter("nickName", et_name.getText().toString());
        // The user id comes from SpUtils, so the change applies to the account stored on the
        // device.
        ahttp.getParams().addBodyParameter("uid", SpUtils.getUserId(myActivity));

        ahttp.send(new ArequestCallBack<String>(myActivity, ahttp) {


            @Override
            public void onMySuccess(String result) {
                toastShow("修改成功");
                // The cached UserInfo is rewritten locally rather than fetched again, so its name
                // matches the text that was sent.
                UserInfo userinfo = SpUtils.getUserInfo(myActivity);
                userinfo.name = et_name.getText().toString();
                SpUtils.setStr(myActivity, "UserInfo", getGson().toJson(userinfo));
                // RESULT_OK tells a caller that opened this screen for a result that the name
                // changed.
                setResult(RESULT_OK);
                myActivity.finish();
            }
        });
    }

    @Override
    public void initData() {

    }


}
