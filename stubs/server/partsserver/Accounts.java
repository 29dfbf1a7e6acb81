/* Part of the replacement for the app's servers (see StubServer): plain Java, in-memory. */
package partsserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The accounts: a phone number with a password (md5 hex, as the app sends it), and the profile
 * fields of data.json "accounts" (name, email, av). Seeded from the data file; registering adds
 * accounts with uids from "first_user_uid". Other parts read and change the profile fields on the
 * objects the lookups return.
 */
public final class Accounts {
    private final Map<Integer, JsonObject> byUid = new LinkedHashMap<>();
    private int nextUid;

    private Accounts(Store store) {
        for (JsonElement e : store.array("accounts")) {
            JsonObject account = e.getAsJsonObject().deepCopy();
            byUid.put(account.get("uid").getAsInt(), account);
        }
        nextUid = store.data.get("first_user_uid").getAsInt();
    }

    /** The store's accounts, made from the seed on first use. */
    public static Accounts of(Store store) {
        return store.part(Accounts.class, () -> new Accounts(store));
    }

    /** The account of a user uid, or null (guest uids have none). */
    public synchronized JsonObject byUid(int uid) {
        return byUid.get(uid);
    }

    /** The account of a phone number, or null. */
    public synchronized JsonObject byPhone(String phone) {
        for (JsonObject account : byUid.values()) {
            if (account.get("phone").getAsString().equals(phone)) {
                return account;
            }
        }
        return null;
    }

    public synchronized List<JsonObject> all() {
        return new ArrayList<>(byUid.values());
    }

    /** A new account for the phone, with an empty profile. */
    public synchronized JsonObject add(String phone, String passwd) {
        JsonObject account = new JsonObject();
        account.addProperty("uid", nextUid++);
        account.addProperty("phone", phone);
        account.addProperty("passwd", passwd);
        account.addProperty("name", "");
        account.addProperty("email", "");
        account.addProperty("av", "");
        byUid.put(account.get("uid").getAsInt(), account);
        return account;
    }
}
