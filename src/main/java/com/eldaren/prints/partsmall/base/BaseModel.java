/*
 * Abstract base for serializable data models exchanged with the server as JSON: subclasses build
 * an outgoing JSONObject in encode and fill their fields from a received one in decode. The shared
 * constants give common key names and the success code, 0.
 */
package com.eldaren.prints.partsmall.base;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Description : 数据模型接口<br>
 */

public abstract class BaseModel implements Serializable {

    public static final int JSON_SUCCESS = 0;

    public static final String KEY_CMD = "cmd";
    public static final String KEY_UID = "uid";
    public static final String KEY_PID = "pid";
    public static final String KEY_SID = "sid";
    public static final String KEY_PING = "ping";
    public static final String KEY_VER = "ver";
    public static final String KEY_APPVER = "appver";
    public static final String KEY_APPTYPE = "apptype";

    /**
     * @Description Encode parames as json
     */
    public abstract JSONObject encode(Object jsonData);

    /**
     * @param jsonData json object received from server, parse it according to
     *                 some protocols
     * @Description Decode json object and use of new data model to store data
     */
    public abstract void decode(JSONObject jsonData);

    /**
     * A no-op hook that subclasses may override to free what they hold.
     */
    public void release() {
    }


}
