// Stand-in for the ad server's web pages (part of the AdServer stand-in, an outside service that cannot be had here); see the class comment.
package adserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Part of the ad server stand-in (see AdServer): the ad's web pages under /page/. The landing page
 * /page/ad.html names an image, a style sheet (whose background url(...) names another image), a
 * script and a style source, and calls the page bridge (window.xblocal.jsbridge) the way an ad
 * page does. Every file is served with the validators ETag and Last-Modified, and with the
 * Cache-Control that cacheControl gives its path (none unless set); a conditional GET whose
 * validator still matches is answered 304 without a body. A path in cut gets half its body, then
 * the connection closes, as when the network fails mid-download.
 */
public final class AdPages {
    public static final String PAGE = "/page/ad.html";

    private static final String HTML = "<html><head><title>Stand-in ad</title>\n"
            + "<link rel=\"stylesheet\" href=\"css/ad.css\">\n"
            + "<script src=\"js/ad.js\"></script>\n"
            + "<style src=\"css/extra.css\"></style>\n"
            + "</head><body>\n"
            + "<img src=\"img/logo.png\">\n"
            + "<p>Stand-in ad</p>\n"
            + "<button onclick=\"call('getSupportJsb', {})\">bridge</button>\n"
            + "<button onclick=\"call('close', {})\">close</button>\n"
            + "</body></html>\n";
    private static final String SCRIPT = "var vnnative = {onforeground: function () {}, onbackground: function () {},\n"
            + "    onappear: function () {}, ondisappear: function () {}};\n"
            + "function answer(json) { console.log(json); }\n"
            + "function call(method, params) {\n"
            + "    window.xblocal.jsbridge(JSON.stringify({method: method, params: params, callback: 'answer'}));\n"
            + "}\n";

    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, String> modified = new ConcurrentHashMap<>();
    /** The Cache-Control header to send with a path (e.g. "/page/ad.html"). */
    public final Map<String, String> cacheControl = new ConcurrentHashMap<>();
    /** Paths whose body breaks off halfway (e.g. "/page/ad.html"). */
    public final Set<String> cut = ConcurrentHashMap.newKeySet();
    /** "path status" of each request, in arrival order (e.g. "/page/ad.html 304"). */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    AdPages() {
        put("ad.html", HTML.getBytes(StandardCharsets.UTF_8));
        put("css/ad.css", "body { margin: 0; }\nbody {background-image: url(/page/img/bg.png)}\n".getBytes(StandardCharsets.UTF_8));
        put("css/extra.css", "p { color: #333; }\n".getBytes(StandardCharsets.UTF_8));
        put("js/ad.js", SCRIPT.getBytes(StandardCharsets.UTF_8));
        put("img/logo.png", "logo image bytes".getBytes(StandardCharsets.UTF_8));
        put("img/bg.png", "background image bytes".getBytes(StandardCharsets.UTF_8));
    }

    /** Serves (or replaces) /page/NAME; a new body gets new validators. */
    public void put(String name, byte[] body) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        files.put("/page/" + name, body);
        modified.put("/page/" + name, format.format(new Date()));
    }

    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = files.get(path);
        int status;
        if (body == null) {
            status = 404;
            body = "not found".getBytes(StandardCharsets.UTF_8);
        } else {
            String etag = etag(body);
            String lastModified = modified.get(path);
            String ifNoneMatch = ex.getRequestHeaders().getFirst("If-None-Match");
            String ifModifiedSince = ex.getRequestHeaders().getFirst("If-Modified-Since");
            boolean unchanged = ifNoneMatch != null ? ifNoneMatch.equals(etag) : lastModified.equals(ifModifiedSince);
            status = unchanged ? 304 : 200;
            ex.getResponseHeaders().set("ETag", etag);
            ex.getResponseHeaders().set("Last-Modified", lastModified);
            ex.getResponseHeaders().set("Content-Type", contentType(path));
            if (cacheControl.containsKey(path)) {
                ex.getResponseHeaders().set("Cache-Control", cacheControl.get(path));
            }
        }
        requests.add(path + " " + status);
        if (status == 200 && cut.contains(path)) {
            // Chunked, so the client knows no length; the connection closes before the end.
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write(body, 0, body.length / 2);
            ex.getResponseBody().flush();
            throw new IOException("connection cut");
        }
        ex.sendResponseHeaders(status, status == 304 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (status != 304) {
                out.write(body);
            }
        }
    }

    private static String contentType(String path) {
        if (path.endsWith(".html")) return "text/html; charset=utf-8";
        if (path.endsWith(".css")) return "text/css; charset=utf-8";
        if (path.endsWith(".js")) return "application/javascript; charset=utf-8";
        return "image/png";
    }

    private static String etag(byte[] body) {
        try {
            StringBuilder hex = new StringBuilder("\"");
            for (byte b : MessageDigest.getInstance("SHA-1").digest(body)) {
                hex.append(String.format("%02x", b & 255));
            }
            return hex.append('"').toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
