/* Part of the replacement for the app's servers (see StubServer): plain Java, in-memory. */
package partsserver;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The orders placed, per owner (see CartState.owner): one order per checkout, with its number,
 * lines (each with its seller), total in cents, state, a copy of the delivery address and the time
 * it was placed. The states are the app's order_status codes (module/user/order): 0 and 1 can still
 * be cancelled; a new order is AWAITING_PAYMENT. Later parts add their own states and data
 * (packages, traces) keyed by number.
 */
public final class Orders {
    /** order_status of a new order; the order list's tab 0 (request type 1). */
    public static final int AWAITING_PAYMENT = 0;
    /** Paid, nothing shipped yet; can still be cancelled. Tab 1 (request type 2). */
    public static final int AWAITING_SHIPMENT = 1;
    /** Goods shipped in packages, not all received. Tab 2 (request type 3). */
    public static final int AWAITING_RECEIPT = 2;
    /** Every package received. */
    public static final int DONE = 3;
    /** Cancelled by the buyer. */
    public static final int CANCELLED = 5;

    /** One ordered part of a seller, at the price of the moment it was ordered. */
    public static final class Item {
        public final int partId;
        public final String name;
        public final String av;
        public final long price;
        public final int num;
        public final String sellerName;

        Item(int partId, String name, String av, long price, int num, JsonObject seller) {
            this.partId = partId;
            this.name = name;
            this.av = av;
            this.price = price;
            this.num = num;
            this.sellerName = seller.get("store_name").getAsString();
        }
    }

    public static final class Order {
        public final String number;
        public String owner;
        public final List<Item> items = new ArrayList<>();
        /** Sum of price × num over the items, in cents. */
        public long total;
        public int state = AWAITING_PAYMENT;
        /** The delivery address as it was when the order was placed (Addresses' fields). */
        public final JsonObject address;
        /** The contact phone a guest gave for the order, "" for a logged-in user. */
        public final String buyerPhone;
        public final long created;
        /** created as "yyyy-MM-dd HH:mm:ss". */
        public final String createTime;

        Order(String number, String owner, JsonObject address, String buyerPhone, long created) {
            this.number = number;
            this.owner = owner;
            this.address = address.deepCopy();
            this.buyerPhone = buyerPhone;
            this.created = created;
            this.createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(created));
        }
    }

    private final Catalog catalog;
    private final List<Order> orders = new ArrayList<>();
    private int nextNumber = 1;

    public Orders(Store store) {
        this.catalog = new Catalog(store);
        orders.addAll(OrderSeed.orders(store, catalog));
    }

    /** This server's orders. */
    public static Orders of(Store store) {
        return store.part(Orders.class, () -> new Orders(store));
    }

    /**
     * Places the cart lines as one order, whatever their sellers, at the catalog's prices, and
     * returns it. The lines must name parts of the catalog; taking them out of the cart is the
     * caller's part.
     */
    public synchronized Order place(String owner, List<CartState.Line> lines, JsonObject address, String buyerPhone) {
        long now = System.currentTimeMillis();
        String number = new SimpleDateFormat("yyyyMMdd").format(new Date(now)) + String.format("%06d", nextNumber++);
        Order order = new Order(number, owner, address, buyerPhone, now);
        for (CartState.Line line : lines) {
            JsonObject goods = catalog.goods(line.partId);
            long price = goods.get("price").getAsLong();
            order.items.add(new Item(line.partId, goods.get("part_name").getAsString(), CartCommands.picture(goods), price,
                    line.num, catalog.seller(goods.get("seller_id").getAsInt())));
            order.total += price * line.num;
        }
        orders.add(order);
        return order;
    }

    /** The owner's orders, newest first. */
    public synchronized List<Order> list(String owner) {
        List<Order> list = new ArrayList<>();
        for (Order order : orders) {
            if (order.owner.equals(owner)) {
                list.add(0, order);
            }
        }
        return list;
    }

    /** The order with this number, whoever placed it, or null. */
    public synchronized Order find(String number) {
        for (Order order : orders) {
            if (order.number.equals(number)) {
                return order;
            }
        }
        return null;
    }

    /** How many of the owner's orders are in this state. */
    public synchronized int count(String owner, int state) {
        int n = 0;
        for (Order order : list(owner)) {
            if (order.state == state) {
                n++;
            }
        }
        return n;
    }

    /** Moves one owner's orders (a guest who logged in) to another. */
    public synchronized void adopt(String from, String to) {
        for (Order order : orders) {
            if (order.owner.equals(from)) {
                order.owner = to;
            }
        }
    }
}
