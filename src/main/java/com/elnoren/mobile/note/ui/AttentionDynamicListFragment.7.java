package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.core.util.PopupManager;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.R;
import com.elnoren.mobile.TimeLogger;
import com.elnoren.mobile.chat.manager.LiveStatusManager;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.fanya.TempObjectCache;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.DynamicGroup;
import com.elnoren.mobile.group.DynamicNote;
import com.elnoren.mobile.group.DynamicPersonInfo;
import com.elnoren.mobile.group.DynamicRecommend;
import com.elnoren.mobile.group.DynamicSubject;
import com.elnoren.mobile.group.DynamicTopic;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.LastReply;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.Topic4Newest;
import com.elnoren.mobile.group.bean.TopicArgsBean;
import com.elnoren.mobile.group.branch.GroupUtils;
import com.elnoren.mobile.group.branch.TopicManager;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.mobile.main.NightModeHelper;
import com.elnoren.mobile.note.NoteGroup;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.widget.NoteListTitleBar;
import com.elnoren.mobile.note.widget.ShareDynamicRecommendItemView;
import com.elnoren.mobile.study.home.mainpage.ui.MainPageBaseFragment;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import chat.listener2.SearchPresenter;
import java.util.List;

@NBSInstrumented
public class AttentionDynamicListFragment extends MainPageBaseFragment implements
        View.OnClickListener,
        NoteListTitleBar.NoteGroupListener,
        NightModeHelper.NightModeListener,
        SearchPresenter,
        ShareDynamicRecommendItemView.OnRecommendItemClickListener,
        ShareDynamicRecommendItemProvider.OnLoadMoreListener,
        SwipeRecyclerView.g_2 {

    public static final int MSG_REFRESH = 0x21;
    public LiveStatusManager chatManager;
    public Activity activity;
    public String keyword;
    public ShareDynamicListAdapterNew adapter;

    public Handler handler48 = new Handler();

    public int listType = 1;

    @Override
    public void onNightModeChanged() {
        applyThemeColors();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFollowPersonClick(DynamicPersonInfo dynamicPersonInfo) {
        // The puid is converted to a String before it is passed on. 65059 is the request code used
        // with the activity.
        ValidateFriendActivity.startByPuid(activity, 65059, "" + dynamicPersonInfo.getPuid(), false);
    }

    public final void showShieldPopup(final DynamicDataInfo dataInfo, View v) {
        View popupView = LayoutInflater.from(activity).inflate(R.layout.dynamic_popwindow_view, null);
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        TextView tvAddAttention = (TextView) popupView.findViewById(R.id.tvAddAttention);
        TextView tvShield = (TextView) popupView.findViewById(R.id.tvShield);
        TextView tvReport = (TextView) popupView.findViewById(R.id.tvReport);
        TextView tvCancel = (TextView) popupView.findViewById(R.id.tvCancel);
        popupView.findViewById(R.id.llReport);
        View rlPop = popupView.findViewById(R.id.rlpop);
        View llShield = popupView.findViewById(R.id.llShield);
        tvAddAttention.setVisibility(View.GONE);
        // Type 1 is a group topic, so the shield text names the group. Every other type names the
        // person.
        if (dataInfo.getType() == 1) {
            tvShield.setText("不显示该小组动态");
        } else {
            tvShield.setText("不显示Ta的动态");
        }
        llShield.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                AttentionDynamicListFragment.onDynamicLikeAction(AttentionDynamicListFragment.this, dataInfo);
                popupWindow.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                popupWindow.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        rlPop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                popupWindow.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        popupWindow.setOutsideTouchable(true);
        // Without a background drawable, setOutsideTouchable has no effect on older platform
        // versions, so outside taps would not close the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        // The popup is full screen. Tapping the root rlPop closes it, while the shield row runs
        // the shield action first and then closes it.
        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        // Registered with PopupManager so the popup can be dismissed from outside this method.
        PopupManager.getInstance().addPopupWindow(popupWindow);
    }

    /**
     * Opens a dynamic item. openType 1 opens the body, 2 opens it scrolled to replies, and 3 jumps
     * to the last reply. Item type 1 is a topic and 2 is a note. Any other combination does
     * nothing.
     */
    public final void openDynamicInfo(DynamicDataInfo noteInfo, int openType) {
        int type = noteInfo.getType();
        if (openType == 1) {
            if (type == 2) { //随手记
                TimeLogger.logStep("openNote", "点击笔记，开始初始化页面");
                NoteInfo note = noteInfo.getNote();
                Intent intent = new Intent(activity, ShowNoteActivity.class);
                intent.putExtra("enterMarkType", 3);
                intent.putExtra("noteId", note.getCid());
                intent.putExtra("isCooperateNoteNew", note.isCooperateNote());
                if (noteInfo.getIsRecom() == 1) {
                    intent.putExtra(CommonConstants.EXTRA_FROM, CommonConstants.FROM_RECOMMEND);
                } else {
                    intent.putExtra(CommonConstants.EXTRA_FROM, CommonConstants.FROM_ATTENTION);
                }
                intent.putExtra("createrId", note.getCreaterId());
                intent.putExtra("createrPuId", note.getCreaterPuid());
                intent.putExtra("notebookCid", note.getNotebookCid());
                // An empty notebook name is replaced in the note object itself with the root
                // folder label, so the change persists beyond this intent.
                if (TextUtils.isEmpty(note.getNotebookName())) {
                    note.setNotebookName(getString(R.string.comment_root_folder));
                }
                // Only listType 3 asks the note screen for the detail view with loadType 3.
                if (listType == 3) {
                    intent.putExtra("showNoteDetail", true);
                    intent.putExtra("loadType", 3);
                }
                intent.putExtra("notebookName", note.getNotebookName());
                startActivity(intent);
            } else if (type == 1) { //话题
                Topic4Newest topic = noteInfo.getTopic();
                Group group = new Group();
                group.setId(topic.getCircleId() + "");
                group.setName(topic.getCircleName());
                // The group's bbsid is taken from the topic, but only when the item also carries a
                // circle.
                if (noteInfo.getCircle() != null) {
                    group.setBbsid(topic.getBbsid());
                }
                TopicArgsBean topicArgsBean = new TopicArgsBean(group, topic, 5);
                if (noteInfo.getIsRecom() == 1) {
                    topicArgsBean.setExtraFrom(CommonConstants.FROM_RECOMMEND);
                } else {
                    topicArgsBean.setExtraFrom(CommonConstants.FROM_ATTENTION);
                }
                TopicManager.getInstance().buildTopicIntent(getActivity(), topicArgsBean);
                Bundle args = new Bundle();
                // The full topic object is passed through TempObjectCache under "topic", not in
                // the bundle, so the topic screen reads it from there.
                TempObjectCache.getInstance().putObject("topic", noteInfo.getTopic());
                args.putLong("topicId", noteInfo.getTopic().getId());
                args.putString("groupId", noteInfo.getTopic().getCircleId() + "");
                args.putString("groupName", noteInfo.getTopic().getCircleName());
                if (noteInfo.getCircle() != null) {
                    args.putString("groupBBSId", noteInfo.getCircle().getBbsid());
                }
                args.putInt("from", 5);
                if (noteInfo.getIsRecom() == 1) {
                    args.putInt(CommonConstants.EXTRA_FROM, CommonConstants.FROM_RECOMMEND);
                } else {
                    args.putInt(CommonConstants.EXTRA_FROM, CommonConstants.FROM_ATTENTION);
                }
                Intent intent = new Intent(activity, TopicBodyActivity.class);
                intent.putExtra("args", args);
                // Only this path, and the type 1 path in openRecommend, start the topic for a
                // result with request code 62228. The other paths start it through the activity
                // with no result.
                startActivityForResult(intent, 62228);
            }
        } else if (openType == 2) {
            if (type == 1) { //话题
                Topic4Newest topic = noteInfo.getTopic();
                Group group = new Group();
                group.setId(topic.getCircleId() + "");
                group.setName(topic.getCircleName());
                if (noteInfo.getCircle() != null) {
                    group.setBbsid(topic.getBbsid());
                }
                TopicArgsBean topicArgsBean = new TopicArgsBean(group, topic, 9);
                if (noteInfo.getIsRecom() == 1) {
                    topicArgsBean.setExtraFrom(CommonConstants.FROM_RECOMMEND);
                } else {
                    topicArgsBean.setExtraFrom(CommonConstants.FROM_ATTENTION);
                }
                TopicManager.getInstance().buildTopicIntent(getActivity(), topicArgsBean);
                Bundle args = new Bundle();
                TempObjectCache.getInstance().putObject("topic", noteInfo.getTopic());
                args.putLong("topicId", noteInfo.getTopic().getId());
                args.putString("groupId", noteInfo.getTopic().getCircleId() + "");
                args.putString("groupName", noteInfo.getTopic().getCircleName());
                if (noteInfo.getCircle() != null) {
                    args.putString("groupBBSId", noteInfo.getCircle().getBbsid());
                }
                args.putInt("from", 9);
                if (noteInfo.getIsRecom() == 1) {
                    args.putInt(CommonConstants.EXTRA_FROM, CommonConstants.FROM_RECOMMEND);
                } else {
                    args.putInt(CommonConstants.EXTRA_FROM, CommonConstants.FROM_ATTENTION);
                }
                Intent intent = new Intent(activity, TopicBodyActivity.class);
                intent.putExtra("args", args);
                activity.startActivity(intent);
            } else if (type == 2) { //随手记
                NoteInfo note = noteInfo.getNote();
                Intent intent = new Intent(activity, ShowNoteActivity.class);
                intent.putExtra("enterMarkType", 3);
                intent.putExtra("noteId", note.getCid());
                intent.putExtra("isCooperateNoteNew", note.isCooperateNote());
                if (noteInfo.getIsRecom() == 1) {
                    intent.putExtra(CommonConstants.EXTRA_FROM, CommonConstants.FROM_RECOMMEND);
                } else {
                    intent.putExtra(CommonConstants.EXTRA_FROM, CommonConstants.FROM_ATTENTION);
                }
                if (listType == 3) {
                    intent.putExtra("showNoteDetail", true);
                    intent.putExtra("loadType", 3);
                }
                intent.putExtra("createrPuId", note.getCreaterPuid());
                intent.putExtra("createrId", note.getCreaterId());
                intent.putExtra("notebookCid", note.getNotebookCid());
                intent.putExtra("notebookName", note.getNotebookName());
                // Tells the note screen to scroll to the reply area on open.
                intent.putExtra("isScrollToReply", true);
                activity.startActivity(intent);
            }
        } else if (openType == 3) {
            if (type == 1) { //话题
                LogFacade.getInstance().t().i("AttentionDynamicListFragment", "openDynamicInfo...openType " + 31);
                Topic4Newest topic = noteInfo.getTopic();
                LastReply lastReply = topic.getLastReply();
                // With no last reply there is nothing to jump to, so the item does not open.
                if (lastReply == null) {
                    return;
                }
                Group group = new Group();
                group.setId(topic.getCircleId() + "");
                group.setName(topic.getCircleName());
                if (noteInfo.getCircle() != null) {
                    group.setBbsid(topic.getBbsid());
                }
                TopicArgsBean topicArgsBean = new TopicArgsBean(group, topic, 3);
                topicArgsBean.setReplyId(lastReply.getReplyId());
                if (noteInfo.getIsRecom() == 1) {
                    topicArgsBean.setExtraFrom(CommonConstants.FROM_RECOMMEND);
                } else {
                    topicArgsBean.setExtraFrom(CommonConstants.FROM_ATTENTION);
                }
                TopicManager.getInstance().buildTopicIntent(getActivity(), topicArgsBean);
                // Reads the same topic again and checks lastReply once more before building the
                // bundle. By this point the arguments bean has already been built.
                Topic4Newest topicNew = noteInfo.getTopic();
                lastReply = topicNew.getLastReply();
                if (lastReply == null) {
                    return;
                }
                Bundle args = new Bundle();
                TempObjectCache.getInstance().putObject("topic", noteInfo.getTopic());
                args.putLong("topicId", topicNew.getId());
                args.putString("groupId", topicNew.getCircleId() + "");
                args.putString("groupName", topicNew.getCircleName());
                if (noteInfo.getCircle() != null) {
                    args.putString("groupBBSId", noteInfo.getCircle().getBbsid());
                }
                args.putInt("from", 3);
                args.putLong("replyId", lastReply.getReplyId());
                if (noteInfo.getIsRecom() == 1) {
                    args.putInt(CommonConstants.EXTRA_FROM, CommonConstants.FROM_RECOMMEND);
                } else {
                    args.putInt(CommonConstants.EXTRA_FROM, CommonConstants.FROM_ATTENTION);
                }
                Intent intent = new Intent(activity, TopicBodyActivity.class);
                intent.putExtra("args", args);
                activity.startActivity(intent);
            } else if (type == 2) { //随手记
                NoteInfo noteInfo1 = noteInfo.getNote();
                LastReply lastReply = noteInfo1.getLastReply();
                // A note with no last reply opens nothing under openType 3.
                if (lastReply == null) {
                    return;
                }
                Intent intent = new Intent(activity, ShowNoteActivity.class);
                intent.putExtra("enterMarkType", 3);
                intent.putExtra("noteId", noteInfo1.getCid());
                intent.putExtra("isCooperateNoteNew", noteInfo1.isCooperateNote());
                // Marks the note screen as opened from a reply, together with the reply id to
                // show.
                intent.putExtra("from", CommonConstants.FROM_REPLY);
                intent.putExtra("replyId", lastReply.getReplyId());
                if (noteInfo.getIsRecom() == 1) {
                    intent.putExtra(CommonConstants.EXTRA_FROM, CommonConstants.FROM_RECOMMEND);
                } else {
                    intent.putExtra(CommonConstants.EXTRA_FROM, CommonConstants.FROM_ATTENTION);
                }
                if (listType == 3) {
                    intent.putExtra("showNoteDetail", true);
                    intent.putExtra("loadType", 3);
                }
                intent.putExtra("createrPuId", noteInfo1.getCreaterPuid());
                intent.putExtra("createrId", noteInfo1.getCreaterId());
                intent.putExtra("notebookCid", noteInfo1.getNotebookCid());
                intent.putExtra("notebookName", noteInfo1.getNotebookName());
                activity.startActivity(intent);
            }
        }
    }

    public final void openNoteList() {
        // 0x43D is the request code whose result returns from NoteListResultFragment.
        FragmentLauncher.startFragmentForResultFromFragment(this, NoteListResultFragment.class, new Bundle(), 0x43D);
    }

    /**
     * Opens a recommendation card by its type. The types are 1 for a topic, 4 for a note, 5 for a
     * group, 100000001 and 100000006 for a web subject, and 200000001 for a person. A null payload
     * for a type returns without doing anything.
     */
    public final void openRecommend(DynamicRecommend dynamicRecommend) {
        int type = dynamicRecommend.getType();
        if (type == 1) { //话题
            DynamicTopic dynamicTopic = dynamicRecommend.getDynamicTopic();
            if (dynamicTopic != null) {
                // Only the id is set on this Topic, so the topic screen has to load the rest
                // itself.
                Topic topic = new Topic();
                topic.setId(dynamicTopic.getId());
                Group group = new Group();
                group.setId(dynamicTopic.getCircleId() + "");
                group.setName(dynamicTopic.getCircleName());
                TopicArgsBean topicArgsBean = new TopicArgsBean(group, topic, 5);
                topicArgsBean.setExtraFrom(CommonConstants.FROM_ATTENTION);
                TopicManager.getInstance().buildTopicIntent(getActivity(), topicArgsBean);
                Bundle args = new Bundle();
                args.putLong("topicId", dynamicTopic.getId());
                args.putString("groupId", dynamicTopic.getCircleId() + "");
                args.putString("groupName", dynamicTopic.getCircleName());
                args.putInt("from", 5);
                args.putInt(CommonConstants.EXTRA_FROM, CommonConstants.FROM_ATTENTION);
                Intent intent = new Intent(activity, TopicBodyActivity.class);
                intent.putExtra("args", args);
                startActivityForResult(intent, 62228);
            }
        } else if (type == 4) { //随手记
            DynamicNote dynamicNote = dynamicRecommend.getDynamicNote();
            if (dynamicNote != null) {
                Intent intent = new Intent(activity, ShowNoteActivity.class);
                intent.putExtra("enterMarkType", 3);
                // Here the note id is passed as a String built from the cid.
                intent.putExtra("noteId", dynamicNote.getCid() + "");
                intent.putExtra(CommonConstants.EXTRA_FROM, CommonConstants.FROM_ATTENTION);
                intent.putExtra("createrPuId", dynamicRecommend.getPuid());
                intent.putExtra("notebookCid", dynamicNote.getNotebookCid());
                if (TextUtils.isEmpty(dynamicNote.getNotebookName())) {
                    dynamicNote.setNotebookName(getString(R.string.comment_root_folder));
                }
                // Unlike openDynamicInfo, loadType is not set here, so only the showNoteDetail
                // flag reaches the note screen.
                if (listType == 3) {
                    intent.putExtra("showNoteDetail", true);
                }
                intent.putExtra("notebookName", dynamicNote.getNotebookName());
                startActivity(intent);
            }
        } else if (type == 5) { //分组
            DynamicGroup dynamicGroup = dynamicRecommend.getDynamicGroup();
            if (dynamicGroup != null) {
                int groupId = dynamicGroup.getId();
                // Group ids of zero or below are ignored.
                if (groupId > 0) {
                    GroupUtils.openGroupById(getActivity(), groupId + "", null, dynamicGroup.getName());
                } else {
                    return;
                }
            }
        } else if (type == 100000001) {
            DynamicSubject dynamicSubject = dynamicRecommend.getDynamicSubject();
            if (dynamicSubject == null) {
                return;
            }
            openWebSubject(dynamicSubject);
        } else if (type == 100000006) {
            DynamicSubject dynamicSubject = dynamicRecommend.getDynamicSubject();
            if (dynamicSubject == null) {
                return;
            }
            openWebSubject(dynamicSubject);
        } else if (type == 200000001) {
            DynamicPersonInfo dynamicPersonInfo = dynamicRecommend.getDynamicPersonInfo();
            // The person payload is not null-checked here, unlike the other types.
            startActivity(ProfileIntents.createIntent(getContext(), "" + dynamicPersonInfo.getPuid()));
        }
    }

    public final void showOperationPopup(final DynamicDataInfo dataInfo, View view, int type) {
        if (dataInfo == null) {
            return;
        }
        // A type 1 request only opens a popup when listType is 21. For other lists it returns
        // before anything is inflated or the cover is shown.
        if (type == 1 && listType != 21) {
            return;
        }

        // The row's cover overlay is shown while the popup is up. The dismiss listener hides it
        // again, so every way of closing the popup must go through dismiss().
        final View coverView = view.findViewById(R.id.cover);
        coverView.setVisibility(View.VISIBLE);

        // 加载布局
        LayoutInflater inflater = LayoutInflater.from(activity);
        View layout = inflater.inflate(R.layout.pw_toolbar_3, null);
        // 创建PopupWindow对象
        final PopupWindow popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 设置点击窗口外边窗口消失
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(
                android.R.color.transparent)));

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                coverView.setVisibility(View.GONE);
            }
        });

        Button btn0 = (Button) layout.findViewById(R.id.btn0);
        btn0.setText(getString(R.string.common_move));
        btn0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // Each button dismisses the popup before acting, so the cover is hidden before the
                // action runs.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                AttentionDynamicListFragment.this.moveNoteToFolder(dataInfo);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        View line0 = layout.findViewById(R.id.line0);
        View line1 = layout.findViewById(R.id.line1);

        Button btn1 = (Button) layout.findViewById(R.id.btn1);
        btn1.setText(getString(com.gartetor.R.string.common_delete));
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                AttentionDynamicListFragment.onTaAction(AttentionDynamicListFragment.this, dataInfo);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        Button btn2 = (Button) layout.findViewById(R.id.btn2);
        btn2.setText(getString(R.string.pcenter_notice_daiban));
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                // Passes only the note, so it may be null for items that are not notes.
                AttentionDynamicListFragment.relayNoteInfoToSa(AttentionDynamicListFragment.this, dataInfo.getNote());
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // 这里要检查笔记的权限, 只有创建者可以移动或删除
        if (type == 2) {
            btn0.setVisibility(View.VISIBLE);
            btn1.setVisibility(View.VISIBLE);
            line0.setVisibility(View.VISIBLE);
            btn2.setVisibility(View.VISIBLE);
            line1.setVisibility(View.VISIBLE);

            // A move or delete is hidden only when the note exists and the current account matches
            // neither its creator puid nor its creator uid. A null note keeps every button
            // visible.
            NoteInfo noteInfo = dataInfo.getNote();
            if (noteInfo != null && !StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), noteInfo.getCreaterPuid())
                    && !StringUtils3.isEqual(AccountManager.getInstance().getAccount().getUid(), noteInfo.getCreaterId())) {
                btn0.setVisibility(View.GONE);
                btn1.setVisibility(View.GONE);
                line0.setVisibility(View.GONE);
                line1.setVisibility(View.GONE);
            }
        } else if (type == 1) {
            btn0.setVisibility(View.GONE);
            btn1.setVisibility(View.VISIBLE);
            line0.setVisibility(View.GONE);
            btn2.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);
        }

        // Measures with UNSPECIFIED specs so that the WRAP_CONTENT layout reports its natural size
        // before it is shown. The touch interceptor and the vertical offset both depend on this
        // size, so the visibility changes above must come before this measurement.
        layout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED));

        // 获取控件的实际长度
        final int measuredWidth = layout.getMeasuredWidth();
        final int measuredHeight = layout.getMeasuredHeight();
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // A down event outside the measured bounds dismisses the popup and consumes the
                // event, so the list underneath does not get the tap.
                if ((event.getAction() == MotionEvent.ACTION_DOWN)
                        && ((x < 0) || (x >= measuredWidth) || (y < 0) || (y >= measuredHeight))) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    return true;
                }

                // ACTION_OUTSIDE only arrives because the popup is outside-touchable. Returning
                // true keeps the tap from reaching anything else.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    return true;
                }

                return false;
            }
        });
        // 计算xoff, yoff   x:表示X轴上的偏移量，y:表示Y轴上的偏移量
        Rect rect = new Rect();
        // The rect stays all zeros when the anchor is hidden, so yPoint becomes -measuredHeight
        // and is then clamped to the 30 dp floor.
        if (view.getVisibility() == View.VISIBLE) {
            view.getGlobalVisibleRect(rect);
        }

        // Places the popup's top edge measuredHeight above the anchor's visible top. For example,
        // an anchor at top 400 px with a 120 px popup gives 280; an anchor at top 50 px gives -70,
        // which is then raised to the 30 dp floor.
        int yPoint = -measuredHeight + rect.top;
        // Keeps the popup at least 30 dp below the top of the window.
        int popupShowMinTop = (int) DimensionUtils.dpToPx(getContext(), 30);
        if (yPoint < popupShowMinTop) {
            // 如果popup的top到窗口顶部小于30dp，就用30dp
            yPoint = popupShowMinTop;
        }

        // 显示popupWindow
        popupWindow.showAtLocation(view, Gravity.TOP, 0, yPoint);

        PopupManager.getInstance().addPopupWindow(popupWindow);

    }

    @Override
    public void onNoteGroupsUpdated(List<NoteGroup> noteGroups) {

    }

}
