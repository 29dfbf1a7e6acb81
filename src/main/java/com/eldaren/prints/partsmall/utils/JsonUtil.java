/*
 * Reads one field from a JSON text or object. Each String overload parses with parse, checks
 * has(key), then calls the typed getter inside a try. A parse error, a missing key and a getter's
 * JSONException therefore all end at def.
 */
package com.eldaren.prints.partsmall.utils;

import org.json.JSONObject;

/**
 * JSON读取工具类
 * <p>
 * Reads one top-level field. None of the methods throws: bad or null JSON, a missing key or a
 * value of the wrong type all give the default. The opt* names read the same way as the get*
 * ones.
 */
public class JsonUtil {

    /**
     * Returns null both for null input and for text that is not a JSON object, so callers treat
     * both like a missing key.
     */
    private static JSONObject parse(String json) {
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return null;
        }
    }

    public static int getInt(String json, String key, int def) {
        return getInt(parse(json), key, def);
    }

    /**
     * Also used directly by ListUtil on a nested object.
     */
    public static int getInt(JSONObject json, String key, int def) {
        if (json == null || key == null || !json.has(key)) {
            return def;
        }
        try {
            return json.getInt(key);
        } catch (Exception e) {
            return def;
        }
    }

    public static long getLong(String json, String key, long def) {
        JSONObject object = parse(json);
        if (object == null || key == null || !object.has(key)) {
            return def;
        }
        try {
            return object.getLong(key);
        } catch (Exception e) {
            return def;
        }
    }

    public static String getString(String json, String key, String def) {
        JSONObject object = parse(json);
        // The isNull check makes an explicit JSON null give def; otherwise the getter would turn
        // it into text.
        if (object == null || key == null || !object.has(key) || object.isNull(key)) {
            return def;
        }
        try {
            return object.getString(key);
        } catch (Exception e) {
            return def;
        }
    }

    public static JSONObject getJSONObject(String json, String key, JSONObject def) {
        JSONObject object = parse(json);
        if (object == null || key == null || !object.has(key)) {
            return def;
        }
        try {
            return object.getJSONObject(key);
        } catch (Exception e) {
            return def;
        }
    }
}
