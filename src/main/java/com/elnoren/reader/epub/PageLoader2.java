/*
 * Draws one page of the open book into a new bitmap and attaches the result to that page. loadPage
 * wraps the work in a load task that joins this group and leaves it when it completes. The caller
 * watches the returned LiveData for a success or error resource, and that resource carries the
 * same page either way.
 */
package com.elnoren.reader.epub;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import com.elnoren.reader.epub.nativeapi.EpubDocument;
import com.elnoren.reader.epub.nativeapi.PageInfo;

/**
 * Draws pages of the open EPUB book: the engine lays the page out into a bitmap of the page size
 * the settings give, and hands back the page's text layout.
 */
public class PageLoader2 extends TaskGroup2 {

    public LiveData<Resource2<EpubPage>> loadPage(EpubReaderState state, EpubPage page) {
        RxLoadTask<EpubPage, EpubPage> task = new RxLoadTask<EpubPage, EpubPage>() {
            @NonNull
            @Override
            public Resource2<EpubPage> doInBackground(EpubPage page) {
                Bitmap bitmap = null;
                try {
                    ReaderSettings settings = state.ensureSettings();
                    // The bitmap is sized from the settings at load time. On success the page
                    // keeps it as its thumbnail; every failure path recycles it so a failed load
                    // holds no bitmap memory.
                    bitmap = Bitmap.createBitmap(settings.getPageWidth(), settings.getPageHeight(), Bitmap.Config.ARGB_8888);
                    PageInfo pageInfo = EpubDocument.get().nativeDrawPage(bitmap, page.getFile().getFileId(), page.getPageNumber());
                    // A null PageInfo means the engine could not draw this file and page number.
                    // The error still carries the page, so the observer knows which load failed.
                    if (pageInfo == null) {
                        bitmap.recycle();
                        return Resource2.error("页面加载失败", page);
                    }
                    page.setPageInfo(pageInfo);
                    page.setThumbnail(bitmap);
                    return Resource2.success(page);
                } catch (Throwable t) {
                    t.printStackTrace();
                    if (bitmap != null) bitmap.recycle();
                    return Resource2.error(t.getMessage(), page);
                }
            }

            @Override
            public void onComplete3() {
                // Removes the finished task from the group so the group no longer holds it after
                // completion.
                PageLoader2.this.removeTask(this);
            }
        };
        addTask(task);
        return task.load(page);
    }
}
