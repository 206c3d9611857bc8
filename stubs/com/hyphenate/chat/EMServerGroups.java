// Part of the Easemob IM stand-in (com.hyphenate): the IM server's side of chat groups. The app's own server makes
// chat groups and adds their members on the IM server; here the backend stand-in (stubs/server/Chat.java) keeps
// them, and this class reads a group from it into the in-process store (EMStore) and hands it the store's changes
// (backend.local/im/group, backend.local/im/groups), as the app's code and the backend stand-in run apart.
package com.hyphenate.chat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

final class EMServerGroups {
    private static final String SERVER = "http://backend.local/im/";

    private EMServerGroups() {
    }

    /** The group as the IM server holds it, put in the store; null when the server has none or can't be reached. */
    static EMGroup fetch(String groupId) {
        try {
            JSONObject o = new JSONObject(call("group?id=" + URLEncoder.encode(groupId, "UTF-8"), null));
            return o.has("groupid") ? keep(o) : null;
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    /** The groups the user is in on the IM server, put in the store. */
    static void fetchJoined(String user) {
        try {
            JSONArray list = new JSONArray(call("groups?user=" + URLEncoder.encode(user, "UTF-8"), null));
            for (int i = 0; i < list.length(); i++) {
                keep(list.getJSONObject(i));
            }
        } catch (IOException | JSONException e) {
            // the store keeps what it has
        }
    }

    /** Hands the store's group to the IM server (deleted: the server drops it). */
    static void save(EMGroup g, boolean deleted) {
        try {
            JSONObject o = new JSONObject();
            synchronized (g) {
                o.put("groupid", g.getGroupId());
                o.put("groupname", g.groupName == null ? "" : g.groupName);
                o.put("owner", g.owner);
                o.put("description", g.description == null ? "" : g.description);
                o.put("members", new JSONArray(g.members));
                o.put("admins", new JSONArray(g.admins));
                o.put("mutes", new JSONArray(g.mutes));
            }
            if (deleted) {
                o.put("deleted", true);
            }
            call("group", o.toString());
        } catch (IOException | JSONException e) {
            // the server keeps its copy
        }
    }

    private static EMGroup keep(JSONObject o) throws JSONException {
        String id = o.getString("groupid");
        EMGroup g;
        synchronized (EMStore.class) {
            g = EMStore.GROUPS.get(id);
            if (g == null) {
                g = new EMGroup(id);
                EMStore.GROUPS.put(id, g);
            }
        }
        synchronized (g) {
            g.groupName = o.optString("groupname", "");
            g.description = o.optString("description", "");
            g.owner = o.optString("owner", null);
            replace(g.members, o.optJSONArray("members"));
            replace(g.admins, o.optJSONArray("admins"));
            replace(g.mutes, o.optJSONArray("mutes"));
        }
        return g;
    }

    private static void replace(Collection<String> into, JSONArray from) throws JSONException {
        Set<String> all = new LinkedHashSet<>();
        for (int i = 0; from != null && i < from.length(); i++) {
            all.add(from.getString(i));
        }
        into.clear();
        into.addAll(all);
    }

    private static String call(String path, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER + path).openConnection();
        try {
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestMethod("POST");
                c.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    bytes.write(buf, 0, n);
                }
                return bytes.toString("UTF-8");
            }
        } finally {
            c.disconnect();
        }
    }
}
