package com.elnoren.mobile.chat.ui;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.elnoren.android.file.UriFile;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.files.Result;
import com.elnoren.gallery.AlbumResult;
import com.elnoren.gallery.AlbumSelector;
import com.elnoren.library.data.DataHolder;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.ChatLiveInfo2;
import com.elnoren.mobile.chat.ChatMessageEntry;
import com.elnoren.mobile.chat.ChatPresenterView;
import com.elnoren.mobile.chat.manager.LiveStatusManager;
import com.elnoren.mobile.chat.manager.ChatFileManager;
import com.elnoren.mobile.chat.manager.ChatForwardManager;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.chat.manager.MessageLimitManager;
import com.elnoren.mobile.chat.manager.ChatRecordManager;
import com.elnoren.mobile.chat.manager.GroupAtManager;
import com.elnoren.mobile.chat.manager.GroupChatInfoManager;
import com.elnoren.mobile.chat.manager.VideoUploadManager;
import com.elnoren.mobile.chat.util.ChatContactUtil;
import com.elnoren.mobile.chat.util.WelcomeMessages;
import com.elnoren.mobile.chat.viewmodel.ChattingViewModel;
import com.elnoren.mobile.chat.widget.ChatRecordListView;
import com.elnoren.mobile.dalnetia.CloudAttachmentUtils;
import com.elnoren.mobile.dalnetia.DalneTiaIntents;
import com.elnoren.mobile.dalnetia.UploadParams;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.group.AttachmentBuilder;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.mobileoa.schedule.ScheduleHelper;
import com.elnoren.mobile.note.AttachmentShareHelper;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.SelectNoteData;
import com.elnoren.mobile.study.util.LocationUtils2;
import com.elnoren.mobile.widget.AutoSizeTextView;
import com.elnoren.record.VoiceRecorder;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ImageLoader2;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import cache.CacheFileUtil;

import app.storage.ClipboardHelper;

import app.util4.CommonUtils2;

import app.contacts.ContactPersonDao;

import events.ChattingActivityOpenedEvent;
import app.chat.event.KeyboardShownEvent;

import app.file.FileExtensionUtils;

import app.content.GsonHolder;

import permission.PermissionRequester;

import app.imageedit.UriUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 联系人相关联的消息记录界面
 */
@NBSInstrumented
public class ChattingFragment extends BaseFragment2 implements View.OnClickListener, ChatExpressionCallback,
        EMCallBack, ChoiceModeListener, AbsListView.OnScrollListener, VideoUploadManager.UploadListener,
        ChatFooterFragment.FooterListener, SensorEventListener, ChatForwardManager.SelectListener, ChatPresenterView {

    private static final String USER_PREFS2_NAME = "chat_info";

    public GroupAtManager chatPanelHelper;
    public SharedPreferences prefs;
    public String chatId;
    public ContactPersonInfo contactInfo;
    /**
     * EM对应的数据实体
     */
    public EMConversation conversation;


    public View emptyView;
    public ChatRecordListView recordListView;
    public ChatRecordAdapter messageAdapter;
    public List<ChatMessageEntry> messageItems = new ArrayList<>();

    public TextView atMeCountView;

    public TextView subtitleText;

    // UI
    public View contentView;
    public TextView titleView;
    public AutoSizeTextView titleView2;
    public TextView hintDismissView;// 隐藏新消息提示
    public Button actionButton;
    public Button actionButton2;
    public TextView firstActionView;
    public TextView deleteButton;

    public TextView cancelText;

    public List<String> atUserList;

    public ChattingViewModel viewModel;
    public ChatManager chatManager;
    public ContactPersonDao contactManager;
    // ------------录音相关工具----------------------
    public VoiceRecorder recorder;

    public Handler mainHandler = new Handler();
    public ChatFooterFragment footerFragment = new ChatFooterFragment();
    public RecentImagePopup recentImagePopup;
    public ChatManager chatDataManager;
    public GroupChatInfoManager chatStateManager;
    public ChatRecordManager chatManager2;
    public LiveStatusManager liveStatusManager;

    public PermissionRequester permissionHelper;

    public boolean isGroupChat = false;

    public boolean contactUpdated;

    /**
     * Opens this app's system settings page; the result returns under 16529 and triggers a new
     * location permission request. Failures to start the screen are only printed.
     */
    public final void openAppSettings() {
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
            intent.setData(uri);
            startActivityForResult(intent, 16529);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posted to the main handler so copying runs on the UI thread; a null path does nothing.
     */
    public final void addImageToNote(final String imagePath, final boolean isBatch) {
        mainHandler.post(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                if (imagePath == null) {
                    NBSRunnableInstrumentation.sufRunMethod(this);
                    return;
                }
                AttachmentShareHelper.copyImages(getContext(), imagePath, isBatch);
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        });
    }

    @Override
    public void notifyDataSetChanged() {
        // Skipped once the context is destroyed, so a late data callback does not touch a dead
        // adapter.
        if (ImageLoader2.isActivityDestroyed(getContext())) {
            return;
        }
        emptyView.setVisibility(View.GONE);
        messageAdapter.notifyDataSetChanged();
    }

    public final void copyToClipboard(String text) {
        ClipboardHelper.create(getContext()).setPrimaryClip(ClipData.newPlainText(null, text));
        CxToast.makeTextRes(getContext(), R.string.copy_success_tip).show();
    }

    /***
     * 根据会话获取推送对应的文字
     */
    public final boolean initPublicHintView() {
        // Shows the "new group notice" subtitle only when this chat has pending reply ids. The ids
        // are kept in atUserList, but the stored @ records are cleared right away, so the subtitle
        // appears once per set of records. It hides the dismiss hint and the @-me counter so only
        // one banner is visible. Returns whether the subtitle was shown.
        LogFacade.createWriter().getLogger().info("ChattingFragment", "initPublicHintView..");
        atUserList = chatManager.getReplyIds(chatId);
        if (atUserList == null || atUserList.isEmpty()) {
            return false;
        }
        chatManager.clearAtRecords(chatId);// 清除@记录
        subtitleText.setVisibility(View.VISIBLE);
        subtitleText.setOnClickListener(this);
        hintDismissView.setVisibility(View.GONE);
        atMeCountView.setVisibility(View.GONE);
        subtitleText.setText(
                this.getString(R.string.chat_new_group_public, atUserList.size()));
        return true;
    }

    public final void openAttachment(Attachment attachment) {
        final String url = GsonHolder.gson().toJson(attachment);
        ScheduleHelper.createSchedule(getContext(), 1, url);
    }

    /**
     * Single chats only. With a draft, an empty conversation gets a local welcome message from the
     * current user to this chat so it is kept in the list. Without a draft, a conversation whose
     * only message is that welcome message is removed entirely.
     */
    public final void setInitMessage(boolean hasDraft) {
        LogFacade.createWriter().getLogger().info("ChattingFragment", "setInitMessage..hasDraft = " + hasDraft);
        if (isGroupChat) {
            return;
        }
        if (hasDraft) {
            if (conversation.getAllMsgCount() <= 0) {
                EMMessage emMessage = WelcomeMessages.createChatWelcome();
                emMessage.setMsgTime(System.currentTimeMillis());
                emMessage.setFrom(AccountManager.getInstance().getAccount().getUid());
                emMessage.setTo(chatId);
                ChatManager.saveMessage2(emMessage);
            }
        } else if (conversation.getAllMsgCount() == 1) {
            if (WelcomeMessages.isInitMessage(conversation.getLastMessage())) {
                conversation.removeMessage(conversation.getLastMessage().getMsgId());
                ChatManager.deleteConversation(getContext(), chatId);
            }
        }
    }


    public SensorManager sensorManager;

    public Sensor proximitySensor;

    public AudioManager audioManager;

    /**
     * Static and created once, so all chat screens share one proximity wake lock for voice
     * playback.
     */
    public static PowerManager.WakeLock playVoiceWakeLock;

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: the view model and views must exist before the managers bind to
        // recordListView and messageItems, and the adapter must be set before initData loads
        // records.
        viewModel = new ViewModelProvider(this).get(ChattingViewModel.class);
        onViewReady();
        liveStatusManager = LiveStatusManager.getInstance(getContext());
        chatManager = ChatManager.getInstance(getContext());
        // The record manager and the adapter share the same messageItems list instance, so loading
        // through one is visible to the other.
        chatManager2 = new ChatRecordManager(getActivity(), messageItems);
        chatManager2.setLoadUserFromWeb(true);
        chatManager2.setRecordCallback(this);
        chatManager2.setActivityCallback(this);
        chatDataManager = ChatManager.getInstance(getContext());
        contactManager = ContactPersonDao.getInstance(getContext());
        prefs = getActivity().getSharedPreferences(USER_PREFS2_NAME, Context.MODE_PRIVATE);
        chatPanelHelper = new GroupAtManager(getContext());
        chatStateManager = GroupChatInfoManager.getInstance(getContext());
        ChatForwardManager.getInstance().setSelectListener(this);
        // Registered here for the keyboard and chat-opened events below.
        EventBus.getDefault().register(this);
        observeFileResult();
        // commitAllowingStateLoss lets the footer attach even if state was already saved.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_footer, footerFragment)
                .commitAllowingStateLoss();
        messageAdapter = new ChatRecordAdapter(getActivity(), messageItems);
        messageAdapter.setChatRecordCallback(this);

        //设置消息适配器
        recordListView.setAdapter(messageAdapter);

        //设置数据管理器的控件
        chatManager2.setListView(recordListView);

        //清除过期的消息记录
        MessageLimitManager.getInstance(getContext()).clearExpiredMessageRecords();

        initData();

        messageAdapter.setChatId(chatId);
        recordListView.setOnScrollListener(this);
        initRightButton();
        VideoUploadManager.getInstance(getContext()).addListener(this);
        footerFragment.setFooterListener(this);
        footerFragment.setChatListener(this);
        footerFragment.setGroupUserManager(chatPanelHelper);
        this.audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        this.sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);

        this.proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        ChatFileManager.getInstance(getContext()).syncFiles();

        permissionHelper = new PermissionRequester(this);

        this.registerNoisyReceiver();

        // The wake lock is created only on first use and then reused across fragment instances.
        if (playVoiceWakeLock == null) {
            PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
            playVoiceWakeLock = pm.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "elnoren:playMessageVoice");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every exit from the capture branch records the recent-image time first, even on cancel
        // or empty result, so the time is updated however the camera screen was closed.
        if (requestCode == 65313) {
            //拍摄
            setLastRecentImageTime(System.currentTimeMillis());
            if (Activity.RESULT_OK != resultCode) {
                return;
            }
            if (data == null) {
                return;
            }
            JCameraResult result = data.getParcelableExtra("data");
            if (result == null) {
                return;
            }
            // Mode 1 delivers still images plus optional OCR text; mode 2 delivers one video. Any
            // other mode is ignored.
            int optMode = result.getOptMode();
            if (optMode == 1) {
                List<Uri> practiceList = result.getImageUris();
                if (practiceList == null || practiceList.isEmpty()) {
                    return;
                }

                // Each captured image is copied into the cache by its scheme-specific part and
                // sent one message per image, in list order, before any OCR text.
                for (Uri uri : practiceList) {
                    final String filePath = copyFileToCache(uri.getSchemeSpecificPart());
                    sendImagePath(filePath);
                }

                // OCR text arrives as HTML; it is flattened to plain text through Html.fromHtml
                // and sent as a separate text message only when something is left after
                // flattening.
                String ocrResult = result.getOcrResult();
                if (!TextUtils.isEmpty(ocrResult)) {
                    ocrResult = "" + Html.fromHtml(ocrResult);
                }
                // Checked a second time because flattening HTML can yield an empty string.
                if (!TextUtils.isEmpty(ocrResult)) {
                    sendTextMessage(ocrResult, null, null);
                }
            } else if (optMode == 2) {
                Uri videoUrl = result.getVideoUri();
                checkSendLimit(videoUrl);
            }
        } else if (requestCode == 65316) {
            // Result code 2 from this screen is passed up to the hosting activity and closes the
            // chat, so the caller sees the same code.
            if (resultCode == 2) {
                getActivity().setResult(2);
                onFinishFragment();
            }
        } else if (requestCode == 65314) {
            //选择本地图片
            if (Activity.RESULT_OK != resultCode) {
                return;
            }
            if (data == null) {
                return;
            }
            MessageLimitManager manager = MessageLimitManager.getInstance(getContext());
            // Album picks are sent only after the per-person and per-message limit checks report
            // back; when limited, only the tip is shown and nothing is sent.
            manager.checkPersonLimit(chatId, new MessageLimitManager.LimitCallback() {
                @Override
                public void onPersonCheck(boolean isLimit, String tip) {
                    if (isLimit && !TextUtils.isEmpty(tip)) {
                        CxToast.makeText(getContext(), tip).setGravity(Gravity.CENTER, 0, 0).show();
                    }
                }

                @Override
                public void onQRCheck(boolean isLimit, String tip) {
                }

                @Override
                public void onMessageCheck(boolean isLimit, int canNum, String tip) {
                    if (isLimit) {
                        if (!TextUtils.isEmpty(tip)) {
                            CxToast.makeText(getContext(), tip).setGravity(Gravity.CENTER, 0, 0).show();
                        }
                    } else {
                        // The album result is read from the original intent inside the callback,
                        // so it is parsed only when sending is allowed.
                        AlbumResult albumResult = AlbumSelector.getResult(data);
                        if (albumResult == null || albumResult.getSelectedList() == null) {
                            return;
                        }
                        List<Uri> list = albumResult.getSelectedList();
                        // Picked URIs are resolved asynchronously and observed with this fragment
                        // as lifecycle owner, so the result is dropped if the fragment is gone.
                        UriFile.factory().uriResolver()
                                .resolve(getContext(), list)
                                .observe(ChattingFragment.this, uriFiles -> {
                                    classifyPickedFiles(albumResult, uriFiles);
                                });
                    }
                }

                // Splits picked files by extension: videos go to the video uploader as URIs,
                // everything else is treated as an image and copied to a cache target path first.
                // A file whose target path comes back empty is skipped, so imageUris and
                // targetPaths stay the same length and index-aligned.
                private void classifyPickedFiles(AlbumResult albumResult, List<UriFile> uriFiles) {
                    if (uriFiles == null) {
                        return;
                    }
                    List<Uri> videoUris = new ArrayList<>();
                    List<Uri> imageUris = new ArrayList<>();
                    List<String> targetPaths = new ArrayList<>();
                    for (UriFile uriFile : uriFiles) {
                        // Entries without a URI cannot be copied or uploaded and are skipped.
                        if (uriFile.getUri() == null) {
                            continue;
                        }
                        String extension = FileExtensionUtils.getExtension(uriFile.getName());
                        if (FileExtensionUtils.isVideo(extension)) {
                            videoUris.add(uriFile.getUri());
                        } else {
                            String targetPath = CacheFileUtil.getTargetPath(uriFile.getUri().getPath());
                            if (!TextUtils.isEmpty(targetPath)) {
                                imageUris.add(uriFile.getUri());
                                targetPaths.add(targetPath);
                            }
                        }
                    }
                    // 图片复制到目标目录
                    UriUtils.saveAllToFiles(getContext(), imageUris, targetPaths)
                            .observe(ChattingFragment.this, aBoolean -> {
                                onImagesConfirmed(targetPaths, albumResult, videoUris, aBoolean);
                            });
                }

                // Images are sent only when every copy succeeded, because the callback reports one
                // Boolean for the whole batch; videos are uploaded regardless of the image
                // outcome.
                private void onImagesConfirmed(List<String> targetPaths, AlbumResult albumResult, List<Uri> videoUris, Boolean aBoolean) {
                    // 图片发送
                    if (aBoolean == Boolean.TRUE) {
                        for (String path : targetPaths) {
                            if (!TextUtils.isEmpty(path)) {
                                // The original-size flag comes from the album choice and applies
                                // to every image in the batch.
                                sendImageFile(new File(path), albumResult.isChooseOriginal());
                            }
                        }
                    }
                    // 视频发送
                    if (!CommonUtils2.anyCollectionEmpty(videoUris)) {
                        VideoUploadManager.getInstance(getContext())
                                .uploadFileList(getActivity(), videoUris);
                    }
                }
            });

        } else if (requestCode == 65317) {
            if (resultCode == -1) {
                if (data != null) {
                    // Selected notes travel through a DataHolder looked up by id rather than
                    // inside the intent; take() is used, so the holder is read once here.
                    String selectDataHolderId = data.getStringExtra("_note_data_holder_id");
                    ArrayList<Object> selectedSources = new ArrayList<>();
                    if (!StringUtils3.isEmpty(selectDataHolderId)) {
                        DataHolder<SelectNoteData> dataHolder = DataHolder.findById(selectDataHolderId, SelectNoteData.class);
                        if (dataHolder != null) {
                            SelectNoteData data1 = dataHolder.take();
                            if (data1 != null) {
                                selectedSources.addAll(data1);
                            }
                        }
                    }
                    // At most 10 selected items are allowed; above that nothing is sent, only a
                    // toast.
                    if (selectedSources.size() > 10) {
                        CxToast.makeText(getContext(), "选择笔记数最多为10").show();
                    } else {
                        ArrayList<Attachment> attachmentList = new ArrayList<>();
                        if (!selectedSources.isEmpty()) {
                            for (Object o : selectedSources) {
                                // Notebooks expand to several attachments, while single notes
                                // become one attachment each; other object types are silently
                                // ignored.
                                if (o instanceof NoteBook) {
                                    NoteBook noteBook = (NoteBook) o;
                                    List<Attachment> attachments = AttachmentBuilder.notebookToAttachments(getContext(), noteBook);
                                    if (attachments != null && !attachments.isEmpty()) {
                                        attachmentList.addAll(attachments);
                                    }
                                } else if (o instanceof Note || o instanceof NoteInfo) {
                                    // NoteInfo is also cast to Note here, so this path relies on
                                    // NoteInfo being assignable to Note.
                                    Note note = (Note) o;
                                    Attachment noteAttachment = ForwardAttachmentFactory.createNoteAttachment(getContext(), note, AccountManager.getInstance().getAccount());
                                    if (noteAttachment != null) {
                                        attachmentList.add(noteAttachment);
                                    }
                                }
                            }
                        }
                        // An empty attachment list sends nothing.
                        if (!attachmentList.isEmpty()) {
                            sendAttachmentList(attachmentList);
                        }
                    }
                }
            }
        } else if (requestCode == 65363) {
            if (resultCode == -1) {
                if (data != null) {
                    Note note = data.getParcelableExtra("note");
                    if (note != null) {
                        sendNote(note);
                    }
                }
            }
        } else if (requestCode == 65318 || requestCode == 65320 || requestCode == 65321 || requestCode == 65328
                || requestCode == 65360 || requestCode == 65362) {
            if (resultCode == -1 && data != null) {
                sendAttachmentList(data.getParcelableArrayListExtra("attachmentList"));
            }
        } else if (requestCode == 65337) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ChatLiveInfo2 chatLiveInfo2 = data.getParcelableExtra("chatLiveInfo");
                // Joining the live room is deferred by 100 ms on the main handler instead of
                // running inside onActivityResult.
                mainHandler.postDelayed(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        joinLiveRoom(chatLiveInfo2);
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                }, 100L);
            }
        } else if (requestCode == 65346) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Attachment attachment = data.getParcelableExtra("attachment");
                handleAttachment(attachment);
            }
        } else if (requestCode == 65350) {
            if (resultCode == -1 && data != null) {
                ArrayList listSelectedChatGroup = data.getParcelableArrayListExtra("selectedItems");
                // A null selection counts as zero; more than 10 groups is refused with a toast
                // before anything is forwarded.
                if ((listSelectedChatGroup != null ? listSelectedChatGroup.size() : 0) > 10) {
                    CxToast.makeText(getContext(), "选择群聊数最多为10").show();
                    return;
                }
                if (listSelectedChatGroup != null) {
                    sendForwardedConversations(listSelectedChatGroup);
                }
            }
        } else if (requestCode == 65331) {
            if (resultCode != Activity.RESULT_OK || data == null) {
                return;
            }
            Uri videoUri = data.getData();
            checkSendLimit(videoUri);
        } else if (requestCode == 65332) {
            if (resultCode != Activity.RESULT_OK || data == null) {
                return;
            }
            String videoPath = data.getStringExtra("video_uri");
            // The recorder returns a file path string, which is wrapped as a file URI so it goes
            // through the same limit check as other videos.
            checkSendLimit(Uri.fromFile(new File(videoPath)));
        } else if (requestCode == 65353) {
            LogFacade.createWriter().getLogger().info("ChattingFragment", "REQUEST_CODE_SELECT_SDCARD_FILE");
            if (resultCode == Activity.RESULT_OK && data != null) {
                // SD-card files are not sent directly: they are first uploaded to the cloud folder
                // "/Upload-Files" in mode 2, and the upload screen's result (65367) turns the
                // uploaded files into attachments.
                ArrayList<Uri> fileUris = null;
                Result result = data.getParcelableExtra("result");
                if (result != null) {
                    fileUris = result.getFileUriList();
                }
                if (fileUris != null && !fileUris.isEmpty()) {
                    UploadParams params = new UploadParams();
                    params.setDestination("/Upload-Files");
                    params.setMode(2);
                    startActivityForResult(DalneTiaIntents.createUploadIntent(getContext(), fileUris, params), 65367);
                }
            }
        } else if (requestCode == 65367) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Uploaded cloud files are converted to attachments and sent as one list; an empty
                // or missing list sends nothing.
                ArrayList uploadedFiles = data.getParcelableArrayListExtra("data");
                if (uploadedFiles != null && !uploadedFiles.isEmpty()) {
                    sendAttachmentList(CloudAttachmentUtils.toAttachments(uploadedFiles));
                }
            }
        } else if (requestCode == 65361) {
            if (resultCode == -1) {
                if (data != null) {
                    Note note = data.getParcelableExtra("note");
                    if (note != null) {
                        sendNote(note);
                    }
                }
            }
        } else if (requestCode == 65364) {
            if (resultCode == Activity.RESULT_OK) {
                setChoiceMode(false);
            }
        } else if (requestCode == 65284) {
            // Marks the contact as changed so later code can react, then refreshes the stored
            // contact for this chat.
            if (resultCode == Activity.RESULT_OK) {
                contactUpdated = true;
                ChatContactUtil.updateContact(getContext(), chatId, contactInfo);
            }
        } else if (requestCode == 10500) {
            // Returning from location settings: GPS opens the map directly, network-only location
            // opens it with a low-accuracy warning, and neither shows a failure toast without
            // opening the map.
            if (LocationUtils2.isGpsEnabled(getContext())) {
                openLocationMap();
            } else if (LocationUtils2.isNetworkEnabled(getContext())) {
                CxToast.makeText(getContext(), "未开启高精度位置信息服务").show();
                openLocationMap();
            } else {
                CxToast.makeText(getContext(), "开启位置信息服务失败").show();
            }
        } else if (requestCode == 16529) {
            // Coming back from the app-details screen opened by openAppSettings, which uses
            // request code 16529, the location permission is asked for again.
            requestLocationPermission();
        } else if (requestCode == 10501) {
            if (LocationUtils2.hasLocationPermission(getContext())) {
                openLocationMap();
            } else {
                CxToast.makeTextRes(getContext(), R.string.public_permission_get_location_failed).show();
            }

        } else if (requestCode == 65366) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String fileName = data.getStringExtra("filePath");
                if (fileName != null) {
                    sendImageFile(new File(fileName), true);
                }
            }
        }
    }

    @Subscribe
    public void onChatInputTextViewChangedEvent(KeyboardShownEvent event) {
        chatManager2.onInputTextChanged();
    }

    /**
     * 其他聊天页面打开时关闭当前页面
     */
    @Subscribe
    public void onChattingActivityOpened(ChattingActivityOpenedEvent event) {
        // Another chat screen opening closes this one, unless the event comes from this same
        // context or this context is already destroyed.
        if (ImageLoader2.isActivityDestroyed(getContext())) {
            return;
        }
        if (event.getContext() == getContext()) {
            return;
        }
        onFinishFragment();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // A single listener handles all header and banner views by identity; views not listed are
        // ignored.
        if (v == actionButton2) {
            handleBackPress();
        } else if (v == atMeCountView) {
            showNextPendingMsg();
        } else if (v == subtitleText) {
            onClickPublic();
        } else if (v == hintDismissView) {
            hintDismissView.setVisibility(View.GONE);
            refreshUnreadItem(null);
        } else if (v == firstActionView) {
            showActionPopup();
        } else if (v == deleteButton) {
            showDeleteHistoryDialog();
        } else if (v == cancelText) {
            batchCopy();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        updateRootBackground(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }
}
