/*
 * Robolectric tests that drive the app's launch path and account screens. They cover
 * Loading_Activity routing through notice, guide, splash ad, login or main screen, then phone, QQ
 * and WeChat sign-in, the agreement page, logging out, and the version check with its download.
 * Each test starts activities with start from AppTestBase, runs the paused main looper with idle,
 * and reads the next started activity or service from Robolectric shadows. It polls with waitFor
 * where work finishes off the main thread. Values written through SpUtils carry state from one
 * launch to the next inside a test, so the order of launches matters, and backend supplies the
 * codes and settings the app fetches.
 */
package com.brivivan.wzldth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivivan.wzldth.activity.Ad_Service;
import com.brivivan.wzldth.activity.Ads_Activity;
import com.brivivan.wzldth.activity.AlertActivity;
import com.brivivan.wzldth.activity.AppUpdateService;
import com.brivivan.wzldth.activity.Guide_Activity;
import com.brivivan.wzldth.activity.Instructions;
import com.brivivan.wzldth.activity.Instructions_Activity;
import com.brivivan.wzldth.activity.Loading_Activity;
import com.brivivan.wzldth.activity.Login_Activity;
import com.brivivan.wzldth.activity.Login_Phone_Activity;
import com.brivivan.wzldth.activity.MainActivity;
import com.brivivan.wzldth.activity.User_Info_Activity;
import com.brivivan.wzldth.bean.UserInfo;
import com.brivivan.wzldth.dialog.AAMyAlertDialog;
import com.brivivan.wzldth.utils.AADate;
import com.brivivan.wzldth.utils.SpKey;
import com.brivivan.wzldth.utils.SpUtils;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

public class LaunchAndAccountTest extends AppTestBase {
    /**
     * Pattern used to write backdated AdsShowTime values, so the stored times are exact to the
     * second.
     */
    private static final String FMT = "yyyy-MM-dd HH:mm:ss";

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void idle(long ms) {
        // idleFor advances the simulated clock and runs every main-looper task due within ms, so
        // delayed posts such as the splash timer or the SMS countdown fire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String started(Activity a) {
        // getNextStartedActivity pops the intent from the shadow's queue, so each call consumes
        // one start. A second call returns the following start or null, and tests assert on that
        // null when nothing was opened.
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    /** xUtils drops a click that comes within 300 ms of the one before. */
    private static void click(Activity a, int id) throws InterruptedException {
        // This sleep is real wall time, just over the 300 ms window, so every click costs about a
        // third of a second; idle would not help because it only moves the looper clock.
        Thread.sleep(310);
        a.findViewById(id).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static Loading_Activity launch() {
        Loading_Activity loading = start(Loading_Activity.class);
        // Gives the loading screen 200 ms of looper time to run what it posted before the caller
        // reads which screen it started.
        idle(200);
        return loading;
    }

    private static <S extends Service> S runService(Class<S> cls, Intent intent) throws Exception {
        // Creates the service and delivers one start command with flags 0 and startId 1. It then
        // waits until the service calls stopSelf, which marks its work, possibly on another
        // thread, as done.
        final S service = Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        return service;
    }

    private static Intent nextService(Class<?> cls) {
        Intent i;
        // Drains the application's started-service queue, discarding intents for other services,
        // until one matches or the queue is empty. Because it consumes entries, a second lookup
        // for the same class only finds a later start.
        while ((i = shadowOf(app()).getNextStartedService()) != null) {
            if (i.getComponent().getClassName().equals(cls.getName())) {
                return i;
            }
        }
        return null;
    }

    private static void notFirstRun(boolean ads) {
        // isFirst "1" makes launches skip the notice. App_Version 1 marks the guide as seen for
        // the current package version, as guideOncePerVersion shows by bumping versionCode to 2.
        // AdsInfo with indexAdDisplay "1" and a URL enables the splash ad, while "0" disables it.
        SpUtils.setStr(app(), "isFirst", "1");
        SpUtils.setInt(app(), SpKey.App_Version, 1);
        SpUtils.setStr(app(), SpKey.AdsInfo, ads ? "{\"indexAdDisplay\":\"1\",\"indexAdUrl\":\"http://api.backend.example/api/html/adIndex.do\"}" : "{\"indexAdDisplay\":\"0\"}");
    }

    /** J1: notice, guide, splash ad (settings fetched by Ad_Service), login. */
    @Test
    public void launchShowsNoticeGuideAdThenLogin() throws Exception {
        // Prefs are empty here, so this launch is treated as the first one.
        Loading_Activity loading = launch();
        Intent alertIntent = shadowOf(loading).getNextStartedActivity();
        assertEquals(AlertActivity.class.getName(), alertIntent.getComponent().getClassName());
        // The launch started Ad_Service. Running it stores the fetched ad settings that the second
        // launch below needs in order to show the splash ad.
        runService(Ad_Service.class, nextService(Ad_Service.class));
        assertEquals("1", SpUtils.getAdsInfo(app()).indexAdDisplay);
        AlertActivity alert = start(AlertActivity.class, alertIntent);
        click(alert, R.id.btn_agree);
        assertEquals(Activity.RESULT_OK, shadowOf(alert).getResultCode());
        // The result set by AlertActivity is not delivered back on its own, so the test hands it
        // to the loading screen.
        shadowOf(loading).receiveResult(alertIntent, Activity.RESULT_OK, null);
        idle(200);
        assertEquals(Guide_Activity.class.getName(), started(loading));
        assertTrue(loading.isFinishing());
        Guide_Activity guide = start(Guide_Activity.class);
        click(guide, R.id.tv_skip);
        assertEquals(Login_Activity.class.getName(), started(guide));

        // Second launch: the notice is agreed and the guide is done, and Ad_Service enabled the
        // ad, so the splash ad opens instead of login.
        loading = launch();
        assertEquals(Ads_Activity.class.getName(), started(loading));
        Ads_Activity ads = start(Ads_Activity.class);
        // 3000 ms lets the splash timer fire; nobody is signed in, so it moves on to login and
        // finishes.
        idle(3000);
        assertEquals(Login_Activity.class.getName(), started(ads));
        assertTrue(ads.isFinishing());
    }

    /** Refusing the notice closes the app and asks again next time; once agreed it is not asked. */
    @Test
    public void noticeOnFirstStartOnly() throws Exception {
        Loading_Activity loading = launch();
        Intent alertIntent = shadowOf(loading).getNextStartedActivity();
        AlertActivity alert = start(AlertActivity.class, alertIntent);
        click(alert, R.id.btn_refuse);
        // Refusing returns result code 10, and on that code the loading screen finishes without
        // starting anything.
        assertEquals(10, shadowOf(alert).getResultCode());
        shadowOf(loading).receiveResult(alertIntent, 10, null);
        idle(200);
        assertTrue(loading.isFinishing());
        assertNull(started(loading));

        // Refusal stored nothing, so the notice is asked again. Agreeing routes to the guide, and
        // a third launch skips the notice but still shows the guide, since the guide was never
        // completed.
        loading = launch();
        alertIntent = shadowOf(loading).getNextStartedActivity();
        assertEquals(AlertActivity.class.getName(), alertIntent.getComponent().getClassName());
        shadowOf(loading).receiveResult(alertIntent, Activity.RESULT_OK, null);
        idle(200);
        assertEquals(Guide_Activity.class.getName(), started(loading));
        assertEquals(Guide_Activity.class.getName(), started(launch()));
    }

    /** The guide shows once per version: not again after it ran, again after an upgrade. */
    @Test
    public void guideOncePerVersion() throws Exception {
        notFirstRun(false);
        // A stored version of 0 is below the package's, so the guide must show.
        SpUtils.setInt(app(), SpKey.App_Version, 0);
        assertEquals(Guide_Activity.class.getName(), started(launch()));
        Guide_Activity guide = start(Guide_Activity.class);
        ((android.support.v4.view.ViewPager) guide.findViewById(R.id.vp_guide)).setCurrentItem(2);
        click(guide, R.id.btn_experience);
        assertEquals(Login_Activity.class.getName(), started(guide));
        assertEquals(Login_Activity.class.getName(), started(launch()));

        // Raises the installed versionCode above the stored 1, which counts as an upgrade and
        // brings the guide back.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionCode = 2;
        assertEquals(Guide_Activity.class.getName(), started(launch()));
    }

    /** Ad off, ad on, ten minutes between two splash ads; signed in goes to the main screen. */
    @Test
    public void splashAdRulesAndSignedIn() throws Exception {
        // Stores a signed-in user, so launches end on the main screen rather than login.
        signIn(0);
        notFirstRun(false);
        assertEquals(MainActivity.class.getName(), started(launch()));
        notFirstRun(true);
        assertEquals(Ads_Activity.class.getName(), started(launch()));
        Ads_Activity ads = start(Ads_Activity.class);
        // Tapping the ad opens the info page with the ad URL in bundleData and then continues to
        // the main screen.
        click(ads, R.id.iv_index_ads);
        Intent page = shadowOf(ads).getNextStartedActivity();
        assertEquals(Instructions_Activity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://api.backend.example/api/html/adIndex.do", page.getStringExtra("bundleData"));
        assertEquals(MainActivity.class.getName(), started(ads));

        // The ad was just shown, so a relaunch within ten minutes skips it.
        assertEquals(MainActivity.class.getName(), started(launch()));
        // 9 × 60000 + 30000 = 570000 ms, which is 9 min 30 s ago and still inside the ten-minute
        // gap. The next value, 630000 ms or 10 min 30 s, is past it, so the ad shows again.
        SpUtils.setStr(app(), SpKey.AdsShowTime, AADate.getStrFroDate(FMT, System.currentTimeMillis() - 9 * 60000 - 30000));
        assertEquals(MainActivity.class.getName(), started(launch()));
        SpUtils.setStr(app(), SpKey.AdsShowTime, AADate.getStrFroDate(FMT, System.currentTimeMillis() - 10 * 60000 - 30000));
        assertEquals(Ads_Activity.class.getName(), started(launch()));
    }

    private Login_Phone_Activity phoneScreen(Login_Activity login) throws Exception {
        click(login, R.id.tv_login_phone);
        // The intent captured from the login screen is passed to start, so the phone screen
        // receives exactly what login sent.
        return start(Login_Phone_Activity.class, shadowOf(login).getNextStartedActivity());
    }

    private void fetchPicture(Login_Phone_Activity p, int id, String phone) throws Exception {
        ImageView iv = p.findViewById(R.id.iv_yzm);
        // The previous drawable is kept so the wait below only ends when a new image has replaced
        // it, not when the old one is still there.
        Object old = iv.getDrawable();
        // Typing the number triggers the first picture load; any other id is clicked, as with the
        // refresh link.
        if (id == R.id.et_phone) {
            type(p, R.id.et_phone, phone);
        } else {
            click(p, id);
        }
        waitFor(() -> iv.getDrawable() != null && iv.getDrawable() != old);
        // Types the correct picture code that backend issued for this number.
        type(p, R.id.et_img_code, backend.picCode(phone));
    }

    /** J2: picture code (and refresh), SMS code with countdown, login stores the user and opens main. */
    @Test
    public void phoneLogin() throws Exception {
        String phone = "13510000001";
        Login_Activity login = start(Login_Activity.class);
        Login_Phone_Activity p = phoneScreen(login);
        fetchPicture(p, R.id.et_phone, phone);
        fetchPicture(p, R.id.tv_refresh_yzm, phone);
        click(p, R.id.tv_hqyzm);
        // Waits for both the issued SMS code and the disabled button, which together show the
        // request succeeded and the countdown began.
        waitFor(() -> backend.smsCode(phone) != null && !p.findViewById(R.id.tv_hqyzm).isEnabled());
        type(p, R.id.et_sms_code, backend.smsCode(phone));
        click(p, R.id.btn_login);
        waitFor(() -> p.isFinishing());
        UserInfo user = new Gson().fromJson(SpUtils.getStr(app(), SpKey.UserInfo), UserInfo.class);
        assertEquals(phone, user.telphone);
        assertEquals(MainActivity.class.getName(), started(p));
        // A successful login also finishes the login screen behind the phone screen.
        assertTrue(login.isFinishing());
    }

    /** Empty number or code refused unsent; wrong picture / SMS code refused; the 60 s countdown. */
    @Test
    public void phoneLoginRefusalsAndCountdown() throws Exception {
        String phone = "13600000002";
        Login_Phone_Activity p = phoneScreen(start(Login_Activity.class));
        click(p, R.id.tv_refresh_yzm);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        // The SMS request and the login with a code but no number both end with the number prompt
        // as the latest toast.
        click(p, R.id.tv_hqyzm);
        type(p, R.id.et_sms_code, "123456");
        click(p, R.id.btn_login);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(p, R.id.et_sms_code, "");
        ((EditText) p.findViewById(R.id.et_phone)).setText(phone.substring(0, 10));
        click(p, R.id.btn_login);
        assertEquals("请输入短信验证码", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        fetchPicture(p, R.id.et_phone, phone);
        String right = backend.picCode(phone);
        // Picks a code guaranteed to differ from the right one.
        type(p, R.id.et_img_code, right.equals("0000") ? "1111" : "0000");
        click(p, R.id.tv_hqyzm);
        waitFor(() -> "图形验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong picture code gets no SMS code issued and leaves the button enabled.
        assertNull(backend.smsCode(phone));
        assertTrue(p.findViewById(R.id.tv_hqyzm).isEnabled());

        type(p, R.id.et_img_code, right);
        click(p, R.id.tv_hqyzm);
        waitFor(() -> !p.findViewById(R.id.tv_hqyzm).isEnabled());
        assertTrue(text(p, R.id.tv_hqyzm).endsWith("秒后重新获取"));
        // After 59 s the countdown is still running, and at 60 s the button is enabled again with
        // its original label.
        idle(59000);
        assertFalse(p.findViewById(R.id.tv_hqyzm).isEnabled());
        idle(1000);
        assertTrue(p.findViewById(R.id.tv_hqyzm).isEnabled());
        assertEquals("获取验证码", text(p, R.id.tv_hqyzm));

        // A wrong SMS code is chosen the same way, guaranteed to differ from the issued one.
        type(p, R.id.et_sms_code, backend.smsCode(phone).equals("000000") ? "111111" : "000000");
        click(p, R.id.btn_login);
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The wrong code leaves nobody signed in and keeps the phone screen open.
        assertFalse(SpUtils.isLogin(app()));
        assertFalse(p.isFinishing());
    }

    /** J3: QQ and WeChat sign-in through the stand-in, user stored, main opened. */
    @Test
    public void qqAndWechatLogin() throws Exception {
        int[] buttons = {R.id.lin_qq_login, R.id.lin_wx_login};
        for (int id : buttons) {
            // Clears the stored user, so each round reads only the user its own sign-in stored.
            SpUtils.setStr(app(), SpKey.UserInfo, "");
            Login_Activity login = start(Login_Activity.class);
            click(login, id);
            waitFor(() -> login.isFinishing());
            assertEquals(MainActivity.class.getName(), started(login));
            UserInfo user = new Gson().fromJson(SpUtils.getStr(app(), SpKey.UserInfo), UserInfo.class);
            assertTrue(user.id > 0);
            // The nickname field checked depends on which button was pressed.
            String name = id == R.id.lin_qq_login ? user.qqNickname : user.wechartNickname;
            assertTrue(name, name.startsWith(id == R.id.lin_qq_login ? "QQ用户" : "微信用户"));
        }
    }

    /** J4: the service agreement from the login screen, titled, on its URL; the help page's too. */
    @Test
    public void infoPage() throws Exception {
        Login_Activity login = start(Login_Activity.class);
        click(login, R.id.tv_xieyi);
        Instructions_Activity page = start(Instructions_Activity.class, shadowOf(login).getNextStartedActivity());
        assertEquals("虚拟电话服务协议", text(page, R.id.app_title_text));
        WebView web = page.findViewById(R.id.webView);
        assertEquals("http://call.service.example/api/html/exemptDesrcHtml.do", shadowOf(web).getLastLoadedUrl());
        // The help page, given only a title extra, loads the same URL as the agreement page.
        Instructions help = start(Instructions.class, new Intent(app(), Instructions.class).putExtra("title", "服务协议和隐私政策"));
        assertEquals("http://call.service.example/api/html/exemptDesrcHtml.do",
                shadowOf((WebView) help.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /** J5: log out clears the user and opens the login screen as a new task. */
    @Test
    public void logOut() throws Exception {
        signIn(0);
        User_Info_Activity user = start(User_Info_Activity.class);
        click(user, R.id.btn_login_out);
        assertFalse(SpUtils.isLogin(app()));
        assertEquals("", SpUtils.getUserId(app()));
        Intent next = shadowOf(user).getNextStartedActivity();
        assertEquals(Login_Activity.class.getName(), next.getComponent().getClassName());
        // Both flags together start the login screen in a fresh task with the old screens cleared.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    private AAMyAlertDialog checkVersion() throws Exception {
        runService(AppUpdateService.class, nextService(AppUpdateService.class));
        // Idling for zero ms runs the tasks already due, so the dialog posted by the service can
        // appear.
        idle(0);
        Dialog d = ShadowDialog.getLatestDialog();
        // getLatestDialog may return an older dialog, so only a showing AAMyAlertDialog counts as
        // an offer, and anything else gives null.
        return d instanceof AAMyAlertDialog && d.isShowing() ? (AAMyAlertDialog) d : null;
    }

    /** J6: main screen checks the version, newer one offered (ignorable), update downloads it. */
    @Test
    public void versionCheckOffersUpdateAndDownloads() throws Exception {
        signIn(0);
        MainActivity main = start(MainActivity.class);
        AAMyAlertDialog dialog = checkVersion();
        assertNotNull(dialog);
        assertEquals("忽略", dialog.btn_cancle.getText().toString());
        assertEquals(View.VISIBLE, dialog.btn_cancle.getVisibility());
        // Accepting dismisses the dialog and starts AppUpdateService again, this time carrying the
        // download URL.
        dialog.btn_ok.performClick();
        assertFalse(dialog.isShowing());
        Intent download = nextService(AppUpdateService.class);
        assertEquals("http://api.backend.example/download/app.apk", download.getStringExtra("updateurl"));
        // This second run downloads the file into the app's external files directory as app.apk.
        runService(AppUpdateService.class, download);
        assertEquals("下载完成", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(app().getExternalFilesDir(null), "app.apk").length() > 0);
    }

    /** Forced update cannot be ignored or backed out of; the same version offers nothing. */
    @Test
    public void forcedUpdateAndSameVersion() throws Exception {
        signIn(0);
        // finally resets both backend settings even when an assertion fails.
        try {
            backend.setSetting("version.compel", "true");
            start(MainActivity.class);
            AAMyAlertDialog dialog = checkVersion();
            assertEquals(View.GONE, dialog.btn_cancle.getVisibility());
            // A full back press, key down then up, does not close a forced dialog.
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertTrue(dialog.isShowing());
            // Dismissed by hand so checkVersion below, which may still see this dialog as the
            // latest, finds it not showing and returns null unless a new offer appears.
            dialog.dismiss();

            // Version 1 on the backend is not newer than the app, so no offer is expected.
            backend.setSetting("version.versionCode", "1");
            start(MainActivity.class);
            assertNull(checkVersion());
        } finally {
            backend.setSetting("version.compel", "false");
            backend.setSetting("version.versionCode", "2");
        }
    }
}
