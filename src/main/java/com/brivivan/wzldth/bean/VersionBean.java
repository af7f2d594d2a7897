package com.brivivan.wzldth.bean;

/**
 * Newest version as the backend reports it; compel true means the update cannot be ignored.
 */
public class VersionBean {
    private int versionCode;
    private String versionName;
    private String remark;//更新说明
    private String url;//安装包地址
    private boolean compel;//是否强制更新

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getRemark() {
        return remark;
    }

    public String getUrl() {
        return url;
    }

    public boolean isCompel() {
        return compel;
    }
}
