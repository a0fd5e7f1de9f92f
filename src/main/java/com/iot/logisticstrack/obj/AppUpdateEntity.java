/*
 * Describes an available app version: an integer version code, the update text and the address to
 * fetch it from. The code is an int, the same type AppUtils.getAppVersionCode returns.
 */
package com.iot.logisticstrack.obj;

/**
 * 应用版本更新信息
 */
public class AppUpdateEntity {

    private int versionCode;
    private String updateContent;
    private String updateUrl;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public void setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }
}
