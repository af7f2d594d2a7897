/*
 * Receives a broadcast carrying a createTime extra and checks the xUtils database for an
 * IncomingTaskBean with that createTime. If one exists, it launches Incoming_Activity and passes
 * along only the same createTime; otherwise it shows a toast asking for the call details to be set
 * first. Any exception is printed and swallowed.
 */
package com.brivivan.wzldth.activity;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.brivivan.wzldth.db.IncomingTaskBean;
import com.brivivan.wzldth.utils.DbConfig;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.x;

public class Show_Incoming_Receiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d("IIIIncoming_receiver", "onReceive: 收到广播");
        Log.d("IIIIncoming_receiver", intent.getAction());

        try {

            String createTime = intent.getStringExtra("createTime");

            DbManager db = x.getDb(DbConfig.getDaoConfig());

            // The query serves only as an existence check; the row itself is not forwarded.
            List<IncomingTaskBean> list = db.selector(IncomingTaskBean.class).where("createTime", "=", createTime).findAll();
            if (list != null && list.size() > 0) {
                IncomingTaskBean taskBean = list.get(0);

                KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

                Intent incomingIntent = new Intent(context, Incoming_Activity.class);
                incomingIntent.putExtra("createTime", createTime);
                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a receiver
                // context rather than from an activity.
                incomingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(incomingIntent);
            } else {
                Toast.makeText(context, "请先设置来电信息", Toast.LENGTH_LONG).show();
            }
            // Closed only on the success path, since an exception skips this line.
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
    }
}
