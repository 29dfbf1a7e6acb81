/* Part of the replacement for the app's servers (see StubServer): plain Java, in-memory. */
package partsserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The seeded user's orders of data.json "orders": seed_uid's orders in "seed", oldest
 * first, each with its number, seller_id, create_time, state (Orders' codes) and items [{part_id,
 * num}] at the catalog's prices, delivered to seed_address. Their packages, traces and cancel
 * reasons are OrderShipping's.
 */
final class OrderSeed {
    private OrderSeed() {
    }

    static List<Orders.Order> orders(Store store, Catalog catalog) {
        List<Orders.Order> list = new ArrayList<>();
        JsonObject seed = store.data.getAsJsonObject("orders");
        if (seed == null || !seed.has("seed")) {
            return list;
        }
        String owner = CartState.userOwner(seed.get("seed_uid").getAsInt());
        for (JsonElement e : seed.getAsJsonArray("seed")) {
            JsonObject o = e.getAsJsonObject();
            Orders.Order order = new Orders.Order(o.get("number").getAsString(), owner,
                    seed.getAsJsonObject("seed_address"), "", time(o.get("create_time").getAsString()));
            order.state = o.get("state").getAsInt();
            for (JsonElement i : o.getAsJsonArray("items")) {
                JsonObject goods = catalog.goods(i.getAsJsonObject().get("part_id").getAsInt());
                int num = i.getAsJsonObject().get("num").getAsInt();
                long price = goods.get("price").getAsLong();
                order.items.add(new Orders.Item(goods.get("part_id").getAsInt(), goods.get("part_name").getAsString(),
                        CartCommands.picture(goods), price, num, catalog.seller(o.get("seller_id").getAsInt())));
                order.total += price * num;
            }
            list.add(order);
        }
        return list;
    }

    /** "yyyy-MM-dd HH:mm:ss" as milliseconds. */
    static long time(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException(text, e);
        }
    }
}
