/* Part of the replacement for the app's servers (see StubServer): plain Java, in-memory. */
package partsserver;

import com.google.gson.JsonObject;

/** The start: a guest uid for a new device, and the start report. */
final class StartCommands {
    private StartCommands() {
    }

    static void register(StubServer server) {
        // get_temp_uid: a new guest uid on each call
        server.command(983072, request -> {
            JsonObject reply = Reply.ok();
            reply.addProperty("uid", request.store.newGuestUid(request.str("app_key")));
            return reply;
        });
        // the start report of a device
        server.command(983086, request -> {
            request.store.recordStart(request.str("app_key"));
            return Reply.ok();
        });
    }
}
