/*
 * Turns a picked content or file Uri into a filesystem path. getImageAbsolutePath first applies
 * per-authority rules for external-storage, downloads and media document Uris, then handles plain
 * content and file schemes, reading the provider's DATA column through getDataColumn. For a
 * content Uri, if no path results or the path does not exist, copyToCache streams the content into
 * a pick folder under the app cache. It names the copy using getDisplayName, and the copy's path
 * is returned instead.
 */
package com.brivivan.wzldth.utils;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class AAImageUtil {

    /**
     * 取得选中文件（图片、音频等）的本地路径；只能读内容时复制到应用缓存目录再返回其路径
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String getImageAbsolutePath(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        String path = null;
        // A document id has the form type:value, and each known authority maps it to a path or a
        // MediaStore row in its own way. Unknown authorities leave path null and fall through to
        // the cache copy below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                String[] split = docId.split(":");
                // Only the primary volume is mapped: an id such as primary:DCIM/a.jpg becomes the
                // external storage root plus /DCIM/a.jpg. An id for any other volume, or one
                // without a colon, leaves path null.
                if (split.length > 1 && "primary".equalsIgnoreCase(split[0])) {
                    path = Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // A raw: prefix carries the file path itself, so the four-character prefix is cut
                // off and the rest is used as is.
                if (docId.startsWith("raw:")) {
                    path = docId.substring(4);
                } else {
                    try {
                        // Any other id must be numeric to form a public downloads row Uri. If
                        // parseLong or the query throws, path stays null, which later leads to the
                        // cache copy.
                        Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                        path = getDataColumn(context, contentUri, null, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                String[] split = docId.split(":");
                Uri contentUri = null;
                // The part before the colon selects the image, video or audio table, and the part
                // after it is bound as the _ID selection argument. Any other type leaves
                // contentUri null and no query runs.
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                if (contentUri != null && split.length > 1) {
                    path = getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?", new String[]{split[1]});
                }
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            path = getDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            path = uri.getPath();
        }
        // The DATA column can be absent, empty, or name a file that is not readable as a path,
        // while the content itself can still be opened, so content Uris get a copy. File-scheme
        // Uris are returned as given even when the file is missing.
        if ((path == null || !new File(path).exists()) && "content".equalsIgnoreCase(uri.getScheme())) {
            String copy = copyToCache(context, uri);
            if (copy != null) {
                path = copy;
            }
        }
        return path;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            // Projects only the DATA column. A null selection reads the first row of a single-item
            // Uri. An exception, an empty cursor or a missing column each yield null, and the
            // finally block closes the cursor in every case.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private static String getDisplayName(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            // Reads the provider's display name to use as the cache file name. Any failure, an
            // empty cursor or a missing column gives null.
            cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private static String copyToCache(Context context, Uri uri) {
        String name = getDisplayName(context, uri);
        // A missing name, or one containing a slash that would point into a subfolder of the pick
        // folder, is replaced with pick_ plus the current time in milliseconds.
        if (AACom.isEmpty(name) || name.contains("/")) {
            name = "pick_" + System.currentTimeMillis();
        }
        // FileOutputStream replaces an existing file of the same name, so picking the same item
        // twice reuses one cache file.
        File dir = new File(context.getCacheDir(), "pick");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File out = new File(dir, name);
        InputStream in = null;
        OutputStream os = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            os = new FileOutputStream(out);
            byte[] buffer = new byte[8192];
            int len;
            // Copies in 8 KiB chunks until read returns -1. A failure part-way returns null and
            // leaves the partial file in the cache folder.
            while ((len = in.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
