/*
 * Part of the server stand-in: the document library (api.example/document/...): categories,
 * columns, document lists, reading and downloading (a download costs the document's coins, from
 * the user's coins in AccountModule, once per user), votes on documents, and the document files (res.example/document/<file>). Files are
 * served with range requests (ranged, also used for the course videos), so a download can resume
 * where it stopped.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class DocumentModule implements StubServer.Module {

    private static final String DOC = "api.example/document/";
    /** Size of the generated files that other areas serve (course videos: res.example/video/). */
    public static final int DEFAULT_FILE_SIZE = 300 * 1024;

    /** Documents each user has paid for, by login name. */
    public final Map<String, Set<String>> bought = new HashMap<>();
    /** Who voted for which document: document id -> login names. */
    public final Map<String, Set<String>> votes = new HashMap<>();
    /** reads and downs by document id. */
    public final Map<String, Integer> reads = new HashMap<>();
    public final Map<String, Integer> downs = new HashMap<>();

    private final Map<String, JsonObject> documents = new LinkedHashMap<>();
    private JsonObject seed;
    private StubServer server;

    private static DocumentModule current;

    /** The module that the running server uses now. */
    public static DocumentModule current() {
        return current;
    }

    @Override
    public synchronized void register(StubServer server) {
        current = this;
        this.server = server;
        seed = server.seed("documents");
        bought.clear();
        votes.clear();
        reads.clear();
        downs.clear();
        documents.clear();
        for (JsonElement element : Json.copy(seed.getAsJsonArray("documents"))) {
            JsonObject document = element.getAsJsonObject();
            String id = document.get("id").getAsString();
            documents.put(id, document);
            reads.put(id, document.get("reads").getAsInt());
            downs.put(id, document.get("downs").getAsInt());
            votes.put(id, new HashSet<>());
        }
        JsonArray categories = Json.copy(seed.getAsJsonArray("categories"));

        server.on("GET", DOC + "categories", request -> {
            String categoryId = request.get("category_id");
            JsonArray found = new JsonArray();
            if (categoryId.isEmpty()) {
                for (JsonElement category : categories) {
                    found.add(category(category.getAsJsonObject()));
                }
            } else {
                JsonObject category = OrderModule.findById(categories, categoryId);
                if (category == null) {
                    return StubServer.Reply.fail(1, "分类不存在");
                }
                for (JsonElement child : children(category)) {
                    found.add(category(child.getAsJsonObject()));
                }
            }
            return StubServer.Reply.ok("list", page(found, request));
        });

        server.on("GET", DOC + "columns", request -> {
            JsonArray list = new JsonArray();
            for (JsonElement column : Json.copy(seed.getAsJsonArray("columns"))) {
                if (column.getAsJsonObject().get("type").getAsString().equals(request.get("type"))) {
                    JsonObject item = column.getAsJsonObject();
                    item.add("documents", new JsonArray());
                    list.add(item);
                }
            }
            return StubServer.Reply.ok("list", list);
        });

        server.on("GET", DOC + "documents", request -> {
            String categoryId = request.get("category_id");
            String columnId = request.get("column_id");
            String type = request.get("type").isEmpty() ? "paper" : request.get("type");
            JsonObject category = categoryId.isEmpty() ? first(categories) : OrderModule.findById(categories, categoryId);
            if (category == null) {
                return StubServer.Reply.fail(1, "分类不存在");
            }
            // the documents of the category and of its sub-categories
            Set<String> categoryIds = new HashSet<>();
            categoryIds.add(category.get("id").getAsString());
            for (JsonElement child : children(category)) {
                categoryIds.add(child.getAsJsonObject().get("id").getAsString());
            }
            JsonArray columnsSeed = Json.copy(seed.getAsJsonArray("columns"));
            JsonArray matching = new JsonArray();
            synchronized (this) {
                for (JsonObject document : documents.values()) {
                    JsonObject column = OrderModule.findById(columnsSeed, document.get("column_id").getAsString());
                    if (categoryIds.contains(document.get("category_id").getAsString())
                            && column != null && column.get("type").getAsString().equals(type)
                            && (columnId.isEmpty() || columnId.equals(column.get("id").getAsString()))) {
                        matching.add(document);
                    }
                }
            }
            // one page of documents, grouped by column in the order of the columns
            Map<String, JsonObject> columns = new LinkedHashMap<>();
            for (JsonElement element : page(matching, request)) {
                JsonObject document = element.getAsJsonObject();
                String id = document.get("column_id").getAsString();
                JsonObject column = columns.get(id);
                if (column == null) {
                    column = OrderModule.findById(columnsSeed, id).deepCopy();
                    column.add("documents", new JsonArray());
                    columns.put(id, column);
                }
                column.getAsJsonArray("documents").add(child(document));
            }
            JsonObject parent = parentOf(categories, category.get("id").getAsString());
            return StubServer.Reply.ok("columns", new ArrayList<>(columns.values()),
                    "category", category(parent != null ? parent : category));
        });

        server.on("POST", DOC + "read", request -> {
            String loginName = request.get("login_name");
            String id = request.get("id");
            String action = request.get("action");
            synchronized (this) {
                JsonObject document = documents.get(id);
                if (document == null) {
                    return StubServer.Reply.fail(2, "文档不存在");
                }
                if (action.equals("download")) {
                    AccountModule.User user = AccountModule.current().user(loginName);
                    if (loginName.isEmpty() || user == null) {
                        return StubServer.Reply.fail(3, "请先登录");
                    }
                    int price = document.get("coin").getAsInt();
                    Set<String> mine = bought.computeIfAbsent(loginName, k -> new HashSet<>());
                    if (price > 0 && !mine.contains(id)) {
                        synchronized (AccountModule.current()) {
                            if (user.coin < price) {
                                return StubServer.Reply.fail(1, "学币不足,下载需要" + price + "学币,当前剩余" + user.coin + "学币");
                            }
                            user.coin -= price;
                        }
                    }
                    mine.add(id);
                    downs.merge(id, 1, Integer::sum);
                } else if (action.equals("read")) {
                    reads.merge(id, 1, Integer::sum);
                } else {
                    return StubServer.Reply.fail(4, "未知操作 " + action);
                }
                return StubServer.Reply.ok("document", Json.object("id", id, "coin", document.get("coin").getAsString(),
                        "name", document.get("name").getAsString(), "votes", String.valueOf(votes.get(id).size()),
                        "has_voted", votes.get(id).contains(loginName), "url", fileUrl(document)));
            }
        });

        server.on("POST", "api.example/add_vote", request -> {
            String loginName = request.get("login_name");
            String id = request.get("business_id");
            if (!request.get("type").equals("document")) {
                return StubServer.Reply.fail(2, "不支持的点赞类型 " + request.get("type"));
            }
            if (loginName.isEmpty()) {
                return StubServer.Reply.fail(3, "请先登录");
            }
            synchronized (this) {
                Set<String> voters = votes.get(id);
                if (voters == null) {
                    return StubServer.Reply.fail(4, "文档不存在");
                }
                if (!voters.add(loginName)) {
                    return StubServer.Reply.fail(1, "已经点过赞了");
                }
                return StubServer.Reply.ok();
            }
        });

        server.on("GET", "res.example/document/{file}", request -> ranged(request, documentFile(request.get("file"))));
    }

    /** The address of a document's file on this server. */
    public String fileUrl(JsonObject document) {
        return server.url("res.example/document/" + document.get("file").getAsString());
    }

    /** The bytes of a document file, or null when no document has this file name. */
    public byte[] documentFile(String file) {
        for (JsonObject document : documents.values()) {
            if (document.get("file").getAsString().equals(file)) {
                return content(file, document.get("size").getAsInt());
            }
        }
        return null;
    }

    /**
     * The content of a served file: the same bytes for the same name and size each time. A .txt
     * file is readable text; anything else is bytes from a generator seeded by the name.
     */
    public static byte[] content(String name, int size) {
        byte[] bytes = new byte[size];
        if (name.endsWith(".txt")) {
            int i = 0;
            for (int n = 1; i < size; n++) {
                byte[] line = ("《" + name + "》 第 " + n + " 行: 职业技能培训资料\n").getBytes(StandardCharsets.UTF_8);
                int length = Math.min(line.length, size - i);
                System.arraycopy(line, 0, bytes, i, length);
                i += length;
            }
            return bytes;
        }
        long state = name.hashCode() * 2654435761L + size;
        for (int i = 0; i < size; i++) {
            state = state * 6364136223846793005L + 1442695040888963407L;
            bytes[i] = (byte) (state >>> 56);
        }
        return bytes;
    }

    /** The whole file (200), or the part that a "Range: bytes=a-b" header asks for (206). */
    public static StubServer.Reply ranged(StubServer.Request request, byte[] file) {
        if (file == null) {
            return StubServer.Reply.status(404, "no file " + request.get("file"));
        }
        String type = request.get("file").endsWith(".mp4") ? "video/mp4"
                : request.get("file").endsWith(".pdf") ? "application/pdf"
                : request.get("file").endsWith(".txt") ? "text/plain; charset=utf-8" : "application/octet-stream";
        String range = request.header("Range");
        if (range == null || !range.startsWith("bytes=")) {
            return StubServer.Reply.bytes(type, file);
        }
        String[] bounds = range.substring(6).split("-", -1);
        try {
            long start = bounds[0].isEmpty() ? file.length - Long.parseLong(bounds[1]) : Long.parseLong(bounds[0]);
            long end = bounds[0].isEmpty() || bounds[1].isEmpty() ? file.length - 1 : Math.min(Long.parseLong(bounds[1]), file.length - 1);
            // A range whose first position comes after its last, such as bytes=5-3, gets 416 in
            // this stub, while HTTP treats such an invalid range as absent and answers 200 with
            // the whole file. A suffix longer than the file, such as bytes=-999999 on a 300 KB
            // file, gives a negative start here and so also gets 416, while HTTP serves the whole
            // file as the 206 part.
            if (start < 0 || start > end) {
                return StubServer.Reply.status(416, "range not satisfiable: " + range);
            }
            return new StubServer.Reply(206, type, Arrays.copyOfRange(file, (int) start, (int) end + 1));
        } catch (NumberFormatException e) {
            return StubServer.Reply.status(416, "bad range: " + range);
        }
    }

    private JsonObject child(JsonObject document) {
        String id = document.get("id").getAsString();
        int size = document.get("size").getAsInt();
        String sizeText = size >= 1024 * 1024 ? String.format(Locale.ROOT, "%.1fM", size / 1048576.0)
                : String.format(Locale.ROOT, "%dK", Math.max(1, size / 1024));
        return Json.object("coin", document.get("coin").getAsString(), "downs", String.valueOf(downs.get(id)),
                "id", id, "name", document.get("name").getAsString(), "reads", String.valueOf(reads.get(id)),
                "url", fileUrl(document), "size", sizeText);
    }

    /** A category as the app reads it: id, image_url, name and its sub-categories under "list". */
    private static JsonObject category(JsonObject category) {
        JsonArray list = new JsonArray();
        for (JsonElement child : children(category)) {
            JsonObject c = child.getAsJsonObject();
            list.add(Json.object("id", c.get("id"), "image_url", c.get("image_url"), "name", c.get("name")));
        }
        return Json.object("id", category.get("id"), "image_url", category.get("image_url"), "name", category.get("name"), "list", list);
    }

    private static JsonArray children(JsonObject category) {
        return category.has("children") ? category.getAsJsonArray("children") : new JsonArray();
    }

    private static JsonObject first(JsonArray categories) {
        return categories.size() == 0 ? null : categories.get(0).getAsJsonObject();
    }

    private static JsonObject parentOf(JsonArray categories, String id) {
        for (JsonElement category : categories) {
            for (JsonElement child : children(category.getAsJsonObject())) {
                if (child.getAsJsonObject().get("id").getAsString().equals(id)) {
                    return category.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** The page that page_offset (from 1) and page_size ask for. */
    private static JsonArray page(JsonArray all, StubServer.Request request) {
        int page = Math.max(1, request.getInt("page_offset", 1));
        int size = Math.max(1, request.getInt("page_size", 10));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < all.size() && i < page * size; i++) {
            list.add(all.get(i));
        }
        return list;
    }

    /** The documents with these ids, for tests. */
    public synchronized List<JsonObject> documents() {
        return new ArrayList<>(documents.values());
    }
}
