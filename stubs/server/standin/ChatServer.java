// Stands in for the chat server the SDK's socket connection talks to (core/NetCoreManager,
// core/connection/SocketConnection): plain TCP on 127.0.0.1, one UTF-8 JSON object per line, the
// m_* message types of message/request and message/receive. Waiters are played by the API
// (waiterSays), the console or a file (see StandIns).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

public final class ChatServer {
    public final Store store;
    /** Auth reply code; must differ from the client's Config.protocolVersion (equal = relogin). */
    public volatile String authCode = "0";
    /** Receives each customer message relayed to the waiter side (StandIns prints them). */
    public volatile Consumer<Store.Msg> waiterSide = m -> { };
    final String accessKey, secretKey;
    private final String storageHost;
    private final ServerSocket server;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();

    /** Binds StandIns.HOST:port (0 = any free port); storageHost is the storage stand-in's host:port. */
    public ChatServer(Store store, int port, String storageHost) throws IOException {
        this.store = store;
        this.storageHost = storageHost;
        SecureRandom r = new SecureRandom();
        byte[] b = new byte[30];
        r.nextBytes(b);
        accessKey = Store.newId().substring(0, 20);
        secretKey = Base64.getEncoder().encodeToString(b);
        store.keys.put(accessKey, secretKey);
        server = new ServerSocket(port, 50, InetAddress.getByName(StandIns.HOST));
        store.chatAddress = StandIns.HOST + ":" + port();
    }

    public int port() {
        return server.getLocalPort();
    }

    public ChatServer start() {
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Session s = new Session(server.accept());
                    Thread rt = new Thread(s::run, "standin-chat-conn");
                    rt.setDaemon(true);
                    rt.start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "standin-chat-accept");
        t.setDaemon(true);
        t.start();
        return this;
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException e) {
            // already closed
        }
        for (Session s : sessions.values()) s.close();
    }

    public boolean isOnline(String pin) {
        return sessions.containsKey(pin);
    }

    /** A waiter line to a customer: stored, and sent at once as m_answer(_seller) or at next login. */
    public Store.Msg waiterSays(String pin, String text) {
        String from = store.partner(pin);
        Store.Msg m = store.add(pin, new Store.Msg(null, from, pin, 1, 0, text));
        Session s = sessions.get(pin);
        if (s != null) s.deliver(m);
        return m;
    }

    /** Logs a customer out from the service side: m_chat_error code 5, then the line is ended. */
    public void kick(String pin, String msg) {
        Session s = sessions.remove(pin);
        if (s != null) s.kick(msg);
    }

    /** Moves a customer to another skill group and tells the client with m_waiter_switch. */
    public void transfer(String pin, int groupId, String text) {
        store.moveToGroup(pin, groupId);
        notifyServed(store.release(pin));
        JsonObject d = new JsonObject();
        d.addProperty("text", text);
        d.addProperty("groupId", groupId);
        send(pin, "m_waiter_switch", Store.SERVICE, d);
    }

    /** Sets a waiter's status (0 off, 1 online, 3 suspended); queued customers it frees are told. */
    public void setWaiterStatus(String waiter, int status) {
        notifyServed(store.setStatus(waiter, status));
    }

    /** Ends a customer's session with its waiter (as m_offline does); the queue moves on. */
    public void endSession(String pin) {
        notifyServed(store.release(pin));
    }

    private void notifyServed(Map<String, Store.Link> served) {
        for (Map.Entry<String, Store.Link> e : served.entrySet()) {
            String pin = e.getKey();
            boolean seller = !Store.SERVICE.equals(store.partner(pin));
            send(pin, seller ? "m_ask_seller_result" : "m_ask_result", Store.SERVICE, askResult(e.getValue()));
        }
    }

    private void send(String pin, String type, String from, JsonElement data) {
        Session s = sessions.get(pin);
        if (s != null) s.write(s.envelope(type, from, data));
    }

    /** data of m_ask_result as TcpDownAskResult reads it: strings, waiter{..}, group{..}. */
    JsonObject askResult(Store.Link l) {
        JsonObject d = new JsonObject();
        d.addProperty("chatCode", String.valueOf(l.chatCode));
        d.addProperty("canChat", String.valueOf(l.chatCode == 1));
        JsonObject g = store.group(l.groupId);
        boolean leave = g != null && g.get("leaveMsg").getAsBoolean();
        d.addProperty("leaveMsg", String.valueOf(leave));
        d.addProperty("lineup", String.valueOf(l.chatCode == 4));
        if (l.sid != null) d.addProperty("sid", l.sid);
        d.addProperty("lineupType", "0");
        d.addProperty("lineupNo", String.valueOf(l.lineupNo));
        d.addProperty("waitNo", String.valueOf(l.lineupNo));
        if (l.waiter != null) {
            JsonObject w = new JsonObject();
            w.addProperty("userName", l.waiter);
            w.addProperty("id", store.waiter(l.waiter).get("id").getAsString());
            w.addProperty("groupId", l.groupId);
            d.add("waiter", w);
        }
        JsonObject group = g == null ? new JsonObject() : g.deepCopy();
        if (g != null) group.addProperty("leaveMsg", String.valueOf(leave));
        d.add("group", group);
        return d;
    }

    private final class Session {
        private final Socket socket;
        private OutputStream out;
        private String pin, aid;

        Session(Socket socket) {
            this.socket = socket;
        }

        void run() {
            try {
                out = socket.getOutputStream();
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                for (String line; (line = in.readLine()) != null; ) {
                    JsonObject m;
                    try {
                        m = JsonParser.parseString(line).getAsJsonObject();
                    } catch (RuntimeException e) {
                        continue;
                    }
                    String type = str(m, "type");
                    if ("m_auth".equals(type)) {
                        auth(str(m, "from"));
                    } else if (pin != null && type != null) {
                        handle(type, m);
                    }
                }
            } catch (IOException e) {
                // connection gone
            } finally {
                if (pin != null) sessions.remove(pin, this);
                close();
            }
        }

        private void auth(String from) {
            if (from == null || from.isEmpty()) return;
            if (pin != null) sessions.remove(pin, this);
            pin = from;
            aid = store.newAid(pin);
            Session old = sessions.put(pin, this);
            if (old != null && old != this) old.kick("logged in elsewhere");
            JsonObject d = new JsonObject();
            d.addProperty("code", authCode);
            d.addProperty("jssHostName", storageHost);
            d.addProperty("jssTimeout", "10000");
            d.addProperty("jssAccessKey", accessKey);
            d.addProperty("jssSercretkey", secretKey);
            JsonObject jss = store.data.getAsJsonObject("jss");
            d.addProperty("jssFileBucketName", jss.get("fileBucket").getAsString());
            d.addProperty("jssImgBucketName", jss.get("imgBucket").getAsString());
            write(envelope("m_auth", Store.SERVICE, d));
            for (Store.Msg m : store.messages(pin)) {
                if (!m.delivered && pin.equals(m.to)) deliver(m);
            }
        }

        private void handle(String type, JsonObject m) {
            switch (type) {
                case "m_heart_beat":
                    write(envelope("m_heart_beat", Store.SERVICE, null));
                    break;
                case "m_ask":
                case "m_ask_seller": {
                    JsonObject d = obj(m.get("data"));
                    String to = "m_ask".equals(type) ? Store.SERVICE : str(m, "to");
                    JsonObject t = d == null ? null : obj(d.get("msgtext"));
                    Store.Msg msg = store.add(pin, new Store.Msg(str(m, "msg_id"), pin, to, num(d, "kind"),
                        num(d, "duration"), t == null ? null : str(t, "D")));
                    msg.delivered = true;
                    store.partner(pin, to);
                    Store.Link l = store.link(pin, "m_ask".equals(type) ? null : to, num(d, "groupId"));
                    write(envelope(type + "_result", Store.SERVICE, askResult(l)));
                    waiterSide.accept(msg);
                    break;
                }
                case "m_waiter_status": {
                    JsonArray a = new JsonArray();
                    String ids = str(m, "data");
                    for (String w : ids == null ? new String[0] : ids.split("#")) {
                        if (w.isEmpty()) continue;
                        JsonObject o = new JsonObject();
                        o.addProperty("pin", w);
                        o.addProperty("status", store.status(w));
                        a.add(o);
                    }
                    write(envelope("m_waiter_status", Store.SERVICE, new com.google.gson.JsonPrimitive(a.toString())));
                    break;
                }
                case "m_offline":
                    sessions.remove(pin, this);
                    notifyServed(store.release(pin));
                    close();
                    break;
                case "m_c_info":
                    store.deviceInfo.put(pin, obj(m.get("data")));
                    break;
                default:
                    // other types (e.g. the client's receipt for an answer) need no reply
            }
        }

        void deliver(Store.Msg m) {
            JsonObject d = new JsonObject();
            d.addProperty("kind", m.kind);
            d.addProperty("duration", m.duration);
            d.addProperty("groupId", store.groupOf(pin));
            d.addProperty("channel", 0);
            JsonObject t = new JsonObject();
            t.addProperty("D", m.text);
            d.add("msgtext", t);
            JsonObject e = envelope(Store.SERVICE.equals(m.from) ? "m_answer" : "m_answer_seller", m.from, d);
            e.addProperty("msg_id", m.msgId);
            e.addProperty("timestamp", m.timestamp);
            m.delivered = write(e);
        }

        void kick(String msg) {
            JsonObject d = new JsonObject();
            d.addProperty("code", 5);
            d.addProperty("msg", msg);
            write(envelope("m_chat_error", Store.SERVICE, d));
            // Ends the line gracefully: a close with the client's lines unread would reset the
            // connection, and the client would lose the error unread. Its later lines are dropped.
            pin = null;
            try {
                socket.shutdownOutput();
            } catch (IOException e) {
                close();
            }
        }

        JsonObject envelope(String type, String from, JsonElement data) {
            JsonObject e = new JsonObject();
            e.addProperty("msg_id", Store.newId());
            e.addProperty("aid", aid);
            e.addProperty("from", from);
            e.addProperty("to", pin);
            e.addProperty("type", type);
            e.addProperty("timestamp", Store.now());
            if (data != null) e.add("data", data);
            return e;
        }

        synchronized boolean write(JsonObject o) {
            try {
                out.write((o.toString() + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
                return true;
            } catch (IOException | NullPointerException e) {
                return false;
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int num(JsonObject o, String k) {
        try {
            return Integer.parseInt(str(o, k));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** A JSON object, or a string holding one (the client accepts both forms for "data"). */
    static JsonObject obj(JsonElement e) {
        try {
            if (e == null || e.isJsonNull()) return null;
            return e.isJsonObject() ? e.getAsJsonObject() : JsonParser.parseString(e.getAsString()).getAsJsonObject();
        } catch (RuntimeException x) {
            return null;
        }
    }
}
