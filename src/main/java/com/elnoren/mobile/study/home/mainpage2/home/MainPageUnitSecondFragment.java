/*
 * Hosts a toolbar whose title works as an invite-code picker, and fills the fl_main_unit container
 * with a native FutureMainPageFragment or a WebAppViewerFragment for the chosen code.
 * onViewCreated builds the picker helper, registers with EventBus and loads the cached codes
 * through a batch job bound to this fragment's lifecycle. The initial load shows the first active
 * code, or else the first code. Later picks arrive through inviteCodeListener, which skips a
 * repeated dwcode and swaps the child page. Title taps open the popup and flip the arrow, and
 * main-tab events are passed to the web page as a JS event.
 */
package com.elnoren.mobile.study.home.mainpage2.home;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import home.function.HomeFunctions;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.invitecode.InviteCode;
import com.elnoren.mobile.study.home.invitecode.InviteCodeData;
import com.elnoren.mobile.study.home.invitecode.InviteCodeManager;
import com.elnoren.mobile.study.home.mainpage2.weilaitong.FutureMainPageFragment;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import model.SelectedIndex;

import com.elnoren.android.util.DimensionUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

import task.JobFactory;
import task.TaskCallback;

@NBSInstrumented
public class MainPageUnitSecondFragment extends BaseFragment {

    private CToolbar toolbar;
    private InviteCodeHelperNew inviteCodeHelper;
    private WebAppViewerFragment webAppFragment;
    private FutureMainPageFragment futureMainPageFragment;
    /**
     * Last code chosen through the popup, used only to skip a repeated pick; the initial load in
     * loadCodesAsync never sets it.
     */
    private InviteCode activeInviteCode;
    private boolean hasInitialCode; // 首次初始化标志
    public NBSTraceUnit traceUnit;

    /**
     * If the popup is closed this passes true, which opens it; if open it passes false, which only
     * resets the arrow and right action and does not ask the helper to close the popup.
     */
    private final View.OnClickListener titleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            if (inviteCodeHelper != null) {
                updateTitleArrow(!inviteCodeHelper.isPopupShowing());
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    private final CToolbar.OnActionClickListener toolbarActionListener =
            (toolbar1, v) -> {
                // Only the left action is handled, and it acts as back; other toolbar actions are
                // ignored.
                if (v == toolbar1.getLeftAction()) {
                    getActivity().onBackPressed();
                }
            };

    private final InviteCodeHelperNew.WindowCallback inviteCodeListener = new InviteCodeHelperNew.WindowCallback() {
        @Override
        public void onDismissed() {
            // The popup closed by itself, so the arrow goes back down and the right action is
            // hidden again.
            updateTitleArrow(false);
        }

        @Override
        public void onCodeActivated(InviteCode code) {
            onCodeSelected(code);
        }

        @Override
        public void onCodeSelected(InviteCode code) {
            if ((code == null)) {
                return;
            }
            
            // 避免重复切换相同的 code
            if (activeInviteCode != null && Objects.equals(activeInviteCode.getDwcode(), code.getDwcode())) {
                return;
            }

            // Title and active code are set before branching, so even the "000000" pick updates
            // them before leaving.
            activeInviteCode = code;
            toolbar.setTitle(code.getDisplayname());

            // This dwcode leaves the page instead of showing content; fetchInviteCodeList drops
            // such entries from the loaded list.
            if ("000000".equals(code.getDwcode())) {
                getActivity().onBackPressed();
            } else if (HomeFunctions.isKnownInviteCode(code.getDwcode())) {
                showFutureMainPage(code);
            } else {
                showWebAppPage(code);
            }
        }
    };

    public MainPageUnitSecondFragment() {
    }

    public static MainPageUnitSecondFragment newInstance() {
        return new MainPageUnitSecondFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	NBSTraceEngine.startTracingInFragment(getClass().getName());
		super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
    	NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.study.home.mainpage2.home.MainPageUnitSecondFragment", container);
        View v = inflater.inflate(R.layout.fragment_main_page_unit_new, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.study.home.mainpage2.home.MainPageUnitSecondFragment");
		return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setOnActionClickListener(toolbarActionListener);

        // The callback must be set before the popup is first shown, or picks and dismissals would
        // go unreported.
        inviteCodeHelper = new InviteCodeHelperNew(getActivity());
        inviteCodeHelper.setCallback(inviteCodeListener);

        // Paired with unregister in onDestroyView, so each view creation registers once.
        EventBus.getDefault().register(this);
        initInviteCodes();
    }

    private void initInviteCodes() {
        // The right action stays hidden until the popup is opened from the title.
        updateRightAction(false);
        loadCodesAsync();
    }

    public void loadCodesAsync() {
        // The application context is captured, so the static fetch holds no reference to this
        // fragment.
        Context ctx = AppLifecycleManager.getInstance().getApplication();

        JobFactory.createBatchJob()
                .submit(() -> fetchInviteCodeList(ctx))
                .enqueueWithLifecycle(this, new TaskCallback<List<InviteCode>>() {
                    @Override
                    public void onComplete(List<InviteCode> list) {
                    	// A null or empty list leaves the container empty and the title unchanged.
                    	if (list != null && !list.isEmpty()) {
                    		// 选择活跃 code 或使用默认第一个
                            InviteCode active = pickActiveCode(list);
                            // fetchInviteCodeList already puts active codes first, so this usually
                            // equals list.get(0); the fallback covers a list with no active code,
                            // e.g. [A inactive, B inactive] shows A.
                            InviteCode target = (active != null) ? active : list.get(0);
                            
                            if (target != null) {
                            	hasInitialCode = true;
                                if (HomeFunctions.isKnownInviteCode(target.getDwcode())) 
                                    showFutureMainPage(target);
                                else 
                                    showWebAppPage(target);
                            }
                    	}
                    }

                    // Failures are ignored; the page simply stays empty.
                    @Override
                    public void onError(Throwable t) {
                    }
                });
    }

    /**
     * Copies the cached list, drops every "000000" entry and moves active codes to the front in
     * their original order, e.g. [X inactive, 000000, Y active, Z active] becomes [Y, Z, X].
     */
    private static List<InviteCode> fetchInviteCodeList(Context ctx) {
        InviteCodeData data = InviteCodeManager.getInstance().getCachedData(ctx);
        List<InviteCode> codes = new ArrayList<>();
        if (data != null && data.getList() != null) {
            codes.addAll(data.getList());
        }

        List<InviteCode> processed = new ArrayList<>();
        Iterator<InviteCode> it = codes.iterator();

        while (it.hasNext()) {
            InviteCode code = it.next();

            // Checked before the active flag, so a "000000" entry is dropped even when marked
            // active.
            if (Objects.equals(code.getDwcode(), "000000")) {
                it.remove();
                continue;
            }

            if (code.getIsActive() == 1) {
                processed.add(code);
                it.remove();
            }
        }

        processed.addAll(codes); // 非活跃code放到后面
        return processed;
    }

    /**
     * Returns the first non-null code whose isActive is 1, or null if none matches.
     */
    private InviteCode pickActiveCode(List<InviteCode> list) {
        for (InviteCode code : list) {
            if (code != null && code.getIsActive() == 1) {
                return code;
            }
        }
        return null; // 若没有活跃code，返回null
    }

    /**
     * 未来教育主页面
     */
    private void showFutureMainPage(InviteCode inviteCode) {
        // updateTitle also resets the arrow to point down and rebinds the title click listener.
        updateTitle(inviteCode);

        // A fresh instance is built on every call, even for the same dwcode; the old one is
        // removed first so only one future page stays attached.
        if (futureMainPageFragment != null && futureMainPageFragment.isAdded()) {
            getChildFragmentManager().beginTransaction()
                    .remove(futureMainPageFragment)
                    .commitAllowingStateLoss();

            futureMainPageFragment = null;
        }

        // The replace also removes whatever page is in the container, such as a web page; its
        // webAppFragment field is left set but no longer added.
        futureMainPageFragment = FutureMainPageFragment.newInstance(FutureMainPageFragment.Params.create(inviteCode.getDwcode()));
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fl_main_unit, futureMainPageFragment)
                .commitAllowingStateLoss();
    }

    /**
     * h5首页
     */
    private void showWebAppPage(InviteCode inviteCode) {
        updateTitle(inviteCode);

        if (webAppFragment != null && webAppFragment.isAdded()) {
            getChildFragmentManager().beginTransaction()
                    .remove(webAppFragment)
                    .commitAllowingStateLoss();

            webAppFragment = null;
        }

        // The page URL comes from the code's weburl, with pull enabled.
        WebViewerParams params = new WebViewerParams();
        params.setUrl(inviteCode.getWeburl());
        params.setUseClientTool(0);
        params.setCanPull(true);

        webAppFragment = WebAppViewerFragment.newInstance(params);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fl_main_unit, webAppFragment)
                .commitAllowingStateLoss();
    }

    private void updateTitle(InviteCode activeCode) {
        // A null code gives an empty title instead of failing.
        String title = activeCode != null ? activeCode.getDisplayname() : "";
        toolbar.setTitle(title);

        toolbar.getTitleView().setVisibility(View.VISIBLE);
        toolbar.getTitleView().setOnClickListener(titleClickListener);
        toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
    }

    /**
     * True opens the popup anchored on the toolbar, turns the arrow up and shows the right action;
     * false only restores the down arrow and hides the action.
     */
    private void updateTitleArrow(boolean showing) {
        if (showing) {
            if (inviteCodeHelper != null) {
            	inviteCodeHelper.show(toolbar);
            }

            toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_up, 0);
            updateRightAction(true);
        } else {
            toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
            updateRightAction(false);
        }
    }

    /**
     * Forwards the main tab index to the web page as JSON, e.g. index 2 is sent as {"index":2}.
     */
    @Subscribe
    public void onReceiveMainTabChangeEvent(SelectedIndex selectedIndex) {
        if (selectedIndex == null) {
            return;
        }

        // Sent only while both fragments are added; when the native page is shown the stale
        // webAppFragment is no longer added, so the event is dropped.
        if (isAdded() && webAppFragment != null && webAppFragment.isAdded()) {
            try {
                int index = selectedIndex.index;
                JSONObject json = new JSONObject();
                json.put("index", index);
                webAppFragment.sendJsEvent("CLIENT_MAIN_TAB_INDEX_CHANGED", json.toString());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Tracing hooks here and in the lifecycle methods below wrap each super call without changing
     * what it does.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
		super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.study.home.mainpage2.home.MainPageUnitSecondFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.study.home.mainpage2.home.MainPageUnitSecondFragment");
    }

    @Override
    public void onResume() {
    	NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.study.home.mainpage2.home.MainPageUnitSecondFragment");
		super.onResume();
    	NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.study.home.mainpage2.home.MainPageUnitSecondFragment");
    }

    @Override
    public void onPause() {
    	NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
		super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Unregistered with the view, so tab events stop reaching this fragment once its toolbar
        // and children are gone.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Passing false hides the action. Passing true changes its text and style and sets it back to
     * visible.
     */
    private void updateRightAction(boolean showing) {
        if (showing) {
            toolbar.getRightAction2().setVisibility(View.VISIBLE);
            // The label comes from a string resource and its size is set in dip units, so it
            // scales with density rather than with the user's font setting.
            toolbar.getRightAction2().setActionText(getString(R.string.string_home_toolbar_hide));
            toolbar.getRightAction2().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
            toolbar.getRightAction2().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            // The zero padding goes through dpToPx too, so the label has no gap for a drawable.
            toolbar.getRightAction2().setCompoundDrawablePadding((int) DimensionUtils.dpToPx(getContext(), 0f));
        } else {
            toolbar.getRightAction2().setVisibility(View.GONE);
        }
    }
}
