/*
 * Describes one entry of the chat panel's extra functions: a display name, a resource id and a
 * function id that is compared with FUNC_IMAGE or FUNC_PHOTO. The no-argument constructor leaves
 * the name null and both ids at 0.
 */
package com.eldaren.prints.partsmall.entity.chat;

import java.io.Serializable;

public class ChatViewAddFuncModel implements Serializable {

    public static final int FUNC_IMAGE = 1;             //图片
    public static final int FUNC_PHOTO = 2;             //相册

    private String funcName;
    private int funcResId;
    private int funcId;

    public ChatViewAddFuncModel() {
    }

    /**
     * Parameter order is name, resource id, function id; both ids are ints, so swapping them still
     * compiles.
     */
    public ChatViewAddFuncModel(String funcName, int funcResId, int funcId) {
        this.funcName = funcName;
        this.funcResId = funcResId;
        this.funcId = funcId;
    }

    public String getFuncName() {
        return funcName;
    }

    public void setFuncName(String funcName) {
        this.funcName = funcName;
    }

    public int getFuncResId() {
        return funcResId;
    }

    public void setFuncResId(int funcResId) {
        this.funcResId = funcResId;
    }

    public int getFuncId() {
        return funcId;
    }

    public void setFuncId(int funcId) {
        this.funcId = funcId;
    }
}
