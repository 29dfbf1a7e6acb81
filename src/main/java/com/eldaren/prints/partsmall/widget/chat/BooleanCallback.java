package com.eldaren.prints.partsmall.widget.chat;

/**
 * Receives the Boolean item handed on by BooleanResultAction.
 */
interface BooleanCallback {
    void onResult(Boolean result);
}
