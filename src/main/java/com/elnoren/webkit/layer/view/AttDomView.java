/*
 * Wraps one attachment's DOM record in a FrameLayout that hosts a matching child view sized to the
 * DOM rectangle's width. A caller builds it with createAndAddView or createDetached. It then calls
 * setup, which creates the child if it is still missing and binds the attachment to it. The child
 * is either an AttVideoDomView or whatever AttachmentViewFactory returns. Long presses on either
 * kind go through one shared handler to the upper listener, and attachment opens first pass the
 * pre-click listener, which can stop the default opening.
 */
package com.elnoren.webkit.layer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.view.AttachmentView;
import com.elnoren.webkit.layer.bean.AttDOMRect;
import com.elnoren.webkit.layer.bean.AttDom;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import attachment2.AttachmentServiceLocator;
import attachment2.AttachmentViewFactory;

/**
 * 附件工作视图
 */
public class AttDomView extends FrameLayout {
    /**
     * While this is null, the getters return fallbacks (empty id, -1 position), and setup and
     * addAttachmentView do nothing.
     */
    private AttDom attDom;
    /**
     * Stays null until addAttachmentView runs; setup relies on this to decide whether it must
     * still create the child.
     */
    private View attachmentView;    // 附件视图
    private OnAttLongClickListener attLongClickListener;    // 上层长按监听器
    private OnAttPreClickListener attPreClickListener;   // 上层点击打开附件事件监听器

    private AttachmentView.OperationCallback operationCallback = new AttachmentView.OperationCallback() {
        @Override
        public void onOperation(Attachment attachment) {
            // The default open runs when no pre-click listener is set or when the listener returns
            // false; a null attachment is never opened.
            if (attPreClickListener != null ? !attPreClickListener.onAttPreClick(attachment) : true) {
                if (attachment != null) {
                    AttachmentServiceLocator.getServiceProvider().openAttachment(getContext(), attachment);
                }
            }
        }
    };

    public AttDomView(@NonNull Context context) {
        this(context, null);
    }

    public AttDomView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttDomView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The child is created immediately, so the DOM must already carry its attachment; a later
     * setup call then only binds it.
     */
    public static AttDomView createAndAddView(Context context, AttDom attDom) {
        AttDomView domView = new AttDomView(context);
        domView.setAttachmentDom(attDom);
        domView.addAttachmentView();
        return domView;
    }

    /**
     * The child is not created here; the first setup call adds it.
     */
    public static AttDomView createDetached(Context context, AttDom attDom) {
        AttDomView domView = new AttDomView(context);
        domView.setAttachmentDom(attDom);
        return domView;
    }

    public boolean isVideoView() {
        return attachmentView instanceof AttVideoDomView;
    }

    public String getAttId() {
        return attDom != null ? attDom.getAttId() : "";
    }

    public AttDom getAttachmentDom() {
        return attDom;
    }

    public View getAttachmentView() {
        return attachmentView;
    }

    public float getDomBottom() {
        // The bottom edge is y plus height, so y 120 and height 300 give 420.
        return attDom != null ? attDom.getDomBounds().getY() + attDom.getDomBounds().getHeight() : -1;
    }

    public float getDomTop() {
        return attDom != null ? attDom.getDomBounds().getY() : -1;
    }

    public boolean boundsChanged(AttDOMRect domBounds) {
        // Only the integer part of y is compared, so 120.2 to 120.8 counts as unchanged while
        // 120.9 to 121.0 counts as changed. A DOM without bounds always reports a change, and a
        // missing DOM never does.
        return attDom != null &&
                (attDom.getDomBounds() == null || (int) attDom.getDomBounds().getY() != (int) domBounds.getY());
    }

    public boolean isVideoAttachment() {
        return attachmentView instanceof AttVideoDomView;
    }

    /**
     * Uses the DOM width as an exact width and leaves the height unspecified, so the child's
     * wrap_content height decides it.
     */
    public void remeasure() {
        if (attDom != null && attDom.getDomBounds() != null) {
            int widthSpec = MeasureSpec.makeMeasureSpec(attDom.getDomBounds().getWidth(), MeasureSpec.EXACTLY);
            // 高度不做测量指定
            int heightSpec = MeasureSpec.UNSPECIFIED;
            measure(widthSpec, heightSpec);
        }
    }

    public void setAttachmentBounds(AttDOMRect domBounds) {
        if (attDom != null) {
            attDom.setDomBounds(domBounds);
        }
    }

    public void setAttachmentDom(AttDom attDom) {
        this.attDom = attDom;
    }

    public void setOnAttLongClickListener(OnAttLongClickListener attLongClickListener) {
        this.attLongClickListener = attLongClickListener;
    }

    public void setOnAttPreClickListener(OnAttPreClickListener attPreClickListener) {
        this.attPreClickListener = attPreClickListener;
    }

    /**
     * Safe to repeat: the child is created once, while binding and listener wiring are redone on
     * each call. delayLoad reaches only the video child.
     */
    public void setup(boolean delayLoad) {
        if (attDom != null && attDom.getAttachment() != null) {
            // 加载附件视图
            if (attachmentView == null) {
                addAttachmentView();
            }
            boolean isVideoView = attachmentView instanceof AttVideoDomView;
            // 视频附件类型视图绑定视频信息
            if (isVideoView) {
                AttVideoDomView videoView = (AttVideoDomView) attachmentView;
                videoView.bind(attDom, delayLoad);
                videoView.setOnLongClickListener(longClickHandler);
            } else if (attachmentView instanceof AttachmentView) {
                ((AttachmentView) attachmentView).setAttachment(attDom.getAttachment());
                ((AttachmentView) attachmentView).bindAttachment();
                attachmentView.setOnLongClickListener(longClickHandler);
                ((AttachmentView) attachmentView).setOperationCallback(operationCallback);
            }
        }
    }

    /**
     * Attachment type code 29 gets an AttVideoDomView and every other type goes through
     * AttachmentViewFactory. The child fills the width and wraps its height.
     */
    private void addAttachmentView() {
        if (attDom != null && attDom.getAttachment() != null) {
            Attachment attachment = attDom.getAttachment();
            // 仅针对视频类型附件使用视频附件布局
            attachmentView = attachment.getAttachmentType() == 29
                    ? new AttVideoDomView(getContext())
                    : AttachmentViewFactory.createView(getContext(), attachment);

            LayoutParams vlp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            addView(attachmentView, vlp);
        }
    }

    /**
     * Returns true, so the press is consumed even when no upper listener is set; the
     * instrumentation enter and exit calls bracket the dispatch.
     */
    private View.OnLongClickListener longClickHandler = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            NBSActionInstrumentation.onLongClickEventEnter(view, this);
            if (attLongClickListener != null) {
                attLongClickListener.onAttLongClick(AttDomView.this, attDom);
            }
            NBSActionInstrumentation.onLongClickEventExit();
            return true;
        }
    };

    public interface OnAttLongClickListener {
        void onAttLongClick(AttDomView attDomView, AttDom attDom);
    }

    /**
     * Return true to stop the default attachment opening.
     */
    public interface OnAttPreClickListener {
        boolean onAttPreClick(Attachment att);
    }
}
