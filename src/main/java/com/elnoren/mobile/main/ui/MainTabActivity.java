package com.elnoren.mobile.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elnoren.android.app.BackPressHandler;
import com.elnoren.core.DefaultFragmentActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.gartetor.widget.FragmentTabHost;

/**
 * The main tabs: the screen the splash leads to. Each tab holds one page fragment (the tab's hub),
 * kept alive while another tab is shown; a page that is a FragmentTabHost.OnTabSelectListener is
 * told when its tab is chosen, left or chosen again. A page whose class is not in the app shows
 * the "developing" page with the tab's title.
 */
public class MainTabActivity extends DefaultFragmentActivity {

    /**
     * Forwarded every touch the activity dispatches (the panorama page turns the view with it).
     */
    public interface TouchEventListener {
        boolean onTouch(MotionEvent event);
    }

    public static final String[] TAB_IDS = {"tabHome", "tabMessage", "tabNote", "tabMine"};
    public static final int[] TAB_BUTTONS = {R.id.rb_tab01, R.id.rb_tab02, R.id.rb_tab03, R.id.rb_tab04};
    public static final int[] TAB_TITLES = {R.string.main_tab_home, R.string.main_tab_message,
            R.string.main_tab_note, R.string.main_tab_mine};
    public static final String[] TAB_PAGES = {
            "com.elnoren.mobile.study.home.mainpage2.MainPageParentFragment",
            "com.elnoren.mobile.chat.ui.ConversationParentFragment",
            "com.elnoren.mobile.note.ui.NoteParentFragment",
            "com.elnoren.mobile.resource.MineParentFragment"};

    /** Number of live instances; the splash and jump screens ask whether the main tabs exist. */
    public static int instances;

    public RadioGroup tabGroup;
    public String currentTabId;
    public TouchEventListener touchListener;
    public int statusBarColor = 0xFFFFFFFF;

    public static boolean isActive() {
        return instances > 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instances++;
        setContentView(R.layout.activity_main_tab);
        tabGroup = findViewById(R.id.rgTabs);
        for (int i = 0; i < TAB_IDS.length; i++) {
            findViewById(TAB_BUTTONS[i]).setTag(TAB_IDS[i]);
        }
        tabGroup.setOnCheckedChangeListener((group, checkedId) -> {
            Object tag = group.findViewById(checkedId).getTag();
            if (tag != null) {
                showTab((String) tag);
            }
        });
        String tab = getIntent().getStringExtra("tag");
        setCurTab(tab != null ? tab : MainTabChangeManager.getInstance().currentTabId);
    }

    @Override
    public void onDestroy() {
        instances--;
        super.onDestroy();
    }

    /**
     * Checks the tab's button, which shows its page; an unknown id is ignored.
     */
    @Override
    public void setCurTab(String tabTag) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i].equals(tabTag)) {
                if (tabGroup.getCheckedRadioButtonId() == TAB_BUTTONS[i]) {
                    showTab(tabTag);
                } else {
                    tabGroup.check(TAB_BUTTONS[i]);
                }
                return;
            }
        }
    }

    /**
     * Hides the page shown so far and shows the tab's page, adding it the first time.
     */
    public void showTab(String tabId) {
        if (tabId.equals(currentTabId)) {
            if (getCurrentPage() instanceof FragmentTabHost.OnTabSelectListener) {
                ((FragmentTabHost.OnTabSelectListener) getCurrentPage()).onTabReselected();
            }
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment old = currentTabId == null ? null : fm.findFragmentByTag(currentTabId);
        if (old != null) {
            ft.hide(old);
        }
        Fragment page = fm.findFragmentByTag(tabId);
        if (page == null) {
            ft.add(R.id.realtabcontent, createPage(indexOf(tabId)), tabId);
        } else {
            ft.show(page);
        }
        ft.commitNowAllowingStateLoss();
        currentTabId = tabId;
        if (old instanceof FragmentTabHost.OnTabSelectListener) {
            ((FragmentTabHost.OnTabSelectListener) old).onTabUnselected();
        }
        if (getCurrentPage() instanceof FragmentTabHost.OnTabSelectListener) {
            ((FragmentTabHost.OnTabSelectListener) getCurrentPage()).onTabSelected();
        }
        MainTabChangeManager.getInstance().selectTab(tabId);
    }

    public Fragment createPage(int index) {
        try {
            return getSupportFragmentManager().getFragmentFactory()
                    .instantiate(getClassLoader(), TAB_PAGES[index]);
        } catch (Fragment.InstantiationException e) {
            Bundle args = new Bundle();
            args.putString("title", getString(TAB_TITLES[index]));
            Fragment page = new DevelopingFragment();
            page.setArguments(args);
            return page;
        }
    }

    public static int indexOf(String tabId) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i].equals(tabId)) {
                return i;
            }
        }
        return -1;
    }

    public Fragment getCurrentPage() {
        return currentTabId == null ? null : getSupportFragmentManager().findFragmentByTag(currentTabId);
    }

    /**
     * The tab's page goes back inside itself first (its stack of pushed pages).
     */
    @Override
    public void onBackPressed() {
        Fragment page = getCurrentPage();
        if (page instanceof BackPressHandler && ((BackPressHandler) page).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * A screen that a tab's web page started from this activity (a page's protocol handler) answers that page, as the
     * web viewer's own activity hands its page the results: the tabs' pages hand no result on to the pages inside them.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        handToWebPages(getCurrentPage(), requestCode, resultCode, data);
    }

    public void handToWebPages(Fragment fragment, int requestCode, int resultCode, Intent data) {
        if (fragment instanceof WebAppViewerFragment) {
            ((WebAppViewerFragment) fragment).onProtocolResult(requestCode, resultCode, data);
        } else if (fragment != null && fragment.isAdded()) {
            for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
                handToWebPages(child, requestCode, resultCode, data);
            }
        }
    }

    public void setTouchListener(TouchEventListener listener) {
        this.touchListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchListener != null) {
            touchListener.onTouch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Tints the status bar with the colour the shown page asks for.
     */
    public void setStatusColor2(int color) {
        statusBarColor = color;
        setStatusBarColor();
    }

    @Override
    public int getBaseStatusBarColor() {
        return statusBarColor;
    }
}
