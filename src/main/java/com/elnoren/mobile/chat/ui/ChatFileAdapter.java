/*
 * Feeds a list of chat file messages into a list view, one row per MessageFileInfo. getView
 * inflates each row once, stores a FileViewHolder in the row's tag and rebinds that holder on
 * every call. Because rows are recycled, every bind step has to reset any view state an earlier
 * item may have left, such as visibility, margins and click listeners. Taps on delete, pin and the
 * sender name are passed to the optional FileItemListener.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import attachment2.AttachmentUtils;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.model.AttDalneTiaFile;
import com.elnoren.mobile.chat.bean.MessageFileInfo;
import com.elnoren.mobile.util.TimeUtils;
import com.elnoren.mobile.group.ImageSrc;
import com.gartetor.util.ImageLoader2;
import com.gartetor.widget.CircleImageView;

import java.util.List;

public class ChatFileAdapter extends BaseAdapter {
    public List<MessageFileInfo> messages;
    public FileItemListener listener;

    /**
     * Keeps the caller's list object itself, so later changes to it appear after
     * notifyDataSetChanged; a null list gives an empty adapter.
     */
    public ChatFileAdapter(List<MessageFileInfo> messages) {
        this.messages = messages;
    }

    public void setListener(FileItemListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list view asks for no items.
        if (messages == null) {
            return 0;
        }
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FileViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_history_file, null);
            viewHolder = new FileViewHolder(convertView);
            // The holder is kept in the view's tag so the else branch can recover it when the list
            // hands this row back for reuse.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FileViewHolder) convertView.getTag();
        }
        // Binding runs for new and recycled rows alike, so every field is set on each call.
        viewHolder.bind(messages.get(position));
        return convertView;
    }

    public class FileViewHolder {
        public View itemView;
        public CircleImageView ivLogo;
        public TextView tvTitle;
        public TextView tvFileSize;
        public TextView tvFromUser;
        public TextView tvTime;
        public TextView tvTop;
        public TextView tvDelete;
        public TextView tvTopTag;
        public View itemContainer;
        /**
         * Right margin from the inflated layout, captured once per row so showTopState can restore
         * it after a pinned item has made it negative.
         */
        private int defaultRightMargin;

        public FileViewHolder(View itemView) {
            this.itemView = itemView;
            itemContainer = itemView.findViewById(R.id.itemContainer);
            // Read before any binding, so it holds the layout's value and not a margin set by
            // showTopState.
            defaultRightMargin = ((ViewGroup.MarginLayoutParams) itemContainer.getLayoutParams()).rightMargin;
            ivLogo = (CircleImageView) itemView.findViewById(R.id.ivLogo);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            tvFileSize = (TextView) itemView.findViewById(R.id.tvFileSize);
            tvFromUser = (TextView) itemView.findViewById(R.id.tvFromUser);
            tvTime = (TextView) itemView.findViewById(R.id.tvTime);
            tvTopTag = (TextView) itemView.findViewById(R.id.tvTopTag);
            tvDelete = (TextView) itemView.findViewById(R.id.tvDelete);
            tvTop = (TextView) itemView.findViewById(R.id.tvTop);
        }

        /**
         * Fills every part of the row in turn; the pin tag shows only when getTopTime is positive,
         * so 0 or a negative value hides it.
         */
        public void bind(final MessageFileInfo messageFileInfo) {
            tvTitle.setText(messageFileInfo.getTitle());
            showIcon(messageFileInfo);
            showFileSize(messageFileInfo);
            showTime(messageFileInfo);
            if (messageFileInfo.getTopTime() > 0) {
                tvTopTag.setVisibility(View.VISIBLE);
            } else {
                tvTopTag.setVisibility(View.GONE);
            }
            tvFromUser.setText(messageFileInfo.getName());
            showTopState(messageFileInfo);
            bindClicks(messageFileInfo);
        }

        /**
         * Hides the size line when the attachment has no AttDalneTiaFile; otherwise shows the size
         * string exactly as provided.
         */
        public final void showFileSize(MessageFileInfo messageFileInfo) {
            AttDalneTiaFile attDalneTiaFile = messageFileInfo.getAttachment().getAtt_dalnetia();
            if (attDalneTiaFile == null) {
                tvFileSize.setVisibility(View.GONE);
                return;
            }
            String fileSize = attDalneTiaFile.getFileSize();
            tvFileSize.setVisibility(View.VISIBLE);
            tvFileSize.setText(fileSize);
        }

        public final void showIcon(MessageFileInfo messageFileInfo) {
            // Picks the first usable source in order: a non-empty URL is loaded through
            // ImageLoader2 with the default drawable as placeholder, then a nonzero resource id,
            // then a bitmap. A null ImageSrc, or one with none of these, falls back to the default
            // drawable, and each non-URL branch sets the image directly.
            ImageSrc imageSrc = AttachmentUtils.toImageSrc(itemView.getContext(), messageFileInfo.getAttachment());
            if (imageSrc == null) {
                ivLogo.setImageResource(com.gartetor.R.drawable.ic_resource_default);
            } else if (!TextUtils.isEmpty(imageSrc.getUrl())) {
                ImageLoader2.loadImage(itemView.getContext(), imageSrc.getUrl(), ivLogo, com.gartetor.R.drawable.ic_resource_default);
            } else if (imageSrc.getResouceId() != 0) {
                ivLogo.setImageResource(imageSrc.getResouceId());
            } else if (imageSrc.getImage() != null) {
                ivLogo.setImageBitmap(imageSrc.getImage());
            } else {
                ivLogo.setImageResource(com.gartetor.R.drawable.ic_resource_default);
            }
        }

        /**
         * New listeners are attached on each bind so the callbacks capture the item now shown, not
         * the one a recycled row held before; the listener field is read at click time, so a
         * listener set after binding still gets the event.
         */
        public final void bindClicks(final MessageFileInfo messageFileInfo) {
            tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onFileDelete(messageFileInfo);
                    }
                }
            });
            tvTop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onFileTop(messageFileInfo);
                    }
                }
            });
            tvFromUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Passes only the sender id from getTuid, not the whole message.
                        listener.onUserClick(messageFileInfo.getTuid());
                    }
                }
            });
        }

        /**
         * Sizes the pin button and the container margin by pin state: a 56dp button and the
         * inflated margin when getTopTime is 0, and an 86dp button with a negative margin
         * otherwise.
         */
        public final void showTopState(MessageFileInfo messageFileInfo) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) itemContainer.getLayoutParams();
            Context context = itemContainer.getContext();
            // The not-pinned branch restores the right margin the row was inflated with, so a
            // recycled row does not keep the margin the pinned branch last set.
            if (messageFileInfo.getTopTime() == 0) {
                tvTop.getLayoutParams().width = (int) DimensionUtils.dpToPx(context, 56);
                tvTop.setText(R.string.common_stick);
                mlp.rightMargin = defaultRightMargin;
                itemContainer.setLayoutParams(mlp);
            } else {
                // The container's right margin becomes minus the pixel value of 142dp, minus one
                // more pixel; for example, if dpToPx gives 284 for 142, the margin is -285.
                tvTop.getLayoutParams().width = (int) DimensionUtils.dpToPx(context, 86);
                tvTop.setText(R.string.common_cancel_stick);
                // shift the item container to make room for the wider swipe buttons
                mlp.rightMargin = (int) (-DimensionUtils.dpToPx(itemContainer.getContext(), 142) - 1);
                itemContainer.setLayoutParams(mlp);
            }
        }

        public final void showTime(MessageFileInfo messageFileInfo) {
            // Empty relative-time text hides the time view instead of leaving a blank gap, and a
            // later bind that has text makes it visible again.
            String time = TimeUtils.formatRelativeTime(messageFileInfo.getSend_time(), itemView.getContext());
            if (!TextUtils.isEmpty(time)) {
                tvTime.setVisibility(View.VISIBLE);
                tvTime.setText(time);
            } else {
                tvTime.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Implemented by the host to act on row buttons; the adapter itself only forwards taps and
     * changes no data.
     */
    public interface FileItemListener {
        void onFileTop(MessageFileInfo messageFileInfo);

        void onFileDelete(MessageFileInfo messageFileInfo);

        void onUserClick(String uid);
    }

}
