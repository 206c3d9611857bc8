/*
 * Holds the views of one book page and routes their events to a BookPageListener. Scale and centre
 * changes from the zoomable page image are mirrored onto the note overlay, and each new scale is
 * stored globally in ScreenMetrics, where the adapter reads it on later binds. Touches go through
 * a GestureDetector that reports scrolls and single taps. Note overlay callbacks and gesture
 * events are forwarded only when a listener has been set, which the adapter does on each bind.
 */
package com.elnoren.reader.pdz;

import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.reader.R;
import com.elnoren.reader.pdz.booknote.widget.NoteView;
import com.elnoren.reader.pdz.booknote.widget.NoteWrapperView;
import com.elnoren.reader.pdz.widget.BookPageLayout;
import com.elnoren.reader.pdz.widget.PageScaleImageView;
import com.davemorrissey.labs.subscaleview.BookSubsamplingScaleImageView;

import reader.model.ScreenMetrics;
import app.note.shape.NoteShape;

public class BookPageViewHolder extends RecyclerView.ViewHolder implements
        BookSubsamplingScaleImageView.OnStateChangedListener,
        View.OnTouchListener,
        NoteView.NoteSettingListener {

    public BookPageLayout pageLayout;
    public PageScaleImageView pageImage;
    public NoteWrapperView noteWrapper;
    public NoteView noteView;

    public View loadingView;
    public BookPageListener bookListener;

    public GestureListener gestureListener = new GestureListener();
    public GestureDetector gestureDetector;

    public BookPageViewHolder(View itemView) {
        super(itemView);

        // Views must be looked up before bindListeners attaches listeners to them.
        initViews();
        bindListeners();
    }

    public final void bindListeners() {
        int position = getAdapterPosition();
        pageLayout.setPosition(position);
        pageLayout.setPdgBookListListener(bookListener);
        pageImage.setOnStateChangedListener(this);
        pageImage.setOnTouchListener(this);
        noteView.setOnNoteSettingListener(this);
    }

    public final void initViews() {
        pageLayout = itemView.findViewById(R.id.rl_page_container);
        pageImage = itemView.findViewById(R.id.ivPage);
        noteWrapper = itemView.findViewById(R.id.notewrapperview);
        noteView = itemView.findViewById(R.id.pdg_note_board);
        loadingView = itemView.findViewById(R.id.pb_loading);

        pageImage.setDebug(false);
        pageImage.setMinimumScaleType(3);
        pageImage.setBackgroundResource(R.color.lib_reader_color_pdz_page_bg);

        // The detector is created here and fed by onTouch, so the page's gestures reach
        // GestureListener.
        gestureDetector = new GestureDetector(itemView.getContext(), gestureListener);
    }

    public void setBookListener(BookPageListener bookListener) {
        this.bookListener = bookListener;
    }

    @Override
    public void onCenterChanged(PointF newCenter, int origin) {
        // The new centre is mapped from image to view coordinates. Nothing is moved when the
        // mapping returns null.
        PointF viewPoint = pageImage.toViewCenter(newCenter);
        if (viewPoint != null) {
            noteView.centerOn(viewPoint.x, viewPoint.y);
        }
    }

    @Override
    public void onScaleChanged(float newScale, int origin) {
        // The image's own scale is turned into the note scale, which is stored globally so that
        // binds of other pages start from the same zoom.
        float noteScale = pageImage.zoomScale(newScale);
        ScreenMetrics.getInstance().setScale(noteScale);
        noteView.setNoteScale(noteScale);
        if (bookListener != null) {
            bookListener.onPageScaleChanged(getAdapterPosition(), noteScale);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns the detector's result, so only gestures it consumes stop the image's own touch
        // handling.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public void onNoteRemoved(NoteShape t) {
        if (bookListener != null) {
            bookListener.onNoteClick(t);
        }
    }

    @Override
    public void onNoteAdded(NoteShape t) {
        if (bookListener != null) {
            bookListener.onNoteEdit(t);
        }
    }

    @Override
    public void onNoteSettingRequested(NoteShape t) {
        if (bookListener != null) {
            bookListener.onNoteDelete(t);
        }
    }

    public class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (bookListener != null) {
                bookListener.onPageScroll();
            }
            // Returns the default result, so scroll events are not consumed here.
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (bookListener != null) {
                bookListener.onPageTouch(e, getAdapterPosition());
            }
            // A single tap is always consumed, whether or not a listener exists.
            return true;
        }
    }

}
