/*
 * Loads an image URL into an ImageView through Glide, caching all data on disk, with optional
 * placeholder, error and fallback drawables and an optional target size. Two families of wrappers
 * funnel into loadCore or loadDefaultCore, which build the RequestOptions. Both cores end in
 * loadWithOptions, which checks the context and view before starting the request. The default
 * family differs only in asking for the image at its original size unless a positive width and
 * height are given.
 */
package app.util4;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class ImageLoader2 {
    public static void load2(Context context, String url, ImageView iv) {
        // Both resource ids and both sizes are zero, so no size override is applied, and caching
        // stays on.
        loadCore(context, url, iv, 0, 0, 0, 0, true);
    }

    public static void loadPlaceholder(Context context, String url, ImageView iv, int placeholder) {
        // The same resource serves as the placeholder and as the error and fallback image.
        loadCore(context, url, iv, placeholder, placeholder, 0, 0, true);
    }

    public static void loadError(Context context, String url, ImageView iv, int placeholder, int errorResId) {
        loadCore(context, url, iv, placeholder, errorResId, 0, 0, true);
    }

    public static void loadSized(Context context, String url, ImageView iv, int placeholder, int errorResId, int width, int height) {
        loadCore(context, url, iv, placeholder, errorResId, width, height, true);
    }

    public static void loadCore(Context context, String url, ImageView iv, int placeholder, int errorResId, int width, int height, boolean useCache) {
        // The fallback drawable shows when the URL is null, and the error drawable shows when the
        // load fails; both use errorResId.
        RequestOptions option = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)
                .placeholder(placeholder)
                .fallback(errorResId)
                .error(errorResId);
        // The size override applies only when both sides are positive. For example, 0x300 leaves
        // sizing to Glide.
        if (width > 0 && height > 0) {
            option.override(width, height);
        }
        // Every wrapper here passes true. Passing false turns off both the disk cache and the
        // memory cache for this one request.
        if (!useCache) {
            option.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true);
        }
        loadWithOptions(context, url, iv, option);
    }

    public static void loadWithOptions(Context context, String url, ImageView iv, RequestOptions requestOptions) {
        if (context == null || iv == null) {
            return;
        }
        // A finishing Activity gets no new load, so no request is tied to a screen that is
        // closing.
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        }
        // tag不是请求对象时清空
        if (!(iv.getTag() instanceof com.bumptech.glide.request.Request)) {
            iv.setTag(null);
        }

        try {
            // Any exception from Glide is printed and swallowed, and the view keeps what it
            // already shows.
            Glide.with(context).asDrawable().load(url).apply(requestOptions).into(iv);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadDefault(Context context, String url, ImageView iv) {
        loadDefaultCore(context, url, iv, 0, 0, 0, 0, true);
    }

    public static void loadDefaultPlaceholder(Context context, String url, ImageView iv, int placeholder) {
        loadDefaultCore(context, url, iv, placeholder, placeholder, 0, 0, true);
    }

    public static void loadDefaultError(Context context, String url, ImageView iv, int placeholder, int errorResId) {
        loadDefaultCore(context, url, iv, placeholder, errorResId, 0, 0, true);
    }

    public static void loadDefaultSized(Context context, String url, ImageView iv, int placeholder, int errorResId, int width, int height) {
        loadDefaultCore(context, url, iv, placeholder, errorResId, width, height, true);
    }

    public static void loadDefaultCore(Context context, String url, ImageView iv, int placeholder, int errorResId, int width, int height, boolean useCache) {
        RequestOptions option = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)
                .placeholder(placeholder)
                .fallback(errorResId)
                .error(errorResId)
                .override(Integer.MIN_VALUE);

        // A positive width and height replace the original-size request. For example, 200x200
        // decodes at 200x200.
        if (width > 0 && height > 0) {
            option.override(width, height);
        }
        if (!useCache) {
            // Turning off caching leaves the size settings above in place.
            option.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true);
        }
        loadWithOptions(context, url, iv, option);

    }
}
