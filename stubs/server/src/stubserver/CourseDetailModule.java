/*
 * Part of the server stand-in: one course's page and its videos (api.example/course_info,
 * sectionInfo, course/saveProgress, course/submitPlayStatus, course/addFreeGoods) and the video
 * files themselves (res.example/video/...). The catalogue is data/course.json (shared with
 * CourseModule); whether a user has the course comes from CommunityModule's "my courses" (a free
 * course joined) and OrderModule (a paid order). Saved progress is kept per user and section: the
 * next course_info hands it back as studyTime/studyStatus, so playing resumes where it stopped.
 * Comments and favourites live in CommunityModule; face checks while playing in AccountModule.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class CourseDetailModule implements StubServer.Module {

    public static final String NOT_STUDIED = "未学习";
    public static final String STUDYING = "学习中";
    public static final String FINISHED = "已学完";

    /** login name -> "courseId/sectionId" -> last saved position, in seconds. */
    public final Map<String, Map<String, Double>> progress = new ConcurrentHashMap<>();
    /** login name -> "courseId/sectionId" -> seconds of play reported by submitPlayStatus. */
    public final Map<String, Map<String, Integer>> playTime = new ConcurrentHashMap<>();

    private final Map<String, JsonObject> courses = new LinkedHashMap<>();
    /** sectionId -> its course id */
    private final Map<String, String> sectionCourses = new LinkedHashMap<>();
    private StubServer server;

    private static CourseDetailModule current;

    /** The module that the running server uses now. */
    public static CourseDetailModule current() {
        return current;
    }

    @Override
    public synchronized void register(StubServer server) {
        current = this;
        this.server = server;
        progress.clear();
        playTime.clear();
        courses.clear();
        sectionCourses.clear();
        for (JsonElement e : Json.copy(server.seed("course").getAsJsonArray("courses"))) {
            JsonObject course = e.getAsJsonObject();
            courses.put(course.get("id").getAsString(), course);
            for (JsonObject section : sections(course)) {
                sectionCourses.put(section.get("id").getAsString(), course.get("id").getAsString());
            }
        }

        server.on("GET", "api.example/course_info", request -> {
            JsonObject course = courses.get(request.get("course_id"));
            if (course == null) {
                return StubServer.Reply.fail(1, "课程不存在");
            }
            String login = request.get("login_name");
            CommunityModule.MyCourse mine = myCourse(login, course.get("id").getAsString());
            if (mine != null && expired(mine)) {
                return StubServer.Reply.fail(2, "课程已过期");
            }
            return StubServer.Reply.ok("course", courseModel(course, login, true));
        });

        server.on("GET", "api.example/sectionInfo", request -> {
            JsonObject course = courses.get(request.get("courseId"));
            JsonObject section = course == null ? null : section(course, request.get("sectionId"));
            if (section == null) {
                return StubServer.Reply.fail(1, "小节不存在");
            }
            JsonArray times = section.has("take_time_list") ? section.getAsJsonArray("take_time_list").deepCopy() : new JsonArray();
            return StubServer.Reply.ok("data", Json.object("video", videoUrl(section), "takeTimeList", times));
        });

        server.on("POST", "api.example/course/saveProgress", request -> {
            String login = request.get("login_name");
            JsonObject course = courses.get(request.get("course_id"));
            JsonObject section = course == null ? null : section(course, request.get("section_id"));
            if (login.isEmpty()) {
                return StubServer.Reply.fail(1, "请先登录");
            }
            if (section == null) {
                return StubServer.Reply.fail(2, "小节不存在");
            }
            if (!owns(login, course)) {
                return StubServer.Reply.fail(3, "请先加入学习");
            }
            double location;
            try {
                location = Double.parseDouble(request.get("study_location"));
            } catch (NumberFormatException e) {
                return StubServer.Reply.fail(4, "进度不正确");
            }
            String key = key(course, section);
            progress.computeIfAbsent(login, k -> new ConcurrentHashMap<>()).put(key, Math.max(0, location));
            CommunityModule.MyCourse mine = myCourse(login, course.get("id").getAsString());
            if (mine != null) {
                mine.progress = percent(course, login);
            }
            return StubServer.Reply.ok();
        });

        server.on("POST", "api.example/course/submitPlayStatus", request -> {
            AccountModule accounts = AccountModule.current();
            AccountModule.User user = accounts == null ? null : accounts.userOf(request);
            if (user == null) {
                return StubServer.Reply.fail(1, "登录已失效，请重新登录");
            }
            String courseId = sectionCourses.get(request.get("sectionId"));
            if (courseId == null) {
                return StubServer.Reply.fail(2, "小节不存在");
            }
            int seconds = request.getInt("studyTime", -1);
            if (seconds < 0) {
                return StubServer.Reply.fail(3, "学习时长不正确");
            }
            playTime.computeIfAbsent(user.login_name, k -> new ConcurrentHashMap<>())
                    .put(courseId + "/" + request.get("sectionId"), seconds);
            return StubServer.Reply.ok();
        });

        server.on("POST", "api.example/course/addFreeGoods", request -> {
            String login = request.get("login_name");
            JsonObject course = courses.get(request.get("course_id"));
            if (login.isEmpty()) {
                return StubServer.Reply.fail(1, "请先登录");
            }
            if (course == null) {
                return StubServer.Reply.fail(2, "课程不存在");
            }
            if (price(course) > 0) {
                return StubServer.Reply.fail(3, "收费课程请购买后学习");
            }
            CommunityModule community = CommunityModule.current();
            if (community != null) {
                community.addMyCourse(login, course.get("id").getAsString());
            }
            return StubServer.Reply.json(Json.envelope(0, "加入学习成功"));
        });

        // the video files that sections name: generated bytes served with range requests, so that a
        // download resumes (the player stand-in plays them by the clock)
        server.on("GET", "res.example/video/{file}", request ->
                DocumentModule.ranged(request, DocumentModule.content(request.get("file"), DocumentModule.DEFAULT_FILE_SIZE)));
    }

    /** The course as the app's CourseInfoModel.CourseModel, with the user's state. */
    private JsonObject courseModel(JsonObject course, String login, boolean withParts) {
        String id = course.get("id").getAsString();
        boolean isPackage = course.has("is_package") && course.get("is_package").getAsBoolean();
        boolean bought = owns(login, course);
        CommunityModule community = CommunityModule.current();
        CommunityModule.MyCourse mine = myCourse(login, id);
        JsonObject model = Json.object(
                "id", id,
                "name", text(course, "name"),
                "ccid", text(course, "category_id"),
                "image_url", text(course, "image_url"),
                "desc", text(course, "desc"),
                "teacher", text(course, "teacher"),
                "tags", text(course, "tags"),
                "orgName", text(course, "orgName"),
                "plays", course.has("plays") ? course.get("plays").getAsInt() : 0,
                "testHours", course.has("testHours") ? course.get("testHours").getAsDouble() : 0,
                "type", isPackage ? "package" : "m_e_c",
                "current_price", price(course),
                "original_price", price(course),
                "is_show_buy", price(course) > 0,
                "is_buy", bought,
                "is_favor", community != null && !login.isEmpty() && community.isFavor(login, "course", id),
                "expiry_date", -1,
                "user_expiry_date", mine == null ? "" : daysLeft(mine),
                "related_count", CourseModule.current().related(id, text(course, "category_id"),
                        text(course, "teacher"), text(course, "tags")).size(),
                "res_count", sections(course).length,
                "studyId", login.isEmpty() ? "" : login + "-" + id,
                "progressPercent", percent(course, login),
                "preview", course.has("preview") ? server.url("res.example/" + text(course, "preview")) : null);
        if (!withParts) {
            return model;
        }
        JsonArray chapters = new JsonArray();
        int chapterSort = 0;
        for (JsonElement c : course.has("chapters") ? course.getAsJsonArray("chapters") : new JsonArray()) {
            JsonObject chapter = c.getAsJsonObject();
            JsonArray sections = new JsonArray();
            int sectionSort = 0;
            for (JsonElement s : chapter.getAsJsonArray("sections")) {
                JsonObject section = s.getAsJsonObject();
                boolean free = section.has("free_play") && section.get("free_play").getAsBoolean();
                Double at = position(login, course, section);
                double duration = section.get("duration").getAsDouble();
                String status = at == null ? NOT_STUDIED : at >= duration - 5 ? FINISHED : STUDYING;
                sections.add(Json.object(
                        "id", text(section, "id"),
                        "name", text(section, "name"),
                        "video", bought || free ? videoUrl(section) : "",
                        "sort", ++sectionSort,
                        "duration", duration,
                        "freePlay", free,
                        "studyStatus", status,
                        "studyTime", at == null || status.equals(FINISHED) ? 0 : at));
            }
            chapters.add(Json.object("id", text(chapter, "id"), "name", text(chapter, "name"), "sort", ++chapterSort,
                    "sections", sections));
        }
        model.add("chapters", chapters);
        JsonArray parts = new JsonArray();
        if (course.has("courses")) {
            for (JsonElement partId : course.getAsJsonArray("courses")) {
                JsonObject part = courses.get(partId.getAsString());
                if (part != null) {
                    parts.add(courseModel(part, login, false));
                }
            }
        }
        model.add("courses", parts);
        return model;
    }

    /** Whether the user may study the course: joined (free) or paid for. */
    public boolean owns(String login, JsonObject course) {
        if (login == null || login.isEmpty()) {
            return false;
        }
        String id = course.get("id").getAsString();
        OrderModule orders = OrderModule.current();
        if (orders != null && orders.hasPaid(login, "course", id)) {
            return true;
        }
        return myCourse(login, id) != null;
    }

    /** The share of the course's sections that the user has finished, 0..1. */
    public double percent(JsonObject course, String login) {
        JsonObject[] all = sections(course);
        if (all.length == 0 || login == null || login.isEmpty()) {
            return 0;
        }
        int done = 0;
        for (JsonObject section : all) {
            Double at = position(login, course, section);
            if (at != null && at >= section.get("duration").getAsDouble() - 5) {
                done++;
            }
        }
        return (double) done / all.length;
    }

    private Double position(String login, JsonObject course, JsonObject section) {
        Map<String, Double> mine = login == null ? null : progress.get(login);
        return mine == null ? null : mine.get(key(course, section));
    }

    private String videoUrl(JsonObject section) {
        return server.url("res.example/" + text(section, "video_url")) + "?duration=" + section.get("duration").getAsInt();
    }

    private static CommunityModule.MyCourse myCourse(String login, String courseId) {
        CommunityModule community = CommunityModule.current();
        if (community == null || login == null || login.isEmpty()) {
            return null;
        }
        for (CommunityModule.MyCourse c : community.myCourses(login)) {
            if (c.courseId.equals(courseId)) {
                return c;
            }
        }
        return null;
    }

    private static boolean expired(CommunityModule.MyCourse c) {
        return !c.expiryDate.equals("-1") && c.expiryDate.compareTo(today()) < 0;
    }

    /** Days left until the course expires, "" when it never does. */
    private static String daysLeft(CommunityModule.MyCourse c) {
        if (c.expiryDate.equals("-1")) {
            return "";
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
            long ms = format.parse(c.expiryDate).getTime() - format.parse(today()).getTime();
            return String.valueOf(Math.max(0, TimeUnit.MILLISECONDS.toDays(ms)));
        } catch (java.text.ParseException e) {
            return "";
        }
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
    }

    private static JsonObject section(JsonObject course, String sectionId) {
        for (JsonObject section : sections(course)) {
            if (section.get("id").getAsString().equals(sectionId)) {
                return section;
            }
        }
        return null;
    }

    private static JsonObject[] sections(JsonObject course) {
        java.util.List<JsonObject> found = new java.util.ArrayList<>();
        if (course.has("chapters")) {
            for (JsonElement chapter : course.getAsJsonArray("chapters")) {
                for (JsonElement section : chapter.getAsJsonObject().getAsJsonArray("sections")) {
                    found.add(section.getAsJsonObject());
                }
            }
        }
        return found.toArray(new JsonObject[0]);
    }

    private static String key(JsonObject course, JsonObject section) {
        return course.get("id").getAsString() + "/" + section.get("id").getAsString();
    }

    private static double price(JsonObject course) {
        return course.has("price") ? course.get("price").getAsDouble() : 0;
    }

    private static String text(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }
}
