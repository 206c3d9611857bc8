/*
 * Renders text into QR code bitmaps with ZXing and builds the payload strings for several kinds of
 * code. Each bitmap path turns a BitMatrix into black and white ARGB pixels. createQrBitmap uses
 * ZXing's defaults at the requested size, while encodeQrBitmap forces UTF-8 and the highest error
 * correction, then trims the quiet zone with trimMatrix. The wrapper methods add a prefix or an
 * encrypted JSON payload, and each of them returns null instead of throwing when encoding fails.
 */
package app.format;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;
import java.util.Map;

public class QrCodeUtil {

    public static final String APP_DOWNLOAD_URL_PREFIX = "mc.m.app.example/other/app/10050.html?d=";
    public static final String GROUP_PREFIX = "GROUP:";
    public static final String SIGNIN_PREFIX = "SIGNIN:";//签到二维码的前缀

    public static final String USER_INFO_PREFIX = "userInfoQR:";//个人名片二维码的前缀

    public static final String INVITE_CODE_PREFIX = "userInviteCodeQR:";//邀请码的前缀

    public final static String SEAT_PREFIX = "seatQR:";//座位的前缀

    //需要获取二维码信息的网址,比如微信 https://weixin.qq.com/q/{二维码信息}
    public final static String WEIXIN_QR_LINK = "https://weixin.qq.com/q";
    public final static String WEIXIN_QR_URL = "https://weixin.qq.com/q";
    public final static String CLASSROOM_PREFIX = "INTELLIGENT_CLASSROOM:";

    public static String toJsonPair(String key, String value) {
        if (StringUtils3.isEmpty(key)) {
            return "";
        }
        // Emits one "key":"value", fragment including its trailing comma; an empty key yields ""
        // so that pair is skipped.
        return "\"" + key + "\":\"" + value + "\",";
    }

    public static int counter = 0;

    /**
     * 生成二维码
     */
    public static Bitmap createQrBitmap(String string, int size) {
        Bitmap bitmap = null;
        try {
            // MultiFormatWriter is called without hints, so ZXing chooses its default charset,
            // error correction and margin.
            com.google.zxing.common.BitMatrix matrix = new MultiFormatWriter().encode(string, BarcodeFormat.QR_CODE,
                    size, size);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        // The fill is row-major: module (x, y) lands at index y*width + x, with
                        // set modules black and all others white.
                        pixels[y * width + x] = Color.BLACK;
                    } else {
                        pixels[y * width + x] = Color.WHITE;
                    }
                }
            }
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        } catch (WriterException e) {
            // Only WriterException is caught here, and in that case the method returns null.
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 生成群组二维码
     */
    public static Bitmap createGroupQr(String cid, long now, int size) {

        // {"c":"[cid]","t":"[timestamp]"}
        StringBuilder sb = new StringBuilder("{");
        sb.append(toJsonPair("c", cid));
        sb.append(toJsonPair("t", "" + now));
        // Removes the comma left by the last pair; with cid "42" and now 1000 the text becomes
        // {"c":"42","t":"1000"}.
        sb.deleteCharAt(sb.length() - 1);
        sb.append("}");
        String key = "YOUR_KEY";
        Bitmap bitmap = null;
        try {
            // The JSON is encrypted with the key, encoded, then prefixed with the group marker and
            // the download URL; any failure leaves the result null.
            String value = ImageLoader2.encode(ImageLoader2.encrypt(key, sb.toString()));
            bitmap = createQrBitmap(GROUP_PREFIX + APP_DOWNLOAD_URL_PREFIX + value, size);
        } catch (Exception e) {
        }

        return bitmap;
    }

    /**
     * 生成普通二维码
     */
    public static Bitmap createQrFromText(String text, int size) {
        Bitmap bitmap = null;
        try {
            bitmap = createQrBitmap(text, size);
        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * 生成正方形二维码
     */
    public static Bitmap createQrSquare(String text, int size) {
        Bitmap bitmap;
        try {
            bitmap = encodeQrBitmap(text, size, size);
        } catch (Exception e) {
            bitmap = null;
        }
        return bitmap;
    }

    public static Bitmap encodeQrBitmap(String content, int width, int height) {
        try {
            // 二维码
            Map<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
            // UTF-8 lets non-ASCII text encode, and level H withstands the most damage at the cost
            // of a denser code.
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            com.google.zxing.qrcode.QRCodeWriter qrWriter = new com.google.zxing.qrcode.QRCodeWriter();

            // 二维码的点阵
            com.google.zxing.common.BitMatrix matrix = qrWriter.encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            // Trimming removes the quiet-zone margin, so the bitmap can come out smaller than
            // width by height.
            matrix = trimMatrix(matrix);
            int w = matrix.getWidth();
            int h = matrix.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * w + x] = Color.BLACK;
                    } else {
                        pixels[y * w + x] = Color.WHITE;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);

            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 生成个人名片二维码
     */
    public static Bitmap createUserInfoQr(String qrCode, int size) {
        Bitmap bitmap = null;
        try {
            String content = USER_INFO_PREFIX + qrCode;
            bitmap = createQrBitmap(content, size);
        } catch (Exception ignored) {
        }
       return bitmap;
    }

    /**
     * 裁掉点阵四周的空白
     */
    public static com.google.zxing.common.BitMatrix trimMatrix(com.google.zxing.common.BitMatrix matrix) {
        int[] rec = matrix.getEnclosingRectangle();
        // rec holds the left, top, width and height of the set modules, and n and m add one to
        // each extent. For an all-white matrix rec is null and this throws, which encodeQrBitmap
        // turns into a null result.
        int n = rec[2] + 1;
        int m = rec[3] + 1;
        com.google.zxing.common.BitMatrix newMatrix = new com.google.zxing.common.BitMatrix(n, m);
        newMatrix.clear();
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < m; j++) {
                // Copies each module shifted by the rectangle's left and top offsets, so the code
                // starts at (0, 0).
                if (matrix.get(rec[0] + i, rec[1] + j)) {
                    newMatrix.set(i, j);
                }
            }
        }
        return newMatrix;
    }


}
