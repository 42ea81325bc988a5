/*
 * Part of the server stand-in: the app's start — sync_config (a token for the device, tied to the
 * user that login_name names, and the newest build on offer), the ad lists and the ad click count.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AppModule implements StubServer.Module {

    /** Token id by device id; the last sync of a device hands out a new one. */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** Clicks counted by ad id. */
    public final Map<String, Integer> adClicks = new ConcurrentHashMap<>();
    /** Number of sync_config calls, by device id. */
    public final Map<String, Integer> syncs = new ConcurrentHashMap<>();
    /** Lifetime (s) of the tokens handed out, the build on offer (or null) and the ads: from data/app.json. */
    public volatile long tokenExpires;
    public volatile JsonObject newVersion;
    public volatile JsonArray ads;

    private static AppModule current;

    /** The module that the running server uses now. */
    public static AppModule current() {
        return current;
    }

    @Override
    public void register(StubServer server) {
        current = this;
        tokens.clear();
        adClicks.clear();
        syncs.clear();
        JsonObject seed = server.seed("app");
        tokenExpires = seed.get("token_expires").getAsLong();
        newVersion = seed.get("new_version").isJsonObject() ? seed.getAsJsonObject("new_version") : null;
        ads = Json.copy(seed.getAsJsonArray("ads"));
        JsonArray categoryAds = Json.copy(seed.getAsJsonArray("course_category_ads"));

        server.on("POST", "api.service.example/app/sync_config", request -> {
            String device = request.get("did");
            String token = UUID.randomUUID().toString();
            tokens.put(device, token);
            syncs.merge(device, 1, Integer::sum);
            // the signed-in user stays known by the new token, as after a sign-in
            AccountModule accounts = AccountModule.current();
            AccountModule.User user = accounts == null ? null : accounts.user(request.get("login_name"));
            if (user != null) {
                accounts.tokenUsers.put(token, user.id);
            }
            JsonObject version = newVersion == null ? null : newVersion.deepCopy();
            if (version != null && version.has("download_url")) {
                version.addProperty("download_url", server.url(version.get("download_url").getAsString()));
            }
            return StubServer.Reply.ok(
                    "token", Json.object("id", token, "expires", tokenExpires),
                    "new_version", version);
        });
        // the build that new_version offers, as a file to download
        server.on("GET", "res.example/app/{file}", request ->
                StubServer.Reply.bytes("application/vnd.android.package-archive", ("build " + request.get("file")).getBytes()));

        // images that the data names relative to res.example (see Network.resUrl): a plain square
        server.on("GET", "res.example/img/{file}", request -> StubServer.Reply.bytes("image/png", Images.square(request.get("file"))));
        server.on("GET", "api.example/ad/ads", request -> StubServer.Reply.ok("list", ads));
        server.on("GET", "api.example/ad/course_category_ads", request -> StubServer.Reply.ok("list", categoryAds));
        // location: the slot, then "|" and the question bank's category (which the seeded ads don't narrow)
        server.on("GET", "api.example/ad/questionBankAds", request -> {
            JsonArray found = new JsonArray();
            String location = request.get("location").split("\\|")[0];
            for (JsonElement ad : ads) {
                if (location.isEmpty() || location.equals(ad.getAsJsonObject().get("location").getAsString())) {
                    found.add(ad);
                }
            }
            return StubServer.Reply.ok("data", found);
        });
        server.on("POST", "api.example/ad/count", request -> {
            String id = request.get("adsId");
            for (JsonArray list : new JsonArray[]{ads, categoryAds}) {
                for (JsonElement ad : list) {
                    if (ad.getAsJsonObject().get("id").getAsString().equals(id)) {
                        adClicks.merge(id, 1, Integer::sum);
                        return StubServer.Reply.ok();
                    }
                }
            }
            return StubServer.Reply.fail(1, "no ad " + id);
        });
    }
}
