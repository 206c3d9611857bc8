/*
 * Shows one quiz question: a header with its type and text above a list of options, plus check and
 * next buttons. setTestData stores the question, and bindQuestion resets the buttons and builds
 * the right-answer list. Option taps fill selectedAnswers; the check button compares the two
 * lists, and the next button clears them and asks the callback for the next question. Back taps on
 * the toolbar and wrong answers also go through the callback.
 */
package com.elnoren.mobile.player.course.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.login.personalInfo.HeaderAndFooterViewRecyclerAdapter;
import com.elnoren.mobile.player.course.VideoTestItemAdapter;
import com.elnoren.mobile.player.course.model.TestItem;
import com.elnoren.mobile.player.course.model.TestOptionItem;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

public class VideoTestView extends RelativeLayout {

    public CToolbar toolbar;
    public RecyclerView testList;
    public TextView checkButton;
    public TextView nextButton;
    public TextView answerView;
    public VideoTestItemAdapter optionAdapter;
    public HeaderAndFooterViewRecyclerAdapter headerAdapter;
    public TextView titleView;
    public TextView questionView;
    public TestCallBack callBack;
    public TestItem currentTest;
    /**
     * Both lists hold option names. bindQuestion and the next button clear them, so they only
     * describe the question now shown.
     */
    public ArrayList<String> rightAnswers = new ArrayList<>();
    public ArrayList<String> selectedAnswers = new ArrayList<>();

    public VideoTestView(Context context) {
        this(context, null);
    }

    public VideoTestView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoTestView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflated with no parent and added as a list header, so it scrolls with the options;
     * headerAdapter must already exist, which initView ensures by building it first.
     */
    public final void initHeader(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.video_test_header, null);
        titleView = view.findViewById(R.id.test_tv_title);
        questionView = view.findViewById(R.id.test_tv_question);
        headerAdapter.addHeaderView(view);
    }

    /**
     * The toolbar and option listeners are field initializers, which run after super() and before
     * this body, so they are non-null when wired here.
     */
    public final void initView(final Context context) {
        View.inflate(context, R.layout.view_video_test, this);
        toolbar = findViewById(R.id.toolbar);
        if (toolbar.getBottomLine() != null) {
            toolbar.getBottomLine().setVisibility(GONE);
        }
        toolbar.setOnActionClickListener(toolbarListener);
        checkButton = findViewById(R.id.btn_check_answer);
        nextButton = findViewById(R.id.btn_next);
        answerView = findViewById(R.id.tv_answer);
        testList = findViewById(R.id.rv_test);
        testList.setLayoutManager(new LinearLayoutManager(context));
        optionAdapter = new VideoTestItemAdapter(context);
        optionAdapter.setItemListener(optionListener);
        headerAdapter = new HeaderAndFooterViewRecyclerAdapter(optionAdapter);
        initHeader(context);
        testList.setAdapter(headerAdapter);
        // One listener class serves both buttons and tells them apart by identity.
        checkButton.setOnClickListener(new AnswerClickListener());
        nextButton.setOnClickListener(new AnswerClickListener());
    }

    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View action) {
            // Only the left action is handled; other toolbar actions are ignored.
            if (action == toolbar.getLeftAction()) {
                // 关闭
                if (callBack != null) {
                    callBack.onBackClick();
                }
            }
        }
    };

    public VideoTestItemAdapter.OnItemActionListener optionListener = new VideoTestItemAdapter.OnItemActionListener() {

        @Override
        public void onItemChecked(int itemPosition, boolean more, TestOptionItem item) {
            // When more is true this takes the option's name out of the selection; otherwise it
            // does nothing.
            if (more) {
                selectedAnswers.remove(item.getName());
            }
        }

        @Override
        public void onItemClicked(int itemPosition, boolean more, TestOptionItem item) {
            // When more is false the selection is cleared first, keeping at most one name;
            // otherwise names are appended and can repeat, which the check ignores.
            if (!more) {
                selectedAnswers.clear();
            }
            selectedAnswers.add(item.getName());
        }
    };

    @NBSInstrumented
    public class AnswerClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            NBSActionInstrumentation.onClickEventEnter(view);
            if (view == checkButton) {
                // check
                if (rightAnswers != null) {
                    // Mutual containsAll means the same names regardless of order or repeats:
                    // right [A, C] with selected [C, A] passes, selected [A] fails, and two empty
                    // lists pass.
                    if (rightAnswers.containsAll(selectedAnswers) && selectedAnswers.containsAll(rightAnswers)) {
                        // right
                        checkButton.setVisibility(GONE);
                        // A right answer swaps check for next; a wrong one leaves check visible so
                        // the user can try again.
                        nextButton.setVisibility(VISIBLE);
                        answerView.setText(R.string.tv_right_answer);
                        answerView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.right_answer, 0, 0, 0);
                        answerView.setVisibility(VISIBLE);
                    } else {
                        // wrong
                        answerView.setText(R.string.tv_wrong_answer);
                        answerView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wrong_answer, 0, 0, 0);
                        answerView.setVisibility(VISIBLE);
                        // callback
                        if (callBack != null) {
                            // The list passed is the view's own field, which later option taps,
                            // the next button and bindQuestion change or clear.
                            callBack.onWrongAnswer(currentTest, selectedAnswers);
                        }

                    }
                }
            } else if (view == nextButton) {
                // callback
                selectedAnswers.clear();
                // Clearing before the callback means a callback that binds the next question
                // starts from empty lists.
                rightAnswers.clear();
                if (callBack != null) {
                    callBack.onNextQuestion();
                }
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }


    /**
     * Requires currentTest to be set; setTestData is the shown caller, and it skips null.
     */
    public void bindQuestion() {
        titleView.setText(currentTest.questionType + ":");
        questionView.setText(currentTest.description);
        List<TestOptionItem> options = currentTest.getOptions();
        optionAdapter.updateOptions(options, currentTest.getQuestionType());
        answerView.setVisibility(GONE);
        checkButton.setVisibility(VISIBLE);
        nextButton.setVisibility(GONE);
        // right answer
        rightAnswers.clear();
        selectedAnswers.clear();
        // The first two type labels stop at the first right option, so at most one name is kept,
        // while the label below collects every right option. Any other type leaves the list empty,
        // so check passes only when nothing is selected.
        if ("单选题".equals(currentTest.questionType) || "判断题".equals(currentTest.questionType)) {
            for (TestOptionItem item : options) {
                if (item.isRight()) {
                    rightAnswers.add(item.getName());
                    break;
                }
            }
        } else if ("多选题".equals(currentTest.questionType)) {
            for (TestOptionItem item : options) {
                if (item.isRight()) {
                    rightAnswers.add(item.getName());
                }
            }
        }
    }


    public void setCallBackListener(TestCallBack callBackListener) {
        callBack = callBackListener;
    }


    public void setTestData(TestItem testItem) {
        // A null item keeps the previous question on screen.
        if (testItem == null) {
            return;
        }
        currentTest = testItem;
        bindQuestion();
    }

    public interface TestCallBack {
        // 测试题回包
        void onWrongAnswer(TestItem testItem, List<String> selectAnswers);

        // 下一题
        void onNextQuestion();

        // 返回按钮
        void onBackClick();
    }
}
