package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the camera-upload app's backend (a server that can't be had here), on the hosts of seed/camera.json.
 * Every path the app calls ends in the signature segment that SignUtil appends:
 * {@code base + path + "v3-<timestamp>-<token>-<version>-<md5>"}, where md5 is the lowercase MD5 of "/v1/v2/..."
 * over the signed values sorted by key, with token, timestamp, from ("android") and version among them. Each
 * route names the values it was signed with (from the form or from the path) and a bad signature is refused
 * with errorCode {@link #BAD_SIGNATURE}; routes that need a user refuse an unknown token with errorCode 2.
 * Answers are {errorCode, msg, enMsg, data:{obj}}. Users and their tokens come from the seed.
 *
 * Routes are registered in sections, one method each: app (update check), and the sections the other parts of
 * the app add (OSS STS credentials, flash upload and confirm, photo display, counts and state, give-photo lists).
 */
public final class CameraBackend implements StubServer.Handler {

    public static final int BAD_SIGNATURE = 9;
    public static final int NOT_LOGGED_IN = 2;
    public static final String FROM = "android";

    static final class Seed {
        List<String> hosts = new ArrayList<>();
        List<User> users = new ArrayList<>();
        JsonObject app;
    }

    public static final class User {
        public int id, grpId, pgId;
        public String name, token;
    }

    /** One signed call: the path without its signature segment, the segment's parts, the form fields. */
    public static final class Call {
        public final StubServer.Request request;
        public final String path, timestamp, token, version, signature;
        public final Map<String, String> form;

        Call(StubServer.Request request, String path, String[] sig) {
            this.request = request;
            this.path = path;
            this.timestamp = sig[0];
            this.token = sig[1];
            this.version = sig[2];
            this.signature = sig[3];
            this.form = request.form();
        }

        /** True when the URL was signed with exactly these values (plus token, timestamp, from, version). */
        public boolean signedWith(Map<String, ?> values) {
            TreeMap<String, Object> all = new TreeMap<>(values);
            all.put("token", token);
            all.put("timestamp", timestamp);
            all.put("from", FROM);
            all.put("version", version);
            StringBuilder sb = new StringBuilder();
            for (Object v : all.values()) sb.append('/').append(v);
            return md5(sb.toString()).equals(signature);
        }

        /** The form fields of these names (a missing one as "null", as the app signs a null). */
        public Map<String, String> formOf(String... keys) {
            Map<String, String> m = new LinkedHashMap<>();
            for (String k : keys) m.put(k, String.valueOf(form.get(k)));
            return m;
        }
    }

    /** A route's work: the answer for a call whose path starts with its prefix. */
    public interface Route {
        StubServer.Response answer(Call call) throws Exception;
    }

    private final Seed seed;
    private final Map<String, Route> routes = new LinkedHashMap<>();
    /** Signed calls answered, in order ("METHOD path version"). */
    public final List<String> calls = new CopyOnWriteArrayList<>();

    public CameraBackend() throws Exception {
        try (InputStreamReader r = new InputStreamReader(
                CameraBackend.class.getResourceAsStream("/seed/camera.json"), StandardCharsets.UTF_8)) {
            seed = new Gson().fromJson(r, Seed.class);
        }
        appRoutes();
        stsRoutes();
        flashUploadRoutes();
        photoRoutes();
        givePhotoRoutes();
    }

    @Override
    public StubServer.Response handle(StubServer.Request request) throws Exception {
        if (!seed.hosts.contains(request.host)) return null;
        String p = request.path;
        int cut = p.lastIndexOf("v3-");
        if (cut < 0) return null;
        // timestamp, token, version, md5: the token is "null" when the app has none
        String[] sig = p.substring(cut + 3).split("-", 4);
        if (sig.length != 4) return fail(BAD_SIGNATURE, "签名错误");
        String path = p.substring(0, cut);
        for (Map.Entry<String, Route> e : routes.entrySet()) {
            if (path.startsWith(e.getKey())) {
                Call call = new Call(request, path, sig);
                calls.add(request.method + " " + path + " " + call.version);
                return e.getValue().answer(call);
            }
        }
        return null;
    }

    /** Registers a route for paths starting with prefix (longer prefixes first when they share a start). */
    public void route(String prefix, Route route) {
        routes.put(prefix, route);
    }

    /** The user of this token, or null. */
    public User user(String token) {
        for (User u : seed.users) if (u.token.equals(token)) return u;
        return null;
    }

    public List<User> users() {
        return seed.users;
    }

    /** Sets one field of the app version the update check answers (a JSON value, e.g. "\"1.1.0\"" or "3"). */
    public void setAppField(String key, String jsonValue) {
        seed.app.add(key, com.google.gson.JsonParser.parseString(jsonValue));
    }

    // ---------------------------------------------------------------- answers

    public static StubServer.Response ok(Object obj) {
        JsonObject body = new JsonObject();
        body.addProperty("errorCode", 0);
        body.addProperty("msg", "成功");
        body.addProperty("enMsg", "success");
        JsonObject data = new JsonObject();
        data.add("obj", new Gson().toJsonTree(obj));
        body.add("data", data);
        return StubServer.Response.json(body.toString());
    }

    public static StubServer.Response fail(int errorCode, String msg) {
        JsonObject body = new JsonObject();
        body.addProperty("errorCode", errorCode);
        body.addProperty("msg", msg);
        body.addProperty("enMsg", msg);
        return StubServer.Response.json(body.toString());
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- app: update check

    private void appRoutes() {
        // POST {type}: the newest version of the app, for any client (no login needed)
        route("/rest/v3/app/update/", call -> {
            if (!call.signedWith(call.formOf("type"))) return fail(BAD_SIGNATURE, "签名错误");
            return ok(seed.app);
        });
    }

    // ---------------------------------------------------------------- OSS STS credentials

    private void stsRoutes() {
    }

    // ---------------------------------------------------------------- flash upload and confirm

    private void flashUploadRoutes() {
    }

    // ---------------------------------------------------------------- photo display, counts, check state

    private void photoRoutes() {
    }

    // ---------------------------------------------------------------- give-photo lists

    private void givePhotoRoutes() {
    }
}
