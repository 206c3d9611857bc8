/*
 * Shows the book's bookmarks as a swipe-to-delete list, with a message view instead of the list
 * when there are none. markList is the one list that this view and its BookmarkAdapter both read,
 * so every change is made in place and followed by notifyDataSetChanged and, where the count can
 * change, updateEmptyState. The adapter's callback turns each BookMarks into a Bookmark carrying
 * fileId, contentId and offset, and asks the host BookmarkViewCallback to count, add, open or
 * locate it. Two listeners rebind every row, one when a bookmark is added and one when settings
 * change. setBookmarkViewCallback must be called before any row binds, because adapterCallback
 * dereferences it without a check.
 */
package com.elnoren.reader.epub;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.elnoren.android.widget.CxToast;
import com.elnoren.reader.R;
import com.elnoren.reader.epub.mark.BookMarks;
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

public class BookmarkView extends FrameLayout {

    public TextView emptyView;


    /**
     * The host receives a fresh Bookmark built from the row's BookMarks for counting, adding and
     * opening, but receives the BookMarks itself for deletion.
     */
    public interface BookmarkViewCallback {
        EpubReaderState getReader();

        void gotoBookmark(Bookmark bookmark);

        int countBookmark(Bookmark bookmark);

        void addBookmark(Bookmark bookmark);

        int deleteBookmarkFromMarks(BookMarks bookMarks);
    }

    public SwipeRecyclerView recyclerView;

    public BookmarkAdapter adapter;

    public final List<BookMarks> markList = new ArrayList<>();

    public BookmarkViewCallback bookmarkViewCallback;

    public final SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int position) {
            // Only the right-side menu gets an item, so the left-side menu stays empty for every
            // row.
            createSwipeMenu(swipeRightMenu);
        }
    };

    public final OnItemMenuClickListener itemMenuClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int position) {
            // Without a host callback the tap is ignored and the menu stays open.
            if (bookmarkViewCallback==null){
                return;
            }
            menuBridge.closeMenu();

            // adapter.getBookmark and markList.remove index the same list, so the row removed is
            // the one the host deleted; a result of 0 or less removes nothing and shows no toast.
            int deleteResult = bookmarkViewCallback.deleteBookmarkFromMarks(adapter.getBookmark(position));
            if (deleteResult > 0){
                markList.remove(position);
                // Rebinding every row, not just the removed one, also refreshes the position each
                // row's click listener captured.
                adapter.notifyDataSetChanged();
                updateEmptyState();
                CxToast.makeText(getContext(), getContext().getString(R.string.lib_reader_delete_success))
                        .show();
            }
        }
    };


    public BookmarkView(@NonNull Context context) {
        this(context,null);
    }

    public BookmarkView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public BookmarkView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void createSwipeMenu(SwipeMenu menu) {

        SwipeMenuItem swipeMenuItem = new SwipeMenuItem(getContext());
        swipeMenuItem.setBackgroundColor(getContext().getResources().getColor(R.color.lib_reader_delete_color));

        swipeMenuItem.setWidth(DeviceUtils.dpToPx(getContext(), 70));
        // -1 equals ViewGroup.LayoutParams.MATCH_PARENT, so the item takes the full row height.
        swipeMenuItem.setHeight(-1);
        swipeMenuItem.setTextSize(18);

        swipeMenuItem.setHeight(-1);

        swipeMenuItem.setTextColor(Color.WHITE);

        // 菜单名称
        swipeMenuItem.setText(getContext().getString(R.string.lib_reader_delete));

        menu.addMenuItem(swipeMenuItem);
    }

    public void initView() {

        LayoutInflater.from(getContext()).inflate(R.layout.lib_reader_bookmark_view, this);

        recyclerView = findViewById(R.id.rv_bookmark);
        emptyView = findViewById(R.id.tv_message);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setOnItemMenuClickListener(itemMenuClickListener);

        recyclerView.setHasFixedSize(true);

        // 创建Adapter。
        adapter = new BookmarkAdapter(markList);

        // 添加Adapter。
        recyclerView.setAdapter(adapter);

        // adapterCallback is set by its field initializer, which runs after super() in the
        // three-argument constructor and before initView, so it is not null here even though it is
        // declared below.
        adapter.setAdapterCallback(adapterCallback);

        // markList is still empty at this point, so the view starts with the message shown.
        updateEmptyState();
    }

    public final BookmarkAdapter.AdapterCallback adapterCallback = new BookmarkAdapter.AdapterCallback() {
        @Override
        public EpubReaderState getReader() {
            return bookmarkViewCallback.getReader();
        }

        @Override
        public Catalog findCatalog(BookMarks tag) {

            // All three methods build the Bookmark by copying only fileId, contentId and offset,
            // so any new identifying field must be copied in each of them.
            Bookmark bookmark = new Bookmark();
            bookmark.fileId = tag.getFileId();
            bookmark.contentId = tag.getContentId();
            bookmark.offset = tag.getOffset();

            // A count of zero or less leaves the chapter blank; only a bookmark the reader already
            // holds is looked up and mapped to its catalog.
            int count = bookmarkViewCallback.countBookmark(bookmark);
            if (count > 0) {
                EpubReaderState readerState = bookmarkViewCallback.getReader();
                Bookmark savedBookmark = readerState.findBookmark(bookmark);
                if (savedBookmark != null) {
                    return readerState.getCatalogForBookmark(savedBookmark);

                }
            }

            return null;
        }

        @Override
        public void openBookmark(BookMarks tag) {

            Bookmark bookmark = new Bookmark();
            bookmark.fileId = tag.getFileId();
            bookmark.contentId = tag.getContentId();
            bookmark.offset = tag.getOffset();

            bookmarkViewCallback.gotoBookmark(bookmark);

        }

        @Override
        public int countOrAddBookmark(BookMarks markTag) {

            Bookmark bookmark = new Bookmark();

            bookmark.fileId = markTag.getFileId();
            bookmark.contentId = markTag.getContentId();
            bookmark.offset = markTag.getOffset();


            // When the count is zero or less the bookmark is added, but the old count is still
            // returned, so this bind shows no page number and the number can appear only on a
            // later bind once the count is positive.
            int count = bookmarkViewCallback.countBookmark(bookmark);
            if (count <= 0) {
                bookmarkViewCallback.addBookmark(bookmark);
            }
            return count;
        }
    };

    public final BookmarkListener calcPageNumberCallback = new BookmarkListener() {

        private void notifyAdapterChanged(){
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onBookmarkAdded(Bookmark bookmark) {

            // RecyclerView rejects notifyDataSetChanged while it is computing a layout, so in that
            // case the call is posted to run after the current pass.
            if (recyclerView.isComputingLayout()) {
                post(()->{
                    notifyAdapterChanged();
                });
            } else {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onBookmarkRemoved(Bookmark bookmark) {
        }
    };

    public BookmarkListener getCalcPageNumberCallback() {
        return calcPageNumberCallback;
    }

    /**
     * Returns the live list shared with the adapter, so changes made through it show only after a
     * notify and updateEmptyState.
     */
    public List<BookMarks> getMarkList() {
        return markList;
    }

    public final SelectionCallback settingsListener = new SelectionCallback() {
        private void notifyAdapterChanged(){
            adapter.notifyDataSetChanged();
        }
        @Override
        public void onItemSelected(ReaderSettings settings) {

            // The rebind re-reads the display mode, so row colours follow the new settings; it
            // uses the same layout-pass deferral as onBookmarkAdded.
            if (recyclerView.isComputingLayout()) {
                post(()->{
                    notifyAdapterChanged();
                });

            } else {
                adapter.notifyDataSetChanged();
            }
        }
    };

    public SelectionCallback getOnSettingsChangedListener() {
        return settingsListener;
    }

    public final void updateEmptyState(){
        // Visibility follows markList alone, so this must run after every change that can empty or
        // fill the list.
        if (ListUtils.isEmpty(markList)){
            recyclerView.setVisibility(GONE);
            emptyView.setVisibility(VISIBLE);

        }else {
            recyclerView.setVisibility(VISIBLE);
            emptyView.setVisibility(GONE);
        }
    }

    public void setBookmarkViewCallback(BookmarkViewCallback bookmarkViewCallback) {
        this.bookmarkViewCallback = bookmarkViewCallback;
    }

    public void setMarkList(List<BookMarks> markList) {
        // The list is refilled in place rather than replaced because the adapter holds this
        // instance; empty input leaves it cleared and shows the message.
        this.markList.clear();
        if (!ListUtils.isEmpty(markList)){
            this.markList.addAll(markList);
        }
        adapter.notifyDataSetChanged();

        updateEmptyState();
    }
}
