/*
 * RecyclerView adapter that shows answer texts, one row per AnswerItemBean, using
 * view_answer_item. updateAnswers replaces the list and the color flag together and refreshes
 * every row. setAnswers does the same with the flag turned off. Rows are blue when the flag is set
 * and dark gray otherwise.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.bean.AnswerInfoBean;

import java.util.List;

public class AnswerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    public List<AnswerInfoBean.AnswerItemBean> answers;
    /**
     * A single flag that picks the text color for all rows at once, not per item.
     */
    public boolean fromUserInGroup;

    public AnswerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items, so nothing is bound before the first update.
        return answers == null ? 0 : answers.size();
    }

    public List<AnswerInfoBean.AnswerItemBean> getAnswers() {
        return answers;
    }

    public void setAnswers(List<AnswerInfoBean.AnswerItemBean> answers) {
        updateAnswers(answers, false);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AnswerInfoBean.AnswerItemBean answerItemBean = answers.get(position);
        // The cast holds because onCreateViewHolder creates only AnswerViewHolder.
        AnswerViewHolder answerViewHolder = (AnswerViewHolder) holder;
        answerViewHolder.contentView.setText(answerItemBean.getContent());
        if (fromUserInGroup) {
            answerViewHolder.contentView.setTextColor(context.getResources().getColor(R.color.blue_0099ff));
        } else {
            answerViewHolder.contentView.setTextColor(context.getResources().getColor(R.color.color_333333));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with false applies the parent's layout params without attaching the
        // view; RecyclerView attaches it itself.
        View view = LayoutInflater.from(context).inflate(R.layout.view_answer_item, parent, false);
        return new AnswerViewHolder(view);
    }

    public void updateAnswers(List<AnswerInfoBean.AnswerItemBean> mData, boolean isFromUserInGroup) {
        // Keeps the caller's list itself, not a copy, so later changes to it appear after the next
        // notify.
        answers = mData;
        fromUserInGroup = isFromUserInGroup;
        // Rebinds every visible row, which also applies a change of color flag to rows already
        // shown.
        notifyDataSetChanged();
    }

    public class AnswerViewHolder extends RecyclerView.ViewHolder {
        public TextView contentView;

        public AnswerViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.tv_answer);
        }
    }
}
