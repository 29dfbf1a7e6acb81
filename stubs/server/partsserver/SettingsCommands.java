/* Part of the replacement for the app's servers (see StubServer): plain Java, in-memory. */
package partsserver;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Random;

/** Update check, APK download, settings info, logout and the agreement page. */
final class SettingsCommands {
    static final String UPDATE_HOST = "update.app.app-vendor.example";
    static final String DOWNLOAD_PATH = "/app/download/";
    static final String H5_HOST = "h5.app.parts-shop.example";
    /** The APK goes out in pieces of this size with a pause after each, as over a real network. */
    private static final int PIECE = 4096;
    private static final int PIECE_PAUSE_MS = 40;

    private SettingsCommands() {
    }

    static void register(StubServer server) {
        // update check (UPDATE_URL, no head): the release record when it is newer than the
        // version the app reports, else code 0; the app reads the whole reply as VesionInfo
        server.urlCommand(UPDATE_HOST + "/app/update/", request -> {
            JsonObject info = request.body.has("info") ? request.body.getAsJsonObject("info") : new JsonObject();
            request.store.part(SettingsState.class, SettingsState::new).deviceReports.add(info);
            JsonObject release = settings(request.store).getAsJsonObject("release");
            String reported = info.has("version") ? info.get("version").getAsString() : "";
            JsonObject reply = Reply.ok();
            if (compareVersions(release.get("version_name").getAsString(), reported) > 0) {
                reply.addProperty("code", 1);
                reply.addProperty("version", release.get("version").getAsInt());
                reply.addProperty("content", release.get("content").getAsString());
                reply.addProperty("update_type", release.get("update_type").getAsInt());
                reply.addProperty("url", "http://" + UPDATE_HOST + DOWNLOAD_PATH + release.get("apk").getAsString());
            } else {
                reply.addProperty("code", 0);
            }
            return reply;
        });
        // the APK of the release record (GET on its url)
        server.host(UPDATE_HOST, (exchange, body) -> {
            JsonObject release = settings(server.store()).getAsJsonObject("release");
            String path = exchange.getRequestURI().getPath();
            if (!path.equals(DOWNLOAD_PATH + release.get("apk").getAsString())) {
                StubServer.send(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            byte[] apk = apk(release);
            exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            exchange.sendResponseHeaders(200, apk.length);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int off = 0; off < apk.length; off += PIECE) {
                    out.write(apk, off, Math.min(PIECE, apk.length - off));
                    out.flush();
                    Thread.sleep(PIECE_PAUSE_MS);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        // settings info: the official phone
        server.command(983062, request -> {
            JsonObject reply = Reply.ok();
            reply.addProperty("official_phone", settings(request.store).get("official_phone").getAsString());
            return reply;
        });
        // logout: the session of head.sid ends; the reply carries no sid any more
        server.command(262162, request -> {
            request.store.closeSession(request.sid());
            JsonObject reply = Reply.ok();
            JsonObject head = new JsonObject();
            head.addProperty("sid", "");
            reply.add("head", head);
            return reply;
        });
        // pages of the h5 host (the agreement page) from the files under stubs/h5
        server.host(H5_HOST, (exchange, body) -> {
            Path root = h5Root();
            Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            if (!file.startsWith(root) || !Files.isRegularFile(file)) {
                StubServer.send(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            try (InputStream in = Files.newInputStream(file)) {
                StubServer.send(exchange, 200, "text/html; charset=utf-8", StubServer.readBody(in));
            }
        });
    }

    static JsonObject settings(Store store) {
        return store.data.getAsJsonObject("settings");
    }

    /** Compares dotted version names part by part as numbers: 1.0.9 < 1.0.10 < 1.1. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(number(x, i), number(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int number(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The release's APK: a real one can't be had, so apk_size bytes made from its version. */
    static byte[] apk(JsonObject release) {
        byte[] apk = new byte[release.get("apk_size").getAsInt()];
        new Random(release.get("version").getAsInt()).nextBytes(apk);
        return apk;
    }

    /** stubs/h5, beside the data file. */
    private static Path h5Root() {
        Path data = Paths.get(System.getProperty("partsserver.data", "stubs/data.json")).toAbsolutePath();
        return data.getParent().resolve("h5").normalize();
    }
}
