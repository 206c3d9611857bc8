/*
 * A fixed-height dropdown menu for recording, with a pause-or-continue item and an end item.
 * setContinueRecord decides which label and icon showAsDropDown gives the first item and which
 * callback onClick sends, so it should be set before showing. Every item click dismisses the popup
 * before reaching the RecordMenuListener.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencesw.LessonOnlineManager;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class RecordArrowPopupWindow extends PopupWindow implements View.OnClickListener {
    public static final String TAG = "RecordArrowPopupWindow";
    public View contentView;
    public TextView pauseText;
    public ImageView pauseIcon;
    public LinearLayout endLayout;
    /**
     * True makes the first item read as continue and call onContinueRecord; false makes it read as
     * pause and call onPauseRecord.
     */
    public boolean continueRecord = false;
    public LinearLayout pauseLayout;
    public RecordMenuListener listener;
    public LessonOnlineManager lessonManager;

    public interface RecordMenuListener {
        void onPauseRecord();

        void onEndRecord();

        void onContinueRecord();
    }

    public RecordArrowPopupWindow(Context context) {
        super(context);
        LayoutInflater mInflater = LayoutInflater.from(context);
        lessonManager = LessonOnlineManager.getInstance(context);
        contentView = mInflater.inflate(R.layout.arrow_record_popwindow, null);
        initViews();
        this.setContentView(contentView);
        // Height is fixed at 86 dp. Focusable, with a transparent background and outside touches
        // allowed, so a touch outside dismisses the popup.
        this.setHeight((int) DimensionUtils.dpToPx(context, 86));
        this.setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
        this.setOutsideTouchable(true);
    }

    public final void initViews() {
        pauseLayout = (LinearLayout) contentView.findViewById(R.id.record_pause);
        endLayout = (LinearLayout) contentView.findViewById(R.id.record_end);
        pauseIcon = (ImageView) contentView.findViewById(R.id.record_pause_img);
        pauseText = (TextView) contentView.findViewById(R.id.record_pause_text);
        pauseLayout.setOnClickListener(this);
        endLayout.setOnClickListener(this);
    }

    /**
     * 设置是否显示暂停状态
     *
     * @param showContiRecord true显示继续   false显示暂停
     */
    public void setContinueRecord(boolean showContiRecord) {
        this.continueRecord = showContiRecord;
    }

    public void setOnItemClickListener(RecordMenuListener onItemClickListener) {
        this.listener = onItemClickListener;
    }

    @Override
    public void onClick(View v) {
        // The instrumentation enter call is matched by an exit call on both return paths.
        NBSActionInstrumentation.onClickEventEnter(v);
        // Without a listener the click is logged as a warning and the popup just closes.
        if (listener == null) {
            LogFacade.createWriter().w(TAG, "onItemClickListener is null");
            dismiss();
            NBSActionInstrumentation.onClickEventExit();
            return;
        }
        int id = v.getId();
        if (id == R.id.record_pause) {      //暂停 or 继续 录制
            dismiss();
            // continueRecord is read at click time, so changing it while the popup is open changes
            // the callback but not the label already shown.
            if(continueRecord) {
                listener.onContinueRecord();
            }else{
                listener.onPauseRecord();
            }
        } else if (id == R.id.record_end) {  //完成录制
            dismiss();
            listener.onEndRecord();
        }else{
            dismiss();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        // Labels are refreshed here rather than in setContinueRecord, so they reflect the flag at
        // the moment the popup is shown.
        if(continueRecord){
            pauseIcon.setImageResource(R.drawable.record_continue_icon);
            pauseText.setText(R.string.text_continue);
        }else{
            pauseIcon.setImageResource(R.drawable.record_pause_icon);
            pauseText.setText(R.string.text_stop);
        }
        super.showAsDropDown(anchor, xoff, yoff);
    }
}
