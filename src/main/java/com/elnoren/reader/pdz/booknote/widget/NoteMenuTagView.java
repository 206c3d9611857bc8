/*
 * Tag editor for a note: it inflates a layout holding a lined NoteEditText and a delete icon and
 * exposes the text through getContent and setContent. Delete clicks go to a
 * NoteMenuActionListener, and the soft keyboard is hidden whenever the view leaves its window.
 */
package com.elnoren.reader.pdz.booknote.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elnoren.reader.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class NoteMenuTagView extends LinearLayout implements View.OnClickListener {
    public NoteEditText tagEditText;
    public ImageView deleteImage;
    public NoteMenuView.NoteMenuActionListener actionListener;

    public NoteMenuTagView(Context context) {
        this(context, null);
    }

    public NoteMenuTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.lib_reader_pdz_view_book_note_tag, this);
        // The layout must contain a NoteEditText with this id and a view for the delete id;
        // otherwise the cast or the calls that follow fail during construction.
        tagEditText = (NoteEditText) findViewById(R.id.mTagText);
        // Rules the lines in light grey rather than NoteEditText's default black.
        tagEditText.setLineColor(Color.rgb(0xb3, 0xb3, 0xb3));
        deleteImage = (ImageView) findViewById(R.id.btn_note_tag_del);
        deleteImage.setOnClickListener(this);
    }

    public final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 put no restriction on hiding, so the keyboard is hidden however it was shown.
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    public String getContent() {
        // Reads the current text of the edit box as a String.
        return tagEditText.getText().toString();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // Only the delete icon is registered, but the id is still checked; without a listener the
        // click does nothing.
        if (v.getId() == R.id.btn_note_tag_del) {
            if (actionListener != null) {
                actionListener.onDelete();
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Closes any keyboard opened for the tag text when the view is removed.
        hideKeyboard();
    }

    public void setContent(String content) {
        tagEditText.setText(content);
    }

    public void setOnNoteMenuActionListener(NoteMenuView.NoteMenuActionListener listener) {
        actionListener = listener;
    }
}
