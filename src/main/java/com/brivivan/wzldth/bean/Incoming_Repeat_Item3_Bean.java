package com.brivivan.wzldth.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * Custom-interval row (item type 3); its text comes from the stored "ShowLongZdy" value.
 */
public class Incoming_Repeat_Item3_Bean implements MultiItemEntity {

    @Override
    public int getItemType() {
        return 3;
    }
}
