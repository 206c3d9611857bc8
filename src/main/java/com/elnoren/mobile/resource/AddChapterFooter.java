/*
 * A footer view that inflates its layout into itself and lets callers hide or show only the inner
 * content view, while the footer itself stays attached.
 */
package com.elnoren.mobile.resource;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;

public class AddChapterFooter extends RelativeLayout {

    public View contentView;

    public AddChapterFooter(Context context) {
        super(context);
        // The layout is attached to this view, so findViewById searches the inflated children for
        // content_view.
        contentView = LayoutInflater.from(context).inflate(R.layout.add_subject_chapter_footer, this, true)
                .findViewById(R.id.content_view);
    }

    public void hide() {
        // GONE also frees the content's layout space, unlike INVISIBLE.
        contentView.setVisibility(View.GONE);
    }

    public void show() {
        contentView.setVisibility(View.VISIBLE);
    }
}
