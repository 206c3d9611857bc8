/*
 * Provides the default page for a video item in the preview, which only inflates a fixed layout
 * and shows no media of its own. newInstance takes no arguments, so every instance is the same and
 * nothing about the album reaches it. The lifecycle overrides wrap their super calls with tracing
 * and otherwise leave behaviour to AlbumLazyFragment.
 */
package com.elnoren.gallery.album;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnoren.gallery.R;
import com.elnoren.gallery.album.widget.AlbumLazyFragment;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class DefaultAlbumPreviewVideoFragment extends AlbumLazyFragment {

    public NBSTraceUnit traceUnit;

    /**
     * Sets no arguments, so nothing specific to an album is carried into the fragment.
     */
    public static DefaultAlbumPreviewVideoFragment newInstance() {
        return new DefaultAlbumPreviewVideoFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
    }


    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.elnoren.gallery.album.DefaultAlbumPreviewVideoFragment", container);
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container.
        View v = inflater.inflate(R.layout.cx_gallery_fragment_album_preview_video_default, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.gallery.album.DefaultAlbumPreviewVideoFragment");
        return v;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this);
        super.onPause();
    }


    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.elnoren.gallery.album.DefaultAlbumPreviewVideoFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.gallery.album.DefaultAlbumPreviewVideoFragment");
    }


    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.elnoren.gallery.album.DefaultAlbumPreviewVideoFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.elnoren.gallery.album.DefaultAlbumPreviewVideoFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The visibility change is reported to tracing before the superclass handles it.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
