/* Part of the replacement for the app's servers (see StubServer): plain Java, in-memory. */
package partsserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** The cart, addresses at checkout and placing orders. */
final class CartCommands {

    private CartCommands() {
    }

    static void register(StubServer server) {
        server.command(65540, CartCommands::addToCart);
        server.command(983066, CartCommands::cart);
        server.command(65542, CartCommands::updateCart);
        server.command(983064, CartCommands::addressList);
        server.command(65544, CartCommands::addOrDeleteAddress);
        server.command(65547, CartCommands::saveAddress);
        server.command(65552, CartCommands::placeOrder);
    }

    /** The first picture of a catalog goods as a URL, or "". */
    static String picture(JsonObject goods) {
        JsonArray pictures = goods.getAsJsonArray("pictures");
        return pictures == null || pictures.size() == 0 ? "" : Catalog.PIC_URL + pictures.get(0).getAsString();
    }

    /** Add to cart (the goods detail): part_list [{part_id, num}], each on sale and num at least 1. */
    private static JsonObject addToCart(StubServer.Request request) {
        String owner = CartState.owner(request);
        if (owner == null) {
            return Reply.error(-1, "No cart for this device");
        }
        Catalog catalog = new Catalog(request.store);
        JsonArray parts = request.body.has("part_list") ? request.body.getAsJsonArray("part_list") : new JsonArray();
        if (parts.size() == 0) {
            return Reply.error(-1, "Nothing to add");
        }
        for (JsonElement e : parts) {
            JsonObject part = e.getAsJsonObject();
            JsonObject goods = catalog.goods(part.get("part_id").getAsInt());
            if (goods == null || goods.get("on_sale").getAsInt() == 0) {
                return Reply.error(-1, "This part is no longer on sale");
            }
            if (part.get("num").getAsInt() < 1) {
                return Reply.error(-1, "Choose at least one");
            }
        }
        CartState carts = CartState.of(request.store);
        for (JsonElement e : parts) {
            JsonObject part = e.getAsJsonObject();
            carts.add(owner, part.get("part_id").getAsInt(), part.get("num").getAsInt());
        }
        return Reply.ok();
    }

    /** The cart by seller: part_list (on sale) and invalid_part_list (no longer on sale). */
    private static JsonObject cart(StubServer.Request request) {
        String owner = CartState.owner(request);
        Catalog catalog = new Catalog(request.store);
        JsonArray valid = new JsonArray();
        JsonArray invalid = new JsonArray();
        if (owner != null) {
            for (CartState.Line line : CartState.of(request.store).lines(owner)) {
                JsonObject goods = catalog.goods(line.partId);
                JsonObject row = new JsonObject();
                row.addProperty("cart_id", line.cartId);
                row.addProperty("part_id", line.partId);
                row.addProperty("part_name", goods.get("part_name").getAsString());
                row.addProperty("part_av", picture(goods));
                row.addProperty("price", goods.get("price").getAsLong());
                row.addProperty("num", line.num);
                JsonArray group = goods.get("on_sale").getAsInt() == 1 ? valid : invalid;
                sellerGroup(group, catalog.seller(goods.get("seller_id").getAsInt())).add(row);
            }
        }
        JsonObject reply = Reply.ok();
        reply.add("part_list", valid);
        reply.add("invalid_part_list", invalid);
        return reply;
    }

    /** The goods list of the seller's entry in the groups, added at the end if missing. */
    private static JsonArray sellerGroup(JsonArray groups, JsonObject seller) {
        int sellerId = seller.get("seller_id").getAsInt();
        for (JsonElement e : groups) {
            if (e.getAsJsonObject().get("seller").getAsInt() == sellerId) {
                return e.getAsJsonObject().getAsJsonArray("part_list_info");
            }
        }
        JsonObject group = new JsonObject();
        group.addProperty("seller", sellerId);
        group.addProperty("seller_name", seller.get("store_name").getAsString());
        group.add("part_list_info", new JsonArray());
        groups.add(group);
        return group.getAsJsonArray("part_list_info");
    }

    /**
     * type 1: cart_list [{cart_id, num}] sets the counts, num 0 leaves a line as it is (the app sends
     * 0 for goods it never bound in edit mode); any other type deletes cart_list [{cart_id}].
     */
    private static JsonObject updateCart(StubServer.Request request) {
        String owner = CartState.owner(request);
        boolean update = request.integer("type", 0) == 1;
        CartState carts = CartState.of(request.store);
        JsonArray list = request.body.has("cart_list") ? request.body.getAsJsonArray("cart_list") : new JsonArray();
        List<CartState.Line> lines = new ArrayList<>();
        for (JsonElement e : list) {
            JsonObject entry = e.getAsJsonObject();
            CartState.Line line = carts.line(owner, entry.get("cart_id").getAsInt());
            if (line == null) {
                return Reply.error(-1, "These goods are no longer in the cart");
            }
            if (update && (!entry.has("num") || entry.get("num").getAsInt() < 0)) {
                return Reply.error(-1, "Choose at least one");
            }
            lines.add(line);
        }
        if (lines.isEmpty()) {
            return Reply.error(-1, "No goods chosen");
        }
        for (int i = 0; i < lines.size(); i++) {
            if (!update) {
                carts.remove(lines.get(i));
            } else if (list.get(i).getAsJsonObject().get("num").getAsInt() > 0) {
                lines.get(i).num = list.get(i).getAsJsonObject().get("num").getAsInt();
            }
        }
        return Reply.ok();
    }

    /** The address book: address_list. */
    private static JsonObject addressList(StubServer.Request request) {
        String owner = CartState.owner(request);
        JsonArray list = new JsonArray();
        if (owner != null) {
            for (JsonObject address : Addresses.of(request.store).list(owner)) {
                list.add(address.deepCopy());
            }
        }
        JsonObject reply = Reply.ok();
        reply.add("address_list", list);
        return reply;
    }

    /** type 1 adds an address (answers its address_id), type 0 deletes address_id. */
    private static JsonObject addOrDeleteAddress(StubServer.Request request) {
        String owner = CartState.owner(request);
        if (owner == null) {
            return Reply.error(-1, "No address book for this device");
        }
        Addresses addresses = Addresses.of(request.store);
        int type = request.integer("type", -1);
        if (type == 0) {
            return addresses.delete(owner, request.integer("address_id", 0)) ? Reply.ok() : Reply.error(-1, "No such address");
        }
        if (type != 1) {
            return Reply.error(-1, "Unknown address operation");
        }
        JsonObject incomplete = checkAddress(request);
        if (incomplete != null) {
            return incomplete;
        }
        JsonObject reply = Reply.ok();
        reply.addProperty("address_id", addresses.add(owner, request.body).get("address_id").getAsInt());
        return reply;
    }

    /** Saves the changed address address_id (is_default 1 makes it the default). */
    private static JsonObject saveAddress(StubServer.Request request) {
        String owner = CartState.owner(request);
        JsonObject incomplete = checkAddress(request);
        if (incomplete != null) {
            return incomplete;
        }
        boolean saved = owner != null && Addresses.of(request.store).edit(owner, request.integer("address_id", 0), request.body);
        return saved ? Reply.ok() : Reply.error(-1, "No such address");
    }

    /** An error reply when the address lacks its receiver, phone, region or detail; else null. */
    private static JsonObject checkAddress(StubServer.Request request) {
        if (request.str("name").trim().isEmpty() || request.str("phone").trim().isEmpty()
                || request.str("address").trim().isEmpty() || request.integer("province_id", 0) <= 0) {
            return Reply.error(-1, "The address is incomplete");
        }
        return null;
    }

    /**
     * Places the chosen cart lines (cart_list of cart ids) for delivery_address_id: one order of
     * all their sellers, awaiting payment; the lines leave the cart. Answers its order_number and
     * the caller's trader chat group (trader_group_id).
     */
    private static JsonObject placeOrder(StubServer.Request request) {
        String owner = CartState.owner(request);
        if (owner == null) {
            return Reply.error(-1, "No cart for this device");
        }
        JsonObject address = Addresses.of(request.store).get(owner, request.integer("delivery_address_id", 0));
        if (address == null) {
            return Reply.error(-1, "Choose a delivery address");
        }
        CartState carts = CartState.of(request.store);
        Catalog catalog = new Catalog(request.store);
        JsonArray ids = request.body.has("cart_list") ? request.body.getAsJsonArray("cart_list") : new JsonArray();
        List<CartState.Line> lines = new ArrayList<>();
        for (JsonElement id : ids) {
            CartState.Line line = carts.line(owner, id.getAsInt());
            if (line == null) {
                return Reply.error(-1, "These goods are no longer in the cart");
            }
            if (catalog.goods(line.partId).get("on_sale").getAsInt() == 0) {
                return Reply.error(-1, "Some goods are no longer on sale");
            }
            if (!lines.contains(line)) {
                lines.add(line);
            }
        }
        if (lines.isEmpty()) {
            return Reply.error(-1, "No goods chosen");
        }
        String phone = CartState.isGuest(owner) ? request.str("phone") : "";
        Orders.Order placed = Orders.of(request.store).place(owner, lines, address, phone);
        for (CartState.Line line : lines) {
            carts.remove(line);
        }
        JsonObject reply = Reply.ok();
        ChatState chat = ChatState.of(request.store);
        reply.addProperty("trader_group_id", chat.traderGroup(chat.uidOf(request.head)));
        reply.addProperty("order_number", placed.number);
        return reply;
    }
}
