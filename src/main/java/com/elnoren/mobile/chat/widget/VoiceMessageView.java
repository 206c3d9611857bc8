package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.core.util.ViewHelper;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatPresenterView;
import com.elnoren.mobile.chat.bean.VoiceToTextCacheBean;
import com.elnoren.mobile.chat.util.VoiceToTextCacheManager;
import com.gartetor.util.StringUtils3;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

@NBSInstrumented
public class VoiceMessageView extends LinearLayout implements View.OnClickListener {
    public static final String TAG = "VoiceMessageView";
    public static final String ATTR_VOICE_TO_TEXT_SHOW_IF_VALID = "voiceToTextShowIfValid";
    public static final String NO_VALID_VALUE = "NO_VALID";
    public static final String LONG_CLICK_HINT_VALUE = "LONG_CLICK_FOR_NO_VALID";
    public EMMessage message;
    public EMVoiceMessageBody body;
    public String text; //当前的文字内容
    public ImageView voiceIcon;
    public TextView durationView;
    public ViewGroup voiceContainer;
    public TextView toTextView;
    public ImageView unreadIcon;
    public VoiceToTextView voiceToTextView;

    public VoiceMessageView(Context context) {
        super(context);
    }

    public VoiceMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void onVoiceClick(ChatPresenterView callback, EMMessage message, View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        if (callback != null) {
            callback.resendMessage(message);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * The unread dot and the to-text button are shown only for a received, not yet listened
     * message outside choice mode.
     */
    public final void updateUnreadState(boolean isChoiceModel) {
        if (isChoiceModel || message == null || message.direct() != EMMessage.Direct.RECEIVE ||
                message.isListened()) {
            ViewHelper.setVisible(unreadIcon, false);
            ViewHelper.setVisible(toTextView, false);
        } else {
            ViewHelper.setVisible(unreadIcon, true);
            ViewHelper.setVisible(toTextView, true);
        }
    }

    /**
     * Expects a voice message. The body cast fails for any other body type.
     */
    public void bindMessage(EMMessage message, boolean isChoiceModel, final ChatPresenterView callback) {
        this.message = message;
        this.body = (EMVoiceMessageBody) message.getBody();
        int seconds = body.getLength();
        // Up to 60 seconds shows as 45", up to an hour as 2'5", and longer as H:mm:ss.
        if (seconds <= 60) {
            durationView.setText(seconds + "\"");
        } else if (seconds < 60 * 60) {
            durationView.setText(seconds / 60 + "'" + seconds % 60 + "\"");
        } else {
            // Formatted in UTC so the zone offset does not shift the hours.
            SimpleDateFormat formatter = new SimpleDateFormat("H:mm:ss");
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            durationView.setText(formatter.format(seconds * 1000));
        }

        int width;
        // Bubble width in dp grows with length: 70 below 2 s, plus 9 per second up to 142 at 10 s,
        // plus 1 per second up to 192 at 60 s, and fixed at 192 after that.
        if (seconds < 2) {
            width = 70;
        } else if (seconds <= 10) {
            width = 70 + 9 * (seconds - 2);
        } else if (seconds <= 60) {
            width = 142 + seconds - 10;
        } else {
            width = 192;
        }
        ChatFileDownloadManager.getInstance().handleVoiceDownload(message);
        ViewGroup.LayoutParams voiceLp = voiceContainer.getLayoutParams();
        // Only the width field is changed. No requestLayout call is made here, so the new width
        // depends on a later layout pass.
        voiceLp.width = (int)DimensionUtils.dpToPx(getContext(), width);

        updateVoiceToText();
        updateUnreadState(isChoiceModel);

        // The to-text button reuses onVoiceClick, which resends the message through the callback.
        ViewHelper.setOnClick(toTextView, v -> onVoiceClick(callback, message, v));
    }

    public final void updateVoiceToText() {
        // Show status comes from the cache: 0 hides the panel, 1 shows a finished result, and any
        // other value shows the progress spinner.
        VoiceToTextCacheBean msgBean = VoiceToTextCacheManager.getInstance().get(message.getMsgId());
        int showType;
        if (msgBean != null) {
            showType = msgBean.getShowStatus();
        } else {
            showType = 0;
        }
        // text is reset on every bind, so a recycled view does not keep the previous message's
        // text.
        text = null;
        if (showType == 0) {
            voiceToTextView.setVisibility(View.GONE);
        } else {
            voiceToTextView.setVisibility(View.VISIBLE);
            if (showType == 1) {
                String showIfValid = message.getStringAttribute(ATTR_VOICE_TO_TEXT_SHOW_IF_VALID, null);
                // Any attribute value other than NO_VALID, including none, counts as valid
                // recognised text.
                if (StringUtils3.isEmpty(showIfValid) || !NO_VALID_VALUE.equals(showIfValid)) {
                    // 未标记为无效内容时显示识别出的文字
                    voiceToTextView.progressBar.setVisibility(View.GONE);
                    voiceToTextView.convertingText.setVisibility(View.VISIBLE);
                    // With status 1, msgBean is non-null here because a missing bean gives status
                    // 0.
                    voiceToTextView.convertingText.setText(msgBean.getText());
                    voiceToTextView.completeText.setText(R.string.conversation_transfer_complete);
                    voiceToTextView.completeText.setCompoundDrawablesWithIntrinsicBounds(
                            ContextCompat.getDrawable(getContext(), R.drawable.ic_complete), null, null, null);
                    voiceToTextView.completeText.setVisibility(View.VISIBLE);
                    text = msgBean.getText();
                } else if (NO_VALID_VALUE.equals(showIfValid)){
                    voiceToTextView.progressBar.setVisibility(View.GONE);
                    voiceToTextView.convertingText.setVisibility(View.GONE);
                    voiceToTextView.completeText.setText(R.string.no_valid_text_recognition);
                    voiceToTextView.completeText.setCompoundDrawablesWithIntrinsicBounds(
                            ContextCompat.getDrawable(getContext(), R.drawable.ic_no_valid_text), null, null, null);
                    voiceToTextView.completeText.setVisibility(View.VISIBLE);
                    // The marker string is stored instead of real text, so callers reading getText
                    // can tell this case apart.
                    text = LONG_CLICK_HINT_VALUE;
                }

            } else {
                voiceToTextView.progressBar.setVisibility(View.VISIBLE);
                voiceToTextView.convertingText.setVisibility(View.GONE);
                voiceToTextView.completeText.setVisibility(View.GONE);
            }
        }
    }

    public String getText() {
        return text;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // a tap on the voice plays it (or stops it while it plays)
        com.elnoren.mobile.chat.manager.VoicePlayHelper.playMessage(getContext(), message);
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        voiceIcon = (ImageView) findViewById(R.id.iv_voice);
        durationView = (TextView) findViewById(R.id.tv_duration);
        voiceToTextView = findViewById(R.id.viewVoiceToText);
        voiceContainer = findViewById(R.id.vg_voice_message);
        voiceContainer.setOnClickListener(this);
        unreadIcon = findViewById(R.id.iv_unread);
        toTextView = findViewById(R.id.tv_to_text);
    }

}
