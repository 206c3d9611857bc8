/*
 * Keeps the list of picked ClassPPT entries for a hub screen and notifies registered
 * ChangeListeners after each change. onCreateView adds, as the first page, a ClassPPTFragment
 * built from the same arguments. Entries arrive through addItem, addItems and removeItem, and each
 * of these ends with notifyListeners whether or not the list changed. getSelectedPpts hands out
 * the live list, which ClassPPTActivity copies when it returns a result.
 */
package com.elnoren.mobile.fanya.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.elnoren.android.app.HubFragment;
import com.elnoren.mobile.fanya.ClassPPT;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

@NBSInstrumented
public class ClassPptHubFragment extends HubFragment {

    public ClassPPTFragment listFragment;
    public NBSTraceUnit traceUnit;
    public List<ClassPPT> selectedPpts = new ArrayList<>();
    /**
     * A HashSet, so registering the same listener twice still gives one callback per change.
     */
    public Set<ChangeListener> listeners = new HashSet<>();


    public static ClassPptHubFragment newInstance(Bundle args) {
        ClassPptHubFragment fragment = new ClassPptHubFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(),"com.elnoren.mobile.fanya.ui.ClassPptHubFragment", container);
        View view = super.onCreateView(inflater, container, savedInstanceState);
        Bundle args = this.getArguments();
        listFragment = ClassPPTFragment.newInstance(args);
        // A new list fragment is created each time this view is built, from the hub's own
        // arguments.
        addFragmentWithAnimation(listFragment, false, true);
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(),"com.elnoren.mobile.fanya.ui.ClassPptHubFragment");
        return view;
    }

    public void addItem(ClassPPT ppt) {
        // Duplicates are detected with equals here, while addItems matches by aid.
        if (!selectedPpts.contains(ppt)) {
            selectedPpts.add(ppt);
        }
        notifyListeners();
    }

    public void addItems(List<ClassPPT> ppts) {
        // Example: selected holds aids 1 and 2 and ppts holds aids 2 and 5. filterNew drops the 2,
        // so only 5 is appended. Entries repeated within ppts itself are not filtered against each
        // other.
        List<ClassPPT> list = filterNew(ppts);
        selectedPpts.addAll(list);
        notifyListeners();
    }

    public final List<ClassPPT> filterNew(List<ClassPPT> ppts) {
        // Removes matches from the caller's list in place and returns that same list, so ppts must
        // be modifiable and the caller sees it shrink.
        Iterator<ClassPPT> iterator = ppts.iterator();
        while (iterator.hasNext()) {
            ClassPPT ppt = iterator.next();
            for (ClassPPT existed : selectedPpts) {
                // The inner loop stops after a remove, so each item is removed at most once.
                if (existed.getAid() == ppt.getAid()) {
                    iterator.remove();
                    break;
                }
            }
        }
        return ppts;
    }

    public void addListener(ChangeListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ChangeListener listener) {
        listeners.remove(listener);
    }

    public List<ClassPPT> getSelectedPpts() {
        return selectedPpts;
    }

    public final void notifyListeners() {
        // Listeners must not add or remove listeners inside onChanged, because changing the set
        // during this loop throws ConcurrentModificationException.
        for (ChangeListener listener : listeners) {
            listener.onChanged();
        }
    }

    @Override
    public void onDestroy() {
        // With the set emptied, selection changes after destruction call back no one.
        listeners.clear();
        super.onDestroy();
    }

    public void removeItem(ClassPPT ppt) {
        // Removal uses equals, and listeners are notified even when the entry was not in the list.
        selectedPpts.remove(ppt);
        notifyListeners();
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.elnoren.mobile.fanya.ui.ClassPptHubFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.elnoren.mobile.fanya.ui.ClassPptHubFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.elnoren.mobile.fanya.ui.ClassPptHubFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.mobile.fanya.ui.ClassPptHubFragment");
    }

    public interface ChangeListener {
        void onChanged();
    }

}
