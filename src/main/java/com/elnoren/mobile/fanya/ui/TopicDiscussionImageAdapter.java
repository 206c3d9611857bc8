/*
 * Supplies the cells of a TopicGridView that shows the images attached to a discussion, plus an
 * "add" cell. getItemView reuses a passed-in cell through the ImageViewHolder stored in its tag.
 * It then chooses by each DiscussImage's select type: the add entry shows a fixed drawable with no
 * delete button, and every other entry loads its image through Glide and shows a delete button.
 * Delete taps go to the ImageDeleteListener as the cell's position, and changes to the list are
 * left to the listener.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.course.bean.DiscussImage;
import com.elnoren.mobile.group.widget.TopicGridView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.util4.CommonUtils2;

import java.util.List;

public class TopicDiscussionImageAdapter implements TopicGridView.ItemAdapter {
    public LayoutInflater inflater;
    public Context context;

    public List<DiscussImage> images;

    public ImageDeleteListener listener;

    public TopicDiscussionImageAdapter(Context context, List<DiscussImage> images) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.images = images;
    }

    @Override
    public View getItemView(View convertView, final int position) {
        ImageViewHolder viewHolder;
        View view;

        // A null convertView means a new cell: the layout is inflated and its holder stored as the
        // tag for later reuse.
        if (convertView == null) {
            viewHolder = new ImageViewHolder();
            view = inflater.inflate(R.layout.item_activity_select_img, null);
            viewHolder.imageView = (ImageView) view.findViewById(R.id.item_grid_image);
            viewHolder.deleteView = view.findViewById(R.id.ivDelete);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ImageViewHolder) view.getTag();
        }

        DiscussImage image = images.get(position);

        // Clearing Glide on the add cell cancels any load still pending for a reused view, so a
        // late image cannot overwrite the add drawable.
        if (image.getSelectType() == SELECT_TYPE.SELECT_TYPE_ADD.ordinal()) {
            viewHolder.deleteView.setVisibility(View.GONE);
            com.bumptech.glide.Glide.with(context).clear(viewHolder.imageView);
            viewHolder.imageView.setImageResource(R.drawable.topic_img_add);
        } else {
            viewHolder.deleteView.setVisibility(View.VISIBLE);
            bindImage(image, viewHolder, position);
        }

        return view;
    }

    /**
     * Ordinals are compared with DiscussImage.getSelectType, so their order must match the values
     * the images carry.
     */
    public enum SELECT_TYPE {
        SELECT_TYPE_IMAGE, SELECT_TYPE_ADD
    }

    public DiscussImage getImage(int position) {
        if (images != null) {
            return images.get(position);
        }
        return null;
    }

    public final void bindImage(DiscussImage image, ImageViewHolder viewHolder, final int position) {
        // A non-blank remote URL takes precedence over the local Uri.
        if (CommonUtils2.isNotBlank(image.getImageUrl())) {
            com.bumptech.glide.Glide.with(context).load(image.getImageUrl()).into(viewHolder.imageView);
        } else {
            if (image.getUri() != null) {
                com.bumptech.glide.Glide.with(context).load(image.getUri()).into(viewHolder.imageView);
            }
        }
        viewHolder.imageView.setBackgroundResource(R.drawable.ic_topic_image_border);
        // The handler is set again on each bind and captures this call's position, which is what
        // the listener receives.
        viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (listener != null) {
                    listener.onImageDelete(position);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    public void setListener(ImageDeleteListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty. getImage likewise returns null for a null list.
        return images == null ? 0 : images.size();
    }

    public class ImageViewHolder {
        public ImageView imageView;
        public View deleteView;
    }

    public static interface ImageDeleteListener {
        public void onImageDelete(int position);
    }
}
