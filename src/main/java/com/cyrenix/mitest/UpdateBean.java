/*
 * Read-only holder for the server's version reply. With no setters, its fields are filled by
 * reflection, and a field absent from the JSON stays null.
 */
package com.cyrenix.mitest;

/**
 * 服务器上对应apk的版本信息，由Gson从更新接口的JSON读出
 */
public class UpdateBean {
    private String versionCode;
    private String versionName;
    private String upgradeinfo;
    private String updateurl;
    /**
     * In SettingsUpdateTest, state "0" leads to a dialog without a download and "1" to the
     * downloading one.
     */
    private String state;

    public String getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getUpgradeinfo() {
        return upgradeinfo;
    }

    public String getUpdateurl() {
        return updateurl;
    }

    public String getState() {
        return state;
    }
}
