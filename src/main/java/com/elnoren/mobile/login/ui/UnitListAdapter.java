/*
 * Binds units to rows of item_person_unit: each row shows the unit name, an organization label
 * followed by the uname when uname is not empty, and row 0 is marked as the default with its
 * divider hidden. The adapter reads the caller's list directly, so it shows changes only after the
 * caller calls notifyDataSetChanged. The activity uses getItem to find the unit behind a menu
 * action.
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

public class UnitListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<UnitItem> units;

    public UnitListAdapter(Context context, List<UnitItem> units) {
        this.context = context;
        this.units = units;
    }

    /**
     * Returns null for a null or empty list; for other lists an index outside the list throws from
     * List.get.
     */
    public Object getItem(int position) {
        if (units == null || units.isEmpty()) {
            return null;
        }
        return units.get(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the view shows nothing instead of failing.
        return units == null ? 0 : units.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        UnitViewHolder holder = (UnitViewHolder) viewHolder;
        UnitItem item = units.get(position);
        holder.tvUnitName.setText(item.getUnitname());
        String organizationLabel = context.getResources().getString(R.string.persioninfo_OrganizationID_label);
        // Visibility is set in both branches because holders are reused; a row that once showed an
        // account ID would keep it otherwise.
        if (StringUtils3.isEmpty(item.getUname())) {
            holder.tvAccountID.setVisibility(View.GONE);
        } else {
            holder.tvAccountID.setText(organizationLabel + item.getUname());
            holder.tvAccountID.setVisibility(View.VISIBLE);
        }

        // Position 0 is the default row, so it shows the default marker and hides its divider;
        // this too is reset on every bind for recycled holders.
        if (position == 0) {
            holder.tv_display_unit.setVisibility(View.VISIBLE);
            holder.line.setVisibility(View.GONE);
        } else {
            holder.tv_display_unit.setVisibility(View.GONE);
            holder.line.setVisibility(View.VISIBLE);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view;
        RecyclerView.ViewHolder viewHolder;
        view = LayoutInflater.from(context).inflate(R.layout.item_person_unit, viewGroup, false);
        viewHolder = new UnitViewHolder(view);
        return viewHolder;
    }

    /**
     * Holds the row's views, looked up once when the holder is created so binding does not search
     * the layout again.
     */
    public class UnitViewHolder extends RecyclerView.ViewHolder {

        private TextView tvUnitName;
        private TextView tv_display_unit;
        private TextView tvAccountID;
        private TextView delete;
        private View line;

        public UnitViewHolder(@NonNull View itemView) {
            super(itemView);
            tvUnitName = itemView.findViewById(R.id.tvUnitName);
            tv_display_unit = itemView.findViewById(R.id.tv_display_unit);
            tvAccountID = itemView.findViewById(R.id.tvAccountID);
            line = itemView.findViewById(R.id.line);
            delete = itemView.findViewById(R.id.delete);

        }

    }
}
