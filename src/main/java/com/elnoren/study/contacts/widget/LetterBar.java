/*
 * Vertical letter index built from LetterRadio children. When no list was given, the letters
 * default to A to Z. The click listener is attached to each child only while building, so call
 * setClickListener before setListLetter or buildLetterViews.
 */
package com.elnoren.study.contacts.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.elnoren.android.util.DimensionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 拼音字母导航
 *
 */
public class LetterBar extends RadioGroup {
    public List<String> letters;
    public OnClickListener itemClickListener;

    public LetterBar(Context context) {
        super(context);
        init();
    }

    public void init() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
    }

    public LetterBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public final void buildLetterViews() {
        // Lazily fills the 26 letters 'A' to 'Z'. Passing null to setListLetter also falls back to
        // this list.
        if (letters == null) {
            letters = new ArrayList<String>();
            for (int i = 0; i < 26; i++) {
                letters.add("" + (char) ('A' + i));
            }
        }
        // Clears old children so that a rebuild does not append duplicates.
        removeAllViews();
        // Each letter is 24 dp wide with wrapping height. One params object is reused for every
        // child.
        LayoutParams params = new LayoutParams((int) DimensionUtils.dpToPx(getContext(), 24), ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        View v;
        for (String l : letters) {
            v = new LetterRadio(getContext(), l);
            v.setOnClickListener(itemClickListener);
            addView(v, params);
        }
    }

    /**
     * Stores the listener only; children that already exist keep their old listener until the next
     * build.
     */
    public void setClickListener(OnClickListener listener) {
        itemClickListener = listener;
    }

    public void setListLetter(List<String> listLetter) {
        letters = listLetter;
        buildLetterViews();
    }
}
