/*
 * Resolves the photo and recording folders under the app's external files directory. It falls back
 * to internal files storage when that directory is unavailable, and creates each folder the first
 * time it is requested.
 */
package com.brivivan.wzldth.utils;

import android.content.Context;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 应用自己的文件目录，不存在时创建
 */
public class AAPath {

    private static final String DIR_PHOTO = "photo";
    private static final String DIR_AMR = "amr";

    private static File getDir(Context context, String name) {
        // getExternalFilesDir returns null when shared storage is not available.
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 新照片的路径，按时间命名
     */
    public static String getPathPhotoByTime(Context context) {
        // Millisecond precision in the name keeps photos taken within the same second from
        // overwriting each other.
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.getDefault()).format(new Date()) + ".jpg";
        return new File(getDir(context, DIR_PHOTO), name).getAbsolutePath();
    }

    /**
     * 录音目录
     */
    public static String getAmrDir(Context context) {
        return getDir(context, DIR_AMR).getAbsolutePath();
    }
}
