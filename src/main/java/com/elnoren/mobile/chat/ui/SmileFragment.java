/*
 * Provides an emoji panel: onCreateView builds a SmilesViewGroup in code, and onActivityCreated
 * fills it with the full list from SmileUtils.listPanelSmile plus a recent list restored from
 * shared preferences. A tap is passed to itemClickListener, taken from the host activity when it
 * implements ChatExpressionCallback or set through setItemClickListener. The tap is then recorded
 * in a recent history of at most seven codes, which is saved back as a JSON array. The recent list
 * is reloaded and the view re-bound whenever the fragment is shown again or a LayoutPostRunnable
 * event arrives on the default EventBus, which the fragment is registered with from onAttach until
 * onDetach.
 */
package com.elnoren.mobile.chat.ui;

import events.LayoutPostRunnable;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.json.JsonUtils;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.chat.widget.SmilesView;
import com.elnoren.mobile.chat.widget.SmilesViewGroup;
import com.elnoren.mobile.util.SharedPrefsUtils;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@NBSInstrumented
public class SmileFragment extends BaseFragment {

    /**
     * Holds a JSON array of smile codes, most recent first, written by recordRecentSmile and read
     * by loadRecentSmiles.
     */
    public static final String RECENT_SMILE_KEY = "key_recent_smile_data";
    /**
     * An argument value of 1 passes status 0 to setShowDelStatus; any other value, or a missing
     * argument, passes 2.
     */
    public static final String NO_DEL_KEY = "noDel";

    public int noDelMode;

    public ChatExpressionCallback itemClickListener;

    public List<SmileUtils.SmileData> allSmiles = new ArrayList<>();
    /**
     * recentSmiles is the list handed to the view, while recentSmileHistory is the one reordered
     * and saved. loadRecentSmiles fills both with the same entries, but recordRecentSmile changes
     * only the history, so the panel shows a new pick only after the next refreshSmiles.
     */
    public List<SmileUtils.SmileData> recentSmiles = new ArrayList<>();
    public List<SmileUtils.SmileData> recentSmileHistory = new ArrayList<>();

    public SmilesViewGroup smilesViewGroup;
    public NBSTraceUnit _nBSTraceUnit;

    public static SmileFragment newInstance(Bundle bundle) {
        SmileFragment fragment = new SmileFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public final void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            noDelMode = args.getInt(NO_DEL_KEY, 0);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            refreshSmiles();
        }
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.elnoren.mobile.chat.ui.SmileFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.mobile.chat.ui.SmileFragment");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Stays null when the host does not implement the callback and no listener is set; taps
        // are then neither forwarded nor recorded.
        if (getActivity() != null && getActivity() instanceof ChatExpressionCallback) {
            itemClickListener = (ChatExpressionCallback) getActivity();
        }
        // smilesViewGroup already exists here because onCreateView runs before onActivityCreated.
        setLayoutHeight();

        allSmiles.clear();
        // allSmiles must be filled before loadRecentSmiles, because saved codes are resolved only
        // by matching entries in it.
        allSmiles.addAll(SmileUtils.listPanelSmile);
        loadRecentSmiles();

        readArguments();
        setupSmilesView();
    }

    public final void setupSmilesView() {
        SmilesView.OnItemClickListener onItemClickListener = this::onSmileSelected;

        smilesViewGroup.setShowDelStatus(noDelMode == 1 ? 0 : 2);
        smilesViewGroup.getSmilesView().setRecentAndAllList(recentSmiles, allSmiles);
        smilesViewGroup.getSmilesView().setOnItemClickListener(onItemClickListener);
    }

    private void onSmileSelected(SmileUtils.SmileData smileData) {
        // Recording happens only after a successful hand-off, so a pick with no listener does not
        // change the history.
        if (itemClickListener != null) {
            itemClickListener.onSmileSelected(smileData);
            recordRecentSmile(smileData);
        }
    }

    public final void refreshSmiles() {
        loadRecentSmiles();
        setupSmilesView();
    }

    /**
     * An empty preference, an empty array or a failed parse returns early without clearing either
     * list, so earlier contents remain. Saved codes missing from allSmiles are dropped and the
     * saved order is kept; for example, saved ["a","x","b"] with no "x" in allSmiles gives [a, b].
     */
    public final void loadRecentSmiles() {
        String rencentCodes = SharedPrefsUtils.getString6(getContext(), RECENT_SMILE_KEY, "");
        if (StringUtils3.isEmpty(rencentCodes))
            return;

        ArrayList<String> codeList = JsonUtils.fromJsonType(rencentCodes, new TypeToken<ArrayList<String>>() {
        }.getType());
        if (codeList != null && !codeList.isEmpty()) {
            recentSmiles.clear();
            recentSmileHistory.clear();
            for (String code : codeList) {
                for (SmileUtils.SmileData smileData : allSmiles) {
                    if (StringUtils3.isEqual(code, smileData.code)) {
                        recentSmiles.add(smileData);
                        recentSmileHistory.add(smileData);
                        break;
                    }
                }
            }
        }
    }

    public final void recordRecentSmile(SmileUtils.SmileData smileData) {
        // The "[del]" entry is never recorded.
        if (StringUtils3.isEqual("[del]", smileData.code)) {
            return;
        }
        int position = -1;
        for (int i = 0; i < recentSmileHistory.size(); i++) {
            if (StringUtils3.isEqual(recentSmileHistory.get(i).code, smileData.code)) {
                position = i;
                break;
            }
        }
        // A new code goes to the front and the list is trimmed back to seven. For example, a pick
        // while seven are stored makes eight, so the last one is dropped before saving.
        if (position == -1) {
            recentSmileHistory.add(0, smileData);
            if (recentSmileHistory.size() > 7) {
                recentSmileHistory.remove(recentSmileHistory.size() - 1);
            }
            ArrayList<String> codeList = new ArrayList<>();
            for (SmileUtils.SmileData data : recentSmileHistory) {
                codeList.add(data.code);
            }
            SharedPrefsUtils.putString2(getContext(), RECENT_SMILE_KEY, JsonUtils.toJson(codeList));
        } else {
            // A code that is already first leaves the order unchanged, so nothing is written.
            // Otherwise it is moved to the front and the whole list is saved again.
            if (position != 0) {
                SmileUtils.SmileData data = recentSmileHistory.remove(position);
                recentSmileHistory.add(0, data);
                ArrayList<String> codeList = new ArrayList<>();
                for (SmileUtils.SmileData tmpData : recentSmileHistory) {
                    codeList.add(tmpData.code);
                }
                SharedPrefsUtils.putString2(getContext(), RECENT_SMILE_KEY, JsonUtils.toJson(codeList));
            }
        }
    }

    public void setItemClickListener(ChatExpressionCallback listener) {
        this.itemClickListener = listener;
    }

    public void setLayoutHeight() {
        ViewGroup.LayoutParams layoutParams = smilesViewGroup.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Mutates the existing params object in place: the panel fills the width and is 216 dp
        // tall.
        layoutParams.height = (int) DimensionUtils.dpToPx(getContext(), 216);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Pairs with the unregister in onDetach, so events reach onRefreshRecentSmile only while
        // the fragment is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onRefreshRecentSmile(LayoutPostRunnable event) {
        refreshSmiles();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.elnoren.mobile.chat.ui.SmileFragment", container);
        smilesViewGroup = new SmilesViewGroup(getContext());
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.chat.ui.SmileFragment");
        return smilesViewGroup;
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.elnoren.mobile.chat.ui.SmileFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.elnoren.mobile.chat.ui.SmileFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        NBSFragmentSession.setUserVisibleHint(visible, this.getClass().getName());
        super.setUserVisibleHint(visible);
    }
}
