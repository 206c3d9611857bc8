/*
 * Runs the home tab. It shows a guest page, a native main page or a web page, and keeps a custom
 * toolbar in step with that choice. updateHomePage is the hub: it picks the active invite code,
 * works out a home URL and passes it to loadHomepage. loadHomepage sets statusBarColor and swaps a
 * child fragment into the view flipper. Account, invite-code and popup-window callbacks call back
 * into updateHomePage or the toolbar helpers. Every toolbar colour and icon choice compares
 * statusBarColor against the home_toolbar colour resource, so loadHomepage has to set it before
 * those updates run.
 */
package com.elnoren.mobile.resource.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.GenericLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.scan.ScanHelper;
import com.elnoren.android.scan.ScanOptions;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.library.widget.ActionView;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.login.ui.InvitationCodeActivity;
import com.elnoren.mobile.main.CoverGuideManager;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.study.home.invitecode.InviteCode;
import com.elnoren.mobile.study.home.invitecode.InviteCodeHelper;
import com.elnoren.mobile.study.home.invitecode.InviteCodeListener;
import com.elnoren.mobile.study.home.invitecode.InviteCodeManager;
import com.elnoren.mobile.study.home.mainpage2.MainGuestFragment;
import com.elnoren.mobile.study.home.mainpage2.MainPageConfigManager;
import com.elnoren.mobile.study.home.mainpage2.MainPageFragment;
import com.elnoren.mobile.study.record.ui.RecentRecordActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.study.account.AccountChangeAdapter;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.LoginAction;
import com.elnoren.study.account.LoginCallback;
import com.elnoren.study.account.MsAccountMatcher;
import com.elnoren.study.account.model.MsAccount;
import com.gartetor.util.DocumentNameUtils;
import com.gartetor.util.HttpUtil2;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.SwipeBackLayout;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.umeng.analytics.MobclickAgent;

import app.cloudlog.HomeTrackEvents;
import config.AppConfig;
import app.favorite.RssPrefs;
import app.launch.LanguageUtils;
import model.SelectedIndex;
import opds.CredentialStore;
import app.placeholder.GoToTopEvent;
import popupmenu.PopupMenu2;
import app.util4.CommonUtils2;
import com.elnoren.android.util.DimensionUtils;
import app.util4.SafeRunner;
import app.util4.ThrowingRunnable;
import app.web.WebViewConfigurator;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

@NBSInstrumented
public class HomeFragment extends BaseFragment {

    /**
     * Refresh reasons passed to updateHomePage. They reach MainPageFragment.handleTabState only
     * when the main page fragment is already added.
     */
    public static final int STATE_INIT = 0;
    public static final int STATE_CODE_CHANGED = 1;
    public static final int STATE_CODE_LOADED = 2;

    /**
     * toolbar and mainTabTitle are set in initView, called from onCreateView. Every method that
     * touches them assumes the view has been created.
     */
    public CToolbar toolbar;
    public MainTabTitle mainTabTitle;
    public ViewFlipper viewFlipper;

    public WebAppViewerFragment webFragment;
    public MainPageFragment mainPageFragment;
    public MainGuestFragment guestFragment;

    /**
     * Starts at -1 and is overwritten by parseCustomColor on every loadHomepage call. Toolbar
     * branches compare it with the home_toolbar colour to choose dark or light text and icons.
     */
    public int statusBarColor = -1;
    public InviteCodeHelper inviteCodeHelper;
    /**
     * Set by onFocusChanged and forced to true in onResume once the state helper is initialized.
     * It decides whether resuming marks the helper as resumed.
     */
    public boolean focused;

    /**
     * Receives events from the invite-code popup. Each handler returns early when the fragment is
     * no longer added, because the popup can call back after the fragment has left its activity
     * and getResources or the child fragment manager would then fail.
     */
    public final InviteCodeHelper.WindowCallback windowCallback = new InviteCodeHelper.WindowCallback() {
        @Override
        public void onDismissed() {
            if (!isAdded()) {
                return;
            }
            updateArrowState();
        }

        @Override
        public void onCodeSelected(InviteCode code) {
            if (!isAdded()) {
                return;
            }
            updateHomePage(STATE_CODE_CHANGED);
        }

        @Override
        public void onCodeActivated(InviteCode code) {
            if (!isAdded()) {
                return;
            }
            updateHomePage(STATE_CODE_CHANGED);
        }
    };
    /**
     * One-shot observer that delays a refresh until the next resume. It removes itself on
     * ON_RESUME before refreshing, so it fires at most once per registration. It also removes
     * itself on ON_DESTROY so it does not outlive the state helper's lifecycle.
     */
    @SuppressLint("RestrictedApi")
    public GenericLifecycleObserver lifecycleObserver = new GenericLifecycleObserver() {
        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            if (event == Lifecycle.Event.ON_RESUME) {
                source.getLifecycle().removeObserver(this);
                updateHomePage(STATE_INIT);
            } else if (event == Lifecycle.Event.ON_DESTROY) {
                source.getLifecycle().removeObserver(this);
            }
        }
    };
    public HomeStateHelper stateHelper = new HomeStateHelper();
    /**
     * Reacts to account changes. On login success it refreshes now if resumed; otherwise it defers
     * the refresh to the next resume through lifecycleObserver. It also re-subscribes to
     * invite-code events, because inviteCodeListener unsubscribes itself after each event.
     */
    public LoginCallback loginCallback = new AccountChangeAdapter() {
        @Override
        public void onSuccess() {
            if (stateHelper.isResumed()) {
                updateHomePage(STATE_INIT);
            } else {
                // Removing before adding keeps a single registration when several logins happen
                // while paused, so the deferred refresh runs once.
                stateHelper.getLifecycle().removeObserver(lifecycleObserver);
                stateHelper.getLifecycle().addObserver(lifecycleObserver);
            }

            InviteCodeManager.getInstance().addListener(HomeFragment.this, inviteCodeListener);
        }

        @Override
        public void onSkip() {
            InviteCodeManager.getInstance().removeListener(HomeFragment.this);
        }

        // On a cancelled login the web and main page children are removed and their references
        // cleared. showGuestIfNeeded can then put the guest page in place, and later refreshes
        // build new instances.
        @Override
        public void onCancel() {
            if (webFragment != null && webFragment.isAdded()) {
                getChildFragmentManager().beginTransaction().remove(webFragment).commitAllowingStateLoss();
            }
            webFragment = null;
            if (mainPageFragment != null && mainPageFragment.isAdded()) {
                getChildFragmentManager().beginTransaction().remove(mainPageFragment).commitAllowingStateLoss();
            }
            mainPageFragment = null;
            showGuestIfNeeded();
        }
    };
    /**
     * Single-use listener. After any event it unregisters itself, and only INVITE_LOADED triggers
     * a refresh, using STATE_CODE_LOADED. loginCallback.onSuccess adds it again.
     */
    public InviteCodeListener inviteCodeListener = new InviteCodeListener() {
        @Override
        public boolean onError(String errorMessage) {
            return false;
        }

        @Override
        public void onInviteCodeEvent(InviteCodeListener.Reason reason) {
            if (reason == InviteCodeListener.Reason.INVITE_LOADED) {
                updateHomePage(STATE_CODE_LOADED);
            }
            InviteCodeManager.getInstance().removeListener(HomeFragment.this);
        }
    };
    /**
     * The two checks are separate ifs, so each click is tested against both the left action and
     * the second right action.
     */
    public CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View actionView) {
            if (actionView == HomeFragment.this.toolbar.getLeftAction()) {
                // Inside HomeActivity the left action acts as back. Elsewhere it opens the recent
                // record screen with argument 1.
                if (isHomeActivity()) {
                    getActivity().onBackPressed();
                } else {
                    RecentRecordActivity.start(getContext(), 1);
                }
            }
            if (actionView == HomeFragment.this.toolbar.getRightAction2()) {
                showToolbarMenu();
            }
        }
    };
    /**
     * The tracing enter and exit calls must stay paired, so the fast-click early return also calls
     * onClickEventExit before returning.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            if (CommonUtils.isFastClick()) {
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            if (v == mainTabTitle) {
                // Opening the invite-code list needs a signed-in account. loginIfNeeded wraps the
                // toggle in a LoginAction. The popup is anchored to the toolbar, and the title
                // arrow is refreshed right after the popup is shown or dismissed.
                AccountManager.getInstance().loginIfNeeded(HomeFragment.this, new LoginAction() {
                    @Override
                    public void run() {
                        // 切换icon箭头
                        if (inviteCodeHelper != null) {
                            if (inviteCodeHelper.isShowing()) inviteCodeHelper.dismiss(); else inviteCodeHelper.show(toolbar);
                        }
                        updateArrowState();
                        MobclickAgent.onEvent(AppLifecycleManager.getInstance().getApplication(), "home_iclist");
                    }
                });
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };
    /**
     * Keeps the title and the popup in step with the page mode. Mode 2 shows the fixed home-page
     * string; any other mode shows the invite title stored by updateHomePage.
     */
    public MainPageConfigManager.OnModeChangeListener modeListener = new MainPageConfigManager.OnModeChangeListener() {
        @Override
        public void onModeChanged(int mode) {
            if (mainTabTitle != null) {
                mainTabTitle.setTitle(mode == 2 ? getResources().getString(R.string.string_home_page) : mainTabTitle.getInviteTitle());
            }
            if (inviteCodeHelper != null) {
                inviteCodeHelper.applyMode(mode);
            }

        }
    };
    /**
     * Called with the scrolling WebView. Once the scroll offset passes three screen heights, for
     * example more than 6000 px on a 2000 px tall display, a pending module cover guide is
     * switched to MODE_FIRST and reported as dismissed.
     */
    public WebViewConfigurator webViewConfigurator = new WebViewConfigurator() {
        @Override
        public void configure(WebView webView) {
            if (webView.getScrollY() > getResources().getDisplayMetrics().heightPixels * 3){
                if (CoverGuideManager.getInstance().shouldShowModuleCover(getContext())) {
                    CoverGuideManager.getInstance().setMode(CoverGuideManager.MODE_FIRST);
                    CoverGuideManager.getInstance().notifyCoverDismissed();
                }
            }
        }
    };
    public NBSTraceUnit _nbs_trace;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    /**
     * Called by the host when the tab gains or loses focus. Pending refreshes are handled before
     * the state helper is marked resumed; losing focus moves the helper back to created.
     */
    public void onFocusChanged(boolean focus) {
        this.focused = focus;
        if (focus) {
            handlePendingRefresh();
        }
        if (focused) {
            stateHelper.markResumed();
        } else {
            stateHelper.markCreated();
        }
    }

    /**
     * Builds the popup menu from a string array. It dispatches on the chosen label, matching it
     * against the localized scan and invite-code strings.
     */
    public final void showToolbarMenu() {
        List<String> menus = new ArrayList<>();
        String[] menusTmp = getResources().getStringArray(R.array.home_popupwindow_unit);
        menus.addAll(Arrays.asList(menusTmp));
        toolbar.showMenu(toolbar.getRightAction2(), menus, new PopupMenu2.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(String choice) {
                if (Objects.equals(choice, getString(R.string.to_scan))) {
                    HomeTrackEvents.trackScan();
                    launchScan();
                } else if (StringUtils3.isEqual(choice, getString(R.string.inviteCode_title))) {
                    // Guests are sent to login instead of the invitation screen, and no tracking
                    // event is sent.
                    if (AccountManager.getInstance().isGuest()) {
                        AccountManager.getInstance().goToLogin();
                        return;
                    }
                    HomeTrackEvents.trackInviteCode();
                    Intent intent = new Intent(getContext(), InvitationCodeActivity.class);
                    intent.putExtra("fromWhere", "home_update");
                    int isShow = 0;
                    intent.putExtra("mustBindHome", isShow);
                    // The request is started on the activity, so the result code 889 reaches the
                    // activity's onActivityResult, not this fragment's.
                    getActivity().startActivityForResult(intent, 889);
                }
            }
        });
    }

    /**
     * EventBus throws if the same subscriber registers twice, so registration is guarded with
     * isRegistered. Any Throwable is caught so that the first home page refresh still runs.
     */
    public final void registerEventBusAndRefresh(){
        try {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        updateHomePage(STATE_INIT);
    }

    /**
     * Only a MainTabActivity host has setStatusColor2; other hosts keep their own status bar
     * colour.
     */
    public void updateStatusColor() {
        if (getActivity() instanceof MainTabActivity) {
            ((MainTabActivity) getActivity()).setStatusColor2(statusBarColor);
        }
    }

    /**
     * The scanner result is delivered to the host activity with request code 991. Input is enabled
     * through ScanOptions.
     */
    public void launchScan() {
        MobclickAgent.onEvent(getActivity(), "scanner");
        ScanOptions options = new ScanOptions.Builder()
                .setInput(true)
                .build();
        Intent intent = ScanHelper.createIntent(requireContext(), options);
        requireActivity().startActivityForResult(intent, 991);
    }

    /**
     * Reads whether the invite-code popup is open, treating a missing helper as closed, and
     * redraws the right actions to match.
     */
    public final void refreshToolbarState() {
        boolean showingInviteCodeList = inviteCodeHelper != null ? inviteCodeHelper.isShowing() : false;
        updateRightActions(showingInviteCodeList);
    }

    /**
     * Redraws both right-side toolbar actions. Text is black on the home_toolbar colour and white
     * on any custom colour. While the invite list is open, the second action becomes a 15dip hide
     * label with no drawable. Inside HomeActivity that action is cleared. Otherwise it shows an
     * 8dip invite-code label above a scan icon of the matching colour.
     */
    public final void updateRightActions(boolean showingInviteCodeList) {
        // The context is re-wrapped with the saved locale when one is stored, so the getString
        // calls below resolve in the user's chosen language.
        if (CommonUtils2.isNotBlank(LanguageUtils.getSavedLocale(getContext()).toString())) {
            LanguageUtils.wrapContext(getContext());
        }
        TextView rightAction = toolbar.getRightAction();
        if (statusBarColor == getResources().getColor(R.color.home_toolbar)) {
            rightAction.setTextColor(Color.BLACK);
        } else {
            rightAction.setTextColor(Color.WHITE);
        }

        ActionView rightAction2 = toolbar.getRightAction2();
        if (showingInviteCodeList) {
            rightAction2.setActionText(getString(R.string.string_home_toolbar_hide));
            rightAction2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            if (statusBarColor == getResources().getColor(R.color.home_toolbar)) {
                // Opaque ARGB colour with RGB 0x0099FF, used only when the toolbar keeps its
                // default colour.
                rightAction2.setTextColor(0xFF0099FF);
            } else {
                rightAction2.setTextColor(Color.WHITE);
            }
            rightAction2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            rightAction2.setCompoundDrawablePadding((int) DimensionUtils.dpToPx(getContext(), 0));
        } else if (isHomeActivity()) {
            rightAction2.clearAction();
        } else {
            String inviteCode = getString(R.string.inviteCode_title);
            LogFacade.createWriter().log(
                    "in :" + inviteCode
            );
            rightAction2.setActionText(inviteCode);
            rightAction2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
            if (statusBarColor == getResources().getColor(R.color.home_toolbar)) {
                rightAction2.setTextColor(Color.BLACK);
                rightAction2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_invite_scan_black, 0, 0);
            } else {
                rightAction2.setTextColor(Color.WHITE);
                rightAction2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_invite_scan, 0, 0);
            }
            rightAction2.setCompoundDrawablePadding((int) DimensionUtils.dpToPx(getContext(), 2));
        }
    }

    /**
     * Flips the title arrow between up and down to match the popup. The first right action is
     * hidden while the popup is open, and updateRightActions is called with the same flag so both
     * sides agree.
     */
    public final void updateArrowState() {
        boolean showingInviteCodeList = inviteCodeHelper != null ? inviteCodeHelper.isShowing() : false;
        if (showingInviteCodeList) {
            if (statusBarColor == getResources().getColor(R.color.home_toolbar)) {
                mainTabTitle.setArrow(R.drawable.blue_ic_up);
            } else {
                mainTabTitle.setArrow(R.drawable.white_ic_up);
            }
            toolbar.getRightAction().setVisibility(View.GONE);
            updateRightActions(true);
        } else {
            if (statusBarColor == getResources().getColor(R.color.home_toolbar)) {
                mainTabTitle.setArrow(R.drawable.blue_ic_down);
            } else {
                mainTabTitle.setArrow(R.drawable.white_ic_down);
            }
            toolbar.getRightAction().setVisibility(View.VISIBLE);
            updateRightActions(false);
        }
    }

    /**
     * Main refresh path. It returns early when detached or when the guest page was shown, then
     * derives the home URL from the active invite code. That URL is passed to loadHomepage, which
     * also sets statusBarColor. Only after that are the title, toolbar colours, icons and
     * visibility restyled, so they read the colour that was just computed.
     */
    public void updateHomePage(int state) {
        if (!isAdded()) {
            return;
        }
        if (showGuestIfNeeded()) {
            return;
        }
        String webHomePage = null;
        InviteCode inviteCode = findActiveInviteCode();
        try {
            if (inviteCode != null) {
                final long fid = inviteCode.getFid();
                // The matcher writes the invite code's fid into the account and returns true.
                // Every checked account gets the current organisation id before the page loads.
                AccountManager.getInstance().checkMsAccount(new MsAccountMatcher() {
                    @Override
                    public boolean matches(MsAccount msAccount) {
                        msAccount.setWfwfid(fid);
                        return true;
                    }
                });

                // With the default home page enabled and configured, the configured URL is used
                // only for the invite code whose dwcode is "000000". Otherwise the code's own
                // weburl is used, falling back to the configured URL and then to null. Any
                // exception in this block clears the URL.
                if (!CommonUtils2.isBlank(AppConfig.homePageUrl) && AppConfig.useDefaultHomePage) {
                    if (!StringUtils3.isEmpty(AppConfig.homePageUrl) && "000000".equals(inviteCode.getDwcode())) {
                        webHomePage = AppConfig.homePageUrl;
                    }
                } else {
                    webHomePage = inviteCode.getWeburl();
                    if (CommonUtils2.isBlank(webHomePage)) {
                        if (!StringUtils3.isEmpty(AppConfig.homePageUrl)) {
                            webHomePage = AppConfig.homePageUrl;
                        } else {
                            webHomePage = null;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            webHomePage = null;
        }
        // A null display name falls back to the home-page string. Both the stored invite title and
        // the visible title are set, because the visible title depends on the mode.
        String inviteTitle = inviteCode != null ? inviteCode.getDisplayname() : null;
        if (inviteTitle == null) {
            inviteTitle = getResources().getString(R.string.string_home_page);
        }
        mainTabTitle.setInviteTitle(inviteTitle);
        mainTabTitle.setTitle(MainPageConfigManager.getMode() == 2 ? getResources().getString(R.string.string_home_page) : mainTabTitle.getInviteTitle());

        loadHomepage(webHomePage, state);
        // Posted so that the activity's status bar is recoloured after the current message
        // finishes, using the statusBarColor that loadHomepage has just set.
        getHandler().post(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                updateStatusColor();
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        });
        toolbar.setBackgroundColor(statusBarColor);
        toolbar.getBackgroundView().setImageResource(android.R.color.transparent);
        if (statusBarColor == getResources().getColor(R.color.home_toolbar)) {

            toolbar.getLeftAction().setActionIcon(toolbar.getIconArrowLeft());
            mainTabTitle.setTitleColor(Color.BLACK);
            toolbar.getBottomLine().setVisibility(View.VISIBLE);
        } else {
            toolbar.getLeftAction().setActionIcon(toolbar.getIconDarkArrowLeft());
            mainTabTitle.setTitleColor(Color.WHITE);
            toolbar.getBottomLine().setVisibility(View.GONE);
        }

        refreshToolbarState();
        if (!isHomeActivity()) {
            toolbar.getLeftAction().setVisibility(View.GONE);
        }
        // The arrow is restyled only for signed-in users without the default home page. In other
        // cases showGuestIfNeeded or the default page leaves the arrow alone.
        if (!AppConfig.useDefaultHomePage) {
            if (!AccountManager.getInstance().isGuest()) {
                updateArrowState();
            }
        }
        if (!isHomeActivity()) {
            // Outside HomeActivity the left action stays hidden in each branch below. For the
            // "000000" code the second right action is also forced visible.
            Boolean isCreateSnapshot = inviteCode != null;
            if (isCreateSnapshot) {
                if (Objects.equals(inviteCode.getDwcode(), "000000")) {
                    toolbar.getLeftAction().setVisibility(View.GONE);
                    toolbar.getRightAction2().setVisibility(View.VISIBLE);
                } else {
                    if (isHomeActivity()) {
                        if (statusBarColor == getResources().getColor(R.color.home_toolbar)) {
                            toolbar.getLeftAction().setActionIcon(toolbar.getIconArrowLeft());
                        } else {
                            toolbar.getLeftAction().setActionIcon(toolbar.getIconDarkArrowLeft());
                        }
                    } else {
                        if (statusBarColor == getResources().getColor(R.color.home_toolbar)) {
                            toolbar.getLeftAction().setActionIcon(R.drawable.ic_home_toolbar_record_24dp);
                        } else {
                            toolbar.getLeftAction().setActionIcon(R.drawable.ic_home_toolbar_record_white_24dp);
                        }
                        toolbar.getLeftAction().setVisibility(View.GONE);
                    }
                }
            } else {
                toolbar.getLeftAction().setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the guest page and returns true for a guest account, so callers stop their own page
     * setup. A guest fragment is reused only while it is still added. It goes into
     * fragment_container4, the title is reset with its arrow hidden, and flipper child 4 is shown.
     * For signed-in users it only restores the right action layout and returns false.
     */
    public final boolean showGuestIfNeeded() {
        if (AccountManager.getInstance().isGuest()) {
            toolbar.getRightActionLayout().setVisibility(View.GONE);
            if (guestFragment == null || !guestFragment.isAdded()) {
                guestFragment = MainGuestFragment.newInstance();
            }
            if (!guestFragment.isAdded()) {
                getChildFragmentManager().beginTransaction().replace(R.id.fragment_container4, guestFragment).commitAllowingStateLoss();
            }
            mainTabTitle.setTitle(getResources().getString(R.string.string_home_page));
            mainTabTitle.hideArrow();
            viewFlipper.setDisplayedChild(4);
            return true;
        } else {
            toolbar.getRightActionLayout().setVisibility(View.VISIBLE);
        }
        return false;
    }

    /**
     * Picks the page and the toolbar colour for a URL. When the default home page is enabled and
     * configured, its URL replaces the given one and is the only case that can lead to the web
     * page. The colour is read from the URL's customizecolor parameter, then appended to URLs that
     * lack it. Errors are printed and swallowed, leaving the current page in place.
     */
    public final void loadHomepage(String webHomePage, int state) {
        try {
            boolean mainPage = true;
            if (AppConfig.useDefaultHomePage && !StringUtils3.isEmpty(AppConfig.homePageUrl)) {
                webHomePage = AppConfig.homePageUrl;
                mainPage = false;
            }
            statusBarColor = parseCustomColor(webHomePage);

            if (CommonUtils2.isNotBlank(webHomePage) && !webHomePage.contains("customizecolor")) {
                if (webHomePage.contains("?")) {
                    // Only the RGB bits are sent. For example a statusBarColor of 0xFF1A2B3C masks
                    // to 0x1A2B3C and appends "customizecolor=0x1A2B3C", with & or ? chosen by
                    // whether a query already exists.
                    webHomePage += ("&customizecolor=" + String.format("0x%06X", (0xFFFFFF & statusBarColor)));
                } else {
                    webHomePage += ("?customizecolor=" + String.format("0x%06X", (0xFFFFFF & statusBarColor)));
                }
            }
            // A blank URL or a signed cx_rn config URL also falls back to the native main page
            // instead of a web view.
            if (mainPage || CommonUtils2.isBlank(webHomePage) || isCxRnConfigUrl(webHomePage)) {
                showMainPage(state);
            } else {
                WebViewerParams params = new WebViewerParams();
                params.setUrl(webHomePage);
                params.setUseClientTool(0);
                params.setCanPull(true);
                showWebPage(params);
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reuses the main page fragment while it is added and forwards the refresh state to it.
     * Otherwise a new instance replaces fragment_container4, and the state is not forwarded
     * because the new fragment starts from scratch. The flipper is then set to child 4.
     */
    public final void showMainPage(int state) {
        if (mainPageFragment == null || !mainPageFragment.isAdded()) {
            mainPageFragment = new MainPageFragment();
        }
        if (!mainPageFragment.isAdded()) {
            getChildFragmentManager().beginTransaction().replace(R.id.fragment_container4, mainPageFragment).commitAllowingStateLoss();
        } else {
            mainPageFragment.handleTabState(state);
        }
        viewFlipper.setDisplayedChild(4);
    }

    /**
     * Always builds a new web fragment, first removing any added one. The new fragment gets the
     * current statusBarColor and the scroll hook, replaces fragment_container, and flipper child 0
     * is shown. The commits allow state loss so they do not throw after the host has saved its
     * state.
     */
    public final void showWebPage(WebViewerParams params) {
        if (webFragment != null && webFragment.isAdded()) {
            getChildFragmentManager().beginTransaction().remove(webFragment).commitAllowingStateLoss();
            webFragment = null;
        }
        webFragment = WebAppViewerFragment.newInstance(params);
        webFragment.setStatusBarColor2(statusBarColor);
        webFragment.setScrollListener(webViewConfigurator);
        getChildFragmentManager().beginTransaction().replace(R.id.fragment_container, webFragment).commitAllowingStateLoss();
        viewFlipper.setDisplayedChild(0);
    }

    /**
     * Wires the toolbar: 10dp of extra right padding on the left action, a tap on the toolbar
     * scrolls the web page to the top, and the custom title view is added to the title layout.
     * updateRightActions runs before viewFlipper is set; it does not use the flipper.
     */
    public final void initView(View rootView) {
        toolbar = rootView.findViewById(R.id.toolbar);
        View leftLayout = toolbar.getLeftActionLayout();
        leftLayout.setPadding(leftLayout.getPaddingLeft(), leftLayout.getPaddingTop(), leftLayout.getPaddingRight()
                + (int) DimensionUtils.dpToPx(getContext(), 10), leftLayout.getPaddingBottom());
        toolbar.getBottomLine().setVisibility(View.VISIBLE);
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (webFragment != null && webFragment.isAdded()) {
                    webFragment.scrollWebToTop();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        toolbar.setOnActionClickListener(toolbarActionListener);
        if (isHomeActivity()) {
            toolbar.getLeftAction().setVisibility(View.VISIBLE);
        } else {
            toolbar.getLeftAction().setVisibility(View.GONE);
        }

        mainTabTitle = new MainTabTitle(getContext());
        mainTabTitle.setOnClickListener(clickListener);
        LinearLayout titleLayout = toolbar.getTitleLayout();
        titleLayout.addView(mainTabTitle, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        updateRightActions(false);
        viewFlipper = rootView.findViewById(R.id.vf_fragment);
    }

    /**
     * Registers the account, invite-code, popup and mode listeners, creating inviteCodeHelper
     * before its callback is set. The first refresh is posted so it runs after the current
     * lifecycle step, with EventBus registered just before it. A toolbar refresh for signed-in
     * users runs 400 ms later.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AccountManager.getInstance().addAccountListener(this, loginCallback);
        inviteCodeHelper = new InviteCodeHelper(this);
        InviteCodeManager.getInstance().addListener(this, inviteCodeListener);
        inviteCodeHelper.setWindowCallback(windowCallback);
        MainPageConfigManager.bindModeListener(this, modeListener);

        // Handler() binds to the calling thread's looper, which here is the main thread, so the
        // posted work runs on the UI thread.
        new Handler().post(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                SafeRunner.runQuietly(new ThrowingRunnable() {
                    @Override
                    public void run() throws Throwable {
                        registerEventBusAndRefresh();
                    }
                });
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        });
        getHandler().postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                if (!AccountManager.getInstance().isGuest()) {
                    refreshToolbarState();
                }
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, 400);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Subscribe
    public void onBackTop(GoToTopEvent event) {
        if (event.getType() == 0) {
            if (webFragment != null && webFragment.isAdded()) {
                webFragment.scrollWebTo(0, 0);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The tracing session is started before super.onCreate so that the fragment's whole
        // creation is measured.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.resource.home.HomeFragment", container);

        View view = inflater.inflate(R.layout.fragment_home, container, false);
        initView(view);

        // In HomeActivity the account is checked and the view is wrapped in a transparent
        // swipe-back layout whose swipe calls onBackPressed. The gesture is turned off when the
        // host is a HomeActivity, which this branch already requires. Both returns close the
        // tracing session.
        if (isHomeActivity()) {
            AccountManager.getInstance().checkAccountValidity();
            SwipeBackLayout swipeBackLayout = new SwipeBackLayout(getContext());
            swipeBackLayout.makeTransparent();
            if (getActivity() instanceof HomeActivity) {
                swipeBackLayout.setEnableGesture(false);
            }
            swipeBackLayout.setOnSwipeBackListener(new SwipeBackLayout.OnSwipeBackListener() {
                @Override
                public void onSwipeBack() {
                    getActivity().onBackPressed();
                }
            });
            View result = swipeBackLayout.wrapInLayout(view);
            NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.resource.home.HomeFragment");
            return result;
        }
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.resource.home.HomeFragment");
        return view;
    }

    /**
     * Marks the state helper destroyed and drops the EventBus and account registrations taken in
     * onActivityCreated, before the view is torn down.
     */
    @Override
    public void onDestroyView() {
        stateHelper.markDestroyed();
        EventBus.getDefault().unregister(this);
        AccountManager.getInstance().removeAccountListener(loginCallback);
        CredentialStore.saveCredentials(getActivity(),"", "");
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(),this);
        super.onPause();
        // Marked after super.onPause, so a pause always sends a resumed helper back to created,
        // matching onFocusChanged(false).
        stateHelper.markCreated();
    }

    /**
     * Forwards a main tab switch to the web page as a JS event. For index 3 the payload is
     * {"index":3}. Null events, detached fragments and missing web pages are ignored.
     */
    @Subscribe
    public void onReceiveMainTabChangeEvent(SelectedIndex event) {
        if (event == null) return;
        if (!isAdded()) return;
        if (webFragment == null || !webFragment.isAdded()) return;
        try {
            int index = event.index;
            JSONObject object = new JSONObject();
            object.put("index", index);
            webFragment.sendJsEvent("CLIENT_MAIN_TAB_INDEX_CHANGED", object.toString());
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.resource.home.HomeFragment");
        super.onResume();
        // Resuming counts as focus only if focus was already given or the helper is initialized.
        // Otherwise the helper stays as it was until onFocusChanged(true).
        if (focused || stateHelper.isInitialized()) {
            focused = true;
            stateHelper.markResumed();
        }
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.resource.home.HomeFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.resource.home.HomeFragment",this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.resource.home.HomeFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Accepts a URL as a cx_rn config URL only if its fragment has a config entry holding JSON
     * with model "cx_rn" and an enc value. That enc, lowercased, must equal the MD5 of a fixed
     * prefix plus everything before the last '#'. Invalid JSON or a bad encoding is caught and
     * yields false.
     */
    public final boolean isCxRnConfigUrl(String url) {
        try {
            Map<String, String> fragmentParams = parseFragmentParams(url);
            for (Map.Entry<String, String> entry : fragmentParams.entrySet()) {
                String key = entry.getKey();
                String config = entry.getValue();
                if (StringUtils3.isEqual(key, "config")) {
                    JSONObject jsonObject = new JSONObject(config);
                    String model = jsonObject.optString("model");
                    String enc = jsonObject.optString("enc");
                    int signIndex = url.lastIndexOf("#");
                    if (signIndex != -1) {
                        String baseUrl = url.substring(0, signIndex);
                        // the signature covers the url part before '#', prefixed with a salt
                        String md5 = DocumentNameUtils.md5("SALT_PLACEHOLDER" + baseUrl);
                        if (StringUtils3.isEqual(md5, enc.toLowerCase()) && StringUtils3.isEqual(model, "cx_rn")) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Loads the cached invite codes, which outside mode 2 are first passed through removeHomeCode.
     * It returns the first code with isActive 1, else the first code, else null. If the lookup
     * throws before a code is chosen, it returns null.
     */
    public final InviteCode findActiveInviteCode() {
        InviteCode target = null;
        try {
            List<InviteCode> data = InviteCodeManager.getInstance().getCachedData(getContext()).getList();
            if(MainPageConfigManager.getMode() != 2) {
                InviteCodeHelper.removeHomeCode(data, false);
            }
            for (InviteCode code : data) {
                if(code.getIsActive() == 1){
                    target = code;
                    break;
                }
            }
            if (target == null && !data.isEmpty()) {
                target = data.get(0);
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return target;
    }

    /**
     * Splits the part after the first '#' on '&' into ordered name/value pairs and URL-decodes
     * them as UTF-8. For example "a#config=%7B%7D&x" gives config mapped to "{}" and x mapped to
     * null. Without '#', indexOf gives -1, so the whole URL is parsed. A pair starting with '='
     * keeps its raw text as the name and has a null value.
     */
    public final Map<String, String> parseFragmentParams(String url) throws UnsupportedEncodingException {
        String fragmentKey = "#";
        String fragment = url.substring(url.indexOf(fragmentKey) + fragmentKey.length());
        String params[] = fragment.split("&");
        Map<String, String> map = new LinkedHashMap<>();
        if (params != null) {
            for (String param : params) {
                int index = param.indexOf("=");
                String name = index > 0 ? param.substring(0, index) : param;
                String value = index > 0 && param.length() > index + 1 ? param.substring(index + 1) : null;
                map.put(index > 0 ? URLDecoder.decode(name, "UTF-8") : name, value == null ? value : URLDecoder.decode(value, "UTF-8"));
            }
        }
        return map;
    }

    /**
     * Returns an opaque colour from the URL's customizecolor parameter, or the home_toolbar colour
     * when the URL is blank, malformed, lacks the parameter or holds bad hex. For example
     * "0x0099ff" becomes "0099FF", parses to 0x0099FF and is returned as 0xFF0099FF.
     */
    public final int parseCustomColor(String webHomePage) {
        String colorCode = null;
        if (CommonUtils2.isNotBlank(webHomePage)) {
            try {
                URL webUrl = new URL(webHomePage);
                Map<String, List<String>> query = HttpUtil2.parseQueryParams(webUrl.toString());
                for (Map.Entry<String, List<String>> entry : query.entrySet()) {
                    String name = entry.getKey();
                    if (Objects.equals(name, "customizecolor")) {
                        List<String> values = entry.getValue();
                        if (values != null && !values.isEmpty()) {
                            colorCode = values.get(0);
                            break;
                        }
                    }
                }
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
        if (colorCode != null) {
            try {
                colorCode = colorCode.replace("0x", "").trim().toUpperCase();
                int code = Integer.parseInt(colorCode, 16);
                return code | 0xFF000000;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return getResources().getColor(R.color.home_toolbar);
    }

    public final boolean isHomeActivity() {
        return getActivity() instanceof HomeActivity;
    }

    /**
     * Sends a refresh to the web viewer in flContainer when a subscription refresh version is
     * pending, then resets the version to 0 so it is sent once. Guests get the refresh even
     * without a pending version, as long as that container holds a web viewer.
     */
    public final void handlePendingRefresh() {
        boolean hasSubRefreshVersion = RssPrefs.getSubRefreshVersion(getActivity()) > 0;
        boolean handled = false;
        Fragment current = getChildFragmentManager().findFragmentById(R.id.flContainer);
        if (hasSubRefreshVersion && current != null && current instanceof WebAppViewerFragment) {
            ((WebAppViewerFragment) current).sendRefreshEvent(1);
            RssPrefs.setSubRefreshVersion(getActivity(), 0);
            handled = true;
        }
        if (!handled && AccountManager.getInstance().isGuest()) {
            current = getChildFragmentManager().findFragmentById(R.id.flContainer);
            if (current != null && current instanceof WebAppViewerFragment) {
                ((WebAppViewerFragment) current).sendRefreshEvent(1);
            }
        }
    }
}
