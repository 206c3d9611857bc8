/*
 * Container for a loading spinner and an empty-state message. It inflates its children once
 * inflation of the view itself finishes. Its chainable setters toggle each child's visibility and
 * set the message from a string resource. isLoading reports the spinner's visibility.
 */
package com.elnoren.mobile.office.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

public class PunchLoadingView extends RelativeLayout {

    public ProgressBar progressBar;
    public TextView emptyTextView;

    public PunchLoadingView(Context context) {
        super(context);
    }

    public PunchLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PunchLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The children are inflated only here, so an instance created in code rather than from XML
     * keeps null fields, and the setters throw NullPointerException.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    public final void initViews() {
        inflate(getContext(), R.layout.view_punch_loading, this);
        emptyTextView = (TextView) findViewById(R.id.emptyTextView);
        progressBar = (ProgressBar) findViewById(R.id.progressLoadingView);
    }

    public boolean isLoading() {
        // Loading is judged only by the spinner being VISIBLE; INVISIBLE and GONE both count as
        // not loading.
        return progressBar.getVisibility() == View.VISIBLE;
    }

    public PunchLoadingView setEmptyVisibility(int visibility) {
        emptyTextView.setVisibility(visibility);
        return this;
    }

    public PunchLoadingView setLoadingVisibility(int visibility) {
        progressBar.setVisibility(visibility);
        return this;
    }

    /**
     * txt is a string resource id, not literal text.
     */
    public PunchLoadingView setEmptyText(int txt) {
        emptyTextView.setText(txt);
        return this;
    }
}
