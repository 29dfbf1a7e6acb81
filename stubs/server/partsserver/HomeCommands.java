/* Part of the replacement for the app's servers (see StubServer): plain Java, in-memory. */
package partsserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The start's other screens: home page, news, brands of a device type, the Mine tab;
 * the part-name search is the goods search of GoodsCommands. The home page's modules, news and floating button are the "home" seed; brands
 * and device types come from the catalog.
 */
final class HomeCommands {
    private HomeCommands() {
    }

    static void register(StubServer server) {
        // the banners' pictures, as small plain pictures in the picture host's store
        UploadStore uploads = UploadStore.of(server.store());
        for (JsonElement module : server.store().data.getAsJsonObject("home").getAsJsonArray("modules")) {
            if (module.getAsJsonObject().has("ad")) {
                for (JsonElement ad : module.getAsJsonObject().getAsJsonArray("ad")) {
                    String pic = ad.getAsJsonObject().get("pic").getAsString();
                    uploads.put(UploadStore.PIC, pic.substring(pic.lastIndexOf('/') + 1),
                            DetailCommands.png(360, 144, pic.hashCode() & 0xffffff));
                }
            }
        }
        // get_home_info: the floating button and the modules in seed order, with brand and
        // device-type references filled in from the catalog
        server.command(983040, request -> {
            JsonObject home = request.store.data.getAsJsonObject("home");
            Catalog catalog = new Catalog(request.store);
            JsonArray modules = new JsonArray();
            for (JsonElement e : home.getAsJsonArray("modules")) {
                modules.add(module(catalog, e.getAsJsonObject()));
            }
            JsonObject homeInfo = new JsonObject();
            homeInfo.add("modular_list", modules);
            JsonObject reply = Reply.ok();
            if (home.has("float_button")) {
                reply.add("float_but", home.getAsJsonObject("float_button").deepCopy());
            }
            reply.add("home_info", homeInfo);
            return reply;
        });
        // get_home_news_info: the news for the marquees (type 0 order news, else brand news)
        server.command(983084, request -> {
            JsonObject reply = Reply.ok();
            reply.add("ad_carousel_list", request.store.data.getAsJsonObject("home").getAsJsonArray("news").deepCopy());
            return reply;
        });
        // the brands of one device type (none for an unknown type)
        server.command(983050, request -> {
            Catalog catalog = new Catalog(request.store);
            JsonObject type = catalog.find("device_types", "id", request.integer("device_type", 0));
            JsonObject reply = Reply.ok();
            reply.add("brand_list", type == null ? new JsonArray() : brands(catalog, type.getAsJsonArray("brand_ids")));
            return reply;
        });
        // get_info: the Mine tab's profile and counts, of the logged-in user or of a guest device
        server.command(983058, request -> {
            int uid = request.loginUid();
            if (uid == 0 && request.str("app_key").isEmpty()) {
                // neither a live session nor a guest device: the session has ended
                return Reply.error(-10000, "session timeout");
            }
            JsonObject reply = Reply.ok();
            if (uid == 0 || UserProfile.fill(request.store, uid, reply) == null) {
                reply.addProperty("uid", uid != 0 ? uid : request.uid());
                UserProfile.addCounts(request.store, CartState.owner(request), reply);
            }
            return reply;
        });
    }

    /** A home module as the app reads it: brand_ids become a brand_list, device_type a type_top. */
    static JsonObject module(Catalog catalog, JsonObject seed) {
        JsonObject module = seed.deepCopy();
        if (module.has("brand_ids")) {
            JsonObject wrapper = new JsonObject();
            wrapper.addProperty("re_title", module.has("re_title") ? module.remove("re_title").getAsString() : "");
            wrapper.addProperty("icon", "");
            wrapper.add("brand_list", brands(catalog, module.remove("brand_ids").getAsJsonArray()));
            module.add("brand_list", wrapper);
        }
        if (module.has("device_type")) {
            JsonObject type = catalog.find("device_types", "id", module.remove("device_type").getAsInt());
            JsonObject top = new JsonObject();
            top.add("id", type.get("id"));
            top.add("name", type.get("name"));
            top.add("title", module.has("title") ? module.remove("title") : type.get("name"));
            module.add("type_top", top);
        }
        return module;
    }

    /** Catalog brands by id, in the app's Brand keys. */
    static JsonArray brands(Catalog catalog, JsonArray ids) {
        JsonArray list = new JsonArray();
        for (JsonElement id : ids) {
            JsonObject brand = catalog.brand(id.getAsInt());
            JsonObject item = new JsonObject();
            item.add("brand_code", brand.get("id"));
            item.add("brand_name", brand.get("name"));
            item.add("icon", brand.get("icon"));
            list.add(item);
        }
        return list;
    }
}
