/*
 * Part of the server stand-in: training plans (learning.example/training/...) and their exams
 * (exam-api.example/training/...), seeded from data/plans.json. State per login name, in memory:
 * - a plan is active when the seed says so or when the user has paid its order (OrderModule, also
 *   through an activation card); its courses are the seed's plus each optional course whose plan
 *   course order is paid;
 * - save_progress keeps the furthest position of each chapter; a chapter is completed once the
 *   position reaches its duration, and course and plan progress follow from that;
 * - an exam hands out a paper (one attempt each), stores each answer and mark, and scores the paper
 *   on submission against the key of the seed; the best score decides whether it is passed.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiFunction;

public class PlanModule implements StubServer.Module {

    private static final String TRAINING = "learning.example/training/";
    private static final String EXAM = "exam-api.example/training/";

    /** A paper handed out for one attempt at an exam. */
    public static final class Paper {
        public String id;
        public String loginName;
        public String examId;
        public long beginAt;
        public boolean submitted;
        public double score;
        /** question id -> answer, question id -> mark */
        public final Map<String, String> answers = new LinkedHashMap<>();
        public final Map<String, Integer> marks = new LinkedHashMap<>();
    }

    private final Map<String, JsonObject> plans = new LinkedHashMap<>();
    private final Map<String, JsonObject> courses = new LinkedHashMap<>();
    private final Map<String, JsonObject> exams = new LinkedHashMap<>();
    /** "login|plan|course|chapter" -> furthest position (s) */
    public final Map<String, Integer> progress = new LinkedHashMap<>();
    /** Papers in the order handed out. */
    public final List<Paper> papers = new ArrayList<>();
    private final AtomicInteger paperSequence = new AtomicInteger();
    private StubServer server;

    private static PlanModule current;

    /** The module that the running server uses now. */
    public static PlanModule current() {
        return current;
    }

    @Override
    public synchronized void register(StubServer server) {
        current = this;
        this.server = server;
        plans.clear();
        courses.clear();
        exams.clear();
        progress.clear();
        papers.clear();
        JsonObject seed = server.seed("plans");
        for (JsonElement e : Json.copy(seed.getAsJsonArray("plans"))) {
            plans.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
        for (JsonElement e : Json.copy(seed.getAsJsonArray("courses"))) {
            courses.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
        for (JsonElement e : Json.copy(seed.getAsJsonArray("exams"))) {
            exams.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }

        server.on("GET", TRAINING + "plan_list", request -> {
            String login = request.get("login_name");
            if (!known(login)) {
                return StubServer.Reply.fail(1, "用户信息不存在");
            }
            JsonArray list = new JsonArray();
            synchronized (this) {
                for (JsonObject plan : plans.values()) {
                    list.add(planListItem(login, plan));
                }
            }
            return StubServer.Reply.ok("list", list);
        });

        server.on("GET", TRAINING + "plan_info", request -> withUserAnd(request, plans.get(request.get("plan_id")), "培训计划不存在",
                (login, plan) -> {
            JsonObject info = planHeader(login, plan);
            info.addProperty("tips", strOrNull(plan, "tips"));
            info.addProperty("select_tips", strOrNull(plan, "select_tips"));
            JsonArray selected = new JsonArray();
            for (String courseId : selectedCourses(login, plan)) {
                selected.add(courseItem(login, plan, courses.get(courseId)));
            }
            info.add("courses", selected);
            JsonArray examList = new JsonArray();
            for (JsonElement examId : plan.getAsJsonArray("exams")) {
                examList.add(examItem(login, plan, exams.get(examId.getAsString())));
            }
            info.add("exams", examList.size() == 0 ? JsonNull.INSTANCE : examList);
            return StubServer.Reply.ok("plan", info);
        }));

        server.on("GET", TRAINING + "unselected_courses", request -> withUserAnd(request, plans.get(request.get("plan_id")), "培训计划不存在",
                (login, plan) -> {
            List<String> selected = selectedCourses(login, plan);
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement id : plan.getAsJsonArray("optional")) {
                JsonObject course = courses.get(id.getAsString());
                String required = request.get("required");
                if (selected.contains(id.getAsString())
                        || (!required.isEmpty() && Boolean.parseBoolean(required) != course.get("is_required").getAsBoolean())) {
                    continue;
                }
                found.add(course);
            }
            sort(found, "class_hours", request.get("hour_sort"));
            sort(found, "class_fee", request.get("fee_sort"));
            int size = Math.max(1, request.getInt("page_size", 10));
            int from = (Math.max(1, request.getInt("page_offset", 1)) - 1) * size;
            JsonArray page = new JsonArray();
            for (int i = from; i < Math.min(found.size(), from + size); i++) {
                page.add(courseItem(login, plan, found.get(i)));
            }
            JsonObject info = planHeader(login, plan);
            info.add("list", page);
            info.addProperty("unselect_tips", strOrNull(plan, "unselect_tips"));
            return StubServer.Reply.ok("plan", info);
        }));

        server.on("GET", TRAINING + "course_info", request -> withUserAnd(request, plans.get(request.get("plan_id")), "培训计划不存在",
                (login, plan) -> {
            JsonObject course = courses.get(request.get("course_id"));
            if (course == null || !selectedCourses(login, plan).contains(request.get("course_id"))) {
                return StubServer.Reply.fail(3, "没有选这门课程");
            }
            String planId = str(plan, "id");
            String courseId = str(course, "id");
            JsonArray chapters = new JsonArray();
            int total = 0;
            int sequence = 0;
            for (JsonElement e : course.getAsJsonArray("chapters")) {
                JsonObject chapter = e.getAsJsonObject();
                int duration = chapter.get("duration").getAsInt();
                total += duration;
                Integer location = progress.get(key(login, planId, courseId, str(chapter, "id")));
                String status = location == null ? "not attempted" : location >= duration ? "completed" : "incomplete";
                chapters.add(Json.object("id", str(chapter, "id"), "sequence", String.valueOf(++sequence),
                        "title", str(chapter, "title"), "duration", clock(duration),
                        "video", server.url("res.example/" + str(chapter, "video")),
                        "ppt", ppt(chapter),
                        "study_progress", Json.object("id", str(chapter, "id"), "status", status,
                                "location", location == null ? 0 : location)));
            }
            JsonObject teacher = course.get("teacher").isJsonObject() ? course.getAsJsonObject("teacher").deepCopy() : null;
            if (teacher != null && teacher.get("image_url").isJsonPrimitive()) {
                teacher.addProperty("image_url", server.url("res.example/" + str(teacher, "image_url")));
            }
            return StubServer.Reply.ok("course", Json.object("id", courseId, "name", str(course, "name"),
                    "duration", clock(total), "image_url", server.url("res.example/" + str(course, "image_url")),
                    "preview_url", null, "desc", strOrNull(course, "desc"), "entity_id", planId + "-" + courseId,
                    "teacher", teacher, "chapters", chapters));
        }));

        server.on("POST", TRAINING + "save_progress", request -> {
            String login = request.get("login_name");
            JsonObject plan = plans.get(request.get("plan_id"));
            if (!known(login)) {
                return StubServer.Reply.fail(1, "用户信息不存在");
            }
            int location;
            try {
                location = (int) Double.parseDouble(request.get("study_location"));
            } catch (NumberFormatException e) {
                return StubServer.Reply.fail(4, "学习进度无效");
            }
            synchronized (this) {
                if (plan == null || !active(login, plan) || !selectedCourses(login, plan).contains(request.get("course_id"))) {
                    return StubServer.Reply.fail(3, "没有选这门课程");
                }
                JsonObject chapter = chapter(courses.get(request.get("course_id")), request.get("chapter_id"));
                if (chapter == null || location < 0) {
                    return StubServer.Reply.fail(4, "章节不存在");
                }
                location = Math.min(location, chapter.get("duration").getAsInt());
                progress.merge(key(login, str(plan, "id"), request.get("course_id"), request.get("chapter_id")), location, Math::max);
                return StubServer.Reply.ok();
            }
        });

        server.on("GET", EXAM + "exam_status", request -> withUserAnd(request, exams.get(request.get("exam_id")), "考试不存在",
                (login, exam) -> {
            Paper open = openPaper(login, str(exam, "id"));
            boolean expired = false;
            if (open != null) {
                if (!timeUp(open)) {
                    return StubServer.Reply.ok("action", "continue", "record_id", open.id);
                }
                score(open);
                expired = true;
            }
            if (remaining(login, exam) == 0) {
                return StubServer.Reply.ok("action", "no", "record_id", "");
            }
            return StubServer.Reply.ok("action", expired ? "expired" : "yes", "record_id", "");
        }));

        server.on("GET", EXAM + "paper_info", request -> withUserAnd(request, exams.get(request.get("exam_id")), "考试不存在",
                (login, exam) -> {
            Paper paper = openPaper(login, str(exam, "id"));
            if (paper != null && timeUp(paper)) {
                score(paper);
                paper = null;
            }
            if (paper == null) {
                if (remaining(login, exam) == 0) {
                    return StubServer.Reply.fail(3, "考试次数已用完");
                }
                paper = new Paper();
                paper.id = "paper-" + paperSequence.incrementAndGet();
                paper.loginName = login;
                paper.examId = str(exam, "id");
                paper.beginAt = System.currentTimeMillis();
                papers.add(paper);
            }
            return StubServer.Reply.ok("paper", paperJson(paper, exam));
        }));

        server.on("POST", EXAM + "answer_question", request -> {
            synchronized (this) {
                Paper paper = paper(request.get("login_name"), request.get("paper_id"));
                if (paper == null || paper.submitted) {
                    return StubServer.Reply.fail(2, "试卷不存在或已交卷");
                }
                if (question(exams.get(paper.examId), request.get("question_id")) == null) {
                    return StubServer.Reply.fail(3, "试题不存在");
                }
                paper.answers.put(request.get("question_id"), request.get("answer"));
                paper.marks.put(request.get("question_id"), request.getInt("mark", 0));
                return StubServer.Reply.ok();
            }
        });

        server.on("POST", EXAM + "submit_paper", request -> {
            synchronized (this) {
                Paper paper = paper(request.get("login_name"), request.get("paper_id"));
                if (paper == null || paper.submitted) {
                    return StubServer.Reply.fail(2, "试卷不存在或已交卷");
                }
                score(paper);
                return StubServer.Reply.ok("result", number(paper.score));
            }
        });
    }

    /** Whether the plan is active for the user: so in the seed, or its order is paid. */
    public synchronized boolean active(String login, JsonObject plan) {
        return plan.get("status").getAsInt() == 1 || paid(login, "plan", str(plan, "id"));
    }

    /** The plan's courses that the user has: the seed's selection, then the paid optional ones. */
    public synchronized List<String> selectedCourses(String login, JsonObject plan) {
        List<String> selected = new ArrayList<>();
        for (JsonElement id : plan.getAsJsonArray("courses")) {
            selected.add(id.getAsString());
        }
        for (JsonElement id : plan.getAsJsonArray("optional")) {
            if (paid(login, "plan_course", id.getAsString())) {
                selected.add(id.getAsString());
            }
        }
        return selected;
    }

    /** A plan of the seed by id (the module's own object), or null. */
    public JsonObject plan(String planId) {
        return plans.get(planId);
    }

    private static boolean paid(String login, String type, String goodsId) {
        OrderModule orders = OrderModule.current();
        return orders != null && orders.hasPaid(login, type, goodsId);
    }

    /**
     * Answers for a user the accounts know and a plan or exam that exists, under the module's lock;
     * otherwise with the failure that the app shows.
     */
    private StubServer.Reply withUserAnd(StubServer.Request request, JsonObject item, String missing,
                                         BiFunction<String, JsonObject, StubServer.Reply> answer) {
        String login = request.get("login_name");
        if (!known(login)) {
            return StubServer.Reply.fail(1, "用户信息不存在");
        }
        if (item == null) {
            return StubServer.Reply.fail(2, missing);
        }
        synchronized (this) {
            return answer.apply(login, item);
        }
    }

    private static boolean known(String login) {
        AccountModule accounts = AccountModule.current();
        return !login.isEmpty() && (accounts == null || accounts.user(login) != null);
    }

    private JsonObject planHeader(String login, JsonObject plan) {
        JsonObject info = new JsonObject();
        info.addProperty("id", str(plan, "id"));
        info.addProperty("assessValue", plan.get("assess_value").getAsDouble());
        info.addProperty("pay_method", str(plan, "pay_method"));
        info.addProperty("show_price", plan.get("show_price").getAsBoolean());
        info.addProperty("status", active(login, plan) ? 1 : 0);
        return info;
    }

    private JsonObject planListItem(String login, JsonObject plan) {
        List<String> selected = selectedCourses(login, plan);
        int done = 0;
        for (String courseId : selected) {
            if (courseProgress(login, str(plan, "id"), courses.get(courseId)) >= 100) {
                done++;
            }
        }
        int examsPassed = 0;
        JsonArray examIds = plan.getAsJsonArray("exams");
        for (JsonElement id : examIds) {
            if (best(login, id.getAsString()) >= exams.get(id.getAsString()).get("pass_scores").getAsDouble()) {
                examsPassed++;
            }
        }
        boolean finished = !selected.isEmpty() && done == selected.size() && examsPassed == examIds.size();
        String finish = selected.isEmpty() ? null : number(Math.round(done * 1000.0 / selected.size()) / 10.0) + "%";
        return Json.object("id", str(plan, "id"), "name", str(plan, "name"), "user_name", login,
                "status", active(login, plan) ? 1 : 0, "assess_status", finished ? "1" : "0",
                "end_at", str(plan, "end_at"), "assess_value", plan.get("assess_value").getAsDouble(),
                "image_url", server.url("res.example/" + str(plan, "image_url")),
                "plan_progress", done + "/" + selected.size(), "plan_finish_progress", finish,
                "exam_progress", examsPassed + "/" + examIds.size());
    }

    private JsonObject courseItem(String login, JsonObject plan, JsonObject course) {
        return Json.object("id", str(course, "id"), "name", str(course, "name"), "user_name", login,
                "image_url_s", server.url("res.example/" + str(course, "image_url")),
                "class_hours", course.get("class_hours").getAsDouble(), "is_required", course.get("is_required").getAsBoolean(),
                "study_progress", courseProgress(login, str(plan, "id"), course),
                "class_fee", course.get("class_fee").getAsDouble());
    }

    /** Percent of the course's video time watched, one decimal; completed chapters count in full. */
    private double courseProgress(String login, String planId, JsonObject course) {
        long total = 0;
        long watched = 0;
        for (JsonElement e : course.getAsJsonArray("chapters")) {
            JsonObject chapter = e.getAsJsonObject();
            int duration = chapter.get("duration").getAsInt();
            total += duration;
            watched += Math.min(duration, progress.getOrDefault(key(login, planId, str(course, "id"), str(chapter, "id")), 0));
        }
        return total == 0 ? 0 : Math.round(watched * 1000.0 / total) / 10.0;
    }

    private JsonObject examItem(String login, JsonObject plan, JsonObject exam) {
        String examId = str(exam, "id");
        int attempts = attempts(login, examId);
        int remaining = remaining(login, exam);
        double best = best(login, examId);
        boolean passed = best >= exam.get("pass_scores").getAsDouble();
        return Json.object("id", examId, "name", str(exam, "name"), "user_name", login, "plan_id", str(plan, "id"),
                "result", attempts == 0 ? null : passed ? "通过" : "未通过",
                "duration", exam.get("duration").getAsInt(), "pass_scores", exam.get("pass_scores").getAsDouble(),
                "open_till", str(exam, "open_till"), "score", attempts == 0 ? "-" : number(best),
                "reason", remaining == 0 && !passed ? "考试次数已用完" : null,
                "status", remaining == 0 ? 2 : attempts == 0 ? 0 : 1,
                "retest_remains", remaining, "pass_status", passed ? 1 : 0);
    }

    private int attempts(String login, String examId) {
        int n = 0;
        for (Paper paper : papers) {
            if (paper.loginName.equals(login) && paper.examId.equals(examId)) {
                n++;
            }
        }
        return n;
    }

    /** Attempts left; -1 when the exam allows any number. */
    private int remaining(String login, JsonObject exam) {
        int retests = exam.get("retests").getAsInt();
        return retests < 0 ? -1 : Math.max(0, retests - attempts(login, str(exam, "id")));
    }

    /** The best submitted score, or -1 before any. */
    private double best(String login, String examId) {
        double best = -1;
        for (Paper paper : papers) {
            if (paper.loginName.equals(login) && paper.examId.equals(examId) && paper.submitted) {
                best = Math.max(best, paper.score);
            }
        }
        return best;
    }

    private Paper openPaper(String login, String examId) {
        for (Paper paper : papers) {
            if (paper.loginName.equals(login) && paper.examId.equals(examId) && !paper.submitted) {
                return paper;
            }
        }
        return null;
    }

    private Paper paper(String login, String paperId) {
        for (Paper paper : papers) {
            if (paper.id.equals(paperId) && paper.loginName.equals(login)) {
                return paper;
            }
        }
        return null;
    }

    private boolean timeUp(Paper paper) {
        return System.currentTimeMillis() - paper.beginAt >= exams.get(paper.examId).get("duration").getAsLong() * 60_000;
    }

    /** Scores the paper against the key and closes it. */
    private void score(Paper paper) {
        double total = 0;
        for (JsonElement e : exams.get(paper.examId).getAsJsonArray("questions")) {
            JsonObject question = e.getAsJsonObject();
            String answer = paper.answers.getOrDefault(str(question, "id"), "").trim();
            total += question.get("score").getAsDouble() * fraction(question, answer);
        }
        paper.score = Math.round(total * 10) / 10.0;
        paper.submitted = true;
    }

    /** The share of the question's score that the answer earns, 0 to 1. */
    private static double fraction(JsonObject question, String answer) {
        switch (str(question, "type")) {
            case "multi": {
                char[] given = answer.toUpperCase(Locale.ROOT).toCharArray();
                char[] key = str(question, "answer").toCharArray();
                java.util.Arrays.sort(given);
                java.util.Arrays.sort(key);
                return java.util.Arrays.equals(given, key) ? 1 : 0;
            }
            case "fill": {
                JsonArray key = question.getAsJsonArray("answer");
                String[] given = answer.split("##", -1);
                int right = 0;
                for (int i = 0; i < key.size(); i++) {
                    if (i < given.length && given[i].trim().equals(key.get(i).getAsString())) {
                        right++;
                    }
                }
                return (double) right / key.size();
            }
            case "line": {
                String key = str(question, "answer");
                int right = 0;
                for (int i = 0; i < key.length(); i++) {
                    if (i < answer.length() && answer.charAt(i) == key.charAt(i)) {
                        right++;
                    }
                }
                return (double) right / key.length();
            }
            case "qa": {
                JsonArray keywords = question.getAsJsonArray("answer");
                int found = 0;
                for (JsonElement keyword : keywords) {
                    if (answer.contains(keyword.getAsString())) {
                        found++;
                    }
                }
                return (double) found / keywords.size();
            }
            default:
                return answer.equalsIgnoreCase(str(question, "answer")) ? 1 : 0;
        }
    }

    private JsonObject paperJson(Paper paper, JsonObject exam) {
        Map<String, JsonArray> lists = new LinkedHashMap<>();
        Map<String, double[]> summary = new LinkedHashMap<>();
        for (String type : new String[]{"single", "multi", "judge", "fill", "qa", "line"}) {
            lists.put(type, new JsonArray());
            summary.put(type, new double[2]);
        }
        double[] total = new double[2];
        int order = 0;
        for (JsonElement e : exam.getAsJsonArray("questions")) {
            JsonObject question = e.getAsJsonObject();
            String type = str(question, "type");
            String id = str(question, "id");
            JsonObject choices = null;
            if (question.has("choices")) {
                JsonArray list = new JsonArray();
                for (JsonElement choice : question.getAsJsonArray("choices")) {
                    list.add(Json.object("code", choice.getAsJsonArray().get(0).getAsString(),
                            "choice", choice.getAsJsonArray().get(1).getAsString()));
                }
                choices = Json.object("sort", "", "list", list);
            }
            lists.get(type).add(Json.object("id", id, "order", ++order, "question", str(question, "question"),
                    "choices", choices, "mark", paper.marks.getOrDefault(id, 0),
                    "my_answer", paper.answers.getOrDefault(id, "")));
            double score = question.get("score").getAsDouble();
            summary.get(type)[0]++;
            summary.get(type)[1] += score;
            total[0]++;
            total[1] += score;
        }
        JsonObject json = Json.object("id", paper.id, "begin_at", paper.beginAt, "current_time", System.currentTimeMillis(),
                "show_type", 0);
        for (Map.Entry<String, JsonArray> list : lists.entrySet()) {
            json.add(list.getKey() + "_list", list.getValue().size() == 0 ? JsonNull.INSTANCE : list.getValue());
        }
        JsonObject summaryJson = Json.object("total", Json.object("items", (int) total[0], "score", total[1]));
        for (Map.Entry<String, double[]> item : summary.entrySet()) {
            summaryJson.add(item.getKey().equals("multi") ? "multiple" : item.getKey(),
                    Json.object("items", (int) item.getValue()[0], "score", item.getValue()[1]));
        }
        json.add("summary", summaryJson);
        return json;
    }

    private static JsonObject question(JsonObject exam, String questionId) {
        for (JsonElement e : exam.getAsJsonArray("questions")) {
            if (str(e.getAsJsonObject(), "id").equals(questionId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject chapter(JsonObject course, String chapterId) {
        if (course == null) {
            return null;
        }
        for (JsonElement e : course.getAsJsonArray("chapters")) {
            if (str(e.getAsJsonObject(), "id").equals(chapterId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonElement ppt(JsonObject chapter) {
        if (!chapter.get("ppt").isJsonArray()) {
            return JsonNull.INSTANCE;
        }
        JsonArray ppt = new JsonArray();
        for (JsonElement e : chapter.getAsJsonArray("ppt")) {
            ppt.add(Json.object("time", str(e.getAsJsonObject(), "time"),
                    "pic", server.url("res.example/" + str(e.getAsJsonObject(), "pic"))));
        }
        return ppt;
    }

    private static void sort(List<JsonObject> list, String field, String order) {
        Comparator<JsonObject> byField = Comparator.comparingDouble(c -> c.get(field).getAsDouble());
        if (order.equals("ascend")) {
            list.sort(byField);
        } else if (order.equals("descend")) {
            list.sort(byField.reversed());
        }
    }

    private static String key(String login, String planId, String courseId, String chapterId) {
        return login + "|" + planId + "|" + courseId + "|" + chapterId;
    }

    /** 125 -> "02:05" */
    private static String clock(int seconds) {
        return String.format(Locale.ROOT, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** 85.0 -> "85", 85.5 -> "85.5" */
    private static String number(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    private static String str(JsonObject object, String key) {
        return object.has(key) && object.get(key).isJsonPrimitive() ? object.get(key).getAsString() : "";
    }

    private static String strOrNull(JsonObject object, String key) {
        return object.has(key) && object.get(key).isJsonPrimitive() ? object.get(key).getAsString() : null;
    }
}
