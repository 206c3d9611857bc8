/*
 * Builds the header of a course group chat's detail screen: it inflates one layout, finds its
 * rows, and decides from the data given to bindData which sections show (course info, class and
 * invite code, class tasks, the mute switch, the group announcement). The fields group, courseInfo
 * and clazz are set in bindData and read later by every click handler, and the invite code fetched
 * by requestQrCode is cached in courseQrCode so later binds and taps reuse it. Taps are sorted in
 * onClick: some run here (clearing, searching, files, QR dialog, tasks), the rest go to the
 * CourseDetailHeaderListener the host sets. The expected order is construct (init binds the
 * views), then bindData, then setTvGroupPublicContent once the announcement has loaded.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.aphone.view.ClassQrCodeDialog;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.gartetor.to.TData;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ChatNotificationSettings;
import com.elnoren.mobile.chat.bean.ChatGroupPublicBean;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.chat.manager.ConversationFolderManager;
import com.elnoren.mobile.chat.ui.ChatHistoryFileFragment;
import com.elnoren.mobile.chat.ui.ChatRecordSearchActivity;
import com.elnoren.mobile.chat.ui.CourseDetailFragment;
import com.elnoren.mobile.chat.util.ChatGroupPrefs;
import com.elnoren.mobile.chat.util.WelcomeMessages;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.fanya.ui.ClassTaskActivity;
import com.elnoren.mobile.resource.CourseQrCode;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.util.StringUtils3;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.kyleduo.switchbutton.SwitchButton;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.config.DomainConfig;
import app.contacts.ContactPersonDao;
import app.content.GsonHolder;
import app.launch.FragmentIntents;
import app.net2.Resource2;
import app.net2.RetrofitProvider.ClientHolder;
import api.service.CourseApi;
import network.HttpClientBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both listener interfaces itself, so every row and the mute switch report back to this
 * instance, and identity checks against the bound fields pick the action.
 */
@NBSInstrumented
public class CourseDetailHeader extends RelativeLayout
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * May stay null; each call site checks it before forwarding a tap.
     */
    public CourseDetailHeaderListener listener;
    public SearchBar searchBar;
    public Context context;
    public View rootView;
    public ViewGroup courseInfoLayout;
    public TextView courseNameView;
    public TextView teacherNameView;
    public RelativeLayout noDisturbingLayout;
    public SwitchButton noDisturbingSwitch;

    public ViewGroup historyFileView;
    public ViewGroup searchRecordView;
    public TextView clearRecordView;
    public TextView reportView;
    public ViewGroup courseHistoryLayout;
    public LinearLayout classManagerLayout;
    public ViewGroup examLayout;
    public TextView nameView;

    /**
     * Set by bindData. While it is non-null, the mute switch, search and clearing act on the
     * group, and contact is consulted only when it is null.
     */
    public EMGroup group;

    /**
     * Fallback target for the mute switch, search and clearing, used only when group is null.
     */
    public ContactPersonInfo contact;
    public ChatManager chatDataManager;
    public ContactPersonDao dataManager;
    public LinearLayout classesLayout;
    public TextView classesNameView;
    public TextView classesQrCodeView;
    public View qrCodeView;
    public View courseTaskView;

    public ChatCourseInfo courseInfo;
    public Clazz clazz;
    /**
     * Cached invite code: once set, bindData shows it without a request and a tap on the QR row
     * opens the dialog instead of fetching again.
     */
    public CourseQrCode courseQrCode;
    /**
     * Set before a request starts so that a second requestQrCode call returns at once instead of
     * starting a duplicate.
     */
    public boolean qrRequesting;
    /**
     * Read once in init and compared with the group owner and admin list in openChatFiles.
     */
    public String currentUserId;
    public Handler handler = new Handler();
    public CourseDetailFragment fragment;
    public ExecutorService executor;
    public LinearLayout groupPublicLayout;
    public TextView groupPublicContentView;
    /**
     * Stays false until setTvGroupPublicContent runs; until then a tap on the announcement row
     * only shows a loading toast.
     */
    public boolean groupPublicLoaded = false;
    public ChatGroupPublicBean groupPublicBean;

    /**
     * This is the only constructor that sets fragment, which requestQrCode uses as the lifecycle
     * owner for its result, and executor.
     */
    public CourseDetailHeader(Context context, CourseDetailFragment fragment, ExecutorService executor) {
        super(context);
        this.fragment = fragment;
        this.executor = executor;
        init(context);
    }

    public CourseDetailHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CourseDetailHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Shared by every constructor: caches the chat and contact singletons, inflates the header
     * into this view, binds the rows and reads the signed-in user's id.
     */
    public final void init(Context context) {
        this.context = context;
        this.chatDataManager = ChatManager.getInstance(this.context);
        this.dataManager = ContactPersonDao.getInstance(this.context);
        // Inflating with no parent ignores the layout params of the layout's root, which is why
        // explicit params are given to addView below.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_course_detail_header, null);
        // The width matches the parent and the height wraps the content, so the inflated header
        // fills the row and grows with its own items.
        LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(rootView, p);
        bindViews(rootView);

        currentUserId = AccountManager.getInstance().getAccount().getUid();
    }

    /**
     * Creates a fresh announcement row and divider on each call and points groupPublicLayout and
     * groupPublicContentView at them, so later text updates go to the newest row. Inside the
     * course info section the divider goes at index 3 and the row at 4; inside the class section
     * the row goes at 2 and the divider at 3. If neither section is visible, the row is built but
     * never attached.
     */
    public final void addGroupPublicItem() {
        try {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_group_public_item, null);
            View line = LayoutInflater.from(getContext()).inflate(R.layout.view_line_magin_left_12dp, null);
            groupPublicLayout = view.findViewById(R.id.llGroupPublic);
            groupPublicContentView = view.findViewById(R.id.tvGroupPublicContent);
            groupPublicLayout.setOnClickListener(this);

            // bindData sets visibility before calling this method, so these checks see the final
            // state of both sections.
            if (courseInfoLayout != null && courseInfoLayout.getVisibility() == View.VISIBLE) {
                courseInfoLayout.addView(line, 3);
                courseInfoLayout.addView(groupPublicLayout, 4);
            } else if (classesLayout != null && classesLayout.getVisibility() == View.VISIBLE) {
                classesLayout.addView(groupPublicLayout, 2);
                classesLayout.addView(line, 3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers this view as the click listener for each tappable row. The search bar, class
     * section and task row start hidden until bindData decides on them.
     */
    public final void bindViews(View view) {
        searchBar = view.findViewById(R.id.searchBar);
        searchBar.setVisibility(View.GONE);
        searchBar.setOnClickListener(this);
        courseInfoLayout = view.findViewById(R.id.llCourseInfo);
        courseNameView = view.findViewById(R.id.tv_course_name);
        teacherNameView = view.findViewById(R.id.tv_teacher_name);
        noDisturbingLayout = view.findViewById(R.id.rlNoDisturbing);
        noDisturbingSwitch = (SwitchButton) view.findViewById(R.id.cbNoDisturbing);
        noDisturbingSwitch.setOnCheckedChangeListener(this);
        clearRecordView = (TextView) view.findViewById(R.id.tvClearChatRecord);
        clearRecordView.setOnClickListener(this);
        reportView = (TextView) view.findViewById(R.id.tvReport);
        reportView.setOnClickListener(this);

        courseHistoryLayout = view.findViewById(R.id.rl_coursehistory);
        classManagerLayout = view.findViewById(R.id.course_class_manager);
        classManagerLayout.setOnClickListener(this);
        examLayout = view.findViewById(R.id.rl_exam);
        examLayout.setOnClickListener(this);
        nameView = (TextView) view.findViewById(R.id.tvName);
        historyFileView = (ViewGroup) view.findViewById(R.id.vgHistoryFile);
        historyFileView.setOnClickListener(this);
        searchRecordView = (ViewGroup) view.findViewById(R.id.vgSearchChatRecord);
        searchRecordView.setOnClickListener(this);
        searchBar.setSearchText(getResources().getString(R.string.pcenter_wechat_search_member));
        classesLayout = view.findViewById(R.id.classes_info);
        classesLayout.setVisibility(View.GONE);
        classesNameView = view.findViewById(R.id.tv_classes_name);
        classesQrCodeView = view.findViewById(R.id.tv_classes_qrcode);
        qrCodeView = view.findViewById(R.id.rl_qr_code);
        qrCodeView.setOnClickListener(this);
        courseTaskView = view.findViewById(R.id.course_task);
        courseTaskView.setOnClickListener(this);
        courseTaskView.setVisibility(View.GONE);
    }

    /**
     * With a null group nothing is bound and the header keeps its previous state. The mute switch
     * reflects whether the group id is in the stored disabled list.
     */
    public void bindData(final EMGroup group, final ChatCourseInfo courseInfo, final Clazz clazz) {
        if (group == null) {
            return;
        }
        this.courseInfo = courseInfo;
        this.clazz = clazz;
        searchBar.setVisibility(VISIBLE);
        // group is assigned before the switch is set below, so if setChecked fires
        // onCheckedChanged, that handler already acts on this group.
        this.group = group;
        List<String> ids = ChatGroupPrefs.getDisabledGroups();
        if (ids != null && ids.contains(group.getGroupId())) {
            noDisturbingSwitch.setChecked(true);
        } else {
            noDisturbingSwitch.setChecked(false);
        }

        // Once locked here the switch stays non-clickable, because this class never sets it
        // clickable again.
        if (ConversationFolderManager.getInstance(context).isItemIgnored(group.getGroupId(), 1002)) {
            noDisturbingSwitch.setClickable(false);
        }

        if (clazz == null) {
            classesLayout.setVisibility(View.GONE);
            courseTaskView.setVisibility(View.GONE);
        } else {
            // The class name from courseInfo takes precedence; for example, with courseInfo null
            // or an empty clazzName, clazz.name is shown.
            if (courseInfo == null || TextUtils.isEmpty(courseInfo.getClazzName())) {
                classesNameView.setText(clazz.name);
            } else {
                classesNameView.setText(courseInfo.getClazzName());
            }
            // Uses the cached invite code when one exists, and otherwise fetches it.
            if (courseQrCode != null) {
                classesQrCodeView.setText(courseQrCode.getInvitecode());
            } else {
                requestQrCode();
            }
            classesLayout.setVisibility(View.VISIBLE);
            courseTaskView.setVisibility(View.VISIBLE);
        }

        // 显示课程信息
        if (courseInfo == null) {
            courseInfoLayout.setVisibility(View.GONE);
        } else {
            // When courseInfo is present, the permission check below overrides the clazz-based
            // visibility chosen above. For example, with both clazz and courseInfo present and the
            // user neither teacher nor admin, the class section and task row end up hidden and
            // course info stays visible.
            courseInfoLayout.setVisibility(View.VISIBLE);
            courseNameView.setText(courseInfo.getCoursename());
            teacherNameView.setText(courseInfo.getTeacherfactor());

            // 有班级管理权限的显示班级
            if (canManageCourse()) {
                // Managers see the class section, class manager row and task row in place of
                // course info, so addGroupPublicItem then places the announcement row in the class
                // section.
                courseInfoLayout.setVisibility(View.GONE);
                classesLayout.setVisibility(View.VISIBLE);
                classManagerLayout.setVisibility(VISIBLE);
                courseTaskView.setVisibility(View.VISIBLE);
            } else {
                classesLayout.setVisibility(View.GONE);
                courseTaskView.setVisibility(View.GONE);
                classManagerLayout.setVisibility(View.GONE);
            }
            // Runs only when courseInfo is present, after all visibility changes, so the
            // announcement row lands in whichever section ended up visible.
            addGroupPublicItem();
        }
    }

    /**
     * 是否可以管理课程
     */
    public final boolean canManageCourse() {
        // Reads the account uid fresh rather than using currentUserId. The result is true for a
        // teacher flag or for membership in the group's admin list.
        return courseInfo != null &&
                (courseInfo.isTeacher() || ChatManager.isAdminInList(group, AccountManager.getInstance().getAccount().getUid()));
    }

    /**
     * The guard flag is set before the clazz check, so the early return must clear it again or no
     * later request could start.
     */
    public final void requestQrCode() {
        if (qrRequesting) return;
        qrRequesting = true;
        // The request sends the course id (an empty string when courseInfo is null), the class id
        // and an empty third argument, and delivers results to an observer tied to the fragment's
        // lifecycle.
        if (clazz == null) {
            qrRequesting = false;
            return;
        }
        //执行请求
        new HttpClientBuilder().build(ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class)
                .getInvitationCode((courseInfo != null ? courseInfo.getCourseid() : ""), clazz.id, "")
                .observe(fragment, new Observer<Resource2<TData<CourseQrCode>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<CourseQrCode>> apiResponse) {
                        // qrRequesting is cleared when the loading state arrives, not on success
                        // or error.
                        if (apiResponse.isLoading()) {
                            qrRequesting = false;
                        } else if (apiResponse.isSuccess()) {
                            TData<CourseQrCode> model = apiResponse.data;
                            if (model != null) {
                                courseQrCode = model.getData();
                                if (courseQrCode != null && classesQrCodeView != null) {
                                    classesQrCodeView.setText(courseQrCode.getInvitecode());
                                }
                            }
                        } else if (apiResponse.isError()) {
                            CxToast.makeText(getContext(), "获取邀请码失败").show();
                        }
                    }
                });
    }

    /**
     * Does nothing unless both the course and the class are known; the class id and course id are
     * passed along with the constant 2.
     */
    public final void openClassTask() {
        if (courseInfo != null && clazz != null) {
            ClassTaskActivity.startWithIds(getContext(), clazz.id, courseInfo.courseid, 2);
        }
    }

    /**
     * Returns the first element of the top-level "data" array mapped by Gson. It returns null for
     * empty input, a missing or empty array, or malformed JSON. For example, a "data" array of two
     * objects yields only the first.
     */
    public final CourseQrCode parseQrCode(String response) {
        if (StringUtils3.isEmpty(response)) return null;
        try {
            JSONObject json = new JSONObject(response);
            JSONArray arr = json.optJSONArray("data");
            if (arr != null && arr.length() > 0) {
                return GsonHolder.gson().fromJson(arr.get(0).toString(), CourseQrCode.class);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A bound group takes precedence: contact is used only when group is null, and with neither
     * set the change is not stored.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
        if (buttonView == noDisturbingSwitch) {
            if (group != null) {
                String chatId;
                // The group's id is added once; the push-service update runs only when the id was
                // newly added, while unchecking always removes the id and calls
                // removeGroupFromPush.
                List<String> ids = ChatGroupPrefs.getDisabledGroups();
                if (ids == null) {
                    ids = new ArrayList<>();
                }
                chatId = group.getGroupId();
                if (noDisturbingSwitch.isChecked()) {

                    if (!ids.contains(chatId)) {
                        ids.add(chatId);
                        ChatGroupPrefs.updatePushService(chatId);
                    }
                } else {
                    ids.remove(chatId);
                    ChatGroupPrefs.removeGroupFromPush(chatId);
                }
                ChatGroupPrefs.setDisabledGroups(ids);
                // The list is saved both to ChatGroupPrefs and to the notification settings stored
                // under the chat client's current user.
                String userId = EMClient.getInstance().getCurrentUser();
                ChatNotificationSettings.setGroupsOfNotificationDisabledNew(getContext(), ids, userId);

            } else if (contact != null) {
                // The contact branch reads its starting list from the notification settings, not
                // from ChatGroupPrefs, and then writes the result to both.
                List<String> ids = ChatNotificationSettings.getUsersOfNotificationDisabled(getContext());
                if (ids == null) {
                    ids = new ArrayList<>();
                }
                if (noDisturbingSwitch.isChecked()) {
                    if (!ids.contains(contact.getUid())) {
                        ids.add(contact.getUid());
                    }
                } else {
                    ids.remove(contact.getUid());
                }
                ChatGroupPrefs.setDisabledUsers(ids);
                ChatNotificationSettings.setUsersOfNotificationDisabled(getContext(), ids);
            }
        }
    }

    /**
     * Every path between onClickEventEnter and the final onClickEventExit must reach an exit call,
     * which is why the early return below calls it itself.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v == noDisturbingSwitch) {

        } else if (v == courseHistoryLayout) {
            if (listener != null) {
                listener.onCourseHistoryClick();
            }
        } else if (v == classManagerLayout) {
            if (listener != null) {
                listener.onClassManagerClick();
            }
        } else if (v == examLayout) {
            if (listener != null) {
                listener.onExamClick();
            }
        } else if (v == searchBar) {
            if (listener != null) {
                listener.onSearchClick();
            }
        } else if (v == clearRecordView) {
            confirmClearRecords();
        } else if (v == searchRecordView) {
            openChatSearch();
        } else if (v == historyFileView) {
            openChatFiles();
        } else if (v == reportView) {
            if (listener != null) {
                listener.onReportClick();
            }
        } else if (v == classesNameView) {
            if (fragment != null) {
                fragment.openCreateClass();
            }
        } else if (v == qrCodeView) {
            // 获取二维码
            if (courseQrCode == null) {
                // Without a cached code the first tap only starts the fetch; a later tap opens the
                // dialog once the code has arrived.
                requestQrCode();
            } else {
                showQrCodeDialog();
            }
        } else if (v == courseTaskView) {
            openClassTask();
        } else if (v == groupPublicLayout) {
            // Until the announcement has loaded, the tap shows a loading toast and the listener is
            // not called.
            if (!groupPublicLoaded) {
                CxToast.makeText(getContext(), getContext().getString(R.string.pcenter_wechat_group_toast_public_loading)).show();
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            if (listener != null) {
                listener.onGroupPublicClick(groupPublicBean);
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Copies the fields the dialog shows from courseInfo into a new Course model, and takes the
     * class id and name from clazz.
     */
    public final void showQrCodeDialog() {
        if (courseInfo == null || courseQrCode == null) return;
        Course course = new Course();
        course.id = courseInfo.getCourseid();
        course.teacherfactor = courseInfo.getTeacherfactor();
        course.name = courseInfo.getCoursename();
        course.imageurl = courseInfo.getImageUrl();
        course.classscore = courseInfo.getClassscore();
        ClassQrCodeDialog dialog = new ClassQrCodeDialog(getContext());
        dialog.setQrCode(courseQrCode);
        dialog.setClazzId(clazz.id);
        dialog.setClazzName(clazz.name);
        dialog.setCourse(course);
        dialog.setCourseName(course.name);
        dialog.setClassManageVisible(true);
        dialog.setCourseNameVisible(false);
        dialog.show();
    }

    public final void openChatSearch() {
        Intent intent = new Intent(getContext(), ChatRecordSearchActivity.class);
        // The conversation id falls back from the group id to the contact's uid, and stays null
        // when neither is set.
        String conversationId = null;
        if (group != null) {
            conversationId = group.getGroupId();
            // The searchByMember extra is added only for groups.
            intent.putExtra("searchByMember", true);
        } else {
            if (contact != null) {
                conversationId = contact.getUid();
            }
        }
        intent.putExtra("conversationId", conversationId);
        intent.putExtra("chatCourseInfo", courseInfo);
        intent.putExtra(CommonConstants.EXTRA_SOURCE, CommonConstants.SOURCE_COURSE_DETAIL);
        getContext().startActivity(intent);
    }

    /**
     * Ignores taps that come within 300 ms of the previous one, and returns early when no group is
     * bound.
     */
    public final void openChatFiles() {
        if (CommonUtils.isFastClick(300L) || group == null) {
            return;
        }
        Intent intent = new Intent(getContext(), ChatHistoryFileFragment.class);
        intent.putExtra("chatId", group.getGroupId());
        // The owner check uses the currentUserId captured in init.
        intent.putExtra("isOwner", group.getOwner().equals(currentUserId));
        // The isAdmin extra is omitted entirely when the group has no admin list.
        if (group.getAdminList() != null) {
            intent.putExtra("isAdmin", group.getAdminList().contains(currentUserId));
        }
        // The intent names a fragment class, so it is launched through FragmentIntents rather than
        // startActivity.
        FragmentIntents.startFragmentActivity(getContext(), intent);
    }

    /**
     * Records are cleared only from the positive button; the negative button has no listener and
     * just closes the dialog.
     */
    public final void confirmClearRecords() {
        CustomerDialog dialog = new CustomerDialog(context);
        dialog.addMessage("确认要清空？")
                .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearChatRecords();
                    }
                }).setNegativeButton(R.string.cancel, null);
        dialog.show();
    }

    /**
     * The chat id falls back from the group id to the contact's uid. With neither set, or with no
     * local conversation, nothing is deleted, yet the success toast at the end still shows.
     */
    public final void clearChatRecords() {
        String chatId = null;
        if (group != null) {
            chatId = group.getGroupId();
        } else {
            if (contact != null) {
                chatId = contact.getUid();
            }
        }
        if (!TextUtils.isEmpty(chatId)) {
            EMConversation conversation = EMClient.getInstance().chatManager().getConversation(chatId);
            if (conversation != null) {
                // 如果是群组，清空聊天记录后，要保留“欢迎语言”
                if (group != null) {
                    // The last message's time must be read before the conversation is deleted. The
                    // current time is used when the conversation has no messages.
                    EMMessage lastMessage = conversation.getLastMessage();
                    long msgTime = System.currentTimeMillis();
                    if (lastMessage != null) {
                        msgTime = lastMessage.getMsgTime();
                    }

                    ChatManager.deleteConversation(getContext(), chatId);

                    EMMessage emmsg;
                    emmsg = WelcomeMessages.createGroupWelcome();
                    // Stamping the welcome message with the old last-message time keeps the chat's
                    // position in time-ordered lists where it was before clearing.
                    emmsg.setMsgTime(msgTime);
                    emmsg.setFrom(AccountManager.getInstance().getAccount().getUid());
                    emmsg.setTo(chatId);
                    ChatManager.saveMessage2(emmsg);
                } else {
                    ChatManager.deleteConversation(getContext(), chatId);
                }
            }
        }
        CxToast.makeText(getContext(), "聊天记录已清空").show();
    }

    /**
     * Passing true hides the QR row and detaches its listener; passing false shows the row and
     * attaches this view as its listener again.
     */
    public void setQrCodeVisible(boolean hideQrCode) {
        if (hideQrCode) {
            qrCodeView.setOnClickListener(null);
            qrCodeView.setVisibility(View.GONE);
        } else {
            qrCodeView.setOnClickListener(this);
            qrCodeView.setVisibility(View.VISIBLE);
        }
    }

    public void setCourseDetailHeaderListener(CourseDetailHeaderListener l) {
        this.listener = l;
    }

    /**
     * Marks the announcement as loaded even for a null bean, so a later tap forwards null to the
     * listener. The text reaches the screen only if addGroupPublicItem has already created the
     * row; the bean is kept for taps either way.
     */
    public void setTvGroupPublicContent(ChatGroupPublicBean publicBean) {
        this.groupPublicLoaded = true;
        this.groupPublicBean = publicBean;
        if (groupPublicContentView != null) {
            String text = publicBean != null ? publicBean.getContent() : "";
            groupPublicContentView.setText(!TextUtils.isEmpty(text) ? text : "");
            // Empty or missing content hides only the content text; the row itself stays visible
            // and tappable.
            groupPublicContentView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        }
    }

    /**
     * Receives taps on the rows this header does not handle itself.
     */
    public interface CourseDetailHeaderListener {

        // 课程历史
        void onCourseHistoryClick();

        void onRefresh();

        void onReportClick();

        // 班级管理
        void onClassManagerClick();

        /**
         * Receives the bean stored by setTvGroupPublicContent, which can be null.
         */
        void onGroupPublicClick(ChatGroupPublicBean publicBean);

        // 考试
        void onExamClick();

        // 搜索
        void onSearchClick();
    }
}
