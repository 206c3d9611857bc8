/*
 * Binds a list of BookInfo to list rows. It inflates a row only when no recycled view is given,
 * and fills every field on each bind so a reused row shows nothing of its previous book. The cover
 * is decoded synchronously from the image cache file named by the md5 of the cover url. The add
 * button's state comes from the book's state and a ShelfDao lookup. A click hands the book to the
 * listener, then notifyDataSetChanged rebinds so the buttons show whatever the listener changed.
 */
package com.gartetor.bookstore.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.dao.ShelfDao;
import com.gartetor.R;
import com.gartetor.bookstore.document.BookInfo;
import com.gartetor.util.DocumentNameUtils;

import resource.cache.CacheFileUtil;

import java.io.File;
import java.util.List;

/**
 * The rows of an OPDS book list: cover (from the cover cache once downloaded), title, author and
 * summary, and a button that adds the book to the shelf; a book already on the shelf, or being
 * added (state 1), shows "Added" and can't be chosen again.
 */
public class ChannelAdapter extends BaseAdapter {

    /**
     * Called with the row's book when its add button is clicked.
     */
    public interface OnBookSelectedListener {
        void onBookSelected(BookInfo book);
    }

    private final Context context;
    /**
     * Held as given, not copied, so caller changes to the list show after notifyDataSetChanged.
     */
    private final List<BookInfo> books;
    private final ShelfDao shelfDao;
    private OnBookSelectedListener onBookSelectedListener;

    public ChannelAdapter(Context context, List<BookInfo> books, ShelfDao shelfDao) {
        this.context = context;
        this.books = books;
        this.shelfDao = shelfDao;
    }

    public void setOnBookSelectedListener(OnBookSelectedListener listener) {
        this.onBookSelectedListener = listener;
    }

    @Override
    public int getCount() {
        return books.size();
    }

    @Override
    public BookInfo getItem(int position) {
        return books.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // attachToRoot is false: the parent only supplies layout params, and the list adds the
            // row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.opds_search_book_list_item, parent, false);
        }
        final BookInfo book = getItem(position);
        ((TextView) convertView.findViewById(R.id.tvTitle)).setText(book.getTitle());
        ((TextView) convertView.findViewById(R.id.tvAuthor)).setText(book.getAuthor());
        ((TextView) convertView.findViewById(R.id.tvSummary)).setText(book.getSummary());

        ImageView cover = convertView.findViewById(R.id.ivCover);
        Bitmap bitmap = null;
        // A null or empty cover url leaves bitmap null. setImageBitmap then clears the image
        // rather than keeping the recycled row's old cover.
        if (book.getBookCover() != null && book.getBookCover().length() > 0) {
            String path = CacheFileUtil.getImagePath(DocumentNameUtils.md5(book.getBookCover()));
            if (path != null && new File(path).exists()) {
                // Decodes on the calling thread during bind. An unreadable file gives null, which
                // clears the cover.
                bitmap = BitmapFactory.decodeFile(path);
            }
        }
        cover.setImageBitmap(bitmap);

        TextView addView = convertView.findViewById(R.id.btnAdd);
        // The state is checked first, so the shelf query is skipped for a book already marked 1.
        boolean added = book.getState() == 1
                || shelfDao.isExist(book.getSsnum());
        addView.setText(added ? R.string.added : R.string.add_to_bookshelf);
        // A disabled button takes no clicks, so a book shown as added can't be chosen again.
        addView.setEnabled(!added);
        // A new listener is made on each bind and captures this row's book, so a recycled view
        // never sends the book it showed before.
        addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBookSelectedListener != null) {
                    onBookSelectedListener.onBookSelected(book);
                }
                // Rebinds every row so a book the listener just added now shows "Added" and is
                // disabled.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }
}
