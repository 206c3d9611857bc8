/*
 * Shows a popup menu for one ink note inside a parent RelativeLayout, with an arrow pointing at
 * the note. The expected order is setParentView, then bindNote, then show. bindNote picks a
 * content view from the pen's shape number and wires it to actionListener, and show measures the
 * popup, places it above or below the note's screen rectangle and adds it to the parent. Menu
 * callbacks write color, size or content back to the shared note and refresh it. dismiss saves any
 * tag text, removes the popup and clears parentView and note, so the popup must be bound and given
 * a parent again before the next show.
 */
package com.elnoren.reader.pdz.booknote.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.reader.R;

import app.annotation.PresetColor;
import app.note.NoteItem2;

/**
 * 墨迹菜单容器视图
 *
 */

public class NoteMenuView extends RelativeLayout {

    /**
     * 箭头显示方向
     */
    public static final int ARROW_UP = 0,
            ARROW_DOWN = 1,
            ARROW_LEFT = 2,
            ARROW_RIGHT = 3;

    /**
     * Kept for building content views in bindNote, for the dp conversion in setArrowResource and
     * for the screen width in show.
     */
    public Context context;
    // 父容器
    public RelativeLayout parentView;
    // 显示的墨迹，用于菜单中参考显示
    public NoteItem2 note;
    // 内容视图，即正真显示的视图，不同类型的笔对应的内容视图不同
    public View contentView;
    /**
     * Holds one content view at a time, since bindNote clears it before adding a new one. It is
     * found by id only in initViews, so it stays null unless the view is inflated from a layout.
     */
    public LinearLayout contentLayout;
    // arrow，共四个方向箭头
    public ImageView[] arrows;

    //视图回调
    public NoteMenuActionListener actionListener = new NoteMenuActionListener() {
        // Each callback applies its change to the bound note, then refreshes the note and clears
        // its selection. With no note bound, the callbacks that edit do nothing.
        @Override
        public void onColorChange(int color) {
            if (note != null) {
                // Wraps the raw color int in a PresetColor and stores it as the note's style.
                note.setStyle(new PresetColor(color));
                note.refresh();
                note.setSelected(false);
            }
        }

        @Override
        public void onContentChange(String content) {
            if (note != null) {
                note.setContent(content);
                note.refresh();
                note.setSelected(false);
            }
        }

        @Override
        public void onSizeChange(int size) {
            if (note != null) {
                note.setSize(size);
                note.refresh();
                note.setSelected(false);
            }
        }

        @Override
        public void onDelete() {
            if (note != null) {
                note.detachFromView();
            }
            // Runs even when no note is bound, so a delete request always closes the popup.
            dismiss();
        }
    };

    public NoteMenuView(final Context context) {
        this(context, null);
    }

    public NoteMenuView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoteMenuView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Being clickable makes the popup consume touches on its own area instead of letting them
        // reach the views beneath it.
        setClickable(true);
    }

    /**
     * Must be called before show or dismiss, because both use parentView without checking it for
     * null.
     */
    public NoteMenuView setParentView(NoteWrapperView parentView) {
        this.parentView = parentView;
        return this;
    }

    public void dismiss() {
        // When the popup is not attached there is nothing to remove, and parentView and note are
        // left as they are.
        if (getParent() == null) {
            return;
        }
        // For a tag note, the edited text is read from the tag view and stored on the note before
        // the popup closes.
        if (contentView instanceof NoteMenuTagView && note != null) {
            String content = ((NoteMenuTagView) contentView).getContent();
            note.setContent(content);
            note.setSelected(false);
        }
        this.parentView.removeView(this);
        // Clearing both fields means a dismissed popup must get a parent and a note again before
        // it is shown.
        this.parentView = null;
        this.note = null;
    }


    /**
     * 初次加载视图
     */
    public final void initViews() {
        // Called from onFinishInflate, so these ids must exist in the inflated layout.
        contentLayout = (LinearLayout) findViewById(R.id.popup_content);

        // The array is indexed by the ARROW_UP, ARROW_DOWN, ARROW_LEFT and ARROW_RIGHT values 0 to
        // 3.
        arrows = new ImageView[4];
        arrows[ARROW_UP] = (ImageView) findViewById(R.id.popup_arrow_up);
        arrows[ARROW_DOWN] = (ImageView) findViewById(R.id.popup_arrow_down);
        arrows[ARROW_LEFT] = (ImageView) findViewById(R.id.popup_arrow_left);
        arrows[ARROW_RIGHT] = (ImageView) findViewById(R.id.popup_arrow_right);
    }

    /**
     * Sets the same image on all four arrows. Only for the white down-arrow drawable does it also
     * move margins: at index 0 the content's top margin grows by the 2dp value minus 1, and at
     * index 1 the down arrow's own top margin grows by the 4dp value plus 1. Margins add up, so
     * calling it twice with that drawable applies the shift twice.
     */
    public NoteMenuView setArrowResource(int resId) {
        for (int i = 0; i < arrows.length; i++) {
            arrows[i].setImageResource(resId);
            if (resId == R.drawable.lib_reader_pdz_popup_arrow_down_white) {
                ViewGroup.MarginLayoutParams itemLayoutParams = (ViewGroup.MarginLayoutParams) arrows[i]
                        .getLayoutParams();
                ViewGroup.MarginLayoutParams contentLayoutParams = (ViewGroup.MarginLayoutParams) contentLayout
                        .getLayoutParams();
                if (i == 0) {
                    // The compound assignment truncates the float sum back to int.
                    contentLayoutParams.topMargin += DimensionUtils.dpToPx(context, 2.0F) - 1.f;
                } else if (i == 1) {
                    itemLayoutParams.topMargin += DimensionUtils.dpToPx(context, 4.0F) + 1.f;
                }
            }
        }
        return this;
    }

    public NoteMenuView setContentBackground(int resId) {
        contentLayout.setBackgroundResource(resId);
        return this;
    }

    /**
     * The note must not be null. Shape 4 or 1 gets the highlight menu with the note's color, 3 or
     * 5 gets menu b with color and line size, 2 gets the tag view with the note's text, and any
     * other value gets menu a with no initial values.
     */
    public NoteMenuView bindNote(NoteItem2 note) {
        this.note = note;

        // Removes the previous note's content view, so binding again never stacks two menus.
        contentLayout.removeAllViews();

        int type = note.getPen().getShape();
        if (type == 4 || type == 1) {
            NoteMenuContentView contentView = new NoteMenuContentView(context, R.layout.lib_reader_pdz_view_note_menu_highlight);
            contentView.setColor(note.getStyle().getColor());
            contentView.setOnNoteMenuActionListener(actionListener);
            this.contentView = contentView;
        } else if (type == 3 || type == 5) {
            NoteMenuContentView contentView = new NoteMenuContentView(context, R.layout.lib_reader_pdz_view_book_note_menu_b);
            contentView.setColor(note.getStyle().getColor());
            // The cast drops the fraction of the size, so 2.7 becomes 2.
            contentView.setLineSize((int) note.getSize());
            contentView.setOnNoteMenuActionListener(actionListener);
            this.contentView = contentView;
        } else if (type == 2) {
            NoteMenuTagView contentView = new NoteMenuTagView(context);
            contentView.setContent(note.getContent());
            contentView.setOnNoteMenuActionListener(actionListener);
            this.contentView = contentView;
        } else {
            NoteMenuContentView contentView = new NoteMenuContentView(context, R.layout.lib_reader_pdz_view_book_note_menu_a);
            contentView.setOnNoteMenuActionListener(actionListener);
            this.contentView = contentView;

        }

        contentLayout.addView(this.contentView);
        return this;
    }

    /**
     * Does nothing without a bound note. parentView must already be measured, because its measured
     * size limits the popup.
     */
    public void show() {
        if (note == null) return;
        Rect bounds = note.getScreenRect();
        int parentW = parentView.getMeasuredWidth();
        int parentH = parentView.getMeasuredHeight();

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
                , ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);
        // The popup is measured here so its own width and height are known before it is placed.
        measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        //  view width
        w = w <= parentW ? w : parentW;

        // screen width
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;

        //  cal tar left
        int tarX = bounds.centerX() - w / 2;
        // The popup is centered on the note, then moved to start at 0 if it would pass the left
        // edge, or to end at the screen width if it would pass the right. For example, with screen
        // 1080, w 400 and note center 1000, 1000 + 200 > 1080, so tarX becomes 680.
        if (tarX < 0) {
            tarX = 0;
        } else if (bounds.centerX() + w / 2 > screenWidth) {
            tarX = screenWidth - w;
        }
        // cal tar top
        int arrowDir;
        int tarY;

        // The popup goes above the note, with a down arrow, when more than h pixels lie above it.
        // Otherwise it goes below, with an up arrow, if it fits in the parent. Failing both, it
        // keeps the up arrow and its bottom is aligned with the note's bottom. For example, with h
        // 300 and note top 500, tarY is 200.
        if (bounds.top > h) {
            arrowDir = ARROW_DOWN;
            tarY = bounds.top - h;
        } else if (bounds.bottom + h < parentH) {
            arrowDir = ARROW_UP;
            tarY = bounds.bottom;
        } else {
            arrowDir = ARROW_UP;
            tarY = bounds.bottom - getMeasuredHeight();
        }

        // The arrow x is the note center relative to the popup's left edge: a center of 1000 minus
        // tarX 680 gives 320.
        updateArrow(arrowDir, bounds.centerX() - tarX, w);

        //  update popup location
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        ViewGroup.MarginLayoutParams ap;
        // Existing params are reused if they support margins; otherwise they are wrapped so the
        // margins can hold the position.
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ap = (ViewGroup.MarginLayoutParams) layoutParams;
        } else {
            ap = new ViewGroup.MarginLayoutParams(layoutParams);
        }
        ap.leftMargin = tarX;
        ap.topMargin = tarY;
        setLayoutParams(ap);

        // Removing the popup first lets show be called again on a visible popup to move it without
        // adding it twice.
        if (getParent() != null) {
            parentView.removeView(this);
        }
        parentView.addView(this);
    }

    /**
     * Shows only the arrow at arrowDir and makes the others INVISIBLE, so they keep their layout
     * space. The chosen arrow's left margin is arrowX minus half the arrow width, kept at least
     * one arrow width from the left, and set to rootW minus two arrow widths minus 5 near the
     * right. For example, a 20-wide arrow with arrowX 320 and rootW 400 gives 310. The method
     * relies on the arrows' measured widths.
     */
    public final void updateArrow(int arrowDir, int arrowX, int rootW) {
        for (int i = 0; i < arrows.length; i++) {
            if (i == arrowDir) {
                arrows[i].setVisibility(VISIBLE);
                ViewGroup.MarginLayoutParams param = (MarginLayoutParams) arrows[i].getLayoutParams();
                int arrowWidth = arrows[i].getMeasuredWidth();
                int margin = arrowWidth / 2;
                int left = arrowX - margin;
                if (left < arrowWidth) {
                    param.leftMargin = arrowWidth;
                } else if (arrowX + arrowWidth + margin > rootW) {
                    param.leftMargin = rootW - (arrowWidth << 1) - 5;
                } else {
                    param.leftMargin = left;
                }
            } else {
                arrows[i].setVisibility(INVISIBLE);
            }
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Children exist only after inflation finishes, so the id lookups must wait until this
        // point.
        initViews();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

    }

    /**
     * Implemented by actionListener, which bindNote passes to each content view it creates.
     */
    public interface NoteMenuActionListener {
        void onColorChange(int color);

        void onContentChange(String content);

        void onDelete();

        void onSizeChange(int size);
    }
}
