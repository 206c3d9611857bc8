/*
 * Implemented by GlideImageLoader; callers pass a context, a target ImageView, a Uri and sizing or
 * placeholder ints.
 */
package app.image2;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

/**
 * 图片加载接口.
 */
public interface ImageLoader2 {

    void loadImage(Context context, ImageView viewSized, Uri url, int widthRatio, int heightRatio,
                   int placeholderResIds);

    void loadImageSized(Context context, ImageView viewSized, Uri url, int sizeWidth);
}
