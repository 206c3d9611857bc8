/*
 * Rewrites image URLs on the photo host so they request the original size, leaves other URLs
 * unchanged and maps empty input to an empty string.
 */
package app.format;

import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;

public class PhotoUrlHelper {
    // 图片服务器地址
    public static final String PHOTO_HOST = "photo.example";
    public static String toOriginalSizeUrl(String picUrl) {
        if (StringUtils3.isEmpty(picUrl)) {
            return "";
        }

        if (picUrl.contains(PHOTO_HOST)) {
            // ?psize=origin
            String originUrl = picUrl.replace("psize=100_100c", "psize=origin");
            if (!originUrl.contains("psize=origin")) {
                originUrl = ImageLoader2.setPictureSize(originUrl, "origin");
            }
            return originUrl;
        }
        return picUrl;
    }
}
