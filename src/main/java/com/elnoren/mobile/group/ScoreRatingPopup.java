/*
 * Shows a full-screen popup for entering a whole-number score by typing, by minus and plus
 * buttons, or by dragging a rating bar, and reports the confirmed value to an
 * OnScoreChangeListener. Callers set the range, initial score and listener, then call show or
 * showWithTitle, which inflates the layout, wires it in bindViews and opens the PopupWindow. The
 * text field holds the value: the buttons and the bar write into it, and its TextWatcher clamps it
 * to minScore..maxScore and pushes it back to the bar through updateRatingProgress. State lives in
 * public mutable fields shared by the inner listeners.
 */
package com.elnoren.mobile.group;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.util.PopupManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.widget.ElnoRenScoreRatingBar;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

public class ScoreRatingPopup {
    public PopupWindow popupWindow;
    public TextView titleView;
    public EditText scoreEditText;
    public TextView messageView;
    public ElnoRenScoreRatingBar ratingBar;
    /**
     * Receives the confirmed score when tvSure is tapped. If it is null, confirming only closes
     * the popup.
     */
    public OnScoreChangeListener listener;
    /**
     * These bounds are set by setScoreRange and default to 0 to 100. maxScore is also used as the
     * bar's maximum.
     */
    public int maxScore = 100;
    public int minScore = 0;
    /**
     * Bound to the constructing thread's Looper, so the popup must be created on a thread that has
     * one. It is used only to delay the keyboard request.
     */
    public Handler handler = new Handler();
    /**
     * Truncated to int by setInitScore, and shown in the field and on the bar when the views are
     * bound.
     */
    public int initScore = 0;

    public interface OnScoreChangeListener {
        void onScoreChanged(int newScore);
    }

    /**
     * Hides the keyboard before dismissing. Works with a null context or with a popup that was
     * never shown.
     */
    public void dismissPopup(Context context) {
        if (context != null) {
            ImageLoader2.hideSoftInput(context, scoreEditText);
        }
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * One listener class serves all four buttons and branches on the clicked view id. It holds the
     * application context for hiding the keyboard on dismiss.
     */
    @NBSInstrumented
    public class ScoreButtonClickListener implements View.OnClickListener {
        public final Context context;

        public ScoreButtonClickListener(Context context) {
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            int id = v.getId();
            String content = scoreEditText.getText().toString();
            // The id check keeps Cancel working while the field holds only a sign.
            if ((content.equalsIgnoreCase("-") || content.equalsIgnoreCase("+")) && id != R.id.tvCancel) {
                // A lone sign is not a score yet, so the tap is ignored until a number is typed.
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            if (id == R.id.rlReduce) {
                // Setting the text re-enters the TextWatcher, which clamps the new value. With
                // minScore 0 and 0 in the field, minus writes -1, the watcher resets it to 0 and
                // shows the lower-bound message.
                int currentScore = Integer.parseInt(scoreEditText.getText().toString());
                currentScore = currentScore - 1;
                scoreEditText.setText("" + currentScore);
                // A negative value skips the bar update here, because the watcher has already
                // synced the bar to the clamped value.
                if (ratingBar != null && currentScore >= 0) {
                    updateRatingProgress(currentScore);
                }
            } else if (id == R.id.rlAdd) {
                int currentScore = Integer.parseInt(scoreEditText.getText().toString());
                currentScore = currentScore + 1;
                scoreEditText.setText("" + currentScore);
                if (ratingBar != null && currentScore >= 0) {
                    updateRatingProgress(currentScore);
                }
            } else if (id == R.id.tvCancel) {
                dismissPopup(context);
            } else if (id == R.id.tvSure) {
                if (listener != null) {
                    // Submits the field's current text, which the watcher keeps within the range
                    // and rewrites to 0 when the field is emptied.
                    listener.onScoreChanged(Integer.parseInt(scoreEditText.getText().toString()));
                }
                dismissPopup(context);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    /**
     * Looks up and configures each view of the inflated layout; showWithTitle calls it before
     * creating the PopupWindow. Button listeners are attached only when context is non-null.
     */
    public void bindViews(View view, final Context context, String title) {
        ratingBar = view.findViewById(R.id.srv_ratable);
        ratingBar.setMax(maxScore);
        // Above 100 steps the bar is hidden, and scoring relies on the field and the buttons.
        if (maxScore > 100) {
            ratingBar.setVisibility(View.GONE);
        } else {
            ratingBar.setVisibility(View.VISIBLE);
        }

        titleView = view.findViewById(R.id.tv_title);
        if (!StringUtils3.isBlank(title)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }

        // 拦截点击，避免穿透到弹窗外层
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        RelativeLayout rlReduce = view.findViewById(R.id.rlReduce);
        RelativeLayout rlAdd = view.findViewById(R.id.rlAdd);
        TextView tvCancel = view.findViewById(R.id.tvCancel);
        TextView tvSure = view.findViewById(R.id.tvSure);
        scoreEditText = view.findViewById(R.id.etScore);
        messageView = view.findViewById(R.id.tvMessage);
        messageView.setVisibility(View.GONE);

        if (context != null) {
            // The listeners keep the application context rather than the passed one, so they hold
            // no reference to an activity-level context.
            final Context mContext = context.getApplicationContext();
            rlReduce.setOnClickListener(new ScoreButtonClickListener(mContext));
            rlAdd.setOnClickListener(new ScoreButtonClickListener(mContext));
            tvCancel.setOnClickListener(new ScoreButtonClickListener(mContext));
            tvSure.setOnClickListener(new ScoreButtonClickListener(mContext));
        }

        // The initial text is written before the watcher is attached below, so it is shown as
        // given, without clamping.
        scoreEditText.setText("" + initScore);
        updateRatingProgress(initScore);
        Editable etext = scoreEditText.getText();
        Selection.setSelection(etext, etext.length());

        scoreEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every setText below re-enters this method, so each correction ends with one
                // nested pass over the corrected text.
                String content = s.toString();
                // Clearing the field writes 0, which re-enters the watcher and is clamped like
                // typed input. With minScore 10 the field becomes 10.
                if (StringUtils3.isEmpty(content)) {
                    scoreEditText.setText("0");
                    updateRatingProgress(0);
                } else {

                    boolean startWith0 = false;
                    // startWith0 marks a leading zero on a multi-digit entry such as 05, which is
                    // rewritten as 5 below. A lone 0 is left alone.
                    if (content.startsWith("0")) {
                        if (content.length() > 1) {
                            startWith0 = true;
                        }
                    }

                    // A lone sign returns early so parseInt never sees it, and the field waits for
                    // digits.
                    if (content.equalsIgnoreCase("-") || content.equalsIgnoreCase("+")) {
                        return;
                    }

                    int currentScore = Integer.parseInt(content);

                    // The message is hidden first and shown again only when this pass clamps.
                    messageView.setVisibility(View.GONE);
                    // With a range of 0 to 100, typing 150 sets the bar to 100, writes 100 back,
                    // and shows the upper-bound message built from the two tag strings around the
                    // limit.
                    if (currentScore > maxScore) {
                        currentScore = maxScore;
                        updateRatingProgress(maxScore);
                        scoreEditText.setText("" + maxScore);
                        messageView.setText(context.getString(R.string.topiclist_markscore_tag1) + maxScore + context.getString(R.string.topiclist_markscore_tag2));
                        messageView.setVisibility(View.VISIBLE);
                    } else if (currentScore < minScore) {
                        currentScore = minScore;
                        updateRatingProgress(minScore);
                        scoreEditText.setText("" + minScore);
                        messageView.setText(context.getString(R.string.topiclist_markscore_tag3));
                        messageView.setVisibility(View.VISIBLE);
                    }

                    // Only a leading-zero entry needs its text rewritten; otherwise the text
                    // already matches the number and only the bar is updated.
                    if (startWith0) {
                        updateRatingProgress(currentScore);
                        scoreEditText.setText("" + currentScore);
                    } else {
                        updateRatingProgress(currentScore);
                    }

                    // Puts the cursor back at the end after any rewrite of the text.
                    Editable etext = scoreEditText.getText();
                    Selection.setSelection(etext, etext.length());
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Touches on the bar go through touchListener, which reattaches the progress listener that
        // writes into the field.
        ratingBar.setOnTouchListener(touchListener);
    }

    /**
     * The cast truncates toward zero, so 87.9 becomes 87.
     */
    public void setInitScore(double initScore) {
        this.initScore = (int) initScore;
    }

    /**
     * Both bounds are truncated to int, so 4.5 to 9.9 becomes 4 to 9. Call this before show,
     * because bindViews reads maxScore.
     */
    public void setScoreRange(float min, float max) {
        this.maxScore = (int) max;
        this.minScore = (int) min;
    }

    public void setScoreListener(OnScoreChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Each touch attaches the progress listener again, so a drag writes the bar's progress into
     * the field. The watcher then clamps the value and calls updateRatingProgress, which detaches
     * the listener again.
     */
    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            ratingBar.setOnProgressChangeListener(new ElnoRenScoreRatingBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(int progress) {
                    if (scoreEditText != null) {
                        scoreEditText.setText("" + progress);
                    }
                }
            });
            return ratingBar.onTouchEvent(event);
        }
    };

    /**
     * Detaching the listener first means a setProgress made from code cannot reach the listener
     * that calls setText, so it cannot loop with the watcher. Only touches reattach it.
     */
    public final void updateRatingProgress(int progress) {
        if (ratingBar != null) {
            ratingBar.setOnProgressChangeListener(null);
            ratingBar.setProgress(progress);
        }
    }

    /**
     * 显示正常的打分组件
     */
    public void show(View anchor, final Context context) {
        // Uses the default rating title from resources.
        String expressUs = context.getResources().getString(R.string.topic_rate);
        showWithTitle(anchor, context, expressUs);
    }


    @SuppressLint("WrongConstant")
    public void showWithTitle(View anchor, final Context context, String title) {
        // Inflated without a parent because the PopupWindow becomes the view's container.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_mark_score, null);
        bindViews(view, context, title);

        // The popup is full-screen and focusable so the score field can take keyboard input. Its
        // root view swallows clicks on the area around the dialog content.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0); // 出现位置
        PopupManager.getInstance().addPopup(popupWindow);

        // The keyboard is requested on the Handler's thread 200 ms after the popup is shown,
        // rather than straight after showAtLocation.
        handler.postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                ImageLoader2.showSoftInput(context, scoreEditText);
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, 200);
    }

}
