/*
 * Binds each ringtone item to a row showing its name and length, with a tick on the checked item.
 */
package com.brivivan.wzldth.adapter;

import android.support.annotation.Nullable;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brivivan.wzldth.R;
import com.brivivan.wzldth.bean.List_Incoming_Ring_Item;

import java.util.List;

public class Incoming_Ring_Adapter extends BaseQuickAdapter<List_Incoming_Ring_Item, BaseViewHolder> {


    /**
     * Kept only for callers through getVer and setVer; convert never reads it.
     */
    private String ver;
    public Incoming_Ring_Adapter(@Nullable List<List_Incoming_Ring_Item> data) {
        super(R.layout.incoming_ring_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, List_Incoming_Ring_Item item) {
        helper.setText(R.id.tv_show, item.name);
        helper.setText(R.id.tv_time , item.mlength);
        // Visibility is set in both branches since recycled rows keep the previous row's state;
        // INVISIBLE keeps the row layout stable.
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
