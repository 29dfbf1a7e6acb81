/* Part of the replacement for the app's servers (see StubServer): plain Java, in-memory. */
package partsserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/** Goods detail, add to cart, device types, models and the applicable-model tags. */
final class DetailCommands {
    private DetailCommands() {
    }

    static void register(StubServer server) {
        // the seeded goods pictures, as small plain pictures in the picture host's store
        UploadStore uploads = UploadStore.of(server.store());
        for (JsonObject goods : new Catalog(server.store()).goods()) {
            for (JsonElement key : goods.getAsJsonArray("pictures")) {
                uploads.put(UploadStore.PIC, key.getAsString(), png(120, 90, key.getAsString().hashCode() & 0xffffff));
            }
        }
        server.command(983044, DetailCommands::detail);
        server.command(983068, DetailCommands::deviceTypes);
        server.command(983052, DetailCommands::partLabels);
        server.command(983054, DetailCommands::models);
        server.command(65536, DetailCommands::changeTag);
        server.command(983056, DetailCommands::records);
    }

    /** requestPartDetail: the whole reply is read as the app's Goods. */
    private static JsonObject detail(StubServer.Request request) {
        Catalog catalog = new Catalog(request.store);
        JsonObject goods = catalog.goods(request.integer("part_id", 0));
        if (goods == null) {
            return Reply.error(-1, "No such part");
        }
        JsonObject reply = Reply.ok();
        for (String key : new String[]{"part_id", "part_name", "part_model", "brand_id", "price", "stock", "sale_num",
                "is_original", "specifications", "instructions"}) {
            reply.add(key, goods.get(key));
        }
        JsonArray pictures = new JsonArray();
        for (JsonElement key : goods.getAsJsonArray("pictures")) {
            pictures.add(Catalog.PIC_URL + key.getAsString());
        }
        reply.add("part_av_list", pictures);
        reply.addProperty("part_av", pictures.size() > 0 ? pictures.get(0).getAsString() : "");
        reply.add("brand", catalog.brand(goods.get("brand_id").getAsInt()).get("name"));
        JsonObject seller = catalog.seller(goods.get("seller_id").getAsInt());
        reply.add("store_name", seller.get("store_name"));
        reply.add("address", catalog.find("cities", "city_id", seller.get("city_id").getAsInt()).get("city_name"));
        // the models the part was listed for, and its tags as they are now
        List<String> defaults = new ArrayList<>();
        for (JsonElement model : goods.getAsJsonArray("model_ids")) {
            defaults.add(catalog.model(model.getAsInt()).get("name").getAsString());
        }
        reply.addProperty("default_device", String.join(", ", defaults));
        DetailTags tags = DetailTags.of(request.store);
        JsonArray names = new JsonArray();
        for (DetailTags.Tag tag : tags.tags(goods.get("part_id").getAsInt())) {
            names.add(tags.modelName(tag.modelId));
        }
        reply.add("self_add_device", names);
        return reply;
    }

    /** requestDeviceType: each device type (device_type -1: all) with its devices. */
    private static JsonObject deviceTypes(StubServer.Request request) {
        Catalog catalog = new Catalog(request.store);
        int only = request.integer("device_type", -1);
        JsonArray types = new JsonArray();
        for (JsonObject type : catalog.objects("device_types")) {
            int typeId = type.get("id").getAsInt();
            if (only != -1 && only != typeId) {
                continue;
            }
            JsonArray devices = new JsonArray();
            for (JsonObject device : catalog.objects("devices")) {
                if (device.get("device_type").getAsInt() == typeId) {
                    devices.add(device(device.get("id").getAsInt(), device.get("name").getAsString()));
                }
            }
            JsonObject entry = new JsonObject();
            entry.add("device_type_name", type.get("name"));
            entry.add("device_list", devices);
            types.add(entry);
        }
        JsonObject reply = Reply.ok();
        reply.add("device_brand_list", types);
        return reply;
    }

    /** requestPartLabels: the part's tags, each as {id: label id, name: model name}. */
    private static JsonObject partLabels(StubServer.Request request) {
        int partId = request.integer("part_id", 0);
        if (new Catalog(request.store).goods(partId) == null) {
            return Reply.error(-1, "No such part");
        }
        DetailTags tags = DetailTags.of(request.store);
        JsonArray list = new JsonArray();
        for (DetailTags.Tag tag : tags.tags(partId)) {
            list.add(device(tag.labelId, tags.modelName(tag.modelId)));
        }
        JsonObject reply = Reply.ok();
        reply.add("part_label_list", list);
        return reply;
    }

    /** requestModels: the models of the device and brand whose name holds the typed text. */
    private static JsonObject models(StubServer.Request request) {
        String text = request.str("model").trim().toLowerCase(Locale.ROOT);
        int deviceId = request.integer("device_name_id", 0);
        int brandId = request.integer("brand_id", -1);
        JsonArray list = new JsonArray();
        for (JsonObject model : new Catalog(request.store).objects("models")) {
            String name = model.get("name").getAsString();
            if (model.get("device_id").getAsInt() == deviceId
                    && (brandId <= 0 || model.get("brand_id").getAsInt() == brandId)
                    && name.toLowerCase(Locale.ROOT).contains(text)) {
                list.add(device(model.get("id").getAsInt(), name));
            }
        }
        JsonObject reply = Reply.ok();
        reply.add("model_list", list);
        return reply;
    }

    /**
     * type 1 tags part_id with model_id (a model of the device device_name_id and the part's
     * brand); type 2 removes the tag part_label_id. Both are recorded with the user and the time.
     */
    private static JsonObject changeTag(StubServer.Request request) {
        Catalog catalog = new Catalog(request.store);
        int partId = request.integer("part_id", 0);
        JsonObject goods = catalog.goods(partId);
        if (goods == null) {
            return Reply.error(-1, "No such part");
        }
        DetailTags tags = DetailTags.of(request.store);
        String who = userName(request);
        String when = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date());
        int type = request.integer("type", 0);
        if (type == 1) {
            JsonObject model = catalog.model(request.integer("model_id", 0));
            if (model == null || model.get("device_id").getAsInt() != request.integer("device_name_id", 0)
                    || model.get("brand_id").getAsInt() != goods.get("brand_id").getAsInt()) {
                return Reply.error(-1, "No such model for this device and brand");
            }
            if (!tags.add(partId, model.get("id").getAsInt(), who, when)) {
                return Reply.error(-1, "This model is already a tag");
            }
        } else if (type == 2) {
            if (!tags.remove(partId, request.integer("part_label_id", 0), who, when)) {
                return Reply.error(-1, "No such tag");
            }
        } else {
            return Reply.error(-1, "parameter error");
        }
        return Reply.ok();
    }

    /** requestTagRecords: the part's tag records, oldest first. */
    private static JsonObject records(StubServer.Request request) {
        JsonArray list = new JsonArray();
        for (DetailTags.Record record : DetailTags.of(request.store).records(request.integer("part_id", 0))) {
            JsonObject row = new JsonObject();
            row.addProperty("name", record.name);
            row.addProperty("add_name", record.addName);
            row.addProperty("add_time", record.addTime);
            list.add(row);
        }
        JsonObject reply = Reply.ok();
        reply.add("device_model_list", list);
        return reply;
    }

    /** The logged-in user's name (or phone when the name is empty), else "Guest". */
    private static String userName(StubServer.Request request) {
        JsonObject account = Accounts.of(request.store).byUid(request.loginUid());
        if (account == null) {
            return "Guest";
        }
        String name = account.get("name").getAsString();
        return name.isEmpty() ? account.get("phone").getAsString() : name;
    }

    private static JsonObject device(int id, String name) {
        JsonObject device = new JsonObject();
        device.addProperty("id", id);
        device.addProperty("name", name);
        return device;
    }

    /** A plain picture of one colour as PNG bytes (8-bit RGB, no filter). */
    static byte[] png(int width, int height, int rgb) {
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
                byte[] row = new byte[1 + 3 * width];
                for (int x = 0; x < width; x++) {
                    row[1 + 3 * x] = (byte) (rgb >> 16);
                    row[2 + 3 * x] = (byte) (rgb >> 8);
                    row[3 + 3 * x] = (byte) rgb;
                }
                for (int y = 0; y < height; y++) {
                    z.write(row);
                }
            }
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(header);
            h.writeInt(width);
            h.writeInt(height);
            h.write(new byte[]{8, 2, 0, 0, 0});
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream png = new DataOutputStream(out);
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(png, "IHDR", header.toByteArray());
            chunk(png, "IDAT", pixels.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void chunk(DataOutputStream png, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        png.writeInt(data.length);
        png.write(name);
        png.write(data);
        png.writeInt((int) crc.getValue());
    }
}
