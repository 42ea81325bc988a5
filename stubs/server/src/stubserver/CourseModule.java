/*
 * Part of the server stand-in: the course catalogue (data/course.json) and the home feed built from
 * it — the category tree, course lists filtered by category, type and price, sorted and paged,
 * course search, the global search, module lists, related courses, and the Tangram home page with
 * the cards it loads. Course detail, chapters, comments and favourites are served by
 * CourseDetailModule from the same catalogue (current()).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CourseModule implements StubServer.Module {

    private static final String API = "api.example/";
    /** Where the home page's cards load from, as the app sees it (Network routes it here). */
    private static final String TANGRAM = "https://api.example/home/tangram/";
    /** Cells that a module card shows at a time. */
    private static final int MODULE_CARD_SIZE = 4;

    private static CourseModule current;

    /** Courses by id, in catalogue order; their "plays" count goes up as they are played. */
    public final Map<String, JsonObject> courses = new LinkedHashMap<>();
    /** Category nodes by id, and the parent id of each sub-category. */
    private final Map<String, JsonObject> categories = new LinkedHashMap<>();
    private final Map<String, String> parents = new LinkedHashMap<>();
    /** Module id → course ids. */
    private final Map<String, List<String>> modules = new LinkedHashMap<>();
    private final Map<String, String> moduleNames = new LinkedHashMap<>();
    /** How often each module card of the home page was refreshed: it shows the next courses then. */
    public final Map<String, Integer> moduleRounds = new ConcurrentHashMap<>();

    private JsonArray categoryTree;
    private JsonObject home;
    private StubServer server;

    /** The module that the running server uses now. */
    public static CourseModule current() {
        return current;
    }

    /** A course of the catalogue (the live object), or null. */
    public JsonObject course(String id) {
        return courses.get(id);
    }

    /** The address of an image that the data names relative to res.example. */
    public String imageUrl(String path) {
        return path == null || path.isEmpty() ? "" : server.url("res.example/" + path);
    }

    /** Whether the course lies in this category or one of its sub-categories. */
    public boolean inCategory(JsonObject course, String categoryId) {
        for (String id = str(course, "category_id"); id != null; id = parents.get(id)) {
            if (id.equals(categoryId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public synchronized void register(StubServer server) {
        current = this;
        this.server = server;
        courses.clear();
        categories.clear();
        parents.clear();
        modules.clear();
        moduleNames.clear();
        moduleRounds.clear();
        JsonObject seed = server.seed("course");
        categoryTree = Json.copy(seed.getAsJsonArray("categories"));
        indexCategories(categoryTree, null);
        for (JsonElement e : Json.copy(seed.getAsJsonArray("courses"))) {
            courses.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
        for (JsonElement e : Json.copy(seed.getAsJsonArray("modules"))) {
            JsonObject m = e.getAsJsonObject();
            List<String> ids = new ArrayList<>();
            m.getAsJsonArray("courses").forEach(id -> ids.add(id.getAsString()));
            modules.put(str(m, "id"), ids);
            moduleNames.put(str(m, "id"), str(m, "name"));
        }
        home = seed.has("home") ? seed.getAsJsonObject("home") : new JsonObject();

        // the whole tree, or one node's sub-tree
        server.on("GET", API + "course/categories", request -> {
            String id = request.get("category_id");
            if (id.isEmpty()) {
                return StubServer.Reply.ok("list", categoryTree.deepCopy());
            }
            JsonObject node = categories.get(id);
            if (node == null) {
                return StubServer.Reply.fail(1, "没有该分类");
            }
            JsonArray list = node.has("list") ? node.getAsJsonArray("list").deepCopy() : new JsonArray();
            return StubServer.Reply.ok("list", list);
        });

        server.on("GET", API + "courses", request -> {
            String category = request.get("category_id");
            String word = request.get("word").trim();
            String isPackage = request.get("ispackage");
            String price = request.get("price");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject c : courses.values()) {
                if (!category.isEmpty() && !inCategory(c, category)) continue;
                if (!word.isEmpty() && !matches(c, word)) continue;
                if (isPackage.equals("1") && !bool(c, "is_package")) continue;
                if (isPackage.equals("0") && bool(c, "is_package")) continue;
                if (price.equals("free") && num(c, "price") > 0) continue;
                if (price.equals("charge") && num(c, "price") <= 0) continue;
                found.add(c);
            }
            sort(found, request.get("sort"));
            return StubServer.Reply.ok("list", listModels(page(found, request)));
        });

        server.on("GET", API + "module_course_list", request -> {
            List<String> ids = modules.get(request.get("module_id"));
            if (ids == null) {
                return StubServer.Reply.fail(1, "没有该模块");
            }
            return StubServer.Reply.ok("list", listModels(page(coursesOf(ids), request)));
        });

        server.on("GET", API + "related_courses", request -> StubServer.Reply.ok("list",
                related(request.get("course_id"), request.get("category_id"), request.get("teacher"), request.get("tag"))));

        server.on("GET", API + "global_search", request -> {
            String word = request.get("word").trim();
            JsonArray found = new JsonArray();
            JsonArray topics = new JsonArray();
            if (!word.isEmpty()) {
                for (JsonObject c : courses.values()) {
                    if (matches(c, word)) {
                        found.add(Json.object("id", str(c, "id"), "title", str(c, "name"), "image", imageUrl(str(c, "image_url"))));
                    }
                }
                JsonArray seedTopics = server.seed("community").getAsJsonArray("topics");
                for (JsonElement e : seedTopics == null ? new JsonArray() : seedTopics) {
                    JsonObject t = e.getAsJsonObject();
                    if (str(t, "content").contains(word)) {
                        JsonArray images = t.getAsJsonArray("images");
                        String image = images == null || images.size() == 0 ? "" : imageUrl(images.get(0).getAsString());
                        topics.add(Json.object("id", str(t, "id"), "title", str(t, "content"), "image", image));
                    }
                }
            }
            return StubServer.Reply.ok("courses", found, "topics", topics);
        });

        // ---- the home page (Tangram) ----
        server.on("GET", API + "home/tangram_data", request ->
                StubServer.Reply.ok("cards", homeCards(), "templates", new JsonArray()));
        // a module card's first courses
        server.on("GET", API + "home/tangram/module/{id}", request -> {
            List<String> ids = modules.get(request.get("id"));
            return ids == null ? StubServer.Reply.status(404, "no module") : StubServer.Reply.json(moduleCells(request.get("id")));
        });
        // the refresh cell of a module card: its next courses
        server.on("GET", API + "home/tangram/module/{id}/next", request -> {
            String id = request.get("id");
            if (!modules.containsKey(id)) {
                return StubServer.Reply.status(404, "no module");
            }
            moduleRounds.merge(id, 1, Integer::sum);
            JsonArray cells = moduleCells(id);
            cells.add(refreshCell(id));
            return StubServer.Reply.json(cells);
        });
        // the paged "all courses" card: most played first
        server.on("GET", API + "home/tangram/courses", request -> {
            List<JsonObject> all = new ArrayList<>(courses.values());
            sort(all, "hot");
            JsonArray cells = new JsonArray();
            for (JsonObject c : page(all, request)) {
                cells.add(courseCell(c));
            }
            return StubServer.Reply.json(cells);
        });
    }

    // ---- the home page's cards ----

    private JsonArray homeCards() {
        JsonArray cards = new JsonArray();
        JsonObject banner = home.getAsJsonObject("banner");
        if (banner != null) {
            cards.add(card("container-oneColumn", "banner", Json.object(
                    "type", "SingleImageView", "title", str(banner, "title"),
                    "imgUrl", imageUrl(str(banner, "image_url")),
                    "action", str(banner, "action"), "business", Json.object("data", str(banner, "data")),
                    "style", Json.object("scaleType", "center_crop", "cornerRadius", 6, "aspectRatio", 2.5))));
        }
        JsonArray icons = new JsonArray();
        JsonArray iconIds = home.getAsJsonArray("category_icons");
        for (JsonElement id : iconIds == null ? new JsonArray() : iconIds) {
            JsonObject category = categories.get(id.getAsString());
            if (category != null) {
                icons.add(Json.object("type", "IconView", "title", str(category, "name"),
                        "imgUrl", imageUrl("img/category-" + id.getAsString() + ".png"),
                        "action", "course_categories", "business", Json.object("data", id.getAsString())));
            }
        }
        icons.add(Json.object("type", "IconView", "title", "全部分类", "imgUrl", imageUrl("img/category-all.png"),
                "action", "more_categories", "business", Json.object("data", "")));
        icons.add(Json.object("type", "IconView", "title", "我的订单", "imgUrl", imageUrl("img/orders.png"),
                "action", "order", "business", Json.object("data", "")));
        // the entries of the seed (the plan list, the interest categories, the magazine): a title and an action
        JsonArray entries = home.getAsJsonArray("entries");
        for (JsonElement e : entries == null ? new JsonArray() : entries) {
            JsonObject entry = e.getAsJsonObject();
            icons.add(Json.object("type", "IconView", "title", str(entry, "title"),
                    "imgUrl", imageUrl("img/" + str(entry, "action") + ".png"),
                    "action", str(entry, "action"), "business", Json.object("data", "")));
        }
        cards.add(card("container-fiveColumn", "categories", icons));

        JsonArray notices = home.getAsJsonArray("notices");
        if (notices != null && notices.size() > 0) {
            JsonArray items = new JsonArray();
            for (JsonElement e : notices) {
                JsonObject n = e.getAsJsonObject();
                items.add(Json.object("type", "vvItemTwoText", "title", str(n, "title"), "subTitle", str(n, "subTitle"),
                        "event", Json.object("action", str(n, "action"), "business", Json.object("data", str(n, "data")))));
            }
            cards.add(card("container-oneColumn", "notices",
                    Json.object("type", "vvVerticalPage", "items", items)));
        }

        boolean first = true;
        for (String id : modules.keySet()) {
            cards.add(card("container-oneColumn", "module-header-" + id, Json.object(
                    "type", "CardHeaderView", "title", moduleNames.get(id), "rightItemTitle", "更多",
                    "action", "more_module_data", "business", Json.object("data", id),
                    "style", Json.object("textSize", 16, "textColor", "#333333", "rightItemTextColor", "#999999",
                            "bottomLineHeight", 1, "bottomLineBgColor", "#EEEEEE"))));
            // the first module card loads its cells when shown, the others come with theirs and a refresh cell
            if (first) {
                JsonObject card = card("container-twoColumn", "module-" + id);
                card.addProperty("load", TANGRAM + "module/" + id);
                card.addProperty("loadType", -1);
                cards.add(card);
                first = false;
            } else {
                JsonArray cells = moduleCells(id);
                cells.add(refreshCell(id));
                cards.add(card("container-twoColumn", "module-" + id, cells));
            }
        }

        cards.add(card("container-oneColumn", "all-header", Json.object(
                "type", "CardHeaderView", "title", "全部课程", "action", "more_categories", "business", Json.object("data", ""))));
        JsonObject all = card("container-twoColumn", "all-courses");
        all.addProperty("load", TANGRAM + "courses");
        all.addProperty("loadType", 1);
        all.addProperty("hasMore", true);
        cards.add(all);
        return cards;
    }

    private static JsonObject card(String type, String id, JsonElement... items) {
        JsonArray list = new JsonArray();
        for (JsonElement item : items) {
            if (item.isJsonArray()) {
                list.addAll(item.getAsJsonArray());
            } else {
                list.add(item);
            }
        }
        return Json.object("type", type, "id", id, "items", list);
    }

    /** The courses that a module card shows now: MODULE_CARD_SIZE of them, moved on by each refresh. */
    private JsonArray moduleCells(String moduleId) {
        List<String> ids = modules.get(moduleId);
        JsonArray cells = new JsonArray();
        int start = moduleRounds.getOrDefault(moduleId, 0) * MODULE_CARD_SIZE;
        for (int i = 0; i < Math.min(MODULE_CARD_SIZE, ids.size()); i++) {
            JsonObject c = courses.get(ids.get((start + i) % ids.size()));
            if (c != null) {
                cells.add(courseCell(c));
            }
        }
        return cells;
    }

    private JsonObject refreshCell(String moduleId) {
        return Json.object("type", "CornerTextView", "title", "换一批", "gravity", "center",
                "action", "refresh", "business", Json.object("data", TANGRAM + "module/" + moduleId + "/next"),
                "style", Json.object("textColor", "#1E88E5", "textSize", 14));
    }

    private JsonObject courseCell(JsonObject c) {
        double price = num(c, "price");
        return Json.object("type", "CourseView", "title", str(c, "name"),
                "imgUrl", imageUrl(str(c, "image_url")),
                "price", price <= 0 ? "免费" : String.format(Locale.ROOT, "¥%.0f", price),
                "count", c.get("plays").getAsInt() + "次播放",
                "action", "course_info", "business", Json.object("data", str(c, "id")),
                "style", Json.object("coverCornerRadius", 4, "titleTextSize", 14, "titleTextColor", "#333333",
                        "priceTextSize", 13, "priceTextColor", "#FF5722", "countTextSize", 12, "countTextColor", "#999999"));
    }

    // ---- lists ----

    private void indexCategories(JsonArray nodes, String parent) {
        for (JsonElement e : nodes) {
            JsonObject node = e.getAsJsonObject();
            String id = str(node, "id");
            categories.put(id, node);
            if (parent != null) {
                parents.put(id, parent);
            }
            if (node.has("list")) {
                indexCategories(node.getAsJsonArray("list"), id);
            }
        }
    }

    private List<JsonObject> coursesOf(List<String> ids) {
        List<JsonObject> list = new ArrayList<>();
        for (String id : ids) {
            JsonObject c = courses.get(id);
            if (c != null) {
                list.add(c);
            }
        }
        return list;
    }

    /** new: latest first; hot: most played first; otherwise catalogue order. */
    private static void sort(List<JsonObject> list, String sort) {
        if (sort.equals("new")) {
            list.sort(Comparator.comparing((JsonObject c) -> str(c, "create_time")).reversed());
        } else if (sort.equals("hot")) {
            list.sort(Comparator.comparingInt((JsonObject c) -> c.get("plays").getAsInt()).reversed());
        }
    }

    /** page_offset counts from 1; page_size defaults to 10. */
    private static List<JsonObject> page(List<JsonObject> list, StubServer.Request request) {
        int size = Math.max(1, request.getInt("page_size", 10));
        int offset = Math.max(1, request.getInt("page_offset", 1));
        int from = (offset - 1) * size;
        return from >= list.size() ? new ArrayList<>() : list.subList(from, Math.min(list.size(), from + size));
    }

    private static boolean matches(JsonObject c, String word) {
        String w = word.toLowerCase(Locale.ROOT);
        return str(c, "name").toLowerCase(Locale.ROOT).contains(w) || str(c, "tags").toLowerCase(Locale.ROOT).contains(w)
                || str(c, "teacher").contains(word) || str(c, "orgName").contains(word);
    }

    /** Up to 10 courses, other than the given one, of the same category, teacher or tag. */
    public JsonArray related(String id, String category, String teacher, String tag) {
        List<String> tags = tags(tag);
        JsonArray list = new JsonArray();
        for (JsonObject c : courses.values()) {
            if (str(c, "id").equals(id)) continue;
            boolean related = (!category.isEmpty() && inCategory(c, category))
                    || (!teacher.isEmpty() && teacher.equals(str(c, "teacher")));
            for (String t : tags(str(c, "tags"))) {
                related |= tags.contains(t);
            }
            if (related && list.size() < 10) {
                list.add(entity(c));
            }
        }
        return list;
    }

    private static List<String> tags(String tags) {
        List<String> list = new ArrayList<>();
        for (String t : tags.split("\\|")) {
            if (!t.trim().isEmpty()) {
                list.add(t.trim());
            }
        }
        return list;
    }

    /** A course as the list screens read it (CourseListModel.ListModel). */
    public JsonArray listModels(List<JsonObject> list) {
        JsonArray array = new JsonArray();
        for (JsonObject c : list) {
            array.add(Json.object("id", str(c, "id"), "name", str(c, "name"), "image_url", imageUrl(str(c, "image_url")),
                    "plays", c.get("plays").getAsInt(), "orgName", str(c, "orgName"), "testHours", num(c, "testHours"),
                    "current_price", num(c, "price")));
        }
        return array;
    }

    /** A course as CourseEntity (related, favourite and own-course lists). */
    public JsonObject entity(JsonObject c) {
        return Json.object("id", str(c, "id"), "name", str(c, "name"), "image_url", imageUrl(str(c, "image_url")),
                "plays", c.get("plays").getAsInt(), "tags", str(c, "tags"));
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static double num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    private static boolean bool(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }
}
