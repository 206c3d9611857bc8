/*
 * Stand-in for the cloud disk's picture upload as the app's ImageUploadUtil calls it (api.example apis/common
 * mirrorCrcCheck, mirrorCrcSave, mirrorUpload, the disk's address in yunUrl; a note's pictures without a mirror, crcCheck,
 * crcSave, upload): the pictures of topics, replies and notes
 * go into the user's disk (kept by Cloud, with its contents by md5), each answered with a preview address that serves
 * the picture (mirrorPreview).
 */
package server;

import com.google.gson.JsonObject;

import java.util.Map;

final class CloudImages {

    private CloudImages() {
    }

    static void register() {
        String api = "api.example/apis/common/";
        Backend.route(api + "mirrorCrcCheck", CloudImages::crcCheck);
        Backend.route(api + "mirrorCrcSave", CloudImages::crcSave);
        Backend.route(api + "mirrorUpload", CloudImages::upload);
        Backend.route(api + "crcCheck", CloudImages::crcCheck);
        Backend.route(api + "crcSave", CloudImages::crcSave);
        Backend.route(api + "upload", CloudImages::upload);
        Backend.route(api + "mirrorPreview/*", r -> Cloud.CONTENTS.get(r.path.substring(r.path.lastIndexOf('/') + 1)));
    }

    static boolean refused(String token) {
        return token == null || !Cloud.TOKENS.contains(token);
    }

    /** Whether the disk holds a file with this md5 already (then crcSave files it without sending it). */
    static Object crcCheck(Backend.Request r) {
        if (refused(r.param("token"))) return Cloud.failed("Invalid token");
        JsonObject o = new JsonObject();
        o.addProperty("result", true);
        o.addProperty("exist", r.param("md5") != null && Cloud.CONTENTS.containsKey(r.param("md5")));
        return o.toString();
    }

    static Object crcSave(Backend.Request r) {
        Map<String, Cloud.Part> parts = Cloud.multipart(r);
        if (!parts.containsKey("_token") || refused(parts.get("_token").text())) return Cloud.failed("Invalid token");
        String crc = parts.containsKey("crc") ? parts.get("crc").text() : null;
        byte[] content = crc == null ? null : Cloud.CONTENTS.get(crc);
        if (!parts.containsKey("puid") || content == null) return Cloud.failed("The file content is not stored");
        String name = parts.containsKey("fnorigin") ? parts.get("fnorigin").text() : crc;
        return saved(Cloud.entry(parts.get("puid").text(), Cloud.ROOT, name, true, content.length, crc));
    }

    static Object upload(Backend.Request r) throws Exception {
        Map<String, Cloud.Part> parts = Cloud.multipart(r);
        if (!parts.containsKey("_token") || refused(parts.get("_token").text())) return Cloud.failed("Invalid token");
        Cloud.Part file = parts.get("file");
        if (file == null || file.filename == null || !parts.containsKey("puid")) return Cloud.failed("No file");
        String md5 = Cloud.md5(file.data);
        Cloud.CONTENTS.putIfAbsent(md5, file.data);
        return saved(Cloud.entry(parts.get("puid").text(), Cloud.ROOT, file.filename, true, file.data.length, md5));
    }

    /** The disk's answer, with the address the picture is seen at. */
    static Object saved(JsonObject e) {
        e.addProperty("previewUrl", "https://api.example/apis/common/mirrorPreview/" + e.get("crc").getAsString());
        return Cloud.saved(e);
    }
}
