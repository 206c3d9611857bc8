/*
 * Collects chat messages the user picks for forwarding into one shared list, capped at MAX_COUNT,
 * and turns that list into a forward action. addToForward builds a MessageForwardInfo per message
 * through createForwardInfo, which keeps a forwardable attachment whole and otherwise records an
 * image, voice or text item. removeMessage and containsMessage look entries up by message id, and
 * the SelectListener hears count changes. forward then buckets the entries: voices are uploaded
 * first through forwardVoices, which re-enters forward once every upload has reached its paused
 * callback; combined mode posts all items to the server to get one web page attachment; otherwise
 * attachments, pictures and texts go straight to the forward page. Results and failures reach the
 * caller's ForwardCallback.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.elnoren.core.ContextHelper;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentHelper;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.attachment.model.AttVoice;
import com.elnoren.mobile.attachment.model.AttWebPage;
import com.elnoren.mobile.chat.bean.MessageForwardInfo;
import com.elnoren.mobile.chat.bean.MessageForwardItem;
import com.elnoren.mobile.chat.widget.ChatFileDownloadManager;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.common.ThreadPools;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.to.TData;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.contacts.ContactPersonDao;
import app.content.GsonHolder;
import app.file.FileExtensionUtils;
import app.file.MediaTypes;
import app.http.NetworkClient;
import app.http.UriRequestBody;

import attachment2.UploadCallback;

import resource.cache.CacheFileUtil;

import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

@NBSInstrumented
public class ChatForwardManager {
    /**
     * Upper bound on selected messages: with 20 entries already held, addToForward refuses the
     * next pick and reports this number through onMaxReached.
     */
    public static final int MAX_COUNT = 20;
    /**
     * Eagerly created shared instance; the selection below lives here until clear or removeMessage
     * empties it.
     */
    public static ChatForwardManager INSTANCE = new ChatForwardManager();

    /**
     * Selected entries in pick order; forward walks them in this order, and forwardCombined later
     * sorts the derived items by their own ordering.
     */
    public List<MessageForwardInfo> forwardList = new ArrayList<>();

    /**
     * Runs the combined-forward request and voice downloads off the calling thread.
     */
    public Executor executor = ThreadPools.getExecutor();
    public SelectListener selectListener;

    public static ChatForwardManager getInstance() {
        return INSTANCE;
    }

    public void setSelectListener(SelectListener selectLisenter) {
        this.selectListener = selectLisenter;
    }

    /**
     * Example: with 20 entries it calls onMaxReached(20) and returns false; with 3 it appends a
     * fourth and reports onCountChanged(4). No duplicate check is made, so adding the same message
     * twice yields two entries; containsMessage can test first.
     */
    public boolean addToForward(EMMessage message, Attachment attachment) {
        if (forwardList.size() == MAX_COUNT) {
            if (selectListener != null) {
                selectListener.onMaxReached(MAX_COUNT);
            }
            return false;
        }
        MessageForwardInfo msg = createForwardInfo(message, attachment);
        forwardList.add(msg);
        if (selectListener != null) {
            selectListener.onCountChanged(forwardList.size());
        }
        return true;
    }

    /**
     * Decides whether an attachment is forwarded as-is: null and the attachment types listed first
     * are rejected, type 15 course cards pass only when their type is 4 (a live session that must
     * allow forwarding) or their atype is 14, and notices tagged homework are rejected. Everything
     * else gives true.
     */
    public boolean isForwardable(Attachment attachment) {
        if (attachment == null) {
            return false;
        }
        int attType = attachment.getAttachmentType();
        if (attType == 19
                || attType == 17
                || attType == 21
                || attType == 40) {
            return false;
        } else if (attType == 15) {
            AttChatCourse attChatCourse = attachment.getAtt_chat_course();
            if (attChatCourse == null) {
                return false;
            }
            int atype = attChatCourse.getAtype();
            int ltype = attChatCourse.getType();
            // Continues only when the card's type is 4 or its atype is 14; for example type 3 with
            // atype 14 falls through to the notice check below.
            if (ltype != 4 && atype != 14) {
                return false;
            }
            if (ltype == 4) {
                // 直播仅在允许转发时可转发
                LiveStatus liveStatus = attChatCourse.getLiveStatus(LiveStatus.class);
                // A missing live status or a forward flag other than 1 gives false; this branch
                // returns before the homework check.
                return liveStatus != null && liveStatus.getForward() == 1;
            }
        }
        if (attachment.getAtt_notice() != null && "homework".equals(attachment.getAtt_notice().getTag())) {
            return false;
        }

        return true;
    }


    /**
     * Builds a new list on each call; entries made from plain image, voice or text messages
     * contribute a null attachment.
     */
    public ArrayList<Attachment> getAttachments() {
        ArrayList<Attachment> attachments = new ArrayList<>();
        for (MessageForwardInfo item : forwardList) {
            attachments.add(item.getAttach());
        }
        return attachments;
    }

    /**
     * Returns the live list itself, so changes made through it alter the selection without
     * notifying the listener.
     */
    public List<MessageForwardInfo> getForwardList() {
        return forwardList;
    }

    /**
     * Linear scan by message id; TextUtils.equals treats two nulls as equal.
     */
    public boolean containsMessage(String msgId) {
        for (MessageForwardInfo item : forwardList) {
            if (TextUtils.equals(msgId, item.getMsgId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes only the first match and then notifies the new count; an absent id changes nothing
     * and fires no callback.
     */
    public void removeMessage(String msgId) {
        for (int i = 0; i < forwardList.size(); i++) {
            if (TextUtils.equals(msgId, forwardList.get(i).getMsgId())) {
                forwardList.remove(i);
                if (selectListener != null) {
                    selectListener.onCountChanged(forwardList.size());
                }
                break;
            }
        }
    }

    /**
     * 转发选中的消息：
     * 含有语音时，先上传语音再转发
     * 合并转发：请求接口生成网页链接，再转发该链接
     * 逐条转发：附件、图片和文本直接进入转发页
     */
    public void forward(Context context, boolean combine, EMConversation chatConversation,
                        String title, int sourceType, int requestSourceType, ForwardCallback lisenter) {
        // An empty selection is reported as an error with a null message and nothing opens.
        if (forwardList.isEmpty()) {
            if (lisenter != null) {
                lisenter.onError(null);
            }
            return;
        }
        // Buckets: entries with an attachment go to attachments; the rest split by item type, 3 to
        // voices, 2 to pictures, 1 with non-empty text to texts, and any other item is left out of
        // the per-message lists.
        ArrayList<Attachment> attachments = new ArrayList<>();
        List<MessageForwardItem> forwardItemList = new ArrayList<>();
        List<ForwardPictureInfo> pictureInfoList = new ArrayList<>();
        List<String> textContentList = new ArrayList<>();
        List<MessageForwardInfo> voiceList = new ArrayList<>();
        for (MessageForwardInfo item : forwardList) {
            if (item.getAttach() != null) {
                attachments.add(item.getAttach());
            } else {
                MessageForwardItem forwardItem = item.getMessageForwardItem();
                if (forwardItem != null && forwardItem.getType() == 3) {
                    voiceList.add(item);
                } else if (forwardItem != null && forwardItem.getType() == 2) {
                    File imgFile = forwardItem.getFile();
                    if (imgFile == null) {
                        // An image not found locally falls back to the bundled default picture
                        // saved into the cache, while its remote URL, if any, is still passed
                        // along.
                        imgFile = getDefaultImageFile(context);
                    }
                    ForwardPictureInfo info = new ForwardPictureInfo();
                    info.setLocalPath(imgFile.getPath());
                    info.setImgUrl(forwardItem.getImageUrl());
                    pictureInfoList.add(info);
                } else if (forwardItem != null && forwardItem.getType() == 1
                        && !TextUtils.isEmpty(forwardItem.getText())) {
                    textContentList.add(forwardItem.getText());
                }

            }
            // Every entry's item, attachment-backed ones included, feeds the combined request,
            // which serialises the whole list; a null item is added as is.
            forwardItemList.add(item.getMessageForwardItem());

        }

        // Any voice entry diverts the whole forward: voiceList holds the same objects as
        // forwardList, so forwardVoices converts them in place to attachment-backed entries and
        // then calls forward again, which finds no voice items.
        if (voiceList.size() > 0) {
            forwardVoices(context, combine, chatConversation, title, sourceType,
                    requestSourceType, voiceList, lisenter);
            return;
        }

        // 合并转发
        if (combine) {
            forwardCombined(context, chatConversation, title, sourceType, requestSourceType,
                    forwardItemList, lisenter);
        } else {// 逐条转发
            // Per-message mode opens the forward page synchronously and then hands the caller the
            // attachment list; pictures and texts travel only inside SourceData.
            openForwardPage(context, attachments, pictureInfoList, textContentList, sourceType,
                    requestSourceType);
            if (lisenter != null) {
                lisenter.onAttachments(attachments);
            }
        }

    }

    /**
     * Empties the selection without calling the SelectListener.
     */
    public void clear() {
        forwardList.clear();
    }

    /**
     * Starts one upload per voice entry; voiceAtts tracks uploads not yet reported back. The first
     * entry missing its item or local file aborts with onError(null), after uploads for the
     * earlier entries have already started.
     */
    public void forwardVoices(Context context, boolean combine, EMConversation chatConversation,
                              String title, int sourceType, int requestSourceType, List<MessageForwardInfo> voiceList,
                              ForwardCallback lisenter) {
        // 先上传所有语音
        List<UploadAttachment> voiceAtts = new ArrayList<>();
        for (int i = 0; i < voiceList.size(); i++) {
            MessageForwardInfo voiceItem = voiceList.get(i);
            MessageForwardItem item = voiceItem.getMessageForwardItem();
            if (item == null || item.getFile() == null) {
                if (lisenter != null) {
                    lisenter.onError(null);
                }
                return;
            }
            // The sender name for the title comes from the local contact store by sender uid; an
            // unknown uid or a lookup failure keeps the placeholder name.
            String name = "未命名";
            try {
                ContactPersonInfo p = ContactPersonDao.getInstance(context).getPersonByUid(item.getUid());
                if (p != null) {
                    name = p.getName();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            Attachment attachment = createVoiceAttachment(item.getFile(), item.getVoiceLength(),
                    name + "的语音消息");
            UploadAttachment uploadAtt = new UploadAttachment();
            uploadAtt.setAttachment(attachment);
            uploadAtt.setAttachmentType(26);
            uploadAtt.setFrom(CommonConstants.FROM_CHAT);
            // The message id is the key the callback uses to match an upload back to its entry in
            // voiceList.
            uploadAtt.setId(voiceItem.getMsgId());
            voiceAtts.add(uploadAtt);

            VoiceUploadManager.getInstance(context).uploadWithListener(uploadAtt, new UploadCallback() {
                // Each cancelled upload calls onError(null) on its own; the remaining uploads keep
                // running.
                @Override
                public void onUploadCanceled(UploadAttachment uploadAttachment) {
                    if (lisenter != null) {
                        lisenter.onError(null);
                    }
                }

                @Override
                public void onUploadProgress(UploadAttachment uploadAttachment, int progress, int max) {

                }

                // This callback drives completion: it removes the upload from voiceAtts and turns
                // the matching entry into an attachment-backed text item labelled as a voice
                // message, carrying the uploaded attachment.
                @Override
                public void onUploadPaused(UploadAttachment uploadAttachment) {
                    voiceAtts.remove(uploadAttachment);
                    for (int i = 0; i < voiceList.size(); i++) {
                        MessageForwardInfo info = voiceList.get(i);
                        if (TextUtils.equals(info.getMsgId(), uploadAttachment.getId())) {
                            info.setAttach(uploadAttachment.getAttachment());
                            info.getMessageForwardItem().setType(1);
                            info.getMessageForwardItem().setContent("[语音消息]");
                            List<Attachment> list = new ArrayList<>();
                            list.add(uploadAttachment.getAttachment());
                            info.getMessageForwardItem().setAttachment(list);
                        }
                    }
                    // With three voices, the third report empties voiceAtts and triggers the
                    // second forward pass with the original arguments; earlier reports only update
                    // their entries.
                    if (voiceAtts.isEmpty()) {// 全部上传完成，进行转发
                        forward(context, combine, chatConversation, title, sourceType,
                                requestSourceType, lisenter);
                    }
                }

                // Each failed upload calls onError(null) separately, so the callback can fire once
                // per failure.
                @Override
                public void onUploadFailed(UploadAttachment uploadAttachment) {
                    if (lisenter != null) {
                        lisenter.onError(null);
                    }
                }

                @Override
                public void onUploadStarted(UploadAttachment uploadAttachment) {

                }
            });
        }
    }

    /**
     * Builds a multipart form with one files part per image item, a files_url part listing their
     * remote URLs in the same order, the JSON of all items as trans_info and the title, then posts
     * it on executor to get a web page link.
     */
    public final void forwardCombined(Context context, EMConversation chatConversation, String title,
                                      int sourceTypeId, int requestSourceTypeId,
                                      List<MessageForwardItem> forwardItemList,
                                      ForwardCallback lisenter) {
        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        // Sorts by MessageForwardItem's own ordering in place, so the files parts and the JSON
        // share one order.
        Collections.sort(forwardItemList);
        StringBuilder imgUrlBuilder = new StringBuilder();
        for (MessageForwardItem item : forwardItemList) {
            if (item.getType() == 2) {
                File imgFile = item.getFile();
                if (imgFile == null) {
                    imgFile = getDefaultImageFile(context);
                }
                String fileName = imgFile.getName();
                String extra = FileExtensionUtils.getExtension(imgFile);
                RequestBody body = new UriRequestBody(imgFile, MediaTypes.getMimeType(extra));
                bodyBuilder.addFormDataPart("files", fileName, body);
                // An image with no remote URL gets the marker temp, so the Nth URL still lines up
                // with the Nth file; two images, the first without a URL, give temp;<second url>.
                if (TextUtils.isEmpty(item.getImageUrl())) {
                    imgUrlBuilder.append("temp");
                    imgUrlBuilder.append(";");
                } else {
                    imgUrlBuilder.append(item.getImageUrl());
                    imgUrlBuilder.append(";");
                }
            }
        }
        String transInfo = GsonHolder.gson().toJson(forwardItemList);
        // Drops the trailing separator; files_url is sent only when at least one image exists.
        if (imgUrlBuilder.length() > 0) {
            imgUrlBuilder.deleteCharAt(imgUrlBuilder.length() - 1);
            bodyBuilder.addFormDataPart("files_url", imgUrlBuilder.toString());
        }
        bodyBuilder.addFormDataPart("trans_info", transInfo);
        bodyBuilder.addFormDataPart("title", title);
        // Group conversations map to 1 in the request URL, any other type to 0.
        int type = chatConversation.getType() == EMConversation.EMConversationType.GroupChat ? 1 : 0;
        final String url = ApiUrls.buildMessageTransInfoUrl(chatConversation.conversationId(), type);
        JobFactory.createBatchJob().submit(new BackgroundWork<TData<AttWebPage>>() {
            @Override
            public TData<AttWebPage> doInBackground() {
                // The parts gathered above are assembled into the request body on the worker
                // thread.
                return requestWebPage(context, url, bodyBuilder.build());
            }
        }, executor).enqueue(new TaskCallback<TData<AttWebPage>>() {
            @Override
            public void onComplete(TData<AttWebPage> tData) {
                // Any result other than 1 is an error carrying the server's message;
                // requestWebPage downgrades a success reply without data or url to 0.
                if (tData.getResult() != 1) {
                    if (lisenter != null) {
                        lisenter.onError(tData.getErrorMsg());
                    }
                } else {
                    AttWebPage data = tData.getData();
                    // On success the page becomes a single attachment titled with the title
                    // argument and opens the same forward page as per-message mode.
                    Attachment attach = attachWebPage(data, title);
                    ArrayList<Attachment> attachments = new ArrayList<>();
                    attachments.add(attach);
                    // 成功返回内容，使用已有页面进行转发
                    openForwardPage(context, attachments, null, null, sourceTypeId,
                            requestSourceTypeId);
                    if (lisenter != null) {
                        lisenter.onAttachments(attachments);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                if (lisenter != null) {
                    lisenter.onError("");
                }
            }
        });
    }

    /**
     * Runs synchronously on the calling thread: it parses the reply as a string map, copies its
     * result code, and only for code 1 with a non-empty url builds an AttWebPage of type 2 with
     * the returned logo. Network or parse exceptions are printed, and the returned TData keeps
     * whatever was set before the failure, with no data.
     */
    public TData<AttWebPage> requestWebPage(Context context, String url, RequestBody body) {
        TData<AttWebPage> data = new TData<>();
        try {
            String resultStr = NetworkClient.newHttpRequest(url).post(body).execute().string();
            TData<Map<String, String>> result = GsonHolder.gson().fromJson(resultStr,
                    new TypeToken<TData<Map<String, String>>>() {
                    }.getType());
            data.setResult(result.getResult());
            if (data.getResult() == 1) {
                Map<String, String> info = result.getData();
                if (info == null) {
                    data.setResult(0);
                } else {
                    String resultUrl = info.get("url");
                    if (TextUtils.isEmpty(resultUrl)) {
                        data.setResult(0);
                    } else {
                        AttWebPage attWebPage = new AttWebPage();
                        attWebPage.setUrl(resultUrl);
                        attWebPage.setLogo(info.get("logo"));
                        attWebPage.setType(2);
                        data.setData(attWebPage);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Empty picture or text lists are left unset on SourceData rather than stored empty, and null
     * is treated the same as empty.
     */
    public final void openForwardPage(Context context, ArrayList<Attachment> attachments,
                                      List<ForwardPictureInfo> imgInfoList, List<String> textContent,
                                      int sourceType, int requestType) {
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(sourceType);
        if (imgInfoList != null && !imgInfoList.isEmpty()) {
            sourceData.setPictureInfoList(imgInfoList);
        }
        if (textContent != null && !textContent.isEmpty()) {
            sourceData.setTextContent(textContent);
        }
        ForwardAttachmentFactory.startForwardWithCode(context, 0, sourceData, attachments, requestType);
    }

    /**
     * Item for an attachment-backed message: type 1 with content like [type name] from the
     * attachment, plus the message's id, send time and sender; createForwardInfo then attaches the
     * attachment list.
     */
    public final MessageForwardItem createTextItem(EMMessage emMessage, Attachment attachment) {
        MessageForwardItem item = new MessageForwardItem();
        item.setMsgId(emMessage.getMsgId());
        item.setSend_time(emMessage.getMsgTime());
        item.setUid(emMessage.getFrom());
        item.setType(1);
        item.setContent("[" + AttachmentHelper.getTypeName(attachment) + "]");
        return item;
    }

    /**
     * Returns the cached copy of the bundled default chat image, writing it as PNG on first use;
     * if writing fails the File is still returned, though it may be missing or incomplete.
     */
    public final File getDefaultImageFile(Context context) {
        String imageFile = CacheFileUtil.getFilePath("default_chat_image");
        File file = new File(imageFile);
        if (file.isFile()) {
            return file;
        }
        Bitmap bitmapImg = NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(), R.drawable.ic_default_chat_image);
        try {
            file.createNewFile();
            try (FileOutputStream fos = new FileOutputStream(file)) {
                bitmapImg.compress(Bitmap.CompressFormat.PNG, 80, fos);
                fos.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Only a voice message whose local path points to an existing file gives a File; otherwise
     * null, which createForwardItem treats as not yet downloaded.
     */
    public final File getVoiceFile(EMMessage emMessage) {
        if (emMessage.getType() != EMMessage.Type.VOICE) {
            return null;
        }
        EMVoiceMessageBody voiceMessage = (EMVoiceMessageBody) emMessage.getBody();
        if (!TextUtils.isEmpty(voiceMessage.getLocalUrl())) {
            File localFile = new File(voiceMessage.getLocalUrl());
            if (localFile.isFile()) {
                return localFile;
            }
        }
        return null;
    }

    /**
     * Tries in order the local original, the cache path derived from the remote URL, then the
     * local thumbnail; the first existing regular file wins, else null.
     */
    public final File getImageFile(EMMessage emMessage) {
        if (emMessage.getType() != EMMessage.Type.IMAGE) {
            return null;
        }
        EMImageMessageBody imageMessage = (EMImageMessageBody) emMessage.getBody();
        if (!TextUtils.isEmpty(imageMessage.getLocalUrl())) {
            File localFile = new File(imageMessage.getLocalUrl());
            if (localFile.isFile()) {
                return localFile;
            }
        }
        String remoteUrl = imageMessage.getRemoteUrl();
        if (!TextUtils.isEmpty(remoteUrl)) {
            String fullUrl = CacheFileUtil.getImagePath(remoteUrl);
            File file = new File(fullUrl);
            if (file.isFile()) {
                return file;
            }
        }
        if (!TextUtils.isEmpty(imageMessage.thumbnailLocalPath())) {
            File localFile = new File(imageMessage.thumbnailLocalPath());
            if (localFile.isFile()) {
                return localFile;
            }
        }
        return null;
    }

    /**
     * Returns null when the original is stored locally and the remote URL otherwise, so such
     * images are sent as files without a URL and forwardCombined marks them temp.
     */
    public final String getImageUrl(EMMessage emMessage) {
        if (emMessage.getType() != EMMessage.Type.IMAGE) {
            return null;
        }
        EMImageMessageBody bodyData = (EMImageMessageBody) emMessage.getBody();
        if (!TextUtils.isEmpty(bodyData.getLocalUrl())) {
            File file = new File(bodyData.getLocalUrl());
            if (file.isFile() && file.exists()) {
                return null;
            }
        }
        return bodyData.getRemoteUrl();
    }


    /**
     * Wraps the page as an attachment of type 25 and sets its title from subject; webPage is
     * dereferenced, so it cannot be null.
     */
    public final Attachment attachWebPage(AttWebPage webPage, String subject) {
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(25);
        attachment.setAtt_web(webPage);
        webPage.setTitle(subject);
        return attachment;
    }

    /**
     * Describes a message whose attachment is not forwarded as-is: images become type 2 with a
     * file and URL, voices type 3 with a file and duration, and everything else type 1 text.
     */
    public final MessageForwardItem createForwardItem(EMMessage message, Attachment attachment) {
        MessageForwardItem item = new MessageForwardItem();
        item.setMsgId(message.getMsgId());
        item.setSend_time(message.getMsgTime());
        item.setUid(message.getFrom());
        if (message.getType() == EMMessage.Type.IMAGE) {
            item.setType(2);
            item.setFile(getImageFile(message));
            item.setImageUrl(getImageUrl(message));
        } else if (message.getType() == EMMessage.Type.VOICE) {
            item.setType(3);
            File voiceFile = getVoiceFile(message);
            item.setFile(voiceFile);
            item.setVoiceLength(((EMVoiceMessageBody) message.getBody()).getLength());
            // A voice not yet on disk starts a background download while the item records a null
            // file; forwardVoices treats an entry without a file as an error.
            if (voiceFile == null) {// 如果未下载，触发下载
                JobFactory.createBatchJob().submit(new BackgroundWork<Void>() {
                    @Override
                    public Void doInBackground() {
                        ChatFileDownloadManager.downloadVoice(message);
                        return null;
                    }
                }, executor).execute();
            }
        } else {
            item.setType(1);
            item.setContent(getMessageText(message, attachment));

            // 是一条文本消息，添加text内容
            if (message.getType() == EMMessage.Type.TXT && !message.getBooleanAttribute("attChatCall", false)) {
                item.setText(item.getContent());
            }
        }
        return item;
    }

    /**
     * Picks the label by priority: the attachment type name in brackets, the voice label, the
     * bracketed voice call label, then the text body; any other message gives an empty string.
     */
    public final String getMessageText(EMMessage message, Attachment attachment) {
        String tip = "";
        if (attachment != null) {
            tip = "[" + AttachmentHelper.getTypeName(attachment) + "]";
        } else if (message.getType() == EMMessage.Type.VOICE) {
            tip = ContextHelper.getString2(R.string.pcenter_replyme_voice);
        } else if (message.getBooleanAttribute("attChatCall", false)) {
            tip = "[" + ContextHelper.getString2(R.string.attach_voice_call) + "]";
        } else if (message.getType() == EMMessage.Type.TXT) {
            tip = ((EMTextMessageBody) message.getBody()).getMessage();
        }
        return tip;
    }

    /**
     * A forwardable attachment yields an attachment-backed entry whose item is a text placeholder
     * carrying it; otherwise the message itself is described and the entry's attachment stays
     * null, which is how forward tells the two apart.
     */
    public final MessageForwardInfo createForwardInfo(EMMessage msg, Attachment att) {
        MessageForwardInfo item = new MessageForwardInfo();
        item.setMsgId(msg.getMsgId());
        if (isForwardable(att)) {
            item.setAttach(att);
            MessageForwardItem info = createTextItem(msg, att);
            List<Attachment> attachments = new ArrayList<>();
            attachments.add(att);
            info.setAttachment(attachments);
            item.setMessageForwardItem(info);
        } else {
            MessageForwardItem info = createForwardItem(msg, att);
            item.setMessageForwardItem(info);
        }
        return item;
    }

    /**
     * Returns null when the file is missing; otherwise a type 26 attachment with size, modified
     * time, duration, title and local path, and an empty URL and object ids.
     */
    public Attachment createVoiceAttachment(File voiceFile, long length, String fileTitle) {

        if (voiceFile == null || !voiceFile.exists()) {
            return null;
        }
        AttVoice att_voice = new AttVoice();
        att_voice.setCreateTime(voiceFile.lastModified());
        att_voice.setFileLength(voiceFile.length());
        att_voice.setVoiceLength(length);
        att_voice.setUrl("");
        att_voice.setObjectId("");
        att_voice.setObjectId2("");
        att_voice.setTitleEdited(1);
        att_voice.setFileTitle(fileTitle);
        att_voice.setLocal_Path(voiceFile.getAbsolutePath());
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(26);
        attachment.setAtt_voice(att_voice);
        return attachment;
    }


    /**
     * onError gets null, an empty string or a server message depending on the failure path;
     * onAttachments receives what was handed to the forward page.
     */
    public interface ForwardCallback {
        void onError(String msg);

        void onAttachments(List<Attachment> messages);
    }

    /**
     * onCountChanged follows each successful add and each remove; clear does not call it.
     */
    public interface SelectListener {
        void onMaxReached(int maxCount);

        void onCountChanged(int pickCount);
    }
}
