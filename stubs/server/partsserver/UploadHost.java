/* Part of the replacement for the app's servers (see StubServer): plain Java, in-memory. */
package partsserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

/**
 * The upload host (AppConstants.UPLOAD_HOST, port 12600) as the qiniu SDK uses it: the form upload
 * (POST / multipart with token, key, file and crc32) for small files, and the resumable upload
 * (POST /mkblk/size, /bput/ctx/offset, /mkfile/size/.../key/b64 with "Authorization: UpToken t")
 * for larger ones. Answers JSON {"key","hash"} (a block: {"ctx","crc32","offset"}), or qiniu's
 * {"error"} with its status (401 for a token this server did not sign), always with an X-Reqid.
 */
final class UploadHost implements HttpHandler {
    static final int PORT = 12600;
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");

    private final Store store;

    UploadHost(Store store) {
        this.store = store;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonObject reply;
        try {
            byte[] body = StubServer.readBody(exchange.getRequestBody());
            if (!"POST".equals(exchange.getRequestMethod())) {
                throw new UploadStore.Refused(405, "method not allowed");
            }
            reply = answer(exchange, body);
        } catch (UploadStore.Refused e) {
            status = e.status;
            reply = error(e.getMessage());
        } catch (RuntimeException e) {
            status = 400;
            reply = error("bad request: " + e);
        }
        exchange.getResponseHeaders().set("X-Reqid", UUID.randomUUID().toString());
        StubServer.send(exchange, status, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject answer(HttpExchange exchange, byte[] body) {
        UploadStore uploads = UploadStore.of(store);
        String path = exchange.getRequestURI().getRawPath();
        if (path.equals("/")) {
            return form(uploads, multipart(exchange.getRequestHeaders().getFirst("Content-Type"), body));
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String token = auth != null && auth.startsWith("UpToken ") ? auth.substring(8) : "";
        String[] parts = path.substring(1).split("/");
        JsonObject reply = new JsonObject();
        switch (parts[0]) {
            case "mkblk":
                uploads.bucketFor(token, null);
                reply.addProperty("ctx", uploads.startBlock(Integer.parseInt(parts[1]), body));
                // A new block's reply has only ctx, offset and crc32 here; qiniu's reply also
                // carries checksum, host and expired_at.
                reply.addProperty("offset", body.length);
                break;
            case "bput":
                uploads.bucketFor(token, null);
                reply.addProperty("offset", uploads.putChunk(parts[1], Integer.parseInt(parts[2]), body));
                // Every chunk of a block keeps the ctx that mkblk gave; qiniu hands back a new ctx
                // after each bput, and the next bput and mkfile must use that one.
                reply.addProperty("ctx", parts[1]);
                break;
            case "mkfile":
                String key = null;
                // Of the path's name/value pairs only key is read. The mimeType, fname and x:
                // variables that qiniu takes on mkfile are skipped.
                for (int i = 2; i + 1 < parts.length; i += 2) {
                    if (parts[i].equals("key")) {
                        key = new String(Base64.getUrlDecoder().decode(parts[i + 1]), StandardCharsets.UTF_8);
                    }
                }
                List<String> ctxs = new ArrayList<>(Arrays.asList(new String(body, StandardCharsets.UTF_8).split(",")));
                String bucket = uploads.bucketFor(token, key);
                // The token is checked before the key, so a bad token is reported ahead of a
                // missing key. Without a key this stub refuses the file, while qiniu names it by
                // its hash, as the form upload here does.
                if (key == null) {
                    throw new UploadStore.Refused(400, "key not specified");
                }
                reply.addProperty("key", key);
                reply.addProperty("hash", uploads.makeFile(bucket, key, Long.parseLong(parts[1]), ctxs));
                return reply;
            default:
                throw new UploadStore.Refused(404, "no such entry");
        }
        reply.addProperty("crc32", crc32(body));
        return reply;
    }

    /** The form upload: the file under its key (its hash when the form names none). */
    private static JsonObject form(UploadStore uploads, Map<String, byte[]> fields) {
        byte[] file = fields.get("file");
        String token = text(fields.get("token"));
        if (file == null) {
            throw new UploadStore.Refused(400, "file not specified");
        }
        String key = fields.containsKey("key") ? text(fields.get("key")) : UploadStore.etag(file);
        String bucket = uploads.bucketFor(token, key);
        if (fields.containsKey("crc32") && Long.parseLong(text(fields.get("crc32"))) != crc32(file)) {
            throw new UploadStore.Refused(406, "crc32 not match");
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("key", key);
        reply.addProperty("hash", uploads.put(bucket, key, file));
        return reply;
    }

    /** The fields of a multipart/form-data body by name. */
    static Map<String, byte[]> multipart(String contentType, byte[] body) {
        String type = contentType == null ? "" : contentType;
        Matcher boundary = BOUNDARY.matcher(type);
        if (!type.startsWith("multipart/form-data") || !boundary.find()) {
            throw new UploadStore.Refused(400, "not a multipart form");
        }
        byte[] delimiter = ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Map<String, byte[]> fields = new HashMap<>();
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length + 2;
            int next = indexOf(body, delimiter, start);
            int headersEnd = indexOf(body, blank, start);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                break;
            }
            Matcher name = NAME.matcher(new String(body, start, headersEnd - start, StandardCharsets.UTF_8));
            if (name.find()) {
                fields.put(name.group(1), Arrays.copyOfRange(body, headersEnd + blank.length, next - 2));
            }
            at = next;
        }
        return fields;
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String text(byte[] field) {
        return field == null ? "" : new String(field, StandardCharsets.UTF_8);
    }

    private static long crc32(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data);
        return crc.getValue();
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error;
    }
}
