/*
 * List row for a notebook on a move or choose screen, inflated from its own layout. setChoiceMode
 * stores two flags that setNoteBook reads while binding, so it must be called before setNoteBook
 * to take effect. setNoteBook shows the highlighted name, sets the add icon and check area
 * visibility, and binds click handlers that pass the bound notebook to an OnNoteBookClickListener.
 * setSortMode can later override the add icon's visibility.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.util.TextHighlightUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class MoveHeJiNoteBookItem extends LinearLayout {
    public Context context;

    public NoteBook noteBook;

    public View itemContainer;
    public TextView titleView;
    public View viewFront;
    public CheckBox checkBox;
    public ImageView addIcon;
    public ImageView sortIcon;
    public View divider;
    public LinearLayout contentLayout;

    public RelativeLayout checkContainer;

    public OnNoteBookClickListener clickListener;
    public boolean choiceModel;
    public boolean canChooseNoteBook;

    public MoveHeJiNoteBookItem(Context context) {
        this(context, null);
    }

    public MoveHeJiNoteBookItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public void initViews() {
        setOrientation(VERTICAL);
        // Inflated with this view as the root, so the layout's views become children of this
        // vertical LinearLayout.
        LayoutInflater.from(getContext()).inflate(R.layout.item_notebook_heji_move, this);
        itemContainer = findViewById(R.id.itemContainer);
        contentLayout = findViewById(R.id.ll_content);
        titleView = (TextView) findViewById(R.id.tvName);
        viewFront = findViewById(R.id.viewFront);
        checkBox = (CheckBox) findViewById(R.id.cb_selected);
        addIcon = findViewById(R.id.iv_add);
        sortIcon = findViewById(R.id.iv_sort);
        divider = findViewById(R.id.line);
        // The divider starts hidden; setLineVisible turns it on or off.
        divider.setVisibility(GONE);
        checkContainer = (RelativeLayout) findViewById(R.id.rlCheckContainer);
    }

    public void setChoiceMode(boolean choiceMode, boolean canChoose) {
        choiceModel = choiceMode;
        this.canChooseNoteBook = canChoose;
    }

    /**
     * The handlers read noteBook and clickListener at tap time, not bind time, so a listener set
     * after binding is still used. Each call replaces the previous handlers.
     */
    public final void bindClickListeners() {
        checkContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (clickListener != null) {
                    // A tap on the check area only reports the selection; the checkbox state is
                    // not changed here.
                    clickListener.onNoteBookSelected(noteBook);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        addIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                if (clickListener != null) {
                    clickListener.onNoteBookAdd(noteBook);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    public void setLineVisible(boolean isShow) {
        divider.setVisibility(isShow ? VISIBLE : GONE);
    }

    /**
     * @param sortMode 排序模式，大于0时隐藏添加按钮，为2时显示排序图标
     */
    public void setSortMode(int sortMode) {
        // Zero or negative leaves both icons untouched. 1 hides both the sort icon and the add
        // icon; 2 shows the sort icon and hides the add icon.
        if (sortMode <= 0) {
            return;
        }
        sortIcon.setVisibility(sortMode == 2 ? VISIBLE : GONE);
        addIcon.setVisibility(GONE);
    }

    public NoteBook getNoteBook() {
        return noteBook;
    }

    public void setNoteBook(NoteBook noteBook) {
        this.noteBook = noteBook;
        // noteBook must be non-null, because getName is called on it right away.
        TextHighlightUtils.setHighlighted(titleView, noteBook.getName());
        titleView.setText(noteBook.getName());


        // Choice mode hides the add icon. canChooseNoteBook controls the check area on its own,
        // separately from choice mode.
        if (choiceModel) {
            addIcon.setVisibility(GONE);
        } else {
            addIcon.setVisibility(VISIBLE);
        }
        if (canChooseNoteBook) {
            checkContainer.setVisibility(VISIBLE);
        } else {
            checkContainer.setVisibility(GONE);
        }
        bindClickListeners();
    }

    public void setOnHeJiClickListener(OnNoteBookClickListener listener) {
        clickListener = listener;
    }

    public interface OnNoteBookClickListener {
        /**
         * 选中文件夹
         */
        void onNoteBookSelected(NoteBook noteBook);

        /**
         * 列表中添加文件夹
         */
        void onNoteBookAdd(NoteBook noteBook);
    }
}
