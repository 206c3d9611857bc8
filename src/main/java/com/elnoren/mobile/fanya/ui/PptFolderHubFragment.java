/*
 * Hosts the stack of PptFolderFragment levels: on view creation it forwards its own arguments to
 * the first level, and deeper levels are added by that fragment. It also keeps a list of folders
 * and a set of ChangeListener callbacks. Every add or remove call notifies each listener, even
 * when the list did not change, and onDestroy drops all listeners.
 */
package com.elnoren.mobile.fanya.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
public class PptFolderHubFragment extends HubFragment {

    public List<ClassPPT> folders = new ArrayList<>();
    /**
     * A HashSet, so registering the same listener twice has no extra effect.
     */
    public Set<ChangeListener> listeners = new HashSet<>();

    public PptFolderFragment fragment;

    public NBSTraceUnit traceUnit;


    public static PptFolderHubFragment newInstance(Bundle bundle) {
        PptFolderHubFragment fragment = new PptFolderHubFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Relies on ClassPPT equality through contains, while addFolders matches by aid instead.
     */
    public void addFolder(ClassPPT folder) {
        if (!folders.contains(folder)) {
            folders.add(folder);
        }
        notifyListeners();
    }

    /**
     * Incoming folders are filtered in place, so the caller's list loses its duplicates and must
     * support removal.
     */
    public void addFolders(List<ClassPPT> folderList) {
        folderList = filterDuplicates(folderList);
        folders.addAll(folderList);
        notifyListeners();
    }

    /**
     * Removes entries from the given list whose aid already appears in folders. Example: folders
     * with aids [1, 2] and incoming [2, 3] leave incoming as [3].
     */
    public final List<ClassPPT> filterDuplicates(List<ClassPPT> originalList) {
        Iterator<ClassPPT> iterator = originalList.iterator();
        while (iterator.hasNext()) {
            ClassPPT newFile = iterator.next();
            for (ClassPPT f : folders) {
                if (f.getAid() == newFile.getAid()) {
                    iterator.remove();
                }
            }
        }
        return originalList;
    }

    /**
     * Returns the live list, so callers' changes bypass notifyListeners.
     */
    public List<ClassPPT> getFolders() {
        return folders;
    }

    public final void notifyListeners() {
        for (ChangeListener listener : listeners) {
            listener.onChanged();
        }

    }

    public void removeFolder(ClassPPT folder) {
        folders.remove(folder);
        notifyListeners();
    }

    public void addListener(ChangeListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ChangeListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser,getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.fanya.ui.PptFolderHubFragment", container);
        // super builds the container view before the first folder level is added to it.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        fragment = PptFolderFragment.newInstance(getArguments());
        addFragmentWithAnimation(fragment, false, true);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.fanya.ui.PptFolderHubFragment");
        return view;
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.fanya.ui.PptFolderHubFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.fanya.ui.PptFolderHubFragment");
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.fanya.ui.PptFolderHubFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.fanya.ui.PptFolderHubFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        listeners.clear();
        super.onDestroy();
    }

    public interface ChangeListener {
        void onChanged();
    }
}
