/*
 * Uploads a local file to Qiniu storage through one static UploadManager built from a fixed-zone
 * configuration. Each upload gets a key from buildFileKey: the uid, a media label, the time and a
 * random suffix. Audio fetches a fresh voice token from the server before each upload. Images and
 * videos use the token cached in AppPreferences by setQiniuTokens. Token failures are reported
 * through the caller's UpCompletionHandler with the generated key.
 */
package com.eldaren.prints.partsmall.helper;

import android.text.TextUtils;

import com.eldaren.prints.partsmall.app.BaseApplication;
import com.eldaren.prints.partsmall.base.AppConstants;
import com.eldaren.prints.partsmall.http.ApiRequests;
import com.eldaren.prints.partsmall.http.ResultCallback;
import com.eldaren.prints.partsmall.utils.LogUtil;
import com.eldaren.prints.partsmall.utils.ValidationUtils;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import org.json.JSONObject;

/**
 * 七牛文件上传
 */
public class QiniuUploader {
    public static final String TAG = QiniuUploader.class.getSimpleName();

    private static QiniuUploader instance;
    /**
     * Package-visible and static; the constructor creates it only while still null, so all
     * instances share one manager.
     */
    static UploadManager uploadManager;
    /**
     * Files above the 512 KB put threshold go in 256 KB chunks; connect timeout is 10 s and
     * response timeout 60 s, and with no recorder, chunk progress is not kept on disk for
     * resuming.
     */
    private static Configuration uploadConfig = new Configuration.Builder()
            .zone(new FixedZone(new String[]{AppConstants.UPLOAD_HOST}))
            .chunkSize(256 * 1024)
            .putThreshhold(512 * 1024)
            .connectTimeout(10)
            .responseTimeout(60)
            .recorder(null)
            .recorder(null, null)
            .build();

    public static QiniuUploader getInstance() {
        // Created lazily on the first call.
        if (instance == null) {
            instance = new QiniuUploader();
        }

        return instance;
    }

    private QiniuUploader() {
        if (uploadManager == null) {
            uploadManager = new UploadManager(uploadConfig);
        }
    }

    /**
     * 上传文件(七牛)
     *
     * @param filePath         本地文件路径
     * @param msgType          文件类型: 1 图片, 2 语音, 3 视频
     * @param completeListener 上传完成回调
     */
    public void uploadFile(final String filePath, final int msgType, final UpCompletionHandler completeListener) {
        // The key is built before any token is known, so the same key goes to the token request
        // and to every completion callback.
        final String key = buildFileKey(msgType);
        // Only audio asks the server for a token per upload; other types go straight to put with
        // getQiniuToken's cached value, which is "" for types other than 1 and 3 or after
        // clearQiniuTokens, and the upload is still started.
        if (msgType == 2) { // 当上传音频时
            ApiRequests.requestVoiceUploadToken(BaseApplication.getInstance(), key, new ResultCallback() {
                @Override
                public void onResponse(JSONObject jo, int errno, String errmsg, String data) {
                    if (errno == 0) {
                        // optString gives "" when tokenvoice is missing, which takes the
                        // empty-token branch below.
                        String token = jo.optString("tokenvoice");
                        // With an empty token nothing is uploaded, and completeListener is told so.
                        if (!TextUtils.isEmpty(token)) {
                            uploadManager.put(filePath, key, token,
                                    completeListener,
                                    new UploadOptions(null, null, false,
                                            AudioProgressCallback.getInstance(),
                                            AudioCancelCheck.getInstance())
                            );
                        } else {
                            completeListener.complete(key, ResponseInfo.invalidToken("no upload token"), null);
                        }
                    } else {
                        LogUtil.d(TAG, "Get qiniu token failed !");
                        // Server errors here and transport failures in onFailure both reach
                        // completeListener as invalidToken responses with a null body, each with
                        // its own message.
                        completeListener.complete(key, ResponseInfo.invalidToken("Get qiniu token failed"), null);
                    }
                }

                @Override
                public void onFailure() {
                    LogUtil.d(TAG, "Get qiniu token error !");
                    completeListener.complete(key, ResponseInfo.invalidToken("Get qiniu token error"), null);
                }
            }, "get_qiniu_audio_token");
        } else {
            // 使用上传任务管理器开始上传
            uploadManager.put(filePath, key, AppPreferences.getInstance().getQiniuToken(msgType),
                    completeListener,
                    new UploadOptions(null, null, false,
                            UploadProgressCallback.getInstance(),
                            UploadCancelCheck.getInstance())
            );
        }
    }

    /** 生成七牛文件key */
    public static String buildFileKey(int msgType) {
        StringBuilder key = new StringBuilder();
        // uid is 0 when no one is logged in, giving keys that begin with 0_.
        key.append(AppPreferences.getInstance().getUid()).append("_");
        switch (msgType) {
            case 1:
                key.append("image");
                break;
            case 2:
                key.append("audio");
                break;
            case 3:
                key.append("video");
                break;
            default:
                key.append("unknown");
                break;
        }
        // Example: uid 42 and msgType 1 give 42_image_<millis>_<six random chars>; any type other
        // than 1 to 3 uses the unknown label.
        key.append("_").append(System.currentTimeMillis());
        key.append("_").append(ValidationUtils.randomString(6));
        return key.toString();
    }
}
