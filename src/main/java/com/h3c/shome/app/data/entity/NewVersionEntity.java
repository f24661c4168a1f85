/*
 * Holds app update information and is persisted through KJFrame's @Table mapping to the "version"
 * table. A server response fills in the result code, the latest version string, the download URL
 * and the release notes. The record also carries an id and an APK file name.
 */
package com.h3c.shome.app.data.entity;

import org.kymjs.kjframe.database.annotate.Table;

/**
 * 新版本信息
 * 
 */

@Table(name = "version")
public class NewVersionEntity extends BaseEntity {

    int id;

    String apkName;

    /**
     * 网络请求的返回码
     */

    int msgCode;

    /**
     * 服务器最新版本号的版本号
     */

    String appBestVer;

    /**
     * 服务器最佳最新版本号存放的用http协议的url地址路径名称
     */

    String verURL;

    /**
     * 服务器最新版本的更新内容
     */

    String releaseNotes;

    public NewVersionEntity() {

    }

    /**
     * Sets only version, URL and notes; id and msgCode stay 0, and apkName stays null.
     */
    public NewVersionEntity(String appBestVer, String verURL, String releaseNotes) {
        this.appBestVer = appBestVer;
        this.verURL = verURL;
        this.releaseNotes = releaseNotes;
    }

    public int getMsgCode() {
        return msgCode;
    }

    public void setMsgCode(int msgCode) {
        this.msgCode = msgCode;
    }

    public String getAppBestVer() {
        return appBestVer;
    }

    public void setAppBestVer(String appBestVer) {
        this.appBestVer = appBestVer;
    }

    public String getVerURL() {
        return verURL;
    }

    public void setVerURL(String verURL) {
        this.verURL = verURL;
    }

    public String getReleaseNotes() {
        return releaseNotes;
    }

    public void setReleaseNotes(String releaseNotes) {
        this.releaseNotes = releaseNotes;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getApkName() {
        return apkName;
    }

    public void setApkName(String apkName) {
        this.apkName = apkName;
    }

}
