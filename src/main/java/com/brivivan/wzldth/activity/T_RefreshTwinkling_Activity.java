/*
 * Shows a pull-to-refresh list that fetches pages of items from a server endpoint and fills them
 * into a single adapter. initList seeds the list with local rows and wires the refresh layout's
 * pull-down and pull-up gestures. Both gestures set the adapter's nextpage counter and call
 * reqData. reqData posts that page number and, on success, either replaces or appends the rows and
 * switches load-more on or off against the server's page total.
 */
package com.brivivan.wzldth.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.brivivan.wzldth.R;
import com.brivivan.wzldth.utils.AACom;
import com.brivivan.wzldth.utils.AAComAdapter;
import com.brivivan.wzldth.utils.AAViewHolder;
import com.brivivan.wzldth.utils.Ahttp;
import com.brivivan.wzldth.utils.ArequestCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 下拉刷新
 */
@ContentView(R.layout.t_activity_refreshtwinkling)
public class T_RefreshTwinkling_Activity extends BaseFragmentActivity {

    @ViewInject(R.id.refresh)
    TwinklingRefreshLayout refresh;

    /**
     * Holds the list rows and also the nextpage counter that both gesture handlers change and
     * reqData sends.
     */
    AAComAdapter<ListItem> adapter;
    @ViewInject(R.id.lv_list)
    ListView lv_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initList();
    }

    private void initList() {
        // Ten local rows, "0项目" to "9项目", stay on screen until the first pull-down response
        // replaces them through resetData.
        List<ListItem> data = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            ListItem listItem = new ListItem();
            listItem.myitem = i + "项目";
            data.add(listItem);
        }
        adapter = new AAComAdapter<ListItem>(myActivity, R.layout.t_activity_refreshtwinkling_item, data) {
            @Override
            public void convert(AAViewHolder holder, ListItem my_item) {
                holder.setText(R.id.tv_item, my_item.myitem);
            }
        };
        lv_list.setAdapter(adapter);

        // Load-more starts disabled, and only a server response in reqData turns it on.
        refresh.setEnableLoadmore(false);
        refresh.setOnRefreshListener(new RefreshListenerAdapter() {

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // 做下拉刷新需要  把当前页设置为1。
                adapter.nextpage = 1;
                reqShowAlert = false;
                reqData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // 做上拉加载需要,则把当前页码数加1。
                adapter.nextpage++;
                reqShowAlert = false;
                reqData();
            }

        });
    }

    @Override
    public void reqData() {
        JSONObject jb = new JSONObject();
        try {
            // The page number is sent as a string inside the JSON body.
            jb.put("page", "" + adapter.nextpage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Ahttp wHttp = new Ahttp(myActivity, "http://app.example/api/rest/voucher/findMyVouchers.cs", jb.toString());
        wHttp.send(new ArequestCallBack<String>(myActivity,wHttp) {
            @Override
            public void onMySuccess(String result) {
                // Parses the callback's data string, not the result parameter, into the paged
                // response bean.
                ListBean listBean = AACom.getGson().fromJson(data, ListBean.class);
                List<ListItem> my_items = listBean.results;
                // Page 1 comes only from a pull-down, so it replaces the whole list; any other
                // page is appended after the rows already shown.
                if (adapter.nextpage == 1) {
                    adapter.resetData(my_items);
                } else {
                    adapter.addData(my_items);
                }
                // With pageTotal 3, load-more stays enabled after pages 1 and 2 and is disabled
                // once page 3 arrives; the test is equality, not greater-or-equal.
                if (adapter.nextpage == listBean.pageTotal) {

                    refresh.setEnableLoadmore(false);

                } else {
                    refresh.setEnableLoadmore(true);
                }

            }


            @Override
            public void onFinished() {
                super.onFinished();
                // One callback serves both gestures, so it ends both the refresh and the load-more
                // indicators when any request completes.
                refresh.finishRefreshing();
                refresh.finishLoadmore();
            }
        });

    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {

    }

    @Override
    public void initListener() {

    }

    public class ListItem {
        public String myitem;
    }

    /**
     * Mirrors the paged response; this screen reads only results and pageTotal.
     */
    public class ListBean {
        public int pageSize;
        public int pageTotal;
        public int page;
        public int start;
        public int end;
        public int total;
        public List<ListItem> results;
    }
}
