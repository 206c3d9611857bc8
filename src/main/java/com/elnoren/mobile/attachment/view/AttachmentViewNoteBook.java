/*
 * Renders a notebook attachment (type 10) or a resource-folder attachment (type 11) as one row
 * with a name, an optional author line, an icon and a remove button. bindAttachment picks the
 * branch by attachment type. For a resource folder it first turns the JSON content into a
 * temporary AttNoteBook. The two render methods then set the name through the service provider and
 * choose the icon from the category or the opened state. The remove button follows the inherited
 * status field, and taps on the whole view are throttled and passed to operationCallback. The
 * layout is inflated once, in the three-argument constructor that the other constructors chain to,
 * so every view field is set before any bind.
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
import com.elnoren.mobile.attachment.model.AttNoteBook;
import com.elnoren.mobile.attachment.model.AttResource;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.util4.CommonUtils2;
import app.util4.ImageUrlUtils;
import com.gartetor.util.ImageLoader2;

import attachment2.AttachmentServiceLocator;

import org.json.JSONException;
import org.json.JSONObject;

public class AttachmentViewNoteBook extends AttachmentView {
    /**
     * Not read inside this class; other code reaches it through getRlcontainer.
     */
    public ViewGroup rlContainer;
    /** 笔记本名称 */
    public TextView nameText;

    /** 创建者名称 */
    public TextView authorText;

    /** 移除 */
    public ImageView removeIcon;

    public Context context;

    /** 附件内容区域 */
    public ViewGroup contentContainer;

    public ImageView icon;

    public AttachmentViewNoteBook(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewNoteBook(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewNoteBook(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // attachToRoot is true, so the inflated views become children of this view and the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.lib_attachment_view_folder, this, true);
        this.context = context;
        icon = (ImageView) findViewById(R.id.ivIcon);
        rlContainer = (ViewGroup) findViewById(R.id.rlcontainer);
        nameText = (TextView) findViewById(R.id.tvName);
        authorText = (TextView) findViewById(R.id.tvAuthor);
        // Starts hidden; setNoteBook shows it only for category-5 notebooks with a non-blank
        // author name.
        authorText.setVisibility(GONE);
        removeIcon = (ImageView) findViewById(R.id.iv_remove);
        contentContainer = (ViewGroup) findViewById(R.id.rlContentContainer);
    }

    @Override
    public View getAttTitleView() {
        return nameText;
    }

    public View getRlcontainer() {
        return rlContainer;
    }

    @Override
    public void bindAttachment() {

        // With no attachment nothing is touched, and no click listener is installed.
        if (attachment == null) {
            return;
        }

        // The two type checks are independent. For any other type, or when the matching sub-object
        // is null, name and icon keep their earlier values, but the margin adjustment and click
        // listener below still run.
        if (attachment.getAttachmentType() == 10 && attachment.getAtt_notebook() != null) {
            setNoteBookData(attachment.getAtt_notebook());
            updateRemoveButton();
        }
        if (attachment.getAttachmentType() == 11 && attachment.getAtt_resource() != null) {
            setResourceFolderData(attachment.getAtt_resource());
            updateRemoveButton();
        }
        // Runs after the matched branch has set the remove icon's visibility.
        adjustRightMargin(removeIcon, contentContainer);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // On the early return onClickEventExit is still called, so it pairs with the Enter
                // call above.
                if (CommonUtils2.isClickThrottled()) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                if (operationCallback != null) {
                    operationCallback.onOperation(attachment);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Changes the attachment's own notebook object (top set to 0) before it is rendered.
     */
    private void setNoteBookData(AttNoteBook noteBook) {
        noteBook.setTop(0);
        setNoteBook(noteBook);
    }

    /**
     * Category 5 loads a remote logo and shows the author when one is set. Other categories hide
     * the author and choose a drawable by opened state: 0 gives public_folder, 1 to 3 give
     * public_folder2, and 4 or any other value keeps the public_folder default.
     */
    private void setNoteBook(AttNoteBook noteBook) {
        AttachmentServiceLocator.getServiceProvider().showText(nameText, noteBook.getName());
        int logId = R.drawable.lib_attachment_icon_public_folder;
        if (noteBook.getCategory() == 5) {
            icon.setVisibility(View.VISIBLE);
            // In the category-5 branch the icon is shown whatever isShowIcon returns, and the
            // default logo drawable is used as the placeholder.
            ImageLoader2.loadImage(getContext(), resizeLogo(noteBook.getLogo()), icon, R.drawable.icon_note_heji_default_logo);
            if (CommonUtils2.isBlank(noteBook.getAuthorName())) {
                authorText.setVisibility(GONE);
            } else {
                authorText.setText(noteBook.getAuthorName());
                authorText.setVisibility(VISIBLE);
            }
        } else {
            authorText.setVisibility(GONE);
            if (noteBook.getOpenedState() == 0) {
                logId = R.drawable.lib_attachment_icon_public_folder;
            } else if (noteBook.getOpenedState() == 1) {
                logId = R.drawable.lib_attachment_icon_public_folder2;
            } else if (noteBook.getOpenedState() == 2) {
                logId = R.drawable.lib_attachment_icon_public_folder2;
            } else if (noteBook.getOpenedState() == 3) {
                logId = R.drawable.lib_attachment_icon_public_folder2;
            } else if (noteBook.getOpenedState() == 4) {
            }
            // Only applies to non-category-5 notebooks; with isShowIcon false the chosen logId is
            // never applied.
            if (!noteBook.isShowIcon()) {
                icon.setVisibility(View.GONE);
            } else {
                icon.setVisibility(VISIBLE);
                icon.setImageResource(logId);
            }
        }
    }


    /**
     * The opened state is preset to -1, so a parse failure leaves -1 and the default icon.
     * optString gives "" and optInt gives 0 for missing keys. For example, {"folderName":"A"}
     * yields name "A" and state 0, which setResourceNoteBook maps to public_folder2.
     */
    private void setResourceFolderData(AttResource attResource) {
        AttNoteBook noteBook = new AttNoteBook();
        noteBook.setOpenedState(-1);
        try {
            JSONObject jsonObject=new JSONObject(attResource.getContent());
            noteBook.setName(jsonObject.optString("folderName"));
            noteBook.setOpenedState(jsonObject.optInt("shareType"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setResourceNoteBook(noteBook);
    }

    /**
     * States 0, 1 and 3 map to public_folder2. State 2, the -1 left by a parse failure and any
     * other value keep public_folder. The author line is not touched here.
     */
    private void setResourceNoteBook(AttNoteBook noteBook) {
        AttachmentServiceLocator.getServiceProvider().showText(nameText, noteBook.getName());
        int logId = R.drawable.lib_attachment_icon_public_folder;
        if (noteBook.getOpenedState() == 1) {
            logId = R.drawable.lib_attachment_icon_public_folder2;
        } else if (noteBook.getOpenedState() == 2) {
            logId = R.drawable.lib_attachment_icon_public_folder;
        } else if (noteBook.getOpenedState() == 3) {
            logId = R.drawable.lib_attachment_icon_public_folder2;
        } else if (noteBook.getOpenedState() == 0) {
            logId = R.drawable.lib_attachment_icon_public_folder2;
        }
        if (!noteBook.isShowIcon()) {
            icon.setVisibility(View.GONE);
        } else {
            icon.setVisibility(VISIBLE);
            icon.setImageResource(logId);
        }
    }

    /**
     * A blank URL (including null) comes back unchanged; otherwise the URL is passed to
     * ImageUrlUtils.sizeUrl with 120 by 120.
     */
    public final String resizeLogo(String logoUrl) {
        return CommonUtils2.isBlank(logoUrl) ? logoUrl
                : ImageUrlUtils.sizeUrl(logoUrl, 120, 120);
    }

    /**
     * Status 1 shows the remove icon, and tapping it calls notifyClickListeners. Any other status
     * hides the icon and clears its listener, so a listener from an earlier bind does not remain.
     */
    public final void updateRemoveButton() {
        if (status == 1) {
            removeIcon.setVisibility(View.VISIBLE);
            removeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    notifyClickListeners();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else {
            removeIcon.setVisibility(View.GONE);
            removeIcon.setOnClickListener(null);
        }
    }

    @Override
    public void setAttBackground(Drawable background) {
        setBackground(background);
    }
}
