/*
 * Shows class search results in a RecyclerView, one row per Clazz with its name, a student count
 * and action icons. The caller passes the list to the constructor, then sets the keyword, the
 * authority and the listener. onCreateViewHolder inflates a row, and onBindViewHolder passes that
 * row and its Clazz to bindClazz. bindClazz colors each case-insensitive match of the keyword in
 * the name through highlightKeyword, which gets the match starts from findAllIndexes. Clicks on
 * the icons go to the shared listener along with the Clazz bound to that row.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class ClazzSearchAdapter extends RecyclerView.Adapter {

    /**
     * Read only at bind time, so setKeyword alone does not restyle rows that are already shown. A
     * null or empty keyword shows plain names.
     */
    public String keyword;
    public Context context;
    /**
     * May stay null. bindClazz checks for null before it calls getDiscuss or getStatistics.
     */
    public CourseAuthority authority;
    public LayoutInflater inflater;
    /**
     * Kept by reference, not copied. getItemCount and onBindViewHolder read it directly, so it
     * must not be null.
     */
    public List<Clazz> clazzList;
    /**
     * Callbacks for the row icons. Each one receives the Clazz bound to the row whose icon was
     * tapped.
     */
    public interface ClazzClickListener {
        void onDiscussClick(Clazz clazz);
        void onChatClick(Clazz clazz);
        void onStatisticClick(Clazz clazz);
    }

    /**
     * Read when a click happens, not when the row is bound, so a listener set later still gets
     * clicks. While it is null, clicks are dropped.
     */
    public ClazzClickListener listener;

    public ClazzSearchAdapter(Context context, List<Clazz> clazzList) {
        this.context = context;
        this.clazzList = clazzList;
        inflater = LayoutInflater.from(context);
    }

    public void setListener(ClazzClickListener listener) {
        this.listener = listener;
    }

    public void setAuthority(CourseAuthority authority) {
        this.authority = authority;
    }

    @Override
    public int getItemCount() {
        return clazzList.size();
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    // Collects every start index of substring (spaces removed) in text, ignoring case.
    public static List<Integer> findAllIndexes(String text, String substring,
                                               int startIndex, List<Integer> results) {
        // Spaces are removed from the keyword before the search, so "ab c" matches "abc" in the
        // name. The caller spans the space-free keyword length, so each span covers its match.
        substring = substring.replaceAll(" ", "").toUpperCase();
        String upperStr = text.toUpperCase();
        // After each match the search starts again one character past that match's start, so
        // overlapping matches are all found. For example, "aa" in "aaa" yields 0 and then 1, and
        // the search from 2 finds nothing.
        final int index = upperStr.indexOf(substring, startIndex);
        if (index >= 0) {
            results.add(index);
        }
        // The recursive call passes text that is already uppercased. Uppercasing it again and
        // removing spaces again leaves both strings unchanged.
        if (index >= 0 && index != (text.length() - 1)) {
            return findAllIndexes(upperStr, substring, index + 1, results);
        }
        return results;
    }

    public final SpannableString highlightKeyword(String content, String keyword, SpannableString ss) {
        // A null content is searched as an empty string, so it gets no spans.
        if (content == null) {
            content = "";
        }
        // An empty keyword returns ss as it came in, with no spans added.
        if (StringUtils3.isEmpty(keyword)) {
            return ss;
        }

        List<Integer> indexes = new ArrayList<>();
        findAllIndexes(content, keyword, 0, indexes);
        // Each span runs from a match start for the length of the keyword without spaces. For
        // example, keyword "a b" in "Cab Lab" matches "AB" at 1 and at 5, which gives spans [1,3)
        // and [5,7).
        for (int index : indexes) {
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")),
                    index,
                    index + keyword.replaceAll(" ", "").length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ss;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only creates ClazzViewHolder, so for holders from this adapter the
        // check always passes.
        if (holder instanceof ClazzViewHolder) {
            ClazzViewHolder clazzViewHolder = (ClazzViewHolder) holder;
            Clazz clazz = clazzList.get(position);
            bindClazz(clazzViewHolder, clazz);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with the parent so the layout params apply, but not attached, because
        // RecyclerView attaches the row itself.
        View clazzView = inflater.inflate(R.layout.item_search_clazz, parent, false);
        return new ClazzViewHolder(clazzView);
    }

    /**
     * Looks up the row's views once, so every later bind reuses them.
     */
    public class ClazzViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public TextView memberCountView;
        public TextView inviteCodeView;
        public ImageView chatView;
        public ImageView discussView;
        public ImageView statisticView;

        public ClazzViewHolder(@NonNull View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.tv_name);
            memberCountView = itemView.findViewById(R.id.tv_member_count);
            inviteCodeView = itemView.findViewById(R.id.invite_code);
            chatView = itemView.findViewById(R.id.iv_chat);
            discussView = itemView.findViewById(R.id.iv_discuss);
            statisticView = itemView.findViewById(R.id.iv_statistic);
        }
    }

    public final void bindClazz(ClazzViewHolder clazzViewHolder, Clazz clazz) {
        String name = clazz.name;

        // The label is the resource string with studentcount appended directly. No separator is
        // added here.
        clazzViewHolder.memberCountView.setText(context.getResources().getString(R.string.course_teacher_tag_student) + clazz.studentcount);
        clazzViewHolder.memberCountView.setVisibility(View.VISIBLE);

        // name must not be null, because both the SpannableString and the match check below
        // dereference it.
        SpannableString ss = new SpannableString(name);
        // With an empty keyword, nameView shows the plain name. The match check ignores case,
        // like highlightKeyword.
        if (!StringUtils3.isEmpty(keyword) && name.toUpperCase().contains(keyword.toUpperCase())) {
            SpannableString ss2 = highlightKeyword(name, keyword, ss);
            clazzViewHolder.nameView.setText(ss2);
        } else {
            clazzViewHolder.nameView.setText(name);
        }

        // The chat icon is hidden on every bind, but its click handler is still set.
        clazzViewHolder.chatView.setVisibility(View.GONE);
        // A new handler is set on every bind. Each handler captures the clazz from this call, so a
        // recycled row reports the Clazz it now shows.
        clazzViewHolder.chatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (listener != null) {
                    listener.onChatClick(clazz);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        clazzViewHolder.discussView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (listener != null) {
                    listener.onDiscussClick(clazz);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        if (authority != null && authority.getDiscuss() == 0) {
            clazzViewHolder.discussView.setVisibility(View.GONE);
        } else {
            clazzViewHolder.discussView.setVisibility(View.GONE);
        }

        clazzViewHolder.statisticView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (listener != null) {
                    listener.onStatisticClick(clazz);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        if (authority != null && authority.getStatistics() == 0) {
            clazzViewHolder.statisticView.setVisibility(View.GONE);
        } else {
            clazzViewHolder.statisticView.setVisibility(View.GONE);
        }

        clazzViewHolder.inviteCodeView.setVisibility(View.VISIBLE);
    }
}
