/*
 * Starts the crop screen on a source image with a fixed 1:1 aspect ratio and saves the result to
 * the target path.
 */
package com.brivivan.wzldth.utils;

import android.app.Activity;
import android.net.Uri;

import com.yalantis.ucrop.UCrop;

import java.io.File;

public class Photo_Take_Util {

    /**
     * 裁剪图片，结果回到 activity 的 onActivityResult（UCrop.REQUEST_CROP，即69）
     *
     * @param source 原图路径
     * @param target 裁剪后保存的路径
     */
    public static void startUCrop(Activity activity, String source, String target) {
        // Both arguments are wrapped as file Uris, so they must be filesystem paths rather than
        // content Uris.
        UCrop.of(Uri.fromFile(new File(source)), Uri.fromFile(new File(target)))
                .withAspectRatio(1, 1)
                .start(activity);
    }
}
