/*
 * Stand-in for the app's API server and for its conversion server, neither of which can be had.
 * It is not part of the app: tests and the start command run it on a free loopback port and point the
 * app's base URL at baseUrl(). It keeps everything it is given (users, tokens, SMS codes, uploads,
 * feedback, orders, document records, conversion jobs and their results) in memory while it runs.
 *
 * API (under /api/): sign-in by SMS code (the code is printed to the log, "[stand-in] "), WeChat sign-in
 * by any non-empty code, phone binding, profile (never VIP: nothing here makes a user VIP), limits,
 * version (a served stand-in update file with its real MD5), banners (generated PNGs), help, feedback,
 * image upload, packages, orders (recorded unpaid; the pay data is a locally signed stand-in, no real
 * payment service is reached) and the document records.
 *
 * Conversion server (under /convert/, handed out by wxapp/index/getserver):
 *   Done for real with Apache PDFBox and javax.imageio: img2pdf, merge (per-part passwords), split,
 *   compress (PDF: images re-encoded as JPEG; image: re-encoded at the quality asked), pdfrotate,
 *   decrypt, pdf2img, extractimage, pdf2txt, txt2pdf, pdf2html, img2jpg, img2png, img2bmp, img2icon.
 *   Plain stand-in results (no served package does these): pdf2word, pdf2excel, pdf2ppt, pdf2cad,
 *   word2pdf, excel2pdf, ppt2pdf, xps2pdf, wps2pdf, cad2pdf, cad2dwf, cad2img, cad2ver, word2img,
 *   ppt2img, excel2img, wordcompress, pptcompress, videocompress, ebook2pdf, ebook2txt, ebook2word and
 *   any unknown type. A PDF target gets a one-page PDF saying it is a stand-in conversion, a text/HTML
 *   target a short text, an image target a small generated image; any other target gets the input
 *   bytes unchanged under the new extension.
 */
package com.example.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.apache.fontbox.ttf.TTFParser;
import org.apache.fontbox.ttf.TrueTypeCollection;
import org.apache.fontbox.ttf.TrueTypeFont;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.io.RandomAccessReadBufferedFile;
import org.apache.pdfbox.multipdf.PDFMergerUtility;
import org.apache.pdfbox.multipdf.Splitter;
import org.apache.pdfbox.pdmodel.*;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.font.*;
import org.apache.pdfbox.pdmodel.graphics.PDXObject;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.apache.pdfbox.pdmodel.graphics.image.*;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;

import javax.imageio.*;
import javax.imageio.stream.ImageOutputStream;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.*;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.*;
import java.nio.file.*;
import java.security.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class StandInServer {
    private static final String LOG = "[stand-in] ";
    private static final Charset UTF8 = StandardCharsets.UTF_8;

    private final HttpServer http;
    private final ExecutorService httpPool = Executors.newCachedThreadPool(daemon("stand-in-http"));
    private final ExecutorService jobPool = Executors.newFixedThreadPool(2, daemon("stand-in-job"));
    private final String root;               // http://127.0.0.1:PORT/
    private final SecureRandom rnd = new SecureRandom();
    private final String appSecret = hex(randomBytes(16));
    private final String serverId = String.valueOf(1000 + new SecureRandom().nextInt(9000));
    private final String wxPayKey = hex(randomBytes(16));
    private KeyPair alipayKeys;

    // state, guarded by "this" unless concurrent
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();     // token -> user id
    private final List<Doc> docs = new ArrayList<>();
    private final List<Map<String, String>> feedbacks = new ArrayList<>();
    private final List<Map<String, Object>> orders = new ArrayList<>();
    private final Map<String, Job> jobs = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> lastFields = new ConcurrentHashMap<>();
    private final Map<String, Served> files = new ConcurrentHashMap<>();  // decoded path -> content
    private int nextUser = 1, nextDoc = 1, nextOrder = 1, nextUpload = 1, nextFeedback = 1;
    private String updateUrl, updateMd5;
    private final List<String> bannerUrls = new ArrayList<>();

    private record Served(byte[] data, String type) {}
    private record Out(String name, byte[] data) {}
    private record Part(String name, String filename, byte[] data) {}
    private record Upload(String filename, byte[] data, Map<String, String> fields) {}

    private static final class User {
        String id, mobile = "", nickname = "", avatar = "", third = "";
    }

    private static final class Doc {
        String id, userId, fileKey, fileName, server, handleType, newName, status = "1",
                fileurl = "", downloadurl = "", customName;
        long createtime, size;
        int isread;

        Map<String, Object> map() {
            return obj("id", id, "file_key", fileKey, "file_name", fileName, "new_file_name", newName, "handle_type", handleType,
                    "createtime", createtime, "new_file_size", size, "isread", isread, "status", status, "fileurl", fileurl,
                    "downloadurl", downloadurl, "server", server);
        }
    }

    private static final class Job {
        final String key, type;
        final List<Upload> parts = new ArrayList<>();
        int expected = 1;
        volatile String state = "1", error = "";
        String resultName;
        byte[] result;
        boolean zipped;

        Job(String key, String type) { this.key = key; this.type = type; }
    }

    private static final class Req {
        String method, path;
        HttpExchange ex;
        Map<String, String> params = new LinkedHashMap<>();
        List<Part> parts = new ArrayList<>();
    }

    private static final class Fail extends Exception {
        private static final long serialVersionUID = 1L;
        Fail(String msg) { super(msg); }
    }

    // ------------------------------------------------------------------ lifecycle

    private StandInServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}), 0), 0);
        root = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        http.createContext("/", this::handle);
        http.setExecutor(httpPool);
        makeStaticFiles();
    }

    public static StandInServer start() {
        try {
            StandInServer s = new StandInServer();
            s.http.start();
            log("listening on " + s.root + " (API " + s.baseUrl() + ", conversion " + s.root + "convert)");
            return s;
        } catch (IOException e) { throw new UncheckedIOException("stand-in server could not start", e); }
    }

    public String baseUrl() { return root + "api/"; }

    public void stop() {
        http.stop(0);
        jobPool.shutdownNow();
        httpPool.shutdownNow();
        log("stopped");
    }

    public synchronized String smsCode(String mobile) { return smsCodes.get(mobile); }

    public Map<String, String> lastFields(String handleType) {
        Map<String, String> m = lastFields.get(handleType);
        return m == null ? null : new LinkedHashMap<>(m);
    }

    public synchronized List<Map<String, Object>> documents() {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Doc d : docs) { refresh(d); Map<String, Object> m = d.map(); m.put("user_id", d.userId); l.add(m); }
        return l;
    }

    public synchronized List<Map<String, String>> feedbacks() {
        return feedbacks.stream().map(LinkedHashMap::new).collect(Collectors.toList());
    }

    public synchronized List<Map<String, Object>> orders() {
        return orders.stream().map(LinkedHashMap::new).collect(Collectors.toList());
    }

    public static void main(String[] args) throws InterruptedException {
        StandInServer s = start();
        System.out.println(s.baseUrl());
        System.out.flush();
        Thread.currentThread().join();
    }

    private static void log(String s) { System.out.println(LOG + s); }

    private static ThreadFactory daemon(String name) {
        return r -> { Thread t = new Thread(r, name); t.setDaemon(true); return t; };
    }

    // ------------------------------------------------------------------ HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        try {
            Req r = parse(ex);
            String p = r.path;
            if (p.startsWith("/api/")) {
                Object answer = api(p.substring(5), r);
                if (answer == null) { status = 404; answer = fail("接口不存在"); }
                send(ex, status, json(answer).getBytes(UTF8), "application/json; charset=utf-8");
            } else if (p.equals("/convert/pollings") || p.equals("/convert/pollings/")) {
                send(ex, 200, json(polling(r.params.get("file_key"))).getBytes(UTF8), "application/json; charset=utf-8");
            } else if (p.startsWith("/convert/") && r.method.equals("POST")) {
                send(ex, 200, json(upload(r)).getBytes(UTF8), "application/json; charset=utf-8");
            } else if (files.containsKey(p)) {
                status = serveFile(ex, files.get(p));
            } else if (p.equals("/")) {
                send(ex, 200, "stand-in server\n".getBytes(UTF8), "text/plain; charset=utf-8");
            } else {
                status = 404;
                send(ex, 404, "not found\n".getBytes(UTF8), "text/plain; charset=utf-8");
            }
        } catch (Throwable t) {
            status = 500;
            log("error on " + ex.getRequestURI() + ": " + t);
            try { send(ex, 500, json(fail("服务器错误: " + t.getMessage())).getBytes(UTF8), "application/json; charset=utf-8"); }
            catch (IOException ignored) { }
        } finally {
            log(ex.getRequestMethod() + " " + ex.getRequestURI().getRawPath() + " -> " + status);
            ex.close();
        }
    }

    private Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.ex = ex;
        r.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        r.path = ex.getRequestURI().getPath();
        parseForm(ex.getRequestURI().getRawQuery(), r.params);
        byte[] body = ex.getRequestBody().readAllBytes();
        String ct = Optional.ofNullable(ex.getRequestHeaders().getFirst("Content-Type")).orElse("");
        if (ct.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            Matcher m = Pattern.compile("boundary=(?:\"([^\"]+)\"|([^;\\s]+))", Pattern.CASE_INSENSITIVE).matcher(ct);
            if (m.find()) {
                for (Part p : multipart(body, m.group(1) != null ? m.group(1) : m.group(2))) {
                    if (p.filename == null) r.params.put(p.name, new String(p.data, UTF8));
                    else r.parts.add(p);
                }
            }
        } else if (body.length > 0) {
            parseForm(new String(body, UTF8), r.params);
        }
        return r;
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            try { into.put(URLDecoder.decode(k, UTF8), URLDecoder.decode(v, UTF8)); }
            catch (IllegalArgumentException e) { into.put(k, v); }
        }
    }

    /** A small multipart/form-data parser: parts are split on CRLF--boundary. */
    private static List<Part> multipart(byte[] body, String boundary) {
        List<Part> parts = new ArrayList<>();
        byte[] first = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, first, 0);
        if (pos < 0) return parts;
        pos += first.length;
        while (pos + 1 < body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
            int start = pos;
            while (start < body.length && body[start] != '\n') start++;
            start++;
            int end = indexOf(body, delim, start);
            if (end < 0) break;
            int hEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (hEnd < 0 || hEnd > end) { pos = end + delim.length; continue; }
            String headers = new String(body, start, hEnd - start, UTF8);
            String name = null, filename = null;
            for (String line : headers.split("\r\n")) {
                if (!line.toLowerCase(Locale.ROOT).startsWith("content-disposition")) continue;
                Matcher m = Pattern.compile("(\\w+)=(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^;]*))").matcher(line);
                while (m.find()) {
                    String v = m.group(2) != null ? m.group(2).replace("\\\"", "\"") : m.group(3).trim();
                    if (m.group(1).equalsIgnoreCase("name")) name = v;
                    else if (m.group(1).equalsIgnoreCase("filename")) filename = v.replace("%22", "\"");
                }
            }
            if (name != null) parts.add(new Part(name, filename, Arrays.copyOfRange(body, hEnd + 4, end)));
            pos = end + delim.length;
        }
        return parts;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            if (a[i] != b[0]) continue;
            for (int j = 1; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static void send(HttpExchange ex, int status, byte[] data, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(data); }
    }

    /** Serves a stored file; a single "Range: bytes=a-b" is honoured so downloaders can resume. */
    private static int serveFile(HttpExchange ex, Served f) throws IOException {
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range);
        if (m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
            long len = f.data.length, a, b;
            if (m.group(1).isEmpty()) { a = Math.max(0, len - Long.parseLong(m.group(2))); b = len - 1; }
            else { a = Long.parseLong(m.group(1)); b = m.group(2).isEmpty() ? len - 1 : Math.min(len - 1, Long.parseLong(m.group(2))); }
            if (a >= len || a > b) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
                ex.sendResponseHeaders(416, -1);
                return 416;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + a + "-" + b + "/" + len);
            ex.getResponseHeaders().set("Content-Type", f.type);
            ex.sendResponseHeaders(206, b - a + 1);
            try (OutputStream o = ex.getResponseBody()) { o.write(f.data, (int) a, (int) (b - a + 1)); }
            return 206;
        }
        if (ex.getRequestMethod().equalsIgnoreCase("HEAD")) {
            ex.getResponseHeaders().set("Content-Type", f.type);
            ex.getResponseHeaders().set("Content-Length", String.valueOf(f.data.length));
            ex.sendResponseHeaders(200, -1);
            return 200;
        }
        send(ex, 200, f.data, f.type);
        return 200;
    }

    /** Stores content under /files/dir/name and answers its URL. */
    private String serve(String dir, String name, byte[] data) {
        files.put("/files/" + dir + "/" + name, new Served(data, contentType(name)));
        StringBuilder url = new StringBuilder(root).append("files/");
        for (String seg : dir.split("/")) url.append(enc(seg)).append('/');
        return url.append(enc(name)).toString();
    }

    private static String enc(String s) { return URLEncoder.encode(s, UTF8).replace("+", "%20"); }

    private static final Map<String, String> TYPES = Map.ofEntries(Map.entry("pdf", "application/pdf"),
            Map.entry("png", "image/png"), Map.entry("jpg", "image/jpeg"), Map.entry("jpeg", "image/jpeg"),
            Map.entry("bmp", "image/bmp"), Map.entry("gif", "image/gif"), Map.entry("ico", "image/x-icon"),
            Map.entry("tif", "image/tiff"), Map.entry("tiff", "image/tiff"), Map.entry("txt", "text/plain; charset=utf-8"),
            Map.entry("html", "text/html; charset=utf-8"), Map.entry("zip", "application/zip"),
            Map.entry("apk", "application/vnd.android.package-archive"));

    private static String contentType(String name) { return TYPES.getOrDefault(ext(name), "application/octet-stream"); }

    // ------------------------------------------------------------------ JSON

    private static String json(Object o) {
        StringBuilder sb = new StringBuilder();
        json(o, sb);
        return sb.toString();
    }

    private static void json(Object o, StringBuilder sb) {
        if (o == null) sb.append("null");
        else if (o instanceof Number || o instanceof Boolean) sb.append(o);
        else if (o instanceof Map<?, ?> m) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : m.entrySet()) {
                if (!first) sb.append(',');
                first = false;
                json(String.valueOf(e.getKey()), sb);
                sb.append(':');
                json(e.getValue(), sb);
            }
            sb.append('}');
        } else if (o instanceof Collection<?> c) {
            sb.append('[');
            boolean first = true;
            for (Object x : c) { if (!first) sb.append(','); first = false; json(x, sb); }
            sb.append(']');
        } else {
            String s = o.toString();
            sb.append('"');
            for (int i = 0; i < s.length(); i++) {
                char ch = s.charAt(i);
                switch (ch) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    default:
                        if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
                        else sb.append(ch);
                }
            }
            sb.append('"');
        }
    }

    /** Builds a map from key/value pairs, keeping their order. */
    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> ok(String msg, Object data) { return obj("code", 1, "msg", msg, "data", data); }

    private static Map<String, Object> fail(String msg) { return obj("code", 0, "msg", msg); }

    // ------------------------------------------------------------------ the API

    private static final Fail LOGIN = new Fail("请先登录");

    private synchronized Object api(String path, Req r) {
        Map<String, String> f = r.params;
        try {
            switch (path) {
                case "wxapp/index/sendsms": return sendSms(f.getOrDefault("mobile", "").trim(), f.getOrDefault("type", ""));
                case "user/mobilelogin": {
                    String mobile = f.getOrDefault("mobile", "").trim(), code = smsCodes.get(mobile);
                    if (code == null || !code.equals(f.getOrDefault("captcha", "").trim())) return fail("验证码不正确");
                    User u = users.values().stream().filter(x -> x.mobile.equals(mobile)).findFirst().orElse(null);
                    if (u == null) {
                        u = newUser();
                        u.mobile = mobile;
                        u.nickname = "用户" + mobile.substring(mobile.length() - 4);
                    }
                    return login(u);
                }
                case "user/third": {
                    String code = f.getOrDefault("code", "").trim(), platform = f.getOrDefault("platform", "wechat").trim();
                    if (code.isEmpty()) return fail("授权失败，请重试");
                    String key = platform + ":" + code;
                    User u = users.values().stream().filter(x -> x.third.equals(key)).findFirst().orElse(null);
                    if (u == null) {
                        u = newUser();
                        u.third = key;
                        u.nickname = ("wechat".equalsIgnoreCase(platform) ? "微信用户" : platform + "用户") + u.id;
                    }
                    return login(u);
                }
                case "wxapp/user/bind": {
                    User u = user(r);
                    String mobile = f.getOrDefault("mobile", "").trim(), code = smsCodes.get(mobile);
                    if (!mobile.matches("^1\\d{10}$")) return fail("手机号不正确");
                    if (code == null || !code.equals(f.getOrDefault("code", "").trim())) return fail("验证码不正确");
                    User other = users.values().stream().filter(x -> x != u && x.mobile.equals(mobile)).findFirst().orElse(null);
                    if (other != null) return fail("该手机号已绑定其他账号");
                    u.mobile = mobile;
                    return ok("绑定成功", obj("mobile", mobile));
                }
                case "wxapp/my": {
                    User u = user(r);
                    return ok("", obj("isvip", "0", "vip_type", "0", "vip_times", "0", "free_times", "0",
                            "nickname", u.nickname, "avatar", u.avatar, "mobile", u.mobile, "user_id", u.id,
                            "vip", obj("exptime", "0")));
                }
                case "wxapp/index/config":
                    return ok("", obj("upload_limit_vip", obj("value", 100), "upload_limit_free", obj("value", 5),
                            "upload_limit_guest", obj("value", 5), "free_exchange_limit", obj("value", 1),
                            "free_exchange_limit_guest", obj("value", 1)));
                case "wxapp/index/version":
                    return ok("", obj("version_code", 2, "version_name", "1.1",
                            "content", "<p>1.1 版本更新：</p><p>1. 转换速度更快</p><p>2. 修复已知问题</p>",
                            "md5", updateMd5, "downloadurl", updateUrl));
                case "wxapp/index/banner": {
                    List<Object> l = new ArrayList<>();
                    for (int i = 0; i < bannerUrls.size(); i++) l.add(obj("image", bannerUrls.get(i), "url", String.valueOf(i + 1)));
                    return ok("", l);
                }
                case "wxapp/help/category":
                    return ok("", Arrays.stream(HELP_CATEGORIES).map(c -> obj("id", c[0], "title", c[1])).collect(Collectors.toList()));
                case "wxapp/help/lists":
                    return ok("", Arrays.stream(HELP).filter(h -> h[1].equals(f.getOrDefault("cid", "")))
                            .map(h -> obj("id", h[0], "title", h[2], "content", h[3])).collect(Collectors.toList()));
                case "wxapp/user/feedback": {
                    String content = f.getOrDefault("content", "").trim(), contact = f.getOrDefault("contact", "").trim();
                    if (content.isEmpty()) return fail("请填写问题描述");
                    if (contact.isEmpty()) return fail("请填写联系方式");
                    User u = optUser(r);
                    Map<String, String> fb = new LinkedHashMap<>();
                    for (Map.Entry<String, Object> e : obj("id", nextFeedback++, "user_id", u == null ? "" : u.id, "content", content,
                            "contact", contact, "images", f.getOrDefault("images", ""), "type", f.getOrDefault("type", ""),
                            "createtime", now()).entrySet()) fb.put(e.getKey(), String.valueOf(e.getValue()));
                    feedbacks.add(fb);
                    log("feedback #" + fb.get("id") + " from " + (u == null ? "guest" : "user " + u.id) + ": " + content);
                    return ok("提交成功", null);
                }
                case "wxapp/index/upload": {
                    Part p = r.parts.stream().filter(x -> x.name.equals("file")).findFirst().orElse(null);
                    if (p == null || p.data.length == 0) return fail("请选择要上传的文件");
                    String url = serve("upload/" + nextUpload++, safeName(p.filename, "file"), p.data);
                    return ok("上传成功", obj("url", url));
                }
                case "wxapp/index/package": {
                    List<Object> l = new ArrayList<>();
                    for (Object[] p : PACKAGES) {
                        if ("9".equals(p[0])) continue;
                        l.add(obj("id", p[0], "name", p[1], "money", p[2], "market_price", p[3], "exptime_text", p[4],
                                "expdate", LocalDate.now().plusMonths((Integer) p[5]).toString(),
                                "recommend", p[6], "include", Arrays.asList((String[]) p[7])));
                    }
                    return ok("", l);
                }
                case "wxapp/index/package_single": {
                    Object[] p = pack("9");
                    return ok("", obj("id", p[0], "price", p[2], "name", p[1]));
                }
                case "wxapp/order/create": return createOrder(user(r), f);
                case "wxapp/order": {
                    User u = user(r);
                    List<Map<String, Object>> mine = orders.stream().filter(o -> u.id.equals(o.get("user_id")))
                            .sorted(Comparator.comparing((Map<String, Object> o) -> (Long) o.get("createtime"))
                                    .thenComparing(o -> Integer.parseInt((String) o.get("id"))).reversed())
                            .collect(Collectors.toList());
                    List<Object> l = new ArrayList<>();
                    for (Map<String, Object> o : page(mine, f)) {
                        l.add(obj("id", o.get("id"), "order_no", o.get("order_no"), "name", o.get("name"),
                                "money", o.get("money"), "num", o.get("num"), "status", o.get("status"),
                                "paytype", "wechat".equals(o.get("paytype")) ? "微信支付" : "支付宝支付",
                                "exptime", o.get("exptime"), "createtime", o.get("createtime")));
                    }
                    return ok("", obj("total", mine.size(), "data", l));
                }
                case "wxapp/index/getserver":
                    return ok("", obj("server", root + "convert", "AppSecret", appSecret, "serverid", serverId, "Referer", root));
                case "wxapp/document/create": return createDoc(user(r), f);
                case "wxapp/document": return listDocs(user(r), f);
                case "wxapp/document/info": return docInfo(r, f.getOrDefault("file_key", ""));
                case "wxapp/document/rename": {
                    User u = user(r);
                    Doc d = doc(u, f.getOrDefault("file_key", ""));
                    if (d == null) return fail("文件不存在");
                    String name = safeName(f.getOrDefault("file_name", "").trim(), "");
                    if (name.isEmpty()) return fail("请输入文件名");
                    refresh(d);
                    String resultExt = ext(d.newName);
                    if (ext(name).isEmpty() && !resultExt.isEmpty()) name = name + "." + resultExt;
                    d.customName = name;
                    d.newName = name;
                    refresh(d);
                    return infoAnswer(d.fileKey, d.newName, d.fileurl, d.downloadurl, "重命名成功");
                }
                case "wxapp/document/delete": {
                    User u = user(r);
                    Set<String> ids = Arrays.stream(f.getOrDefault("id", "").split("[,，\\s]+"))
                            .map(String::trim).filter(s -> !s.isEmpty()).collect(Collectors.toSet());
                    int before = docs.size();
                    docs.removeIf(d -> d.userId.equals(u.id) && ids.contains(d.id));
                    int n = before - docs.size();
                    return n == 0 ? fail("没有找到要删除的文件") : ok("删除成功", obj("count", n));
                }
                case "wxapp/document/update": case "wxapp/document/setread": {
                    User u = user(r);
                    String key = f.getOrDefault("file_key", ""), st = f.getOrDefault("status", "").trim();
                    List<Doc> mine = docs.stream().filter(d -> d.userId.equals(u.id) && d.fileKey.equals(key)).collect(Collectors.toList());
                    if (mine.isEmpty()) return fail("文件不存在");
                    boolean read = path.endsWith("setread");
                    for (Doc d : mine) {
                        if (read) d.isread = 1;
                        else { if (!st.isEmpty()) d.status = st; refresh(d); }
                    }
                    return ok(read ? "操作成功" : "更新成功", null);
                }
                case "app_call/bind_scoket_uid": return ok("", null);
                default: return null;
            }
        } catch (Fail e) {
            return fail(e.getMessage());
        }
    }

    private Object sendSms(String mobile, String type) {
        if (!mobile.matches("^1\\d{10}$")) return fail("手机号不正确");
        String code = String.format("%04d", rnd.nextInt(10000));
        smsCodes.put(mobile, code);
        log("SMS code for " + mobile + " (" + type + "): " + code);
        return ok("验证码已发送", null);
    }

    private User newUser() {
        User u = new User();
        u.id = String.valueOf(nextUser++);
        users.put(u.id, u);
        return u;
    }

    private Object login(User u) {
        String token = hex(randomBytes(16));
        tokens.put(token, u.id);
        log("user " + u.id + " signed in, token " + token);
        return ok("登录成功", obj("userinfo", obj("token", token, "user_id", u.id, "id", u.id, "mobile", u.mobile,
                "nickname", u.nickname, "avatar", u.avatar)));
    }

    private User optUser(Req r) {
        String t = r.ex.getRequestHeaders().getFirst("token");
        if (t == null || t.isEmpty()) t = r.params.get("token");
        String id = t == null ? null : tokens.get(t.trim());
        return id == null ? null : users.get(id);
    }

    private User user(Req r) throws Fail {
        User u = optUser(r);
        if (u == null) throw LOGIN;
        return u;
    }

    private static <T> List<T> page(List<T> all, Map<String, String> f) {
        int page = Math.max(1, intOr(f.get("page"), 1)), size = intOr(f.get("pagesize"), 10);
        if (size <= 0) size = 10;
        long from = (long) (page - 1) * size;
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList((int) from, (int) Math.min(all.size(), from + size)));
    }

    // ---- billing

    /** id, name, price, market price, duration text, months, recommend, gifts */
    private static final Object[][] PACKAGES = {
            {"1", "月度会员", "18", "30", "1个月", 1, "0", new String[]{"全部转换功能不限次数", "单文件最大100M"}},
            {"2", "年度会员", "68", "98", "12个月", 12, "1", new String[]{"全部转换功能不限次数", "单文件最大100M", "优先转换通道"}},
            {"3", "三年会员", "128", "198", "36个月", 36, "0", new String[]{"全部转换功能不限次数", "单文件最大100M", "优先转换通道"}},
            {"9", "单次转换", "2.9", "2.9", "12个月", 12, "0", new String[]{}},
    };

    private static Object[] pack(String id) {
        for (Object[] p : PACKAGES) if (p[0].equals(id)) return p;
        return null;
    }

    private Object createOrder(User u, Map<String, String> f) {
        Object[] p = pack(f.getOrDefault("package_id", "").trim());
        if (p == null) return fail("套餐不存在");
        String paytype = f.getOrDefault("paytype", "").trim();
        if (!paytype.equals("wechat") && !paytype.equals("alipay")) return fail("支付方式不正确");
        int num = intOr(f.get("num"), 1);
        if (num < 1 || num > 999) return fail("购买份数不正确");
        String money = new BigDecimal((String) p[2]).multiply(BigDecimal.valueOf(num)).setScale(2, RoundingMode.HALF_UP).toPlainString();
        long created = now();
        long exp = LocalDateTime.now().plusMonths((Integer) p[5]).atZone(ZoneId.systemDefault()).toEpochSecond();
        String orderNo = DateTimeFormatter.ofPattern("yyyyMMddHHmmss").format(LocalDateTime.now()) + String.format("%06d", rnd.nextInt(1000000));
        Map<String, Object> o = obj("id", String.valueOf(nextOrder++), "order_no", orderNo, "user_id", u.id, "package_id", p[0],
                "name", num > 1 ? p[1] + " x" + num : p[1], "num", num, "money", money, "paytype", paytype, "status", "未支付",
                "createtime", created, "exptime", exp);
        orders.add(o);
        log("order " + orderNo + " for user " + u.id + ": " + o.get("name") + " " + money + " via " + paytype + " (unpaid)");
        try {
            if (paytype.equals("wechat")) {
                Map<String, Object> w = obj("appid", "wx" + serverId + "standin", "partnerid", "19" + serverId + "0000",
                        "prepayid", "wx" + orderNo, "package", "Sign=WXPay", "noncestr", hex(randomBytes(16)), "timestamp", String.valueOf(created));
                String signBase = new TreeMap<>(w).entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining("&"));
                w.put("sign", md5((signBase + "&key=" + wxPayKey).getBytes(UTF8)).toUpperCase(Locale.ROOT));
                return ok("下单成功", json(w));   // a JSON text: the app parses data.toString() into WechatBackInForBean
            }
            if (alipayKeys == null) {
                KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
                g.initialize(2048);
                alipayKeys = g.generateKeyPair();
            }
            TreeMap<String, Object> a = new TreeMap<>(obj("app_id", "2021" + serverId + "00000000",
                    "biz_content", json(obj("out_trade_no", orderNo, "total_amount", money, "subject", o.get("name"),
                            "product_code", "QUICK_MSECURITY_PAY", "timeout_express", "30m")),
                    "charset", "utf-8", "format", "json", "method", "alipay.trade.app.pay", "notify_url", root + "api/notify/alipay",
                    "sign_type", "RSA2", "timestamp", DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(LocalDateTime.now()),
                    "version", "1.0"));
            Signature s = Signature.getInstance("SHA256withRSA");
            s.initSign(alipayKeys.getPrivate());
            s.update(a.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining("&")).getBytes(UTF8));
            String sign = Base64.getEncoder().encodeToString(s.sign());
            String orderString = a.entrySet().stream().map(e -> e.getKey() + "=" + URLEncoder.encode((String) e.getValue(), UTF8))
                    .collect(Collectors.joining("&")) + "&sign=" + URLEncoder.encode(sign, UTF8);
            return ok("下单成功", orderString);
        } catch (Exception e) {
            return fail("下单失败: " + e.getMessage());
        }
    }

    // ---- documents

    private Object createDoc(User u, Map<String, String> f) {
        String key = f.getOrDefault("file_key", "").trim();
        if (key.isEmpty()) return fail("缺少file_key");
        Doc d = new Doc();
        d.id = String.valueOf(nextDoc++);
        d.userId = u.id;
        d.fileKey = key;
        d.newName = d.fileName = f.getOrDefault("file_name", "").trim();
        d.server = f.getOrDefault("server", "");
        d.handleType = f.getOrDefault("handle_type", "");
        d.createtime = now();
        d.size = Math.max(0, longOr(f.get("file_size"), 0));
        Job j = jobs.get(key);
        String type = j != null ? j.type : d.handleType;
        // for the multi-part jobs the name the user typed names the result
        if ((type.equals("img2pdf") || type.equals("merge")) && !d.fileName.isEmpty()) {
            String n = safeName(d.fileName, "");
            d.customName = n.toLowerCase(Locale.ROOT).endsWith(".pdf") ? n : n + ".pdf";
            d.newName = d.customName;
        }
        docs.add(d);
        refresh(d);
        return ok("创建成功", obj("id", d.id));
    }

    /** Brings a record up to date with its conversion job. Caller holds the lock. */
    private void refresh(Doc d) {
        Job j = jobs.get(d.fileKey);
        if (j == null) return;
        if ("2".equals(j.state) && "1".equals(d.status)) d.status = "2";
        if (!"3".equals(j.state)) return;
        String name = d.customName != null ? d.customName : j.resultName;
        String url = serve(j.key, name, j.result);
        d.newName = name;
        d.size = j.result.length;
        d.downloadurl = url;
        d.fileurl = j.zipped ? "" : url;
        if ("1".equals(d.status)) d.status = "3";
    }

    private Doc doc(User u, String key) {
        Doc found = null;
        for (Doc d : docs) if (d.userId.equals(u.id) && d.fileKey.equals(key)) found = d;
        return found;
    }

    private static String group(String name) {
        switch (ext(name)) {
            case "pdf": return "pdf";
            case "doc": case "docx": return "word";
            case "xls": case "xlsx": return "excel";
            case "ppt": case "pptx": return "ppt";
            case "jpg": case "jpeg": case "png": case "bmp": case "ico": case "gif": return "image";
            case "txt": return "txt";
            case "zip": return "zip";
            default: return "other";
        }
    }

    private Object listDocs(User u, Map<String, String> f) {
        String kw = f.getOrDefault("keyword", "").trim().toLowerCase(Locale.ROOT);
        String type = f.getOrDefault("file_type", "").trim().toLowerCase(Locale.ROOT);
        String by = f.getOrDefault("orderby", "").trim(), way = f.getOrDefault("orderway", "").trim();
        List<Doc> mine = new ArrayList<>();
        for (Doc d : docs) {
            if (!d.userId.equals(u.id)) continue;
            refresh(d);
            if (!kw.isEmpty() && !d.newName.toLowerCase(Locale.ROOT).contains(kw)) continue;
            if (!type.isEmpty() && !type.equals("all") && !group(d.newName).equals(type)) continue;
            mine.add(d);
        }
        Comparator<Doc> c;
        if (by.equals("new_file_name")) c = Comparator.comparing((Doc d) -> d.newName.toLowerCase(Locale.ROOT));
        else if (by.equals("new_file_size")) c = Comparator.comparingLong((Doc d) -> d.size);
        else c = Comparator.comparingLong((Doc d) -> d.createtime);
        c = c.thenComparingInt(d -> Integer.parseInt(d.id));
        if (!way.equalsIgnoreCase("asc")) c = c.reversed();
        mine.sort(c);
        List<Object> l = new ArrayList<>();
        for (Doc d : page(mine, f)) l.add(d.map());
        return ok("", obj("total", mine.size(), "data", l));
    }

    private Object docInfo(Req r, String key) {
        User u = optUser(r);
        Doc d = u == null ? null : doc(u, key);
        Job j = jobs.get(key);
        if (d == null && j == null) return fail("文件不存在");
        if (j != null && "2".equals(j.state)) return fail("文件转换失败");
        if (j == null || !"3".equals(j.state)) return fail("文件正在转换中，请稍后");
        if (d != null) {
            refresh(d);
            return infoAnswer(key, d.newName, d.fileurl, d.downloadurl, "");
        }
        String url = serve(j.key, j.resultName, j.result);   // a guest's conversion: answered from the job
        return infoAnswer(key, j.resultName, j.zipped ? "" : url, url, "");
    }

    private static Object infoAnswer(String key, String name, String fileurl, String downloadurl, String msg) {
        return obj("code", 1, "msg", msg, "success", true, "data", obj("fileurl", fileurl, "downloadurl", downloadurl,
                "file_key", key, "new_file_name", name, "url", fileurl));
    }

    // ---- static content

    private static final String[][] HELP_CATEGORIES = {{"1", "常见问题"}, {"2", "会员与支付"}, {"3", "文件转换"}};
    /** id, category, title, content */
    private static final String[][] HELP = {
            {"1", "1", "转换后的文件保存在哪里？", "<p>转换完成的文件保存在手机存储的“zhuanzhuandashi”文件夹中，也可以在“文件”页查看。</p>"},
            {"2", "1", "为什么上传失败？", "<p>请检查网络连接，并确认文件大小没有超过当前账号的上传限制。</p>"},
            {"3", "2", "开通会员后有什么权益？", "<p>会员可不限次数使用全部转换功能，单个文件最大100M。</p>"},
            {"4", "2", "支付成功但会员未生效怎么办？", "<p>请在“我的”页下拉刷新，或联系客服并提供订单号。</p>"},
            {"5", "3", "加密的PDF可以转换吗？", "<p>可以，选择文件后输入打开密码即可。</p>"},
            {"6", "3", "转换需要多长时间？", "<p>一般几秒到几分钟，取决于文件大小和页数。</p>"},
    };

    private void makeStaticFiles() {
        try {
            int[][] colours = {{0x3C, 0x76, 0xF8}, {0xFA, 0x99, 0x1B}};
            for (int i = 0; i < colours.length; i++) {
                BufferedImage img = new BufferedImage(750, 300, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = img.createGraphics();
                g.setColor(new Color(colours[i][0], colours[i][1], colours[i][2]));
                g.fillRect(0, 0, 750, 300);
                g.dispose();
                bannerUrls.add(serve("banner", "banner" + (i + 1) + ".png", writeImage(img, "png", 1f)));
            }
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(bo)) {
                z.putNextEntry(new ZipEntry("README.txt"));
                z.write(("Stand-in update package for version 1.1, made by the stand-in server at "
                        + LocalDateTime.now() + ". It is not an installable app.\n").getBytes(UTF8));
                z.closeEntry();
            }
            byte[] apk = bo.toByteArray();
            updateMd5 = md5(apk);
            updateUrl = serve("update", "zhuanzhuandashi_1.1.apk", apk);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    // ------------------------------------------------------------------ the conversion server

    private Object upload(Req r) {
        Map<String, String> f = r.params;
        String[] seg = r.path.split("/");
        String type = seg.length == 0 ? "" : seg[seg.length - 1];
        if (type.equals("convert")) type = "";
        Map<String, String> fields = new LinkedHashMap<>(f);
        if (!type.isEmpty()) lastFields.put(type, fields);
        if (!appSecret.equals(f.get("AppSecret")) || !serverId.equals(f.get("serverid"))) return obj("success", false, "msg", "AppSecret或serverid不正确");
        Part file = r.parts.stream().filter(p -> p.name.equals("file")).findFirst().orElse(null);
        if (file == null) return obj("success", false, "msg", "没有上传文件");
        String key = f.getOrDefault("file_key", "").trim();
        if (key.isEmpty()) return obj("success", false, "msg", "缺少file_key");
        if (type.isEmpty()) return obj("success", false, "msg", "未知的处理类型");
        Upload up = new Upload(safeName(file.filename, "file"), file.data, fields);
        boolean multi = "1".equals(f.get("merge_all")) && intOr(f.get("n"), 0) > 0;
        Job run = null;
        synchronized (this) {
            Job j = jobs.get(key);
            if (!multi || j == null || !j.type.equals(type) || !"1".equals(j.state) || j.parts.size() >= j.expected) {
                j = new Job(key, type);
                j.expected = multi ? intOr(f.get("n"), 1) : 1;
                jobs.put(key, j);
            }
            j.parts.add(up);
            if (j.parts.size() >= j.expected) run = j;
            log("upload " + type + " key " + key + ": " + up.filename + " (" + up.data.length + " bytes, part "
                    + j.parts.size() + "/" + j.expected + ")");
        }
        if (run != null) {
            Job job = run;
            jobPool.submit(() -> runJob(job));
        }
        return obj("success", true, "file_key", key, "handle_type", type, "msg", "");
    }

    private Object polling(String key) {
        Job j = key == null ? null : jobs.get(key.trim());
        if (j == null) return obj("success", false, "data", new ArrayList<>());
        Map<String, Object> s = obj("state", j.state);
        if ("2".equals(j.state)) s.put("msg", j.error);
        return obj("success", true, "data", List.of(s));
    }

    private void runJob(Job j) {
        try {
            List<Out> outs = convert(j);
            if (outs.isEmpty()) throw new Fail("没有生成任何文件");
            if (outs.size() == 1) {
                j.resultName = outs.get(0).name;
                j.result = outs.get(0).data;
            } else {
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                try (ZipOutputStream z = new ZipOutputStream(bo)) {
                    Set<String> seen = new HashSet<>();
                    for (Out o : outs) {
                        String n = o.name;
                        for (int i = 2; !seen.add(n); i++) n = base(o.name) + "(" + i + ")." + ext(o.name);
                        z.putNextEntry(new ZipEntry(n));
                        z.write(o.data);
                        z.closeEntry();
                    }
                }
                j.resultName = base(j.parts.get(0).filename) + ".zip";
                j.result = bo.toByteArray();
                j.zipped = true;
            }
            serve(j.key, j.resultName, j.result);
            j.state = "3";
            log("job " + j.type + " " + j.key + " done: " + j.resultName + " (" + j.result.length + " bytes, " + outs.size() + " file(s))");
        } catch (Throwable t) {
            j.error = t instanceof Fail ? t.getMessage() : "转换失败: " + t;
            j.state = "2";
            log("job " + j.type + " " + j.key + " failed: " + j.error);
        }
        synchronized (this) {
            for (Doc d : docs) if (d.fileKey.equals(j.key)) refresh(d);
        }
    }

    private List<Out> convert(Job j) throws Exception {
        Upload p = j.parts.get(0);
        Map<String, String> f = p.fields;
        String base = base(p.filename), pw = f.getOrDefault("password", "");
        int q = Math.max(0, Math.min(100, intOr(f.get("data_quality"), 70)));
        switch (j.type) {
            case "img2pdf": return List.of(new Out(base + ".pdf", imagesToPdf(j.parts)));
            case "merge": return List.of(new Out(base + ".pdf", merge(j.parts)));
            case "split": return split(p.data, pw, f, base);
            case "compress":
                if (isPdf(p.data)) return List.of(new Out(base + ".pdf", pdfCompress(p.data, pw, q)));
                return List.of(imageCompress(p, q));
            case "pdfrotate": return List.of(new Out(base + ".pdf", rotate(p.data, pw, intOr(f.get("data_format"), 90))));
            case "decrypt": case "pdfdecrypt": case "pdfdecode": case "pdf2decrypt":
                try (PDDocument d = loadPdf(p.data, pw)) { return List.of(new Out(base + ".pdf", save(d))); }
            case "pdf2img": case "pdf2jpg": case "pdf2png": return pdfToImages(j.type, p.data, pw, f, base, q);
            case "extractimage": case "pdfextractimage": return extractImages(p.data, pw, f, base);
            case "pdf2txt": return List.of(new Out(base + ".txt", pdfText(p.data, pw, 0).getBytes(UTF8)));
            case "pdf2html": return List.of(new Out(base + ".html", pdfHtml(p.data, pw, base)));
            case "txt2pdf": return List.of(new Out(base + ".pdf", textPdf(decodeText(p.data))));
            case "img2jpg": case "img2png": case "img2bmp": case "img2icon": {
                String fmt = j.type.substring(4).replace("icon", "ico");
                return List.of(new Out(base + "." + fmt, writeImage(readImage(p.data), fmt, 0.92f)));
            }
            default: return List.of(standIn(j.type, p, f, base));
        }
    }

    // ---- PDF work (PDFBox)

    private static boolean isPdf(byte[] b) {
        return indexOf(Arrays.copyOf(b, Math.min(b.length, 1024)), "%PDF".getBytes(StandardCharsets.ISO_8859_1), 0) >= 0;
    }

    private static PDDocument loadPdf(byte[] data, String password) throws Fail {
        try {
            PDDocument d = Loader.loadPDF(data, password == null ? "" : password);
            if (d.isEncrypted()) d.setAllSecurityToBeRemoved(true);
            return d;
        } catch (InvalidPasswordException e) {
            throw new Fail("PDF密码不正确");
        } catch (IOException e) {
            throw new Fail("无法读取PDF文件: " + e.getMessage());
        }
    }

    private static byte[] save(PDDocument d) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        d.save(bo);
        return bo.toByteArray();
    }

    private static byte[] imagesToPdf(List<Upload> parts) throws Exception {
        try (PDDocument doc = new PDDocument()) {
            for (Upload u : parts) {
                PDImageXObject img;
                if (u.data.length > 3 && (u.data[0] & 0xff) == 0xFF && (u.data[1] & 0xff) == 0xD8) {
                    readImage(u.data);   // rejects what ImageIO cannot decode
                    img = JPEGFactory.createFromByteArray(doc, u.data);
                } else {
                    img = LosslessFactory.createFromImage(doc, readImage(u.data));
                }
                PDRectangle a4 = PDRectangle.A4;
                PDPage page = new PDPage(img.getWidth() > img.getHeight() ? new PDRectangle(a4.getHeight(), a4.getWidth()) : a4);
                doc.addPage(page);
                float m = 20, bw = page.getMediaBox().getWidth() - 2 * m, bh = page.getMediaBox().getHeight() - 2 * m;
                float s = Math.min(bw / img.getWidth(), bh / img.getHeight());
                float w = img.getWidth() * s, h = img.getHeight() * s;
                try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                    cs.drawImage(img, m + (bw - w) / 2, m + (bh - h) / 2, w, h);
                }
            }
            return save(doc);
        }
    }

    private static byte[] merge(List<Upload> parts) throws Exception {
        List<PDDocument> open = new ArrayList<>();
        try (PDDocument dest = new PDDocument()) {
            PDFMergerUtility mu = new PDFMergerUtility();
            for (Upload u : parts) {
                PDDocument src = loadPdf(u.data, u.fields.getOrDefault("password", ""));
                open.add(src);
                mu.appendDocument(dest, src);
            }
            return save(dest);
        } finally {
            for (PDDocument d : open) d.close();
        }
    }

    /** Page ranges (1-based, inclusive) chosen by page_type and page_value. */
    private static List<int[]> ranges(String type, String value, int n) throws Fail {
        List<int[]> r = new ArrayList<>();
        type = type == null ? "" : type.trim().toLowerCase(Locale.ROOT);
        if (type.equals("odd") || type.equals("even")) {
            for (int i = type.equals("odd") ? 1 : 2; i <= n; i += 2) r.add(new int[]{i, i});
        } else if (type.equals("appoint") || type.equals("custom")) {
            for (String tok : (value == null ? "" : value).split("[,，;；、\\s]+")) {
                String[] ab = tok.trim().split("\\s*[-~—–]\\s*", 2);
                if (tok.isBlank()) continue;
                int a = intOr(ab[0], -1), b = ab.length > 1 ? intOr(ab[1], -1) : a;
                if (a < 0 || b < 0) continue;
                if (a > b) { int t = a; a = b; b = t; }
                a = Math.max(1, a);
                b = Math.min(n, b);
                if (a <= b) r.add(new int[]{a, b});
            }
        } else {
            for (int i = 1; i <= n; i++) r.add(new int[]{i, i});
        }
        if (r.isEmpty()) throw new Fail("页码不正确");
        return r;
    }

    private static List<Integer> pages(String type, String value, int n) throws Fail {
        List<Integer> l = new ArrayList<>();
        for (int[] r : ranges(type, value, n)) for (int i = r[0]; i <= r[1]; i++) if (!l.contains(i)) l.add(i);
        return l;
    }

    private static List<Out> split(byte[] data, String pw, Map<String, String> f, String base) throws Exception {
        try (PDDocument src = loadPdf(data, pw)) {
            List<Out> outs = new ArrayList<>();
            for (int[] r : ranges(f.get("page_type"), f.get("page_value"), src.getNumberOfPages())) {
                Splitter sp = new Splitter();
                sp.setStartPage(r[0]);
                sp.setEndPage(r[1]);
                sp.setSplitAtPage(r[1] - r[0] + 1);
                for (PDDocument part : sp.split(src)) {
                    try (part) { outs.add(new Out(base + "_" + (r[0] == r[1] ? r[0] : r[0] + "-" + r[1]) + ".pdf", save(part))); }
                }
            }
            return outs;
        }
    }

    private static byte[] rotate(byte[] data, String pw, int deg) throws Exception {
        if (deg % 90 != 0) throw new Fail("旋转角度不正确");
        try (PDDocument d = loadPdf(data, pw)) {
            for (PDPage p : d.getPages()) p.setRotation(((p.getRotation() + deg) % 360 + 360) % 360);
            return save(d);
        }
    }

    private static byte[] pdfCompress(byte[] data, String pw, int q) throws Exception {
        try (PDDocument d = loadPdf(data, pw)) {
            Map<COSBase, PDImageXObject> done = new HashMap<>();
            Set<COSBase> visited = new HashSet<>();
            for (PDPage p : d.getPages()) recompress(d, p.getResources(), Math.max(5, q) / 100f, done, visited);
            return save(d);
        }
    }

    private static void recompress(PDDocument d, PDResources res, float quality, Map<COSBase, PDImageXObject> done,
                                   Set<COSBase> visited) throws IOException {
        if (res == null || !visited.add(res.getCOSObject())) return;
        for (COSName n : res.getXObjectNames()) {
            PDXObject x = res.getXObject(n);
            if (x instanceof PDFormXObject form) {
                recompress(d, form.getResources(), quality, done, visited);
            } else if (x instanceof PDImageXObject img && !img.isStencil()) {
                PDImageXObject repl = done.get(img.getCOSObject());
                if (repl == null) {
                    BufferedImage bi = img.getImage();
                    PDImageXObject jpg = JPEGFactory.createFromImage(d, bi, quality);
                    repl = jpg.getCOSObject().getLength() < img.getCOSObject().getLength() ? jpg : img;
                    done.put(img.getCOSObject(), repl);
                }
                if (repl != img) res.put(n, repl);
            }
        }
    }

    private static List<Out> pdfToImages(String type, byte[] data, String pw, Map<String, String> f, String base, int q) throws Exception {
        String fmt = f.getOrDefault("data_format", type.equals("pdf2png") ? "png" : "jpg").trim().toLowerCase(Locale.ROOT);
        if (fmt.equals("jpeg") || fmt.isEmpty()) fmt = "jpg";
        if (!fmt.equals("png") && !fmt.equals("bmp")) fmt = "jpg";
        int join = intOr(f.get("merge_all"), 0);
        float dpi = 72 + q * 0.78f, quality = 0.5f + q * 0.0042f;
        try (PDDocument d = loadPdf(data, pw)) {
            List<Integer> pages = pages(f.get("page_type"), f.get("page_value"), d.getNumberOfPages());
            if (join == 1 || join == 2) {   // keep the joined picture within 16000 px along its long side
                float total = 0;
                for (int p : pages) {
                    PDRectangle b = d.getPage(p - 1).getCropBox();
                    boolean turned = d.getPage(p - 1).getRotation() % 180 != 0;
                    total += (join == 1) == !turned ? b.getWidth() : b.getHeight();
                }
                dpi = Math.max(20, Math.min(dpi, 16000f * 72f / Math.max(1, total)));
            }
            PDFRenderer r = new PDFRenderer(d);
            List<BufferedImage> imgs = new ArrayList<>();
            for (int p : pages) imgs.add(r.renderImageWithDPI(p - 1, dpi, ImageType.RGB));
            List<Out> outs = new ArrayList<>();
            if (join == 1 || join == 2) {
                boolean h = join == 1;
                int w = 0, hgt = 0;
                for (BufferedImage i : imgs) {
                    w = h ? w + i.getWidth() : Math.max(w, i.getWidth());
                    hgt = h ? Math.max(hgt, i.getHeight()) : hgt + i.getHeight();
                }
                BufferedImage all = new BufferedImage(w, hgt, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = all.createGraphics();
                g.setColor(Color.WHITE);
                g.fillRect(0, 0, w, hgt);
                int at = 0;
                for (BufferedImage i : imgs) {
                    g.drawImage(i, h ? at : 0, h ? 0 : at, null);
                    at += h ? i.getWidth() : i.getHeight();
                }
                g.dispose();
                outs.add(new Out(base + "." + fmt, writeImage(all, fmt, quality)));
            } else {
                for (int i = 0; i < imgs.size(); i++) outs.add(new Out(base + "_" + pages.get(i) + "." + fmt, writeImage(imgs.get(i), fmt, quality)));
            }
            return outs;
        }
    }

    private static List<Out> extractImages(byte[] data, String pw, Map<String, String> f, String base) throws Exception {
        String fmt = f.getOrDefault("data_format", "jpg").trim().toLowerCase(Locale.ROOT);
        if (!fmt.equals("png") && !fmt.equals("bmp")) fmt = "jpg";
        try (PDDocument d = loadPdf(data, pw)) {
            List<Out> outs = new ArrayList<>();
            for (int p : pages(f.get("page_type"), f.get("page_value"), d.getNumberOfPages())) {
                List<BufferedImage> found = new ArrayList<>();
                collectImages(d.getPage(p - 1).getResources(), found, new HashSet<>());
                for (int i = 0; i < found.size(); i++) outs.add(new Out(base + "_" + p + "_" + (i + 1) + "." + fmt, writeImage(found.get(i), fmt, 0.92f)));
            }
            if (outs.isEmpty()) throw new Fail("所选页面中没有图片");
            return outs;
        }
    }

    private static void collectImages(PDResources res, List<BufferedImage> into, Set<COSBase> seen) throws IOException {
        if (res == null) return;
        for (COSName n : res.getXObjectNames()) {
            PDXObject x = res.getXObject(n);
            if (x == null || !seen.add(x.getCOSObject())) continue;
            if (x instanceof PDFormXObject form) collectImages(form.getResources(), into, seen);
            else if (x instanceof PDImageXObject img) into.add(img.getImage());
        }
    }

    private static String pdfText(byte[] data, String pw, int page) throws Exception {
        try (PDDocument d = loadPdf(data, pw)) {
            PDFTextStripper s = new PDFTextStripper();
            if (page > 0) { s.setStartPage(page); s.setEndPage(page); }
            return s.getText(d);
        }
    }

    private static byte[] pdfHtml(byte[] data, String pw, String title) throws Exception {
        StringBuilder sb = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>")
                .append(esc(title)).append("</title>\n<style>body{font-family:sans-serif;max-width:800px;margin:auto}"
                        + ".page{border-bottom:1px solid #ccc;padding:12px 0}</style></head><body>\n");
        try (PDDocument d = loadPdf(data, pw)) {
            PDFTextStripper s = new PDFTextStripper();
            for (int i = 1; i <= d.getNumberOfPages(); i++) {
                s.setStartPage(i);
                s.setEndPage(i);
                sb.append("<div class=\"page\" id=\"page").append(i).append("\">\n");
                for (String line : s.getText(d).split("\\r?\\n")) if (!line.isBlank()) sb.append("<p>").append(esc(line.trim())).append("</p>\n");
                sb.append("</div>\n");
            }
        }
        return sb.append("</body></html>\n").toString().getBytes(UTF8);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String decodeText(byte[] b) {
        int off = b.length >= 3 && (b[0] & 0xff) == 0xEF && (b[1] & 0xff) == 0xBB && (b[2] & 0xff) == 0xBF ? 3 : 0;
        try {
            return UTF8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(b, off, b.length - off)).toString();
        } catch (CharacterCodingException e) {
            return new String(b, Charset.isSupported("GBK") ? Charset.forName("GBK") : StandardCharsets.ISO_8859_1);
        }
    }

    // ---- text to PDF: a CJK TrueType font under /usr/share/fonts if there is one, else Helvetica

    private static final Object FONT_LOCK = new Object();
    private static TrueTypeFont cjkFont;
    private static boolean fontSearched;

    private static TrueTypeFont findCjkFont() {
        if (fontSearched) return cjkFont;
        fontSearched = true;
        Path dir = Paths.get("/usr/share/fonts");
        if (!Files.isDirectory(dir)) return null;
        List<Path> cands;
        try (Stream<Path> s = Files.walk(dir, 8)) {
            cands = s.filter(p -> p.toString().toLowerCase(Locale.ROOT).matches(".*\\.(ttf|ttc)$")).collect(Collectors.toList());
        } catch (IOException e) {
            return null;
        }
        Pattern likely = Pattern.compile("(?i).*(cjk|wqy|droid|noto.*(sc|tc|jp|kr)|han|sim|hei|song|ming|kai|fang|uming|ukai).*");
        cands.sort(Comparator.comparing((Path p) -> !likely.matcher(p.getFileName().toString()).matches()));
        for (Path p : cands) {
            try {
                if (p.toString().toLowerCase(Locale.ROOT).endsWith(".ttc")) {
                    TrueTypeCollection c = new TrueTypeCollection(p.toFile());
                    TrueTypeFont[] hit = new TrueTypeFont[1];
                    c.processAllFonts(t -> { if (hit[0] == null && hasCjk(t)) hit[0] = t; });
                    if (hit[0] != null) { cjkFont = hit[0]; break; }
                    c.close();
                } else {
                    TrueTypeFont t = new TTFParser().parse(new RandomAccessReadBufferedFile(p.toFile()));
                    if (hasCjk(t)) { cjkFont = t; break; }
                    t.close();
                }
            } catch (Exception ignored) { }
        }
        log(cjkFont == null ? "no CJK TrueType font under /usr/share/fonts; text PDFs use Helvetica" : "text PDFs use a CJK font from /usr/share/fonts");
        return cjkFont;
    }

    private static boolean hasCjk(TrueTypeFont t) {
        try { return t.getUnicodeCmapLookup().getGlyphId('中') > 0; } catch (Exception e) { return false; }
    }

    private static byte[] textPdf(String text) throws IOException {
        synchronized (FONT_LOCK) {
            try (PDDocument doc = new PDDocument()) {
                TrueTypeFont ttf = findCjkFont();
                PDFont font = ttf != null ? PDType0Font.load(doc, ttf, true) : new PDType1Font(Standard14Fonts.FontName.HELVETICA);
                float fs = 11, lead = 16, margin = 50;
                PDRectangle box = PDRectangle.A4;
                Map<Integer, Boolean> ok = new HashMap<>();
                List<String> lines = new ArrayList<>();
                for (String para : text.replace("\r\n", "\n").replace('\r', '\n').split("\n", -1)) {
                    StringBuilder clean = new StringBuilder();
                    para.replace("\t", "    ").codePoints().forEach(cp -> {
                        if (cp < 0x20 || (cp >= 0x7f && cp < 0xa0) || cp == 0xfeff) return;
                        boolean good = ok.computeIfAbsent(cp, c -> {
                            try { font.encode(new String(Character.toChars(c))); return true; } catch (Exception e) { return false; }
                        });
                        clean.appendCodePoint(good ? cp : '?');
                    });
                    wrap(font, fs, clean.toString(), box.getWidth() - 2 * margin, lines);
                }
                while (!lines.isEmpty() && lines.get(lines.size() - 1).isEmpty()) lines.remove(lines.size() - 1);
                int perPage = (int) ((box.getHeight() - 2 * margin) / lead);
                int i = 0;
                do {
                    PDPage page = new PDPage(box);
                    doc.addPage(page);
                    try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                        cs.beginText();
                        cs.setFont(font, fs);
                        cs.setLeading(lead);
                        cs.newLineAtOffset(margin, box.getHeight() - margin - fs);
                        for (int k = i; k < Math.min(lines.size(), i + perPage); k++) { cs.showText(lines.get(k)); cs.newLine(); }
                        cs.endText();
                    }
                    i += perPage;
                } while (i < lines.size());
                return save(doc);
            }
        }
    }

    private static void wrap(PDFont f, float fs, String p, float maxW, List<String> out) throws IOException {
        if (p.isEmpty()) { out.add(""); return; }
        int start = 0;
        while (start < p.length()) {
            int end = start, lastSpace = -1;
            float w = 0;
            while (end < p.length()) {
                int n = Character.charCount(p.codePointAt(end));
                float cw = f.getStringWidth(p.substring(end, end + n)) / 1000 * fs;
                if (w + cw > maxW && end > start) break;
                if (p.charAt(end) == ' ') lastSpace = end;
                w += cw;
                end += n;
            }
            if (end < p.length() && lastSpace > start) end = lastSpace + 1;
            out.add(p.substring(start, end));
            start = end;
        }
    }

    // ---- images (javax.imageio)

    private static BufferedImage readImage(byte[] b) throws IOException, Fail {
        BufferedImage i = ImageIO.read(new ByteArrayInputStream(b));
        if (i == null) throw new Fail("无法识别的图片文件");
        return i;
    }

    private static BufferedImage onWhite(BufferedImage src) {
        if (src.getType() == BufferedImage.TYPE_INT_RGB) return src;
        BufferedImage out = new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, out.getWidth(), out.getHeight());
        g.drawImage(src, 0, 0, null);
        g.dispose();
        return out;
    }

    private static BufferedImage scale(BufferedImage src, double s, boolean alpha) {
        int w = Math.max(1, (int) Math.round(src.getWidth() * s)), h = Math.max(1, (int) Math.round(src.getHeight() * s));
        BufferedImage out = new BufferedImage(w, h, alpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        if (!alpha) { g.setColor(Color.WHITE); g.fillRect(0, 0, w, h); }
        g.drawImage(src, 0, 0, w, h, null);
        g.dispose();
        return out;
    }

    /** Writes an image as fmt: jpg/jpeg with the given quality, bmp without alpha, ico by hand, else ImageIO. */
    private static byte[] writeImage(BufferedImage img, String fmt, float quality) throws IOException {
        fmt = fmt.toLowerCase(Locale.ROOT);
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        if (fmt.equals("jpg") || fmt.equals("jpeg")) {
            ImageWriter w = ImageIO.getImageWritersByFormatName("jpeg").next();
            ImageWriteParam prm = w.getDefaultWriteParam();
            prm.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            prm.setCompressionQuality(Math.max(0.05f, Math.min(1f, quality)));
            try (ImageOutputStream ios = ImageIO.createImageOutputStream(bo)) {
                w.setOutput(ios);
                w.write(null, new IIOImage(onWhite(img), null, null), prm);
            } finally {
                w.dispose();
            }
        } else if (fmt.equals("ico")) {
            double s = Math.min(1.0, 256.0 / Math.max(img.getWidth(), img.getHeight()));
            BufferedImage icon = scale(img, s, true);
            byte[] png = writeImage(icon, "png", 1f);
            ByteBuffer bb = ByteBuffer.allocate(22 + png.length).order(ByteOrder.LITTLE_ENDIAN);
            bb.putShort((short) 0).putShort((short) 1).putShort((short) 1);
            bb.put((byte) (icon.getWidth() >= 256 ? 0 : icon.getWidth())).put((byte) (icon.getHeight() >= 256 ? 0 : icon.getHeight()));
            bb.put((byte) 0).put((byte) 0).putShort((short) 1).putShort((short) 32).putInt(png.length).putInt(22).put(png);
            return bb.array();
        } else {
            BufferedImage src = fmt.equals("bmp") || fmt.equals("gif") ? onWhite(img) : img;
            if (!ImageIO.write(src, fmt, bo)) throw new IOException("cannot write " + fmt);
        }
        return bo.toByteArray();
    }

    private static Out imageCompress(Upload p, int q) throws Exception {
        BufferedImage img = readImage(p.data);
        String ext = ext(p.filename);
        if (ext.equals("jpg") || ext.equals("jpeg")) return new Out(p.filename, writeImage(img, "jpg", Math.max(5, q) / 100f));
        if (!ext.equals("png") && !ext.equals("bmp") && !ext.equals("gif")) ext = "jpg";
        // lossless formats: fewer pixels instead of a lower JPEG quality
        BufferedImage small = q >= 100 ? img : scale(img, Math.max(0.25, Math.sqrt(q / 100.0)), img.getColorModel().hasAlpha());
        return new Out(base(p.filename) + "." + ext, writeImage(small, ext, 1f));
    }

    // ---- plain stand-in results

    private static final Set<String> IMAGE_EXTS = Set.of("jpg", "jpeg", "png", "bmp", "gif", "tif", "tiff", "ico", "wbmp");

    private static String standInExt(String type, String srcExt, Map<String, String> f) {
        String fmt = f.getOrDefault("data_format", "").trim().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
        switch (type) {
            case "pdf2word": case "ebook2word": return "docx";
            case "pdf2excel": return "xlsx";
            case "pdf2ppt": return "pptx";
            case "pdf2cad": return "dwg";
            case "cad2dwf": return "dwf";
            case "cad2ver": return fmt.equals("dxf") ? "dxf" : "dwg";
            case "cad2img": {
                String e = fmt.isEmpty() ? "jpg" : fmt;
                return ImageIO.getImageWritersBySuffix(e).hasNext() ? e : "png";
            }
            case "word2img": case "ppt2img": case "excel2img": return fmt.equals("png") || fmt.equals("bmp") ? fmt : "jpg";
            case "ebook2txt": return "txt";
            default:
                if (type.endsWith("compress")) return srcExt.isEmpty() ? "bin" : srcExt;
                Matcher m = Pattern.compile(".*2([a-z]+)$").matcher(type);
                if (m.matches()) {
                    String t = m.group(1);
                    switch (t) {
                        case "word": return "docx";
                        case "excel": return "xlsx";
                        case "ppt": return "pptx";
                        case "img": case "image": return "jpg";
                        case "icon": return "ico";
                        default: return t;
                    }
                }
                return srcExt.isEmpty() ? "bin" : srcExt;
        }
    }

    private static Out standIn(String type, Upload p, Map<String, String> f, String base) throws IOException {
        String ext = standInExt(type, ext(p.filename), f), name = base + "." + ext;
        if (type.endsWith("compress")) return new Out(name, p.data);
        String say = "Stand-in conversion (" + type + ") of " + p.filename;
        if (ext.equals("pdf")) {
            return new Out(name, textPdf(say + "\n\n这是替身服务器生成的占位结果：本服务器不能真正完成此类转换。\n"
                    + "This one-page PDF stands in for the converted document.\nSource size: " + p.data.length + " bytes"));
        }
        if (ext.equals("txt") || ext.equals("html") || ext.equals("htm")) {
            String t = say + "\n这是替身服务器生成的占位结果。\n";
            return new Out(name, (ext.equals("txt") ? t : "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body><p>"
                    + esc(t).replace("\n", "</p><p>") + "</p></body></html>\n").getBytes(UTF8));
        }
        if (IMAGE_EXTS.contains(ext)) {
            BufferedImage img = new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, 600, 400);
            g.setColor(new Color(0x3C76F8));
            g.drawRect(10, 10, 579, 379);
            g.setColor(Color.DARK_GRAY);
            g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 18));
            g.drawString("Stand-in conversion (" + type + ")", 30, 180);
            g.drawString(p.filename.length() > 50 ? p.filename.substring(0, 50) + "..." : p.filename, 30, 215);
            g.dispose();
            return new Out(name, writeImage(img, ext, 0.9f));
        }
        return new Out(name, p.data);
    }

    // ------------------------------------------------------------------ small helpers

    private static String ext(String name) {
        if (name == null) return "";
        int i = name.lastIndexOf('.');
        return i <= 0 || i == name.length() - 1 ? "" : name.substring(i + 1).toLowerCase(Locale.ROOT);
    }

    private static String base(String name) {
        if (name == null || name.isEmpty()) return "file";
        int i = name.lastIndexOf('.');
        return i <= 0 ? name : name.substring(0, i);
    }

    /** The last path component, without characters that cannot be part of a file name. */
    private static String safeName(String name, String dflt) {
        if (name == null) return dflt;
        String n = name.replace('\\', '/');
        n = n.substring(n.lastIndexOf('/') + 1).replaceAll("[\\x00-\\x1f:*?\"<>|]", "_").trim();
        return n.isEmpty() || n.equals(".") || n.equals("..") ? dflt : n;
    }

    private static int intOr(String s, int d) {
        try { return s == null ? d : Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return d; }
    }

    private static long longOr(String s, long d) {
        try { return s == null ? d : Long.parseLong(s.trim()); } catch (NumberFormatException e) { return d; }
    }

    private static long now() { return System.currentTimeMillis() / 1000; }

    private byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        (rnd == null ? new SecureRandom() : rnd).nextBytes(b);
        return b;
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    private static String md5(byte[] b) {
        try { return hex(MessageDigest.getInstance("MD5").digest(b)); }
        catch (NoSuchAlgorithmException e) { throw new IllegalStateException(e); }
    }
}
