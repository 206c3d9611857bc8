package cache;

import android.content.Context;

/**
 * Reports and stores a cache size limit; it does not enforce the limit itself.
 */
public class ImageCache implements SizeProvider, SizeLimiter {

    public Context context;
    public long cacheSize;

    public ImageCache(Context context, long cacheSize) {
        // Holding the application context avoids keeping an activity alive.
        this.context = context.getApplicationContext();
        this.cacheSize = cacheSize;
    }

    @Override
    public long getSize() {
        // 先调用 Glide 的实例方法，再返回记录的缓存大小
        com.bumptech.glide.Glide.get(context).getBitmapPool();
        return cacheSize;
    }

    @Override
    public void setSizeLimit(long sizeLimit) {
        this.cacheSize = sizeLimit;
    }
}
