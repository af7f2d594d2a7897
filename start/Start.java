/*
 * Drives the app under Robolectric: the backend server is started on a free local port and set as
 * the JVM's HTTP proxy, then each screen is built from the current intent, printed, and replaced
 * by the intent it started next.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephony;

import java.time.Duration;

import backend.BackendServer;

/**
 * The start: does the host's part (the phone is Robolectric, the backend the local replacement),
 * launches the manifest's launcher activity and follows the screens it opens, printing each.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() throws Exception {
        // Port 0 lets the system pick a free port, so getPort is only valid after start and the
        // proxy properties must be set after it.
        BackendServer backend = new BackendServer(0);
        backend.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.getPort()));
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.messaging");
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Ends when a screen started no activity, or after ten screens, so screens that open each
        // other in a cycle still stop.
        for (int i = 0; intent != null && i < 10; i++) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            // Runs main-looper work due within the next second before the tree is printed and the
            // next intent is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            System.out.println("== " + cls.getSimpleName() + " (" + activity.getTitle() + ")");
            print(activity.getWindow().getDecorView());
            // A null result ends the loop.
            intent = shadowOf(activity).getNextStartedActivity();
        }
        backend.stop();
    }

    private static void print(View view) {
        // A hidden or gone view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
