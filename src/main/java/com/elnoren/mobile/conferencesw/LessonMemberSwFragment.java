/*
 * Shows the members of an online lesson as a list split into tabs, and lets managers act on them.
 * ConferenceUserManager live data and LessonOnlineManager listener callbacks keep the tab counts,
 * the tab header and the bottom action bar in step with room state. The not-in-room tab is filled
 * by fetching class contacts page by page. A speaking indicator combines engine volume callbacks
 * with a MemberHandler loop that repeats every 2000 ms. Swipe menus, host messages from embedded
 * web pages, and person-picker results turn taps into calls on LessonOnlineManager or into web
 * pages to open. EventBus stays registered from onAttach until onDetach.
 */
package com.elnoren.mobile.conferencesw;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.library.app.MessageHost;
import com.elnoren.library.app.MessageReceiver;
import com.elnoren.library.data.DataHolder;
import com.elnoren.library.helper.KeyboardUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.common.SelectPersonFragment;
import com.elnoren.mobile.conferencesw.bean.AgoraAudioVolumeInfo;
import com.elnoren.mobile.conferencesw.bean.LessonGroupData;
import com.elnoren.mobile.conferencesw.bean.MeetRole;
import com.elnoren.mobile.conferencesw.bean.TokenInfo;
import com.elnoren.mobile.course.persistence.CourseApi;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.mobile.study.course.VerificationCallback;
import com.elnoren.mobile.webapp.WebAppLauncher;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.contacts.manager.UserLoadManager;
import com.gartetor.loader.Result;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.NumberUtils;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.api2.ApiUrls;
import app.contacts.ContactPersonDao;
import app.error.ErrorMessages;
import app.event.IdleEvent;
import app.event.InStateEvent;
import app.event.LessonEndedEvent;
import app.event.MeetRoleChangerEvent;
import app.event.MuteAllVideoEvent;
import app.net2.Resource2;

import io.agora.rtc2.IRtcEngineEventHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 成员列表
 *
 */
@NBSInstrumented
public class LessonMemberSwFragment extends BaseFragment implements View.OnClickListener,
        LessonOnlineManager.LessonOnlineListener,
        TextView.OnEditorActionListener,
        TextWatcher,
        OnlineCourseMemberAdapter.SearchListener,
        OnlineCourseMemberAdapter.MemberCountListener {
    /**
     * Member list of an interactive lesson, split into tabs: in the room, waiting room, not in the
     * room, and bystanders. Tab visibility, the bottom action bar and the swipe menus all depend
     * on the local user's role, which is read fresh from ConferenceUserManager each time it is needed.
     */
    public static final String TAG = "LessonMemberSwFragment";
    /**
     * R.id of the selected tab's label view. selectTab writes it, and initView starts it at
     * rb_members_in. The swipe menus and updateBottomVisibility read it to decide what to offer.
     */
    public int checkedTab;            // 选中的tab
    public OnlineCourseMemberAdapter memberAdapter;       // 成员列表适配器
    /**
     * Class contacts gathered across pages; its size is the offset of the next page request. The
     * adapter gets the list only when paging ends or fails, so a half-loaded list is not shown.
     */
    public List<ContactPersonInfo> contactList = new ArrayList<>();    // 成员列表
    /**
     * Cached role of the local user, starting at STUDENT. refreshRoleViews toggles the bottom bar
     * only when the live role differs from this value, and updateBottomVisibility overwrites it on
     * every call.
     */
    public MeetRole role = MeetRole.STUDENT;               // 当前用户在互动教学中的角色
    /**
     * Reused only to measure swipe menu titles so each item is as wide as its text.
     */
    public Paint paint = new Paint();
    public RelativeLayout notInLayout;
    public RelativeLayout auditLayout;
    public View notInLine;
    public View auditLine;
    public TextView notInText;
    public TextView auditText;
    public RelativeLayout membersInLayout;
    public View membersInLine;
    public RelativeLayout waitingRoomLayout;
    public View waitingRoomLine;
    public TextView membersInText;
    public TextView waitingRoomText;
    public SwipeRecyclerView speakerList;
    public LinearLayout headGroup;
    // 搜索功能
    public RelativeLayout searchBarLayout;
    public SearchBar searchBar;
    public EditText keywordEdit;
    public ImageView clearButton;
    public TextView actionText;
    /**
     * True from the tap on the search bar until exitSearchMode. While it is set, user-status
     * updates are skipped, so the hidden tab header and the counts are not touched mid-search.
     */
    public boolean searching = false;
    public View loadingView;
    public TextView noSearchDataText;
    public TextView compareText;
    public View bottomLayout;            // 底部功能区域
    public TextView speakerText;
    public TextView quietText;
    public ImageView voiceIcon;
    public TextView muteVideoText;
    public TextView removeAllText;
    public TextView moveAllText;
    public TextView groupTalkText;
    public LinearLayout quietLayout;
    public LinearLayout videoLayout;
    public TextView membersTitle;
    public ImageView backButton;
    /**
     * True while a contact page request is pending or another page is expected. selectTab reads it
     * to show the loading view on the not-in-room, waiting room and bystander tabs.
     */
    public boolean loadingMore = false;    // 是否正在加载更多数据
    public TextView classTipText;                  // 班级引导提示
    public View voiceLine;
    public View videoLine;
    public ImageView videoIcon;
    /**
     * Uids, as strings, of users now counted as speaking. onActivityCreated passes this same list
     * object to the adapter, and updateSpeakingNames clears and refills it in place rather than
     * assigning a new list.
     */
    public List<String> speakingUids = new ArrayList<>();
    /**
     * Latest volume sample per uid, with at most one entry per uid because onAudioVolumeIndication
     * updates an existing entry first. Entries older than 2000 ms are dropped in
     * updateSpeakingNames. The wrapper synchronizes each single call, not whole loops.
     */
    public List<AgoraAudioVolumeInfo> volumeInfos = Collections.synchronizedList(new ArrayList<>());
    /**
     * Message code that MemberHandler answers by calling updateSpeakingNames. Both the immediate
     * send and the 2000 ms repost use it, so removeMessages with this code stops the loop.
     */
    public static int speakingMessageWhat = 1000;
    /**
     * True while a delayed speaker refresh is queued. onAudioVolumeIndication sends an immediate
     * message only while this is false, so bursts of volume callbacks do not start several refresh
     * chains.
     */
    public boolean speaking = false;
    public LessonOnlineManager onlineManager;
    /**
     * Runs updateSpeakingNames for speakingMessageWhat. That method posts the same code again
     * after 2000 ms while any volume entry is left, which makes a polling loop.
     */
    public Handler handler21 = new MemberHandler(this);
    /**
     * Format template filled with the meeting uuid and then the class id, in that order, when the
     * group-talk button is tapped.
     */
    public static String createGroupUrl = "https://meet.example/res/app/meet/group/createActivity.html?uuid=%s&classId=%s";
    public NBSTraceUnit _nbs_trace;
    public long lastClickTime = 0L;

    /**
     * Page size for the contact fetch. A page shorter than this ends paging in appendContacts.
     */
    public static final int pageSize = 100;
    /**
     * Receives messages that the host activity delivers; onActivityCreated registers it when the
     * activity is a MessageHost. Only code 14720 is handled. Its "value" string is JSON with a
     * "typeflag" that picks the action and an "info" field that is itself a JSON string.
     */
    public MessageReceiver messageReceiver = new MessageReceiver() {
        @Override
        public void deliver(Activity from, int what, Bundle data) {
            if (what == 14720) {
                try {
                    // A message with no bundle, or with an empty "value", does nothing.
                    if (data == null) {
                        return;
                    }
                    String resultStr = data.getString("value");
                    LogFacade.createWriter().log("--onReceive---" + resultStr);
                    if (!StringUtils3.isEmpty(resultStr)) {
                        JSONObject jsonObject = new JSONObject(resultStr);
                        String typeFlag = jsonObject.optString("typeflag");
                        if (StringUtils3.isEqual("CXWEB_DATA_AGORARTMGROUP_TALK", typeFlag)) {  // 创建分组讨论
                            String result = jsonObject.optString("info");

                            String meet_uuid = "";
                            String meet_classId = "";
                            long activityId = 0;
                            long meet_activityId = 0;
                            String title = "";
                            // The "info" string is parsed a second time; if it is missing or not
                            // JSON, a JSONException is raised and the catch below swallows it.
                            JSONObject resultJson = new JSONObject(result);
                            meet_uuid = resultJson.optString("meet_uuid");
                            meet_classId = resultJson.optString("meet_classId");
                            activityId = resultJson.optLong("activityId");
                            meet_activityId = resultJson.optLong("meet_activityId");
                            String typeStr = resultJson.optString("type");
                            title = resultJson.optString("title");


                            Bundle bundle = new Bundle();
                            bundle.putString("meet_uuid", meet_uuid);
                            bundle.putString("meet_classId", meet_classId);
                            // Ids travel as strings; a missing id becomes "0" because optLong
                            // defaults to 0.
                            bundle.putString("activityId", activityId + "");
                            bundle.putString("meet_activityId", meet_activityId + "");

                            // The type must parse to a non-negative int. For example "2" gives 2,
                            // while "x" or a missing type gives -1 and returns before any result
                            // is set, so the activity stays open.
                            int typeInt = NumberUtils.toInt(typeStr, -1);
                            if (typeInt < 0) {
                                return;
                            }

                            bundle.putInt("type", typeInt);
                            bundle.putString("theme", title);
                            Intent intent = new Intent();
                            intent.putExtras(bundle);
                            Activity parent = LessonMemberSwFragment.this.getActivity();
                            // The result is set before finish so the caller receives these extras
                            // together with RESULT_OK.
                            parent.setResult(Activity.RESULT_OK, intent);
                            parent.finish();
                        } else if (StringUtils3.isEqual("CXWEB_DATA_AGORARTMSEND_MESSAGE", typeFlag)) { // 广播消息
                            // Relays a message over LessonOnlineManager. agoraRtmSendType selects
                            // the route: 0, also the default when the field is missing,
                            // broadcasts; 1 sends to one user given by puid; 2 calls sendMessage.
                            // Any other value sends nothing.
                            String result = jsonObject.optString("info");
                            // 广播消息
                            int agoraRtmSendType = 0;
                            String agoraRtmMessage = "";
                            String puid = "";
                            int uid = 0;
                            JSONObject resultJson = new JSONObject(result);
                            agoraRtmSendType = resultJson.optInt("agoraRtmSendType", 0);
                            agoraRtmMessage = resultJson.optString("agoraRtmMessage");
                            puid = resultJson.optString("puid");

                            // Any message text containing "setMeet" reloads the meeting settings,
                            // whatever the send type and even when the type matches no branch.
                            if (!TextUtils.isEmpty(agoraRtmMessage) && agoraRtmMessage.contains("setMeet")) {
                                LessonOnlineManager.getInstance(getContext()).loadMeetingSetting(false);
                            }

                            if (agoraRtmSendType == 0) {
                                if (StringUtils3.isEmpty(agoraRtmMessage)) {
                                    return;
                                }
                                LessonOnlineManager.getInstance(LessonMemberSwFragment.this.getActivity())
                                        .broadcastMessage(agoraRtmMessage);
                            } else if (agoraRtmSendType == 1) {   // 个人消息
                                if (StringUtils3.isEmpty(agoraRtmMessage) || StringUtils3.isEmpty(puid)) {
                                    return;
                                }
                                // The puid must parse to a non-negative int. "1234" is sent to uid
                                // 1234, while a value that does not parse gives -1 and the message
                                // is dropped.
                                uid = NumberUtils.toInt(puid, -1);
                                if (uid < 0) {
                                    return;
                                }
                                LessonOnlineManager.getInstance(LessonMemberSwFragment.this.getActivity())
                                        .sendMessageToUser(uid, agoraRtmMessage);
                            } else if (agoraRtmSendType == 2) {   // 广播消息发给客户端
                                if (StringUtils3.isEmpty(agoraRtmMessage)) {
                                    return;
                                }
                                LessonOnlineManager.getInstance(LessonMemberSwFragment.this.getActivity())
                                        .sendMessage(agoraRtmMessage, null);
                            }
                        }

                    }
                    return;
                } catch (Exception e) {
                    // Any parse or send failure is only printed; the page that sent the message
                    // gets no reply.
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Builds the right-swipe menu for each row. The order of items added here defines the indices
     * that menuClickListener decodes, so both must change together.
     */
    public SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int position) {
            // Rows on the not-in-room and waiting room tabs never get a swipe menu.
            if (checkedTab == R.id.rb_members_not_in ||
                    checkedTab == R.id.rb_members_waitingRoom) {
                return;
            }
            // The local role is read fresh for each row instead of using the cached role field, so
            // it follows promotions at once.
            MeetRole myRole = ConferenceUserManager.getRoleByPuid(AccountManager.getInstance().getAccount().getPuid());
            if (ConferenceUserManager.isStudentRole(myRole)) {
                return;
            }
            UserStatusData selectedData = memberAdapter.getMember(position);
            if (selectedData == null) {
                return;
            }
            // Items depend on the target's role. A student row gets "set teacher" (creator or
            // teacher only), "move to waiting room" (only when the waiting room is on) and
            // "remove". An assistant row gets "unset" and "remove" for a creator or teacher only.
            // For example, an assistant viewer with the waiting room on sees [move, remove] on a
            // student row.
            MeetRole selectedRole = ConferenceUserManager.getRoleByUid(selectedData.mUid);
            if (ConferenceUserManager.isStudentRole(selectedRole)) {
                if (ConferenceUserManager.isCreatorOrTeacherRole(myRole)) {
                    swipeRightMenu.addMenuItem(
                            createSwipeMenuItem(getString(R.string.course_online_set_teacher),
                                    getResources().getColor(R.color.common_stick)));
                }
                if (CourseOnlineConfig.onWaitRoom == 1) {
                    swipeRightMenu.addMenuItem(
                            createSwipeMenuItem(getString(R.string.course_online_move_to_waitingroom),
                                    getResources().getColor(R.color.color_3e9cfa)));
                }
                swipeRightMenu.addMenuItem(
                        createSwipeMenuItem(getString(R.string.course_online_remove_class),
                                getResources().getColor(R.color.common_delete)));
            } else if (selectedRole == MeetRole.ASSISTANT ||
                    selectedRole == MeetRole.ASS_SPECTATOR) {
                if (ConferenceUserManager.isCreatorOrTeacherRole(myRole)) {
                    swipeRightMenu.addMenuItem(
                            createSwipeMenuItem(getString(R.string.course_online_unset_teacher),
                                    getResources().getColor(R.color.common_stick)));
                    swipeRightMenu.addMenuItem(
                            createSwipeMenuItem(getString(R.string.course_online_remove_class),
                                    getResources().getColor(R.color.common_delete)));
                }
            }
        }
    };

    /**
     * Turns the tapped menu index back into an action, using the same role and waiting-room
     * conditions as swipeMenuCreator to know which item sits at each index.
     */
    public OnItemMenuClickListener menuClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
            // Taps that CommonUtils.isFastClick flags are dropped, so a double tap does not send
            // an action twice.
            if (CommonUtils.isFastClick()) {
                return;
            }
            if (checkedTab == R.id.rb_members_not_in ||
                    checkedTab == R.id.rb_members_waitingRoom) {    // 不在教室里
                return;
            }
            MeetRole myRole = ConferenceUserManager.getRoleByPuid(AccountManager.getInstance().getAccount().getPuid());
            // A local user with no role acts on nothing, even when a menu was built for them.
            if (ConferenceUserManager.isNoRolePuid(AccountManager.getInstance().getAccount().getPuid())) {
                // 本人是观察者
                return;
            }
            UserStatusData selectedData = memberAdapter.getMember(adapterPosition);
            if (selectedData == null) {
                return;
            }
            MeetRole selectedRole = ConferenceUserManager.getRoleByUid(selectedData.mUid);
            LogFacade.createWriter().i(TAG, "myRole = " + myRole + " ; item role = " + selectedRole);
            String uid = selectedData.mUid + "";
            // Index of the tapped item within the swipe menu, counted from 0 in the order
            // swipeMenuCreator added items.
            int direction = menuBridge.getPosition();
            // Trace for a creator with the waiting room on and a student row: 0 sets assistant, 1
            // moves to the waiting room, 2 opens the kick dialog. With the waiting room off there
            // is no move item, so 1 is kick.
            if (ConferenceUserManager.isStudentRole(selectedRole)) {
                if (ConferenceUserManager.isCreatorOrTeacherRole(myRole)) {
                    if (CourseOnlineConfig.onWaitRoom == 1) {
                        if (direction == 0) {
                            onlineManager.setAssistantRole(uid, true);
                        } else if (direction == 1) { // 移出教室
                            onlineManager.sendMoveToWaitRoom(selectedData.mUid);
                        } else if (direction == 2) { // 踢出班级
                            onlineManager.showKickDialog(selectedData.mUid);
                        }
                    } else {
                        if (direction == 0) {
                            onlineManager.setAssistantRole(uid, true);
                        } else if (direction == 1) { // 踢出班级
                            onlineManager.showKickDialog(selectedData.mUid);
                        }
                    }
                } else if (myRole == MeetRole.ASSISTANT || myRole == MeetRole.ASS_SPECTATOR) {
                    // An assistant has no "set teacher" item, so every index shifts down by one
                    // compared with the creator case: with the waiting room on, 0 is move and 1 is
                    // kick.
                    if (CourseOnlineConfig.onWaitRoom == 1) {
                        if (direction == 0) { // 移出教室
                            onlineManager.sendMoveToWaitRoom(selectedData.mUid);
                        } else if (direction == 1) { // 踢出班级
                            onlineManager.showKickDialog(selectedData.mUid);
                        }
                    } else {
                        if (direction == 0) { // 踢出班级
                            onlineManager.showKickDialog(selectedData.mUid);
                        }
                    }
                }
            } else if (selectedRole == MeetRole.ASSISTANT ||
                    selectedRole == MeetRole.ASS_SPECTATOR) {
                // For an assistant row, 0 removes the assistant role (setAssistantRole with false)
                // and 1 kicks.
                if (ConferenceUserManager.isCreatorOrTeacherRole(myRole)) {
                    if (direction == 0) {
                        onlineManager.setAssistantRole(uid, false);
                    } else if (direction == 1) { // 踢出班级
                        onlineManager.showKickDialog(selectedData.mUid);
                    }
                }
            }
            // Reached after any handled or unmatched index. The early returns above leave the menu
            // open.
            menuBridge.closeMenu();
        }
    };

    /**
     * Returns false when the back press was used to leave search mode, and true when not searching
     * so the caller goes on with its own back handling.
     */
    public boolean handleBackPressed() {
        if (searching) {  // 退出搜索状态
            exitSearchMode();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Hands the whole accumulated contact list to the adapter; called once paging ends or fails.
     */
    public final void refreshMemberList() {
        memberAdapter.setContactPersons(contactList);
    }

    @Override
    public void onChannelJoined() {

    }

    /**
     * Undoes what the search-bar tap set up. Clearing the text fires afterTextChanged with "",
     * which resets the adapter keyword before search mode is turned off. updateTabVisibility
     * brings back the header, and updateBottomVisibility brings back the bar that search hid.
     */
    public final void exitSearchMode() {
        searching = false;
        updateTabVisibility();
        searchBar.setVisibility(View.VISIBLE);
        searchBarLayout.setVisibility(View.GONE);
        keywordEdit.setText("");
        memberAdapter.setSearchMode(searching);
        KeyboardUtils.hideSoftInput(keywordEdit);
        keywordEdit.clearFocus();
        updateBottomVisibility();
    }

    /**
     * Linear search by uid. Returns null when the uid has no entry, which tells the caller to add
     * a new one.
     */
    public final AgoraAudioVolumeInfo findVolumeInfo(int uid) {
        for (int i = 0; i < volumeInfos.size(); i++) {
            AgoraAudioVolumeInfo audioVolumeInfo = volumeInfos.get(i);
            if (audioVolumeInfo.uid == uid) {
                return audioVolumeInfo;
            }
        }
        return null;
    }

    /**
     * Options for the person picker opened by the compare button: the source tag "contrast", the
     * most members that may be chosen, a title and the channel id. A JSONException is only
     * printed, so the object may come back partly filled.
     */
    public final JSONObject buildCompareJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("from", "contrast");
            jsonObject.put("maxPerson", onlineManager.getCompareChosenMemLimit());
            jsonObject.put("title", getString(R.string.course_online_compare_title));
            jsonObject.put("channel", onlineManager.getChannelId3());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public void onCourseEnd() {

    }

    /**
     * Joins the uids of a snapshot of the user status list with commas. For example, uids 101 and
     * 202 give "101,202"; an empty list gives "". The copy keeps the loop off the live list.
     */
    public final String getMeetMemberIds() {
        StringBuilder stringBuilder = new StringBuilder();
        List<UserStatusData> originalList = new ArrayList<>(ConferenceUserManager.getInstance().getUserStatusList());
        int count = originalList.size();
        for (int i = 0; i < count; i++) {
            UserStatusData data = originalList.get(i);
            stringBuilder.append(data.mUid);
            if (i != count - 1) {
                stringBuilder.append(",");
            }
        }
        return stringBuilder.toString();
    }

    @Override
    public void onCameraStateChanged() {

    }

    /**
     * Item width is the measured title at 16sp plus 24dp of padding. For example, where 24dp is
     * 48px and the text measures 64px, the item is 112px wide; the height fills the row.
     */
    public final SwipeMenuItem createSwipeMenuItem(String title, int background) {
        paint.setTextSize(DimensionUtils.spToPx(getContext(), 16));
        int textPadding = (int) DimensionUtils.dpToPx(getContext(), 24);
        int textWidth = (int) paint.measureText(title);
        int width = textPadding + textWidth;
        return new SwipeMenuItem(getContext())
                .setBackgroundColor(background)
                .setText(title)
                .setTextColor(Color.WHITE)
                .setTextSize(16)
                .setWidth(width)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onFloatClosed() {

    }

    /**
     * A single form field, compareData, posted to the result page; the LinkedHashMap keeps
     * insertion order.
     */
    public HashMap<String, String> buildPostFields(String compareData) {
        HashMap<String, String> params = new LinkedHashMap<>();
        params.put("compareData", compareData);
        return params;
    }

    @Override
    public void onChannelJoined(String time) {

    }

    /**
     * A null page stops paging without pushing anything to the adapter. A full page of 100
     * triggers the next fetch at the new offset, and a shorter page ends paging and shows the
     * list. For example, 250 contacts take pages of 100, 100 and 50, and the adapter is updated
     * once, at 250. Exactly 200 needs a third request that returns 0.
     */
    public final void appendContacts(List<ContactPersonInfo> resultList) {
        if (resultList == null) {
            loadingMore = false;
            loadingView.setVisibility(View.GONE);
            return;
        }
        if (resultList.size() != 0) {
            contactList.addAll(resultList);
        }
        if (resultList.size() < pageSize) {
            loadingMore = false;
            loadingView.setVisibility(View.GONE);
            refreshMemberList();
        } else {
            loadingMore = true;
            fetchContacts();
        }
    }

    @Override
    public void onScreenShareStarted() {

    }

    @Override
    public void onCameraChanged() {

    }

    /**
     * Requests one page starting at the current contact count, so calls must not overlap or the
     * same offset could be fetched twice. The URL is filled with class id, offset and page size,
     * in that order. The verification callback retries the same page once verification is done.
     */
    public final void fetchContacts() {
        loadingMore = true;
        int offset = 0;
        if (this.contactList != null) {
            offset = this.contactList.size();
        }
        String url = String.format(com.elnoren.mobile.ApiUrls.clazzPersonsUrl(),
                LessonOnlineManager.getInstance(getContext()).getClassId(),
                offset,
                pageSize);
        LiveData<Resource2<Result<java.util.List<ContactPersonInfo>>>> liveData =
                CourseApi.getInstance().queryContacts(url, this, new VerificationCallback() {
                    @Override
                    public void onVerificationDone() {
                        fetchContacts();
                    }
                });
        // Each call observes a new LiveData bound to the view lifecycle, so results after the view
        // is destroyed are not delivered.
        liveData.observe(getViewLifecycleOwner(), new Observer<Resource2<Result<java.util.List<ContactPersonInfo>>>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result<List<ContactPersonInfo>>> response) {
                // Intermediate loading states are ignored; only success or error moves paging on.
                if (response.isLoading()) {
                    return;
                }
                if (response.isSuccess()) {
                    List<ContactPersonInfo> contactPersonList = response.data.getData();
                    appendContacts(contactPersonList);
                    // Tab visibility is recomputed after every page.
                    updateTabVisibility();
                } else if (response.isError()) {
                    LogFacade.createWriter()
                            .persist()
                            .i(TAG, "----loadClazzStudents----" + ErrorMessages.getMessage(response.throwable));
                    // On error, paging stops. Contacts already loaded stay in contactList and are
                    // pushed to the adapter.
                    loadingMore = false;
                    loadingView.setVisibility(View.GONE);
                    refreshMemberList();
                    // A toast shows the same error text that was logged.
                    CxToast.makeText(getActivity(), ErrorMessages.getMessage(response.throwable)).show();
                }
            }
        });
    }

    /**
     * Looks a person up in the local contact store by puid. Any Throwable gives null, which makes
     * updateSpeakingNames fall back to a placeholder and a network lookup.
     */
    public ContactPersonInfo findContact(String uid) {
        try {
            return ContactPersonDao.getInstance(getContext()).getPersonByPuid(uid);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Loads a person in the background and, when found, replaces their puid in the speaker line
     * with their display name. It only edits text already on screen, so a name that arrives after
     * the line has changed is dropped when the puid is no longer there.
     */
    public final void requestContactInfo(String uid) {
        UserLoadManager.getInstance(getActivity()).loadPersonByPuid(uid, new UserLoadManager.PersonLoadListener() {
            @Override
            public void onNotFound() {
            }

            @Override
            public void onFound(ContactPersonInfo contactPersonInfo) {
                if (ImageLoader2.isActivityDestroyed(getActivity())) {
                    return;
                }
                if (contactPersonInfo != null) {
                    // The label prefix is stripped first so that only the comma-joined part is
                    // compared and edited.
                    String currentSpeakerNames = speakerText.getText().toString();
                    String speakingPrefix = getString(R.string.course_online_speeking);
                    if (currentSpeakerNames.startsWith(speakingPrefix)) {
                        currentSpeakerNames = currentSpeakerNames.substring(speakingPrefix.length());
                    }
                    if (TextUtils.isEmpty(currentSpeakerNames)) {
                        return;
                    }
                    // Several speakers are matched in three places, for example with puid 123:
                    // "A,123,B" becomes "A,Name,B", "A,123" becomes "A,Name", and "123,B" becomes
                    // "Name,B".
                    if (currentSpeakerNames.contains(",")) {
                        if (currentSpeakerNames.contains("," + contactPersonInfo.getPuid() + ",")) {
                            currentSpeakerNames = currentSpeakerNames.replace("," + contactPersonInfo.getPuid() + ",", "," + contactPersonInfo.getShowName() + ",");
                        } else if (currentSpeakerNames.endsWith("," + contactPersonInfo.getPuid())) {
                            currentSpeakerNames = currentSpeakerNames.substring(0,
                                    currentSpeakerNames.length() - ("," + contactPersonInfo.getPuid()).length()).concat(
                                    "," + contactPersonInfo.getShowName());
                        } else if (currentSpeakerNames.startsWith(contactPersonInfo.getPuid() + ",")) {
                            currentSpeakerNames = currentSpeakerNames.replaceFirst(contactPersonInfo.getPuid() + ",", contactPersonInfo.getShowName() + ",");
                        }
                        speakerText.setText(speakingPrefix + currentSpeakerNames);
                    } else {
                        // With a single speaker, the text after the prefix must equal the puid.
                        if (TextUtils.equals(contactPersonInfo.getPuid(), currentSpeakerNames)) {
                            String speakerName = contactPersonInfo.getShowName();
                            speakerText.setText(speakingPrefix + speakerName);
                        }
                    }
                }

            }
        });
    }

    /**
     * Observes the waiting-room contact list. The waiting room label shows a count only when the
     * waiting room is on, the local user is a manager and the list is not empty; in every other
     * case the label is hidden. Tab visibility is then recomputed.
     */
    public final void observeContactChanges() {
        ConferenceUserManager.getInstance().getContactLiveData().observe(getViewLifecycleOwner(), new Observer<List<ContactPersonInfo>>() {
            @Override
            public void onChanged(@Nullable List<ContactPersonInfo> contactList) {
                // 管理员才能看到等候室列表
                if (CourseOnlineConfig.onWaitRoom == 1) {
                    boolean isTeacher = ConferenceUserManager.isManagerPuid(AccountManager.getInstance().getAccount().getPuid());
                    if (isTeacher && contactList != null && !contactList.isEmpty()) {
                        waitingRoomText.setVisibility(View.VISIBLE);
                        updateWaitingRoomCount(contactList.size());
                    } else {
                        waitingRoomText.setVisibility(View.GONE);
                    }
                } else {
                    waitingRoomText.setVisibility(View.GONE);
                }
                updateTabVisibility();

            }
        });
    }

    @Override
    public void onMessageReceived3(String id) {

    }

    public final void openWebViewer(String url, String title) {
        if (!StringUtils3.isUrl(url) &&
                !StringUtils3.isUrl(url)) {
            url = "http://" + url;
        }
        Intent intent = new Intent(getActivity(), MeetingWebViewActivity.class);
        WebViewerParams webViewerParams = new WebViewerParams();
        webViewerParams.setTitle(title);
        webViewerParams.setUrl(url);
        webViewerParams.setUseClientTool(1);
        intent.putExtra("webViewerParams", webViewerParams);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * Count labels share one pattern: zero or less shows the bare label, 1 to 500 appends the
     * number, and anything above 500 appends "500+". For example 37 gives "label 37" and 812 gives
     * "label 500+".
     */
    public final void updateBystanderCount(int count) {
        if (count <= 0) {
            auditText.setText(getString(R.string.course_online_bystander));
        } else if (count > 500) {
            auditText.setText(getString(R.string.course_online_bystander) + " 500+");
        } else {
            auditText.setText(getString(R.string.course_online_bystander) + " " + count);
        }
    }

    /**
     * Does nothing once the activity is destroyed. Otherwise the button update runs through
     * runOnUiThread, which runs at once when already on the main thread.
     */
    public final void refreshMuteAllVideoButton() {
        LogFacade.createWriter().i(TAG, "setMuteAllVideoButton..");
        if (ImageLoader2.isActivityDestroyed(getActivity())) {
            return;
        }
        getActivity().runOnUiThread(() -> updateMuteVideoButton());
    }

    @Override
    public void onAllMuted() {

    }

    /**
     * Same capping as updateBystanderCount, applied to the in-room label.
     */
    public final void updateHasInCount(int count) {
        if (count <= 0) {
            membersInText.setText(getString(R.string.course_online_has_in));
        } else if (count > 500) {
            membersInText.setText(getString(R.string.course_online_has_in) + " 500+");
        } else {
            membersInText.setText(getString(R.string.course_online_has_in) + " " + count);
        }
    }

    /**
     * The title shows the total, and the in-room label shows the total minus spectators and
     * assistant spectators counted from the user status list. For example, a count of 10 with 3
     * spectators gives "in room 7" and "bystanders 3". Compare visibility is updated only when the
     * count is positive.
     */
    public final void updateMemberCount(int count) {
        membersTitle.setText(getString(R.string.course_online_member));
        if (count <= 0) {
            membersInText.setText(getString(R.string.course_online_has_in));
        } else {
            membersTitle.setText(getString(R.string.course_online_member) + "(" + count + ")");
            updateCompareVisibility(count);
        }
        // The count passed in can come from onMemberCountUpdated rather than the list size, so the
        // subtraction can differ from the list's own non-spectator count.
        List<UserStatusData> list = new ArrayList<>(ConferenceUserManager.getInstance().getUserStatusList());
        int bystanderCount = 0;
        for (UserStatusData userStatusData : list) {
            if (userStatusData.getRole() == MeetRole.SPECTATOR ||
                    userStatusData.getRole() == MeetRole.ASS_SPECTATOR) {    // 旁听
                bystanderCount = bystanderCount + 1;
            }
        }
        updateHasInCount(count - bystanderCount);
        updateBystanderCount(bystanderCount);
    }

    @Override
    public void onClassEnded() {

    }

    @Override
    public void onAudioMuted() {

    }

    /**
     * Same capping as updateBystanderCount, for the not-in-room label, which the adapter's contact
     * count drives.
     */
    public final void updateNotInCount(int count) {
        if (count <= 0) {
            notInText.setText(getString(R.string.course_online_not_in));
        } else if (count > 500) {
            notInText.setText(getString(R.string.course_online_not_in) + " 500+");
        } else {
            notInText.setText(getString(R.string.course_online_not_in) + " " + count);
        }
    }

    /**
     * CourseOnlineConfig.isMuteAll equal to 1 gives the filled style with white text and shows the
     * divider and dropdown icon; any other value gives the outlined style and hides them.
     */
    public final void refreshQuietButton() {
        if (CourseOnlineConfig.isMuteAll == 1) {
            quietLayout.setBackgroundResource(R.drawable.btn_solide_0099ff);
            voiceLine.setVisibility(View.VISIBLE);
            quietText.setTextColor(getResources().getColor(R.color.white));
            voiceIcon.setVisibility(View.VISIBLE);
        } else {
            quietLayout.setBackgroundResource(R.drawable.btn_stroke_0099ff);
            voiceLine.setVisibility(View.GONE);
            quietText.setTextColor(getResources().getColor(R.color.elnoren_blue));
            voiceIcon.setVisibility(View.GONE);
        }
    }

    /**
     * 更新比对按钮是否显示
     */
    public final void updateCompareVisibility(int count) {
        // A user with no role never sees the compare button. Others see it only while 0 ≤ count ≤
        // the member limit and no token info is set; for example, with a limit of 50, a count of
        // 51 hides it.
        boolean isNoRole = ConferenceUserManager.isNoRolePuid(AccountManager.getInstance().getAccount().getPuid());
        if (isNoRole) {
            compareText.setVisibility(View.GONE);
            return;
        }
        boolean visible = count <= LessonOnlineManager.getInstance(getActivity()).getMemberLimit() &&
                count >= 0 &&
                LessonOnlineManager.getInstance(getActivity()).tokenInfo == null;
        if (visible) {
            compareText.setVisibility(View.VISIBLE);
        } else {
            compareText.setVisibility(View.GONE);
        }
    }

    /**
     * 更新等候室数量
     */
    public final void updateWaitingRoomCount(int count) {
        // Same capping as updateBystanderCount, for the waiting room label.
        if (count <= 0) {
            waitingRoomText.setText(getString(R.string.course_online_waiting_room));
        } else if (count > 500) {
            waitingRoomText.setText(getString(R.string.course_online_waiting_room) + " 500+");
        } else {
            waitingRoomText.setText(getString(R.string.course_online_waiting_room) + " " + count);
        }
    }

    /**
     * Opens the result page for the current meeting uuid in the web viewer and posts compareData
     * as a form field.
     */
    public final void sendContactSelection(String compareData) {
        WebViewerParams webViewerParams = new WebViewerParams();
        webViewerParams.setUrl(String.format(LessonOnlineManager.RESULT_PAGE_URL,
                LessonOnlineManager.getInstance(getActivity()).getMeetingUuid()));
        webViewerParams.setUseClientTool(1);
        webViewerParams.setPostFields(buildPostFields(compareData));
        Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", webViewerParams);
        startActivity(intent);
    }

    @Override
    public void onPlayEnded() {

    }

    /**
     * 更新底部当前用户角色操作功能显示
     */
    public final void refreshRoleViews() {
        // Without a local status the bar is hidden. Otherwise the bar is toggled only when the
        // role changes, so a student, equal to the initial STUDENT value, keeps the bar that
        // initView hid.
        UserStatusData localStatus = ConferenceUserManager.getInstance().getLocalUserStatus();
        if (localStatus == null) {
            bottomLayout.setVisibility(View.GONE);
            return;
        }
        // Compare visibility is refreshed on every call, before the role check, because it depends
        // on the member count and not only on the role.
        updateCompareVisibility(ConferenceUserManager.getInstance().getUserStatusList().size());
        if (role != localStatus.getRole()) {
            role = localStatus.getRole();
            if (ConferenceUserManager.isManagerRole(role)) {
                bottomLayout.setVisibility(View.VISIBLE);
            } else {
                bottomLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the bar only for a manager on a tab other than not-in-room, and always stores the live
     * role into the cache. A later refreshRoleViews therefore sees no change and leaves this
     * decision in place.
     */
    public final void updateBottomVisibility() {
        if (checkedTab == R.id.rb_members_not_in) {
            bottomLayout.setVisibility(View.GONE);
        }
        UserStatusData data = ConferenceUserManager.getInstance().getLocalUserStatus();
        if (data == null) {
            bottomLayout.setVisibility(View.GONE);
            return;
        }
        role = data.getRole();
        if (checkedTab != R.id.rb_members_not_in && ConferenceUserManager.isManagerRole(role)) {
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Runs from MemberHandler. It drops volume entries older than 2000 ms, joins the names of the
     * rest into the speaker line, stores their uids for the adapter to sort by, and queues itself
     * again in 2000 ms. When no entries are left it clears the line and the uids and stops the
     * loop.
     */
    public final void updateSpeakingNames() {
        if (volumeInfos != null && !volumeInfos.isEmpty()) {
            List<String> puids = new ArrayList<>();
            String speakerNames = "";
            for (int i = 0; i < volumeInfos.size(); i++) {
                AgoraAudioVolumeInfo audioVolumeInfo = volumeInfos.get(i);
                if ((System.currentTimeMillis() - audioVolumeInfo.updateTime) > 2000) {
                    // Decrementing i after the removal keeps the next entry, which slid into this
                    // index, from being skipped.
                    volumeInfos.remove(i);
                    i--;
                    continue;
                }
                String puid = audioVolumeInfo.uid + "";
                ContactPersonInfo contactPersonInfo = findContact(puid);
                if (contactPersonInfo == null) {
                    requestContactInfo(puid);
                    // Not in the local store: a background lookup starts, and a placeholder
                    // holding only the uid stands in so the line can still be built now;
                    // requestContactInfo later swaps in the real name.
                    contactPersonInfo = new ContactPersonInfo();
                    contactPersonInfo.setUid(puid);
                }
                puids.add(puid);
                speakerNames = speakerNames.concat(contactPersonInfo.getShowName()).concat(",");
            }
            // Removes the trailing comma, so "A,B," becomes "A,B".
            if (!TextUtils.isEmpty(speakerNames)) {
                speakerNames = speakerNames.substring(0, speakerNames.length() - 1);
            }

            if (!TextUtils.isEmpty(speakerNames)) {
                speakerText.setText(getString(R.string.course_online_speeking) + speakerNames);
            } else {
                speakerText.setText(getString(R.string.course_online_speeking));
            }
            speakingUids.clear();
            speakingUids.addAll(puids);
            if (memberAdapter != null) {
                memberAdapter.resortAndNotify();
            }
            // Queued even when every entry was just dropped as stale; the next run then finds the
            // list empty and takes the stop branch.
            handler21.sendEmptyMessageDelayed(speakingMessageWhat, 2000);
            speaking = true;
        } else {
            speakerText.setText(getString(R.string.course_online_speeking));
            speakingUids.clear();
            if (memberAdapter != null) {
                memberAdapter.resortAndNotify();
            }
            handler21.removeMessages(speakingMessageWhat);
            speaking = false;
        }
    }

    @Override
    public void onActiveSpeakerChanged() {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Filters on every edit, not only on submit. The clear button is shown only while there is
        // text.
        String keyword = s.toString();
        if (memberAdapter != null) {
            memberAdapter.setSearchKeyword(keyword);
        }
        if (TextUtils.isEmpty(keyword)) {
            clearButton.setVisibility(View.GONE);
        } else {
            clearButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onContactCountChanged(int count) {
        // The adapter can report after the fragment has left its activity, so the update is
        // skipped then.
        if (ImageLoader2.isActivityDestroyed(getActivity()) || !isAdded()) {
            return;
        }
        // Drives the not-in-room label from the adapter's contact count.
        updateNotInCount(count);
    }

    @Override
    public void setSearchEmpty(boolean isEmpty) {
        // The adapter reports whether the current keyword matched no rows; the empty-result text
        // follows it.
        if (ImageLoader2.isActivityDestroyed(getActivity()) || !isAdded()) {
            return;
        }
        if (isEmpty) {
            noSearchDataText.setVisibility(View.VISIBLE);
        } else {
            noSearchDataText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onGroupJoined2() {

    }

    public final void updateTabVisibility() {
        // 等候室是否可见
        boolean waitingListVisible = false;
        // 不在教室里是否可见
        boolean notInListVisible = false;
        // 旁听
        boolean showBystander = false;
        // Works from snapshots of the contact and status lists so that changes made during the
        // checks do not affect them.
        List<ContactPersonInfo> list = new ArrayList<>(ConferenceUserManager.getInstance().getContactList());
        // The waiting room tab needs waiting-room contacts, the waiting room switched on, no token
        // info and a manager as local user.
        if (!list.isEmpty()) {
            // 管理员才能看到等候室列表
            if (CourseOnlineConfig.onWaitRoom == 1 &&
                    LessonOnlineManager.getInstance(getContext()).tokenInfo == null &&
                    ConferenceUserManager.isManagerPuid(AccountManager.getInstance().getAccount().getPuid())) {
                waitingListVisible = true;
            }
        }
        // Same condition that makes onActivityCreated fetch class contacts, so this tab appears
        // only when its data is being loaded.
        if (LessonOnlineManager.getInstance(getContext()).isBoundMeeting() &&
                LessonOnlineManager.getInstance(getContext()).tokenInfo == null &&
                ConferenceUserManager.isManagerPuid(AccountManager.getInstance().getAccount().getPuid())) {
            notInListVisible = true;
        }

        // The bystander tab appears as soon as one spectator or assistant spectator is in the
        // room.
        List<UserStatusData> originalList = new ArrayList<>(ConferenceUserManager.getInstance().getUserStatusList());
        for (UserStatusData data : originalList) {
            if (data.getRole() == MeetRole.SPECTATOR ||
                    data.getRole() == MeetRole.ASS_SPECTATOR) {    // 旁听
                showBystander = true;
                break;
            }
        }

        // With no optional tab the whole header is hidden and the in-room tab is forced. Otherwise
        // each hidden tab that is selected falls back to in-room. For example, a manager in a
        // bound meeting with no waiting contacts and no spectators gets in-room and not-in-room
        // only.
        if (!waitingListVisible &&
                !notInListVisible &&
                !showBystander) {
            headGroup.setVisibility(View.GONE);
            if (checkedTab != R.id.rb_members_in) {
                selectTab(R.id.rb_members_in);
            }
        } else {
            headGroup.setVisibility(View.VISIBLE);
            if (!notInListVisible) {
                notInLayout.setVisibility(View.GONE);
                if (checkedTab == R.id.rb_members_not_in) {
                    selectTab(R.id.rb_members_in);
                }
            } else {
                notInLayout.setVisibility(View.VISIBLE);
            }

            if (!waitingListVisible) {
                waitingRoomLayout.setVisibility(View.GONE);
                if (checkedTab == R.id.rb_members_waitingRoom) {
                    selectTab(R.id.rb_members_in);
                }
            } else {
                waitingRoomLayout.setVisibility(View.VISIBLE);
            }
            if (!showBystander) {
                auditLayout.setVisibility(View.GONE);
                if (checkedTab == R.id.rb_members_audit) {
                    selectTab(R.id.rb_members_in);
                }
            } else {
                auditLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onGroupJoined(int role, TokenInfo tokenInfo, LessonGroupData lessonGroupData) {

    }

    @Override
    public void onAllMuted2() {

    }

    @Override
    public void onConnectionLost() {

    }

    @Override
    public void onShareStopped() {

    }

    @Override
    public void onCameraSwitched2() {

    }

    /**
     * Binds views and sets their first visibility. It runs from onCreateView, before memberAdapter
     * exists, so nothing called here may use the adapter.
     */
    public final void initView(View view) {
        bottomLayout = view.findViewById(R.id.rl_bottom);
        speakerText = view.findViewById(R.id.tv_speeker);
        quietText = view.findViewById(R.id.tvQuite);
        quietLayout = view.findViewById(R.id.ll_quite);
        voiceLine = view.findViewById(R.id.voiceLine);
        voiceIcon = view.findViewById(R.id.ivVoice);
        videoLayout = view.findViewById(R.id.ll_video);
        videoLine = view.findViewById(R.id.videoLine);
        videoIcon = view.findViewById(R.id.ivVideo);
        muteVideoText = view.findViewById(R.id.tvMuteVideo);
        groupTalkText = view.findViewById(R.id.tvGroupTalk);
        classTipText = view.findViewById(R.id.tvClassTip);
        classTipText.setVisibility(View.GONE);
        loadingView = view.findViewById(R.id.viewLoading);
        if (LessonOnlineManager.getInstance(getContext()).tokenInfo != null) {
            groupTalkText.setVisibility(View.GONE);
        } else {
            groupTalkText.setVisibility(View.GONE);
        }
        // Both button refreshes use views bound just above, so they must stay after those lookups.
        refreshQuietButton();
        refreshMuteAllVideoButton();
        headGroup = view.findViewById(R.id.rg_head);
        membersInLayout = view.findViewById(R.id.rl_members_in);
        // The initial tab is set directly, without selectTab, because the adapter does not exist
        // yet.
        checkedTab = R.id.rb_members_in;
        waitingRoomLayout = view.findViewById(R.id.rl_members_waitingRoom);
        notInLayout = view.findViewById(R.id.rl_members_not_in);
        auditLayout = view.findViewById(R.id.rl_members_audit);
        membersInLine = view.findViewById(R.id.rb_members_in_line);
        notInLine = view.findViewById(R.id.rb_members_not_in_line);
        waitingRoomLine = view.findViewById(R.id.rb_members_waitingRoom_line);
        auditLine = view.findViewById(R.id.rb_members_audit_line);
        membersInText = view.findViewById(R.id.rb_members_in);
        notInText = view.findViewById(R.id.rb_members_not_in);
        waitingRoomText = view.findViewById(R.id.rb_members_waitingRoom);
        auditText = view.findViewById(R.id.rb_members_audit);
        bottomLayout.setVisibility(View.GONE);
        speakerList = view.findViewById(R.id.rv_speeker);
        membersTitle = view.findViewById(R.id.rb_members);
        compareText = view.findViewById(R.id.tv_compare);
        moveAllText = view.findViewById(R.id.tvMoveAll2Class);
        removeAllText = view.findViewById(R.id.tvRemoveAll2Class);
        moveAllText.setVisibility(View.GONE);
        removeAllText.setVisibility(View.GONE);
        compareText.setVisibility(View.GONE);
        searchBar = view.findViewById(R.id.searchBar);
        searchBar.setOnClickListener(this);
        searchBar.setVisibility(View.VISIBLE);
        searchBarLayout = view.findViewById(R.id.search_bar);
        searchBarLayout.setVisibility(View.GONE);
        keywordEdit = view.findViewById(R.id.et_keyword);
        clearButton = view.findViewById(R.id.iv_clear);
        clearButton.setVisibility(View.GONE);
        actionText = view.findViewById(R.id.tv_action);
        actionText.setOnClickListener(this);
        keywordEdit.setOnEditorActionListener(this);
        keywordEdit.addTextChangedListener(this);
        noSearchDataText = view.findViewById(R.id.tvNoSearchData);
        noSearchDataText.setVisibility(View.GONE);
        // Fills the title and the counts from the status list now; later updates come from the
        // live data observer.
        updateMemberCount(ConferenceUserManager.getInstance().getUserStatusList().size());
        backButton = view.findViewById(R.id.iv_back);
        moveAllText.setOnClickListener(this);
        removeAllText.setOnClickListener(this);
        backButton.setOnClickListener(this);
        voiceIcon.setOnClickListener(this);
        quietText.setOnClickListener(this);
        muteVideoText.setOnClickListener(this);
        videoIcon.setOnClickListener(this);
        groupTalkText.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        compareText.setOnClickListener(this);
        membersInLayout.setOnClickListener(this);
        auditLayout.setOnClickListener(this);
        notInLayout.setOnClickListener(this);
        waitingRoomLayout.setOnClickListener(this);
    }

    @Override
    public void onLessonCountChanged(int count) {
        // The waiting-room count comes from the listener and is skipped when the fragment is no
        // longer attached.
        if (ImageLoader2.isActivityDestroyed(getActivity()) || !isAdded()) {
            return;
        }
        updateWaitingRoomCount(count);
    }

    @Override
    public void onMeetingClosed() {

    }

    @Override
    public void onUserMuteChanged(int state, boolean isSelf) {

    }

    @Override
    public void onCallAccepted() {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Lets deliver() in messageReceiver get messages only when the host can relay them.
        if (getActivity() instanceof MessageHost) {
            ((MessageHost) getActivity()).addMessageReceiver(messageReceiver);
        }
        LinearLayoutManager linearLayoutManager =
                new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // The adapter is created and wired up before any call that reaches selectTab or
        // refreshMemberList, such as observeContactChanges and fetchContacts, since those use it
        // directly.
        memberAdapter = new OnlineCourseMemberAdapter(getContext());
        memberAdapter.setSearchListener(this);
        memberAdapter.setSpeakPuids(speakingUids);
        speakerList.setLayoutManager(linearLayoutManager);
        speakerList.setSwipeMenuCreator(swipeMenuCreator);
        speakerList.setOnItemMenuClickListener(menuClickListener);
        speakerList.setAdapter(memberAdapter);
        speakerList.setFocusableInTouchMode(false);
        speakerList.setFocusable(false);
        speakerList.setHasFixedSize(true);
        // All item animations are set to zero so that reordering rows whenever speakers change
        // does not flicker or slide.
        speakerList.getItemAnimator().setAddDuration(0);
        speakerList.getItemAnimator().setChangeDuration(0);
        speakerList.getItemAnimator().setMoveDuration(0);
        speakerList.getItemAnimator().setRemoveDuration(0);
        ((SimpleItemAnimator) speakerList.getItemAnimator()).setSupportsChangeAnimations(false);
        onlineManager = LessonOnlineManager.getInstance(getContext());
        // Registers for LessonOnlineManager callbacks; onDestroy removes this listener.
        onlineManager.addListener(this);
        memberAdapter.setMemberCountListener(this);
        // Only managers in a bound meeting without token info load the class contacts behind the
        // not-in-room tab.
        if (LessonOnlineManager.getInstance(getContext()).isBoundMeeting() &&
                LessonOnlineManager.getInstance(getContext()).tokenInfo == null &&
                ConferenceUserManager.isManagerPuid(AccountManager.getInstance().getAccount().getPuid())) {
            fetchContacts();
        }
        refreshRoleViews();
        onlineManager.releaseEngines2();
        observeContactChanges();
        // Every change in the user status list refreshes the counts, the tabs and the bottom bar,
        // except during a search.
        ConferenceUserManager.getInstance().getUserStatusLiveData().observe(getViewLifecycleOwner(), new Observer<List<UserStatusData>>() {
            @Override
            public void onChanged(@Nullable List<UserStatusData> userStatusList) {
                if (searching) {
                    return;
                }
                updateMemberCount(ConferenceUserManager.getInstance().getUserStatusList().size());
                updateTabVisibility();
                refreshRoleViews();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only request code 65299 with RESULT_OK. The selection is handed over as a
        // DataHolder id in the extras, not as the data itself.
        if (requestCode == 65299 && resultCode == Activity.RESULT_OK && data != null) {
            String keywordId = data.getStringExtra("_data_holder_id_sel_person");
            if (!TextUtils.isEmpty(keywordId)) {
                DataHolder<SelPersonInfo> holder = DataHolder.findById(keywordId, SelPersonInfo.class);
                SelPersonInfo info = holder.take();
                if (info != null) {
                    ArrayList<ContactPersonInfo> list_person = info.list_person;
                    ArrayList<ContactsDepartmentInfo> list_dept = info.list_dept;
                    ArrayList<Clazz> list_clazz = info.list_clazz;
                    ArrayList<Group> list_group = info.list_group;
                    ArrayList<AttChatGroup> list_chat_group = info.list_chat_group;
                    try {
                        // Builds JSON with only the non-empty groups among personList, deptList,
                        // clazzList, groupList and chatGroupList; each item keeps id and name plus
                        // group-specific fields such as pic, bbsid or avatar.
                        JSONObject contactSelection = new JSONObject();
                        if (list_person != null && !list_person.isEmpty()) {
                            JSONArray jsonArray = new JSONArray();
                            for (ContactPersonInfo p : list_person) {
                                JSONObject item = new JSONObject();
                                item.put("name", p.getName());
                                item.put("pic", p.getPic());
                                item.put("puid", p.getPuid());
                                jsonArray.put(item);
                            }
                            contactSelection.put("personList", jsonArray);
                        }
                        if (list_dept != null && !list_dept.isEmpty()) {
                            JSONArray jsonArray = new JSONArray();
                            for (ContactsDepartmentInfo p : list_dept) {
                                JSONObject item = new JSONObject();
                                item.put("id", p.getId());
                                item.put("name", p.getName());
                                item.put("custom", p.getCustom());
                                jsonArray.put(item);
                            }
                            contactSelection.put("deptList", jsonArray);
                        }
                        if (list_clazz != null && !list_clazz.isEmpty()) {
                            JSONArray jsonArray = new JSONArray();
                            for (Clazz p : list_clazz) {
                                JSONObject item = new JSONObject();
                                item.put("id", p.id);
                                item.put("name", p.name);
                                jsonArray.put(item);
                            }
                            contactSelection.put("clazzList", jsonArray);
                        }
                        if (list_group != null && !list_group.isEmpty()) {
                            JSONArray jsonArray = new JSONArray();
                            for (Group p : list_group) {
                                JSONObject item = new JSONObject();
                                item.put("id", p.getId());
                                item.put("name", p.getName());
                                item.put("bbsid", p.getBbsid());
                                if (p.getLogo_img() != null) {
                                    item.put("pic", p.getLogo_img().getImgUrl());
                                }
                                jsonArray.put(item);
                            }
                            contactSelection.put("groupList", jsonArray);
                        }
                        if (list_chat_group != null && !list_chat_group.isEmpty()) {
                            JSONArray jsonArray = new JSONArray();
                            for (AttChatGroup p : list_chat_group) {
                                JSONObject item = new JSONObject();
                                item.put("id", p.getGroupId());
                                item.put("name", p.getGroupName());
                                if (p.getListPic() != null && !p.getListPic().isEmpty()) {
                                    JSONArray listPicArray = new JSONArray();
                                    for (int j = 0; j < p.getListPic().size(); j++) {
                                        listPicArray.put(p.getListPic().get(j));
                                    }
                                    item.put("avatar", listPicArray);
                                }
                                jsonArray.put(item);
                            }
                            contactSelection.put("chatGroupList", jsonArray);
                        }
                        // When nothing was selected, no page is opened. Otherwise the payload
                        // pairs the comma-joined uids in the meeting with the selection.
                        if (contactSelection.length() > 0) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("meetMembers", getMeetMemberIds());
                            jsonObject.put("contactSelection", contactSelection);
                            sendContactSelection(jsonObject.toString());
                        }
                    } catch (Exception ignored) {
                        ignored.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registering here and unregistering in onDetach keeps the subscriber methods below active
        // for exactly as long as the fragment is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
        // Engine callbacks are moved to the main thread before they touch the volume list or the
        // handler.
        getActivity().runOnUiThread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                if (ImageLoader2.isActivityDestroyed(getActivity())) {
                    NBSRunnableInstrumentation.sufRunMethod(this);
                    return;
                }
                if (speakers != null && speakers.length > 0) {
                    for (int i = 0; i < speakers.length; i++) {
                        IRtcEngineEventHandler.AudioVolumeInfo volumeInfo = speakers[i];
                        // Screen-share streams never count as speakers.
                        if (ConferenceUserManager.isScreenShareUid(volumeInfo.uid)) {
                            continue;
                        }
                        if (volumeInfo.uid == 0 || volumeInfo.uid == ConferenceUserManager.getInstance().localUid) {
                            // 本地用户处于该状态时，不接受本地音频音量
                            UserStatusData data = ConferenceUserManager.getInstance().getLocalUserStatus();
                            // The local user, reported as uid 0 or as the local uid, is skipped
                            // while the local status holds status 2.
                            if (data != null &&
                                    data.containStatus(2)) {
                                continue;
                            }

                        }
                        String uid = volumeInfo.uid + "";
                        // Only uids longer than one digit and louder than the manager's filter
                        // volume are recorded. For example, uid 0 or 7 is ignored, and uid 1234 at
                        // a volume above the threshold is added or refreshed with the current
                        // time.
                        if (uid.length() > 1 &&
                                volumeInfo.volume > LessonOnlineManager.getInstance(getActivity()).getFilterVolume() &&
                                !TextUtils.isEmpty(uid)) {
                            AgoraAudioVolumeInfo audioVolumeInfo = findVolumeInfo(volumeInfo.uid);
                            if (audioVolumeInfo != null) {
                                audioVolumeInfo.volume = volumeInfo.volume;
                                audioVolumeInfo.updateTime = System.currentTimeMillis();
                            } else {
                                audioVolumeInfo = new AgoraAudioVolumeInfo(volumeInfo.uid,
                                        volumeInfo.volume,
                                        System.currentTimeMillis());
                                volumeInfos.add(audioVolumeInfo);
                            }
                            // Starts the refresh loop at once when none is queued; after that,
                            // MemberHandler repeats it every 2000 ms.
                            if (!speaking) {
                                handler21.sendEmptyMessage(speakingMessageWhat);
                            }
                        }
                    }
                }
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        });
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // Clicks that arrive after the fragment has left its activity are dropped.
        if (!isAdded()) {
            NBSActionInstrumentation.onClickEventExit();
            return;
        }
        if (v == voiceIcon) {
            LogFacade.createWriter().i(TAG, "onClick..ivVoice");
            // The icon shows the "up" state while the dialog is open and goes back to "down" when
            // the dialog is dismissed.
            voiceIcon.setImageResource(R.drawable.icon_online_course_up);
            voiceIcon.setBackground(getContext().getDrawable(R.drawable.img_solide_008ae5));
            onlineManager.showMuteAllVoiceDialog(getContext(), bottomLayout, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    voiceIcon.setImageResource(R.drawable.icon_online_course_down);
                    voiceIcon.setBackground(getContext().getDrawable(R.drawable.btn_solide_0099ff));
                }
            });
        } else if (v == quietText) {
            LogFacade.createWriter().i(TAG, "onClick..tvQuite");
            // Passes the current allow-unmute setting along with the request; the video button
            // below does the same with the allow-video setting.
            onlineManager.setMuteAllVoice(CourseOnlineConfig.isAllowUnmuteSelf == 1, true);
        } else if (v == muteVideoText) {
            LogFacade.createWriter().i(TAG, "onClick..tvMuteVideo");
            onlineManager.muteAllVideo(CourseOnlineConfig.isAllowVideoSelf == 1, true);
        } else if (v == videoIcon) {
            LogFacade.createWriter().i(TAG, "onClick..ivVideo");
            videoIcon.setImageResource(R.drawable.icon_online_course_up);
            videoIcon.setBackground(getContext().getDrawable(R.drawable.img_solide_008ae5));
            onlineManager.showControlDialog(getContext(), bottomLayout, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    videoIcon.setImageResource(R.drawable.icon_online_course_down);
                    videoIcon.setBackground(getContext().getDrawable(R.drawable.btn_solide_0099ff));
                }
            });
        } else if (v == backButton) {
            getActivity().finish();
        } else if (v == searchBar) {
            // Search mode hides the tab header and the bottom bar, shows the input field and opens
            // the keyboard; exitSearchMode reverses each of these.
            searching = true;
            headGroup.setVisibility(View.GONE);
            searchBar.setVisibility(View.GONE);
            searchBarLayout.setVisibility(View.VISIBLE);
            memberAdapter.setSearchMode(searching);
            keywordEdit.requestFocus();
            KeyboardUtils.showSoftInput2(keywordEdit);
            bottomLayout.setVisibility(View.GONE);
        } else if (v == actionText) {
            exitSearchMode();
        } else if (v == clearButton) {
            // Setting the text to "" fires afterTextChanged, which resets the adapter keyword and
            // hides this button.
            keywordEdit.requestFocus();
            keywordEdit.setText("");
            keywordEdit.setSelection(0);
            clearButton.setVisibility(View.GONE);
        } else if (v == compareText) {
            // The compare options come from buildCompareJson, which includes the member limit.
            SelectPersonFragment.start(getActivity(), buildCompareJson());
        } else if (v == groupTalkText) {
            String meetUuid = LessonOnlineManager.getInstance(getContext()).getMeetingUuid();
            String classId = LessonOnlineManager.getInstance(getContext()).getClassId();
            // Fills createGroupUrl with the meeting uuid and the class id, in that order.
            WebAppLauncher.launch(getActivity(), String.format(createGroupUrl, meetUuid, classId));
        } else if (v == moveAllText) {     // 全部移到教室
            LessonOnlineManager.getInstance(getContext()).sendWaitRoomAction(1);
        } else if (v == removeAllText) {    // 全部踢出班级
            LessonOnlineManager.getInstance(getContext()).sendWaitRoomAction(0);
        } else if (v == membersInLayout) {  // 在教室里
            // Tab taps go through selectTab, which also sets which bottom controls are shown.
            selectTab(R.id.rb_members_in);
        } else if (v == auditLayout) { // 旁听
            selectTab(R.id.rb_members_audit);
        } else if (v == notInLayout) {  // 不在教室里
            selectTab(R.id.rb_members_not_in);
        } else if (v == waitingRoomLayout) { // 等候室
            selectTab(R.id.rb_members_waitingRoom);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.conferencesw.LessonMemberSwFragment", container);
        View view = inflater.inflate(R.layout.fragment_lesson_member, container, false);
        initView(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.conferencesw.LessonMemberSwFragment");
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener added in onActivityCreated so the manager stops calling back into a
        // destroyed fragment.
        onlineManager.removeListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Closes any keyboard the search field opened before EventBus is unregistered.
        KeyboardUtils.hideSoftInput(keywordEdit);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any of these editor actions applies the keyword and closes the keyboard. Returning false
        // lets the field go on with its default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                actionId == EditorInfo.IME_ACTION_GO ||
                actionId == EditorInfo.IME_NULL ||
                actionId == EditorInfo.IME_ACTION_DONE ||
                actionId == EditorInfo.IME_ACTION_NEXT ||
                actionId == EditorInfo.IME_ACTION_SEND) {
            String keyword = keywordEdit.getText().toString();
            if (memberAdapter != null) {
                memberAdapter.setSearchKeyword(keyword);
            }
            KeyboardUtils.hideSoftInput(keywordEdit);
        }
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)  //在ui线程执行
    public void onMeetChatRoleChange(MeetRoleChangerEvent event) {
        // Only a change to the local user matters. A promotion to assistant or assistant spectator
        // loads class contacts, adding to any already loaded, since the offset is the current list
        // size.
        if (TextUtils.equals(event.getPuid(), AccountManager.getInstance().getAccount().getPuid())) {
            if (event.getRole() == MeetRole.ASSISTANT ||
                    event.getRole() == MeetRole.ASS_SPECTATOR) {
                fetchContacts();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)  //在ui线程执行
    public void onMeetingEnd(LessonEndedEvent event) {
        // The end of the lesson closes the host activity, unless it is already destroyed.
        if (ImageLoader2.isActivityDestroyed(getActivity())) {
            return;
        }
        getActivity().finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)  //在ui线程执行
    public void onMeetingWaitRoom(InStateEvent event) {
        if (ImageLoader2.isActivityDestroyed(getActivity())) {
            return;
        }
        // The tabs are recomputed only when the waiting room has been switched off, which hides
        // that tab and moves its selection to in-room.
        if (CourseOnlineConfig.onWaitRoom == 0) {
            updateTabVisibility();
        }
    }

    @Override
    public void onMemberCountUpdated(int count) {
        if (ImageLoader2.isActivityDestroyed(getActivity())) {
            return;
        }
        // May be called off the main thread, so the count update is posted to it.
        getActivity().runOnUiThread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                updateMemberCount(count);
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        });
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.conferencesw.LessonMemberSwFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.conferencesw.LessonMemberSwFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.conferencesw.LessonMemberSwFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.conferencesw.LessonMemberSwFragment");
    }

    @Override
    public void onNetworkQualityChanged(int action) {

    }

    @Override
    public void onMessageReceived2(String id) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)  //在ui线程执行
    public void resetMuteAllVideoButton(MuteAllVideoEvent event) {
        // Triggered by MuteAllVideoEvent so the video button follows a change in the shared
        // setting.
        refreshMuteAllVideoButton();
    }

    private void updateMuteVideoButton() {
        // CourseOnlineConfig.isCloseVideoAll equal to 1 gives the filled style with white text and
        // shows the divider and icon; any other value gives the outlined style and hides them.
        if (CourseOnlineConfig.isCloseVideoAll == 1) {
            videoLayout.setBackgroundResource(R.drawable.btn_solide_0099ff);
            muteVideoText.setTextColor(getResources().getColor(R.color.white));
            videoLine.setVisibility(View.VISIBLE);
            videoIcon.setVisibility(View.VISIBLE);
        } else {
            videoLayout.setBackgroundResource(R.drawable.btn_stroke_0099ff);
            muteVideoText.setTextColor(getResources().getColor(R.color.elnoren_blue));
            videoLine.setVisibility(View.GONE);
            videoIcon.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)  //在ui线程执行
    public void resetQuiteButton(IdleEvent event) {
        // Triggered by IdleEvent so the mute-all button follows the shared mute setting.
        refreshQuietButton();
    }

    @Override
    public void onHandsCleared() {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onCameraOn() {

    }

    @Override
    public void onSpectatorCountChanged(int count) {
        // Bystander count from the listener, skipped once the fragment is detached.
        if (ImageLoader2.isActivityDestroyed(getActivity()) || !isAdded()) {
            return;
        }
        updateBystanderCount(count);
    }

    public void selectTab(int tabId) {
        // Maps tab ids to adapter tabs: in-room is 0, waiting room 1, not-in-room 2 and bystanders
        // 3. The chosen label is darkened and underlined, and the others are greyed. An unknown id
        // only stores the id and refreshes the bottom bar.
        checkedTab = tabId;
        if (tabId == R.id.rb_members_in) {
            memberAdapter.setTab(0);
            membersInText.setTextColor(getResources().getColor(R.color.color_333333));
            waitingRoomText.setTextColor(getResources().getColor(com.gartetor.R.color.color_999999));
            notInText.setTextColor(getResources().getColor(com.gartetor.R.color.color_999999));
            auditText.setTextColor(getResources().getColor(com.gartetor.R.color.color_999999));
            membersInLine.setVisibility(View.VISIBLE);
            waitingRoomLine.setVisibility(View.GONE);
            notInLine.setVisibility(View.GONE);
            auditLine.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            // Only the in-room tab shows the mute-all audio and video controls.
            videoLayout.setVisibility(View.VISIBLE);
            quietLayout.setVisibility(View.VISIBLE);
            groupTalkText.setVisibility(View.GONE);
            classTipText.setVisibility(View.GONE);
            moveAllText.setVisibility(View.GONE);
            removeAllText.setVisibility(View.GONE);
        } else if (tabId == R.id.rb_members_not_in) {
            memberAdapter.setTab(2);
            // The loading view is shown only while paging continues; with loadingMore false it
            // keeps its current visibility here, whereas the in-room and bystander tabs hide it
            // explicitly.
            if (loadingMore) {
                loadingView.setVisibility(View.VISIBLE);
            }
            membersInText.setTextColor(getResources().getColor(com.gartetor.R.color.color_999999));
            waitingRoomText.setTextColor(getResources().getColor(com.gartetor.R.color.color_999999));
            auditText.setTextColor(getResources().getColor(com.gartetor.R.color.color_999999));
            notInText.setTextColor(getResources().getColor(R.color.color_333333));
            membersInLine.setVisibility(View.GONE);
            waitingRoomLine.setVisibility(View.GONE);
            notInLine.setVisibility(View.VISIBLE);
            auditLine.setVisibility(View.GONE);
            videoLayout.setVisibility(View.GONE);
            quietLayout.setVisibility(View.GONE);
            groupTalkText.setVisibility(View.GONE);
            classTipText.setVisibility(View.GONE);
            moveAllText.setVisibility(View.GONE);
            removeAllText.setVisibility(View.GONE);
        } else if (tabId == R.id.rb_members_waitingRoom) {
            memberAdapter.setTab(1);
            if (loadingMore) {
                loadingView.setVisibility(View.VISIBLE);
            }
            membersInText.setTextColor(getResources().getColor(com.gartetor.R.color.color_999999));
            notInText.setTextColor(getResources().getColor(com.gartetor.R.color.color_999999));
            auditText.setTextColor(getResources().getColor(com.gartetor.R.color.color_999999));
            waitingRoomText.setTextColor(getResources().getColor(R.color.color_333333));
            membersInLine.setVisibility(View.GONE);
            waitingRoomLine.setVisibility(View.VISIBLE);
            notInLine.setVisibility(View.GONE);
            auditLine.setVisibility(View.GONE);
            videoLayout.setVisibility(View.GONE);
            quietLayout.setVisibility(View.GONE);
            groupTalkText.setVisibility(View.GONE);
            classTipText.setVisibility(View.GONE);
            // Only the waiting room tab offers the "move all" and "remove all" buttons.
            moveAllText.setVisibility(View.VISIBLE);
            removeAllText.setVisibility(View.VISIBLE);
        } else if (tabId == R.id.rb_members_audit) { // 旁听
            memberAdapter.setTab(3);
            if (loadingMore) {
                loadingView.setVisibility(View.VISIBLE);
            }
            membersInText.setTextColor(getResources().getColor(com.gartetor.R.color.color_999999));
            notInText.setTextColor(getResources().getColor(com.gartetor.R.color.color_999999));
            waitingRoomText.setTextColor(getResources().getColor(com.gartetor.R.color.color_999999));
            auditText.setTextColor(getResources().getColor(R.color.color_333333));
            membersInLine.setVisibility(View.GONE);
            waitingRoomLine.setVisibility(View.GONE);
            notInLine.setVisibility(View.GONE);
            auditLine.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            videoLayout.setVisibility(View.GONE);
            quietLayout.setVisibility(View.GONE);
            groupTalkText.setVisibility(View.GONE);
            classTipText.setVisibility(View.GONE);
            moveAllText.setVisibility(View.GONE);
            removeAllText.setVisibility(View.GONE);
        }
        // Runs last so the bottom bar matches the tab that was just stored in checkedTab.
        updateBottomVisibility();
    }

    @Override
    public void onRoleChanged(int uid) {

    }

    @Override
    public void onAudioStopped() {

    }

    @Override
    public void onBackgroundChanged() {

    }
}
