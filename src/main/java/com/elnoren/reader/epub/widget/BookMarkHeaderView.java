/*
 * A header panel for adding or removing a bookmark by pulling down. It inflates its layout into
 * itself and keeps the tip text, icon and container children. The tip switches between pull-down
 * and release wording depending on whether the page already has a bookmark. Style 3 selects night
 * colors and any other style selects day colors.
 */
package com.elnoren.reader.epub.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.reader.R;

public class BookMarkHeaderView extends FrameLayout {

    public final TextView tipsView;
    public final ImageView bookmarkIcon;
    public final LinearLayout headContainer;

    public BookMarkHeaderView(Context context) {
        super(context);
        // Passing this as the root attaches the inflated layout to this FrameLayout and returns
        // this view, so the lookups below search its children.
        ViewGroup contentView = (ViewGroup) LayoutInflater.from(context)
                .inflate(R.layout.lib_reader_bookmark_header, this);
        tipsView = contentView.findViewById(R.id.tipsTv);
        bookmarkIcon = contentView.findViewById(R.id.bookmarkIconIv);
        headContainer = contentView.findViewById(R.id.head_content_container);
    }

    /**
     * INVISIBLE keeps the space of the icon and text in the layout, so hiding them does not shift
     * the header contents.
     */
    public void hideBookmark() {
        bookmarkIcon.setVisibility(View.INVISIBLE);
        tipsView.setVisibility(View.INVISIBLE);
    }

    public void showBookmark() {
        bookmarkIcon.setVisibility(View.VISIBLE);
        tipsView.setVisibility(View.VISIBLE);
    }

    /**
     * Puts the header in the no-bookmark state: a visible unbookmarked icon and the pull-down add
     * prompt.
     */
    public void refreshState() {
        updateBookmark(false);
    }

    /**
     * The background call goes through the override below, which ignores it, so only the tip text
     * color takes effect here.
     */
    public final void applyNightStyle() {
        setBackgroundColor(getContext().getResources().getColor(R.color.lib_reader_pull_down_bookmark_background_color_night));
        tipsView.setTextColor(getContext().getResources().getColor(R.color.lib_reader_pull_down_bookmark_text_color_night));
    }

    public final void applyDayStyle() {
        setBackgroundColor(getContext().getResources().getColor(R.color.lib_reader_pull_down_bookmark_background_color));
        tipsView.setTextColor(getContext().getResources().getColor(R.color.lib_reader_pull_down_bookmark_text_color));
    }

    // style 3 is the night style
    public void applyStyle(int style) {
        if (style == 3) {
            applyNightStyle();
        } else {
            applyDayStyle();
        }
    }

    public void setTipsTextForBookmark(boolean hasBookmark) {
        tipsView.setText(hasBookmark ? getContext().getResources().getString(R.string.lib_reader_pull_down_delete_bookmark) :
                getContext().getResources().getString(R.string.lib_reader_pull_down_add_bookmark));
    }

    /**
     * Makes the same choice as setTipsTextForBookmark but from the release strings: the delete
     * text when hasBookmark is true, the add text otherwise.
     */
    public void setTipsTextForRelease(boolean hasBookmark) {
        tipsView.setText(hasBookmark ?
                getContext().getResources().getString(R.string.lib_reader_release_delete_bookmark) :
                getContext().getResources().getString(R.string.lib_reader_release_add_bookmark));
    }

    public void setBookmarkIcon(boolean hasBookmark) {
        bookmarkIcon.setVisibility(hasBookmark ? INVISIBLE : VISIBLE);
        bookmarkIcon.setImageResource(hasBookmark ?
                R.mipmap.lib_reader_header_bookmark_add_icon : R.mipmap.lib_reader_header_bookmark_unadd_icon);
    }

    public void setHeaderVisible(int visible) {
        headContainer.setVisibility(visible);
    }

    /**
     * Does the work of setBookmarkIcon and setTipsTextForBookmark in one call, with the same
     * visibility, image and pull-down text rules.
     */
    public void updateBookmark(boolean hasBookmark) {
        bookmarkIcon.setVisibility(hasBookmark ? INVISIBLE : VISIBLE);
        bookmarkIcon.setImageResource(hasBookmark ?
                R.mipmap.lib_reader_header_bookmark_add_icon : R.mipmap.lib_reader_header_bookmark_unadd_icon);
        tipsView.setText(hasBookmark ? getContext().getResources().getString(R.string.lib_reader_pull_down_delete_bookmark)
                : getContext().getResources().getString(R.string.lib_reader_pull_down_add_bookmark));
    }

    /**
     * Ignores every color, so applyDayStyle, applyNightStyle and outside callers cannot change
     * this view's background through this method.
     */
    @Override
    public void setBackgroundColor(int color) {
        //do nothing
    }

    /**
     * Only the tip text changes color; the icon keeps its image.
     */
    public void setTextColor(int color) {
        tipsView.setTextColor(color);
    }
}
