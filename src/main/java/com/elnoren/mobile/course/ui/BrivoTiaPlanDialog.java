/*
 * Shows a grid of group plans in a dialog and reports the user's choice through
 * OnGroupPlanSelectedListener. Callers fill it with setGroupPlans, setSelectedGroupId,
 * setManageEnable and setListener. onCreate builds the grid and a GroupPlanAdapter that reads the
 * dialog's own groupPlans list directly, so plans set before the dialog is shown still appear.
 * When manageEnable is true, the adapter appends one extra cell after the plans that asks the
 * listener to open plan management. A tap on a plan or on the manage cell calls the listener and
 * then dismisses the dialog, but only when a listener is set.
 */
package com.elnoren.mobile.course.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.library.helper.StatusBarUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.course.bean.BrivoTiaPlan;
import com.elnoren.mobile.main.NightModeHelper;

import java.util.ArrayList;
import java.util.List;

public class BrivoTiaPlanDialog extends Dialog {
    /**
     * Kept for string, colour and skin lookups in the adapter and in applyBackground.
     */
    private Context context;
    /**
     * False by default, so the grid shows only plan cells unless the caller enables the manage
     * cell.
     */
    private boolean manageEnable = false;
    /**
     * Owned by the dialog: setGroupPlans copies entries into it instead of keeping the caller's
     * list.
     */
    private ArrayList<BrivoTiaPlan> groupPlans = new ArrayList<>();
    /**
     * Null until onCreate runs.
     */
    private GridView gridView;
    private OnGroupPlanSelectedListener listener;
    /**
     * Plan id drawn in the highlight colour, matched with equalsOrBothEmpty so null and an empty
     * id count as the same.
     */
    private String selectedGroupId;

    /**
     * Reads gridView, so it works only after onCreate has assigned it; onCreate calls it once
     * itself.
     */
    public void applyBackground() {
        gridView.setBackgroundResource(NightModeHelper.getSkinResId(context, R.color.background));
    }

    class GroupPlanAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // For example, 3 plans with management enabled give 4 cells, and index 3 is the manage
            // cell.
            if (manageEnable) {
                return groupPlans.size() + 1;
            } else {
                return groupPlans.size();
            }

        }

        @Override
        public Object getItem(int position) {
            // An index at or past the plan count is the manage cell, which has no plan behind it.
            if (position >= groupPlans.size()) {
                return null;
            }
            return groupPlans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views are reused, so each branch below resets the text, icon visibility,
            // background and click listener to keep a previous cell's state from showing.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.popupwindow_item_clazz_group_plan, null);
            }
            TextView tv = (TextView) convertView.findViewById(R.id.tv_item);
            ImageView ivDefault = (ImageView) convertView.findViewById(R.id.iv_default);
            LinearLayout llContainer = (LinearLayout) convertView.findViewById(R.id.ll_container);
            tv.setTextColor(NightModeHelper.getSkinColor(context, R.color.CommentTextColor));
            if (position < groupPlans.size()) {
                final BrivoTiaPlan groupPlan = groupPlans.get(position);
                tv.setText(groupPlan.getGroupPlanName());
                llContainer.setBackgroundResource(R.drawable.dynamic_title_item_gray_bg);
                // A plan counts as the default only when its default flag is exactly the string
                // "1".
                if (TextUtils.equals(groupPlan.getDefaultPlan(), "1")) {
                    ivDefault.setVisibility(View.VISIBLE);
                } else {
                    ivDefault.setVisibility(View.GONE);
                }
                llContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With no listener set, a tap does nothing and the dialog stays open.
                        if (listener != null) {
                            listener.onPlanSelected(groupPlan);
                            dismiss();
                        }
                    }
                });
                // For example, a plan with id "" is highlighted when selectedGroupId is null.
                if (equalsOrBothEmpty(groupPlan.getGroupPlanId(), selectedGroupId)) {
                    tv.setTextColor(context.getResources().getColor(R.color.blue_0099ff));
                } else {
                    tv.setTextColor(context.getResources().getColor(R.color.color_333333));
                }
            } else {
                // Manage cell: never shows the default icon and always uses the blue text and blue
                // background.
                ivDefault.setVisibility(View.GONE);
                tv.setText(context.getString(R.string.pcenter_message_my_GroupPlanManage));
                tv.setTextColor(context.getResources().getColor(R.color.blue_0099ff));
                llContainer.setBackgroundResource(R.drawable.dynamic_title_item_blue_bg);
                llContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onManagePlans();
                            dismiss();
                        }
                    }
                });
            }
            return convertView;
        }
    }

    /**
     * 比较两个字符串是否相等，空和null为同一个值，即"" == null
     */
    private boolean equalsOrBothEmpty(String s1, String s2) {
        // For example, ("", null) gives true, while ("a", null) falls through to TextUtils.equals
        // and gives false.
        if (TextUtils.isEmpty(s1) && TextUtils.isEmpty(s2)) return true;
        return TextUtils.equals(s1, s2);
    }

    /**
     * Returns the first plan whose id matches. With no match it falls back to the first plan, and
     * it returns null only when there are no plans: for unknown id "x" and plans [A, B] it returns
     * A.
     */
    public BrivoTiaPlan findPlanById(String groupId) {
        for (BrivoTiaPlan item : groupPlans) {
            if (equalsOrBothEmpty(item.getGroupPlanId(), groupId)) {
                return item;
            }
        }
        if (!groupPlans.isEmpty()) {
            return groupPlans.get(0);
        }
        return null;
    }

    public void notifyAdapterChanged() {
        // Before onCreate, gridView is null and this does nothing; the adapter reads the current
        // list once it is created.
        if (gridView != null && gridView.getAdapter() != null) {
            ((GroupPlanAdapter) gridView.getAdapter()).notifyDataSetChanged();
        }
    }

    public void setGroupPlans(List<BrivoTiaPlan> listGroup) {
        // Clearing first makes each call replace the plans rather than append to them; listGroup
        // must not be null, because ArrayList.addAll throws on null.
        this.groupPlans.clear();
        this.groupPlans.addAll(listGroup);
        notifyAdapterChanged();
    }

    public void setManageEnable(boolean manageEnable) {
        // Does not refresh the grid; getCount sees the new value the next time the adapter is
        // queried.
        this.manageEnable = manageEnable;
    }

    public void setListener(OnGroupPlanSelectedListener listener) {
        this.listener = listener;
    }

    public void setSelectedGroupId(String selGroupId) {
        this.selectedGroupId = selGroupId;
    }

    public interface OnGroupPlanSelectedListener {
        void onPlanSelected(BrivoTiaPlan groupPlan);

        void onManagePlans();
    }

    public BrivoTiaPlanDialog(Context context) {
        super(context);
        this.context = context;
    }

    public BrivoTiaPlanDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_student_group);

        // A tap on this container view dismisses the dialog without calling the listener.
        findViewById(R.id.rlcontainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The adapter is created once here and keeps reading groupPlans, so later setGroupPlans
        // calls need only notifyAdapterChanged.
        gridView = (GridView) findViewById(R.id.gridView);
        GroupPlanAdapter adapter = new GroupPlanAdapter();
        gridView.setAdapter(adapter);
        applyBackground();
    }

    @Override
    public void show() {
        super.show();
        // Runs on every show: the status bar is set to light style, then coloured white.
        StatusBarUtils.setLightStatusBar(getWindow());
        // With protection enabled, the white is blended using the manager's protection level;
        // otherwise the white style is applied directly.
        if (AppLifecycleManager.getInstance().isProtectionEnabled()) {
            StatusBarUtils.setStatusBarBlendColor(getWindow(),
                    AppLifecycleManager.getInstance().getProtectionLevel(), Color.WHITE, true);
        } else {
            StatusBarUtils.applyStatusBarStyle(getWindow(), Color.WHITE, true);
        }
    }
}
