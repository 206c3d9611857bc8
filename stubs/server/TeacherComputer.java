/*
 * Stand-in for the classroom's teacher computer (a computer, not rebuilt) on this machine's network, at this build's
 * backend address (backend.local, build/backend.sh), so that builds side by side don't share it: the phone that shows
 * its screen (intelligentclassroom.ShareScreenActivity, from the shared-screen attachment that names its address) asks
 * it on port 8123 whether it still shares, api/getScreenSharedStatus, answered {"status":1} while it shares and
 * {"status":0} once it does not. Its teacher starts or ends the share on the computer:
 * backend.local/teachercomputer?sharing=1 (or 0) sets it; backend.local/teachercomputer hands whether it shares and
 * how often a phone asked. It shares nothing until its teacher starts.
 */
package server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

public final class TeacherComputer {

    static final int PORT = 8123;
    static volatile boolean sharing;
    /** the phones' questions so far */
    static final AtomicInteger ASKED = new AtomicInteger();

    private TeacherComputer() {
    }

    static void register() throws Exception {
        Backend.route("backend.local/teachercomputer", r -> {
            if (r.param("sharing") != null) sharing = "1".equals(r.param("sharing"));
            JsonObject state = new JsonObject();
            state.addProperty("sharing", sharing ? 1 : 0);
            state.addProperty("asked", ASKED.get());
            return state.toString();
        });
        HttpServer computer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("backend.local"), PORT), 0);
        computer.createContext("/api/getScreenSharedStatus", exchange -> {
            byte[] answer = ("{\"status\":" + (sharing ? 1 : 0) + "}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
            ASKED.incrementAndGet();
        });
        computer.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "teacher-computer");
            t.setDaemon(true);
            return t;
        }));
        computer.start();
    }
}
