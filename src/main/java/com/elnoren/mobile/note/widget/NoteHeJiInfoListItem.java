/*
 * A list row that shows one Note's title with optional check, insert and delete controls.
 * initViews inflates the layout from the constructor and keeps the child views. bindNote stores
 * the note and position, sets the title and the checkbox area's visibility, and attaches click
 * handlers. The handlers pass the clicks to OnNoteHeJiClickListener. setChoiceModel must come
 * before bindNote, because visibility is applied only there. The listener can be set at any time,
 * since it is read when a click happens. trimBlankLines is a static text helper that does not
 * touch the view.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.util.TextHighlightUtils;
import com.gartetor.util.StringUtils3;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 笔记合集
 */


public class NoteHeJiInfoListItem extends LinearLayout {

    /**
     * Set by bindNote and read by the click handlers when clicked, so a reused row reports the
     * note it was last bound to.
     */
    private Note note;
    private Context context;

    public TextView insertView;
    public TextView deleteView;

    /**
     * Read only in bindNote.
     */
    private boolean choiceMode;
    public TextView titleView;
    public View frontView;
    public RelativeLayout checkContainer;
    public View itemContainer;
    public CheckBox checkBox;

    private int position;

    public NoteHeJiInfoListItem(Context context) {
        this(context, null);
    }

    public NoteHeJiInfoListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private OnNoteHeJiClickListener heJiClickListener;

    /**
     * The layout must provide every looked-up id, because bindNote and bindClickListeners use
     * these fields without null checks.
     */
    protected void initViews() {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.item_note_heji_info, this);
        itemContainer = findViewById(R.id.itemContainer);
        titleView = (TextView) findViewById(R.id.tvName);

        frontView = findViewById(R.id.viewFront);
        checkBox = (CheckBox) findViewById(R.id.cb_selected);
        insertView = findViewById(R.id.tvInsert);
        deleteView = findViewById(R.id.tvDelete);
        checkContainer = findViewById(R.id.rlCheckContainer);
    }

    public boolean isChoiceMode() {
        return choiceMode;
    }

    /**
     * Each bind replaces the previous handlers. A listener that is still null makes clicks do
     * nothing.
     */
    private void bindClickListeners() {
        checkContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (heJiClickListener != null) {
                    heJiClickListener.onCheckClick(note);
                }
            }
        });

        insertView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (heJiClickListener != null) {
                    heJiClickListener.onInsert(note, position);
                }
            }
        });
        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (heJiClickListener != null) {
                    heJiClickListener.onDelete(note);
                }
            }
        });
    }

    public void bindNote(Note note, int positon) {
        this.note = note;
        this.position = positon;
        // The note must be non-null. An empty or null title shows the fixed placeholder instead.
        String title = note.getTitle();
        if (!TextUtils.isEmpty(title)) {
            TextHighlightUtils.setHighlighted(titleView, title);
        } else {
            titleView.setText("未命名标题");
        }

        if (choiceMode) {
            checkContainer.setVisibility(VISIBLE);
        } else {
            checkContainer.setVisibility(GONE);
        }
        bindClickListeners();
    }

    public Note getNote() {
        return note;
    }

    /**
     * Replaces each line break followed by one or more whitespace-only lines with a single "\n",
     * then trims. For example "a\n\n  \nb\n" becomes "a\nb". Empty or whitespace-only input gives
     * "".
     */
    public static String trimBlankLines(String content) {
        if (StringUtils3.isEmpty(content)) {
            return "";
        }
        // \s also matches line breaks, so a run of blank lines collapses in one match.
        Pattern pattern = Pattern.compile("(\r?\n(\\s*\r?\n)+)");
        Matcher m = pattern.matcher(content);
        content = m.replaceAll("\n");
        content = content.trim();
        if (StringUtils3.isEmpty(content)) {
            return "";
        }
        return content;
    }

    /**
     * Only stores the flag. The checkbox area changes on the next bindNote.
     */
    public void setChoiceModel(boolean choiceModel) {
        this.choiceMode = choiceModel;

    }

    public void setOnNoteHeJiClickListener(OnNoteHeJiClickListener listener) {
        this.heJiClickListener = listener;
    }

    public interface OnNoteHeJiClickListener {
        void onCheckClick(Note component);

        void onInsert(Note note, int position);

        void onDelete(Note note);
    }

}
