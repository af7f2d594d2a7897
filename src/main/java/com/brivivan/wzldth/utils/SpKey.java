/*
 * Collects the key names used with the app's SharedPreferences store, plus two integer type codes.
 */
package com.brivivan.wzldth.utils;

/**
 * Sp中用到的Key常量
 */
public interface SpKey {
    String App_Version = "App_Version";
    String SysDefaultSmsPackage = "SysDefaultSmsPackage";
    String UserInfo = "UserInfo";
    String initMainData = "initMainData";
    String initMainData_Time = "initMainData_Time";
    String current_path_img = "current_path_img";
    String CreateTime = "createTime";
    String ShowPerNewUser = "ShowPerNewUser";
    String ShowLongZdy = "ShowLongZdy";
    String Task_Bean = "Task_Bean";
    String AdsInfo = "AdsInfo";
    String AdsShowTime="AdsShowTime";
    String AdsAlertTime="AdsAlertTime";
    String Sms_Task_Bean="Sms_Task_Bean";
    /**
     * These two ints are type codes, not preference keys: 1 for phone and 2 for SMS.
     */
    int Type_Phone = 1;
    int Type_SMS = 2;
    String Phone = "Phone";
}
