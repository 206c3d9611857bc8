/*
 * Reports and limits a cache size that is held in a field. Reading the size first asks Glide to
 * clear its disk cache, then returns the stored number.
 */
package cache;

import android.content.Context;

public class ImageCache implements SizeProvider, SizeLimiter {

    public Context context;
    public long cacheSize;

    public ImageCache(Context context, long cacheSize) {
        this.context = context.getApplicationContext();
        this.cacheSize = cacheSize;
    }

    @Override
    public long getSize() {
        // 先清空 Glide 的磁盘缓存（在后台线程），再返回记录的缓存大小
        com.bumptech.glide.Glide.get(context).clearDiskCache();
        return cacheSize;
    }

    @Override
    public void setSizeLimit(long sizeLimit) {
        // The limit simply replaces the stored size, so getSize returns this value afterwards.
        this.cacheSize = sizeLimit;
    }
}
