/*
 * Keeps a process-wide registry of conference participants: a live list of per-user status
 * records, a backup list of earlier records, a contact list, and static role tables shared by
 * every instance. Engine, RTM channel and audio-volume callbacks create or update records keyed by
 * numeric uid, reusing a backup record when a returning user matches one. Roles are derived on
 * demand by getRoleByPuid from the static memberRoles and spectatorPuids lists, so those lists
 * must be filled before records are built or refreshed. Changes reach observers through LiveData
 * postValue, either directly or debounced through the main-looper handler's MSG_REFRESH message.
 * Screen-share streams use uid = puid + uidOffset, and several helpers convert between the two
 * forms.
 */
package com.elnoren.mobile.conferencesw;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.elnoren.android.log.LogFacade;
import com.elnoren.core.ContextHelper;
import com.elnoren.mobile.conferencehx.LessonMember;
import com.elnoren.mobile.conferencesw.bean.MeetRole;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.util.NumberUtils;
import com.zalveto.conferenceengine.entity.ConfUserEntity;

import app.contacts.ContactPersonDao;
import app.event.ResetEvent;
import app.meeting.MeetParticipant;

import io.agora.rtc2.IRtcEngineEventHandler;
import io.agora.rtm.RtmChannelMember;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

/**
 * 管理直播课程中用户
 */

public class ConferenceUserManager {
    public static final String TAG = "ConferenceUserManager";
    /**
     * Message code that UserStatusHandler turns into notifyUserStatusChanged; refreshDelayed
     * removes pending copies first so only the latest delay counts.
     */
    public static final int MSG_REFRESH = 9;


    //rkCloud参会角色信息
    public static List<MeetParticipant> memberRoles = Collections.synchronizedList(new ArrayList<>());
    //旁听者的puid
    public static List<String> spectatorPuids = Collections.synchronizedList(new ArrayList<>());


    /**
     * Lazily created by getInstance and nulled by clearAll, so the next getInstance call after
     * clearAll builds a fresh manager with empty lists and a new handler.
     */
    public static ConferenceUserManager instance;
    //屏幕共享流的uid = puid + uidOffset
    public static int uidOffset = 1000000000;
    /**
     * Live records in insertion order. Compound operations run inside methods synchronized on this
     * manager, while iteration outside them must lock the list itself, as getDisplayedCount does.
     */
    public List<UserStatusData> userStatusList = Collections.synchronizedList(new ArrayList<>());
    /**
     * Matching uses ContactPersonInfo.equals, because removeContactFromRtm and containsContactPuid
     * search with a new object that carries only the puid.
     */
    public List<ContactPersonInfo> contactList = Collections.synchronizedList(new ArrayList<>());
    public List<UserSubscribeStatus> subscribeStatusList = Collections.synchronizedList(new ArrayList<>());
    /**
     * Plain ArrayList touched only from synchronized methods; holds records moved aside by
     * moveToBackup or moveAllToBackup so a user who reappears gets the same record back through
     * findBackupByUid.
     */
    public List<UserStatusData> backupStatusList = new ArrayList<>();
    /**
     * Parsed from the account puid; stays 0 until the account has a puid, and getInstance retries
     * filling it on every call while it is 0.
     */
    public int localUid;
    /**
     * Screen-share uid of the local user, e.g. puid 42 gives 1000000042.
     */
    public int offsetLocalUid;
    /**
     * Record of the screen-share stream currently shown; its mUid is an offset uid, which
     * isCurrentScreenShare, isRemoteScreenShare and clearScreenShareIfUid compare against.
     */
    public UserStatusData screenShareData;
    /**
     * Cleared together with showChanged, and a ResetEvent posted, when removeByUid removes the
     * user it points to.
     */
    public UserStatusData exchangeData;
    public boolean showChanged;
    /**
     * Static: the loudest volume reported for the local uid since the last clearAll.
     */
    public static int maxVolume = 0;
    /**
     * Always posted with the same list object, so observers read the list's current contents
     * rather than a snapshot.
     */
    public MutableLiveData<List<UserStatusData>> userStatusLiveData = new MutableLiveData<>();
    public MutableLiveData<List<ContactPersonInfo>> contactLiveData = new MutableLiveData<>();
    /**
     * Bound to the main looper in the constructor, so MSG_REFRESH is handled on the main thread.
     */
    public Handler handler;



    /**
     * Besides lazy creation, fills localUid and offsetLocalUid when the instance was built before
     * the account had a puid; Integer.parseInt throws NumberFormatException if the puid is not a
     * decimal number.
     */
    public static synchronized ConferenceUserManager getInstance() {
        if (instance == null) {
            instance = new ConferenceUserManager();
        }
        if (instance.localUid == 0 && !TextUtils.isEmpty(AccountManager.getInstance().getAccount().getPuid())) {
            instance.localUid = Integer.parseInt(AccountManager.getInstance().getAccount().getPuid());
            instance.offsetLocalUid = uidOffset + instance.localUid;
        }
        return instance;
    }

    public UserStatusData getScreenShareData() {
        return screenShareData;
    }

    /**
     * Reads the account puid once; an empty puid leaves localUid 0 and offsetLocalUid equal to
     * uidOffset until getInstance fills them.
     */
    public ConferenceUserManager() {
        this.localUid = TextUtils.isEmpty(AccountManager.getInstance().getAccount().getPuid()) ? 0 : Integer.parseInt(AccountManager.getInstance().getAccount().getPuid());
        offsetLocalUid = uidOffset + localUid;
        showChanged = false;
        handler = new UserStatusHandler(this, Looper.getMainLooper());
    }

    /**
     * A uid of 0 is taken to mean the local account and is replaced by its parsed puid. Scanning
     * from the end returns the most recently added record when a uid appears twice.
     */
    public synchronized UserStatusData findByUid(int uid) {
        if (uid == 0) uid = NumberUtils.toInt(AccountManager.getInstance().getAccount().getPuid());
        for (int i = userStatusList.size() - 1; i >= 0; i--) {
            UserStatusData userStatusData = userStatusList.get(i);
            if (userStatusData.mUid == uid)
                return userStatusData;
        }
        return null;
    }

    /**
     * TextUtils.equals treats two nulls as equal, so a null puid matches a record whose puid is
     * null.
     */
    public synchronized UserStatusData findByPuid(String puid) {
        for (int i = userStatusList.size() - 1; i >= 0; i--) {
            UserStatusData userStatusData = userStatusList.get(i);
            if (TextUtils.equals(userStatusData.getPuid(), puid))
                return userStatusData;
        }
        return null;
    }


    /**
     * Used to revive a record from before the last moveToBackup instead of building a new one; the
     * record is not removed from the backup list.
     */
    public final synchronized UserStatusData findBackupByUid(int uid) {
        for (int i = backupStatusList.size() - 1; i >= 0; i--) {
            UserStatusData userStatusData = backupStatusList.get(i);
            if (userStatusData.mUid == uid)
                return userStatusData;
        }
        return null;
    }

    /**
     * Returns the live list itself, so callers see later additions and removals.
     */
    public List<UserStatusData> getUserStatusList() {
        return userStatusList;
    }

    /**
     * With allowShowMembers == 1 every record counts. Otherwise only records without both bit 1
     * (video off) and bit 2 (audio off) count, capped at 3; e.g. [A both off, B audio off only, C
     * nothing off] gives 2.
     */
    public int getDisplayedCount() {
        boolean showAll = CourseOnlineConfig.allowShowMembers == 1;
        List<UserStatusData> statusList = userStatusList;
        if (statusList == null || statusList.isEmpty()) {
            return 0;
        }

        if (showAll) {
            return userStatusList.size();
        }

        int count = 0;
        // Iterating a synchronizedList needs its own lock; the method itself is not synchronized
        // on the manager.
        synchronized (statusList) {
        for (UserStatusData statusData : statusList) {
            if (statusData == null) {
                continue;
            }
            if (statusData.containStatus(1) && statusData.containStatus(2)) {
                continue;
            }
            count++;
            if (count >= 3)//最多计到三个
                break;
        }
        }
        return count;
    }

    public List<ContactPersonInfo> getContactList() {
        return contactList;
    }

    /**
     * The first call posts the current list; postValue is asynchronous, so getValue may still be
     * null right after this returns.
     */
    public LiveData<List<ContactPersonInfo>> getContactLiveData() {
        if (contactLiveData.getValue() == null)
            notifyContactsChanged();
        return contactLiveData;
    }

    /**
     * True if any record holds a creator, teacher, assistant or assistant-spectator role; records
     * with no role are skipped.
     */
    public synchronized boolean hasManager() {
        for (int i = 0; i < userStatusList.size(); i++) {
            UserStatusData userStatusData = userStatusList.get(i);
            if (userStatusData.getRole() == null) continue;
            if (ConferenceUserManager.isManagerRole(userStatusData.getRole()))
                return true;
        }
        return false;
    }

    /**
     * Like hasManager but only creator or teacher roles count.
     */
    public synchronized boolean hasCreatorOrTeacher() {
        for (int i = 0; i < userStatusList.size(); i++) {
            UserStatusData userStatusData = userStatusList.get(i);
            if (userStatusData.getRole() == null) continue;
            if (ConferenceUserManager.isCreatorOrTeacherRole(userStatusData.getRole()))
                return true;
        }
        return false;
    }

    public boolean containsContact(ContactPersonInfo contactPersonInfo) {
        if (contactPersonInfo == null) return false;
        return contactList.contains(contactPersonInfo);
    }

    /**
     * Only offset uids (greater than uidOffset) can match, so a plain puid never counts as a share
     * stream.
     */
    public boolean isCurrentScreenShare(int curScreenUid) {
        return screenShareData != null && curScreenUid > uidOffset && screenShareData.mUid == curScreenUid;
    }

    public boolean isShowChanged() {
        return showChanged;
    }

    /**
     * True for any share whose uid is not the local user's offset uid.
     */
    public boolean isRemoteScreenShare() {
        return screenShareData != null && offsetLocalUid != screenShareData.mUid;
    }

    /**
     * Creates or updates the record for an engine user. The status bits follow the engine flags:
     * bit 2 is set when audio is not published, bit 1 when video is not, and bit 4 while a share
     * is published. The role is recomputed from the static tables on every call. Callers must
     * notify observers themselves.
     */
    public synchronized UserStatusData updateUserStatus(ConfUserEntity confUserEntity, Context mContext) {
        if (confUserEntity == null) {
            return null;
        }
        // Non-numeric ids become -1 and are rejected below; an id of "0" passes and resolves to
        // the local user in findByUid.
        int subscriberId = NumberUtils.toInt(confUserEntity.getUserId(), -1);
        LogFacade.getInstance().t().i(TAG, "add----userId===" + subscriberId);
        if (subscriberId < 0) {
            return null;
        }
        UserStatusData userStatusData = findByUid(subscriberId);
        String puid = "" + subscriberId;
        if (userStatusData == null) {
            // A record from before the last moveToBackup is reused, keeping its view, status bits
            // and member data.
            userStatusData = findBackupByUid(subscriberId);
            if (userStatusData == null) {
                userStatusData = new UserStatusData();
                userStatusData.setUid(subscriberId);
                userStatusData.setPuid(puid);
            }
            // Queries ContactPersonDao synchronously on the calling thread while the manager lock
            // is held.
            LessonMember lessonMember = buildLessonMember(puid);
            // The built member is attached only when the engine supplies a name, so a new record
            // without a name has no LessonMember.
            if (!TextUtils.isEmpty(confUserEntity.getUserName())) {
                lessonMember.setUsername(confUserEntity.getUserName());
                lessonMember.setName(confUserEntity.getUserName());
                userStatusData.setLessonMember(lessonMember);
            }
            // Added even when revived from the backup list, which still holds the same object.
            userStatusList.add(userStatusData);

        } else {
            if (userStatusData.getLessonMember() != null) {
                if (!TextUtils.isEmpty(confUserEntity.getUserName())) {
                    userStatusData.getLessonMember().setUsername(confUserEntity.getUserName());
                    userStatusData.getLessonMember().setName(confUserEntity.getUserName());
                }
            }
        }
        //状态位：2 音频关闭，1 视频关闭，4 屏幕共享
        if (confUserEntity.isEnablePublishAudio()) {
            userStatusData.removeStatus(2);
        } else {
            userStatusData.appendStatus(2);
        }
        // The video container is created on first video publish and kept after video stops, so the
        // stream can be shown again without a new view.
        if (confUserEntity.isEnablePublishVideo()) {
            if (userStatusData.mView == null)
                userStatusData.mView = new RelativeLayout(mContext);
            userStatusData.removeStatus(1);
        } else {
            userStatusData.appendStatus(1);
        }
        if (confUserEntity.isEnablePublishShare()) {
            userStatusData.appendStatus(4);
        } else {
            userStatusData.removeStatus(4);
        }
        // Subscribe flags are copied as-is; they do not touch the status bits.
        userStatusData.setEnableSubscriberAudio(confUserEntity.isEnableSubscriberAudio());
        userStatusData.setEnableSubscriberVideo(confUserEntity.isEnableSubscriberVideo());
        userStatusData.setEnableSubscriberShare(confUserEntity.isEnableSubscriberShare());
        userStatusData.setRole(getRoleByPuid(puid));
        return userStatusData;
    }

    /**
     * Takes effect through getRoleByPuid, where listing a puid here overrides its role with a
     * spectator role; existing records change only after refreshRoles or another role lookup.
     */
    public void addSpectator(String puid) {
        if (!spectatorPuids.contains(puid)) {
            spectatorPuids.add(puid);
        }
    }

    /**
     * Guarantees a record for the local account, reviving it from backup when possible. The
     * LessonMember is always rebuilt from account data with audio and video off set to 0; the
     * record's role is set only on a newly built record, so a revived one keeps its stored role.
     */
    public synchronized void ensureLocalUserStatus() {
        UserStatusData localUserStatusData = getLocalUserStatus();
        if (localUserStatusData == null) {
            String puid = AccountManager.getInstance().getAccount().getPuid();
            UserStatusData userStatusData = findBackupByUid(NumberUtils.toInt(puid));
            if (userStatusData == null) {
                userStatusData = new UserStatusData();
                userStatusData.setUid(NumberUtils.toInt(puid));
                userStatusData.setPuid(puid);
                userStatusData.setRole(getRoleByPuid(puid));
            }
            LessonMember lessonMember = new LessonMember();
            lessonMember.setPuid(puid);
            lessonMember.setRole(getRoleByPuid(puid));
            lessonMember.setUsername(AccountManager.getInstance().getAccount().getName());
            lessonMember.setPic(AccountManager.getInstance().getAccount().getPic());
            lessonMember.setAudioOff(0);
            lessonMember.setVideoOff(0);
            userStatusData.setLessonMember(lessonMember);
            userStatusList.add(userStatusData);
        }
    }


    /**
     * Sets bit 2 on every record whose role is not a manager role, including records with no role;
     * observers are not notified here.
     */
    public synchronized void disableAudioForAttendees() {
        for (int i = userStatusList.size() - 1; i >= 0; i--) {
            UserStatusData user = userStatusList.get(i);
            if (!ConferenceUserManager.isManagerRole(user.getRole())) {
                if (!user.containStatus(2)) {
                    user.appendStatus(2);
                }
            }
        }
    }

    //添加已经在课程上的学生id
    public synchronized UserStatusData addUserStatusById(int userId) {
        // Rejected because findByUid would map 0 to the local account.
        if (userId == 0) return null;
        UserStatusData userStatusData = this.findByUid(userId);
        LogFacade.getInstance().i(TAG, "addUserStatusData1====size" + this.userStatusList.size());
        if (userStatusData == null) {
            LogFacade.getInstance().i("onlineCourse", "addUserStatusData1====" + userId);
            String puid = "" + userId;
            userStatusData = findBackupByUid(userId);
            if (userStatusData == null) {
                LogFacade.getInstance().i("onlineCourse", "addUserStatusData1====null");
                userStatusData = new UserStatusData();
                userStatusData.setUid(userId);
                userStatusData.setPuid(puid);
            }
            // Role and LessonMember are rebuilt even for a revived backup record; an existing live
            // record is returned unchanged.
            userStatusData.setRole(getRoleByPuid(puid));
            userStatusData.setLessonMember(buildLessonMember(puid));
            userStatusList.add(userStatusData);
        }
        return userStatusData;
    }

    /**
     * Same as disableAudioForAttendees but for bit 1 (video off); no notification is sent.
     */
    public synchronized void disableVideoForAttendees() {
        for (int i = userStatusList.size() - 1; i >= 0; i--) {
            UserStatusData user = userStatusList.get(i);
            if (!ConferenceUserManager.isManagerRole(user.getRole())) {
                if (!user.containStatus(1)) {
                    user.appendStatus(1);
                }
            }
        }
    }

    /**
     * The bare record passes addUserStatusData only if its mUid is positive after setLessonMember.
     */
    public synchronized void addUserStatusFromMember(LessonMember lessonMember) {
        if (lessonMember == null) return;
        UserStatusData userStatusData = new UserStatusData();
        userStatusData.setLessonMember(lessonMember);
        addUserStatusData(userStatusData);
    }

    /**
     * Safe to call from any thread because postValue hands the update to the main thread.
     */
    public void notifyUserStatusChanged() {
        userStatusLiveData.postValue(userStatusList);
    }

    /**
     * Returns at once; the member lookup runs as a background job and the record is added in its
     * callback. The callback looks the uid up again because the same user may have been added
     * meanwhile, in which case only member, role and a missing view are merged into the existing
     * record. No notification is sent, so callers refresh afterwards.
     */
    public synchronized void addUserStatusData(UserStatusData userStatusData) {
        if (userStatusData == null) {
            return;
        }
        LogFacade.getInstance().i(TAG, "addUserStatusData2=======userStatusData---" + userStatusData.mUid);
        LogFacade.getInstance().i(TAG, "addUserStatusData3=======size---" + this.userStatusList.size());
        // Checks object identity via equals on the live list, not the uid; a second object with
        // the same uid still goes on to the background lookup.
        if (!this.userStatusList.contains(userStatusData)) {
            if (userStatusData.mUid <= 0)
                return;
            final String uid = "" + userStatusData.mUid;
            if (TextUtils.isEmpty(uid))
                return;

            JobFactory.createBatchJob().submit(new BackgroundWork<LessonMember>() {
                @Override
                public LessonMember doInBackground() {
                    return buildLessonMember(uid);
                }
            }).enqueue(new TaskCallback<LessonMember>() {
                @Override
                public void onComplete(LessonMember lessonMember) {
                    if (lessonMember == null) {
                        return;
                    }
                    // Goes through getInstance rather than this manager, so the lookup sees
                    // whichever instance is current when the job finishes.
                    UserStatusData existingUser = ConferenceUserManager.getInstance().findByUid(userStatusData.mUid);
                    LogFacade.getInstance().i(TAG, "addUserStatusData4=======userStatusData---" + userStatusData.mUid);
                    if (existingUser != null) {
                        existingUser.setLessonMember(lessonMember);
                        existingUser.setRole(getRoleByPuid(uid));
                        if (existingUser.mView == null) {
                            ViewGroup mView = userStatusData.mView;
                            if (mView != null) {
                                existingUser.mView = mView;
                            }
                        }
                    } else {
                        userStatusData.setRole(getRoleByPuid(uid));
                        userStatusData.setLessonMember(lessonMember);
                        userStatusList.add(userStatusData);
                    }
                }

                @Override
                public void onError(Throwable e) {
                }
            });
        }
    }

    /**
     * Debounces refreshes: calls at 0 ms and 100 ms with a 500 ms delay produce a single notify at
     * about 600 ms.
     */
    public void refreshDelayed(long delayMillis) {
        LogFacade.getInstance().t().i(TAG, "refreshDelay.." + delayMillis);
        handler.removeMessages(MSG_REFRESH);
        handler.sendEmptyMessageDelayed(MSG_REFRESH, delayMillis);
    }

    /**
     * Ids that are not numeric are dropped; the rest go through addUserStatusById, so the record
     * is added synchronously.
     */
    public synchronized void addUserStatusFromRtm(RtmChannelMember rtmChannelMember) {
        if (rtmChannelMember == null) {
            return;
        }
        int subscriberId = NumberUtils.toInt(rtmChannelMember.getUserId(), -1);
        if (subscriberId < 0) {
            return;
        }
        LogFacade.getInstance().i(TAG, "addUserStatusData3====" + rtmChannelMember.getUserId());
        addUserStatusById(subscriberId);
    }

    /**
     * Removes at most one record per list, the last one with that uid. If the removed user was the
     * exchanged one, exchange state is reset and a ResetEvent is posted.
     */
    public synchronized void removeByUid(int removeId) {
        LogFacade.getInstance().i("onlineCourse", removeId + " = removeById====size" + this.userStatusList.size());
        for (int i = this.userStatusList.size() - 1; i >= 0; i--) {
            UserStatusData userStatusData = this.userStatusList.get(i);
            if (userStatusData.mUid == removeId) {
                this.userStatusList.remove(i);
                break;
            }
        }

        for (int i = backupStatusList.size() - 1; i >= 0; i--) {
            UserStatusData user = backupStatusList.get(i);
            if (user.mUid == removeId) {
                backupStatusList.remove(i);
                break;
            }
        }
        if (exchangeData != null && exchangeData.mUid == removeId) {
            exchangeData = null;
            showChanged = false;
            EventBus.getDefault().post(new ResetEvent());
        }
        LogFacade.getInstance().i("onlineCourse", "removeById====size" + this.userStatusList.size());
    }

    /**
     * Takes the contact from the local contact store or builds one holding only the puid. Manager
     * puids and contacts already present are skipped; each addition clears
     * LessonOnlineManager.hasNewRaiseHand. No LiveData update is posted here.
     */
    public synchronized void addContactFromRtm(RtmChannelMember rtmChannelMember) {
        if (rtmChannelMember == null) {
            return;
        }
        int subscriberId = NumberUtils.toInt(rtmChannelMember.getUserId(), -1);
        if (subscriberId < 0) return;
        ContactPersonInfo contactPersonInfo = ContactPersonDao.getInstance(ContextHelper.getContext()).getPersonByPuid("" + subscriberId);
        if (contactPersonInfo == null) {
            contactPersonInfo = new ContactPersonInfo();
            contactPersonInfo.setPuid("" + subscriberId);
        }
        if (!containsContact(contactPersonInfo) && !ConferenceUserManager.isManagerPuid("" + subscriberId)) {
            contactList.add(contactPersonInfo);
            LessonOnlineManager.hasNewRaiseHand = false;
        }
    }


    /**
     * Like removeByUid but matched by puid and without resetting exchange state.
     */
    public synchronized void removeByPuid(String puid) {
        for (int i = userStatusList.size() - 1; i >= 0; i--) {
            UserStatusData userStatusData = userStatusList.get(i);
            if (TextUtils.equals(userStatusData.getPuid(), puid)) {
                userStatusList.remove(i);
                break;
            }
        }
        for (int i = backupStatusList.size() - 1; i >= 0; i--) {
            UserStatusData userStatusData = backupStatusList.get(i);
            if (TextUtils.equals(userStatusData.getPuid(), puid)) {
                backupStatusList.remove(i);
                break;
            }
        }
    }

    /**
     * Resets the record's screen size to 0×0 before setting the bit, and posts a notification only
     * when UserStatusData.appendStatus returns true.
     */
    public synchronized UserStatusData appendStatus(int uid, int status) {
        LogFacade.getInstance().i("meetingPageAdapter", "------appendStatus----status==" + status);
        UserStatusData userStatusData = findByUid(uid);
        if (userStatusData != null) {
            userStatusData.setScreenSize(0, 0);
            LogFacade.getInstance().i("meetingPageAdapter", "------appendStatus----1111111");
            if (userStatusData.appendStatus(status)) {
                LogFacade.getInstance().i("meetingPageAdapter", "------appendStatus----222222");
                notifyUserStatusChanged();
            }
        }
        return userStatusData;
    }


    /**
     * Compares against the stored share uid, so callers pass the offset uid.
     */
    public void clearScreenShareIfUid(int uid) {
        if (screenShareData != null && screenShareData.mUid == uid) {
            setScreenShareData(null);
        }
    }

    /**
     * Notifies only when UserStatusData.removeStatus returns true; returns null for unknown uids.
     */
    public synchronized UserStatusData removeStatus(int uid, int status) {
        LogFacade.getInstance().i("meetingPageAdapter", "------removeStatus----status==" + status);
        UserStatusData userStatusData = findByUid(uid);
        if (userStatusData != null) {
            LogFacade.getInstance().i("meetingPageAdapter", "------removeStatus----1111111");
            if (userStatusData.removeStatus(status)) {
                LogFacade.getInstance().i("meetingPageAdapter", "------removeStatus----222222");
                notifyUserStatusChanged();
            }
        }
        return userStatusData;
    }


    /**
     * Removes by equality with a puid-only object; nothing is posted to contact observers.
     */
    public synchronized void removeContactFromRtm(RtmChannelMember rtmChannelMember) {
        if (rtmChannelMember == null) return;
        int subscriberId = NumberUtils.toInt(rtmChannelMember.getUserId(), -1);
        if (subscriberId < 0) return;
        ContactPersonInfo contactPersonInfo = new ContactPersonInfo();
        contactPersonInfo.setPuid("" + subscriberId);
        contactList.remove(contactPersonInfo);
    }

    public void setExchangeData(UserStatusData exChangeData) {
        this.exchangeData = exChangeData;
    }

    /**
     * Moves every live record into backup, then re-adds the local record, which
     * ensureLocalUserStatus revives from the backup just filled. E.g. live [me, A, B] becomes live
     * [me] and backup [me, A, B].
     */
    public synchronized void moveToBackup() {
        LogFacade.getInstance().i("onlineCourse", "clear");
        backupStatusList.clear();
        backupStatusList.addAll(userStatusList);
        userStatusList.clear();
        ensureLocalUserStatus();
    }

    /**
     * Acts only when the reference changes. For an offset uid the real puid's member is looked up
     * in the background, then a ResetEvent and a list notification follow; for null or a
     * non-offset uid they are posted at once. E.g. mUid 1000000042 looks up puid "42".
     */
    public void setScreenShareData(UserStatusData screenShareData) {
        boolean shouldNotify = this.screenShareData != screenShareData;
        this.screenShareData = screenShareData;
        if (shouldNotify) {
            if (this.screenShareData != null && this.screenShareData.mUid > uidOffset) {
                final String uid = "" + (this.screenShareData.mUid - uidOffset);
                if (TextUtils.isEmpty(uid)) return;

                JobFactory.createBatchJob().submit(new BackgroundWork<LessonMember>() {
                    @Override
                    public LessonMember doInBackground() {
                        return buildLessonMember(uid);
                    }
                }).enqueue(new TaskCallback<LessonMember>() {
                    @Override
                    public void onComplete(LessonMember lessonMember) {
                        if (lessonMember == null) {
                            return;
                        }
                        // screenShareData here is the parameter, so this is the object set here
                        // even if the share changed in the meantime.
                        screenShareData.setLessonMember(lessonMember);
                        EventBus.getDefault().post(new ResetEvent());
                        notifyUserStatusChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });


            } else {
                EventBus.getDefault().post(new ResetEvent());
                notifyUserStatusChanged();
            }
        }
    }


    /**
     * Besides clearing lists, resets the static tables and maxVolume, and drops the singleton so
     * the next getInstance starts over.
     */
    public synchronized void clearAll() {
        LogFacade.getInstance().i("onlineCourse", "clearAll");
        userStatusList.clear();
        backupStatusList.clear();
        contactList.clear();
        screenShareData = null;
        maxVolume = 0;
        memberRoles.clear();
        spectatorPuids.clear();
        exchangeData = null;
        showChanged = false;
        instance = null;
    }

    public void setShowChanged(boolean showChanged) {
        this.showChanged = showChanged;
    }

    /**
     * Unlike moveToBackup, the backup list is emptied, so nothing can be revived afterwards; only
     * the local record stays live.
     */
    public synchronized void resetToSelf() {
        LogFacade.getInstance().i("onlineCourse", "clear");
        final UserStatusData localUserStatus = getLocalUserStatus();
        backupStatusList.clear();
        userStatusList.clear();
        if (localUserStatus != null) {
            userStatusList.add(localUserStatus);
        }
    }


    /**
     * Null is never an assistant.
     */
    public static boolean isAssistantRole(MeetRole role) {
        if (role == null) return false;
        return role == MeetRole.ASSISTANT || role == MeetRole.ASS_SPECTATOR;
    }

    /**
     * Goes through getRoleByPuid, so a manager puid listed as spectator resolves to ASS_SPECTATOR
     * and still counts.
     */
    public static boolean isAssistantPuid(String puid) {
        MeetRole role = getRoleByPuid(puid);
        if (role == null) return false;
        return role == MeetRole.ASSISTANT || role == MeetRole.ASS_SPECTATOR;
    }

    /**
     * Recomputes each record's role by uid from the static tables, then notifies; call it after
     * memberRoles or spectatorPuids change.
     */
    public synchronized void refreshRoles() {
        for (int i = userStatusList.size() - 1; i >= 0; i--) {
            UserStatusData userStatusData = userStatusList.get(i);
            userStatusData.setRole(getRoleByUid(userStatusData.mUid));
        }
        notifyUserStatusChanged();
    }

    /**
     * Creator, teacher, assistant and assistant-spectator count as managers; null does not.
     */
    public static boolean isManagerRole(MeetRole role) {
        if (role == null) return false;
        return role == MeetRole.CREATOR || role == MeetRole.TEACHER || role == MeetRole.ASSISTANT || role == MeetRole.ASS_SPECTATOR;
    }

    /**
     * Unlike isManagerRole, a null role counts as plain.
     */
    public static boolean isPlainRole(MeetRole role) {
        return !(role == MeetRole.CREATOR || role == MeetRole.TEACHER || role == MeetRole.ASSISTANT || role == MeetRole.ASS_SPECTATOR);
    }

    /**
     * Whether the local member may switch the target's mic, camera or group: a creator or teacher may for
     * everyone, an assistant only for plain members.
     */
    public static boolean canOperate(UserStatusData local, UserStatusData target) {
        // Because isPlainRole(null) is true, an assistant may operate a target that has no role.
        if (local == null || target == null || !isManagerRole(local.getRole())) {
            return false;
        }
        return isCreatorOrTeacherRole(local.getRole()) || isPlainRole(target.getRole());
    }

    public static boolean isStudentRole(MeetRole role) {
        return role == MeetRole.STUDENT;
    }

    public static boolean isCreatorOrTeacherRole(MeetRole role) {
        return role == MeetRole.CREATOR || role == MeetRole.TEACHER;
    }


    /**
     * Only memberRoles is consulted; spectator listing does not give a puid a role here.
     */
    public static boolean isNoRolePuid(String puid) {
        if (memberRoles == null || memberRoles.isEmpty())
            return true;
        for (MeetParticipant participant : memberRoles) {
            if (participant != null && TextUtils.equals(participant.getUserId(), puid)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Formats the uid as a decimal string, so an offset screen-share uid finds no role and falls
     * back to STUDENT unless listed.
     */
    public static MeetRole getRoleByUid(int uid) {
        return getRoleByPuid("" + uid);
    }

    /**
     * Same as moveToBackup but leaves the live list empty, without re-adding the local record.
     */
    public synchronized  void moveAllToBackup() {
        LogFacade.getInstance().i("onlineCourse", "clear");
        backupStatusList.clear();
        backupStatusList.addAll(userStatusList);
        userStatusList.clear();
    }

    /**
     * First pass skips offset uids, maps uid 0 to localUid and raises maxVolume from the local
     * user's volume. Second pass pairs each record with the first matching info and removes that
     * info so it is used once. A remote record with bit 2 set loses it when audio arrives more
     * than 5000 ms after it was muted; e.g. muted at t, volume at t+6000 clears the bit and
     * triggers a notify.
     */
    public synchronized void updateAudioVolumes(IRtcEngineEventHandler.AudioVolumeInfo[] audioVolumeInfos, boolean volumeSwitch) {
        // The copy allows removal below, but the info objects are the caller's, so the uid rewrite
        // to localUid is visible to the caller.
        List<IRtcEngineEventHandler.AudioVolumeInfo> audioInfos = new ArrayList<>(Arrays.asList(audioVolumeInfos));

        if (!audioInfos.isEmpty()) {
            for (int i = 0; i < audioInfos.size(); i++) {
                IRtcEngineEventHandler.AudioVolumeInfo v = audioInfos.get(i);
                LogFacade.getInstance().d("AudioVolumeInfo", "-----updateAudioVolumeInfos----=" + v.uid + "---=" + v.volume);
                if (isScreenShareUid(v.uid)) {
                    continue;
                }

                if (v.uid == 0)
                    v.uid = localUid;

                if (v.uid == localUid) {
                    if (v.volume > maxVolume) {
                        maxVolume = v.volume;
                    }
                }
            }
        }
        boolean needNotify = false;
        for (int i = userStatusList.size() - 1; i >= 0; i--) {
            UserStatusData userStatusData = userStatusList.get(i);
            for (int k = 0; k < audioInfos.size(); k++) {
                IRtcEngineEventHandler.AudioVolumeInfo volumeInfo = audioInfos.get(k);
                if (volumeInfo.uid == 0)
                    volumeInfo.uid = localUid;
                if (userStatusData.mUid == volumeInfo.uid) {
                    //let's cancel mute status
                    if (userStatusData.containStatus(2)) {
                        //本地mute自己
                        if (volumeInfo.uid == localUid) {
                            userStatusData.setAudioVolumeInfo(null);
                            // Clears the local user's volume while self-muted and moves on to the
                            // next info without consuming this one.
                            continue;
                        } else {
                            // Time at which bit 2 last changed, read from the record; the 5000 ms
                            // wait keeps a recent mute from being cancelled by stray volume
                            // reports.
                            long mutedTime = userStatusData.getStatusChangeTime(2, true);
                            if (System.currentTimeMillis() - mutedTime > 5000) {
                                if (userStatusData.removeStatus(2))
                                    needNotify = true;
                            }
                        }
                    }
                    userStatusData.setAudioVolumeInfo(volumeInfo);
                    LogFacade.getInstance().i("AudioVolumeInfo", "-----AudioVolumeInfo----=" + volumeInfo.uid + "---=" + volumeInfo.volume);
                    // Removing at k is followed by break, so the index shift does not skip
                    // entries.
                    audioInfos.remove(k);
                    break;
                }
            }
        }

        if (needNotify) {
            notifyUserStatusChanged();
        }
    }

    /**
     * Counts records with audio or video still on; e.g. [A both off, B video off only, C nothing
     * off] gives 2.
     */
    public synchronized int getHosterCount() {
        int hosterCount = 0;
        List<UserStatusData> statusList = this.userStatusList;
        if (statusList != null) {
            for (UserStatusData statusData : statusList) {
                if (statusData == null) continue;
                if (!statusData.containStatus(2) || !statusData.containStatus(1)) {
                    hosterCount += 1;
                }
            }
        }
        LogFacade.getInstance().i(TAG, "getHosterCount..." + hosterCount);
        return hosterCount;
    }

    public synchronized void clearContacts() {
        LogFacade.getInstance().i("onlineCourse", "clear");
        contactList.clear();
    }

    /**
     * Updates only an existing record. Manager roles are stored in or updated in memberRoles; any
     * other role removes the entry so later lookups fall back to STUDENT or a spectator role. The
     * record takes the given role directly, so the spectator override of getRoleByPuid is not
     * applied here.
     */
    public synchronized void updateUserRole(String puid, MeetRole role) {

        LogFacade.getInstance().i(TAG, "updateUserStatusRole .." + role.ordinal());
        int uid = NumberUtils.toInt(puid, -1);
        if (uid < 0) return;
        UserStatusData userStatusData = findByUid(uid);
        if (userStatusData != null) {
            MeetParticipant meetParticipant = null;
            for (MeetParticipant participant : memberRoles) {
                if (TextUtils.equals(participant.getUserId(), puid)) {
                    meetParticipant = participant;
                    break;
                }
            }
            if (ConferenceUserManager.isManagerRole(role)) {
                if (meetParticipant == null) {
                    meetParticipant = new MeetParticipant();
                    meetParticipant.setUserId(puid);
                    meetParticipant.setRole(role);
                    memberRoles.add(meetParticipant);
                } else {
                    meetParticipant.setRole(role);
                }
            } else {
                if (meetParticipant != null) {
                    //去掉角色
                    memberRoles.remove(meetParticipant);
                }
            }
            userStatusData.setRole(role);
            notifyUserStatusChanged();
        }
    }

    /**
     * Empty or null puids return false without searching.
     */
    public synchronized boolean containsContactPuid(String puid) {
        if (TextUtils.isEmpty(puid)) return false;
        ContactPersonInfo contactPersonInfo = new ContactPersonInfo();
        contactPersonInfo.setPuid(puid);
        return containsContact(contactPersonInfo);
    }

    /**
     * Posts the live contact list itself, like notifyUserStatusChanged.
     */
    public void notifyContactsChanged() {
        contactLiveData.postValue(contactList);
    }

    /**
     * Builds a member from an already loaded contact; role comes from the static tables and audio
     * and video off are set to 0.
     */
    public LessonMember toLessonMember(ContactPersonInfo contactPersonInfo) {
        if (contactPersonInfo == null) return null;
        LessonMember lessonMember = new LessonMember();
        lessonMember.setPuid(contactPersonInfo.getPuid());
        lessonMember.setRole(getRoleByPuid(contactPersonInfo.getPuid()));
        lessonMember.setUsername(contactPersonInfo.getShowName());
        lessonMember.setPic(contactPersonInfo.getPic());
        lessonMember.setAudioOff(0);
        lessonMember.setVideoOff(0);
        return lessonMember;
    }

    /**
     * Starts from STUDENT, takes the first memberRoles entry with this puid, then lets spectator
     * listing override it: a manager role becomes ASS_SPECTATOR, anything else SPECTATOR. E.g.
     * "42" as TEACHER and listed as spectator gives ASS_SPECTATOR. An entry whose role is null
     * returns null unless the puid is a spectator.
     */
    public static MeetRole getRoleByPuid(String puid) {
        MeetRole role = MeetRole.STUDENT;
        if (memberRoles != null && !memberRoles.isEmpty()) {
            for (MeetParticipant memberRole : memberRoles) {
                if (memberRole != null && TextUtils.equals(memberRole.getUserId(), puid)) {
                    role = memberRole.getRole();
                    break;
                }
            }
        }

        if (spectatorPuids != null && !spectatorPuids.isEmpty()) {
            if (spectatorPuids.contains(puid)) {
                if (role != null && ConferenceUserManager.isManagerRole(role)) {
                    return MeetRole.ASS_SPECTATOR;
                } else {
                    return MeetRole.SPECTATOR;
                }
            }
        }
        return role;
    }

    /**
     * Only SPECTATOR counts; ASS_SPECTATOR does not.
     */
    public static boolean isSpectatorRole(MeetRole role) {
        if (role == null) return false;
        return role == MeetRole.SPECTATOR;
    }

    public static boolean isSpectatorPuid(String puid) {
        MeetRole role = getRoleByPuid(puid);
        return isSpectatorRole(role);
    }

    //和sdk的id区分
    public static int toRealUid(int uid) {
        // E.g. 1000000042 becomes 42; uidOffset itself and smaller uids are returned unchanged.
        return uid > uidOffset ? uid - uidOffset : uid;
    }

    /**
     * True only for an offset uid whose real part equals the account puid, i.e. the local user's
     * own share stream.
     */
    public static boolean isSelfUid(int curScreenUid) {
        return curScreenUid > uidOffset && TextUtils.equals("" + (curScreenUid - uidOffset), AccountManager.getInstance().getAccount().getPuid());
    }

    /**
     * Looks the contact up synchronously. For an unknown puid only the puid and a username equal
     * to the puid are set, with no role or pic.
     */
    public LessonMember buildLessonMember(String puid) {
        LessonMember lessonMember = new LessonMember();
        lessonMember.setPuid(puid);
        ContactPersonInfo contactPersonInfo1 = ContactPersonDao.getInstance(ContextHelper.getContext()).getPersonByPuid(puid);
        if (contactPersonInfo1 != null) {
            lessonMember.setRole(getRoleByPuid(puid));
            lessonMember.setUsername(contactPersonInfo1.getShowName());
            lessonMember.setPic(contactPersonInfo1.getPic());
            lessonMember.setAudioOff(0);
            lessonMember.setVideoOff(0);
        } else {
            lessonMember.setUsername(puid);
        }
        return lessonMember;
    }

    /**
     * Posts the current list on first access; the value may still be null right after return.
     */
    public LiveData<List<UserStatusData>> getUserStatusLiveData() {
        if (userStatusLiveData.getValue() == null)
            notifyUserStatusChanged();
        return userStatusLiveData;
    }


    /**
     * Strictly greater, so uidOffset itself is not a share uid.
     */
    public static boolean isScreenShareUid(int uid) {
        return uid > uidOffset;
    }

    public static boolean isManagerPuid(String puid) {
        MeetRole role = getRoleByPuid(puid);
        if (role == null) return false;
        return role == MeetRole.CREATOR || role == MeetRole.TEACHER || role == MeetRole.ASSISTANT || role == MeetRole.ASS_SPECTATOR;
    }

    public UserStatusData getExchangeData() {
        return exchangeData;
    }

    /**
     * Zero uids are rejected before lookup because findByUid would map them to the local account.
     */
    public static boolean canControlUid(int uid, int uid2) {
        return uid != 0 && uid2 != 0 && canControlStatus(ConferenceUserManager.getInstance().findByUid(uid), ConferenceUserManager.getInstance().findByUid(uid2));
    }

    public static boolean canControlStatus(UserStatusData thisUserStatusData, UserStatusData forUserStatusData) {
        return thisUserStatusData != null && forUserStatusData != null && canControlRole(thisUserStatusData.getRole(), forUserStatusData.getRole());
    }

    /**
     * Creators, teachers and assistants may control plain members and assistants, but never
     * creators or teachers; e.g. ASSISTANT over TEACHER gives false. Unlike canOperate, an
     * assistant may control another assistant here.
     */
    public static boolean canControlRole(MeetRole thisRole, MeetRole forRole) {
        if (thisRole == null || forRole == null) return false;
        LogFacade.getInstance().t().i(TAG, "canControlThis = " + thisRole.ordinal() + " role = " + forRole.ordinal());
        ConferenceUserManager.isPlainRole(thisRole);
        boolean canControlThis = false;
        if ((thisRole == MeetRole.ASSISTANT || thisRole ==  MeetRole.ASS_SPECTATOR) && (ConferenceUserManager.isPlainRole(forRole) || forRole ==  MeetRole.ASSISTANT || forRole ==  MeetRole.ASS_SPECTATOR))
            canControlThis = true;
        if (ConferenceUserManager.isCreatorOrTeacherRole(thisRole) && (ConferenceUserManager.isPlainRole(forRole) || forRole == MeetRole.ASSISTANT || forRole ==  MeetRole.ASS_SPECTATOR))
            canControlThis = true;
        LogFacade.getInstance().i(TAG, "canControlThis = " + canControlThis);
        return canControlThis;
    }




    /**
     * Goes through findByUid, so a localUid of 0 still resolves to the account's puid.
     */
    public synchronized UserStatusData getLocalUserStatus() {
        return findByUid(localUid);
    }



    /**
     * Returns the shared static list itself, not a copy.
     */
    public static List<MeetParticipant> getMemberRoles() {
        return memberRoles;
    }

}
