/*
 * Shows a folder attachment as a folder name and a folder icon, read from the JSON content of a
 * type 37 attachment. bindAttachment passes the folder model to setResourceFolderData. That method
 * parses the JSON into an AttNoteBook, fills the views through setResourceNoteBook and installs
 * the tap handler. Then refreshRemoveButton sets up the remove button for the current status. For
 * any other attachment bindAttachment does nothing, so the views keep whatever they showed before.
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
import com.elnoren.mobile.attachment.model.AttBuildSubjectFolder;
import com.elnoren.mobile.attachment.model.AttNoteBook;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import attachment2.AttachmentServiceLocator;

import org.json.JSONException;
import org.json.JSONObject;

public class AttachmentViewBuildSubjectFolder extends AttachmentView {
    public Context context;
    public ImageView iconView;
    public View containerView;
    public TextView nameView;
    public ImageView removeView;
    public ViewGroup contentContainer;

    public AttachmentViewBuildSubjectFolder(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewBuildSubjectFolder(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewBuildSubjectFolder(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.lib_attachment_view_folder, this, true);
        this.context = context;
        iconView = (ImageView) findViewById(R.id.ivIcon);
        containerView = findViewById(R.id.rlcontainer);
        nameView = (TextView) findViewById(R.id.tvName);
        removeView = (ImageView) findViewById(R.id.iv_remove);
        contentContainer = (ViewGroup) findViewById(R.id.rlContentContainer);
    }

    private void setResourceFolderData(AttBuildSubjectFolder folder) {
        AttNoteBook noteBook = new AttNoteBook();
        // Preset to -1 so that when parsing fails the state stays -1; the name and id then keep
        // AttNoteBook's defaults.
        noteBook.setOpenedState(-1);
        try {
            JSONObject json = new JSONObject(folder.getContent());
            // optString and optInt do not throw for a missing key: an absent folderName or cfid
            // gives an empty string, and an absent shareType gives 0.
            noteBook.setName(json.optString("folderName"));
            noteBook.setOpenedState(json.optInt("shareType"));
            noteBook.setCid(json.optString("cfid"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setResourceNoteBook(noteBook);

        // A tap on the whole view goes to operationCallback with the attachment, with no click
        // throttling here.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                if (operationCallback != null) {
                    operationCallback.onOperation(attachment);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    private void setResourceNoteBook(AttNoteBook folder) {
        AttachmentServiceLocator.getServiceProvider().showText(nameView, folder.getName());
        // The public-folder icon is used for every folder; isShowIcon only decides whether the
        // icon is visible at all.
        int icon = R.drawable.lib_attachment_icon_public_folder;
        if (!folder.isShowIcon()) {
            iconView.setVisibility(View.GONE);
            return;
        }
        iconView.setVisibility(View.VISIBLE);
        iconView.setImageResource(icon);
    }

    @Override
    public View getAttTitleView() {
        return nameView;
    }

    public View getRlcontainer() {
        return containerView;
    }

    @Override
    public void bindAttachment() {
        // 查看资源对应的文件夹
        if (attachment != null
                && attachment.getAttachmentType() == 37
                && attachment.getAtt_createSpecialResFile() != null) {
            setResourceFolderData(attachment.getAtt_createSpecialResFile());
            refreshRemoveButton();
        }
    }

    /**
     * When status is 1 the remove button is shown and forwards taps to notifyClickListeners.
     * Otherwise it is hidden and its listener cleared, so a rebind from a removable state leaves
     * no old handler behind.
     */
    public final void refreshRemoveButton() {
        if (status == 1) {
            removeView.setVisibility(VISIBLE);
            removeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    notifyClickListeners();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else {
            removeView.setVisibility(GONE);
            removeView.setOnClickListener(null);
        }
        adjustRightMargin(removeView, contentContainer);
    }

    /**
     * The background goes on the whole view, not on an inner container.
     */
    @Override
    public void setAttBackground(Drawable drawable) {
        setBackground(drawable);
    }
}
