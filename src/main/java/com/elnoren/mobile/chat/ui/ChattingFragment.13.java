package com.elnoren.mobile.chat.ui;

import static com.bumptech.glide.request.target.Target.SIZE_ORIGINAL;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.content.ClipData;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.SensorEventListener;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import com.bumptech.glide.Glide;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.ViewHelper;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.ChatPresenterView;
import com.elnoren.mobile.chat.bean.AnswerInfoBean;
import com.elnoren.mobile.chat.bean.ChatMsgReply;
import com.elnoren.mobile.chat.manager.ChatForwardManager;
import com.elnoren.mobile.chat.manager.ChatRecordManager;
import com.elnoren.mobile.chat.manager.VideoUploadManager;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.chat.util.VoiceCallUtils;
import com.elnoren.mobile.chat.viewmodel.ChattingViewModel;
import com.elnoren.mobile.chat.widget.ChatRecordListView;
import com.elnoren.mobile.chat.widget.LiveItemViewHolder;
import com.elnoren.mobile.chat.widget.RiskWarnItemViewHolder;
import com.elnoren.mobile.chat.widget.VoiceRcdWindow;
import com.elnoren.mobile.chat.widget.textview.EventBusHelper;
import com.elnoren.mobile.chat.widget.textview.SelectTextEvent;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.util.VideoUploadHelper;
import com.elnoren.mobile.util.WebViewerLauncher;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.widget.AutoSizeTextView;
import com.elnoren.study.account.LoginAction;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.screencast.view.ScreenCastController;
import com.gartetor.util.ImageLoader2;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import callback.MessageCallback;
import chatevent.CallStartEvent;
import chatevent.ChatRefreshEvent;
import app.book.ThrottleGate;
import clipboard.ClipContent;
import clipboard.ClipboardManager2;
import app.storage.ClipboardHelper;
import cache.CacheFileUtil;
import app.callback2.CallBackHub;
import chat.model.GroupWrapper;
import app.content.GsonHolder;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class ChattingFragment extends BaseFragment2 implements
        View.OnClickListener, ChatExpressionCallback, EMCallBack, ChoiceModeListener,
        AbsListView.OnScrollListener, VideoUploadManager.UploadListener, ChatFooterFragment.FooterListener, SensorEventListener, ChatForwardManager.SelectListener, ChatPresenterView {

    

    public ChatFooterFragment footerFragment = new ChatFooterFragment(  ); //聊天界面底部输入区 fragment


   
    public Button actionButton2;
    public LiveItemViewHolder actionWindow;
    
    public Button actionButton;


    
    public Button bottomButton;


    
    public TextView hintDismissView;

    public String chatId; //聊天id
    public GroupWrapper groupInfo; //群聊


    public View emptyView2;

    public ViewGroup bottomContainer;
    public ViewGroup courseTitleLayout;
    public boolean isLoading;
    public TextView titleView;

    public TextView courseTitleView;
    public TextView courseSubtitleView;

    public AutoSizeTextView titleView2;
    public ExecutorService executor = Executors.newFixedThreadPool(3);

    public ChattingViewModel viewModel;
    public ContactPersonInfo contactInfo; //私聊
    public VoiceRcdWindow voiceRecordWindow;
    public View emptyView;
    public View loadingView;
    public ScreenCastController screenCastController;
    public View voiceCoverView;
    public NBSTraceUnit nbsTraceUnit;
    public long startTimeMillis = System.currentTimeMillis();



    @Override
    public void updateMessageStatus(final EMMessage message, boolean redPackMsgType, boolean ignoreSound) {
        loadingView.setVisibility(View.VISIBLE);
        JobFactory.createRetryJob().submit(new BackgroundWork<Void>() {
            @Override
            public Void doInBackground() {
                chatManager2.openImagePreview(message, redPackMsgType, ignoreSound);
                return null;
            }
        }, executor).setCallback(new TaskCallback<Void>() {
            @Override
            public void onComplete(Void aVoid) {
                if (ImageLoader2.isActivityDestroyed(getContext())) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable throwable) {
                loadingView.setVisibility(View.GONE);
            }
        });
        isLoading = true;
    }

    public final void loadImageMessage(EMMessage imageMessage, boolean redPackMsgType) {
        loadingView.setVisibility(View.VISIBLE);
        JobFactory.createRetryJob().submit(new BackgroundWork<File>() {
            @Override
            public File doInBackground() {
                EMImageMessageBody messageBody = (EMImageMessageBody) imageMessage.getBody();
                if (TextUtils.isEmpty(messageBody.getLocalUrl())) {
                    return null;
                }
                File imgFile = new File(messageBody.getLocalUrl());
                if (imgFile.isFile()) {
                    ChattingFragment.displayImage(ChattingFragment.this, imgFile.getAbsolutePath(), redPackMsgType);
                    return imgFile;
                } else {
                    String url = messageBody.getRemoteUrl();
                    String cacheFilePath = CacheFileUtil.getCacheFilePath(url);
                    File cacheFile = new File(cacheFilePath);
                    if (cacheFile.isFile()) {
                        ChattingFragment.displayImage(ChattingFragment.this, cacheFile.getAbsolutePath(), redPackMsgType);
                        return cacheFile;
                    }
                    ChattingFragment.setCurrentImagePath(ChattingFragment.this, messageBody.thumbnailLocalPath());
                    ChattingFragment.displayImage(ChattingFragment.this, ChattingFragment.getCurrentImagePath(ChattingFragment.this), redPackMsgType);
                    try {
                        File file = Glide.with(getContext())
                                .load(url)
                                .downloadOnly(SIZE_ORIGINAL, SIZE_ORIGINAL)
                                .get();
                        if (null != file && file.exists() && file.isFile()) {
                            VideoUploadHelper.copyFile(file, cacheFile);
                            File tempFile = cacheFile;
                            if (!tempFile.isFile()) {
                                tempFile = file;
                            }
                            if (TextUtils.equals(ChattingFragment.getCurrentImagePath(ChattingFragment.this),
                                    ChattingFragment.getRequestedImagePath(ChattingFragment.this))) {
                                ChattingFragment.displayImage(ChattingFragment.this, tempFile.getAbsolutePath(), redPackMsgType);
                            }
                            return tempFile;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }
                    return new File(messageBody.thumbnailLocalPath());
                }
            }
        }, executor).setCallback(new TaskCallback<File>() {
            @Override
            public void onComplete(File file) {
                loadingView.setVisibility(View.GONE);
                if (null == file) {
                    CxToast.makeText(getContext(), "").show();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                loadingView.setVisibility(View.GONE);
                CxToast.makeText(getContext(), "").show();
            }
        });
    }



    public TextView atMeCountView;
    public TextView subtitleText;

    public final void initViews(View view) {


        LogFacade.createWriter().logger().i("ChattingFragment", "injectViews..");
        emptyView2 = findView(view, R.id.soft_keyboard_status_layout);
        bottomContainer = (ViewGroup) findView(view, R.id.vgTitle1);
        courseTitleLayout = (ViewGroup) findView(view, R.id.vgTitle2);
        titleView = findView(view, R.id.tvTitle);
        titleView2 = findView(view, R.id.tvTitle2);
        courseTitleView = findView(view, R.id.tvTitle3);
        courseSubtitleView = findView(view, R.id.tvTitle4);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        courseTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        actionButton = findView(view, R.id.btnRight);
        actionButton.setContentDescription("");
        bottomButton = findView(view, R.id.btnRight2);
        titleView2.setAutoSizeEnable(true);
        hintDismissView = findView(view, R.id.tvNewMsgCount);
        countText = findView(view, R.id.tv_no_message_tip);

        atMeCountView = findView(view, R.id.tvAtMe);
        subtitleText = findView(view, R.id.tvPublic);

        recordListView = findView(view, R.id.lv_chat_his);
        actionButton2 = findView(view, R.id.btnLeft);
        actionButton2.setContentDescription("");
        voiceRecordWindow = findView(view, R.id.window_voice_rcd);
        maskView = findView(view, R.id.vMask);
        batchEditLayout = view.findViewById(R.id.vgBatchEdit);
        firstActionView = view.findViewById(R.id.btnForward);
        deleteButton = view.findViewById(R.id.btnDelete);
        cancelText = view.findViewById(R.id.btnCopy);
        inputContainer = view.findViewById(R.id.fl_footer);
        screenCastController = view.findViewById(R.id.screen_control);
        screenCastController.setVisibility(View.GONE);
        actionButton2.setVisibility(View.VISIBLE);
        actionButton2.setOnClickListener(this);
        firstActionView.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        recordListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    footerFragment.resetInputState();
                    EventBusHelper.getInstance().post(new SelectTextEvent( "dismissAllIns"));
                }
                return false;
            }
        });
        recordListView.addHeader();
        recordListView.setOnRefreshListener(new ChatRecordListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                JobFactory.createRetryJob().submit(new BackgroundWork<Boolean>() {
                    @Override
                    public Boolean doInBackground() {
                        boolean isSucess = chatManager2.checkLogin(false);
                        if (!isSucess) {
                            return false;
                        }
                        SystemClock.sleep(200);
                        chatManager2.loadMoreInThread();
                        chatManager2.refreshLoadMore();
                        SystemClock.sleep(500);
                        return false;
                    }
                }, executor).setCallback(new TaskCallback<Boolean>() {
                    @Override
                    public void onComplete(Boolean result) {
                        recordListView.onRefreshComplete();
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
            }
        });
        //添加headerview和footerview
        View footerView = new View(getContext());
        footerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) DimensionUtils.dpToPx(getContext(), 10)));
        recordListView.addFooterView(footerView);

        chatAdapter = new RecentImagePopup(getContext());
        View vLiveHeader = view.findViewById(R.id.vLiveHeader);
        notLoginView = view.findViewById(R.id.vNotLogin);
        notLoginView.findViewById(R.id.tv_reLogin).setOnClickListener(view1 -> onVoiceClick(view1));
        updateTipBarVisibility();

        actionWindow = new LiveItemViewHolder(vLiveHeader);
        View vRiskHeader = view.findViewById(R.id.vRiskHeader);
        chatOptionsView = new RiskWarnItemViewHolder(vRiskHeader);
        chatOptionsView.rootView.setVisibility(View.GONE);
        loadingView = view.findViewById(R.id.viewLoading);
        emptyView = view.findViewById(R.id.viewLoading2);
        voiceCoverView = view.findViewById(R.id.view_voice_cover);
        voiceCoverView.setOnClickListener(view1 -> onAttachmentClick(view1));

    }


    public void openUrl(String url, String title, int requestCode) {
        LogFacade.createWriter().logger().i("ChattingFragment", "openUrl..");
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        if (!TextUtils.isEmpty(title)) {

            params.setTitle(title);
        }
        params.setUseClientTool(1);
        Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, requestCode);
    }


    public RiskWarnItemViewHolder chatOptionsView;

    public final void initRightButton() {


        actionButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (ThrottleGate.isTagThrottled(v)) {
                    NBSActionInstrumentation.onClickEventExit();return;

                }
                if (isGroupChat && groupInfo != null) {
                    LogFacade.createWriter().logger().i("ChattingFragment", "btnRight onClick isGoupChat");
                    Intent intent = new Intent(getContext(), ConversationGroupDetailActivity.class);
                    intent.putExtra("imGroupName", groupInfo.getGroupId());

                    startActivityForResult(intent, 65316);
                } else {
                    if (contactInfo != null) {
                        LogFacade.createWriter().logger().i("ChattingFragment", "btnRight onClick personInfo");
                        Intent intent = new Intent(getContext(), ConversationPersonDetailActivity.class);
                        intent.putExtra("personInfo", contactInfo);
                        startActivity(intent);
                    }
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

    }


    public boolean isGroupChat = false;

    @Override
    public void onCountChanged(int count) {
        if (count == 0) {
            batchEditLayout.setBackgroundColor(Color.parseColor(""));
            firstActionView.setClickable(false);
            deleteButton.setClickable(false);
            cancelText.setClickable(false);

        } else {


            batchEditLayout.setBackgroundColor(Color.parseColor(""));
            firstActionView.setClickable(true);
            cancelText.setClickable(true);
            deleteButton.setClickable(true);
        }
    }


    /**
     * 点击表情图片显示表情文字
     */
    @Override
    public void onSmileSelected(SmileUtils.SmileData data) {

        footerFragment.insertSmiley(data);
    }


    public String copyFileToCache(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }

        String des = "";

        try {
            String cachePath = CacheFileUtil.getCacheFilePath(path);
            des = cachePath;
            File desFile = new File(cachePath);
            File srcFile = new File(path);
            ImageLoader2.copyFile(srcFile, desFile);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return des;
    }



    public final void sendTopicFolders(ArrayList<TopicFolder> topicFolders, List<Group> groups) {
        if (topicFolders == null || topicFolders.isEmpty()) {
            return;
        }
        ArrayList<Attachment> attachments = new ArrayList<>();
        Group g = null;
        for (TopicFolder topicFolder : topicFolders) {
            if (groups != null && groups.size() > 0) {
                for (int i = 0; i < groups.size(); i++) {
                    if (groups.get(i).getId().equals(String.valueOf(topicFolder.getCircleId()))) {
                        g = groups.get(i);
                    }
                }
            }
            if (g != null) {
                Attachment attachment = CallBackHub
                        .getForwardCallBack()
                        .folderToAttachment(topicFolder, g);
                if (attachment != null) {
                    attachments.add(attachment);
                }
            }
        }
        sendAttachmentList(attachments);
    }

    public ViewGroup batchEditLayout;
    public TextView firstActionView;
    public TextView deleteButton;
    public TextView cancelText;
    public ViewGroup inputContainer;

    public final void postAttentionState(boolean attentState, boolean attentStateMe) {
        LogFacade.createWriter().logger().i("ChattingFragment", "postCallToAttentionState = " + attentState + "_" + attentStateMe);
        int[] tips = getAttentionTips(attentState, attentStateMe);

        final int attentTip = tips[0];
        final int attentTipSecond = tips[1];
        ViewHelper.setVisible(loadingView, true);
        MessageCallback<Boolean> absDataCallback = new MessageCallback<Boolean>() {
            @Override
            public void onError(int code, String msg) {
                LogFacade.createWriter().logger().e("ChattingFragment", "code = " + code + "; msg = " + msg);
                ChattingFragment.showAttentionDialog(ChattingFragment.this, attentTip, attentTipSecond, attentState, attentStateMe);
                ViewHelper.setVisible(loadingView, false);

            }

            @Override
            public void onSuccess(Boolean callBackObj) {
                LogFacade.createWriter().logger().i("ChattingFragment", "postCallToAttentionState..onSuccess = " + callBackObj);
                if (callBackObj) {
                    VoiceCallUtils.startVoiceCall(getContext(),chatId,contactInfo);
                } else {
                    ChattingFragment.showAttentionDialog(ChattingFragment.this, attentTip, attentTipSecond, attentState, false);
                }
                ViewHelper.setVisible(loadingView, false);
            }
        };
        loadAttentState(absDataCallback);
    }

    public final void attachReplyInfo(EMMessage message, ChatMsgReply replyMessage) {
        if (replyMessage == null) {
            return;
        }
        String str = GsonHolder.gson().toJson(replyMessage);
        try {
            message.setAttribute("replyInfo", new JSONObject(str));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshChatList(ChatRefreshEvent event) {
        if (TextUtils.equals(event.getChatId(), chatId)) {
            dismissAndRefresh();
        }
    }

    public ClipContent copyText(String string) {
        Application app = AppLifecycleManager.getInstance().getApplication();
        ClipboardHelper.create(app).setPrimaryClip(
                ClipData.newPlainText("text", string));

        ClipboardManager2 clipboardManager2 = ClipboardManager2.getInstance();
        ClipContent clipContent = ClipContent.ofPlain(string);
        clipContent.setLabel("text");
        clipboardManager2.setSingleContent(clipContent);
        CxToast.makeText(getContext(), R.string.copy_success_tip).show();

        return clipContent;
    }


    public final void sendTopics(ArrayList<Topic> topics) {
        if (topics == null || topics.isEmpty()) {
            return;
        }
        ArrayList<Attachment> attachments = new ArrayList<>();
        for (Topic topic : topics) {
            Attachment attachment = CallBackHub
                    .getForwardCallBack()
                    .topicToAttachment(topic);
            if (attachment != null) {
                attachments.add(attachment);
            }
        }
        sendAttachmentList(attachments);
    }

    public View maskView;
    public View notLoginView;
    public TextView countText;

    public final void updateRootBackground(Configuration configuration) {
        if (configuration == null) {
            return;
        }
        LogFacade.createWriter().i("ChattingFragment", "setRootViewBackground = " + configuration.orientation);
        if (null == emptyView2) {
            return;
        }
        if (configuration.orientation == 2) {
            LogFacade.createWriter().logger().i("ChattingFragment", "横屏onConfigurationChanged radius_ffffff_bl_tl_20dp");
            Drawable drawable = getResources().getDrawable(R.drawable.radius_ffffff_bl_tl_20dp);
            emptyView2.setBackground(drawable);
        } else {
            LogFacade.createWriter().logger().i("ChattingFragment", "竖屏onConfigurationChanged radius_ffffff_tl_tr_20dp");
            Drawable drawable = getResources().getDrawable(R.drawable.radius_ffffff_tl_tr_20dp);
            emptyView2.setBackground(drawable);
        }
    }

    public RecentImagePopup chatAdapter;
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Subscribe
    public void startCall(CallStartEvent event){
        if (event.getContext()==getContext()&&!isGroupChat)
            openChat();
    }

    public final boolean isBluetoothHeadsetConnected() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter != null &&
                BluetoothHeadset.STATE_CONNECTED == bluetoothAdapter.
                        getProfileConnectionState(BluetoothHeadset.HEADSET);
    }

    @Override
    public void onSendReply(CharSequence text, ChatMsgReply chatMsgReply, LoginAction loginAction) {
        clearCacheMessage();
        sendTextMessage(text, chatMsgReply, loginAction);
    }



    @Override
    public void showAnswer(EMMessage message,AnswerInfoBean.AnswerItemBean answerItemBean) {
        LogFacade.createWriter().logger().i("ChattingFragment", "onClickAnswer...");
        if (message==null||answerItemBean==null)return;
        if (!TextUtils.isEmpty(answerItemBean.getUrl())){
            LogFacade.createWriter().logger().i("ChattingFragment", "open url");
            WebViewerLauncher.openUrlWithTitle(getContext(),answerItemBean.getContent(),answerItemBean.getUrl());
        } else{
            viewModel.loadContact(message.getFrom()).observe(this, new Observer<ContactPersonInfo>() {
                @Override
                public void onChanged(@Nullable ContactPersonInfo personInfo) {
                    String content=isGroupChat?"@"+(personInfo==null?message.getFrom():personInfo.getName())+""+answerItemBean.getContent():answerItemBean.getContent();
                    sendTextInternal(content,null,null,answerItemBean);
                }
            });
        }
    }

    public ChatRecordListView recordListView;
    public ChatRecordManager chatManager2;

    public final void copyOrBatchText(boolean batch, String selectText) {
        if (batch) {
            copyText(selectText);
        } else {
            copyToClipboard(selectText);
        }
    }
}
