/*
 * Shows a voice message's duration together with its transcribed text. onFinishInflate finds the
 * child views and caps the text width at the screen width minus 138 dp; bindMessage then reads the
 * duration from the message's voice body, and stores and displays the text that getText returns.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.mobile.R;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVoiceMessageBody;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * 在音频下面显示文字
 */
public class VoiceTextMessageView extends LinearLayout {
    public ViewGroup voiceContainer;
    public TextView textView;
    public String text; //当前的文字内容
    public ImageView voiceIcon;
    public TextView durationView;
    public EMMessage message;
    public EMVoiceMessageBody body;

    public VoiceTextMessageView(Context context) {
        super(context);
    }

    public VoiceTextMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindMessage(EMMessage message, String text) {
        this.message = message;
        // The cast requires a message whose body is an EMVoiceMessageBody; any other body type
        // throws ClassCastException.
        this.body = (EMVoiceMessageBody) message.getBody();
        int seconds = body.getLength();
        // Same duration format as the voice view: seconds up to 60, then minutes and seconds, then
        // H:mm:ss. The last form is formatted in UTC so the hours are not shifted.
        if (seconds <= 60) {
            // For example 45 shows 45", 60 still shows 60", 125 shows 2'5" with no zero padding,
            // and 3725 shows 1:02:05.
            durationView.setText(seconds + "\"");
        } else if (seconds < 60 * 60) {
            durationView.setText(seconds / 60 + "'" + seconds % 60 + "\"");
        } else {
            SimpleDateFormat formatter = new SimpleDateFormat("H:mm:ss");
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            // The seconds count is turned into milliseconds and formatted as a time of day counted
            // from the epoch.
            durationView.setText(formatter.format(seconds * 1000));
        }

        this.text = text;
        textView.setText(text);
    }

    public String getText() {
        return text;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        textView = findViewById(R.id.tvVoiceToText);

        voiceIcon = (ImageView) findViewById(R.id.iv_voice);
        durationView = (TextView) findViewById(R.id.tv_duration);
        voiceContainer = (ViewGroup) findViewById(R.id.vg_voice_message);

        // Computed once at inflation from the screen size, so the cap does not follow later size
        // changes.
        int maxWidth =
                (int) (ScreenUtil.getScreenSize(ScreenUtil.getWindowManager(getContext())).getWidth()
                        - DimensionUtils.dpToPx(getContext(), 138));
        textView.setMaxWidth(maxWidth);
    }

}
