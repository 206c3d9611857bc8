/*
 * Adapts a list of UnitItem entries for a RecyclerView with a single row layout. Each row shows
 * the unit name and, when present, the uname after a label string. A divider is shown on every row
 * except the first. The adapter keeps the list it was given rather than a copy, so changes to that
 * list show after a notify call.
 */
package com.elnoren.mobile.login.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.login.personalInfo.UnitItem;
import com.gartetor.util.StringUtils3;

import java.util.List;

public class DelUnitAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    public List<UnitItem> units;

    public DelUnitAdapter(Context context, List<UnitItem> units) {
        this.context = context;
        this.units = units;
    }

    /**
     * The row is read straight from the list. A position outside the list's range makes the list
     * throw.
     */
    public Object getItem(int position) {
        return units.get(position);
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so no row is bound.
        return units == null ? 0 : units.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        UnitViewHolder hh = (UnitViewHolder) holder;
        UnitItem unit = this.units.get(position);
        hh.unitNameView.setText(unit.getUnitname());
        String label = context.getResources().getString(R.string.persioninfo_OrganizationID_label);
        // A blank uname hides the account line. Otherwise the label resource text is followed
        // directly by the uname, with no separator added.
        if (StringUtils3.isBlank(unit.getUname())) {
            hh.accountIdView.setVisibility(View.GONE);
        } else {
            hh.accountIdView.setText(label + unit.getUname());
            hh.accountIdView.setVisibility(View.VISIBLE);
        }

        // Both branches set visibility because holders are reused. A holder bound at position 0
        // and then reused lower down must show its divider again.
        if (position == 0) {
            hh.divider.setVisibility(View.GONE);
        } else {
            hh.divider.setVisibility(View.VISIBLE);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because RecyclerView attaches the row itself. Passing the parent
        // still gives the layout parameters of the row's root.
        View view = inflater.inflate(R.layout.item_delete_unit, parent, false);
        return new UnitViewHolder(view);
    }

    /**
     * Looks up the three child views once per holder, so binding does not search the view tree
     * again.
     */
    public class UnitViewHolder extends RecyclerView.ViewHolder {
        public TextView unitNameView;
        public TextView accountIdView;
        public View divider;

        public UnitViewHolder(View itemView) {
            super(itemView);
            unitNameView = (TextView) itemView.findViewById(R.id.tvUnitName);
            accountIdView = (TextView) itemView.findViewById(R.id.tvAccountID);
            divider = itemView.findViewById(R.id.line);
        }
    }
}
