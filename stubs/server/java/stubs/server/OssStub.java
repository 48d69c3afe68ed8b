/*
 * Serves PutObject, CopyObject, GetObject, HeadObject and DeleteObject from files on disk without
 * checking the request signature or the caller's permissions, both of which real OSS verifies
 * before answering.
 */
package stubs.server;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Stand-in for the object storage service (Aliyun OSS, endpoint oss-cn-hangzhou.aliyuncs.com): the served OSS SDK
 * reaches it unchanged through the proxy, virtual-host style (bucket.oss-cn-hangzhou.aliyuncs.com/key).
 * PutObject stores the body on disk under its bucket and key (folder of the system property oss.stub.dir,
 * default target/oss-stub), CopyObject (x-oss-copy-source) copies between buckets, GetObject/HeadObject serve a
 * stored object. Answers carry what the SDK reads (ETag, x-oss-request-id, Date; XML for copy results and errors).
 * The request signature is not checked. {@link #refuse} makes puts of one key fail with 403 AccessDenied.
 */
public class OssStub implements StubServer.Handler {

    private static final String HOST_SUFFIX = ".aliyuncs.com";

    private final File root = new File(System.getProperty("oss.stub.dir", "target/oss-stub"));
    private final Set<String> refused = Collections.synchronizedSet(new HashSet<String>());

    /** Puts of this key are refused from now on (until {@link #accept}). */
    public void refuse(String key) {
        refused.add(key);
    }

    public void accept(String key) {
        refused.remove(key);
    }

    /** The stored object's file, or null when nothing is stored under bucket/key. */
    public File object(String bucket, String key) {
        File f = new File(new File(root, bucket), key);
        return f.isFile() ? f : null;
    }

    @Override
    public StubServer.Response handle(StubServer.Request req) throws Exception {
        if (req.host == null || !req.host.endsWith(HOST_SUFFIX) || req.host.indexOf('.') != req.host.indexOf(".oss-")
                || req.host.indexOf('.') <= 0) {
            return null;
        }
        String bucket = req.host.substring(0, req.host.indexOf('.'));
        String key = StubServer.Request.decode(req.path.substring(1).replace("+", "%2B"));
        if (key.isEmpty() || key.contains("..")) {
            return error(400, "InvalidObjectName", "bad key: " + key, bucket);
        }
        File file = new File(new File(root, bucket), key);
        if ("PUT".equals(req.method)) {
            // The refusal goes by key alone, in any bucket and with any credentials, where real
            // OSS grants or denies by the caller's permissions.
            if (refused.contains(key)) {
                return error(403, "AccessDenied", "refused by the stand-in: " + key, bucket);
            }
            byte[] body = req.body;
            String source = req.headers.get("x-oss-copy-source");
            if (source != null) {
                String src = StubServer.Request.decode(source.replace("+", "%2B"));
                if (src.startsWith("/")) src = src.substring(1);
                int slash = src.indexOf('/');
                File from = slash > 0 ? object(src.substring(0, slash), src.substring(slash + 1)) : null;
                if (from == null) {
                    return error(404, "NoSuchKey", "The specified key does not exist.", bucket);
                }
                body = Files.readAllBytes(from.toPath());
            }
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), body);
            String etag = "\"" + md5Hex(body) + "\"";
            if (source != null) {
                String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<CopyObjectResult><LastModified>"
                        + iso(new Date(file.lastModified())) + "</LastModified><ETag>" + etag + "</ETag></CopyObjectResult>";
                return common(new StubServer.Response(200, "application/xml", xml.getBytes(StandardCharsets.UTF_8)));
            }
            return common(new StubServer.Response(200, "application/octet-stream", new byte[0])).header("ETag", etag);
        }
        if ("GET".equals(req.method) || "HEAD".equals(req.method)) {
            if (!file.isFile()) {
                return error(404, "NoSuchKey", "The specified key does not exist.", bucket);
            }
            // A Range header is ignored and the whole object always comes back with 200, where OSS
            // answers a ranged GET with 206 and just the asked bytes.
            byte[] body = Files.readAllBytes(file.toPath());
            return common(new StubServer.Response(200, "application/octet-stream", body))
                    .header("ETag", "\"" + md5Hex(body) + "\"");
        }
        if ("DELETE".equals(req.method)) {
            file.delete();
            return common(new StubServer.Response(204, "application/octet-stream", new byte[0]));
        }
        return error(405, "MethodNotAllowed", "The specified method is not allowed against this resource.", bucket);
    }

    private static StubServer.Response common(StubServer.Response r) {
        return r.header("x-oss-request-id", UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT))
                .header("Date", httpDate(new Date())).header("Server", "AliyunOSS");
    }

    private static StubServer.Response error(int status, String code, String message, String bucket) {
        String id = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT);
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + message
                + "</Message><RequestId>" + id + "</RequestId><HostId>" + bucket + ".oss-cn-hangzhou.aliyuncs.com</HostId></Error>";
        return new StubServer.Response(status, "application/xml", xml.getBytes(StandardCharsets.UTF_8))
                .header("x-oss-request-id", id).header("Date", httpDate(new Date()));
    }

    private static String md5Hex(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02X", b));
        return sb.toString();
    }

    private static String iso(Date d) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(d);
    }

    private static String httpDate(Date d) {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(d);
    }
}
