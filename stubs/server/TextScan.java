/*
 * Stand-in for the text-recognition server (ai.textscan.example api/v1/ocr/common/sync) that the app's OCR
 * (com.elnoren.ocr.core.OcrClient through app.ocr2.OcrApi, from app.ocr.OcrImageTask) posts a picture to: a JSON body
 * {images: [{data, type, dataId}], user, secretId, nonce, timestamp}, each picture inline as base64 (type 2). Each
 * picture is handed to Debian's tesseract (`tesseract FILE - tsv`, English), which finds its words with their boxes;
 * the words of one line make one item, {text, polygon}, the polygon a string of the line box's four corners
 * ([[left,top],[right,top],[right,bottom],[left,bottom]]), as OcrClient.parseResult reads it. The answer is
 * {code: 200, msg, data: [[items of the first picture], ...]}; a picture that can't be read, or tesseract failing,
 * answers another code with its message.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class TextScan {

    private TextScan() {
    }

    static void register() {
        Backend.route("ai.textscan.example/api/v1/ocr/common/sync", TextScan::recognize);
    }

    static Object recognize(Backend.Request r) {
        JsonArray data = new JsonArray();
        try {
            JsonArray images = JsonParser.parseString(new String(r.body, StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonArray("images");
            if (images == null || images.isEmpty()) return answer(400, "No picture sent", data);
            for (JsonElement e : images) {
                JsonObject image = e.getAsJsonObject();
                if (!image.has("data") || image.get("type").getAsInt() != 2) return answer(400, "Only pictures sent inline (type 2) are read", data);
                data.add(lines(Base64.getMimeDecoder().decode(image.get("data").getAsString())));
            }
        } catch (IllegalArgumentException | IllegalStateException e) {
            return answer(400, "The picture can't be read: " + e.getMessage(), data);
        } catch (Exception e) {
            return answer(500, "Text recognition failed: " + e.getMessage(), new JsonArray());
        }
        return answer(200, "ok", data);
    }

    /** The lines tesseract finds in one picture, each {text, polygon}, top to bottom. */
    static JsonArray lines(byte[] picture) throws Exception {
        Path file = Files.createTempFile("textscan", ".img");
        try {
            Files.write(file, picture);
            ProcessBuilder pb = new ProcessBuilder("tesseract", file.toString(), "-", "-l", "eng", "tsv")
                    .redirectError(ProcessBuilder.Redirect.DISCARD);
            pb.environment().put("OMP_THREAD_LIMIT", "1");
            Process p = pb.start();
            String tsv = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (!p.waitFor(60, TimeUnit.SECONDS) || p.exitValue() != 0) {
                p.destroy();
                throw new IllegalStateException("tesseract could not read the picture");
            }
            // level 4 rows are lines (their box), level 5 rows their words; both keyed by block, paragraph and line
            Map<String, int[]> boxes = new LinkedHashMap<>();
            Map<String, StringBuilder> texts = new LinkedHashMap<>();
            for (String row : tsv.split("\n")) {
                String[] f = row.split("\t", -1);
                if (f.length < 12 || !f[0].matches("\\d+")) continue;
                String key = f[2] + "/" + f[3] + "/" + f[4];
                int level = Integer.parseInt(f[0]);
                if (level == 4) {
                    boxes.put(key, new int[]{Integer.parseInt(f[6]), Integer.parseInt(f[7]), Integer.parseInt(f[8]), Integer.parseInt(f[9])});
                } else if (level == 5 && !f[11].isBlank()) {
                    StringBuilder text = texts.computeIfAbsent(key, k -> new StringBuilder());
                    text.append(text.length() > 0 ? " " : "").append(f[11].trim());
                }
            }
            JsonArray items = new JsonArray();
            texts.forEach((key, text) -> {
                int[] b = boxes.get(key);
                int right = b[0] + b[2], bottom = b[1] + b[3];
                JsonObject item = new JsonObject();
                item.addProperty("text", text.toString());
                item.addProperty("polygon", "[[" + b[0] + "," + b[1] + "],[" + right + "," + b[1] + "],["
                        + right + "," + bottom + "],[" + b[0] + "," + bottom + "]]");
                items.add(item);
            });
            return items;
        } finally {
            Files.deleteIfExists(file);
        }
    }

    static String answer(int code, String msg, JsonArray data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", data);
        return o.toString();
    }
}
