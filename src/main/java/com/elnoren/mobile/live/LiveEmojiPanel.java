/*
 * Two-tab emoji picker: it inflates a layout holding a small-emoji panel, a big-emoji panel and a
 * tab for each, and forwards picks from either panel to one OnEmojiListener. The big-emoji tab
 * starts selected. Clicking a tab shows its panel, hides the other and swaps the two tab colors,
 * so the selected tab is drawn with chat_expression and the other with white.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.bean.ChatMsgReply;
import com.elnoren.mobile.chat.bean.ExpressionInfo;
import com.elnoren.mobile.chat.ui.ChatCoursePage;
import com.elnoren.mobile.chat.ui.ChatExpressionCallback;
import com.elnoren.mobile.chat.ui.PageType;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.study.account.LoginAction;

public class LiveEmojiPanel extends LinearLayout {

    public SmallEmojiPanel smallEmojiPanel;
    public BigEmojiPanel bigEmojiPanel;

    public LiveEmojiPanel(Context context) {
        this(context, null);
    }

    public LiveEmojiPanel(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveEmojiPanel(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public final void initViews() {
        inflate(getContext(), R.layout.view_live_emoji, this);

        smallEmojiPanel = findViewById(R.id.smile_panel);
        // The small panel gets the full chat callback, but only smile picks are forwarded; the
        // other callbacks do nothing.
        smallEmojiPanel.setItemClickListener(new ChatExpressionCallback() {
            @Override
            public void onSmileSelected(SmileUtils.SmileData data) {
                // The listener is read at click time, so it may be set after construction; picks
                // made while it is null are dropped.
                if (emojiListener != null) {
                    emojiListener.onSmallEmojiClick(data);
                }
            }

            @Override
            public void onExpressionSelected(ExpressionInfo emo) {

            }

            @Override
            public void onExpressionDeleteClicked() {

            }

            @Override
            public ChatCoursePage getExpressionPanel() {
                // A new default page is built on every call, and this class keeps no reference to
                // it.
                return new ChatCoursePage(PageType.DEFAULT, null);
            }

            @Override
            public void onPageSelected(int page) {

            }

            @Override
            public void onSendReply(CharSequence content, ChatMsgReply chatMsgReply, LoginAction action) {

            }
        });

        bigEmojiPanel = findViewById(R.id.big_smile_panel);
        bigEmojiPanel.setOnItemClickListener(new BigEmojiPanel.OnEmojiClickListener() {
            @Override
            public void onEmojiClick(BigEmojis.BigEmojiItem emojiItem) {
                if (emojiListener != null) {
                    emojiListener.onBigEmojiClick(emojiItem);
                }
            }
        });

        // Starts with the big panel shown; the small one is GONE, so it takes no layout space.
        smallEmojiPanel.setVisibility(View.GONE);
        bigEmojiPanel.setVisibility(View.VISIBLE);

        final RelativeLayout smileTab = findViewById(R.id.rlSmile);
        final RelativeLayout bigSmileTab = findViewById(R.id.rlBigSmile);

        // These starting colors mark the big-emoji tab as selected, matching what its click
        // handler sets.
        smileTab.setBackgroundColor(getContext().getResources().getColor(R.color.white));
        bigSmileTab.setBackgroundColor(getContext().getResources().getColor(R.color.chat_expression));

        smileTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                smileTab.setBackgroundColor(getContext().getResources().getColor(R.color.chat_expression));
                bigSmileTab.setBackgroundColor(getContext().getResources().getColor(R.color.white));

                smallEmojiPanel.setVisibility(View.VISIBLE);
                bigEmojiPanel.setVisibility(View.GONE);
            }
        });

        bigSmileTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                smileTab.setBackgroundColor(getContext().getResources().getColor(R.color.white));
                bigSmileTab.setBackgroundColor(getContext().getResources().getColor(R.color.chat_expression));

                smallEmojiPanel.setVisibility(View.GONE);
                bigEmojiPanel.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * One listener serves both panels. setOnEmojiListener replaces any earlier one, and passing
     * null stops the forwarding.
     */
    public OnEmojiListener emojiListener;

    /**
     * Receives picks from whichever panel is showing: small picks as SmileData, big picks as
     * BigEmojiItem.
     */
    public interface OnEmojiListener {
        void onSmallEmojiClick(SmileUtils.SmileData smile);

        void onBigEmojiClick(BigEmojis.BigEmojiItem item);
    }

    public void setOnEmojiListener(OnEmojiListener listener) {
        emojiListener = listener;
    }
}
