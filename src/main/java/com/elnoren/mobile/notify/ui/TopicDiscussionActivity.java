/*
 * Reuses the notice-creation screen to start a topic discussion: the send request gets extra form
 * fields marking it as a topic with msg_show and push set to 0, and after sending the created
 * notice is fetched back and handed to the caller as attachments. onCreate loads a static title
 * before the parent's onCreate, then sets it as the content text, hides the bottom panel, and in
 * simple mode also hides the receiver and title fields. The remaining lifecycle and touch
 * overrides wrap the parent calls with tracing hooks.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.group.AttachmentBuilder;
import com.elnoren.mobile.notify.NoticeInfo;
import com.gartetor.to.TMsg;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.net2.Resource2;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;

@NBSInstrumented
/**
 * description: 创建或发起话题讨论
 */
public class TopicDiscussionActivity extends CreateNoticeActivity2 {
    public NBSTraceUnit _nbs_trace;

    /**
     * Static, so it is shared by all instances and reloaded from the string resource in each
     * onCreate.
     */
    public static String createTopicTitle = "";

    @Override
    public void onNoticeSent(int noticeId, String inserttime) {
        loadingView.setVisibility(View.GONE);
        // The observer is bound to this activity's lifecycle, so no callback arrives after the
        // activity is destroyed.
        noticeViewModel.getNoticeMsg(1, "" + noticeId,inserttime, null,"1").observe(this, new Observer<Resource2<TMsg<NoticeInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TMsg<NoticeInfo>> resource) {
                // On success with a non-null body the activity finishes, but a result is set only
                // when the result code is 1 and a notice came back; otherwise the caller receives
                // the default canceled result.
                if (resource.isSuccess()) {
                    TMsg<NoticeInfo> body = resource.data;
                    if (body == null) {
                        return;
                    }
                    if (body.getResult() == 1){
                        NoticeInfo noticeInfoNet = body.getMsg();
                        if (noticeInfoNet != null){
                            List<Attachment> attachmentList = AttachmentBuilder.noticeToAttachments(TopicDiscussionActivity.this,noticeInfoNet);
                            if (attachmentList != null) {
                                for (Attachment attachment : attachmentList) {
                                    // Marks each attachment's notice with topicDiscuss, the same
                                    // value sent as the tag form field in buildMultipartBody.
                                    attachment.getAtt_notice().setTag("topicDiscuss");
                                }
                            }
                            Intent intent = new Intent();
                            // Copied into an ArrayList because putParcelableArrayListExtra accepts
                            // only that type.
                            intent.putParcelableArrayListExtra("attachmentList",new ArrayList<>(attachmentList));
                            setResult(RESULT_OK, intent);
                        }
                    }
                    CxToast.makeText(TopicDiscussionActivity.this, "").show();
                    finish();
                } else if (resource.isError()) {// 发送失败时提示
                    CxToast.makeText(TopicDiscussionActivity.this, "").show();
                    finish();
                }

            }
        });
    }

    @Override
    public MultipartBody.Builder buildMultipartBody() {
        // Appends to the parent's form parts rather than replacing them, so the regular notice
        // fields are still sent alongside the three topic fields.
        MultipartBody.Builder builder = super.buildMultipartBody();
        builder.addFormDataPart("msg_show", "0");
        builder.addFormDataPart("push", "0");
        builder.addFormDataPart("tag", "topicDiscuss");
        return builder;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts and the static title is loaded before the parent's onCreate sets up the
        // screen.
        NBSTraceEngine.startTracing(getClass().getName());
        createTopicTitle = getResources().getString(R.string.topiclist_createTopic);
        super.onCreate(savedInstanceState);
        // These views belong to the parent, so they are touched only after super.onCreate has run.
        contentView.setText(createTopicTitle);
        bottomPanel.setVisibility(View.GONE);
        // In simple mode only the content editor stays visible, focused with the cursor at its
        // start.
        if(mediaMode==CommonConstants.SIMPLE_MODE){
            receiverView.setVisibility(View.GONE);
            noticeTitleView.setVisibility(View.GONE);
            contentEdit.requestFocus();
            contentEdit.setSelection(0);
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        // The start is reported to the state monitor before the parent's onStart, and the stop
        // likewise before onStop.
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
