/*
 * Part of the server stand-in: accounts (api.example/user/..., the image and SMS codes of
 * api.service.example/app/..., the face checks of face.service.example/user/face/... and
 * api.example/takePhoto, and api.example/upload_file). Users, codes, categories and face state
 * live in memory, seeded from data/account.json:
 * - sign_up stores the user with the password hash that the app sends; sign_in checks it, by login
 *   name or mobile; sign_in with an empty password switches to an account that shares the mobile
 *   of the user who asks;
 * - verification_code hands out an arithmetic picture (its answer is what sms_code checks), sms_code
 *   hands out the code that sign_up, bind_mobile, update_mobile and verifySmsCode check (once);
 * - resetPassword needs a verifySmsCode of the same mobile first; change_password, resetPassword
 *   and update_mobile are what the next sign_in sees.
 * Other modules find users through current().user(...) and current().userOf(request).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import javax.imageio.ImageIO;

public class AccountModule implements StubServer.Module {

    private static final String USER = "api.example/user/";
    private static final String APP = "api.service.example/app/";
    private static final String FACE = "face.service.example/user/face/";

    /** A user as the app's UserModel.UserInfoModel reads it; the password hash stays on the server. */
    public static final class User {
        public String id = "";
        public String login_name = "";
        public String nick_name = "";
        public String sex = "M";
        public String mobile = "";
        public boolean is_mobile_valid;
        public boolean is_internal;
        public String real_name = "";
        public String idcard = "";
        public int isGatherFace;
        public boolean need_update;
        public boolean isUpdateTitle;
        public String avatar_url = "";
        public String signature = "";
        public String tags = "";
        public String email = "";
        public String active_platform = "";
        public List<String> platforms = new ArrayList<>();
        /** MD5 of the password, upper-case hex, as the app sends it. */
        public transient String password = "";
        public transient String title = "";
        public transient int coin;
        public transient int days;
        public transient String lastClockIn = "";
    }

    /** Users by id, in seed and sign-up order. */
    public final Map<String, User> users = new LinkedHashMap<>();
    /** Answers of the picture codes handed out: "login_name|type" -> answer. */
    public final Map<String, String> imageCodes = new ConcurrentHashMap<>();
    /** SMS codes handed out: "mobile|type" -> code. */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** Mobiles whose resetPassword SMS code was verified, waiting for the new password. */
    public final Map<String, Boolean> resetVerified = new ConcurrentHashMap<>();
    /** The user that signed in last on a device token (the "token" header). */
    public final Map<String, String> tokenUsers = new ConcurrentHashMap<>();
    /** Categories and title chosen on a device (deviceId). */
    public final Map<String, List<String>> deviceCategories = new ConcurrentHashMap<>();
    public final Map<String, String> deviceTitles = new ConcurrentHashMap<>();
    /** Face images checked while playing a course, by user id. */
    public final Map<String, Integer> videoFaceChecks = new ConcurrentHashMap<>();
    /** Uploaded files (avatars, pictures) by file name. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /**
     * Numbers of my_info's "count" (messages, courses, plans, favors, classNum, examNum) that other
     * modules keep: key -> login name -> number. Kept across resets, so a module may fill it once.
     */
    public final Map<String, Function<String, Integer>> counts = new ConcurrentHashMap<>();

    private final Random random = new Random();
    private JsonObject seed;
    private StubServer server;
    private int nextId;

    private static AccountModule current;

    /** The module that the running server uses now. */
    public static AccountModule current() {
        return current;
    }

    /** A user by login name, id or mobile; null when there is none. */
    public synchronized User user(String key) {
        if (key == null || key.isEmpty()) {
            return null;
        }
        User byId = users.get(key);
        if (byId != null) {
            return byId;
        }
        for (User u : users.values()) {
            if (u.login_name.equals(key)) {
                return u;
            }
        }
        for (User u : users.values()) {
            if (u.mobile.equals(key)) {
                return u;
            }
        }
        return null;
    }

    /**
     * The user a request is made for: its login_name, else the user who signed in last with its token
     * (the app keeps sending the user_id of the first login after a switch of account), else its
     * user_id / userId.
     */
    public User userOf(StubServer.Request request) {
        User u = user(request.get("login_name"));
        if (u == null && request.header("token") != null) {
            u = user(tokenUsers.get(request.header("token")));
        }
        if (u == null) {
            u = user(request.get("user_id"));
        }
        if (u == null) {
            u = user(request.get("userId"));
        }
        return u;
    }

    @Override
    public synchronized void register(StubServer server) {
        current = this;
        this.server = server;
        seed = server.seed("account");
        users.clear();
        imageCodes.clear();
        smsCodes.clear();
        resetVerified.clear();
        tokenUsers.clear();
        deviceCategories.clear();
        deviceTitles.clear();
        videoFaceChecks.clear();
        files.clear();
        nextId = 1;
        for (JsonElement e : Json.copy(seed.getAsJsonArray("users"))) {
            User u = StubServer.GSON.fromJson(e, User.class);
            JsonObject o = e.getAsJsonObject();
            u.password = o.has("password_md5") ? o.get("password_md5").getAsString() : "";
            u.coin = o.has("coin") ? o.get("coin").getAsInt() : 0;
            users.put(u.id, u);
            nextId++;
        }

        // ---- image and SMS codes ----
        server.on("GET", APP + "verification_code", request -> {
            int a = 1 + random.nextInt(9);
            int b = 1 + random.nextInt(9);
            imageCodes.put(request.get("login_name") + "|" + request.get("type"), String.valueOf(a + b));
            String image = Base64.getEncoder().encodeToString(sumPicture(a, b));
            String token = request.header("token");
            if (token != null && !token.isEmpty()) {
                // the app strips its token from the text before decoding it
                int at = Math.min(8, image.length());
                image = image.substring(0, at) + token + image.substring(at);
            }
            return StubServer.Reply.ok("v_code", Json.object("code", image));
        });
        server.on("GET", APP + "sms_code", request -> {
            String mobile = request.get("login_name");
            String type = request.get("type");
            String answer = imageCodes.get(mobile + "|" + type);
            if (answer == null || !answer.equals(request.get("identity_code").trim())) {
                return StubServer.Reply.fail(3, "图形验证码错误");
            }
            imageCodes.remove(mobile + "|" + type);
            if (!mobile.matches("1\\d{10}")) {
                return StubServer.Reply.fail(4, "手机号格式不正确");
            }
            if (type.equals("register") && user(mobile) != null) {
                return StubServer.Reply.fail(5, "该手机号已注册");
            }
            if (type.equals("resetPassword") && user(mobile) == null) {
                return StubServer.Reply.fail(6, "该手机号未注册");
            }
            String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
            smsCodes.put(mobile + "|" + type, code);
            return StubServer.Reply.ok("code", code);
        });
        server.on("POST", USER + "verifySmsCode", request -> {
            if (!takeSmsCode(request.get("mobile"), request.get("type"), request.get("smsCode"))) {
                return StubServer.Reply.fail(7, "验证码错误");
            }
            if (request.get("type").equals("resetPassword")) {
                resetVerified.put(request.get("mobile"), true);
            }
            return StubServer.Reply.ok();
        });

        // ---- sign up, sign in, passwords ----
        server.on("POST", USER + "sign_up", request -> {
            String loginName = request.get("login_name");
            if (loginName.isEmpty() || request.get("password").isEmpty()) {
                return StubServer.Reply.fail(1, "用户名或密码不能为空");
            }
            if (user(loginName) != null) {
                return StubServer.Reply.fail(5, "该手机号已注册");
            }
            if (!takeSmsCode(loginName, "register", request.get("sms_code"))) {
                return StubServer.Reply.fail(7, "短信验证码错误");
            }
            User u = new User();
            synchronized (this) {
                u.id = "u" + nextId++;
                u.login_name = loginName;
                u.nick_name = request.get("nick_name");
                u.mobile = loginName;
                u.is_mobile_valid = true;
                u.password = request.get("password");
                u.platforms.add(defaultPlatform());
                u.active_platform = defaultPlatform();
                users.put(u.id, u);
            }
            signedIn(request, u);
            return StubServer.Reply.ok("user_info", userInfo(u));
        });
        server.on("POST", USER + "sign_in", request -> {
            String password = request.get("password");
            User u;
            if (password.isEmpty()) {
                // switching to an account that shares the mobile of the signed-in user
                User asking = user(request.get("user_id"));
                if (asking == null && request.header("token") != null) {
                    asking = user(tokenUsers.get(request.header("token")));
                }
                u = user(request.get("id"));
                if (u == null || !u.login_name.equals(request.get("login_name")) || asking == null
                        || asking.mobile.isEmpty() || !asking.mobile.equals(u.mobile)) {
                    return StubServer.Reply.fail(1, "用户名或密码错误");
                }
            } else {
                u = user(request.get("login_name"));
                if (u == null || !u.password.equalsIgnoreCase(password)) {
                    return StubServer.Reply.fail(1, "用户名或密码错误");
                }
            }
            signedIn(request, u);
            return StubServer.Reply.ok("user_info", userInfo(u));
        });
        server.on("POST", USER + "change_password", request -> {
            User u = user(request.get("login_name"));
            if (u == null) {
                return StubServer.Reply.fail(2, "用户不存在");
            }
            if (!u.password.equalsIgnoreCase(request.get("old_pass"))) {
                return StubServer.Reply.fail(8, "原密码错误");
            }
            u.password = request.get("new_pass");
            return StubServer.Reply.ok("user_info", userInfo(u));
        });
        server.on("POST", USER + "resetPassword", request -> {
            String mobile = request.get("mobile");
            if (resetVerified.remove(mobile) == null) {
                return StubServer.Reply.fail(7, "请先验证短信验证码");
            }
            boolean found = false;
            synchronized (this) {
                for (User u : users.values()) {
                    if (u.mobile.equals(mobile) || u.login_name.equals(mobile)) {
                        u.password = request.get("newPassword");
                        found = true;
                    }
                }
            }
            return found ? StubServer.Reply.ok() : StubServer.Reply.fail(6, "该手机号未注册");
        });

        // ---- profile ----
        server.on("GET", USER + "my_info", request -> {
            User u = user(request.get("login_name"));
            if (u == null) {
                return StubServer.Reply.fail(2, "用户不存在");
            }
            JsonObject count = new JsonObject();
            for (String key : new String[]{"messages", "classNum", "plans", "favors", "courses", "examNum"}) {
                Function<String, Integer> counter = counts.get(key);
                count.addProperty(key, counter == null ? 0 : counter.apply(u.login_name));
            }
            boolean clocked = LocalDate.now().toString().equals(u.lastClockIn);
            JsonObject virtual = Json.object("today_coin", clocked ? 5 : 0, "rule", "每日签到可获得5个学币",
                    "coin", u.coin, "invite_coin", 0, "invitations", 0, "days", u.days,
                    "is_clock_in", clocked, "invite", "");
            return StubServer.Reply.ok("user_info", userInfo(u), "count", count, "virtual_system", virtual);
        });
        server.on("POST", USER + "clock_in", request -> {
            User u = user(request.get("login_name"));
            if (u == null) {
                return StubServer.Reply.fail(2, "用户不存在");
            }
            String today = LocalDate.now().toString();
            if (today.equals(u.lastClockIn)) {
                return StubServer.Reply.fail(9, "今天已经签到过了");
            }
            u.lastClockIn = today;
            u.days++;
            u.coin += 5;
            return StubServer.Reply.ok();
        });
        server.on("POST", USER + "update_user", request -> {
            User u = user(request.get("login_name"));
            if (u == null) {
                return StubServer.Reply.fail(2, "用户不存在");
            }
            if (!request.get("nick_name").isEmpty()) {
                u.nick_name = request.get("nick_name");
                u.need_update = false;
            }
            if (!request.get("signature").isEmpty()) {
                u.signature = request.get("signature");
            }
            if (!request.get("sex").isEmpty()) {
                u.sex = request.get("sex");
            }
            if (!request.get("tags").isEmpty()) {
                u.tags = request.get("tags");
            }
            byte[] avatar = filePart(request, "avatar");
            if (avatar != null && avatar.length > 0) {
                String name = u.id + "-" + System.nanoTime() + ".jpg";
                files.put(name, avatar);
                u.avatar_url = server.url("res.example/avatar/" + name);
            }
            return StubServer.Reply.ok("user_info", userInfo(u));
        });
        server.on("GET", "res.example/avatar/{file}", request -> file(request.get("file")));
        server.on("POST", USER + "switch_platform", request -> {
            User u = user(request.get("login_name"));
            if (u == null) {
                return StubServer.Reply.fail(2, "用户不存在");
            }
            if (!u.platforms.contains(request.get("platform_id"))) {
                return StubServer.Reply.fail(10, "没有该平台");
            }
            u.active_platform = request.get("platform_id");
            return StubServer.Reply.ok("user_info", userInfo(u));
        });
        server.on("GET", USER + "webPlatformList", request ->
                StubServer.Reply.ok("data", Json.copy(seed.getAsJsonArray("web_platforms"))));

        // ---- mobile ----
        server.on("POST", USER + "bind_mobile", request -> changeMobile(request, "bind"));
        server.on("POST", USER + "update_mobile", request -> changeMobile(request, "update_mobile"));

        // ---- interest categories and job title ----
        server.on("GET", USER + "courseCategories", request -> {
            List<String> ids = deviceCategories.getOrDefault(request.get("deviceId"), new ArrayList<>());
            JsonArray list = new JsonArray();
            for (String id : ids) {
                JsonObject category = category(id);
                if (category != null) {
                    list.add(category);
                }
            }
            return StubServer.Reply.ok("list", list);
        });
        server.on("GET", USER + "titleList", request -> StubServer.Reply.ok("list", Json.copy(seed.getAsJsonArray("titles"))));
        server.on("POST", USER + "saveCourseCategories", request -> {
            String device = request.get("deviceId");
            String titleId = request.get("titleId");
            if (!titleId.isEmpty()) {
                if (!contains(seed.getAsJsonArray("titles"), titleId)) {
                    return StubServer.Reply.fail(11, "没有该身份");
                }
                deviceTitles.put(device, titleId);
                User u = userOf(request);
                if (u != null) {
                    u.title = titleId;
                    u.isUpdateTitle = true;
                }
            }
            String categories = request.get("categories");
            if (!categories.isEmpty()) {
                List<String> ids = new ArrayList<>();
                for (String id : categories.split(",")) {
                    if (category(id.trim()) == null) {
                        return StubServer.Reply.fail(12, "没有该分类 " + id);
                    }
                    ids.add(id.trim());
                }
                deviceCategories.put(device, ids);
            }
            return StubServer.Reply.ok();
        });

        // ---- face ----
        server.on("POST", FACE + "verify", request -> {
            if (!isImage(request.get("faceImage"))) {
                return StubServer.Reply.fail(13, "未检测到人脸");
            }
            return StubServer.Reply.ok();
        });
        server.on("POST", FACE + "add", request -> {
            if (!isImage(request.get("faceImage"))) {
                return StubServer.Reply.fail(13, "未检测到人脸");
            }
            User u = userOf(request);
            if (u != null) {
                u.isGatherFace = 1;
            }
            return StubServer.Reply.ok();
        });
        server.on("POST", FACE + "verifyUser", request -> {
            if (!isImage(request.get("faceImage"))) {
                return StubServer.Reply.fail(13, "未检测到人脸");
            }
            if (request.get("realName").isEmpty() || request.get("idcard").length() != 18) {
                return StubServer.Reply.fail(14, "姓名或身份证号不正确");
            }
            User u = userOf(request);
            if (u != null) {
                u.real_name = request.get("realName");
                u.idcard = request.get("idcard");
                u.isGatherFace = 1;
            }
            return StubServer.Reply.ok();
        });
        server.on("POST", "api.example/takePhoto", request -> {
            if (!isImage(request.get("faceImage"))) {
                return StubServer.Reply.fail(13, "未检测到人脸");
            }
            User u = userOf(request);
            videoFaceChecks.merge(u == null ? "" : u.id, 1, Integer::sum);
            return StubServer.Reply.ok();
        });

        // ---- uploads ----
        server.on("POST", "api.example/upload_file", request -> {
            byte[] data = filePart(request, "ufile");
            if (data == null || data.length == 0) {
                return StubServer.Reply.fail(15, "没有上传文件");
            }
            String name = System.nanoTime() + "-" + request.get("ufile").replaceAll("[^A-Za-z0-9._-]", "_");
            files.put(name, data);
            return StubServer.Reply.ok("url", Json.object("image_url", server.url("res.example/upload/" + name)));
        });
        server.on("GET", "res.example/upload/{file}", request -> file(request.get("file")));
    }

    /** The user_info object of the app's UserModel. */
    public synchronized JsonObject userInfo(User u) {
        JsonObject info = StubServer.GSON.toJsonTree(u).getAsJsonObject();
        info.remove("platforms");
        JsonArray platformIds = new JsonArray();
        for (JsonElement e : Json.copy(seed.getAsJsonArray("platforms"))) {
            if (u.platforms.contains(e.getAsJsonObject().get("platform_id").getAsString())) {
                platformIds.add(e);
            }
        }
        info.add("platform_ids", platformIds);
        JsonArray accounts = new JsonArray();
        if (!u.mobile.isEmpty()) {
            for (User other : users.values()) {
                if (other.mobile.equals(u.mobile)) {
                    accounts.add(Json.object("id", other.id, "login_name", other.login_name,
                            "nick_name", other.nick_name, "avatar_url", other.avatar_url));
                }
            }
        }
        info.add("account_list", accounts);
        return info;
    }

    private void signedIn(StubServer.Request request, User u) {
        String token = request.header("token");
        if (token != null && !token.isEmpty()) {
            tokenUsers.put(token, u.id);
        }
    }

    private boolean takeSmsCode(String mobile, String type, String code) {
        String sent = smsCodes.get(mobile + "|" + type);
        if (sent == null || code == null || !sent.equals(code.trim())) {
            return false;
        }
        smsCodes.remove(mobile + "|" + type);
        return true;
    }

    private StubServer.Reply changeMobile(StubServer.Request request, String type) {
        User u = user(request.get("login_name"));
        if (u == null) {
            return StubServer.Reply.fail(2, "用户不存在");
        }
        String mobile = request.get("mobile");
        if (!takeSmsCode(mobile, type, request.get("sms_code"))) {
            return StubServer.Reply.fail(7, "短信验证码错误");
        }
        u.mobile = mobile;
        u.is_mobile_valid = true;
        return StubServer.Reply.ok("user_info", userInfo(u));
    }

    private String defaultPlatform() {
        JsonArray platforms = seed.getAsJsonArray("platforms");
        return platforms == null || platforms.size() == 0 ? "" : platforms.get(0).getAsJsonObject().get("platform_id").getAsString();
    }

    private JsonObject category(String id) {
        JsonArray categories = seed.getAsJsonArray("categories");
        if (categories != null) {
            for (JsonElement e : categories) {
                if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                    return e.getAsJsonObject().deepCopy();
                }
            }
        }
        return null;
    }

    private static boolean contains(JsonArray array, String id) {
        if (array != null) {
            for (JsonElement e : array) {
                if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isImage(String base64) {
        if (base64 == null || base64.trim().isEmpty()) {
            return false;
        }
        try {
            return Base64.getMimeDecoder().decode(base64.trim()).length > 0;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private StubServer.Reply file(String name) {
        byte[] data = files.get(name);
        return data == null ? StubServer.Reply.status(404, "no file " + name)
                : StubServer.Reply.bytes(name.endsWith(".png") ? "image/png" : "image/jpeg", data);
    }

    /** The bytes of a multipart file part, or null. */
    static byte[] filePart(StubServer.Request request, String name) {
        String type = request.header("Content-Type");
        if (type == null || !type.startsWith("multipart/form-data") || !type.contains("boundary=")) {
            return null;
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String text = new String(request.body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            if (headers.contains("name=\"" + name + "\"") && headers.contains("filename=")) {
                String content = part.substring(headerEnd + 4);
                if (content.endsWith("\r\n")) {
                    content = content.substring(0, content.length() - 2);
                }
                return content.getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    // Seven-segment digits: segments a b c d e f g as bits 0..6.
    private static final int[] DIGITS = {0x3f, 0x06, 0x5b, 0x4f, 0x66, 0x6d, 0x7d, 0x07, 0x7f, 0x6f};

    /** A PNG reading "a+b=", drawn without fonts. */
    static byte[] sumPicture(int a, int b) throws IOException {
        BufferedImage image = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
        fill(image, 0, 0, 120, 40, 0xFFFFFF);
        int ink = 0x1565C0;
        digit(image, 8, 6, a, ink);
        fill(image, 38, 18, 14, 3, ink); // +
        fill(image, 43, 13, 3, 13, ink);
        digit(image, 60, 6, b, ink);
        fill(image, 90, 14, 14, 3, ink); // =
        fill(image, 90, 22, 14, 3, ink);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void digit(BufferedImage image, int x, int y, int value, int rgb) {
        int s = DIGITS[value];
        int w = 16;
        int h = 14;
        if ((s & 1) != 0) fill(image, x, y, w, 3, rgb);
        if ((s & 2) != 0) fill(image, x + w - 3, y, 3, h, rgb);
        if ((s & 4) != 0) fill(image, x + w - 3, y + h, 3, h, rgb);
        if ((s & 8) != 0) fill(image, x, y + 2 * h - 3, w, 3, rgb);
        if ((s & 16) != 0) fill(image, x, y + h, 3, h, rgb);
        if ((s & 32) != 0) fill(image, x, y, 3, h, rgb);
        if ((s & 64) != 0) fill(image, x, y + h - 1, w, 3, rgb);
    }

    private static void fill(BufferedImage image, int x, int y, int w, int h, int rgb) {
        for (int i = x; i < x + w && i < image.getWidth(); i++) {
            for (int j = y; j < y + h && j < image.getHeight(); j++) {
                image.setRGB(i, j, rgb);
            }
        }
    }
}
