/*
 * Writes an SMS into the system SMS provider and, for incoming-type messages, alerts the user as
 * if one had arrived, with a notification, the default notification sound and optional vibration.
 * The task comes from one of two sources: a broadcast with sysMessage set carrying a SmsTaskBean
 * as JSON, which is always alerted, or a database lookup by createTime, falling back to the last
 * stored row when createTime is empty. Writing to Telephony.Sms only takes effect for the device's
 * default SMS app. Tapping the notification opens the package stored under
 * SpKey.SysDefaultSmsPackage.
 */
package com.brivivan.wzldth.activity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Telephony;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.brivivan.wzldth.R;
import com.brivivan.wzldth.db.SmsTaskBean;
import com.brivivan.wzldth.utils.DbConfig;
import com.brivivan.wzldth.utils.SpKey;
import com.brivivan.wzldth.utils.SpUtils;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.x;

public class Show_Sms_Receiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        // The string only serves as a flag; it is non-null exactly when the boolean extra is true.
        final String sysMessage = intent.getBooleanExtra("sysMessage", false)?"sysMessage":null;

        if(sysMessage!=null){
            String SmsTaskBeanStr = intent.getStringExtra("SmsTaskBean");
            Gson gson = new Gson();
            // In this branch the bean comes entirely from the JSON extra, and its smsType is not
            // checked before the alert.
            SmsTaskBean smsTaskBean = gson.fromJson(SmsTaskBeanStr, SmsTaskBean.class);
            insertSms(context,smsTaskBean);
            smsAlert(context,smsTaskBean);
        }else{
            try {

                String createTime = intent.getStringExtra("createTime");

                DbManager db = x.getDb(DbConfig.getDaoConfig());

                List<SmsTaskBean> list = null;

                // With no createTime, the whole table is read and its last returned row is copied
                // into index 0; for example, with 3 rows, the row at index 2 is used.
                if (TextUtils.isEmpty(createTime)) {
                    list = db.selector(SmsTaskBean.class).findAll();
                    if(list!=null&&list.size()>1){
                        list.set(0, list.get(list.size()-1));
                    }
                } else {
                    list = db.selector(SmsTaskBean.class).where("createTime", "=", createTime).findAll();
                }
                if (list != null && list.size() > 0) {

                    SmsTaskBean smsTaskBean = list.get(0);

                    insertSms(context,smsTaskBean);

                    // Only incoming-type tasks trigger an alert; sent-type tasks are inserted
                    // silently.
                    if(smsTaskBean.getSmsType().equals("接收")){

                        smsAlert(context,smsTaskBean);

                    }

                } else {
                    Toast.makeText(context, "请先设置短信信息", Toast.LENGTH_LONG).show();
                }

                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void smsAlert(Context context,SmsTaskBean smsTaskBean) {

        // The notification title prefers the contact name and falls back to the phone number.
        String UserPhone = smsTaskBean.getUserPhone();
        String contactor = "";
        if (!TextUtils.isEmpty(smsTaskBean.getUserName())) {
            contactor = smsTaskBean.getUserName();
        } else {
            contactor = UserPhone;
        }

        sendNotification(context, contactor, smsTaskBean.getSmsContent());
        defaultCallMediaPlayer(context);

        if (smsTaskBean.isVibration()) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // Vibrates for 500 ms, on top of the notification defaults.
            vibrator.vibrate(500);
        }
    }

    public static final String MyAction = "com.brivivan.wzldth.activity.Show_Sms_Receiver";
    public static final String sysMessage = "sysMessage";
    private void insertSms(Context context, SmsTaskBean smsTaskBean) {

        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();

        values.put("address", smsTaskBean.getUserPhone());//电话号码
        values.put("person", smsTaskBean.getUserPhone());//电话号码
        // The received time is now and the sent time is five seconds earlier, so the message looks
        // as if it was delivered.
        values.put("date", System.currentTimeMillis());//取当前系统的时间
        values.put("date_sent", System.currentTimeMillis() - 5000);//发送时间
        values.put("read", false);//是否阅读
        values.put("seen", false);//是否被看见
        values.put("status", 0);//状态
        values.put("body", smsTaskBean.getSmsContent());//内容
        if (smsTaskBean.getSmsType().equals("接收"))//1接收 2发送
            values.put("type", Telephony.Sms.MESSAGE_TYPE_INBOX);
        else
            values.put("type", Telephony.Sms.MESSAGE_TYPE_SENT);

        // 插入
        Uri uri = cr.insert(Telephony.Sms.CONTENT_URI, values);
        // insert returns null when the provider refuses the row, so only a successful insert logs
        // the new row id.
        if (uri != null) {

            long uriId = ContentUris.parseId(uri);
            System.out.println("uriId " + uriId);
        }
    }

    private void sendNotification(Context context, String title, String text) {
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Notification.Builder notifiBuilder = new Notification.Builder(context);

        // From Android O, notifications need a channel; creating a channel with an existing id
        // does not make a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("channel_myvirtual", "myvirtual", NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true); //指示灯
            channel.enableVibration(true);
            channel.enableLights(true); //闪光
            nm.createNotificationChannel(channel);
            notifiBuilder = new Notification.Builder(context,"channel_myvirtual");
        }

        notifiBuilder.setContentTitle(title)
                .setContentText(text)
                .setTicker(title + ":" + text)
                .setSmallIcon(R.mipmap.notification_sms_small)
                .setLargeIcon(BitmapFactory.decodeResource(
                        context.getResources(),
                        R.mipmap.notification_sms))
                .setPriority(Notification.PRIORITY_HIGH);
        Notification notie = notifiBuilder.build();
        // The tap target is the launch intent of the package saved in preferences.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(SpUtils.getStr(context, SpKey.SysDefaultSmsPackage));
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_ONE_SHOT);
        notie.contentIntent = pendingIntent;
        notie.defaults = Notification.DEFAULT_ALL;
        // Assigning flags replaces any existing ones, and auto-cancel dismisses the notification
        // when it is tapped.
        notie.flags = Notification.FLAG_AUTO_CANCEL;
        // A fixed id means each new notification replaces the previous one rather than stacking.
        int id = 1;// 设置通知id，可根据不同需求设置
        nm.notify(id, notie);
    }

    /**
     * 播放系统默认的通知铃声
     */
    public void defaultCallMediaPlayer(Context context) {
        try {
            // Plays the default notification ringtone; failures are printed and ignored.
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(context, uri);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
