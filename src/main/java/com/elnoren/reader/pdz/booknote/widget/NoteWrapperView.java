/*
 * Hosts the note board and its pop-up menu. After inflation it finds the `NoteView` by id and
 * registers itself as that view's menu listener. Selection events then open a menu bound to the
 * note, and dismissal events close it. At most one menu is kept, since each show first dismisses
 * the previous one. `adjustSize` sets this view's layout size, falling back to screen metrics.
 */
package com.elnoren.reader.pdz.booknote.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.elnoren.reader.R;

import reader.model.ScreenMetrics;

import app.note.NoteItem2;

@SuppressWarnings({"unused", "ResultOfMethodCallIgnored", "WeakerAccess"})
public class NoteWrapperView extends RelativeLayout
        implements NoteView.NoteMenuListener {

    public NoteView noteView;
    public NoteMenuView menuView;
    // Value 1 uses the screen's own width and height in `adjustSize`. Any other value uses the
    // alternative sizing.
    public int rotateOrientation = 1;

    public NoteWrapperView(Context context) {
        this(context, null);
    }

    public NoteWrapperView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoteWrapperView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onNoteSelected(NoteItem2 note) {
        showMenu(note);
    }

    @Override
    public void onMenuDismissed() {
        dismissMenu();
    }

    public void dismissMenu() {
        if (menuView != null) {
            menuView.dismiss();
            // Nulling the field lets later dismiss calls do nothing.
            menuView = null;
        }
    }


    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        findViews();
        bindNoteListener();
    }

    public final void bindNoteListener() {
        // Depends on `findViews` having run first, or `noteView` is null.
        noteView.setOnNoteMenuListener(this);
    }

    public final void findViews() {
        noteView = (NoteView) findViewById(R.id.pdg_note_board);
    }


    public void adjustSize(int width, int height) {
        // A zero in either dimension replaces both. For orientation 1 the size is screen width ×
        // screen height. For any other value the width is the screen height and the height is the
        // screen height times the screen scale.
        if ((width == 0 || height == 0)) {
            width = rotateOrientation == 1 ?
                    ScreenMetrics.getInstance().getScreenWidth() : ScreenMetrics.getInstance().getScreenHeight();
            height = rotateOrientation == 1 ?
                    ScreenMetrics.getInstance().getScreenHeight() : (int) (ScreenMetrics.getInstance().getScreenHeight() * ScreenMetrics.getInstance().getScale());
        }
        // The cast requires the parent to have supplied `RelativeLayout` layout params.
        LayoutParams params = (LayoutParams) getLayoutParams();
        params.width = width;
        params.height = height;
        setLayoutParams(params);
    }

    public void setRotateOrientation(int rotateOrientation) {
        this.rotateOrientation = rotateOrientation;
    }

    public void showMenu(NoteItem2 note) {
        // Closing the old menu first keeps a single menu on screen. The new one is inflated
        // without a parent and attaches itself to this view through `setParentView`.
        dismissMenu();

        menuView = (NoteMenuView) LayoutInflater.from(getContext())
                .inflate(R.layout.lib_reader_pdz_popup_triangle_view, null);

        menuView.setParentView(this)
                .bindNote(note)
                .setContentBackground(R.drawable.lib_reader_pdz_popup_content_bg_white)
                .setArrowResource(R.drawable.lib_reader_pdz_popup_arrow_down_white)
                .show();
    }
}
