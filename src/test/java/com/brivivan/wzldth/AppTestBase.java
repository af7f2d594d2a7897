/*
 * Robolectric base class for the app tests. Before each test it starts one shared local test
 * backend on a free port, points the JVM HTTP proxy at it, and sets a default SMS package. Helpers
 * build activities through their full setup, poll the main looper for asynchronous results, and
 * store a signed-in user in preferences.
 */
package com.brivivan.wzldth;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.brivivan.wzldth.bean.UserInfo;
import com.brivivan.wzldth.utils.SpUtils;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephony;

import java.util.concurrent.Callable;

import backend.BackendServer;

/** Test helpers: the backend replacement on a local port reached through the JVM proxy setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        // The server field is static, so the server starts once per JVM and later tests reuse it;
        // port 0 lets the OS choose a free port.
        if (backend == null) {
            backend = new BackendServer(0);
            backend.start();
        }
        // These standard proxy properties route plain HTTP connections, whatever host they name,
        // to the local server. They are set again before every test.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.getPort()));
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.messaging");
    }

    /** Runs the main looper until the condition holds (xUtils answers on its own threads). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after 10 seconds. It polls every 20 ms and runs pending main-thread work before
        // each check, so callbacks posted from the request threads can run.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup drives the activity through create, start, resume and visible, so its views are
        // ready when it is returned.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** Signs a user in as the phone login stores it. */
    protected static UserInfo signIn(int vipFlag) {
        // The JSON is stored under the UserInfo key, so app code that reads the user sees a
        // signed-in account with the given vipFlag.
        UserInfo user = new UserInfo();
        user.id = 1;
        user.telphone = "13800138000";
        user.vipFlag = vipFlag;
        SpUtils.setStr(RuntimeEnvironment.getApplication(), "UserInfo", new Gson().toJson(user));
        return user;
    }
}
