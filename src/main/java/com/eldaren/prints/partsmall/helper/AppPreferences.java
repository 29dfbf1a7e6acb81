/*
 * Wraps one private SharedPreferences file, opened once through a holder-based singleton, and
 * gives typed getters and setters for login state, user id and token, upload tokens with the time
 * they were saved, notification switches, phone numbers and a few UI values. Setters that return
 * boolean use commit and report whether the write reached storage. Void setters use apply and
 * return before the write lands. logout, clearLoginInfo and setLogin(false) all reset the uid and
 * the upload tokens, so later reads of getUid or getQiniuToken give 0 or empty strings. Media
 * folder paths under external storage are built once when the class loads.
 */
package com.eldaren.prints.partsmall.helper;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.eldaren.prints.partsmall.app.BaseApplication;

import java.io.File;

/**
 * App配置帮助类
 */
public class AppPreferences {

    /**
     * Set once in the private constructor; every accessor reads and writes through it.
     */
    private SharedPreferences prefs;

    /**
     * Built once at class load from the external storage directory of that moment; the
     * dot-prefixed root is the base of the media folders below.
     */
    private static final String hiddenRootDir = Environment
            .getExternalStorageDirectory().getAbsolutePath()
            + File.separator + ".prints_parts_mall";
    private static final String rootDir = Environment
            .getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "prints_parts_mall";
    /**
     * Folder paths end with a separator so file names can be appended directly.
     */
    private static final String audioPath = hiddenRootDir + File.separator + "audio"
            + File.separator;
    private static final String videoPath = hiddenRootDir + File.separator
            + "video" + File.separator;
    private static final String videoCachePath = hiddenRootDir + File.separator
            + "video" + File.separator + "cache"
            + File.separator;

    /**
     * These are only File objects; the folder on disk is made later, when getAudioDir finds it
     * missing.
     */
    private static File audioDir = new File(AppPreferences.audioPath);
    private static File videoDir = new File(AppPreferences.videoPath);
    private static File videoCacheDir = new File(AppPreferences.videoCachePath);


    private static final String KEY_LOGIN_PHONE = "login_phone";
    private static final String KEY_LOGIN_UID = "sp_key_uid";
    private static final String KEY_LOGIN_TOKEN = "sp_key_token";
    private static final String KEY_IS_LOGIN = "is_login";
    private static final String KEY_SHOCK = "is_shock";
    private static final String KEY_VOICE = "is_voice";
    private static final String KEY_DEVICEID = "device_id";
    private static final String KEY_USER_HEAD_ICON_PATH = "user_head_icon_locad_path";
    private static final String KEY_ORDER_PHONE = "order_phone";
    private static final String KEY_OFF_PHONE = "off_phone";
    private static final String KEY_HAS_NEW_MSG = "has_new_msg";
    private static final String KEY_TRADER_PHONE = "trader_phone";
    private static final String KEY_IN_CHAT = "is_in_chat";

    private static final String KEY_QINIU_TOKEN_IMAGE = "sp_key_qiniu_token_image";
    private static final String KEY_QINIU_TOKEN_AUDIO = "sp_key_qiniu_token_audio";
    private static final String KEY_QINIU_TOKEN_VIDEO = "sp_key_qiniu_token_video";
    private static final String KEY_QINIU_TOKEN_TIME = "sp_key_qiniu_token_time";

    /**
     * Private so the holder below is the only creator; BaseApplication's instance must already
     * exist, since getSharedPreferences is called on it.
     */
    private AppPreferences() {
        prefs = BaseApplication.getInstance().getSharedPreferences(
                "com.eldaren.prints.partsmall", Context.MODE_PRIVATE);
    }

    /** 静态内部类单例 */
    private static class PreferencesHolder {
        /**
         * Built the first time getInstance touches the holder; the JVM initialises the holder
         * class once, so only one instance is ever created.
         */
        private static final AppPreferences INSTANCE = new AppPreferences();
    }

    /**
     * 获取配置实例
     */
    public static synchronized AppPreferences getInstance() {
        return PreferencesHolder.INSTANCE;
    }

    /** 是否开启了震动 */
    public boolean isVibrationEnabled() {
        // Reads the key setShock writes (the message settings switch). Defaults to true.
        return prefs.getBoolean(KEY_SHOCK, true);
    }
    /** 是否开启了声音 */
    public boolean isSoundEnabled() {
        // Same key as setVoice and isVoice; true when the switch was never written.
        return prefs.getBoolean(KEY_VOICE, true);
    }

    /** 获取语音存储目录 */
    public File getAudioDir() {
        // mkdirs also creates missing parent folders; its boolean result is not checked here.
        if (!audioDir.exists()) {
            audioDir.mkdirs();
        }
        return audioDir;
    }

    /** 七牛上传信息：记录有效标志位 */
    public long getQiniuTokenTime() {
        // 0 when no tokens have been saved; setQiniuTokens stores the save time in wall-clock
        // milliseconds.
        return prefs.getLong(KEY_QINIU_TOKEN_TIME, 0L);
    }
    /** 七牛上传信息：记录有效标志位 */
    public void setQiniuTokenTime(long time) {
        prefs.edit().putLong(KEY_QINIU_TOKEN_TIME, time).apply();
    }

    /** 设置七牛上传信息 */
    public void setQiniuTokens(String tokenImage, String tokenAudio, String tokenVideo) {
        // Three separate edits, each applied on its own; the save time is written after all three.
        prefs.edit().putString(KEY_QINIU_TOKEN_IMAGE, tokenImage).apply();
        prefs.edit().putString(KEY_QINIU_TOKEN_AUDIO, tokenAudio).apply();
        prefs.edit().putString(KEY_QINIU_TOKEN_VIDEO, tokenVideo).apply();
        // Lets getQiniuTokenTime tell when this set of tokens was stored.
        setQiniuTokenTime(System.currentTimeMillis());
    }

    /** 获取七牛上传信息 */
    public String getQiniuToken(int type) {
        // Type 1 is image, 2 audio and 3 video, the same codes as buildFileKey; any other type, a
        // never-stored token or a cleared one gives an empty string, e.g. getQiniuToken(4) returns
        // "".
        String token = "";
        switch (type) {
            case 1:
                token = prefs.getString(KEY_QINIU_TOKEN_IMAGE, "");
                break;
            case 2:
                token = prefs.getString(KEY_QINIU_TOKEN_AUDIO, "");
                break;
            case 3:
                token = prefs.getString(KEY_QINIU_TOKEN_VIDEO, "");
                break;
        }
        return token;
    }

    /** 清空七牛上传信息 */
    public void clearQiniuTokens() {
        // Keys are overwritten with empty strings, not removed; the stored token time is left
        // unchanged.
        prefs.edit().putString(KEY_QINIU_TOKEN_IMAGE, "").apply();
        prefs.edit().putString(KEY_QINIU_TOKEN_AUDIO, "").apply();
        prefs.edit().putString(KEY_QINIU_TOKEN_VIDEO, "").apply();
    }


    public void setKeyboardHeight(int height) {
        // The key literal is used only by this pair; 0 means no height has been recorded.
        prefs.edit().putInt("sp_key_keyboard_height", height).apply();
    }
    public int getKeyboardHeight() {
        return prefs.getInt("sp_key_keyboard_height", 0);
    }


    /** 获取当前用户id */
    public int getUid() {
        // 0 stands for no logged-in user; logout and setLogin(false) write it back.
        return prefs.getInt(KEY_LOGIN_UID, 0);
    }
    public void setUid(int uid) {
        prefs.edit().putInt(KEY_LOGIN_UID, uid).apply();
    }
    public String getToken() {
        return prefs.getString(KEY_LOGIN_TOKEN, "");
    }
    public void setToken(String token) {
        prefs.edit().putString(KEY_LOGIN_TOKEN, token).apply();
    }
    /** 登出*/
    public void logout() {
        NotificationManager nm = (NotificationManager) BaseApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels only the notification posted under id 10.
        nm.cancel(10); // 取消通知

        // Only uid, token and upload tokens are reset; the isLogin flag, phone numbers and
        // switches keep their values.
        setUid(0);
        setToken("");
        clearQiniuTokens();
    }

    /** 清除登录信息, 同 logout() */
    public void clearLoginInfo() {
        logout();
    }


    /**
     * 设置是否已经登陆
     */
    public boolean setLogin(boolean isLogin) {
        // Logging out clears upload tokens and uid but not the login token; logging in changes
        // only the flag.
        if (!isLogin) {
            clearQiniuTokens();
            setUid(0);
        }
        // commit writes synchronously and its success is returned to the caller.
        return prefs.edit().putBoolean(KEY_IS_LOGIN, isLogin).commit();
    }

    /**
     * 是否已经登陆
     */
    public boolean isLogin() {
        return prefs.getBoolean(KEY_IS_LOGIN, false);
    }

    /**
     * 设置登陆成功的电话号码
     */
    public boolean setLoginPhone(String phone) {
        // The number is first stored as the order phone with its own commit; the returned value
        // covers only the login-phone commit.
        setOrderPhone(phone);
        return prefs.edit().putString(KEY_LOGIN_PHONE, phone).commit();
    }

    public String getLoginPhone() {
        return prefs.getString(KEY_LOGIN_PHONE, "");
    }

    /**
     * 设置是否开启了震动
     */
    public boolean setShock(boolean isShock) {
        return prefs.edit().putBoolean(KEY_SHOCK, isShock).commit();
    }

    /**
     * 是否震动
     */
    public boolean isShock() {
        return prefs.getBoolean(KEY_SHOCK, true);
    }

    /**
     * 设置是否开启了声音
     */
    public boolean setVoice(boolean isVoice) {
        return prefs.edit().putBoolean(KEY_VOICE, isVoice).commit();
    }

    /**
     * 是否铃声
     */
    public boolean isVoice() {
        return prefs.getBoolean(KEY_VOICE, true);
    }

    /**
     * 保存手机设备码
     */
    public boolean setDeviceId(String deviceId) {
        return prefs.edit().putString(KEY_DEVICEID, deviceId).commit();
    }

    public String getDeviceId() {
        // Empty string until setDeviceId has run.
        return prefs.getString(KEY_DEVICEID, "");
    }

    /**
     * 保存头像文件本地路径
     */
    public boolean setUserHeadIconPath(String path) {
        return prefs.edit().putString(KEY_USER_HEAD_ICON_PATH, path).commit();
    }

    /**
     * 获取头像文件本地路径
     */
    public String getUserHeadIconPath() {
        return prefs.getString(KEY_USER_HEAD_ICON_PATH, "");
    }

    /** 设置订单电话 */
    public boolean setOrderPhone(String phone) {
        return prefs.edit().putString(KEY_ORDER_PHONE, phone).commit();
    }
    /** 获取订单电话 */
    public String getOrderPhone() {
        return prefs.getString(KEY_ORDER_PHONE, "");
    }

    /** 设置联系电话 */
    public boolean setOffPhone(String phone) {
        return prefs.edit().putString(KEY_OFF_PHONE, phone).commit();
    }
    /** 获取联系电话 */
    public String getOffPhone() {
        return prefs.getString(KEY_OFF_PHONE, "");
    }

    /** 设置是否有新的消息 */
    public boolean setHasNewMsg(boolean hasNewMsg) {
        // Defaults to false in hasNewMsg; Navigator.openTraderChat writes false after opening the
        // trader chat.
        return prefs.edit().putBoolean(KEY_HAS_NEW_MSG, hasNewMsg).commit();
    }
    /** 获取是否有新的消息 */
    public boolean hasNewMsg() {
        return prefs.getBoolean(KEY_HAS_NEW_MSG, false);
    }
    /** 设置贸易商电话 */
    public boolean setTraderPhone(String phone) {
        // Written by Navigator.openTraderChat with the phone taken from the seller response.
        return prefs.edit().putString(KEY_TRADER_PHONE, phone).commit();
    }

    /** 设置是否在聊天页面 */
    public void setInChat(boolean inChat) {
        // apply, not commit, so this returns before the flag is persisted.
        prefs.edit().putBoolean(KEY_IN_CHAT, inChat).apply();
    }
}
