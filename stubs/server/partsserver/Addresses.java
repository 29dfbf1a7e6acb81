/* Part of the replacement for the app's servers (see StubServer): plain Java, in-memory. */
package partsserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The delivery address books, per owner (see CartState.owner). An address is a JsonObject with the
 * fields the app reads (entity.user.AddressInfo): address_id, name, phone, address (the detail),
 * address_location (the region's names, as the app's region picker shows them), is_default,
 * province_id, city_id, district_id; and buyer_phone when the form sent one. At most one address of
 * an owner is the default: the first one added becomes it, an address saved with is_default 1
 * takes it over, and when the default is deleted the first one left takes its place. Region names come from the seed's cart.region_names.
 */
public final class Addresses {
    private final JsonObject regionNames;
    private final List<JsonObject> addresses = new ArrayList<>();
    private final List<String> owners = new ArrayList<>();
    private int nextId = 1;

    public Addresses(Store store) {
        this.regionNames = store.data.getAsJsonObject("cart").getAsJsonObject("region_names");
    }

    /** This server's address books. */
    public static Addresses of(Store store) {
        return store.part(Addresses.class, () -> new Addresses(store));
    }

    /** The owner's addresses, oldest first (the stored objects). */
    public synchronized List<JsonObject> list(String owner) {
        List<JsonObject> list = new ArrayList<>();
        for (int i = 0; i < addresses.size(); i++) {
            if (owners.get(i).equals(owner)) {
                list.add(addresses.get(i));
            }
        }
        return list;
    }

    public synchronized int count(String owner) {
        return list(owner).size();
    }

    /** The owner's address with this id, or null. */
    public synchronized JsonObject get(String owner, int addressId) {
        for (JsonObject address : list(owner)) {
            if (address.get("address_id").getAsInt() == addressId) {
                return address;
            }
        }
        return null;
    }

    /** The owner's default address, or null. */
    public synchronized JsonObject defaultAddress(String owner) {
        for (JsonObject address : list(owner)) {
            if (address.get("is_default").getAsInt() == 1) {
                return address;
            }
        }
        return null;
    }

    /**
     * Adds an address from the fields given (name, phone, address, province_id, city_id,
     * district_id, is_default, buyer_phone) and returns it with its new address_id.
     */
    public synchronized JsonObject add(String owner, JsonObject fields) {
        JsonObject address = new JsonObject();
        address.addProperty("address_id", nextId++);
        address.addProperty("is_default", 0);
        boolean first = list(owner).isEmpty();
        addresses.add(address);
        owners.add(owner);
        fill(owner, address, fields);
        if (first) {
            setDefault(owner, address.get("address_id").getAsInt());
        }
        return address;
    }

    /** Changes the owner's address with the fields given; false if the owner has no such address. */
    public synchronized boolean edit(String owner, int addressId, JsonObject fields) {
        JsonObject address = get(owner, addressId);
        if (address == null) {
            return false;
        }
        fill(owner, address, fields);
        return true;
    }

    public synchronized boolean delete(String owner, int addressId) {
        JsonObject address = get(owner, addressId);
        if (address == null) {
            return false;
        }
        int i = addresses.indexOf(address);
        addresses.remove(i);
        owners.remove(i);
        List<JsonObject> left = list(owner);
        if (address.get("is_default").getAsInt() == 1 && !left.isEmpty()) {
            setDefault(owner, left.get(0).get("address_id").getAsInt());
        }
        return true;
    }

    /** Makes this address the owner's one default; false if the owner has no such address. */
    public synchronized boolean setDefault(String owner, int addressId) {
        if (get(owner, addressId) == null) {
            return false;
        }
        for (JsonObject address : list(owner)) {
            address.addProperty("is_default", address.get("address_id").getAsInt() == addressId ? 1 : 0);
        }
        return true;
    }

    /** Moves one owner's addresses (a guest who logged in) to another; they keep no default then. */
    public synchronized void adopt(String from, String to) {
        boolean hasDefault = defaultAddress(to) != null;
        for (int i = 0; i < owners.size(); i++) {
            if (owners.get(i).equals(from)) {
                owners.set(i, to);
                if (hasDefault) {
                    addresses.get(i).addProperty("is_default", 0);
                }
            }
        }
    }

    /** The region's names run together as the app's picker shows them, e.g. 浙江省杭州市西湖区. */
    public String location(int provinceId, int cityId, int districtId) {
        return name(provinceId) + name(cityId) + name(districtId);
    }

    private String name(int code) {
        JsonElement name = regionNames.get(String.valueOf(code));
        return name == null ? "" : name.getAsString();
    }

    private void fill(String owner, JsonObject address, JsonObject fields) {
        for (String key : new String[]{"name", "phone", "address", "buyer_phone"}) {
            if (fields.has(key)) {
                address.addProperty(key, fields.get(key).getAsString());
            }
        }
        for (String key : new String[]{"province_id", "city_id", "district_id"}) {
            address.addProperty(key, fields.has(key) ? fields.get(key).getAsInt() : 0);
        }
        address.addProperty("address_location", location(address.get("province_id").getAsInt(),
                address.get("city_id").getAsInt(), address.get("district_id").getAsInt()));
        if (fields.has("is_default") && fields.get("is_default").getAsInt() == 1) {
            setDefault(owner, address.get("address_id").getAsInt());
        } else if (fields.has("is_default")) {
            address.addProperty("is_default", 0);
        }
    }
}
