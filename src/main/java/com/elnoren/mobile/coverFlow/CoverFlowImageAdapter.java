/*
 * Binds a list of either book entries or RSS channel entries to cover-flow item views, reading
 * each cover bitmap from a local cache file and falling back to a default drawable when none is
 * cached. The type field picks how each element is cast and how its cache path is built. getCount
 * reports Integer.MAX_VALUE so the carousel can scroll endlessly, and getCoverFlowItem2 and
 * getItem wrap any position back into the list by modulo. The parent class's getView wraps the
 * returned view in a ReflectionLayout.
 */
package com.elnoren.mobile.coverFlow;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.gartetor.bookstore.document.BaseBookInfo;
import com.gartetor.loader.SSImageLoader;
import com.gartetor.util.DocumentNameUtils;
import resource.cache.CacheFileUtil;

import java.util.List;

public class CoverFlowImageAdapter<T> extends CoverFlowItemAdapter {
    public static final int TYPE_BOOK = 0;
    public static final int TYPE_RSS = 1;
    public Context context;
    public List<T> items;
    /**
     * Must be TYPE_BOOK or TYPE_RSS and must match the element class in items, since each element
     * is cast by it; any value other than TYPE_BOOK takes the RSS branch.
     */
    public int type;
    public SSImageLoader imageLoader = SSImageLoader.getInstance();
    public int currentIndex;

    public CoverFlowImageAdapter(Context context, List<T> items, int type) {
        this.items = items;
        this.type = type;
        this.context = context;
        currentIndex = 0;
    }


    @Override
    public View getCoverFlowItem2(int position, View reuseableView, ViewGroup viewGroup) {
        if (reuseableView == null)
            reuseableView = LayoutInflater.from(this.context).inflate(R.layout.item_book_coverflow, null);

        ImageView iconImageView = (ImageView) reuseableView.findViewById(R.id.iv_cover);

        // With a null or empty list the inflated view is returned without setting any image.
        if (items != null && items.size() > 0) {
            // Wraps the virtual position, e.g. position 7 with 3 items becomes 1.
            position = position % items.size();

            // Records the last index bound. getCurrentIndex returns this index.
            currentIndex = position;
            Bitmap bitmap = null;
            if (type == TYPE_BOOK) {
                BaseBookInfo book = (BaseBookInfo) items.get(position);
                String path = CacheFileUtil.getOpdsCoverPath(String.valueOf(DocumentNameUtils.md5(book.getBookCover())));
                // The bitmap is returned directly, so the cache file is read while the view is
                // being bound.
                bitmap = imageLoader.loadLocalImageSync(path);
            } else {
                RssChannelInfo book = (RssChannelInfo) items.get(position);
                String path = CacheFileUtil.getIconPath(book.getImgUrl());
                bitmap = imageLoader.loadLocalImageSync(path);
            }
            if (bitmap != null) {
                iconImageView.setImageBitmap(bitmap);
            } else {
                iconImageView.setImageResource(com.gartetor.R.drawable.default_cover_bg);
            }
        }
        return reuseableView;
    }

    @Override
    public int getCount() {
        // Lets the carousel scroll without end; real items repeat through the modulo above.
        return Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {
        // Throws ArithmeticException if items is empty, because of the modulo by zero.
        return items.get(position % items.size());
    }

    public int getCurrentIndex() {
        return currentIndex;
    }


    @Override
    public long getItemId(int position) {
        // Returns the unwrapped position, so the same item on different laps has different ids.
        return position;
    }
}
