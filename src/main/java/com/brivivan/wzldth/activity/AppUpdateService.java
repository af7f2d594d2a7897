/*
 * A started service with two jobs chosen by the start intent: checking the server for a newer
 * version, or downloading an update file. The check posts the package name and current version
 * code, then broadcasts "CheckVersion" inside the app only when the server's code is higher. The
 * download saves the file under the app's files directory and shows a toast when it ends. Each job
 * stops the service with its own startId, so overlapping start commands do not stop each other
 * early.
 */
package com.brivivan.wzldth.activity;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.brivivan.wzldth.bean.VersionBean;
import com.brivivan.wzldth.utils.AAMethod;
import com.brivivan.wzldth.utils.AAToast;
import com.brivivan.wzldth.utils.Ahttp;
import com.brivivan.wzldth.utils.ArequestCallBack;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 版本检查（extra "checkversion"）：有新版本时发送"CheckVersion"广播，extra "versionBean"为版本JSON；
 * 下载更新（extra "updateurl"）：下载安装包到应用文件目录
 */
public class AppUpdateService extends Service {

    /**
     * Receivers must register for this exact action string to learn about a newer version.
     */
    private static final String Action_CheckVersion = "CheckVersion";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // "checkversion" wins when both extras are present; a null intent, which a restart can
        // deliver, or neither extra falls through to an immediate stop.
        if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("checkversion"))) {
            checkVersion(startId);
        } else if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("updateurl"))) {
            download(intent.getStringExtra("updateurl"), startId);
        } else {
            stopSelf(startId);
        }
        // Not restarted after being killed, so a check or download interrupted by the system is
        // simply dropped.
        return START_NOT_STICKY;
    }

    private void checkVersion(final int startId) {
        Ahttp ahttp = new Ahttp("http://api.backend.example/api/version/getNewVersion.do");
        // The server compares against these two body parameters; versionCode is sent as its
        // decimal string, e.g. "12".
        ahttp.getParams().addBodyParameter("pname", getPackageName());
        ahttp.getParams().addBodyParameter("versionCode", AAMethod.getVersionCode(this) + "");
        ahttp.send(new ArequestCallBack<String>(ahttp) {
            @Override
            public void onMySuccess(String result) {
                try {
                    VersionBean versionBean = new Gson().fromJson(data, VersionBean.class);
                    // Only a strictly higher code broadcasts: server 13 versus installed 12 sends,
                    // while 12 versus 12 or a null bean stays silent.
                    if (versionBean != null && versionBean.getVersionCode() > AAMethod.getVersionCode(AppUpdateService.this)) {
                        Intent intent = new Intent(Action_CheckVersion);
                        // Limiting the broadcast to this package keeps other apps from receiving
                        // it, and receivers get the raw JSON back in "versionBean" to parse again.
                        intent.setPackage(getPackageName());
                        intent.putExtra("versionBean", data);
                        sendBroadcast(intent);
                    }
                } catch (Exception e) {
                    // Malformed JSON is logged and ignored; onFinished still stops the service.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Runs whether the request succeeded or failed, so the service does not linger
                // after a check.
                stopSelf(startId);
            }
        });
    }

    private void download(String url, final int startId) {
        // Uses app-specific external storage when it is available and falls back to internal files
        // when getExternalFilesDir returns null.
        File dir = getExternalFilesDir(null);
        if (dir == null) {
            dir = getFilesDir();
        }
        // The file takes the URL's last path segment as its name, e.g. a path ending in /app.apk
        // saves as app.apk; when there is no segment it falls back to update.apk.
        String name = Uri.parse(url).getLastPathSegment();
        if (TextUtils.isEmpty(name)) {
            name = "update.apk";
        }
        RequestParams params = new RequestParams(url);
        // xUtils writes the response body to this path and hands back that File in onSuccess.
        params.setSaveFilePath(new File(dir, name).getAbsolutePath());
        x.http().get(params, new Callback.CommonCallback<File>() {
            @Override
            public void onSuccess(File result) {
                // The application context is used because a toast from a service has no activity
                // window to attach to.
                AAToast.toastShow(getApplicationContext(), "下载完成");
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                AAToast.toastShow(getApplicationContext(), "下载失败");
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // onFinished follows success, error and cancel alike, so every download attempt
                // ends by stopping the service.
                stopSelf(startId);
            }
        });
    }
}
