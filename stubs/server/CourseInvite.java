/*
 * Stand-in for the course servers' invitation of a course, which the resource part's CourseQrCodeActivity calls
 * (after Clone the course, Copy for myself, whose copy Course's cloneCourse makes): clazz/getinvitationcode hands the
 * invitation of a course (its class's, or the course's own when it has none): a code kept per course and class, and
 * the address of its QR code picture (clazz/invitecode/qr, a PNG that zxing draws of the code's join address).
 */
package server;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public final class CourseInvite {

    static final String HOST = "mooc1-api.learnhub.example";
    static final Map<String, JsonObject> CODES = new ConcurrentHashMap<>(); // courseId/clazzId -> invitation

    private CourseInvite() {
    }

    static void register() {
        Backend.route(HOST + "/clazz/getinvitationcode", CourseInvite::invitation);
        Backend.route(HOST + "/clazz/invitecode/qr", CourseInvite::qr);
    }

    static Object invitation(Backend.Request r) {
        String clazzId = r.param("clazzId") == null ? "" : r.param("clazzId");
        // a class's page names only the class (ClazzQrCodeProtocol): its course is the class's
        String courseId = r.param("courseId") == null && Course.CLASSES.containsKey(clazzId) ? Course.CLASSES.get(clazzId).courseId : String.valueOf(r.param("courseId"));
        JsonObject o = new JsonObject();
        if (!Course.COURSES.containsKey(courseId) || !clazzId.isEmpty() && !Course.CLASSES.containsKey(clazzId)) {
            o.addProperty("result", 0);
            o.addProperty("errorMsg", "No such course or class");
            return o.toString();
        }
        JsonObject code = CODES.computeIfAbsent(courseId + "/" + clazzId, k -> {
            JsonObject c = new JsonObject();
            String invite = String.valueOf(10000000 + Cloud.RANDOM.nextInt(90000000));
            c.addProperty("id", String.valueOf(Course.IDS.incrementAndGet()));
            c.addProperty("invitecode", invite);
            c.addProperty("clazzid", clazzId);
            c.addProperty("createtime", String.valueOf(System.currentTimeMillis()));
            c.addProperty("validtime", System.currentTimeMillis() + 7L * 24 * 3600 * 1000);
            c.addProperty("cls2dbcurl", "https://" + HOST + "/clazz/invitecode/qr?code=" + invite);
            return c;
        });
        o.addProperty("result", 1);
        o.add("data", code);
        return o.toString();
    }

    /** The QR code picture of an invitation code: its join address. */
    static Object qr(Backend.Request r) throws Exception {
        String code = r.param("code");
        if (code == null || CODES.values().stream().noneMatch(c -> code.equals(c.get("invitecode").getAsString()))) return null;
        return qrPng("https://" + HOST + "/clazz/join?invitecode=" + code);
    }

    /** The QR code picture (PNG) of a join address. */
    static byte[] qrPng(String address) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(address, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage image = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < m.getWidth(); x++) {
            for (int y = 0; y < m.getHeight(); y++) image.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
