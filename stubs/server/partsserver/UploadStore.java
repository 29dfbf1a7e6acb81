/* Part of the replacement for the app's servers (see StubServer): plain Java, in-memory. */
package partsserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The file store that stands in for qiniu: upload tokens in qiniu's form
 * {@code <access key>:<urlsafe-base64 HMAC-SHA1 of the policy>:<urlsafe-base64 policy JSON>}, signed
 * with a secret key made when the server starts; the files by bucket and key (buckets and their
 * download hosts from data.json "uploads"); the blocks of resumable uploads; the ask-price requests.
 */
public final class UploadStore {
    public static final String PIC = "parts-pic";
    public static final String VOICE = "parts-voice";
    public static final String VIDEO = "parts-video";
    static final int BLOCK_SIZE = 4 * 1024 * 1024;

    /** A refused upload: its HTTP status and qiniu's error text. */
    static final class Refused extends RuntimeException {
        final int status;

        Refused(int status, String error) {
            super(error);
            this.status = status;
        }
    }

    private final String accessKey;
    private final long tokenSeconds;
    private final byte[] secretKey = new byte[32];
    private final Map<String, String> hosts = new LinkedHashMap<>();
    private final Map<String, Map<String, byte[]>> files = new HashMap<>();
    private final Map<String, ByteArrayOutputStream> blocks = new HashMap<>();
    private final Map<String, Integer> blockSizes = new HashMap<>();
    private final List<JsonObject> askPrices = new ArrayList<>();

    private UploadStore(Store store) {
        JsonObject seed = store.data.getAsJsonObject("uploads");
        accessKey = seed.get("access_key").getAsString();
        tokenSeconds = seed.get("token_seconds").getAsLong();
        for (Map.Entry<String, com.google.gson.JsonElement> e : seed.getAsJsonObject("buckets").entrySet()) {
            hosts.put(e.getKey(), e.getValue().getAsString());
            files.put(e.getKey(), new HashMap<>());
        }
        new SecureRandom().nextBytes(secretKey);
    }

    public static UploadStore of(Store store) {
        return store.part(UploadStore.class, () -> new UploadStore(store));
    }

    /** Bucket name to the host that serves its files. */
    synchronized Map<String, String> hosts() {
        return new LinkedHashMap<>(hosts);
    }

    /** A token for uploads to scope ("bucket", or "bucket:key" for that key only). */
    public String token(String scope) {
        // The policy holds scope and deadline only, and bucketFor reads just these; qiniu's policy
        // takes more fields, such as returnBody, insertOnly and callbacks.
        JsonObject policy = new JsonObject();
        policy.addProperty("scope", scope);
        policy.addProperty("deadline", System.currentTimeMillis() / 1000 + tokenSeconds);
        String encoded = base64(policy.toString().getBytes(StandardCharsets.UTF_8));
        return accessKey + ":" + base64(sign(encoded)) + ":" + encoded;
    }

    /**
     * The bucket a token lets key go to (any key while it is still unknown: null); Refused (401,
     * or 403 for another key than the token's) otherwise.
     */
    String bucketFor(String token, String key) {
        if (token == null || token.isEmpty()) {
            throw new Refused(401, "token not specified");
        }
        String[] parts = token.split(":");
        if (parts.length != 3 || !parts[0].equals(accessKey)
                || !MessageDigest.isEqual(parts[1].getBytes(StandardCharsets.UTF_8),
                        base64(sign(parts[2])).getBytes(StandardCharsets.UTF_8))) {
            throw new Refused(401, "bad token");
        }
        long deadline;
        String[] scope;
        try {
            JsonObject policy = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[2]), StandardCharsets.UTF_8)).getAsJsonObject();
            deadline = policy.get("deadline").getAsLong();
            scope = policy.get("scope").getAsString().split(":", 2);
        } catch (RuntimeException e) {
            throw new Refused(401, "bad token");
        }
        if (deadline < System.currentTimeMillis() / 1000) {
            throw new Refused(401, "expired token");
        }
        if (scope.length == 2 && key != null && !scope[1].equals(key)) {
            throw new Refused(403, "key doesn't match with scope");
        }
        synchronized (this) {
            if (!files.containsKey(scope[0])) {
                throw new Refused(631, "no such bucket");
            }
        }
        return scope[0];
    }

    /** Stores a file under its key and returns its qiniu hash (etag). */
    synchronized String put(String bucket, String key, byte[] data) {
        // A stored key is always replaced. Under a scope that names only the bucket, qiniu refuses
        // (614) to overwrite a different file under the same key.
        files.get(bucket).put(key, data);
        return etag(data);
    }

    /** A stored file, or null. */
    public synchronized byte[] file(String bucket, String key) {
        Map<String, byte[]> bucketFiles = files.get(bucket);
        return bucketFiles == null ? null : bucketFiles.get(key);
    }

    /** Starts a block of a resumable upload with its first chunk; returns the block's ctx. */
    synchronized String startBlock(int size, byte[] chunk) {
        if (size <= 0 || size > BLOCK_SIZE || chunk.length > size) {
            throw new Refused(400, "invalid block size");
        }
        String ctx = UUID.randomUUID().toString().replace("-", "");
        ByteArrayOutputStream block = new ByteArrayOutputStream(size);
        block.write(chunk, 0, chunk.length);
        // A block stays in memory until makeFile joins it, and only makeFile removes it. Qiniu's
        // ctx expires, but nothing here drops an abandoned block.
        blocks.put(ctx, block);
        blockSizes.put(ctx, size);
        return ctx;
    }

    /** Appends a chunk at offset to a block; returns the bytes the block holds now. */
    synchronized int putChunk(String ctx, int offset, byte[] chunk) {
        ByteArrayOutputStream block = blocks.get(ctx);
        if (block == null || block.size() != offset || offset + chunk.length > blockSizes.get(ctx)) {
            throw new Refused(701, "invalid ctx or offset");
        }
        block.write(chunk, 0, chunk.length);
        return block.size();
    }

    /** Joins whole blocks (by ctx, in order) into a file of size bytes, stored under key. */
    synchronized String makeFile(String bucket, String key, long size, List<String> ctxs) {
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        for (String ctx : ctxs) {
            ByteArrayOutputStream block = blocks.get(ctx);
            if (block == null || block.size() != blockSizes.get(ctx)) {
                throw new Refused(701, "invalid ctx");
            }
            file.write(block.toByteArray(), 0, block.size());
        }
        if (file.size() != size) {
            throw new Refused(400, "file size doesn't match the blocks");
        }
        for (String ctx : ctxs) {
            blocks.remove(ctx);
            blockSizes.remove(ctx);
        }
        return put(bucket, key, file.toByteArray());
    }

    synchronized void addAskPrice(JsonObject request) {
        askPrices.add(request);
    }

    /** The ask-price requests in the order they came, as stored (copies). */
    public synchronized List<JsonObject> askPrices() {
        List<JsonObject> copy = new ArrayList<>();
        for (JsonObject request : askPrices) {
            copy.add(request.deepCopy());
        }
        return copy;
    }

    private byte[] sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secretKey, "HmacSHA1"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static String base64(byte[] data) {
        return Base64.getUrlEncoder().encodeToString(data);
    }

    /** qiniu's etag: 0x16 + SHA-1 of a file of one 4 MiB block, else 0x96 + SHA-1 of the blocks' SHA-1s. */
    static String etag(byte[] data) {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            if (data.length <= BLOCK_SIZE) {
                return base64(concat((byte) 0x16, sha1.digest(data)));
            }
            ByteArrayOutputStream sums = new ByteArrayOutputStream();
            for (int off = 0; off < data.length; off += BLOCK_SIZE) {
                sums.write(sha1.digest(Arrays.copyOfRange(data, off, Math.min(data.length, off + BLOCK_SIZE))), 0, 20);
            }
            return base64(concat((byte) 0x96, sha1.digest(sums.toByteArray())));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] concat(byte first, byte[] rest) {
        byte[] out = new byte[rest.length + 1];
        out[0] = first;
        System.arraycopy(rest, 0, out, 1, rest.length);
        return out;
    }
}
