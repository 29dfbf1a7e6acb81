/* Part of the replacement for the app's servers (see StubServer): plain Java, in-memory. */
package partsserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

/** File uploads (the qiniu SDK's form upload), upload tokens, stored files, the ask-price request. */
final class UploadCommands {
    private UploadCommands() {
    }

    static void register(StubServer server) {
        Store store = server.store();
        // the upload host on its own port, and each bucket's files served back on its host + key
        server.port(UploadHost.PORT, new UploadHost(store));
        for (Map.Entry<String, String> bucket : UploadStore.of(store).hosts().entrySet()) {
            server.host(bucket.getValue(), (exchange, body) -> {
                String key = URLDecoder.decode(exchange.getRequestURI().getRawPath().substring(1), StandardCharsets.UTF_8);
                byte[] file = UploadStore.of(store).file(bucket.getKey(), key);
                if (file == null) {
                    StubServer.send(exchange, 404, "text/plain", ("no such file: " + key).getBytes(StandardCharsets.UTF_8));
                } else if (String.valueOf(exchange.getRequestURI().getRawQuery()).startsWith("vframe/png")) {
                    // a video's frame (qiniu's vframe): a plain picture stands in for it, made as the goods pictures are
                    StubServer.send(exchange, 200, "image/png", DetailCommands.png(160, 120, key.hashCode() & 0xffffff));
                } else {
                    // a download resumed with "Range: bytes=N-" gets the rest of the file
                    String range = String.valueOf(exchange.getRequestHeaders().getFirst("Range"));
                    // Only the open form "bytes=N-" is read here, and a start past the end is cut
                    // to the file's length, so "bytes=500-" on a 300-byte file gets an empty 206.
                    // An HTTP server that follows RFC 7233 also honours "bytes=N-M" and suffix
                    // ranges, and answers 416 to a range it cannot satisfy.
                    int from = range.matches("bytes=\\d+-") ? Math.min(Integer.parseInt(range.substring(6, range.length() - 1)), file.length) : 0;
                    // Only PNG and JPEG are told apart by their first bytes, so voice and video go
                    // out as application/octet-stream; qiniu serves a file with the MIME type it
                    // recorded at upload.
                    StubServer.send(exchange, from == 0 ? 200 : 206, type(file), Arrays.copyOfRange(file, from, file.length));
                }
            });
        }
        // get_qiniu_token: upload tokens for images, voice and video
        server.command(262156, request -> {
            UploadStore uploads = UploadStore.of(request.store);
            JsonObject reply = Reply.ok();
            reply.addProperty("token", uploads.token(UploadStore.PIC));
            reply.addProperty("tokenvoice", uploads.token(UploadStore.VOICE));
            reply.addProperty("tokenvideo", uploads.token(UploadStore.VIDEO));
            return reply;
        });
        // a token for one voice file: good for its key only
        server.command(262168, request -> {
            String key = request.str("key");
            if (key.isEmpty()) {
                return Reply.error(-1, "parameter error");
            }
            JsonObject reply = Reply.ok();
            reply.addProperty("tokenvoice", UploadStore.of(request.store).token(UploadStore.VOICE + ":" + key));
            return reply;
        });
        // ask for a price: name, phone, description and uploaded pictures, kept for the traders
        server.command(65563, request -> {
            String name = request.str("name");
            String phone = request.str("phone");
            if (name.trim().isEmpty() || !phone.matches(AccountCommands.PHONE)) {
                return Reply.error(-1, "parameter error");
            }
            UploadStore uploads = UploadStore.of(request.store);
            JsonArray pics = request.body.has("pic") ? request.body.getAsJsonArray("pic") : new JsonArray();
            for (JsonElement pic : pics) {
                if (uploads.file(UploadStore.PIC, pic.getAsString()) == null) {
                    return Reply.error(-2, "no such picture: " + pic.getAsString());
                }
            }
            JsonObject ask = new JsonObject();
            ask.addProperty("uid", request.loginUid());
            ask.addProperty("app_key", request.str("app_key"));
            ask.addProperty("name", name);
            ask.addProperty("phone", phone);
            ask.addProperty("desc", request.str("desc"));
            ask.add("brand_list", request.body.has("brand_list") ? request.body.get("brand_list").deepCopy() : new JsonArray());
            ask.add("pic", pics.deepCopy());
            ask.addProperty("time", System.currentTimeMillis() / 1000);
            uploads.addAskPrice(ask);
            return Reply.ok();
        });
    }

    /** The content type of a stored file by its first bytes. */
    private static String type(byte[] file) {
        if (file.length > 3 && (file[0] & 0xff) == 0x89 && file[1] == 'P' && file[2] == 'N' && file[3] == 'G') {
            return "image/png";
        }
        if (file.length > 2 && (file[0] & 0xff) == 0xff && (file[1] & 0xff) == 0xd8) {
            return "image/jpeg";
        }
        return "application/octet-stream";
    }
}
