package com.brivivan.wzldth.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * Fixed row between the count and interval presets (item type 2); it carries no data.
 */
public class Incoming_Repeat_Item2_Bean implements MultiItemEntity {

    @Override
    public int getItemType() {
        return 2;
    }
}
