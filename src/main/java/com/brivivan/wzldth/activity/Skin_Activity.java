/*
 * Lists the incoming-call skins in a two-column grid and saves the tapped skin's name into the
 * stored incoming-call task. The screen then closes with RESULT_OK so the caller can reload the
 * task. The task is read, changed and written back to SpUtils on each tap, so the other task
 * fields are kept.
 */
package com.brivivan.wzldth.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.brivivan.wzldth.R;
import com.brivivan.wzldth.adapter.Skin_Adapter;
import com.brivivan.wzldth.bean.ListSampleItem;
import com.brivivan.wzldth.db.IncomingTaskBean;
import com.brivivan.wzldth.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 来电皮肤：名称须与Incoming_Activity.setView中的判断一致
 */
@ContentView(R.layout.activity_skin)
public class Skin_Activity extends BaseFragmentActivity {

    @ViewInject(R.id.lv_skin)
    RecyclerView lv_skin;
    Skin_Adapter adapter;

    /**
     * Parallel to skinPics: item i pairs skinNames[i] with skinPics[i], so both arrays need the
     * same length and order.
     */
    private String[] skinNames = {"小米", "华为", "苹果", "vivo", "oppo", "联想", "酷派", "三星"};
    /**
     * Drawable ids for the preview images, in the same order as skinNames.
     */
    private int[] skinPics = {R.drawable.skin_mi, R.drawable.skin_huawei, R.drawable.skin_iphone, R.drawable.skin_vivo,
            R.drawable.skin_oppo, R.drawable.skin_lenovo, R.drawable.skin_coolpad, R.drawable.skin_samsung};
    /**
     * Built once in initView and shared by the adapter and the click listener, which reads the
     * name by position.
     */
    List<ListSampleItem> listItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        for (int i = 0; i < skinNames.length; i++) {
            ListSampleItem item = new ListSampleItem();
            item.myitem = skinNames[i];
            // The seconds field carries the drawable id here, not a time; Skin_Adapter is handed
            // these items.
            item.seconds = skinPics[i];
            listItems.add(item);
        }
        // Two columns, so the eight skins fill four rows.
        lv_skin.setLayoutManager(new GridLayoutManager(myActivity, 2));
        adapter = new Skin_Adapter(listItems);
        lv_skin.setAdapter(adapter);
    }

    @Override
    public void initListener() {
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The stored task is loaded, changed and saved back, so only the skin type
                // changes.
                IncomingTaskBean taskBean = SpUtils.getTaskBean(myActivity);
                taskBean.setSkinType(listItems.get(position).myitem);
                SpUtils.setTaskBean(myActivity, taskBean);
                toastShow("已选择" + listItems.get(position).myitem + "皮肤");
                // The result is set before animFinish so the caller's onActivityResult sees
                // RESULT_OK.
                setResult(RESULT_OK);
                animFinish();
            }
        });
    }

    @Override
    public void initData() {
    }

    @Override
    public void reqData() {
    }
}
