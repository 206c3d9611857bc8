/*
 * Backs a RecyclerView of robot answers with two row kinds, chosen from each ContentEntity's
 * content type: plain text rows and noun cards. For text rows, buildContentText joins the title
 * and sub-rows into one Spannable whose link ranges are coloured and open a URL through
 * WebViewerLauncher when tapped. Noun cards show an optional cover image, a collapsible title and
 * an optional hint, and tapping the whole card opens the entity's content URL. The list is held by
 * reference, so its owner changes it and then notifies the adapter.
 */
package com.elnoren.mobile.robot.ui.content;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.robot.bean.ContentEntity;
import com.elnoren.mobile.robot.bean.LinkEntity;
import com.elnoren.mobile.robot.bean.RowEntity;
import com.elnoren.mobile.robot.ui.RobotConstants;
import com.elnoren.mobile.robot.ui.widget.RobotExpandCollapseView;
import com.gartetor.util.ImageLoader2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

import webviewer2.WebViewerLauncher;

public class RobotListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_TEXT = 0;
    public static final int TYPE_NOUN_CARD = 1;
    public final Context context;
    public final List<ContentEntity> contents;

    public RobotListAdapter(Context context, List<ContentEntity> datas) {
        this.context = context;
        this.contents = datas;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView asks for no positions and the other methods
        // can index contents directly.
        return contents == null ? 0 : contents.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the nounCard tag selects a card; any other or null content type falls back to a
        // text row.
        if (RobotConstants.ContentTypes.NOUN_CARD.equals(contents.get(position).getContentType())) {
            return TYPE_NOUN_CARD;
        }
        return TYPE_TEXT;
    }

    public final CharSequence buildContentText(ContentEntity entity) {
        SpannableStringBuilder description = new SpannableStringBuilder();
        // The title comes first with no leading newline; each row below adds its own line breaks.
        description.append(entity.getContentTitle());
        List<RowEntity> subList = entity.getContentSubList();
        if (subList != null && subList.size() > 0) {
            int rows = subList.size();
            for (int i = 0; i < rows; i++) {
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                // This leading newline shifts every row character one place right, which is why
                // the link spans below add 1 to the index.
                ssb.append("\n");
                RowEntity rowEntity = subList.get(i);
                ssb.append(rowEntity.getRowValue());
                List<LinkEntity> link = rowEntity.getLinkParameters();
                if (link != null) {
                    for (LinkEntity linkEntity : link) {
                        final int linkIndex = linkEntity.getLinkIndex();
                        final int linkLength = linkEntity.getLinkLength();
                        final String url = linkEntity.getLinkUrl();

                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.elnoren_blue));
                        // Link indices count from the start of the row value. With linkIndex 2 and
                        // linkLength 3 the span covers ssb positions 3 to 6 exclusive, which are
                        // row characters 2 to 4 once the leading newline is counted.
                        ssb.setSpan(colorSpan, linkIndex + 1, linkIndex + linkLength + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                        // A second span over the same range makes the coloured text tappable; it
                        // only receives taps because onBindViewHolder installs LinkMovementMethod
                        // on the TextView.
                        ssb.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(@NonNull View widget) {
                                NBSActionInstrumentation.onClickEventEnter(widget);
                                WebViewerLauncher.openUrl(context, url);
                                NBSActionInstrumentation.onClickEventExit();
                            }

                            @Override
                            public void updateDrawState(@NonNull TextPaint ds) {
                                // Keeps the link as coloured text only, with no underline.
                                ds.setUnderlineText(false);
                            }
                        }, linkIndex + 1, linkIndex + linkLength + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                }
                // Each row ends up framed as newline, value, newline, so a title with two rows
                // reads title, row one, a blank line, then row two with a trailing newline.
                description.append(ssb).append("\n");
            }
        }

        return description;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final ContentEntity entity = contents.get(position);
        if (holder instanceof TextViewHolder) {
            TextViewHolder textViewHolder = (TextViewHolder) holder;
            textViewHolder.contentView.setText(buildContentText(entity));
            // Without this movement method the ClickableSpans are drawn but taps on them do not
            // reach onClick.
            textViewHolder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
        } else if (holder instanceof NounCardViewHolder) {
            NounCardViewHolder cardViewHolder = (NounCardViewHolder) holder;
            String coverImgUrl = entity.getContentImgUrl();
            // An empty or null image URL hides the cover; a recycled holder gets VISIBLE set again
            // for the next card that has an image.
            if (TextUtils.isEmpty(coverImgUrl)) {
                cardViewHolder.coverImage.setVisibility(View.GONE);
            } else {
                cardViewHolder.coverImage.setVisibility(View.VISIBLE);
                //加载图片
                ImageLoader2.loadImage(context, coverImgUrl, cardViewHolder.coverImage, R.drawable.ic_default_image);
            }

            cardViewHolder.expandCollapseView.setContent(entity.getContentTitle());

            String linkHint = entity.getLinkHint();
            if (TextUtils.isEmpty(linkHint)) {
                cardViewHolder.hintView.setVisibility(View.GONE);
            } else {
                cardViewHolder.hintView.setText(linkHint);
                cardViewHolder.hintView.setVisibility(View.VISIBLE);
            }

            // The listener is replaced on every bind, so a recycled card opens the URL of the
            // entity it now shows, captured through the final local.
            cardViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    WebViewerLauncher.openUrl(context, entity.getContentUrl());
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than TYPE_NOUN_CARD gets a text row holder, matching
        // getItemViewType's fallback.
        if (viewType == TYPE_NOUN_CARD) {
            return new NounCardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_robot_nouncard, parent, false));
        }
        return new TextViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_robot_text, parent, false));
    }

    public static class TextViewHolder extends RecyclerView.ViewHolder {
        public TextView contentView;

        public TextViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.content);
        }
    }

    public static class NounCardViewHolder extends RecyclerView.ViewHolder {
        /**
         * Hides the inherited itemView field, but the constructor sets it to the same view.
         */
        public View itemView;
        public ImageView coverImage;
        public RobotExpandCollapseView expandCollapseView;
        public TextView hintView;

        public NounCardViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            coverImage = itemView.findViewById(R.id.cover);
            expandCollapseView = itemView.findViewById(R.id.expand_collapse_view);
            hintView = itemView.findViewById(R.id.hint);
        }
    }

}
