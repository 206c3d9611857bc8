/*
 * Rewrites image URLs so the server returns a chosen size, crop shape and format, and picks target
 * sizes from screen dimensions. URLs containing "star3" carry a size token in the path or a
 * {WIDTH}_{HEIGHT} template, which buildImageUrl fills in; it can then swap .png or .jpg for .webp
 * through toWebp. Other http URLs go to avatarSizeUrl, which rewrites a psize query parameter.
 * fitSize, minSide, resolveHeight and resolveWidth work out the numbers that the resizeUrl,
 * minSideUrl, squareUrl, sizeUrl and shapedUrl wrappers pass to buildImageUrl.
 */
package app.util4;

import android.net.Uri;
import android.util.Size;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.elnoren.android.util.ScreenUtil;

import app.sso.NumberUtils;
import app.sso.QueryParser;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageUrlUtils {
    // 缩略图的宽高
    public static final int THUMB_SIZE = 120;
    // 1080P的最短边
    public static final int FULL_HD_SHORT_SIDE = 1080;
    // 720P的最短边
    public static final int HD_SHORT_SIDE = 720;
    public static final int SMALL_SIDE = 320;


    /**
     * 替换webp和静态图片尺寸
     */
    public static String toWebp(String url) {
        // Null and non-http values, such as relative paths, are returned unchanged.
        if (url == null || !url.toLowerCase().startsWith("http")) {
            return url;
        }
        try {
            if (url.contains("/star3/")) {
                // An origin URL with integer rw and rh query parameters first gets that size
                // token. toWebp is passed as false so that buildImageUrl does not call back into
                // this method.
                if (url.contains("/star3/origin/")) {//处理通用裁剪的URL
                    URL url1 = new URL(url);
                    Map<String, String> urlParams = QueryParser.getQueryParams(url1);
                    String rw = urlParams.get("rw");
                    String rh = urlParams.get("rh");
                    if (NumberUtils.isInteger(rw) && NumberUtils.isInteger(rh)) {
                        url = buildImageUrl(url, Integer.parseInt(rw), Integer.parseInt(rh), SHAPE_NONE, false);
                    }
                }

                // Looks for a size token with two or more digits on each side of an underscore,
                // such as 640_480cQ50. Without one, the extension is left as it is.
                String regex = "[1-9][0-9]+_[1-9][0-9]+[c|f]*[Q50]*]*";
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(url);
                boolean result = matcher.find();
                if (result == true) {
                    // The four characters from the last dot are replaced only when they are .png
                    // or .jpg, and anything after them is kept. For example,
                    // ".../640_480Q50/a.jpg" becomes ".../640_480Q50/a.webp".
                    int index = url.lastIndexOf('.');
                    if (index >= 0 && (url.length() >= index + 4 || url.length() >= index + 4)) {
                        String type = url.substring(index, index + 4).toLowerCase();
                        if (type.equals(".png") || type.equals(".jpg")) {
                            return url.substring(0, index) + ".webp" + url.substring(index + type.length());
                        }
                    }
                }
            }
        } catch (Throwable e) {
            // Any error, such as a malformed URL, returns url as it stood at that point, including
            // any origin rewrite already made.
            e.printStackTrace();
        }
        return url;
    }

    /**
     * @param imageWidth  图片宽度
     * @param imageHeight 图片高度
     * @param maxSide     最大边
     */
    public static Size fitSize(int imageWidth, int imageHeight, int maxSide) {
        // The image is scaled down only when both sides exceed maxSide. The shorter side becomes
        // maxSide and the longer side scales by integer division. For example, 2000x3000 with a
        // maxSide of 1000 gives 1000x1500, and 3000x800 stays unchanged because its height does
        // not exceed 1000.
        if (maxSide > 0 && imageWidth > maxSide && imageHeight > maxSide) {
            if (imageWidth < imageHeight) {
                return new Size(maxSide, maxSide * imageHeight / imageWidth);
            } else {
                return new Size(maxSide * imageWidth / imageHeight, maxSide);
            }
        } else {
            return new Size(imageWidth, imageHeight);
        }
    }

    /**
     * @param imageUrl    图片URL
     * @param imageWidth  图片宽度
     * @param imageHeight 图片高度
     * @param maxSide     最大边
     */
    public static String resizeUrl(String imageUrl, int imageWidth, int imageHeight, int maxSide) {
        // The fitted size becomes an uncropped size token with the webp swap.
        Size size = fitSize(imageWidth, imageHeight, maxSide);
        return sizeUrl(imageUrl, size.getWidth(), size.getHeight());
    }

    /**
     * @param windowManager {@link android.app.Activity#getWindowManager()}
     */
    public static int getTargetScreenHeight(@NonNull WindowManager windowManager) {
        return resolveHeight(ScreenUtil.getScreenSize(windowManager));
    }

    /** The image height to ask for on a screen of this size. */
    public static int resolveHeight(Size size) {
        int res;
        int w = size.getWidth();
        int h = size.getHeight();
        // Portrait screens keep heights under 1280, snap 1280 to 1919 down to 1280, and cap the
        // rest at 1920. For example, 1080x2340 gives 1920 and 480x800 gives 800. Landscape and
        // square screens keep heights under 720 and give 1080 otherwise, so 1280x720 gives 1080.
        if (h > w) {
            //竖屏
            if (h < 1280) {
                res = h;
            } else if (h >= 1280 && h < 1920) {
                res = 1280;
            } else {
                res = 1920;
            }
        } else {
            //横屏
            if (h < HD_SHORT_SIDE) {
                res = h;
            } else if (h >= HD_SHORT_SIDE && h < FULL_HD_SHORT_SIDE) {
                res = FULL_HD_SHORT_SIDE;
            } else {
                res = FULL_HD_SHORT_SIDE;
            }
        }
        return res;
    }

    /**
     * @param windowManager {@link android.app.Activity#getWindowManager()}
     */
    public static int getTargetScreenWidth(@NonNull WindowManager windowManager) {
        return resolveWidth(ScreenUtil.getScreenSize(windowManager));
    }

    /** The image width to ask for on a screen of this size. */
    public static int resolveWidth(Size size) {
        int res;
        int w = size.getWidth();
        int h = size.getHeight();
        // Portrait screens keep widths under 720, give 720 for widths from 720 to 1079, and give
        // 1080 otherwise; 1080x2340 gives 1080. Landscape and square screens keep widths under
        // 1280, give 1280 for 1280 to 1919, and give 1920 otherwise; 2340x1080 gives 1920.
        if (w < h) {
            //竖屏
            if (w < HD_SHORT_SIDE) {
                res = w;
            } else if (h >= HD_SHORT_SIDE && w < FULL_HD_SHORT_SIDE) {
                res = HD_SHORT_SIDE;
            } else {
                res = FULL_HD_SHORT_SIDE;
            }
        } else {
            //横屏
            if (w < 1280) {
                res = w;
            } else if (w >= 1280 && w < 1920) {
                res = 1280;
            } else {
                res = 1920;
            }
        }
        return res;
    }

    public static String minSideUrl(String imageUrl, int imageWidth, int imageHeight, int maxSide) {
        // The image is cropped to a square whose side comes from minSide.
        return squareUrl(imageUrl, minSide(imageWidth, imageHeight, maxSide));
    }

    /**
     * 获取裁剪图片的最短边长
     *
     * @param imageWidth  图片宽度
     * @param imageHeight 图片高度
     * @param maxSide     最大边
     */
    public static int minSide(int imageWidth, int imageHeight, int maxSide) {
        // When a dimension is zero or negative, maxSide is returned as given, and it may itself be
        // zero.
        if (imageWidth <= 0 || imageHeight <= 0) {
            return maxSide;
        }
        int minSide = Math.min(imageWidth, imageHeight);
        // For example, 800x600 with a maxSide of 300 gives 300, while a maxSide of 0 leaves 600.
        if (maxSide > 0) {
            minSide = Math.min(minSide, maxSide);
        }
        return minSide;
    }

    /**
     * 替换头像大小
     */
    public static String avatarSizeUrl(String avatar, int w, int h) {
        Uri mUri = null;
        try {
            mUri = Uri.parse(avatar);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only a URI with a psize parameter is rewritten. Any other value, and any value that
        // fails to parse, is returned unchanged.
        if (mUri != null && mUri.getQueryParameter("psize") != null) {
            try {
                Set<String> parameterNames = mUri.getQueryParameterNames();
                // The rebuilt URI carries the scheme, authority, path and query.
                // getQueryParameterNames lists each name once and getQueryParameter gives its
                // first value, so a repeated parameter keeps only its first value.
                Uri.Builder builder = new Uri.Builder().scheme(mUri.getScheme()).path(mUri.getPath()).authority(mUri.getAuthority());
                for (String parameter : parameterNames) {
                    if (Objects.equals(parameter, "psize")) {
                        // For example, w=200 and h=200 set psize=200_200c whatever the old value
                        // was.
                        builder.appendQueryParameter(parameter, w + "_" + h + "c");
                    } else {
                        builder.appendQueryParameter(parameter, mUri.getQueryParameter(parameter));
                    }
                }
                avatar = builder.build().toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return avatar;
    }

    /**
     * 裁剪 w * w
     */
    public static String squareUrl(String url, int w) {
        // The same side is used for width and height, with the crop marker.
        return buildImageUrl(url, w, w, SHAPE_CROP, true);
    }

    public static String sizeUrl(String url, int w, int h) {
        return buildImageUrl(url, w, h, SHAPE_NONE, true);
    }

    /**
     * 裁剪
     */
    public static String shapedUrl(String url, int w, int h, @ImageShape int shape) {
        return buildImageUrl(url, w, h, shape, true);
    }

    /**
     * 裁剪
     */
    public static String buildImageUrl(String url, int w, int h, @ImageShape int shape, boolean toWebp) {
        // A blank URL is returned as it is.
        if (CommonUtils2.isBlank(url)) {
            return url;
        }

        // Non-http URLs and any URL containing ".gif" in any case are returned with no size token
        // and no webp swap.
        if (!url.toLowerCase().startsWith("http") || url.toLowerCase().lastIndexOf(".gif") != -1) {
            return url;
        }

        // Four URL forms are tested in order, and only the first match is rewritten. The suffix is
        // "cQ50" for SHAPE_CROP, "fQ50" for SHAPE_FIT and "Q50" otherwise.
        if (url.contains("star3")) {
            if (url.contains("origin")) {
                if (shape == SHAPE_CROP) {
                    // Only the first "origin" is replaced. For example, a 200x100 crop turns
                    // ".../origin/a.jpg" into ".../200_100cQ50/a.jpg".
                    url = url.replaceFirst("origin", w + "_" + h + "cQ50");
                } else if (shape == SHAPE_FIT) {
                    url = url.replaceFirst("origin", w + "_" + h + "fQ50");
                } else {
                    url = url.replaceFirst("origin", w + "_" + h + "Q50");
                }
            } else if (url.contains("{WIDTH}")) {
                // Matches the literal {WIDTH}_{HEIGHT} placeholder and any trailing c or f. For
                // example, a 300x200 fit gives "300_200fQ50".
                String regex = "\\{WIDTH\\}+_\\{HEIGHT\\}+[c|f]*";
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(url);

                if (shape == SHAPE_CROP) {
                    url = matcher.replaceFirst(w + "_" + h + "cQ50");
                } else if (shape == SHAPE_FIT) {
                    url = matcher.replaceFirst(w + "_" + h + "fQ50");
                } else {
                    url = matcher.replaceFirst(w + "_" + h + "Q50");
                }
            } else if (url.contains("%7BWIDTH%7D")) {
                try {
                    // The whole URL is decoded, so every other percent escape is decoded as well
                    // before the template is filled.
                    url = URLDecoder.decode(url, "UTF-8");
                    if (url.contains("{WIDTH}")) {
                        String regex = "\\{WIDTH\\}+_\\{HEIGHT\\}+[c|f]*";
                        Pattern pattern = Pattern.compile(regex);
                        Matcher matcher = pattern.matcher(url);

                        if (shape == SHAPE_CROP) {
                            url = matcher.replaceFirst(w + "_" + h + "cQ50");
                        } else if (shape == SHAPE_FIT) {
                            url = matcher.replaceFirst(w + "_" + h + "fQ50");
                        } else {
                            url = matcher.replaceFirst(w + "_" + h + "Q50");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Replaces an existing numeric size token. When none is found, replaceFirst
                // returns the URL unchanged.
                String regex = "[1-9][0-9]+_[1-9][0-9]+[c|f]*[Q50]*]*";
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(url);

                if (shape == SHAPE_CROP) {
                    url = matcher.replaceFirst(w + "_" + h + "cQ50");
                } else if (shape == SHAPE_FIT) {
                    url = matcher.replaceFirst(w + "_" + h + "fQ50");
                } else {
                    url = matcher.replaceFirst(w + "_" + h + "Q50");
                }
            }
            if (toWebp) {
                // toWebp still performs its own "/star3/" and size-token checks before changing
                // the extension.
                url = toWebp(url);
            }
        } else {
            // Any other http URL changes only when it carries psize. The shape and webp settings
            // have no effect on it.
            url = avatarSizeUrl(url, w, h);
        }
        return url;
    }

    /**
     * Source-retention marker for int parameters that take SHAPE_NONE, SHAPE_CROP or SHAPE_FIT.
     * The compiler drops it, and it checks nothing on its own.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ImageShape {
    }

    /**
     * 不裁剪的方式(等比例缩放)
     */
    public static final int SHAPE_NONE = 0;
    /**
     * 原图宽高按比例裁剪成size*size
     */
    public static final int SHAPE_CROP = 1;
    /**
     * 按原图宽高比 缩放，最终图片宽高小于等于size*size
     */
    public static final int SHAPE_FIT = 2;
}
