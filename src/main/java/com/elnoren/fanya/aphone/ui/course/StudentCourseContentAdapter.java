/*
 * Renders a course detail list of Content entries as label rows or content rows. getItemViewType
 * maps a Content whose item type equals the model's ITEM_LABEL ordinal to this adapter's own
 * ITEM_LABEL ordinal, and everything else to ITEM_CONTENT. onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder dispatches on the holder class. A label row may show a
 * current-score panel whose score text reports taps through the ItemClickListener; a content row
 * shows a description and a style line, each hidden when empty.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.fanya.common.model.Content;
import com.elnoren.mobile.R;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class StudentCourseContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    /**
     * The constructor replaces this empty list with the caller's list, which every row method then
     * reads directly.
     */
    public List<Content> contents = new ArrayList<>();

    public StudentCourseContentAdapter(Context context, List<Content> contents) {
        this.context = context;
        this.contents = contents;
    }

    @Override
    public int getItemCount() {
        return contents.size();
    }

    @Override
    public int getItemViewType(int position) {
        Content content = contents.get(position);
        // Compares against the model's ordinal but returns this adapter's own ViewType ordinal,
        // the value onCreateViewHolder checks.
        if (content.getItemType() == Content.ItemType.ITEM_LABEL.ordinal())
            return ViewType.ITEM_LABEL.ordinal();
        return ViewType.ITEM_CONTENT.ordinal();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Content content = contents.get(position);
        // Dispatches on the holder class, which onCreateViewHolder chose from the view type.
        if (holder instanceof ContentViewHolder) {
            ContentViewHolder contentViewHolder = (ContentViewHolder) holder;
            bindContent(contentViewHolder, content);

        } else if (holder instanceof LabelViewHolder) {
            LabelViewHolder labelViewHolder = (LabelViewHolder) holder;
            bindLabel(labelViewHolder, content);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ViewType.ITEM_LABEL.ordinal()) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_course_label, parent, false);
            return new LabelViewHolder(view);
        }
        // Any type other than the label type falls back to the content layout.
        View view = LayoutInflater.from(context).inflate(R.layout.item_detail_content, parent, false);
        return new ContentViewHolder(view);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.listener = itemClickListener;
    }


    public interface ItemClickListener {
        void onScoreClick();
    }

    /**
     * Read when the score is tapped rather than when bound, so setting it after binding still
     * takes effect; while null, a tap does nothing.
     */
    public ItemClickListener listener;

    public enum ViewType {
        ITEM_LABEL, ITEM_CONTENT
    }

    public class ContentViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public TextView subTitle;

        public ContentViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title);
            subTitle = itemView.findViewById(R.id.tv_sub_title);
        }

        public static TextView getTitle(ContentViewHolder holder) {
            return holder.title;
        }

        public static TextView getSubTitle(ContentViewHolder holder) {
            return holder.subTitle;
        }
    }

    /**
     * One shared handler for all score views; it reports only that a score was tapped, not which
     * row.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            if (listener != null) {
                listener.onScoreClick();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };
    /**
     * An empty right value hides the whole right panel and returns early. Otherwise the panel is
     * made visible again, so a recycled row that was hidden shows once more, and the score reads
     * as the right value followed by the score unit string.
     */
    public final void bindLabel(LabelViewHolder labelViewHolder, Content content) {
        labelViewHolder.leftText.setText(content.getLeft());
        if (StringUtils3.isEmpty(content.getRight())) {
            labelViewHolder.rightView.setVisibility(View.GONE);
            return;
        }
        labelViewHolder.rightText.setText(context.getResources().getString(R.string.course_current_score));
        labelViewHolder.scoreText.setText(content.getRight() + context.getResources().getString(R.string.score));
        labelViewHolder.rightView.setVisibility(View.VISIBLE);
        // 显示成绩
        if (clickListener != null)
            labelViewHolder.scoreText.setOnClickListener(clickListener);
    }

    /**
     * Each text view is hidden when its value is empty and shown otherwise, so a recycled row
     * never keeps a stale visibility.
     */
    public final void bindContent(ContentViewHolder contentViewHolder, Content content) {
        // title
        if (StringUtils3.isEmpty(content.getDescribe())) {
            ContentViewHolder.getTitle(contentViewHolder).setVisibility(View.GONE);
        } else {
            String des = content.getDescribe();
            ContentViewHolder.getTitle(contentViewHolder).setText(des);
            ContentViewHolder.getTitle(contentViewHolder).setVisibility(View.VISIBLE);
        }

        // subTitle
        ContentViewHolder.getSubTitle(contentViewHolder).setText(content.getNeedStyle());

        if (StringUtils3.isEmpty(content.getNeedStyle())) {
            ContentViewHolder.getSubTitle(contentViewHolder).setVisibility(View.GONE);
        } else {
            ContentViewHolder.getSubTitle(contentViewHolder).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Holds the left label, the right panel, its caption and the tappable score text.
     */
    public class LabelViewHolder extends RecyclerView.ViewHolder {
        public TextView leftText;
        public View rightView;
        public TextView rightText;
        public TextView scoreText;

        public LabelViewHolder(View itemView) {
            super(itemView);
            leftText = itemView.findViewById(R.id.tv_left);
            rightView = itemView.findViewById(R.id.right_view);
            rightText = itemView.findViewById(R.id.tv_right);
            scoreText = itemView.findViewById(R.id.tv_right_2);
        }
    }

}
