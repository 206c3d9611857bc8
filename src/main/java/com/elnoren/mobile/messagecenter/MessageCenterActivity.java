/*
 * Shows message categories as a row of tabs above a ViewPager that holds one MessageListFragment
 * per category. On creation it first shows the categories stored locally for the account's fid,
 * then fetches the list on a background thread. The fetch posts its result to a main-thread
 * Handler, which replaces and re-stores the list only when it differs from what is shown. Every
 * change of categories goes through rebuildIndicators: it clears the tabs and the pager, inflates
 * one tab per category, then on a later main-thread turn measures the tabs to choose between a
 * scrolling strip and an equal-width row, and finally builds the pager. Page changes and tab taps
 * stay linked through currentPosition and the cached tab widths, which scroll the strip so the
 * selected tab stays in view.
 */
package com.elnoren.mobile.messagecenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elnoren.android.widget.CxToast;
import com.elnoren.core.DefaultFragmentActivity;
import com.elnoren.core.util.PopupManager;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.study.account.AccountManager;
import com.gartetor.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.sso.HttpHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles only its own back button through View.OnClickListener; every other clickable view gets
 * an inner listener.
 */
@NBSInstrumented
public class MessageCenterActivity extends DefaultFragmentActivity implements View.OnClickListener {

    public static final String TAG = "MessageCenterActivity";

    public ImageView doneView;
    public LayoutInflater inflater;
    public HorizontalScrollView indicatorScrollView;
    public LinearLayout indicatorLayout;
    public LinearLayout indicatorLayout2;
    public View loadingView;
    /**
     * Local store of categories keyed by fid; read once in onCreate and rewritten when the network
     * list differs from the one shown.
     */
    public MessageDao categoryStore;
    public PopupWindow loadingPopup;
    public View refreshView;
    public ViewPager viewPager;
    public List<Fragment> fragments;
    /**
     * Categories now shown; indicatorViews, indicatorTexts and fragments hold one entry per
     * category at the same index, which setupPager and onPageSelected index into directly.
     */
    public List<MessageCategory> categories;
    public List<View> indicatorViews;
    public List<TextView> indicatorTexts;
    /**
     * Measured tab widths in pixels, filled by layoutIndicators or lazily by onPageSelected;
     * emptied by clearIndicators so the tabs are measured again after a rebuild.
     */
    public List<Integer> indicatorWidths;
    /**
     * Width of the visible tab viewport in pixels, the threshold past which a forward page change
     * scrolls the strip.
     */
    public int indicatorWidth = 0;
    /**
     * Built in onCreate on the main thread, so network results and the deferred layout pass both
     * run on that thread.
     */
    public Handler messageHandler;
    /**
     * Selected page index; reset to 0 on every rebuild to match the first tab, which
     * buildIndicators styles as selected.
     */
    public int currentPosition = 0;
    /**
     * Incremented by setupPager and read by each new CategoryPagerAdapter, so its item ids differ
     * from those of earlier adapters.
     */
    private int pagerGeneration = 0;

    /**
     * Unit id of the signed-in account, used as the storage key and stamped on every parsed
     * category.
     */
    public String fid;

    public NBSTraceUnit traceUnit;

    @NBSInstrumented
    public class IndicatorPageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            NBSActionInstrumentation.onPageSelectedEnter(position, this);
            // Checks the index before it is used on the tab lists; a page outside the current tabs
            // only closes the instrumentation call.
            if (position < 0 || position >= indicatorViews.size()) {
                NBSActionInstrumentation.onPageSelectedExit();
                return;
            }
            // Measures the tabs on first use; by the time a page is selected the tabs have been
            // laid out, so getWidth is no longer 0.
            if (indicatorWidths == null || indicatorWidths.isEmpty()) {
                indicatorWidth = indicatorScrollView.getWidth();
                indicatorWidths = new ArrayList<Integer>();
                for (int i = 0; i < indicatorViews.size(); i++) {
                    indicatorWidths.add(indicatorViews.get(i).getWidth());
                }
            }
            // Moving right: sums the widths of tabs 0..position plus half of the next tab and
            // scrolls so that point sits at the right edge. With 100px tabs and a 250px viewport,
            // position 2 gives 300+50=350, so the strip scrolls to 100.
            if (position > currentPosition) {
                int movingPixels = 0;
                for (int i = 0; i <= position; i++) {
                    movingPixels += indicatorWidths.get(i);
                }
                if (position < indicatorViews.size() - 1) {
                    movingPixels += indicatorWidths.get(position + 1) / 2;
                }
                if (movingPixels > indicatorWidth) {
                    indicatorScrollView.smoothScrollTo(movingPixels - indicatorWidth, 0);
                }
            } else {
                // Moving left or staying put: sums the widths of the tabs before position, minus
                // half of the previous tab. With 100px tabs, position 2 gives 200-50=150, used
                // only if the strip is scrolled past it.
                int movingPixels = 0;
                for (int i = 0; i < position; i++) {
                    movingPixels += indicatorWidths.get(i);
                }
                if (position > 0) {
                    movingPixels -= indicatorWidths.get(position - 1) / 2;
                }
                // Scrolls only when the target lies left of the visible area, so tabs that are
                // already showing do not jump back.
                if (movingPixels < indicatorScrollView.getScrollX()) {
                    indicatorScrollView.smoothScrollTo(movingPixels, 0);
                }
            }
            // Resets every tab to the normal style before highlighting the selected one, so
            // exactly one tab looks selected.
            for (int i = 0; i < indicatorViews.size(); i++) {
                indicatorViews.get(i).setBackgroundResource(com.elnoren.mobile.R.drawable.bg_message_center_category_normal);
                indicatorTexts.get(i).setTextAppearance(MessageCenterActivity.this, com.elnoren.mobile.R.style.message_center_indicator_default);
            }
            indicatorViews.get(position).setBackgroundResource(com.elnoren.mobile.R.drawable.bg_message_center_category_selector);
            indicatorTexts.get(position).setTextAppearance(MessageCenterActivity.this, com.elnoren.mobile.R.style.message_center_indicator_selected);
            // Stored so the next selection can tell which direction it moves.
            currentPosition = position;
            NBSActionInstrumentation.onPageSelectedExit();
        }
    }

    /**
     * Needs indicatorViews and categories of equal length, because the fragment count comes from
     * the views and each fragment's argument comes from the category at the same index.
     */
    public final void setupPager() {
        currentPosition = 0;
        fragments.clear();
        for (int i = 0; i < indicatorViews.size(); i++) {
            Fragment messageListFragment = new MessageListFragment();
            Bundle arguments = new Bundle();
            arguments.putSerializable("category", categories.get(i));
            messageListFragment.setArguments(arguments);
            fragments.add(messageListFragment);
        }
        // A new adapter with fresh item ids is set on every rebuild so the pager does not
        // reattach the fragments of the previous category set.
        pagerGeneration++;
        viewPager.setAdapter(new CategoryPagerAdapter(getSupportFragmentManager(), fragments));
        // Each rebuild sets a fresh listener, replacing the one set on the previous rebuild.
        viewPager.setOnPageChangeListener(new IndicatorPageListener());
    }

    /**
     * Serves the shared fragment list by position; its item ids decide whether
     * FragmentPagerAdapter reuses a fragment it already added.
     */
    public class CategoryPagerAdapter extends FragmentPagerAdapter {

        public List<Fragment> fragments;
        /**
         * The generation goes in the high 32 bits and the position in the low bits; generation 2,
         * position 3 gives (2<<32)+3 = 8589934595, so no id repeats across rebuilds while
         * positions stay below 2^32.
         */
        private final long itemIdBase = ((long) pagerGeneration) << 32;

        public CategoryPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public long getItemId(int position) {
            return itemIdBase + position;
        }
    }

    @NBSInstrumented
    public class TabClickListener implements View.OnClickListener {

        public int position;

        /**
         * Captures the tab index at build time, so it stays valid only until the next rebuild
         * replaces the tabs.
         */
        public TabClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            // Animates the pager to the tab's page; the pager's selection callback then restyles
            // the tabs and scrolls the strip.
            viewPager.setCurrentItem(position, true);
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    @NBSInstrumented
    @SuppressLint("HandlerLeak")
    public class CategoryHandler extends Handler {

        public static final int WHAT_LOAD_CATEGORY_SUCCESS = 1;
        public static final int WHAT_LOAD_CATEGORY_FAILED = 2;

        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

        /**
         * The no-argument Handler constructor binds to the looper of the calling thread, here the
         * main thread in onCreate.
         */
        private CategoryHandler() {
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            NBSRunnableInstrumentation.preRunMethod(this);
            switch (msg.what) {
                case WHAT_LOAD_CATEGORY_SUCCESS:
                    // Holds the activity's monitor while the shown list, the store and the tabs
                    // are compared and rewritten.
                    synchronized (MessageCenterActivity.this) {
                        loadingView.setVisibility(View.GONE);
                        List<MessageCategory> tempList = (List<MessageCategory>) msg.obj;
                        // A null or empty result leaves whatever is shown in place, cached tabs
                        // included.
                        if (tempList == null || tempList.isEmpty()) {
                            // no category, do nothing here
                        } else {
                            // No cached tabs: shows the network list and stores each category.
                            if (categories.isEmpty()) {
                                // no cache data, show the data from network
                                categories.addAll(tempList);
                                rebuildIndicators();
                                for (MessageCategory category : categories) {
                                    categoryStore.insertCategory(category);
                                }
                            } else {
                                // has cache data, compare it with the data from network
                                boolean isSame = true;
                                // Compares in order, so the same categories in another order count
                                // as a change; lists of sizes 3 and 4 differ at once.
                                if (categories.size() == tempList.size()) {
                                    for (int i = 0; i < categories.size(); i++) {
                                        MessageCategory cachedCategory = categories.get(i);
                                        MessageCategory newCategory = tempList.get(i);
                                        if (!isSameCategory(cachedCategory, newCategory)) {
                                            isSame = false;
                                            break;
                                        }
                                    }
                                } else {
                                    isSame = false;
                                }
                                if (!isSame) {
                                    // changed, update data and view
                                    categoryStore.deleteCategoriesByUnit(fid);
                                    for (MessageCategory category : tempList) {
                                        categoryStore.insertCategory(category);
                                    }
                                    for (int i = 0; i < categories.size(); i++) {
                                        MessageCategory category = categories.get(i);
                                        for (int j = 0; j < tempList.size(); j++) {
                                            MessageCategory newCategory = tempList.get(j);
                                            if (category.getId() == newCategory.getId()) {
                                                break;
                                            }
                                        }
                                    }
                                    // Refills the same list object rather than replacing it, so
                                    // everything holding the list sees the new contents.
                                    categories.clear();
                                    categories.addAll(tempList);
                                    rebuildIndicators();
                                }
                            }
                        }
                    }
                    break;
                case WHAT_LOAD_CATEGORY_FAILED:
                    // Hides the spinner in every failure case, but offers retry only when no tabs
                    // are shown; with cached tabs a failure keeps them silently.
                    loadingView.setVisibility(View.GONE);
                    if (categories == null || categories.isEmpty()) {
                        // Null when the fetch threw, because that path sends an empty message; no
                        // toast appears then, but the refresh view still does.
                        String errorMsg = (String) msg.obj;
                        if (errorMsg != null) {
                            CxToast.makeText(MessageCenterActivity.this, errorMsg).show();
                        }
                        refreshView.setVisibility(View.VISIBLE);
                    }
                    break;
            }
            NBSRunnableInstrumentation.sufRunMethod(this);
        }
    }

    /**
     * Compares only id, name and needLogin; page, pageSize and totalCount are ignored, so paging
     * changes alone never trigger a rebuild. Calls equals on the first category's name.
     */
    public final boolean isSameCategory(MessageCategory one, MessageCategory other) {
        if (one.getId() != other.getId()) {
            return false;
        }
        if (!one.getName().equals(other.getName())) {
            return false;
        }
        if (one.getNeedLogin() != other.getNeedLogin()) {
            return false;
        }
        return true;
    }
    
    /**
     * Checks every field for null, so it can run before views or lists exist. Installing an
     * adapter over the emptied list makes the pager drop its pages before new tabs are built.
     */
    public final void clearIndicators() {
        if (indicatorLayout != null) {
            indicatorLayout.removeAllViews();
        }
        if (indicatorLayout2 != null) {
            indicatorLayout2.removeAllViews();
        }
        if (indicatorViews != null) {
            indicatorViews.clear();
        }
        if (indicatorTexts != null) {
            indicatorTexts.clear();
        }
        if (indicatorWidths != null) {
            indicatorWidths.clear();
        }
        if (fragments != null) {
            fragments.clear();
            if (viewPager != null) {
                viewPager.setAdapter(new CategoryPagerAdapter(getSupportFragmentManager(), fragments));
            }
        }
        currentPosition = 0;
    }
    
    /**
     * Always empties both tab containers and the view and text lists, then adds the new tabs to
     * the container passed in, which may be either one.
     */
    public final void buildIndicators(LinearLayout indicatorLayout) {
        this.indicatorLayout.removeAllViews();
        indicatorLayout2.removeAllViews();
        indicatorViews.clear();
        indicatorTexts.clear();
        for (int i = 0; i < categories.size(); i++) {
            MessageCategory category = categories.get(i);
            View indicatorView = inflater.inflate(com.elnoren.mobile.R.layout.message_center_indicator, null);
            TextView indicatorTextView = (TextView) indicatorView.findViewById(com.elnoren.mobile.R.id.tvIndicator);
            // Only the first tab gets the selected style here, matching currentPosition 0; the
            // others keep the layout's default look.
            if (i == 0) {
                indicatorView.setBackgroundResource(com.elnoren.mobile.R.drawable.bg_message_center_category_selector);
                indicatorTextView.setTextAppearance(this, com.elnoren.mobile.R.style.message_center_indicator_selected);
            }
            indicatorTextView.setText(category.getName());
            indicatorViews.add(indicatorView);
            indicatorTexts.add(indicatorTextView);
            indicatorView.setOnClickListener(new TabClickListener(i));
            indicatorLayout.addView(indicatorView);
        }
        // Posts a redraw request rather than drawing at once, so it also works from a non-UI
        // thread.
        indicatorLayout.postInvalidate();
    }

    /**
     * Runs only after the tabs have been laid out, because it reads their widths to choose between
     * the scrolling strip and the equal-width row.
     */
    public final void layoutIndicators() {
        indicatorWidths.clear();
        indicatorWidth = indicatorScrollView.getWidth();
        // Equal share of the viewport per tab, rounded up: 1080px over 4 tabs gives 270px. If the
        // widest tab is 200px, 4×200=800 fits, so the row of equal-width tabs is used.
        int avgWidth = (int) Math.ceil(indicatorWidth * 1.0 / indicatorViews.size());
        int sumWidth = 0;
        int maxWidth = 0;
        for (View v : indicatorViews) {
            maxWidth = Math.max(maxWidth, v.getWidth());
            indicatorWidths.add(v.getWidth());
        }
        // Width the tabs would need if each were as wide as the widest one.
        sumWidth = maxWidth * indicatorViews.size();
        // equal-width tabs without scrolling when every indicator fits
        if (maxWidth <= avgWidth && sumWidth <= indicatorScrollView.getWidth()) {
            indicatorScrollView.setVisibility(View.GONE);
            indicatorLayout2.setWeightSum(indicatorViews.size());
            // Inflates a second set of tabs into the fixed row, so the view, text and click lists
            // now point at these views and not at the ones in the scroll strip.
            buildIndicators(indicatorLayout2);
            for (View v : indicatorViews) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
                // Zero width with weight 1 against a weight sum equal to the tab count gives each
                // tab an equal share of the row.
                params.width = 0;
                params.weight = 1;
                v.setLayoutParams(params);
            }
            indicatorLayout2.setVisibility(View.VISIBLE);
            indicatorLayout2.invalidate();
        } else {
            indicatorLayout2.setVisibility(View.GONE);
            indicatorScrollView.setVisibility(View.VISIBLE);
            indicatorScrollView.invalidate();
        }
        // The pager is built last, after the final tab views exist, because setupPager sizes the
        // fragment list from indicatorViews.
        setupPager();
    }

    public final void rebuildIndicators() {
        clearIndicators();
        // With no categories the tabs stay empty and the pager keeps the empty adapter that
        // clearIndicators installed.
        if (categories == null || categories.isEmpty()) {
            return;
        }
        buildIndicators(indicatorLayout);
        // start to layout all indicator views
        // after layout finished
        messageHandler.post(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                layoutIndicators();
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        });
    }

    /**
     * Safe to repeat from the refresh button, since every outcome comes back as a message to
     * messageHandler, which reconciles it with what is shown.
     */
    public final void loadCategories() {
        refreshView.setVisibility(View.GONE);
        // Shows the spinner only when there are no tabs yet; with cached tabs the refresh runs
        // without visible feedback.
        if (categories == null || categories.isEmpty()) {
            loadingView.setVisibility(View.VISIBLE);
        }
        new Thread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                try {
                    String url = ApiUrls.menusUrl(MessageCenterActivity.this);
                    String result = HttpHelper.getText(url);
                    // A null or blank response is reported as a failure with the default
                    // loading-failed text.
                    if (result != null && !result.trim().equals("")) {
                        JSONObject resultObject = new JSONObject(result);
                        // Any result flag other than 1 is a failure; the server's errorMsg is
                        // shown if present, otherwise the default text.
                        if (resultObject.optInt("result", 0) != 1) {
                            messageHandler.obtainMessage(
                                    CategoryHandler.WHAT_LOAD_CATEGORY_FAILED, resultObject.optString("errorMsg", getString(R.string.loading_failed))).sendToTarget();
                        } else {
                            // A missing msg object or results array throws a NullPointerException,
                            // which the catch below turns into a failure with no message.
                            JSONObject msgObject = resultObject.optJSONObject("msg");
                            // Paging values come from the envelope and are copied onto every
                            // category in the list.
                            int page = msgObject.optInt("page", 0);
                            int pageSize = msgObject.optInt("pageSize", 0);
                            int totalCount = msgObject.optInt("totalCount", 0);
                            JSONArray itemArray = msgObject.optJSONArray("results");
                            List<MessageCategory> tempList = new ArrayList<MessageCategory>();
                            for (int i = 0; i < itemArray.length(); i++) {
                                JSONObject itemObject = itemArray.optJSONObject(i);
                                if (itemObject == null) {
                                    continue;
                                }
                                MessageCategory category = new MessageCategory();
                                category.setPage(page);
                                category.setPageSize(pageSize);
                                category.setTotalCount(totalCount);
                                category.setId(itemObject.optInt("id", 0));
                                category.setName(itemObject.optString("name", null));
                                category.setNeedLogin(itemObject.optInt("needLogin", 0));
                                category.setUnitId(fid);
                                // Skips items with no id (0) or no name, so every category passed
                                // on has both.
                                if (category.getId() == 0 || category.getName() == null) {
                                    continue;
                                }
                                tempList.add(category);
                            }
                            // May send an empty list when every item was skipped; the handler then
                            // keeps whatever is shown.
                            messageHandler.obtainMessage(CategoryHandler.WHAT_LOAD_CATEGORY_SUCCESS, tempList).sendToTarget();
                        }
                    } else {
                        messageHandler.obtainMessage(
                                CategoryHandler.WHAT_LOAD_CATEGORY_FAILED, getString(R.string.loading_failed)).sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Sends no text, so the handler shows no toast for exceptions.
                    messageHandler.sendEmptyMessage(CategoryHandler.WHAT_LOAD_CATEGORY_FAILED);
                }
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }).start();
    }

    public void showLoadingPopup() {
        View loadingRootView = inflater.inflate(R.layout.wait_circle_bar_with_text, null);
        TextView textView = (TextView) loadingRootView.findViewById(com.elnoren.mobile.R.id.tvLoading);
        textView.setText(R.string.loading);
        // The last argument makes the popup focusable, so it takes key and touch focus while
        // shown.
        loadingPopup = new PopupWindow(
                loadingRootView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        // A transparent background is set together with setOutsideTouchable so that touches
        // outside the popup can dismiss it.
        loadingPopup.setBackgroundDrawable(
                new ColorDrawable(getResources().getColor(com.elnoren.mobile.R.color.transparent)));
        loadingPopup.setOutsideTouchable(true);
        // Centres the popup over the view with id parent in the activity layout.
        loadingPopup.showAtLocation((View) findViewById(com.elnoren.mobile.R.id.parent),
                Gravity.CENTER, 0, 0);
        // Hands the popup to the shared PopupManager as well as keeping it in loadingPopup.
        PopupManager.getInstance().register(loadingPopup);
    }

    public void dismissLoadingPopup() {
        if (loadingPopup != null && loadingPopup.isShowing()) {
            loadingPopup.dismiss();
        }
    }

    public boolean isLoadingHidden() {
        // True when no popup has been created or the last one is no longer showing.
        return loadingPopup == null || !loadingPopup.isShowing();
    }

    /**
     * Must run before anything touches the tab containers, loading, refresh or pager views, since
     * it is what looks them up.
     */
    public final void initView() {
        TextView titleView = (TextView) findViewById(com.elnoren.mobile.R.id.tvTitle);
        titleView.setText(com.elnoren.mobile.R.string.setting_message_center);
        doneView = (ImageView) findViewById(com.elnoren.mobile.R.id.btnDone);
        // The done button is hidden; if shown, it would act like the system back key.
        doneView.setVisibility(View.GONE);
        doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                onBackPressed();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        indicatorScrollView = (HorizontalScrollView) findViewById(com.elnoren.mobile.R.id.hsvIndicator);
        indicatorLayout = (LinearLayout) findViewById(com.elnoren.mobile.R.id.llIndication);
        indicatorLayout2 = (LinearLayout) findViewById(com.elnoren.mobile.R.id.llIndication2);
        loadingView = findViewById(com.elnoren.mobile.R.id.pbLoading);
        refreshView = findViewById(com.elnoren.mobile.R.id.refresh);
        // The refresh view acts as a retry button and is hidden again when the reload starts.
        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                loadCategories();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        viewPager = (ViewPager) findViewById(com.elnoren.mobile.R.id.vpMessage);
        Button btnBack = (Button) findViewById(com.elnoren.mobile.R.id.btnBack);
        btnBack.setVisibility(View.VISIBLE);
        // The back button is handled by the activity's own onClick.
        btnBack.setOnClickListener(this);
    }

    /**
     * Does nothing when the store has no categories for this unit, leaving the screen empty until
     * the network result arrives.
     */
    public final void loadCachedCategories() {
        List<MessageCategory> cachedCategoryList = categoryStore.getCategoriesByUnit(fid);
        if (cachedCategoryList == null || cachedCategoryList.isEmpty()) {
            return;
        }
        categories.clear();
        categories.addAll(cachedCategoryList);
        rebuildIndicators();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: the handler must exist before any message is sent, the lists before
        // loadCachedCategories fills them, and initView before views are used. Cached tabs are
        // shown before the fetch starts, so the network result is compared against them and the
        // spinner is skipped when they exist.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(com.elnoren.mobile.R.layout.activity_message_center);
        messageHandler = new CategoryHandler();
        // Reads the fid from the current account with no null check, so this screen expects a
        // signed-in account.
        this.fid = AccountManager.getInstance().getAccount().getFid();
        categoryStore = new MessageDao(this);
        inflater = LayoutInflater.from(this);
        categories = new ArrayList<MessageCategory>();
        indicatorViews = new ArrayList<View>();
        indicatorTexts = new ArrayList<TextView>();
        indicatorWidths = new ArrayList<Integer>();
        fragments = new ArrayList<Fragment>();
        initView();
        loadCachedCategories();
        loadCategories();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // Closes the screen with the back-button transition animations.
        if (v.getId() == com.elnoren.mobile.R.id.btnBack) {
            finish();
            overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Delegates to the superclass unchanged.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRestart() {
        // Each of these lifecycle overrides only wraps the superclass call in monitoring start and
        // end calls.
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
