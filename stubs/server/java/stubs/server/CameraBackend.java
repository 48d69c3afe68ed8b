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
        /** Albums of the flash upload part: id, title, sub-albums (seps: id, name). */
        List<Album> albums = new ArrayList<>();
        Map<String, GiveAlbum> give = new LinkedHashMap<>();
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




    // ---------------------------------------------------------------- give-photo lists

    /** One photo an album still has to deliver: its camera handle, file name and EXIF time ("yyyy:MM:dd HH:mm:ss"). */
    static final class GivePhoto {
        int handleId;
        String name, time;
    }

    /** An album's give-photo task: photos delivered so far, the list still to deliver, or expired (errorCode 9001). */
    static final class GiveAlbum {
        int giveSum;
        boolean expired;
        List<GivePhoto> list = new ArrayList<>();
    }

    public static final int GIVE_EXPIRED = 9001;
    /** Names of the album's photos delivered: registered from give-photo (from 13) and confirmed. */
    public java.util.Set<String> givenNames(String albumId) {
        java.util.Set<String> names = new java.util.HashSet<>();
        for (Photo p : photos.values()) {
            if (p.sure && albumId.equals(p.actId) && "13".equals(p.from)) {
                names.add(com.google.gson.JsonParser.parseString(p.info).getAsJsonObject().get("name").getAsString());
            }
        }
        return names;
    }

    private void givePhotoRoutes() {
        // GET act<id>/type<t>/ signed {actId, type}: the album's photos still to deliver, with the camera's handles
        route("/rest/v3/app/give/handles/", call -> {
            String[] at = call.path.replaceAll(".*/act([^/]+)/type([^/]+)/$", "$1 $2").split(" ");
            return giveList(call, at[0], Map.of("actId", at[0], "type", at.length > 1 ? at[1] : ""), true);
        });
        // GET albumIdN<id>/ signed {albumIdN}: the same list for Wi-Fi mode, without handles
        route("/rest/v3/app/give/wifi/handles/", call -> {
            String id = call.path.replaceAll(".*/albumIdN([^/]+)/$", "$1");
            return giveList(call, id, Map.of("albumIdN", id), false);
        });
    }

    private StubServer.Response giveList(Call call, String albumId, Map<String, String> signed, boolean handles)
            throws java.text.ParseException {
        if (!call.signedWith(signed)) return fail(BAD_SIGNATURE, "签名错误");
        if (user(call.token) == null) return fail(NOT_LOGGED_IN, "未登录");
        GiveAlbum album = seed.give.get(albumId);
        if (album == null) return fail(404, "相册不存在");
        if (album.expired) return fail(GIVE_EXPIRED, "交片链接已过期");
        com.google.gson.JsonArray list = new com.google.gson.JsonArray();
        java.text.SimpleDateFormat exif = new java.text.SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
        int delivered = 0;
        java.util.Set<String> given = givenNames(albumId);
        for (GivePhoto p : album.list) {
            if (given.contains(p.name)) {
                delivered++;
                continue;
            }
            JsonObject o = new JsonObject();
            if (handles) o.addProperty("handleId", p.handleId);
            o.addProperty("timestamp", exif.parse(p.time).getTime());
            o.addProperty("name", p.name);
            list.add(o);
        }
        JsonObject data = new JsonObject();
        data.addProperty("giveSum", album.giveSum + delivered);
        data.addProperty("unGiveSum", list.size());
        data.add("list", list);
        JsonObject body = new JsonObject();
        body.addProperty("errorCode", 0);
        body.addProperty("msg", "成功");
        body.add("data", data);
        return StubServer.Response.json(body.toString());
    }

    // ================================================================ flash upload part
    // STS credentials, FLASH_UPLOAD, PHOTO_SURE_UPLOAD, the video upload, photo display, per-sub-album counts and
    // the flash state report. What each call brought is kept below for the tests and the start to read.

    /** A photo registered by FLASH_UPLOAD; {@code sure} once PHOTO_SURE_UPLOAD confirmed it. */
    public static final class Photo {
        public int id, display = 1;
        public String actId, sepId, width, height, info, from, type, uuid, md5Str, requestId, rotate, rocketMode;
        public boolean sure;
    }

    public static final class Album {
        public String id, title;
        public List<Sep> seps = new ArrayList<>();
    }

    public static final class Sep {
        public String id, name;
    }

    /** Photos by id, in the order they were registered. */
    public final Map<Integer, Photo> photos = new java.util.concurrent.ConcurrentSkipListMap<>();
    /** Videos confirmed through /rest/v3/pc/videos/upload/ (their form fields). */
    public final List<Map<String, String>> videos = new CopyOnWriteArrayList<>();
    /** Flash state reports (FLASH_CHECK_STATE form fields plus "user"), oldest first. */
    public final List<Map<String, String>> states = new CopyOnWriteArrayList<>();
    /** STS credentials handed out ("albumId/type"). */
    public final List<String> stsIssued = new CopyOnWriteArrayList<>();
    private final java.util.concurrent.atomic.AtomicInteger nextPhotoId = new java.util.concurrent.atomic.AtomicInteger(70001);

    /** The id the next FLASH_UPLOAD will be given. */
    public int nextPhotoId() {
        return nextPhotoId.get();
    }

    private StubServer.Response needUser(Call call, Map<String, ?> signed) {
        if (!call.signedWith(signed)) return fail(BAD_SIGNATURE, "签名错误");
        if (user(call.token) == null) return fail(NOT_LOGGED_IN, "未登录");
        return null;
    }

    private void stsRoutes() {
        // GET aId<albumId>/type<7|15>/ signed {albumId, type}: temporary object storage credentials for an hour
        route("/rest/v3/app/oss/auth/", call -> {
            String[] parts = call.path.substring("/rest/v3/app/oss/auth/".length()).split("/");
            if (parts.length < 2 || !parts[0].startsWith("aId") || !parts[1].startsWith("type")) return fail(1, "参数错误");
            Map<String, String> signed = new LinkedHashMap<>();
            signed.put("albumId", parts[0].substring(3));
            signed.put("type", parts[1].substring(4));
            StubServer.Response refused = needUser(call, signed);
            if (refused != null) return refused;
            java.text.SimpleDateFormat iso = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", java.util.Locale.US);
            iso.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
            Map<String, String> obj = new LinkedHashMap<>();
            obj.put("accessKeyId", "STS." + user(call.token).id + "." + signed.get("albumId"));
            obj.put("accessKeySecret", md5(call.token + call.timestamp));
            obj.put("token", md5(call.signature + call.token));
            obj.put("expiration", iso.format(new java.util.Date(System.currentTimeMillis() + 3600_000L)));
            stsIssued.add(signed.get("albumId") + "/" + signed.get("type"));
            return ok(obj);
        });
    }

    private void flashUploadRoutes() {
        // POST {actId, sepId, width, height, info, from, type, uuid}: registers a photo, answers its id
        route("/rest/v3/app/flash/upload/", call -> {
            Map<String, String> f = call.formOf("actId", "sepId", "width", "height", "info", "from", "type", "uuid");
            StubServer.Response refused = needUser(call, f);
            if (refused != null) return refused;
            Photo p = new Photo();
            p.id = nextPhotoId.getAndIncrement();
            p.actId = f.get("actId");
            p.sepId = f.get("sepId");
            p.width = f.get("width");
            p.height = f.get("height");
            p.info = f.get("info");
            p.from = f.get("from");
            p.type = f.get("type");
            p.uuid = f.get("uuid");
            photos.put(p.id, p);
            Map<String, Object> obj = new LinkedHashMap<>();
            obj.put("id", p.id);
            obj.put("display", p.display);
            return ok(obj);
        });
        // POST {info:[{id, deleted}], wmk, rotate, type, requestId, md5Str, rocketMode}: confirms the photos
        route("/rest/v3/app/photo/sure/", call -> {
            Map<String, String> f = call.formOf("info", "wmk", "rotate", "type", "requestId", "md5Str", "rocketMode");
            StubServer.Response refused = needUser(call, f);
            if (refused != null) return refused;
            com.google.gson.JsonArray list = com.google.gson.JsonParser.parseString(f.get("info")).getAsJsonArray();
            for (com.google.gson.JsonElement e : list) {
                Photo p = photos.get(e.getAsJsonObject().get("id").getAsInt());
                if (p == null) return fail(4, "照片不存在");
                p.sure = e.getAsJsonObject().get("deleted").getAsInt() == 0;
                p.md5Str = f.get("md5Str");
                p.requestId = f.get("requestId");
                p.rotate = f.get("rotate");
                p.rocketMode = f.get("rocketMode");
            }
            return ok(new LinkedHashMap<>());
        });
        // POST {albumIdN, type, url, coverUpload, title, width, height, uuid, u}: registers an uploaded video
        route("/rest/v3/pc/videos/upload/", call -> {
            Map<String, String> f = call.formOf("albumIdN", "type", "url", "coverUpload", "title", "width", "height", "uuid", "u");
            StubServer.Response refused = needUser(call, f);
            if (refused != null) return refused;
            videos.add(f);
            Map<String, Object> obj = new LinkedHashMap<>();
            obj.put("id", videos.size());
            return ok(obj);
        });
    }

    private void photoRoutes() {
        // POST {photoId, display}: 1 shows, 0 hides a photo; 8 when it already is so
        route("/rest/v3/app/photo/display/", call -> {
            Map<String, String> f = call.formOf("photoId", "display");
            StubServer.Response refused = needUser(call, f);
            if (refused != null) return refused;
            Photo p = photos.get(Integer.valueOf(f.get("photoId")));
            if (p == null) return fail(4, "照片不存在");
            int display = Integer.parseInt(f.get("display"));
            if (p.display == display) return fail(8, display == 1 ? "照片已显示" : "照片已隐藏");
            p.display = display;
            return ok(new LinkedHashMap<>());
        });
        // GET albumIdN<a>/ signed {albumIdN}: the album's title and each sub-album's count of confirmed photos
        route("/rest/v3/app/flash/sep/count/", call -> {
            String a = call.path.substring("/rest/v3/app/flash/sep/count/albumIdN".length()).replace("/", "");
            Map<String, String> signed = new LinkedHashMap<>();
            signed.put("albumIdN", a);
            StubServer.Response refused = needUser(call, signed);
            if (refused != null) return refused;
            Album album = album(a);
            if (album == null) return fail(3, "相册不存在");
            JsonObject alb = new JsonObject();
            alb.addProperty("id", Integer.valueOf(album.id));
            alb.addProperty("title", album.title);
            com.google.gson.JsonArray seps = new com.google.gson.JsonArray();
            for (Sep s : album.seps) {
                int count = 0;
                for (Photo p : photos.values()) if (p.sure && a.equals(p.actId) && s.id.equals(p.sepId)) count++;
                JsonObject o = new JsonObject();
                o.addProperty("id", Integer.valueOf(s.id));
                o.addProperty("name", s.name);
                o.addProperty("count", count);
                seps.add(o);
            }
            alb.add("seps", seps);
            JsonObject body = new JsonObject();
            body.addProperty("errorCode", 0);
            body.addProperty("msg", "成功");
            JsonObject data = new JsonObject();
            data.add("album", alb);
            body.add("data", data);
            return StubServer.Response.json(body.toString());
        });
        // POST {uploadingCount, uploadFailCount, uploadState, albumIdN, sepId}: the app's flash state, kept
        route("/rest/v3/app/flash/state/", call -> {
            Map<String, String> f = call.formOf("uploadingCount", "uploadFailCount", "uploadState", "albumIdN", "sepId");
            StubServer.Response refused = needUser(call, f);
            if (refused != null) return refused;
            Map<String, String> kept = new LinkedHashMap<>(f);
            kept.put("user", String.valueOf(user(call.token).id));
            states.add(kept);
            return ok(new LinkedHashMap<>());
        });
    }

    public Album album(String id) {
        for (Album a : seed.albums) if (a.id.equals(id)) return a;
        return null;
    }
}
