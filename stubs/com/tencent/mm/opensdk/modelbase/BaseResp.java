// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk): WeChat's answer to a request, carried in
// the extras of the intent that starts the app's entry activity.
package com.tencent.mm.opensdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
    }

    public static final String KEY_COMMAND_TYPE = "_wxapi_command_type";
    static final String KEY_ERR_CODE = "_wxapi_baseresp_errcode";
    static final String KEY_ERR_STR = "_wxapi_baseresp_errstr";
    static final String KEY_TRANSACTION = "_wxapi_baseresp_transaction";

    public int errCode;
    public String errStr;
    public String transaction;

    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt(KEY_COMMAND_TYPE, getType());
        bundle.putInt(KEY_ERR_CODE, errCode);
        bundle.putString(KEY_ERR_STR, errStr);
        bundle.putString(KEY_TRANSACTION, transaction);
    }

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt(KEY_ERR_CODE);
        errStr = bundle.getString(KEY_ERR_STR);
        transaction = bundle.getString(KEY_TRANSACTION);
    }
}
