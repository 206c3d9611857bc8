/*
 * Full-width popup shown near selected text. It holds action buttons for share, draw or delete
 * line, copy, write note and edit note, an optional color selector, and an up or down arrow that
 * points at the selection. setArrowUp has to run before positionArrow, because positionArrow reads
 * the stored direction to decide which arrow to move. The action bar's width depends on the color
 * selector: it is a fixed 280dp when the selector is visible and the measured natural width
 * otherwise. A single click listener, set through setActionListener, serves all the buttons.
 */
package com.elnoren.reader.epub;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.reader.CReader;
import com.elnoren.reader.R;
import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.reader.epub.widget.EpubColorSelectorView;
import com.elnoren.reader.util.DeviceUtils;
import com.elnoren.router.reader.bean.CBook;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class LineOperationPopup extends PopupWindow {

    public final Context context;

    public LinearLayout actionLayout;
    public EpubColorSelectorView colorSelectorView;

    public TextView shareTv, drawLineTv, copyTv, editNoteTv, writeNoteTv;
    public ImageView arrowUpIv, arrowDownIv;
    /**
     * Decoded only so its width can be read when centering either arrow. Both arrows use this
     * up-arrow bitmap's width.
     */
    public Bitmap arrowBitmap;
    /**
     * Read once, in initViews, from the display metrics.
     */
    public int screenWidth;
    /**
     * Chooses which arrow positionArrow moves. It is set only through setArrowUp.
     */
    public boolean up;

    public EpubColorSelectorView getColorSelectorView() {
        return colorSelectorView;
    }
    public int getDefaultWidth() {
        return DeviceUtils.dpToPx(context, 75);
    }

    /**
     * The 280dp branch matches the width that setDrawLineMode gives the bar. Otherwise the bar is
     * measured with unspecified specs, so its natural width is available even before layout. Every
     * call measures again.
     */
    public int getContentWidth() {
        if (colorSelectorView.getVisibility() == View.VISIBLE) {
            return DeviceUtils.dpToPx(context, 280);
        } else {
            actionLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            return actionLayout.getMeasuredWidth();
        }
    }

    /**
     * The views are inflated only when the inflater service is non-null, and the inflater itself
     * serves only as that check. If it is null, every view field stays null.
     */
    public LineOperationPopup(Context context) {
        this.context = context;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater != null) {
            View contentView = View.inflate(context, R.layout.lib_reader_epub_line_operation_popup, null);
            setContentView(contentView);
            initViews(contentView);

            // With the popup at full width, the leftMargin values that positionArrow sets count
            // from the window's left edge.
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

            setAnimationStyle(R.style.lib_reader_AnimationScaleFade);
        }
    }

    public final void initViews(View contentView) {
        colorSelectorView = (EpubColorSelectorView)contentView.findViewById(R.id.colorSelectorView);
        shareTv = (TextView)contentView.findViewById(R.id.shareTv);
        drawLineTv = (TextView)contentView.findViewById(R.id.drawLineTv);
        copyTv = (TextView)contentView.findViewById(R.id.copyTv);
        writeNoteTv = (TextView)contentView.findViewById(R.id.writeNoteTv);
        actionLayout = (LinearLayout)contentView.findViewById(R.id.read_progress_bg_layout);
        editNoteTv = (TextView)contentView.findViewById(R.id.editNoteTv);
        arrowDownIv = (ImageView)contentView.findViewById(R.id.arrowDownIv);
        arrowUpIv = (ImageView)contentView.findViewById(R.id.arrowUpIv);

        arrowBitmap = NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(),R.mipmap.lib_reader_popup_window_arrow_up);
        this.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * offsets[0] is the x position the arrow should point at. The arrow is centered on it by
     * subtracting half the bitmap width. The action bar is also centered on it, then clamped 20px
     * from the right edge, or set 20px from the left edge when its start would be zero or less.
     * Example with screen 1080 and content 400: x = 900 gives 700, and since 700 + 400 is at least
     * 1080 it becomes 660. x = 150 gives -50, so the margin becomes 20.
     */
    public void positionArrow(int[] offsets) {
        if (up) {
            ViewGroup.MarginLayoutParams arrowUpParams = (ViewGroup.MarginLayoutParams)arrowUpIv.getLayoutParams();
            arrowUpParams.leftMargin = offsets[0] - arrowBitmap.getWidth() / 2;
            arrowUpIv.setLayoutParams(arrowUpParams);

            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)actionLayout.getLayoutParams();
            if (offsets[0] - getContentWidth() / 2 > 0) {
                params.leftMargin = offsets[0] - getContentWidth() / 2;
                if (params.leftMargin + getContentWidth() >= screenWidth) {
                    params.leftMargin = screenWidth - getContentWidth() - 20;
                }
            } else {
                params.leftMargin = 20;
            }

            actionLayout.setLayoutParams(params);
        } else {
            ViewGroup.MarginLayoutParams arrowDownParams = (ViewGroup.MarginLayoutParams)arrowDownIv.getLayoutParams();
            arrowDownParams.leftMargin = offsets[0] - arrowBitmap.getWidth() / 2;
            arrowDownIv.setLayoutParams(arrowDownParams);

            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)actionLayout.getLayoutParams();
            if (offsets[0] - getContentWidth() / 2 > 0) {
                params.leftMargin = offsets[0] - getContentWidth() / 2;
                if (params.leftMargin + getContentWidth() >= screenWidth) {
                    params.leftMargin = screenWidth - getContentWidth() - 20;
                }
            } else {
                params.leftMargin = 20;
            }

            actionLayout.setLayoutParams(params);
        }
    }

    public void setArrowUp(boolean up) {
        this.up = up;
        // Exactly one of the two arrows is visible after this call.
        arrowUpIv.setVisibility(up ? View.VISIBLE : View.GONE);
        arrowDownIv.setVisibility(up ? View.GONE : View.VISIBLE);
    }

    /**
     * When ok is true, the note button shows the open-note label and the edit-note button appears.
     * When false, the button shows the write-note label and edit note is hidden.
     */
    public void updateNoteEntry(boolean ok) {
        writeNoteTv.setText(context.getResources().getString(ok ? R.string.lib_reader_open_note : R.string.lib_reader_write_note));
        editNoteTv.setVisibility(ok ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns the action bar's laid-out width, not the popup's full width. It is 0 until the bar
     * has been laid out.
     */
    @Override
    public int getWidth() {
        return actionLayout.getWidth();
    }

    /**
     * All five buttons share the one listener, which has to tell them apart by the clicked view.
     */
    public void setActionListener(View.OnClickListener clickListener) {
        shareTv.setOnClickListener(clickListener);
        drawLineTv.setOnClickListener(clickListener);
        copyTv.setOnClickListener(clickListener);
        writeNoteTv.setOnClickListener(clickListener);
        editNoteTv.setOnClickListener(clickListener);
    }

    public void shareContent(String text, CBook book) {
        // context is cast to Activity, so a context that is not an Activity throws
        // ClassCastException here.
        CReader.get().share((Activity) context, book, text, 0);
    }

    public void setShareVisible(boolean visible) {
        shareTv.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * When isDelete is true, the color selector is shown and the bar is fixed at 280dp, matching
     * getContentWidth. Otherwise the bar wraps its content. The width is written into the existing
     * layout params, which positionArrow later sets back on the view.
     */
    public void setDrawLineMode(boolean isDelete) {
        colorSelectorView.setVisibility(isDelete ? View.VISIBLE : View.GONE);
        // The draw-line button is visible in both modes.
        drawLineTv.setVisibility(View.VISIBLE);

        ViewGroup.LayoutParams params = actionLayout.getLayoutParams();

        if (colorSelectorView.getVisibility() == View.VISIBLE) {
            params.width = DeviceUtils.dpToPx(context, 280);
        } else {
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }

    public void setWriteNoteVisible(boolean visible) {
        writeNoteTv.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Switches the top icon and the label between delete-line and draw-line together, so they
     * always describe the same action.
     */
    public void updateDrawLineButton(boolean isDelete) {
        if (isDelete) {
            drawLineTv.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.mipmap.lib_reader_epub_delete_line_white), null, null);
            drawLineTv.setText(context.getResources().getString(R.string.lib_reader_delete_dash));
        } else {
            drawLineTv.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.mipmap.lib_reader_epub_draw_line_white), null, null);
            drawLineTv.setText(context.getResources().getString(R.string.lib_reader_dash));
        }
    }

    public void openNoteEditor(CBook book, PageMark pageMark) {
        // Like shareContent, this needs context to be an Activity.
        CReader.get().takeNotes((Activity) context, book, pageMark, 0);
    }

}
