/* Part of the replacement for the app's servers (see StubServer): plain Java, in-memory. */
package partsserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** Read access to the seeded catalog: brands, device types, models, sellers and goods. */
public final class Catalog {
    /** Where the app's pictures are fetched (AppConstants.PIC_URL). */
    public static final String PIC_URL = "http://qiniu-items-pic.parts-shop.example/";

    private final JsonObject catalog;

    public Catalog(Store store) {
        this.catalog = store.data.getAsJsonObject("catalog");
    }

    public JsonArray array(String key) {
        return catalog.getAsJsonArray(key);
    }

    public List<JsonObject> goods() {
        return objects("goods");
    }

    public JsonObject goods(int partId) {
        return find("goods", "part_id", partId);
    }

    public JsonObject brand(int id) {
        return find("brands", "id", id);
    }

    public JsonObject seller(int sellerId) {
        return find("sellers", "seller_id", sellerId);
    }

    public JsonObject model(int id) {
        return find("models", "id", id);
    }

    public List<JsonObject> objects(String key) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : array(key)) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    /** The first object of the array whose int field has the value, or null. */
    public JsonObject find(String key, String field, int value) {
        for (JsonObject o : objects(key)) {
            if (o.has(field) && o.get(field).getAsInt() == value) {
                return o;
            }
        }
        return null;
    }
}
