/*
 * Binds each ListSampleItem to a row showing its myitem text, with a tick when the item is
 * checked.
 */
package com.brivivan.wzldth.adapter;

import android.support.annotation.Nullable;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brivivan.wzldth.R;
import com.brivivan.wzldth.bean.ListSampleItem;

import java.util.List;

public class Phone_Time_Adapter extends BaseQuickAdapter<ListSampleItem, BaseViewHolder> {

    /**
     * Kept only for callers through getVer and setVer; binding never reads it.
     */
    private String ver;
    public Phone_Time_Adapter(@Nullable List<ListSampleItem> data) {
        super(R.layout.phone_time_item, data);
    }



    @Override
    protected void convert(BaseViewHolder helper, ListSampleItem item) {
        helper.setText(R.id.tv_show, item.myitem);

        // Both branches run because rows are reused; INVISIBLE keeps the tick's space so the text
        // stays in place.
        if (item.checked){
            //选中状态
            helper.getView(R.id.iv_check).setVisibility(View.VISIBLE);
        }else {
            helper.getView(R.id.iv_check).setVisibility(View.INVISIBLE);
        }
    }


    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }
}
