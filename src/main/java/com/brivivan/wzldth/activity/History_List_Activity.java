/*
 * Reads every stored incoming-call task and SMS task, wraps each in a HistoryItemBean tagged with
 * its type and creation time, and merges them into one list. The list is sorted newest first and
 * shown in a vertical RecyclerView. It is built once, from onCreate through initList; the other
 * lifecycle hooks do nothing. A no-data layout is set as the adapter's empty view, so it shows
 * when both tables have no rows.
 */
package com.brivivan.wzldth.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.brivivan.wzldth.R;
import com.brivivan.wzldth.adapter.history_list_Adapter;
import com.brivivan.wzldth.bean.HistoryItemBean;
import com.brivivan.wzldth.bean.ListSampleItem;
import com.brivivan.wzldth.db.IncomingTaskBean;
import com.brivivan.wzldth.db.SmsTaskBean;
import com.brivivan.wzldth.utils.DbConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_history_list)
public class History_List_Activity extends BaseFragmentActivity {

    //variable
    private String[] showTimes = {"5秒后", "10秒后", "30秒后", "1分钟后", "3分钟后", "5分钟后", "10分钟后", "20分钟后", "30分钟后", "1小时后"};
    /**
     * Seconds matching showTimes by index, so index 3 of showTimes pairs with 60 here and index 9
     * pairs with 3600.
     */
    private Integer[] realTimes = {5, 10, 30, 60, 180, 300, 600, 1200, 1800, 3600};
    List<ListSampleItem> listItems = new ArrayList<>();
    history_list_Adapter adapter;
    //widget
    @ViewInject(R.id.refresh)
    TwinklingRefreshLayout refresh;
    @ViewInject(R.id.lv_list)
    RecyclerView lv_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The injected lv_list is used here, so this call must come after super.onCreate.
        initList();
    }

    @Override
    public void initView() {

    }

    @Override
    public void initListener() {

    }

    @Override
    public void reqData() {

    }

    @Override
    public void initData() {

    }

    /**
     * The layout manager is set before the adapter so the RecyclerView can lay out rows. A null
     * result from findAll is treated as an empty table. Any exception is printed, and the list is
     * then left without an adapter.
     */
    private void initList() {
        DbManager dbManager = x.getDb(DbConfig.getDaoConfig());
        lv_list.setLayoutManager(new LinearLayoutManager(myActivity));
        try {
            List<HistoryItemBean> historyItems = new ArrayList<>();
            List<IncomingTaskBean> incomings = dbManager.selector(IncomingTaskBean.class).findAll();
            if (incomings != null)
                for (IncomingTaskBean incoming : incomings) {
                    historyItems.add(new HistoryItemBean(HistoryItemBean.IncommingType, incoming.getCreateTime(), incoming, null));
                }
            List<SmsTaskBean> smsTasks = dbManager.selector(SmsTaskBean.class).findAll();
            if (smsTasks != null)
                for (SmsTaskBean smsTask : smsTasks) {
                    historyItems.add(new HistoryItemBean(HistoryItemBean.SmsType, smsTask.getCreateTime(), null, smsTask));
                }
            if (historyItems.size() > 0) {
                // Sorting is skipped only when neither table returned rows.
                Collections.sort(historyItems, new TaskBeanComparator());
            }
            adapter = new history_list_Adapter(historyItems);
            adapter.setEmptyView(getLayoutInflater().inflate(R.layout.aa_list_nodata, null));
            lv_list.setAdapter(adapter);
            dbManager.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares y against x rather than x against y, which reverses the natural order of createTime
     * so that the later time comes first.
     */
    class TaskBeanComparator implements Comparator<HistoryItemBean> {

        @Override
        public int compare(HistoryItemBean x, HistoryItemBean y) {
            return y.createTime.compareTo(x.createTime);
        }

    }
}
