/*
 * A LinearLayout that finds its child views by id once it is inflated from a layout and keeps them
 * in public fields and getters, so callers fill the title, icon and book row themselves. A caller
 * also hands it a HotBookGroup and a TitleScrollListener. A tap on the llmore child sends that
 * group to the listener. Until both are set, taps do nothing.
 */
package com.gartetor.bookstore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartetor.R;
import com.gartetor.bookstore.document.HotBookGroup;

/** A group of the bookstore: a title row (icon, name, "more") over a sideways row of books. */
public class TitleHorizonScrollView extends LinearLayout implements View.OnClickListener {

    /**
     * Callback that receives the stored HotBookGroup when the llmore child is tapped.
     */
    public interface TitleScrollListener {
        void onHotBookGroupClick(HotBookGroup hotBookGroup);
    }

    public TextView tvTitle;
    public View lineDivider;
    public LinearLayout llcontainer;
    public ImageView bookIcon;
    public HotBookGroup hotBookInfo;
    public TitleScrollListener listener;

    public TitleHorizonScrollView(Context context) {
        super(context);
    }

    public TitleHorizonScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These lookups need the inflated children, so every field stays null, and every getter
        // returns null, until onFinishInflate has run.
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        lineDivider = findViewById(R.id.lineDivider);
        llcontainer = (LinearLayout) findViewById(R.id.llcontainer);
        bookIcon = (ImageView) findViewById(R.id.book_icon);
        // Only llmore gets the click listener, so taps on the title text, icon or book row never
        // reach onClick. If the layout has no view with this id, findViewById returns null and
        // this call throws.
        findViewById(R.id.llmore).setOnClickListener(this);
    }

    public TextView getTvTitle() {
        return tvTitle;
    }

    public View getLineDivider() {
        return lineDivider;
    }

    public LinearLayout getLlcontainer() {
        return llcontainer;
    }

    public ImageView getBook_icon() {
        return bookIcon;
    }

    /**
     * Only stores the group. No view is updated here, and onClick reads the field at tap time, so
     * the latest group set is the one reported.
     */
    public void setHotBookInfo(HotBookGroup hotBookInfo) {
        this.hotBookInfo = hotBookInfo;
    }

    public void setListener(TitleScrollListener listener) {
        this.listener = listener;
    }

    /** The title row opens the whole group. */
    @Override
    public void onClick(View v) {
        // Both must be non-null. A tap before setListener or setHotBookInfo is silently dropped.
        if (listener != null && hotBookInfo != null) {
            listener.onHotBookGroupClick(hotBookInfo);
        }
    }
}
