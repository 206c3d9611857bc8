/*
 * Shows one notebook as a row in a choosable list and reports taps on its check area, add icon,
 * edit button and delete button to an OnHeJiClickListener, passing the bound notebook. The row
 * inflates its layout into itself. setNoteBook stores the notebook, shows its name, decides the
 * add icon and rebinds the click handlers, so setChoiceModel must be called before it to affect
 * the add icon. setShowEditAndDelete pulls the row's container right with a negative margin sized
 * to the visible action buttons.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.util.TextHighlightUtils;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class NoteBookHeJiInfoListItem extends LinearLayout {

    /**
     * Holds the notebook last passed to setNoteBook. Every click handler reads it when the tap
     * happens, so handlers pass null until the first bind.
     */
    public NoteBook noteBook;
    /**
     * Read only inside setNoteBook. When it is true the add icon is hidden, whoever owns the
     * notebook.
     */
    public boolean choiceModel;
    public View itemContainer;
    public View frontView;
    public TextView nameView;
    public TextView editView;
    public TextView deleteView;
    public ImageView addIcon;
    public View lineView;
    public CheckBox selectCheckBox;

    public RelativeLayout checkContainer;

    /**
     * May be null. Each handler checks it before calling, so taps are ignored until a listener is
     * set.
     */
    public OnHeJiClickListener clickListener;

    public Context context;

    public NoteBookHeJiInfoListItem(Context context) {
        this(context, null);
    }

    public NoteBookHeJiInfoListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public void initViews() {
        setOrientation(VERTICAL);
        // Inflating with this view as root makes the layout's views its children, which is why the
        // findViewById lookups below can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.item_notebook_heji_info, this);
        itemContainer = findViewById(R.id.itemContainer);
        lineView = findViewById(R.id.line);
        nameView = findViewById(R.id.tvName);
        frontView = findViewById(R.id.viewFront);
        selectCheckBox = findViewById(R.id.cb_selected);
        addIcon = findViewById(R.id.iv_add);
        editView = findViewById(R.id.tvEdit);
        deleteView = findViewById(R.id.tvDelete);
        checkContainer = findViewById(R.id.rlCheckContainer);
    }

    /**
     * True only when a notebook is bound and its creator puid matches the current account's puid.
     * TextUtils.equals also treats two null puids as equal.
     */
    public boolean isOwner() {
        return noteBook != null
                && TextUtils.equals(noteBook.getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid());
    }

    /**
     * Replaces the listener on each of the four tappable views. The handlers read clickListener
     * and noteBook at tap time, so later changes to either take effect without rebinding.
     */
    public final void bindClickListeners() {
        checkContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (clickListener != null) {
                    clickListener.onItemClick(noteBook);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        addIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (clickListener != null) {
                    clickListener.onAddClick(noteBook);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        editView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (clickListener != null) {
                    clickListener.onEditClick(noteBook);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (clickListener != null) {
                    clickListener.onDeleteClick(noteBook);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    public void setLineVisible(boolean isShow) {
        lineView.setVisibility(isShow ? VISIBLE : GONE);
    }

    public NoteBook getNoteBook() {
        return noteBook;
    }

    public void setChoiceModel(boolean choiceModel) {
        this.choiceModel = choiceModel;
    }

    public void setNoteBook(NoteBook noteBook) {
        this.noteBook = noteBook;
        // noteBook must not be null, because its name is read straight away; the name is then also
        // set as plain text.
        TextHighlightUtils.setHighlighted(nameView, noteBook.getName());
        nameView.setText(noteBook.getName());
        // The add icon shows only outside choice model and only for the owner. For example,
        // choiceModel false with a matching puid gives VISIBLE, and choiceModel true gives GONE
        // even for the owner.
        if (choiceModel) {
            addIcon.setVisibility(GONE);
        } else {
            if (isOwner()) {
                addIcon.setVisibility(VISIBLE);
            } else {
                addIcon.setVisibility(GONE);
            }
        }
        bindClickListeners();
    }

    /**
     * Edit is always shown and showDelete adds delete, at 56 dp per visible button, so 56 or 112
     * dp. That width is converted to pixels and applied as a right margin one pixel further out.
     * For example, at density 2 with delete, 112 dp is 224 px and the margin becomes -225.
     */
    public void setShowEditAndDelete(boolean showDelete) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) itemContainer.getLayoutParams();
        int px = 0;
        editView.setVisibility(VISIBLE);
        if (showDelete) {
            px += 56 + 56;
            deleteView.setVisibility(VISIBLE);
        } else {
            deleteView.setVisibility(GONE);
            px += 56;
        }
        // Negative margin moves the action buttons out past the right edge
        layoutParams.rightMargin = (int) (-DimensionUtils.dpToPx(getContext(), px) - 1);
        itemContainer.setLayoutParams(layoutParams);
    }

    public void setOnHeJiClickListener(OnHeJiClickListener listener) {
        this.clickListener = listener;
    }

    public interface OnHeJiClickListener {
        void onItemClick(NoteBook noteBook);

        void onAddClick(NoteBook noteBook);

        void onEditClick(NoteBook noteBook);

        void onDeleteClick(NoteBook noteBook);
    }
}
