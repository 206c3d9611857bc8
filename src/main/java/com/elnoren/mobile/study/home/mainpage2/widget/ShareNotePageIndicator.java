/*
 * Shows note groups as a horizontal row of NoteChannelTitleView tabs in a MagicIndicator, with an
 * optional more button and bottom divider. setNoteGroups copies the given groups into noteGroups,
 * and each notifyDataSetChanged makes the adapter rebuild every title and re-mark the one matching
 * currentNoteGroup. A tap on a title reports the group through OnIndicatorCallback, then stores it
 * as current and selects its position; a tap on the more button goes to the same callback. Groups
 * with id 21 are dropped on input, and getCurrentNoteGroup falls back to a group with id 1 when no
 * usable one is set.
 */
package com.elnoren.mobile.study.home.mainpage2.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.note.NoteGroup;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

@NBSInstrumented
public class ShareNotePageIndicator extends FrameLayout implements View.OnClickListener {
    /**
     * Owned list filled only through setNoteGroups; getNoteGroups hands out this same list, not a
     * copy.
     */
    public List<NoteGroup> noteGroups = new ArrayList<>();
    public TextView moreButton;
    public ImageView dividerImage;
    public MagicIndicator indicator;
    public View dividerView;
    public NoteGroup currentNoteGroup;
    public OnIndicatorCallback indicatorCallback;

    public CommonNavigatorAdapter navigatorAdapter = new CommonNavigatorAdapter() {
        @Override
        public int getCount() {
            // A null or empty list gives no titles.
            return noteGroups == null || noteGroups.isEmpty() ? 0 : noteGroups.size();
        }

        @Override
        public IPagerTitleView getTitleView(Context context, int i) {
            final NoteGroup noteGroup = noteGroups.get(i);
            // A new title view is built on every rebuild; its tag holds the raw group name.
            CharSequence titleText = noteGroups.get(i).getName();
            NoteChannelTitleView titleView = new NoteChannelTitleView(context);
            titleView.setTag(titleText);
            titleView.setNormalColor(Color.parseColor("#999999"));
            titleView.setSelectedColor(Color.parseColor("#FFFFFF"));
            // A group whose name equals the pcenter_notes_all_all string is shown under the
            // pcenter_notes_all text instead; a null name shows as empty.
            if (titleText != null && TextUtils.equals(titleText, context.getString(R.string.pcenter_notes_all_all))) {
                titleView.setTitle(context.getString(R.string.pcenter_notes_all));
            } else {
                titleView.setTitle(titleText != null ? titleText.toString() : "");
            }
            titleView.setTitleBackground(R.drawable.selector_main_pager_title_bg);
            //如果当前即是当前分组则选中
            if (currentNoteGroup != null && noteGroup != null && currentNoteGroup.getId() == noteGroup.getId()
                    && TextUtils.equals(currentNoteGroup.getGroupId(), noteGroup.getGroupId())) {
                // Matches on both id and groupId through TextUtils.equals, so here a null groupId
                // and an empty one differ, unlike in findGroup.
                indicator.onPageSelected(i);
                setCurrentItem(i);
            }
            titleView.setOnClickListener(v -> onItemClick(i, v));
            return titleView;
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            // No indicator view is supplied, so selection shows only through each title's own
            // colors and background.
            return null;
        }

        private void onItemClick(int index, View view) {
            NBSActionInstrumentation.onClickEventEnter(view);
            // The callback runs before currentNoteGroup is updated, so during it
            // getCurrentNoteGroup still returns the previous group.
            if (indicatorCallback != null) {
                indicatorCallback.onGroupSelected(noteGroups.get(index));
            }
            currentNoteGroup = noteGroups.get(index);
            indicator.onPageSelected(index);
            setCurrentItem(index);
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    public ShareNotePageIndicator(@NonNull Context context) {
        this(context, null);
    }

    public ShareNotePageIndicator(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShareNotePageIndicator(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // initViews must come first, since bindListeners uses the moreButton it finds.
        initViews();
        bindListeners();
    }

    public final void bindListeners() {
        moreButton.setOnClickListener(this);
    }

    public final void initViews() {
        // Inflates into this view, so the ids below are looked up among its own children.
        inflate(getContext(), R.layout.view_share_page_indicator, this);
        indicator = findViewById(R.id.indicator_channel);
        moreButton = findViewById(R.id.tv_more);
        dividerImage = findViewById(R.id.iv_divider);
        dividerView = findViewById(R.id.view_divider);
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setAdapter(navigatorAdapter);
        // With adjust mode off, titles keep their own widths rather than sharing the width evenly.
        commonNavigator.setAdjustMode(false);
        commonNavigator.setIndicatorOnTop(false);
        indicator.setNavigator(commonNavigator);
    }

    public void refresh() {
        // Rebuilds every title, re-running the current-group match in getTitleView.
        navigatorAdapter.notifyDataSetChanged();
    }

    public void show(boolean isSmooth) {
        if (isSmooth) {
            // The animation runs only when isSmooth is true; the view is made visible either way.
            startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_indicator_in));
        }
        setVisibility(VISIBLE);
    }

    public void hide(boolean isSmooth) {
        setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v.getId() == R.id.tv_more) {
            if (indicatorCallback != null) {
                indicatorCallback.onMoreClick(v);
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public void setOnIndicatorCallback(OnIndicatorCallback indicatorCallback) {
        this.indicatorCallback = indicatorCallback;
    }

    public void setCurrentItem(int position) {
        // Moves only the indicator's highlight; currentNoteGroup stays unchanged.
        indicator.onPageSelected(position);
    }

    public void setShowMoreButton(boolean isShowMoreButton) {
        moreButton.setVisibility(isShowMoreButton ? VISIBLE : GONE);
        dividerImage.setVisibility(isShowMoreButton ? View.VISIBLE : View.GONE);
        // While the button shows, the strip keeps a 36dp right margin, 0 otherwise; this applies
        // only when the indicator has margin layout params.
        ViewGroup.LayoutParams params = indicator.getLayoutParams();
        if (params instanceof MarginLayoutParams) {
            ((MarginLayoutParams) params).rightMargin = isShowMoreButton ? (int) DimensionUtils.dpToPx(getContext(), 36) : 0;
        }
    }

    public void setShowBottomDivider(boolean isShowBottomDivider) {
        dividerView.setVisibility(isShowBottomDivider ? VISIBLE : GONE);
    }

    public final boolean isSameGroupId(String groupId1, String groupId2) {
        // TextUtils.isEmpty treats null and empty alike, so two such values count as the same
        // group id; otherwise the strings must be equal.
        if (TextUtils.isEmpty(groupId1) && TextUtils.isEmpty(groupId2)) {
            return true;
        }
        return TextUtils.equals(groupId1, groupId2);
    }

    public NoteGroup findGroup(int groupType, String groupId) {
        // Returns the first group with the given id and an equal group id; for example, asked for
        // id 1 and an empty group id, a group with id 1 and a null group id matches.
        for (NoteGroup group : noteGroups) {
            if (group.getId() == groupType && isSameGroupId(group.getGroupId(), groupId)) {
                return group;
            }
        }
        // With no match the first group is returned, and null only when the list is empty.
        if (!noteGroups.isEmpty()) {
            return noteGroups.get(0);
        }
        return null;
    }

    public NoteGroup getCurrentNoteGroup() {
        // An unset selection, or one with id 21, is replaced by a group with id 1 and an empty
        // group id, or by findGroup's fallback, and the result is stored.
        if (currentNoteGroup == null || currentNoteGroup.getId() == 21) {
            currentNoteGroup = findGroup(1, "");
        }
        return currentNoteGroup;
    }

    public void setCurrentNoteGroup(NoteGroup currentNoteGroup) {
        this.currentNoteGroup = currentNoteGroup;
        // Rebuilding the titles is what moves the highlight to the new group.
        navigatorAdapter.notifyDataSetChanged();
    }

    public List<NoteGroup> getNoteGroups() {
        return noteGroups;
    }

    public void setNoteGroups(List<NoteGroup> noteGroups) {
        // Null and empty input both just clear the list.
        if (noteGroups == null || noteGroups.isEmpty()) {
            this.noteGroups.clear();
        } else {
            this.noteGroups.clear();
            for (NoteGroup group : noteGroups) {
                // Groups with id 21 are left out, so they never get a title.
                if (group.getId() != 21) {
                    this.noteGroups.add(group);
                }
            }
        }
        navigatorAdapter.notifyDataSetChanged();
    }

    public interface OnIndicatorCallback {
        void onGroupSelected(NoteGroup group);

        void onMoreClick(View v);
    }
}
