/*
 * Loads an image URL into an ImageView with Glide, skipping the disk cache and using one drawable
 * for both placeholder and error. Any exception is printed rather than thrown.
 */
package app.reminder;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.reminder.R;

public class ReminderImageLoader {

    public static void loadImage(Context context, ImageView imageView, String url) {
        Object tag = imageView.getTag();
        // Glide keeps its request in the view's tag and rejects a view tagged with another type,
        // so a tag that is not a Request is cleared first.
        if (!(tag instanceof com.bumptech.glide.request.Request)) {
            imageView.setTag(null);
        }
        try {
            // applyDefaultRequestOptions sets the defaults of the RequestManager for this context,
            // so they also apply to later loads through it. override with one size uses the screen
            // width for both width and height.
            Glide.with(context)
                    .applyDefaultRequestOptions(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)
                            .placeholder(R.drawable.reminder_default_image)
                            .error(R.drawable.reminder_default_image)
                            .override(ScreenUtil.getDisplay(ScreenUtil.getWindowManager(context)).getWidth()))
                    .load(url)
                    .into(imageView);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
