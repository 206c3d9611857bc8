/*
 * Keeps the list of files the user has picked in a cloud file picker and hosts a CloudFragment
 * that does the browsing. The list is seeded once from the "selectList" argument in onCreateView.
 * After that it changes only through addFile, addFiles and removeFile, and each of these ends by
 * calling notifyListeners so registered ChangeListeners can re-read getFiles. search is forwarded
 * to the hosted CloudFragment, so it needs onCreateView to have run first. Listeners are dropped
 * in onDestroy.
 */
package com.elnoren.mobile.dalnetia.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.android.app.HubFragment;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 文件列表的 Root Fragment（从 selectList 接收已选文件）
 */
@NBSInstrumented
public class CloudListHubFragment extends HubFragment {

    public interface ChangeListener {
        void onChanged();
    }

    /**
     * Shared mutable list that getFiles returns directly, so callers see every later add or remove
     * without copying.
     */
    public List<DalneTiaFile1> files = new ArrayList<>();
    /**
     * Because this is a HashSet, registering the same listener twice still gives one onChanged
     * call, and the order of calls is not defined.
     */
    public Set<ChangeListener> listeners = new HashSet<>();
    public CloudFragment cloudFragment;
    public NBSTraceUnit _nbs_trace;

    public static CloudListHubFragment newInstance(Bundle args) {
        CloudListHubFragment fragment = new CloudListHubFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * cloudFragment is only assigned in onCreateView, so calling this before the view exists
     * throws a NullPointerException.
     */
    public void search(String keyword) {
        cloudFragment.search(keyword);
    }

    public void addFile(DalneTiaFile1 file) {
        // Here duplicates are detected with equals, unlike addFiles which compares resid;
        // listeners are notified even when the file was already present and nothing changed.
        if (!files.contains(file)) files.add(file);
        notifyListeners();
    }

    public void addFiles(List<DalneTiaFile1> newFiles) {
        // Drops incoming files whose resid is already in the list. Duplicates within newFiles itself
        // are kept, so two new files with the same resid are both added.
        List<DalneTiaFile1> nonDuplicates = filterDuplicates(newFiles);
        files.addAll(nonDuplicates);
        notifyListeners();
    }

    public void addListener(ChangeListener listener) {
        listeners.add(listener);
    }

    /**
     * 从传入列表中移除 resid 已在列表中出现的文件。
     */
    public final List<DalneTiaFile1> filterDuplicates(List<DalneTiaFile1> newFiles) {
        // Removes entries in place from the caller's list and returns that same list, so the
        // argument must be mutable and owned by the caller. Example: if files holds resids {a, b}
        // and newFiles is {b, c}, the b entry is removed and {c} is returned. Each new file is
        // compared against every existing file.
        Iterator<DalneTiaFile1> iterator = newFiles.iterator();
        while (iterator.hasNext()) {
            DalneTiaFile1 newFile = iterator.next();
            for (DalneTiaFile1 file : files) {
                if (StringUtils3.isEqual(file.getResid(), newFile.getResid())) {
                    iterator.remove();
                    break;
                }
            }
        }
        return newFiles;
    }

    public List<DalneTiaFile1> getFiles() {
        return files;
    }

    /**
     * A listener must not add or remove listeners from inside onChanged, because changing the
     * HashSet during this for-each loop throws ConcurrentModificationException.
     */
    public final void notifyListeners() {
        for (ChangeListener listener : listeners) {
            listener.onChanged();
        }
    }

    public void removeFile(DalneTiaFile1 file) {
        // Removal uses equals; listeners are notified even if the file was not in the list.
        files.remove(file);
        notifyListeners();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The trace starts before super.onCreate so that the base class's setup is inside the
        // traced span.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.dalnetia.ui.CloudListHubFragment", container);
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // 先把传入的已选文件加入列表
        if (cloudFragment == null && getArguments() != null) {
            ArrayList<DalneTiaFile1> dalneTiaFiles = getArguments().getParcelableArrayList("selectList");
            if (dalneTiaFiles != null) {
                // A copy is passed because filterDuplicates removes entries in place, and the list
                // taken from the arguments bundle must stay untouched.
                addFiles(new ArrayList<>(dalneTiaFiles));
            }
        }
        // A fresh CloudFragment is built from the same arguments each time the view is created,
        // and search is then sent to this newest instance.
        cloudFragment = CloudFragment.newInstance(getArguments());
        addFragmentWithAnimation(cloudFragment, false, true);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.dalnetia.ui.CloudListHubFragment");
        return view;
    }

    @Override
    public void onDestroy() {
        // Clearing the set before super.onDestroy means no listener keeps receiving callbacks
        // from, or stays referenced by, a destroyed fragment.
        listeners.clear();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.dalnetia.ui.CloudListHubFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.dalnetia.ui.CloudListHubFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.dalnetia.ui.CloudListHubFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.dalnetia.ui.CloudListHubFragment");
    }

    public void removeListener(ChangeListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
