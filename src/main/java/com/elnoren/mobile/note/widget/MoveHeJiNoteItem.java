/*
 * List row for a note on the same move screen. It inflates its layout and shows the note's title
 * with highlighting, or a fixed placeholder when the title is empty. Taps on the check area are
 * reported to an OnNoteClickListener along with the bound note. A static helper collapses runs of
 * blank lines in text.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.util.TextHighlightUtils;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.regex.Pattern;

public class MoveHeJiNoteItem extends LinearLayout {
    public Context context;

    public Note note;

    public View itemContainer;
    public TextView titleView;
    public View viewFront;
    public CheckBox checkBox;
    public ImageView sortIcon;

    public RelativeLayout checkContainer;

    public OnNoteClickListener listener;
    public boolean choiceModel;

    public MoveHeJiNoteItem(Context context) {
        this(context, null);
    }

    public MoveHeJiNoteItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    /**
     * 将连续的空行合并为一个换行并去除首尾空白
     */
    public static String compressBlankLines(String str) {
        // Null or empty input returns "" rather than null.
        if (StringUtils3.isEmpty(str)) {
            return "";
        }
        // Matches a line break followed by one or more whitespace-only lines and replaces the
        // whole run with a single "\n". For example, "a\n\n \nb" becomes "a\nb"; a lone line break
        // is not matched. trim then strips the outer whitespace.
        String result = Pattern.compile("(\r?\n(\\s*\r?\n)+)").matcher(str).replaceAll("\n").trim();
        // Input that was only whitespace ends up empty and returns "".
        if (StringUtils3.isEmpty(result)) {
            return "";
        }
        return result;
    }

    public void initViews() {
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.item_note_heji_move, this);
        itemContainer = findViewById(R.id.itemContainer);
        titleView = (TextView) findViewById(R.id.tvName);
        viewFront = findViewById(R.id.viewFront);
        checkBox = (CheckBox) findViewById(R.id.cb_selected);
        sortIcon = findViewById(R.id.iv_sort);
        checkContainer = (RelativeLayout) findViewById(R.id.rlCheckContainer);
    }

    public boolean isChoiceModel() {
        return choiceModel;
    }

    public final void bindClickListener() {
        // The handler reads note and listener at tap time; each setNote call binds a fresh
        // handler.
        checkContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (listener != null) {
                    listener.onNoteClicked(note);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * @param isShow 是否显示排序图标
     */
    public void setSortIconVisible(boolean isShow) {
        sortIcon.setVisibility(isShow ? VISIBLE : GONE);
    }

    public Note getNote() {
        return note;
    }

    public void setChoiceModel(boolean choiceModel) {
        this.choiceModel = choiceModel;
    }

    public void setNote(Note note) {
        this.note = note;
        // note must be non-null, because getTitle is called on it.
        String title = note.getTitle();
        // A null or empty title shows a fixed placeholder string without highlighting.
        boolean noTitle = TextUtils.isEmpty(title);
        if (!noTitle) {
            TextHighlightUtils.setHighlighted(titleView, title);
        } else {
            titleView.setText("未命名标题");
        }
        if (choiceModel) {
            checkContainer.setVisibility(VISIBLE);
        } else {
            checkContainer.setVisibility(VISIBLE);
        }
        bindClickListener();
    }

    public void setOnNoteHeJiClickListener(OnNoteClickListener listener) {
        this.listener = listener;
    }

    public interface OnNoteClickListener {
        /**
         * 选中笔记
         */
        void onNoteClicked(Note note);
    }
}
