/*
 * Base class for the attachment card views. It owns the bound attachment, the status and style
 * values, and the callbacks that subclasses wire to their child views in bindAttachment.
 * Subclasses supply the layout, the background and the title view, while the base supplies
 * listener bookkeeping, reset and the margin and dp helpers. Card taps normally go to
 * operationCallback, whose default opens the attachment through the service provider, and remove
 * taps go to the click-listener set.
 */
package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.R;

import java.util.HashSet;
import java.util.Set;

import attachment2.AttachmentServiceLocator;

public abstract class AttachmentView extends FrameLayout {
    public static final int STATUS_NORMAL = 0;
    public static final int STATUS_REMOVABLE = 1;

    public static final int STYLE_DEFAULT = 0;
    public static final int STYLE_COMPACT = 1;

    public static final int ATTACHMENT_REQUEST_CODE = 101;

    public Attachment attachment;
    /**
     * Both fields start as the same callback, so defaultOperationCallback keeps the opening
     * behaviour after setOperationCallback replaces the active one. The callback ignores its
     * argument and opens the attachment held by this view.
     */
    public OperationCallback defaultOperationCallback, operationCallback = defaultOperationCallback = new OperationCallback() {
        @Override
        public void onOperation(Attachment attachment) {
            if(AttachmentView.this.attachment == null) {
                return;
            }
            AttachmentServiceLocator.getServiceProvider().openAttachment(getContext(), AttachmentView.this.attachment);
        }
    };
    public OnAddCommonUseListener onAddCommonUseListener;
    /**
     * Created on the first addClickListener. A listener added twice is kept once, and the set
     * defines no call order.
     */
    public Set<OnAttachmentClickListener> clickListeners;

    public int status = STATUS_NORMAL;
    public int style = STYLE_DEFAULT;


    public interface OperationCallback {
        void onOperation(Attachment attachment);
    }

    public interface OnAttachmentClickListener {
        void onAttachmentClick(Attachment attachment);
    }

    public interface OnAddCommonUseListener {
        void onCommonUseAdd(Attachment attachment);
    }

    public AttachmentView(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs inside the constructor chain before any subclass field is assigned, so
        // setAttBackground overrides must not use subclass fields.
        this.setAttBackground(getResources().getDrawable(R.drawable.lib_attachment_bg_circle_border_f4f5f6));
    }


    public void setOnAddCommonUseListener(OnAddCommonUseListener listener) {
        this.onAddCommonUseListener = listener;
    }

    public void addClickListener(OnAttachmentClickListener listener) {
        if(clickListeners == null) clickListeners = new HashSet<>();
        clickListeners.add(listener);
    }

    public void setOperationCallback(OperationCallback callback) {
        this.operationCallback = callback;
    }
    public void setStatus(int status) {
        this.status = status;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public Attachment getAttachment() {
        return attachment;
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    public int getStatus() {
        return status;
    }

    public int getStyle() {
        return style;
    }

    public int dpToPx(float dp) {
        float density = getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 7 dp at density 1.5 gives 10.5
        // + 0.5 = 11 px.
        return (int) (dp * density + 0.5);
    }

    public abstract void setAttBackground(@Nullable Drawable drawable);

    public abstract View getAttTitleView();

    public abstract void bindAttachment() ;

    public void setCommonUseButtonVisible(boolean visible) {

    };
    public void notifyClickListeners() {
        if(clickListeners != null) {
            for(OnAttachmentClickListener listener: clickListeners) {
                if(listener != null)
                    listener.onAttachmentClick(attachment);
            }
        }
    }
    public void clearClickListeners() {
        if(clickListeners != null) clickListeners.clear();
    }
    /**
     * Clears listeners only; the attachment, status, style and child views keep their values.
     */
    public void reset() {
        clearClickListeners();
        setOnClickListener(null);
        setOnLongClickListener(null);
        setOnAddCommonUseListener(null);
    }

    public void adjustRightMargin(View removeView, ViewGroup contentView) {
        if(removeView == null || contentView == null) return;
        // Gives the content a 26 dp right margin while the remove icon is visible and 12 dp
        // otherwise, so set that visibility before calling this.
        int marginDp = removeView.getVisibility() == VISIBLE ? 26 : 12;
        ViewGroup.LayoutParams params = contentView.getLayoutParams();
        // A missing params object becomes a MATCH_PARENT by WRAP_CONTENT margin set. Existing
        // params are then cast to MarginLayoutParams, so the parent must supply margin-capable
        // params.
        if(params == null) params = new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        ((ViewGroup.MarginLayoutParams) params).rightMargin = (int) DimensionUtils.dpToPx(removeView.getContext(), marginDp);
        contentView.setLayoutParams(params);
    }
}
