/* Part of the replacement for the app's servers (see StubServer): plain Java, in-memory. */
package partsserver;

import com.google.gson.JsonObject;

/** Builds reply bodies: ret 0 with no errmsg on success, ret and errmsg on an error. */
public final class Reply {
    private Reply() {
    }

    public static JsonObject ok() {
        JsonObject reply = new JsonObject();
        reply.addProperty("ret", 0);
        return reply;
    }

    /** An expired session's reply: the app logs out. */
    public static JsonObject noSession() {
        return error(-10001, "Please log in again");
    }

    public static JsonObject error(int ret, String errmsg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("ret", ret);
        reply.addProperty("errmsg", errmsg);
        return reply;
    }
}
