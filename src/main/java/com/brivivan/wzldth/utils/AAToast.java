/*
 * Shows a short toast through the application context and does nothing when the context is null.
 */
package com.brivivan.wzldth.utils;

import android.content.Context;
import android.widget.Toast;

public class AAToast {

    public static void toastShow(Context context, String msg) {
        if (context == null) {
            return;
        }
        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
