/*
 * Progress handler that QiniuUploader shares across voice uploads; progress reports arrive here
 * and are dropped without any action.
 */
package com.eldaren.prints.partsmall.helper;

import com.qiniu.android.storage.UpProgressHandler;

/**
 * 七牛上传进度回调(语音): 单例
 */
final class AudioProgressCallback implements UpProgressHandler {

    private static final AudioProgressCallback INSTANCE = new AudioProgressCallback();

    private AudioProgressCallback() {
    }

    public static UpProgressHandler getInstance() {
        return INSTANCE;
    }

    @Override
    public void progress(String key, double percent) {
        // 不处理上传进度
    }
}
