/* Part of the replacement for the app's servers (see StubServer): plain Java, in-memory. */
package partsserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The applicable-model tags of the parts: each tag is one model with a label id of its
 * own; a part's tags start as its seeded model_ids, users add and remove them, and every change
 * is appended to the part's record list with who made it and when.
 */
public final class DetailTags {

    /** One tag of a part: its label id (part_label_id) and its model. */
    public static final class Tag {
        public final int labelId;
        public final int modelId;

        Tag(int labelId, int modelId) {
            this.labelId = labelId;
            this.modelId = modelId;
        }
    }

    /** One change of a part's tags: the model's name as shown, who, and when ("yyyy-MM-dd HH:mm"). */
    public static final class Record {
        public final String name;
        public final String addName;
        public final String addTime;

        Record(String name, String addName, String addTime) {
            this.name = name;
            this.addName = addName;
            this.addTime = addTime;
        }
    }

    private final Catalog catalog;
    private final Map<Integer, List<Tag>> tags = new HashMap<>();
    private final Map<Integer, List<Record>> records = new HashMap<>();
    private int nextLabelId = 1;

    private DetailTags(Store store) {
        catalog = new Catalog(store);
    }

    public static DetailTags of(Store store) {
        return store.part(DetailTags.class, () -> new DetailTags(store));
    }

    /** The part's tags, oldest first (its seeded models on first use). */
    public synchronized List<Tag> tags(int partId) {
        return new ArrayList<>(own(partId));
    }

    private List<Tag> own(int partId) {
        List<Tag> list = tags.get(partId);
        if (list == null) {
            list = new ArrayList<>();
            for (JsonElement model : catalog.goods(partId).getAsJsonArray("model_ids")) {
                list.add(new Tag(nextLabelId++, model.getAsInt()));
            }
            tags.put(partId, list);
        }
        return list;
    }

    /** Tags the part with the model; false when it already has that model. */
    public synchronized boolean add(int partId, int modelId, String who, String when) {
        for (Tag tag : own(partId)) {
            if (tag.modelId == modelId) {
                return false;
            }
        }
        own(partId).add(new Tag(nextLabelId++, modelId));
        record(partId, modelName(modelId), who, when);
        return true;
    }

    /** Removes the part's tag with the label id; false when the part has no such tag. */
    public synchronized boolean remove(int partId, int labelId, String who, String when) {
        for (Tag tag : own(partId)) {
            if (tag.labelId == labelId) {
                own(partId).remove(tag);
                record(partId, modelName(tag.modelId) + " (removed)", who, when);
                return true;
            }
        }
        return false;
    }

    /** The part's records, oldest first. */
    public synchronized List<Record> records(int partId) {
        return new ArrayList<>(records.getOrDefault(partId, new ArrayList<>()));
    }

    private void record(int partId, String name, String who, String when) {
        records.computeIfAbsent(partId, id -> new ArrayList<>()).add(new Record(name, who, when));
    }

    public String modelName(int modelId) {
        JsonObject model = catalog.model(modelId);
        return model == null ? "" : model.get("name").getAsString();
    }
}
