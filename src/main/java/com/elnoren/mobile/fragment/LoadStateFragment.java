package com.elnoren.mobile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.elnoren.mobile.R;

/**
 * The load state shown over a list while its data loads: a progress with a text, or the failure
 * text that asks the host (a LoadRetryListener) to load again when tapped. It removes itself once
 * the data is loaded.
 */
public class LoadStateFragment extends Fragment implements LoadSateCallback {

    public interface LoadRetryListener {
        void onRetry();
    }

    public LoadRetryListener retryListener;
    public View loadingView;
    public TextView loadingTextView;
    public TextView failedView;
    public String loadingText;
    public String failedText;
    public boolean failed;
    public int offsetTop;
    public int offsetBottom;

    /**
     * Adds a load-state page, showing "loading", into the container; the host is told when the
     * failure text is tapped.
     */
    public static LoadStateFragment attach(LoadRetryListener host, FragmentManager fragmentManager, int containerId) {
        return attach(host, fragmentManager, containerId, 0, 0);
    }

    /**
     * As attach(host, fragmentManager, containerId), with the loading and failure views moved down
     * from the container's top and up from its bottom by the given offsets (px), so a header or a bar
     * over the container stays clear; 0, 0 centres them in the whole container.
     */
    public static LoadStateFragment attach(LoadRetryListener host, FragmentManager fragmentManager, int containerId,
                                           int offsetTop, int offsetBottom) {
        LoadStateFragment fragment = new LoadStateFragment();
        fragment.retryListener = host;
        fragment.offsetTop = offsetTop;
        fragment.offsetBottom = offsetBottom;
        fragmentManager.beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_load_state, container, false);
        view.setPadding(view.getPaddingLeft(), offsetTop, view.getPaddingRight(), offsetBottom);
        loadingView = view.findViewById(R.id.llLoading);
        loadingTextView = view.findViewById(R.id.tvLoading);
        failedView = view.findViewById(R.id.tvLoadFailed);
        failedView.setOnClickListener(v -> {
            if (retryListener != null) {
                retryListener.onRetry();
            }
        });
        showState();
        return view;
    }

    public final void showState() {
        if (loadingView == null || !isAdded()) {
            return;
        }
        loadingView.setVisibility(failed ? View.GONE : View.VISIBLE);
        failedView.setVisibility(failed ? View.VISIBLE : View.GONE);
        loadingTextView.setText(loadingText != null ? loadingText : getString(R.string.mobile_core_loading));
        failedView.setText(failedText != null ? failedText : getString(R.string.retry_load));
    }

    @Override
    public void loading(String text, int type) {
        failed = false;
        if (text != null) {
            loadingText = text;
        }
        showState();
    }

    @Override
    public void loadFailed(String text, int type) {
        failed = true;
        failedText = text;
        showState();
    }

    @Override
    public void loadSuccess(FragmentManager fragmentManager) {
        fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss();
    }

    @Override
    public void setLoadingText(String text) {
        loadingText = text;
        showState();
    }
}
