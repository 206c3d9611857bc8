/*
 * Lists departments as rows with a check box and keeps the checked ones in a separate
 * selectedItems list, matching a selected entry to a department when the text form of the selected
 * entry's id equals the department's id. getView paints each row from that matching, while
 * addSelected and removeSelected add or remove every listed department in bulk and then refresh.
 * Taps on a row's name or check box are only passed to ItemClickListener with the position and row
 * view; the adapter itself changes no selection on a tap.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.widget.LieaveItemView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class DepartmentSelectAdapter extends BaseAdapter {
    public Context context;
    public List<ContactsDepartmentInfo> departments = new ArrayList<>();
    /**
     * Kept apart from departments, so it may hold entries for departments not in the current list;
     * setSelectedItems replaces it wholesale.
     */
    public ArrayList<ContactsDepartmentInfo> selectedItems = new ArrayList<>();
    public ItemClickListener itemClickListener;

    @Override
    public int getCount() {
        return departments.size();
    }

    @Override
    public Object getItem(int position) {
        return departments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public DepartmentSelectAdapter(Context context, List<ContactsDepartmentInfo> data) {
        this.context = context;
        departments = data;
    }

    /**
     * For each listed department, removes at most the first selected entry that matches it. The
     * break right after remove matters, because going on over the list just modified would risk a
     * ConcurrentModificationException.
     */
    public void removeSelected() {
        if (departments != null && !departments.isEmpty()) {
            for (ContactsDepartmentInfo info : departments) {
                for (ContactsDepartmentInfo selectedInfo : selectedItems) {
                    if (("" + selectedInfo.getId()).equals((info.getId()))) {
                        selectedItems.remove(selectedInfo);
                        break;
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Adds each listed department that has no matching selected entry yet, so a second call in a
     * row adds nothing.
     */
    public void addSelected() {
        if (departments != null && !departments.isEmpty()) {
            for (ContactsDepartmentInfo info : departments) {
                boolean exist = false;
                for (ContactsDepartmentInfo selectedInfo : selectedItems) {
                    if (("" + selectedInfo.getId()).equals((info.getId()))) {
                        exist = true;
                        break;
                    }
                }
                if (!exist) {
                    selectedItems.add(info);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled view that is not a LieaveItemView is replaced, since the cast below needs
        // one; the cast also requires the inflated layout's root to be of that type.
        if (convertView == null || !(convertView instanceof LieaveItemView)) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_leave_addgroup, null);
        }
        final LieaveItemView itemView = (LieaveItemView) convertView;
        ContactsDepartmentInfo info = (ContactsDepartmentInfo) getItem(position);
        itemView.setPersonInfo(info);
        itemView.nameText.setText(info.getName());

        itemView.nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (itemClickListener != null) {
                    itemClickListener.onItemClick3(position, itemView);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        itemView.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (itemClickListener != null) {
                    itemClickListener.onItemClick3(position, itemView);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // Cleared first because a recycled row keeps the previous row's check state; it is then
        // set only when a selected entry matches. A null selected list leaves every row unchecked.
        itemView.setChecked(false);
        if (selectedItems != null) {
            for (ContactsDepartmentInfo selectedInfo : selectedItems) {
                if (("" + selectedInfo.getId()).equals((info.getId()))) {
                    itemView.setChecked(true);
                    break;
                }
            }
        }

        return convertView;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick3(int position, LieaveItemView itemView);
    }

    /**
     * Swaps the list reference without calling notifyDataSetChanged, so rows show the new
     * selection only after the caller refreshes.
     */
    public void setSelectedItems(ArrayList<ContactsDepartmentInfo> selectedItems) {
        this.selectedItems = selectedItems;
    }
}
