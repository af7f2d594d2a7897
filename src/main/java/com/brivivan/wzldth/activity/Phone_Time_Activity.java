/*
 * Lets the user pick when a simulated incoming call or SMS task fires, and saves the choice
 * straight into the matching task bean through SpUtils. The intent extra picks the mode (ctype).
 * initView reads the saved delay to decide which row to preselect, initListener wires up a
 * date-time picker and a minutes-input dialog, and initList builds the preset list under a header
 * view. All three ways of choosing overwrite the same delayTime (seconds) and delayTimeName
 * fields. Each one clears the marks left by the others, so only one kind of selection shows at a
 * time.
 */
package com.brivivan.wzldth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.brivivan.wzldth.R;
import com.brivivan.wzldth.adapter.Phone_Time_Adapter;
import com.brivivan.wzldth.bean.ListSampleItem;
import com.brivivan.wzldth.db.IncomingTaskBean;
import com.brivivan.wzldth.db.SmsTaskBean;
import com.brivivan.wzldth.dialog.AAMyInputDialog;
import com.brivivan.wzldth.utils.AADate;
import com.brivivan.wzldth.utils.AAToast;
import com.brivivan.wzldth.utils.SpKey;
import com.brivivan.wzldth.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_phone_time)
public class Phone_Time_Activity extends BaseFragmentActivity {
    View rel_zdy, rel_date;
    View header;
    @ViewInject(R.id.lv_list)
    RecyclerView lv_list;
    @ViewInject(R.id.refresh)
    TwinklingRefreshLayout refresh;
    Phone_Time_Adapter adapter;
    TimePickerDialog mDialogMonthDayHourMinute;
    private int ctype = SpKey.Type_Phone;//1来电时间  2来信时间
    /**
     * Title for the custom-minutes input dialog, filled in initView according to ctype.
     */
    private String strZdyTitle = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initList();
    }

    @Override
    public void reqData() {
    }

    @Override
    public void initView() {
        Intent intent = getIntent();
        // Defaults to 1 (incoming call) when the extra is absent. A value other than 1 or 2 leaves
        // the title unchanged but still takes the SMS branches below, since every branch tests
        // only ctype == 1.
        ctype = intent.getIntExtra("bundleData", SpKey.Type_Phone);
        switch (ctype) {
            case SpKey.Type_Phone:
                mTitleBar.setTitle("来电时间");
                strZdyTitle = "设置来电时间";
                break;
            case SpKey.Type_SMS:
                mTitleBar.setTitle("来信时间");
                strZdyTitle = "设置来信时间";
                break;
        }

        // The header holds the custom-minutes row and the date row plus their two result labels,
        // and initList later attaches it above the preset list.
        header = LayoutInflater.from(myActivity).inflate(R.layout.activity_phone_time_header, null);
        rel_zdy = header.findViewById(R.id.rel_zdy);
        rel_date = header.findViewById(R.id.rel_date);
        tv_showTime = (TextView) header.findViewById(R.id.tv_showTime);
        tv_showDateTime = (TextView) header.findViewById(R.id.tv_showDateTime);

        //默认选择
        String name = "";
        int secs = 0;
        if (ctype == SpKey.Type_Phone) {
            IncomingTaskBean bean = SpUtils.getTaskBean(myActivity);
            name = bean.getDelayTimeName();
            secs = bean.getDelayTime();
        } else {
            SmsTaskBean bean = SpUtils.getSmsTaskBean(myActivity);
            name = bean.getDelayTimeName();
            secs = bean.getDelayTime();
        }
        // Looks for the saved delay among the presets. For example, 300 seconds matches index 5
        // ("5分钟后"), so that row is checked when the list is built.
        boolean has = false;
        for (int i = 0; i < realTimes.length; i++) {
            Integer realTime = realTimes[i];
            if (secs == realTime) {
                has = true;
                currentpos = i;
                break;
            }
        }
        // A delay that matches no preset came from the picker or the custom dialog. Its saved name
        // is shown instead, and currentpos -1 leaves every row unchecked. Names containing "月"
        // come from the date format used in onDateSet, so they go to the date label, while names
        // like "15分钟后" go to the minutes label.
        if (!has) {
            currentpos = -1;
            if (name.contains("月")) {
                tv_showDateTime.setText(name);
            } else {
                tv_showTime.setText(name);
            }
        }
    }

    @Override
    public void initData() {

    }

    /**
     * The picker only allows moments from two minutes to 365 days after the time this method runs,
     * so the delay computed from a pick is positive at that point.
     */
    @Override
    public void initListener() {
        //集成时间选择框
        mDialogMonthDayHourMinute = new TimePickerDialog.Builder()
                .setMinMillseconds(System.currentTimeMillis() + 1000 * 60 * 2)
                .setTitleStringId("定时来电")
                .setCyclic(false)
                .setMaxMillseconds(System.currentTimeMillis() + 365L * 1000 * 60 * 60 * 24)
                .setThemeColor(getResources().getColor(R.color.colorPrimaryDark))
                .setType(Type.ALL)
                .setCallBack(new OnDateSetListener() {
                    @Override
                    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
                        // The pick and the current time are both formatted with this
                        // minute-precision pattern before the delay in seconds is worked out, so
                        // seconds are dropped from both ends. The same string is also saved as the
                        // display name.
                        final String format = "yyyy年MM月dd日 HH:mm";
                        String pickedTime = AADate.getStrFroDate(format, millseconds);
                        tv_showDateTime.setText(pickedTime);
                        tv_showTime.setText("");

                        if (ctype == SpKey.Type_Phone) {
                            try {
                                IncomingTaskBean bean = SpUtils.getTaskBean(myActivity);
                                bean.setDelayTime(AADate.getDateBetwSecs(format, pickedTime, AADate.getCurrentTime(format)));
                                bean.setDelayTimeName(pickedTime);
                                SpUtils.setTaskBean(myActivity, bean);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                SmsTaskBean bean = SpUtils.getSmsTaskBean(myActivity);
                                bean.setDelayTime(AADate.getDateBetwSecs(format, pickedTime, AADate.getCurrentTime(format)));
                                bean.setDelayTimeName(pickedTime);
                                SpUtils.setSmsTaskBean(myActivity, bean);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        try {
                            // Unchecks every preset so the list no longer shows a selection that
                            // the date pick has just replaced.
                            for (ListSampleItem item : listItems) item.checked = false;
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).build();

        rel_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogMonthDayHourMinute.show(getSupportFragmentManager(), "month_day_hour_minute");
            }
        });

        rel_zdy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AAMyInputDialog inputDialog = new AAMyInputDialog(myActivity);
                inputDialog.setInputHint("请输入");
                inputDialog.setInputShow("分钟后");
                inputDialog.setTitle(strZdyTitle);
                inputDialog.setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String content = inputDialog.et_input.getText().toString();
                        if (TextUtils.isEmpty(content)) {
                            AAToast.toastShow(myActivity, "请输入分钟数");
                            return;
                        }
                        // Entries below one minute are refused before anything is saved, so a
                        // stored custom delay is at least 60 seconds.
                        if (Integer.parseInt(content) < 1) {
                            AAToast.toastShow(myActivity, "不能小于1分钟");
                            return;
                        }
                        tv_showDateTime.setText("");
                        tv_showTime.setText(content + "分钟后");
                        // The delay is stored in seconds, so entering 15 saves 900 and the name
                        // "15分钟后".
                        zdyMins = Integer.parseInt(content);
                        if (ctype == SpKey.Type_Phone) {
                            try {
                                IncomingTaskBean bean = SpUtils.getTaskBean(myActivity);
                                bean.setDelayTime(zdyMins * 60);
                                bean.setDelayTimeName(content + "分钟后");
                                SpUtils.setTaskBean(myActivity, bean);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                SmsTaskBean bean = SpUtils.getSmsTaskBean(myActivity);
                                bean.setDelayTime(zdyMins * 60);
                                bean.setDelayTimeName(content + "分钟后");
                                SpUtils.setSmsTaskBean(myActivity, bean);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        try {
                            for (ListSampleItem item : listItems) item.checked = false;
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        inputDialog.dismiss();
                    }
                });
                inputDialog.setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        inputDialog.dismiss();
                        hideSoftKeyboard();
                    }
                });
                inputDialog.show();
            }
        });

    }

    /**
     * Result labels inside the header. Only one holds text at a time: the minutes label for custom
     * input, the date label for a picked moment.
     */
    TextView tv_showTime, tv_showDateTime;
    /**
     * 定时器数组
     */
    private String[] showTimes = {
            "5秒后", "10秒后", "30秒后",
            "1分钟后", "3分钟后", "5分钟后", "10分钟后", "20分钟后", "30分钟后",
            "1小时后"};
    /**
     * Delays in seconds, index-aligned with showTimes: 600 * 2 = 1200 is 20 minutes, 300 * 6 =
     * 1800 is 30 minutes and 600 * 6 = 3600 is one hour. Both arrays must keep the same length and
     * order, because list positions index them together.
     */
    private Integer[] realTimes = {
            5, 10, 30,
            60, 180, 300, 600, 600 * 2, 300 * 6, 600 * 6};

    //第一次打开会默认选择
    int currentpos = 2;
    //自定义选择
    public int zdyMins = 0;

    /**
     * Row models built from the two arrays. Their checked flags carry the current preset
     * selection.
     */
    List<ListSampleItem> listItems = new ArrayList();

    /**
     * Reads header and currentpos, so it has to run after initView has set them, or the header
     * would be null and the default preselection would be used.
     */
    private void initList() {
        lv_list.setLayoutManager(new LinearLayoutManager(myActivity));

        for (int i = 0; i < showTimes.length; i++) {
            ListSampleItem item = new ListSampleItem();
            item.myitem = showTimes[i];
            item.seconds = realTimes[i];
            // Only the row at currentpos starts checked. With -1 no row is checked.
            if (currentpos == i) item.checked = true;
            listItems.add(item);
        }

        adapter = new Phone_Time_Adapter(listItems);
        adapter.addHeaderView(header);
        lv_list.setAdapter(adapter);
        // position indexes listItems, realTimes and showTimes alike. Any checked row is cleared
        // first, so exactly one row stays checked after a tap.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                //取消之前的选中
                for (int i = 0; i < listItems.size(); i++) {
                    ListSampleItem item = listItems.get(i);
                    if (item.checked) {
                        item.checked = false;
                        adapter.setData(i, item);
                    }
                }
                if (ctype == SpKey.Type_Phone) {
                    try {
                        IncomingTaskBean bean = SpUtils.getTaskBean(myActivity);
                        // Saves the preset's seconds and label into the bean for the current mode,
                        // replacing any custom or picked delay.
                        bean.setDelayTime(realTimes[position]);
                        bean.setDelayTimeName(showTimes[position]);
                        SpUtils.setTaskBean(myActivity, bean);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        SmsTaskBean bean = SpUtils.getSmsTaskBean(myActivity);
                        bean.setDelayTime(realTimes[position]);
                        bean.setDelayTimeName(showTimes[position]);
                        SpUtils.setSmsTaskBean(myActivity, bean);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                //选中
                listItems.get(position).checked = true;
                // Redraws only the tapped row. The minutes and date labels are cleared so they no
                // longer show a custom entry next to the preset.
                adapter.setData(position, listItems.get(position));
                tv_showTime.setText("");
                tv_showDateTime.setText("");
            }
        });
    }

}
