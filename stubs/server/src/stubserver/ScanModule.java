/*
 * Part of the server stand-in: logging in on a computer by scanning its QR code with the app. The
 * computer's login page asks for a code (api.example/qr/new) and shows it; the code holds
 * https://api.example/qr/code?uuid=... The app checks the scanned code
 * (user/updateScanTokenInfo), then confirms it with a face image (user/updateTokenInfo); the other
 * flow (ScanLoginActivity) reports the scan and then the login through the code's login address
 * (api.example/qr/login?uuid=...&step=scan|login). The login page polls qr/state. Codes expire.
 */
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class ScanModule implements StubServer.Module {

    private static final String API = "api.example/";
    /** How long a code can be scanned, in ms. */
    public static final long EXPIRES = 5 * 60 * 1000;

    public static final String NEW = "new";
    public static final String SCANNED = "scanned";
    public static final String CONFIRMED = "confirmed";

    /** One QR code shown by a login page, and what the app did with it. */
    public static final class ScanToken {
        public String uuid;
        public long createdAt;
        public String state = NEW;
        /** the app token (request header "token") that scanned it */
        public String appToken;
        /** the user that confirmed the login (ScanLoginActivity's login_name, or the user signed in on the app token) */
        public String loginName;
        /** length of the face image that confirmed it */
        public int faceImageLength;
    }

    public final Map<String, ScanToken> tokens = new LinkedHashMap<>();

    private static ScanModule current;

    /** The module that the running server uses now. */
    public static ScanModule current() {
        return current;
    }

    @Override
    public void register(StubServer server) {
        current = this;
        synchronized (tokens) {
            tokens.clear();
        }

        // the computer's login page
        server.on("GET", API + "qr/new", request -> {
            ScanToken token = newToken();
            return StubServer.Reply.ok("uuid", token.uuid,
                    "qr", "https://api.example/qr/code?uuid=" + token.uuid,
                    "login_url", "https://api.example/qr/login?uuid=" + token.uuid);
        });
        server.on("GET", API + "qr/state", request -> {
            ScanToken token = find(request.get("uuid"));
            if (token == null) {
                return StubServer.Reply.fail(1, "二维码无效");
            }
            return StubServer.Reply.ok("state", expired(token) && !token.state.equals(CONFIRMED) ? "expired" : token.state,
                    "login_name", token.loginName);
        });
        // the code's address opened by anything else than the app
        server.on("GET", API + "qr/code", request -> StubServer.Reply.html(
                "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>扫码登录</title></head><body><p>请使用App扫一扫登录</p></body></html>"));

        // ScanVerifyActivity: the code is checked ...
        server.on("POST", API + "user/updateScanTokenInfo", request -> {
            synchronized (tokens) {
                ScanToken token = find(request.get("t"));
                StubServer.Reply refused = refuse(token);
                if (refused != null) {
                    return refused;
                }
                token.state = SCANNED;
                token.appToken = request.header("token");
                return StubServer.Reply.ok();
            }
        });
        // ... then confirmed by the face check
        server.on("POST", API + "user/updateTokenInfo", request -> {
            synchronized (tokens) {
                ScanToken token = find(request.get("t"));
                StubServer.Reply refused = refuse(token);
                if (refused != null) {
                    return refused;
                }
                if (!token.state.equals(SCANNED)) {
                    return StubServer.Reply.fail(4, "请先扫码");
                }
                if (request.get("faceImage").isEmpty()) {
                    return StubServer.Reply.fail(5, "人脸图片为空");
                }
                token.state = CONFIRMED;
                token.faceImageLength = request.get("faceImage").length();
                if (token.appToken == null) {
                    token.appToken = request.header("token");
                }
                AccountModule account = AccountModule.current();
                AccountModule.User user = account == null ? null : account.userOf(request);
                token.loginName = user == null ? null : user.login_name;
                return StubServer.Reply.ok();
            }
        });

        // ScanLoginActivity: step=scan, then step=login with the user's login name
        server.on("GET", API + "qr/login", request -> {
            synchronized (tokens) {
                ScanToken token = find(request.get("uuid"));
                StubServer.Reply refused = refuse(token);
                if (refused != null) {
                    return refused;
                }
                if (request.get("step").equals("scan")) {
                    token.state = SCANNED;
                    token.appToken = request.header("token");
                    return StubServer.Reply.ok();
                }
                if (request.get("step").equals("login")) {
                    if (!token.state.equals(SCANNED)) {
                        return StubServer.Reply.fail(4, "请先扫码");
                    }
                    if (request.get("login_name").isEmpty()) {
                        return StubServer.Reply.fail(5, "请先登录");
                    }
                    token.state = CONFIRMED;
                    token.loginName = request.get("login_name");
                    return StubServer.Reply.ok();
                }
                return StubServer.Reply.fail(6, "未知步骤");
            }
        });
    }

    /** A new code, as the login page gets it. */
    public ScanToken newToken() {
        ScanToken token = new ScanToken();
        token.uuid = UUID.randomUUID().toString().replace("-", "");
        token.createdAt = System.currentTimeMillis();
        synchronized (tokens) {
            tokens.put(token.uuid, token);
        }
        return token;
    }

    public ScanToken find(String uuid) {
        synchronized (tokens) {
            return tokens.get(uuid);
        }
    }

    private static boolean expired(ScanToken token) {
        return System.currentTimeMillis() - token.createdAt > EXPIRES;
    }

    private static StubServer.Reply refuse(ScanToken token) {
        if (token == null) {
            return StubServer.Reply.fail(1, "二维码无效");
        }
        if (token.state.equals(CONFIRMED)) {
            return StubServer.Reply.fail(3, "二维码已使用");
        }
        if (expired(token)) {
            return StubServer.Reply.fail(2, "二维码已过期");
        }
        return null;
    }
}
