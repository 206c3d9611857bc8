/*
 * Builds a side menu with three pages (catalog, notes and marks) that are shown through a tabbed
 * pager and meant to sit inside a DrawerLayout. The constructor inflates the three pages into
 * pageViews before the layout's own children exist. onFinishInflate then finds the placeholder,
 * close button, tabs and pager, and wraps pageViews in BookMenuPagerAdapter, so the order of
 * pageViews is the tab order. The set* methods forward data to the matching page, and one
 * BookMenuItemClickListener is shared by all three pages.
 */
package com.elnoren.reader.pdz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.PagerAdapter;

import com.elnoren.mobile.group.ui.NoScrollViewPager;
import com.elnoren.reader.R;
import com.elnoren.reader.pdz.bean.BookNote;
import com.elnoren.reader.util.DeviceUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

import reader.model.CatalogItem;
import reader.model.CatalogLists;
import reader.model.NoteRecord;
import reader.model.ScreenMetrics;

@SuppressWarnings("unused")
@NBSInstrumented
public class BookMenuView extends RelativeLayout implements View.OnClickListener {
    
    /**
     * Filled in the order catalog, note, mark by inflatePages. The adapter uses these same
     * instances, so indexes 0 to 2 line up with the adapter's titles.
     */
    public List<View> pageViews = new ArrayList<>();
    public View placeHolder;
    public ImageView closeButton;
    
    public BookSlidingTabLayout tabLayout;
    public NoScrollViewPager viewPager;
    public BookMenuPagerAdapter adapter;
    public BookMenuCatalogView catalogView;
    public BookMenuNoteView noteView;
    public BookMenuMarkView markView;
    
    
    public BookMenuView(Context context) {
        this(context, null);
    }
    
    public BookMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    /**
     * inflatePages runs here, before onFinishInflate, which is why initViews can hand an already
     * filled pageViews to the adapter.
     */
    public BookMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflatePages();
    }
    
    /**
     * Forwards the position of a removed note to the note page, and does nothing if the pages were
     * never inflated.
     */
    public void setNotePosition(int position) {
        if (noteView != null) {
            noteView.onItemRemoved(position);
        }
    }
    
    public final void inflatePages() {
        // Each page is inflated with no parent, so it gets no layout params from a root here; the
        // pager's container adds it later in instantiateItem.
        catalogView = (BookMenuCatalogView) LayoutInflater.from(getContext()).inflate(R.layout.lib_reader_pdz_view_book_catalog_list, null);
        noteView = (BookMenuNoteView) LayoutInflater.from(getContext()).inflate(R.layout.lib_reader_pdz_view_book_note_list, null);
        markView = (BookMenuMarkView) LayoutInflater.from(getContext()).inflate(R.layout.lib_reader_pdz_view_book_mark_list, null);
        
        pageViews.add(catalogView);
        pageViews.add(noteView);
        pageViews.add(markView);
    }
    
    public final void bindClickListeners() {
        closeButton.setOnClickListener(this);
    }
    
    public final void initViews() {
        placeHolder = findViewById(R.id.view_place_holder);
        // When isMarshmallowOrLater holds, the placeholder is sized to the status bar height so
        // the menu content starts below it. If the placeholder has no params yet, full-width
        // params are created.
        if (DeviceUtils.isMarshmallowOrLater()) {
            int statusBarSize = DeviceUtils.getStatusBarHeightFromResources(getContext());
            ViewGroup.LayoutParams params = placeHolder.getLayoutParams();
            if (params == null) {
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarSize);
            }
            params.height = statusBarSize;
            placeHolder.setLayoutParams(params);
        }
        closeButton = findViewById(R.id.iv_menu_close);
        tabLayout = findViewById(R.id.pdg_tab);
        viewPager = findViewById(R.id.vp_menu);
        viewPager.setNoScroll(true);
        adapter = new BookMenuPagerAdapter(pageViews);
        viewPager.setAdapter(adapter);
        // The tab strip is bound only after setAdapter, so it is attached to a pager whose adapter
        // already holds all three pages.
        tabLayout.setViewPager(viewPager);
    }
    
    public void setMarks(List<NoteRecord> marks) {
        if (markView != null) markView.setData(marks);
    }
    
    /**
     * Asks the catalog page to scroll to the entry given by type and index, and does nothing if
     * the page was never inflated.
     */
    public void updateCatalogPage(int type, int index) {
        if (catalogView != null) catalogView.scrollToCurrent(type, index);
    }
    
    public void setCatalog(CatalogLists catalog) {
        if (catalogView != null) catalogView.setCatalog(catalog);
        
    }
    
    public void setNotes(List<BookNote> notes) {
        if (noteView != null) noteView.setData(notes);
    }
    
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // Only the close button is handled. The menu closes only when its direct parent is a
        // DrawerLayout; otherwise the click does nothing.
        if (v.getId() == R.id.iv_menu_close) {
            ViewParent parent = getParent();
            if (parent instanceof DrawerLayout) {
                ((DrawerLayout) parent).closeDrawer(this, true);
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }
    
    @Override
    public void onFinishInflate() {
        // Child views can be found only from here on, so initViews must run before
        // bindClickListeners, which needs closeButton.
        super.onFinishInflate();
        initViews();
        bindClickListeners();
    }
    
    
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }
    
    
    public void setOnMenuItemClickListener(BookMenuItemClickListener listener) {
        // The three pages are used without null checks, so this relies on the constructor having
        // run inflatePages.
        catalogView.setListener(listener);
        noteView.setListener(listener);
        markView.setListener(listener);
    }
    
    
    public void setOrientation(int orientation) {
        // This view must carry DrawerLayout.LayoutParams, that is, be a child of a DrawerLayout.
        // Orientation 0 sets the width to screen height minus half the page height, e.g. 2000 −
        // 1200/2 = 1400 px; any other value uses the full screen width.
        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) getLayoutParams();
        if (orientation == 0) {
            params.width = ScreenMetrics.getInstance().getScreenHeight() - ScreenMetrics.getInstance().getPageHeight() / 2;
        } else {
            params.width = ScreenMetrics.getInstance().getScreenWidth();
        }
        setLayoutParams(params);
    }
    
    public interface BookMenuItemClickListener {
        
        void onCatalogClick(CatalogItem i);
        
        void onNoteClick(BookNote n);
        
        void onNoteEdit(BookNote n);
        
        void onMarkClick(NoteRecord i);
        
        void onMarkDelete(NoteRecord i);
    }
    
    /**
     * Serves the fixed list of page views without recreating them. instantiateItem adds the stored
     * view to the container and returns it as its own key, and destroyItem removes it, so the same
     * instance is added again when its page comes back.
     */
    public class BookMenuPagerAdapter extends PagerAdapter {
        
        public List<View> views;
        public final String[] titles = new String[]{"目录", "标记", "书签"};
        
        public BookMenuPagerAdapter(List<View> pages) {
            views = pages;
        }
        
        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return views == null ? 0 : views.size();
        }
        
        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
        
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
        
        @Override
        @Nullable
        public CharSequence getPageTitle(int position) {
            // position must be between 0 and 2, since titles has three entries in the same
            // catalog, note, mark order as pageViews.
            return titles[position];
        }
        
        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = views.get(position);
            container.addView(view);
            return view;
        }
        
    }
    
}
