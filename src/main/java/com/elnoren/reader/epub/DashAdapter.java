/*
 * Binds a list of page marks into RecyclerView rows, each showing the marked text, its creation
 * time, an optional note, a count shown in the page-number view, and a catalog title that heads a
 * run of marks from one file. Row content comes from the mark itself plus lookups through a
 * MarkActionListener, which also receives clicks and must be set before rows bind. One shared
 * click listener serves every row and reads the row position from the clicked view's tag. When
 * CReader has notes enabled, each bind also asks it to load the mark's note and fills the note
 * area from the reply.
 */
package com.elnoren.reader.epub;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.reader.CReader;
import com.elnoren.reader.R;
import com.elnoren.reader.epub.mark.BookMarks;
import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.reader.epub.nativeapi.Catalog;
import com.elnoren.reader.util.ListUtils;
import com.elnoren.reader.util.ReaderCommonUtils;
import reader.bookmark.TextFormatUtil;

import java.util.List;

public class DashAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference, not copied: the owner changes this list and then notifies the adapter, so
     * positions here and in the owner stay the same.
     */
    private final List<PageMark> marks;
    /**
     * Supplies reader state, counts and catalog lookups during binding and receives click events;
     * binding reads through it, so it has to be set before the first bind.
     */
    private MarkActionListener actionListener;

    /**
     * One listener for every row; root views and note layouts both store their adapter position as
     * the tag during binding, so the handler can find the mark.
     */
    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (actionListener == null) {
                return;
            }
            // A RelativeLayout, such as the note layout, opens the note; any other view builds a
            // BookMarks from the mark's file id, content id and offset and reports a mark click.
            if (v instanceof RelativeLayout) {
                int position = (int) v.getTag();
                actionListener.onNoteClicked(marks.get(position));
            } else {
                int position = (int) v.getTag();
                PageMark pageMark = marks.get(position);
                BookMarks bookMarks = new BookMarks();
                bookMarks.setOffset(pageMark.getOffset());
                bookMarks.setContentId(pageMark.getContentId());
                bookMarks.setFileId(pageMark.getFileId());
                actionListener.onMarkClicked(bookMarks);
            }
        }
    };

    public DashAdapter(List<PageMark> marks) {
        this.marks = marks;
    }

    @Override
    public int getItemCount() {
        return marks.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        final MarkViewHolder viewHolder = (MarkViewHolder) holder;
        // With an empty list nothing is bound, but the root click listener and tag are still set
        // below.
        if (!ListUtils.isEmpty(marks)) {
            final Context context = viewHolder.getRootView().getContext();
            // Mode 3 uses the night text colours; modes 2 and 3 share the night divider colour,
            // and any other mode uses the day colours.
            int displayMode = actionListener.getReaderContext().ensureSettings().getDisplayMode();
            if (displayMode == 3) {
                viewHolder.getContent().setTextColor(context.getResources().getColor(R.color.lib_reader_catalog_title_night));
                viewHolder.getCatalogTitle().setTextColor(context.getResources().getColor(R.color.lib_reader_catalog_title_night));
                viewHolder.getPageNumber().setTextColor(context.getResources().getColor(R.color.lib_reader_catalog_page_number_night));
                viewHolder.getNoteContent().setTextColor(context.getResources().getColor(R.color.lib_reader_catalog_page_number_night));
                viewHolder.getNoteTitle().setTextColor(context.getResources().getColor(R.color.lib_reader_catalog_page_number_night));
                viewHolder.getCreateTime().setTextColor(context.getResources().getColor(R.color.lib_reader_catalog_page_number_night));
            } else {
                viewHolder.getContent().setTextColor(context.getResources().getColor(R.color.lib_reader_catalog_title));
                viewHolder.getCatalogTitle().setTextColor(context.getResources().getColor(R.color.lib_reader_color_333333));
                viewHolder.getPageNumber().setTextColor(context.getResources().getColor(R.color.lib_reader_catalog_page_number));
                viewHolder.getNoteContent().setTextColor(context.getResources().getColor(R.color.lib_reader_catalog_page_number));
                viewHolder.getNoteTitle().setTextColor(context.getResources().getColor(R.color.lib_reader_catalog_page_number));
                viewHolder.getCreateTime().setTextColor(context.getResources().getColor(R.color.lib_reader_catalog_page_number));
            }

            if (displayMode == 3 || displayMode == 2) {
                viewHolder.getDivider().setBackgroundColor(context.getResources().getColor(R.color.lib_reader_dash_divider_color_night));
            } else {
                viewHolder.getDivider().setBackgroundColor(context.getResources().getColor(R.color.lib_reader_dash_divider_color));
            }

            PageMark pageMark = marks.get(position);

            String content = pageMark.getContent();

            // An empty text hides the content view with INVISIBLE, which keeps its space, so rows
            // keep the same layout.
            if (!TextUtils.isEmpty(content)) {
                viewHolder.getContent().setVisibility(View.VISIBLE);
                viewHolder.getContent().setText(TextFormatUtil.format(content));
            } else {
                viewHolder.getContent().setVisibility(View.INVISIBLE);
            }

            // Reset before the note lookup and title check below, because a recycled holder may
            // still show the previous mark's title or note.
            viewHolder.getCatalogTitle().setVisibility(View.GONE);
            viewHolder.getNoteLayout().setVisibility(View.GONE);
            viewHolder.getCreateTime().setText(ReaderCommonUtils.formatDateTime(pageMark.getCreateTime()));

            // The listener's count and catalog lookups are keyed by this BookMarks, built from the
            // mark's file id, content id and offset.
            BookMarks bookMarks = new BookMarks();
            bookMarks.setFileId(pageMark.getFileId());
            bookMarks.setContentId(pageMark.getContentId());
            bookMarks.setOffset(pageMark.getOffset());
            if (CReader.get().isShowNote()) {
                // The note area is shown only when the reply holds a note with non-empty content,
                // and a null note hides it; the title view is shown or hidden by its own text.
                CReader.get().loadNote((Activity) context, null, pageMark, new MarkNoteListener() {
                    @Override
                    public void onNoteChanged(MarkNote note) {
                        if (note != null) {
                            if (!TextUtils.isEmpty(note.getContent())) {
                                viewHolder.getNoteLayout().setTag(position);
                                viewHolder.getNoteLayout().setOnClickListener(itemClickListener);
                                viewHolder.getNoteLayout().setVisibility(View.VISIBLE);
                                viewHolder.getNoteContent().setText(TextFormatUtil.format(note.getContent()));

                            }
                            if (!TextUtils.isEmpty(note.getTitle())) {
                                viewHolder.getNoteTitle().setVisibility(View.VISIBLE);
                                viewHolder.getNoteTitle().setText(TextFormatUtil.format(note.getTitle()));
                            } else {
                                viewHolder.getNoteTitle().setVisibility(View.GONE);
                            }
                        } else {
                            viewHolder.getNoteLayout().setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onNotesChanged(List<MarkNote> notes) {

                    }
                });
            }

            // The count becomes the page-number text in decimal; 0 or below leaves it empty, e.g.
            // 5 gives "5" and 0 gives "".
            int markCount = actionListener.getMarkCount(bookMarks);
            String pageNumber = "";
            if (markCount > 0) {
                pageNumber = pageNumber + markCount;
            }
            String catalogTitle = null;
            // With no catalog the title text is set to null, which clears it.
            Catalog catalog = actionListener.findCatalog(bookMarks);
            if (catalog != null)
                catalogTitle = catalog.title;

            viewHolder.getCatalogTitle().setText(catalogTitle);
            viewHolder.getPageNumber().setText(pageNumber);

            // The catalog title is shown only on the first mark of each file
            if (position == 0) {
                viewHolder.getCatalogTitle().setVisibility(View.VISIBLE);
            } else if (position <= marks.size() - 1) {
                // Each mark is compared only with its direct predecessor, so the title marks a run
                // only when marks of one file are adjacent: file ids 4, 4, 7 show it at positions
                // 0 and 2.
                PageMark prePageMark = marks.get(position - 1);
                if (prePageMark.getFileId() == pageMark.getFileId()) {
                    viewHolder.getCatalogTitle().setVisibility(View.GONE);
                } else {
                    viewHolder.getCatalogTitle().setVisibility(View.VISIBLE);
                }
            }
        }

        // Set on every bind so a recycled root view carries its current position.
        viewHolder.getRootView().setOnClickListener(itemClickListener);
        viewHolder.getRootView().setTag(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses the same item layout; viewType is ignored.
        return new MarkViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout
                .lib_reader_epub_dash_list_item, parent, false));
    }

    /**
     * Looks up the row's views once per inflation so binding does not search the hierarchy again.
     */
    public static class MarkViewHolder extends RecyclerView.ViewHolder {
        private final View rootView;
        private final TextView catalogTitle, content, pageNumber, noteTitle, noteContent, createTime;
        private final ImageView divider;
        private final RelativeLayout noteLayout;

        public MarkViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            catalogTitle = itemView.findViewById(R.id.tv_fileId);
            content = itemView.findViewById(R.id.tv_content);
            pageNumber = itemView.findViewById(R.id.tv_pageNo);
            noteTitle = itemView.findViewById(R.id.tv_mark_title);
            noteContent = itemView.findViewById(R.id.tv_mark_note);
            createTime = itemView.findViewById(R.id.tv_create_time);
            divider = itemView.findViewById(R.id.divider);
            noteLayout = itemView.findViewById(R.id.markNoteLayout);
        }

        private View getRootView() {
            return rootView;
        }

        private TextView getCatalogTitle() {
            return catalogTitle;
        }

        private TextView getContent() {
            return content;
        }

        private TextView getPageNumber() {
            return pageNumber;
        }

        private TextView getNoteTitle() {
            return noteTitle;
        }

        private TextView getNoteContent() {
            return noteContent;
        }

        private RelativeLayout getNoteLayout() {
            return noteLayout;
        }

        private TextView getCreateTime() {
            return createTime;
        }

        private ImageView getDivider() {
            return divider;
        }
    }

    /**
     * Host side of the adapter: reader state and click targets, plus per-mark lookups keyed by
     * file id, content id and offset.
     */
    public interface MarkActionListener {

        EpubReaderState getReaderContext();

        void onNoteClicked(PageMark mark);

        void onMarkClicked(BookMarks bookMarks);

        int getMarkCount(BookMarks bookMarks);

        Catalog findCatalog(BookMarks bookMarks);
    }

    /**
     * Indexes the shared list directly, so the position has to be inside it.
     */
    public PageMark getMark(int position) {
        return marks.get(position);
    }

    /**
     * Replaces any earlier listener; rows already bound use the new one too, since the click
     * handler reads the field at click time.
     */
    public void setActionListener(MarkActionListener onItemClickListener) {
        this.actionListener = onItemClickListener;
    }
}
