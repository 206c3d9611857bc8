/*
 * A LinearLayout that inflates the voice invigilation prompt into itself, with answer and refuse
 * buttons and a title line. Button clicks go to the OnInvigilateActionListener given to
 * setOnViewClickListener; until one is set, clicks are only logged. setTvInviTitle fills the title
 * from a string resource formatted with the given text.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 语音监考底部弹出框
 */
@NBSInstrumented
public class VoiceInvigilateView extends LinearLayout implements View.OnClickListener {

    public static final String TAG = "VoiceInvigilateView";

    public ImageView btnAnswer;
    public ImageView btnRefuse;
    public View contentView;
    public TextView tvInvigilate;

    public Context context;
    public OnInvigilateActionListener listener;

    public VoiceInvigilateView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public final void initViews() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Because the view is attached to this, inflate returns this view itself, so contentView
        // is the LinearLayout and the layout's views become its children.
        contentView = inflater.inflate(R.layout.voice_invigilate_pw, this, true);
        btnAnswer = contentView.findViewById(R.id.btn_answer_voice);
        btnRefuse = contentView.findViewById(R.id.btn_refuse_voice);
        tvInvigilate = contentView.findViewById(R.id.tv_voice_invigilate);

        btnAnswer.setOnClickListener(this);
        btnRefuse.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // With no listener, the click is logged and dropped. The exit call before the return keeps
        // the enter and exit calls paired.
        if (listener == null) {
            LogFacade.createWriter().w(TAG, "mOnViewClickListener is null");
            NBSActionInstrumentation.onClickEventExit();
            return;
        }
        // Dispatch is by view id; any other id does nothing.
        int id = v.getId();
        if (id == R.id.btn_answer_voice) {
            listener.onAnswer();

        } else if (id == R.id.btn_refuse_voice) {
            listener.onRefuse();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public void setOnViewClickListener(OnInvigilateActionListener listener) {
        this.listener = listener;
    }

    /**
     * 设置标题
     */
    public void setTvInviTitle(String title) {
        // Does nothing if the title view or the context is missing. A null or empty title becomes
        // empty text, so the formatted resource does not show the word null.
        if (tvInvigilate != null && context != null) {
            if (TextUtils.isEmpty(title)) {
                title = "";
            }
            tvInvigilate.setText(context.getString(R.string.from_invigilate_voice_req, title));
        }
    }

    /**
     * 接听/拒绝监考语音的回调
     */
    public interface OnInvigilateActionListener {
        /**
         * 同意操作
         */
        void onAnswer();

        /**
         * 拒绝操作
         */
        void onRefuse();
    }
}
