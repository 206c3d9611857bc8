/*
 * Lists groups as plain TextView rows built in code, each showing the group name with the first
 * match of the current keyword coloured, and passes a row tap to the optional GroupClickListener.
 * The adapter reads the list it was given directly, so the caller changes that list and notifies
 * the adapter. A keyword set with setKeyword only shows on the next getView.
 */
package com.elnoren.mobile.resource.home;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.group.Group;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

/**
 * Rows of groups found online by a keyword: the group's name with the keyword coloured, and a tap
 * on a row reported to the click listener.
 */
public class GroupSearchAdapter extends BaseAdapter {
    public Context context;
    public List<Group> groups;
    public String keyword;
    public GroupClickListener clickListener;

    public interface GroupClickListener {
        void onGroupClick(Group group);
    }

    public GroupSearchAdapter(Context context, List<Group> groups) {
        this.context = context;
        this.groups = groups;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setClickListener(GroupClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Group getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are only ever the TextViews created below, so the cast holds as long as this
        // adapter is the one supplying convertView.
        TextView nameView = (TextView) convertView;
        if (nameView == null) {
            nameView = new TextView(context);
            // 14dp is converted to pixels for the screen's density, e.g. 14 × 2.0 = 28 px at
            // density 2.0; the int cast truncates any fraction.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, context.getResources().getDisplayMetrics());
            nameView.setPadding(padding, padding, padding, padding);
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }
        final Group group = getItem(position);
        // A null name becomes "" so that indexOf in showName has a string to search.
        showName(nameView, group.getName() == null ? "" : group.getName());
        // A new listener is set on every bind, so a recycled row reports the group at its current
        // position, not the group it first showed.
        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (clickListener != null) {
                    clickListener.onGroupClick(group);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        return nameView;
    }

    /** Colours the first place the keyword stands in the name, as the home search rows do. */
    public final void showName(TextView tv, String name) {
        // A blank keyword or no match gives -1, and the name is shown plain. indexOf is
        // case-sensitive and finds only the first match: keyword "ab" in "abcab" colours
        // characters 0 to 2 only, and "Math" in "math club" stays plain.
        int start = StringUtils3.isBlank(keyword) ? -1 : name.indexOf(keyword);
        if (start == -1) {
            tv.setText(name);
            return;
        }
        SpannableString text = new SpannableString(name);
        text.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), start, start + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(text);
    }
}
