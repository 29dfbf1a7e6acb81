/*
 * Holds fixed endpoints and a platform code shared across the app: socket and HTTP servers,
 * captcha, update, media download bases, the upload host and the agreement page. Every value is a
 * compile-time constant, so changing one needs a rebuild.
 */
package com.eldaren.prints.partsmall.base;

/**
 * Description : 常量<br>
 */

public class AppConstants {
    public static final int PLATFORM_TYPE = 2;
    // 服务器连接地址
    public static final String WS_URL = "ws://conn-ws.parts-shop.example:13500/";

    public static final String HTTP_URL = "http://conn-http.parts-shop.example:12500/";

    // 验证码
    public static final String VCODE_URL = "http://vcode.parts-shop.example/vcode.php";

    // 更新地址
    public static final String UPDATE_URL = "http://update.app.app-vendor.example/app/update/";

    /**
     * The three media bases end in a slash, so a stored key is appended directly to build a full
     * address.
     */
    public static final String PIC_URL = "http://qiniu-items-pic.parts-shop.example/";

    public static final String VOICE_URL = "http://qiniu-items-voice.parts-shop.example/";

    public static final String VIDEO_URL = "http://qiniu-items-video.parts-shop.example/";

    // 七牛上传地址(host:port, 上传SDK自行加上 http://)
    public static final String UPLOAD_HOST = "upload.parts-shop.example:12600";

    // 协议地址
    public static final String AGREEMENT_URL = "http://h5.app.parts-shop.example/static/html/agreement/agreement.html";
}
