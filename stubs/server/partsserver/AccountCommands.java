/* Part of the replacement for the app's servers (see StubServer): plain Java, in-memory. */
package partsserver;

import com.google.gson.JsonObject;

/** Accounts: login with password, verify codes, register, reset the password. */
final class AccountCommands {
    /** The phone pattern the app's login and register screens accept. */
    static final String PHONE = "1[3-9][0-9]{9}";

    private AccountCommands() {
    }

    static void register(StubServer server) {
        // login with phone and password: a new session; its sid and the user's uid in the head
        server.command(262148, request -> {
            if (!request.body.has("account") || !request.body.has("passwd")) {
                return Reply.error(-1, "parameter error");
            }
            String phone = request.str("account");
            String passwd = request.str("passwd");
            if (phone.isEmpty() || passwd.isEmpty()) {
                return Reply.error(-2, "account or password is empty");
            }
            JsonObject account = Accounts.of(request.store).byPhone(phone);
            if (account == null) {
                return Reply.error(-4, "no account for this phone");
            }
            if (!account.get("passwd").getAsString().equals(passwd)) {
                return Reply.error(-3, "wrong account or password");
            }
            int uid = account.get("uid").getAsInt();
            // what the device did as a guest (cart, addresses, orders) goes with the user
            String guest = CartState.guestOwner(request.str("app_key"));
            String user = CartState.userOwner(uid);
            CartState.of(request.store).adopt(guest, user);
            Addresses.of(request.store).adopt(guest, user);
            Orders.of(request.store).adopt(guest, user);
            request.store.closeSession(request.sid());
            JsonObject head = new JsonObject();
            head.addProperty("uid", uid);
            head.addProperty("sid", request.store.openSession(uid));
            JsonObject reply = Reply.ok();
            reply.add("head", head);
            return reply;
        });
        // a verify code for registering ("reg") or resetting the password ("resetpasswd")
        server.urlCommand("vcode.parts-shop.example/vcode.php", request -> {
            String phone = request.str("account");
            String type = request.str("type");
            if (!phone.matches(PHONE) || !type.equals("reg") && !type.equals("resetpasswd")) {
                return Reply.error(-1, "parameter error");
            }
            boolean exists = Accounts.of(request.store).byPhone(phone) != null;
            if (type.equals("reg") && exists) {
                return Reply.error(8, "the account already exists");
            }
            if (type.equals("resetpasswd") && !exists) {
                return Reply.error(7, "no account for this phone");
            }
            AccountCodes.of(request.store).issue(phone, type);
            return Reply.ok();
        });
        // register a new phone with the code issued for "reg"
        server.command(262146, request -> {
            String phone = request.str("account");
            String passwd = request.str("passwd");
            if (!phone.matches(PHONE) || passwd.isEmpty() || request.str("vcode").isEmpty()) {
                return Reply.error(-1, "parameter error");
            }
            Accounts accounts = Accounts.of(request.store);
            if (accounts.byPhone(phone) != null) {
                return Reply.error(-2, "the account already exists");
            }
            int checked = AccountCodes.of(request.store).use(phone, "reg", request.str("vcode"));
            if (checked != 0) {
                return codeError(checked);
            }
            accounts.add(phone, passwd);
            return Reply.ok();
        });
        // set a new password with the code issued for "resetpasswd"
        server.command(262150, request -> {
            String phone = request.str("account");
            String passwd = request.str("passwd");
            if (phone.isEmpty() || passwd.isEmpty() || request.str("vcode").isEmpty()) {
                return Reply.error(-1, "parameter error");
            }
            JsonObject account = Accounts.of(request.store).byPhone(phone);
            if (account == null) {
                return Reply.error(-3, "no account for this phone");
            }
            int checked = AccountCodes.of(request.store).use(phone, "resetpasswd", request.str("vcode"));
            if (checked != 0) {
                return codeError(checked);
            }
            account.addProperty("passwd", passwd);
            return Reply.ok();
        });
    }

    private static JsonObject codeError(int ret) {
        return Reply.error(ret, ret == -4 ? "get a verify code first"
                : ret == -5 ? "the verify code has expired" : "wrong verify code");
    }
}
