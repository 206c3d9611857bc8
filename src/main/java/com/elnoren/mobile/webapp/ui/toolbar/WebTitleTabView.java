/*
 * Shows up to four segmented radio tabs whose count, titles and checked state come from an
 * abstract adapter, and reports taps back to it. Construction inflates the tab layout with all
 * four buttons hidden and makes this view both the group's checked-change listener and each
 * button's click listener. After setAdapter, callers need updateTabs to reveal and label buttons;
 * the checked change that follows restyles backgrounds by tab count and text colour by the checked
 * button. Clicks turn button ids into indices 0 to 3 for adapter.onTabSelected.
 */
package com.elnoren.mobile.webapp.ui.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class WebTitleTabView extends FrameLayout implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    public RadioGroup tabGroup;
    public RadioButton tabButton1;
    public RadioButton tabButton2;
    public RadioButton tabButton3;
    public RadioButton tabButton4;

    /**
     * Stays null until setAdapter; updateTabs, onCheckedChanged and onClick all check for null
     * before using it.
     */
    public TabAdapter adapter;

    public WebTitleTabView(@NonNull Context context) {
        this(context, null);
    }

    public WebTitleTabView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebTitleTabView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // inflateTabs must run before bindListeners, which sets listeners on the button fields it
        // assigns.
        inflateTabs();
        bindListeners();
    }

    public final void bindListeners() {
        tabGroup.setOnCheckedChangeListener(this);
        tabButton1.setOnClickListener(this);
        tabButton2.setOnClickListener(this);
        tabButton3.setOnClickListener(this);
        tabButton4.setOnClickListener(this);
    }

    public final void inflateTabs() {
        // With a null root the layout's own layout_ attributes are dropped, and addView below
        // gives it the frame's default params instead.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_web_toolbar_title_tab, null);
        tabGroup = view.findViewById(R.id.rgTabs);
        tabButton1 = view.findViewById(R.id.rb_tab01);
        tabButton2 = view.findViewById(R.id.rb_tab02);
        tabButton3 = view.findViewById(R.id.rb_tab03);
        tabButton4 = view.findViewById(R.id.rb_tab04);
        // All buttons start GONE so that only the tabs updateTabs reveals ever show.
        tabButton1.setVisibility(GONE);
        tabButton2.setVisibility(GONE);
        tabButton3.setVisibility(GONE);
        tabButton4.setVisibility(GONE);
        addView(view);
    }

    /**
     * For a count of 2 with checked index 1, button 1 is shown, titled and unchecked, and button 2
     * shown, titled and checked. Indices from 4 up match no branch, and buttons past the count are
     * not touched, so they keep whatever visibility they had.
     */
    public void updateTabs() {
        if (adapter != null) {
            for (int i = 0; i < adapter.getTabCount(); i++) {
                if (i == 0) {
                    tabButton1.setVisibility(VISIBLE);
                    tabButton1.setText(adapter.getTabTitle(i));
                    // Checking a button inside the RadioGroup fires the group's listener, so the
                    // styling in onCheckedChanged follows from this call.
                    tabButton1.setChecked(i == adapter.getCheckedIndex());
                } else if (i == 1) {
                    tabButton2.setVisibility(VISIBLE);
                    tabButton2.setText(adapter.getTabTitle(i));
                    tabButton2.setChecked(i == adapter.getCheckedIndex());
                } else if (i == 2) {
                    tabButton3.setVisibility(VISIBLE);
                    tabButton3.setText(adapter.getTabTitle(i));
                    tabButton3.setChecked(i == adapter.getCheckedIndex());
                } else if (i == 3) {
                    tabButton4.setVisibility(VISIBLE);
                    tabButton4.setText(adapter.getTabTitle(i));
                    tabButton4.setChecked(i == adapter.getCheckedIndex());
                }
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int tabCount = adapter == null ? 0 : adapter.getTabCount();
        if (tabCount == 1) {
            tabButton1.setBackgroundResource(com.gartetor.R.drawable.blue_border_solid);
        } else if (tabCount == 2) {
            tabButton1.setBackgroundResource(com.gartetor.R.drawable.blue_selector_left);
            tabButton2.setBackgroundResource(com.gartetor.R.drawable.blue_selector_right);
        } else if (tabCount == 3) {
            tabButton1.setBackgroundResource(com.gartetor.R.drawable.blue_selector_left);
            tabButton2.setBackgroundResource(com.gartetor.R.drawable.blue_selector_middle);
            tabButton3.setBackgroundResource(com.gartetor.R.drawable.blue_selector_right);
            tabButton4.setBackgroundResource(com.gartetor.R.drawable.blue_selector_middle);
        } else if (tabCount == 4) {
            tabButton1.setBackgroundResource(com.gartetor.R.drawable.blue_selector_left);
            tabButton2.setBackgroundResource(com.gartetor.R.drawable.blue_selector_middle);
            tabButton3.setBackgroundResource(com.gartetor.R.drawable.blue_selector_middle);
            tabButton4.setBackgroundResource(com.gartetor.R.drawable.blue_selector_right);
        }
        if (checkedId == R.id.rb_tab01) {
            tabButton1.setTextColor(getResources().getColor(R.color.white));
            tabButton2.setTextColor(getResources().getColor(R.color.normal_blue));
            tabButton3.setTextColor(getResources().getColor(R.color.normal_blue));
            tabButton4.setTextColor(getResources().getColor(R.color.normal_blue));
        } else if (checkedId == R.id.rb_tab02) {
            tabButton1.setTextColor(getResources().getColor(R.color.normal_blue));
            tabButton2.setTextColor(getResources().getColor(R.color.white));
            tabButton3.setTextColor(getResources().getColor(R.color.normal_blue));
            tabButton4.setTextColor(getResources().getColor(R.color.normal_blue));
        } else if (checkedId == R.id.rb_tab03) {
            tabButton1.setTextColor(getResources().getColor(R.color.normal_blue));
            tabButton2.setTextColor(getResources().getColor(R.color.normal_blue));
            tabButton3.setTextColor(getResources().getColor(R.color.white));
            tabButton4.setTextColor(getResources().getColor(R.color.normal_blue));
        } else if (checkedId == R.id.rb_tab04) {
            tabButton1.setTextColor(getResources().getColor(R.color.normal_blue));
            tabButton2.setTextColor(getResources().getColor(R.color.normal_blue));
            tabButton3.setTextColor(getResources().getColor(R.color.normal_blue));
            tabButton4.setTextColor(getResources().getColor(R.color.white));
        }
    }

    @Override
    public void onClick(View v) {
        // The enter and exit calls bracket the whole handler, so all adapter dispatch happens
        // between them.
        NBSActionInstrumentation.onClickEventEnter(v);
        if (adapter != null) {
            int id = v.getId();
            // Ids map to the same 0 to 3 indices that updateTabs uses; the RadioGroup itself has
            // already moved the check, so the adapter only hears of the choice.
            if (id == R.id.rb_tab01) {
                adapter.onTabSelected(0);
            } else if (id == R.id.rb_tab02) {
                adapter.onTabSelected(1);
            } else if (id == R.id.rb_tab03) {
                adapter.onTabSelected(2);
            } else if (id == R.id.rb_tab04) {
                adapter.onTabSelected(3);
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Only stores the adapter; nothing is shown until updateTabs is called.
     */
    public void setAdapter(TabAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * getTabCount drives updateTabs and the background choice, getCheckedIndex is compared with
     * each shown index, getTabTitle is asked only for indices below both the count and 4, and
     * onTabSelected receives clicked indices.
     */
    public static abstract class TabAdapter {

        public abstract int getTabCount();

        public abstract int getCheckedIndex();

        public abstract String getTabTitle(int index);

        public abstract void onTabSelected(int index);

    }
}
