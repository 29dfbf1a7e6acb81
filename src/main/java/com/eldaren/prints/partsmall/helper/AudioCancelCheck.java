/*
 * Cancellation signal that QiniuUploader hands to voice uploads; isCancelled always returns false,
 * so such an upload is never cancelled through it.
 */
package com.eldaren.prints.partsmall.helper;

import com.qiniu.android.storage.UpCancellationSignal;

/**
 * 七牛上传取消回调(语音): 单例
 */
final class AudioCancelCheck implements UpCancellationSignal {

    private static final AudioCancelCheck INSTANCE = new AudioCancelCheck();

    private AudioCancelCheck() {
    }

    public static UpCancellationSignal getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }
}
