/*
 * Developer-help screen that pings one of two fixed hosts ten times in a row and shows, for each
 * host, the host and address found in the ping output, an average delay and a loss figure; it can
 * also open a web page and a log upload screen. onClick calls pingHost, which starts a background
 * thread that runs the shell ping command, parses the output with ShellUtils, and posts Ping
 * objects to PingHandler. PingHandler updates the matching row on the main thread. delayList and
 * lostList collect one sample per round, are filled by that thread and are cleared at the start of
 * each run. Separately, attachments can be sent as chat text messages that carry the attachment as
 * a JSON attribute.
 */
package com.elnoren.mobile.settings;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentHelper;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.settings.log.LogUploadActivity;
import com.gartetor.util.StringUtils3;
import app.content.GsonHolder;
import task.BackgroundWork;
import task.JobFactory;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class PingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Besides being the ping targets, these two names are compared against Ping.getHost() in the
     * handler to pick which row of views to update.
     */
    public static final String HOST1 = "s1.mirror.example";
    public static final String HOST2 = "s2.mirror.example";
    /**
     * The ping option -c 1 sends a single echo request and -w 10 gives up after ten seconds, so
     * each loop round yields at most one sample. The host name is appended to form the full
     * command.
     */
    public static final String PING_COMMAND_PREFIX = "ping -c 1 -w 10 ";
    public static final String PRINT_ALL_URL = "https://learn.example/html/printAll.html";
    /**
     * Values for Message.what: 0 carries the host and address, 1 carries the running delay and
     * loss. Each ping round sends one of each, in that order.
     */
    public static final int WHAT_HOST_RESULT = 0;
    public static final int WHAT_DELAY_RESULT = 1;

    public Button backButton;
    public TextView titleView;

    public TextView host1NameView;
    public TextView realHost1View;
    public TextView ip1View;
    public TextView host2NameView;
    public TextView realHost2View;
    public TextView ip2View;
    public TextView miss1View;
    public TextView average1View;
    public TextView miss2View;
    public TextView average2View;
    public View waitingView;
    public Button host1Button;
    public Button host2Button;
    public View webLayout;
    public TextView webTextView;
    public NBSTraceUnit traceUnit;

    /**
     * The no-arg Handler binds to the looper of the thread that creates it. The activity is
     * constructed on the main thread, so handleMessage runs there and may touch views even though
     * messages come from the ping thread.
     */
    public Handler handler = new PingHandler();

    /**
     * One entry per completed round of the current run. A failed round adds "1" here and "0" to
     * delayList, so both lists always grow together and stay the same length.
     */
    public List<String> lostList = new ArrayList<>();
    public List<String> delayList = new ArrayList<>();

    /**
     * Reports each touch event to the monitoring agent before normal dispatch, without consuming
     * it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
    /**
     * Must run after setContentView, because every lookup here searches the current layout. It
     * wires click handling for the back button, both host buttons, the web row and the log-upload
     * row to onClick.
     */
    public final void initView() {
        backButton = findViewById(R.id.btnLeft);
        backButton.setOnClickListener(this);
        host1Button = findViewById(R.id.btn_host1);
        host1Button.setOnClickListener(this);
        host2Button = findViewById(R.id.btn_host2);
        host2Button.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText("开发辅助");
        realHost1View = (TextView) findViewById(R.id.tv_real_host1);
        realHost2View = (TextView) findViewById(R.id.tv_real_host2);
        ip1View = (TextView) findViewById(R.id.tv_ip1);
        ip2View = (TextView) findViewById(R.id.tv_ip2);
        webTextView = (TextView) findViewById(R.id.tv_web);
        webLayout = findViewById(R.id.ll_web);
        findViewById(R.id.ll_upload_logcat).setOnClickListener(this);
        webLayout.setOnClickListener(this);
        host1NameView = (TextView) findViewById(R.id.tv_host1);
        // The row labels show the same constants that pingHost receives, so the labels match what
        // the handler compares against.
        host1NameView.setText(HOST1);
        host2NameView = (TextView) findViewById(R.id.tv_host2);
        host2NameView.setText(HOST2);
        miss1View = (TextView) findViewById(R.id.tv_miss1);
        miss2View = (TextView) findViewById(R.id.tv_miss2);
        average1View = (TextView) findViewById(R.id.tv_average1);
        average2View = (TextView) findViewById(R.id.tv_average2);
        waitingView = findViewById(R.id.vWaiting);
    }

    /**
     * Opens WebAppViewerActivity on PRINT_ALL_URL, passing the settings in a WebViewerParams
     * extra.
     */
    public final void openWebViewer() {
        WebViewerParams paramsX = new WebViewerParams();
        paramsX.setUseClientTool(1);
        paramsX.setUrl(PRINT_ALL_URL);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", paramsX);
        this.startActivity(intent);
    }

    /**
     * Runs on the main thread and turns Ping messages into view updates. The row is chosen by
     * comparing the Ping host with HOST1 and HOST2; a host matching neither changes nothing.
     */
    @NBSInstrumented
    public class PingHandler extends Handler {
        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

        private PingHandler(){}

        @Override
        public void handleMessage(Message msg) {
            NBSRunnableInstrumentation.preRunMethod(this);
            String realHost = null;
            String host = null;
            String ip = null;
            String average = null;
            String lost = null;
            // If msg.obj is null, every local stays null and no row text is set, but the waiting
            // view is still hidden.
            Ping ping = (Ping) msg.obj;
            if (ping != null) {
                host = ping.getHost();
                realHost = ping.getRealHost();
                ip = ping.getIp();
                average = ping.getDelay();
                lost = ping.getLost();
            }
            // Hidden on every message, so the spinner goes away after the first result of a run,
            // while the remaining rounds keep updating the row.
            waitingView.setVisibility(View.GONE);
            switch (msg.what) {
                // Host and address are written only when both are non-empty, so a round that
                // failed to resolve leaves the previous text. For the HOST2 row, this branch also
                // writes the loss and average from the same Ping.
                case WHAT_HOST_RESULT:
                    if (!StringUtils3.isEmpty(host) && StringUtils3.isEqual(HOST1, host)) {
                        if (!StringUtils3.isEmpty(realHost) && !StringUtils3.isEmpty(ip)) {
                            realHost1View.setText(realHost);
                            ip1View.setText(ip);
                        }
                    } else if (!StringUtils3.isEmpty(host) && StringUtils3.isEqual(HOST2, host)) {
                        if (!StringUtils3.isEmpty(realHost) && !StringUtils3.isEmpty(ip)) {
                            realHost2View.setText(realHost);
                            ip2View.setText(ip);
                            miss2View.setText(lost);
                            average2View.setText(average);
                        }
                    }
                    break;
                // Loss and average are updated only when an average is present. The values are the
                // running figures across all rounds so far, not the latest round alone.
                case WHAT_DELAY_RESULT:
                    if (!StringUtils3.isEmpty(average) && StringUtils3.isEqual(HOST1, host)) {
                        miss1View.setText(lost);
                        average1View.setText(average);
                    } else if (!StringUtils3.isEmpty(average) && StringUtils3.isEqual(HOST2, host)) {
                        miss2View.setText(lost);
                        average2View.setText(average);
                    }
                    break;
            }
            NBSRunnableInstrumentation.sufRunMethod(this);
        }
    }

    /**
     * Clears the samples and shows the waiting view on the calling (UI) thread, then starts a
     * thread that does ten rounds about one second apart. Each round sends a WHAT_HOST_RESULT
     * message and then a WHAT_DELAY_RESULT message, both carrying the same Ping instance.
     */
    public final void pingHost(final String host) {
        delayList.clear();
        lostList.clear();
        waitingView.setVisibility(View.VISIBLE);
         new Thread(new Runnable() {
             public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

             public void run() {
                 NBSRunnableInstrumentation.preRunMethod(this);
                 // Ten rounds with a one-second sleep after each means a run lasts at least ten
                 // seconds plus the time the commands take.
                 for(int i = 0; i < 10; i++) {
                     List<String> hosts1 = new ArrayList<>();
                     // execCommand returns the command's output lines, and each ShellUtils getter
                     // picks one value out of them; a getter returns null when its value cannot be
                     // found.
                     List<String> result = ShellUtils.execCommand(PING_COMMAND_PREFIX + host);
                     String realHost = ShellUtils.getPingHost(result);
                     String ip = ShellUtils.getPingIp(result);
                     String delay = ShellUtils.getAvgValue(result);
                     String lost = ShellUtils.getPacketLossRate(result);
                     Ping ping = new Ping();
                     // If either the host or the address is missing, only the pinged name is sent,
                     // so the handler leaves that row's host and address unchanged.
                     if (realHost == null || ip == null) {
                         Message message = new Message();
                         ping.setHost(host);
                         message.obj = ping;
                         message.what = WHAT_HOST_RESULT;
                         handler.sendMessage(message);
                     } else {
                         Message message = new Message();
                         ping.setHost(host);
                         ping.setRealHost(realHost);
                         ping.setIp(ip);
                         message.obj = ping;
                         message.what = WHAT_HOST_RESULT;
                         handler.sendMessage(message);
                     }
                     // A round with no delay or loss value counts as delay "0" and lost "1". The
                     // average and loss shown are then recomputed over every sample in the lists,
                     // so after round k the display reflects k samples.
                     if (delay == null || lost == null) {
                         delayList.add("0");
                         lostList.add("1");
                         Message message = new Message();
                         ping.setHost(host);
                         ping.setDelay(ShellUtils.getAverageDelay(delayList));
                         ping.setLost(ShellUtils.getLostCount(lostList));
                         message.what = WHAT_DELAY_RESULT;
                         message.obj = ping;
                         handler.sendMessage(message);
                     } else {
                         delayList.add(delay);
                         lostList.add(lost);
                         Message message = new Message();
                         ping.setHost(host);
                         ping.setDelay(ShellUtils.getAverageDelay(delayList));
                         ping.setLost(ShellUtils.getLostCount(lostList));
                         message.what = WHAT_DELAY_RESULT;
                         message.obj = ping;
                         handler.sendMessage(message);
                     }
                     // Paces the rounds about one second apart.
                     SystemClock.sleep(1000);
                 }
                 NBSRunnableInstrumentation.sufRunMethod(this);
             }
         }).start();
    }

    /**
     * While a ping run is showing the waiting view, back only hides that view and the screen stays
     * open. The ping thread keeps running, so later rounds still update the rows.
     */
    @Override
    public void onBackPressed() {
        if (waitingView.getVisibility() == View.VISIBLE) {
            waitingView.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Routes clicks by view id. The back button goes through onBackPressed, so a visible waiting
     * view is hidden instead of the screen closing.
     */
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        int id = view.getId();
        if (id == R.id.btnLeft) {
            onBackPressed();
            // This transition is applied even when the back press only hid the waiting view.
            overridePendingTransition(com.gartetor.R.anim.scale_in_left, com.gartetor.R.anim.slide_out_right);
        } else if (id == R.id.btn_host1) {
            pingHost(HOST1);
        } else if (id == R.id.btn_host2) {
            pingHost(HOST2);
        } else if (id == R.id.ll_web) {
            openWebViewer();
        } else if (id == R.id.ll_upload_logcat) {
            openUploadLogcat();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Opens the log upload screen with no extras.
     */
    public final void openUploadLogcat() {
        Intent intent = new Intent(this, LogUploadActivity.class);
        startActivity(intent);
    }

    /**
     * Tracing starts before super.onCreate. initView comes after setContentView because it looks
     * up views in that layout.
     */
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ping);
        initView();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Empties the sample lists before the activity is torn down.
     */
    public void onDestroy() {
        delayList.clear();
        lostList.clear();
        super.onDestroy();
    }

    /**
     * Only delegates to the superclass and adds no key handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Like onStop, onRestart and onResume, this wraps the superclass call with the monitoring
     * agent's lifecycle reports.
     */
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    /**
     * Must be called on the UI thread; other threads go through showMessageOnUiThread.
     */
    private void showToast(String msg) {
        CxToast.makeText(this, msg).show();
    }

    /** 可在任意线程调用，提示在ui线程显示 */
    public final void showMessageOnUiThread( final String msg ) {
        // runOnUiThread runs the task at once when already on the UI thread, and otherwise posts
        // it to the main thread.
        runOnUiThread( new Runnable () {
            @Override
            public void run() {
                showToast( msg );
            }
        } );
    }


    /**
     * A null or empty list does nothing. Otherwise a retry job's background work posts one
     * UI-thread task per attachment, and each task sends one chat message. The background work
     * itself only schedules those tasks, and returns null because its result type is Void.
     */
    public void uploadAttachments(final List<Attachment> attachments) {
        if (attachments != null && !attachments.isEmpty()) {
            JobFactory.createRetryJob().submit(new BackgroundWork<Void>() {

                @Override
                public Void doInBackground() {
                    for (final Attachment attachment : attachments) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                uploadAttachment(attachment);
                            }
                        });
                    }
                    return null;
                }
            }).execute();

        }

    }

    /**
     * Sends one attachment; see sendAttachmentMessage.
     */
    private void uploadAttachment(final Attachment attachment) {
        sendAttachmentMessage(attachment);
    }

    /**
     *  发送文件消息
     */
    public void sendAttachmentMessage(Attachment att) {

        // A null attachment is ignored and no message is sent.
        if (att == null) {
            return;
        }

        // The visible text is the attachment's type name in square brackets; a type name "X" gives
        // the body "[X]".
        String txtMsg = AttachmentHelper.getTypeName(att);
        final EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        EMTextMessageBody txtBody = new EMTextMessageBody("[" + txtMsg + "]");
        message.addBody(txtBody); // 内容
        // The fixed recipient id is the same id used to look up the conversation below, so the
        // callbacks remove the message from that conversation.
        message.setTo("10000001");
        try {
            // The attachment is serialized with Gson, then reparsed into a JSONObject so it can be
            // set as a message attribute. On JSONException the message is still sent, but without
            // the attribute.
            String attachmentJSON = GsonHolder.gson().toJson(att);
            JSONObject attachmentJSonObject = new JSONObject(
                    attachmentJSON);
            message.setAttribute("attachment", attachmentJSonObject); // 自定义属性，比如（附件类型等等）
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 获取会话对象
        final EMConversation conversation = EMClient
                .getInstance()
                .chatManager()
                .getConversation("10000001", EMConversation.EMConversationType.Chat, true);
        // 设置状态回调
        message.setMessageStatusCallback(new EMCallBack() {
            // On success or error the message is removed from the local conversation, and the
            // result toast goes through showMessageOnUiThread so it works whichever thread the SDK
            // calls back on.
            @Override
            public void onSuccess() {
                LogFacade.createWriter().write("sendAttachmentToMessage onSuccess ");
                conversation.removeMessage(message.getMsgId());
                showMessageOnUiThread("上传成功");
            }

            @Override
            public void onError(int code, String error) {
                LogFacade.createWriter().write("sendAttachmentToMessage onError = "+error+"; code = "+code);
                conversation.removeMessage(message.getMsgId());
                showMessageOnUiThread("发送失败，请稍后重试");
            }

            // Progress updates are ignored.
            @Override
            public void onProgress(int progress, String status) {
            }
        });
        // The status callback is attached before sending, so it is in place for the send's
        // outcome.
        EMClient.getInstance().chatManager().sendMessage(message);
    }
}
