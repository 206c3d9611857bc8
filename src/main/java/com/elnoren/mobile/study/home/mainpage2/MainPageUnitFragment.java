/*
 * Picks a home unit page from cached invite codes. lazyLoad submits loadInviteCodes as a job tied
 * to this fragment's lifecycle. The callback takes the active code, or else the first one, and
 * puts either a FutureMainPageFragment or a WebAppViewerFragment into fl_main_unit, depending on
 * HomeFunctions.isKnownInviteCode. While the fragment is registered on EventBus, from
 * onViewCreated to onDestroyView, main-tab index changes are passed to the web page as a JS event.
 */
package com.elnoren.mobile.study.home.mainpage2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import home.function.HomeFunctions;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.invitecode.InviteCode;
import com.elnoren.mobile.study.home.invitecode.InviteCodeData;
import com.elnoren.mobile.study.home.invitecode.InviteCodeManager;
import com.elnoren.mobile.study.home.mainpage.ui.MainPageBaseFragment;
import com.elnoren.mobile.study.home.mainpage2.weilaitong.FutureMainPageFragment;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

import task.JobFactory;
import task.TaskCallback;

import model.SelectedIndex;

@NBSInstrumented
public class MainPageUnitFragment extends MainPageBaseFragment {

    /**
     * Set to true once a code has been chosen and a child page shown; nothing in this class sets
     * it back to false.
     */
    public boolean codeApplied;
    public WebAppViewerFragment webAppFragment;
    public FutureMainPageFragment futureFragment;
    public NBSTraceUnit traceUnit;

    public static MainPageUnitFragment newInstance() {
        return new MainPageUnitFragment();
    }

    @Override
    public void lazyLoad() {

        // The job receives the application context rather than the fragment.
        Context app = AppLifecycleManager.getInstance().getApplication();

        JobFactory.createBatchJob().submit(
                () -> MainPageUnitFragment.loadInviteCodes(app)
        ).enqueueWithLifecycle(this, new TaskCallback<List<InviteCode>>() {
            @Override
            public void onComplete(List<InviteCode> codes) {
                // A missing or empty list leaves the container empty and codeApplied false.
                if (codes == null || codes.isEmpty()) return;
                // loadInviteCodes already puts active codes first, so when any code is active this
                // is the first element; when none is active the fallback is the first code in
                // cache order.
                InviteCode code = findActiveCode(codes);
                if (code == null) {
                    code = codes.get(0);
                }
                if (code != null) {
                    codeApplied = true;

                    // Known codes get the native page; any other code opens its weburl in the web
                    // page.
                    if (HomeFunctions.isKnownInviteCode(code.getDwcode())) {
                        showFutureFragment(code);
                    } else {
                        showWebFragment(code);
                    }
                }
            }

            @Override
            public void onError(Throwable err) {
            }
        });
    }

    /**
     * Reorders the cached codes so that active codes come first and inactive ones follow, each
     * group in cache order, with "000000" codes removed. For example, [X inactive, "000000", Y
     * active, Z inactive] becomes [Y, X, Z]. The method is static and takes only a Context, so it
     * can run inside the job.
     */
    public static List<InviteCode> loadInviteCodes(Context app) {

        List<InviteCode> codes = new ArrayList<>();

        InviteCodeData data = InviteCodeManager.getInstance().getCachedData(app);

        if (data != null && data.getList() != null) {
            codes.addAll(data.getList());
        }

        List<InviteCode> activeCodes = new ArrayList<>();

        for (Iterator<InviteCode> iterator = codes.iterator(); iterator.hasNext();) {
            InviteCode code = iterator.next();
            // Objects.equals tolerates a null dwcode; such a code is not removed by this check.
            if (Objects.equals(code.getDwcode(), "000000")) {
                iterator.remove();
            } else if (code.getIsActive() == 1) {
                activeCodes.add(code);
                // Removing through the iterator lets elements move between lists during the loop
                // without a ConcurrentModificationException.
                iterator.remove();
            }
        }

        activeCodes.addAll(codes);
        return activeCodes;
    }

    /**
     * Returns the first non-null code whose isActive is 1, or null when there is none.
     */
    public final InviteCode findActiveCode(List<InviteCode> codes) {
        for (InviteCode code
                : codes) {
            if (code != null && code.getIsActive() == 1) {
                return code;
            }
        }
        return null;
    }

    /**
     * The previous web page is removed first, then the new one replaces whatever fills
     * fl_main_unit. commitAllowingStateLoss lets the switch run even when the callback arrives
     * after the state has been saved.
     */
    public final void showWebFragment(InviteCode code) {
        if (webAppFragment != null && webAppFragment.isAdded()) {
            getChildFragmentManager().beginTransaction().remove(webAppFragment).commitAllowingStateLoss();
            webAppFragment = null;
        }

        WebViewerParams wp = new WebViewerParams();
        wp.setUrl(code.getWeburl());
        wp.setUseClientTool(0);
        wp.setCanPull(true);

        webAppFragment = WebAppViewerFragment.newInstance(wp);
        getChildFragmentManager().beginTransaction().replace(R.id.fl_main_unit, webAppFragment).commitAllowingStateLoss();
    }

    /**
     * Same removal-then-replace pattern as showWebFragment, with the code's dwcode passed in
     * through Params.create.
     */
    public final void showFutureFragment(InviteCode code) {
        if (futureFragment != null && futureFragment.isAdded()) {
            getChildFragmentManager().beginTransaction().remove(futureFragment).commitAllowingStateLoss();
            futureFragment = null;
        }

        futureFragment = FutureMainPageFragment.newInstance(FutureMainPageFragment.Params.create(code.getDwcode()));
        getChildFragmentManager().beginTransaction().replace(R.id.fl_main_unit, futureFragment).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageUnitFragment", container);
        View rootView = inflater.inflate(R.layout.fragment_main_page_unit, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageUnitFragment");
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Matches the registration in onViewCreated; there, the isRegistered check avoids the
        // exception EventBus throws when a subscriber is registered twice.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this);
        super.onPause();
    }

    @Subscribe
    public void onReceiveMainTabChangeEvent(SelectedIndex event) {
        // The event is sent only while this fragment is attached and visible and the web page is
        // attached; the native page receives nothing.
        if (event == null) return;
        if (!isAdded()) return;
        if (!isFragmentVisible()) return;
        if (webAppFragment == null || !webAppFragment.isAdded()) return;

        try {
            int index = event.index;
            JSONObject jsonObject = new JSONObject();

            // The payload is a JSON object with the index, so index 2 is sent as {"index":2} under
            // CLIENT_MAIN_TAB_INDEX_CHANGED.
            jsonObject.put("index", index);
            webAppFragment.sendJsEvent("CLIENT_MAIN_TAB_INDEX_CHANGED", jsonObject.toString());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageUnitFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageUnitFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageUnitFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageUnitFragment");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
