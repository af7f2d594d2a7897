/*
 * Shows a simulated incoming-call screen for one IncomingTaskBean read from the database, chosen
 * by the createTime intent extra when present. initData loads the task, bumps its execution count,
 * schedules or cancels the next repeat alarm, inflates a skin layout into lin_container, then
 * starts the ringtone and vibration. Answering stops the ringing, starts the call chronometer and
 * loops the task's recording through the earpiece. Refusing or closing finishes the activity. A
 * 30-second timer closes an unanswered call, and onDestroy stops vibration, ringtone and player
 * and restores normal audio mode.
 */
package com.brivivan.wzldth.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivivan.wzldth.R;
import com.brivivan.wzldth.db.IncomingTaskBean;
import com.brivivan.wzldth.utils.AADate;
import com.brivivan.wzldth.utils.DbConfig;
import com.brivivan.wzldth.utils.PlayerManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_incoming)
public class Incoming_Activity extends BaseFragmentActivity {
    /**
     * These views belong to the skin layout inflated at runtime, so they are looked up in setView
     * rather than injected.
     */
    LinearLayout lin_incoming;
    TextView tv_phone_type;
    ImageView iv_avatar;
    View activity_main;
    public Chronometer mChronometer;

    TextView tv_show_phone;
    @ViewInject(R.id.lin_container)
    LinearLayout lin_container;
    @ViewInject(R.id.lin_answer)
    LinearLayout lin_answer;
    @ViewInject(R.id.tv_mianti)
    TextView tv_mianti;

    /**
     * Player for the task's recording. It is created in playRecord and released when playback
     * completes, on a start error, or in onDestroy.
     */
    private MediaPlayer mPlayer = null;
    private String currentPlayPath;
    IncomingTaskBean taskBean;
    /**
     * Set by toAnswer. The delayed Runnable from initView finishes the screen only while this is
     * still false.
     */
    private boolean isOk = false;
    Ringtone ringtone;
    Vibrator vibrator;

    /**
     * The callback returns false for every message; in this class the handler only posts the
     * delayed timeout Runnable.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the call screen appear over the lock screen, dismiss a non-secure keyguard, turn
        // the screen on, and keep it on while ringing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        reqData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // When the activity is re-delivered with the screen off, acquiring a bright wake lock with
        // ACQUIRE_CAUSES_WAKEUP turns the display on. Releasing it at once leaves
        // FLAG_KEEP_SCREEN_ON to hold the screen on.
        if (!powerManager.isScreenOn()) {
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
                    PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                            | PowerManager.ACQUIRE_CAUSES_WAKEUP, getPackageName()
                            + "mywakelocktag");
            wakeLock.acquire();
            wakeLock.release();
        }
    }

    @Override
    public void initView() {
        // Unanswered ringing time in milliseconds, here 30000, after which the screen closes
        // itself.
        int dur = 30 * 1000;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isOk) {
                    Incoming_Activity.this.finish();
                }
            }
        }, dur);
    }

    @Event({R.id.iv_answer_close, R.id.tv_mianti})
    private void setClick(View view) {
        switch (view.getId()) {
            case R.id.iv_answer_close:
                finish();
                break;
            case R.id.tv_mianti:
                // When getCurrentMode returns 0, the toggle switches to the earpiece and turns the
                // label white. Any other value switches back to the speaker with blue text.
                if (PlayerManager.getManager().getCurrentMode() == 0) {
                    tv_mianti.setTextColor(myActivity.getResources().getColor(R.color.app_white));
                    PlayerManager.getManager().changeToEarpieceMode();
                } else {
                    tv_mianti.setTextColor(myActivity.getResources().getColor(R.color.incom_blue_text));
                    PlayerManager.getManager().changeToSpeakerMode();
                }
                break;
        }
    }

    private void toAnswer() {
        // vibrator is assigned only when the task has vibration on, so the catch absorbs the null
        // case.
        try {
            vibrator.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        isOk = true;
        // Clears the skin background and swaps the ringing panel for the answered panel.
        activity_main.setBackgroundResource(0);
        lin_incoming.setVisibility(View.GONE);
        lin_answer.setVisibility(View.VISIBLE);
        mChronometer.setVisibility(View.VISIBLE);
        mChronometer.setBase(SystemClock.elapsedRealtime());
        mChronometer.start();
        // ringtone stays null if no ringtone was obtained, so the stop is guarded the same way.
        try {
            ringtone.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only a task with a recording path plays audio after answering. It is routed to the
        // earpiece, as in a real call.
        if (!TextUtils.isEmpty(taskBean.getRecordPath())) {
            PlayerManager.getManager().changeToEarpieceMode();
            playRecord(taskBean.getRecordPath());
        }
    }

    @Override
    public void initData() {
        // PlayerManager is set up with the application context and put into normal mode before any
        // ringtone starts.
        PlayerManager.getManager().init(myActivity.getApplicationContext());
        PlayerManager.getManager().changeToNormalMode();
        try {
            String createTime = getIntent().getStringExtra("createTime");
            DbManager dbManager = x.getDb(DbConfig.getDaoConfig());
            List<IncomingTaskBean> incomings;
            // Without a createTime extra, every task is loaded rather than one chosen by
            // createTime.
            if (TextUtils.isEmpty(createTime)) {
                incomings = dbManager.selector(IncomingTaskBean.class).findAll();
                //取最后一个
                if (incomings != null && incomings.size() > 1) {
                    // Copies the last row returned into slot 0, so get(0) below uses it. With only
                    // one row, that row is already in place.
                    incomings.set(0, incomings.get(incomings.size() - 1));
                }
            } else {
                // An alarm-delivered createTime selects exactly the task that scheduled it.
                incomings = dbManager.selector(IncomingTaskBean.class).where("createTime", "=", createTime).findAll();
            }
            if (incomings != null && incomings.size() > 0) {
                taskBean = incomings.get(0);
                // The count is incremented and saved before checkRepeat, which compares this new
                // value with repeatCount.
                taskBean.setExecuteCount(taskBean.getExecuteCount() + 1);
                taskBean.setLastExecuteTime(AADate.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
                dbManager.saveOrUpdate(taskBean);
                checkRepeat();
                setView();
                // Ring name selects the source: the default system ringtone, a local file given by
                // URI for "(本地)" names, or otherwise ringPath parsed as the ringtone list position,
                // which is one above its row in the system ringtone cursor (row 0 is "系统默认").
                if (taskBean.getRingName().equals("系统默认")) {
                    try {
                        defaultCallMediaPlayer();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (taskBean.getRingName().startsWith("(本地)")) {
                        ringtone = RingtoneManager.getRingtone(getApplicationContext(), Uri.parse(taskBean.getRingPath()));
                    } else {
                        RingtoneManager manager = new RingtoneManager(myActivity);
                        manager.setType(RingtoneManager.TYPE_RINGTONE);
                        manager.getCursor();
                        // getCursor is called first so the manager has its ringtone list loaded
                        // before the lookup by position. For example, a ringPath of "3" selects
                        // cursor row 2.
                        ringtone = manager.getRingtone(Integer.parseInt(taskBean.getRingPath()) - 1);
                    }

                    setRingtoneRepeat(ringtone);
                    ringtone.play();
                }

                if (!TextUtils.isEmpty(taskBean.getUserName())) {
                    tv_show_phone.setText(taskBean.getUserName());
                } else if (!TextUtils.isEmpty(taskBean.getUserPhone())) {
                    tv_show_phone.setText(taskBean.getUserPhone());
                }
                if (!TextUtils.isEmpty(taskBean.getShowGsd())) {
                    // Inserts two tab characters before each of the three carrier names, spacing
                    // the carrier away from the location text before it.
                    String showGsd = taskBean.getShowGsd().replace("联通", "\t\t联通").replace("移动", "\t\t移动").replace("电信", "\t\t电信");
                    tv_phone_type.setText(showGsd);
                }
                if (!TextUtils.isEmpty(taskBean.getUserAvatar())) {
                    // The xUtils image loader fills the avatar view from the stored avatar path.
                    x.image().bind(iv_avatar, taskBean.getUserAvatar());
                }
            } else {
                // No matching task: warn, close the database and finish the activity.
                Toast.makeText(myActivity, "请先设置来电信息", Toast.LENGTH_LONG).show();
                dbManager.close();
                myActivity.finish();
            }


            dbManager.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (taskBean.isVibration()) {
                vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                // With repeat index 0, the whole pattern loops from the start: wait 1000 ms,
                // vibrate 800 ms, pause 1000 ms, vibrate 800 ms, then repeat.
                long[] pattern = {1000, 800, 1000, 800};//{1000,800}不断重复
                vibrator.vibrate(pattern, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //系统电话，默认铃声，这个需要播放铃声文件
    public void defaultCallMediaPlayer() throws Exception {
        // Uses the phone's current default ringtone instead of a stored path.
        Uri phoneRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        ringtone = RingtoneManager.getRingtone(myActivity, phoneRingtoneUri);
        setRingtoneRepeat(ringtone);
        ringtone.play();
    }

    //循环设置
    private void setRingtoneRepeat(Ringtone ringtone) {
        try {
            // Ringtone has no public looping setter before newer APIs, so its private mLocalPlayer
            // field is read to loop the underlying MediaPlayer. If the field is missing,
            // inaccessible or null, the ringtone plays only once and the error is printed.
            Field field_ringtone = Ringtone.class.getDeclaredField("mLocalPlayer");
            field_ringtone.setAccessible(true);
            MediaPlayer mediaPlayer = (MediaPlayer) field_ringtone.get(ringtone);
            if (mediaPlayer != null) {
                mediaPlayer.setLooping(true);
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each release step has its own try, so a null vibrator or ringtone does not skip the
        // remaining cleanup.
        try {
            vibrator.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (ringtone.isPlaying()) {
                ringtone.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mPlayer != null) {
            try {
                // A player that already finished was released and set to null by its completion
                // listener, so only a still-playing one is freed here.
                if (mPlayer.isPlaying()) {
                    mPlayer.stop();
                    mPlayer.release();
                    mPlayer = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Restores normal audio routing after any earpiece or speaker switching during the call.
        PlayerManager.getManager().changeToNormalMode();
    }

    public void playRecord(String path) {
        // Returns early for a real file path that is missing or has length 0. Paths containing
        // "(例)" bypass the file check because they play from raw resources.
        if (!path.contains("(例)") && (path == null || !new File(path).exists() || new File(path).length() <= 0)) {
            return;
        }
        // Stops and frees an earlier player that is still playing before a new one is made.
        if (mPlayer != null) {
            try {
                if (mPlayer.isPlaying()) {
                    mPlayer.stop();
                    mPlayer.release();
                    mPlayer = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // For an example path, the player is released and replaced by one created from the raw
        // resource whose name matches the path ending.
        mPlayer = new MediaPlayer();
        try {
            //示例录音从raw资源中播放
            if (path.contains("(例)")) {
                // The path ending is matched against the example names in Incoming_Voice_Activity,
                // and the raw resource at the same index is used. MediaPlayer.create returns an
                // already prepared player, so prepare is skipped.
                for (int i = 0; i < Incoming_Voice_Activity.Msys_name.length; i++) {
                    if (path.endsWith(Incoming_Voice_Activity.Msys_name[i])) {
                        mPlayer.release();
                        mPlayer = MediaPlayer.create(this, Incoming_Voice_Activity.Msys_raw[i]);
                        break;
                    }
                }
            } else {
                mPlayer.setDataSource(path);
                mPlayer.prepare();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On completion the player frees itself and clears the field, so later checks find mPlayer
        // null.
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

                mPlayer.release();
                mPlayer = null;
            }
        });
        try {
            // Looping keeps the recording repeating like a continuing call, at half volume on both
            // channels.
            mPlayer.setLooping(true);
            mPlayer.start();
            mPlayer.setVolume(0.5f, 0.5f);
            // The path is recorded only after start succeeds. On failure the player is released
            // instead.
            currentPlayPath = path;
        } catch (Exception e) {
            e.printStackTrace();
            //播放错误
            if (mPlayer != null) {
                mPlayer.release();
                mPlayer = null;
            }
        }
    }

    /**
     * Picks one of eight call-screen layouts by exact match on the task's skin type string. Seven
     * names have their own layout, and any other value falls back to the default one.
     */
    private void setView() {
        View view;
        if (taskBean.getSkinType().equals("华为")) {
            view = View.inflate(myActivity, R.layout.activity_incoming_huawei, null);
        } else if (taskBean.getSkinType().equals("苹果")) {
            view = View.inflate(myActivity, R.layout.activity_incoming_iphone, null);
        } else if (taskBean.getSkinType().equals("vivo")) {
            view = View.inflate(myActivity, R.layout.activity_incoming_vivo, null);
        } else if (taskBean.getSkinType().equals("oppo")) {
            view = View.inflate(myActivity, R.layout.activity_incoming_oppo, null);
        } else if (taskBean.getSkinType().equals("联想")) {
            view = View.inflate(myActivity, R.layout.activity_incoming_lenovo, null);
        } else if (taskBean.getSkinType().equals("酷派")) {
            view = View.inflate(myActivity, R.layout.activity_incoming_coolpad, null);
        } else if (taskBean.getSkinType().equals("三星")) {
            view = View.inflate(myActivity, R.layout.activity_incoming_samsung, null);
        } else {
            view = View.inflate(myActivity, R.layout.activity_incoming_mi, null);
        }
        activity_main = view.findViewById(R.id.activity_main);
        try {
            // Removing old children first keeps a second call from stacking skins in the
            // container.
            lin_container.removeAllViews();
            lin_container.addView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // initData and toAnswer use these skin views, so setView must run before the text, avatar
        // or answer code touches them.
        iv_avatar = (ImageView) view.findViewById(R.id.iv_avatar);
        tv_show_phone = (TextView) view.findViewById(R.id.tv_show_phone);
        tv_phone_type = (TextView) view.findViewById(R.id.tv_phone_type);
        mChronometer = (Chronometer) view.findViewById(R.id.mchronometer);
        lin_incoming = (LinearLayout) view.findViewById(R.id.lin_incoming);
        view.findViewById(R.id.iv_refuse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        view.findViewById(R.id.iv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toAnswer();
            }
        });
    }

    /**
     * With repeating on, once the incremented execution count exceeds repeatCount, the pending
     * alarm is cancelled and the task is marked as no longer in task. Otherwise the next alarm is
     * scheduled. For example, with repeatCount 2, counts 1 and 2 schedule another run and count 3
     * stops.
     */
    private void checkRepeat() {
        if (taskBean.isRepeatOpen()) {
            if (taskBean.getExecuteCount() > taskBean.getRepeatCount()) {
                cancleVirtual();
                cancleDb(taskBean.getCreateTime());
            } else {
                startVirtual(taskBean);
            }
        }
    }

    private void startVirtual(IncomingTaskBean taskBean) {
        // The broadcast is limited to this app's package and carries createTime, so the next run
        // loads this same task.
        Intent intent = new Intent("com.brivivan.wzldth.activity.Show_Incoming_Receiver");
        intent.putExtra("createTime", taskBean.getCreateTime());
        intent.setPackage(myActivity.getPackageName());
        // Request code 101 with this action matches the PendingIntent in cancleVirtual.
        // FLAG_UPDATE_CURRENT refreshes the extra, and cancelling first clears any pending alarm
        // before a new one is set.
        PendingIntent sender = PendingIntent.getBroadcast(myActivity.getApplicationContext(), 101, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) myActivity.getSystemService(ALARM_SERVICE);
        alarmManager.cancel(sender);

        // API 23 and above fire exactly even in Doze, API 19 to 22 fire exactly, and older
        // versions use plain set. The delay is repeatInterval seconds times 1000, so 30 gives
        // 30000 ms from now.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + taskBean.getRepeatInterval() * 1000, sender);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + taskBean.getRepeatInterval() * 1000, sender);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + taskBean.getRepeatInterval() * 1000, sender);
        }
    }

    private void cancleVirtual() {
        // Extras do not affect PendingIntent matching, so the same action, package and request
        // code identify the alarm set by startVirtual.
        Intent intent = new Intent("com.brivivan.wzldth.activity.Show_Incoming_Receiver");
        intent.setPackage(getPackageName());
        PendingIntent sender = PendingIntent.getBroadcast(getApplicationContext(), 101, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.cancel(sender);
    }

    /**
     * Sets inTask to false on the task whose createTime matches, so it is no longer counted as
     * scheduled.
     */
    private void cancleDb(String ct) {
        try {
            DbManager dbManager = x.getDb(DbConfig.getDaoConfig());
            List<IncomingTaskBean> list = dbManager.selector(IncomingTaskBean.class).where("createTime", "=", ct).findAll();
            if (list != null && list.size() > 0) {
                IncomingTaskBean incomingTaskBean = list.get(0);
                incomingTaskBean.setInTask(false);
                dbManager.saveOrUpdate(incomingTaskBean);
                dbManager.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initListener() {

    }

    @Override
    public void reqData() {

    }
}
