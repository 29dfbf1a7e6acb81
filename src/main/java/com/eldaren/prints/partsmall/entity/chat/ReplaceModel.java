/*
 * Plain Gson holder for the user shown as sender. uid, name and av map to the JSON keys of the
 * same names, and a missing key leaves 0 or null.
 */
package com.eldaren.prints.partsmall.entity.chat;

import java.io.Serializable;

/**
 * 代发消息的用户 (JSON "replace" of a message): shown in place of the real sender.
 */
public class ReplaceModel implements Serializable {

    private int uid;        //用户id
    private String name;    //名称
    private String av;      //头像

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAv() {
        return av;
    }

    public void setAv(String av) {
        this.av = av;
    }

    @Override
    public String toString() {
        // Includes all three fields for logging.
        return "ReplaceModel{" +
                "uid=" + uid +
                ", name='" + name + '\'' +
                ", av='" + av + '\'' +
                '}';
    }
}
