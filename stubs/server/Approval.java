/*
 * Stand-in for the office server's approval reminders (oa-api.example/api/approve/remind/...) as the approval
 * tasks read them: status (the approval behind a reminder: data.approveNewest, an ApprovalInfo), tip (the
 * approver's unread count and newest unread item: data.lastedUnReadCount, data.lastedApproveItem) and
 * tip/read/update (marks one reminder read). Requests carry sign=officeApp and an enc. Applicants submit
 * approvals through backend.local/approval/submit (deptId, aprvUserId, aprvTypeId, aprvType, applicantName, title).
 */
package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class Approval {

    static final String BASE = "oa-api.example/api/approve/remind";
    static final AtomicInteger IDS = new AtomicInteger(500);
    static final Map<String, List<JsonObject>> INBOX = new ConcurrentHashMap<>(); // deptId/approver -> approvals, oldest first

    private Approval() {
    }

    static void register() {
        Backend.route("backend.local/approval/submit", Approval::submit);
        Backend.route(BASE + "/status", Approval::status);
        Backend.route(BASE + "/tip", Approval::tip);
        Backend.route(BASE + "/tip/read/update", Approval::read);
    }

    static List<JsonObject> inbox(Backend.Request r) {
        return INBOX.computeIfAbsent(r.param("deptId") + "/" + r.param("aprvUserId"), k -> new ArrayList<>());
    }

    static JsonObject find(Backend.Request r) {
        synchronized (INBOX) {
            for (JsonObject a : inbox(r)) {
                if (String.valueOf(a.get("aprvId").getAsInt()).equals(r.param("aprvId"))) return a;
            }
        }
        return null;
    }

    static boolean signed(Backend.Request r) {
        return "officeApp".equals(r.param("sign")) && r.param("enc") != null && r.param("enc").length() == 32;
    }

    static Object submit(Backend.Request r) {
        JsonObject a = new JsonObject();
        a.addProperty("aprvId", IDS.incrementAndGet());
        a.addProperty("aprvTypeId", Integer.parseInt(r.param("aprvTypeId")));
        a.addProperty("aprvType", r.param("aprvType"));
        a.addProperty("aprvUserId", r.param("aprvUserId"));
        a.addProperty("applicantName", r.param("applicantName"));
        a.addProperty("approveTitle", r.param("title"));
        a.addProperty("aprvStatusTypeId", 0);
        a.addProperty("aprvStatusType", "pending");
        a.addProperty("readStatus", false);
        a.addProperty("updatetime", System.currentTimeMillis());
        synchronized (INBOX) {
            inbox(r).add(a);
        }
        return a.get("aprvId").getAsString();
    }

    static Object status(Backend.Request r) {
        JsonObject a = signed(r) ? find(r) : null;
        if (a == null) return "{\"success\":false,\"msg\":\"no such approval\"}";
        JsonObject data = new JsonObject();
        data.add("approveNewest", a);
        return "{\"success\":true,\"data\":" + data + "}";
    }

    static Object tip(Backend.Request r) {
        if (!signed(r)) return "{\"success\":false}";
        int unread = 0;
        JsonObject newest = null;
        synchronized (INBOX) {
            for (JsonObject a : inbox(r)) {
                if (!a.get("readStatus").getAsBoolean()) {
                    unread++;
                    newest = a;
                }
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("lastedUnReadCount", unread);
        if (newest != null) {
            JsonObject item = newest.deepCopy();
            item.addProperty("inserttime", newest.get("updatetime").getAsLong());
            data.add("lastedApproveItem", item);
        }
        return "{\"success\":true,\"data\":" + data + "}";
    }

    static Object read(Backend.Request r) {
        JsonObject a = signed(r) ? find(r) : null;
        if (a == null || !String.valueOf(a.get("aprvTypeId").getAsInt()).equals(r.param("aprvTypeId"))) {
            return "{\"success\":false}";
        }
        synchronized (INBOX) {
            a.addProperty("readStatus", true);
        }
        return "{\"success\":true}";
    }
}
