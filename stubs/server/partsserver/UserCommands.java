/* Part of the replacement for the app's servers (see StubServer): plain Java, in-memory. */
package partsserver;

import com.google.gson.JsonObject;

import java.util.regex.Pattern;

/**
 * The logged-in user's profile (983060) and setting its name, email or avatar (65538).
 * The address book's commands (983064, 65544, 65547) are the cart's (CartCommands).
 */
final class UserCommands {
    /** A name is 1 to 8 characters, not all blank (the app's field holds 8). */
    static final int NAME_MAX = 8;
    /** The email's form the app checks (ValidationUtils.isEmail), up to its field's 50 characters. */
    private static final Pattern EMAIL = Pattern.compile("[a-zA-Z0-9][a-zA-Z0-9._-]*[a-zA-Z0-9]@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+");
    static final int EMAIL_MAX = 50;

    private UserCommands() {
    }

    static void register(StubServer server) {
        server.command(983060, UserCommands::profile);
        server.command(65538, UserCommands::setField);
    }

    /** The session's user's profile (UserProfile). */
    private static JsonObject profile(StubServer.Request request) {
        JsonObject reply = UserProfile.fill(request.store, request.loginUid(), Reply.ok());
        return reply == null ? Reply.noSession() : reply;
    }

    /** Sets the one field sent: av (the key of an uploaded picture), name or email. */
    private static JsonObject setField(StubServer.Request request) {
        JsonObject account = Accounts.of(request.store).byUid(request.loginUid());
        if (account == null) {
            return Reply.noSession();
        }
        if (request.body.has("av")) {
            String key = request.str("av");
            if (UploadStore.of(request.store).file(UploadStore.PIC, key) == null) {
                return Reply.error(-1, "No such picture");
            }
            account.addProperty("av", key);
        } else if (request.body.has("email")) {
            String email = request.str("email").trim();
            if (email.length() > EMAIL_MAX || !EMAIL.matcher(email).matches()) {
                return Reply.error(-1, "Incorrect email format");
            }
            account.addProperty("email", email);
        } else if (request.body.has("name")) {
            String name = request.str("name").trim();
            if (name.isEmpty() || name.length() > NAME_MAX) {
                return Reply.error(-1, "The name must have 1 to " + NAME_MAX + " characters");
            }
            account.addProperty("name", name);
        } else {
            return Reply.error(-1, "Nothing to set");
        }
        return Reply.ok();
    }
}
