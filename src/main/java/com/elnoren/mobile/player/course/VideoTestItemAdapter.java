/*
 * Shows the options of one test question as check box rows and tracks which rows are checked.
 * updateOptions replaces the options and question type and resets checkedStates to all false.
 * onBindViewHolder styles each row by question type and reads its state from that map. A click
 * changes the map, redraws every row and reports to OnItemActionListener: single choice clears the
 * other rows, while multiple choice toggles one row.
 */
package com.elnoren.mobile.player.course;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.player.course.model.TestOptionItem;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoTestItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    public List<TestOptionItem> options;
    /**
     * Maps row position to checked flag. onBindViewHolder unboxes these values, so the keys must
     * cover every position; initCheckedStates ensures this after each change of options.
     */
    public HashMap<Integer, Boolean> checkedStates;
    /**
     * Checked against the single-choice, multiple-choice and true/false type strings; any other
     * value sets no drawable or text on the row.
     */
    public String questionType;
    public OnItemActionListener itemListener;

    public VideoTestItemAdapter(Context context) {
        this.context = context;
        this.options = new ArrayList<>();
        initCheckedStates();
    }

    @Override
    public int getItemCount() {
        return options == null ? 0 : options.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        OptionViewHolder optionHolder = (OptionViewHolder) holder;
        TestOptionItem option = options.get(position);
        boolean multipleChoice = false;

        // 根据题目类型设置选项样式
        if ("单选题".equals(questionType)) {
            optionHolder.checkBox.setButtonDrawable(R.drawable.button_answer);
            optionHolder.checkBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            optionHolder.checkBox.setText(option.getName() + "、" + option.getDescription());
        } else if ("多选题".equals(questionType)) {
            optionHolder.checkBox.setButtonDrawable(R.drawable.checkbox_answer);
            optionHolder.checkBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            optionHolder.checkBox.setText(option.getName() + "、" + option.getDescription());
            multipleChoice = true;
        } else if ("判断题".equals(questionType)) {
            optionHolder.checkBox.setButtonDrawable(R.drawable.button_answer);
            optionHolder.checkBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            optionHolder.checkBox.setText(option.getName() + "、" + option.getDescription());
        }

        optionHolder.checkBox.setChecked(checkedStates.get(position));
        final boolean isMultipleChoice = multipleChoice;

        optionHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // Set only when a multiple-choice row becomes unchecked and a listener exists; the
                // click then goes to onItemChecked and not onItemClicked.
                boolean stopClick = false;
                if (isMultipleChoice) {
                    // For example, clicking checked row 1 sets it false, calls onItemChecked(1,
                    // true, option) and returns; clicking it again checks it and calls
                    // onItemClicked.
                    boolean newState = !checkedStates.get(position);
                    checkedStates.put(position, newState);
                    if (!newState && itemListener != null) {
                        itemListener.onItemChecked(position, isMultipleChoice, option);
                        stopClick = true;
                    }
                } else {
                    // With four options, clicking row 2 leaves only row 2 true;
                    // notifyDataSetChanged redraws all four rows, then onItemClicked(2, false,
                    // option) runs.
                    initCheckedStates();
                    checkedStates.put(position, true);
                }
                notifyDataSetChanged();
                // 为多选
                if (isMultipleChoice && stopClick) {
                    // Each return path calls onClickEventExit once, to match the enter call above.
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                if (itemListener != null) {
                    itemListener.onItemClicked(position, isMultipleChoice, option);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_video_test, parent, false);
        return new OptionViewHolder(view);
    }

    public class OptionViewHolder extends RecyclerView.ViewHolder {
        public CheckBox checkBox;

        public OptionViewHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_answer);
        }
    }

    /**
     * Builds a new map with one false entry per current option; with no options, as in the
     * constructor, the map is empty.
     */
    public final void initCheckedStates() {
        checkedStates = new HashMap<>();
        for (int i = 0; i < options.size(); ++i) {
            checkedStates.put(i, false);
        }
    }

    /**
     * Null or empty input leaves no options. The type is stored before the reset and redraw, so
     * the rows are styled with the new type.
     */
    public void updateOptions(List<TestOptionItem> options, String questionType) {
        this.options.clear();
        if (options != null && !options.isEmpty()) {
            this.options.addAll(options);
        }
        this.questionType = questionType;
        initCheckedStates();
        notifyDataSetChanged();
    }

    public void setItemListener(OnItemActionListener listener) {
        this.itemListener = listener;
    }

    /**
     * onItemChecked fires only when a multiple-choice row is unchecked; onItemClicked covers every
     * other click.
     */
    public interface OnItemActionListener {
        // 非多选视为选中，多选为添加至默认题目
        void onItemClicked(int position, boolean multipleChoose, TestOptionItem option);

        // 此回调为多选时独有
        void onItemChecked(int position, boolean multipleChoose, TestOptionItem option);
    }
}
