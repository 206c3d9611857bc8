/*
 * Binds a list of BookMarks to rows that show each bookmark's content, its page number and its
 * chapter title, with text and divider colours picked by the reader's display mode. Each bind asks
 * the AdapterCallback for the reader state, then calls countOrAddBookmark for the page number and
 * findCatalog for the chapter. A row tap goes back through the same callback to openBookmark. The
 * list is held by reference, so a caller that edits it in place must call a notify method before
 * rows change.
 */
package com.elnoren.reader.epub;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.reader.R;
import com.elnoren.reader.epub.mark.BookMarks;
import com.elnoren.reader.epub.nativeapi.Catalog;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class BookmarkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface AdapterCallback {
        EpubReaderState getReader();

        int countOrAddBookmark(BookMarks tag);

        Catalog findCatalog(BookMarks tag);

        void openBookmark(BookMarks tag);
    }

    public List<BookMarks> bookmarks;

    public AdapterCallback adapterCallback;

    /**
     * The list is stored as given, not copied, so BookmarkView's in-place edits of its markList
     * appear here after a notify.
     */
    public BookmarkAdapter(List<BookMarks> bookmarks) {
        new ArrayList<>();
        this.bookmarks = bookmarks;
    }

    /**
     * position is the one captured at bind time; with no callback set, the tap runs only the
     * instrumentation enter and exit calls.
     */
    private void onItemClick(int position, View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        if (adapterCallback != null) {
            adapterCallback.openBookmark(bookmarks.get(position));
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public int getItemCount() {

        // A null list counts as empty, so no row binds before a list is supplied.
        return bookmarks == null ? 0 : bookmarks.size();
    }

    public BookMarks getBookmark(int position) {
        return bookmarks.get(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") int position) {
        BookmarkHolder holder = (BookmarkHolder) viewHolder;

        BookMarks bookmark = bookmarks.get(position);

        Context context = holder.itemView.getContext();

        // Unlike onItemClick, this dereferences adapterCallback with no null check, so
        // setAdapterCallback must run before the first bind.
        int mode = adapterCallback.getReader().ensureSettings().getDisplayMode();

        // Mode 3 takes the night text colours, and every other mode takes the day ones, where the
        // chapter uses the page-number colour.
        if (mode == 3) {
            holder.titleView.setTextColor(context.getResources().getColor(R.color.lib_reader_catalog_title_night));
            holder.chapterView.setTextColor(context.getResources().getColor(R.color.lib_reader_catalog_title_night));
            holder.pageNumberView.setTextColor(context.getResources().getColor(R.color.lib_reader_catalog_page_number_night));
        } else {
            holder.titleView.setTextColor(context.getResources().getColor(R.color.lib_reader_catalog_title));
            holder.chapterView.setTextColor(context.getResources().getColor(R.color.lib_reader_catalog_page_number));
            holder.pageNumberView.setTextColor(context.getResources().getColor(R.color.lib_reader_catalog_page_number));

        }
        // Modes 2 and 3 both get the night divider colour, so mode 2 has day text over a night
        // divider.
        if (mode == 3 || mode == 2) {
            holder.dividerView.setBackgroundColor(context.getResources().getColor(R.color.lib_reader_dash_divider_color_night));
        } else {
            holder.dividerView.setBackgroundColor(context.getResources().getColor(R.color.lib_reader_dash_divider_color));
        }

        holder.titleView.setText(bookmark.getContent());

        // A count above zero shows as its digits, so 7 becomes "7", while zero or less leaves the
        // field blank; in BookmarkView's callback, a count of zero or less also adds the bookmark
        // to the reader.
        int count = adapterCallback.countOrAddBookmark(bookmark);
        String pageNumberText = "";
        if (count > 0) {
            pageNumberText += count;
        }
        holder.pageNumberView.setText(pageNumberText);

        // With no catalog the chapter text is set to null, which a TextView shows as empty, so a
        // recycled row never keeps an old chapter name.
        Catalog catalog = adapterCallback.findCatalog(bookmark);
        String chapterName = null;
        if (catalog != null) {
            chapterName = catalog.title;
        }
        holder.chapterView.setText(chapterName);

        holder.itemView.setOnClickListener(view -> onItemClick(position, view));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View root = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.lib_reader_epub_bookmark_list_item, viewGroup, false);

        return new BookmarkHolder(root);
    }

    public void setAdapterCallback(AdapterCallback adapterCallback) {
        this.adapterCallback = adapterCallback;
    }

    public static class BookmarkHolder extends RecyclerView.ViewHolder {


        public View itemView;
        public TextView titleView;
        public TextView pageNumberView;

        public TextView chapterView;

        public ImageView dividerView;

        public BookmarkHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            titleView = itemView.findViewById(R.id.tv_content);
            pageNumberView = itemView.findViewById(R.id.tv_pageNo);
            chapterView = itemView.findViewById(R.id.tv_fileId);
            dividerView = itemView.findViewById(R.id.divider);

        }
    }
}
