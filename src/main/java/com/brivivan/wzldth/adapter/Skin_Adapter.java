/*
 * Shows each skin choice as an image and a name, taking both from a ListSampleItem.
 */
package com.brivivan.wzldth.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brivivan.wzldth.R;
import com.brivivan.wzldth.bean.ListSampleItem;

import java.util.List;

public class Skin_Adapter extends BaseQuickAdapter<ListSampleItem, BaseViewHolder> {


    public Skin_Adapter(@Nullable List<ListSampleItem> data) {
        super(R.layout.skin_item, data);
    }


    @Override
    protected void convert(BaseViewHolder helper, ListSampleItem item) {

        ImageView iv_skin = helper.getView(R.id.iv_skin);
        // The item's seconds field is used as a drawable resource id here, so it must hold a valid
        // R.drawable value.
        iv_skin.setImageResource(item.seconds);
        helper.setText(R.id.tv_name,item.myitem);
    }
}
