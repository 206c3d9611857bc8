package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elnoren.android.util.DimensionUtils;

/**
 * The header a NoteDetailRefreshLayout pulls down over its list: a label that reads "pull",
 * "release" or "refreshing" by the state, with a spinner while refreshing.
 */
public class RefreshViewHolder {
    private final Context context;
    private String pullLabel = "";
    private String releaseLabel = "";
    private String refreshingLabel = "";
    private int backgroundColorRes = android.R.color.transparent;
    private LinearLayout headerView;
    private TextView labelView;
    private ProgressBar progressBar;

    /** loadMoreEnabled: whether the list under it also loads more at its end (done by the list's adapter). */
    public RefreshViewHolder(Context context, boolean loadMoreEnabled) {
        this.context = context;
    }

    public void setBackgroundColorRes(int colorRes) {
        this.backgroundColorRes = colorRes;
        if (headerView != null) {
            headerView.setBackgroundColor(ContextCompat.getColor(context, colorRes));
        }
    }

    public void setPullLabel(String pullLabel) {
        this.pullLabel = pullLabel;
    }

    public void setReleaseLabel(String releaseLabel) {
        this.releaseLabel = releaseLabel;
    }

    public void setRefreshingLabel(String refreshingLabel) {
        this.refreshingLabel = refreshingLabel;
    }

    public View getHeaderView() {
        if (headerView == null) {
            // No padding of its own: the layout hides the header by a top padding of minus its height.
            int margin = (int) DimensionUtils.dpToPx(context, 15);
            headerView = new LinearLayout(context);
            headerView.setGravity(Gravity.CENTER);
            headerView.setBackgroundColor(ContextCompat.getColor(context, backgroundColorRes));
            progressBar = new ProgressBar(context);
            int size = (int) DimensionUtils.dpToPx(context, 20);
            LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(size, size);
            progressParams.topMargin = margin;
            progressParams.bottomMargin = margin;
            headerView.addView(progressBar, progressParams);
            labelView = new TextView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = (int) DimensionUtils.dpToPx(context, 8);
            params.topMargin = margin;
            params.bottomMargin = margin;
            headerView.addView(labelView, params);
            showState(NoteDetailRefreshLayout.RefreshStatus.IDLE);
        }
        return headerView;
    }

    /** Shows the label (and the spinner) of the layout's state. */
    public void showState(NoteDetailRefreshLayout.RefreshStatus status) {
        if (labelView == null) {
            return;
        }
        progressBar.setVisibility(status == NoteDetailRefreshLayout.RefreshStatus.REFRESHING ? View.VISIBLE : View.GONE);
        switch (status) {
            case RELEASE_REFRESH:
                labelView.setText(releaseLabel);
                break;
            case REFRESHING:
                labelView.setText(refreshingLabel);
                break;
            default:
                labelView.setText(pullLabel);
                break;
        }
    }
}
