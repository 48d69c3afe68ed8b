/*
 * Builds its data once in the constructor: the seed JSON, then numbered photo lists per sub-album
 * (sepId*1000+i) and per work (workId*100+i, also appended to the hot list), then the likes, then
 * both route sections, which also load seed/legacyB.json. handle tries the registered routes in
 * order, keeping those with the request's method. For a signed route it strips the last three
 * segments, matches the rest against the template's pattern, checks the signature and resolves a
 * non-empty, non-"null" token, answering 2 when that token is unknown. The action runs under the
 * object's lock, so likes, follows, comments, stars, orders and new users change one call at a
 * time. Its result is wrapped with errorCode 0, while a Refused gives its code instead. Paths
 * outside /rest/ go to legacyPathB.
 */
package stubs.server;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the legacy native app's JSON backend (a server that can't be had here). Answers the /rest/ paths
 * the app calls on any of its hosts, from the seed data in seed/legacy.json: activity albums with sub-albums,
 * photographers and photos, hot photos of works, users with tokens issued at login, likes, follows and comments
 * that are stored and counted. Signed paths end in /{timestamp}/{token}/{signature}; the signature is checked
 * as the app's SignPassUtil builds it (MD5 of "/" + the signed values in parameter-name order + "/" + timestamp
 * + "/" + token) and a bad one is refused. Answers are {"errorCode":"0","data":...} or an error code alone.
 *
 * Routes: section A (activities, search, albums, hot photos, likes, follows, comments, login store) and section
 * B (photographer pages, services, works, partner albums, register/QQ login, user centre, orders, update) each
 * register in their own method.
 */
public final class LegacyBackend implements StubServer.Handler {

    /** errorCode for a URL whose signature does not match. */
    public static final String BAD_SIGNATURE = "9";

    // ---------------------------------------------------------------- seed and store

    static final class Seed {
        List<User> users = new ArrayList<>();
        List<Pg> pgs = new ArrayList<>();
        List<Act> acts = new ArrayList<>();
        List<Work> works = new ArrayList<>();
        /** content id → ids of users who liked it before the run */
        Map<Integer, List<Integer>> likes = new LinkedHashMap<>();
    }

    static final class User {
        int id, proId, type;
        String phone, password, nick;
        /** MD5 of the password of a user registered in the run (section B) */
        String pwdMd5;
    }

    static final class Pg {
        int id, type;
        String name, sub, dsc;
    }

    static final class Act {
        int id;
        String title, coverUrl, adate, city, pwd;
        List<Sep> seps = new ArrayList<>();
    }

    static final class Sep {
        int sepId, photos;
        String sepName;
        List<Integer> pgs = new ArrayList<>();
    }

    static final class Work {
        int id, pgId, contents;
        String name, tags;
    }

    /** One photo (of a work or of a sub-album): likes and comments hang on its id. */
    static final class Photo {
        int id, width, height, pgId, workId;
        String url;
    }

    static final class Comment {
        int id, contentId, cmterId, type;
        String cmt, date;
    }

    final Seed seed;
    final Map<String, User> tokens = new ConcurrentHashMap<>();
    /** Photos of each sub-album and of each work, in order. */
    final Map<Integer, List<Photo>> sepPhotos = new LinkedHashMap<>();
    final Map<Integer, List<Photo>> workPhotos = new LinkedHashMap<>();
    /** Hot list: photos of all works, in seed order. */
    final List<Photo> hot = new ArrayList<>();
    /** content id → ids of users who like it; photographer id → ids of followers. */
    final Map<Integer, Set<Integer>> likes = new ConcurrentHashMap<>();
    final Map<Integer, Set<Integer>> follows = new ConcurrentHashMap<>();
    final List<Comment> comments = new ArrayList<>();
    private int nextCommentId = 1;

    public LegacyBackend() throws Exception {
        try (InputStreamReader in = new InputStreamReader(
                LegacyBackend.class.getResourceAsStream("/seed/legacy.json"), StandardCharsets.UTF_8)) {
            seed = new Gson().fromJson(in, Seed.class);
        }
        for (Act a : seed.acts) {
            for (Sep s : a.seps) {
                List<Photo> list = new ArrayList<>();
                for (int i = 1; i <= s.photos; i++) {
                    list.add(photo(s.sepId * 1000 + i, "http://img.photo-cloud.example/act/" + a.id + "/" + s.sepId + "/" + i + ".jpg",
                            i, s.pgs.isEmpty() ? 0 : s.pgs.get(i % s.pgs.size()), 0));
                }
                sepPhotos.put(s.sepId, list);
            }
        }
        for (Work w : seed.works) {
            List<Photo> list = new ArrayList<>();
            for (int i = 1; i <= w.contents; i++) {
                list.add(photo(w.id * 100 + i, "http://img.photoapp.example/work/" + w.id + "/" + i + ".jpg", i, w.pgId, w.id));
            }
            workPhotos.put(w.id, list);
            hot.addAll(list);
        }
        seed.likes.forEach((id, users) -> likes.put(id, new LinkedHashSet<>(users)));
        routesA();
        routesB();
    }

    private static Photo photo(int id, String url, int i, int pgId, int workId) {
        Photo p = new Photo();
        p.id = id;
        p.url = url;
        p.width = i % 3 == 0 ? 600 : 800;
        p.height = i % 3 == 0 ? 800 : 600;
        p.pgId = pgId;
        p.workId = workId;
        return p;
    }

    // ---------------------------------------------------------------- routing and signature

    /** What one call carries: the path parameters by name, the user of the token (or null), the request. */
    public static final class Call {
        public final Map<String, String> p;
        public final User user;
        public final StubServer.Request req;

        Call(Map<String, String> p, User user, StubServer.Request req) {
            this.p = p;
            this.user = user;
            this.req = req;
        }

        public int i(String name) {
            return Integer.parseInt(p.get(name));
        }

        /** The signed-in user, or the "login expired" answer. */
        public User needUser() throws Refused {
            if (user == null) throw new Refused("5");
            return user;
        }
    }

    /** An error answer: {"errorCode":code}. */
    public static final class Refused extends Exception {
        final String code;

        public Refused(String code) {
            super(code, null, false, false);
            this.code = code;
        }
    }

    interface Action {
        Object run(Call c) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final List<String> names = new ArrayList<>();
        final boolean signed;
        final Action action;

        Route(String method, String template, boolean signed, Action action) {
            this.method = method;
            this.signed = signed;
            this.action = action;
            Matcher m = Pattern.compile("\\{(\\w+)}").matcher(template);
            StringBuilder re = new StringBuilder();
            int last = 0;
            while (m.find()) {
                re.append(Pattern.quote(template.substring(last, m.start()))).append("([^/]*)");
                names.add(m.group(1));
                last = m.end();
            }
            re.append(Pattern.quote(template.substring(last)));
            this.pattern = Pattern.compile(re.toString());
        }
    }

    private final List<Route> routes = new ArrayList<>();

    /** A path whose last three segments are timestamp, token and signature over the {named} values. */
    void signed(String method, String template, Action action) {
        routes.add(new Route(method, template, true, action));
    }

    /** A path without signature. */
    void plain(String method, String template, Action action) {
        routes.add(new Route(method, template, false, action));
    }

    /** The signature SignPassUtil makes: values in parameter-name order, then timestamp and token. */
    public static String sign(Map<String, String> params, String timestamp, String token) {
        StringBuilder s = new StringBuilder();
        for (String v : new TreeMap<>(params).values()) s.append('/').append(v);
        s.append('/').append(timestamp).append('/').append(token);
        return md5(s.toString());
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public StubServer.Response handle(StubServer.Request req) throws Exception {
        if (req.host == null || req.path == null) return null;
        if (!req.path.startsWith("/rest/")) return legacyPathB(req);
        String[] seg = req.path.split("/", -1);
        for (Route r : routes) {
            if (!r.method.equals(req.method)) continue;
            int n = r.signed ? seg.length - 3 : seg.length;
            if (n < 2) continue;
            StringBuilder path = new StringBuilder();
            for (int i = 1; i < n; i++) path.append('/').append(StubServer.Request.decode(seg[i]));
            Matcher m = r.pattern.matcher(path);
            if (!m.matches()) continue;
            Map<String, String> p = new LinkedHashMap<>();
            for (int g = 0; g < r.names.size(); g++) p.put(r.names.get(g), m.group(g + 1));
            User user = null;
            if (r.signed) {
                String ts = seg[n], token = seg[n + 1], sig = seg[n + 2];
                if (!sign(p, ts, token).equals(sig)) return error(BAD_SIGNATURE);
                if (!"null".equals(token) && !token.isEmpty()) {
                    user = tokens.get(token);
                    if (user == null) return error("2");
                }
            }
            try {
                Object data;
                synchronized (this) {
                    data = r.action.run(new Call(p, user, req));
                }
                Map<String, Object> body = new LinkedHashMap<>();
                body.put("errorCode", "0");
                if (data != null) body.put("data", data);
                return StubServer.Response.json(new Gson().toJson(body));
            } catch (Refused e) {
                return error(e.code);
            }
        }
        return null;
    }

    private static StubServer.Response error(String code) {
        return StubServer.Response.json("{\"errorCode\":\"" + code + "\"}");
    }

    // ---------------------------------------------------------------- helpers for both sections

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static <T> List<T> page(List<T> all, int pag, int cnt) {
        int from = Math.max(0, (pag - 1) * cnt);
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + cnt)));
    }

    User userById(int id) {
        for (User u : seed.users) if (u.id == id) return u;
        return null;
    }

    Pg pg(int id) {
        for (Pg g : seed.pgs) if (g.id == id) return g;
        return null;
    }

    Act act(int id) throws Refused {
        for (Act a : seed.acts) if (a.id == id) return a;
        throw new Refused("404");
    }

    static String face(int pgId) {
        return "http://pub.photoapp.example/face/PG" + pgId + "/latest.jpg";
    }

    public int likeCount(int contentId) {
        Set<Integer> s = likes.get(contentId);
        return s == null ? 0 : s.size();
    }

    boolean likedBy(int contentId, User u) {
        return u != null && likes.getOrDefault(contentId, Set.of()).contains(u.id);
    }

    boolean follows(int pgId, User u) {
        return u != null && follows.getOrDefault(pgId, Set.of()).contains(u.id);
    }

    public int commentCount(int contentId) {
        int n = 0;
        for (Comment c : comments) if (c.contentId == contentId) n++;
        return n;
    }

    /** Issues a new token for the user (login). */
    String issueToken(User u) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, u);
        return t;
    }

    /** Token store lookup for tests and section B. */
    public User userOfToken(String token) {
        return tokens.get(token);
    }

    // ================================================================ section A (legacyA)

    private void routesA() {
        // activity albums: list, search
        signed("GET", "/rest/act/list/cnt{cnt}/pag{pag}/w{width}", c -> obj("list", acts(seed.acts, c)));
        signed("GET", "/rest/act/search/cnt{cnt}/pag{pag}/key{keyword}/w{width}", c -> {
            List<Act> found = new ArrayList<>();
            for (Act a : seed.acts) {
                if (!c.p.get("keyword").isEmpty() && (a.title.contains(c.p.get("keyword")) || a.city.contains(c.p.get("keyword")))) {
                    found.add(a);
                }
            }
            return obj("list", acts(found, c));
        });
        // one album: sub-albums, photographers, photos (a wrong password is refused with 1700)
        signed("GET", "/rest/act{actId}/sep/pwd{pwd}", c -> {
            Act a = openAct(c.i("actId"), c.p.get("pwd"));
            List<Object> list = new ArrayList<>();
            for (Sep s : a.seps) list.add(obj("sepId", s.sepId, "sepName", s.sepName));
            return obj("list", list);
        });
        signed("GET", "/rest/sep{sepId}/pgs", c -> {
            List<Object> list = new ArrayList<>();
            for (Act a : seed.acts) {
                for (Sep s : a.seps) {
                    if (s.sepId != c.i("sepId")) continue;
                    for (int id : s.pgs) {
                        Pg g = pg(id);
                        list.add(obj("id", g.id, "name", g.name, "url", face(g.id), "type", g.type));
                    }
                }
            }
            return obj("data", list);
        });
        signed("GET", "/rest/act{actId}/sep{sepId}/photos/cnt{cnt}/pag{pag}/pwd{password}/w{width}", c -> {
            openAct(c.i("actId"), c.p.get("password"));
            List<Object> list = new ArrayList<>();
            for (Photo p : page(sepPhotos.getOrDefault(c.i("sepId"), List.of()), c.i("pag"), c.i("cnt"))) {
                list.add(obj("id", p.id, "url", p.url, "width", p.width, "height", p.height, "likeTimes", likeCount(p.id),
                        "cmtTimes", commentCount(p.id), "pgId", p.pgId, "isLike", likedBy(p.id, c.user)));
            }
            return obj("list", list);
        });
        // hot photos of works
        signed("GET", "/rest/work/hot/pag{pag}/cnt{cnt}", c -> {
            List<Object> list = new ArrayList<>();
            for (Photo p : page(hot, c.i("pag"), c.i("cnt"))) {
                Pg g = pg(p.pgId);
                Work w = work(p.workId);
                list.add(obj("id", p.id, "url", p.url, "width", p.width, "height", p.height, "pgId", p.pgId,
                        "nick", g.name, "isLike", likedBy(p.id, c.user) ? 1 : 0, "workId", w.id, "workName", w.name,
                        "pgFace", face(p.pgId), "cmt", commentCount(p.id), "workNum", w.contents,
                        "pgFollowed", follows(p.pgId, c.user), "like", likeCount(p.id), "sub", g.sub));
            }
            return obj("list", list);
        });
        // like (1601 when liked already), follow
        signed("GET", "/rest/work/content{id}/like{like}", c -> {
            User u = c.needUser();
            Set<Integer> s = likes.computeIfAbsent(c.i("id"), k -> new LinkedHashSet<>());
            if ("1".equals(c.p.get("like"))) {
                if (!s.add(u.id)) throw new Refused("1601");
            } else {
                s.remove(u.id);
            }
            return null;
        });
        signed("GET", "/rest/pg{pg}/follow{follow}", c -> {
            User u = c.needUser();
            if (pg(c.i("pg")) == null) throw new Refused("404");
            Set<Integer> s = follows.computeIfAbsent(c.i("pg"), k -> new LinkedHashSet<>());
            if ("1".equals(c.p.get("follow"))) s.add(u.id);
            else s.remove(u.id);
            return null;
        });
        // comments: list, add (type 0 comment, 1 reply), delete (own comments only)
        signed("GET", "/rest/cmtc/pag{pag}/cnt{cnt}/contentId{contentId}", c -> {
            List<Object> all = new ArrayList<>();
            for (Comment m : comments) {
                if (m.contentId == c.i("contentId")) all.add(comment(m));
            }
            return obj("list", page(all, c.i("pag"), c.i("cnt")));
        });
        signed("GET", "/rest/cmt/addc/cmterId{cmterId}/type{type}/contentId{contentId}/cmt{cmt}", c -> {
            User u = c.needUser();
            if (c.p.get("cmt").trim().isEmpty()) throw new Refused("1500");
            Comment m = new Comment();
            m.id = nextCommentId++;
            m.contentId = c.i("contentId");
            m.cmterId = u.id;
            m.type = c.i("type");
            m.cmt = c.p.get("cmt");
            m.date = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
            comments.add(m);
            return obj("obj", comment(m));
        });
        signed("GET", "/rest/cmt/delc/ccmtId{ccmtId}/contentId{contentId}", c -> {
            User u = c.needUser();
            for (Comment m : comments) {
                if (m.id == c.i("ccmtId") && m.contentId == c.i("contentId")) {
                    if (m.cmterId != u.id) throw new Refused("1501");
                    comments.remove(m);
                    return null;
                }
            }
            throw new Refused("404");
        });
        // login: issues a token (1000 no phone, 1001 no password, 1002 unknown phone, 1003 wrong password)
        plain("GET", "/rest/login/{phone}/{pwd}", c -> {
            if (c.p.get("phone").isEmpty()) throw new Refused("1000");
            if (c.p.get("pwd").isEmpty()) throw new Refused("1001");
            for (User u : seed.users) {
                if (!u.phone.equals(c.p.get("phone"))) continue;
                if (!(u.pwdMd5 != null ? u.pwdMd5 : md5(u.password)).equals(c.p.get("pwd"))) throw new Refused("1003");
                return obj("token", issueToken(u), "id", u.id, "nick", u.nick, "proId", u.proId, "type", u.type);
            }
            throw new Refused("1002");
        });
    }

    private List<Object> acts(List<Act> all, Call c) {
        List<Object> list = new ArrayList<>();
        for (Act a : page(all, c.i("pag"), c.i("cnt"))) {
            list.add(obj("id", a.id, "coverUrl", a.coverUrl, "adateDot", a.adate, "title", a.title, "city", a.city,
                    "np", a.pwd != null));
        }
        return list;
    }

    /** The album, when it has no password or the given one is right; else 1700. */
    private Act openAct(int id, String pwd) throws Refused {
        Act a = act(id);
        if (a.pwd != null && !a.pwd.equals(pwd)) throw new Refused("1700");
        return a;
    }

    Work work(int id) {
        for (Work w : seed.works) if (w.id == id) return w;
        return null;
    }

    private Map<String, Object> comment(Comment m) {
        User u = userById(m.cmterId);
        return obj("id", m.id, "cmterNick", u.nick, "cmt", m.cmt, "cmtDate", m.date, "cmterId", m.cmterId);
    }

    // ================================================================ section B (legacyB)

    /** Section B seed (seed/legacyB.json): photographers' services and the released app version. */
    static final class SeedB {
        List<Service> services = new ArrayList<>();
        Release update;
    }

    static final class Service {
        int id, pgId, photos;
        String name, price, remark, dsc, explain, tel;
    }

    static final class Release {
        String version, forceBelow, url;
    }

    /** A booking of a service. */
    public static final class Order {
        public int pid, userId;
        public String pdate, phone, cusName, remark;
    }

    /** A complaint about a service. */
    public static final class Complaint {
        public int proId, serve, typeId, userId;
        public String phone, content, date;
    }

    SeedB seedB;
    /** service id → ids of users who starred it; QQ openid → user; phone → SMS code issued last. */
    final Map<Integer, Set<Integer>> stars = new ConcurrentHashMap<>();
    final Map<String, User> qqUsers = new ConcurrentHashMap<>();
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    public final List<Order> orders = new ArrayList<>();
    public final List<Complaint> complaints = new ArrayList<>();
    private final java.util.Random random = new java.util.Random();

    private void routesB() {
        try (InputStreamReader in = new InputStreamReader(
                LegacyBackend.class.getResourceAsStream("/seed/legacyB.json"), StandardCharsets.UTF_8)) {
            seedB = new Gson().fromJson(in, SeedB.class);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        // register (1004 no phone, 1005 no password, 1100 phone taken): a new plain user with a token
        plain("GET", "/rest/reg/{phone}/{pwd}", c -> {
            if (c.p.get("phone").isEmpty()) throw new Refused("1004");
            if (c.p.get("pwd").isEmpty()) throw new Refused("1005");
            for (User u : seed.users) if (u.phone.equals(c.p.get("phone"))) throw new Refused("1100");
            User u = newUser(c.p.get("phone"), "用户" + c.p.get("phone").substring(c.p.get("phone").length() - 4));
            u.pwdMd5 = c.p.get("pwd");
            return obj("obj", obj("msg", "注册成功", "id", u.id, "token", issueToken(u), "nick", u.nick, "proId", 0, "type", 0));
        });
        // QQ login: the QQ user of an openid is made on its first login
        plain("GET", "/rest/qqlogin/{nick}/{gender}/{openid}/{ret}", c -> {
            if (!"0".equals(c.p.get("ret")) || c.p.get("openid").isEmpty()) throw new Refused("1002");
            User u = qqUsers.computeIfAbsent(c.p.get("openid"), k -> newUser("", c.p.get("nick")));
            return obj("token", issueToken(u), "id", u.id, "nick", u.nick, "proId", u.proId, "type", u.type);
        });
        // user centre counts: services starred, photos liked, photographers followed
        signed("GET", "/rest/user/more", c -> {
            User u = c.needUser();
            return obj("obj", obj("starNum", countOf(stars, u), "likeNum", countOf(likes, u), "followNum", countOf(follows, u)));
        });
        // update check: 0 up to date, 1 a newer version, 2 a version that must be replaced
        signed("POST", "/rest/update/version{version}", c -> {
            String v = c.p.get("version");
            int stamp = compareVersions(v, seedB.update.version) >= 0 ? 0 : compareVersions(v, seedB.update.forceBelow) < 0 ? 2 : 1;
            return obj("updateInfoDTO", obj("url", seedB.update.url, "updateStamp", stamp, "version", seedB.update.version));
        });
        // photographer (or partner) page: header and counts
        signed("GET", "/rest/pg{id}", c -> {
            Pg g = needPg(c.i("id"));
            return obj("name", g.name, "sub", g.sub, "url", face(g.id), "dsc", g.dsc);
        });
        signed("GET", "/rest/pg{id}/moreInfo", c -> {
            Pg g = needPg(c.i("id"));
            return obj("obj", obj("servNum", servicesOf(g.id).size(), "workNum", worksOf(g.id).size(), "albumNum", albumsOf(g.id).size()));
        });
        signed("GET", "/rest/serve/pg{proId}", c -> {
            List<Object> list = new ArrayList<>();
            for (Service s : servicesOf(needPg(c.i("proId")).id)) {
                list.add(obj("id", s.id, "url", serviceCover(s), "name", s.name, "price", s.price, "faceW", 800, "faceH", 600));
            }
            return obj("list", list);
        });
        signed("GET", "/rest/work/pg{proId}/works", c -> {
            List<Object> list = new ArrayList<>();
            for (Work w : worksOf(needPg(c.i("proId")).id)) {
                Photo first = workPhotos.get(w.id).get(0);
                list.add(obj("id", w.id, "url", first.url, "title", w.name, "num", String.valueOf(w.contents),
                        "cw", first.width, "ch", first.height));
            }
            return obj("list", list);
        });
        signed("GET", "/rest/album/pag{pag}/cnt{cnt}/pg{proId}", c ->
                obj("list", page(albumsOf(needPg(c.i("proId")).id), c.i("pag"), c.i("cnt"))));
        // the photos of a work
        signed("GET", "/rest/work/show{workId}", c -> {
            List<Photo> photos = workPhotos.get(c.i("workId"));
            if (photos == null) throw new Refused("404");
            List<Object> list = new ArrayList<>();
            for (Photo p : photos) {
                list.add(obj("id", p.id, "url", p.url, "width", p.width, "height", p.height,
                        "islike", likedBy(p.id, c.user) ? 1 : 0, "cc", commentCount(p.id), "lc", likeCount(p.id), "tags", work(p.workId).tags));
            }
            return obj("data", obj("list", list));
        });
        // service detail, star (collect), complaint
        signed("GET", "/rest/serve/pd{id}", c -> {
            Service s = needService(c.i("id"));
            List<Object> list = new ArrayList<>();
            for (int i = 1; i <= s.photos; i++) {
                list.add(obj("url", "http://img.photoapp.example/serve/" + s.id + "/" + i + ".jpg", "width", 800, "height", 600));
            }
            return obj("obj", obj("name", s.name, "price", s.price, "remark", s.remark, "dsc", s.dsc, "explain", s.explain,
                    "tel", s.tel, "coverUrl", serviceCover(s), "isStared", c.user != null && stars.getOrDefault(s.id, Set.of()).contains(c.user.id),
                    "list", list));
        });
        signed("GET", "/rest/serve/update/pd{id}/star{star}", c -> {
            User u = c.needUser();
            Set<Integer> set = stars.computeIfAbsent(needService(c.i("id")).id, k -> new LinkedHashSet<>());
            if ("1".equals(c.p.get("star"))) set.add(u.id);
            else set.remove(u.id);
            return null;
        });
        signed("GET", "/rest/serve/complaint/pg{proId}/phone{phone}/typeId{typeId}/content{content}/date{date}/serve{serve}", c -> {
            needService(c.i("serve"));
            Complaint m = new Complaint();
            m.proId = c.i("proId");
            m.serve = c.i("serve");
            m.typeId = c.i("typeId");
            m.userId = c.user == null ? 0 : c.user.id;
            m.phone = c.p.get("phone");
            m.content = c.p.get("content");
            m.date = c.p.get("date");
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(m.date);
            complaints.add(m);
            return null;
        });
        // booking: an SMS code for the phone (logged-in users), then the order checked against it (1800 wrong code)
        signed("GET", "/rest/order/vcode/phone{phone}", c -> {
            c.needUser();
            String code = String.format("%06d", random.nextInt(1000000));
            smsCodes.put(c.p.get("phone"), code);
            return obj("obj", code);
        });
        signed("GET", "/rest/order/submit/pid{pid}/pdate{pdate}/phone{phone}/vcode{vcode}/cusName{cusName}/remark{remark}", c -> {
            needService(c.i("pid"));
            if (!c.p.get("vcode").equals(smsCodes.get(c.p.get("phone")))) throw new Refused("1800");
            smsCodes.remove(c.p.get("phone"));
            Order o = new Order();
            o.pid = c.i("pid");
            o.userId = c.user == null ? 0 : c.user.id;
            o.pdate = c.p.get("pdate");
            o.phone = c.p.get("phone");
            o.cusName = c.p.get("cusName");
            o.remark = c.p.get("remark");
            orders.add(o);
            return obj("obj", orders.size());
        });
        // one photo of a sub-album for download: small and big picture
        signed("GET", "/rest/act{actId}/sep{speId}/photo{id}/state{state}/pwd{password}/w{width}", c -> {
            Act a = act(c.i("actId"));
            if (a.pwd != null && !a.pwd.equals(c.p.get("password"))) throw new Refused("1700");
            for (Photo p : sepPhotos.getOrDefault(c.i("speId"), List.of())) {
                if (p.id == c.i("id")) return obj("smallUrl", p.url + "@" + c.p.get("width") + "w", "bigUrl", p.url);
            }
            throw new Refused("404");
        });
    }

    /** Section B's paths outside /rest/: the old unsigned album list, old work photo detail and the app download. */
    StubServer.Response legacyPathB(StubServer.Request req) throws Exception {
        String[] seg = req.path.split("/");
        if ("GET".equals(req.method) && req.path.matches("/pro/albums/\\d+/\\d+/\\d+")) {
            List<Object> lists = page(albumsOf(Integer.parseInt(seg[3])), Integer.parseInt(seg[4]), Integer.parseInt(seg[5]));
            return StubServer.Response.json(new Gson().toJson(obj("errorCode", "0", "lists", lists)));
        }
        if ("GET".equals(req.method) && req.path.matches("/work/content/detail/\\d+/\\d+/\\d+")) {
            Work w = work(Integer.parseInt(seg[4]));
            List<Object> lists = new ArrayList<>();
            if (w != null) {
                for (Photo p : workPhotos.get(w.id)) {
                    if (p.id == Integer.parseInt(seg[5])) lists.add(obj("url", p.url, "workNum", String.valueOf(w.contents), "workTitle", w.name));
                }
            }
            return StubServer.Response.json(new Gson().toJson(obj("errorCode", "0", "lists", lists)));
        }
        if ("GET".equals(req.method) && seedB != null && seedB.update.url.endsWith(req.path)) {
            return new StubServer.Response(200, "application/vnd.android.package-archive", releaseFile());
        }
        return null;
    }

    /** The released app of the stand-in: a zip archive naming its version (not a signed package). */
    public byte[] releaseFile() throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out)) {
            java.util.zip.ZipEntry entry = new java.util.zip.ZipEntry("release.txt");
            entry.setTime(1500000000000L); // one release, one file: the same bytes on every download
            zip.putNextEntry(entry);
            StringBuilder text = new StringBuilder("version=" + seedB.update.version + "\n");
            while (text.length() < 48 * 1024) text.append("padding line of the stand-in release file\n");
            zip.write(text.toString().getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    User newUser(String phone, String nick) {
        User u = new User();
        int max = 0;
        for (User o : seed.users) max = Math.max(max, o.id);
        u.id = max + 1;
        u.phone = phone;
        u.nick = nick;
        seed.users.add(u);
        return u;
    }

    /** Services the user has starred (for tests). */
    public int starNum(int userId) {
        User u = userById(userId);
        return u == null ? 0 : countOf(stars, u);
    }

    static int countOf(Map<Integer, Set<Integer>> sets, User u) {
        int n = 0;
        for (Set<Integer> s : sets.values()) if (s.contains(u.id)) n++;
        return n;
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    Pg needPg(int id) throws Refused {
        Pg g = pg(id);
        if (g == null) throw new Refused("404");
        return g;
    }

    Service needService(int id) throws Refused {
        for (Service s : seedB.services) if (s.id == id) return s;
        throw new Refused("404");
    }

    List<Service> servicesOf(int pgId) {
        List<Service> list = new ArrayList<>();
        for (Service s : seedB.services) if (s.pgId == pgId) list.add(s);
        return list;
    }

    List<Work> worksOf(int pgId) {
        List<Work> list = new ArrayList<>();
        for (Work w : seed.works) if (w.pgId == pgId) list.add(w);
        return list;
    }

    /** A photographer's albums: the activity albums that one of its sub-albums credits him in; cipher set when locked. */
    List<Object> albumsOf(int pgId) {
        List<Object> list = new ArrayList<>();
        for (Act a : seed.acts) {
            for (Sep s : a.seps) {
                if (s.pgs.contains(pgId)) {
                    list.add(obj("id", String.valueOf(a.id), "title", a.title, "coverUrl", a.coverUrl, "cipher", a.pwd == null ? "" : md5(a.pwd)));
                    break;
                }
            }
        }
        return list;
    }

    static String serviceCover(Service s) {
        return "http://img.photoapp.example/serve/" + s.id + "/cover.jpg";
    }
}
