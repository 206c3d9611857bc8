/*
 * Stand-in for the robot's AI answer service (mooc-api.example ai-ans/chat/send-chat-msg, msg: the question typed or
 * heard), which RobotRepository.queryRobot asks for the robot page (RobotActivity). No served package answers
 * questions, so this plain stand-in knows nothing: it answers each question from its own words, as the page reads an
 * answer ({status, skillType, result: {expressionType, dataType "text", data: [{contentType "text", contentTitle,
 * contentSubList: [{rowValue}]}], buttonList}}): the question repeated as the title and, as a row, its key words (the
 * words of three or more letters that are not question or filler words), with the smiling face (expressionType 5).
 * A blank question answers status false with no result, which the page shows as not understood.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

public final class RobotAnswers {

    static final int SMILE = 5;
    static final Set<String> FILLER = Set.of("what", "when", "where", "which", "who", "whom", "whose", "why", "how",
            "the", "are", "was", "were", "does", "did", "can", "could", "would", "should", "will", "shall", "may",
            "you", "your", "for", "and", "but", "with", "about", "this", "that", "these", "those", "there", "here",
            "have", "has", "had", "from", "into", "our", "its", "not", "any", "some", "tell", "please");

    private RobotAnswers() {
    }

    static void register() {
        Backend.route("mooc-api.example/ai-ans/chat/send-chat-msg", RobotAnswers::answer);
    }

    static String answer(Backend.Request r) {
        String question = r.param("msg") == null ? "" : r.param("msg").trim();
        JsonObject o = new JsonObject();
        o.addProperty("skillType", "chat");
        if (question.isEmpty()) {
            o.addProperty("status", false);
            return o.toString();
        }
        Set<String> keys = new LinkedHashSet<>();
        for (String word : question.split("[^\\p{L}\\p{N}]+")) {
            if (word.length() >= 3 && !FILLER.contains(word.toLowerCase(Locale.ROOT))) keys.add(word);
        }
        JsonObject content = new JsonObject();
        content.addProperty("contentType", "text");
        content.addProperty("contentTitle", "You asked: " + question);
        JsonArray rows = new JsonArray();
        if (!keys.isEmpty()) {
            JsonObject row = new JsonObject();
            row.addProperty("rowValue", "Key words: " + String.join(", ", keys));
            rows.add(row);
        }
        content.add("contentSubList", rows);
        JsonArray data = new JsonArray();
        data.add(content);
        JsonObject result = new JsonObject();
        result.addProperty("expressionType", SMILE);
        result.addProperty("dataType", "text");
        result.add("data", data);
        result.add("buttonList", new JsonArray());
        o.addProperty("status", true);
        o.add("result", result);
        return o.toString();
    }
}
