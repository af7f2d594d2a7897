/*
 * Presents and saves the "repeat incoming call" settings: an on/off switch, how many times to
 * repeat, and the interval between repeats. initView inflates a header holding the switch and a
 * custom-count row and loads the saved IncomingTaskBean. initList then builds a mixed RecyclerView
 * of preset count rows, two fixed rows and preset interval rows, checking whichever presets match
 * the saved values. Every click or dialog confirmation reloads the task bean from SpUtils, changes
 * one field and saves it back, then updates the checked flags in itemBeans through the adapter.
 */
package com.brivivan.wzldth.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.brivivan.wzldth.R;
import com.brivivan.wzldth.adapter.Incoming_Repeat_Adapter;
import com.brivivan.wzldth.bean.Incoming_Repeat_Item1_Bean;
import com.brivivan.wzldth.bean.Incoming_Repeat_Item2_Bean;
import com.brivivan.wzldth.bean.Incoming_Repeat_Item3_Bean;
import com.brivivan.wzldth.bean.Incoming_Repeat_Item4_Bean;
import com.brivivan.wzldth.db.IncomingTaskBean;
import com.brivivan.wzldth.dialog.AAMyInputDialog;
import com.brivivan.wzldth.utils.AAToast;
import com.brivivan.wzldth.utils.SpKey;
import com.brivivan.wzldth.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_incoming_repeat)
public class Incoming_Repeat_Activity extends BaseFragmentActivity {
    @ViewInject(R.id.refresh)
    TwinklingRefreshLayout refresh;
    @ViewInject(R.id.lv_list)
    RecyclerView lv_list;
    /**
     * Header view holding the switch and the custom-count row; initList attaches it above the list
     * rows.
     */
    View header;
    Switch sw_repeat;
    View rel_zdy_count;
    TextView tv_showCount;
    Incoming_Repeat_Adapter adapter;
    /**
     * Parallel arrays: the label at index i matches the stored count at the same index, for
     * example "5次" maps to 5.
     */
    private String[] showTimes = {"1次", "3次", "5次", "7次"};
    private int[] showTimesValue = {1, 3, 5, 7};
    /**
     * Parallel arrays for the repeat interval, in seconds; "1分钟" maps to 60.
     */
    private String[] showLong = {"5秒", "10秒", "30秒", "1分钟"};
    private int[] showLongValue = {5, 10, 30, 60};
    /**
     * Row order is fixed: indexes 0-3 are count presets, 4 and 5 are the Item2 and Item3 rows, and
     * 6-9 are interval presets. The click handler's index arithmetic depends on this order.
     */
    private List<MultiItemEntity> itemBeans = new ArrayList<>();
    /**
     * Saved settings as loaded in initView; initList reads them only to pre-check presets, while
     * the handlers reload their own copy before each save.
     */
    IncomingTaskBean taskBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // initList dereferences taskBean, header and tv_showCount without null checks, so initView
        // must have assigned them before this call.
        initList();


    }

    @Override
    public void initView() {
        // Inflated with no parent because the adapter adds it as a header view, not the activity
        // layout.
        header = LayoutInflater.from(myActivity).inflate(R.layout.activity_incoming_repeat_header, null);
        sw_repeat = (Switch) header.findViewById(R.id.sw_repeat);
        rel_zdy_count = header.findViewById(R.id.rel_zdy_count);
        tv_showCount = (TextView) header.findViewById(R.id.tv_showCount);
        try {
            // If loading throws, the stack trace is printed and the switch keeps its default
            // state.
            taskBean = SpUtils.getTaskBean(myActivity);
            // setChecked fires a change listener only if one is attached; the listener from
            // initListener writes the bean back to SpUtils.
            if (taskBean.isRepeatOpen()) {
                sw_repeat.setChecked(true);
            } else {
                sw_repeat.setChecked(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initListener() {
        // Opens an input dialog for a count that is not among the presets.
        rel_zdy_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AAMyInputDialog inputDialog = new AAMyInputDialog(myActivity);
                inputDialog.setInputHint("请输入");
                inputDialog.setInputShow("次");
                inputDialog.setTitle("设置重复来电次数");
                inputDialog.setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String s = inputDialog.et_input.getText().toString();
                        if (TextUtils.isEmpty(s)) {
                            AAToast.toastShow(myActivity, "请输入次数");
                            return;
                        }
                        // Counts below 1 are rejected before anything is saved.
                        if (Integer.parseInt(s) < 1) {
                            AAToast.toastShow(myActivity, "不能小于1次");
                            return;
                        }
                        tv_showCount.setText(s + "次");
                        try {
                            // Reloading the bean here instead of reusing the field keeps changes
                            // made by other handlers since initView.
                            IncomingTaskBean taskBean = SpUtils.getTaskBean(myActivity);
                            taskBean.setRepeatCount(Integer.parseInt(s));
                            SpUtils.setTaskBean(myActivity, taskBean);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // Unchecks every count preset so that only the custom value in
                            // tv_showCount appears selected.
                            for (int i = 0; i < itemBeans.size(); i++) {
                                if (itemBeans.get(i) instanceof Incoming_Repeat_Item1_Bean) {
                                    Incoming_Repeat_Item1_Bean item1_bean = (Incoming_Repeat_Item1_Bean) itemBeans.get(i);
                                    if (item1_bean.isChecked()) {
                                        item1_bean.setChecked(false);
                                        adapter.setData(i, item1_bean);
                                    }
                                }
                            }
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
                        // The keyboard is hidden only on cancel; on confirm only the dialog is
                        // dismissed.
                        hideSoftKeyboard();
                    }
                });
                inputDialog.show();
            }
        });

        // Each switch toggle is saved right away, using the same read-modify-write pattern as the
        // other handlers.
        sw_repeat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    IncomingTaskBean taskBean = SpUtils.getTaskBean(myActivity);
                    taskBean.setRepeatOpen(isChecked);
                    SpUtils.setTaskBean(myActivity, taskBean);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the row list from the saved settings, creates the adapter with the header and wires
     * the row click handling.
     */
    private void initList() {
        lv_list.setLayoutManager(new LinearLayoutManager(myActivity));

        boolean isContain = false;
        for (int i = 0; i < showTimes.length; i++) {
            Incoming_Repeat_Item1_Bean bean = new Incoming_Repeat_Item1_Bean();
            bean.setTitle(showTimes[i]);
            // A saved count of 5 checks the "5次" row; at most one preset matches because the
            // values are distinct.
            if (taskBean.getRepeatCount() == showTimesValue[i]) {
                bean.setChecked(true);
                isContain = true;
            }
            itemBeans.add(bean);
        }
        // When no preset matches, for example a saved count of 4, the header shows "4次" instead.
        if (!isContain) {
            tv_showCount.setText(taskBean.getRepeatCount() + "次");
        }

        // These two rows sit between the count and interval presets and have no per-item data.
        itemBeans.add(new Incoming_Repeat_Item2_Bean());
        itemBeans.add(new Incoming_Repeat_Item3_Bean());

        for (int i = 0; i < showLong.length; i++) {
            Incoming_Repeat_Item4_Bean bean = new Incoming_Repeat_Item4_Bean();
            bean.setTitle(showLong[i]);
            // Interval presets are checked the same way; a custom interval leaves all four
            // unchecked.
            if (taskBean.getRepeatInterval() == showLongValue[i]) {
                bean.setChecked(true);
            }
            itemBeans.add(bean);
        }
        // setData calls below replace a row's data and refresh that row, offset by the header.
        adapter = new Incoming_Repeat_Adapter(itemBeans);
        adapter.addHeaderView(header);
        lv_list.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The listener's position is an index into itemBeans, but the adapter counts the
                // header as position 0, so 1 is added to look up the row's view type. The
                // parameter adapter shadows the field of the same name.
                int viewType = adapter.getItemViewType(position + 1);

                // Count preset rows occupy indexes 0-3, so position is also the index into
                // showTimesValue; position 2 saves a count of 5.
                if (viewType == 1) {
                    for (int i = 0; i < itemBeans.size(); i++) {
                        if (itemBeans.get(i) instanceof Incoming_Repeat_Item1_Bean) {
                            Incoming_Repeat_Item1_Bean item1_bean = (Incoming_Repeat_Item1_Bean) itemBeans.get(i);
                            if (item1_bean.isChecked()) {
                                item1_bean.setChecked(false);
                                adapter.setData(i, item1_bean);
                            }
                        }
                    }
                    ((Incoming_Repeat_Item1_Bean) itemBeans.get(position)).setChecked(true);
                    try {
                        IncomingTaskBean taskBean = SpUtils.getTaskBean(myActivity);
                        taskBean.setRepeatCount(showTimesValue[position]);
                        SpUtils.setTaskBean(myActivity, taskBean);
                        // Clears the custom-count label so that only the checked preset shows as
                        // selected.
                        tv_showCount.setText("");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    adapter.setData(position, itemBeans.get(position));
                }
                // Interval preset clicked: all interval presets are unchecked first, so exactly
                // one stays checked.
                if (viewType == 4) {
                    for (int i = 0; i < itemBeans.size(); i++) {
                        if (itemBeans.get(i) instanceof Incoming_Repeat_Item4_Bean) {
                            Incoming_Repeat_Item4_Bean item4_bean = (Incoming_Repeat_Item4_Bean) itemBeans.get(i);
                            if (item4_bean.isChecked()) {
                                item4_bean.setChecked(false);
                                adapter.setData(i, item4_bean);
                            }
                        }
                    }
                    try {
                        IncomingTaskBean taskBean = SpUtils.getTaskBean(myActivity);
                        // Interval rows start after the four count rows and the two fixed rows;
                        // position 7 gives index 7 - 2 - 4 = 1, which saves 10 seconds.
                        taskBean.setRepeatInterval(showLongValue[position - 2 - showTimes.length]);
                        taskBean.setRepeatIntervalName(showLong[position - 2 - showTimes.length]);
                        SpUtils.setTaskBean(myActivity, taskBean);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ((Incoming_Repeat_Item4_Bean) itemBeans.get(position)).setChecked(true);
                    adapter.setData(position, itemBeans.get(position));
                    // Clearing the custom interval text and refreshing adapter position 6 updates
                    // the row at itemBeans index 5, the Item3 row, once the header offset is
                    // counted.
                    SpUtils.setStr(myActivity, SpKey.ShowLongZdy, "");
                    adapter.notifyItemChanged(showTimes.length + 2);
                }
                // Item3 row clicked: opens a dialog for a custom interval in seconds.
                if (viewType == 3) {
                    final AAMyInputDialog inputDialog = new AAMyInputDialog(myActivity);
                    inputDialog.setInputHint("请输入");
                    inputDialog.setInputShow("秒");
                    inputDialog.setTitle("设置重复来电间隔");
                    inputDialog.setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String s = inputDialog.et_input.getText().toString();
                            if (TextUtils.isEmpty(s)) {
                                AAToast.toastShow(myActivity, "请输入时间");
                                return;
                            }
                            // Custom intervals shorter than 5 seconds are rejected, matching the
                            // smallest preset.
                            if (Integer.parseInt(s) < 5) {
                                AAToast.toastShow(myActivity, "间隔不能小于5秒");
                                return;
                            }
                            // The custom label is stored under its own key so that the Item3 row
                            // can show it; choosing a preset clears this key.
                            SpUtils.setStr(myActivity, SpKey.ShowLongZdy, s + "秒");
                            try {
                                IncomingTaskBean taskBean = SpUtils.getTaskBean(myActivity);
                                // Both the numeric interval and its display name are saved, as for
                                // presets, so they stay consistent.
                                taskBean.setRepeatInterval(Integer.parseInt(s));
                                taskBean.setRepeatIntervalName(s + "秒");
                                SpUtils.setTaskBean(myActivity, taskBean);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // Unchecks all interval presets because a custom value is now in
                                // effect.
                                for (int i = 0; i < itemBeans.size(); i++) {
                                    if (itemBeans.get(i) instanceof Incoming_Repeat_Item4_Bean) {
                                        Incoming_Repeat_Item4_Bean item4_bean = (Incoming_Repeat_Item4_Bean) itemBeans.get(i);
                                        if (item4_bean.isChecked()) {
                                            item4_bean.setChecked(false);
                                            adapter.setData(i, item4_bean);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            adapter.notifyItemChanged(position + 1);
                            inputDialog.dismiss();
                        }
                    });
                    inputDialog.setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            inputDialog.dismiss();
                        }
                    });
                    inputDialog.show();
                }
            }
        });
    }

    /**
     * Nothing to load here: all state comes from SpUtils in initView.
     */
    @Override
    public void initData() {

    }

    /**
     * No request is made; the settings are local only.
     */
    @Override
    public void reqData() {

    }
}
