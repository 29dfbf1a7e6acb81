/*
 * Gson target for the update-check reply, with no logic of its own. A missing key leaves code at
 * 0, so a reply without code reads as no update offered; update_type also defaults to 0, the
 * optional kind.
 */
package com.eldaren.prints.partsmall.entity.user;

/**
 * Reply of the update check (UPDATE_URL). code 1 = an update is offered; version = its versionCode;
 * content = release notes; update_type 0 = optional, other = forced; url = the APK to download.
 */
public class VesionInfo {

    private int code;
    private int version;
    private String content;
    private int update_type;
    private String url;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getContent() {
        return content;
    }

    public int getUpdate_type() {
        return update_type;
    }

    public void setUpdate_type(int update_type) {
        this.update_type = update_type;
    }

    /**
     * Null when the reply carries no url.
     */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
