// Stands in for the service side's shared state: the message store, sessions (aid per pin), the
// waiter pool with its queue, the storage keys and objects, and the data file
// (stubs/server/standin-data.json, its pictures under stubs/server/jfs) behind the HTTP services.
// ChatServer and HttpStandIn share one.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

public final class Store {
    public static final String SERVICE = "jdserver.com";
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** One stored chat message. */
    public static final class Msg {
        public final String msgId, from, to, text, timestamp;
        public final int kind, duration;
        volatile boolean delivered;

        Msg(String msgId, String from, String to, int kind, int duration, String text) {
            this.msgId = msgId == null ? newId() : msgId;
            this.from = from;
            this.to = to;
            this.kind = kind;
            this.duration = duration;
            this.text = text;
            this.timestamp = now();
        }

        @Override
        public String toString() {
            return timestamp + " " + from + " -> " + to + " [" + kind + "] " + text;
        }
    }

    /** Outcome of asking for a waiter: chatCode 1 online, 2 offline, 4 queued, 5 no service. */
    public static final class Link {
        public final int chatCode, lineupNo, groupId;
        public final String sid, waiter;

        Link(int chatCode, String waiter, int groupId, int lineupNo, String sid) {
            this.chatCode = chatCode;
            this.waiter = waiter;
            this.groupId = groupId;
            this.lineupNo = lineupNo;
            this.sid = sid;
        }
    }

    public final JsonObject data;
    final Map<String, List<Msg>> messages = new ConcurrentHashMap<>();
    final Map<String, String> aidOfPin = new ConcurrentHashMap<>();
    final Map<String, String> keys = new ConcurrentHashMap<>();
    final Map<String, JsonObject> deviceInfo = new ConcurrentHashMap<>();
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    final Map<String, String> fileTypes = new ConcurrentHashMap<>();
    public final List<JsonObject> evaluations = new ArrayList<>(), clicks = new ArrayList<>(), crashReports = new ArrayList<>();
    volatile String chatAddress;

    private final Map<String, Integer> waiterStatus = new HashMap<>();
    private final Map<String, String> assigned = new HashMap<>(); // customer pin -> waiter pin
    private final Map<String, String> sids = new HashMap<>();
    private final Map<String, Integer> groupOf = new HashMap<>();
    private final Map<String, String> partner = new ConcurrentHashMap<>();
    private final List<Object[]> queue = new ArrayList<>(); // {pin, waiter pin or null, groupId}

    public Store(JsonObject data) {
        this.data = data;
        for (JsonElement w : data.getAsJsonArray("waiters")) {
            JsonObject o = w.getAsJsonObject();
            waiterStatus.put(o.get("pin").getAsString(), o.get("status").getAsInt());
        }
    }

    /**
     * Loads the data file; null means stubs/server/standin-data.json under the working folder.
     * The files under jfs/ beside it (the data's pictures) are stored objects, by their path from there.
     */
    public static Store load(Path dataFile) throws java.io.IOException {
        Path p = dataFile != null ? dataFile : Paths.get("stubs", "server", "standin-data.json");
        Store s = new Store(JsonParser.parseString(new String(Files.readAllBytes(p), StandardCharsets.UTF_8)).getAsJsonObject());
        Path dir = p.toAbsolutePath().getParent();
        if (Files.isDirectory(dir.resolve("jfs"))) {
            try (Stream<Path> walk = Files.walk(dir.resolve("jfs"))) {
                for (Path f : (Iterable<Path>) walk.filter(Files::isRegularFile)::iterator) {
                    s.files.put(dir.relativize(f).toString(), Files.readAllBytes(f));
                }
            }
        }
        return s;
    }

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    /** Every message stored for a customer pin, oldest first. */
    public List<Msg> messages(String pin) {
        List<Msg> l = messages.get(pin);
        synchronized (messages) {
            return l == null ? new ArrayList<>() : new ArrayList<>(l);
        }
    }

    Msg add(String pin, Msg m) {
        synchronized (messages) {
            messages.computeIfAbsent(pin, k -> new ArrayList<>()).add(m);
        }
        return m;
    }

    String newAid(String pin) {
        String aid = newId();
        aidOfPin.put(pin, aid);
        return aid;
    }

    /** The pin whose current aid this is, or null (an aid is replaced by the pin's next login). */
    public String pinOfAid(String aid) {
        if (aid == null) return null;
        for (Map.Entry<String, String> e : aidOfPin.entrySet()) {
            if (e.getValue().equals(aid)) return e.getKey();
        }
        return null;
    }

    /** The side the customer last wrote to: "jdserver.com" or a seller waiter's pin. */
    public String partner(String pin) {
        return partner.getOrDefault(pin, SERVICE);
    }

    void partner(String pin, String to) {
        partner.put(pin, to);
    }

    public JsonObject waiter(String pin) {
        return find("waiters", "pin", pin);
    }

    JsonObject find(String list, String key, String value) {
        for (JsonElement e : data.getAsJsonArray(list)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && o.get(key).getAsString().equals(value)) return o;
        }
        return null;
    }

    public JsonObject group(int id) {
        return find("groups", "id", String.valueOf(id));
    }

    synchronized int groupOf(String pin) {
        return groupOf.getOrDefault(pin, 0);
    }

    public synchronized String assignedWaiter(String pin) {
        return assigned.get(pin);
    }

    private int load(String waiter) {
        int n = 0;
        for (String w : assigned.values()) if (w.equals(waiter)) n++;
        return n;
    }

    /** Waiter status as the client reads it: 0 off, 1 online, 2 busy (full), 3 suspended. */
    public synchronized int status(String waiter) {
        int s = waiterStatus.getOrDefault(waiter, 0);
        return s == 1 && load(waiter) >= data.get("waiterCapacity").getAsInt() ? 2 : s;
    }

    /** Sets a waiter's status and returns the queued customers who got a waiter by it. */
    public synchronized Map<String, Link> setStatus(String waiter, int status) {
        waiterStatus.put(waiter, status);
        if (status == 0) assigned.values().removeIf(w -> w.equals(waiter));
        return drain();
    }

    /**
     * Links a customer to a waiter: the given seller waiter, or else one of the service desk's
     * waiters of the group (0 = the customer's current group, else the first group).
     */
    public synchronized Link link(String pin, String sellerWaiter, int groupId) {
        JsonObject seller = sellerWaiter == null ? null : waiter(sellerWaiter);
        if (sellerWaiter != null && seller == null) return new Link(5, null, groupId, 0, null);
        if (seller != null) groupId = seller.get("groupId").getAsInt();
        if (groupId == 0) groupId = groupOf.getOrDefault(pin, data.getAsJsonArray("groups").get(0).getAsJsonObject().get("id").getAsInt());
        groupOf.put(pin, groupId);
        String cur = assigned.get(pin);
        if (cur != null && (seller != null ? cur.equals(sellerWaiter) : groupOfWaiter(cur) == groupId)) {
            return new Link(1, cur, groupId, 0, sids.get(pin));
        }
        assigned.remove(pin);
        Link l = tryAssign(pin, sellerWaiter, groupId);
        if (l != null) return l;
        if (!anyOnline(sellerWaiter, groupId)) return new Link(2, null, groupId, 0, null);
        int pos = 0;
        boolean queued = false;
        for (Object[] q : queue) {
            if (java.util.Objects.equals(q[1], sellerWaiter) && q[2].equals(groupId)) {
                pos++;
                if (q[0].equals(pin)) { queued = true; break; }
            }
        }
        if (!queued) {
            queue.removeIf(q -> q[0].equals(pin));
            queue.add(new Object[] {pin, sellerWaiter, groupId});
            pos++;
        }
        return new Link(4, null, groupId, pos, null);
    }

    private int groupOfWaiter(String waiter) {
        return waiter(waiter).get("groupId").getAsInt();
    }

    private List<String> candidates(String sellerWaiter, int groupId) {
        List<String> l = new ArrayList<>();
        if (sellerWaiter != null) {
            l.add(sellerWaiter);
        } else {
            for (JsonElement e : data.getAsJsonArray("waiters")) {
                JsonObject w = e.getAsJsonObject();
                if (w.get("groupId").getAsInt() == groupId && !w.has("venderId")) l.add(w.get("pin").getAsString());
            }
        }
        return l;
    }

    private boolean anyOnline(String sellerWaiter, int groupId) {
        for (String w : candidates(sellerWaiter, groupId)) if (waiterStatus.getOrDefault(w, 0) != 0) return true;
        return false;
    }

    private Link tryAssign(String pin, String sellerWaiter, int groupId) {
        String best = null;
        for (String w : candidates(sellerWaiter, groupId)) {
            if (status(w) == 1 && (best == null || load(w) < load(best))) best = w;
        }
        if (best == null) return null;
        assigned.put(pin, best);
        sids.put(pin, newId());
        queue.removeIf(q -> q[0].equals(pin));
        return new Link(1, best, groupId, 0, sids.get(pin));
    }

    /** Ends a customer's session with its waiter; returns the queued customers served by that. */
    public synchronized Map<String, Link> release(String pin) {
        assigned.remove(pin);
        sids.remove(pin);
        queue.removeIf(q -> q[0].equals(pin));
        return drain();
    }

    /** Takes a customer out of the queue, leaving an assigned waiter alone; false if not queued. */
    public synchronized boolean leaveQueue(String pin) {
        return queue.removeIf(q -> q[0].equals(pin));
    }

    synchronized void moveToGroup(String pin, int groupId) {
        assigned.remove(pin);
        queue.removeIf(q -> q[0].equals(pin));
        groupOf.put(pin, groupId);
        partner.put(pin, SERVICE);
    }

    private Map<String, Link> drain() {
        Map<String, Link> served = new LinkedHashMap<>();
        for (Object[] q : new ArrayList<>(queue)) {
            Link l = tryAssign((String) q[0], (String) q[1], (Integer) q[2]);
            if (l != null) served.put((String) q[0], l);
        }
        return served;
    }

    /** Skill groups of the service desk (groups that belong to no seller). */
    JsonArray deskGroups() {
        JsonArray a = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("groups")) {
            if (!e.getAsJsonObject().has("venderId")) a.add(e);
        }
        return a;
    }
}
