/*
 * Feeds a ViewPager with meeting pages. Position 0 is one reused MeetMainView, and every other
 * position is a MeetGridView cached by position in gridViews. Callers supply sourcePages, but the
 * pager reads only the adapter's own copy in pages. That copy is refilled by notifyDataSetChanged,
 * or by the throttled requestDelayedRefresh and handler loop, so edits to the source list stay
 * invisible until one of them runs. Events from the views, such as status changes, screen close,
 * scrolling back to a user, touches and grid item clicks, go to the OnMeetingAdapterListener set
 * by setListener. Methods that call into mainView directly expect page 0 to have been instantiated
 * first.
 */
package com.elnoren.mobile.conferencesw.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.conferencesw.PageViewData;
import com.elnoren.mobile.conferencesw.UserStatusData;
import com.elnoren.mobile.conferencesw.view.MeetGridItemView;
import com.elnoren.mobile.conferencesw.view.MeetGridView;
import com.elnoren.mobile.conferencesw.view.MeetMainView;

import java.util.ArrayList;
import java.util.List;

import permission.FloatWindowPermission;

public class MeetingPageAdapter extends PagerAdapter implements MeetMainView.ScreenCloseListener, MeetMainView.ScrollToOldPositionListener {

    // Coalesces pending refresh requests and applies them at most once per second
    public class PageRefreshHandler extends Handler {

        public PageRefreshHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(@NonNull android.os.Message msg) {
            // The loop keeps going while changes keep arriving, because each message re-posts
            // itself below. A refresh only happens when at least one change was requested
            // since the last tick; a tick with nothing pending ends the loop.
            if (msg.what == MSG_PERIODIC_REFRESH) {

                // Example: a request at t=0 arrives here at once with a count of 1, so the pages
                // refresh and the tick is re-armed. Two more requests before t=1000 leave the
                // count at 2, so the t=1000 tick refreshes again. If no request comes by t=2000,
                // the count becomes -1 and nothing more is posted.
                if (pendingChangeCount > 0) {
                    pendingChangeCount = 0;

                    // pages is refilled in place rather than replaced, so the list returned by
                    // getPageList stays the same object.
                    pages.clear();
                    pages.addAll(sourcePages);
                    // This calls the base implementation on purpose, because the overridden
                    // notifyDataSetChanged would cancel this loop and reset the count.
                    superNotifyDataSetChanged();

                    if (listener != null) {
                        listener.onPagesChanged(pages);
                    }
                } else {
                    // -1 marks the loop as idle, so the next requestDelayedRefresh starts a new
                    // loop at once.
                    pendingChangeCount = -1;
                    return;
                }
            }
            // Re-arm the one-second tick after a refresh. A tick with nothing pending, or
            // notifyDataSetChanged, stops the tick.
            sendEmptyMessageDelayed(MSG_PERIODIC_REFRESH, 1000);
        }
    }

    public static final int MSG_PERIODIC_REFRESH = 1009;

    public static String TAG = MeetingPageAdapter.class.getSimpleName();

    public Context context;

    /**
     * The copy the pager sees; getCount and instantiateItem read only this list.
     */
    public List<PageViewData> pages = new ArrayList<>();

    /**
     * A list owned by the caller and held by reference. Each refresh copies it into pages.
     */
    public List<PageViewData> sourcePages;

    public List<String> speakPuids;

    public MeetMainView mainView;

    /**
     * Grid views cached by page position. An entry survives destroyItem unless its position has
     * fallen past the end of pages.
     */
    public SparseArray<MeetGridView> gridViews = new SparseArray<>();

    public int currentPage = 0;

    public OnMeetingAdapterListener listener;

    public boolean createNoteNow = false;

    /**
     * Bound to the main looper, so refreshes and the view updates they trigger run on the UI
     * thread.
     */
    public Handler refreshHandler = new PageRefreshHandler(Looper.getMainLooper());
    /**
     * -1 means no loop is running, 0 means the loop is running with nothing new, and a positive
     * value counts the requests since the last tick.
     */
    public long pendingChangeCount = -1;

    public interface OnMeetingAdapterListener {
        void onPagesChanged(List<PageViewData> pages);

        void onStatusChanged(UserStatusData statusData);

        int getCurrentPage();

        void onScreenClose();

        void onReset();

        void onPageSelected2(int page);

        void onPageTouch(View view, MotionEvent event);
    }

    public MeetingPageAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onStatusDataChanged(UserStatusData statusData) {
        if (listener != null) {
            listener.onStatusChanged(statusData);
        }
    }

    /**
     * Scans every page after 0 for a user whose mUid, as a string, equals sn, and asks the
     * listener to select that page. The break only leaves the inner loop, so the scan goes on and
     * every page that holds a match triggers onPageSelected2.
     */
    @Override
    public void onScrollToOldPosition(int sn) {
        if (pages != null) {
            for (int i = 0; i < pages.size(); i++) {
                // Page 0 belongs to the main view, so it is left out of the search.
                if (i == 0) {
                    continue;
                }
                PageViewData pageViewData = pages.get(i);
                if (pageViewData == null || pageViewData.size() <= 0) {
                    continue;
                }
                for (UserStatusData usd : pageViewData) {
                    if (usd != null && TextUtils.equals(usd.mUid + "", sn + "")) {
                        if (listener != null) {
                            listener.onPageSelected2(i);
                        }
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onScreenClose() {
        if (listener != null) {
            listener.onScreenClose();
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page the listener reports as current is never removed from the container.
        // instantiateItem then skips addView for it because the view still has a parent.
        if (null != listener && position < pages.size() && position == listener.getCurrentPage()) {
            return;
        }

        // Removes the shared main view from the container but keeps the instance for reuse.
        if (position == 0 && mainView != null) {
            LogFacade.createWriter().i(TAG, "--destroyItem----mMeetMainView---position===" + position);
            container.removeView(mainView);
        } else {
            MeetGridView child = gridViews.get(position);
            if (child != null) {
                container.removeView(child);
                LogFacade.createWriter().i(TAG, "--destroyItem--" + child.toString() + "------position===" + position);
                // Grid views for positions still in range stay cached for reuse; only those past
                // the end, after pages shrank, are dropped.
                if (position >= getCount()) {
                    gridViews.remove(position);
                }
            }
        }
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and re-create every item on each data change,
        // which is how refreshed page data reaches the views.
        return POSITION_NONE;
    }

    @NonNull
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view;
        PageViewData data = pages.get(position);
        if (position == 0) {
            LogFacade.createWriter().d(TAG, "--instantiateItem----mMeetMainView---position===" + position);
            // The main view is created only once, and its touch listener is attached only then.
            // Its other listeners and its data are set again on every call.
            if (mainView == null) {
                mainView = new MeetMainView(context);
                mainView.setOnTouchListener(touchListener);
            }
            mainView.setScreenCloseListener(this);
            mainView.setSpeekPuids(speakPuids);
            mainView.setScrollToOldPositionListener(this);
            // The main view shows the first user of page 0, or null when that page is empty.
            UserStatusData userStatusData = data.size() > 0 ? data.get(0) : null;
            mainView.setStatusData(userStatusData);
            view = mainView;
        } else {
            MeetGridView child;
            // This checks whether the position has a cached key. If the cached entry is null,
            // the else branch still creates the view when the lookup returns null.
            if (gridViews.indexOfKey(position) < 0) {
                child = new MeetGridView(context);
                gridViews.put(position, child);
            } else {
                child = gridViews.get(position);
                if (child == null) {
                    child = new MeetGridView(context);
                    gridViews.put(position, child);
                }
            }

            LogFacade.createWriter().i(TAG, "--instantiateItem--" + child + "------position===" + position);
            child.setOnTouchListener(touchListener);
            // A grid item click swaps that user, or null, into the main view. It then jumps to
            // page 0 only when the float-window permission is granted.
            child.setListener(new MeetGridItemView.OnItemClickListener() {
                @Override
                public void onItemClick(UserStatusData statusData) {
                    if (statusData != null) {
                        if (mainView != null) {
                            mainView.setExChangeData(statusData);
                        }
                    } else {
                        if (mainView != null) {
                            mainView.setExChangeData(null);
                        }
                    }
                    if (listener != null && FloatWindowPermission.hasPermission(context)) {
                        listener.onPageSelected2(0);
                    }
                }
            });

            // The grid asks for the current page when it needs it; without a listener the answer
            // is 0.
            child.setOnGetCurrentPageListener(new MeetGridItemView.GetCurrentPageListener() {
                @Override
                public int currentPage() {
                    return listener != null ? listener.getCurrentPage() : 0;
                }
            });
            child.setData(data, position);
            view = child;
        }

        // A view can still be attached when destroyItem skipped it or a cached instance was
        // reused. Adding a child that already has a parent throws, so it is added only when it has
        // none.
        if (view.getParent() == null) {
            container.addView(view);
        }
        return view;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    public MeetMainView getMeetMainView() {
        return mainView;
    }

    public List<PageViewData> getPageList() {
        return pages;
    }

    public boolean isCreateNoteNow() {
        return createNoteNow;
    }

    @Override
    public void notifyDataSetChanged() {
        // Does nothing until setSourcePages has supplied a non-null list.
        if (sourcePages == null) {
            return;
        }

        pages.clear();
        pages.addAll(sourcePages);
        superNotifyDataSetChanged();

        if (listener != null) {
            listener.onPagesChanged(pages);
        }
        // Refreshes at once and puts the throttle back to idle, so a tick that was already queued
        // can't repeat this refresh.
        refreshHandler.removeMessages(MSG_PERIODIC_REFRESH);
        pendingChangeCount = -1;
    }

    /**
     * The first call while idle posts a message with no delay, so the first change shows at once.
     * Later calls only raise the count, and the next one-second tick applies them together.
     */
    public void requestDelayedRefresh() {
        if (sourcePages == null) {
            return;
        }
        if (pendingChangeCount == -1) {
            pendingChangeCount = 1;
            refreshHandler.sendEmptyMessage(MSG_PERIODIC_REFRESH);
        } else {
            pendingChangeCount++;
        }
    }

    /**
     * Calls mainView directly, so page 0 must already have been instantiated.
     */
    public void setCreateNoteNow2(boolean createNote) {
        this.createNoteNow = createNote;
        mainView.setCreateNoteNow(createNote);
    }

    /**
     * Only page 0 passes the page number to the main view. Any other page reports a null status to
     * the listener.
     */
    public void setCurrentPage2(int page) {
        currentPage = page;
        if (currentPage == 0) {
            if (mainView != null) {
                mainView.setCurrentPage(page);
            }
        } else {
            if (listener != null) {
                listener.onStatusChanged(null);
            }
        }
    }

    /**
     * Returns false so the touch isn't consumed and the pager and child views still receive it.
     */
    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (null != listener) {
                listener.onPageTouch(v, event);
            }
            return false;
        }
    };

    /**
     * With a null list, pages keeps its old contents and both refresh paths stay inactive until a
     * non-null list is set.
     */
    public void setSourcePages(List<PageViewData> sourcePages) {
        this.sourcePages = sourcePages;
        if (sourcePages != null) {
            pages.clear();
            pages.addAll(this.sourcePages);
        }
    }

    public void setListener(OnMeetingAdapterListener listener) {
        this.listener = listener;
    }

    public void setSpeakPuids(List<String> speakPuids) {
        this.speakPuids = speakPuids;
    }

    /**
     * Like setCreateNoteNow2, this needs mainView to exist already.
     */
    public void setDeskTop(int deskTop) {
        mainView.updateDeskTop(deskTop);
    }

    /**
     * Gives the handler and the overriding notifyDataSetChanged a way to reach the base
     * implementation.
     */
    private void superNotifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
