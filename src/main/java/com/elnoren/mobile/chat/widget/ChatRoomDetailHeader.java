/*
 * Builds the header of a group chat's detail screen: it inflates one layout, binds its child views
 * and fills them from an EMGroup passed in through setGroupData or refreshGroupData, both of which
 * forward to bindGroup. Only the group owner gets the clickable name, the QR-code switch and,
 * depending on isGroupLocked, the silence row or the group management row; other members get a
 * read-only QR row. Every switch change goes through onCheckedChanged, which stores do-not-disturb
 * preferences, saves the silent flag and broadcasts it, or loads and closes the invite QR code
 * through background jobs tied to the host lifecycle. The fields group, inviteCodeInfo and
 * expanded are state shared by these paths, and the click handlers that read group expect
 * bindGroup to have run first. Actions that need navigation outside this view go to an optional
 * GroupInfoHeaderListener.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.ContextHelper;
import com.elnoren.core.util.ViewFinder;
import com.elnoren.core.util.ViewHelper;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.chat.ChatNotificationSettings;
import com.elnoren.mobile.chat.ImInviteCodeInfo;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.chat.manager.ConversationFolderManager;
import com.elnoren.mobile.chat.ui.ChatHistoryFileFragment;
import com.elnoren.mobile.chat.ui.ChatRecordSearchActivity;
import com.elnoren.mobile.chat.util.ChatGroupPrefs;
import com.elnoren.mobile.chat.util.WelcomeMessages;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TData;
import com.gartetor.util.ImageLoader2;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.kyleduo.switchbutton.SwitchButton;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.content.GsonHolder;
import app.contacts.ContactPersonDao;
import app.launch.FragmentIntents;
import app.sso.HttpHelper;
import app.util4.ImageUrlUtils;
import app.chat.event.GroupSilentEvent;
import callback.MessageCallback;
import task.BackgroundWork;
import task.JobFactory;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the click listener and the checked-change listener for its own child views; onClick
 * and onCheckedChanged choose a branch by comparing the source view against the bound fields, so a
 * view not stored in a field gets no handling.
 */
@NBSInstrumented
public class ChatRoomDetailHeader extends RelativeLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Kept from the constructor; the QR-code jobs cast it to LifecycleOwner, so this header must
     * be built with a context that implements that interface.
     */
    public Context context;
    public View headerView;
    public RelativeLayout groupNameLayout;
    public ViewGroup groupMemberLayout;
    public ViewGroup groupManageLayout;
    public ViewGroup reportLayout;
    public ViewGroup addMemberLayout;
    public TextView groupNameView, groupMemberCountView, groupManageView;
    public TextView reportView;
    public TextView inviteCodeView;
    public TextView memberLabelView;
    public TextView clearRecordView;
    public TextView historyFileView, actionHistoryView, instructionsView;
    public RelativeLayout groupQRCodeLayout, noDisturbingLayout;
    public ViewGroup qrCodeInfoLayout;
    public ImageView qrCodeImage;
    /**
     * The three switches share onCheckedChanged; the silence and QR switches are also set from
     * code with the listener detached around the change, so restoring a stored state does not
     * start a server request.
     */
    public SwitchButton groupQRCodeSwitch, noDisturbingSwitch;
    public View qrCodeDetailView;
    public ViewGroup clearRecordLayout, searchRecordLayout, actionHistoryLayout;
    /**
     * A TextView whose right compound drawable serves as the expand arrow; a successful load sets
     * it to the down drawable, and a collapse or a successful close sets it back to the right
     * arrow.
     */
    public TextView arrowView;

    /**
     * Optional; every call through it is guarded by a null check, so without a listener the name,
     * search, add-member, manage and report taps do nothing.
     */
    public GroupInfoHeaderListener headerListener;
    /**
     * Set only by bindGroup and null until then; most handlers dereference it without a check.
     */
    public EMGroup group;
    public ChatManager chatManager;
    /**
     * Read once in initView and compared with the group owner to decide which controls are shown.
     */
    public String currentUserId;
    /**
     * Created without a looper argument, so it is bound to the looper of the thread that
     * constructs the view; sendSilentTalkCmd posts its delayed send through it.
     */
    public Handler handler;
    public ContactPersonDao contactManager;
    /**
     * The last invite code returned by a successful load; closeGroupQRCode does nothing while it
     * is null, and the instructions forward passes its code, or null before any load.
     */
    public ImInviteCodeInfo inviteCodeInfo;
    /**
     * Flipped rather than assigned: a successful load flips it, and the collapse branch in onClick
     * and a successful closeGroupQRCode flip it back; the QR row click reads it to choose between
     * collapsing and loading.
     */
    public Boolean expanded = false;

    public RelativeLayout silentLayout;
    public SwitchButton silentSwitch;

    public SearchBar searchBar;
    /**
     * Each constructor ends in initView, so the child views exist however the view is created.
     */
    public ChatRoomDetailHeader(Context context) {
        super(context);
        initView(context);
    }

    public ChatRoomDetailHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ChatRoomDetailHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflates the header layout, adds it as a full-width, wrap-height child, binds the child
     * views, and then reads the signed-in account's uid for the owner checks.
     */
    public void initView(Context context) {
        this.context = context;
        handler = new Handler();
        chatManager = ChatManager.getInstance(context);
        contactManager = ContactPersonDao.getInstance(this.context);
        // With no root, the inflated layout's own root layout params are not applied, which is why
        // explicit params are passed to addView below.
        headerView = LayoutInflater.from(context).inflate(R.layout.view_chat_room_header, null);
        LayoutParams layoutParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(headerView, layoutParams);
        bindViews(headerView);
        currentUserId = AccountManager.getInstance().getAccount().getUid();
    }

    /**
     * Looks up every child view by id and wires the listeners. Most views are cast and used
     * without a check, so the layout must contain them; searchRecordLayout, historyFileView and
     * groupManageView are null-checked and may be absent.
     */
    public void bindViews(View parent) {
        searchBar = (SearchBar) parent.findViewById(R.id.searchBar);
        groupNameLayout = (RelativeLayout) parent.findViewById(R.id.rlGroupName);
        groupNameView = (TextView) parent.findViewById(R.id.tvGroupName);
        groupQRCodeLayout = (RelativeLayout) parent.findViewById(R.id.rlGroupQRCode);
        groupQRCodeSwitch = (SwitchButton) parent.findViewById(R.id.cbGroupQRCode);
        qrCodeInfoLayout = (ViewGroup) parent.findViewById(R.id.llGroupQRCode);
        arrowView = (TextView) parent.findViewById(R.id.iv2);
        addMemberLayout = (ViewGroup) parent.findViewById(R.id.rlAddMember);
        noDisturbingLayout = (RelativeLayout) parent.findViewById(R.id.rlNoDisturbing);
        noDisturbingSwitch = (SwitchButton) parent.findViewById(R.id.cbNoDisturbing);
        clearRecordView = parent.findViewById(R.id.tvClearChatRecord);
        actionHistoryView = parent.findViewById(R.id.tvActionHistory);
        groupMemberLayout = (ViewGroup) parent.findViewById(R.id.rlGroupMember);
        actionHistoryLayout = parent.findViewById(R.id.vgActionHistory);
        clearRecordLayout = parent.findViewById(R.id.vgClearChatRecord);
        historyFileView = parent.findViewById(R.id.tvHistoryFile);
        searchRecordLayout = parent.findViewById(R.id.vgSearchChatRecord);
        memberLabelView = parent.findViewById(R.id.tvMemberLable);
        groupMemberCountView = (TextView) parent.findViewById(R.id.tvGroupMemberCount);
        inviteCodeView = (TextView) parent.findViewById(R.id.tvInviteCode);
        qrCodeImage = (ImageView) parent.findViewById(R.id.ivGroupQRCode);
        qrCodeDetailView = parent.findViewById(R.id.vgGroupQRCodeDetail);
        instructionsView = (TextView) parent.findViewById(R.id.tvInstructions);
        groupManageLayout = (ViewGroup) parent.findViewById(R.id.vgGroupManage);
        groupManageView =  parent.findViewById(R.id.tvGroupManage);

        // Hidden until bindGroup has a group to describe, because its click handler reads group.
        instructionsView.setVisibility(View.GONE);

        reportLayout = parent.findViewById(R.id.vgReport);
        reportView = parent.findViewById(R.id.tvReport);
        reportView.setOnClickListener(this);
        noDisturbingSwitch.setOnCheckedChangeListener(this);

        clearRecordView.setOnClickListener(this);
        actionHistoryView.setOnClickListener(this);
        // Hidden for the same reason; bindGroup makes it visible.
        actionHistoryView.setVisibility(View.GONE);

        // Looked up from this view rather than from parent; headerView is already a child at this
        // point because initView added it before calling bindViews.
        silentLayout = (RelativeLayout) ViewFinder.find(this, R.id.rlSilent);
        silentSwitch = (SwitchButton) ViewFinder.find(this, R.id.cbSilent);
        // Attached here and detached only for a moment in bindGroup and in the unsilence dialog's
        // dismiss handler.
        silentSwitch.setOnCheckedChangeListener(this);


        addMemberLayout.setOnClickListener(this);

        searchBar.setVisibility(VISIBLE);
        searchBar.setOnClickListener(this);
        instructionsView.setOnClickListener(this);
        if (searchRecordLayout != null) {
            searchRecordLayout.setOnClickListener(this);
        }
        if (historyFileView != null) {
            historyFileView.setOnClickListener(this);
        }
        if (groupManageView!= null){
            groupManageView.setOnClickListener(this);
        }

    }

    /**
     * First bind: ignores null and always passes op 1; bindGroup only forwards op to
     * loadGroupQRCode, so op matters only when the owner's stored flag asks for the code to be
     * shown.
     */
    public void setGroupData(final EMGroup groupInfo) {
        if (groupInfo == null) {
            return;
        }
        bindGroup(groupInfo, 1);
    }

    /**
     * Same as setGroupData, except the caller picks op, which reaches
     * ApiUrls.getChatGroupInviteCodeUrl unchanged.
     */
    public void refreshGroupData(final EMGroup groupInfo, int op) {
        if (groupInfo == null) {
            return;
        }
        bindGroup(groupInfo, op);
    }

    /**
     * Resets each section's visibility, stores the group and then applies the owner checks. It can
     * run repeatedly, so each branch sets or clears the listeners and compound drawables; the view
     * then keeps nothing from an earlier bind with another owner status.
     */
    public final void bindGroup(final EMGroup groupInfo, int op) {
        if (groupInfo == null) {
            return;
        }
        searchBar.setVisibility(VISIBLE);
        groupMemberLayout.setVisibility(View.VISIBLE);
        actionHistoryView.setVisibility(View.VISIBLE);
        noDisturbingSwitch.setVisibility(View.VISIBLE);
        group = groupInfo;
        // Both owner-only rows start hidden; only the owner branch below can show one of them.
        silentLayout.setVisibility(GONE);
        if (groupManageLayout != null){
            groupManageLayout.setVisibility(GONE);
        }
        if (group.getOwner().equals(currentUserId)) {//只有群主可以看到禁言设置，群名称
            // The listener is detached while binding so the stored state does not trigger
            // onRoutSwitchChanged.
            silentSwitch.setOnCheckedChangeListener(null);
            // The switch takes the silent state read from the group through
            // ChatManager.isGroupSilent.
            silentSwitch.setChecked(ChatManager.isGroupSilent(groupInfo));
            silentSwitch.setOnCheckedChangeListener(this);
            // isGroupLocked returns false in this class, so the owner sees the group management
            // row and the silence row stays hidden unless a subclass overrides it.
            if (isGroupLocked()) {
                silentLayout.setVisibility(VISIBLE);
            } else {
                if (groupManageLayout != null){
                    groupManageLayout.setVisibility(VISIBLE);
                }

            }


            // The right arrow marks the name as editable; the non-owner branch clears it because
            // the same view may earlier have been bound as owner.
            Drawable drawableRight = getResources().getDrawable(R.drawable.ic_right_arrow);
            groupNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableRight, null);
            groupNameView.setCompoundDrawablePadding((int) DimensionUtils.dpToPx(context, 6));
            // The listener captures this call's groupInfo; the next bindGroup replaces it.
            groupNameLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (headerListener != null) {
                        headerListener.onGroupNameClick(groupInfo);
                    }
                }
            });
        } else {
            groupNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            groupNameLayout.setOnClickListener(null);
        }
        //群昵称
        try {
            // isGroupNameDefault selects the placeholder text instead of the real name; the catch
            // keeps a throw here from skipping the rest of the binding.
            boolean isDef = ChatManager.isGroupNameDefault(groupInfo);

            groupNameView.setText(isDef ? "未命名" : groupInfo.getGroupName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 消息免打扰
        List<String> list = ChatGroupPrefs.getDisabledGroups();
        // Do-not-disturb is on when the stored list of disabled groups holds this group id; a null
        // list counts as empty. The switch listener stays attached here, so if setChecked changes
        // the state, onCheckedChanged runs and stores the list again.
        if (list != null && list.contains(groupInfo.getGroupId())) {
            noDisturbingSwitch.setChecked(true);
        } else {
            noDisturbingSwitch.setChecked(false);
        }
        // When the folder manager reports this group as ignored for 1002, the switch still shows
        // its state but cannot be toggled by touch.
        if (ConversationFolderManager.getInstance(context).isItemIgnored(groupInfo.getGroupId(), 1002)) {
            noDisturbingSwitch.setClickable(false);
        } else {
            noDisturbingSwitch.setClickable(true);
        }
        // A locked group hides both member adding and the QR row; with isGroupLocked returning
        // false, the else branch runs.
        if (isGroupLocked()) {
            addMemberLayout.setVisibility(View.GONE);
            groupQRCodeLayout.setVisibility(View.GONE);
        } else {
            addMemberLayout.setVisibility(View.VISIBLE);
            if (groupInfo.getOwner().equals(currentUserId)) {
                // The QR switch listener is attached only here, for owners; before the first owner
                // bind, toggling the switch starts no request.
                groupQRCodeSwitch.setOnCheckedChangeListener(this);
                groupQRCodeSwitch.setVisibility(VISIBLE);
                qrCodeInfoLayout.setVisibility(GONE);
                // The code is fetched only when the group's stored flag says to show it; a
                // successful fetch turns the switch on through setGroupQRCode, so the switch is
                // left as it was until the result arrives.
                if (ChatManager.isShowQRCode(groupInfo)) {
                    loadGroupQRCode(groupInfo, op);
                }
            } else {
                // Members get a tappable row instead of a switch: the tap either collapses the
                // panel or loads the code, and the row appears only while the stored flag says to
                // show the code.
                groupQRCodeLayout.setOnClickListener(this);
                groupQRCodeSwitch.setVisibility(GONE);
                qrCodeInfoLayout.setVisibility(VISIBLE);
                if (ChatManager.isShowQRCode(groupInfo)) {
                    groupQRCodeLayout.setVisibility(VISIBLE);
                } else {
                    groupQRCodeLayout.setVisibility(GONE);
                }
            }
        }
        instructionsView.setVisibility(View.VISIBLE);
    }

    /**
     * Returns false here, so bindGroup never takes its locked branches; it is not final, so a
     * subclass can override it.
     */
    public boolean isGroupLocked() {
        return false;
    }

    /**
     * Saves the detail JSON through ChatManager; when the callback delivers true it broadcasts a
     * silentTalk command carrying 1 or 0, read from the switch at callback time rather than at
     * call time. The result is cast directly to boolean, so the callback must deliver a Boolean.
     */
    public final void updateGroupSilent(final String groupId, final JSONObject detail) {
        chatManager.updateGroupDetail(groupId, detail, new TaskCallback() {
            @Override
            public void onPostExecute(Object o) {
                boolean success = (boolean) o;
                if (success) {
                    sendSilentTalkCmd(groupId, silentSwitch.isChecked() ? 1 : 0);
                }
            }
        });
    }

    /**
     * Makes the same server update as updateGroupSilent, but the callback only logs; no command
     * message is sent and a false result is not shown to the user.
     */
    public final void saveGroupDescription(final String groupId, final JSONObject detail) {
        LogFacade.get().tagged().i("CHAT_ROOM", "editQRCode...");
        chatManager.updateGroupDetail(groupId, detail, new TaskCallback() {
            @Override
            public void onPostExecute(Object o) {
                LogFacade.get().tagged().i("CHAT_ROOM", "editQRCode...onPostExecute");
            }
        });
    }

    /**
     * Sets the QR switch with its listener removed, so a change made from code cannot start
     * another load or close request through onCheckedChanged.
     */
    private void setGroupQRCode(boolean isChecked) {
        groupQRCodeSwitch.setOnCheckedChangeListener(null);
        groupQRCodeSwitch.setChecked(isChecked);
        groupQRCodeSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * Collects up to four avatar URLs, admins first and then members, skipping uids that have no
     * local contact. It builds the invite-code URL from them and fetches it on a retrying
     * background job tied to the host lifecycle. Example: with 2 admins and 10 members, where the
     * first admin has no contact record, the avatars come from admin 2 and members 1 to 3, and the
     * loop stops at four.
     */
    public final void loadGroupQRCode(final EMGroup groupInfo, int op) {
        List<String> uids = new ArrayList<>();
        uids.addAll(groupInfo.getAdminList());
        uids.addAll(groupInfo.getMembers());
        List<String> avatars = new ArrayList<>();
        for (String uid : uids) {
            ContactPersonInfo p = null;
            try {
                // A lookup that throws is treated the same as a missing contact.
                p = contactManager.getPersonByUid(uid);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (p == null) {
                continue;
            }
            avatars.add(p.getPic());
            if (avatars.size() == 4) {
                break;
            }
        }
        try {
            final String name = chatManager.getGroupDisplayName(groupInfo);
            final String url = ApiUrls.getChatGroupInviteCodeUrl(groupInfo.getGroupId(), name, avatars, op);
            // An empty body or a parse error both return null data, which onComplete reports as a
            // failure.
            JobFactory.createRetryJob().submit(new BackgroundWork<TData<ImInviteCodeInfo>>() {
                @Override
                public TData<ImInviteCodeInfo> doInBackground() {
                    TData<ImInviteCodeInfo> data = null;
                    try {
                        String json = HttpHelper.getText(url);
                        if (TextUtils.isEmpty(json)) {
                            return data;
                        }

                        data = GsonHolder.gson().fromJson(json, new TypeToken<TData<ImInviteCodeInfo>>() {
                        }.getType());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return data;
                }
            }).enqueueWithLifecycle((LifecycleOwner) context, new task.TaskCallback<TData<ImInviteCodeInfo>>() {
                @Override
                public void onComplete(TData<ImInviteCodeInfo> data) {
                    // A null result hides the panel, turns the switch off and shows the default
                    // failure text.
                    if (data == null) {//获取群二维码时网络请求异常的处理
                        setGroupQRCode(false);
                        qrCodeDetailView.setVisibility(GONE);
                        String tip = "获取群二维码失败";
                        CxToast.makeText(context, tip).show();
                        return;
                    }
                    // Stays 0 when the server result is not 1 or carries no data, which routes to
                    // the error-toast branch below rather than the closed-code branch.
                    int result = 0;
                    if (data.getResult() == 1) {//获取了群二维码
                        inviteCodeInfo = data.getData();
                        if (inviteCodeInfo != null) {
                            result = inviteCodeInfo.getExpire();
                        }
                        // Only a result of 1 with data whose expire is 0 shows the code.
                        if (inviteCodeInfo != null && result == 0) {//开启的情况
                            setGroupQRCode(true);
                            qrCodeDetailView.setVisibility(VISIBLE);
                            arrowView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_more_down2, 0);
                            // Flipped here and flipped back by the collapse click or by a
                            // successful close.
                            expanded = !expanded;
                            showInviteQRCode(inviteCodeInfo);
                            // Runs after the switch is set on, so a stored flag of 0 is rewritten
                            // to 1.
                            syncShowQRCode();
                            return;
                        }
                    }
                    // Traced cases: result 1 with expire 1 lands in the closed branch and only
                    // syncs the stored flag to 0; a result other than 1, missing data or any other
                    // expire value shows the server's error message, or the default text when the
                    // message is empty.
                    setGroupQRCode(false);
                    qrCodeDetailView.setVisibility(GONE);
                    if (result == 1) {//被关闭的情况
                        syncShowQRCode();
                    } else {
                        String tip = "获取群二维码失败";
                        String msg = data.getErrorMsg();
                        if (!TextUtils.isEmpty(msg)) {
                            tip = msg;
                        }
                        CxToast.makeText(context, tip).show();
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    // A transport error also leaves the switch off and the panel hidden, and
                    // toasts the throwable's message.
                    setGroupQRCode(false);
                    qrCodeDetailView.setVisibility(GONE);
                    CxToast.makeText(context, throwable.getMessage()).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setGroupInfoHeaderListener(GroupInfoHeaderListener groupInfoHeaderListener) {
        this.headerListener = groupInfoHeaderListener;
    }

    /**
     * Confirmation shown by onMuteSBChange when muting is switched off: confirming calls
     * muteGroupChat(false), and cancelling sets the silence switch back on through ViewHelper.
     */
    public final void setSilentDialog() {
        CustomerDialog customerDialog = new CustomerDialog(context);
        // 点击空白和返回键不取消弹窗
        customerDialog.setCancelable(false);
        customerDialog.addMessage(ContextHelper.getString2(R.string.message_chat_talk)).setPositiveButton(R.string.comment_done, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                muteGroupChat(false);
            }
        }).setNegativeButton(R.string.comment_cancle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ViewHelper.setSwitchChecked(silentSwitch, true);
            }
        }).show();
    }

    /**
     * Builds a group CMD message with the action silentTalk and the attribute silent set to
     * isSilent, addresses it to the group id passed as tMsgId, and hands it to the chat client 100
     * ms later through handler.
     */
    public final void sendSilentTalkCmd(String tMsgId, int isSilent) {
        LogFacade.get().tagged().i("CMD_SILENT_TALK", "sendCmdMessage3=CMD_SILENT_TALK");
        // 创建一条cmd透传类型消息
        final EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
        cmdMsg.setChatType(EMMessage.ChatType.GroupChat);
        // 消息内容设置
        EMCmdMessageBody body = new EMCmdMessageBody("silentTalk");
        cmdMsg.addBody(body);
        // 消息到达的接收方
        cmdMsg.setTo(tMsgId);
        cmdMsg.setAttribute("silent", isSilent);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EMClient.getInstance().chatManager().sendMessage(cmdMsg);

            }
        }, 100);
    }

    /**
     * Asks before clearing; only the positive button calls clearChatRecords, and the negative
     * button has no handler.
     */
    public final void showClearChatDialog() {
        CustomerDialog dialog = new CustomerDialog(context);
        dialog.addMessage(R.string.comment_clear_message)
                .setPositiveButton(R.string.common_clear, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearChatRecords();
                    }
                })
                .setNegativeButton(R.string.cancel, null);
        dialog.show();
    }

    /**
     * Deletes the local conversation and then saves a fresh group welcome message, sent from the
     * current user and stamped with the time of the last deleted message, or with the current time
     * if the conversation was empty. Example: if the last message had time t, the single remaining
     * message is the welcome with time t. The toast appears even when no group or conversation was
     * found.
     */
    public final void clearChatRecords() {
        String cid = group != null ? group.getGroupId() : null;
        if (!TextUtils.isEmpty(cid)) {
            EMConversation emc = EMClient.getInstance().chatManager().getConversation(cid);
            if (emc != null) {
                if (group != null) {
                    EMMessage msg = emc.getLastMessage();
                    long nowTime = System.currentTimeMillis();
                    long timeStamp = msg != null ? msg.getMsgTime() : nowTime;
                    ChatManager.deleteConversation(getContext(), cid);
                    msg = WelcomeMessages.createGroupWelcome();
                    msg.setMsgTime(timeStamp);
                    msg.setFrom(AccountManager.getInstance().getAccount().getUid());
                    msg.setTo(cid);
                    ChatManager.saveMessage2(msg);
                } else {
                    ChatManager.deleteConversation(getContext(), cid);
                }


            }
        }
        CxToast.makeText(getContext(), "聊天记录已清空").show();
    }

    /**
     * Turning muting on calls muteGroupChat(true) at once; turning it off first asks through
     * setSilentDialog.
     */
    public final void onMuteSBChange(boolean states) {
        LogFacade.get().log("onMuteSBChange = " + states);
        if (states) {
            muteGroupChat(true);
        } else {
            setSilentDialog();
        }
    }

    /**
     * Asks ChatManager to mute or unmute the bound group. A true result posts a GroupSilentEvent;
     * a false result or a failure sets the silence switch back to the opposite of isMute, and a
     * failure also toasts the message. Results that are not Boolean are only logged.
     */
    public final void muteGroupChat(final boolean isMute) {
        if (group == null) {
            LogFacade.get().log("mGroupInfo == null)");
            return;
        }
        LogFacade.get().log("muteGroutChat...");
        String id = group.getGroupId();
        ChatManager.getInstance(context).muteGroup(id, isMute, new MessageCallback() {
            @Override
            public void onSuccess(Object result) {
                LogFacade.get().log("muteGroutChat onSuccess data = " + result);
                if (result instanceof Boolean) {
                    boolean suc = (boolean) result;
                    if (suc) {
                        EventBus.getDefault().post(new GroupSilentEvent(group.getGroupId(), isMute));
                    } else {
                        ViewHelper.setSwitchChecked(silentSwitch, !isMute);
                    }
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                LogFacade.get().log("muteGroutChat onFailed msg = " + msg);
                ViewHelper.setSwitchChecked(silentSwitch, !isMute);
                CxToast.makeText(context, msg).show();
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == noDisturbingSwitch) {
            if (group != null) {
                // Reads the stored list, adds or removes this group, writes the list back and then
                // passes the whole list to the notification settings for the current chat user. An
                // id already present is not added again; removing runs removeGroupFromPush even
                // when the id was absent.
                List<String> list = ChatGroupPrefs.getDisabledGroups();
                if (list == null) {
                    list = new ArrayList<>();
                }
                String id = group.getGroupId();
                if (noDisturbingSwitch.isChecked()) {
                    if (!list.contains(id)) {
                        list.add(id);
                        ChatGroupPrefs.updatePushService(id);
                    }
                } else {
                    list.remove(id);
                    ChatGroupPrefs.removeGroupFromPush(id);
                }
                ChatGroupPrefs.setDisabledGroups(list);
                String uid = EMClient.getInstance().getCurrentUser();
                ChatNotificationSettings.setGroupsOfNotificationDisabledNew(getContext(), list, uid);
            }
        } else if (buttonView == silentSwitch) {
            // Reached only for user or listener-attached changes; bindGroup and the dismiss
            // handler set this switch with the listener removed.
            onRoutSwitchChanged();
        } else if (buttonView == groupQRCodeSwitch) {
            // Turning on fetches with op 0; turning off hides the panel at once and asks the
            // server to close the code, and a failed close turns the switch and panel back on.
            if (groupQRCodeSwitch.isChecked()) {
                loadGroupQRCode(group, 0);
            } else {
                qrCodeDetailView.setVisibility(GONE);
                closeGroupQRCode();
            }
        }
    }

    /**
     * Starts from the group description parsed as JSON, where an empty or unparsable description
     * becomes an empty object, and sets its silent key. When checked, it stores 1, saves the
     * update and posts the event at once; when unchecked, it defers to showUnsilentDialog, which
     * writes 0 only on confirm.
     */
    public final void onRoutSwitchChanged() {
        String extJsonStr = group.getDescription();
        JSONObject json = null;
        if (!TextUtils.isEmpty(extJsonStr)) {
            try {
                json = new JSONObject(extJsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (json == null) {
            json = new JSONObject();
        }
        try {
            if (!silentSwitch.isChecked()) {
                showUnsilentDialog(json);
            } else {
                json.put("silent", 1);
                updateGroupSilent(group.getGroupId(), json);
                EventBus.getDefault().post(new GroupSilentEvent(group.getGroupId(), silentSwitch.isChecked()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Set to false when the unsilence dialog opens and to true only by its confirm button; the
     * dismiss handler reads it to decide whether to put the switch back on.
     */
    public boolean silentSw = false;

    /**
     * Cancelling leaves silentSw false, so the dismiss handler sets the switch back to checked.
     * Confirming saves silent 0, posts an event carrying false because the switch is already off,
     * and sets silentSw so the switch stays off.
     */
    public final void showUnsilentDialog(final JSONObject detail) {
        silentSw = false;
        CustomerDialog customerDialog = new CustomerDialog(getContext());
        customerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!silentSw) {
                    // The switch is set back to checked with the listener detached, so
                    // onRoutSwitchChanged does not run again.
                    silentSwitch.setOnCheckedChangeListener(null);
                    silentSwitch.setChecked(true);
                    silentSwitch.setOnCheckedChangeListener(ChatRoomDetailHeader.this);
                }
            }
        });
        customerDialog.addMessage(R.string.message_chat_talk).setPositiveButton(R.string.comment_done, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    detail.put("silent", 0);
                    updateGroupSilent(group.getGroupId(), detail);
                    EventBus.getDefault().post(new GroupSilentEvent(group.getGroupId(), silentSwitch.isChecked()));
                    silentSw = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    /**
     * The action-history, QR-row and instructions branches dereference group, so those views must
     * not be tapped before bindGroup.
     */
    @Override
    public void onClick(View v) {
        if (v == clearRecordView) {
            showClearChatDialog();
        } else if (v == searchBar) {
            if (headerListener != null) {
                headerListener.onSearchClick();
            }
        } else if (v == actionHistoryView) {//活动历史
            // Opens the web viewer on the group's history URL with the client tool enabled; the
            // params object travels in the intent under the key webViewerParams.
            Intent intent = new Intent(context, WebAppViewerActivity.class);
            WebViewerParams params = new WebViewerParams();
            params.setUrl(ApiUrls.phoneTimeListUrl(group.getGroupId(), 3));
            params.setUseClientTool(1);
            params.setTitle("活动历史");
            intent.putExtra("webViewerParams", params);
            getContext().startActivity(intent);
        } else if (v == addMemberLayout) {
            if (headerListener != null) {
                headerListener.onAddMemberClick();
            }
        } else if (v == groupQRCodeLayout) {//群二维码
            // When expanded, collapses locally without a request; otherwise it loads with op 1,
            // and only a successful load expands the panel and flips expanded.
            if (expanded) {
                arrowView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.right_arrow, 0);
                expanded = !expanded;
                qrCodeDetailView.setVisibility(GONE);
            } else {
                loadGroupQRCode(group, 1);
            }
        } else if (v == instructionsView) {//群聊说明
            // Packs the group id, display name, current invite code and avatar list into an
            // attachment and starts a single forward with source type 23. The avatar list is cast
            // to ArrayList, so getGroupAvatarList must return one.
            AttChatGroup attChatGroup = new AttChatGroup();
            attChatGroup.setGroupId(group.getGroupId());
            attChatGroup.setGroupName(chatManager.getGroupDisplayName(group));
            attChatGroup.setInviteCode(inviteCodeInfo != null ? inviteCodeInfo.getInviteCode() : null);
            attChatGroup.setListPic((ArrayList<String>) chatManager.getGroupAvatarList(group, new ArrayList<String>()));

            SourceData sourceData = new SourceData();
            sourceData.setSourceType(23);
            sourceData.setAttChatGroup(attChatGroup);
            ForwardAttachmentFactory.startForwardSingle(context, sourceData);
        } else if (v == groupQRCodeSwitch) {
            onCheckedChanged(groupQRCodeSwitch, groupQRCodeSwitch.isChecked());
        } else if (v == searchRecordLayout) {
            openChatRecordSearch();
        } else if (v == historyFileView) {
            openChatFiles();
        } else if (v== groupManageView){
            if (headerListener != null) {
                headerListener.onGroupManageClick();
            }
        } else if (v== reportView){
            if (headerListener != null) {
                headerListener.onReportClick();
            }
        }
    }

    /**
     * Returns early when CommonUtils.isFastClick(300) reports a repeat tap, then opens the
     * history-file fragment in a host activity with the chat id and whether the current user owns
     * the group.
     */
    public final void openChatFiles() {
        if (CommonUtils.isFastClick(300)){
            return;
        }
        Intent intent = new Intent(getContext(), ChatHistoryFileFragment.class);
        intent.putExtra("chatId", group.getGroupId());
        intent.putExtra("isOwner", group.getOwner().equals(currentUserId));
        FragmentIntents.startFragmentActivity(getContext(), intent);
    }

    /**
     * conversationId is null when no group is bound; searchByMember is always true from here.
     */
    public final void openChatRecordSearch() {//打开群聊天记录搜索界面
        Intent intent = new Intent(getContext(), ChatRecordSearchActivity.class);
        intent.putExtra("conversationId", group != null ? group.getGroupId() : null);
        intent.putExtra("searchByMember", true);
        getContext().startActivity(intent);
    }

    /**
     * Keeps the group's stored showQRCode flag in line with the switch: it returns when they
     * already agree, and otherwise writes 1 or 0 into the parsed description and saves it.
     * Example: if the stored flag says hidden and a load has just turned the switch on, showQRCode
     * 1 is saved.
     */
    public final void syncShowQRCode() {
        boolean show = ChatManager.isShowQRCode(group);
        if (show == groupQRCodeSwitch.isChecked()) {
            return;
        }
        String extJsonStr = group.getDescription();
        JSONObject json = null;
        if (!TextUtils.isEmpty(extJsonStr)) {
            try {
                json = new JSONObject(extJsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (json == null) {
            json = new JSONObject();
        }
        try {
            if (groupQRCodeSwitch.isChecked()) {
                json.put("showQRCode", 1);
            } else {
                json.put("showQRCode", 0);
            }
            saveGroupDescription(group.getGroupId(), json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the current invite code with 1000 to the update URL for this group. With no loaded
     * code it returns at once, leaving the switch off and the panel hidden. A null result, a
     * result other than 1 or an error turns the switch and panel back on and toasts; success syncs
     * the stored flag, resets the arrow and flips expanded.
     */
    public final void closeGroupQRCode() {
        if (inviteCodeInfo == null) {
            return;
        }
        final String url = ApiUrls.updateChatGroupIncodeUrl(group.getGroupId(), inviteCodeInfo.getInviteCode(), 1000);
        JobFactory.createRetryJob().submit(new BackgroundWork<TData<ImInviteCodeInfo>>() {
            @Override
            public TData<ImInviteCodeInfo> doInBackground() {
                TData<ImInviteCodeInfo> data = null;
                try {
                    String json = HttpHelper.getText(url);
                    if (TextUtils.isEmpty(json)) {
                        return data;
                    }

                    data = GsonHolder.gson().fromJson(json, new TypeToken<TData<ImInviteCodeInfo>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return data;
            }
        }).enqueueWithLifecycle((LifecycleOwner) context, new task.TaskCallback<TData<ImInviteCodeInfo>>() {
            @Override
            public void onComplete(TData<ImInviteCodeInfo> data) {
                if (data == null) {//关闭群二维码时网络请求异常的处理
                    setGroupQRCode(true);
                    qrCodeDetailView.setVisibility(VISIBLE);
                    String tip = "关闭群二维码失败";
                    CxToast.makeText(context, tip).show();
                    return;
                }
                if (data.getResult() == 1) {
                    setGroupQRCode(false);
                    qrCodeDetailView.setVisibility(GONE);
                    syncShowQRCode();
                    arrowView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.right_arrow, 0);
                    expanded = !expanded;
                } else {
                    setGroupQRCode(true);
                    qrCodeDetailView.setVisibility(VISIBLE);
                    String tip = "关闭群二维码失败";
                    String msg = data.getErrorMsg();
                    if (!TextUtils.isEmpty(msg)) {
                        tip = msg;
                    }
                    CxToast.makeText(context, tip).show();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                setGroupQRCode(true);
                qrCodeDetailView.setVisibility(VISIBLE);
                CxToast.makeText(context, throwable.getMessage()).show();
            }
        });
    }

    /**
     * Actions the header leaves to its host; onGroupNameClick is wired only for the owner, and the
     * manage and report callbacks fire only when their views exist in the layout.
     */
    public interface GroupInfoHeaderListener {
        void onAddMemberClick();

        void onReportClick();

        void onSearchClick();

        void onGroupNameClick(EMGroup groupInfo);

        void onGroupManageClick();
    }

    /**
     * Clears the image to white before the load, then requests a square image sized from 202 dp
     * when code2Url is not empty; an empty URL is passed to the loader as it is. Example: at a
     * density of 2.0, 202 dp becomes 404 px.
     */
    public void showInviteQRCode(ImInviteCodeInfo inviteCodeInfo) {
        //二维码
        qrCodeImage.setImageDrawable(new ColorDrawable(Color.WHITE));
        String code2Url = inviteCodeInfo.getCode2Url();
        String url = code2Url;
        int qrCodeSize = (int) DimensionUtils.dpToPx(context, 202);
        if (!TextUtils.isEmpty(code2Url)) {
            url = ImageUrlUtils.squareUrl(code2Url, qrCodeSize);
        }
        ImageLoader2.loadImage(getContext(), url, qrCodeImage);

        SpannableString spannableString = new SpannableString(
                "使用云帆客户端首页右上角的扫一扫");
        spannableString
                .setSpan(
                        new ForegroundColorSpan(Color.parseColor("#0099ff")),
                        2,//"使用"的位数
                        7,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //邀请码
        inviteCodeView.setText(inviteCodeInfo.getInviteCode());
    }
}
