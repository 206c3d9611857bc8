/*
 * Shows one gallery video in a player and loads it only when the lazy-loading base class asks for
 * it. newInstance stores a Params holding the video Uri in the arguments. onViewCreated finds the
 * player, and readParams restores Params and shows a thumbnail from the same Uri. onLazyLoad then
 * configures the player and sets the Uri as its source, onVisibleStateChanged pauses playback when
 * the page is hidden, and onDestroyView releases the player. The other lifecycle overrides report
 * fragment sessions to the NBS instrumentation around the superclass calls.
 */
package com.elnoren.mobile.components.gallery;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.elnoren.gallery.album.widget.AlbumLazyFragment;
import com.elnoren.mobile.R;
import com.elnoren.videoplayer.player.StandardVideoPlayer;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import player.config.PlayerOptionsBuilder;

@NBSInstrumented
public class AlbumPreviewVideoFragment extends AlbumLazyFragment{
    public static final String PARAMS_KEY = "params";
    /**
     * onViewCreated assigns this. onVisibleStateChanged and onDestroyView use it without a null
     * check, so they rely on the view having been created.
     */
    public StandardVideoPlayer player;

    /**
     * readParams fills this from the arguments. It stays null when the fragment was not built with
     * newInstance, and then onLazyLoad does nothing.
     */
    public Params params;
    public NBSTraceUnit traceUnit;

    /**
     * Passing Params through the arguments Bundle lets the system recreate the fragment with the
     * same Uri.
     */
    public static AlbumPreviewVideoFragment newInstance(Params params) {
        AlbumPreviewVideoFragment fragment = new AlbumPreviewVideoFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(PARAMS_KEY, params);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onLazyLoad() {
        if (params != null) {
            // The builder options are applied to the player before setUp, so they are in place for
            // this source.
            new PlayerOptionsBuilder().withTouchWigetEnable(false).withRotateViewAuto(false).withLockLand(true)
                    .withShowFullAnimation(false).withNeedLoadFull(false).applyStandard(player);
            // Sets the Uri's string form as the player's source.
            player.setUp(params.uri.toString(), false, "");
        }
    }

    @Override
    public void onVisibleStateChanged(boolean visible) {
        if (!visible) {
            player.onPauseVideo();
        }
    }

    public final void readParams() {
        // Without arguments, params stays null and no thumbnail is shown.
        if (getArguments() == null) return;
        params = getArguments().getParcelable(PARAMS_KEY);
        if (params != null && params.uri != null) {
            showThumbnail(params.uri);
        }
    }

    public final void showThumbnail(Uri uri) {
        // The thumbnail is wrapped in a RelativeLayout so the image keeps its own size and sits
        // centered in the player's thumbnail area.
        ViewGroup viewGroup = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        ImageView img = new ImageView(getContext());
        // Glide loads a bitmap from the Uri in the background and ties the request to this
        // fragment's lifecycle.
        Glide.with(this).asBitmap().load(uri).into(img);
        viewGroup.addView(img, layoutParams);
        player.setThumbImageView(viewGroup);
        // The thumbnail layer is made visible so the image shows before playback starts.
        player.getThumbImageViewLayout().setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.elnoren.mobile.components.gallery.AlbumPreviewVideoFragment", container);
        View view = inflater.inflate(R.layout.cx_gallery_fragment_album_preview_video, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.components.gallery.AlbumPreviewVideoFragment");
        return view;
    }

    @Override
    public void onDestroyView() {
        player.release();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.elnoren.mobile.components.gallery.AlbumPreviewVideoFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.mobile.components.gallery.AlbumPreviewVideoFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.elnoren.mobile.components.gallery.AlbumPreviewVideoFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.elnoren.mobile.components.gallery.AlbumPreviewVideoFragment");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The player must be found before readParams runs, because showThumbnail writes into it.
        player = view.findViewById(R.id.player);
        readParams();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * A Parcelable wrapper for one Uri. writeToParcel and the Parcel constructor handle only that
     * field.
     */
    public static class Params implements Parcelable {
        public Uri uri;

        /**
         * This constructor is private so callers use create; the Parcel constructor below serves
         * CREATOR.
         */
        private Params() {
        }

        public static Params create(Uri uri) {
            Params params = new Params();
            params.uri = uri;
            return params;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeParcelable(uri, flags);
        }

        public Params(Parcel in) {
            // Uri's class loader is needed to read back the Parcelable that writeParcelable wrote.
            uri = in.readParcelable(Uri.class.getClassLoader());
        }

        public static final Creator<Params> CREATOR = new Creator<Params>() {
            @Override
            public Params createFromParcel(Parcel in) {
                return new Params(in);
            }

            @Override
            public Params[] newArray(int size) {
                return new Params[size];
            }
        };
    }
}
