/*
 * Configures and schedules one simulated incoming call, and shows a countdown until that call
 * fires. The current task settings are read from SpUtils, shown in the text views, and refreshed
 * on view creation, on return from any editor screen and on resume. Starting the call checks
 * payment, then permissions, then stamps a createTime on the task. It saves the task to prefs and
 * the xUtils database and sets an AlarmManager broadcast. Cancelling removes that alarm and clears
 * the row's inTask flag. createTime is the key that ties the prefs bean, the database row and the
 * broadcast extra together, and checkTimer turns the matching row into the remaining seconds shown
 * on the Chronometer.
 */
package com.brivivan.wzldth.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.TextView;

import com.brivivan.wzldth.R;
import com.brivivan.wzldth.activity.Incoming_Activity;
import com.brivivan.wzldth.activity.Incoming_Repeat_Activity;
import com.brivivan.wzldth.activity.Incoming_Ring_Activity;
import com.brivivan.wzldth.activity.Incoming_Voice_Activity;
import com.brivivan.wzldth.activity.Ldr_Setting_Activity;
import com.brivivan.wzldth.activity.MainActivity;
import com.brivivan.wzldth.activity.Pay_Activity;
import com.brivivan.wzldth.activity.Permission_Setting_Activity;
import com.brivivan.wzldth.activity.Phone_Time_Activity;
import com.brivivan.wzldth.activity.Skin_Activity;
import com.brivivan.wzldth.db.IncomingTaskBean;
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
import org.xutils.ex.DbException;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class Main_Xndh_Fragment1 extends BaseFragment {

    /**
     * Used for the battery-optimization request; the request is started on the hosting Activity,
     * so its result goes to the Activity's onActivityResult and not to this fragment's.
     */
    public static final int REQUEST_IGNORE_BATTERY_CODE = 13;//忽略电池优化的requestCode
    public static final String Main_Xndh_Fragment_Refresh = "Main_Xndh_Fragment_Refresh";
    @ViewInject(R.id.btn_start_phone)
    Button btn_start_phone;
    @ViewInject(R.id.tv_ldr)
    TextView tv_ldr;
    @ViewInject(R.id.tv_ldls)
    TextView tv_ldls;
    @ViewInject(R.id.tv_delaytime)
    TextView tv_delaytime;
    @ViewInject(R.id.tv_end_show)
    TextView tv_end_show;
    @ViewInject(R.id.tv_repeat)
    TextView tv_repeat;
    @ViewInject(R.id.tv_notask_show)
    TextView tv_notask_show;
    @ViewInject(R.id.tv_header_show)
    TextView tv_header_show;
    @ViewInject(R.id.tv_record_name)
    TextView tv_record_name;
    @ViewInject(R.id.tv_skin_type)
    TextView tv_skin_type;
    @ViewInject(R.id.mchronometer_phone)
    public Chronometer mchronometer_phone;


    /**
     * Seconds left before the alarm fires, as worked out by checkTimer, plus one once a countdown
     * starts; it is reset to 0 on every check, and 0 means no countdown is shown.
     */
    int delayTime = 0;
    private boolean shouldAddShortcut = false;
    /**
     * Shown as the caller when the task has neither a name nor a phone number.
     */
    public static final String Default_Name = "陌生号码";
    /**
     * Lets addTask run only once per press of start: requestEach emits one result per requested
     * permission, so with two permissions granted, two emissions arrive and addTask would save and
     * schedule the task twice without this flag.
     */
    private boolean shouldAddTask = false;

    @Override
    public void initListener() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_xndh_fragment1, container, false);
    }

    /**
     * The order matters: initData runs setViewData, which needs the injected views, and
     * setViewData calls checkTimer, so the countdown state is set before the user sees the screen.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView();

        initListener();

        initData();

        reqData();

        // The flag is written before the alert is shown, so the first-launch permission guide
        // appears at most once, even if building the alert throws.
        if (!SpUtils.getBool(myActivity, SpKey.ShowPerNewUser)) {
            SpUtils.setBool(myActivity, SpKey.ShowPerNewUser, true);
            try {
                PermissionAlert permissionAlert = new PermissionAlert(myActivity);
                permissionAlert.permissionAlert();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs on every view creation, but it only opens the system dialog while the app is still
        // under battery optimization.
        isIgnoreBatteryOption(getActivity());
    }

    @Override
    public void initView() {

    }

    /**
     * 判断应用是否忽略电池优化
     */
    public void isIgnoreBatteryOption(Activity activity) {
        // isIgnoringBatteryOptimizations and the request-ignore action exist only from API 23, so
        // older devices skip the check.
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                Intent intent = new Intent();
                String packageName = activity.getPackageName();
                PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
                if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                    intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    intent.setData(Uri.parse("package:" + packageName));
                    activity.startActivityForResult(intent, REQUEST_IGNORE_BATTERY_CODE);
                    AAToast.toastShow(getActivity(), "正常使用，需允许后台运行");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void reqData() {
    }

    /**
     * xUtils binds clicks on these view ids to this method by reflection, which is why it can stay
     * private.
     */
    @Event({R.id.rel_phone_ldr_setting, R.id.rel_phone_ldls, R.id.rel_phone_ldsj, R.id.rel_virtual_voice, R.id.rel_phone_cfld, R.id.rel_ld_skin, R.id.btn_start_phone, R.id.tv_delete, R.id.tv_check_per, R.id.tv_create_shortcut})
    private void setClick(View view) {
        switch (view.getId()) {
            case R.id.rel_ld_skin: {
                // Every editor screen uses request code 1; onActivityResult does not check the
                // code and simply refreshes the whole view.
                animStartActivityForResult(Skin_Activity.class, 1);
                break;
            }

            case R.id.rel_phone_ldls:
                //来电铃声
                animStartActivityForResult(new Intent(myActivity, Incoming_Ring_Activity.class), 1);
                break;
            case R.id.rel_phone_ldr_setting: {
                //设置来电人
                Intent intent = new Intent(myActivity, Ldr_Setting_Activity.class);
                // Tells the caller-setting screen which task type it is editing.
                intent.putExtra("bundleData", SpKey.Type_Phone);
                startActivityForResult(intent, 1);
                break;
            }
            case R.id.rel_phone_ldsj:
                //来电时间
                animStartActivityForResult(Phone_Time_Activity.class, 1);
                break;
            case R.id.rel_virtual_voice://真实录音
                animStartActivityForResult(Incoming_Voice_Activity.class, 1);
                break;
            case R.id.rel_phone_cfld:
                //重复来电
                animStartActivityForResult(new Intent(myActivity, Incoming_Repeat_Activity.class), 1);
                break;
            case R.id.btn_start_phone: {
                //开始模拟
                if (btn_start_phone.getText().equals("开始模拟")) {
                    //检查是否付款
                    if (!((MainActivity) getActivity()).testMode) {
                        if (SpUtils.getUserInfo(myActivity).vipFlag != 2) {
                            animStartActivity(Pay_Activity.class);
                            return;
                        }
                    }
                    startPhone();
                } else {
                    // In the cancel state, confirming removes the alarm and clears the database
                    // flag, and then checkTimer finds inTask false and restores the idle view.
                    final AAMyAlertDialog cancleDialog = new AAMyAlertDialog(myActivity);
                    cancleDialog.setMessage("您确定要删除当前模拟吗？");
                    cancleDialog.setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancleDialog.dismiss();
                            cancleVirtual();
                            AAToast.toastShow(myActivity, "模拟已删除");
                            // The prefs bean still holds the old createTime, because cancleVirtual
                            // changes only the database row, so checkTimer looks up the row that
                            // was just cancelled.
                            checkTimer(SpUtils.getTaskBean(myActivity).getCreateTime());
                        }
                    });
                    cancleDialog.setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancleDialog.dismiss();
                        }
                    });
                    cancleDialog.show();
                }
            }
            break;
            // Same cancel sequence as the cancel button, with its own wording.
            case R.id.tv_delete: {
                final AAMyAlertDialog aaMyAlertDialog = new AAMyAlertDialog(myActivity);
                aaMyAlertDialog.setMessage("您确定要删除当前模拟任务吗？");
                aaMyAlertDialog.setPositiveButton("删除", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        aaMyAlertDialog.dismiss();
                        cancleVirtual();
                        AAToast.toastShow(myActivity, "删除成功");
                        checkTimer(SpUtils.getTaskBean(myActivity).getCreateTime());
                    }
                });
                aaMyAlertDialog.setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        aaMyAlertDialog.dismiss();
                    }
                });
                aaMyAlertDialog.show();
            }
            break;
            case R.id.tv_check_per:
                //检查权限设置
                animStartActivity(Permission_Setting_Activity.class);
                break;
            case R.id.tv_create_shortcut:
                //生成快捷方式
                reqPerShortcut();
                break;
        }
    }

    @Override
    public void initData() {
        setViewData();
    }

    /**
     * Any returned result refreshes the view, whatever the request or result code, so edits made
     * on the editor screens show at once.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setViewData();
    }

    /**
     * Each label is overwritten only when its value is non-empty, so empty fields keep the
     * layout's default text; the caller falls back from name to phone to Default_Name. Any
     * exception is swallowed, which leaves the labels set so far.
     */
    public void setViewData() {
        //设置UI数据
        try {
            IncomingTaskBean taskbean = SpUtils.getTaskBean(myActivity);
            //来电人
            if (!TextUtils.isEmpty(taskbean.getUserName())) {
                tv_ldr.setText(taskbean.getUserName());
            } else if (!TextUtils.isEmpty(taskbean.getUserPhone())) {
                tv_ldr.setText(taskbean.getUserPhone());
            } else {
                tv_ldr.setText(Default_Name);
            }

            //来电需时
            if (!TextUtils.isEmpty(taskbean.getDelayTimeName())) {
                tv_delaytime.setText(taskbean.getDelayTimeName());
            }

            //来电铃声
            if (!TextUtils.isEmpty(taskbean.getRingName())) {
                tv_ldls.setText(taskbean.getRingName());
            }

            //录音内容
            if (!TextUtils.isEmpty(taskbean.getRecordName())) {
                tv_record_name.setText(taskbean.getRecordName());
            }

            //来电主题
            if (!TextUtils.isEmpty(taskbean.getSkinType())) {
                tv_skin_type.setText(taskbean.getSkinType());
            }
            //重复来电
            if (taskbean.isRepeatOpen()) {
                // For example, repeatCount 3 gives "3次，间隔" followed by the interval name.
                tv_repeat.setText(taskbean.getRepeatCount() + "次，间隔" + taskbean.getRepeatIntervalName());
            } else {
                tv_repeat.setText("");
            }

            checkTimer(taskbean.getCreateTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The alarm may have fired, or the task may have changed, while the screen was hidden, so
        // the countdown is worked out again here.
        checkTimer(SpUtils.getTaskBean(myActivity).getCreateTime());
    }


    /**
     * Tick count since the countdown last started; each Chronometer tick is about one second.
     */
    private int time;

    /**
     * Resets the view to idle first, then looks up the row whose createTime matches. It shows a
     * countdown only when that row is in a task and the computed delay is above zero.
     */
    private void checkTimer(String createTime) {

        //检查计时器
        try {
            delayTime = 0;
            DbManager db = x.getDb(DbConfig.getDaoConfig());
            List<IncomingTaskBean> taskBeanList = db.selector(IncomingTaskBean.class).where("createTime", "=", createTime).findAll();
            mchronometer_phone.setVisibility(View.GONE);
            tv_header_show.setVisibility(View.GONE);
            tv_end_show.setVisibility(View.GONE);
            tv_notask_show.setVisibility(View.VISIBLE);
            tv_end_show.setText("后启动");
            btn_start_phone.setText("开始模拟");
            // Only the first matching row is used; the null check covers findAll returning no
            // list.
            if (taskBeanList != null && taskBeanList.size() > 0) {
                IncomingTaskBean itb = taskBeanList.get(0);
                if (itb.isInTask()) {
                    //在模拟中 计算开始时间
                    if (itb.isRepeatOpen()) {
                        //开启了重复启动
                        if (itb.getExecuteCount() <= itb.getRepeatCount()) {
                            tv_end_show.setText("后启动" + ",剩余执行次数" + (itb.getRepeatCount() - itb.getExecuteCount() + 1));
                            if (itb.getExecuteCount() == 0) {
                                //尚未执行
                                int elapsedSecs = AADate.getDateBetwSecs("yyyy-MM-dd HH:mm:ss", AADate
                                        .getCurrentTime("yyyy-MM-dd HH:mm:ss"), itb.getCreateTime());
                                // Remaining time is counted from creation: with delayTime 60 and
                                // 45 seconds elapsed, 15 is left. If the elapsed time is at least
                                // the delay, delayTime stays 0.
                                int takeTime = itb.getDelayTime() - elapsedSecs;
                                if (takeTime > 0) {
                                    delayTime = takeTime;
                                }
                            } else {
                                //已经执行
                                int elapsedSecs = AADate.getDateBetwSecs("yyyy-MM-dd HH:mm:ss", AADate.getCurrentTime
                                        ("yyyy-MM-dd HH:mm:ss"), itb.getLastExecuteTime());
                                // After a run, the next one is due one interval after
                                // lastExecuteTime; the loop adds whole intervals until the value
                                // is non-negative. For example, interval 300 and 700 seconds
                                // elapsed gives −400, then −100, then 200.
                                delayTime = itb.getRepeatInterval() - elapsedSecs;
                                while (delayTime < 0) {
                                    delayTime = delayTime + itb.getRepeatInterval();
                                }
                            }
                        }
                    } else {
                        //没开启重复启动
                        if (itb.getExecuteCount() == 0) {
                            //尚未执行 则启动一次
                            int elapsedSecs = AADate.getDateBetwSecs("yyyy-MM-dd HH:mm:ss", AADate
                                    .getCurrentTime("yyyy-MM-dd HH:mm:ss"), itb.getCreateTime());
                            int takeTime = itb.getDelayTime() - elapsedSecs;
                            if (takeTime > 0) {
                                delayTime = takeTime;
                            }
                        }
                    }

                    if (delayTime > 0) {
                        //如果计时器已经超时，就不显示计时器
                        delayTime = delayTime + 1;
                        time = 0;
                        // The listener is replaced on every check and time is reset just above, so
                        // repeated calls restart the count instead of adding listeners; the
                        // listener writes its own text over the Chronometer's default display.
                        mchronometer_phone.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                            @Override
                            public void onChronometerTick(Chronometer chronometer) {
                                time++;
                                // When the count reaches zero, the same idle view that checkTimer
                                // sets at its start is restored.
                                if (delayTime - time > 0) {
                                    chronometer.setText(AACom.formatSeconds(delayTime - time));
                                } else {
                                    chronometer.setText("");
                                    mchronometer_phone.setVisibility(View.GONE);
                                    tv_header_show.setVisibility(View.GONE);
                                    tv_end_show.setVisibility(View.GONE);
                                    tv_notask_show.setVisibility(View.VISIBLE);
                                    btn_start_phone.setText("开始模拟");
                                }
                            }
                        });
                        mchronometer_phone.setVisibility(View.VISIBLE);
                        tv_header_show.setVisibility(View.VISIBLE);
                        tv_end_show.setVisibility(View.VISIBLE);
                        tv_notask_show.setVisibility(View.GONE);
                        mchronometer_phone.start();
                        btn_start_phone.setText("取消模拟");
                    }
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建快捷方式
     */
    private void reqPerShortcut() {
        shouldAddShortcut = true;
        createShortcut();
    }

    /**
     * 创建桌面快捷方式
     */
    private void createShortcut() {

        // The new-task and clear-task flags make the home-screen shortcut open Incoming_Activity
        // in a fresh task, and the intent gets an explicit action string.
        Intent targetIntent = new Intent(myActivity, Incoming_Activity.class);
        targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        targetIntent.setAction("com.brivivan.wzldth.activity.Incoming_Activity");
        ShortcutUtil shortcututil = new ShortcutUtil();
        shortcututil.addShortcut(myActivity, "电启动", R.drawable.shortcut_phone, targetIntent);
    }


    /**
     * 开始模拟
     */
    private void startPhone() {
        // Set before subscribing so that the first granted emission passes the check in accept.
        shouldAddTask = true;
        RxPermissions rxPermissions = new RxPermissions(getActivity());
        rxPermissions.requestEach(
                Manifest.permission.DISABLE_KEYGUARD,
                Manifest.permission.MODIFY_AUDIO_SETTINGS)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (permission.granted) {
                            if (shouldAddTask) {
                                //授权成功 添加任务
                                addTask();
                            }
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            //拒绝权限
                            AAToast.toastShow(myActivity, "拒绝权限，等待下次询问哦");
                        } else {
                            // No rationale means the user chose not to be asked again, so the
                            // permission guide is shown with a toast pointing to app settings.
                            PermissionAlert permissionAlert = new PermissionAlert(myActivity);
                            permissionAlert.permissionAlert();
                            AAToast.toastShow(myActivity, "拒绝权限，不再弹出询问框，" +
                                    "请前往APP应用设置中打开此权限");
                        }
                    }
                });
    }

    /**
     * 添加定时任务 设置了 createTime
     */
    private void addTask() {
        // Cleared first so that a second granted emission from requestEach does nothing.
        shouldAddTask = false;
        DbManager db = x.getDb(DbConfig.getDaoConfig());
        IncomingTaskBean itb = SpUtils.getTaskBean(myActivity);
        // createTime, at one-second resolution, becomes the key for the database row, the prefs
        // bean and the alarm extra.
        String createTime = AADate.getCurrentTime("yyyy-MM-dd HH:mm:ss");
        itb.setCreateTime(createTime);
        itb.setInTask(true);
        // Prefs are written before the database save, so later reads of SpUtils.getTaskBean return
        // this createTime even if the save throws.
        SpUtils.setTaskBean(myActivity, itb);
        try {
            db.save(itb);
            // The alarm is scheduled only after the row is saved; if save throws, the catch skips
            // scheduling, the countdown and the dialog.
            startVirtual(itb);
            // Reads the new row back to start the countdown and switch the button to the cancel
            // label.
            checkTimer(itb.getCreateTime());
            final AAMyAlertDialog aaMyAlertDialog = new AAMyAlertDialog(myActivity);
            aaMyAlertDialog.setMessage("模拟添加成功");
            aaMyAlertDialog.setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    aaMyAlertDialog.dismiss();
                }
            });
            aaMyAlertDialog.show();
            // Closed only on the success path.
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动模拟器
     */
    private void startVirtual(IncomingTaskBean itb) {
        // The action plus setPackage limits delivery to this app's receiver; the createTime extra
        // tells the receiver which row to run.
        Intent intent = new Intent("com.brivivan.wzldth.activity.Show_Incoming_Receiver");
        intent.putExtra("createTime", itb.getCreateTime());
        intent.setPackage(getActivity().getPackageName());
        // Request code 101 with FLAG_UPDATE_CURRENT names one shared PendingIntent. PendingIntent
        // matching ignores extras, so the intent built in cancleVirtual without the extra still
        // matches this one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity().getApplicationContext(), 101
                , intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        // Cancelling first replaces any earlier alarm, so at most one simulated call is scheduled
        // at a time.
        alarmManager.cancel(pendingIntent);
        // RTC_WAKEUP uses wall-clock time and wakes the device; the 1000L multiplier makes the
        // product a long, so 60 seconds gives 60000 ms.
        alarmManager.set(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + itb.getDelayTime() * 1000L, pendingIntent);
    }

    private void cancleVirtual() {
        //取消模拟
        Intent intent = new Intent("com.brivivan.wzldth.activity.Show_Incoming_Receiver");
        intent.setPackage(getActivity().getPackageName());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity().getApplicationContext(), 101
                , intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        // Clears the inTask flag of the row tied to the createTime still held in prefs.
        cancleDb(SpUtils.getTaskBean(myActivity).getCreateTime());
    }

    /**
     * The row is kept and only marked as no longer in a task, so checkTimer then treats it as
     * idle; the database is closed only when a row was found.
     */
    private void cancleDb(String createTime) {
        //更新数据库
        try {
            DbManager db = x.getDb(DbConfig.getDaoConfig());
            List<IncomingTaskBean> taskBeanList = db.selector(IncomingTaskBean.class)
                    .where("createTime", "=", createTime).findAll();
            if (taskBeanList != null && taskBeanList.size() > 0) {
                IncomingTaskBean itb = taskBeanList.get(0);
                itb.setInTask(false);
                db.saveOrUpdate(itb);
                db.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
