/*
 * Wraps one private SharedPreferences file with typed getters and setters, and keeps beans as JSON
 * text under fixed keys from SpKey. Each call looks the file up again by name, and setters write
 * synchronously with commit. Getters fall back to a zero-like default when a key is absent. The
 * bean readers parse with Gson only when the stored string is non-empty, and otherwise return a
 * fresh empty bean instead of null.
 */
package com.brivivan.wzldth.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.brivivan.wzldth.bean.AdsInfo;
import com.brivivan.wzldth.bean.UserInfo;
import com.brivivan.wzldth.db.IncomingTaskBean;
import com.brivivan.wzldth.db.SmsTaskBean;

public class SpUtils {

    /**
     * Every method reads and writes this one file name, so all keys share one namespace.
     */
    private static final String NAME = "virtualsp";

    //String
    public static void setStr(Context context, String key, String s) {
        SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, s);
        // commit writes synchronously on the calling thread; its success flag is not checked here.
        editor.commit();
    }

    public static String getStr(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // A missing key yields "", so callers cannot tell an absent key from a stored empty
        // string.
        return sp.getString(key, "");
    }


    //int
    public static void setInt(Context context, String key, int value) {
        SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static int getInt(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // A missing key reads as 0, like the long and float getters.
        return sp.getInt(key, 0);
    }

    //float
    public static void setFloat(Context context, String key, Float value) {
        SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The value arrives as a boxed Float, so a null value throws NullPointerException when it
        // is unboxed for putFloat.
        editor.putFloat(key, value);
        editor.commit();
    }

    public static Float getFloat(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        return sp.getFloat(key, 0.f);
    }

    //long
    public static void setLong(Context context, String key, long value) {
        SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static long getLong(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        return sp.getLong(key, 0);
    }

    //boolean
    public static void setBool(Context context, String key, boolean value) {
        SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static boolean getBool(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(key, false);
    }

    //isLogin
    public static boolean isLogin(Context context) {
        // Login is judged only by whether some UserInfo JSON string is stored; its contents are
        // not parsed.
        return !TextUtils.isEmpty(getStr(context, SpKey.UserInfo));
    }

    //RegisterUserId
    public static String getUserId(Context context) {
        // The stored string is read twice, once to test it and once to parse it, and null stands
        // for no user.
        UserInfo userInfo = !TextUtils.isEmpty(getStr(context, SpKey.UserInfo)) ? new Gson().fromJson(getStr(context, SpKey.UserInfo), UserInfo.class) : null;
        // The id is turned into text by concatenation, for example id 42 gives "42"; no user gives "".
        return userInfo != null ? userInfo.id + "" : "";
    }

    //getTaskBean
    public static IncomingTaskBean getTaskBean(Context context) {
        // Absent task data yields a new IncomingTaskBean rather than null; a malformed stored
        // string makes Gson throw instead.
        return !TextUtils.isEmpty(getStr(context, SpKey.Task_Bean)) ? new Gson().fromJson(getStr(context, SpKey.Task_Bean), IncomingTaskBean.class) :new IncomingTaskBean();
    }

    //getUserInform
    public static UserInfo getUserInfo(Context context) {
        UserInfo userInfo = new UserInfo();
        return !TextUtils.isEmpty(getStr(context, SpKey.UserInfo)) ? new Gson().fromJson(getStr(context, SpKey.UserInfo), UserInfo.class) : userInfo;
    }

    //getAdsInfo
    public static AdsInfo getAdsInfo(Context context) {
        return !TextUtils.isEmpty(getStr(context, SpKey.AdsInfo)) ? new Gson().fromJson(getStr(context, SpKey.AdsInfo), AdsInfo.class) : new AdsInfo();
    }

    //setTaskBean
    public static void setTaskBean(Context context, IncomingTaskBean incomingTaskBean) {
        // Gson turns the whole bean into one string that replaces whatever was stored under
        // Task_Bean; getTaskBean reverses it.
        setStr(context, SpKey.Task_Bean, new Gson().toJson(incomingTaskBean));
    }

    public static SmsTaskBean getSmsTaskBean(Context context) {
        return !TextUtils.isEmpty(getStr(context, SpKey.Sms_Task_Bean)) ? new Gson().fromJson(getStr(context, SpKey.Sms_Task_Bean), SmsTaskBean.class) :new SmsTaskBean();
    }

    public static void setSmsTaskBean(Context context, SmsTaskBean smsTaskBean) {
        // Same pattern as setTaskBean, but under the Sms_Task_Bean key.
        setStr(context, SpKey.Sms_Task_Bean, new Gson().toJson(smsTaskBean));
    }

}
