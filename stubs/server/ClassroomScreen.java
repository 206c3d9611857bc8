/*
 * Stand-in for the intelligent classroom's content casting: the screen server (screen.example, screencode.ScreenApi)
 * that hands out connect codes and tells whether a classroom screen took one, and a classroom screen itself (a device,
 * not rebuilt) on this machine, at this build's backend address (backend.local, build/backend.sh) port 7003, so that
 * builds side by side don't share it, that hears the phone's connect command
 * (intelligentclassroom.ScreenProtocol: an 8-byte little-endian header, command and body length, then a JSON body).
 * A code is the signed-in account's, issued by getNewConnectCode; the screen takes a code that was issued and is not
 * already showing (command 13), answering RESP_OK/257, and refuses any other code (RESP_OK/258); command 14 with a code
 * the screen shows ends it. isCodeValid answers data 0 once the screen has taken the code, 1 before. Command 4 (student show)
 * plays the account's phone screen from the rtsp address it sends, command 5 stops it; both are answered 4/257 (5: 258 if none plays).
 * As the teacher's computer (the page's student show, CLIENT_STUDENT_SHOW type 1) it takes the same stream under command 21
 * and its stop under 22, answered RESP_OK/257 (22: 258 if none plays).
 * As a classroom screen does, it announces itself every second to UDP port 7005, where the phones' group screens
 * (intelligentclassroom ScreenService) hear screens: its address, its name (Room 204) and that it takes casts (status 0).
 */
package server;

import com.google.gson.JsonObject;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public final class ClassroomScreen {

    static final String HOST = "screen.example", NAME = "Room 204";
    static final int PORT = 7003, CMD_CONNECT = 13, CMD_END = 14, RESP_OK = 0x10, TAKEN = 257, REFUSED = 258, CMD_RTSP_START = 4, CMD_RTSP_STOP = 5,
            CMD_TEACHER_SHOW = 21, CMD_TEACHER_SHOW_END = 22;
    /** the phones' screens the classroom screen plays (student show): account uid -> its rtsp stream */
    static final Map<String, String> STREAMS = new ConcurrentHashMap<>();
    static final Random RANDOM = new Random();
    /** the codes issued -> whether the screen shows that account's content now */
    static final Map<String, Boolean> CODES = new ConcurrentHashMap<>();
    /** the casting status each account last reported (toScreenSwitchStatus) */
    static final Map<String, String> STATUS = new ConcurrentHashMap<>();

    private ClassroomScreen() {
    }

    static void register() {
        Backend.route(HOST + "/apis/toScreen/getNewConnectCode", ClassroomScreen::newCode);
        Backend.route(HOST + "/apis/toScreen/isCodeValid", ClassroomScreen::isValid);
        Backend.route(HOST + "/apis/toScreen/toScreenSwitchStatus", ClassroomScreen::switchStatus);
        Thread screen = new Thread(ClassroomScreen::listen, "classroom-screen");
        screen.setDaemon(true);
        screen.start();
        Thread announce = new Thread(ClassroomScreen::announce, "classroom-screen-announce");
        announce.setDaemon(true);
        announce.start();
    }

    /** The screen's announcement to the phones on its network, each second. */
    static void announce() {
        try (java.net.DatagramSocket socket = new java.net.DatagramSocket()) {
            JsonObject hello = new JsonObject();
            hello.addProperty("ip", InetAddress.getByName("backend.local").getHostAddress());
            hello.addProperty("pcname", NAME);
            hello.addProperty("status", 0);
            hello.addProperty("role", 0);
            byte[] p = hello.toString().getBytes(StandardCharsets.UTF_8);
            java.net.DatagramPacket packet = new java.net.DatagramPacket(p, p.length, InetAddress.getLoopbackAddress(), 7005);
            while (true) {
                try {
                    socket.send(packet);
                } catch (java.io.IOException e) {
                    // no phone listening yet
                }
                Thread.sleep(1000);
            }
        } catch (Exception e) {
            System.err.println("classroom screen not announcing: " + e);
        }
    }

    static String answer(int result, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("result", result);
        o.addProperty("msg", msg);
        if (data instanceof Number) o.addProperty("data", (Number) data); else if (data != null) o.addProperty("data", data.toString());
        return o.toString();
    }

    static Object newCode(Backend.Request r) {
        if (Account.signedIn(r) == null) return answer(0, "Sign in first", null);
        String code;
        synchronized (CODES) {
            do {
                code = String.valueOf(1000 + RANDOM.nextInt(9000));
            } while (CODES.containsKey(code));
            CODES.put(code, false);
        }
        return answer(1, "", code);
    }

    static Object isValid(Backend.Request r) {
        Boolean shown = CODES.get(String.valueOf(r.param("connectCode")));
        if (shown == null) return answer(0, "No such code", 1);
        return answer(1, "", shown ? 0 : 1);
    }

    static Object switchStatus(Backend.Request r) {
        Account.User user = Account.signedIn(r);
        if (user == null) return answer(0, "Sign in first", null);
        STATUS.put(user.puid, String.valueOf(r.param("status")));
        return answer(1, "", null);
    }

    /** The classroom screen: one command a connection, answered by a bare header. */
    static void listen() {
        try (ServerSocket server = new ServerSocket(PORT, 8, InetAddress.getByName("backend.local"))) {
            while (true) {
                try (Socket s = server.accept()) {
                    s.setSoTimeout(3000);
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    byte[] header = new byte[8];
                    in.readFully(header);
                    ByteBuffer h = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
                    int command = h.getInt(), length = h.getInt();
                    byte[] body = new byte[Math.max(0, Math.min(length, 65536))];
                    in.readFully(body);
                    String code = "";
                    int reply = REFUSED, answer = RESP_OK;
                    try {
                        com.google.gson.JsonObject json = com.google.gson.JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                        if (command == CMD_RTSP_START || command == CMD_RTSP_STOP || command == CMD_TEACHER_SHOW || command == CMD_TEACHER_SHOW_END) {
                            // the phone's screen: the screen plays its stream, or stops it, and answers under command 4
                            // (the teacher's computer under RESP_OK)
                            boolean start = command == CMD_RTSP_START || command == CMD_TEACHER_SHOW;
                            if (start) STREAMS.put(json.get("uid").getAsString(), json.get("rtsp").getAsString());
                            reply = start || STREAMS.remove(json.get("uid").getAsString()) != null ? TAKEN : REFUSED;
                            answer = command == CMD_RTSP_START || command == CMD_RTSP_STOP ? CMD_RTSP_START : RESP_OK;
                        }
                        code = json.get("code").getAsString();
                    } catch (RuntimeException e) {
                        // a command with no code (a stop by uid): nothing of this screen's codes
                    }
                    synchronized (CODES) {
                        Boolean shown = CODES.get(code);
                        if (command == CMD_CONNECT && Boolean.FALSE.equals(shown)) {
                            CODES.put(code, true);
                            reply = TAKEN;
                        } else if (command == CMD_END && Boolean.TRUE.equals(shown)) {
                            CODES.remove(code);
                            reply = TAKEN;
                        }
                    }
                    OutputStream out = s.getOutputStream();
                    out.write(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(answer).putInt(reply).array());
                    out.flush();
                } catch (Exception e) {
                    System.err.println("classroom screen: " + e);
                }
            }
        } catch (Exception e) {
            // another run on this machine plays the screen already
            System.err.println("classroom screen not started: " + e);
        }
    }
}
