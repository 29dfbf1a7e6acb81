/* Part of the replacement for the app's servers (see StubServer): plain Java, in-memory. */
package partsserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Goods lists: search, brand lists, stock, sorting, filters, paging. */
final class GoodsCommands {

    private GoodsCommands() {
    }

    static void register(StubServer server) {
        // searchParts (goods lists) and searchPartInfo (the home page's part-name search): the
        // matching goods in the chosen order; each item's seq is its 1-based place in that order,
        // and a page is the catalog's page_size items after the seq asked for (0: the first page)
        server.command(983042, request -> {
            GoodsSearch search = new GoodsSearch(request);
            List<JsonObject> found = search.sorted(search.found());
            int seq = Math.max(request.integer("seq", 0), 0);
            int pageSize = request.store.data.getAsJsonObject("catalog").get("page_size").getAsInt();
            JsonArray page = new JsonArray();
            for (int i = seq; i < found.size() && page.size() < pageSize; i++) {
                page.add(item(search.catalog, found.get(i), i + 1));
            }
            JsonObject reply = Reply.ok();
            reply.add("part_list", page);
            return reply;
        });
        // the options of the two filter screens, from the goods that match the search and stock:
        // type 2 all of screen_list, type 1 the printer models (of the brands in brand_code)
        server.command(983048, request -> {
            GoodsSearch search = new GoodsSearch(request);
            List<JsonObject> found = search.found();
            int type = request.integer("type", 0);
            JsonObject reply = Reply.ok();
            if (type == 1) {
                reply.add("model_list", models(search.catalog, found));
            } else if (type == 2) {
                reply.add("screen_list", screen(search.catalog, found));
            } else {
                return Reply.error(-1, "parameter error");
            }
            return reply;
        });
    }

    /** One goods item in the keys of the app's part lists (Goods, PartInfo). */
    static JsonObject item(Catalog catalog, JsonObject goods, int seq) {
        JsonObject item = new JsonObject();
        item.addProperty("seq", seq);
        for (String key : new String[]{"part_id", "part_name", "part_model", "brand_id", "is_original", "sale_num", "price", "stock"}) {
            item.add(key, goods.get(key));
        }
        JsonArray pictures = goods.getAsJsonArray("pictures");
        item.addProperty("part_av", pictures.size() > 0 ? Catalog.PIC_URL + pictures.get(0).getAsString() : "");
        item.add("store_name", catalog.seller(goods.get("seller_id").getAsInt()).get("store_name"));
        return item;
    }

    /** The brands, delivery regions, provinces, warehouse cities and part types of the goods. */
    static JsonObject screen(Catalog catalog, List<JsonObject> found) {
        Set<Integer> brands = new HashSet<>();
        Set<Integer> types = new HashSet<>();
        Set<Integer> regions = new HashSet<>();
        Set<Integer> cities = new HashSet<>();
        Set<Integer> provinces = new HashSet<>();
        for (JsonObject goods : found) {
            JsonObject seller = catalog.seller(goods.get("seller_id").getAsInt());
            JsonObject city = catalog.find("cities", "city_id", seller.get("city_id").getAsInt());
            brands.add(goods.get("brand_id").getAsInt());
            types.add(goods.get("part_type").getAsInt());
            regions.add(seller.get("region_id").getAsInt());
            cities.add(city.get("city_id").getAsInt());
            provinces.add(city.get("province_id").getAsInt());
        }
        JsonArray brandList = new JsonArray();
        for (JsonObject brand : catalog.objects("brands")) {
            if (brands.contains(brand.get("id").getAsInt())) {
                JsonObject entry = new JsonObject();
                entry.add("brand_code", brand.get("id"));
                entry.add("brand_name", brand.get("name"));
                String icon = brand.get("icon").getAsString();
                entry.addProperty("icon", icon.isEmpty() ? "" : Catalog.PIC_URL + icon);
                brandList.add(entry);
            }
        }
        JsonObject screen = new JsonObject();
        screen.add("brand_code_list", brandList);
        screen.add("region_list", pick(catalog, "regions", "region_id", regions));
        screen.add("province_list", pick(catalog, "provinces", "province_id", provinces));
        screen.add("warehouse_list", pick(catalog, "cities", "city_id", cities));
        screen.add("part_type_list", pick(catalog, "part_types", "part_type", types));
        return screen;
    }

    /** The catalog objects of one kind whose id is in the set, in catalog order. */
    private static JsonArray pick(Catalog catalog, String kind, String idKey, Set<Integer> ids) {
        JsonArray list = new JsonArray();
        for (JsonObject o : catalog.objects(kind)) {
            if (ids.contains(o.get(idKey).getAsInt())) {
                list.add(o.deepCopy());
            }
        }
        return list;
    }

    /** The printer models the goods fit, by name, in catalog order. */
    static JsonArray models(Catalog catalog, List<JsonObject> found) {
        Set<Integer> ids = new HashSet<>();
        for (JsonObject goods : found) {
            for (JsonElement id : goods.getAsJsonArray("model_ids")) {
                ids.add(id.getAsInt());
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject model : catalog.objects("models")) {
            if (ids.contains(model.get("id").getAsInt())) {
                JsonObject entry = new JsonObject();
                entry.add("model", model.get("name"));
                list.add(entry);
            }
        }
        return list;
    }
}
