/*
 * Row model for a multi-type list: getItemType always returns 1, which sets this row's layout
 * apart from the repeat rows returning 2, 3 and 4, while title and checked are plain settable
 * state.
 */
package com.brivivan.wzldth.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * Repeat-count preset row (item type 1), e.g. "5次".
 */
public class Incoming_Repeat_Item1_Bean implements MultiItemEntity {
    private String title;
    private boolean checked;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public int getItemType() {
        // Must stay different from the 2, 3 and 4 of the other repeat row beans, or those rows
        // would be bound with one layout.
        return 1;
    }
}
