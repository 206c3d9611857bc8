/*
 * Routes a chat notification to the right chat screen, then finishes without showing anything
 * itself. It looks up a message with the chat SDK by the id in the "emMessageId" extra. Group
 * messages open CourseChatActivity for course or class groups, with course info when found, or
 * ChattingActivity for other groups. Other messages open ChattingActivity with the sender's
 * username. If the message or its cached group cannot be found, no screen is started.
 */
package com.elnoren.mobile.chat.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.manager.ChatCourseManager;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.common.CommonConstants;
import com.gartetor.util.StringUtils3;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import chat.model.GroupWrapper;

@NBSInstrumented
public class MessageNotifierActivity extends Activity{
    public NBSTraceUnit traceUnit;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touch events go to gesture instrumentation before normal dispatch.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        EMMessage message = null;

        String messageId = "";
        // Any exception during lookup leaves message null, which leads to the early finish below.
        try{
            Intent intentData = getIntent();
            messageId = intentData.getStringExtra("emMessageId");
            message = EMClient.getInstance().chatManager().getMessage(messageId);
        }catch (Exception e){
            e.printStackTrace();
            ChatManager.getInstance(this);
        }

        // The create trace is closed before returning so this early path is also recorded.
        if(message == null){
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }

        Intent intent = null;

        try {
            if (message.getChatType() == EMMessage.ChatType.GroupChat) {
                // For group chats the recipient is the group id.
                String groupId = message.getTo();
                if(!StringUtils3.isEmpty(groupId)){
                    //获得当前组
                    GroupWrapper groupWrapper = ChatManager.getCachedGroup(groupId);
                    // Only a group already in the cache is routed; otherwise intent stays null and
                    // nothing opens.
                    if (groupWrapper != null) {
                        if (ChatManager.isCourseGroup(groupWrapper) || ChatManager.isClassGroup(groupWrapper)) {
                            // Course info comes from the ChatCourseManager cache first, then
                            // loadCourseInfo; if both return null the course chat still opens
                            // without it.
                            ChatCourseInfo chatCourseInfo = ChatCourseManager.getInstance(getApplicationContext()).getChatCourseInfo(groupWrapper.getGroupId());
                            if (chatCourseInfo == null) {
                                chatCourseInfo = ChatManager.getInstance(getApplicationContext()).loadCourseInfo(groupWrapper);
                            }
                            intent = new Intent(this, CourseChatActivity.class);
                            if (chatCourseInfo != null){
                                intent.putExtra("chatCourseInfo", chatCourseInfo);
                            }
                            intent.putExtra("imGroupName", message.getTo());
                            intent.putExtra(CommonConstants.CHAT_TYPE_EXTRA,CommonConstants.COURSE_CHAT_TYPE);
                        } else {
                            intent = new Intent(this,ChattingActivity.class);
                            intent.putExtra("imGroupName",message.getTo());
                        }
                    }
                }
            }else{
                // One-to-one chats are identified by the sender's username.
                intent = new Intent(this,ChattingActivity.class);
                intent.putExtra("imUsername", message.getUserName());
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        if(intent != null){
            startActivity(intent);
        }

        // Finishes on every path, whether or not a chat screen was started.
        finish();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Passes key events straight to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // The restart, resume, start and stop overrides only wrap the default lifecycle calls with
        // instrumentation begin and end hooks.
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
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
