/*
 * Binds each page of a paged book to a RecyclerView item that holds a zoomable page image, a note
 * overlay and a loading indicator. A full bind picks its steps from the page result's status: it
 * shows the bitmap, asks bookListener to load or refresh notes, or just sizes the overlay. Partial
 * binds carry one string payload that redraws the page scale, adds notes, clears notes or cancels
 * note editing. Orientation, note style and bookListener are set on the adapter and must be in
 * place before binding, and the current zoom is always read from the shared ScreenMetrics.
 */
package com.elnoren.reader.pdz;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.log.LogFacade;
import com.elnoren.reader.R;
import com.davemorrissey.labs.subscaleview.BookSubsamplingScaleImageView;

import java.util.List;

import app.annotation.AnnotationStyle;
import reader.core.Result2;
import reader.model.PageInfo2;
import reader.model.ScreenMetrics;

public class BookListAdapter extends RecyclerView.Adapter<BookPageViewHolder> {
    public static final String TAG = "BookListAdapter";

    /**
     * Payload strings passed to notifyItemChanged to run a partial rebind instead of a full one.
     */
    public static final String REFRESH_PAGE_SCALE = "refresh_page_scale"; // 重绘当前页位图缩放
    public static final String REFRESH_NOTE = "refresh_note"; // 添加笔记
    public static final String DELETE_NOTES = "delete_notes";
    public static final String CANCEL_NOTE_EDIT = "cancel_note_edit"; // 取消笔记编辑

    public Context context;
    public List<Result2<PageInfo2>> pageList;
    public BookPageListener bookListener;

    public AnnotationStyle noteConfig;
    public int orientation = Configuration.ORIENTATION_PORTRAIT;

    /**
     * Set after the first bitmap-backed bind, so only that page's pixel size is copied into
     * ScreenMetrics for the life of this adapter.
     */
    public boolean imgSizeInitialized = false;

    public BookListAdapter(Context context, List<Result2<PageInfo2>> pageList) {
        this.context = context;
        this.pageList = pageList;
    }

    @Override
    public int getItemCount() {
        return pageList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull BookPageViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full rebind. Otherwise only the first payload is looked
        // at, and any payload that is not one of the four strings does nothing.
        if (payloads.isEmpty()) {
            LogFacade.getInstance().d(TAG, "onBindViewHolder:" + position);
            onBindViewHolder(holder, position);
        } else {
            LogFacade.getInstance().d(TAG, "onBindViewHolder_payloads:" + position);
            Object payload = payloads.get(0);
            if (payload instanceof String) {
                String change = (String) payload;
                if (REFRESH_PAGE_SCALE.equals(change)) {
                    Result2<PageInfo2> data = pageList.get(position);
                    PageInfo2 pageInfo2 = data.getData();
                    //显示当前页的bitmap
                    holder.pageImage.setPageImage(pageInfo2, position);

                    //获取笔记中心点位置移动到屏幕中央
                    PointF viewNoteCenter = holder.pageImage.toViewCenter(holder.pageImage.getCenter());
                    float noteScale = ScreenMetrics.getInstance().getScale();
                    if (viewNoteCenter != null) {
                        holder.noteView.setTranslation(holder.pageImage.getWidth()
                                * 1.0f / 2 - viewNoteCenter.x * noteScale, holder.pageImage.getHeight()
                                * 1.0f / 2 - viewNoteCenter.y * noteScale);
                    }

                    // Notes are added only when their load state is 2, the list exists and they
                    // are not already shown; the shown flag is then set, so repeated refreshes do
                    // not add the same notes twice.
                    if (pageInfo2.getNoteLoadState() == 2 && pageInfo2.notes != null && !pageInfo2.hasShowNotes()) {
                        holder.noteView.addNotes(position, pageInfo2.notes);
                        pageInfo2.setShowNotes(true);
                    }
                } else if (REFRESH_NOTE.equals(change)) {
                    Result2<PageInfo2> data = pageList.get(position);
                    PageInfo2 pageInfo2 = data.getData();
                    // Notes are only attached once the page bitmap is present.
                    if (pageInfo2.hasBitmap()) {
                        if (pageInfo2.getNoteLoadState() == 2 && pageInfo2.notes != null && !pageInfo2.hasShowNotes()) {
                            holder.noteView.addNotes(position, pageInfo2.notes);
                            pageInfo2.setShowNotes(true);
                        }
                    }
                } else if (DELETE_NOTES.equals(change)) {
                    holder.noteView.reset();
                } else if (CANCEL_NOTE_EDIT.equals(change)) {
                    holder.noteView.clearNoteSelection();
                    holder.noteWrapper.dismissMenu();
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BookPageViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // Listener, orientation and note style are applied on every bind because holders are
        // reused for other pages.
        Result2<PageInfo2> data = pageList.get(position);
        PageInfo2 data2 = data.getData();
        holder.setBookListener(bookListener);
        //设置横竖屏相关
        holder.pageImage.setRotateOrientation(orientation);
        holder.pageImage.setOnHandleErrorListener(new BookPageErrorListener(holder));
        holder.noteWrapper.setRotateOrientation(orientation);

        //设置笔记相关
        holder.noteView.setConfig(noteConfig);
        holder.noteView.setImgInitSize(data2.getSize());

        //监听笔记是否加载成功了，加载成功了，则将笔记显示在当前页
        float currentScale = ScreenMetrics.getInstance().getScale();
        int status = data.getStatus();
        Object tag = holder.noteView.getTag();
        // The tag names the page and orientation the overlay last drew, for example "P3" for
        // portrait page 3. A different tag, no tag, or a status other than 2 clears the overlay,
        // so a reused holder never keeps another page's notes.
        String pageTag = (orientation == Configuration.ORIENTATION_PORTRAIT ? "P" : "L") + position;
        if (tag == null || !pageTag.equals(tag) || status != 2) {
            holder.noteView.reset();
        }
        holder.noteView.setTag(pageTag);

        //显示加载框
        holder.loadingView.setVisibility(View.VISIBLE);
        //加载图片
        holder.pageImage.showPage(currentScale, position);
        // Status 0 asks for notes to be loaded and then refreshed; status 1 only sizes the
        // overlay.
        if (status == 0) {
            //缩放大小
            holder.noteView.setNoteScale(currentScale);
            holder.noteWrapper.adjustSize(holder.pageImage.getWidth(), holder.pageImage.getHeight());
            //回调获取笔记
            bookListener.onPageNotesLoaded(data, position);
            bookListener.onPageNoteRefresh(data, position);
        } else if (status == 1) {
            //缩放大小
            holder.noteView.setNoteScale(currentScale);
            holder.noteWrapper.adjustSize(holder.pageImage.getWidth(), holder.pageImage.getHeight());
        } else if (status == 2) {
            // Status 2 without a bitmap in memory resets the overlay and requests notes again. The
            // refresh is asked for only if the page reports that it can load notes.
            if (!data2.hasBitmap()) {
                holder.noteView.reset();
                //缩放大小
                holder.noteView.setNoteScale(currentScale);
                holder.noteWrapper.adjustSize(holder.pageImage.getWidth(), holder.pageImage.getHeight());
                //回调重新获取笔记
                bookListener.onPageNotesLoaded(data, position);
                if (data.getData().canLoadNotes()) {
                    //回调重新获取笔记
                    bookListener.onPageNoteRefresh(data, position);
                }
            } else {
                Bitmap pageImage = data2.getBitmap();
                if (!imgSizeInitialized) {
                    // The first page bitmap's height and width become the custom size in
                    // ScreenMetrics; later pages do not overwrite it.
                    ScreenMetrics.getInstance().setCustomHeight(pageImage.getHeight());
                    ScreenMetrics.getInstance().setCustomWidth(pageImage.getWidth());
                    imgSizeInitialized = true;
                }

                // Deferred with post so the image view has been laid out before its width, height
                // and centre are read.
                holder.pageImage.post(new Runnable() {
                    @Override
                    public void run() {
                        // If the holder was bound to another page or orientation before this runs,
                        // the tag no longer matches and the stale page is not drawn.
                        if (!pageTag.equals(holder.noteView.getTag())) {
                            return;
                        }
                        holder.pageImage.setPageImage(data2, position);

                        //隐藏加载框
                        holder.loadingView.setVisibility(View.GONE);

                        //缩放大小
                        holder.noteView.setNoteScale(currentScale);
                        holder.noteWrapper.adjustSize(holder.pageImage.getWidth(), holder.pageImage.getHeight());

                        //获取笔记中心点位置移动到屏幕中央
                        PointF viewNoteCenter = holder.pageImage.toViewCenter(holder.pageImage.getCenter());
                        if (viewNoteCenter != null) {
                            holder.noteView.setTranslation(holder.pageImage.getWidth()
                                    * 1.0f / 2 - viewNoteCenter.x * currentScale, holder.pageImage.getHeight()
                                    * 1.0f / 2 - viewNoteCenter.y * currentScale);
                        }

                        if (data2.canLoadNotes()) {
                            bookListener.onPageNoteRefresh(data, position);
                        }

                        // The same one-time guard used in the payload path, so notes show once per
                        // page until the shown flag is cleared.
                        if (data2.getNoteLoadState() == 2 && !data2.hasShowNotes() && data2.notes != null) {
                            holder.noteView.addNotes(position, data2.notes);
                            data2.setShowNotes(true);
                        }
                    }
                });
            }
        } else {
            // Any other status is handled as a failed page: the loader is hidden and only the
            // overlay is sized.
            Log.d(TAG, "onBitmapError1:" + data.getData().getPageNo());
            //隐藏加载框
            holder.loadingView.setVisibility(View.GONE);

            //缩放大小
            holder.noteView.setNoteScale(currentScale);
            holder.noteWrapper.adjustSize(holder.pageImage.getWidth(), holder.pageImage.getHeight());
        }
    }

    @NonNull
    @Override
    public BookPageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View item = LayoutInflater
                .from(context)
                .inflate(R.layout.lib_reader_pdz_item_book_page, parent, false);
        return new BookPageViewHolder(item);
    }

    public void setBookListener(BookPageListener bookListener) {
        this.bookListener = bookListener;
    }

    @Override
    public void onViewRecycled(@NonNull BookPageViewHolder holder) {
        // getAdapterPosition returns a negative value once the item has left the adapter, and then
        // the recycle callback is skipped.
        int position = holder.getAdapterPosition();
        if (position >= 0) {
            Result2<PageInfo2> data = pageList.get(position);
            bookListener.onPageRecycled(data, position);
        }
        super.onViewRecycled(holder);
    }

    public void setNoteConfig(AnnotationStyle config) {
        noteConfig = config;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * Called by the page image when a bitmap fails; it rebuilds the page from the holder's current
     * position rather than from the position it was bound with.
     */
    public class BookPageErrorListener implements BookSubsamplingScaleImageView.OnHandleErrorListener {

        public BookPageViewHolder holder;

        public BookPageErrorListener(BookPageViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onBitmapError() {
            int position = holder.getAdapterPosition();
            if (position < 0) return;
            Result2<PageInfo2> data = pageList.get(position);
            PageInfo2 pageInfo2 = data.getData();
            // Clearing the shown flag lets the notes be added again after the page is redrawn
            // below.
            pageInfo2.setShowNotes(false);
            float scale = ScreenMetrics.getInstance().getScale();
            // With a bitmap present, this repeats the deferred bind steps at once: draw, hide the
            // loader, scale, centre and add notes. Without one, it reloads the page and asks for
            // its notes again.
            if (data.getData().hasBitmap()) {
                //显示当前页的bitmap
                holder.pageImage.setPageImage(pageInfo2, position);

                //隐藏加载框
                holder.loadingView.setVisibility(View.GONE);

                //缩放大小
                holder.noteView.setNoteScale(scale);
                holder.noteWrapper.adjustSize(holder.pageImage.getWidth(), holder.pageImage.getHeight());

                //获取笔记中心点位置移动到屏幕中央
                PointF viewNoteCenter = holder.pageImage.toViewCenter(holder.pageImage.getCenter());
                if (viewNoteCenter != null) {
                    holder.noteView.setTranslation(holder.pageImage.getWidth()
                            * 1.0f / 2 - viewNoteCenter.x * scale, holder.pageImage.getHeight()
                            * 1.0f / 2 - viewNoteCenter.y * scale);
                }

                if (pageInfo2.getNoteLoadState() == 2 && pageInfo2.notes != null && !pageInfo2.hasShowNotes()) {
                    holder.noteView.addNotes(position, pageInfo2.notes);
                    pageInfo2.setShowNotes(true);
                }
            } else {
                //显示加载框
                holder.loadingView.setVisibility(View.VISIBLE);
                //加载图片
                holder.pageImage.showPage(scale, position);
                //缩放大小
                holder.noteView.setNoteScale(scale);
                holder.noteWrapper.adjustSize(holder.pageImage.getWidth(), holder.pageImage.getHeight());

                bookListener.onPageNotesLoaded(data, position);
            }
        }
    }
}
