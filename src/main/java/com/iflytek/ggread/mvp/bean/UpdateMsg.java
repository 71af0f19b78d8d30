/*
 * Serializable holder of five update-message strings: time, version, content, type and URL.
 */
package com.iflytek.ggread.mvp.bean;

import java.io.Serializable;

public class UpdateMsg implements Serializable {

    /**
     * All five fields start as empty strings, so getters on a fresh object never return null; only
     * a setter given null changes that. Version and time are plain text, so any ordering of them
     * needs parsing by the caller.
     */
    private String updateTime = "";
    private String updateVersion = "";
    private String updateContent = "";
    private String updateType = "";
    private String updateUrl = "";

    public String getUpdateContent() {
        return updateContent;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getUpdateType() {
        return updateType;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public String getUpdateVersion() {
        return updateVersion;
    }

    public void setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setUpdateType(String updateType) {
        this.updateType = updateType;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public void setUpdateVersion(String updateVersion) {
        this.updateVersion = updateVersion;
    }

}
