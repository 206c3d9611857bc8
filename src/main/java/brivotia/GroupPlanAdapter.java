/*
 * Feeds a list of BrivoTiaPlan items into list rows, showing each plan's name and default flag and
 * switching the row's controls by sortKey. The plans list is held by reference, so a caller
 * changes the list and then calls notifyDataSetChanged to redraw. Row buttons report back through
 * one DeleteItemListener. Delete and set-default first open a confirmation dialog, while rename
 * and a tap on the row body call the listener at once. Every row handler checks the listener for
 * null, so rows can be clicked before it is set, but it must stay set while a dialog is open.
 */
package brivotia;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.course.bean.BrivoTiaPlan;
import com.elnoren.mobile.course.ui.view.BrivoTiaManagerItemNewView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

/**
 *  分组计划的Adapter
 */
public class GroupPlanAdapter extends BaseAdapter{
    public Context context;
    public List<BrivoTiaPlan> plans;
    public DeleteItemListener deleteItemListener;
    /**
     * Row mode read in getView: 9 shows the sort handle, 10 shows the selection checkbox, and any
     * other value, including the default 0, only hides the sort handle.
     */
    public int sortKey = 0;
    public GroupPlanAdapter(List<BrivoTiaPlan> plans, Context context) {
        this.plans = plans;
        this.context = context;
    }

    /**
     * Same as the two-argument constructor but also sets the row mode; the two-argument form
     * leaves sortKey at 0.
     */
    public GroupPlanAdapter(List<BrivoTiaPlan> plans, Context context, int key) {
        this.plans = plans;
        this.context = context;
        this.sortKey = key;
    }

    public void setDeleteItemListener(DeleteItemListener deleteItemListener) {
        this.deleteItemListener = deleteItemListener;
    }


    /**
     * Receives all four row actions, not only delete: delete and set-default arrive after the user
     * confirms, while edit and preview arrive straight from the click.
     */
    public interface DeleteItemListener{
        void onDeletePlan(BrivoTiaPlan plan);
        void onEditPlan(BrivoTiaPlan plan);

        void onSetDefaultPlan(BrivoTiaPlan plan);

        void onPreviewPlan(BrivoTiaPlan plan);
    }
    /**
     * Calls onDeletePlan only when OK is pressed; the cancel button has a null listener, so it
     * just closes the dialog. The listener field is read at press time, so replacing it while the
     * dialog is open changes who is told.
     */
    public final void showDeleteDialog(final BrivoTiaPlan plan){
        CustomerDialog customerDialog = new CustomerDialog(context);
        customerDialog.addMessage(context.getString(R.string.clazz_group_plan_confirm_delete_plan));
        customerDialog.setPositiveButton(context.getString(R.string.ok_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                deleteItemListener.onDeletePlan(plan);
            }
        }).setNegativeButton(context.getString(R.string.comment_cancle),null);
        customerDialog.show();
    }

    /**
     * Same flow as showDeleteDialog, ending in onSetDefaultPlan. The same confirmation text
     * appears whether the row is setting or clearing the default, so the listener must check the
     * plan's current flag itself.
     */
    public final void showSetDefaultDialog(final BrivoTiaPlan plan){
        CustomerDialog customerDialog = new CustomerDialog(context);
        customerDialog.addMessage(context.getString(R.string.clazz_group_plan_confirm_set_default_plan));
        customerDialog.setPositiveButton(context.getString(R.string.ok_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                deleteItemListener.onSetDefaultPlan(plan);
            }
        }).setNegativeButton(context.getString(R.string.comment_cancle),null);
        customerDialog.show();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return plans == null ? 0:plans.size();
    }

    @Override
    public Object getItem(int position) {
        // getView has no null check of its own; it is only asked for positions below getCount,
        // which is 0 for a null list.
        return plans == null ? null : plans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A recycled view is reused only when it is already this row type; anything else is
        // replaced by a fresh inflate with no parent.
        if (view == null || !(view instanceof BrivoTiaManagerItemNewView)) {
            view = LayoutInflater.from(context).inflate(R.layout.fragment_group_manager_new_item, null);
        }
        BrivoTiaManagerItemNewView itemView = (BrivoTiaManagerItemNewView) view;
        final BrivoTiaPlan plan = plans.get(position);
        itemView.setGroupPlanInfo(plan);

        itemView.tvName.setText(plan.getGroupPlanName());
        // The default flag is a string: only exactly "1" marks the default plan, and null or any
        // other value takes the else branch. For the default plan the set-default button is
        // relabelled as cancel-default.
        if(TextUtils.equals(plan.getDefaultPlan(),"1")){
            itemView.tvDefault.setVisibility(View.VISIBLE);
            itemView.tvSetDefaultPlan.setText(context.getString(R.string.clazz_group_plan_cancel_default_plan));
        }else{
            itemView.tvDefault.setVisibility(View.GONE);
            itemView.tvSetDefaultPlan.setText(context.getString(R.string.clazz_group_plan_set_default_plan));
        }
        if (sortKey == 9) {
            itemView.ivSort.setVisibility(View.VISIBLE);
            itemView.cbSelected.setVisibility(View.GONE);
            itemView.ivRightArrow.setVisibility(View.GONE);
        } else if (sortKey == 10) {
            itemView.ivSort.setVisibility(View.GONE);
            itemView.cbSelected.setVisibility(View.VISIBLE);
            itemView.ivRightArrow.setVisibility(View.GONE);
        } else {
            itemView.ivSort.setVisibility(View.GONE);
        }


        // Listeners are bound again on every call so a recycled row acts on the plan now at this
        // position, held in the final plan variable. Each handler runs between the instrumentation
        // enter and exit calls.
        itemView.tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                if(deleteItemListener != null){
                    showDeleteDialog(plan);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        itemView.tvRename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                if(deleteItemListener != null){
                    deleteItemListener.onEditPlan(plan);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        itemView.tvSetDefaultPlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                if(deleteItemListener != null){
                    showSetDefaultDialog(plan);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // A tap on the row body opens a preview with no confirmation dialog.
        itemView.itemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                if(deleteItemListener != null){
                    deleteItemListener.onPreviewPlan(plan);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        return view;
    }


}
