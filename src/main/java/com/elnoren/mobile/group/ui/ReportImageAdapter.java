/*
 * Adapts a list of ReportItem objects into a grid of picked images plus an add tile, using
 * getItemType as the view type. Type 0 inflates the add tile, and any other value inflates an
 * image cell with a delete button. Taps on the add tile, on an image or on its delete button go to
 * the single ItemActionListener set through setItemListener. The listener is dereferenced without
 * a null check, so a tap before it is set throws a NullPointerException.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.bean.ReportItem;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.List;

public class ReportImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Holds the caller's list by reference, so the caller's changes show up here once the adapter
     * is notified.
     */
    public List<ReportItem> items;
    public Context context;


    public ReportImageAdapter(Context context, List<ReportItem> selectedImages) {
        this.context = context;
        this.items = selectedImages;
    }


    public ItemActionListener itemListener;

    @Override
    public int getItemCount() {
        return items.size();

    }

    @Override
    public int getItemViewType(int position) {
        // This value picks the layout in onCreateViewHolder: 0 gives the add tile, and anything
        // else gives an image cell.
        return items.get(position).getItemType();
    }

    public void setItemListener(ItemActionListener mClickListener) {
        this.itemListener = mClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // The add tile never reads its ReportItem and only reports the tap through onAddClick.
        if (holder instanceof AddImageViewHolder) {
            ((AddImageViewHolder) holder).rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view);
                    itemListener.onAddClick();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });


        } else {

            ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
            ReportItem item = items.get(position);

            // Loads item.getData() as a bitmap through Glide and shows ic_default_image until the
            // load completes.
            Glide.with(context)
                    .asBitmap()
                    .load(item.getData())
                    .apply(new RequestOptions().placeholder(R.drawable.ic_default_image))
                    .into(imageViewHolder.image);

            // The position is fixed at bind time, so it matches items only until the list changes
            // and this holder is bound again.
            imageViewHolder.image.setOnClickListener(new ItemClickListener(position));

            imageViewHolder.deleteButton.setOnClickListener(new ItemClickListener(position));
        }

    }

    @NBSInstrumented
    public class ItemClickListener implements View.OnClickListener{

        public int position;

        public ItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            // Both the image and the delete button share this class, and the view id picks the
            // callback. Any other id is ignored.
            switch (v.getId()){
                case R.id.ivImage:itemListener.onItemClick(position);
                    break;
                case R.id.btnDelete:itemListener.onDelete(position);
                    break;
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // For example, an item whose getItemType returns 0 gets item_report_add_image, while one
        // returning 1 or any other value gets item_report_selected_image.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_report_add_image, parent, false);

            return new AddImageViewHolder(view);
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_report_selected_image, parent, false);

        return new ImageViewHolder(view);
    }


    public static class ImageViewHolder extends RecyclerView.ViewHolder {


        public final ImageView image;
        public final Button deleteButton;
        public final View rootView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            this.image = itemView.findViewById(R.id.ivImage);
            this.deleteButton = itemView.findViewById(R.id.btnDelete);
        }

    }

    public static class AddImageViewHolder extends RecyclerView.ViewHolder {

        public final ImageView addImage;

        public AddImageViewHolder(View itemView) {
            super(itemView);
            // Assigns rootView, a field declared further down in this class.
            this.rootView = itemView;
            this.addImage = itemView.findViewById(R.id.ivAdd);
        }

        public View rootView;

    }

    /**
     * onDelete and onItemClick receive the position captured at bind time, while onAddClick
     * receives nothing.
     */
    public interface ItemActionListener {
        void onDelete(int position);

        void onAddClick();

        void onItemClick(int position);
    }


}
