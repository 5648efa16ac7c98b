// Stands in for the app's backend: HTTP plumbing (JDK HttpServer) serving the API and /education_resources/ files by path, whatever the host.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
    static {
        System.setProperty("java.awt.headless", "true");
    }

    static final String API = "/education_v4/app/", FILES = "/education_resources/";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final Pattern PART_NAME = Pattern.compile("\\bname=\"([^\"]*)\"");

    public final Store store;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        return t;
    });

    /** Starts a server on the loopback address; port 0 picks a free port. */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    private StubServer(int port) throws IOException {
        try (Reader seed = new InputStreamReader(seed(), UTF_8)) {
            store = new Store(seed);
        }
        // Binding to the loopback address means only clients on the same machine can connect.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public int getPort() { return http.getAddress().getPort(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stub server on port " + s.getPort());
    }

    /** seed.json from the class path beside this class, else stubs/server/seed.json under the working directory (or -Dstub.seed). */
    private static InputStream seed() throws IOException {
        InputStream in = StubServer.class.getResourceAsStream("seed.json");
        return in != null ? in : new FileInputStream(new File(System.getProperty("stub.seed", "stubs/server/seed.json")));
    }

    private void handle(HttpExchange ex) {
        try {
            // (a raw space in the request line cuts the target short in the JDK server: only %20 or no space reaches here whole)
            String path = ex.getRequestURI().getPath();
            if (path.startsWith(FILES)) serveFile(ex, path.substring(FILES.length()));
            else if (path.startsWith(API)) serveApi(ex, path.substring(API.length()).replace(" ", ""), ex.getRequestURI().getRawQuery());
            else send(ex, 404, "text/plain;charset=UTF-8", "not found".getBytes(UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            try { send(ex, 500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes(UTF_8)); } catch (IOException ignored) { }
        } finally {
            ex.close();
        }
    }

    private void serveApi(HttpExchange ex, String path, String query) throws IOException {
        Store.Req q = new Store.Req();
        parseForm(query, q.params);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) parseMultipart(body, type, q);
        else if (body.length > 0 && (type == null || !type.contains("json"))) parseForm(new String(body, UTF_8), q.params);
        q.cookieSession = cookie(ex, "JSESSIONID");
        q.headerSid = ex.getRequestHeaders().getFirst("sid");
        Object r = store.call(path, q);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        if (q.setCookie != null) ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + q.setCookie + "; Path=/");
        if (r == null) send(ex, 404, "application/json;charset=UTF-8", "{\"flag\":\"404\",\"msg\":\"no such call\"}".getBytes(UTF_8));
        else if (r instanceof byte[]) send(ex, 200, "image/png", (byte[]) r);
        else if (r instanceof String) send(ex, 200, "text/plain;charset=UTF-8", ((String) r).getBytes(UTF_8));
        else send(ex, 200, "application/json;charset=UTF-8", GSON.toJson(r).getBytes(UTF_8));
    }

    /** Files with HTTP Range support (video). */
    private void serveFile(HttpExchange ex, String path) throws IOException {
        byte[] b = store.files.get(path);
        if (b == null) {
            send(ex, 404, "text/plain;charset=UTF-8", "not found".getBytes(UTF_8));
            return;
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = 0, to = b.length - 1, status = 200;
        if (range != null && range.startsWith("bytes=")) {
            // Only the first range of a multi-range request is served, as one 206 body, where HTTP
            // lets a server answer several ranges together as multipart/byteranges; a suffix such
            // as bytes=-500 on a 1,000-byte file gives bytes 500 to 999.
            String[] se = range.substring(6).split(",")[0].trim().split("-", -1);
            try {
                if (se[0].isEmpty()) from = Math.max(0, b.length - Integer.parseInt(se[1]));
                else {
                    from = Integer.parseInt(se[0]);
                    if (!se[1].isEmpty()) to = Math.min(to, Integer.parseInt(se[1]));
                }
            } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                from = b.length;
            }
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + b.length);
                send(ex, 416, "text/plain;charset=UTF-8", new byte[0]);
                return;
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + b.length);
        }
        send(ex, status, contentType(path), Arrays.copyOfRange(b, from, to + 1));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
        if (head) ex.getResponseHeaders().set("Content-Length", String.valueOf(b.length));
        ex.sendResponseHeaders(status, head || b.length == 0 ? -1 : b.length);
        if (!head) ex.getResponseBody().write(b);
    }

    static String contentType(String path) {
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        return Map.of("png", "image/png", "jpg", "image/jpeg", "jpeg", "image/jpeg", "html", "text/html;charset=UTF-8",
                "pdf", "application/pdf", "mp4", "video/mp4", "apk", "application/vnd.android.package-archive")
                .getOrDefault(ext, "application/octet-stream");
    }

    // ---- request parsing

    static void parseForm(String s, Map<String, String> into) {
        if (s == null) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try { return URLDecoder.decode(s, UTF_8); } catch (IllegalArgumentException e) { return s; }
    }

    /** Text parts become parameters; the file part named "file" becomes Req.file. */
    private static void parseMultipart(byte[] body, String type, Store.Req q) {
        String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h), data = part.substring(h + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            Matcher m = PART_NAME.matcher(head);
            if (!m.find()) continue;
            if (head.contains("filename=")) {
                if (m.group(1).equals("file")) q.file = data.getBytes(ISO_8859_1);
            } else {
                q.params.put(m.group(1), new String(data.getBytes(ISO_8859_1), UTF_8));
            }
        }
    }

    private static String cookie(HttpExchange ex, String name) {
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        if (headers == null) return null;
        for (String h : headers) {
            for (String c : h.split(";")) {
                c = c.trim();
                if (c.startsWith(name + "=")) return c.substring(name.length() + 1);
            }
        }
        return null;
    }

    // ---- generated files

    /** Placeholder content for a file the seed names, by its extension. */
    static byte[] placeholder(String path) {
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "png": case "jpg": case "jpeg": {
                BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = img.createGraphics();
                g.setColor(new Color(Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.4f, 0.9f)));
                g.fillRect(0, 0, 160, 120);
                g.setColor(Color.DARK_GRAY);
                g.setStroke(new BasicStroke(4));
                g.drawRect(2, 2, 155, 115);
                g.drawLine(0, 0, 160, 120);
                g.dispose();
                return write(img, ext.equals("png") ? "png" : "jpg");
            }
            case "html":
                return ("<html><head><meta charset=\"utf-8\"><title>课件</title></head><body><h3>课件</h3><p>" + path + "</p></body></html>").getBytes(UTF_8);
            case "pdf":
                // The PDF placeholder is only a version header, one comment line and the end
                // marker, with no objects or pages, so it is not a readable PDF document.
                return ("%PDF-1.4\n% courseware " + path + "\n%%EOF\n").getBytes(ISO_8859_1);
            case "mp4": {
                byte[] b = new byte[1024];
                // The MP4 placeholder is 1,024 bytes holding only a 24-byte ftyp box followed by
                // zeros, with no movie or media boxes, so it carries nothing a player can decode,
                // unlike a real video file.
                byte[] ftyp = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
                System.arraycopy(ftyp, 0, b, 0, ftyp.length);
                return b;
            }
            default:
                return ("stub file " + path).getBytes(UTF_8);
        }
    }

    /** A PNG showing the code on a noisy background. */
    static byte[] captcha(String code) {
        BufferedImage img = new BufferedImage(100, 36, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        Random r = new Random();
        g.setColor(new Color(235, 240, 245));
        g.fillRect(0, 0, 100, 36);
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(r.nextInt(200), r.nextInt(200), r.nextInt(200)));
            g.drawLine(r.nextInt(100), r.nextInt(36), r.nextInt(100), r.nextInt(36));
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 24));
        for (int i = 0; i < code.length(); i++) {
            g.setColor(new Color(r.nextInt(120), r.nextInt(120), r.nextInt(120)));
            g.drawString(code.substring(i, i + 1), 8 + i * 22, 26 + r.nextInt(6) - 3);
        }
        g.dispose();
        return write(img, "png");
    }

    private static byte[] write(BufferedImage img, String format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, format, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
