/*
 * Static helpers shared across the app: one lazily built Gson, a blank-string test, a
 * seconds-to-text formatter for countdowns and a circular image loader that uses xUtils.
 */
package com.brivivan.wzldth.utils;

import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.brivivan.wzldth.R;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class AACom {

    private static Gson gson;

    /**
     * Synchronized so that two threads calling it at once cannot build two instances; HTML
     * escaping is off, so characters such as '<' and '=' are written literally in JSON.
     */
    public static synchronized Gson getGson() {
        if (gson == null) {
            gson = new GsonBuilder().disableHtmlEscaping().create();
        }
        return gson;
    }

    public static boolean isEmpty(String s) {
        // Whitespace-only strings count as empty too.
        return s == null || s.trim().length() == 0;
    }

    /**
     * 倒计时显示，例如 90 显示为 "1分30秒"
     */
    public static String formatSeconds(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        // Once a larger unit is shown, each smaller one follows even when zero: 3725 gives
        // "1小时2分5秒", and 86400 gives "1天0小时0分0秒".
        int day = seconds / 86400;
        int hour = seconds % 86400 / 3600;
        int minute = seconds % 3600 / 60;
        int second = seconds % 60;
        StringBuilder sb = new StringBuilder();
        if (day > 0) {
            sb.append(day).append("天");
        }
        if (day > 0 || hour > 0) {
            sb.append(hour).append("小时");
        }
        if (day > 0 || hour > 0 || minute > 0) {
            sb.append(minute).append("分");
        }
        sb.append(second).append("秒");
        return sb.toString();
    }

    /**
     * 显示圆形图片，path 可以是网址或本地文件路径
     */
    public static void displayCircleImage(ImageView imageView, String path) {
        // With no view or a blank path the call does nothing, so the view keeps whatever image it
        // already showed.
        if (imageView == null || isEmpty(path)) {
            return;
        }
        ImageOptions options = new ImageOptions.Builder()
                .setCircular(true)
                .setCrop(true)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setFailureDrawableId(R.drawable.ic_avatar_default)
                .build();
        x.image().bind(imageView, path, options);
    }
}
