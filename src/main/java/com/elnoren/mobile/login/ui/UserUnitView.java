/*
 * Renders a vertical list of a user's units. Each unit gets a name row and, optionally, lines of
 * class group names beneath it. initViews inflates the container layout and wires the more view.
 * setUnits then rebuilds the unit rows on every call, cutting the list to unitLimit and showing
 * the more view when units are left out. For each unit, addClasses turns each class into one row
 * through addGroupRow and addGroupText. Clicks on the more view go to a listener the caller sets,
 * if there is one.
 */
package com.elnoren.mobile.login.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.login.model.UserGroupItem;
import com.elnoren.mobile.login.model.UserUnitClass;
import com.elnoren.mobile.main.branch.model.UserUnitItem;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.util4.CommonUtils2;

import java.util.List;
import java.util.Map;

@NBSInstrumented
public class UserUnitView extends LinearLayout implements View.OnClickListener {
    public LinearLayout unitsLayout;
    public View moreView;
    /**
     * The most units setUnits will show. Zero or a negative value turns off the cut, so every unit
     * is shown and the more view stays hidden.
     */
    public int unitLimit = 3;
    public UnitMoreListener listener;

    public UserUnitView(Context context) {
        this(context, null);
    }

    public UserUnitView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both other constructors chain here, so the layout is inflated and the more view wired once
     * per instance, whichever constructor is used.
     */
    public UserUnitView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setOrientation(LinearLayout.VERTICAL);
        initViews(context);
    }

    /**
     * Adds one row per class to the unit's class container. A null or empty list adds nothing.
     */
    public final void addClasses(LinearLayout unitGroup, String fid, List<UserUnitClass> unitClass) {
        if (unitClass != null && unitClass.isEmpty() == false) {
            for (UserUnitClass uuc : unitClass) {
                addGroupRow(unitGroup, uuc);
            }
        }
    }

    public final void addGroupRow(LinearLayout unitGroup, UserUnitClass unitClass) {
        LinearLayout ll = new LinearLayout(getContext());
        ll.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llp.topMargin = (int) DimensionUtils.dpToPx(getContext(), 1);
        String sp = "";
        String sp1 = "";
        String sp2 = "";
        if (unitClass.getGroup1Name() != null && !CommonUtils2.isBlank(unitClass.getGroup1Name())) {
            sp = unitClass.getGroup1Name() + "　　";
        }

        if (unitClass.getGroup2Name() != null && !CommonUtils2.isBlank(unitClass.getGroup2Name())) {
            sp1 = unitClass.getGroup2Name() + "　　";
        }
        if (unitClass.getGroup3Name() != null && !CommonUtils2.isBlank(unitClass.getGroup3Name())) {
            sp2 = unitClass.getGroup3Name();
        }
        StringBuffer sb = new StringBuffer("");
        sb.append(sp);
        sb.append(sp1);
        sb.append(sp2);
        addGroupText(ll, sb.toString());
        unitGroup.addView(ll, llp);
    }

    /**
     * Adds a grey 13sp text of at most two lines, ellipsized at the end, with 20dp of right
     * padding. A null string adds nothing.
     */
    public final void addGroupText(LinearLayout ll, String s) {
        if (s == null) return;
        TextView tv = new TextView(getContext());
        tv.setTextColor(Color.parseColor("#999999"));
        tv.setTextSize(13);
        tv.setMaxLines(2);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setPadding(0, 0, (int) DimensionUtils.dpToPx(getContext(), 20), 0);
        tv.setText(s);
        ll.addView(tv);
    }


    /**
     * Returns the name of the first non-null group whose id, turned into a string, equals gname.
     * Returns an empty string when none matches.
     */
    public final String findGroupName(String gname, List<UserGroupItem> groups) {
        for (UserGroupItem ui : groups) {
            if (ui != null && TextUtils.equals(gname, ui.getId() + "")) {
                return ui.getGroupname();
            }
        }
        return "";
    }

    /**
     * Inflates the container layout into this view itself. Unit rows are later added to ll_units,
     * and rlMore becomes the more view whose clicks onClick handles.
     */
    public final void initViews(Context context) {
        inflate(context, R.layout.view_user_unit, this);
        unitsLayout = (LinearLayout) findViewById(R.id.ll_units);
        moreView = findViewById(R.id.rlMore);
        moreView.setOnClickListener(this);
    }

    /**
     * Removes the earlier rows first, so a second call replaces them rather than appending. A null
     * or empty list hides the whole view.
     */
    public void setUnits(List<UserUnitItem> units, Map<String, List<UserUnitClass>> classes) {
        unitsLayout.removeAllViews();
        if (units == null || units.isEmpty()) {
            setVisibility(View.GONE);
            return;
        }

        setVisibility(View.VISIBLE);
        List<UserUnitItem> limitedUnits = units;
        // moreView is hidden first and only shown again when this call has more units than the
        // limit.
        moreView.setVisibility(View.GONE);
        // With unitLimit 3 and five units, only the first three are shown and the more view
        // appears. With unitLimit -1, all five are shown.
        if (unitLimit > 0 && units.size() > unitLimit) {
            moreView.setVisibility(View.VISIBLE);
            limitedUnits = units.subList(0, unitLimit);
        }

        for (int i = 0; i < limitedUnits.size(); i++) {
            UserUnitItem unit = limitedUnits.get(i);
            View v = LayoutInflater.from(getContext()).inflate(R.layout.item_view_userunit, null);
            TextView unitName = (TextView) v.findViewById(R.id.tvUnitName);
            LinearLayout unitGroup = (LinearLayout) v.findViewById(R.id.ll_classes);
            unitName.setText(unit.getName());
            // Classes are looked up by the unit's fid as a string key, and only for units whose
            // showCollegeClass is 0. The classes map is read here, so it must not be null when any
            // unit has that value.
            if (unit.getShowCollegeClass() == 0) {
                addClasses(unitGroup, unit.getFid() + "", classes.get(unit.getFid() + ""));
            }

            // The divider of the last visible row is hidden so the list does not end with a
            // trailing line.
            if (i == limitedUnits.size() - 1) {
                View l = v.findViewById(R.id.line);
                l.setVisibility(GONE);
            }
            unitsLayout.addView(v);
        }
    }

    public void setTitleVisible(boolean isVisible) {
        findViewById(R.id.tvTitle).setVisibility(isVisible ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // Only clicks on the more view are forwarded, and only when a listener has been set. The
        // calls around this are instrumentation hooks.
        if (moreView == v && listener != null) {
            listener.onMoreClick();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public void setListener(UnitMoreListener listener) {
        this.listener = listener;
    }

    /**
     * Takes effect on the next setUnits call. Rows already shown are not rebuilt.
     */
    public void setUnitLimit(int unitLimit) {
        this.unitLimit = unitLimit;
    }

    /**
     * Implemented by callers that want to react to a click on the more view.
     */
    public interface UnitMoreListener {
        public void onMoreClick();
    }

}
