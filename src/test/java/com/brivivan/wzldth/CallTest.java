/*
 * Robolectric tests that drive the call and settings screens end to end. Each test starts
 * activities, clicks through them with the helpers below, and checks the task bean in preferences,
 * the xUtils database, scheduled alarms, started intents, toasts and dialogs. The database is
 * emptied before and after every test. main logs in against the local backend first, so
 * MainActivity starts with a real account. Phone returns fixed rows for the contacts and media
 * providers.
 */
package com.brivivan.wzldth;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.database.*;
import android.media.*;
import android.net.Uri;
import android.os.*;
import android.provider.*;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.brivivan.wzldth.activity.*;
import com.brivivan.wzldth.bean.*;
import com.brivivan.wzldth.bean.UserInfo;
import com.brivivan.wzldth.db.IncomingTaskBean;
import com.brivivan.wzldth.dialog.*;
import com.brivivan.wzldth.fragment.Main_Xndh_Fragment1;
import com.brivivan.wzldth.utils.*;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.*;
import com.yalantis.ucrop.*;

import org.junit.*;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;
import org.xutils.DbManager;
import org.xutils.x;

import java.io.File;
import java.net.*;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;

public class CallTest extends AppTestBase {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static IncomingTaskBean bean() {
        // The task bean that the settings screens write to preferences; most assertions read their
        // results from it.
        return SpUtils.getTaskBean(app());
    }

    static DbManager db() {
        // Uses the same shared configuration as the app, so tests see the rows the app writes.
        return x.getDb(DbConfig.getDaoConfig());
    }

    static AlarmManager alarms() {
        return (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
    }

    static void grant(String... p) {
        shadowOf(app()).grantPermissions(p);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** xUtils drops an @Event click within 300 ms of the last one. */
    static void click(View v) throws Exception {
        // Sleeping first keeps consecutive clicks more than 300 ms apart; idle then runs any work
        // the click posted.
        Thread.sleep(300);
        v.performClick();
        idle();
    }

    static void click(Activity a, int id) throws Exception {
        click(a.findViewById(id));
    }

    static String act(Activity a, int id) throws Exception {
        return opened(a.findViewById(id)).getAction();
    }

    static Intent opened(View v) throws Exception {
        // Clearing first makes the returned intent come from this click rather than from an
        // earlier start; the result is null if the click started nothing.
        shadowOf(app()).clearNextStartedActivities();
        click(v);
        return shadowOf(app()).getNextStartedActivity();
    }

    static void is(Class<?> c, Intent i) {
        assertEquals(c.getName(), i.getComponent().getClassName());
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static View row(RecyclerView rv, int pos) {
        // RecyclerView binds rows only during layout, so it is measured and laid out 20000 px tall
        // to bind the requested position before looking it up.
        int spec = View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST);
        rv.measure(spec, spec);
        rv.layout(0, 0, 1080, 20000);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    static int check(RecyclerView rv, int pos) {
        // VISIBLE marks the selected option in the screens' lists, and INVISIBLE an unselected
        // one.
        return row(rv, pos).findViewById(R.id.iv_check).getVisibility();
    }

    static void input(String s) throws Exception {
        // Types into the most recently shown input dialog and presses its OK button.
        AAMyInputDialog d = (AAMyInputDialog) ShadowDialog.getLatestDialog();
        d.et_input.setText(s);
        click(d.btn_ok);
    }

    static void confirm(String message) throws Exception {
        AAMyAlertDialog d = (AAMyAlertDialog) ShadowDialog.getLatestDialog();
        // Fails unless the latest alert shows exactly this message, then confirms it.
        assertEquals(message, d.tv_alert.getText().toString());
        click(d.btn_ok);
    }

    static boolean inTask() throws Exception {
        // Finds the database row with the stored bean's creation time; if there is no such row,
        // findFirst returns null and this throws.
        return db().selector(IncomingTaskBean.class).where("createTime", "=", bean().getCreateTime()).findFirst().isInTask();
    }

    static String delay() {
        // Delay seconds and label joined by a space, e.g. 300 followed by the five-minute label.
        return bean().getDelayTime() + " " + bean().getDelayTimeName();
    }

    static String repeat() {
        // Flag, count, interval seconds and interval label joined by spaces, e.g. true 5 30 30秒.
        return bean().isRepeatOpen() + " " + bean().getRepeatCount() + " " + bean().getRepeatInterval() + " " + bean().getRepeatIntervalName();
    }

    static void sound() {
        // Every data source reports a 1000 ms duration and is prepared with no delay, so screens
        // that play audio can prepare it.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @Before
    @After
    public void clean() throws Exception {
        db().delete(IncomingTaskBean.class);
    }

    static MainActivity main() throws Exception {
        grant(Manifest.permission.DISABLE_KEYGUARD, Manifest.permission.MODIFY_AUDIO_SETTINGS);
        // Logs in through the local backend by way of the proxy, using a fresh openid each time,
        // and reads the new account id from the reply's data object.
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.backend.example/api/user/loginByQQ.do").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("qqOpenid=t" + System.nanoTime()).getBytes());
        UserInfo u = new UserInfo();
        u.id = new JsonParser().parse(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next())
                .getAsJsonObject().getAsJsonObject("data").get("id").getAsInt();
        // Only the id is stored at first; waitFor holds until MainActivity has replaced the stored
        // user with one that includes the openid field.
        SpUtils.setStr(app(), "UserInfo", new Gson().toJson(u));
        MainActivity m = start(MainActivity.class);
        waitFor(() -> SpUtils.getStr(app(), "UserInfo").contains("qqOpenid"));
        return m;
    }

    static void vip() {
        UserInfo u = SpUtils.getUserInfo(app());
        // vipFlag 2 is the value that, in j14, makes the start button add a task instead of
        // opening the pay screen.
        u.vipFlag = 2;
        SpUtils.setStr(app(), "UserInfo", new Gson().toJson(u));
    }

    /**
     * Any authority other than media gets one fixed contact row. Media queries return up to three
     * ringtone rows, and only for internal-volume Uris. Write methods do nothing.
     */
    public static class Phone extends ContentProvider {
        public Cursor query(Uri uri, String[] proj, String sel, String[] args, String order) {
            if (!"media".equals(uri.getAuthority())) {
                // Row id 7 matches the contact Uri returned from the pick in j8; every such query
                // gets this row regardless of Uri or selection.
                MatrixCursor c = new MatrixCursor(new String[]{"_id", "display_name", "has_phone_number", "data1"});
                c.addRow(new Object[]{7, "张三", "1", "13510001234"});
                return c;
            }
            MatrixCursor c = new MatrixCursor(proj);
            // A trailing numeric segment selects only the row with that id, e.g.
            // /internal/audio/media/2 yields row 2; any other internal Uri yields all three rows.
            for (int i = 1; i <= 3 && uri.getPath().contains("internal"); i++) {
                if (!uri.getLastPathSegment().matches("\\d+") || uri.getLastPathSegment().equals("" + i)) {
                    Object[] r = new Object[proj.length];
                    for (int j = 0; j < proj.length; j++) {
                        // _id gets the row number, a column starting with a quote becomes that
                        // text with the quotes removed, and every other column gets 铃声 plus the
                        // row number.
                        r[j] = proj[j].equals("_id") ? i : proj[j].startsWith("\"") ? proj[j].replace("\"", "") : "铃声" + i;
                    }
                    c.addRow(r);
                }
            }
            return c;
        }

        public boolean onCreate() { return true; }

        public String getType(Uri uri) { return null; }

        public Uri insert(Uri uri, ContentValues v) { return null; }

        public int delete(Uri uri, String s, String[] a) { return 0; }

        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void j7MainScreen() throws Exception {
        // Both ads are switched on, so MainActivity shows the ads dialog and a banner whose click
        // passes the banner URL as bundleData.
        SpUtils.setStr(app(), "AdsInfo", "{\"insertAdDisplay\":\"1\",\"bannerAdDisplay\":\"1\",\"bannerAdUrl\":\"http://b.example/\"}");
        MainActivity m = main();
        assertNotNull(m.getFragmentManager().findFragmentByTag("AdsDialog"));
        // The tab click moves to page 1 with its title, and the title bar action switches back to
        // page 0.
        click(m, R.id.tv_xndx);
        assertEquals(1, m.viewpager.getCurrentItem());
        assertEquals("虚拟短信", text(m, R.id.app_title_text));
        click(m.mTitleBar.getAction());
        assertEquals(0, m.viewpager.getCurrentItem());
        assertEquals("虚拟电话", text(m, R.id.app_title_text));
        // Changing pages directly, rather than through the tab, must also update the hint text.
        m.viewpager.setCurrentItem(1);
        assertEquals("点击屏幕右上角图标切换虚拟电话", m.tv_show_alert.getText());
        assertEquals("http://b.example/", opened(m.iv_ads).getStringExtra("bundleData"));
        // On the main screen, the back icon opens the user info screen.
        is(User_Info_Activity.class, opened(m.mTitleBar.getBack()));
    }

    @Test
    public void j8Caller() throws Exception {
        // Registering Phone under the contacts authority makes the picked Uri resolve to the fixed
        // contact row.
        Robolectric.setupContentProvider(Phone.class, "com.android.contacts");
        grant(Manifest.permission.READ_CONTACTS, Manifest.permission.CAMERA);
        Ldr_Setting_Activity a = start(Ldr_Setting_Activity.class, new Intent(app(), Ldr_Setting_Activity.class).putExtra("bundleData", 1));
        assertEquals("来电人", text(a, R.id.app_title_text));
        Intent pick = opened(a.findViewById(R.id.lin_choice_contact));
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked contact's number fills the phone field, and the location text appears later,
        // hence waitFor.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/contacts/7")));
        assertEquals("13510001234", text(a, R.id.et_phone));
        waitFor(() -> text(a, R.id.et_gsd).equals("广东深圳移动"));
        ((EditText) a.findViewById(R.id.et_gsd)).setText("");
        // With the location field emptied, saving is refused with a toast and nothing is written
        // to the bean.
        click(a.mTitleBar.getAction());
        assertEquals("请输入归属地", ShadowToast.getTextOfLatestToast());
        assertNull(bean().getUserPhone());
        ((EditText) a.findViewById(R.id.et_name)).setText("");
        // The random button refills the emptied name and resolves the location again.
        click(a, R.id.lin_suiji);
        assertEquals("张三", text(a, R.id.et_name));
        waitFor(() -> text(a, R.id.et_gsd).equals("广东深圳移动"));
        click(a, R.id.rel_phone_ldsj);
        // The photo dialog's take-photo option starts a camera intent. A successful camera result
        // leads straight to the crop screen, and the crop output path becomes the stored avatar.
        Intent camera = opened(((android.app.DialogFragment) a.getFragmentManager().findFragmentByTag("Photo_Dialog_Fragment")).getDialog().findViewById(R.id.tv_take_photo));
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(app()).getNextStartedActivity();
        is(UCropActivity.class, crop);
        Uri out = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
        assertEquals(out.getPath(), bean().getUserAvatar());
        // With every field valid, saving stores the name and location and closes the screen.
        click(a.mTitleBar.getAction());
        assertEquals("张三", bean().getUserName());
        assertEquals("广东深圳移动", bean().getShowGsd());
        assertTrue(a.isFinishing());
    }

    @Test
    public void j9CallTime() throws Exception {
        Phone_Time_Activity a = start(Phone_Time_Activity.class);
        RecyclerView list = a.findViewById(R.id.lv_list);
        // Row 3 is checked for the default delay, and row 6 sets five minutes, stored as 300
        // seconds.
        assertEquals(View.VISIBLE, check(list, 3));
        click(row(list, 6));
        assertEquals("300 5分钟后", delay());
        click(row(list, 0).findViewById(R.id.rel_zdy));
        // A custom value below one minute is rejected with a toast. 15 is stored as 900 seconds
        // and clears the preset check mark.
        input("0");
        assertEquals("不能小于1分钟", ShadowToast.getTextOfLatestToast());
        input("15");
        assertEquals("900 15分钟后", delay());
        assertEquals(View.INVISIBLE, check(list, 6));
        click(row(list, 0).findViewById(R.id.rel_date));
        android.support.v4.app.Fragment picker = a.getSupportFragmentManager().findFragmentByTag("month_day_hour_minute");
        // Clicks the third child of the picker's top container. The stored delay must then lie
        // within 60 seconds of 120, that is between 60 and 180, and its label must contain a
        // month.
        click(((ViewGroup) ((ViewGroup) picker.getView()).getChildAt(0)).getChildAt(2));
        assertTrue(bean().getDelayTimeName().contains("月"));
        assertEquals(120, bean().getDelayTime(), 60);
        // A new screen must restore the choice made on the previous one.
        Phone_Time_Activity b = start(Phone_Time_Activity.class);
        // a pick that lands on a preset (1 or 3 minutes) checks that row instead of showing the date
        int secs = bean().getDelayTime();
        assertEquals(secs == 60 || secs == 180 ? "" : bean().getDelayTimeName(), text(row(b.findViewById(R.id.lv_list), 0), R.id.tv_showDateTime));
    }

    @Test
    public void j10RingtoneRestoredAndRung() throws Exception {
        // Registering Phone under media gives the ringtone list the three fixed rows.
        Robolectric.setupContentProvider(Phone.class, "media");
        sound();
        grant(Manifest.permission.VIBRATE);
        Incoming_Ring_Activity a = start(Incoming_Ring_Activity.class);
        RecyclerView list = a.findViewById(R.id.lv_list);
        // Row 3 maps to the second fixed ringtone, so its id 2 becomes the path and 铃声2 the name.
        click(row(list, 3));
        assertEquals("2", bean().getRingPath());
        assertEquals("铃声2", bean().getRingName());
        // The vibrate switch in the header row turns vibration on in the bean.
        click(row(list, 0).findViewById(R.id.sw_vibrate));
        assertTrue(bean().isVibration());
        Incoming_Ring_Activity b = start(Incoming_Ring_Activity.class);
        RecyclerView list2 = b.findViewById(R.id.lv_list);
        // On a new screen, only row 3 among rows 1 to 4 must be checked again.
        for (int i = 1; i < 5; i++) {
            assertEquals(i == 3, check(list2, i) == View.VISIBLE);
        }
        // Saving the bean to the database lets the incoming screen load it, and the ringtone it
        // prepared must carry the chosen title.
        db().save(bean());
        Incoming_Activity call = start(Incoming_Activity.class);
        assertEquals("铃声2", ((Ringtone) ReflectionHelpers.getField(call, "ringtone")).getTitle(app()));
        File f = new File(app().getCacheDir(), "song.mp3");
        f.createNewFile();
        Intent get = opened(row(list2, 0).findViewById(R.id.rel_local_audio));
        // A local file pick replaces the ringtone: the name becomes (本地) plus the file name, the
        // path becomes the file path, and row 3 loses its check.
        shadowOf(b).receiveResult(get, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        assertEquals("(本地)song.mp3", bean().getRingName());
        assertEquals(f.getPath(), bean().getRingPath());
        assertEquals(View.INVISIBLE, check(list2, 3));
    }

    @Test
    public void j11VoiceListsSamplesAndRecordings() throws Exception {
        sound();
        grant(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE);
        String dir = AAPath.getAmrDir(app());
        // Of these files, only the .amr, .MP3 and .mp4 ones appear in the list below; the dotted
        // mp3 name, the text file and the name without an extension do not.
        String[] names = {"20240102153045.amr", "20240102153046.MP3", "20240102153047.mp4", "a.b.mp3", "notes.txt", "noext"};
        for (int i = 0; i < names.length; i++) {
            File f = new File(dir, names[i]);
            f.createNewFile();
            // Steps of 1000000 ms make each later file newer, so the newest-first list shows them
            // in reverse array order.
            f.setLastModified(1000000L * (i + 1));
        }
        Incoming_Voice_Activity a = start(Incoming_Voice_Activity.class);
        RecyclerView list = a.findViewById(R.id.lv_list);
        StringBuilder shown = new StringBuilder();
        for (Object e : ((BaseQuickAdapter) list.getAdapter()).getData()) {
            shown.append(e instanceof Incoming_Voice_Level2_Bean ? ((Incoming_Voice_Level2_Bean) e).getFileName() : ((Incoming_Voice_Level1_Bean) e).getTitle()).append(",");
        }
        // Expected order: the recordings header, the three samples, the recordings from newest to
        // oldest, then the system voice entry.
        assertEquals("我的录音,狗丢了(例),火车开了(例),等吃饭(例),20240102153047.mp4,20240102153046.MP3,20240102153045.amr,系统语音,", shown.toString());
        // Choosing a sample stores its title without the (例) suffix.
        click(row(list, 3).findViewById(R.id.lin_mitem));
        assertEquals("火车开了", bean().getRecordName());
        click(row(list, 7).findViewById(R.id.lin_mitem));
        // A recording's name is its timestamp file name reformatted as date and time separated by
        // a tab, and its path is the file path.
        assertEquals("2024年01月02日\t15:30:45", bean().getRecordName());
        assertEquals(new File(dir, names[0]).getPath(), bean().getRecordPath());
        // Among rows 2 to 7, only the chosen recording is checked.
        for (int i = 2; i < 8; i++) {
            assertEquals(i == 7, check(list, i) == View.VISIBLE);
        }
        Intent get = opened(row(list, 8));
        // Picking a local file stores and shows (本地) plus its file name.
        shadowOf(a).receiveResult(get, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(dir, "a.b.mp3"))));
        assertEquals("(本地)a.b.mp3", bean().getRecordName());
        assertEquals("(本地)a.b.mp3", text(row(list, 8), R.id.tv_showSysVoice));
        // The start-record button opens the recorder screen.
        is(Record_Activity.class, opened(row(list, 0).findViewById(R.id.rel_start_record)));
    }

    @Test
    public void j11RecordMergesParts() throws Exception {
        sound();
        Record_Activity a = start(Record_Activity.class);
        // the recorder here writes no file: a part left without one cannot be merged, nothing is saved
        click(a, R.id.iv_start_record);
        // Waiting one second gives the failed part some recorded length before the save is
        // attempted.
        Thread.sleep(1000);
        click(a, R.id.iv_save);
        assertEquals("录音合成出错，请重试！", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        // Each of the two parts is written by hand under the file name the activity chose, and
        // each runs for one second before it is stopped.
        for (String part : new String[]{"#!AMR\nab", "#!AMR\ncd"}) {
            click(a, R.id.iv_start_record);
            Files.write(new File((String) ReflectionHelpers.getField(a, "fileName")).toPath(), part.getBytes());
            Thread.sleep(1000);
            click(a, R.id.iv_start_record);
        }
        // A third recording is still running when back is pressed, which brings up the save
        // prompt; the prompt is dismissed and save is pressed instead.
        click(a, R.id.iv_start_record);
        click(a.mTitleBar.getBack());
        assertEquals("正在录音中，是否保存录音", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_alert)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        click(a, R.id.iv_save);
        // Saving merges the parts into one file. The shared first line appears once and only the
        // bodies after it are joined, so ab and cd give abcd after one header.
        File[] saved = new File(AAPath.getAmrDir(app())).listFiles();
        assertEquals(1, saved.length);
        assertEquals("#!AMR\nabcd", new String(Files.readAllBytes(saved[0].toPath())));
        click(a, R.id.iv_play);
        // The saved recording must start playing when play is pressed.
        assertTrue(((MediaPlayer) ReflectionHelpers.getField(a, "mPlayer")).isPlaying());
    }

    @Test
    public void j12Repeat() throws Exception {
        Incoming_Repeat_Activity a = start(Incoming_Repeat_Activity.class);
        RecyclerView list = a.findViewById(R.id.lv_list);
        // Repeat is switched on, and row 3 picks five times every 30 seconds.
        click(row(list, 0).findViewById(R.id.sw_repeat));
        click(row(list, 3));
        assertEquals("true 5 30 30秒", repeat());
        click(row(list, 0).findViewById(R.id.rel_zdy_count));
        // A count of 0 is rejected. The dialog is then hidden and shown again to check that it can
        // be reopened before 4 is entered.
        input("0");
        assertEquals("不能小于1次", ShadowToast.getTextOfLatestToast());
        Dialog shown = ShadowDialog.getLatestDialog();
        shown.dismiss();
        shown.show();
        assertTrue(shown.isShowing());
        input("4");
        // A custom count clears the check on the preset row, and row 8 picks a 10-second interval.
        assertEquals(View.INVISIBLE, check(list, 3));
        click(row(list, 8));
        assertEquals("true 4 10 10秒", repeat());
        click(row(list, 6));
        // The custom interval in row 6 rejects 4 with a five-second minimum, then accepts 20,
        // which also appears as that row's text.
        input("4");
        assertEquals("间隔不能小于5秒", ShadowToast.getTextOfLatestToast());
        input("20");
        assertEquals("true 4 20 20秒", repeat());
        assertEquals("20秒", text(row(list, 6), R.id.tv_showLong));
        assertEquals(View.INVISIBLE, check(list, 8));
        // A new screen shows the saved custom count.
        Incoming_Repeat_Activity b = start(Incoming_Repeat_Activity.class);
        assertEquals("4次", text(row(b.findViewById(R.id.lv_list), 0), R.id.tv_showCount));
    }

    @Test
    public void j13Skin() throws Exception {
        signIn(0);
        MainActivity m = start(MainActivity.class);
        // The skin picker is opened from the main screen with the real intent, so its result can
        // be fed back to the main screen.
        Intent open = opened(m.findViewById(R.id.rel_ld_skin));
        Skin_Activity a = start(Skin_Activity.class, open);
        click(row(a.findViewById(R.id.lv_skin), 1));
        assertEquals("华为", bean().getSkinType());
        assertTrue(a.isFinishing());
        // Returning the picker's result code to the main screen must update its skin label.
        shadowOf(m).receiveResult(open, shadowOf(a).getResultCode(), null);
        assertEquals("华为", text(m, R.id.tv_skin_type));
    }

    static Incoming_Activity ring() throws Exception {
        shadowOf(app()).clearNextStartedActivities();
        // Fires the next scheduled alarm's PendingIntent, then starts the incoming-call activity
        // that it launched.
        shadowOf(alarms()).getNextScheduledAlarm().operation.send();
        idle();
        return start(Incoming_Activity.class, shadowOf(app()).getNextStartedActivity());
    }

    static long alarmIn() {
        // Milliseconds until the next alarm; callers compare the result with a 2000 ms tolerance.
        return shadowOf(alarms()).peekNextScheduledAlarm().triggerAtTime - System.currentTimeMillis();
    }

    @Test
    public void j14StartAfterPurchaseCheckCancelDelete() throws Exception {
        MainActivity m = main();
        TextView start = m.findViewById(R.id.btn_start_phone);
        // Without VIP, the start button opens the pay screen and neither schedules an alarm nor
        // saves a task.
        is(Pay_Activity.class, opened(start));
        assertNull(shadowOf(alarms()).peekNextScheduledAlarm());
        assertEquals(0, db().selector(IncomingTaskBean.class).count());
        vip();
        click(start);
        confirm("模拟添加成功");
        assertEquals(1, db().selector(IncomingTaskBean.class).count());
        assertTrue(inTask());
        // After VIP, starting saves one active task and schedules its alarm about 30 seconds
        // ahead.
        assertEquals(30000, alarmIn(), 2000);
        assertEquals("取消模拟", start.getText());
        assertEquals(View.VISIBLE, m.findViewById(R.id.mchronometer_phone).getVisibility());
        // Pressing start again offers cancellation. Confirming removes the alarm and marks the
        // task inactive, and the button goes back to its start text.
        click(start);
        confirm("您确定要删除当前模拟吗？");
        assertNull(shadowOf(alarms()).peekNextScheduledAlarm());
        assertFalse(inTask());
        assertEquals("开始模拟", start.getText());
        click(start);
        confirm("模拟添加成功");
        // The delete control does the same for a newly started task and also hides the countdown.
        click(m, R.id.tv_delete);
        confirm("您确定要删除当前模拟任务吗？");
        assertNull(shadowOf(alarms()).peekNextScheduledAlarm());
        assertFalse(inTask());
        assertEquals("开始模拟", start.getText());
        assertEquals(View.GONE, m.findViewById(R.id.mchronometer_phone).getVisibility());
    }

    @Test
    public void j15CallRepeatsUntilUsedUp() throws Exception {
        // A task bean that vibrates and repeats every 20 seconds; it is stored before main so the
        // start button uses it.
        IncomingTaskBean b = new IncomingTaskBean();
        b.setUserName("李四");
        b.setShowGsd("广东深圳移动");
        b.setVibration(true);
        b.setRepeatOpen(true);
        b.setRepeatInterval(20);
        SpUtils.setTaskBean(app(), b);
        MainActivity m = main();
        vip();
        click(m, R.id.btn_start_phone);
        Incoming_Activity call = ring();
        assertEquals("李四", text(call, R.id.tv_show_phone));
        // The incoming screen splits area and carrier with two tabs.
        assertEquals("广东深圳\t\t移动", text(call, R.id.tv_phone_type));
        Vibrator vib = (Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vib).isVibrating());
        // While the first call rings, the next repeat is already scheduled 20 seconds ahead.
        assertEquals(20000, alarmIn(), 2000);
        // Answering shows the in-call panel and stops vibration; each press of the hands-free
        // button switches between speaker and earpiece.
        click(call.findViewById(R.id.iv_ok));
        assertEquals(View.VISIBLE, call.findViewById(R.id.lin_answer).getVisibility());
        assertFalse(shadowOf(vib).isVibrating());
        click(call, R.id.tv_mianti);
        assertEquals(PlayerManager.MODE_SPEAKER, PlayerManager.getManager().getCurrentMode());
        click(call, R.id.tv_mianti);
        assertEquals(PlayerManager.MODE_EARPIECE, PlayerManager.getManager().getCurrentMode());
        // Thirty seconds of looper time must not end an answered call; only the hang-up button
        // does.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(call.isFinishing());
        click(call, R.id.iv_answer_close);
        assertTrue(call.isFinishing());
        Incoming_Activity again = ring();
        // After the second ring no alarm remains and the task is inactive, and an unanswered call
        // closes itself within 30 seconds.
        assertNull(shadowOf(alarms()).peekNextScheduledAlarm());
        assertFalse(inTask());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(again.isFinishing());
    }

    @Test
    public void j16ShortcutOpensNewestTask() throws Exception {
        // Two tasks are saved in this order; the shortcut must open the second one.
        for (String name : new String[]{"旧", "新"}) {
            IncomingTaskBean b = new IncomingTaskBean();
            b.setUserName(name);
            b.setCreateTime(name);
            db().save(b);
        }
        signIn(0);
        click(start(MainActivity.class), R.id.tv_create_shortcut);
        // The create-shortcut button pins a shortcut. Its intent opens the call screen directly,
        // and refusing the call closes it.
        ShortcutInfo s = app().getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0);
        assertEquals("电启动", s.getShortLabel());
        Incoming_Activity call = start(Incoming_Activity.class, s.getIntent());
        assertEquals("新", text(call, R.id.tv_show_phone));
        click(call.findViewById(R.id.iv_refuse));
        assertTrue(call.isFinishing());
    }

    @Test
    public void j17PermissionHelp() throws Exception {
        signIn(0);
        MainActivity m = start(MainActivity.class);
        // On first start, MainActivity asks to ignore battery optimizations and shows the
        // permission alert, whose positive button opens the app details settings.
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(m).getNextStartedActivityForResult().intent.getAction());
        AAMyAlertDialog alert = (AAMyAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("权限提示", alert.tv_title.getText().toString());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened(alert.btn_ok).getAction());
        // A second MainActivity start must not show another alert.
        start(MainActivity.class);
        assertSame(alert, ShadowDialog.getLatestDialog());
        Intent help = opened(m.findViewById(R.id.tv_check_per));
        // The help screen shows the battery state and links each row to its settings action. Once
        // the power manager allows the app, a new help screen reads 已允许.
        Permission_Setting_Activity p = start(Permission_Setting_Activity.class, help);
        assertEquals("未允许", text(p, R.id.tv_battery_state));
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, act(p, R.id.rel_app_detail));
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, act(p, R.id.rel_notification));
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, act(p, R.id.rel_battery));
        shadowOf(app().getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app().getPackageName(), true);
        assertEquals("已允许", text(start(Permission_Setting_Activity.class, help), R.id.tv_battery_state));
    }

    static String shape(View v) {
        // Writes a view tree as class name plus id, with children in parentheses, so two trees
        // compare equal only when their structure and ids match.
        StringBuilder b = new StringBuilder(v.getClass().getSimpleName() + v.getId());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            b.append('(').append(shape(((ViewGroup) v).getChildAt(i))).append(')');
        }
        return b.toString();
    }

    @Test
    public void eachSkinShowsItsLayout() throws Exception {
        // Skin names are paired in order with layout suffixes. Each saved task opens the call
        // screen by createTime, its inflated skin must equal activity_incoming_ plus the suffix,
        // and all eight structures must differ.
        String[] skins = {"小米", "华为", "苹果", "vivo", "oppo", "联想", "酷派", "三星"};
        String[] layouts = {"mi", "huawei", "iphone", "vivo", "oppo", "lenovo", "coolpad", "samsung"};
        Set<String> seen = new HashSet<>();
        for (int i = 0; i < skins.length; i++) {
            IncomingTaskBean b = new IncomingTaskBean();
            b.setSkinType(skins[i]);
            b.setCreateTime(skins[i]);
            db().save(b);
            Incoming_Activity call = start(Incoming_Activity.class, new Intent(app(), Incoming_Activity.class).putExtra("createTime", skins[i]));
            String got = shape(((ViewGroup) call.findViewById(R.id.lin_container)).getChildAt(0));
            int layout = call.getResources().getIdentifier("activity_incoming_" + layouts[i], "layout", call.getPackageName());
            assertEquals(skins[i], shape(View.inflate(call, layout, null)), got);
            seen.add(got);
        }
        assertEquals(8, seen.size());
    }

    static void refresh(IncomingTaskBean b) throws Exception {
        // Saves the bean, sends the main screen's refresh broadcast with the phone fragment's
        // refresh action, and runs the posted work.
        db().saveOrUpdate(b);
        app().sendBroadcast(new Intent(MainActivity.Refresh_Main_Fragment).putExtra("action", Main_Xndh_Fragment1.Main_Xndh_Fragment_Refresh));
        idle();
    }

    static void assertLeft(int secs, MainActivity m) {
        // left is the fragment's delayTime minus 1 and must be within one second of the expected
        // value.
        int left = (int) ReflectionHelpers.getField(ReflectionHelpers.getField(m, "phoneFragment"), "delayTime") - 1;
        assertTrue(left + " left", Math.abs(left - secs) <= 1);
    }

    static String ago(int secs) {
        // Formats a moment secs seconds in the past with the yyyy-MM-dd HH:mm:ss pattern given to
        // createTime and lastExecuteTime.
        return AADate.getStrFroDate("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis() - secs * 1000L);
    }

    @Test
    public void countdownBeforeFirstRunAndFoldedAfterRepeat() throws Exception {
        signIn(0);
        MainActivity m = start(MainActivity.class);
        IncomingTaskBean b = new IncomingTaskBean();
        // Created 10 seconds ago with a 40-second delay and not yet run, so 40 minus 10 leaves 30
        // seconds.
        b.setCreateTime(ago(10));
        b.setDelayTime(40);
        b.setInTask(true);
        db().saveBindingId(b);
        SpUtils.setTaskBean(app(), b);
        refresh(b);
        assertLeft(30, m);
        // One run 250 seconds ago with a 60-second interval. The expected 50 seconds matches the
        // elapsed time folded by the interval: 250 mod 60 is 10, and 60 minus 10 is 50.
        b.setRepeatOpen(true);
        b.setRepeatCount(2);
        b.setRepeatInterval(60);
        b.setExecuteCount(1);
        b.setLastExecuteTime(ago(250));
        refresh(b);
        assertLeft(50, m);
        // With 2 repeats plus the first run, one execution leaves 2 runs, matching the label.
        assertEquals("后启动,剩余执行次数2", text(m, R.id.tv_end_show));
        // An execute count of 3 uses up all 1 + 2 runs, so the countdown is hidden and the button
        // shows its start text.
        b.setExecuteCount(3);
        refresh(b);
        assertEquals(View.GONE, m.findViewById(R.id.mchronometer_phone).getVisibility());
        assertEquals("开始模拟", text(m, R.id.btn_start_phone));
    }
}
