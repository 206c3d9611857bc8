/*
 * Implements ImageLoader2 with Glide, loading a Uri as a drawable into an ImageView,
 * center-cropped, with a placeholder resource shown until the load completes.
 */
package app.image2;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class GlideImageLoader implements ImageLoader2 {
    @Override
    public void loadImage(Context context, ImageView viewSized, Uri url, int widthRatio, int heightRatio,
                          int placeholderResIds) {
        // override resizes the decoded image to widthRatio by heightRatio pixels before centerCrop
        // fits it to the view, and Glide.with(context) ties the request to that context's
        // lifecycle.
        Glide.with(context).asDrawable().load(url)
                .apply(new RequestOptions().override(widthRatio, heightRatio).placeholder(placeholderResIds).centerCrop())
                .into(viewSized);
    }

    @Override
    public void loadImageSized(Context context, ImageView viewSized, Uri url, int sizeWidth) {
        // The callers hand a placeholder id here (the same option loadImage sets); no size is applied.
        Glide.with(context).asDrawable().load(url)
                .apply(new RequestOptions().placeholder(sizeWidth).centerCrop())
                .into(viewSized);
    }
}
