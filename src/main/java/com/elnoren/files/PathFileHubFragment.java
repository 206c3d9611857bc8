/*
 * Hosts the path-based file browser and keeps a text label showing the directory of the child
 * fragment that is in front. Each change of child goes through getDirectoryUri, which reads the
 * directory Uri from a PathFileFragment's "params" argument, and then through showPath, which
 * renders it. The change can come from onFragmentSwitched, or from onBackPressed after the parent
 * pops its back stack. onViewCreated binds the label before it shows the starting listing. The
 * other lifecycle overrides wrap the superclass calls with tracing and session hooks keyed by the
 * class name.
 */
package com.elnoren.files;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.io.File;

@NBSInstrumented
public class PathFileHubFragment extends FilesHubFragment {
    /**
     * Bound in onViewCreated, and showPath writes to it, so no path can be shown before the view
     * exists.
     */
    public TextView pathView;
    public NBSTraceUnit traceUnit;

    public static PathFileHubFragment newInstance() {
        return new PathFileHubFragment();
    }

    @Override
    public void onFragmentSwitched(Fragment fragment, boolean fromUser, boolean switched) {
        super.onFragmentSwitched(fragment, fromUser, switched);
        // Runs after the parent has handled the switch, so the label follows the fragment that has
        // just become current.
        showPath(getDirectoryUri(fragment));
    }

    /**
     * Returns null for anything that is not a PathFileFragment, including null. It also returns
     * null when the arguments or their "params" entry are missing. showPath turns that null into
     * "/".
     */
    public final Uri getDirectoryUri(Fragment fragment) {
        PathFileFragment.Params params = null;
        if (fragment instanceof PathFileFragment) {
            Bundle arguments = fragment.getArguments();
            if (arguments != null) {
                params = arguments.getParcelable("params");
            }
        }
        Uri uri = null;
        if (params != null) {
            uri = params.directoryUri;
        }
        return uri;
    }

    public void showPath(Uri uri) {
        String path;
        // Only Uris accepted by UriFile.isFileUri are turned into a readable filesystem path; any
        // other Uri, and null, fall back to "/".
        if (uri != null && UriFile.isFileUri(uri)) {
            path = FilePathBuilder.getReadablePath(new File(uri.getPath()));
        } else {
            path = "/";
        }
        pathView.setText(path);
    }

    @Override
    public boolean onBackPressed() {
        boolean onBackPressed = super.onBackPressed();
        if (onBackPressed) {
            // show the path of the fragment now on top of the back stack
            FragmentManager fragmentManager = getChildFragmentManager();
            // Assumes each back stack entry is named with the tag of the fragment it added, so the
            // name can find that fragment. If findFragmentByTag returns null, the instanceof check
            // fails and the label shows "/".
            FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1);
            Fragment fragment = fragmentManager.findFragmentByTag(entry.getName());
            showPath(getDirectoryUri(fragment));
        }
        return onBackPressed;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.files.PathFileHubFragment", container);
        View view = inflater.inflate(R.layout.cx_files_fragment_path_file_hub, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.files.PathFileHubFragment");
        return view;
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.files.PathFileHubFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.files.PathFileHubFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.files.PathFileHubFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.files.PathFileHubFragment");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pathView = view.findViewById(R.id.tv_path);
        // Builds the starting listing from params created with a null argument and reports it as
        // switched, so the label is filled as soon as the view exists.
        PathFileFragment fragment = PathFileFragment.newInstance(PathFileFragment.Params.create(null));
        onFragmentSwitched(fragment, false, true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
