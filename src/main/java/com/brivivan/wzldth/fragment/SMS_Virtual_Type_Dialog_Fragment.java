package com.brivivan.wzldth.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;

import com.brivivan.wzldth.R;
import com.brivivan.wzldth.dialog.AAShowDialog;

/**
 * Lets the user turn vibration for the simulated SMS on (开启) or off (关闭). The choice goes to
 * Main_Xndx_Fragment2.setSmsVibrate, which shows and stores it.
 */
public class SMS_Virtual_Type_Dialog_Fragment extends DialogFragment {

    /**
     * Set before show; after the screen is recreated it is null and a choice only closes the
     * dialog.
     */
    private Main_Xndx_Fragment2 fragment2;

    public void setFragment2(Main_Xndx_Fragment2 fragment2) {
        this.fragment2 = fragment2;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = AAShowDialog.bottomDialog(getActivity(), R.layout.dialog_sms_virtual_type);
        initView(dialog.getWindow().getDecorView());
        return dialog;
    }

    private void initView(View view) {
        view.findViewById(R.id.tv_sms_vibrate_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose("开启");
            }
        });
        view.findViewById(R.id.tv_sms_vibrate_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose("关闭");
            }
        });
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void choose(String s) {
        if (fragment2 != null) {
            fragment2.setSmsVibrate(s);
        }
        dismiss();
    }
}
