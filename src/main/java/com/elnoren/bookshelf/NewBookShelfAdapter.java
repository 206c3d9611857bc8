/*
 * Binds a list of Book objects to bookshelf rows in a RecyclerView. Selection, read progress and
 * drag handling are not kept here: each comes from the BookShelfListener set through setListener.
 * onBindViewHolder queries that listener while filling a row, and the row's click and touch
 * handlers call it later. The adapter keeps the list reference it is given, so the caller and this
 * adapter share one list object, and a null list becomes an empty one. Cover and progress text are
 * worked out in loadCover and setReadProgress.
 */
package com.elnoren.bookshelf;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.bookshelf.view.RoundProgressBar;
import com.elnoren.document.Book;
import com.gartetor.R;
import com.gartetor.util.ImageLoader2;
import com.gartetor.widget.CircleImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.util4.CommonUtils2;
import app.book.BookUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NewBookShelfAdapter extends RecyclerView.Adapter<NewBookShelfAdapter.BookViewHolder> {

    /**
     * May be null until setListener runs, and every use below checks for that.
     */
    public BookShelfListener listener;

    public Context context;
    public List<Book> books;
    public final LayoutInflater inflater;

    public NewBookShelfAdapter(Context context, List<Book> mBookList) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        if (mBookList == null) {
            mBookList = new ArrayList<>();
        }
        this.books = mBookList;
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    @Override
    public void onBindViewHolder(@androidx.annotation.NonNull BookViewHolder holder, int position) {
        // The name is set to the author first, but every branch overwrites it. Source 13 shows a
        // fixed label and the plain title, and source 12 shows the author in the progress slot.
        // Any other source shows the title without its extension and the computed progress.
        Book book = books.get(position);
        holder.nameView.setText(book.author);
        if (book.book_source == 13) {
            holder.readProgressView.setText("下载章节");
            holder.nameView.setText(book.title);
        } else if (book.book_source == 12) {
            holder.readProgressView.setText(book.author);
            holder.nameView.setText(book.title);
        } else {
            holder.nameView.setText(book.getTitleWithoutExt());
            setReadProgress(holder.readProgressView, book);
        }
        String author = book.getAuthor();
        holder.authorView.setText(author);
        // The author line and its separator are hidden together when the author is blank, so a row
        // never shows a lone separator.
        if (CommonUtils2.isBlank(author)) {
            holder.authorView.setVisibility(View.GONE);
            holder.splitLine.setVisibility(View.GONE);
        } else {
            holder.authorView.setVisibility(View.VISIBLE);
            holder.splitLine.setVisibility(View.VISIBLE);
        }
        loadCover(book, holder);
        // A new listener is set on each bind, replacing the recycled row's old one. Returning
        // false lets the touch continue to the view's normal handling.
        holder.sortView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (getListener() != null) {
                    getListener().onHolderTouched(holder);
                }
                return false;
            }
        });
        // Without a listener the checkbox keeps whatever state the recycled row had.
        if (listener != null) {
            holder.checkBox.setChecked(listener.isBookChecked(book));
        }
        // Toggles through the listener, then reads the state back rather than flipping the box, so
        // the checkbox matches the listener's record.
        holder.layoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (getListener() != null) {
                    getListener().toggleBook(book);
                    holder.checkBox.setChecked(getListener().isBookChecked(book));
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    @androidx.annotation.NonNull
    @Override
    public BookViewHolder onCreateViewHolder(@androidx.annotation.NonNull ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout's root parameters are not resolved against the
        // RecyclerView.
        View view = inflater.inflate(R.layout.item_new_book,null);
        return new BookViewHolder(view);
    }

    public class BookViewHolder extends RecyclerView.ViewHolder {
        public final CircleImageView coverView;
        public final TextView nameView;
        public final TextView authorView;
        public final View splitLine;
        public final TextView readProgressView;
        public final TextView loadSizeView;
        public final View loadStateView;
        public final RoundProgressBar progressBar;
        public final ImageView sortView;
        public final CheckBox checkBox;
        public final View layoutView;

        public BookViewHolder(View itemView) {
            super(itemView);
            coverView = (CircleImageView) itemView.findViewById(R.id.book_cover);
            nameView = (TextView) itemView.findViewById(R.id.book_name);
            authorView = (TextView) itemView.findViewById(R.id.tv_author);
            splitLine = itemView.findViewById(R.id.split_line);
            readProgressView = (TextView) itemView.findViewById(R.id.book_read_progress);
            loadSizeView = (TextView) itemView.findViewById(R.id.load_size);
            loadStateView = itemView.findViewById(R.id.load_state);
            progressBar = (RoundProgressBar) itemView.findViewById(R.id.book_progressbar);
            sortView = (ImageView) itemView.findViewById(R.id.iv_sort);
            checkBox = (CheckBox) itemView.findViewById(R.id.cbSelect);
            layoutView = itemView.findViewById(R.id.bookViewLayout);
        }
    }

    /**
     * Uses the book's own cover when it is not blank. Otherwise it falls back to a cover file on
     * disk, given to the loader as a file URI, and the 40dp drawable is passed as the loader's
     * placeholder.
     */
    public final void loadCover(Book book, BookViewHolder holder) {
        Context context = holder.itemView.getContext();
        String cover = book.getCover();
        if (CommonUtils2.isBlank(cover)) {
            File file = BookUtils.getBookCoverFile(context, book);
            if (file != null && file.exists()) {
                cover = Uri.fromFile(file).toString();
            }
        }

        ImageLoader2.loadImage(context, cover, holder.coverView, R.drawable.ic_book_cover_40dp);
    }

    public void setListener(BookShelfListener bookShelfBookListener) {
        this.listener = bookShelfBookListener;
    }

    public BookShelfListener getListener() {
        return listener;
    }

    public class SubjectViewHolder extends RecyclerView.ViewHolder {

        public SubjectViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Supplies per-book state the adapter does not hold. getReadProgress may return a negative
     * value, which setReadProgress treats as never opened, and a non-null getBookRecord enables
     * the page-based fallback.
     */
    public interface BookShelfListener {
        void onHolderTouched(BookViewHolder holder);

        void toggleBook(Book book);

        boolean isBookChecked(Book book);

        Book getBookRecord(Book book);

        float getReadProgress(Book book);
    }

    /**
     * Writes a whole-number percent label or the not-read string. Example: a negative progress
     * with a record, startPage 30 and pageNum 200 gives 15, shown as 15%. 0.4 becomes 1, 120
     * becomes 100, and 15.7 is cut to 15 by the int cast.
     */
    public final void setReadProgress(TextView book_read_progress, Book book) {
        // The default entry shows no progress, so the view is cleared first.
        book_read_progress.setText("");
        // ssid must be non-null, since equals is called on it.
        if (book.ssid.equals(BookShelfFragment.DEFAULT_CODE)) {
            return;
        }
        BookShelfListener listener = getListener();
        if (listener == null) {
            return;
        }
        float readPercent = listener.getReadProgress(book);

        //从来没打开过，按起始页和总页数计算阅读进度
        if (readPercent < 0 && listener.getBookRecord(book) != null) {
            int startPage = book.startPage;
            int pageNum = book.pageNum;
            // A zero or negative page count skips the division and leaves the negative value,
            // which the clamp below turns into 0 (not read).
            if (pageNum > 0) {
                readPercent = (float) startPage / (float) pageNum * 100;
            }
        }

        //比100还大，当成100
        if (readPercent > 100) {
            readPercent = 100;
        } else if (readPercent > 0 && readPercent < 1) {
            //有读，但是比1小 变成1
            readPercent = 1;
        } else if (readPercent < 0) {
            //没有读取为0
            readPercent = 0;
        }
        String readText = readPercent == 0 ? book_read_progress.getContext().getString(R.string.not_read) : "已读" + (int) readPercent + "%";
        book_read_progress.setText(readText);
    }
}
