/*
 * Renders a cloud drive file attachment. bindAttachment takes the attachment's file record and
 * asks the service provider for an icon resource. It then formats the size string, shows the name,
 * and wires the remove, row and add-to-common-use buttons. The two shorter constructors delegate
 * to the three-argument one, which inflates the layout and caches every child view. formatFileSize
 * is a static helper that turns a byte count into a one-decimal string with a B, KB, MB or GB
 * suffix. It returns an empty string when there is nothing to show, and bindAttachment then hides
 * the size line.
 */
package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.AttDalneTiaFile;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.util4.CommonUtils2;

import java.text.DecimalFormat;

import attachment2.AttachmentServiceLocator;

/**
 * 视图类型:云盘文件
 */
@NBSInstrumented
public class AttachmentViewCloudFile extends AttachmentView {

    /**
     * 云盘展示View
     */
    public View cloudFileView;
    public RoundedImageView iconView;
    public TextView titleView;
    public TextView sizeView;
    public ImageView removeButton;
    public ViewGroup contentContainer;
    /**
     * Its visibility is changed only through setCommonUseButtonVisible. bindAttachment wires its
     * click but never touches its visibility.
     */
    public ImageView addCommonUseButton;

    public AttachmentViewCloudFile(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewCloudFile(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewCloudFile(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).
                inflate(R.layout.lib_attachment_view_cloud_file, this, true);
        cloudFileView = findViewById(R.id.cloud_file);
        iconView = findViewById(R.id.iv_cloud_icon);
        titleView = findViewById(R.id.tv_cloud_title);
        sizeView = findViewById(R.id.tv_cloud_size);
        removeButton = findViewById(R.id.iv_remove);
        contentContainer = findViewById(R.id.llContainer);
        addCommonUseButton = findViewById(R.id.iv_add_common_use);
    }

    /**
     * 格式化文件大小
     */
    public static String formatFileSize(double size) {
        // Units step by powers of 1024: bytes below 1024, kilobytes below 1024*1024, megabytes
        // below 1024*1024*1024, and gigabytes above that. For example, 1536 becomes 1536/1024 =
        // 1.5, giving "1.5KB", and 1048576 gives "1.0MB". A size of exactly 0 returns an empty
        // string, and so does any exception.
        try {
            String formatted = "";
            // The pattern always prints one fractional digit and drops the leading zero for values
            // below one. So 500 prints as "500.0" and 0.5 prints as ".5".
            DecimalFormat decimalFormat = new DecimalFormat("#.0");
            if (size < 1024) {
                if (size == 0.0f) {
                    return "";
                } else {
                    formatted = decimalFormat.format(size) + "B";
                }
            } else if (size < 1024 * 1024) {
                if ((size / 1024) == 0.0f) {
                    return "";
                } else {
                    formatted = decimalFormat.format(size / 1024) + "KB";
                }

            } else if (size >= 1024 * 1024 && size < 1024 * 1024 * 1024) {
                if ((size / (1024 * 1024)) == 0.0f) {
                    return "";
                } else {
                    formatted = decimalFormat.format(size / (1024 * 1024)) + "MB";
                }
            } else {
                if ((size / (1024 * 1024 * 1024)) == 0.0f) {
                    return "";
                } else {
                    formatted = decimalFormat.format(size / (1024 * 1024 * 1024)) + "GB";
                }
            }
            return formatted;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public View getAttTitleView() {
        return titleView;
    }

    @Override
    public void bindAttachment() {
        if (attachment == null || attachment.getAtt_dalnetia() == null) {
            reset();

            return;
        }
        AttDalneTiaFile dalneTiaFile = attachment.getAtt_dalnetia();

        // The icon resource is chosen by the service provider from the file record, not by this
        // view.
        int iconId = AttachmentServiceLocator.getServiceProvider().
                getDalneTiaFlag(getContext(), dalneTiaFile);
        iconView.setImageResource(iconId);

        if (CommonUtils2.isBlank(dalneTiaFile.getSize())) {
            sizeView.setVisibility(View.GONE);
        } else {
            // The size arrives as a string. A value that fails to parse leaves size at 0, which
            // formatFileSize turns into an empty string, so the size line is hidden. For example,
            // "abc" hides the line and "2048" shows "2.0KB".
            String sizeStr = dalneTiaFile.getSize();
            double size = 0;
            try {
                size = Double.parseDouble(sizeStr);
            } catch (Exception e) {
            }

            sizeStr = formatFileSize(size);
            if (CommonUtils2.isBlank(sizeStr)) {
                sizeView.setVisibility(View.GONE);
            } else {
                sizeView.setText(sizeStr);
                sizeView.setVisibility(View.VISIBLE);
            }
        }

        final String title = dalneTiaFile.getName();
        // isBlank hides the title for whitespace-only names as well as for null or empty ones.
        if (CommonUtils2.isBlank(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            if (!CommonUtils2.isEmpty(dalneTiaFile.getName())) {
                titleView.setText(dalneTiaFile.getName());
            }
        }

        // Both branches set the remove listener explicitly, so a rebound view with a status other
        // than 1 drops an earlier remove handler.
        if (status == 1) {
            removeButton.setVisibility(VISIBLE);
            removeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    notifyClickListeners();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else {
            removeButton.setVisibility(GONE);
            removeButton.setOnClickListener(null);
        }

        // Called only after the remove button's visibility has been decided above.
        adjustRightMargin(removeButton, contentContainer);

        bindClickListeners();
    }

    /**
     * Both listeners read operationCallback and onAddCommonUseListener when the click happens, so
     * either can be set after binding. If either one is null, its click does nothing.
     */
    public final void bindClickListeners() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (operationCallback != null) {
                    operationCallback.onOperation(attachment);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        addCommonUseButton.setOnClickListener(this::onAddCommonUseClicked);
    }

    private void onAddCommonUseClicked(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if(this.onAddCommonUseListener != null){
            onAddCommonUseListener.onCommonUseAdd(attachment);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void setAttBackground(Drawable drawable) {
        setBackground(drawable);
    }

    @Override
    public void setCommonUseButtonVisible(boolean visible) {
        // The null check covers the case where findViewById found no view with that id in the
        // inflated layout.
        if (addCommonUseButton != null) {
            addCommonUseButton.setVisibility(visible ? VISIBLE : GONE);
        }
    }

}
