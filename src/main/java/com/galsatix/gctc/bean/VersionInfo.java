/*
 * Plain data holder for an app's latest-version record: an app id, the newest version string, a
 * mandatory-update flag, a download address and a description, each set and read through its own
 * setter and getter with no checks or conversion.
 */
package com.galsatix.gctc.bean;

/**
 * 版本信息实体
 *
 */
public class VersionInfo {

    /**
     * appId : JSTCAPP
     * appLatestVersion :
     * isMandatory : false
     * downLoadUrl :
     * versionDesc :
     */

    private String appId;
    private String appLatestVersion;
    /**
     * This is a boxed Boolean, so it stays null until set, and unboxing a null into a boolean
     * throws a NullPointerException.
     */
    private Boolean isMandatory;
    private String downLoadUrl;
    private String versionDesc;

    public String getAppId() {
        return appId;
    }

    public String getAppLatestVersion() {
        return appLatestVersion;
    }

    public Boolean getIsMandatory() {
        return isMandatory;
    }

    public String getDownLoadUrl() {
        return downLoadUrl;
    }

    public String getVersionDesc() {
        return versionDesc;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppLatestVersion(String appLatestVersion) {
        this.appLatestVersion = appLatestVersion;
    }

    public void setIsMandatory(Boolean isMandatory) {
        this.isMandatory = isMandatory;
    }

    public void setDownLoadUrl(String downLoadUrl) {
        this.downLoadUrl = downLoadUrl;
    }

    public void setVersionDesc(String versionDesc) {
        this.versionDesc = versionDesc;
    }
}
