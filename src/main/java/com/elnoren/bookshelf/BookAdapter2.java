/*
 * Shows a list of books in a RecyclerView, binding each row's cover, title, author, download
 * status and read percentage. For most formats the read percentage comes from a reading record
 * that is loaded asynchronously. The first bind of a book starts the load and shows zero progress.
 * When the loader's callback fills recordCache, RefreshHandler asks the adapter to rebind every
 * row, and the cached record is then used. Download rows take their state from a
 * BookDownloadListener that the DownloadListenerProvider set through setDownloadCallback creates
 * for each bound book.
 */
package com.elnoren.bookshelf;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.bookshelf.view.RoundProgressBar;
import com.elnoren.document.Book;
import com.elnoren.download.entity.DownloadFileInfo;
import com.elnoren.reader.ReadingRecordLoader;
import com.elnoren.reader.ReadingRecordLoaderCallback;
import com.elnoren.reader.db.ReadingRecord;
import com.elnoren.router.reader.bean.CBook;
import com.gartetor.R;
import com.gartetor.util.ImageLoader2;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import app.util4.CommonUtils2;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.book.BookUtils;

public class BookAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface DownloadListenerProvider {
        BookDownloadListener createDownloadListener(Book book);
    }

    public static final String PLACEHOLDER_ID = "1111";
    public DownloadListenerProvider downloadCallback;

    /**
     * Keyed by the book's ssid; a key mapped to null means a load was started but no record has
     * arrived yet, so containsKey and get must be told apart.
     */
    public Map<String, ReadingRecord> recordCache = new HashMap<>();
    public List<Book> books = new ArrayList<>();
    /**
     * Caches the record and posts a refresh rather than calling notifyDataSetChanged directly, so
     * the rebind runs on the handler's thread.
     */
    public ReadingRecordLoaderCallback recordLoaderCallback = new ReadingRecordLoaderCallback() {
        @Override
        public void onComplete(String userId, CBook cBook, ReadingRecord readingRecord) {
            recordCache.put(cBook.getSsid(), readingRecord);
            refreshHandler.sendEmptyMessage(RefreshHandler.REFRESH_ADAPTER);
        }
    };
    public ReadingRecordLoader recordLoader;
    public RefreshHandler refreshHandler;

    public BookAdapter2(Context context) {
        recordLoader = new ReadingRecordLoader(context);
        // The handler is tied to the Looper of the thread that builds the adapter, so build it on
        // the main thread.
        refreshHandler = new RefreshHandler(context);
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Order matters: bind must run before updateDownloadState, which reads the holder's book
        // and download listener.
        BookViewHolder viewHolder = (BookViewHolder) holder;
        Book book = getBook(position);
        viewHolder.bind(downloadCallback, book, this);
        viewHolder.updateDownloadState();
        bindCover(viewHolder, book);
        viewHolder.nameView.setText(book.getTitle());
        bindAuthor(viewHolder, book);
        bindReadProgress(viewHolder, book);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_book, parent, false);
        return new BookViewHolder(view);
    }

    /**
     * After clearing, the next bind of each book finds no key and starts a fresh record load.
     */
    public void clearRecordCache() {
        recordCache.clear();
    }

    public Book getBook(int position) {
        return books.get(position);
    }

    public final void bindAuthor(BookViewHolder holder, Book book) {
        String author = book.getAuthor();
        holder.authorView.setText(author);
        if (CommonUtils2.isBlank(author)) {
            holder.authorView.setVisibility(View.GONE);
            holder.splitView.setVisibility(View.GONE);
        } else {
            holder.authorView.setVisibility(View.VISIBLE);
            holder.splitView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A blank cover falls back to a locally saved cover file as a file URI; if that file is
     * missing, the blank value is passed to the loader together with the default cover drawable.
     */
    public final void bindCover(BookViewHolder holder, Book book) {
        Context context = holder.itemView.getContext();
        String cover = book.getCover();
        if (CommonUtils2.isBlank(cover)) {
            File coverFile = BookUtils.getBookCoverFile(holder.itemView.getContext(), book);
            if (coverFile != null && coverFile.exists()) {
                cover = Uri.fromFile(coverFile).toString();
            }
        }
        ImageLoader2.loadImage(context, cover, holder.coverView, R.drawable.ic_book_cover_40dp);
    }

    public void setDownloadCallback(DownloadListenerProvider fragmentCallback) {
        this.downloadCallback = fragmentCallback;
    }

    /**
     * Copies the given items into the adapter's own list but does not notify the view, so the
     * caller must trigger the refresh.
     */
    public void setBooks(List<Book> books) {
        this.books.clear();
        this.books.addAll(books);
    }

    /**
     * Turns the position into a percentage, clamps it and renders either the not-read string or
     * the literal prefix plus the whole percent.
     */
    public final void bindReadProgress(BookViewHolder holder, Book book) {
        CBook cBook = BookUtils.toCBook(holder.itemView.getContext(), book);
        float progress;
        // Books whose format reports PDZ, PDG or PDF, and books with no CBook, use the book's own
        // startPage and pageNum instead of a reading record.
        if (cBook != null && !cBook.getFormat().isPdz() && !cBook.getFormat().isPdg() && !cBook.getFormat().isPdf()) {
            if (!recordCache.containsKey(cBook.getSsid())) {
                // mark as requested so the record is loaded only once
                recordCache.put(cBook.getSsid(), null);
                String randomLogin = BookshelfManager.getInstance().getAppKey(holder.itemView.getContext());
                recordLoader.loadReadingRecord(randomLogin, cBook, recordLoaderCallback);
                progress = 0;
            } else {
                ReadingRecord record = recordCache.get(cBook.getSsid());
                if (record != null && record.getPageCount() > 0) {
                    // Page 120 of 480 gives 25.0, shown as 25%.
                    progress = (float) record.getPageNumber() / record.getPageCount() * 100f;
                } else {
                    progress = 0;
                }
            }
        } else {
            int startPage = book.startPage;
            int totalPage = book.pageNum;
            // A zero or negative page total would divide by zero, so it is treated as unread.
            if (totalPage <= 0) {
                progress = 0;
            } else {
                progress = (float) startPage / totalPage * 100f;
            }
        }
        // Page 450 of 400 gives 112.5, clamped to 100; page 3 of 400 gives 0.75, raised to 1, so a
        // barely started book is not shown as unread.
        if (progress > 100) {
            progress = 100;
        } else if (progress > 0 && progress < 1) {
            progress = 1;
        }
        // The cast truncates rather than rounds, so 57.9 is shown as 57%.
        String progressText = progress == 0 ?  holder.itemView.getContext().getString(R.string.not_read): "已读" + (int) (progress) + "%";
        holder.readProgressView.setText(progressText);
    }

    public static class BookViewHolder extends RecyclerView.ViewHolder {

        public Book book;
        public BookAdapter2 adapter;
        public ImageView coverView;
        public TextView nameView;
        public TextView authorView;
        public View splitView;
        public TextView readProgressView;

        public ImageView downloadStatusView;
        public RoundProgressBar downloadProgressBar;
        public TextView downloadProgressText;
        public BookDownloadListener downloadListener;

        public BookViewHolder(@NonNull View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.iv_icon);
            downloadStatusView = itemView.findViewById(R.id.iv_download_status);
            downloadProgressBar = itemView.findViewById(R.id.download_progressbar);
            downloadProgressText = itemView.findViewById(R.id.tv_download_progress);
            nameView = itemView.findViewById(R.id.tv_name);
            authorView = itemView.findViewById(R.id.tv_author);
            splitView = itemView.findViewById(R.id.split_view);
            readProgressView = itemView.findViewById(R.id.tv_read_progress);
        }

        /**
         * With no listener, the state stays 0 and the progress stays 0, which falls through to the
         * final branch.
         */
        public void updateDownloadState() {
            int downloadState = 0;
            DownloadFileInfo downloadFileInfo = null;
            if (downloadListener != null) {
                downloadState = downloadListener.getState();
                downloadFileInfo = downloadListener.getDownloadFileInfo();
            }

            int progress = 0;
            if (downloadFileInfo != null) {
                long cur = downloadFileInfo.getExistLen();
                long total = downloadFileInfo.getTotalLen();
                // A zero total length leaves progress at 0 instead of dividing by zero; 512 of
                // 2048 bytes gives 25.
                if (total > 0) {
                    progress = (int) (cur * 100.0d / total);
                }
            }

            downloadProgressBar.setProgress(progress);
            downloadProgressText.setText(String.format("%d%%", progress));
            // A completed book hides all three download views whatever the listener state is.
            if (book.getCompleted() == 1) {
                downloadStatusView.setVisibility(View.GONE);
                downloadProgressBar.setVisibility(View.GONE);
                downloadProgressText.setVisibility(View.GONE);
            } else if (downloadState == 1) {
                downloadStatusView.setVisibility(View.GONE);
                downloadProgressBar.setVisibility(View.VISIBLE);
                downloadProgressText.setVisibility(View.VISIBLE);
            } else if (downloadState == 2) {
                // States 2 and 3 keep the bar but overwrite the percent text set just above with a
                // waiting or error string.
                downloadProgressText.setText(R.string.bookshelf_download_wait);
                downloadStatusView.setVisibility(View.GONE);
                downloadProgressBar.setVisibility(View.VISIBLE);
                downloadProgressText.setVisibility(View.VISIBLE);
            } else if (downloadState == 3) {
                downloadProgressText.setText(R.string.bookshelf_download_error);
                downloadStatusView.setVisibility(View.GONE);
                downloadProgressBar.setVisibility(View.VISIBLE);
                downloadProgressText.setVisibility(View.VISIBLE);
            } else {
                // Any other state shows the status icon and the bar but hides the percent text.
                downloadStatusView.setVisibility(View.VISIBLE);
                downloadProgressBar.setVisibility(View.VISIBLE);
                downloadProgressText.setVisibility(View.GONE);
            }
        }

        public void bind(DownloadListenerProvider fragmentCallback, Book book, BookAdapter2 adapter) {
            this.adapter = adapter;
            this.book = book;
            // A holder with no listener gets one only for an incomplete book; a holder that
            // already has one always gets a new one, so a recycled row does not keep the previous
            // book's listener.
            if (book.getCompleted() != 1
                    || downloadListener != null) {
                downloadListener = fragmentCallback.createDownloadListener(book);
            }
            // The listener is pointed at this holder so that it can update this row.
            if (downloadListener != null) {
                downloadListener.setBook(book);
                downloadListener.setViewHolder(this);
            }
        }
    }

    @NBSInstrumented
    public class RefreshHandler extends Handler {

        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

        static final int REFRESH_ADAPTER = 1;

        WeakReference<Context> reference;

        public RefreshHandler(Context context) {
            this.reference = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {

            // Instrumentation hooks bracket the message handling and do not affect the refresh.
            NBSRunnableInstrumentation.preRunMethod(this);

            if (reference.get() != null) {
                if (msg.what == REFRESH_ADAPTER) {
                    notifyDataSetChanged();
                }
            }

            NBSRunnableInstrumentation.sufRunMethod(this);
        }
    }
}
