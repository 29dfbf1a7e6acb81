/* Part of the replacement for the app's servers (see StubServer): plain Java, in-memory. */
package partsserver;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Verify codes: one per phone and type ("reg" or "resetpasswd"), valid for ten minutes and used up
 * by the register or reset call that matches it. There is no SMS here: the server prints each code
 * it issues, and code(phone, type) reads it.
 */
public final class AccountCodes {
    static final long VALID_MILLIS = 10 * 60 * 1000L;

    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Long> issued = new HashMap<>();
    private final Random random = new Random();

    public static AccountCodes of(Store store) {
        return store.part(AccountCodes.class, AccountCodes::new);
    }

    /** Issues a new code for the phone and type, replacing an earlier one. */
    synchronized String issue(String phone, String type) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone + "/" + type, code);
        issued.put(phone + "/" + type, System.currentTimeMillis());
        StubServer.log("verify code for " + phone + " (" + type + "): " + code);
        return code;
    }

    /** The code issued for the phone and type and not used yet, or null: stands in for the SMS. */
    public synchronized String code(String phone, String type) {
        return codes.get(phone + "/" + type);
    }

    /** 0 when the code matches (and is used up), -4 none issued, -5 expired, -6 wrong. */
    synchronized int use(String phone, String type, String code) {
        String key = phone + "/" + type;
        if (!codes.containsKey(key)) {
            return -4;
        }
        if (System.currentTimeMillis() - issued.get(key) > VALID_MILLIS) {
            return -5;
        }
        if (!codes.get(key).equals(code)) {
            return -6;
        }
        codes.remove(key);
        issued.remove(key);
        return 0;
    }
}
