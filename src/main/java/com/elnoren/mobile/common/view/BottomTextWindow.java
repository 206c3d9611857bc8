/*
 * Inflates a result panel that shows either recognized text or a tip message, with bottom bars of
 * action buttons below it. initViews wires five buttons so that each one first hides the whole
 * panel and then reports the click to the optional OptionsClickedListener: two map to onWriteNote,
 * two to onReCapture and one to onClose. setText and setTips switch which of the two text views is
 * visible, and setVisibilityOrGone picks which bottom bar and note button appear. After a click
 * the panel stays hidden until show is called again.
 */
package com.elnoren.mobile.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class BottomTextWindow extends ConstraintLayout {


    /**
     * initViews sets this. With this layout as the parent, inflate attaches the content and
     * returns this view itself, so hide and show change the visibility of the whole widget.
     */
    public View rootView;
    public TextView resultText;
    public TextView tipsText;
    /**
     * This may stay null. Each click handler checks it and still hides the panel when no listener
     * is set.
     */
    public OptionsClickedListener listener;
    public RelativeLayout bottomLayout,reCaptureLayout;
    public TextView writeNoteButton,writeNoteNextButton;
    public interface OptionsClickedListener {
        public void onWriteNote();

        public void onReCapture();

        public void onClose();
    }

    public interface ResultCallback {
        public void onResult(String text, int type);

        public void onTips(String tips, int type);
    }

    public BottomTextWindow(Context context) {
        this(context, null);
    }

    public BottomTextWindow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, so the layout is inflated exactly once per instance.
     */
    public BottomTextWindow(Context context, final AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public void initViews(Context context) {
        rootView = inflate(context, R.layout.dialog_ocr_result_bootomsheet, this);
        resultText = (TextView) rootView.findViewById(R.id.result_text);
        tipsText = rootView.findViewById(R.id.tv_tips);
        // Tips start hidden, so the panel first shows only the result text area.
        tipsText.setVisibility(GONE);
        bottomLayout = rootView.findViewById(R.id.ll_bottom);
        reCaptureLayout = rootView.findViewById(R.id.ll_bottom_reCapture);
        // The two recapture buttons stay local because only their click listeners need them.
        TextView reCaptureButton = (TextView) rootView.findViewById(R.id.reCapture);
        writeNoteButton = (TextView) rootView.findViewById(R.id.write_note);
        writeNoteNextButton = (TextView) rootView.findViewById(R.id.write_note_next);
        TextView reCaptureOcrButton = (TextView) rootView.findViewById(R.id.reCapture_ocr);

        writeNoteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // These enter and exit calls wrap each handler so the instrumentation library can
                // track the click.
                NBSActionInstrumentation.onClickEventEnter(v);
                // The panel is hidden before the listener is told, so a listener that calls show
                // again leaves the panel visible.
                hide();
                if (listener != null) {
                    listener.onWriteNote();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // This does the same as the note button; setVisibilityOrGone shows one or the other
        // depending on the type.
        writeNoteNextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                hide();
                if (listener != null) {
                    listener.onWriteNote();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        reCaptureButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                hide();
                if (listener != null) {
                    listener.onReCapture();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // The second recapture button sits in the recapture bar and fires the same callback as the
        // first.
        reCaptureOcrButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                hide();
                if (listener != null) {
                    listener.onReCapture();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        rootView.findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                hide();
                if (listener != null) {
                    listener.onClose();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    public void hide() {
        if(rootView != null) {
            rootView.setVisibility(View.GONE);
        }
    }

    public void show() {
        // There is no null check here; show relies on initViews having run, which every
        // constructor ensures.
        rootView.setVisibility(View.VISIBLE);
    }

    public String getText() {
        // The empty string comes back only when resultText is missing. While a tip is showing,
        // this returns the empty text that setTips left behind.
        if (resultText != null) {
            return resultText.getText().toString();
        }

        return "";
    }

    public void setOnOptionsClickedListener(OptionsClickedListener listener) {
        this.listener = listener;
    }

    public void setText(String text) {
        // Switches the panel to result mode: the tip is hidden and the result text is shown.
        tipsText.setVisibility(GONE);
        resultText.setVisibility(VISIBLE);
        if (resultText != null) {
            resultText.setText(text);
        }
    }

    public void setTips(String text) {
        tipsText.setText(text);
        tipsText.setVisibility(View.VISIBLE);
        // The result text is cleared as well as hidden, so getText returns an empty string while a
        // tip is shown.
        resultText.setText("");
        resultText.setVisibility(GONE);
    }

    /**
     * gone Visibility
     * @param type 0 hide the bottom bar
     *             1 hide the bottom bar, show the reCapture bar
     *             2 show the bottom bar with the next-note button
     *             other show the bottom bar with the note button
     */
    public void setVisibilityOrGone(int type){
        // Type 0 only hides the bottom bar and leaves the recapture bar as it was, while type 1
        // also shows the recapture bar. For example, calling with 1 and then 0 keeps the recapture
        // bar visible, and calling with 5 hides it and shows the plain note button.
        if(type == 0){
            bottomLayout.setVisibility(GONE);
        }else if(type == 1){
            bottomLayout.setVisibility(GONE);
            reCaptureLayout.setVisibility(VISIBLE);
        } else if(type == 2){
            bottomLayout.setVisibility(VISIBLE);
            writeNoteButton.setVisibility(GONE);
            reCaptureLayout.setVisibility(GONE);
            writeNoteNextButton.setVisibility(VISIBLE);
        }else{
            bottomLayout.setVisibility(VISIBLE);
            writeNoteButton.setVisibility(VISIBLE);
            reCaptureLayout.setVisibility(GONE);
            writeNoteNextButton.setVisibility(GONE);
        }
    }
}
