/*
 * Reads the installed version code, returning 0 if the package lookup throws. It also asks the
 * media scanner to index given file paths so they appear in the gallery.
 */
package com.brivivan.wzldth.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

public class AAMethod {

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 通知系统相册扫描这些文件
     */
    public static void updateGallery(Context context, String[] paths) {
        if (context == null || paths == null) {
            return;
        }
        // Null MIME types let the scanner infer each type from its file extension, and no
        // completion callback is registered.
        MediaScannerConnection.scanFile(context.getApplicationContext(), paths, null, null);
    }
}
