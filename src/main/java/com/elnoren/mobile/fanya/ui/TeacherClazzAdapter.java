/*
 * RecyclerView adapter listing a teacher's classes, each row showing the class name, a labelled
 * student count and an invite-code view. When a search key is set, every case-insensitive
 * occurrence of it in the name is coloured; the recursive findAllIndices finds the occurrences and
 * highlightKeyword applies the colour. Row actions reach the ClazzItemListener, which also decides
 * through isReadOnly whether the invite-code view is shown. courseAuthority and searchKey are read
 * at bind time, so callers must refresh the adapter after changing them.
 */
package com.elnoren.mobile.fanya.ui;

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

import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class TeacherClazzAdapter extends RecyclerView.Adapter {
    public Context context;
    public LayoutInflater inflater;
    public List<Clazz> clazzes;
    public CourseAuthority courseAuthority;
    public int mirrorMode;
    public ClazzItemListener listener;
    /**
     * Matched against class names; null or empty disables highlighting.
     */
    public String searchKey;

    public interface ClazzItemListener {
        void onItemClick(Clazz clazz);

        boolean isReadOnly();

        void onDiscussClick(Clazz clazz);

        void onChatClick(Clazz clazz);

        void onStatisticClick(Clazz clazz);
    }

    public TeacherClazzAdapter(Context context, List<Clazz> clazzes) {
        this.context = context;
        this.clazzes = clazzes;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return clazzes.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_teacher_clazz, parent, false);
        return new TeacherClazzHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TeacherClazzHolder) {
            bindClazzHolder((TeacherClazzHolder) holder, clazzes.get(position));
        }
    }

    public class TeacherClazzHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView memberCountView;
        public TextView inviteCodeView;
        public ImageView chatIcon;
        public ImageView discussIcon;
        public ImageView statisticIcon;

        public TeacherClazzHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            memberCountView = (TextView) itemView.findViewById(R.id.tv_member_count);
            inviteCodeView = (TextView) itemView.findViewById(R.id.invite_code);
            chatIcon = (ImageView) itemView.findViewById(R.id.iv_chat);
            discussIcon = (ImageView) itemView.findViewById(R.id.iv_discuss);
            statisticIcon = (ImageView) itemView.findViewById(R.id.iv_statistic);
        }
    }

    public void setCourseAuthority(CourseAuthority courseAuthority) {
        this.courseAuthority = courseAuthority;
    }

    public void setMirrorMode(int isMirror) {
        mirrorMode = isMirror;
    }

    public void setListener(ClazzItemListener onItemOperationClickListener) {
        this.listener = onItemOperationClickListener;
    }

    public void setSearchKey(String pSearchKey) {
        searchKey = pSearchKey;
    }

    /**
     * Builds the row from the current adapter fields; because views are recycled, every view's
     * visibility and click handler is set on each bind.
     */
    public final void bindClazzHolder(final TeacherClazzHolder holder, final Clazz clazz) {
        String name = clazz.name;
        // Example: with studentcount 32 the text is the course_teacher_tag_student string
        // immediately followed by 32, with no separator added.
        holder.memberCountView.setText(context.getResources().getString(R.string.course_teacher_tag_student) + clazz.studentcount);
        holder.memberCountView.setVisibility(View.VISIBLE);
        SpannableString spannableStringName = new SpannableString(name);
        // Highlighting needs both a non-empty key and a case-sensitive contains match, so a name
        // that matches only when case is ignored is shown plain even though findAllIndices would
        // find it.
        if (!StringUtils3.isEmpty(searchKey)) {
            if (name.contains(searchKey)) {
                SpannableString name1 = highlightKeyword(name, searchKey, spannableStringName);
                holder.nameView.setText(name1);
            } else {
                holder.nameView.setText(name);
            }
        } else {
            holder.nameView.setText(name);
        }

        // The chat icon is hidden on every row, so its click handler below only runs if something
        // else makes it visible.
        holder.chatIcon.setVisibility(View.GONE);

        holder.chatIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (listener != null) {
                    listener.onChatClick(clazz);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        holder.discussIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (listener != null) {
                    listener.onDiscussClick(clazz);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        if (courseAuthority != null && courseAuthority.getDiscuss() == 0) {
            holder.discussIcon.setVisibility(View.GONE);
        } else {
            holder.discussIcon.setVisibility(View.GONE);
        }

        holder.statisticIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (listener != null) {
                    listener.onStatisticClick(clazz);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        if (courseAuthority != null && courseAuthority.getStatistics() == 0) {
            holder.statisticIcon.setVisibility(View.GONE);
        } else {
            holder.statisticIcon.setVisibility(View.GONE);
        }

        // Without a listener the invite-code view is shown; with one, isReadOnly decides, and a
        // hidden view cannot be tapped.
        if (listener != null) {
            if (listener.isReadOnly()) {
                holder.inviteCodeView.setVisibility(View.GONE);
            } else {
                holder.inviteCodeView.setVisibility(View.VISIBLE);
            }
        } else {
            holder.inviteCodeView.setVisibility(View.VISIBLE);
        }

        // Tapping the invite-code view, not the whole row, reports onItemClick.
        holder.inviteCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (listener != null) {
                    listener.onItemClick(clazz);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Colours each match #FF0099FF over key's spaceless length. Example: text "Math Class" with
     * key "a" gives indices 1 and 6, each span one character long. An empty key returns the
     * spannable untouched.
     */
    public final SpannableString highlightKeyword(String text, String key, SpannableString spannableString) {
        // A null text becomes empty so the search below cannot throw on it.
        text = (text != null) ? text : "";
        String tempName = text;
        // 关键字需要高亮
        if (StringUtils3.isEmpty(key)) {
            return spannableString;
        }
        // Starts searching at 0 with a fresh list; indices come from the uppercased text, so they
        // line up with the original only where uppercasing keeps the string length.
        List<Integer> findAllIndices = findAllIndices(tempName, key, 0, new ArrayList<Integer>());

        for (Integer integer : findAllIndices) {
            ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#FF0099FF"));
            // Each span covers the key's length with spaces removed, matching the spaceless
            // keyword findAllIndices searched for; overlapping matches produce overlapping spans.
            spannableString.setSpan(span, integer, integer + key.replaceAll(" ", "").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * 获取文本中所有搜索关键字字符串的位置
     *
     * @param text 文本
     * @param key  关键字
     * @param from 开始查找的位置
     * @param list 结果列表
     * @return 结果列表
     */
    public static List<Integer> findAllIndices(final String text, final String key, final int from, final List<Integer> list) {
        // Spaces are stripped from the key and both strings are uppercased, making the search
        // case-insensitive and letting a key such as "a b" match "AB".
        final String keyword = key.replaceAll(" ", "").toUpperCase();

        String t = text.toUpperCase();
        // Example: "abab" with key "ab" finds 0, then searching from 1 finds 2, then searching
        // from 3 finds nothing, giving [0, 2].
        final int index = t.indexOf(keyword, from);
        if (index >= 0) {
            list.add(index);
        }
        // Recursion continues one character after each hit, so overlapping matches are found: text
        // "aaa" with key "aa" yields 0 then 1, after which the search from 2 fails and returns [0,
        // 1]. It also stops when a hit lands on the last character, since nothing can follow it.
        if (index < 0 || index == text.length() - 1) {
            return list;
        } else {
            // Passes the already uppercased text and keyword, so the conversions on later calls
            // change nothing.
            return findAllIndices(t, keyword, index + 1, list);
        }
    }
}
