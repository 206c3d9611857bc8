/*
 * Stand-in for the server that keeps what the app's rich-text editor (com.elnoren.mobile.editor.EditorForHtmlFragment)
 * saves: its OK posts the card (passport.example/apis/account/editPhoneSave, the address ApiUrls.editPhoneSaveUrl
 * names) with cardid, courseid, knowledgeid, title, content, params and the editor's attachments. The stand-in keeps
 * each card under its id (a new one, cardid empty or 0, gets the next id) with the signed-in user's uid, and answers
 * {status: true} as CourseResponseParser.parseSaveResult reads it; no one signed in: {status: false} with no message
 * of its own.
 */
package server;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class EditorCard {

    static final Map<String, Map<String, String>> CARDS = new ConcurrentHashMap<>(); // card id -> the card's fields
    private static final AtomicLong NEXT_ID = new AtomicLong(1);

    private EditorCard() {
    }

    static void register() {
        Backend.route("passport.example/apis/account/editPhoneSave", EditorCard::save);
    }

    static Object save(Backend.Request r) {
        Account.User user = Account.signedIn(r);
        JsonObject o = new JsonObject();
        if (user == null) {
            o.addProperty("status", false);
            o.addProperty("msg", "");
            return o.toString();
        }
        String id = r.param("cardid");
        if (id == null || id.isEmpty() || id.equals("0")) id = String.valueOf(NEXT_ID.getAndIncrement());
        Map<String, String> card = new HashMap<>(r.params);
        card.put("cardid", id);
        card.put("uid", user.uid);
        CARDS.put(id, card);
        o.addProperty("status", true);
        o.addProperty("msg", "");
        return o.toString();
    }
}
