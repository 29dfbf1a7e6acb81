/* Part of the replacement for the app's servers (see StubServer): plain Java, in-memory. */
package partsserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Orders by state, order detail, cancel reasons, cancel, confirm receipt, delivery traces.
 * All but the cancel reasons are the logged-in user's own orders; a request without a session is
 * answered -10001 (the app's "session expired"). States are Orders' codes, packages and traces
 * OrderShipping's.
 */
final class OrderCommands {
    /** Orders per page of the order list. */
    static final int PAGE_SIZE = 5;
    /** The state listed on each of the first three tabs (request type 1..3); type 4 lists all. */
    static final int[] TAB_STATES = {Orders.AWAITING_PAYMENT, Orders.AWAITING_SHIPMENT, Orders.AWAITING_RECEIPT};

    private OrderCommands() {
    }

    static void register(StubServer server) {
        server.command(983076, OrderCommands::orderList);
        server.command(983078, OrderCommands::orderInfo);
        server.command(983070, OrderCommands::cancelReasons);
        server.command(65572, OrderCommands::cancel);
        server.command(65576, OrderCommands::confirmReceipt);
        server.command(983080, OrderCommands::orderTrace);
        server.command(983082, OrderCommands::packageTrace);
    }

    /** The logged-in user's order with this number, or null. */
    private static Orders.Order ownOrder(StubServer.Request request, String number) {
        Orders.Order order = Orders.of(request.store).find(number);
        return order != null && order.owner.equals(CartState.userOwner(request.loginUid())) ? order : null;
    }

    /** type 1..3: the orders in that tab's state, 4: all; newest first, page (from 0) of PAGE_SIZE: order_list. */
    private static JsonObject orderList(StubServer.Request request) {
        if (request.loginUid() == 0) {
            return Reply.noSession();
        }
        int type = request.integer("type", 0);
        int page = request.integer("page", 0);
        if (type < 1 || type > 4 || page < 0) {
            return Reply.error(-1, "No such order list");
        }
        List<Orders.Order> tab = new ArrayList<>();
        for (Orders.Order order : Orders.of(request.store).list(CartState.userOwner(request.loginUid()))) {
            if (type == 4 || order.state == TAB_STATES[type - 1]) {
                tab.add(order);
            }
        }
        JsonArray list = new JsonArray();
        for (int i = page * PAGE_SIZE; i < tab.size() && i < (page + 1) * PAGE_SIZE; i++) {
            Orders.Order order = tab.get(i);
            Map<Integer, Integer> all = new LinkedHashMap<>();
            for (Orders.Item item : order.items) {
                all.put(item.partId, item.num);
            }
            JsonObject row = new JsonObject();
            row.addProperty("order_number", order.number);
            row.addProperty("price", order.total);
            row.add("order_info", sellers(order, all));
            list.add(row);
        }
        JsonObject reply = Reply.ok();
        reply.add("order_list", list);
        return reply;
    }

    /**
     * The parts of the order (part id → number) by seller, in the order the sellers first appear:
     * [{seller_name, part_list [{id, av, name, price, num}]}].
     */
    private static JsonArray sellers(Orders.Order order, Map<Integer, Integer> nums) {
        Map<String, JsonArray> bySeller = new LinkedHashMap<>();
        for (Orders.Item item : order.items) {
            if (nums.containsKey(item.partId)) {
                JsonObject part = new JsonObject();
                part.addProperty("id", item.partId);
                part.addProperty("av", item.av);
                part.addProperty("name", item.name);
                part.addProperty("price", item.price);
                part.addProperty("num", nums.get(item.partId));
                bySeller.computeIfAbsent(item.sellerName, k -> new JsonArray()).add(part);
            }
        }
        JsonArray sellers = new JsonArray();
        for (Map.Entry<String, JsonArray> e : bySeller.entrySet()) {
            JsonObject seller = new JsonObject();
            seller.addProperty("seller_name", e.getKey());
            seller.add("part_list", e.getValue());
            sellers.add(seller);
        }
        return sellers;
    }

    /** The latest event's text, or "". */
    private static String latest(List<OrderShipping.Event> trace) {
        return trace.isEmpty() ? "" : trace.get(0).context;
    }

    /**
     * order_number: the whole order: state, receiver, buyer, totals, the goods not shipped yet
     * (order_info, by seller) and the packages (order_deliver_info, an entry per seller of each,
     * delivery_status 1 on the way, 2 received).
     */
    private static JsonObject orderInfo(StubServer.Request request) {
        if (request.loginUid() == 0) {
            return Reply.noSession();
        }
        Orders.Order order = ownOrder(request, request.str("order_number"));
        if (order == null) {
            return Reply.error(-1, "No such order");
        }
        OrderShipping shipping = OrderShipping.of(request.store);
        JsonObject reply = Reply.ok();
        reply.addProperty("order_status", order.state);
        reply.addProperty("order_number", order.number);
        reply.addProperty("create_time", order.createTime);
        reply.addProperty("total_price", order.total);
        reply.addProperty("express_price", 0);
        reply.addProperty("order_trace_info", latest(shipping.trace(order.number)));
        JsonObject address = new JsonObject();
        address.addProperty("name", order.address.get("name").getAsString());
        address.addProperty("phone", order.address.get("phone").getAsString());
        address.addProperty("address", order.address.get("address_location").getAsString() + " " + order.address.get("address").getAsString());
        reply.add("orders_delivery_address", address);
        JsonObject account = Accounts.of(request.store).byUid(request.loginUid());
        JsonObject buyer = new JsonObject();
        String name = account == null ? "" : account.get("name").getAsString();
        buyer.addProperty("name", name.isEmpty() && account != null ? account.get("phone").getAsString() : name);
        reply.add("buyer", buyer);
        reply.add("order_info", sellers(order, shipping.unshipped(order)));
        JsonArray packages = new JsonArray();
        for (OrderShipping.Package p : shipping.packages(order.number)) {
            for (JsonElement goods : sellers(order, p.items)) {
                JsonObject pack = goods.getAsJsonObject();
                pack.addProperty("orders_separate_number", p.number);
                pack.addProperty("express_info", latest(OrderShipping.newestFirst(p.trace)));
                pack.addProperty("delivery_status", p.received ? 2 : 1);
                packages.add(pack);
            }
        }
        reply.add("order_deliver_info", packages);
        return reply;
    }

    /** The reasons to choose from when cancelling: list [{reason}], the free-text "Other" last. */
    private static JsonObject cancelReasons(StubServer.Request request) {
        JsonArray list = new JsonArray();
        for (JsonElement reason : request.store.data.getAsJsonObject("orders").getAsJsonArray("cancel_reasons")) {
            JsonObject entry = new JsonObject();
            entry.addProperty("reason", reason.getAsString());
            list.add(entry);
        }
        JsonObject reply = Reply.ok();
        reply.add("list", list);
        return reply;
    }

    /**
     * Cancels order_num for reason: -1 no such order or a blank reason, -2 no longer cancellable
     * (shipped or done), -3 cancelled already.
     */
    private static JsonObject cancel(StubServer.Request request) {
        if (request.loginUid() == 0) {
            return Reply.noSession();
        }
        Orders.Order order = ownOrder(request, request.str("order_num"));
        if (order == null) {
            return Reply.error(-1, "No such order");
        }
        if (order.state == Orders.CANCELLED) {
            return Reply.error(-3, "The order is cancelled already");
        }
        if (!OrderShipping.cancellable(order.state)) {
            return Reply.error(-2, "The order can no longer be cancelled");
        }
        if (request.str("reason").trim().isEmpty()) {
            return Reply.error(-1, "Give a reason");
        }
        OrderShipping.of(request.store).cancel(order, request.str("reason").trim());
        return Reply.ok();
    }

    /** Confirms receipt of the package order_separate_number: -1 no such package, -2 received already. */
    private static JsonObject confirmReceipt(StubServer.Request request) {
        if (request.loginUid() == 0) {
            return Reply.noSession();
        }
        OrderShipping shipping = OrderShipping.of(request.store);
        OrderShipping.Package p = shipping.find(request.str("order_separate_number"));
        Orders.Order order = p == null ? null : ownOrder(request, p.orderNumber);
        if (order == null) {
            return Reply.error(-1, "No such package");
        }
        if (p.received) {
            return Reply.error(-2, "The package is received already");
        }
        shipping.receive(order, p);
        return Reply.ok();
    }

    private static JsonObject trace(List<OrderShipping.Event> events) {
        JsonArray trace = new JsonArray();
        for (OrderShipping.Event event : events) {
            JsonObject entry = new JsonObject();
            entry.addProperty("context", event.context);
            entry.addProperty("time", event.time);
            trace.add(entry);
        }
        JsonObject reply = Reply.ok();
        reply.add("trace", trace);
        return reply;
    }

    /** order_number: the events of all its packages, newest first: trace [{context, time}]. */
    private static JsonObject orderTrace(StubServer.Request request) {
        if (request.loginUid() == 0) {
            return Reply.noSession();
        }
        Orders.Order order = ownOrder(request, request.str("order_number"));
        return order == null ? Reply.error(-1, "No such order") : trace(OrderShipping.of(request.store).trace(order.number));
    }

    /** orders_separate_number: the package's events, newest first: trace [{context, time}]. */
    private static JsonObject packageTrace(StubServer.Request request) {
        if (request.loginUid() == 0) {
            return Reply.noSession();
        }
        OrderShipping.Package p = OrderShipping.of(request.store).find(request.str("orders_separate_number"));
        return p == null || ownOrder(request, p.orderNumber) == null ? Reply.error(-1, "No such package")
                : trace(OrderShipping.newestFirst(p.trace));
    }
}
