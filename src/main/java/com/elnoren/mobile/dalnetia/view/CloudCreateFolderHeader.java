/*
 * Header view for creating or renaming a cloud folder. It inflates its layout into itself, then
 * routes taps on the delete and add icons and on the private and share views, plus every edit of
 * the name field, to a single FolderHeaderListener supplied by the host. The host reads the
 * trimmed name through getEditContent and sets the public-state radio group's selection and
 * visibility. Until a listener is set, every event is ignored, because each callback checks for
 * null.
 */
package com.elnoren.mobile.dalnetia.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.elnoren.mobile.R;

public class CloudCreateFolderHeader extends RelativeLayout {

    /**
     * One callback per control in the header; onEditTextChanged fires after every change to the
     * name text.
     */
    public interface FolderHeaderListener {
        void onEditTextChanged();

        void onDeleteClick();

        void onAddClick();

        void onShareClick();

        void onPrivateClick();
    }

    private ImageView deleteIcon;
    private EditText editText;
    private RadioGroup publicStateGroup;
    private View privateStateView;
    private View shareStateView;
    private ImageView addIcon;

    /**
     * Null until setOnOptionListener is called; events arriving before that are dropped.
     */
    private FolderHeaderListener optionListener;

    public CloudCreateFolderHeader(Context ctx) {
        this(ctx, null);
    }

    public CloudCreateFolderHeader(Context ctx, @Nullable AttributeSet attrs) {
        this(ctx, attrs, 0);
    }

    public CloudCreateFolderHeader(Context ctx, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(ctx, attrs, defStyleAttr);
        // initView runs after super, so getContext and inflation work here.
        initView();
    }

    private void initView() {
        // Passing this as the root attaches the layout's children to this RelativeLayout, which
        // lets findViewById below find them.
        inflate(getContext(), R.layout.header_cloud_create_folder, this);
        deleteIcon = findViewById(R.id.iv_delete);
        addIcon = findViewById(R.id.iv_add);
        // clickListener and textWatcher are field initializers, which Java runs after super() and
        // before initView, so they are already set here.
        addIcon.setOnClickListener(clickListener);
        deleteIcon.setOnClickListener(clickListener);

        editText = findViewById(R.id.editFileName);
        // The name field takes focus as soon as the header is built.
        editText.requestFocus();
        editText.addTextChangedListener(textWatcher);


        publicStateGroup = findViewById(R.id.rg_public_state);
        privateStateView = findViewById(R.id.private_state);
        privateStateView.setOnClickListener(clickListener);
        shareStateView = findViewById(R.id.share_state);
        shareStateView.setOnClickListener(clickListener);

    }


    public String getEditContent() {
        // Trimmed, so "  notes " gives "notes" and a name of only spaces gives an empty string.
        return editText.getText().toString().trim();
    }

    public FolderHeaderListener getOnOptionListener() {
        return optionListener;
    }

    public void setEditContent(String content) {
        editText.setText(content);
        // Puts the cursor after the text. The setText above also fires the text watcher, so
        // onEditTextChanged reaches the listener.
        editText.setSelection(editText.getText().length());
    }


    public void setEditHint(String content) {
        editText.setHint(getResources().getString(R.string.rename_cloud_folder));
    }

    public void setOnOptionListener(FolderHeaderListener listener) {
        this.optionListener = listener;
    }

    public void setPublicChecked(int id) {
        // Takes a radio button's view id; RadioGroup.check(-1) clears the selection.
        publicStateGroup.check(id);
    }

    public void setPublicVisibility(int visibility) {
        publicStateGroup.setVisibility(visibility);
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (optionListener != null) {
                optionListener.onEditTextChanged();
            }
        }
    };

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Views are matched by identity against the fields filled in initView; any other view
            // is ignored.
            if (v == deleteIcon) {
                if (optionListener != null) {
                    optionListener.onDeleteClick();
                }
            } else if (v == shareStateView) {
                if (optionListener != null) {
                    optionListener.onShareClick();
                }
            } else if (v == privateStateView) {
                if (optionListener != null) {
                    optionListener.onPrivateClick();
                }
            } else if (v == addIcon) {
                if (optionListener != null) {
                    optionListener.onAddClick();
                }
            }
        }
    };
}
