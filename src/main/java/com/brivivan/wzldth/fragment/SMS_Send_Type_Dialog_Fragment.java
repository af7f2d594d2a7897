package com.brivivan.wzldth.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;

import com.brivivan.wzldth.R;
import com.brivivan.wzldth.dialog.AAShowDialog;

/**
 * Lets the user choose whether the simulated SMS is written as received (接收) or sent (发送). The choice goes to
 * Main_Xndx_Fragment2.setSmsType, which shows and stores it.
 */
public class SMS_Send_Type_Dialog_Fragment extends DialogFragment {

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
        Dialog dialog = AAShowDialog.bottomDialog(getActivity(), R.layout.dialog_sms_send_type);
        initView(dialog.getWindow().getDecorView());
        return dialog;
    }

    private void initView(View view) {
        view.findViewById(R.id.tv_sms_receive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose("接收");
            }
        });
        view.findViewById(R.id.tv_sms_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose("发送");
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
            fragment2.setSmsType(s);
        }
        dismiss();
    }
}
