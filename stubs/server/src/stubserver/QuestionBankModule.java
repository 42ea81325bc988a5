/*
 * Part of the server stand-in: the question bank (questionbank.example/userExam/...). Subject
 * categories, subjects and their chapters of questions come from data/questionbank.json. Per user it
 * keeps the chosen subject, chapter answers (with where to resume), wrong and favourite questions,
 * search history, feedback, practice time and exam records: an exam record is scored against the
 * stored answer key when its paper is handed in, and reports, history and the ranking are built
 * from the recorded answers.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class QuestionBankModule implements StubServer.Module {

    private static final String QB = "questionbank.example/userExam/";
    private static final long DAY = 24L * 3600 * 1000;

    public static final String SINGLE = "001001";
    public static final String MULTIPLE = "001002";
    public static final String JUDGMENT = "001003";
    public static final String SUBJECTIVE = "001006";

    /** One answer given to one question. */
    public static final class Attempt {
        public String user;
        public String questionId;
        public String answer;
        /** right, wrong or answered (a subjective question) */
        public String status;
        public long time;
    }

    /** One sitting of an exam paper. */
    public static final class ExamRecord {
        public String id;
        public String user;
        public String paperId;
        public long begin;
        /** 0 while the exam is not handed in */
        public long end;
        public final Map<String, String> answers = new LinkedHashMap<>();
        public final Map<String, Double> subjectiveScores = new LinkedHashMap<>();
        public double score;
    }

    /** The last answer of each user to each question, in the order given (an answer sent again replaces the earlier one). */
    public final List<Attempt> attempts = new ArrayList<>();
    /** The last chapter answer of each question, by user. */
    public final Map<String, Map<String, Attempt>> chapterAnswers = new ConcurrentHashMap<>();
    /** Where a chapter exercise goes on (the first unanswered index), by user|section|type. */
    public final Map<String, Integer> resumeIndex = new ConcurrentHashMap<>();
    /** Questions whose last answer was wrong, with the time, by user. */
    public final Map<String, Map<String, Long>> wrong = new ConcurrentHashMap<>();
    /** Favourite questions with the time they were added, by user. */
    public final Map<String, Map<String, Long>> favors = new ConcurrentHashMap<>();
    /** The subject each user chose. */
    public final Map<String, String> userSubjects = new ConcurrentHashMap<>();
    public final Map<String, LinkedList<String>> searchHistory = new ConcurrentHashMap<>();
    public final List<JsonObject> feedbacks = new ArrayList<>();
    public final Map<String, ExamRecord> records = new LinkedHashMap<>();
    /** Practice time in ms, and when the running exercise began, by user. */
    public final Map<String, Long> practiceTime = new ConcurrentHashMap<>();
    public final Map<String, Long> practiceSince = new ConcurrentHashMap<>();

    private final AtomicInteger sequence = new AtomicInteger();
    private JsonObject seed;
    private StubServer server;
    private final Map<String, JsonObject> questions = new LinkedHashMap<>();
    private final Map<String, JsonObject> subjects = new LinkedHashMap<>();
    private final Map<String, JsonObject> papers = new LinkedHashMap<>();

    private static QuestionBankModule current;

    /** The module that the running server uses now. */
    public static QuestionBankModule current() {
        return current;
    }

    @Override
    public synchronized void register(StubServer server) {
        current = this;
        this.server = server;
        seed = server.seed("questionbank");
        attempts.clear();
        chapterAnswers.clear();
        resumeIndex.clear();
        wrong.clear();
        favors.clear();
        userSubjects.clear();
        searchHistory.clear();
        feedbacks.clear();
        records.clear();
        practiceTime.clear();
        practiceSince.clear();
        questions.clear();
        subjects.clear();
        papers.clear();
        for (JsonElement e : array(seed, "questions")) {
            questions.put(str(e, "id"), e.getAsJsonObject());
        }
        for (JsonElement e : array(seed, "subjects")) {
            subjects.put(str(e, "id"), e.getAsJsonObject());
        }
        for (JsonElement e : array(seed, "papers")) {
            papers.put(str(e, "id"), e.getAsJsonObject());
        }

        // subjects
        server.on("GET", QB + "categories", request -> StubServer.Reply.ok("data", Json.copy(array(seed, "categories"))));
        server.on("GET", QB + "subjectList", request -> StubServer.Reply.ok("data", subjectsOf(request.get("categoryId"))));
        server.on("GET", QB + "userSubject", request -> withUser(request, user -> {
            JsonObject subject = subjects.get(userSubjects.getOrDefault(user, ""));
            if (subject == null) {
                return StubServer.Reply.ok("data", new JsonObject());
            }
            return StubServer.Reply.ok("data", Json.object("id", str(subject, "id"), "name", str(subject, "name"),
                    "categoryId", str(subject, "categoryId"), "brotherList", subjectsOf(str(subject, "categoryId"))));
        }));
        server.on("POST", QB + "saveUserSubject", request -> withUser(request, user -> {
            if (!subjects.containsKey(request.get("subjectId"))) {
                return StubServer.Reply.fail(1, "没有这个科目");
            }
            userSubjects.put(user, request.get("subjectId"));
            return StubServer.Reply.ok();
        }));
        server.on("GET", QB + "subjectInfo", request -> StubServer.Reply.ok("data", subjectInfo(userOrEmpty(request),
                request.get("subjectId"), request.get("type"))));

        // search
        server.on("GET", QB + "searchHistory", request -> {
            List<String> history = searchHistory.getOrDefault(userOrEmpty(request), new LinkedList<>());
            return StubServer.Reply.ok("data", Json.object("historyList", history, "hotList", array(seed, "hot")));
        });
        server.on("POST", QB + "clearSearchHistory", request -> withUser(request, user -> {
            searchHistory.remove(user);
            return StubServer.Reply.json(Json.envelope(0, "成功"));
        }));
        server.on("GET", QB + "search", request -> search(userOrEmpty(request), request.get("word").trim()));

        // chapter, wrong, favourite and exam questions
        server.on("GET", QB + "paperInfo", request -> withUser(request, user -> paperInfo(user, request)));
        server.on("POST", QB + "answer", request -> withUser(request, user -> answer(user, request)));
        server.on("POST", QB + "favor", request -> withUser(request, user -> {
            if (!questions.containsKey(request.get("questionId"))) {
                return StubServer.Reply.fail(1, "没有这道题");
            }
            favors.computeIfAbsent(user, k -> new LinkedHashMap<>()).put(request.get("questionId"), System.currentTimeMillis());
            return StubServer.Reply.ok();
        }));
        server.on("POST", QB + "unfavor", request -> withUser(request, user -> {
            favors.computeIfAbsent(user, k -> new LinkedHashMap<>()).remove(request.get("questionId"));
            return StubServer.Reply.ok();
        }));
        server.on("POST", QB + "onResume", request -> withUser(request, user -> {
            practiceSince.put(user, System.currentTimeMillis());
            return StubServer.Reply.ok();
        }));
        server.on("POST", QB + "onPause", request -> withUser(request, user -> {
            Long since = practiceSince.remove(user);
            if (since != null) {
                practiceTime.merge(user, System.currentTimeMillis() - since, Long::sum);
            }
            return StubServer.Reply.ok();
        }));
        server.on("GET", QB + "wrongList", request -> withUser(request, user -> wrongList(user, request.get("subjectId"))));
        server.on("GET", QB + "favorList", request -> withUser(request, user -> favorList(user, request.get("subjectId"), request.get("type"))));

        // feedback
        server.on("GET", QB + "feedbackType", request -> StubServer.Reply.ok("data", Json.copy(array(seed, "feedbackTypes"))));
        server.on("POST", QB + "feedback", request -> withUser(request, user -> {
            if (!questions.containsKey(request.get("questionId")) || request.get("content").isBlank()) {
                return StubServer.Reply.fail(1, "请填写反馈内容");
            }
            feedbacks.add(Json.object("user", user, "subjectId", request.get("subjectId"), "questionId", request.get("questionId"),
                    "type", request.get("type"), "content", request.get("content")));
            return StubServer.Reply.json(Json.envelope(0, "提交成功"));
        }));

        // exams
        server.on("GET", QB + "list", request -> withUser(request, user -> paperList(user, request.getInt("curPage", 1),
                request.getInt("pageSize", 10))));
        server.on("GET", QB + "checkExamination", request -> papers.containsKey(request.get("id"))
                ? StubServer.Reply.ok() : StubServer.Reply.fail(1, "考试不存在或已结束"));
        server.on("POST", QB + "submitPaper", request -> withUser(request, user -> submitPaper(user, request)));
        server.on("GET", QB + "paperReport", request -> withUser(request, user -> {
            ExamRecord record = records.get(request.get("recordId"));
            if (record == null || !record.user.equals(user)) {
                return StubServer.Reply.fail(1, "没有这次考试");
            }
            return StubServer.Reply.ok("data", paperReport(record));
        }));
        server.on("GET", QB + "analysis", request -> withUser(request, user -> {
            ExamRecord record = records.get(request.get("recordId"));
            if (record == null || !record.user.equals(user)) {
                return StubServer.Reply.fail(1, "没有这次考试");
            }
            JsonArray list = new JsonArray();
            for (String id : ids(papers.get(record.paperId))) {
                JsonObject q = examQuestion(user, record, id);
                if (!request.get("type").equals("wrong") || str(q, "status").equals("wrong")) {
                    list.add(q);
                }
            }
            return StubServer.Reply.ok("data", list);
        }));
        server.on("GET", QB + "examHistory", request -> withUser(request, user -> examHistory(user, request)));
        server.on("POST", QB + "deleteExamHistory", request -> withUser(request, user -> {
            Set<String> ids = new HashSet<>();
            String text = request.get("ids");
            if (!text.isBlank()) {
                for (JsonElement e : JsonParser.parseString(text).getAsJsonArray()) {
                    ids.add(e.getAsString());
                }
            }
            synchronized (this) {
                records.values().removeIf(r -> r.user.equals(user)
                        && subjectOfPaper(r.paperId).equals(request.get("subjectId"))
                        && (ids.isEmpty() || ids.contains(r.id)));
            }
            return StubServer.Reply.json(Json.envelope(0, "删除成功"));
        }));

        // evaluation report, ranking and sharing
        server.on("GET", QB + "evaluationReport", request -> withUser(request, user -> evaluationReport(user, request.get("subjectId"))));
        server.on("GET", QB + "leaderboard", request -> withUser(request, user -> leaderboard(user, request.get("subjectId"),
                request.get("type"))));
        server.on("GET", QB + "getShareUrl", request -> {
            JsonObject subject = subjects.get(request.get("subjectId"));
            String name = subject == null ? "题库" : str(subject, "name");
            String page = "questionbank.example/share/" + request.get("subjectId")
                    + (request.get("recordId").isEmpty() ? "" : "/" + request.get("recordId"));
            return StubServer.Reply.ok("data", Json.object("url", server.url(page), "title", name + "题库",
                    "content", "一起来练习" + name));
        });
        server.on("GET", "questionbank.example/share/{subjectId}", request -> sharePage(request.get("subjectId"), ""));
        server.on("GET", "questionbank.example/share/{subjectId}/{recordId}", request ->
                sharePage(request.get("subjectId"), request.get("recordId")));
    }

    // ---- users

    private interface UserHandler {
        StubServer.Reply handle(String user) throws Exception;
    }

    /** The user's id, or "" when the request is made by nobody logged in. */
    private String userOrEmpty(StubServer.Request request) {
        AccountModule accounts = AccountModule.current();
        AccountModule.User u = accounts == null ? null : accounts.userOf(request);
        return u == null ? "" : u.id;
    }

    private StubServer.Reply withUser(StubServer.Request request, UserHandler handler) throws Exception {
        String user = userOrEmpty(request);
        if (user.isEmpty()) {
            return StubServer.Reply.fail(401, "请先登录");
        }
        synchronized (this) {
            return handler.handle(user);
        }
    }

    private String nickName(String user) {
        AccountModule accounts = AccountModule.current();
        AccountModule.User u = accounts == null ? null : accounts.user(user);
        return u == null ? user : (u.nick_name.isEmpty() ? u.login_name : u.nick_name);
    }

    private String avatar(String user) {
        AccountModule accounts = AccountModule.current();
        AccountModule.User u = accounts == null ? null : accounts.user(user);
        return u == null ? "" : u.avatar_url;
    }

    // ---- seed helpers

    /** The question's own images, as links to the server. */
    private JsonArray images(JsonObject q) {
        JsonArray images = new JsonArray();
        for (JsonElement name : array(q, "images")) {
            images.add(server.url("res.example/img/" + name.getAsString()));
        }
        return images;
    }

    private static JsonArray array(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static String str(JsonElement o, String key) {
        JsonObject object = o.getAsJsonObject();
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : "";
    }

    private static List<String> ids(JsonObject paper) {
        List<String> ids = new ArrayList<>();
        if (paper != null) {
            for (JsonElement e : array(paper, "questions")) {
                ids.add(e.getAsString());
            }
        }
        return ids;
    }

    private JsonArray subjectsOf(String categoryId) {
        JsonArray list = new JsonArray();
        for (JsonObject s : subjects.values()) {
            if (str(s, "categoryId").equals(categoryId)) {
                list.add(Json.object("id", str(s, "id"), "name", str(s, "name")));
            }
        }
        return list;
    }

    /** The chapters of a subject: {id, name, isEmphasis, list: [sections]}. */
    private List<JsonObject> chapters(String subjectId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : array(seed, "chapters")) {
            if (str(e, "subjectId").equals(subjectId)) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    /** A section's own id and those of its sub-sections. */
    private Set<String> sectionIds(String sectionId) {
        Set<String> ids = new HashSet<>();
        ids.add(sectionId);
        for (JsonElement chapter : array(seed, "chapters")) {
            if (str(chapter, "id").equals(sectionId)) {
                for (JsonElement section : array(chapter.getAsJsonObject(), "list")) {
                    ids.add(str(section, "id"));
                }
            }
        }
        return ids;
    }

    private String subjectOfQuestion(String questionId) {
        JsonObject q = questions.get(questionId);
        String chapterId = q == null ? "" : str(q, "chapterId");
        for (JsonElement chapter : array(seed, "chapters")) {
            if (sectionIds(str(chapter, "id")).contains(chapterId)) {
                return str(chapter, "subjectId");
            }
        }
        return "";
    }

    private String subjectOfPaper(String paperId) {
        JsonObject paper = papers.get(paperId);
        return paper == null ? "" : str(paper, "subjectId");
    }

    /** The questions of some sections, of one type ("" for all), in seed order. */
    private List<String> questionsOf(Set<String> sections, String type) {
        List<String> list = new ArrayList<>();
        for (JsonObject q : questions.values()) {
            if (sections.contains(str(q, "chapterId")) && (type.isEmpty() || str(q, "type").equals(type))) {
                list.add(str(q, "id"));
            }
        }
        return list;
    }

    // ---- judging

    private static String normalize(String answer) {
        char[] chars = answer.replaceAll("[^A-Za-z]", "").toUpperCase(Locale.ROOT).toCharArray();
        Arrays.sort(chars);
        return new String(chars);
    }

    /** right, wrong, answered (subjective) or unanswered. */
    private String judge(String questionId, String answer) {
        JsonObject q = questions.get(questionId);
        if (answer == null || answer.isBlank()) {
            return "unanswered";
        }
        if (str(q, "type").equals(SUBJECTIVE)) {
            return "answered";
        }
        return normalize(answer).equals(normalize(str(q, "answer"))) ? "right" : "wrong";
    }

    private Attempt record(String user, String questionId, String answer) {
        Attempt attempt = new Attempt();
        attempt.user = user;
        attempt.questionId = questionId;
        attempt.answer = answer;
        attempt.status = judge(questionId, answer);
        attempt.time = System.currentTimeMillis();
        attempts.removeIf(a -> a.user.equals(user) && a.questionId.equals(questionId));
        attempts.add(attempt);
        // the wrong book follows the last answer of each objective question
        Map<String, Long> wrongOfUser = wrong.computeIfAbsent(user, k -> new LinkedHashMap<>());
        if (attempt.status.equals("wrong")) {
            wrongOfUser.put(questionId, attempt.time);
        } else if (attempt.status.equals("right")) {
            wrongOfUser.remove(questionId);
        }
        return attempt;
    }

    // ---- questions as the app reads them

    private JsonObject question(String user, String id, String userAnswer, String status) {
        JsonObject q = questions.get(id);
        int count = 0;
        int right = 0;
        int mine = 0;
        int mineWrong = 0;
        Map<String, Integer> wrongChoices = new LinkedHashMap<>();
        for (Attempt a : attempts) {
            if (!a.questionId.equals(id)) {
                continue;
            }
            count++;
            if (a.status.equals("right")) {
                right++;
            } else if (a.status.equals("wrong")) {
                for (char c : normalize(a.answer).toCharArray()) {
                    if (!normalize(str(q, "answer")).contains(String.valueOf(c))) {
                        wrongChoices.merge(String.valueOf(c), 1, Integer::sum);
                    }
                }
            }
            if (a.user.equals(user)) {
                mine++;
                if (a.status.equals("wrong")) {
                    mineWrong++;
                }
            }
        }
        String fallibility = wrongChoices.entrySet().stream().max(Map.Entry.comparingByValue())
                .map(Map.Entry::getKey).orElse("无");
        JsonArray choices = new JsonArray();
        for (JsonElement c : array(q, "choices")) {
            choices.add(Json.object("code", str(c, "code"), "htmlContent", "", "content", str(c, "content"), "images", new JsonArray()));
        }
        return Json.object(
                "id", id,
                "chapterId", str(q, "chapterId"),
                "htmlContent", "<p>" + str(q, "content") + "</p>",
                "content", str(q, "content"),
                "images", images(q),
                "type", str(q, "type"),
                "userAnswer", userAnswer,
                "isFavor", favors.getOrDefault(user, Map.of()).containsKey(id),
                "score", q.get("score").getAsDouble(),
                "userScore", 0.0,
                "choices", choices,
                "answer", str(q, "answer"),
                "status", status,
                "analyze", Json.object("htmlContent", "<p>" + str(q, "analyze") + "</p>", "content", str(q, "analyze"), "images", new JsonArray()),
                "statistic", Json.object("answerCount", mine, "rightCount", right, "wrongCount", mineWrong, "count", count,
                        "rightRate", (count == 0 ? 0 : Math.round(100.0 * right / count)) + "%", "fallibility", fallibility));
    }

    /** paperInfo: an exam when examId is given, else wrong or favourite questions by source, else a chapter. */
    private StubServer.Reply paperInfo(String user, StubServer.Request request) {
        String examId = request.get("examId");
        if (!examId.isEmpty()) {
            return examPaper(user, examId);
        }
        String source = request.get("source");
        String type = request.get("questionType");
        List<String> ids;
        String key = user + "|" + request.get("sectionId") + "|" + type;
        if (source.equals("favors")) {
            ids = new ArrayList<>();
            Set<String> sections = sectionIds(request.get("sectionId"));
            for (String id : favors.getOrDefault(user, Map.of()).keySet()) {
                JsonObject q = questions.get(id);
                if (sections.contains(str(q, "chapterId")) && (type.isEmpty() || str(q, "type").equals(type))) {
                    ids.add(id);
                }
            }
        } else if (source.startsWith("wrong")) {
            ids = wrongQuestions(user, request.get("subjectId"), source);
        } else {
            ids = questionsOf(sectionIds(request.get("sectionId")), type);
        }
        int pageSize = request.getInt("pageSize", 100);
        int offset;
        if (request.get("pageOffset").isEmpty()) {
            // a chapter goes on where the user left it
            offset = Math.max(0, Math.min(resumeIndex.getOrDefault(key, 0), ids.size() - 1));
        } else {
            offset = Math.max(0, Math.min(request.getInt("pageOffset", 0), ids.size()));
        }
        boolean chapter = source.isEmpty();
        boolean showUserAnswer = request.get("showUserAnswer").equals("true");
        JsonArray list = new JsonArray();
        for (String id : ids.subList(offset, Math.min(ids.size(), offset + pageSize))) {
            Attempt last = null;
            if (chapter) {
                last = chapterAnswers.getOrDefault(user, Map.of()).get(id);
            } else if (showUserAnswer) {
                last = lastAttempt(user, id);
            }
            list.add(question(user, id, last == null ? "" : last.answer, last == null ? "" : last.status));
        }
        return StubServer.Reply.ok("data", Json.object("recordId", "", "totalSize", ids.size(), "pageOffset", offset,
                "lastQuestionId", "", "lastQuestionNo", String.valueOf(offset + 1), "duration", 0, "remainingTime", 0, "list", list));
    }

    private Attempt lastAttempt(String user, String questionId) {
        Attempt last = null;
        for (Attempt a : attempts) {
            if (a.user.equals(user) && a.questionId.equals(questionId)) {
                last = a;
            }
        }
        return last;
    }

    /** The user's wrong questions of a subject for a source such as wrongSingle or wrongWeekJudgement. */
    private List<String> wrongQuestions(String user, String subjectId, String source) {
        String type = source.endsWith("Single") ? SINGLE : source.endsWith("Multiple") ? MULTIPLE : JUDGMENT;
        long since = source.contains("Week") ? System.currentTimeMillis() - 7 * DAY : 0;
        List<String> ids = new ArrayList<>();
        for (Map.Entry<String, Long> e : wrong.getOrDefault(user, Map.of()).entrySet()) {
            JsonObject q = questions.get(e.getKey());
            if (str(q, "type").equals(type) && e.getValue() >= since && subjectOfQuestion(e.getKey()).equals(subjectId)) {
                ids.add(e.getKey());
            }
        }
        return ids;
    }

    /** answer: exam answers (recordId), wrong-question answers (source) or chapter answers (sectionId). */
    private StubServer.Reply answer(String user, StubServer.Request request) {
        String text = request.get("answer");
        JsonArray answers = text.isBlank() ? new JsonArray() : JsonParser.parseString(text).getAsJsonArray();
        if (!request.get("recordId").isEmpty()) {
            ExamRecord record = records.get(request.get("recordId"));
            if (record == null || !record.user.equals(user) || record.end != 0) {
                return StubServer.Reply.fail(1, "考试已结束");
            }
            for (JsonElement a : answers) {
                record.answers.put(str(a, "questionId"), str(a, "answer"));
            }
            return StubServer.Reply.ok();
        }
        for (JsonElement a : answers) {
            String id = str(a, "questionId");
            if (!questions.containsKey(id)) {
                continue;
            }
            Attempt attempt = record(user, id, str(a, "answer"));
            if (request.get("source").isEmpty()) {
                chapterAnswers.computeIfAbsent(user, k -> new LinkedHashMap<>()).put(id, attempt);
            }
        }
        if (request.get("source").isEmpty()) {
            resumeIndex.put(user + "|" + request.get("sectionId") + "|" + request.get("questionType"), request.getInt("unansweredIndex", 0));
        }
        return StubServer.Reply.ok();
    }

    // ---- subjects and chapters

    private JsonObject section(String user, String id, String name, boolean emphasis, Set<String> sections, String type, JsonArray list) {
        List<String> ids = questionsOf(sections, type);
        Map<String, Attempt> answered = chapterAnswers.getOrDefault(user, Map.of());
        int done = 0;
        for (String q : ids) {
            if (answered.containsKey(q)) {
                done++;
            }
        }
        String status = done == 0 ? "0" : done < ids.size() ? "1" : "2";
        return Json.object("id", id, "name", name, "numberInfo", done + "/" + ids.size(), "isEmphasis", emphasis,
                "status", status, "list", list);
    }

    private synchronized JsonObject subjectInfo(String user, String subjectId, String type) {
        Set<String> types = new java.util.TreeSet<>();
        JsonArray list = new JsonArray();
        for (JsonObject chapter : chapters(subjectId)) {
            Set<String> all = sectionIds(str(chapter, "id"));
            for (String q : questionsOf(all, "")) {
                types.add(str(questions.get(q), "type"));
            }
            if (questionsOf(all, type).isEmpty()) {
                continue;
            }
            JsonArray sections = new JsonArray();
            for (JsonElement s : array(chapter, "list")) {
                Set<String> one = Set.of(str(s, "id"));
                if (!questionsOf(one, type).isEmpty()) {
                    sections.add(section(user, str(s, "id"), str(s, "name"), false, one, type, new JsonArray()));
                }
            }
            list.add(section(user, str(chapter, "id"), str(chapter, "name"),
                    chapter.has("isEmphasis") && chapter.get("isEmphasis").getAsBoolean(), all, type, sections));
        }
        return Json.object("typeList", new ArrayList<>(types), "list", list);
    }

    private synchronized StubServer.Reply search(String user, String word) {
        if (!user.isEmpty() && !word.isEmpty()) {
            LinkedList<String> history = searchHistory.computeIfAbsent(user, k -> new LinkedList<>());
            history.remove(word);
            history.addFirst(word);
        }
        JsonArray result = new JsonArray();
        for (JsonElement category : array(seed, "categories")) {
            List<JsonElement> leaves = new ArrayList<>();
            leaves.add(category);
            array(category.getAsJsonObject(), "list").forEach(leaves::add);
            for (JsonElement leaf : leaves) {
                JsonArray found = new JsonArray();
                for (JsonElement s : subjectsOf(str(leaf, "id"))) {
                    if (!word.isEmpty() && str(s, "name").contains(word)) {
                        found.add(s);
                    }
                }
                if (found.size() > 0) {
                    result.add(Json.object("id", str(leaf, "id"), "name", str(leaf, "name"), "subjectList", found));
                }
            }
        }
        return StubServer.Reply.ok("data", result);
    }

    // ---- wrong and favourite questions

    private StubServer.Reply wrongList(String user, String subjectId) {
        int[] all = new int[3];
        int[] week = new int[3];
        long since = System.currentTimeMillis() - 7 * DAY;
        List<String> types = List.of(SINGLE, MULTIPLE, JUDGMENT);
        for (Map.Entry<String, Long> e : wrong.getOrDefault(user, Map.of()).entrySet()) {
            int t = types.indexOf(str(questions.get(e.getKey()), "type"));
            if (t < 0 || !subjectOfQuestion(e.getKey()).equals(subjectId)) {
                continue;
            }
            all[t]++;
            if (e.getValue() >= since) {
                week[t]++;
            }
        }
        int total = all[0] + all[1] + all[2];
        int fresh = week[0] + week[1] + week[2];
        return StubServer.Reply.ok("data", Json.object("totalWrongNumber", total, "historyNumber", total - fresh, "newWrongNumber", fresh,
                "radioWrongNumber", all[0], "multipleWrongNumber", all[1], "judgementWrongNumber", all[2],
                "radioNewWrongNumber", week[0], "multipleNewWrongNumber", week[1], "judgementNewWrongNumber", week[2]));
    }

    private StubServer.Reply favorList(String user, String subjectId, String type) {
        Map<String, Long> mine = favors.getOrDefault(user, Map.of());
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (String id : mine.keySet()) {
            if (subjectOfQuestion(id).equals(subjectId)) {
                counts.merge(str(questions.get(id), "type"), 1, Integer::sum);
            }
        }
        JsonArray countList = new JsonArray();
        counts.forEach((t, n) -> countList.add(Json.object("count", n, "type", t)));
        JsonArray list = new JsonArray();
        for (JsonObject chapter : chapters(subjectId)) {
            JsonArray sections = new JsonArray();
            for (JsonElement s : array(chapter, "list")) {
                int n = favorCount(mine, Set.of(str(s, "id")), type);
                if (n > 0) {
                    sections.add(Json.object("id", str(s, "id"), "name", str(s, "name"), "numberInfo", "收藏" + n + "题",
                            "isEmphasis", false, "status", "0", "list", new JsonArray()));
                }
            }
            int n = favorCount(mine, sectionIds(str(chapter, "id")), type);
            if (n > 0) {
                list.add(Json.object("id", str(chapter, "id"), "name", str(chapter, "name"), "numberInfo", "收藏" + n + "题",
                        "isEmphasis", false, "status", "0", "list", sections));
            }
        }
        return StubServer.Reply.ok("data", Json.object("countList", countList, "list", list));
    }

    private int favorCount(Map<String, Long> mine, Set<String> sections, String type) {
        int n = 0;
        for (String id : mine.keySet()) {
            JsonObject q = questions.get(id);
            if (sections.contains(str(q, "chapterId")) && (type.isEmpty() || str(q, "type").equals(type))) {
                n++;
            }
        }
        return n;
    }

    // ---- exams

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
    }

    private ExamRecord latestRecord(String user, String paperId) {
        ExamRecord latest = null;
        for (ExamRecord r : records.values()) {
            if (r.user.equals(user) && r.paperId.equals(paperId)) {
                latest = r;
            }
        }
        return latest;
    }

    private StubServer.Reply paperList(String user, int page, int pageSize) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject paper : papers.values()) {
            ExamRecord latest = latestRecord(user, str(paper, "id"));
            ExamRecord done = null;
            for (ExamRecord r : records.values()) {
                if (r.user.equals(user) && r.paperId.equals(str(paper, "id")) && r.end != 0) {
                    done = r;
                }
            }
            String status = latest == null ? "0" : latest.end == 0 ? "1" : "2";
            rows.add(Json.object("courseId", "", "courseLogoUrl", "", "courseName", "",
                    "examId", str(paper, "id"), "examName", str(paper, "name"),
                    "lastExamRecordId", done == null ? "" : done.id,
                    "totalQuestionNumbers", String.valueOf(ids(paper).size()),
                    "examDuration", str(paper, "duration"), "userExamStatus", status));
        }
        int from = Math.min(rows.size(), Math.max(0, (page - 1) * pageSize));
        JsonArray list = new JsonArray();
        rows.subList(from, Math.min(rows.size(), from + pageSize)).forEach(list::add);
        return StubServer.Reply.ok("data", Json.object("rows", list, "total", rows.size()));
    }

    private long remainingSeconds(ExamRecord record) {
        long duration = papers.get(record.paperId).get("duration").getAsLong() * 60;
        return Math.max(0, duration - (System.currentTimeMillis() - record.begin) / 1000);
    }

    /** An exam goes on with the user's open record of the paper, or starts a new one. */
    private StubServer.Reply examPaper(String user, String paperId) {
        JsonObject paper = papers.get(paperId);
        if (paper == null) {
            return StubServer.Reply.fail(1, "考试不存在或已结束");
        }
        ExamRecord record = latestRecord(user, paperId);
        if (record == null || record.end != 0) {
            record = new ExamRecord();
            record.id = "r" + sequence.incrementAndGet();
            record.user = user;
            record.paperId = paperId;
            record.begin = System.currentTimeMillis();
            records.put(record.id, record);
        }
        JsonArray list = new JsonArray();
        for (String id : ids(paper)) {
            String answer = record.answers.getOrDefault(id, "");
            list.add(question(user, id, answer, answer.isEmpty() ? "" : "answered"));
        }
        return StubServer.Reply.ok("data", Json.object("recordId", record.id, "totalSize", list.size(), "pageOffset", 0,
                "lastQuestionId", "", "lastQuestionNo", "1", "duration", paper.get("duration").getAsInt(),
                "remainingTime", remainingSeconds(record), "list", list));
    }

    /** Hands a paper in: the answers are stored and the record scored against the answer key. */
    private StubServer.Reply submitPaper(String user, StubServer.Request request) {
        ExamRecord record = records.get(request.get("recordId"));
        if (record == null || !record.user.equals(user)) {
            return StubServer.Reply.fail(1, "没有这次考试");
        }
        String text = request.get("answer");
        if (!text.isBlank()) {
            for (JsonElement a : JsonParser.parseString(text).getAsJsonArray()) {
                record.answers.put(str(a, "questionId"), str(a, "answer"));
            }
        }
        String scores = request.get("subjectiveScore");
        if (!scores.isBlank()) {
            for (JsonElement s : JsonParser.parseString(scores).getAsJsonArray()) {
                JsonObject q = questions.get(str(s, "questionId"));
                if (q != null) {
                    double max = q.get("score").getAsDouble();
                    record.subjectiveScores.put(str(s, "questionId"), Math.max(0, Math.min(max, s.getAsJsonObject().get("score").getAsDouble())));
                }
            }
        }
        if (record.end == 0) {
            record.end = System.currentTimeMillis();
            // the answers count for the wrong book and the statistics once, when handed in
            for (Map.Entry<String, String> a : record.answers.entrySet()) {
                if (questions.containsKey(a.getKey())) {
                    record(user, a.getKey(), a.getValue());
                }
            }
        }
        double score = 0;
        for (String id : ids(papers.get(record.paperId))) {
            JsonObject q = questions.get(id);
            if (str(q, "type").equals(SUBJECTIVE)) {
                score += record.subjectiveScores.getOrDefault(id, 0.0);
            } else if (judge(id, record.answers.get(id)).equals("right")) {
                score += q.get("score").getAsDouble();
            }
        }
        record.score = score;
        return StubServer.Reply.json(Json.envelope(0, "交卷成功"));
    }

    private JsonObject examQuestion(String user, ExamRecord record, String id) {
        String answer = record.answers.getOrDefault(id, "");
        JsonObject q = question(user, id, answer, judge(id, answer));
        q.addProperty("userScore", record.subjectiveScores.getOrDefault(id, 0.0));
        return q;
    }

    private JsonObject paperReport(ExamRecord record) {
        JsonObject paper = papers.get(record.paperId);
        double total = 0;
        int answered = 0;
        int right = 0;
        Map<String, JsonArray> byType = new LinkedHashMap<>();
        for (String id : ids(paper)) {
            JsonObject q = questions.get(id);
            total += q.get("score").getAsDouble();
            JsonObject shown = examQuestion(record.user, record, id);
            String status = str(shown, "status");
            if (!status.equals("unanswered")) {
                answered++;
            }
            if (status.equals("right")) {
                right++;
            }
            byType.computeIfAbsent(str(q, "type"), k -> new JsonArray()).add(shown);
        }
        JsonArray summaries = new JsonArray();
        byType.forEach((type, list) -> summaries.add(Json.object("type", type, "totalNumbers", list.size(), "questions", list)));
        int others = 0;
        int lower = 0;
        int higher = 0;
        for (ExamRecord r : records.values()) {
            if (r != record && r.paperId.equals(record.paperId) && r.end != 0) {
                others++;
                if (r.score < record.score) {
                    lower++;
                } else if (r.score > record.score) {
                    higher++;
                }
            }
        }
        long used = ((record.end == 0 ? System.currentTimeMillis() : record.end) - record.begin) / 1000;
        int objective = 0;
        for (String id : ids(paper)) {
            if (!str(questions.get(id), "type").equals(SUBJECTIVE)) {
                objective++;
            }
        }
        return Json.object("score", record.score, "name", str(paper, "name"), "totalScore", total,
                "answerDuration", (used / 60) + "分" + (used % 60) + "秒", "duration", paper.get("duration").getAsInt(),
                "beatRate", (others == 0 ? 0 : Math.round(100.0 * lower / others)) + "%",
                "rightRate", (objective == 0 ? 0 : Math.round(100.0 * right / objective)) + "%",
                "answerCount", answered, "ranking", higher + 1, "questionTypeSummaries", summaries);
    }

    private StubServer.Reply examHistory(String user, StubServer.Request request) {
        List<ExamRecord> mine = new ArrayList<>();
        for (ExamRecord r : records.values()) {
            JsonObject paper = papers.get(r.paperId);
            if (r.user.equals(user) && str(paper, "subjectId").equals(request.get("subjectId"))
                    && (request.get("type").isEmpty() || str(paper, "type").equals(request.get("type")))) {
                mine.add(r);
            }
        }
        mine.sort(Comparator.comparingLong((ExamRecord r) -> r.begin).reversed());
        int page = request.getInt("curPage", 1);
        int pageSize = request.getInt("pageSize", 10);
        int from = Math.min(mine.size(), Math.max(0, (page - 1) * pageSize));
        JsonArray list = new JsonArray();
        for (ExamRecord r : mine.subList(from, Math.min(mine.size(), from + pageSize))) {
            JsonObject paper = papers.get(r.paperId);
            list.add(Json.object("id", r.id, "examinationId", r.paperId, "examinationName", str(paper, "name"),
                    "totalQuestionNumbers", ids(paper).size(), "examBeginTime", time(r.begin),
                    "status", r.end == 0 ? "1" : "2", "type", str(paper, "type")));
        }
        return StubServer.Reply.ok("data", list);
    }

    // ---- evaluation and ranking

    /** The user's predicted score: the share of the subject's objective questions last answered right. */
    private long predictedScore(String user, String subjectId, long since) {
        int total = 0;
        for (String id : questions.keySet()) {
            if (!str(questions.get(id), "type").equals(SUBJECTIVE) && subjectOfQuestion(id).equals(subjectId)) {
                total++;
            }
        }
        Map<String, String> last = new LinkedHashMap<>();
        for (Attempt a : attempts) {
            if (a.user.equals(user) && a.time >= since && subjectOfQuestion(a.questionId).equals(subjectId)) {
                last.put(a.questionId, a.status);
            }
        }
        long right = last.values().stream().filter("right"::equals).count();
        return total == 0 ? 0 : Math.round(100.0 * right / total);
    }

    private Set<String> usersOf(String subjectId) {
        Set<String> users = new java.util.LinkedHashSet<>();
        for (Attempt a : attempts) {
            if (subjectOfQuestion(a.questionId).equals(subjectId)) {
                users.add(a.user);
            }
        }
        return users;
    }

    private StubServer.Reply evaluationReport(String user, String subjectId) {
        int answered = 0;
        int right = 0;
        Set<String> days = new HashSet<>();
        for (Attempt a : attempts) {
            if (a.user.equals(user) && subjectOfQuestion(a.questionId).equals(subjectId)) {
                answered++;
                if (a.status.equals("right")) {
                    right++;
                }
                days.add(new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date(a.time)));
            }
        }
        long score = predictedScore(user, subjectId, 0);
        int others = 0;
        int lower = 0;
        int higher = 0;
        for (String other : usersOf(subjectId)) {
            if (!other.equals(user)) {
                others++;
                long s = predictedScore(other, subjectId, 0);
                if (s < score) {
                    lower++;
                } else if (s > score) {
                    higher++;
                }
            }
        }
        long minutes = practiceTime.getOrDefault(user, 0L) / 60000;
        String suggest = answered == 0 ? "还没有做题，先从章节练习开始吧"
                : score >= 80 ? "掌握得很好，可以多做模拟考试保持状态"
                : score >= 60 ? "基础不错，建议针对错题集查漏补缺"
                : "建议系统地完成章节练习，并反复练习错题";
        return StubServer.Reply.ok("data", Json.object("score", (double) score, "answerCount", answered,
                "beatRate", (others == 0 ? 0 : Math.round(100.0 * lower / others)) + "%",
                "rightRate", (answered == 0 ? 0 : Math.round(100.0 * right / answered)) + "%",
                "time", minutes + "分钟", "days", days.size(), "suggest", suggest, "ranking", higher + 1));
    }

    /** Everyone's predicted score for the period (all, month or week), best first; the user's own entry comes last again. */
    private StubServer.Reply leaderboard(String user, String subjectId, String period) {
        long since = period.equals("week") ? System.currentTimeMillis() - 7 * DAY
                : period.equals("month") ? System.currentTimeMillis() - 30 * DAY : 0;
        List<Object[]> board = new ArrayList<>();
        for (JsonElement rival : array(seed, "rivals")) {
            if (str(rival, "subjectId").equals(subjectId)) {
                JsonObject scores = rival.getAsJsonObject().getAsJsonObject("score");
                board.add(new Object[]{"", str(rival, "nickName"), scores.has(period) ? scores.get(period).getAsLong() : 0L});
            }
        }
        Set<String> users = usersOf(subjectId);
        users.add(user);
        for (String u : users) {
            board.add(new Object[]{u, nickName(u), predictedScore(u, subjectId, since)});
        }
        board.sort((a, b) -> Long.compare((Long) b[2], (Long) a[2]));
        JsonArray list = new JsonArray();
        JsonObject own = null;
        for (int i = 0; i < board.size(); i++) {
            Object[] entry = board.get(i);
            String id = (String) entry[0];
            JsonObject item = Json.object("rankingUserVo", Json.object("avatarUrl", id.isEmpty() ? "" : avatar(id), "nickName", entry[1]),
                    "score", String.valueOf(entry[2]), "ranking", String.valueOf(i + 1));
            if (id.equals(user)) {
                own = item;
            } else {
                list.add(item);
            }
        }
        list.add(own);
        return StubServer.Reply.ok("data", list);
    }

    private StubServer.Reply sharePage(String subjectId, String recordId) {
        JsonObject subject = subjects.get(subjectId);
        String name = subject == null ? "题库" : str(subject, "name");
        ExamRecord record = records.get(recordId);
        String body = record == null ? "<p>一起来练习" + name + "</p>"
                : "<p>" + str(papers.get(record.paperId), "name") + "：" + record.score + "分</p>";
        return StubServer.Reply.html("<html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body><h3>"
                + name + "</h3>" + body + "</body></html>");
    }
}
