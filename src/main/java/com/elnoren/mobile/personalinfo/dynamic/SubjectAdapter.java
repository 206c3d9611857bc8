/*
 * Turns a provider's rows into RecyclerView items. The provider decides each row's type. Type -1
 * rows become subject cards showing a cover image, the title and the author. Type -3 is the footer
 * row, which wraps the footer view supplied from outside. setFooterView must be called before the
 * footer row is first created, because onCreateViewHolder wraps whatever footer is held at that
 * moment. A click on a card passes the holder to the listener, which looks up the position itself.
 */
package com.elnoren.mobile.personalinfo.dynamic;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.recyclerview.widget.LoadMoreFooterView;
import com.elnoren.mobile.R;
import com.elnoren.mobile.personalinfo.dynamic.module.Subject;
import com.elnoren.study.mine.ItemViewHolder;
import com.gartetor.util.ImageLoader2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import listener.ItemClickListener;

public class SubjectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    @Nullable
    private provider.DynamicItemProvider dataSource;

    @Nullable
    private ItemClickListener itemClickListener;

    private LoadMoreFooterView footerView;

    public SubjectAdapter(@Nullable provider.DynamicItemProvider dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public int getItemCount() {
        // A null provider gives an empty list; otherwise the count is the provider's total, which
        // includes special rows such as the footer.
        return dataSource == null ? 0 : dataSource.getTotalCount();
    }

    @Override
    public int getItemViewType(int position) {
        return dataSource.getItemType(position);
    }

    public LoadMoreFooterView getFooterView() {
        return footerView;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        int itemType = dataSource.getItemType(position);
        // Only subject rows are bound here; the footer row (type -3) is left as it was created.
        if (itemType == -1) {
            Subject subject = dataSource.getItem(position);
            bindSubjectHolder((SubjectViewHolder) holder, subject);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Any type other than -3 gets a freshly inflated subject card.
        if (viewType == -3) {
            return new ItemViewHolder(footerView);
        }
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_personal_info_dynamic_subject, viewGroup, false);
        return new SubjectViewHolder(itemView);
    }

    public void setFooterView(LoadMoreFooterView footerView) {
        this.footerView = footerView;
    }

    public void setItemClickListener(@Nullable ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public static class SubjectViewHolder extends RecyclerView.ViewHolder {
        public ImageView coverView;
        public TextView titleView;
        public TextView contentView;

        public SubjectViewHolder(@NonNull View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.iv_icon);
            titleView = itemView.findViewById(R.id.tv_title);
            contentView = itemView.findViewById(R.id.tv_content);
        }
    }

    private void bindSubjectHolder(final SubjectViewHolder holder, Subject subject) {
        // A default drawable is passed as the fallback image for the cover.
        ImageLoader2.loadImage(holder.itemView.getContext(), subject.getCoverUrl(), holder.coverView, com.gartetor.R.drawable.ic_resource_default);
        holder.titleView.setText(subject.getName());
        holder.contentView.setText(subject.getAuthor());
        // The listener is set again on each bind so that it captures this holder. The position is
        // read from the holder at click time, so it stays correct after rows are inserted above
        // it.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                itemClickListener.onItemClick(holder);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }
}
