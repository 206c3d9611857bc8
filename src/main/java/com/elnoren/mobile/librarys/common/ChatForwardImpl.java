/*
 * Implements the AttachmentFactory callbacks that create, open, play and forward chat attachments.
 * Every from* method delegates to ForwardAttachmentFactory, and copyAttachment delegates to
 * DalneTiaFileUtils. The open, preview and play methods send audio to the voice player or cast
 * controller and send other types to AttachmentOpener. Forwarding to one contact can take two
 * steps: openContactCard either confirms in a dialog or stores its arguments in the public fields
 * and starts ShareToChatActivity; handleActivityResult then reads those fields to call
 * openCreateChat. openCreateChat puts the contacts and the built ChatMessageBody items into a
 * Bundle for CreateChatOrAddMemberActivity.
 */
package com.elnoren.mobile.librarys.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.callbacks.AttachmentFactory;
import app.dalnetia.DalneTiaUrls;
import app.dalnetia.TokenManager;
import app.mirror.MirrorUtil;
import app.util4.CommonUtils2;
import attachment2.AttachmentAudioPlayerHelper;
import attachment2.AttachmentOpener;
import attachment2.AttachmentUtils;
import attachment2.PlaylistHelper;

import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.attachment.model.AttVoice;
import com.elnoren.mobile.attachment.model.UserForwordInfo;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.ChatMessageBody;
import com.elnoren.mobile.chat.manager.ForwardMessageManager;
import com.elnoren.mobile.chat.ui.CreateChatOrAddMemberActivity;
import com.elnoren.mobile.dalnetia.DalneTiaFileUtils;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.editor.bean.PlayVoiceAttachment;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.forward.ShareToChatActivity;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.group.ui.ForwardHistoryHelper;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.player.attachment.VideoUrlResolver;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.study.screencast.controllerpanel.MediaCastController;
import com.elnoren.study.screencast.controllerpanel.MediaData;
import com.gartetor.common.AlbumItem;
import com.gartetor.task.TaskCallback;

import java.util.ArrayList;
import java.util.List;

public class ChatForwardImpl implements AttachmentFactory {
    /**
     * Request code for ShareToChatActivity; handleActivityResult reacts only to this value, 0xFF01
     * (65281).
     */
    public static final int SHARE_REQUEST_CODE = 0xFF01;
    /**
     * The next five fields hold the arguments of the latest openContactCard call that went through
     * ShareToChatActivity, so handleActivityResult can rebuild the openCreateChat call. They are
     * assigned only in that branch and keep their default null or 0 until then; a later call on
     * the same instance overwrites them.
     */
    public Activity activity;
    public Fragment fragment;
    public Bundle args;
    public ContactPersonInfo contact;
    public int requestCode;

    /**
     * Reacts only to SHARE_REQUEST_CODE with RESULT_OK and non-null data. It takes the texts under
     * "content" and the album items under "selectedBmp", wraps the stored contact in a one-element
     * list and passes them to openCreateChat with the stored activity, fragment, args and request
     * code. It returns false on every path, including after handling.
     */
    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SHARE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<String> texts = data.getStringArrayListExtra("content");
                ArrayList<AlbumItem> list = data.getParcelableArrayListExtra("selectedBmp");
                ArrayList<ContactPersonInfo> contactList = new ArrayList<>();
                contactList.add(contact);
                openCreateChat(activity, fragment, args, contactList, texts, null, list, this.requestCode);
            }
        }
        return false;
    }

    @Override
    public Attachment fromTopic(Topic topic) {
        return ForwardAttachmentFactory.createTopicAttachment(topic);
    }

    /**
     * Opens an attachment and returns LiveData only for video. If the context is an Activity whose
     * intent carries a non-empty "classId", a type-15 attachment's course info first receives that
     * class id. Video opened from a FragmentActivity is resolved asynchronously. Audio becomes a
     * one-item voice playlist, and all other types go to AttachmentOpener; both of those paths
     * return null.
     */
    @Override
    public LiveData<Attachment> observeAttachment(Context context, Attachment attachment) {
        if (context instanceof Activity) {
            Intent intent = ((Activity) context).getIntent();
            if (intent != null) {
                String classId = intent.getStringExtra("classId");
                if (!TextUtils.isEmpty(classId)) {
                    // Only type 15 has its course info stamped; other types pass through
                    // unchanged.
                    if (attachment.getAttachmentType() == 15) {
                        AttChatCourse courseInfo = attachment.getAtt_chat_course();
                        if (courseInfo != null && courseInfo.getCourseInfo() != null) {
                            courseInfo.getCourseInfo().setClassid(classId);
                        }
                    }
                }
            }
        }
        if (attachment.getAtt_video() != null) {
            if (context instanceof FragmentActivity) {
                MutableLiveData<Attachment> liveData = new MutableLiveData<>();
                VideoUrlResolver resolver = new VideoUrlResolver((Activity) context);
                resolver.setUrlListener(new VideoUrlResolver.VideoUrlListener() {
                    @Override
                    public void onUrlReady(String url,
                                           String playPriority,
                                           String hdM3u8Url,
                                           String sdM3u8Url) {
                        // The resolved URL overwrites the video URL on the caller's own
                        // attachment, so the posted value is the same instance after the change;
                        // the HD and SD stream URLs are ignored. postValue lets this callback
                        // arrive on a background thread.
                        attachment.getAtt_video().setUrl(url);
                        liveData.postValue(attachment);
                    }

                    // On error nothing is posted, so observers of this LiveData receive no value
                    // from this call.
                    @Override
                    public void onError() {
                    }
                });
                resolver.playAttachment((FragmentActivity) context, attachment);
                // Returning here skips the audio and opener branches. A video attachment with a
                // context that is not a FragmentActivity falls through to them instead.
                return liveData;
            }
        }
        if (DalneTiaFileUtils.isAudioAttachment(attachment)) {
            Attachment voice = DalneTiaFileUtils.toVoiceAttachment(attachment);
            if (voice != null) {
                PlayVoiceAttachment vo = new PlayVoiceAttachment();
                vo.setAttachment(voice);
                List<PlayVoiceAttachment> voices = new ArrayList<>();
                voices.add(vo);
                // Index 0 with null record positions makes playVoiceList start this single item at
                // position 0.
                playVoiceList(context, voices, 0, null);
                return null;
            }
        }
        AttachmentOpener.openAttachment(context, attachment);
        return null;
    }

    /**
     * Forwards the attachments from the activity's "attachmentList" extra to the chosen
     * conversation. Once the task reports back, the activity finishes with RESULT_OK whatever the
     * outcome. If the extra is missing or empty, nothing happens and the activity stays open.
     */
    @Override
    public void openConversation(final Activity activity,
                                 final ConversationInfo conversation) {
        if (activity == null) {
            return;
        }
        List<Attachment> attachmentList =
                activity.getIntent().getParcelableArrayListExtra("attachmentList");
        if (attachmentList != null && !attachmentList.isEmpty()) {
            ForwardMessageManager forwardManager = new ForwardMessageManager(activity);
            forwardManager.setConversation(conversation);
            forwardManager.forwardAttachments(attachmentList,
                    new TaskCallback() {
                        @Override
                        public void onPostExecute(Object arg0) {
                            // Result 1 records the conversation in forward history and shows
                            // forward_successful; result 2 shows forward_failed; result 6 shows a
                            // fixed message. Any other value shows nothing but still finishes the
                            // activity.
                            if (arg0.equals(1)) {
                                new ForwardHistoryHelper().addConversation(activity, conversation);
                                CxToast.makeText(activity, R.string.forward_successful).show();
                            } else if (arg0.equals(2)) {
                                CxToast.makeText(activity,
                                        activity.getString(R.string.forward_failed))
                                        .show();
                            } else if (arg0.equals(6)) {
                                CxToast.makeText(activity, "该班级已禁言").show();
                            }
                            activity.setResult(Activity.RESULT_OK);
                            activity.finish();
                        }
                    });
        }
    }

    @Override
    public Attachment fromTopicFolder(TopicFolder topic, Group group) {
        return ForwardAttachmentFactory.createTopicFolderAttachment(topic, group);
    }

    @Override
    public Attachment fromConversation(ConversationInfo conversationInfo) {
        return ForwardAttachmentFactory.createConversationAttachment(conversationInfo);
    }

    @Override
    public String getAttachmentUrl(Attachment attachment) {
        return ForwardAttachmentFactory.getAttachmentShareUrl(attachment);
    }

    /**
     * Plays the list through the shared AttachmentAudioPlayerHelper and avoids a restart when it
     * can. If this playlist is already loaded and the chosen item is the current one, a playing
     * player only notifies its listeners and a paused one resumes. Every other case starts the
     * list at currentIndex. An empty list returns early; otherwise currentIndex must be a valid
     * index for data.get.
     */
    @Override
    public void openAttachmentList(Activity activity, List<Attachment> data, int currentIndex) {
        if (data.isEmpty()) {
            return;
        }
        Attachment attachment = data.get(currentIndex);
        if (AttachmentAudioPlayerHelper.getInstance(activity).isSamePlaylist(data)) {
            if (AttachmentAudioPlayerHelper.getInstance(activity).isCurrentlyPlaying(attachment)) {
                if (AttachmentAudioPlayerHelper.getInstance(activity).getPlayer().requirePlayer().isPlaying()) {
                    AttachmentAudioPlayerHelper.getInstance(activity).getPlayer().requirePlayer().notifyChangeListeners();
                } else {
                    AttachmentAudioPlayerHelper.getInstance(activity).getPlayer().requirePlayer().play();
                }
            } else {
                AttachmentAudioPlayerHelper.getInstance(activity).playList(activity, data, currentIndex);
            }
        } else {
            AttachmentAudioPlayerHelper.getInstance(activity).playList(activity, data, currentIndex);
        }
    }

    /**
     * Converts each item's attachment in place with toVoiceAttachment, keeping the original when
     * the conversion returns null. It then plays through either the cast controller or
     * PlaylistHelper, on the activity reported as current. Null or empty data returns without
     * playing.
     */
    @Override
    public void playVoiceList(Context context,
                              List<PlayVoiceAttachment> data,
                              int currentIndex,
                              int[][] recordPositions) {
        if (data == null || data.isEmpty()) {
            return;
        }
        for (PlayVoiceAttachment vo : data) {
            Attachment voice = DalneTiaFileUtils.toVoiceAttachment(vo.getAttachment());
            if (voice != null) {
                vo.setAttachment(voice);
            }
        }

        // 投屏模式，使用投屏控制器播放
        if (ClassCastScreenManager.getInstance().getStatus() == 1) {
            List<MediaData> mediaDataList = toMediaData(data);
            // toMediaData keeps only items with a voice part, so currentIndex is remapped by
            // counting voice items before it. For example, items [voice, video, voice] with
            // currentIndex 2 give castIndex 1.
            int castIndex = 0;
            for (int i = 0; i < currentIndex && i < data.size(); i++) {
                if (data.get(i).getAttachment().getAtt_voice() != null) {
                    castIndex++;
                }
            }
            MediaCastController.getInstance().play(AppLifecycleManager.getInstance().getCurrentActivity(), mediaDataList, castIndex);
        } else {
            int recordPosition = 0;
            if (recordPositions != null) {
                // Only the second value of the first row is used, as the start position for
                // PlaylistHelper, so a non-null array needs at least one row with two entries.
                recordPosition = recordPositions[0][1];
            }
            PlaylistHelper.postPlayFromList(AppLifecycleManager.getInstance().getCurrentActivity(), data, currentIndex, recordPosition);
        }
    }

    /**
     * Builds cast entries, in list order, only for items with a voice part. The default URL is the
     * audio status URL for the voice's object id. A voice with isMirror 1 instead gets a
     * media-info URL built from its mirror base URL, the account puid and a fetched token.
     */
    public final List<MediaData> toMediaData(List<PlayVoiceAttachment> data) {
        List<MediaData> list = new ArrayList<>();
        for (PlayVoiceAttachment playVoiceAttachment : data) {
            AttVoice voice = playVoiceAttachment.getAttachment().getAtt_voice();
            if (voice != null) {
                String url = ApiUrls.getAudioStatusUrl(voice.getObjectId2());
                // The TokenManager singleton's mirror flag and fid are overwritten for each voice
                // before any token is fetched below, so after the loop they hold the last voice's
                // values.
                TokenManager.getInstance().setMirror(voice.getIsMirror());
                TokenManager.getInstance().setFid(voice.getFid());
                if (voice.getIsMirror() == 1) {
                    String yunPanBaseUrl = MirrorUtil.resolveYunPanBaseUrl(voice.getFid()
                            , voice.getIsMirror(), voice.getMirrorConfig());
                    url = DalneTiaUrls.getMediaInfoWithTokenUrl(yunPanBaseUrl, AccountManager.getInstance().getAccount().getPuid(), "", voice.getObjectId2(), TokenManager.getInstance().fetchToken());
                }
                MediaData mediaData = new MediaData(null, url, voice.getFileTitle());
                mediaData.setObjectId(voice.getObjectId2());
                // Multiplying by the long literal 1000L gives a long product, for example 90
                // becomes 90000, which avoids int overflow for large lengths.
                mediaData.setDuration(voice.getVoiceLength() * 1000L);
                list.add(mediaData);
            }
        }
        return list;
    }

    /**
     * Applies the same class-id stamping and audio handling as observeAttachment but has no video
     * branch: video and every other non-audio type go straight to AttachmentOpener, and nothing is
     * returned.
     */
    @Override
    public void previewAttachment(Context context,Attachment attachment) {
        if (context instanceof Activity) {
            Intent intent = ((Activity) context).getIntent();
            if (intent != null) {
                String classId = intent.getStringExtra("classId");
                if (!TextUtils.isEmpty(classId)) {
                    if (attachment.getAttachmentType() == 15) {
                        AttChatCourse courseInfo = attachment.getAtt_chat_course();
                        if (courseInfo != null && courseInfo.getCourseInfo() != null) {
                            courseInfo.getCourseInfo().setClassid(classId);
                        }
                    }
                }
            }
        }
        if (DalneTiaFileUtils.isAudioAttachment(attachment)) {
            Attachment voice = DalneTiaFileUtils.toVoiceAttachment(attachment);
            if (voice != null) {
                PlayVoiceAttachment vo = new PlayVoiceAttachment();
                vo.setAttachment(voice);
                List<PlayVoiceAttachment> voices = new ArrayList<>();
                voices.add(vo);
                playVoiceList(context, voices, 0, null);
                return;
            }
        }

        AttachmentOpener.openAttachment(context, attachment);
    }

    @Override
    public Attachment fromDalneTiaFile(DalneTiaFile1 cloudFile) {
        return ForwardAttachmentFactory.createDalneTiaAttachment(cloudFile);
    }

    @Override
    public Attachment fromNote(Context context, Note note, Account account) {
        return ForwardAttachmentFactory.createNoteAttachment(context, note, account);
    }

    /**
     * Starts a single forward of the profile: it is converted to UserForwordInfo and wrapped in
     * SourceData with source type 20.
     */
    @Override
    public void openUserProfile(Context context, UserProfile userProfile) {
        UserForwordInfo forwordInfo = AttachmentUtils.toUserForwordInfo(userProfile);
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(20);
        sourceData.setUserForwordInfo(forwordInfo);
        ForwardAttachmentFactory.startForwardSingle(context,sourceData);
    }

    @Override
    public Attachment fromGroup(Group group) {
        return ForwardAttachmentFactory.createGroupAttachment(group);
    }

    /**
     * Forwards the content in args to one contact. The UI host is the fragment's activity when a
     * fragment is given; a missing host, args or contact returns silently. The "attachmentList",
     * "pictureList" and "textContent" lists from args choose the path: either a confirm dialog, or
     * ShareToChatActivity, whose result arrives in handleActivityResult.
     */
    @Override
    public void openContactCard(Activity activity,
                                Fragment fragment,
                                ContactPersonInfo contact,
                                Bundle args,
                                int requestCode) {
        Activity uiActivity = fragment != null ? fragment.getActivity() : activity;
        if (uiActivity == null) {
            return;
        }
        if (args == null || contact == null) {
            return;
        }
        String name = contact.getName();
        ArrayList<Attachment> list = args.getParcelableArrayList("attachmentList");
        ArrayList<ForwardPictureInfo> pictureList = args.getParcelableArrayList("pictureList");
        ArrayList<String> textContent = args.getStringArrayList("textContent");

        // The dialog path is taken only when anyCollectionEmpty holds for all three lists;
        // otherwise the content goes through ShareToChatActivity first.
        if (CommonUtils2.anyCollectionEmpty(list) &&
                CommonUtils2.anyCollectionEmpty(pictureList) &&
                CommonUtils2.anyCollectionEmpty(textContent)) {
            final Activity thisActivity = uiActivity;
            final CustomerDialog confirmDialog = new CustomerDialog(thisActivity);
            confirmDialog.addMessage("确定转发给：\n\n" + name);
            confirmDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    confirmDialog.dismiss();
                }
            });
            confirmDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    confirmDialog.dismiss();
                    ArrayList<ContactPersonInfo> contactList = new ArrayList<>();
                    contactList.add(contact);
                    // Only the picture list from args is passed here; text and album items are
                    // null.
                    openCreateChat(thisActivity, fragment, args, contactList, null, pictureList, null, requestCode);
                }
            });
            confirmDialog.show();
        } else {
            // Stored so handleActivityResult can finish this forward when ShareToChatActivity
            // returns.
            this.activity = uiActivity;
            this.fragment = fragment;
            this.args = args;
            this.contact = contact;
            this.requestCode = requestCode;

            Intent intent = new Intent(uiActivity, ShareToChatActivity.class);
            // The title is the comment_send_to string followed directly by the contact name.
            intent.putExtra("title", uiActivity.getString(R.string.comment_send_to) + name);
            // Each list is added only when non-empty, and the attachments travel under
            // "attachment" rather than the "attachmentList" key they were read from.
            if (list != null && list.size() > 0) {
                intent.putParcelableArrayListExtra("attachment", list);
            }
            if (pictureList != null && pictureList.size() > 0) {
                intent.putParcelableArrayListExtra("pictureList", pictureList);
            }
            if (textContent != null && textContent.size() > 0) {
                intent.putStringArrayListExtra("textContent", textContent);
            }
            // Starting from the fragment delivers the result to the fragment's onActivityResult;
            // otherwise the activity receives it.
            if (fragment != null) {
                fragment.startActivityForResult(intent, SHARE_REQUEST_CODE);
            } else {
                uiActivity.startActivityForResult(intent, SHARE_REQUEST_CODE);
            }
        }
    }

    @Override
    public Attachment fromNoteInfo(Context context, NoteInfo noteInfo) {
        return ForwardAttachmentFactory.createNoteInfoAttachment(context, noteInfo);
    }

    @Override
    public Attachment fromNoteBook(NoteBook noteBook) {
        return ForwardAttachmentFactory.createNoteBookAttachment(noteBook);
    }

    /**
     * Returns the result of toVoiceAttachment unchanged; elsewhere in this class that result is
     * checked for null before use.
     */
    @Override
    public Attachment copyAttachment(Attachment attachment) {
        return DalneTiaFileUtils.toVoiceAttachment(attachment);
    }

    @Override
    public Attachment fromResource(Resource resource, Account account) {
        return ForwardAttachmentFactory.createResourceAttachment(resource, account);
    }

    /**
     * Opens CreateChatOrAddMemberActivity for the given contacts and turns text, album images and
     * local pictures into ChatMessageBody items, in that order. contactList must be non-null; if
     * it is empty, a toast appears and nothing starts. A null args gets a fresh Bundle; otherwise
     * the caller's Bundle is changed in place.
     */
    public final void openCreateChat(final Activity activity,
                                final Fragment fragment,
                                Bundle args,
                                final ArrayList<ContactPersonInfo> contactList,
                                List<String> textContent,
                                List<ForwardPictureInfo> pictureList,
                                List<AlbumItem> listPic,
                                int requestCode) {
        if (contactList.isEmpty()) {
            CxToast.makeText(activity, "请选择联系人").show();
            return;
        }
        Intent intent = new Intent(activity, CreateChatOrAddMemberActivity.class);
        if (args == null) {
            args = new Bundle();
        }
        SelPersonInfo selPersonInfo = new SelPersonInfo();
        selPersonInfo.list_person.addAll(contactList);
        // The contacts are always sent under "selPersonInfo", even when no messages are built.
        args.putParcelable("selPersonInfo", selPersonInfo);

        ArrayList<ChatMessageBody> chatMessageBodyList = new ArrayList<>();
        if (!CommonUtils2.anyCollectionEmpty(textContent)) {
            for (String text : textContent) {
                chatMessageBodyList.add(ForwardAttachmentFactory.buildTextMessage(text));
            }
        }
        if (listPic != null && !listPic.isEmpty()) {
            for (AlbumItem imageItem : listPic) {
                ChatMessageBody msgBody = ForwardAttachmentFactory.buildImageMessage(imageItem);
                // Images the factory cannot convert come back null and are skipped, so the message
                // list can be shorter than the inputs.
                if (msgBody != null) {
                    chatMessageBodyList.add(msgBody);
                }
            }
        }
        if (pictureList != null && pictureList.size() > 0) {
            for (ForwardPictureInfo picture : pictureList) {
                ChatMessageBody msgBody = ForwardAttachmentFactory.buildImageMessageFromPath(picture.getLocalPath());
                if (msgBody != null) {
                    chatMessageBodyList.add(msgBody);
                }
            }
        }
        // When no messages were built, the key is left absent rather than holding an empty list.
        if (!chatMessageBodyList.isEmpty()) {
            args.putParcelableArrayList("chatMessageBodyList", chatMessageBodyList);
        }
        intent.putExtras(args);

        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
