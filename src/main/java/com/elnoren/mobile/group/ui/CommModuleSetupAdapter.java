/*
 * Shows each CommModuleSetupBean as a row with a title and a switch in a RecyclerView, and reports
 * switch flips to a ModuleSelectListener. The adapter reads the caller's list directly, so the
 * owner changes that list in place and then calls notifyDataSetChanged. Each bind first detaches
 * the switch listener and sets the checked state from the bean's open flag. It then attaches a new
 * listener that hands the bound bean to whatever was set through setItemSelectListener.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.CommModuleSetupBean;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.List;

import com.elnoren.library.helper.KeyboardUtils;

public class CommModuleSetupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    /**
     * The same list object the caller passed in, read by position with no copy, so getItemCount
     * and getItem follow its current contents.
     */
    public List<CommModuleSetupBean> items;

    public CommModuleSetupAdapter(Context context, List<CommModuleSetupBean> items) {
        this.context = context;
        this.items = items;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;

    }

    /**
     * 可用的类型总数
     *
     * @return 类型总数
     */
    public int getViewTypeCount() {
        // ViewType has only one constant, so this returns 1.
        return ViewType.values().length;
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id moves to a different bean when rows are inserted
        // or removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the single FOLDER layout, so onCreateViewHolder ignores viewType.
        return ViewType.FOLDER.ordinal();
    }


    /**
     * 获取Context对象
     */
    public final Context getContext() {
        return context;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder pViewHolder, int position) {
        getItemViewType(position);
        ModuleViewHolder viewHolder = (ModuleViewHolder) pViewHolder;
        // getItem throws IndexOutOfBoundsException for a position outside the list, so the list
        // must not shrink without a matching notify call.
        CommModuleSetupBean folderB = (CommModuleSetupBean) getItem(position);
        bindHolder(viewHolder, folderB);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        ModuleViewHolder holder = null;
        View convertView1 = LayoutInflater.from(getContext()).inflate(R.layout.item_community_modulesetup, null);
        holder = new ModuleViewHolder(convertView1);
        return holder;
    }

    public enum ViewType {
        FOLDER
    }

    public class ModuleViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public SwitchButton switchView;
        public ModuleViewHolder(View convertView) {
            super(convertView);
            titleView = (TextView) convertView.findViewById(R.id.tv_showname);
            switchView = (SwitchButton) convertView.findViewById(R.id.sb_discuss);
        }
    }

    public final void bindHolder(final ModuleViewHolder holder, final CommModuleSetupBean bean) {
        holder.titleView.setText(bean.getShowName());
        // Clearing the listener first keeps setChecked on a recycled holder from firing the
        // previous row's listener and sending a toggle for the wrong bean.
        holder.switchView.setOnCheckedChangeListener(null);
        // Any open value other than 0 shows as on: 1 is checked, 0 is unchecked, and an unexpected
        // 2 also reads as checked.
        if(bean.getOpen() == 0){
            holder.switchView.setChecked(false);
        }else {
            holder.switchView.setChecked(true);
        }
        holder.switchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The editor action is consumed when CommonUtils.isFastClick() reports true, and
                // passes through otherwise.
                if(CommonUtils.isFastClick()){
                    return true;
                }
                return false;
            }
        });

        holder.switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (getItemSelectListener() != null) {
                    // Passes the bean as it was bound, not isChecked, and leaves its open value
                    // unchanged, so the receiver derives the new state from the old value.
                    getItemSelectListener().onItemSelected(bean);
                }
            }
        });

    }


    public ModuleSelectListener getItemSelectListener() {
        return itemSelectListener;
    }

    public void setItemSelectListener(ModuleSelectListener itemSelectListener) {
        this.itemSelectListener = itemSelectListener;
    }

    /**
     * Null until setItemSelectListener is called, and while null, switch flips are ignored.
     */
    public ModuleSelectListener itemSelectListener;

    public interface ModuleSelectListener {
        /**
         * 模块开关切换时回调
         */
        public void onItemSelected(CommModuleSetupBean image);
    }

    public void handleViewClick(View v) {
        KeyboardUtils.hideSoftInput(v);
    }

}
