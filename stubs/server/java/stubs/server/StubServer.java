/*
 * Acts as the HTTP proxy the app is set to use but answers every request itself instead of
 * forwarding it, so nothing reaches a real origin, and every answer closes its connection whatever
 * keep-alive the client asked for.
 */
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Stand-in for the product's servers (a server can't be had here): one HTTP server on 127.0.0.1 that the app
 * reaches through the JVM proxy settings (http.proxyHost / https.proxyHost). Plain requests arrive in proxy form
 * with their original host; https arrives as a CONNECT tunnel, answered with TLS from the run's certificate
 * (keystore made by the build, trusted through javax.net.ssl.trustStore). Each request goes to the first
 * {@link Handler} that answers it: the backend, object storage and FlashAir card stand-ins of this folder.
 */
public final class StubServer {

    /** One stand-in's part; returns null when the request is not its own. */
    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    /** Handler classes of this folder, tried in this order; a class not written yet is skipped. */
    private static final String[] HANDLERS = {
            "stubs.server.OssStub", "stubs.server.FlashAirStub",
            "stubs.server.LegacyBackend", "stubs.server.CameraBackend", "stubs.server.ImageHost"};

    private static StubServer instance;

    private final List<Handler> handlers = new ArrayList<>();
    private final Map<String, Handler> byName = new LinkedHashMap<>();
    private final ServerSocket server;
    private SSLContext tls;
    /** Every request served, in order ("METHOD url"), for tests and the start to read. */
    public final List<String> log = java.util.Collections.synchronizedList(new ArrayList<String>());

    private StubServer(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        server.setReuseAddress(true);
        for (String name : HANDLERS) {
            try {
                Handler h = (Handler) Class.forName(name).getDeclaredConstructor().newInstance();
                handlers.add(h);
                byName.put(name.substring(name.lastIndexOf('.') + 1), h);
            } catch (ClassNotFoundException notYet) {
                // that stand-in is not in this build
            } catch (ReflectiveOperationException e) {
                throw new IOException(e);
            }
        }
        Thread t = new Thread(this::acceptLoop, "stub-server");
        t.setDaemon(true);
        t.start();
    }

    /** Starts the server once per JVM on the port of the system property stub.port. */
    public static synchronized StubServer start() {
        if (instance == null) {
            try {
                instance = new StubServer(Integer.getInteger("stub.port", 18089));
            } catch (IOException e) {
                throw new IllegalStateException("stub server: " + e, e);
            }
        }
        return instance;
    }

    /** The handler of the given simple class name, for tests that read what a stand-in stored. */
    @SuppressWarnings("unchecked")
    public <T extends Handler> T handler(String simpleName) {
        return (T) byName.get(simpleName);
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                final Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "stub-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            String line = readLine(in);
            if (line == null || line.isEmpty()) return;
            String[] parts = line.split(" ");
            if ("CONNECT".equals(parts[0])) {
                readHeaders(in);
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                String hostPort = parts[1];
                // The tunnel is not relayed to the named host: TLS ends here with the run's own
                // certificate, only the first request inside it is served, and the socket is then
                // closed.
                SSLSocket ssl = (SSLSocket) tls().getSocketFactory().createSocket(s, hostPort, 443, true);
                ssl.setUseClientMode(false);
                String host = hostPort.substring(0, hostPort.lastIndexOf(':'));
                String inner = readLine(ssl.getInputStream());
                if (inner != null && !inner.isEmpty()) {
                    exchange(inner, ssl.getInputStream(), ssl.getOutputStream(), "https://" + host);
                }
                ssl.close();
            } else {
                exchange(line, in, out, null);
            }
        } catch (Exception e) {
            // the client went away; nothing to answer
        }
    }

    private void exchange(String requestLine, InputStream in, OutputStream out, String origin) throws Exception {
        String[] parts = requestLine.split(" ");
        Map<String, String> headers = readHeaders(in);
        String target = parts[1];
        String url = target.startsWith("/") ? (origin != null ? origin : "http://" + headers.get("host")) + target : target;
        byte[] body = readBody(in, headers);
        Request req = new Request(parts[0], url, headers, body);
        log.add(req.method + " " + url);
        Response res = null;
        for (Handler h : handlers) {
            res = h.handle(req);
            if (res != null) break;
        }
        if (res == null) res = Response.text(404, "no stand-in for " + url);
        // The reason phrase is "OK" for every status below 400 and "Error" otherwise, not the
        // standard phrase such as "Not Found" for 404; HTTP clients go by the number.
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(res.status).append(' ')
                .append(res.status < 400 ? "OK" : "Error").append("\r\n");
        head.append("Content-Type: ").append(res.contentType).append("\r\n");
        head.append("Content-Length: ").append(res.body.length).append("\r\n");
        for (Map.Entry<String, String> e : res.headers.entrySet()) {
            head.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
        }
        head.append("Connection: close\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.UTF_8));
        if (!"HEAD".equals(req.method)) out.write(res.body);
        out.flush();
    }

    private synchronized SSLContext tls() throws Exception {
        if (tls == null) {
            char[] pass = "stubpass".toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new java.io.FileInputStream(System.getProperty("stub.keystore", "target/stub-tls.jks"))) {
                ks.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
        }
        return tls;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') break;
            if (c != '\r') b.write(c);
        }
        if (c == -1 && b.size() == 0) return null;
        return b.toString("UTF-8");
    }

    private static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> h = new LinkedHashMap<>();
        String line;
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int i = line.indexOf(':');
            if (i > 0) h.put(line.substring(0, i).trim().toLowerCase(Locale.ROOT), line.substring(i + 1).trim());
        }
        return h;
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            int size;
            while ((size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0) {
                b.write(in.readNBytes(size));
                readLine(in);
            }
            // Only one line is read after the last chunk, so trailer headers after a chunked body,
            // which HTTP allows, are not consumed.
            readLine(in);
        } else if (headers.containsKey("content-length")) {
            b.write(in.readNBytes(Integer.parseInt(headers.get("content-length"))));
        }
        return b.toByteArray();
    }

    /** One request as the app sent it. */
    public static final class Request {
        public final String method, url, host, path, query;
        public final Map<String, String> headers;
        public final byte[] body;

        Request(String method, String url, Map<String, String> headers, byte[] body) {
            this.method = method;
            this.url = url;
            this.headers = headers;
            this.body = body;
            URI u = URI.create(url.replace(" ", "%20"));
            this.host = u.getHost();
            this.path = u.getRawPath();
            this.query = u.getRawQuery();
        }

        /** Form fields of a POST body (application/x-www-form-urlencoded) and of the query string. */
        public Map<String, String> form() {
            Map<String, String> m = new LinkedHashMap<>();
            for (String src : new String[]{query, new String(body, StandardCharsets.UTF_8)}) {
                if (src == null || src.isEmpty()) continue;
                for (String kv : src.split("&")) {
                    int i = kv.indexOf('=');
                    if (i <= 0) continue;
                    m.put(decode(kv.substring(0, i)), decode(kv.substring(i + 1)));
                }
            }
            return m;
        }

        public static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (Exception e) {
                return s;
            }
        }
    }

    /** One answer. */
    public static final class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(String json) {
            return new Response(200, "application/json;charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
        }

        public static Response text(int status, String text) {
            return new Response(status, "text/plain;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public Response header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }
}
