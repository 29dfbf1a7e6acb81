/*
 * Pairs an operation code on a chat message (copy, forward, withdraw, collect or cancel collect)
 * with an int descId. The only constructor takes both values, so every instance has them set at
 * creation, and toString prints both.
 */
package com.eldaren.prints.partsmall.entity.chat;

import java.io.Serializable;

public class MessageOperationModel implements Serializable {

    public static final int OP_COPY = 1;            //复制
    public static final int OP_FORWARD = 2;         //转发
    public static final int OP_WITHDRAW = 3;        //撤回
    public static final int OP_COLLECT = 4;         //收藏
    public static final int OP_COLLECT_CANCEL = 5;  //取消收藏

    private int operation;
    private int descId;

    /**
     * No no-argument constructor exists, so this class cannot be created empty and filled by
     * setters alone.
     */
    public MessageOperationModel(int operation, int descId) {
        this.operation = operation;
        this.descId = descId;
    }

    public int getOperation() {
        return operation;
    }

    public void setOperation(int operation) {
        this.operation = operation;
    }

    public int getDescId() {
        return descId;
    }

    public void setDescId(int descId) {
        this.descId = descId;
    }

    @Override
    public String toString() {
        return "MessageOperationModel{" +
                "operation=" + operation +
                ", descId=" + descId +
                '}';
    }
}
