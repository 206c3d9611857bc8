/*
 * Builds a navigation panel with three tabs (catalog, bookmark, booknote) over a ViewFlipper whose
 * children are a CatalogView, a BookmarkView and a DashView. The constructors inflate the layout,
 * wire every tab to one click listener and add the three content views in flipper order 0, 1, 2. A
 * tab click switches the flipper child and then restyles the tabs from the current display mode,
 * which the host supplies through NavigationCallback. The settings listener repaints the panel
 * background and the tab colors when reader settings change. Both paths read navigationCallback,
 * so setNavigationViewCallback must run before the first tab click or settings event.
 */
package com.elnoren.reader.epub;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;

import com.elnoren.reader.R;
import com.elnoren.reader.util.DeviceUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class NaviView extends FrameLayout {

    /**
     * Supplies the reader state, whose settings decide the colors used here, and the drawer layout
     * that hosts this panel.
     */
    public interface NavigationCallback {
        EpubReaderState getReaderHost();

        DrawerLayout getDrawerLayout();
    }

    /**
     * Tab containers that receive clicks; their ids decide which flipper child is shown.
     */
    public View catalogTab, bookmarkTab, booknoteTab;
    /**
     * Labels whose text color and bottom indicator drawable mark which tab is selected.
     */
    public TextView bookmarkTabText;
    public TextView booknoteTabText;
    public TextView catalogTabText;

    public BookmarkView bookmarkView;
    public CatalogView catalogView;
    public DashView dashView;
    /**
     * Holds catalogView, bookmarkView and dashView as children 0, 1 and 2, the indices the click
     * listener and updateTabColors rely on.
     */
    public ViewFlipper contentFlipper;
    public View placeHolderView;

    public NavigationCallback navigationCallback;

    /**
     * Maps the clicked tab id to a flipper index (catalog 0, bookmark 1, booknote 2) and restyles
     * the tabs; an unknown id changes nothing. The instrumentation enter and exit calls bracket
     * the whole handler.
     */
    public final OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            int id = v.getId();
            if (id == R.id.tab_catalog) {
                contentFlipper.setDisplayedChild(0);
                updateTabColors();
            } else if (id == R.id.tab_bookmark) {
                contentFlipper.setDisplayedChild(1);
                updateTabColors();
            } else if (id == R.id.tab_booknote) {
                contentFlipper.setDisplayedChild(2);
                updateTabColors();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * Reads the host's current settings through ensureSettings instead of newSettings, so the
     * background and tabs follow the host state; needs navigationCallback set.
     */
    public final SelectionCallback settingsChangedListener = new SelectionCallback() {
        @Override
        public void onItemSelected(ReaderSettings newSettings) {
            NaviView.this.setBackgroundColor(navigationCallback.getReaderHost().ensureSettings().getBackgroundColor());
            updateTabColors();
        }
    };

    public NaviView(@NonNull Context context) {
        this(context, null);
    }

    public NaviView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor funnels here, so initView runs once per instance, before any callback can
     * be set.
     */
    public NaviView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void initView() {
        // Inflates into this FrameLayout itself, so the findViewById calls below resolve ids
        // inside the inflated layout.
        inflate(getContext(), R.layout.lib_reader_activity_epub_navigation, this);

        placeHolderView = findViewById(R.id.place_holder_view);
        if (DeviceUtils.isMarshmallowOrLater()) {
            // reserve room for the status bar above the tabs
            int statusBarHeight = DeviceUtils.getStatusBarHeightFromResources(getContext());
            // Existing layout params are reused so other fields from the layout are kept and only
            // the height changes; a 63 px status bar gives a 63 px tall placeholder.
            ViewGroup.LayoutParams layoutParams = placeHolderView.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
            } else {
                layoutParams.height = statusBarHeight;
            }
            placeHolderView.setLayoutParams(layoutParams);
        }

        catalogTab = findViewById(R.id.tab_catalog);
        catalogTab.setOnClickListener(tabClickListener);

        bookmarkTab = findViewById(R.id.tab_bookmark);
        bookmarkTab.setOnClickListener(tabClickListener);

        booknoteTab = findViewById(R.id.tab_booknote);
        booknoteTab.setOnClickListener(tabClickListener);

        catalogTabText = (TextView) findViewById(R.id.tv_catalog);
        bookmarkTabText = (TextView) findViewById(R.id.tv_bookmark);
        booknoteTabText = (TextView) findViewById(R.id.tv_booknote);

        contentFlipper = (ViewFlipper) findViewById(R.id.navi_content);

        // content
        catalogView = new CatalogView(getContext());

        bookmarkView = new BookmarkView(getContext());

        dashView = new DashView(getContext());

        // The add order fixes the indices the tab ids map to; the booknote tab shows dashView at
        // index 2.
        contentFlipper.addView(catalogView);
        contentFlipper.addView(bookmarkView);
        contentFlipper.addView(dashView);

    }

    /**
     * Restyles all three labels for the flipper's current child: the selected one gets the
     * selected color and bottom drawable, the other two the normal ones. A display mode other than
     * 3 uses the day color set. An index outside 0 to 2 leaves the labels as they are.
     */
    public void updateTabColors() {
        int displayedChild = contentFlipper.getDisplayedChild();
        // display mode 3 is the night style
        if (displayedChild == 0) {
            if (navigationCallback.getReaderHost().ensureSettings().getDisplayMode() == 3) {
                catalogTabText.setTextColor(getContext().getResources().getColor(R.color.lib_reader_navigation_tab_selected_night));
                booknoteTabText.setTextColor(getContext().getResources().getColor(R.color.lib_reader_navigation_tab_night));
                bookmarkTabText.setTextColor(getContext().getResources().getColor(R.color.lib_reader_navigation_tab_night));
            } else {
                catalogTabText.setTextColor(getContext().getResources().getColor(R.color.lib_reader_navigation_tab_selected));
                booknoteTabText.setTextColor(getContext().getResources().getColor(R.color.lib_reader_navigation_tab));
                bookmarkTabText.setTextColor(getContext().getResources().getColor(R.color.lib_reader_navigation_tab));
            }
            // Passing 0 for left, top and right clears those drawables, leaving only the bottom
            // indicator.
            catalogTabText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.lib_reader_navigation_tab_selected);
            booknoteTabText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.lib_reader_navigation_tab_normal);
            bookmarkTabText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.lib_reader_navigation_tab_normal);
        } else if (displayedChild == 1) {
            if (navigationCallback.getReaderHost().ensureSettings().getDisplayMode() == 3) {
                catalogTabText.setTextColor(getContext().getResources().getColor(R.color.lib_reader_navigation_tab_night));
                booknoteTabText.setTextColor(getContext().getResources().getColor(R.color.lib_reader_navigation_tab_night));
                bookmarkTabText.setTextColor(getContext().getResources().getColor(R.color.lib_reader_navigation_tab_selected_night));
            } else {
                catalogTabText.setTextColor(getContext().getResources().getColor(R.color.lib_reader_navigation_tab));
                booknoteTabText.setTextColor(getContext().getResources().getColor(R.color.lib_reader_navigation_tab));
                bookmarkTabText.setTextColor(getContext().getResources().getColor(R.color.lib_reader_navigation_tab_selected));
            }
            catalogTabText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.lib_reader_navigation_tab_normal);
            booknoteTabText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.lib_reader_navigation_tab_normal);
            bookmarkTabText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.lib_reader_navigation_tab_selected);

        } else if (displayedChild == 2) {
            if (navigationCallback.getReaderHost().ensureSettings().getDisplayMode() == 3) {
                catalogTabText.setTextColor(getContext().getResources().getColor(R.color.lib_reader_navigation_tab_night));
                bookmarkTabText.setTextColor(getContext().getResources().getColor(R.color.lib_reader_navigation_tab_night));
                booknoteTabText.setTextColor(getContext().getResources().getColor(R.color.lib_reader_navigation_tab_selected_night));
            } else {
                catalogTabText.setTextColor(getContext().getResources().getColor(R.color.lib_reader_navigation_tab));
                bookmarkTabText.setTextColor(getContext().getResources().getColor(R.color.lib_reader_navigation_tab));
                booknoteTabText.setTextColor(getContext().getResources().getColor(R.color.lib_reader_navigation_tab_selected));
            }
            booknoteTabText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.lib_reader_navigation_tab_selected);
            catalogTabText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.lib_reader_navigation_tab_normal);
            bookmarkTabText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.lib_reader_navigation_tab_normal);
        }
    }

    public BookmarkView getBookmarkView() {
        return bookmarkView;
    }

    public CatalogView getCatalogView() {
        return catalogView;
    }

    public DashView getDashView() {
        return dashView;
    }

    /**
     * Pass this to whatever reports settings changes so the panel background and tabs stay in
     * step.
     */
    public SelectionCallback getOnSettingsChangedListener() {
        return settingsChangedListener;
    }

    /**
     * Must be called before any tab click or settings callback, since both reach the reader host
     * through it.
     */
    public void setNavigationViewCallback(NavigationCallback navigationCallback) {
        this.navigationCallback = navigationCallback;
    }
}
