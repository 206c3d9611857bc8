package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.elnoren.mobile.R;
import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;
import com.gartetor.util.ImageLoader2;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import image.DisplayImageOptions2;

@NBSInstrumented
public class AlbumGalleryItemDetailFragment extends Fragment {

    /**
     * Set in onCreateView from getActivity() and used by loadImage as the loading context, so
     * loadImage must not run before onCreateView.
     */
    public Activity activity;
    public PhotoView photoView;
    public ProgressBar loadingBar;
    public DisplayImageOptions2 loader;
    /**
     * Filled in onCreate from the "url" argument; it stays null when the fragment has no
     * arguments.
     */
    public String imageUrl;
    /**
     * Optional; both tap callbacks check it for null, so taps are dropped while no listener is
     * set.
     */
    public PhotoActionListener listener;
    public NBSTraceUnit _nbs_trace;

    /**
     * Stores the URL under "url", the same key onCreate reads, so the URL travels with the
     * fragment's arguments rather than a field set from outside.
     */
    public static AlbumGalleryItemDetailFragment newInstance(String imageUrl) {
        AlbumGalleryItemDetailFragment f = new AlbumGalleryItemDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", imageUrl);
        f.setArguments(bundle);
        return f;
    }

    public void loadImage(final String url) {
        if (url.startsWith("file://")) {
            Glide.with(activity).load(url).into(photoView);
        } else {
            ImageLoader2.loadImage(activity, url, photoView, R.drawable.bg_img_default);
        }
    }

    public void setListener(PhotoActionListener listener) {
        this.listener = listener;
    }

    public interface PhotoActionListener {
        void onViewTap();

        void onPhotoTap();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so activity and photoView are already set when loadImage uses
        // them.
        loadImage(imageUrl);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
        // Reads the key that newInstance wrote; a fragment created without arguments gets a null
        // URL here.
        imageUrl = getArguments() != null ? getArguments().getString("url") : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.elnoren.mobile.group.ui.AlbumGalleryItemDetailFragment", container);
        View rootView = inflater.inflate(R.layout.preview_photo_item, container, false);
        activity = getActivity();
        photoView = (PhotoView) rootView.findViewById(R.id.mPhotoView);
        loadingBar = (ProgressBar) rootView.findViewById(R.id.pbLoading);
        // The photo-tap listener reports taps on the image itself, and the view-tap listener below
        // reports taps on the view; each one forwards only the event, not the tap coordinates.
        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

            @Override
            public void onPhotoTap(View playipPhotoView, float x, float y) {
                if (listener != null) {
                    listener.onPhotoTap();
                }
            }
        });
        photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

            @Override
            public void onViewTap(View playipPhotoView, float x, float y) {
                if (listener != null) {
                    listener.onViewTap();
                }
            }
        });
        // Closes the tracing span opened at the start of this method, just before the view is
        // returned.
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.group.ui.AlbumGalleryItemDetailFragment");
        return rootView;
    }

    @Override
    public void onPause() {
        // Each lifecycle override reports to the tracing session under the class name; onResume
        // and onStart place their hooks on both sides of the super call.
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.elnoren.mobile.group.ui.AlbumGalleryItemDetailFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.mobile.group.ui.AlbumGalleryItemDetailFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.elnoren.mobile.group.ui.AlbumGalleryItemDetailFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.elnoren.mobile.group.ui.AlbumGalleryItemDetailFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
