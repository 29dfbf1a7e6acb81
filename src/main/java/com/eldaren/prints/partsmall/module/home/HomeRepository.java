/*
 * Wraps the home-screen requests in ApiRequests, each with an anonymous ResultCallback that checks
 * for code 0, turns the JSON body into entity objects and passes them on. List results are built
 * by calling decode on a fresh entity for each array element, while the user profile is mapped
 * whole by Gson. Nothing is kept between calls, so one instance can serve any number of requests.
 */
package com.eldaren.prints.partsmall.module.home;

import android.content.Context;

import com.google.gson.Gson;
import com.eldaren.prints.partsmall.database.DatabaseHelper;
import com.eldaren.prints.partsmall.entity.Brand;
import com.eldaren.prints.partsmall.entity.PartInfo;
import com.eldaren.prints.partsmall.entity.home.FloatButtonInfo;
import com.eldaren.prints.partsmall.entity.home.HomeInfo;
import com.eldaren.prints.partsmall.entity.home.HomeNews;
import com.eldaren.prints.partsmall.entity.user.MineInfo;
import com.eldaren.prints.partsmall.http.ApiRequests;
import com.eldaren.prints.partsmall.http.DataCallback;
import com.eldaren.prints.partsmall.http.ResultCallback;
import com.eldaren.prints.partsmall.http.SimpleCallback;
import com.eldaren.prints.partsmall.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Home-module API calls. Each decodes the JSON response into entities and reports through the
 * given callback. Transport failures go to onFailure for SimpleCallback and to onEmpty for
 * DataCallback.
 */
public class HomeRepository {

    // 获取用户信息
    public void loadMineInfo(Context context, String appKey, String tag, final SimpleCallback simpleCallback) {
        ApiRequests.requestMineInfo(context, appKey, tag, new ResultCallback() {
            @Override
            public void onResponse(JSONObject object, int code, String message, String data) {
                // Stays null on a non-zero code; onResult is still called then, carrying the
                // server's message with a null user.
                MineInfo user = null;
                // The raw response is logged at debug level before any parsing.
                LogUtil.d("xxx", object.toString());
                if (code == 0) {
                    Gson gson = new Gson();
                    // Gson maps the whole response object, not a nested field, so MineInfo's
                    // fields are matched against the top-level keys.
                    user = gson.fromJson(object.toString(), MineInfo.class);
                }
                // save mine info
                DatabaseHelper.getInstance().getUserInfoDao().save(user);

                // The database save runs first, so onResult is called only after save returns.
                simpleCallback.onResult(user, message, data);
            }

            @Override
            public void onFailure() {
                simpleCallback.onFailure();
            }
        });
    }

    // 加载品牌
    public void loadBrands(Context context, int deviceTypeId, String tag, final SimpleCallback simpleCallback) {
        // Unlike the other calls here, the tag is passed last, after the callback.
        ApiRequests.requestDeviceTypeBrands(context, deviceTypeId, new ResultCallback() {
            @Override
            public void onResponse(JSONObject object, int code, String message, String data) {
                // A non-zero code produces no callback. Only a transport failure reaches its onFailure.
                if (code == 0) {
                    // optJSONArray returns null instead of throwing when the key is absent or
                    // holds something other than an array.
                    JSONArray array = object.optJSONArray("brand_list");
                    // A missing or empty brand_list gives null rather than an empty list, so
                    // receivers must treat null as no brands. With three entries, the loop decodes
                    // three Brand objects in response order.
                    List<Brand> brands = null;
                    if (array != null && array.length() > 0) {
                        brands = new ArrayList<>();
                        for (int i = 0, len = array.length(); i < len; i++) {
                            JSONObject obj = array.optJSONObject(i);
                            Brand brand = new Brand();
                            brand.decode(obj);
                            brands.add(brand);
                        }
                    }
                    simpleCallback.onResult(brands, message, data);
                }
            }

            @Override
            public void onFailure() {
                simpleCallback.onFailure();
            }
        }, tag);
    }

    // 匹配配件
    public void searchParts(Context context, PartInfo.QueryBuilder queryBuilder, String tag, final SimpleCallback simpleCallback) {
        ApiRequests.searchPartInfo(context, queryBuilder, tag, new ResultCallback() {
            @Override
            public void onResponse(JSONObject object, int code, String message, String data) {
                // As in loadBrands, a non-zero code calls neither onResult nor onFailure.
                if (code == 0) {
                    // Null when part_list is missing or empty, which SearchPartActivity reads as
                    // no further results.
                    List<PartInfo> partInfos = null;
                    JSONArray array = object.optJSONArray("part_list");
                    if (array != null && array.length() > 0) {
                        partInfos = new ArrayList<>();
                        for (int i = 0, len = array.length(); i < len; i++) {
                            PartInfo partInfo = new PartInfo();
                            partInfo.decode(array.optJSONObject(i));
                            partInfos.add(partInfo);
                        }
                    }
                    simpleCallback.onResult(partInfos, message, data);
                }
            }

            @Override
            public void onFailure() {
                simpleCallback.onFailure();
            }
        });
    }

    //  首页 BANNER
    public void loadHomeNews(Context context, String tag, final DataCallback dataCallback) {
        ApiRequests.requestHomeNews(context, tag, new ResultCallback() {
            @Override
            public void onResponse(JSONObject object, int code, String message, String data) {
                if (code == 0) {
                    // process news
                    List<HomeNews> newses = new ArrayList<>();
                    JSONArray carousels = object.optJSONArray("ad_carousel_list");
                    if (carousels != null && carousels.length() > 0) {
                        HomeNews homeNews;
                        for (int i = 0, len = carousels.length(); i < len; i++) {
                            homeNews = new HomeNews();
                            homeNews.decode(carousels.optJSONObject(i));
                            newses.add(homeNews);
                        }
                    }
                    // code is always 0 at this point.
                    dataCallback.onData(newses, code, message, data);
                } else {
                    // Server errors end in onEmpty too, so a receiver cannot tell them apart from
                    // transport failures.
                    dataCallback.onEmpty();
                }
            }

            @Override
            public void onFailure() {
                dataCallback.onEmpty();
            }
        });
    }

    // 加载首页信息 注意 code 不为 0 时没有回调
    public void loadHomeInfo(Context context, String tag, final DataCallback dataCallback) {
        ApiRequests.requestHomeInfo(context, tag, new ResultCallback() {
            @Override
            public void onResponse(JSONObject object, int code, String msg, String data) {
                // Each of the two parts is optional: a missing float_but or home_info key leaves
                // its slot null.
                FloatButtonInfo floatButtonInfo = null;
                HomeInfo homeInfo = null;
                if (code == 0) {
                    JSONObject buttonObj = object.optJSONObject("float_but");
                    if (buttonObj != null) {
                        floatButtonInfo = new FloatButtonInfo();
                        floatButtonInfo.decode(buttonObj);
                    }
                    JSONObject config = object.optJSONObject("home_info");
                    if (config != null) {
                        homeInfo = new HomeInfo();
                        homeInfo.decode(config);
                    }
                    // Receivers must read the button info at index 0 and the home config at index
                    // 1; both slots are present even when null.
                    Object[] objs = {floatButtonInfo, homeInfo};
                    dataCallback.onData(objs, code, msg, data);
                }
            }

            @Override
            public void onFailure() {
                dataCallback.onEmpty();
            }
        });
    }
}
