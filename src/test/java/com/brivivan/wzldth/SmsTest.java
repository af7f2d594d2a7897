/*
 * Drives the fake-SMS tab of the main screen end to end under Robolectric: the form settings, the
 * default SMS role, starting and cancelling a task, the alarm that writes the message, and the
 * home-screen shortcut. Each test opens MainActivity through openMain, which prepares the xUtils
 * database, signs a user in and finds Main_Xndx_Fragment2. Tests press views through click so that
 * xUtils' double-tap guard does not swallow the presses. Task settings are kept in preferences
 * through SpUtils, and started tasks are looked up in the database through row. SmsStore is
 * registered under the sms authority and records what the app inserts, so tests read written
 * messages from its static list.
 */
package com.brivivan.wzldth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Telephony.Sms;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.TextView;

import com.brivivan.wzldth.activity.Ldr_Setting_Activity;
import com.brivivan.wzldth.activity.MainActivity;
import com.brivivan.wzldth.activity.Pay_Activity;
import com.brivivan.wzldth.activity.Phone_Time_Activity;
import com.brivivan.wzldth.activity.SMS_Send_Activity;
import com.brivivan.wzldth.activity.Sms_AppChange_Activity;
import com.brivivan.wzldth.db.SmsTaskBean;
import com.brivivan.wzldth.dialog.AAMyAlertDialog;
import com.brivivan.wzldth.fragment.Main_Xndx_Fragment2;
import com.brivivan.wzldth.utils.DbConfig;
import com.brivivan.wzldth.utils.SpUtils;
import com.brivivan.wzldth.view.TitleBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;
import org.xutils.DbManager;
import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

public class SmsTest extends AppTestBase {
    /**
     * Package name of the app under test. The tests make it the default SMS package and expect it
     * in the change-default requests.
     */
    private static final String ME = "com.brivivan.wzldth";
    private ActivityController<MainActivity> ctrl;
    private MainActivity main;
    private Main_Xndx_Fragment2 frag;

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Prepares the main screen for one test. It sets x.Ext's static app field by reflection so
     * xUtils works with the Robolectric application, then opens and closes the database. It signs
     * in with flag 0, launches MainActivity through setup, and finds the SMS fragment. A vipFlag
     * of 2 signs in again afterwards; the J20 tests treat that value as VIP.
     */
    private void openMain(int vipFlag) throws Exception {
        ReflectionHelpers.setStaticField(x.Ext.class, "app", app());
        x.getDb(DbConfig.getDaoConfig()).close();
        signIn(0);
        String before = SpUtils.getStr(app(), "UserInfo");
        ctrl = Robolectric.buildActivity(MainActivity.class).setup();
        main = ctrl.get();
        // Startup counts as settled once a toast has shown or the stored UserInfo differs from the
        // snapshot taken before launch. The VIP sign-in comes only after this wait, so a startup
        // write to UserInfo cannot land after it.
        waitFor(() -> ShadowToast.shownToastCount() > 0 || !before.equals(SpUtils.getStr(app(), "UserInfo")));
        if (vipFlag == 2) {
            signIn(2);
        }
        // Empties the queue of activities started during launch. After this, each
        // getNextStartedActivity or follow sees only what a test click started.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        // frag stays null if no Main_Xndx_Fragment2 is attached, and click and label would then
        // throw a NullPointerException.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof Main_Xndx_Fragment2) {
                frag = (Main_Xndx_Fragment2) f;
            }
        }
    }

    private void click(int id) throws Exception {
        // Sets the static lastClickTime in xUtils' event handler to zero so back-to-back clicks
        // get through. Without this, a second @Event click inside the guard window would be
        // dropped.
        ReflectionHelpers.setStaticField(Class.forName("org.xutils.view.EventListenerManager$DynamicHandler"), "lastClickTime", 0L);
        frag.getView().findViewById(id).performClick();
    }

    private String label(int id) {
        return ((TextView) frag.getView().findViewById(id)).getText().toString();
    }

    /**
     * Takes the next started intent, checks that it targets cls, and starts that activity with the
     * same intent so its extras arrive. If nothing was started, next is null and the call throws.
     */
    private <T extends Activity> T follow(Class<T> cls) {
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return start(cls, next);
    }

    private void save(Activity a) {
        ((TitleBar) a.findViewById(R.id.title_bar)).getAction().performClick();
    }

    /**
     * Opens a chooser row and returns the dialog of the DialogFragment that the click added under
     * tag. executePendingTransactions is needed because fragment commits run asynchronously, and
     * findFragmentByTag would otherwise miss the new fragment.
     */
    private Dialog chooser(int row, String tag) throws Exception {
        click(row);
        main.getFragmentManager().executePendingTransactions();
        return ((DialogFragment) main.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static SmsTaskBean bean() {
        return SpUtils.getSmsTaskBean(app());
    }

    /**
     * Content provider that records SMS writes. insert appends the values to the static rows list
     * and returns the URI with the new row count as its id, so the first insert gets id 1. rows is
     * shared by all tests, and onCreate clears it when the provider is created, so each
     * setupContentProvider call starts from an empty list.
     */
    public static class SmsStore extends ContentProvider {
        static final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            rows.clear();
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            // Only insert is recorded. query returns null, and delete, update and getType report
            // nothing.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /**
     * Overwrites only the phone, text, type and vibration of the stored task. Other fields, such
     * as the delay time, keep whatever earlier steps saved.
     */
    private void task(String type, boolean vibration) {
        SmsTaskBean b = bean();
        b.setUserPhone("13510001000");
        b.setSmsContent("今晚开会");
        b.setSmsType(type);
        b.setVibration(vibration);
        SpUtils.setSmsTaskBean(app(), b);
    }

    /** Starts a task with the SMS store in place and this app as the default SMS app. */
    private void startTask(String type, boolean vibration) throws Exception {
        Robolectric.setupContentProvider(SmsStore.class, "sms");
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(ME);
        openMain(2);
        task(type, vibration);
        click(R.id.btn_start_sms);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Looks up the started task in the database by the createTime of the task in preferences.
     * findFirst returns null when no row matches, and the try block closes the manager after each
     * lookup.
     */
    private SmsTaskBean row() throws Exception {
        try (DbManager db = x.getDb(DbConfig.getDaoConfig())) {
            return db.selector(SmsTaskBean.class).where("createTime", "=", bean().getCreateTime()).findFirst();
        }
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private ShadowVibrator vibrator() {
        return shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE));
    }

    private void confirm() {
        // Presses OK on the AAMyAlertDialog held in the static lastDialog field, which the tests
        // expect to be the confirmation just shown.
        AAMyAlertDialog.lastDialog.btn_ok.performClick();
    }

    /** J18: sender (number required), time, text, receive/send and vibration reach the stored task and the form. */
    @Test
    public void settings() throws Exception {
        openMain(0);
        click(R.id.rel_sms_lxr_setting);
        // Peeked rather than consumed, so follow can take the same intent and receiveResult can
        // later be matched to it.
        Intent senderIntent = shadowOf(main).peekNextStartedActivity();
        Ldr_Setting_Activity sender = follow(Ldr_Setting_Activity.class);
        save(sender);
        assertEquals("请输入电话", ShadowToast.getTextOfLatestToast());
        assertFalse(sender.isFinishing());
        ((EditText) sender.findViewById(R.id.et_name)).setText("小王");
        ((EditText) sender.findViewById(R.id.et_phone)).setText("13510001000");
        save(sender);
        assertTrue(sender.isFinishing());
        // Hands the result back to MainActivity for the request it started. The label and the
        // stored phone are checked only after this.
        shadowOf(main).receiveResult(senderIntent, Activity.RESULT_OK, null);
        assertEquals("小王", label(R.id.tv_sms_ldr));
        assertEquals("13510001000", bean().getUserPhone());

        click(R.id.rel_sms_lxsj);
        Intent timeIntent = shadowOf(main).peekNextStartedActivity();
        assertEquals(2, timeIntent.getIntExtra("bundleData", 0));
        Phone_Time_Activity time = follow(Phone_Time_Activity.class);
        RecyclerView list = time.findViewById(R.id.lv_list);
        // Measuring and laying out the list makes RecyclerView create its view holders. Without
        // this, findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        // Position 4 is the entry that the assertions below expect to read 1分钟后, with a stored
        // delay of 60 seconds.
        list.findViewHolderForAdapterPosition(4).itemView.performClick();
        time.finish();
        // The result is RESULT_CANCELED, yet the form is expected to show the chosen time, so the
        // form's update does not depend on the result code.
        shadowOf(main).receiveResult(timeIntent, Activity.RESULT_CANCELED, null);
        assertEquals("1分钟后", label(R.id.tv_sms_delaytime));
        assertEquals(60, bean().getDelayTime());

        click(R.id.rel_sms_send);
        Intent textIntent = shadowOf(main).peekNextStartedActivity();
        SMS_Send_Activity text = follow(SMS_Send_Activity.class);
        ((EditText) text.findViewById(R.id.et_content)).setText("今晚开会");
        save(text);
        shadowOf(main).receiveResult(textIntent, Activity.RESULT_CANCELED, null);
        assertEquals("今晚开会", label(R.id.tv_sms_content));

        chooser(R.id.rel_sms_type, "SMS_Send_Type_Dialog_Fragment").findViewById(R.id.tv_sms_send).performClick();
        assertEquals("发送", label(R.id.tv_sms_type));
        assertEquals("发送", bean().getSmsType());
        chooser(R.id.lin_lxzd, "SMS_Virtual_Type_Dialog_Fragment").findViewById(R.id.tv_sms_vibrate_open).performClick();
        assertTrue(bean().isVibration());
        chooser(R.id.lin_lxzd, "SMS_Virtual_Type_Dialog_Fragment").findViewById(R.id.tv_sms_vibrate_close).performClick();
        assertFalse(bean().isVibration());
        assertEquals("关闭", label(R.id.tv_sms_vibrate));
    }

    /** J19: the label and the request follow the default SMS role. */
    @Test
    public void defaultSmsApp() throws Exception {
        openMain(0);
        assertEquals("设为默认", label(R.id.tv_set_default_sms));
        click(R.id.lin_change_sms_mode);
        Intent ask = shadowOf(main).getNextStartedActivity();
        assertEquals(Sms.Intents.ACTION_CHANGE_DEFAULT, ask.getAction());
        assertEquals(ME, ask.getStringExtra(Sms.Intents.EXTRA_PACKAGE_NAME));
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(ME);
        // Pausing and resuming makes the fragment check the default SMS package again, which turns
        // the label to 恢复系统.
        ctrl.pause().resume();
        assertEquals("恢复系统", label(R.id.tv_set_default_sms));
        click(R.id.lin_change_sms_mode);
        Intent back = shadowOf(main).getNextStartedActivity();
        assertEquals(Sms.Intents.ACTION_CHANGE_DEFAULT, back.getAction());
        assertEquals("com.android.messaging", back.getStringExtra(Sms.Intents.EXTRA_PACKAGE_NAME));
    }

    /** J20: a VIP default SMS app with sender and text saves the task, sets the alarm (30 days ahead too) and counts down; cancel and delete undo it. */
    @Test
    public void startSms() throws Exception {
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(ME);
        openMain(2);
        task("接收", false);
        click(R.id.btn_start_sms);
        // The success alert is read from AAMyAlertDialog.lastDialog. The task must be marked as in
        // task both in the database and in preferences.
        assertEquals("模拟添加成功", AAMyAlertDialog.lastDialog.tv_alert.getText().toString());
        assertTrue(row().isInTask());
        assertTrue(bean().isInTask());
        // With no delay set, the alarm is expected about 30000 ms ahead. The 2000 ms tolerance
        // covers the time between scheduling and this check.
        assertEquals(30000, alarms().peekNextScheduledAlarm().triggerAtTime - System.currentTimeMillis(), 2000);
        assertEquals("取消模拟", label(R.id.btn_start_sms));
        Chronometer c = frag.mchronometer_sms;
        // Calls the tick listener directly to force one update of the countdown. The pattern below
        // accepts 28 to 30 seconds, since a second or two may pass after the alarm is set.
        c.getOnChronometerTickListener().onChronometerTick(c);
        assertTrue(c.getText().toString().matches("(28|29|30)秒"));
        // A second press while the task is running asks for confirmation. Confirming removes the
        // alarm, clears the in-task mark and hides the chronometer.
        click(R.id.btn_start_sms);
        confirm();
        assertEquals("模拟已删除", ShadowToast.getTextOfLatestToast());
        assertNull(alarms().peekNextScheduledAlarm());
        assertFalse(row().isInTask());
        assertEquals("开始模拟", label(R.id.btn_start_sms));
        assertEquals(View.GONE, frag.mchronometer_sms.getVisibility());
        // The pause keeps the next task's createTime, which has one-second resolution, from
        // equalling the first task's, so row() finds the new task.
        Thread.sleep(1000);
        SmsTaskBean b = bean();
        // 30 days in seconds is 30 × 24 × 3600 = 2,592,000, still within int range.
        b.setDelayTime(30 * 24 * 3600);
        SpUtils.setSmsTaskBean(app(), b);
        click(R.id.btn_start_sms);
        // In milliseconds this is 2,592,000,000, beyond the int limit of 2,147,483,647, so the
        // 1000L keeps the product a long. The alarm must land that far ahead without overflowing.
        assertEquals(30 * 24 * 3600 * 1000L, alarms().peekNextScheduledAlarm().triggerAtTime - System.currentTimeMillis(), 2000);
        click(R.id.tv_delete_sms);
        confirm();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertNull(alarms().peekNextScheduledAlarm());
        assertFalse(row().isInTask());
        assertEquals("开始模拟", label(R.id.btn_start_sms));
        assertEquals(View.GONE, frag.mchronometer_sms.getVisibility());
    }

    /** J21: the alarm writes a received row into the SMS store with a notification and vibration. */
    @Test
    public void alarmWritesSms() throws Exception {
        startTask("接收", true);
        // Fires the alarm's PendingIntent. Idling the main looper then runs the receiver that
        // writes the SMS.
        alarms().getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, SmsStore.rows.size());
        ContentValues v = SmsStore.rows.get(0);
        assertEquals("13510001000", v.getAsString("address"));
        assertEquals("今晚开会", v.getAsString("body"));
        // Type 1 is the Telephony inbox type, which matches a 接收 task.
        assertEquals(1, (int) v.getAsInteger("type"));
        assertEquals("13510001000", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        assertTrue(vibrator().isVibrating());
    }

    /** J22: the created shortcut asks for the default SMS role, writes the SMS now and offers the system app back. */
    @Test
    public void shortcut() throws Exception {
        Robolectric.setupContentProvider(SmsStore.class, "sms");
        openMain(0);
        task("接收", false);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_SMS);
        click(R.id.tv_create_sms_shortcut);
        Intent in = app().getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0).getIntent();
        Sms_AppChange_Activity a = start(Sms_AppChange_Activity.class, in);
        assertEquals(Pay_Activity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(SmsStore.rows.isEmpty());
        signIn(2);
        a = start(Sms_AppChange_Activity.class, in);
        Intent ask = shadowOf(a).getNextStartedActivity();
        assertEquals(ME, ask.getStringExtra(Sms.Intents.EXTRA_PACKAGE_NAME));
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(ME);
        // The role is granted before the OK result arrives, so on return the activity writes the
        // SMS at once.
        shadowOf(a).receiveResult(ask, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("今晚开会", SmsStore.rows.get(0).getAsString("body"));
        assertEquals(1, (int) SmsStore.rows.get(0).getAsInteger("type"));
        assertEquals(1, notifications().size());
        assertFalse(vibrator().isVibrating());
        // Confirming the follow-up dialog asks to hand the role back to the system messaging
        // package and finishes the activity.
        confirm();
        Intent back = shadowOf(a).getNextStartedActivity();
        assertEquals("com.android.messaging", back.getStringExtra(Sms.Intents.EXTRA_PACKAGE_NAME));
        assertTrue(a.isFinishing());
    }

    /** J20 rules: pay screen unless VIP, the default SMS role asked for first, sender and text required (shortcut too). */
    @Test
    public void startRefused() throws Exception {
        // The checks are expected in this order: VIP, then the default SMS role, then the message
        // text, then the sender. None of the refused starts leaves an alarm or a createTime
        // behind.
        openMain(0);
        task("接收", false);
        click(R.id.btn_start_sms);
        assertEquals(Pay_Activity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        signIn(2);
        click(R.id.btn_start_sms);
        assertEquals("请先设置默认短信应用", ShadowToast.getTextOfLatestToast());
        Intent ask = shadowOf(main).getNextStartedActivity();
        assertEquals(Sms.Intents.ACTION_CHANGE_DEFAULT, ask.getAction());
        assertEquals(ME, ask.getStringExtra(Sms.Intents.EXTRA_PACKAGE_NAME));
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(ME);
        SmsTaskBean b = bean();
        b.setSmsContent("");
        SpUtils.setSmsTaskBean(app(), b);
        click(R.id.btn_start_sms);
        assertEquals("请填写短信息", ShadowToast.getTextOfLatestToast());
        b.setUserPhone(null);
        b.setSmsContent("今晚开会");
        SpUtils.setSmsTaskBean(app(), b);
        click(R.id.btn_start_sms);
        assertEquals("请设置来信人", ShadowToast.getTextOfLatestToast());
        assertNull(alarms().peekNextScheduledAlarm());
        assertNull(bean().getCreateTime());
        assertEquals("开始模拟", label(R.id.btn_start_sms));
        // Opening the shortcut activity directly applies the same sender check, and the activity
        // finishes at once with the same toast.
        assertTrue(start(Sms_AppChange_Activity.class).isFinishing());
        assertEquals("请设置来信人", ShadowToast.getTextOfLatestToast());
    }

    /** J21: a sent task writes a type-2 row with no notification and no vibration, even with vibration on. */
    @Test
    public void sentSms() throws Exception {
        startTask("发送", true);
        alarms().getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        // Type 2 is the Telephony sent type. Sent messages raise no notification and no vibration,
        // even with vibration switched on.
        assertEquals(2, (int) SmsStore.rows.get(0).getAsInteger("type"));
        assertTrue(notifications().isEmpty());
        assertFalse(vibrator().isVibrating());
    }

    /** Alarm branch writes the task as started (database), the sysMessage branch the current settings; an alarm with no task writes nothing. */
    @Test
    public void alarmAgainstShortcut() throws Exception {
        startTask("接收", false);
        // Keeps the alarm's broadcast intent so it can be sent by hand: once as it is, and once
        // with another createTime.
        Intent fired = shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent();
        SmsTaskBean b = bean();
        // The text is changed in preferences after the task has started, so the body of each
        // written row shows which path wrote it.
        b.setSmsContent("改过的内容");
        SpUtils.setSmsTaskBean(app(), b);
        // Both the broadcast and the activity's write run during the idle below. The broadcast's
        // row comes first, at index 0 with the started text, and the activity's row at index 1
        // with the changed text.
        app().sendBroadcast(fired);
        start(Sms_AppChange_Activity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("今晚开会", SmsStore.rows.get(0).getAsString("body"));
        assertEquals("改过的内容", SmsStore.rows.get(1).getAsString("body"));
        // A createTime that matches no saved task makes the receiver show a toast and write no
        // row, so the count stays at 2.
        app().sendBroadcast(new Intent(fired).putExtra("createTime", "2000-01-01 00:00:00"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请先设置短信信息", ShadowToast.getTextOfLatestToast());
        assertEquals(2, SmsStore.rows.size());
    }
}
