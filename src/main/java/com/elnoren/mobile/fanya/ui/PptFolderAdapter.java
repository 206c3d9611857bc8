/*
 * Shows a list of ClassPPT folders in a RecyclerView, using one row layout. Each row shows a
 * title, a logo chosen from aid and shareType, and a next button. An optional OperationCallbacks
 * decides, per item, whether the button is visible and whether the title is dark or grey, and
 * receives the item when the button is tapped. The list is stored by reference, and the adapter
 * never calls any notify method, so changes to the list only appear once the caller notifies the
 * adapter.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.ClassPPT;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class PptFolderAdapter extends RecyclerView.Adapter {

    /**
     * isOperable sets next-button visibility, isHighlighted picks the title colour, and onOperate
     * is called when the button is clicked.
     */
    public interface OperationCallbacks {
        void onOperate(ClassPPT ppt);

        boolean isOperable(ClassPPT ppt);

        boolean isHighlighted(ClassPPT ppt);
    }

    public Context context;
    /**
     * Stored as passed in, not copied. getItemCount and onBindViewHolder dereference it directly,
     * so it must be non-null even though getItem checks for null.
     */
    public List<ClassPPT> classList;
    public OperationCallbacks callbacks;

    public PptFolderAdapter(Context context, List<ClassPPT> classTaskList) {
        this.context = context;
        this.classList = classTaskList;
    }

    @Override
    public int getItemCount() {
        return this.classList.size();
    }

    public ClassPPT getItem(int i) {
        // Returns null only when the list is null. An out-of-range index still throws from
        // List.get.
        return classList == null ? null : classList.get(i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ClassPPT ppt = this.classList.get(position);
        // onCreateViewHolder ignores viewType and always returns an ItemViewHolder2, so this check
        // passes for every row it creates.
        if (viewHolder instanceof ItemViewHolder2) {
            bindItem((ItemViewHolder2) viewHolder, ppt);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(context).inflate(R.layout.ppt_folder_item, null);
        return new ItemViewHolder2(itemView);
    }

    public class ItemViewHolder2 extends RecyclerView.ViewHolder {
        public ImageView logoView;
        public TextView titleView;
        public TextView subtitleView;
        public Button nextButton;

        public ItemViewHolder2(View itemView) {
            super(itemView);
            this.logoView = itemView.findViewById(R.id.iv_logo);
            this.titleView = itemView.findViewById(R.id.tv_title);
            this.subtitleView = itemView.findViewById(R.id.tv_subtitle);
            this.nextButton = itemView.findViewById(R.id.btnNext);
        }
    }

    public final void bindItem(final ItemViewHolder2 holder, final ClassPPT item) {
        holder.titleView.setText(item.getTitle());
        // With no callbacks set, button visibility and title colour are not touched. They keep the
        // layout defaults, or whatever an earlier binding of this recycled holder set.
        if (callbacks != null) {
            if (callbacks.isOperable(item)) {
                holder.nextButton.setVisibility(View.VISIBLE);
            } else {
                holder.nextButton.setVisibility(View.GONE);
            }
            if (callbacks.isHighlighted(item)) {
                holder.titleView.setTextColor(context.getResources().getColor(R.color.color_333333));
            } else {
                holder.titleView.setTextColor(context.getResources().getColor(com.gartetor.R.color.gray_b2b2b2));
            }
        }
        // An aid of 0 (the root placeholder) hides the logo. Otherwise shareType 2 shows the
        // private-folder icon and text, and any other value shows the shared-folder ones.
        if (item.getAid() == 0) {
            holder.logoView.setVisibility(View.GONE);
        } else {
            holder.logoView.setVisibility(View.VISIBLE);
            if (item.getShareType() == 2) {
                holder.logoView.setImageResource(com.gartetor.R.drawable.ic_folder_private);
                holder.subtitleView.setText(context.getResources().getString(R.string.cloud_private));
            } else {
                holder.logoView.setImageResource(com.gartetor.R.drawable.ic_cloud_share_folder);
                holder.subtitleView.setText(context.getResources().getString(R.string.share_to_teacher));
            }
        }

        // Runs after the branch above, so the subtitle is always hidden and the text set there is
        // not displayed.
        holder.subtitleView.setVisibility(View.GONE);
        // A new listener is set on every bind and captures the current item, so a recycled row
        // reports the item it now shows. callbacks is read at click time, so a later setCallbacks
        // call still takes effect for clicks.
        holder.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (callbacks != null) {
                    callbacks.onOperate(item);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    public OperationCallbacks getCallbacks() {
        return callbacks;
    }

    /**
     * Does not rebind rows. Already-bound rows keep their old button visibility and title colour
     * until they are bound again.
     */
    public void setCallbacks(OperationCallbacks callbacks) {
        this.callbacks = callbacks;
    }
}
