/*
 * Binds HeaderItem titles and icons into single-TextView rows for both header views, styling every
 * row by one fixed orientation. HORIZONTAL puts the icon at the start with an arrow at the end,
 * and VERTICAL stacks the icon above smaller centered text. The adapter holds the caller's list by
 * reference and reads it on every count and bind, so the owner must change that list in place and
 * then call a notify method. An optional title-based click listener is attached to each row at
 * bind time.
 */
package com.elnoren.mobile.fanya.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.model.HeaderItem;

import java.util.List;

public class TeacherHeaderAdapter extends RecyclerView.Adapter {

    // Icon left of the title with a trailing arrow
    public static final int HORIZONTAL = 0;
    // Icon above the title
    public static final int VERTICAL = 1;

    private Context context;
    private List<HeaderItem> items;
    /**
     * Fixed for the adapter's lifetime. Any value other than the two constants only sets the title
     * text.
     */
    private int orientation;


    /**
     * Optional. Only rows bound after it is set get a click handler, so set it before data is
     * shown or call notifyDataSetChanged afterwards.
     */
    private OnItemClickListener itemClickListener;

    public TeacherHeaderAdapter(Context context, List<HeaderItem> items) {
        this(context,items, HORIZONTAL);
    }

    public TeacherHeaderAdapter(Context context, List<HeaderItem> items,int orientation) {
        this.context = context;
        this.items = items;
        this.orientation = orientation;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnItemClickListener {
        void onItemClick(String title);
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // viewType is ignored, so every row uses this layout and holder, and the instanceof check
        // in onBindViewHolder always passes for holders made here.
        view = LayoutInflater.from(context).inflate(R.layout.item_course_hearder, parent, false);
        return new ItemViewHolder2(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final HeaderItem item = items.get(position);
        if (holder instanceof ItemViewHolder2) {
            ItemViewHolder2 viewHolder = (ItemViewHolder2) holder;
            viewHolder.textView.setText(item.getTitle());
            if (orientation == HORIZONTAL) {
                viewHolder.textView.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), 0, R.drawable.ic_right_arrow, 0);
                viewHolder.textView.setGravity(Gravity.CENTER_VERTICAL);
                // Horizontal padding is 15 dp and vertical padding is 10 dp, converted to pixels;
                // at density 2, 15 dp becomes 30 px. The int cast drops any fraction.
                viewHolder.textView.setPadding((int) DimensionUtils.dpToPx(context,15),
                        (int)DimensionUtils.dpToPx(context,10),
                        (int)DimensionUtils.dpToPx(context,15),
                        (int)DimensionUtils.dpToPx(context,10));
                viewHolder.textView.setTextSize(16);
            } else if (orientation == VERTICAL) {
                viewHolder.textView.setTextSize(13);
                // Only this branch sets a text colour, so HORIZONTAL rows keep whatever colour the
                // layout defines.
                viewHolder.textView.setTextColor(ContextCompat.getColor(context,R.color.color_ff475466));
                viewHolder.textView.setCompoundDrawablesWithIntrinsicBounds(0, item.getIcon(), 0, 0);
                viewHolder.textView.setGravity(Gravity.CENTER);
                viewHolder.textView.setPadding(
                        (int)DimensionUtils.dpToPx(context,12),
                        (int)DimensionUtils.dpToPx(context,10),
                        (int)DimensionUtils.dpToPx(context,12),
                        (int)DimensionUtils.dpToPx(context,10));
            }
            if (null != itemClickListener) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reports the title rather than the position or item, so rows with equal
                        // titles cannot be told apart.
                        itemClickListener.onItemClick(item.getTitle());
                    }
                });
            }
        }
    }

    public class ItemViewHolder2 extends RecyclerView.ViewHolder {

        TextView textView;

        private ItemViewHolder2(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.item);
        }
    }


}
