// Stands in for the HTTP services the SDK calls (http/protocol): the API by ptype
// (`<baseUrl>/mobile/api?ptype=...`, also on request.do / log/query.do / client.action paths;
// a client reaches hosts the code names literally through this server as its HTTP proxy), the multipart
// uploads (file/uploadImg.action, file/uploadFile.action), the client route
// (clientRoute.action), the chat-host tracker (locate), the app update check and package
// (clientApi/checkVersion2.action, download/JDIM.apk), the smiley archive (smiley/base_smiley.zip)
// and the object storage (PUT/GET with "Authorization: jingdong ak:sig").
// It serves from the Store shared with ChatServer and from stubs/server/standin-data.json.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public final class HttpStandIn {
    public final Store store;
    private final HttpServer server;
    private final AtomicInteger uploads = new AtomicInteger();
    /** When set, every request fails inside the service and is answered with HTTP 500. */
    public volatile boolean failing;
    /** Partners the conversation list (m_contact) leaves out, as a list service that never kept their chats. */
    public final Set<String> unlisted = ConcurrentHashMap.newKeySet();

    /** Binds StandIns.HOST:port (0 = any free port). */
    public HttpStandIn(Store store, int port) throws IOException {
        this.store = store;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(StandIns.HOST), port), 0);
        server.createContext("/", this::handle);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public HttpStandIn start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange x) throws IOException {
        try {
            if (failing) throw new IllegalStateException("the service is failing");
            String path = x.getRequestURI().getPath();
            byte[] body = x.getRequestBody().readAllBytes();
            Map<String, String> q = form(x.getRequestURI().getRawQuery());
            String ct = x.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.startsWith("application/x-www-form-urlencoded")) {
                q.putAll(form(new String(body, StandardCharsets.ISO_8859_1)));
            }
            if (path.endsWith("/file/uploadImg.action") || path.endsWith("/file/uploadFile.action")) {
                reply(x, 200, "application/json", upload(ct, body).toString().getBytes(StandardCharsets.UTF_8));
            } else if ("PUT".equals(x.getRequestMethod())) {
                put(x, body);
            } else if (q.containsKey("ptype")) {
                reply(x, 200, "application/json;charset=UTF-8", api(q).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("/clientApi/checkVersion2.action")) {
                reply(x, 200, "application/json;charset=GBK", versionCheck(q.get("clientVersion")).toString().getBytes("GBK"));
            } else if (path.endsWith("/download/JDIM.apk")) {
                reply(x, 200, "application/vnd.android.package-archive", apk());
            } else if (path.endsWith("/smiley/base_smiley.zip")) {
                reply(x, 200, "application/zip", smileyArchive());
            } else if (path.endsWith("/clientRoute.action")) {
                reply(x, 200, "text/plain", String.valueOf(store.chatAddress).getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("/locate")) {
                reply(x, 200, "application/json;charset=UTF-8", locate(q.get("clientType")).toString().getBytes(StandardCharsets.UTF_8));
            } else {
                get(x, path);
            }
        } catch (RuntimeException e) {
            reply(x, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null) return m;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
        }
        return m;
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, "GBK");
        } catch (Exception e) {
            return s;
        }
    }

    private static void reply(HttpExchange x, int code, String type, byte[] b) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream o = x.getResponseBody()) {
            o.write(b);
        }
    }

    // ---- /mobile/api and the request.do / query.do ptypes -------------------------------------

    private String pinOf(Map<String, String> q) {
        for (String k : new String[] {"aid", "_token_"}) {
            String p = store.pinOfAid(q.get(k));
            if (p != null) return p;
        }
        for (String k : new String[] {"customer", "pin", "_pin_", "uid"}) {
            if (q.get(k) != null && !q.get(k).isEmpty()) return q.get(k);
        }
        return null;
    }

    private JsonObject api(Map<String, String> q) {
        String ptype = q.get("ptype"), pin = pinOf(q);
        JsonElement body;
        switch (ptype) {
            case "m_checkAid":
                return store.pinOfAid(q.get("aid")) != null ? result(1, "ok", null) : result(0, "invalid aid", null);
            case "m_jd_group":
                body = store.deskGroups();
                break;
            case "m_show_jd": {
                JsonObject o = new JsonObject();
                o.add("showJd", store.data.get("showJd"));
                body = o;
                break;
            }
            case "m_contact":
                if (pin == null) return result(0, "no session", null);
                body = contacts(pin);
                break;
            case "m_link_jd":
                if (pin == null) return result(0, "no session", null);
                store.partner(pin, Store.SERVICE);
                body = link(store.link(pin, null, num(q.get("orgId"))), false);
                ((JsonObject) body).addProperty("venderId", 0);
                break;
            case "m_link_seller": {
                JsonObject w = null;
                for (String k : new String[] {"venderId", "shopId", "shuntVenderId"}) {
                    if (w == null && q.get(k) != null) w = store.find("waiters", k, q.get(k));
                }
                if (pin == null) return result(0, "no session", null);
                if (w != null) store.partner(pin, w.get("pin").getAsString());
                body = link(w == null ? new Store.Link(5, null, 0, 0, null) : store.link(pin, w.get("pin").getAsString(), 0), true);
                break;
            }
            case "m_evaluate":
            case "m_click": {
                JsonObject o = new JsonObject();
                o.addProperty("pin", pin);
                o.addProperty("time", Store.now());
                for (Map.Entry<String, String> e : q.entrySet()) o.addProperty(e.getKey(), e.getValue());
                List<JsonObject> l = ptype.equals("m_click") ? store.clicks : store.evaluations;
                synchronized (l) {
                    l.add(o);
                }
                return result(1, "ok", null);
            }
            case "chatlogs":
                // Sent as a string holding the array, as the client's parser expects of lists
                // whose texts may hold quotes (e.g. an image's <img src="...">).
                body = new com.google.gson.JsonPrimitive(history(pin, q.containsKey("venderId") ? q.get("venderId") : q.get("waiter"),
                    Math.max(1, num(q.get("page"))), num(q.get("pageSize")) > 0 ? num(q.get("pageSize")) : 20).toString());
                break;
            case "m_bought_products": {
                Map<String, JsonObject> bought = new LinkedHashMap<>();
                for (JsonElement o : orders(pin)) {
                    for (JsonElement p : o.getAsJsonObject().getAsJsonArray("mProducts")) {
                        JsonObject b = new JsonObject();
                        for (String k : new String[] {"id", "name", "price", "url", "imgurl"}) b.add(k, p.getAsJsonObject().get(k));
                        bought.putIfAbsent(b.get("id").getAsString(), b);
                    }
                }
                JsonArray a = new JsonArray();
                bought.values().forEach(a::add);
                body = page(a, Math.max(1, num(q.get("pageIdx"))), 10);
                break;
            }
            case "order.getOrderByPage":
                body = page(orders(pin), Math.max(1, num(q.get("page"))), num(q.get("pageSize")) > 0 ? num(q.get("pageSize")) : 10);
                break;
            case "product.browseProducts": {
                JsonObject u = pin == null ? null : store.find("users", "pin", pin);
                JsonArray a = new JsonArray();
                for (JsonElement id : (u != null ? u : store.data).getAsJsonArray("recent")) {
                    JsonObject p = pictured(store.find("products", "id", id.getAsString())), r = new JsonObject();
                    for (String k : new String[] {"id", "name", "price", "url", "imgurl"}) r.add(k, p.get(k));
                    a.add(r);
                }
                body = page(a, Math.max(1, num(q.get("page"))), num(q.get("pageSize")) > 0 ? num(q.get("pageSize")) : 10);
                break;
            }
            case "product.getProduct2":
                body = store.find("products", "id", String.valueOf(q.get("pid")));
                if (body == null) return result(0, "no product " + q.get("pid"), null);
                body = pictured((JsonObject) body);
                break;
            case "user.byPin": {
                String p = q.get("pin") != null ? q.get("pin") : pin;
                JsonObject u = p == null ? null : store.find("users", "pin", p);
                if (u == null) return result(0, "no user " + p, null);
                JsonObject o = new JsonObject();
                for (String k : new String[] {"pin", "uclass", "nickname", "avatar", "sex"}) o.add(k, u.get(k));
                body = o;
                break;
            }
            case "vender.getVender": {
                String v = q.get("venderId") != null ? q.get("venderId") : q.get("waiter");
                JsonObject w = v == null ? null : store.find("waiters", q.get("venderId") != null ? "venderId" : "pin", v);
                if (w == null) return result(0, "no waiter " + v, null);
                body = waiterInfo(w);
                break;
            }
            case "m_lineup": {
                // The queue state towards the customer's current partner: the desk group (orgId,
                // else the customer's group) or a seller waiter. waiter.groupId is always given.
                if (pin == null) return result(0, "no session", null);
                String partner = store.partner(pin);
                Store.Link l = store.link(pin, Store.SERVICE.equals(partner) ? null : partner, num(q.get("orgId")));
                JsonObject d = link(l, false);
                if (!d.has("waiter")) {
                    JsonObject w = new JsonObject();
                    w.addProperty("groupId", l.groupId);
                    d.add("waiter", w);
                }
                body = d;
                break;
            }
            case "update_crash": {
                // A crash report (utils/CrashUtils): the form field "body" holds {"msg":[report, ...]}.
                JsonObject r = ChatServer.obj(q.get("body") == null ? null : new com.google.gson.JsonPrimitive(q.get("body")));
                if (r == null || !r.has("msg")) return result(0, "no report", null);
                synchronized (store.crashReports) {
                    for (JsonElement e : r.getAsJsonArray("msg")) store.crashReports.add(e.getAsJsonObject());
                }
                return result(1, "ok", null);
            }
            case "m_smiley": {
                // Whichever smileys are asked for, the answer is the archive of all PNG smileys.
                JsonObject o = new JsonObject();
                o.addProperty("url", url("/smiley/base_smiley.zip"));
                o.addProperty("name", "base_smiley");
                JsonArray a = new JsonArray();
                a.add(o);
                body = a;
                break;
            }
            case "m_leave_lineup":
                if (pin == null) return result(0, "no session", null);
                return store.leaveQueue(pin) ? result(1, "ok", null) : result(0, "not queued", null);
            default:
                return result(0, "unknown ptype " + ptype, null);
        }
        return result(1, "ok", body);
    }

    private static JsonObject result(int code, String msg, JsonElement body) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        if (body != null) o.add("body", body);
        return o;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static JsonArray page(JsonArray all, int page, int size) {
        JsonArray a = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) a.add(all.get(i));
        return a;
    }

    private JsonArray orders(String pin) {
        JsonArray a = new JsonArray();
        for (JsonElement e : store.data.getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject();
            if (!o.has("pin") || o.get("pin").getAsString().equals(pin)) {
                JsonObject c = pictured(o);
                c.remove("pin");
                a.add(c);
            }
        }
        return a;
    }

    /** A copy of a product or order whose pictures ("img", "imgurl", its products') are URLs of this server. */
    private JsonObject pictured(JsonObject o) {
        JsonObject c = o.deepCopy();
        for (String k : new String[] {"img", "imgurl"}) {
            if (c.has(k)) c.addProperty(k, url("/" + c.get(k).getAsString()));
        }
        if (c.has("mProducts")) {
            JsonArray a = new JsonArray();
            for (JsonElement p : c.getAsJsonArray("mProducts")) a.add(pictured(p.getAsJsonObject()));
            c.add("mProducts", a);
        }
        return c;
    }

    /** body of m_link_jd (IepRequestService) or, for a seller, of m_link_seller (IepLinkPop). */
    private JsonObject link(Store.Link l, boolean seller) {
        JsonObject d = new JsonObject();
        JsonObject g = store.group(l.groupId);
        d.addProperty("chatCode", l.chatCode);
        d.addProperty("canChat", l.chatCode == 1);
        d.addProperty("leaveMsg", g != null && g.get("leaveMsg").getAsBoolean());
        d.addProperty("lineup", l.chatCode == 4);
        if (l.sid != null) d.addProperty("sid", l.sid);
        d.addProperty("lineupType", "0");
        d.addProperty("lineupNo", l.lineupNo);
        d.addProperty("waitNo", l.lineupNo);
        if (l.waiter != null) {
            JsonObject w = new JsonObject(), rec = store.waiter(l.waiter);
            w.addProperty("userName", l.waiter);
            if (seller) w.addProperty("id", rec.get("id").getAsLong()); else w.addProperty("id", rec.get("id").getAsString());
            w.addProperty("groupId", l.groupId);
            d.add("waiter", w);
        }
        if (g != null) d.add("group", g);
        return d;
    }

    private JsonObject waiterInfo(JsonObject w) {
        JsonObject o = new JsonObject();
        o.add("id", w.get("pin"));
        for (String k : new String[] {"type", "nickname", "avatar", "venderName", "brandName", "shopId", "mshop", "p400"}) {
            if (w.has(k)) o.add(k, w.get(k));
        }
        JsonArray brands = new JsonArray();
        JsonObject b = new JsonObject();
        b.add("brandName", w.get("brandName"));
        brands.add(b);
        o.add("brands", brands);
        return o;
    }

    /** One entry per partner the customer has messages with, newest conversation first. */
    private JsonArray contacts(String pin) {
        Map<String, List<Store.Msg>> by = new LinkedHashMap<>();
        for (Store.Msg m : pin == null ? new ArrayList<Store.Msg>() : store.messages(pin)) {
            by.computeIfAbsent(pin.equals(m.from) ? m.to : m.from, k -> new ArrayList<>()).add(m);
        }
        by.keySet().removeAll(unlisted);
        List<JsonObject> rows = new ArrayList<>();
        for (Map.Entry<String, List<Store.Msg>> e : by.entrySet()) {
            List<Store.Msg> l = e.getValue();
            Store.Msg last = l.get(l.size() - 1);
            int unread = 0;
            for (Store.Msg m : l) unread = pin.equals(m.from) ? 0 : unread + 1;
            JsonObject o = new JsonObject(), w = store.waiter(e.getKey());
            o.addProperty("id", e.getKey());
            o.addProperty("text", last.text);
            o.addProperty("datetime", last.timestamp);
            o.addProperty("ts", java.time.LocalDateTime.parse(last.timestamp, Store.TIME)
                .atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli());
            o.addProperty("unReadMsgNum", unread);
            if (w != null) {
                o.addProperty("status", store.status(e.getKey()));
                for (String k : new String[] {"type", "nickname", "avatar", "venderName", "brandName"}) o.add(k, w.get(k));
                o.add("brands", waiterInfo(w).get("brands"));
            } else {
                int s = 0;
                for (JsonElement x : store.data.getAsJsonArray("waiters")) {
                    JsonObject d = x.getAsJsonObject();
                    if (!d.has("venderId") && store.status(d.get("pin").getAsString()) != 0) s = 1;
                }
                o.addProperty("status", s);
                o.addProperty("type", 0);
                o.addProperty("nickname", store.data.get("serviceName").getAsString());
            }
            rows.add(o);
        }
        rows.sort((a, b) -> Long.compare(b.get("ts").getAsLong(), a.get("ts").getAsLong()));
        JsonArray a = new JsonArray();
        rows.forEach(a::add);
        return a;
    }

    /** The chat server's host for a client type the data file serves, as body.tcp[{ips, port}]. */
    private JsonObject locate(String clientType) {
        if (!store.data.getAsJsonArray("locateClientTypes").contains(new JsonPrimitive(String.valueOf(clientType)))) {
            return result(0, "no chat hosts for client type " + clientType, null);
        }
        String[] address = store.chatAddress.split(":");
        JsonObject tcp = new JsonObject(), body = new JsonObject();
        JsonArray ips = new JsonArray(), list = new JsonArray();
        ips.add(address[0]);
        tcp.add("ips", ips);
        tcp.addProperty("port", Integer.parseInt(address[1]));
        list.add(tcp);
        body.add("tcp", list);
        return result(1, "ok", body);
    }

    /** Page 1 is the newest pageSize messages; each page is oldest first. */
    private JsonArray history(String pin, String partner, int page, int size) {
        List<Store.Msg> l = new ArrayList<>();
        for (Store.Msg m : pin == null ? new ArrayList<Store.Msg>() : store.messages(pin)) {
            if (partner == null || partner.isEmpty() || partner.equals(m.from) || partner.equals(m.to)) l.add(m);
        }
        JsonArray a = new JsonArray();
        for (int i = Math.max(0, l.size() - page * size); i < l.size() - (page - 1) * size; i++) {
            Store.Msg m = l.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("sender", m.from);
            o.addProperty("servicesend", !pin.equals(m.from));
            o.addProperty("content", m.text);
            o.addProperty("channel", m.kind);
            o.addProperty("created", m.timestamp);
            o.addProperty("duration", m.duration);
            a.add(o);
        }
        return a;
    }

    // ---- app update (utils/UpdateCheckUtils, DownloadApk) --------------------------------------

    /** Offers the data file's "app" version when it is newer than the client's (dotted numbers). */
    private JsonObject versionCheck(String clientVersion) {
        JsonObject app = store.data.getAsJsonObject("app"), o = new JsonObject();
        String[] mine = String.valueOf(clientVersion).split("\\."), latest = app.get("version").getAsString().split("\\.");
        int cmp = 0;
        for (int i = 0; cmp == 0 && i < latest.length; i++) {
            cmp = Integer.compare(num(latest[i]), i < mine.length ? num(mine[i]) : 0);
        }
        if (cmp > 0) {
            o.add("updateInfo", app.get("updateInfo"));
            o.add("isObsolete", app.get("isObsolete"));
            o.addProperty("outLink", url("/download/JDIM.apk"));
        } else {
            o.addProperty("isObsolete", 3);
        }
        return o;
    }

    private String url(String path) {
        return "http://" + StandIns.HOST + (port() == 80 ? "" : ":" + port()) + path;
    }

    /** The offered package: apkSize bytes of a fixed pattern. */
    private byte[] apk() {
        byte[] b = new byte[store.data.getAsJsonObject("app").get("apkSize").getAsInt()];
        for (int i = 0; i < b.length; i++) b[i] = (byte) (i * 31 + 7);
        return b;
    }

    // ---- smileys (foreground/Fragment/SmileyDownloadHandler, ChatFragment.loadSmileys) --------

    /**
     * The smiley archive: "<text>.png" for each smiley text of the client's smiley arrays drawn as
     * PNG (the "#E-j" / "#E-b" sets are GIFs of other archives), each a filled circle of its own
     * colour, drawn here.
     */
    private static byte[] smileyArchive() throws IOException {
        String arrays = new String(Files.readAllBytes(Paths.get("src", "main", "res", "values", "arrays.xml")), StandardCharsets.UTF_8);
        Matcher texts = Pattern.compile("name=\"default_smiley_texts\">(.*?)</string-array>", Pattern.DOTALL).matcher(arrays);
        texts.find();
        Matcher item = Pattern.compile("<item>(.*?)</item>").matcher(texts.group(1));
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(b)) {
            for (int i = 0; item.find(); i++) {
                if (item.group(1).matches("#E-[jb].*")) continue;
                BufferedImage image = new BufferedImage(24, 24, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g = image.createGraphics();
                g.setColor(Color.getHSBColor(i * 0.13f, 0.8f, 0.9f));
                g.fillOval(2, 2, 20, 20);
                g.dispose();
                zip.putNextEntry(new ZipEntry(item.group(1) + ".png"));
                ImageIO.write(image, "png", zip);
                zip.closeEntry();
            }
        }
        return b.toByteArray();
    }

    // ---- uploads -------------------------------------------------------------------------------

    /** Keeps the first multipart part; its path ("jfs/...") is what a GET here returns. */
    private JsonObject upload(String ct, byte[] body) {
        JsonObject o = new JsonObject();
        int bi = ct == null ? -1 : ct.indexOf("boundary=");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = bi < 0 ? null : "--" + ct.substring(bi + 9).trim();
        int start = boundary == null ? -1 : text.indexOf(boundary);
        int head = start < 0 ? -1 : text.indexOf("\r\n\r\n", start);
        int end = head < 0 ? -1 : text.indexOf("\r\n" + boundary, head + 4);
        if (end < 0) {
            o.addProperty("code", 1);
            o.addProperty("desc", "no file part");
            o.addProperty("path", "");
            return o;
        }
        String headers = text.substring(start, head);
        int fi = headers.indexOf("filename=\"");
        String name = fi < 0 ? "file" : headers.substring(fi + 10, headers.indexOf('"', fi + 10)).replaceAll("[^A-Za-z0-9._-]", "_");
        int ti = headers.toLowerCase().indexOf("content-type:");
        String path = "jfs/t" + uploads.incrementAndGet() + "/" + Store.newId() + "/" + name;
        store.files.put(path, java.util.Arrays.copyOfRange(body, head + 4, end));
        store.fileTypes.put(path, ti < 0 ? "application/octet-stream" : headers.substring(ti + 13).split("\r\n")[0].trim());
        o.addProperty("code", 0);
        o.addProperty("desc", "ok");
        o.addProperty("path", path);
        return o;
    }

    // ---- object storage ------------------------------------------------------------------------

    private List<String> buckets() {
        List<String> l = new ArrayList<>();
        JsonObject jss = store.data.getAsJsonObject("jss");
        l.add(jss.get("fileBucket").getAsString());
        l.add(jss.get("imgBucket").getAsString());
        for (JsonElement e : jss.getAsJsonArray("otherBuckets")) l.add(e.getAsString());
        return l;
    }

    /**
     * PUT checked against "Authorization: jingdong <ak>:<Base64(HMAC-SHA1(sk, s))>" with
     * s = METHOD\nContent-MD5\nContent-Type\nDate\n/bucket/key. The path is /bucket/key, or /key
     * alone (the SDK's app types 1 and 2 sign the bucket but leave it out of the URL).
     */
    private void put(HttpExchange x, byte[] body) throws IOException {
        String auth = x.getRequestHeaders().getFirst("Authorization");
        int c = auth == null || !auth.startsWith("jingdong ") ? -1 : auth.lastIndexOf(':');
        String sk = c < 0 ? null : store.keys.get(auth.substring(9, c));
        if (sk == null) {
            reply(x, 403, "text/plain", "InvalidAccessKey".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String head = "PUT\n" + header(x, "Content-MD5") + "\n" + header(x, "Content-Type") + "\n" + header(x, "Date") + "\n";
        String resource = null;
        List<String> tries = new ArrayList<>();
        for (String p : new String[] {x.getRequestURI().getRawPath(), x.getRequestURI().getPath()}) {
            tries.add(p);
            for (String b : buckets()) tries.add("/" + b + p);
        }
        for (String r : tries) {
            if (resource == null && sign(sk, head + r).equals(auth.substring(c + 1))) resource = r;
        }
        if (resource == null) {
            reply(x, 403, "text/plain", "SignatureDoesNotMatch".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String key = URLDecoder.decode(resource.substring(1), "UTF-8");
        if (store.files.putIfAbsent(key, body) != null) {
            reply(x, 409, "text/plain", "106".getBytes(StandardCharsets.UTF_8));
            return;
        }
        store.fileTypes.put(key, header(x, "Content-Type"));
        reply(x, 200, "text/plain", new byte[0]);
    }

    private static String header(HttpExchange x, String name) {
        String v = x.getRequestHeaders().getFirst(name);
        return v == null ? "" : v;
    }

    static String sign(String secretKey, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** An uploaded file or stored object: /jfs/..., /ee/[s{w}x{h}_]jfs/...!q{n}.jpg, /bucket/key or /key. */
    private void get(HttpExchange x, String path) throws IOException {
        String p = path.substring(1).replaceFirst("^ee/(s\\d+x\\d+_)?", "").replaceFirst("!q\\d+\\.jpg$", "");
        List<String> keys = new ArrayList<>();
        keys.add(p);
        for (String b : buckets()) keys.add(b + "/" + p);
        for (String k : keys) {
            byte[] b = store.files.get(k);
            if (b != null) {
                reply(x, 200, store.fileTypes.getOrDefault(k, "application/octet-stream"), b);
                return;
            }
        }
        reply(x, 404, "text/plain", ("no such object " + p).getBytes(StandardCharsets.UTF_8));
    }
}
