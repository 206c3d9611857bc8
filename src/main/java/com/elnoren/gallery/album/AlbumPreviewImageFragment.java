/*
 * Shows one album image in a zoomable PhotoView, loaded with Glide from an Album passed in the
 * fragment arguments as a Params parcel. Once the view is created it registers itself for taps and
 * starts the load. A tap is passed to the host activity's onDone when the host implements
 * DoneListener, and AlbumPreviewActivity uses it to show or hide its bars. The lifecycle overrides
 * wrap their super calls with tracing.
 */
package com.elnoren.gallery.album;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.gallery.R;
import com.elnoren.gallery.album.bean.Album;
import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import callback.DoneListener;

@NBSInstrumented
public class AlbumPreviewImageFragment extends BaseFragment implements PhotoViewAttacher.OnViewTapListener, PhotoViewAttacher.OnPhotoTapListener {
    /**
     * Argument key under which newInstance stores the Params and loadImage reads them back.
     */
    public static final String PARAMS_KEY = "params";

    /**
     * Set in onViewCreated; loadImage draws into it, so it must not run before then.
     */
    public PhotoView photoView;

    public NBSTraceUnit traceUnit;

    /**
     * Passes the Params through the arguments Bundle rather than a constructor, so the framework
     * can rebuild the fragment with its arguments.
     */
    public static AlbumPreviewImageFragment newInstance(Params params) {
        AlbumPreviewImageFragment fragment = new AlbumPreviewImageFragment();
        Bundle args = new Bundle();
        args.putParcelable(PARAMS_KEY, params);
        fragment.setArguments(args);
        return fragment;
    }

    public final void loadImage() {
        Params params = null;
        if (getArguments() != null) {
            params = getArguments().getParcelable(PARAMS_KEY);
        }
        // With no arguments, no Params or no album, the view keeps whatever it shows and nothing
        // is loaded.
        if (params == null || params.album == null) return;
        Glide.with(this)
                .asBitmap()
                .load(params.album.getUri())
                .apply(new RequestOptions().placeholder(R.drawable.cx_gallery_ic_album_default_image).dontAnimate())
                .into(photoView);
    }

    @Override
    public void onViewTap(View view, float x, float y) {
        // Both tap callbacks do the same thing, so a tap reported by either listener reaches the
        // host; a host that is not a DoneListener ignores taps.
        if (getActivity() instanceof DoneListener) {
            ((DoneListener) getActivity()).onDone();
        }
    }

    @Override
    public void onPhotoTap(View view, float x, float y) {
        if (getActivity() instanceof DoneListener) {
            ((DoneListener) getActivity()).onDone();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
    }


    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.elnoren.gallery.album.AlbumPreviewImageFragment", container);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.cx_gallery_fragment_album_preview_image, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.gallery.album.AlbumPreviewImageFragment");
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
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.elnoren.gallery.album.AlbumPreviewImageFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.gallery.album.AlbumPreviewImageFragment");
    }


    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.elnoren.gallery.album.AlbumPreviewImageFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.elnoren.gallery.album.AlbumPreviewImageFragment");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        photoView = view.findViewById(R.id.iv_preview);
        // Listeners are registered and the image is requested only after the PhotoView is found,
        // because loadImage targets it.
        photoView.setOnViewTapListener(this);
        photoView.setOnPhotoTapListener(this);
        loadImage();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Parcelable wrapper holding the album one page displays.
     */
    public static class Params implements Parcelable {

        public Album album;

        /**
         * The private constructor leaves create as the only way to build an instance by hand.
         */
        private Params() {
        }

        public static Params create(Album album) {
            Params params = new Params();
            params.album = album;
            return params;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes only the album; the Parcel constructor must read fields in the same order.
            dest.writeParcelable(this.album, flags);
        }

        public Params(Parcel in) {
            // Album's class loader is passed so the Parcelable album can be rebuilt.
            this.album = in.readParcelable(Album.class.getClassLoader());
        }

        /**
         * Parcelable needs this CREATOR to rebuild Params from a Parcel, for example when the
         * arguments Bundle is restored.
         */
        public static final Creator<Params> CREATOR = new Creator<Params>() {
            @Override
            public Params createFromParcel(Parcel source) {
                return new Params(source);
            }

            @Override
            public Params[] newArray(int size) {
                return new Params[size];
            }
        };
    }
}
