/*
 * Keeps one SwipeBackPage per swipe-back activity on a static stack in creation order. An activity
 * calls onCreate, which creates and pushes its page and builds the layout. It then calls
 * onPostCreate to apply the gesture state, and onDestroy to drop the page. Every other lookup
 * throws a RuntimeException when onCreate was never called. Stack order gives each page its
 * predecessor for the swipe movement.
 */
package com.elnoren.library.app.swipeback;

import android.app.Activity;

import java.util.Stack;

public class SwipeBackHelper {

    /**
     * Iterated from bottom to top, so index order is the order pages were pushed.
     */
    public final static Stack<SwipeBackPage> pages = new Stack<>();


    public static <T extends Activity & SwipeBackActivity> SwipeBackPage findPage(T activity) {
        // Linear search by reference identity that returns null when the activity has no page.
        for (SwipeBackPage t : pages) {
            if (t.activity == activity) {
                return t;
            }
        }
        return null;
    }

    public static <T extends Activity & SwipeBackActivity> void finishPage(T activity) {
        SwipeBackPage page = findPage(activity);
        if (page == null) {
            throw new RuntimeException("You Should call SwipeBackHelper.onCreate(activity) first");
        }
        page.finishSwipe();
    }

    public static <T extends Activity & SwipeBackActivity> SwipeBackPage getPage(T activity) {
        SwipeBackPage page = findPage(activity);
        if (page == null) {
            throw new RuntimeException("You Should call SwipeBackHelper.onCreate(activity) first");
        }
        return page;
    }

    public static SwipeBackPage getPreviousPage(SwipeBackPage page) {
        // indexOf uses equals, which SwipeBackPage does not override. An index of 0 (bottom page)
        // or -1 (not in the stack) yields null. For example, with pages [A, B, C], the previous
        // page of C is B.
        int idx = pages.indexOf(page);
        if (idx > 0) {
            return pages.get(idx - 1);
        }
        return null;
    }


    public static <T extends Activity & SwipeBackActivity> void onPostCreate(T activity) {
        SwipeBackPage page = findPage(activity);

        if (page == null) {
            throw new RuntimeException("You Should call SwipeBackHelper.onCreate(activity) first");
        }
        page.refreshGesture();
    }

    public static <T extends Activity & SwipeBackActivity> void onCreate(T activity) {
        // A repeated onCreate for the same activity reuses the page but still calls initLayout
        // again, which replaces its layout and swipe listener.
        SwipeBackPage page = findPage(activity);
        if (page == null) {
            page = new SwipeBackPage(activity);
            pages.push(page);
        }
        page.initLayout();
    }

    public static <T extends Activity & SwipeBackActivity> void onDestroy(T activity) {
        SwipeBackPage page = findPage(activity);
        if (page == null) {
            throw new RuntimeException("You Should call SwipeBackHelper.onCreate(activity) first");
        }
        pages.remove(page);
        // The page drops its activity after leaving the stack, so any remaining reference to the
        // page no longer reaches the activity.
        page.activity = null;
    }


    // getPage under the names the screens use.

    public static <T extends Activity & SwipeBackActivity> SwipeBackPage get(T activity) {
        return getPage(activity);
    }

    public static <T extends Activity & SwipeBackActivity> SwipeBackPage from(T activity) {
        return getPage(activity);
    }

    public static <T extends Activity & SwipeBackActivity> SwipeBackPage of(T activity) {
        return getPage(activity);
    }

    public static <T extends Activity & SwipeBackActivity> SwipeBackPage with(T activity) {
        return getPage(activity);
    }

    public static <T extends Activity & SwipeBackActivity> SwipeBackPage obtain(T activity) {
        return getPage(activity);
    }

    public static <T extends Activity & SwipeBackActivity> SwipeBackPage attach(T activity) {
        return getPage(activity);
    }

    public static <T extends Activity & SwipeBackActivity> SwipeBackPage getInstance(T activity) {
        return getPage(activity);
    }

    public static <T extends Activity & SwipeBackActivity> SwipeBackPage getHelper(T activity) {
        return getPage(activity);
    }

    public static <T extends Activity & SwipeBackActivity> SwipeBackLayout getSwipeBackLayout(T activity) {
        return getPage(activity).getLayout();
    }
}
