/*
 * Renders a reminder attachment, type 27, as a card that shows the reminder's formatted happen
 * time and its content. The constructors run init, which inflates the layout, then bindViews to
 * cache the child views, and only then sets the main content's minimum height, because that view
 * is found in bindViews. When clickable, a tap passes the creation time, happen time and content
 * to RemindHelper.openRemindDetail, and a long press goes to the inherited longClickListener.
 * applyTheme recolours the card for the current skin.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttRemind;
import com.elnoren.mobile.group.ViewAttachment;
import com.elnoren.mobile.main.NightModeHelper;

import app.reminder.RemindHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ViewAttachmentRemind extends ViewAttachment {

    public LayoutInflater layoutInflater;
    public Context context;

    public View mainContentView;
    public ImageView iconView;
    public TextView titleView;
    public TextView timeView;
    public View rlContainer;
    public TextView tagView;

    public ViewAttachmentRemind(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ViewAttachmentRemind(Context context) {
        super(context);
        init(context);
    }

    @Override
    public void setAttachment(final Attachment attachment, boolean clickable) {
        // Only a type-27 attachment with a reminder payload is shown; anything else, including
        // null, hides the card.
        if (attachment != null && attachment.getAttachmentType() == 27 && (attachment.getAtt_remind() != null)) {
            final AttRemind remind = attachment.getAtt_remind();
            containerView.setVisibility(VISIBLE);

            formatTime(remind);
            timeView.setText(formatTime(remind));
            titleView.setText(remind.getRemindContent());
            if (clickable) {
                containerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RemindHelper.openRemindDetail(context, remind.getCreatTime(), remind.getHappenTime(), remind.getRemindContent());
                    }
                });

                containerView.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (longClickListener != null) {
                            longClickListener.onContentLongClick();
                        }
                        // True consumes the long press, so a tap is not also delivered even when
                        // no listener is set.
                        return true;
                    }
                });
            } else {
                // A non-clickable binding clears handlers from any earlier clickable binding of
                // the same view.
                containerView.setOnClickListener(null);
                containerView.setOnLongClickListener(null);
            }
        } else {
            containerView.setVisibility(GONE);
            containerView.setOnLongClickListener(null);
        }
    }

    /**
     * Treats happenTime as epoch milliseconds, as java.util.Date does, and formats it with the
     * default locale and time zone as year, month, day and 24-hour time. A new formatter is built
     * on each call.
     */
    public final String formatTime(AttRemind remind) {
        long time = remind.getHappenTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd HH:mm");
        return sdf.format(new Date(time));
    }

    public final void init(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        // Inflated with no parent, so the layout's root parameters are replaced by the
        // match-parent width and wrap-content height given to addView.
        containerView = layoutInflater.inflate(R.layout.accessory_remind, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(containerView, layoutParams);
        bindViews(containerView);
        // Must come after bindViews, because mainContentView is null until bindViews assigns it;
        // the 70 dp minimum is applied to that inner view rather than to containerView.
        mainContentView.setMinimumHeight((int) DimensionUtils.dpToPx(context, 70));
    }

    public final void bindViews(View containerView) {
        mainContentView = containerView.findViewById(R.id.vMainContent);
        iconView = (ImageView) containerView.findViewById(R.id.ivImage);
        titleView = (TextView) containerView.findViewById(R.id.tvTitle);
        timeView = (TextView) containerView.findViewById(R.id.tvTime);
        rlContainer = containerView.findViewById(R.id.rlcontainer);
        tagView = (TextView) containerView.findViewById(R.id.tvShowTimeTag);
    }

    public View getRlcontainer() {
        return rlContainer;
    }

    /**
     * Applies a skinned background to the inner container and skinned colours to the title, time
     * and tag text.
     */
    public void applyTheme() {
        rlContainer.setBackgroundResource(NightModeHelper.getSkinResId(context, R.drawable.bg_circle_border_ff0099ff));
        titleView.setTextColor(NightModeHelper.getSkinColor(context, R.color.CommentTextColor));
        timeView.setTextColor(NightModeHelper.getSkinColor(context, R.color.CommentTextColor2));
        tagView.setTextColor(NightModeHelper.getSkinColor(context, R.color.CommentTextColor2));

    }
}
