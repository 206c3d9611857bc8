/*
 * Stand-in for the class cast server (x.eduhub.example apis/toScreen, ScreenCastApi) behind the class cast switch
 * (com.elnoren.study.screencast.ClassCastScreenManager). toScreenSwitchStatus keeps the switch of the signed-in teacher's
 * class screen: with status (1 on, 0 off, as the teacher's switch on a course page sends it, TeacherClazzListFragment
 * and TeacherUnitFragment) it sets it, without it only asks; either way it answers {result: 1, data: the switch}, which
 * the manager takes as the cast status (off until set). The request names no class, so the switch is the account's.
 * sendCmdToClient (form field data: a command's JSON, {cmd, content}, as image compare sends openImageCompareScreen,
 * cancleOneImageCompare ...) hands a command to that screen while the switch is on, kept in order; with the switch off
 * it is refused. resourceToScreen (form field jsonData: a page's resource, {type, opt, urls ...}, as a page's cast event
 * sends it) hands the resource to that screen the same way. backend.local/classcast?puid= hands an account's switch and
 * the commands its screen got.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ClassCast {

    static final String HOST = "x.eduhub.example";
    static final Map<String, Integer> SWITCHES = new ConcurrentHashMap<>(); // puid -> 1 on, 0 off
    static final Map<String, List<String>> COMMANDS = new ConcurrentHashMap<>(); // puid -> commands its screen got

    private ClassCast() {
    }

    static void register() {
        Backend.route(HOST + "/apis/toScreen/toScreenSwitchStatus", ClassCast::switchStatus);
        Backend.route(HOST + "/apis/toScreen/sendCmdToClient", ClassCast::sendCmd);
        Backend.route(HOST + "/apis/toScreen/resourceToScreen", ClassCast::resourceToScreen);
        Backend.route("backend.local/classcast", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("status", SWITCHES.getOrDefault(r.param("puid"), 0));
            JsonArray cmds = new JsonArray();
            COMMANDS.getOrDefault(r.param("puid"), List.of()).forEach(c -> cmds.add(JsonParser.parseString(c)));
            o.add("commands", cmds);
            return o.toString();
        });
    }

    static String answer(int result, String msg, int data) {
        JsonObject o = new JsonObject();
        o.addProperty("result", result);
        o.addProperty("msg", msg);
        o.addProperty("data", data);
        return o.toString();
    }

    static Object switchStatus(Backend.Request r) {
        Account.User user = Account.signedIn(r);
        if (user == null) return answer(0, "Sign in first", 0);
        String status = r.param("status");
        if ("1".equals(status) || "0".equals(status)) SWITCHES.put(user.puid, Integer.parseInt(status));
        else if (status != null) return answer(0, "status is 1 (on) or 0 (off)", SWITCHES.getOrDefault(user.puid, 0));
        return answer(1, "", SWITCHES.getOrDefault(user.puid, 0));
    }

    static Object sendCmd(Backend.Request r) {
        Account.User user = Account.signedIn(r);
        if (user == null) return answer(0, "Sign in first", 0);
        if (SWITCHES.getOrDefault(user.puid, 0) != 1) return answer(0, "The class cast is off", 0);
        String data = r.param("data");
        try {
            JsonObject cmd = JsonParser.parseString(String.valueOf(data)).getAsJsonObject();
            if (!cmd.has("cmd")) return answer(0, "No command", 0);
            COMMANDS.computeIfAbsent(user.puid, k -> new CopyOnWriteArrayList<>()).add(cmd.toString());
        } catch (RuntimeException e) {
            return answer(0, "No command", 0);
        }
        return answer(1, "", 1);
    }

    static Object resourceToScreen(Backend.Request r) {
        Account.User user = Account.signedIn(r);
        if (user == null) return answer(0, "Sign in first", 0);
        if (SWITCHES.getOrDefault(user.puid, 0) != 1) return answer(0, "The class cast is off", 0);
        try {
            JsonObject resource = JsonParser.parseString(String.valueOf(r.param("jsonData"))).getAsJsonObject();
            COMMANDS.computeIfAbsent(user.puid, k -> new CopyOnWriteArrayList<>()).add(resource.toString());
        } catch (RuntimeException e) {
            return answer(0, "No resource", 0);
        }
        return answer(1, "", 1);
    }
}
