/* Part of the replacement for the app's servers (see StubServer): plain Java, in-memory. */
package partsserver;

import com.google.gson.JsonObject;

/**
 * A user's profile as the app's entity.user.MineInfo reads it from the top level of a reply (the
 * profile screen's 983060 and the Mine tab's 983058): uid, name, email, phone, av
 * (the avatar's URL: PIC_URL + the stored upload's key, or "" without one), address_num, the order
 * counts (wait_pay_num, wait_deliver_num, wait_receive_num, all_order_num) and shopping_cart_num,
 * all counted from the store at the time of asking.
 */
public final class UserProfile {
    private UserProfile() {
    }

    /** The account's av (an upload's key) as the URL the app loads, or "". */
    public static String avatarUrl(JsonObject account) {
        String key = account.has("av") ? account.get("av").getAsString() : "";
        return key.isEmpty() ? "" : Catalog.PIC_URL + key;
    }

    /** Adds the profile fields of user uid to reply and returns it; null when uid has no account. */
    public static JsonObject fill(Store store, int uid, JsonObject reply) {
        JsonObject account = Accounts.of(store).byUid(uid);
        if (account == null) {
            return null;
        }
        String owner = CartState.userOwner(uid);
        reply.addProperty("uid", uid);
        reply.addProperty("name", account.get("name").getAsString());
        reply.addProperty("email", account.get("email").getAsString());
        reply.addProperty("phone", account.get("phone").getAsString());
        reply.addProperty("av", avatarUrl(account));
        reply.addProperty("address_num", Addresses.of(store).count(owner));
        addCounts(store, owner, reply);
        return reply;
    }

    /** The order counts of the order list's tabs and the cart's size, of a user or a guest device. */
    public static void addCounts(Store store, String owner, JsonObject reply) {
        Orders orders = Orders.of(store);
        reply.addProperty("wait_pay_num", orders.count(owner, Orders.AWAITING_PAYMENT));
        reply.addProperty("wait_deliver_num", orders.count(owner, Orders.AWAITING_SHIPMENT));
        reply.addProperty("wait_receive_num", orders.count(owner, Orders.AWAITING_RECEIPT));
        reply.addProperty("all_order_num", orders.list(owner).size());
        reply.addProperty("shopping_cart_num", owner == null ? 0 : CartState.of(store).count(owner));
    }
}
