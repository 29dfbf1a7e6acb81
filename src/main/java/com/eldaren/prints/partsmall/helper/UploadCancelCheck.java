/*
 * Cancellation signal that QiniuUploader hands to image and video uploads; isCancelled always
 * returns false, so those uploads are never cancelled through it.
 */
package com.eldaren.prints.partsmall.helper;

import com.qiniu.android.storage.UpCancellationSignal;

/**
 * 七牛上传取消回调: 单例
 */
final class UploadCancelCheck implements UpCancellationSignal {

    private static final UploadCancelCheck INSTANCE = new UploadCancelCheck();

    private UploadCancelCheck() {
    }

    public static UpCancellationSignal getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }
}
