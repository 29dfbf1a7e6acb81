/* Part of the replacement for the app's servers (see StubServer): plain Java, in-memory. */
package partsserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What becomes of orders after they are placed, kept by order number: the packages an
 * order is shipped in, each with its goods, its delivery trace and whether the buyer confirmed its
 * receipt, and the reason an order was cancelled. The order's state follows: shipping a package
 * makes it AWAITING_RECEIPT, receiving the last package of an order with nothing left to ship makes
 * it DONE, cancelling (only AWAITING_PAYMENT and AWAITING_SHIPMENT can be) makes it CANCELLED.
 * Seeded from data.json "orders" "seed" (packages [{number, items, received, trace}], cancel_reason).
 */
public final class OrderShipping {
    /** Written on the trace of a package when its receipt is confirmed. */
    static final String RECEIVED = "Signed for by the buyer";

    /** One delivery event; time as "yyyy-MM-dd HH:mm:ss". */
    public static final class Event {
        public final String time;
        public final String context;

        Event(String time, String context) {
            this.time = time;
            this.context = context;
        }
    }

    public static final class Package {
        public final String number;
        public final String orderNumber;
        /** Part id → number shipped in this package. */
        public final Map<Integer, Integer> items = new LinkedHashMap<>();
        public boolean received;
        /** Oldest first. */
        public final List<Event> trace = new ArrayList<>();

        Package(String number, String orderNumber) {
            this.number = number;
            this.orderNumber = orderNumber;
        }
    }

    private final Map<String, List<Package>> packages = new HashMap<>();
    private final Map<String, String> cancelReasons = new HashMap<>();

    private OrderShipping(Store store) {
        JsonObject seed = store.data.getAsJsonObject("orders");
        if (seed == null || !seed.has("seed")) {
            return;
        }
        for (JsonElement e : seed.getAsJsonArray("seed")) {
            JsonObject o = e.getAsJsonObject();
            String number = o.get("number").getAsString();
            if (o.has("cancel_reason")) {
                cancelReasons.put(number, o.get("cancel_reason").getAsString());
            }
            for (JsonElement p : o.has("packages") ? o.getAsJsonArray("packages") : new JsonArray()) {
                JsonObject pack = p.getAsJsonObject();
                Package shipped = new Package(pack.get("number").getAsString(), number);
                for (JsonElement i : pack.getAsJsonArray("items")) {
                    shipped.items.put(i.getAsJsonObject().get("part_id").getAsInt(), i.getAsJsonObject().get("num").getAsInt());
                }
                shipped.received = pack.get("received").getAsBoolean();
                for (JsonElement t : pack.getAsJsonArray("trace")) {
                    shipped.trace.add(new Event(t.getAsJsonObject().get("time").getAsString(), t.getAsJsonObject().get("context").getAsString()));
                }
                packages.computeIfAbsent(number, k -> new ArrayList<>()).add(shipped);
            }
        }
    }

    /** This server's shipping. */
    public static OrderShipping of(Store store) {
        return store.part(OrderShipping.class, () -> new OrderShipping(store));
    }

    /** Whether an order in this state can still be cancelled: nothing of it has been shipped. */
    public static boolean cancellable(int state) {
        return state == Orders.AWAITING_PAYMENT || state == Orders.AWAITING_SHIPMENT;
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** The order's packages, in the order they were shipped. */
    public synchronized List<Package> packages(String orderNumber) {
        return new ArrayList<>(packages.getOrDefault(orderNumber, Collections.emptyList()));
    }

    /** The package with this number, or null. */
    public synchronized Package find(String packageNumber) {
        for (List<Package> list : packages.values()) {
            for (Package p : list) {
                if (p.number.equals(packageNumber)) {
                    return p;
                }
            }
        }
        return null;
    }

    /**
     * Ships the parts (part id → number) of the order in a new package numbered after the order,
     * with the carrier's first event; the order then awaits receipt.
     */
    public synchronized Package ship(Orders.Order order, Map<Integer, Integer> items, String pickedUp) {
        List<Package> list = packages.computeIfAbsent(order.number, k -> new ArrayList<>());
        Package p = new Package(order.number + "-" + (list.size() + 1), order.number);
        p.items.putAll(items);
        p.trace.add(new Event(now(), pickedUp));
        list.add(p);
        order.state = Orders.AWAITING_RECEIPT;
        return p;
    }

    /** The order's goods not in any package yet: part id → number. */
    public synchronized Map<Integer, Integer> unshipped(Orders.Order order) {
        Map<Integer, Integer> left = new LinkedHashMap<>();
        for (Orders.Item item : order.items) {
            left.put(item.partId, item.num);
        }
        for (Package p : packages(order.number)) {
            for (Map.Entry<Integer, Integer> shipped : p.items.entrySet()) {
                left.merge(shipped.getKey(), -shipped.getValue(), Integer::sum);
            }
        }
        left.values().removeIf(num -> num <= 0);
        return left;
    }

    /** Marks the package received; the order is done when all its goods are shipped and received. */
    public synchronized void receive(Orders.Order order, Package p) {
        p.received = true;
        p.trace.add(new Event(now(), RECEIVED));
        for (Package other : packages(order.number)) {
            if (!other.received) {
                return;
            }
        }
        if (unshipped(order).isEmpty()) {
            order.state = Orders.DONE;
        }
    }

    public synchronized void cancel(Orders.Order order, String reason) {
        order.state = Orders.CANCELLED;
        cancelReasons.put(order.number, reason);
    }

    /** Why the order was cancelled, or null. */
    public synchronized String cancelReason(String orderNumber) {
        return cancelReasons.get(orderNumber);
    }

    /** The events of all the order's packages, newest first. */
    public synchronized List<Event> trace(String orderNumber) {
        List<Event> events = new ArrayList<>();
        for (Package p : packages(orderNumber)) {
            events.addAll(p.trace);
        }
        return newestFirst(events);
    }

    /** The events newest first; of events at the same time, the one added later first. */
    public static List<Event> newestFirst(List<Event> events) {
        List<Event> sorted = new ArrayList<>(events);
        Collections.reverse(sorted);
        sorted.sort(Comparator.comparing((Event e) -> e.time).reversed());
        return sorted;
    }
}
