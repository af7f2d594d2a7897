/*
 * Checks the user-centre screens against a backend reached over HTTP: profile display, nickname
 * and avatar editing, feedback, the call and SMS history, and the pay screen. login creates a
 * fresh phone user through the backend's code steps and stores it in preferences as UserInfo. api
 * posts forms and returns the JSON data member, so tests can change or read the backend directly
 * and compare the result with the screens. Clicks on views wired by xUtils go through tap, and
 * asynchronous results are awaited with waitFor.
 */
package com.brivivan.wzldth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivivan.wzldth.activity.History_List_Activity;
import com.brivivan.wzldth.activity.Ld_History_Detail_Activity;
import com.brivivan.wzldth.activity.Ld_History_Sms_Detail_Activity;
import com.brivivan.wzldth.activity.MainActivity;
import com.brivivan.wzldth.activity.Nick_Edit_Activity;
import com.brivivan.wzldth.activity.Pay_Activity;
import com.brivivan.wzldth.activity.Question_Activity;
import com.brivivan.wzldth.activity.User_Info_Activity;
import com.brivivan.wzldth.activity.User_Info_Edit_Activity;
import com.brivivan.wzldth.bean.HistoryItemBean;
import com.brivivan.wzldth.db.IncomingTaskBean;
import com.brivivan.wzldth.db.SmsTaskBean;
import com.brivivan.wzldth.dialog.AAMyAlertDialog;
import com.brivivan.wzldth.utils.DbConfig;
import com.brivivan.wzldth.utils.SpUtils;
import com.brivivan.wzldth.view.TitleBar;
import com.brivivan.wzldth.wxapi.WXPayEntryActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.yalantis.ucrop.UCrop;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xutils.DbManager;
import org.xutils.x;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

public class UserCentreTest extends AppTestBase {
    /**
     * Base of the picture addresses served by the test backend. The expected avatar addresses are
     * built from it.
     */
    private static final String PIC = "http://api.backend.example/pic/";

    /** J23: the signed-in user's name, phone and VIP mark, fetched again on return. */
    @Test
    public void profileShowsUserAndRefreshesOnReturn() throws Exception {
        JsonObject user = login();
        ActivityController<User_Info_Activity> c = Robolectric.buildActivity(User_Info_Activity.class).setup();
        assertEquals("暂无昵称", text(c.get(), R.id.tv_name));
        assertEquals(user.get("telphone").getAsString(), text(c.get(), R.id.tv_phone));
        assertEquals(View.GONE, c.get().findViewById(R.id.iv_vip).getVisibility());
        // Renames the user at the backend while the screen stays as it is. Only the lifecycle pass
        // below can bring the new name in.
        api("user/updateNickName.do", "uid", user.get("id").getAsString(), "nickName", "大名");
        // Restarting the activity triggers the fetch that the test expects on return. The name
        // arrives asynchronously, hence the waitFor.
        c.pause().stop().restart().start().resume();
        waitFor(() -> "大名".equals(text(c.get(), R.id.tv_name)));
    }

    /** Profile and edit screens: name > WeChat > QQ > 暂无昵称; avatar headpic > WeChat > QQ. */
    @Test
    public void nameAndAvatarPrecedence() throws Exception {
        // Each case holds the stored UserInfo JSON, the expected name, and the expected avatar
        // file, or null to skip the avatar check. The last case shows name winning over both
        // nicknames, and headpic, itself a JSON string holding fileSrc, winning over the wechart
        // picture.
        String[][] cases = {
                {"{}", "暂无昵称", null},
                {"{qqNickname:'Q',figureurlQq1:'" + PIC + "qq.png'}", "Q", "qq"},
                {"{qqNickname:'Q',wechartNickname:'W',figureurlQq1:'" + PIC + "qq.png',wechartHeadimgurl:'"
                        + PIC + "wx.png'}", "W", "wx"},
                {"{qqNickname:'Q',wechartNickname:'W',name:'N',wechartHeadimgurl:'" + PIC
                        + "wx.png',headpic:\"{fileSrc:'" + PIC + "head.png'}\"}", "N", "head"}};
        // Both screens are checked against the same four cases, eight launches in all.
        for (Class<? extends Activity> cls : new Class[]{User_Info_Activity.class, User_Info_Edit_Activity.class}) {
            for (String[] k : cases) {
                SpUtils.setStr(RuntimeEnvironment.getApplication(), "UserInfo", k[0]);
                Activity a = start(cls);
                assertEquals(k[1], text(a, R.id.tv_name));
                if (k[2] != null) {
                    assertEquals(PIC + k[2] + ".png", shownUrl(a.findViewById(R.id.iv_avatar)));
                }
            }
        }
    }

    /** J24: Nick_Edit saves at the backend and hands the name back; an empty one is refused. */
    @Test
    public void nicknameSavedAndEmptyRefused() throws Exception {
        JsonObject user = login();
        User_Info_Edit_Activity edit = start(User_Info_Edit_Activity.class);
        tap(edit.findViewById(R.id.rel_change_nick));
        Intent toNick = shadowOf(edit).getNextStartedActivity();
        Nick_Edit_Activity nick = start(Nick_Edit_Activity.class, toNick);
        View save = ((TitleBar) nick.findViewById(R.id.title_bar)).getAction();
        // The first save has no name, so it must be refused with a toast and the screen must stay
        // open.
        save.performClick();
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        assertFalse(nick.isFinishing());
        ((EditText) nick.findViewById(R.id.et_name)).setText("新昵称");
        save.performClick();
        // The save goes to the backend first, so the test waits for the screen to finish rather
        // than checking at once.
        waitFor(nick::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(nick).getResultCode());
        // The OK result is handed back to the edit screen, which shows the new name. The backend
        // copy is then fetched to confirm the name was saved there.
        shadowOf(edit).receiveResult(toNick, Activity.RESULT_OK, null);
        assertEquals("新昵称", text(edit, R.id.tv_name));
        assertEquals("新昵称", fetch(user).get("name").getAsString());
    }

    /** J25: gallery pick, uCrop result (request 69), upload, shown here and on the profile. */
    @Test
    public void avatarPickedCroppedUploadedAndShown() throws Exception {
        JsonObject user = login();
        ActivityController<User_Info_Activity> profile = Robolectric.buildActivity(User_Info_Activity.class).setup();
        tap(profile.get().findViewById(R.id.iv_edit));
        User_Info_Edit_Activity edit = start(User_Info_Edit_Activity.class,
                shadowOf(profile.get()).getNextStartedActivity());
        tap(edit.findViewById(R.id.rel_change_avatar));
        // The photo-source dialog appears only after the tap, so the test waits for it before
        // pressing the album entry.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_choose_album).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = new File(edit.getCacheDir(), "picked.png");
        // Fills the picked file with a picture from the backend, so the app has real image bytes
        // to crop and upload.
        Files.write(picked.toPath(), get(PIC + "picked.png"));
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(edit).getNextStartedActivity();
        // The crop request must carry the picked file as its input. Its output URI is where uCrop
        // would write the cropped image.
        assertEquals(Uri.fromFile(picked), crop.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        Uri out = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // Copying the picked file to the output path does the crop's work, so the result points at
        // a file that exists.
        Files.copy(picked.toPath(), new File(out.getPath()).toPath());
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // The edit screen shows the local cropped file by its path, not the uploaded copy.
        assertEquals(out.getPath(), shownUrl(edit.findViewById(R.id.iv_avatar)));
        String headpic = fetch(user).get("headpic").getAsString();
        // headpic is stored as a JSON string whose fileSrc is the uploaded picture's address.
        // Preferences must hold exactly the same string as the backend.
        String src = new Gson().fromJson(headpic, JsonObject.class).get("fileSrc").getAsString();
        assertEquals(headpic, SpUtils.getUserInfo(edit).headpic);
        edit.finish();
        // Back on the profile, the refreshed user brings headpic, and the avatar shows the remote
        // fileSrc.
        profile.pause().stop().restart().start().resume();
        waitFor(() -> SpUtils.getUserInfo(profile.get()).headpic != null);
        assertEquals(src, shownUrl(profile.get().findViewById(R.id.iv_avatar)));
    }

    /** J26: feedback sent and confirmed; empty text refused before any request. */
    @Test
    public void feedbackSentAndEmptyRefused() throws Exception {
        login();
        Question_Activity q = start(Question_Activity.class);
        View send = ((TitleBar) q.findViewById(R.id.title_bar)).getAction();
        send.performClick();
        assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast());
        // The absence of any dialog shows that the empty text was refused before a request was
        // made.
        assertEquals(null, ShadowDialog.getLatestDialog());
        ((EditText) q.findViewById(R.id.et_content)).setText("来电铃声太小");
        send.performClick();
        waitFor(() -> "反馈成功".equals(alertText()));
        ((AAMyAlertDialog) ShadowDialog.getLatestDialog()).btn_ok.performClick();
        assertTrue(q.isFinishing());
    }

    /** J27: calls and SMS newest first, deleted one by one from list and database, then the empty view. */
    @Test
    public void historyNewestFirstDeleteAndEmptyView() throws Exception {
        // Two days, with the calls at 10:00 and the SMS at 09:00, so newest first interleaves
        // call, SMS, call, SMS.
        saveTasks("2024-01-01 10:00:00", "2024-01-02 10:00:00");
        History_List_Activity h = start(History_List_Activity.class);
        RecyclerView list = h.findViewById(R.id.lv_list);
        List<HistoryItemBean> data = ((BaseQuickAdapter<HistoryItemBean, ?>) list.getAdapter()).getData();
        String[] order = {"来电2024-01-02 10", "短信2024-01-02 09", "来电2024-01-01 10", "短信2024-01-01 09"};
        assertEquals(order.length, data.size());
        for (int i = 0; i < order.length; i++) {
            // Joins the type with the first 13 characters of createTime, for example 来电 followed
            // by 2024-01-02 10, which pins down both the kind and the hour.
            assertEquals(order[i], data.get(i).type + data.get(i).createTime.substring(0, 13));
        }
        // a call and an SMS row without an avatar, bound to a view that still shows another one
        for (int i = 0; i < 2; i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(row(list, i));
            ImageView avatar = holder.itemView.findViewById(R.id.iv_avatar);
            // The assertNotSame below proves that the rebind of position i on this holder replaced
            // this drawable even though the row has no avatar.
            ColorDrawable stale = new ColorDrawable();
            avatar.setImageDrawable(stale);
            ((RecyclerView.Adapter) list.getAdapter()).onBindViewHolder(holder, i);
            assertNotSame(stale, avatar.getDrawable());
        }
        // Deletes the top row each time and confirms. The list shrinks by one per round, from 4
        // down to 0.
        for (int left = order.length; left > 0; left--) {
            row(list, 0).findViewById(R.id.btn_delete).performClick();
            ((AAMyAlertDialog) ShadowDialog.getLatestDialog()).btn_ok.performClick();
            assertEquals(left - 1, data.size());
        }
        DbManager db = x.getDb(DbConfig.getDaoConfig());
        assertEquals(0, db.selector(IncomingTaskBean.class).count() + db.selector(SmsTaskBean.class).count());
        RecyclerView empty = start(History_List_Activity.class).findViewById(R.id.lv_list);
        // With no data, the adapter reports a single item, the empty view, whose first child's
        // first text is 暂无记录.
        assertEquals(1, empty.getAdapter().getItemCount());
        ViewGroup nodata = (ViewGroup) ((ViewGroup) row(empty, 0)).getChildAt(0);
        assertEquals("暂无记录", ((TextView) nodata.getChildAt(0)).getText().toString());
    }

    /** J27: a detail used again becomes the current task and the main screen's matching tab shows it. */
    @Test
    public void historyUseAgainRefreshesTheRightTab() throws Exception {
        login();
        saveTasks("2024-01-01 10:00:00");
        MainActivity main = start(MainActivity.class);
        History_List_Activity h = start(History_List_Activity.class);
        RecyclerView list = h.findViewById(R.id.lv_list);
        // With a single saveTasks time, row 0 is the call at 10:00 and row 1 is the SMS at 09:00.
        row(list, 0).findViewById(R.id.tv_detail).performClick();
        Ld_History_Detail_Activity call = start(Ld_History_Detail_Activity.class, shadowOf(h).getNextStartedActivity());
        assertEquals("来电人1", text(call, R.id.tv_ldr));
        // Using the call again is expected to close both the detail and the history screens and to
        // refresh MainActivity's call tab, which the test waits for.
        tap(call.findViewById(R.id.btn_start_phone));
        waitFor(() -> "来电人1".equals(text(main, R.id.tv_ldr)));
        assertTrue(h.isFinishing() && call.isFinishing());
        h = start(History_List_Activity.class);
        list = h.findViewById(R.id.lv_list);
        row(list, 1).findViewById(R.id.tv_detail).performClick();
        Ld_History_Sms_Detail_Activity sms = start(Ld_History_Sms_Detail_Activity.class, shadowOf(h).getNextStartedActivity());
        assertEquals("发信人1", text(sms, R.id.tv_sms_ldr));
        tap(sms.findViewById(R.id.btn_start_sms));
        waitFor(() -> "发信人1".equals(text(main, R.id.tv_sms_ldr)));
        assertEquals("发信人1", SpUtils.getSmsTaskBean(main).getUserName());
    }

    /** J28: price and subject from the backend; Alipay and WeChat pre-orders answered unpaid: 支付失败. */
    @Test
    public void payShowsPriceAndNotPaidAnswers() throws Exception {
        login();
        Pay_Activity pay = start(Pay_Activity.class);
        // The price and subject come from the backend, so the money text is awaited.
        waitFor(() -> "￥30.00".equals(text(pay, R.id.tv_money)));
        assertEquals("虚拟来电年度会员", text(pay, R.id.tv_show));
        View btn = pay.findViewById(R.id.btn_pay);
        assertEquals(View.VISIBLE, btn.getVisibility());
        // The default channel's pre-order comes back unpaid and ends in the failure alert.
        tap(btn);
        waitFor(() -> "支付失败".equals(alertText()));
        Dialog first = ShadowDialog.getLatestDialog();
        ((AAMyAlertDialog) first).btn_ok.performClick();
        // rel_wx switches the payment channel. Its pay call starts WXPayEntryActivity, which
        // finishes on its own and leads to a second failure alert.
        tap(pay.findViewById(R.id.rel_wx));
        tap(btn);
        waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        Intent wx = shadowOf(pay).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), wx.getComponent().getClassName());
        assertTrue(start(WXPayEntryActivity.class, wx).isFinishing());
        // The second alert must be a new dialog, not the first one still reported as the latest.
        waitFor(() -> ShadowDialog.getLatestDialog() != first && "支付失败".equals(alertText()));
        assertFalse(pay.isFinishing());
    }

    /** A VIP user gets the VIP mark and no pay button. */
    @Test
    public void vipSeesMarkAndNoPayButton() {
        signIn(2);
        assertEquals(View.VISIBLE, start(User_Info_Activity.class).findViewById(R.id.iv_vip).getVisibility());
        assertEquals(View.GONE, start(Pay_Activity.class).findViewById(R.id.btn_pay).getVisibility());
    }

    /**
     * Empties both task tables, then saves one call and one SMS for each time. The SMS copy
     * replaces " 10:" with " 09:", so 2024-01-01 10:00:00 gives 2024-01-01 09:00:00. Each SMS is
     * an hour older than its call only when the time contains " 10:".
     */
    private static void saveTasks(String... times) throws Exception {
        DbManager db = x.getDb(DbConfig.getDaoConfig());
        db.delete(IncomingTaskBean.class);
        db.delete(SmsTaskBean.class);
        for (int i = 0; i < times.length; i++) {
            IncomingTaskBean call = new IncomingTaskBean();
            call.setCreateTime(times[i]);
            call.setUserName("来电人" + (i + 1));
            db.save(call);
            SmsTaskBean sms = new SmsTaskBean();
            sms.setCreateTime(times[i].replace(" 10:", " 09:"));
            sms.setUserName("发信人" + (i + 1));
            db.save(sms);
        }
    }

    private static View row(RecyclerView list, int position) {
        // Lays the list out on a 1000 by 4000 area so view holders exist for the rows asked for.
        // findViewHolderForAdapterPosition returns null for rows that are not laid out.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** xUtils drops an @Event click that follows another within 300 ms, as on a phone. */
    private static void tap(View v) throws InterruptedException {
        // 310 ms clears the 300 ms guard with a small margin.
        Thread.sleep(310);
        v.performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String alertText() {
        // Returns null unless the latest dialog is an AAMyAlertDialog that is showing, so waits on
        // the alert text cannot be satisfied by a dismissed or unrelated dialog.
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof AAMyAlertDialog && d.isShowing() ? ((TextView) d.findViewById(R.id.tv_alert)).getText().toString() : null;
    }

    /** The URL or path xUtils loaded into the view (its memory-cache key). */
    private static String shownUrl(ImageView iv) throws Exception {
        // Waits until the loader has set its own drawable, recognised by a class name starting
        // with Reusable. It then reads the url field of that drawable's cache key by reflection.
        waitFor(() -> iv.getDrawable() != null && iv.getDrawable().getClass().getSimpleName().startsWith("Reusable"));
        Method m = iv.getDrawable().getClass().getMethod("getMemCacheKey");
        m.setAccessible(true);
        Object key = m.invoke(iv.getDrawable());
        Field f = key.getClass().getField("url");
        f.setAccessible(true);
        return (String) f.get(key);
    }

    /** Signs a new phone user in at the backend and stores it as the login screen does. */
    private static JsonObject login() throws Exception {
        // Builds a fresh number for each call: 139 followed by nanoTime mod 100000000, padded to 8
        // digits. For example, a nanoTime of 1234567 gives 13901234567.
        String phone = String.format("139%08d", System.nanoTime() % 100000000L);
        api("message/sendPicCode.do", "telphone", phone);
        // The SMS code step needs the picture code first, which is read from the backend helper.
        // The login then uses the SMS code.
        api("message/sendTelcode.do", "telphone", phone, "code", backend.picCode(phone));
        JsonObject user = api("user/loginTelphone.do", "telphone", phone, "code", backend.smsCode(phone)).getAsJsonObject();
        SpUtils.setStr(RuntimeEnvironment.getApplication(), "UserInfo", user.toString());
        return user;
    }

    private static JsonObject fetch(JsonObject user) throws Exception {
        return api("user/get.do", "uid", user.get("id").getAsString()).getAsJsonObject();
    }

    /**
     * Posts the pairs as a form and returns the data member of the JSON answer. kv alternates
     * names and values, and only the values are URL-encoded. For example, ("uid", "7") posts
     * uid=7. An odd count throws ArrayIndexOutOfBoundsException.
     */
    private static JsonElement api(String path, String... kv) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.backend.example/api/" + path).openConnection();
        // setDoOutput makes the connection send the form as a POST body.
        c.setDoOutput(true);
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        c.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
        String body = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // get returns null when the answer has no data member.
        return new Gson().fromJson(body, JsonObject.class).get("data");
    }

    private static byte[] get(String url) throws Exception {
        return new URL(url).openConnection().getInputStream().readAllBytes();
    }
}
