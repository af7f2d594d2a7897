package com.brivivan.wzldth.bean;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * Voice group row (item type 1, level 0), e.g. "我的录音", holding its voices as sub items.
 */
public class Incoming_Voice_Level1_Bean extends AbstractExpandableItem<Incoming_Voice_Level2_Bean> implements MultiItemEntity {
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int getLevel() {
        return 0;
    }

    @Override
    public int getItemType() {
        return 1;
    }
}
