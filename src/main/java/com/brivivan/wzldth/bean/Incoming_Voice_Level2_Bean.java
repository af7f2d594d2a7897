package com.brivivan.wzldth.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One voice under a group (item type 2): a sample name ending in "(例)" or a recording's file
 * name. Only voiceType 1 rows are bound by the adapter.
 */
public class Incoming_Voice_Level2_Bean implements MultiItemEntity {
    private String fileName;
    private boolean checked;
    private int voiceType;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getVoiceType() {
        return voiceType;
    }

    public void setVoiceType(int voiceType) {
        this.voiceType = voiceType;
    }

    @Override
    public int getItemType() {
        return 2;
    }
}
