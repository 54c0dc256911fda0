// Stands in for the app's server (which can't be had here): a small HTTP server on 127.0.0.1 at the
// port that R.string.url names. It takes the app's posts (form field "data" = Base64 of the request
// JSON, or multipart with that field and the file part "profile_video"), answers with the Base64 of
// the reply JSON, serves the site pages, images and videos the app loads, opens the e-mailed links,
// and writes what the real server would send by SMS, e-mail or push to an outbox log.
// Start alone: java -cp <classes>:<android-all jar> server.StubServer (from the repository root).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    static String base;            // e.g. http://127.0.0.1:8765/ (R.string.webview_url)
    static File filesDir;          // placeholder photos and posters, beside data.json
    static File uploadsDir;        // uploaded profile videos
    private static File outboxFile;
    private static HttpServer http;

    public static void main(String[] args) {
        start();
        if (http != null) System.out.println("server: listening on " + base);
    }

    /** Starts the server once per JVM; if another process holds the port, that one is used. */
    public static synchronized void start() {
        if (http != null) return;
        try {
            URL url = new URL(setting("url", "http://127.0.0.1:8765/api"));
            int port = url.getPort() < 0 ? url.getDefaultPort() : url.getPort();
            HttpServer s;
            try {
                s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            } catch (BindException e) {
                System.out.println("server: port " + port + " is taken, using the server already there");
                return;
            }
            base = url.getProtocol() + "://" + url.getHost() + ":" + port + "/";
            File data = new File(System.getProperty("server.data", "stubs/server/data.json"));
            filesDir = new File(data.getAbsoluteFile().getParentFile(), "files");
            uploadsDir = new File(System.getProperty("server.uploads", "target/uploads"));
            outboxFile = new File(System.getProperty("server.outbox", "target/outbox.log"));
            try {
                Store.load(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
            } catch (IOException | JSONException | RuntimeException e) {
                s.stop(0);
                throw new IllegalStateException("server: can't load " + data.getAbsolutePath(), e);
            }
            outboxFile.getAbsoluteFile().getParentFile().mkdirs();
            new FileOutputStream(outboxFile).close();   // a new server starts a new outbox
            s.createContext(url.getPath(), StubServer::api);
            s.createContext("/", StubServer::web);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            http = s;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A string of src/main/res/values/strings.xml, the app's own setting. */
    private static String setting(String name, String fallback) throws IOException {
        File f = new File("src/main/res/values/strings.xml");
        if (!f.exists()) return fallback;
        Matcher m = Pattern.compile("<string name=\"" + name + "\">\\s*([^<]*?)\\s*</string>")
                .matcher(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        return m.find() ? m.group(1) : fallback;
    }

    // ---- the API

    private static void api(HttpExchange x) throws IOException {
        String out;
        try {
            byte[] body = read(x.getRequestBody());
            String type = x.getRequestHeaders().getFirst("Content-Type");
            String data;
            byte[] upload = null;
            if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
                Map<String, byte[]> parts = multipart(body, type.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1"));
                data = parts.containsKey("data") ? new String(parts.get("data"), StandardCharsets.UTF_8) : "";
                upload = parts.get("profile_video");
            } else {
                String text = new String(body, StandardCharsets.UTF_8);
                data = form(text).get("data");
                if (data == null) data = text;
            }
            JSONObject q = new JSONObject(new String(Base64.getMimeDecoder().decode(data.trim().replace(' ', '+')), StandardCharsets.UTF_8));
            synchronized (Store.class) {
                out = dispatch(q, upload).toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            out = Store.fail("Something went wrong: " + e).toString();
        }
        send(x, 200, "text/plain; charset=utf-8", Base64.getEncoder().encode(out.getBytes(StandardCharsets.UTF_8)));
    }

    static JSONObject dispatch(JSONObject q, byte[] upload) throws Exception {
        String model = q.optString("model"), method = q.optString("method");
        // The acting user's current device token addresses that user's pushes.
        String actor = q.has("auth_id") ? q.optString("auth_id") : model.equals("socket")
                ? (q.optString("type").equals("message_read") ? q.optString("receiver_id") : q.optString("sender_user_id"))
                : q.optString("user_id");
        JSONObject u = Store.user(actor);
        if (u != null && u.optString("is_online").equals("1")) Store.device(u, q);
        JSONObject r = null;
        switch (model) {
            case "user":
                r = Users.handle(method, q, upload);
                break;
            case "dashboard":
            case "search":
            case "connection":
            case "notification":
                r = Social.handle(model, method, q);
                break;
            case "chat":
            case "socket":
                r = Chat.handle(method, q);
                break;
            case "cms":
            case "home":
            case "contact":
            case "membership":
            case "bad_words":
                r = Info.handle(model, method, q);
                break;
        }
        return r != null ? r : Store.fail("Unknown request: " + model + "/" + method);
    }

    // ---- pages, files and e-mailed links (R.string.webview_url)

    private static void web(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath().substring(1);
        String[] p = path.split("/", 2);
        String arg = p.length > 1 ? p[1] : "";
        try {
            if (p[0].equals("files") && !arg.contains("/") && !arg.startsWith(".")) {
                File f = new File(filesDir, arg);
                if (!f.isFile()) f = new File(uploadsDir, arg);
                if (f.isFile() && !arg.isEmpty()) {
                    String type = arg.endsWith(".png") ? "image/png" : arg.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
                    send(x, 200, type, Files.readAllBytes(f.toPath()));
                    return;
                }
            } else if (p[0].equals("page")) {
                String html;
                synchronized (Store.class) {
                    html = Info.page(arg);
                }
                if (html != null) {
                    html(x, 200, html);
                    return;
                }
            } else if (p[0].equals("video") && !arg.contains("/")) {
                html(x, 200, "<video controls autoplay style=\"width:100%\" src=\"" + base + "files/" + arg + "\"></video>");
                return;
            } else if (p[0].equals("verify")) {
                synchronized (Store.class) {
                    html(x, 200, Users.verifyEmail(arg));
                }
                return;
            } else if (p[0].equals("reset")) {
                String password = null, confirm = null;
                if (x.getRequestMethod().equals("POST")) {
                    Map<String, String> f = form(new String(read(x.getRequestBody()), StandardCharsets.UTF_8));
                    password = f.get("password");
                    confirm = f.get("confirm_password");
                }
                synchronized (Store.class) {
                    html(x, 200, Users.resetPage(arg, password, confirm));
                }
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        html(x, 404, "Not found");
    }

    // ---- outbox: one JSON line for each SMS, e-mail and push

    static void outbox(JSONObject line) {
        try {
            line.put("time", Store.iso(Store.now()));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        String text = line.toString();
        System.out.println("OUTBOX " + text);
        try (OutputStream o = new FileOutputStream(outboxFile, true)) {
            o.write((text + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // ---- HTTP plumbing

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toByteArray();
    }

    private static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, body.length);
        try (OutputStream o = x.getResponseBody()) {
            o.write(body);
        }
    }

    private static void html(HttpExchange x, int code, String body) throws IOException {
        send(x, code, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"></head><body>" + body + "</body></html>")
                .getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> form(String text) throws UnsupportedEncodingException {
        Map<String, String> m = new HashMap<>();
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    private static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            int headersEnd = indexOf(body, blank, start);
            int next = headersEnd < 0 ? -1 : indexOf(body, delimiter, headersEnd + 4);
            if (next < 0) break;
            String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
            Matcher m = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (m.find()) parts.put(m.group(1), Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, next - 2)));
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++)
                if (data[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }
}
