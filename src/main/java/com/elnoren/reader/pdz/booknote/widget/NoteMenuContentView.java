/*
 * A note menu panel inflated from a layout chosen by the caller. A row of buttons slides out to
 * the left while a main panel, holding either a colour picker or a line-width picker, slides in
 * from the right, and the back button reverses this. Radio choices map to fixed ARGB colours and
 * to widths 2, 5 and 10, which are reported to a NoteMenuActionListener. setColor and setLineSize
 * can also be called from outside to check the matching radio and report the value.
 */
package com.elnoren.reader.pdz.booknote.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.elnoren.reader.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.HashMap;

public class NoteMenuContentView extends LinearLayout {

    public static final int MODE_COLOR = 1;
    public static final int MODE_LINE_SIZE = 2;

    public View menuButtonsPanel;
    public Button editLinkButton;
    public Button deleteButton;
    public Button noteColorButton;
    public Button lineSizeButton;

    public View mainPanel;
    public View colorPanel;
    public RadioGroup colorGroup;
    public RadioButton redRadio;
    public RadioButton greenRadio;
    public RadioButton yellowRadio;
    public RadioButton blueRadio;
    public RadioButton purpleRadio;

    public View lineSizePanel;
    public RadioGroup lineSizeGroup;
    public RadioButton lineSize1Radio;
    public RadioButton lineSize2Radio;
    public RadioButton lineSize3Radio;
    public Button backButton;

    /**
     * Receives colour, width and delete events; every notify method skips it while it is null.
     */
    public NoteMenuView.NoteMenuActionListener actionListener;
    public HashMap<Integer, Integer> itemMap;
    public int currentMode;
    /**
     * Guards for setColor and setLineSize. They are cleared in finally blocks, so an exception
     * cannot leave them set and block later calls.
     */
    private boolean settingColor;
    private boolean settingLineSize;

    /**
     * Shared by all buttons bound in bindListeners and dispatched on view id; the NBS enter and
     * exit calls bracket the handling.
     */
    public View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            int id = v.getId();
            if (R.id.ibtn_note_color == id) {
                showColorPanel(v);
            } else if (R.id.ibtn_line_size == id) {
                showLineSizePanel(v);
            } else if (R.id.ibtn_del_note == id) {
                notifyDelete();
            } else if (R.id.ibtn_edit_link == id) {

            } else if (R.id.btn_note_menu_back == id) {
                showMenuButtons();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    public RadioGroup.OnCheckedChangeListener colorCheckListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Each radio id maps to a fixed colour with alpha 0x80, about half opacity. The same
            // literals must appear among the cases in setRadioCheckByColor, or a choice is dropped
            // without notice.
            if (checkedId == R.id.rb_note_color_red) {
                setColor(0x80FF0000);
            } else if (checkedId == R.id.rb_note_color_grn) {
                setColor(0x8035FF43);
            } else if (checkedId == R.id.rb_note_color_yel) {
                setColor(0x80FFFF00);
            } else if (checkedId == R.id.rb_note_color_blue) {
                setColor(0x800000FF);
            } else if (checkedId == R.id.rb_note_color_purple) {
                setColor(0x80E09DFF);
            }
        }
    };

    public RadioGroup.OnCheckedChangeListener lineSizeCheckListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The widths 2, 5 and 10 must match the cases in setRadioCheckByLineSize, or the
            // choice is not reported.
            if (checkedId == R.id.rb_note_line_size1) {
                setLineSize(2);
            } else if (checkedId == R.id.rb_note_line_size2) {
                setLineSize(5);
            } else if (checkedId == R.id.rb_note_line_size3) {
                setLineSize(10);
            }
        }
    };

    /**
     * RELATIVE_TO_SELF with 1 means one full own width. This animation moves from one width right
     * back into place, and slideOutLeft moves from its place to one width left; the other pair
     * mirrors these. Only X changes.
     */
    public Animation slideInRight = new TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 1,
            Animation.RELATIVE_TO_SELF, 0,
            Animation.RELATIVE_TO_SELF, 0,
            Animation.RELATIVE_TO_SELF, 0
    );
    public Animation slideOutLeft = new TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0,
            Animation.RELATIVE_TO_SELF, -1,
            Animation.RELATIVE_TO_SELF, 0,
            Animation.RELATIVE_TO_SELF, 0
    );

    public Animation slideInLeft = new TranslateAnimation(
            Animation.RELATIVE_TO_SELF, -1,
            Animation.RELATIVE_TO_SELF, 0,
            Animation.RELATIVE_TO_SELF, 0,
            Animation.RELATIVE_TO_SELF, 0
    );
    public Animation slideOutRight = new TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0,
            Animation.RELATIVE_TO_SELF, 1,
            Animation.RELATIVE_TO_SELF, 0,
            Animation.RELATIVE_TO_SELF, 0
    );

    /**
     * setWillNotDraw(false) makes this LinearLayout call onDraw. mainPanel and lineSizePanel are
     * not looked up here, so they must be set on their public fields before any show method runs,
     * and menuButtonsPanel must be present in the layout.
     */
    public NoteMenuContentView(Context context, int layoutId) {
        super(context);
        setWillNotDraw(false);
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflating with this as root attaches the layout's views to this view and returns this,
        // so the lookups below search its children.
        View view = inflater.inflate(layoutId, this);

        menuButtonsPanel = view.findViewById(R.id.note_menu_btns);
        deleteButton = (Button) view.findViewById(R.id.ibtn_del_note);
        editLinkButton = (Button) view.findViewById(R.id.ibtn_edit_link);
        noteColorButton = (Button) view.findViewById(R.id.ibtn_note_color);
        lineSizeButton = (Button) view.findViewById(R.id.ibtn_line_size);
        backButton = (Button) view.findViewById(R.id.btn_note_menu_back);
        colorPanel = view.findViewById(R.id.book_note_menu_color);
        colorGroup = (RadioGroup) view.findViewById(R.id.rg_note_color);
        redRadio = (RadioButton) view.findViewById(R.id.rb_note_color_red);
        greenRadio = (RadioButton) view.findViewById(R.id.rb_note_color_grn);
        yellowRadio = (RadioButton) view.findViewById(R.id.rb_note_color_yel);
        blueRadio = (RadioButton) view.findViewById(R.id.rb_note_color_blue);
        purpleRadio = (RadioButton) view.findViewById(R.id.rb_note_color_purple);
        lineSizeGroup = (RadioGroup) view.findViewById(R.id.rg_note_line_size);
        lineSize1Radio = (RadioButton) view.findViewById(R.id.rb_note_line_size1);
        lineSize2Radio = (RadioButton) view.findViewById(R.id.rb_note_line_size2);
        lineSize3Radio = (RadioButton) view.findViewById(R.id.rb_note_line_size3);

        bindListeners();
    }

    /**
     * Checking the radio fires colorCheckListener again; its call to setColor is ignored while
     * setColor is running, so only this method notifies. A colour matching no
     * case is ignored, and nothing is notified.
     */
    private void setRadioCheckByColor(int color) {
        switch (color) {
            case 0x80FF0000:
                if (redRadio != null) {
                    redRadio.setChecked(true);
                }
                notifyColorChanged(color);
                break;
            case 0x8035FF43:
                if (greenRadio != null) {
                    greenRadio.setChecked(true);
                }
                notifyColorChanged(color);
                break;
            case 0x80FFFF00:
                if (yellowRadio != null) {
                    yellowRadio.setChecked(true);
                }
                notifyColorChanged(color);
                break;
            case 0x800000FF:
                if (blueRadio != null) {
                    blueRadio.setChecked(true);
                }
                notifyColorChanged(color);
                break;
            case 0x80E09DFF:
                if (purpleRadio != null) {
                    purpleRadio.setChecked(true);
                }
                notifyColorChanged(color);
                break;
        }
    }

    /**
     * Same pattern as the colour version: any value other than 2, 5 or 10 checks nothing and
     * reports nothing.
     */
    private void setRadioCheckByLineSize(int lineSize) {
        switch (lineSize) {
            case 2:
                if (lineSize1Radio != null) {
                    lineSize1Radio.setChecked(true);
                }
                notifyLineSizeChanged(lineSize);
                break;
            case 5:
                if (lineSize2Radio != null) {
                    lineSize2Radio.setChecked(true);
                }
                notifyLineSizeChanged(lineSize);
                break;
            case 10:
                if (lineSize3Radio != null) {
                    lineSize3Radio.setChecked(true);
                }
                notifyLineSizeChanged(lineSize);
                break;
        }
    }

    /**
     * Each notify call does nothing until a listener is set through setOnNoteMenuActionListener.
     */
    public final void notifyColorChanged(int color) {
        if (actionListener != null) {
            actionListener.onColorChange(color);
        }
    }

    public final void notifyLineSizeChanged(int lineSize) {
        if (actionListener != null) {
            actionListener.onSizeChange(lineSize);
        }
    }

    public final void notifyDelete() {
        if (actionListener != null) {
            actionListener.onDelete();
        }
    }

    /**
     * Entry point for both the radio listener and outside callers; a nested call during its own
     * run returns at once. Example: the user checks green, the listener calls
     * setColor(0x8035FF43), the flag goes up, setRadioCheckByColor checks greenRadio and notifies
     * once, and the flag is cleared in finally.
     */
    public void setColor(int color) {
        if (settingColor) {
            return;
        }
        settingColor = true;
        try {
            setRadioCheckByColor(color);
        } finally {
            settingColor = false;
        }
    }

    /**
     * The same guard for widths: an outside call such as setLineSize(5) checks the second radio
     * and reports 5 exactly once.
     */
    public void setLineSize(int lineSize) {
        if (settingLineSize) {
            return;
        }
        settingLineSize = true;
        try {
            setRadioCheckByLineSize(lineSize);
        } finally {
            settingLineSize = false;
        }
    }

    /**
     * The null checks let a layout omit any of these views without failing construction.
     */
    public final void bindListeners() {
        if (deleteButton != null) {
            deleteButton.setOnClickListener(buttonClickListener);
        }
        if (editLinkButton != null) {
            editLinkButton.setOnClickListener(buttonClickListener);
        }
        if (noteColorButton != null) {
            noteColorButton.setOnClickListener(buttonClickListener);
        }
        if (lineSizeButton != null) {
            lineSizeButton.setOnClickListener(buttonClickListener);
        }
        if (backButton != null) {
            backButton.setOnClickListener(buttonClickListener);
        }
        if (colorGroup != null) {
            colorGroup.setOnCheckedChangeListener(colorCheckListener);
        }
        if (lineSizeGroup != null) {
            lineSizeGroup.setOnCheckedChangeListener(lineSizeCheckListener);
        }
    }

    /**
     * Shows both panels at once but hides the button row only when slideOutLeft ends, so the row
     * stays visible while it slides. The new AnimationListener replaces the one set by
     * showLineSizePanel, because both methods share slideOutLeft.
     */
    public final void showColorPanel(View v) {
        mainPanel.setVisibility(View.VISIBLE);
        colorPanel.setVisibility(View.VISIBLE);
        lineSizePanel.setVisibility(View.GONE);
        slideOutLeft.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                menuButtonsPanel.setVisibility(View.GONE);
            }
        });
        // Both halves run for 400 ms so the panels move in step.
        slideOutLeft.setDuration(400);
        slideInRight.setDuration(400);
        mainPanel.startAnimation(slideInRight);
        menuButtonsPanel.startAnimation(slideOutLeft);
    }

    /**
     * The same transition as showColorPanel, but it shows lineSizePanel and hides colorPanel.
     */
    public final void showLineSizePanel(View v) {
        mainPanel.setVisibility(View.VISIBLE);
        colorPanel.setVisibility(View.GONE);
        lineSizePanel.setVisibility(View.VISIBLE);
        slideOutLeft.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                menuButtonsPanel.setVisibility(View.GONE);
            }
        });
        slideOutLeft.setDuration(400);
        slideInRight.setDuration(400);
        mainPanel.startAnimation(slideInRight);
        menuButtonsPanel.startAnimation(slideOutLeft);
    }

    /**
     * The reverse transition: the button row becomes visible at once and slides in from the left,
     * while mainPanel slides out to the right and is set to GONE only when that animation ends.
     */
    public final void showMenuButtons() {
        menuButtonsPanel.setVisibility(View.VISIBLE);
        slideOutRight.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mainPanel.setVisibility(View.GONE);
            }
        });
        slideInLeft.setDuration(400);
        slideOutRight.setDuration(400);
        menuButtonsPanel.startAnimation(slideInLeft);
        mainPanel.startAnimation(slideOutRight);
    }


    /**
     * Colour, width and delete events reach no one until this is called; a later call replaces the
     * earlier listener.
     */
    public void setOnNoteMenuActionListener(NoteMenuView.NoteMenuActionListener listener) {
        this.actionListener = listener;
    }
}
