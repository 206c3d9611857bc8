/*
 * Binds a list of UnitDept entries to rows that show an organization name, an optional department
 * and an optional block of class names. Each bind sets every view's text or visibility, so
 * recycled rows never keep values from a previous item. The list is held by reference, and
 * replaceData changes it in place.
 */
package com.elnoren.study.mine;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util4.CommonUtils2;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.DeptDesc;
import com.elnoren.mobile.login.model.UserUnitClass;
import com.elnoren.mobile.main.branch.model.Unit;
import com.elnoren.mobile.main.branch.model.UserUnitItem;

import java.util.List;

/**
 * 单位院系班级对应多条展示
 */
public class UnitDeptAdapter extends RecyclerView.Adapter<UnitDeptAdapter.UnitDeptViewHolder> {
    public static class UnitDeptViewHolder extends RecyclerView.ViewHolder {
        public TextView unitNameView;
        public TextView deptView;
        public TextView clazzView;

        public UnitDeptViewHolder(View itemView) {
            super(itemView);
            unitNameView = itemView.findViewById(R.id.tv_unit);
            deptView = itemView.findViewById(R.id.tv_dept);
            clazzView = itemView.findViewById(R.id.tv_clazz);
        }
    }

    public List<UnitDept> units;

    public UnitDeptAdapter(List<UnitDept> units) {
        this.units = units;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, while getItem assumes a valid position in a non-null list.
        return units != null ? units.size() : 0;
    }

    public UnitDept getItem(int position) {
        return units.get(position);
    }

    @Override
    public void onBindViewHolder(@NonNull UnitDeptViewHolder holder, int position) {
        UnitDept unitDept = getItem(position);
        String unitName = null;
        // Type 1 takes the school name from unit, and any other type takes the name from userUnit.
        // A missing object leaves the name null, which shows empty text.
        if (unitDept.getType() == 1) {
            Unit unit = unitDept.getUnit();
            if (unit != null) {
                unitName = unit.getSchoolname();
            }
        } else {
            UserUnitItem userUnit = unitDept.getUserUnit();
            if (userUnit != null) {
                unitName = userUnit.getName();
            }
        }
        holder.unitNameView.setText(unitName);

        // Both branches set the visibility, so a recycled row whose previous item had a department
        // hides it again.
        DeptDesc dept = unitDept.getDept();
        if (dept != null) {
            holder.deptView.setText(dept.getDeptDesc());
            holder.deptView.setVisibility(View.VISIBLE);
        } else {
            holder.deptView.setVisibility(View.GONE);
        }

        // Hidden first because the row may be recycled; it is shown again only when some class
        // text was built.
        holder.clazzView.setVisibility(View.GONE);
        List<UserUnitClass> clazzList = unitDept.getClazzList();
        if (clazzList != null && !clazzList.isEmpty()) {
            StringBuilder sbClass = new StringBuilder();
            for (UserUnitClass userUnitClazz : clazzList) {
                // Builds one line per class from its three group names. A newline goes before each
                // class after the first, and a backslash goes before the later names once text
                // exists; blank names add empty text. For example, classes (A,B,C) and (D,E,F)
                // give "A\B\C" and then "D\E\F" on the next line.
                sbClass.append(sbClass.length() > 0 ? "\n" : "").append(!CommonUtils2.isBlank(userUnitClazz.getGroup1Name()) ? userUnitClazz.getGroup1Name() : "");
                sbClass.append(sbClass.length() > 0 ? "\\" : "").append(!CommonUtils2.isBlank(userUnitClazz.getGroup2Name()) ? userUnitClazz.getGroup2Name() : "");
                sbClass.append(sbClass.length() > 0 ? "\\" : "").append(!CommonUtils2.isBlank(userUnitClazz.getGroup3Name()) ? userUnitClazz.getGroup3Name() : "");
            }
            if (sbClass.length() > 0) {
                holder.clazzView.setText(sbClass.toString());
                holder.clazzView.setVisibility(View.VISIBLE);
            }
        }
    }

    @NonNull
    @Override
    public UnitDeptViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_unit_dept, parent, false);
        return new UnitDeptViewHolder(view);
    }

    /**
     * Changes the existing list, so the list passed to the constructor must be non-null and
     * modifiable. It does not notify observers, so callers refresh the view after calling it.
     */
    public void replaceData(List<UnitDept> data) {
        units.clear();
        units.addAll(data);
    }
}
