/* Part of the replacement for the app's servers (see StubServer): plain Java, in-memory. */
package partsserver;

import java.util.ArrayList;
import java.util.List;

/**
 * The carts: lines of part id and count, each with its own cart id, per owner. An owner is a
 * logged-in user ("uid:100001") or a guest's device ("key:" + app_key), see owner(...). Lines keep
 * the order in which they were first added. Used by the cart's commands, the goods detail (add to
 * cart) and the profile (cart count).
 */
public final class CartState {

    /** One cart line. num is at least 1. */
    public static final class Line {
        public final int cartId;
        public final int partId;
        public String owner;
        public int num;

        Line(int cartId, String owner, int partId, int num) {
            this.cartId = cartId;
            this.owner = owner;
            this.partId = partId;
            this.num = num;
        }
    }

    private final List<Line> lines = new ArrayList<>();
    private int nextCartId = 1;

    /** This server's carts. */
    public static CartState of(Store store) {
        return store.part(CartState.class, CartState::new);
    }

    /** The owner a request speaks for: its session's user, else its app_key's guest, else null. */
    public static String owner(StubServer.Request request) {
        int uid = request.loginUid();
        if (uid > 0) {
            return userOwner(uid);
        }
        String appKey = request.str("app_key");
        return appKey.isEmpty() ? null : guestOwner(appKey);
    }

    public static String userOwner(int uid) {
        return "uid:" + uid;
    }

    public static String guestOwner(String appKey) {
        return "key:" + appKey;
    }

    public static boolean isGuest(String owner) {
        return owner != null && owner.startsWith("key:");
    }

    /** Adds num of the part: to the owner's line of that part if there is one, else as a new line. */
    public synchronized Line add(String owner, int partId, int num) {
        for (Line line : lines) {
            if (line.owner.equals(owner) && line.partId == partId) {
                line.num += num;
                return line;
            }
        }
        Line line = new Line(nextCartId++, owner, partId, num);
        lines.add(line);
        return line;
    }

    /** The owner's lines, oldest first. */
    public synchronized List<Line> lines(String owner) {
        List<Line> list = new ArrayList<>();
        for (Line line : lines) {
            if (line.owner.equals(owner)) {
                list.add(line);
            }
        }
        return list;
    }

    /** How many lines (different parts) the owner's cart holds. */
    public synchronized int count(String owner) {
        return lines(owner).size();
    }

    /**
     * The line with this cart id that the owner may change: the owner's own, or, when the owner is
     * null (a guest's request that names no device), any guest's. Null if there is none.
     */
    public synchronized Line line(String owner, int cartId) {
        for (Line line : lines) {
            if (line.cartId == cartId && (owner == null ? isGuest(line.owner) : line.owner.equals(owner))) {
                return line;
            }
        }
        return null;
    }

    public synchronized void remove(Line line) {
        lines.remove(line);
    }

    /** Moves the lines of one owner (a guest who logged in) into another's cart, adding counts. */
    public synchronized void adopt(String from, String to) {
        for (Line line : new ArrayList<>(lines)) {
            if (line.owner.equals(from)) {
                Line own = null;
                for (Line other : lines) {
                    if (other.owner.equals(to) && other.partId == line.partId) {
                        own = other;
                    }
                }
                if (own == null) {
                    line.owner = to;
                } else {
                    own.num += line.num;
                    lines.remove(line);
                }
            }
        }
    }
}
