/*
 * Stand-in for the watermark server (watermark.example, app.watermark.WatermarkApi) that a page's file watermark
 * (com.elnoren.imageeditlibrary.watermark) saves to: getFontList (puid) answers the fonts a text mark can use
 * ({result, data: {list: [{name, imgUrl, url}]}}), none here, as no font files are served; addAppMark takes the
 * mark of one file (puid, resId, objectId, tiled, opacity, rotation, pos, and content, fontsize, fontColor for a
 * text mark or imgObjectId, scale for a picture mark) and keeps it as that file's mark, the last one replacing the
 * one before; a mark with neither text nor picture is refused. backend.local/watermark?resId= hands a file's mark.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Watermark {

    static final String HOST = "watermark.example";
    static final Map<String, JsonObject> MARKS = new ConcurrentHashMap<>();

    private Watermark() {
    }

    static void register() {
        Backend.route(HOST + "/apis/watermark/getFontList", r -> fonts());
        Backend.route(HOST + "/apis/watermark/addAppMark", Watermark::addMark);
        Backend.route("backend.local/watermark", r -> String.valueOf(MARKS.get(r.param("resId") + "/" + r.param("objectId"))));
    }

    static String fonts() {
        JsonObject data = new JsonObject();
        data.add("list", new JsonArray());
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        o.add("data", data);
        return o.toString();
    }

    static String addMark(Backend.Request r) {
        JsonObject o = new JsonObject();
        String content = r.param("content"), image = r.param("imgObjectId");
        if ((content == null || content.isBlank()) && (image == null || image.isBlank())) {
            o.addProperty("result", 0);
            o.addProperty("errorMsg", "The watermark has no text or picture");
            return o.toString();
        }
        JsonObject mark = new JsonObject();
        r.params.forEach(mark::addProperty);
        MARKS.put(r.param("resId") + "/" + r.param("objectId"), mark);
        o.addProperty("result", 1);
        return o.toString();
    }
}
