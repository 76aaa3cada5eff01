// Starts the stand-ins for the chat server and the HTTP services (ChatServer, HttpStandIn) on
// 127.0.0.1 and plays the waiters: lines "pin: text" from stdin or from a file go to that customer.
// Also "/status <waiter> <0|1|3>", "/kick <pin>", "/transfer <pin> <groupId> <text>".
// Arguments (all optional): --chat PORT --http PORT --data FILE --waiter FILE --auth-code CODE
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public final class StandIns {
    /** The loopback address the stand-ins listen on (system property standin.host). */
    public static final String HOST = System.getProperty("standin.host", "127.0.0.1");

    public final Store store;
    public final HttpStandIn http;
    public final ChatServer chat;

    public StandIns(Store store, int chatPort, int httpPort) throws IOException {
        this.store = store;
        http = new HttpStandIn(store, httpPort).start();
        chat = new ChatServer(store, chatPort, HOST + ":" + http.port()).start();
    }

    public void stop() {
        chat.stop();
        http.stop();
    }

    /** Runs one waiter line; returns false for a line it does not understand. */
    public boolean waiterLine(String line) {
        String[] w = line.trim().split("\\s+", 4);
        if (line.startsWith("/status") && w.length == 3) {
            chat.setWaiterStatus(w[1], Integer.parseInt(w[2]));
        } else if (line.startsWith("/kick") && w.length >= 2) {
            chat.kick(w[1], "logged in elsewhere");
        } else if (line.startsWith("/transfer") && w.length == 4) {
            chat.transfer(w[1], Integer.parseInt(w[2]), w[3]);
        } else if (line.indexOf(':') > 0 && !line.startsWith("/")) {
            int i = line.indexOf(':');
            chat.waiterSays(line.substring(0, i).trim(), line.substring(i + 1).trim());
        } else {
            return false;
        }
        return true;
    }

    public static void main(String[] args) throws IOException {
        Map<String, String> a = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) a.put(args[i], args[i + 1]);
        Store store = Store.load(a.containsKey("--data") ? Paths.get(a.get("--data")) : null);
        StandIns s = new StandIns(store, Integer.parseInt(a.getOrDefault("--chat", "0")),
            Integer.parseInt(a.getOrDefault("--http", "0")));
        if (a.containsKey("--auth-code")) s.chat.authCode = a.get("--auth-code");
        s.chat.waiterSide = m -> System.out.println("[to " + s.store.assignedWaiter(m.from) + "] " + m);
        System.out.println("chat " + HOST + ":" + s.chat.port());
        System.out.println("http " + HOST + ":" + s.http.port());
        if (a.containsKey("--waiter")) {
            for (String line : Files.readAllLines(Paths.get(a.get("--waiter")), StandardCharsets.UTF_8)) {
                if (!line.trim().isEmpty() && !s.waiterLine(line)) System.out.println("? " + line);
            }
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.trim().isEmpty() && !s.waiterLine(line)) System.out.println("? pin: text | /status waiter 0|1|3 | /kick pin | /transfer pin groupId text");
        }
        // stdin closed (e.g. run in the background): keep serving until the process is stopped
        try {
            Thread.currentThread().join();
        } catch (InterruptedException e) {
            s.stop();
        }
    }
}
