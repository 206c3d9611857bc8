/*
 * Stand-in for the group server's review of join requests (api.example apis/common/joinCheck and response): a request to
 * join a group that checks its members waits for one of its managers, who agrees (the asker joins) or refuses; each
 * manager's list shows it (type 0: pending 0, agreed 1 or refused -1 by them, 2 or -2 by another manager), the asker's
 * list shows it as theirs (type 1, with its answer).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

final class GroupRequests {

    /** One request: the group, who asks and why, when; its answer, by whom and when. */
    static final class Ask {
        final int id = IDS.incrementAndGet();
        final Group.Circle circle;
        final String puid, reason;
        final long applyTime = System.currentTimeMillis();
        int answer; // 0 waiting, 1 agreed, -1 refused
        String reviewer;
        long checkTime;

        Ask(Group.Circle circle, String puid, String reason) {
            this.circle = circle;
            this.puid = puid;
            this.reason = reason;
        }
    }

    static final AtomicInteger IDS = new AtomicInteger(30000);
    static final List<Ask> ASKS = new ArrayList<>();

    private GroupRequests() {
    }

    static void register() {
        Backend.route("api.example/apis/common/joinCheck", GroupRequests::list);
        Backend.route("api.example/apis/common/response", GroupRequests::answer);
    }

    /** A request to join the group; asking again while one waits keeps the one, with the newer reason. */
    static void ask(Group.Circle c, String puid, String reason) {
        synchronized (ASKS) {
            ASKS.removeIf(a -> a.circle == c && a.puid.equals(puid) && a.answer == 0);
            ASKS.add(new Ask(c, puid, reason));
        }
    }

    /** The requests the user (uid) reviews, and their own, newest first; first_page/page_size page them. */
    static Object list(Backend.Request r) {
        String me = Group.first(r, "uid", "puid");
        if (me == null) return Group.result(0, "Not signed in");
        List<JsonObject> mine = new ArrayList<>();
        synchronized (ASKS) {
            for (int i = ASKS.size() - 1; i >= 0; i--) {
                Ask a = ASKS.get(i);
                if (a.circle.isManager(me) && !a.puid.equals(me)) mine.add(message(a, 0, me));
                else if (a.puid.equals(me)) mine.add(message(a, 1, me));
            }
        }
        int page = number(Group.first(r, "first_page"), 1), size = number(Group.first(r, "page_size"), 20);
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(mine.size(), page * size); i++) list.add(mine.get(i));
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("page", page);
        data.addProperty("pageCount", (mine.size() + size - 1) / size);
        data.addProperty("allCount", mine.size());
        return Group.ok("", data).toString();
    }

    /** A manager (uid) agrees (response 1: the asker joins) or refuses (-1) a waiting request (messageId). */
    static Object answer(Backend.Request r) {
        String me = Group.first(r, "uid", "puid"), id = Group.first(r, "messageId"), response = Group.first(r, "response");
        Ask ask = null;
        synchronized (ASKS) {
            for (Ask a : ASKS) if (String.valueOf(a.id).equals(id)) ask = a;
        }
        if (ask == null) return Group.result(0, "No such request");
        if (!ask.circle.isManager(me)) return Group.result(0, "Only the group's managers answer requests");
        if (!"1".equals(response) && !"-1".equals(response)) return Group.result(0, "Agree or refuse");
        synchronized (ask) {
            if (ask.answer != 0) return Group.result(0, "Another manager has answered it");
            ask.answer = Integer.parseInt(response);
            ask.reviewer = me;
            ask.checkTime = System.currentTimeMillis();
        }
        if (ask.answer == 1) {
            synchronized (ask.circle.members) {
                ask.circle.members.putIfAbsent(ask.puid, ask.checkTime);
            }
        }
        return Group.result(1, ask.answer == 1 ? "Agreed" : "Refused");
    }

    /** The request as the reviews list shows it to the user me: type 0 for its managers, 1 for the asker. */
    static JsonObject message(Ask a, int type, String me) {
        JsonObject m = new JsonObject();
        m.addProperty("id", a.id);
        m.addProperty("type", type);
        m.addProperty("circleId", a.circle.id);
        m.addProperty("c_name", a.circle.name);
        m.addProperty("personId", Integer.parseInt(a.puid));
        m.addProperty("u_name", Group.nameOf(a.puid));
        Account.User user = Account.byPuid(a.puid);
        m.addProperty("u_schoolName", user == null ? "" : user.schoolname);
        m.addProperty("joinDesc", a.reason);
        m.addProperty("applyTime", a.applyTime);
        int state = a.answer;
        if (type == 0 && state != 0 && !me.equals(a.reviewer)) state *= 2; // answered by another manager
        m.addProperty("isCheck", state);
        if (a.answer != 0) {
            m.addProperty("checkTime", a.checkTime);
            m.addProperty("reviewerPuid", Integer.parseInt(a.reviewer));
            m.addProperty("checkPersonId", Integer.parseInt(a.reviewer));
            m.addProperty("checkPersonName", Group.nameOf(a.reviewer));
        }
        return m;
    }

    static int number(String s, int otherwise) {
        return s != null && s.matches("\\d{1,6}") && Integer.parseInt(s) > 0 ? Integer.parseInt(s) : otherwise;
    }
}
