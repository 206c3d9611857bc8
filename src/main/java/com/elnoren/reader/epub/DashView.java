/*
 * A vertical layout holding a swipeable list of the current user's page marks, or an empty message
 * when there are none. setPageMarkList filters marks by user id into a list shared with a
 * DashAdapter, and the swipe menu's delete item removes marks from that same list once the host
 * confirms. The adapter's lookups and clicks are turned into Bookmark objects and forwarded to a
 * DashViewCallback, which must be set through setOnDashViewCallBack before rows bind. Two
 * listeners are exposed for the host to register, and each redraws every row when settings change
 * or a bookmark is added.
 */
package com.elnoren.reader.epub;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.elnoren.android.widget.CxToast;
import com.elnoren.reader.CReader;
import com.elnoren.reader.R;
import com.elnoren.reader.epub.mark.BookMarks;
import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.reader.epub.nativeapi.Bookmark;
import com.elnoren.reader.epub.nativeapi.Catalog;
import com.elnoren.reader.util.DeviceUtils;
import com.elnoren.reader.util.ListUtils;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;

public class DashView extends LinearLayout {
    /**
     * Owned here and handed to the adapter by reference; every change is followed by
     * notifyDataSetChanged and updateEmptyState.
     */
    private final List<PageMark> pageMarks = new ArrayList<>();
    private SwipeRecyclerView recyclerView;
    private DashAdapter adapter;
    private TextView emptyMessage;
    private DashViewCallback dashViewCallback;
    /**
     * Deletes the mark under the tapped swipe-menu item; a host result above 0 removes it,
     * refreshes the list and empty state and shows a toast, while 0 or less only closes the menu.
     */
    private final OnItemMenuClickListener itemMenuClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
            if (dashViewCallback == null) {
                return;
            }

            PageMark mark = adapter.getMark(adapterPosition);
            menuBridge.closeMenu();
            int result = dashViewCallback.deleteMark(mark);
            if (result > 0) {
                // Removing by position works because the adapter reads this same list object.
                pageMarks.remove(adapterPosition);
                adapter.notifyDataSetChanged();
                updateEmptyState();

                CxToast.makeText(getContext(), getContext().getString(R.string.lib_reader_delete_success)).show();
            }
        }
    };
    private final SwipeMenuCreator menuCreator = (leftMenu, rightMenu, position) -> onCreateSwipeMenu(leftMenu, rightMenu, position);
    private final SelectionCallback settingsListener;
    private final DashAdapter.MarkActionListener markActionListener;
    /**
     * Refreshes rows after a bookmark is added, so counts and catalog titles read during binding
     * pick up the new bookmark.
     */
    private final BookmarkListener calcPageNumberCallback;

    public DashView(@NonNull Context context) {
        this(context, null);
    }

    public DashView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DashView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // These listeners are built before initView assigns adapter and recyclerView; they only
        // touch those fields when called, after construction.
        settingsListener = new SelectionCallback() {
            private void notifyAdapter() {
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onItemSelected(ReaderSettings settings) {
                // The adapter must not be notified while the list is laying out
                if (recyclerView.isComputingLayout()) {
                    post(this::notifyAdapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        };
        markActionListener = new DashAdapter.MarkActionListener() {
            @Override
            public EpubReaderState getReaderContext() {
                return dashViewCallback.getReaderContext();
            }

            @Override
            public void onNoteClicked(final PageMark mark) {
                dashViewCallback.onNoteClicked(mark);
            }

            @Override
            public void onMarkClicked(BookMarks bookMarks) {
                // The adapter's BookMarks key is copied field by field into the Bookmark form that
                // the host takes.
                Bookmark bookmark = new Bookmark();
                bookmark.fileId = bookMarks.getFileId();
                bookmark.contentId = bookMarks.getContentId();
                bookmark.offset = bookMarks.getOffset();
                dashViewCallback.onBookmarkOpened(bookmark);
            }

            @Override
            public int getMarkCount(BookMarks bookMarks) {
                Bookmark marks = new Bookmark();
                marks.fileId = bookMarks.getFileId();
                marks.contentId = bookMarks.getContentId();
                marks.offset = bookMarks.getOffset();
                // When the host counts none, it is asked to add this bookmark, but the original
                // count is still returned, so this bind shows no page number; a later
                // onBookmarkAdded call rebinds the rows.
                int count = dashViewCallback.countBookmarks(marks);
                if (count <= 0) {
                    dashViewCallback.addBookmark(marks);
                }
                return count;
            }

            @Override
            public Catalog findCatalog(BookMarks bookMarks) {
                Catalog catalog = null;
                Bookmark marks = new Bookmark();
                marks.fileId = bookMarks.getFileId();
                marks.contentId = bookMarks.getContentId();
                marks.offset = bookMarks.getOffset();
                // Only a bookmark the host already counts is looked up in the reader state;
                // otherwise, or when the bookmark or its catalog is not found, null is returned
                // and the row shows no title.
                int count = dashViewCallback.countBookmarks(marks);
                if (count > 0) {
                    EpubReaderState readerContext = dashViewCallback.getReaderContext();
                    Bookmark bookmark = readerContext.findBookmark(marks);
                    if (bookmark != null)
                        catalog = readerContext.getCatalogForBookmark(bookmark);
                }
                return catalog;
            }
        };
        calcPageNumberCallback = new BookmarkListener() {
            private void notifyAdapter() {
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onBookmarkAdded(Bookmark bookmark) {
                // As with the settings listener, a refresh during layout is posted to run
                // afterwards.
                if (recyclerView.isComputingLayout()) {
                    post(this::notifyAdapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onBookmarkRemoved(Bookmark bookmark) {
            }
        };
        initView();
    }

    /**
     * The host registers these listeners; this view does not register them itself.
     */
    public BookmarkListener getCalcPageNumberCallback() {
        return calcPageNumberCallback;
    }

    public SelectionCallback getOnSettingsChangedListener() {
        return settingsListener;
    }

    /**
     * Only the right-side menu gets an item; the left menu stays empty and the view type is not
     * used.
     */
    private void onCreateSwipeMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
        addDeleteMenuItem(rightMenu);
    }

    public void addDeleteMenuItem(SwipeMenu menu) {
        SwipeMenuItem deleteItem = new SwipeMenuItem(getContext());
        deleteItem.setBackgroundColor(getContext().getResources().getColor(R.color.lib_reader_delete_color));
        // Width is 70dp converted to pixels for this device; height -1 is the value of
        // ViewGroup.LayoutParams.MATCH_PARENT.
        deleteItem.setWidth(DeviceUtils.dpToPx(getContext(), 70));
        deleteItem.setHeight(-1);
        deleteItem.setTextSize(18);
        deleteItem.setHeight(-1);
        deleteItem.setTextColor(Color.WHITE);
        deleteItem.setText(getContext().getString(R.string.lib_reader_delete));
        menu.addMenuItem(deleteItem);
    }

    /**
     * Called once from the constructor; the list starts empty, so updateEmptyState first shows the
     * message.
     */
    public void initView() {
        inflate(getContext(), R.layout.lib_reader_epub_dash_list, this);
        recyclerView = findViewById(R.id.recyclerView);
        emptyMessage = findViewById(R.id.tv_message);
        adapter = new DashAdapter(pageMarks);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setOnItemMenuClickListener(itemMenuClickListener);
        recyclerView.setSwipeMenuCreator(menuCreator);
        recyclerView.setAdapter(adapter);
        adapter.setActionListener(markActionListener);
        updateEmptyState();
    }

    public void updateEmptyState() {
        if (!ListUtils.isEmpty(pageMarks)) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyMessage.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyMessage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Must be set before any mark is bound or clicked; the adapter lookups call it directly, while
     * swipe delete skips when it is null.
     */
    public void setOnDashViewCallBack(DashViewCallback dashViewCallBack) {
        this.dashViewCallback = dashViewCallBack;
    }

    /**
     * Replaces the whole list; a null or empty input leaves it empty and shows the message.
     */
    public void setPageMarkList(List<PageMark> marks) {
        pageMarks.clear();
        if (!ListUtils.isEmpty(marks)) {
            // Only the current user's marks are shown
            for (PageMark mark : marks) {
                // The comparison ignores case, so a mark with puid "ab12" is kept for user "AB12".
                if (mark.getPuid().equalsIgnoreCase(CReader.get().getUserPuid())) {
                    pageMarks.add(mark);
                }
            }
        }
        adapter.notifyDataSetChanged();
        updateEmptyState();
    }

    public interface DashViewCallback {
        EpubReaderState getReaderContext();

        void onNoteClicked(PageMark pageMark);

        void onBookmarkOpened(Bookmark bookmark);

        /**
         * Returns a positive value when the mark was deleted; the view removes the row only then.
         */
        int deleteMark(PageMark pageMark);

        int countBookmarks(Bookmark bookmark);

        void addBookmark(Bookmark bookmark);
    }
}
