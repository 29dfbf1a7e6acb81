/* Part of the replacement for the app's servers (see StubServer): plain Java, in-memory. */
package partsserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * One search of the seeded goods as the app asks for it (cmd 983042 and the filter options of
 * 983048): goods on sale whose name or part model holds the text (any case), "stock" 0 all, 1 out
 * of stock, 2 in stock, and each filter list given (brand_code, region, province, warehouse city,
 * part_type, model names) keeps only goods that match one of its values; lists narrow together.
 */
final class GoodsSearch {
    final Catalog catalog;
    private final StubServer.Request request;

    GoodsSearch(StubServer.Request request) {
        this.request = request;
        this.catalog = new Catalog(request.store);
    }

    /** The goods that match, in part id order. */
    List<JsonObject> found() {
        String search = request.str("search").trim().toLowerCase(Locale.ROOT);
        int stock = request.integer("stock", 0);
        Set<Integer> brands = ints("brand_code");
        Set<Integer> regions = ints("region");
        Set<Integer> provinces = ints("province");
        Set<Integer> cities = ints("warehouse");
        Set<Integer> types = ints("part_type");
        Set<String> models = strings("model");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject goods : catalog.goods()) {
            long left = goods.get("stock").getAsLong();
            JsonObject seller = catalog.seller(goods.get("seller_id").getAsInt());
            JsonObject city = catalog.find("cities", "city_id", seller.get("city_id").getAsInt());
            if (goods.get("on_sale").getAsInt() == 1
                    && (text(goods, "part_name").contains(search) || text(goods, "part_model").contains(search))
                    && (stock == 0 || stock == 1 && left == 0 || stock == 2 && left > 0)
                    && holds(brands, goods.get("brand_id").getAsInt())
                    && holds(regions, seller.get("region_id").getAsInt())
                    && holds(provinces, city.get("province_id").getAsInt())
                    && holds(cities, city.get("city_id").getAsInt())
                    && holds(types, goods.get("part_type").getAsInt())
                    && (models.isEmpty() || fitsModel(goods, models))) {
                found.add(goods);
            }
        }
        return found;
    }

    /** Sorts by "price" or else "sales" (sale_num): 1 low to high, 2 high to low; ties by part id. */
    List<JsonObject> sorted(List<JsonObject> goods) {
        int price = request.integer("price", 0);
        int sales = request.integer("sales", 0);
        String key = price != 0 ? "price" : sales != 0 ? "sale_num" : null;
        if (key != null) {
            Comparator<JsonObject> order = Comparator.comparingLong(g -> g.get(key).getAsLong());
            if ((price != 0 ? price : sales) == 2) {
                order = order.reversed();
            }
            goods.sort(order.thenComparingInt(g -> g.get("part_id").getAsInt()));
        }
        return goods;
    }

    private static String text(JsonObject goods, String key) {
        return goods.get(key).getAsString().toLowerCase(Locale.ROOT);
    }

    private static boolean holds(Set<Integer> wanted, int value) {
        return wanted.isEmpty() || wanted.contains(value);
    }

    private boolean fitsModel(JsonObject goods, Set<String> names) {
        for (JsonElement id : goods.getAsJsonArray("model_ids")) {
            JsonObject model = catalog.model(id.getAsInt());
            if (model != null && names.contains(model.get("name").getAsString())) {
                return true;
            }
        }
        return false;
    }

    private Set<Integer> ints(String key) {
        Set<Integer> set = new HashSet<>();
        for (JsonElement e : array(key)) {
            set.add(e.getAsInt());
        }
        return set;
    }

    private Set<String> strings(String key) {
        Set<String> set = new HashSet<>();
        for (JsonElement e : array(key)) {
            set.add(e.getAsString());
        }
        return set;
    }

    private JsonArray array(String key) {
        JsonElement e = request.body.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }
}
