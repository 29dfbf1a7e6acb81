/*
 * Wraps five server calls for a part's device data: device types, part labels, device models, and
 * adding or removing a tag. Each call reports back through a SimpleCallback. The three list calls
 * start from an empty list and replace it with a Gson-parsed array from one named response key,
 * but only when retCode is 0 and that key is present. They then always call onResult with the
 * server's retMsg and retInfo. The two tag calls pass retCode itself as the result. Transport
 * failures go to onFailure unchanged, and the only shared state is the Context handed to every
 * request.
 */
package com.eldaren.prints.partsmall.module.goods;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eldaren.prints.partsmall.entity.goods.Device;
import com.eldaren.prints.partsmall.entity.goods.DeviceType;
import com.eldaren.prints.partsmall.http.ApiRequests;
import com.eldaren.prints.partsmall.http.ResultCallback;
import com.eldaren.prints.partsmall.http.SimpleCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoLoader {
    /**
     * Kept for the loader's lifetime and passed to each ApiRequests call; no other state is held,
     * so calls can run in any order.
     */
    private Context context;

    DeviceInfoLoader(Context context) {
        this.context = context;
    }

    /**
     * Requests the device type list with the fixed arguments -1 and an empty string, and delivers
     * a List<DeviceType> read from device_brand_list.
     */
    void loadDeviceTypes(final SimpleCallback callback) {
        ApiRequests.requestDeviceType(context, -1, "", new ResultCallback() {
            @Override
            public void onResponse(JSONObject response, int retCode,
                                   String retMsg, String retInfo) {
                // Starting from an empty list means that a non-zero retCode, a missing key or a
                // caught JSONException still deliver a non-null list. For example, retCode 1 gives
                // an empty list plus the server's retMsg.
                List<DeviceType> typeList = new ArrayList<>();

                if (retCode == 0) {
                    try {
                        if (response.has("device_brand_list")) {
                            Gson gson = new Gson();
                            // The array is turned back into a string and parsed by Gson. The
                            // anonymous TypeToken subclass keeps the generic element type through
                            // erasure, so Gson builds DeviceType objects rather than maps.
                            typeList = gson.fromJson(response.get
                                            ("device_brand_list").toString(),
                                    new TypeToken<List<DeviceType>>() {

                                    }.getType());
                        }

                    } catch (JSONException e) {
                        // The exception is only logged; the list keeps its empty default and
                        // onResult below still runs.
                        e.printStackTrace();
                    }
                }
                // Reached for every server answer, successful or not, so callers tell success from
                // failure by the list contents and retMsg rather than by onFailure.
                callback.onResult(typeList, retMsg, retInfo);

            }

            @Override
            public void onFailure() {
                // Transport failures go to onFailure, never to onResult, so an onResult call always
                // means the server answered.
                callback.onFailure();
            }
        });
    }

    /**
     * Delivers part_label_list for partId, with the same empty-list fallback as the device type list.
     */
    void loadDeviceLabels(int partId, final SimpleCallback callback) {
        // Here the callback is followed by a trailing empty-string argument, unlike
        // requestDeviceType, which takes none.
        ApiRequests.requestPartLabels(context, partId, new ResultCallback() {
            @Override
            public void onResponse(JSONObject response, int retCode,
                                   String retMsg, String retInfo) {
                // Same empty default as the device type list, so a failed or keyless answer
                // delivers an empty List<Device>.
                List<Device> labelList = new ArrayList<>();

                if (retCode == 0) {
                    try {
                        if (response.has("part_label_list")) {
                            Gson gson = new Gson();
                            // Labels are parsed as Device, the same element type loadDeviceModels
                            // uses, so both results share one entity class.
                            labelList = gson.fromJson(response.get
                                            ("part_label_list").toString(),
                                    new TypeToken<List<Device>>() {

                                    }.getType());
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                callback.onResult(labelList, retMsg, retInfo);

            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }
        }, "");
    }

    /**
     * keyword, deviceId and brandId go to requestModels unchanged. model_list is delivered, or
     * an empty list on any error.
     */
    void loadDeviceModels(String keyword, int deviceId, int brandId, final SimpleCallback callback) {
        ApiRequests.requestModels(context, keyword, deviceId, brandId, new ResultCallback() {
            @Override
            public void onResponse(JSONObject response, int retCode,
                                   String retMsg, String retInfo) {
                // An empty list is delivered for a non-zero retCode, an absent model_list or a
                // caught JSONException.
                List<Device> modelList = new ArrayList<>();

                if (retCode == 0) {
                    try {
                        if (response.has("model_list")) {
                            Gson gson = new Gson();
                            modelList = gson.fromJson(response.get
                                            ("model_list").toString(),
                                    new TypeToken<List<Device>>() {

                                    }.getType());
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                callback.onResult(modelList, retMsg, retInfo);

            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }
        }, "");
    }

    /**
     * Delivers only the raw retCode, with no parsed data, so the caller must decide whether the
     * removal succeeded.
     */
    void removeTag(int partId, int labelId, final SimpleCallback callback) {
        ApiRequests.removePartTag(context, partId, labelId, new ResultCallback() {
            @Override
            public void onResponse(JSONObject response, int retCode,
                                   String retMsg, String retInfo) {
                // The response body is ignored; only retCode, retMsg and retInfo reach the caller.
                callback.onResult(retCode, retMsg, retInfo);

            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }
        }, "");
    }

    /**
     * Asks the server to tag partId with deviceId and modelId. Like removeTag, it delivers the raw
     * retCode as the result and ignores any response body.
     */
    void addTag(int partId, int deviceId, int modelId, final SimpleCallback callback) {
        ApiRequests.addPartTag(context, partId, deviceId, modelId, new ResultCallback() {
            @Override
            public void onResponse(JSONObject response, int retCode,
                                   String retMsg, String retInfo) {
                callback.onResult(retCode, retMsg, retInfo);

            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }
        }, "");
    }


}
