/*
 * Runs the screen that sets up and schedules one simulated incoming SMS, and shows a countdown to
 * it. The task being edited lives in SpUtils preferences, the dialog fragments and sub-activities
 * write into it, and setViewData copies it into the views. addTask stamps the task with a creation
 * time, saves it to the xUtils database and sets an exact alarm that broadcasts that time.
 * checkTimer then looks the row up by that time to draw the countdown, and cancleVirtual clears
 * the alarm and marks the row as no longer in task. The user must be a VIP or in test mode, and
 * this app must be the default SMS app, before a task can be added.
 */
package com.brivivan.wzldth.fragment;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.provider.Telephony.Sms;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.TextView;

import com.brivivan.wzldth.R;
import com.brivivan.wzldth.activity.Ldr_Setting_Activity;
import com.brivivan.wzldth.activity.MainActivity;
import com.brivivan.wzldth.activity.Pay_Activity;
import com.brivivan.wzldth.activity.Permission_Setting_Activity;
import com.brivivan.wzldth.activity.Phone_Time_Activity;
import com.brivivan.wzldth.activity.SMS_Send_Activity;
import com.brivivan.wzldth.activity.Sms_AppChange_Activity;
import com.brivivan.wzldth.db.SmsTaskBean;
import com.brivivan.wzldth.dialog.AAMyAlertDialog;
import com.brivivan.wzldth.utils.AACom;
import com.brivivan.wzldth.utils.AADate;
import com.brivivan.wzldth.utils.AAToast;
import com.brivivan.wzldth.utils.DbConfig;
import com.brivivan.wzldth.utils.PermissionAlert;
import com.brivivan.wzldth.utils.ShortcutUtil;
import com.brivivan.wzldth.utils.SpKey;
import com.brivivan.wzldth.utils.SpUtils;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.util.LogUtil;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class Main_Xndx_Fragment2 extends BaseFragment {
    public static final String Main_Sms_Fragment_Refresh = "Main_Sms_Fragment_Refresh";
    @ViewInject(R.id.btn_start_sms)
    Button btn_start_sms;
    @ViewInject(R.id.tv_end_show_sms)
    TextView tv_end_show_sms;
    @ViewInject(R.id.tv_header_show_sms)
    TextView tv_header_show_sms;
    @ViewInject(R.id.tv_notask_show_sms)
    TextView tv_notask_show_sms;
    @ViewInject(R.id.tv_sms_ldr)
    TextView tv_sms_ldr;
    @ViewInject(R.id.tv_sms_delaytime)
    TextView tv_sms_delaytime;
    @ViewInject(R.id.tv_sms_content)
    TextView tv_sms_content;
    @ViewInject(R.id.tv_sms_vibrate)
    TextView tv_sms_vibrate;
    @ViewInject(R.id.tv_sms_type)
    TextView tv_sms_type;
    @ViewInject(R.id.mchronometer_sms)
    public Chronometer mchronometer_sms;
    @ViewInject(R.id.lin_lxzd)
    View lin_lxzd;
    @ViewInject(R.id.tv_set_default_sms)
    TextView tv_set_default_sms;
    @ViewInject(R.id.tv_create_sms_shortcut)
    TextView tv_create_sms_shortcut;
    /**
     * Reloads the saved task into the views, and so the countdown too, on each broadcast delivered
     * to it.
     */
    BroadcastReceiver refreshViewData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setViewData();
        }
    };
    String myPackageName;
    /**
     * Label shown on tv_set_default_sms while another package is the default SMS app.
     */
    private final String Set_Default = "设为默认";
    /**
     * Label shown on tv_set_default_sms while this app is the default SMS app.
     */
    private final String Reset_Sys = "恢复系统";
    /**
     * Seconds left before the alarm fires, plus one, as set by checkTimer; the tick listener reads
     * it on every tick.
     */
    int delayTime = 0;
    /**
     * Set by reqPerShortcut and cleared the first time a grant arrives, so one request makes at
     * most one shortcut.
     */
    private boolean shouldAdd = false;
    /**
     * Chronometer ticks counted since the current countdown began.
     */
    private int time;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_xndx_fragment2, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initListener();
        initData();
        reqData();
    }

    @Override
    public void initView() {
        myPackageName = getActivity().getPackageName();
        setDefaultSms();
    }

    /**
     * Keeps the mode label in step with the real default SMS app. It also saves the current
     * default package whenever it is some other app, so lin_change_sms_mode can later hand the
     * role back to it. onResume calls this again, so the label is updated after the user returns
     * from the system dialog that changes the default app.
     */
    private void setDefaultSms() {
        if (Sms.getDefaultSmsPackage(getActivity()).equals(myPackageName)) {
            tv_set_default_sms.setText(Reset_Sys);
        } else {
            tv_set_default_sms.setText(Set_Default);
            SpUtils.setStr(myActivity, SpKey.SysDefaultSmsPackage, Sms.getDefaultSmsPackage(getActivity()));
        }
    }

    @Override
    public void initListener() {
        // Opens the dialog that picks a type. setFragment2 passes this fragment so the dialog can
        // report back to it.
        lin_lxzd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SMS_Virtual_Type_Dialog_Fragment dia = new SMS_Virtual_Type_Dialog_Fragment();
                dia.setFragment2(Main_Xndx_Fragment2.this);
                dia.show(getActivity().getFragmentManager(), "SMS_Virtual_Type_Dialog_Fragment");
            }
        });
    }

    /**
     * xUtils binds these view ids to setClick; the switch below picks the action from the clicked
     * view's id.
     */
    @Event(value = {R.id.tv_delete_sms, R.id.tv_create_sms_shortcut, R.id.tv_check_notification,
            R.id.btn_start_sms, R.id.lin_change_sms_mode, R.id.rel_sms_type, R.id.rel_sms_send, R.id.rel_sms_lxsj,
            R.id.rel_sms_lxr_setting})
    private void setClick(View view) {
        switch (view.getId()) {
            case R.id.lin_change_sms_mode:
                // Flips the default SMS role. If this app holds it, the saved package from
                // setDefaultSms is asked for; otherwise this app is.
                if (Sms.getDefaultSmsPackage(getActivity()).equals(myPackageName)) {
                    Intent intent = new Intent(Sms.Intents.ACTION_CHANGE_DEFAULT);
                    intent.putExtra(Sms.Intents.EXTRA_PACKAGE_NAME, SpUtils.getStr(myActivity, SpKey.SysDefaultSmsPackage));
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(Sms.Intents.ACTION_CHANGE_DEFAULT);
                    intent.putExtra(Sms.Intents.EXTRA_PACKAGE_NAME, myPackageName);
                    startActivity(intent);
                }
                break;

            case R.id.btn_start_sms:
                // The button label is the mode. checkTimer sets the start label when no countdown
                // is running and the cancel label while one is, so any other text means a task is
                // live.
                if (btn_start_sms.getText().equals("开始模拟")) {
                    // Only test mode on MainActivity or a vipFlag of 2 may start a task; any other
                    // user is sent to Pay_Activity.
                    if (((MainActivity) getActivity()).testMode || SpUtils.getUserInfo(myActivity).vipFlag == 2) {
                        startSms();
                    } else {
                        animStartActivity(Pay_Activity.class);
                    }
                } else {
                    final AAMyAlertDialog cancleDialog = new AAMyAlertDialog(myActivity);
                    cancleDialog.setMessage("您确定要删除当前模拟吗？");
                    cancleDialog.setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            cancleDialog.dismiss();
                            cancleVirtual();
                            AAToast.toastShow(myActivity, "模拟已删除");
                            // Reruns checkTimer with the stored creation time. The row now has
                            // inTask false, so the views fall back to the idle state.
                            checkTimer(SpUtils.getSmsTaskBean(myActivity).getCreateTime());
                        }
                    });
                    cancleDialog.setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            cancleDialog.dismiss();
                        }
                    });
                    cancleDialog.show();
                }
                break;

            case R.id.tv_create_sms_shortcut:
                reqPerShortcut();
                break;

            case R.id.rel_sms_lxsj:
                // Each sub-screen is opened for a result so that onActivityResult can reload the
                // views after it edits the stored task.
                Intent intent = new Intent(myActivity, Phone_Time_Activity.class);
                intent.putExtra("bundleData", SpKey.Type_SMS);
                animStartActivityForResult(intent, 1);
                break;

            case R.id.rel_sms_lxr_setting:
                Intent senderIntent = new Intent(myActivity, Ldr_Setting_Activity.class);
                senderIntent.putExtra("bundleData", SpKey.Type_SMS);
                startActivityForResult(senderIntent, 1);
                break;

            case R.id.rel_sms_send:
                startActivityForResult(new Intent(myActivity, SMS_Send_Activity.class), 1);
                break;

            case R.id.rel_sms_type:
                SMS_Send_Type_Dialog_Fragment sendTypeDialog = new SMS_Send_Type_Dialog_Fragment();
                sendTypeDialog.setFragment2(this);
                // setFragment2 hands this fragment to the dialog, and the dialog reports the
                // choice through setSmsType.
                sendTypeDialog.show(getActivity().getFragmentManager(), "SMS_Send_Type_Dialog_Fragment");
                break;

            case R.id.tv_check_notification:
                // The three buttons either open the app details page, open the notification
                // settings through openNotificationSetting, or just close the dialog.
                final AAMyAlertDialog notidialog = new AAMyAlertDialog(myActivity);
                notidialog.setMessage("请到应用详情界面(点击通知管理)或通知设置界面设置：\n1、允许通知\n2、锁屏通知\n3、震动\n最好允许通知的所有权限");
                notidialog.setPositiveButton("应用详情", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        notidialog.dismiss();
                    }
                });

                notidialog.setMidleButton("通知管理", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openNotificationSetting();
                        notidialog.dismiss();
                    }
                });
                notidialog.setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        notidialog.dismiss();
                    }
                });

                // This case ends by opening Permission_Setting_Activity.
                animStartActivity(Permission_Setting_Activity.class);
                break;

            case R.id.tv_delete_sms:
                final AAMyAlertDialog dialog = new AAMyAlertDialog(myActivity);
                dialog.setMessage("您确定要删除当前模拟任务吗？");
                dialog.setPositiveButton("删除", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        cancleVirtual();
                        AAToast.toastShow(myActivity, "删除成功");
                        // Same teardown as the cancel button: alarm removed, row marked not in
                        // task, views reset through checkTimer.
                        checkTimer(SpUtils.getSmsTaskBean(myActivity).getCreateTime());
                    }
                });
                dialog.setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
        }
    }

    /**
     * A task is only added while this app is the default SMS app. Otherwise the user is sent to
     * the system prompt, and onResume refreshes the label afterwards.
     */
    private void startSms() {
        if (Sms.getDefaultSmsPackage(getActivity()).equals(myPackageName)) {
            addTask();
        } else {
            AAToast.toastShow(getActivity(), "请先设置默认短信应用");
            Intent intent = new Intent(Sms.Intents.ACTION_CHANGE_DEFAULT);
            intent.putExtra(Sms.Intents.EXTRA_PACKAGE_NAME, myPackageName);
            startActivity(intent);
        }
    }

    /**
     * The checks come before any writes, so a task with no sender phone or no content changes
     * nothing. The creation time, at one-second resolution, becomes the key that checkTimer and
     * cancleDb use to find the row. Preferences are updated before the database, so the stored
     * task carries the key even if db.save throws. A throw from db.save skips the alarm, the
     * countdown and the dialog.
     */
    private void addTask() {
        DbManager db = x.getDb(DbConfig.getDaoConfig());
        final SmsTaskBean smsTaskBean = SpUtils.getSmsTaskBean(myActivity);
        if (TextUtils.isEmpty(smsTaskBean.getUserPhone())) {
            AAToast.toastShow(myActivity, "请设置来信人");
            return;
        }
        if (TextUtils.isEmpty(smsTaskBean.getSmsContent())) {
            AAToast.toastShow(myActivity, "请填写短信息");
            return;
        }

        smsTaskBean.setCreateTime(AADate.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
        smsTaskBean.setInTask(true);

        SpUtils.setSmsTaskBean(myActivity, smsTaskBean);

        try {
            // If several rows share the same creation time, only the first match is ever read or
            // cancelled by checkTimer and cancleDb.
            db.save(smsTaskBean);
            startVirtual(smsTaskBean);
            checkTimer(smsTaskBean.getCreateTime());
            final AAMyAlertDialog dialog = new AAMyAlertDialog(myActivity);
            dialog.setMessage("模拟添加成功");
            dialog.setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            // The database is closed only after a save succeeds.
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the views in the idle state first, then shows a countdown only if the row matching
     * createTime is still in task and has time left. If no row matches, or the database throws,
     * the screen stays idle. When the row is not repeating and has already run, delayTime stays 0
     * and no countdown is shown.
     */
    private void checkTimer(String createTime) {
        try {
            delayTime = 0;
            DbManager db = x.getDb(DbConfig.getDaoConfig());
            List<SmsTaskBean> smsTaskBeanList = db.selector(SmsTaskBean.class).where("createTime", "=", createTime).findAll();
            mchronometer_sms.setVisibility(View.GONE);
            tv_header_show_sms.setVisibility(View.GONE);
            tv_end_show_sms.setVisibility(View.GONE);
            tv_notask_show_sms.setVisibility(View.VISIBLE);
            btn_start_sms.setText("开始模拟");
            // 检查timer并设置是否显示
            if (smsTaskBeanList != null && smsTaskBeanList.size() > 0) {
                SmsTaskBean taskBean = smsTaskBeanList.get(0);
                if (taskBean.isInTask()) {
                    // 间隔
                    if (taskBean.isRepeatOpen()) {
                        // Once the execute count goes past the repeat count, delayTime stays 0 and
                        // the screen stays idle.
                        if (taskBean.getExecuteCount() <= taskBean.getRepeatCount()) {
                            if (taskBean.getExecuteCount() == 0) {
                                // First run: the time left is the configured delay minus betw,
                                // never below 0. Taking betw as elapsed seconds, a delay of 30
                                // with 12 seconds gone gives 18.
                                int betw = AADate.getDateBetwSecs("yyyy-MM-dd HH:mm:ss", AADate.getCurrentTime("yyyy-MM-dd HH:mm:ss"), taskBean.getCreateTime());
                                delayTime = taskBean.getDelayTime() - betw > 0 ? taskBean.getDelayTime() - betw : 0;
                            } else {
                                int betw = AADate.getDateBetwSecs("yyyy-MM-dd HH:mm:ss", AADate.getCurrentTime("yyyy-MM-dd HH:mm:ss"), taskBean.getLastExecuteTime());
                                // Later runs count from the last execution and wrap onto the next
                                // interval. Taking betw as elapsed seconds, an interval of 60 with
                                // 150 seconds gone gives -90, then -30, then 30.
                                delayTime = taskBean.getRepeatInterval() - betw;
                                while (delayTime < 0) {
                                    delayTime += taskBean.getRepeatInterval();
                                }
                            }
                        }
                    } else {
                        if (taskBean.getExecuteCount() == 0) {
                            int betw = AADate.getDateBetwSecs("yyyy-MM-dd HH:mm:ss", AADate.getCurrentTime("yyyy-MM-dd HH:mm:ss"), taskBean.getCreateTime());
                            delayTime = taskBean.getDelayTime() - betw > 0 ? taskBean.getDelayTime() - betw : 0;
                        }
                    }
                    if (delayTime > 0) {
                        // One second is added because the first tick increments time before it
                        // draws. With 10 seconds left, delayTime becomes 11 and the first tick
                        // shows 10.
                        delayTime += 1;
                        // A new listener replaces the old one and time restarts at 0, so calling
                        // checkTimer again restarts the count instead of adding a second one.
                        time = 0;
                        mchronometer_sms.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                            @Override
                            public void onChronometerTick(Chronometer chronometer) {
                                time++;
                                // While time is left, the formatted remaining seconds replace the
                                // chronometer's own text. At zero the views go back to the idle
                                // state shown before.
                                if ((delayTime - time) > 0) {
                                    chronometer.setText(AACom.formatSeconds(delayTime - time));
                                } else {
                                    chronometer.setText("");
                                    mchronometer_sms.setVisibility(View.GONE);
                                    tv_header_show_sms.setVisibility(View.GONE);
                                    tv_end_show_sms.setVisibility(View.GONE);
                                    tv_notask_show_sms.setVisibility(View.VISIBLE);
                                    btn_start_sms.setText("开始模拟");
                                }
                            }
                        });
                        mchronometer_sms.setVisibility(View.VISIBLE);
                        tv_header_show_sms.setVisibility(View.VISIBLE);
                        tv_end_show_sms.setVisibility(View.VISIBLE);
                        tv_notask_show_sms.setVisibility(View.GONE);
                        mchronometer_sms.start();
                        btn_start_sms.setText("取消模拟");
                    }
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * The broadcast carries the creation time so the receiver can find the row. Request code 102,
     * the action and the package must match cancleVirtual's PendingIntent; PendingIntent matching
     * ignores extras, so that cancel finds this one. FLAG_UPDATE_CURRENT swaps in the new
     * createTime. Any earlier alarm is cancelled first, so only one simulated SMS is ever pending.
     * The delay is in seconds and is turned into milliseconds with a long multiply, so large
     * delays do not overflow int.
     */
    private void startVirtual(SmsTaskBean smsTaskBean) {
        Intent showSmsIntent = new Intent("com.brivivan.wzldth.activity.Show_Sms_Receiver");
        showSmsIntent.putExtra("createTime", smsTaskBean.getCreateTime());
        showSmsIntent.setPackage(getActivity().getPackageName());
        PendingIntent showSmsPendingIntent = PendingIntent.getBroadcast(getActivity().getApplicationContext(), 102, showSmsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmm = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        alarmm.cancel(showSmsPendingIntent);
        // API 23 and up uses setExactAndAllowWhileIdle so the alarm still fires in Doze. From API
        // 19 plain set is inexact, so setExact is used there, and set is used only below that.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmm.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (smsTaskBean.getDelayTime() * 1000L), showSmsPendingIntent);
        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmm.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (smsTaskBean.getDelayTime() * 1000L), showSmsPendingIntent);
        } else {
            alarmm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (smsTaskBean.getDelayTime() * 1000L), showSmsPendingIntent);
        }
    }

    /**
     * Called by SMS_Send_Type_Dialog_Fragment. It updates the label and the stored task, and any
     * failure in the stored-task update is only printed.
     */
    public void setSmsType(String s) {
        tv_sms_type.setText(s);
        try {
            SmsTaskBean smsTaskBean = SpUtils.getSmsTaskBean(getActivity());
            smsTaskBean.setSmsType(s);
            SpUtils.setSmsTaskBean(getActivity(), smsTaskBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSmsVibrate(String s) {
        tv_sms_vibrate.setText(s);
        try {
            SmsTaskBean smsTaskBean = SpUtils.getSmsTaskBean(myActivity);
            // Only the exact label 开启 turns vibration on; any other string turns it off.
            if (s.equals("开启")) {
                smsTaskBean.setVibration(true);
            } else {
                smsTaskBean.setVibration(false);
            }
            SpUtils.setSmsTaskBean(myActivity, smsTaskBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initData() {
        setViewData();
    }

    /**
     * Runs on every return to the screen, including after the default SMS prompt or a
     * sub-activity, so the mode label and the countdown match the current state.
     */
    @Override
    public void onResume() {
        super.onResume();
        setDefaultSms();
        SmsTaskBean smsTaskBean = SpUtils.getSmsTaskBean(myActivity);
        checkTimer(smsTaskBean.getCreateTime());
    }

    @Override
    public void reqData() {

    }

    /**
     * Reloads the views for any request code and any result, cancelled ones included.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setViewData();
    }

    /**
     * Copies the stored task into the labels and then runs checkTimer. The sender label falls back
     * from name to phone and then to the unknown-number text. Delay and content labels are only
     * overwritten when the stored value is non-empty, so an empty value leaves the previous text.
     * Any exception stops the rest of the update and is only printed.
     */
    public void setViewData() {
        try {
            SmsTaskBean smsTaskBean = SpUtils.getSmsTaskBean(myActivity);
            if (!TextUtils.isEmpty(smsTaskBean.getUserName())) {
                tv_sms_ldr.setText(smsTaskBean.getUserName());
            } else if (!TextUtils.isEmpty(smsTaskBean.getUserPhone())) {
                tv_sms_ldr.setText(smsTaskBean.getUserPhone());
            } else {
                tv_sms_ldr.setText("陌生号码");
            }
            if (!TextUtils.isEmpty(smsTaskBean.getDelayTimeName())) {
                tv_sms_delaytime.setText(smsTaskBean.getDelayTimeName());
            }
            if (!TextUtils.isEmpty(smsTaskBean.getSmsContent())) {
                tv_sms_content.setText(smsTaskBean.getSmsContent());
            }
            if (smsTaskBean.isVibration()) {
                tv_sms_vibrate.setText("已开启");
            } else {
                tv_sms_vibrate.setText("已关闭");
            }
            tv_sms_type.setText(smsTaskBean.getSmsType());
            checkTimer(smsTaskBean.getCreateTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for READ_SMS before making the shortcut. Each Permission emitted is one of three cases:
     * granted, denied but may be asked again, or denied for good, which sends the user to settings
     * through PermissionAlert.
     */
    private void reqPerShortcut() {
        shouldAdd = true;
        RxPermissions rxPermissions = new RxPermissions(getActivity());

        rxPermissions
                .requestEach(Manifest.permission.READ_SMS
                )
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (permission.granted) {
                            // shouldAdd lets only the first grant after a request create the
                            // shortcut.
                            if (shouldAdd) {
                                shouldAdd = false;
                                // `permission.name` is granted !
                                createShortcut();
                            }
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            // Denied permission without ask never again
                            LogUtil.e("testRxPermission CallBack onPermissionsDenied() : " + permission.name + "request denied");
                            AAToast.toastShow(myActivity, "拒绝权限，等待下次询问哦");
                        } else {
                            // Denied permission with ask never again
                            // Need to go to the settings
                            LogUtil.e("testRxPermission CallBack onPermissionsDenied() : this " + permission.name + " is denied and never ask again");
                            PermissionAlert alert = new PermissionAlert(myActivity);
                            alert.permissionAlert();
                            AAToast.toastShow(myActivity, "拒绝权限，不再弹出询问框，请前往APP应用设置中打开此权限");
                        }
                    }
                });
    }

    private void createShortcut() {
        // The shortcut opens Sms_AppChange_Activity in a fresh task, and the explicit action is
        // set on the intent the shortcut carries.
        Intent intent = new Intent(myActivity, Sms_AppChange_Activity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setAction("com.brivivan.wzldth.activity.Sms_AppChange_Activity");
        ShortcutUtil shortcutUtil = new ShortcutUtil();

        shortcutUtil.addShortcut(myActivity, "信生成", R.drawable.shortcut_sms, intent);
    }

    /**
     * The three version ranges do not overlap, so exactly one branch fills the intent. API 26 and
     * up uses the official package extra. API 21 to 25 use the app_package and app_uid extras.
     * Below 21 the app details page opens instead.
     */
    private void openNotificationSetting() {
        Intent intent = new Intent();

        // android 8以上
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, myPackageName);
        }

        // android 5-7
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < 26) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", myPackageName);
            intent.putExtra("app_uid", getActivity().getApplicationInfo().uid);
        }

        // android 5以下
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", myPackageName, null));
        }
        startActivity(intent);
    }

    /**
     * Builds a PendingIntent that matches startVirtual's by action, package and request code 102,
     * so the cancel removes that alarm. It then marks the stored task's row as not in task.
     */
    private void cancleVirtual() {
        Intent intent = new Intent("com.brivivan.wzldth.activity.Show_Sms_Receiver");
        intent.setPackage(getActivity().getPackageName());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity().getApplicationContext(), 102, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmM = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        alarmM.cancel(pendingIntent);
        cancleDb(SpUtils.getSmsTaskBean(myActivity).getCreateTime());
    }

    /**
     * Marks the first row with this creation time as no longer in task, and checkTimer then treats
     * it as idle. If no row matches, nothing changes; the database is closed only on the update
     * path.
     */
    private void cancleDb(String createTime) {
        try {
            DbManager db = x.getDb(DbConfig.getDaoConfig());
            List<SmsTaskBean> smsTaskBeanList = db.selector(SmsTaskBean.class).where("createTime", "=", createTime).findAll();
            if (smsTaskBeanList != null && smsTaskBeanList.size() > 0) {
                SmsTaskBean taskBean = smsTaskBeanList.get(0);
                taskBean.setInTask(false);
                db.saveOrUpdate(taskBean);
                db.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
