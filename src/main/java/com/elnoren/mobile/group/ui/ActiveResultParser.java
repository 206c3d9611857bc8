package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.core.util.ViewHelper;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.downloadcenter.ui.SwipeLeftDeleteItem;
import com.elnoren.mobile.group.bean.AttactionItem;
import com.elnoren.mobile.group.bean.CateBean;
import com.elnoren.mobile.group.bean.CommentValudateBean;
import com.elnoren.mobile.group.branch.GroupUtils;
import com.elnoren.mobile.group.widget.GroupCircleHead;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.R;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.CircleImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

public class ActiveResultParser extends BaseAdapter {

    public ValidateMessageListener       validateListener;
    public Context                       context;
    public PersonGroupDataManager        contactsManager;
    public CommentValudateBean           currentComment;
    /**
     * currentState and currentComment hold the attention change picked by the last action tap
     * until commitPendingState applies it.
     */
    public int                           currentState     = 0;
    public int                           iconWidth;
    public int                           iconHeight;
    /**
     * The constructor replaces these lists with the caller's lists, so later changes made by the
     * caller show on the next getView.
     */
    public ArrayList<CommentValudateBean> comments        = new ArrayList<CommentValudateBean>();
    public ArrayList<CateBean>           cates            = new ArrayList<CateBean>();
    public List<UserFlower>              userFlowers      = new ArrayList<UserFlower>();
    public List<AttactionItem>           attentions       = new ArrayList<>();
    /**
     * This holds the swipe items that are currently open, added when they open and removed when
     * they close.
     */
    public List<View>                    swipeItems       = new ArrayList<>();

    public int                           defaultIconRes   = R.drawable.default_content_center;
    public int                           source           = 0;

    public interface ValidateMessageListener {
        void onItemClicked(CommentValudateBean item);

        void onActionSelected(CommentValudateBean item, int type);

        void onAccept(CommentValudateBean item, int type);

        void onReject(CommentValudateBean item, int type);

        void onSenderClicked(int sender, CommentValudateBean item);

        void onGroupClicked(CommentValudateBean item);

        void onMessageRead(CommentValudateBean item);

        void onCompletedClicked(CommentValudateBean item);
    }

    public void setSource(int source) {
        this.source = source;
    }

    /**
     * The holder caches the row's subviews once per inflated view. The static getters only return
     * the fields.
     */
    public static class ViewHolder {
        public GroupAvatar avatar;
        public TextView authorView;
        public TextView requestView;
        public TextView buttonView;
        public TextView button2View;
        public TextView organizationView;
        public TextView requestTimeView;
        public TextView cateListView;
        public TextView requestContentView;
        public StatisUserDataView statisView;
        public LinearLayout attentionLayout;
        public final TextView adminView;
        public final TextView deleteView;
        public final CircleImageView userAvatarView;//个人头像
        public final GroupCircleHead wechatAvatar;//公众号头像
        public final View wechatRound;
        public ImageView readIcon;

        public RelativeLayout userLeftLayout;
        public RelativeLayout userInfoLayout;
        public final RelativeLayout containerLayout;
        public TextView attachmentButton;
        public RelativeLayout imgRoomLayout;
        public CircleImageView attachmentAvatar;

        public static TextView getOrganizationView(ViewHolder holder) {
            return holder.organizationView;
        }

        public static ImageView getReadIcon(ViewHolder holder) {
            return holder.readIcon;
        }

        public static RelativeLayout getContainerLayout(ViewHolder holder) {
            return holder.containerLayout;
        }

        public static TextView getAttachmentButton(ViewHolder holder) {
            return holder.attachmentButton;
        }

        public static CircleImageView getAttachmentAvatar(ViewHolder holder) {
            return holder.attachmentAvatar;
        }

        public static LinearLayout getAttentionLayout(ViewHolder holder) {
            return holder.attentionLayout;
        }

        public static TextView getRequestTimeView(ViewHolder holder) {
            return holder.requestTimeView;
        }

        public static TextView getCateListView(ViewHolder holder) {
            return holder.cateListView;
        }

        public static TextView getRequestView(ViewHolder holder) {
            return holder.requestView;
        }

        public static TextView getAdminView(ViewHolder holder) {
            return holder.adminView;
        }

        public static TextView getButtonView(ViewHolder holder) {//拒绝
            return holder.buttonView;
        }

        public static TextView getDeleteView(ViewHolder holder) {
            return holder.deleteView;
        }

        public static RelativeLayout getUserLeftLayout(ViewHolder holder) {
            return holder.userLeftLayout;
        }

        public static RelativeLayout getUserInfoLayout(ViewHolder holder) {
            return holder.userInfoLayout;
        }

        public static StatisUserDataView getStatisView(ViewHolder holder) {
            return holder.statisView;
        }

        public static CircleImageView getUserAvatarView(ViewHolder holder) {
            return holder.userAvatarView;
        }

        public static GroupAvatar getAvatar(ViewHolder holder) {
            return holder.avatar;
        }

        public static TextView getAuthorView(ViewHolder holder) {
            return holder.authorView;
        }

        public static GroupCircleHead getWechatAvatar(ViewHolder holder) {
            return holder.wechatAvatar;
        }

        public static View getWechatRound(ViewHolder holder) {
            return holder.wechatRound;
        }

        public static TextView getRequestContentView(ViewHolder holder) {
            return holder.requestContentView;
        }

        public static TextView getButton2View(ViewHolder holder) {//通过
            return holder.button2View;
        }

        public ViewHolder(View view) {
            this.avatar = (GroupAvatar) view.findViewById(com.elnoren.mobile.R.id.ivAvatar);
            this.authorView = (TextView) view.findViewById(com.elnoren.mobile.R.id.tvAuthor);
            this.statisView = (StatisUserDataView) view.findViewById(com.elnoren.mobile.R.id.statisDataView);
            this.organizationView = (TextView) view.findViewById(com.elnoren.mobile.R.id.tvOrganization);
            this.requestTimeView = (TextView) view.findViewById(com.elnoren.mobile.R.id.tvRequestTime);
            this.requestView = (TextView) view.findViewById(com.elnoren.mobile.R.id.tvRequest);
            this.cateListView = (TextView) view.findViewById(com.elnoren.mobile.R.id.tvCateList);
            this.requestContentView = (TextView) view.findViewById(com.elnoren.mobile.R.id.tvRequestContent);
            this.buttonView = (TextView) view.findViewById(com.elnoren.mobile.R.id.button);
            this.button2View = (TextView) view.findViewById(com.elnoren.mobile.R.id.button2);
            this.attentionLayout = (LinearLayout) view.findViewById(com.elnoren.mobile.R.id.linearl_attention);
            this.adminView = (TextView) view.findViewById(com.elnoren.mobile.R.id.tvAdmin);
            this.deleteView = (TextView) view.findViewById(com.elnoren.mobile.R.id.tvDelete);
            this.userAvatarView = (CircleImageView) view.findViewById(com.elnoren.mobile.R.id.ivUserAvatar);
            this.wechatAvatar = (GroupCircleHead) view.findViewById(com.elnoren.mobile.R.id.ivWeChatAvatar);
            this.wechatRound = view.findViewById(com.elnoren.mobile.R.id.ivWechatRound);
            this.readIcon = (ImageView) view.findViewById(com.elnoren.mobile.R.id.tvCircleRead);
            this.userLeftLayout = (RelativeLayout) view.findViewById(com.elnoren.mobile.R.id.rlUserLeft);
            this.userInfoLayout = (RelativeLayout) view.findViewById(com.elnoren.mobile.R.id.rlUserInfo);
            this.containerLayout = (RelativeLayout) view.findViewById(com.elnoren.mobile.R.id.rlContainer);
            this.attachmentButton = (TextView) view.findViewById(com.elnoren.mobile.R.id.btnAttachment);
            this.imgRoomLayout = (RelativeLayout) view.findViewById(com.elnoren.mobile.R.id.rlImgRoom);
            this.attachmentAvatar = (CircleImageView) view.findViewById(com.elnoren.mobile.R.id.ivAttachmentUserAvatar);
        }
    }

    /**
     * The no-argument constructor leaves context and contactsManager null. getView and the binders
     * need both, so they must be set before use.
     */
    public ActiveResultParser() {
    }

    public ActiveResultParser(ArrayList<CommentValudateBean> comments, ArrayList<CateBean> cates, List<UserFlower> userFlowers, Context context,
                              List<AttactionItem> attDateList) {
        this.comments = comments;
        this.cates = cates;
        this.userFlowers = userFlowers;
        this.attentions = attDateList;
        this.contactsManager = PersonGroupDataManager.getInstance(context);
        this.context = context;
        // The icon sizes are read once from resources and stored.
        this.iconWidth = context.getResources().getDimensionPixelSize(com.elnoren.mobile.R.dimen.validate_itemicon_width);
        this.iconHeight = context.getResources().getDimensionPixelSize(com.elnoren.mobile.R.dimen.validate_itemicon_height);
    }

    /**
     * Every listed branch sets the same puid and name. A comment that matches none of them gets an
     * Account with neither field set. A null comment returns null.
     */
    public final Account buildAccount(CommentValudateBean comment) {
        if (comment == null) {
            return null;
        }
        Account account = new Account();

        if (comment.getMsgtype() == 0) {
            account.setPuid(comment.getSender() + "");
            account.setName(comment.getSendername());
        } else if (comment.getMsgtype() == 2) {
            account.setPuid(comment.getSender() + "");
            account.setName(comment.getSendername());
        } else if (comment.getMsgtype() == 3) {
            account.setPuid(comment.getSender() + "");
            account.setName(comment.getSendername());
        } else if (comment.getCataid() == 1) {
            account.setPuid(comment.getSender() + "");
            account.setName(comment.getSendername());
        } else if (comment.getMsgtype() == 1) {
            account.setPuid(comment.getSender() + "");
            account.setName(comment.getSendername());
        } else if (comment.getCataid() == 4) {
            account.setPuid(comment.getSender() + "");
            account.setName(comment.getSendername());
        }

        return account;
    }

    public void setValidateListener(ValidateMessageListener validateListener) {
        this.validateListener = validateListener;
    }

    @Override
    public int getCount() {
        // A null list is reported as empty. getItem and getView still index the list directly.
        return comments == null ? 0 : comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids are not stable across changes to the list.
        return position;
    }

    /**
     * Recycled rows go through resetHolderViews and then one category binder. Views that the reset
     * does not touch, such as the button listeners and the request text, keep earlier values
     * unless the binder sets them.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View
                    .inflate(context, com.elnoren.mobile.R.layout.item_commentvalidatemsg, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A recycled view whose tag is not a ViewHolder is returned unbound.
        if (holder == null) {
            return convertView;
        }
        attachSwipeListener(convertView);
        CommentValudateBean comment = comments.get(position);
        // This must run before binding. It replaces empty names with "", so the concatenations and
        // length() calls in the binders do not see null. The group name is left alone for category
        // 4.
        normalizeFields(comment);
        resetHolderViews(holder);
        bindNameClick(holder, comment);
        // An unknown category gets only the reset and the delete listener, so the row shows reset
        // defaults.
        switch (comment.getCataid()) {
            case 2:// 圈子
                bindGroupMessage(comment, holder);
                break;
            case 1:// 好友
                bindFriendMessage(comment, holder);
                break;
            case 3:// 课程
                bindPersonalMessage(comment, holder);
                break;
            case 4:// 公众号
                bindWechatMessage(comment, holder);
                break;
            case 5:// 关注
                bindMemberMessage(comment, holder);
                break;
            case 6://微服务
                bindMicroserviceMessage(comment, holder);
                break;
            default:
                break;
        }
        // This runs after every binder and always clears the organization text, overriding the
        // fname set by the binders.
        holder.getOrganizationView(holder).setText("");
        return convertView;
    }

    /**
     * This applies currentState to the attention entry whose puid matches the pending comment's
     * sender, and marks that comment read. The pending selection is kept after a match, so a later
     * call applies the same state again.
     */
    public void commitPendingState() {
        if (currentComment == null) {
            return;
        }
        boolean flag = false;
        for (AttactionItem item : attentions) {
            if (item.getPuid().equals(currentComment.getSender() + "")) {
                item.setState(currentState);
                currentComment.setIsread(1);
                flag = true;
                break;
            }
        }
        // The selection is cleared only when no attention entry matches the sender. This includes
        // the case where the attention list is empty.
        if (!flag) {
            currentState = 0;
            currentComment = null;
        }
    }

    public void updateAttentionState(AttactionItem item, int state) {
        for (AttactionItem att : attentions) {
            if (att.getPuid().equals(item.getPuid())) {
                att.setState(state);
                break;
            }
        }
    }

    /**
     * 构建关注按钮
     */
    public final void bindFocusButton(ViewHolder holder, int state) {
        // States 1 and 4 show the same blue "add focus" style. States 2 and 3 use gray styles with
        // different text. State 0 and unknown values hide the button.
        switch (state) {
            case 0:
                holder.getAttachmentButton(holder).setVisibility(View.GONE);
                break;
            case 1:
                holder.getAttachmentButton(holder).setVisibility(View.VISIBLE);
                holder.getAttachmentButton(holder).setText(com.elnoren.mobile.R.string.pcenter_contents_addFocus);
                holder.getAttachmentButton(holder).setBackgroundResource(com.elnoren.mobile.R.drawable.blue_btn_border_5);
                holder.getAttachmentButton(holder).setTextColor(Color.parseColor("#FF0099FF"));
                break;
            case 2:
                holder.getAttachmentButton(holder).setVisibility(View.VISIBLE);
                holder.getAttachmentButton(holder).setText(com.elnoren.mobile.R.string.pcenter_contents_RemoveFocus);
                holder.getAttachmentButton(holder).setBackgroundResource(com.elnoren.mobile.R.drawable.gray_btn_border_5_validate);
                holder.getAttachmentButton(holder).setTextColor(Color.parseColor("#FF999999"));
                break;
            case 3:
                holder.getAttachmentButton(holder).setVisibility(View.VISIBLE);
                holder.getAttachmentButton(holder).setText(com.elnoren.mobile.R.string.pcenter_contents_focus_each);
                holder.getAttachmentButton(holder).setBackgroundResource(com.elnoren.mobile.R.drawable.gray_btn_border_5_validate);
                holder.getAttachmentButton(holder).setTextColor(Color.parseColor("#FF999999"));
                break;
            case 4:
                holder.getAttachmentButton(holder).setVisibility(View.VISIBLE);
                holder.getAttachmentButton(holder).setText(com.elnoren.mobile.R.string.pcenter_contents_addFocus);
                holder.getAttachmentButton(holder).setBackgroundResource(com.elnoren.mobile.R.drawable.blue_btn_border_5);
                holder.getAttachmentButton(holder).setTextColor(Color.parseColor("#FF0099FF"));
                break;
            default:
                holder.getAttachmentButton(holder).setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 绑定ACTION按钮
     */
    public final void bindActionButtons(final ViewHolder holder, final int attentionState,
                                   final CommentValudateBean comment) {
        holder.getAttachmentButton(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (validateListener != null) {
                    validateListener.onActionSelected(comment, attentionState);
                    // This is set after onActionSelected returns. A listener that calls
                    // commitPendingState synchronously would still see the previous selection.
                    currentComment = comment;// 当前选择的待更新消息
                    // This maps the shown state to the state expected after the action: 1→3, 2→4,
                    // 3→1, 4→2. Any other state leaves currentState unchanged while currentComment
                    // still moves to this row.
                    switch (attentionState) {
                        case 1:
                            currentState = 3;
                            break;
                        case 2:
                            currentState = 4;
                            break;
                        case 3:
                            currentState = 1;
                            break;
                        case 4:
                            currentState = 2;
                            break;
                        default:
                            break;
                    }
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        holder.getAttentionLayout(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                if (validateListener != null) {
                    validateListener.onActionSelected(comment, attentionState);
                    currentComment = comment;// 当前选择的待更新消息
                    switch (attentionState) {
                        case 1:
                            currentState = 3;
                            break;
                        case 2:
                            currentState = 4;
                            break;
                        case 3:
                            currentState = 1;
                            break;
                        case 4:
                            currentState = 2;
                            break;
                        default:
                            break;
                    }
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * An empty attention list falls back to the contacts relation: relation 0 maps to state 1, any
     * other value to state 2. A non-empty list with no matching puid returns 0, which hides the
     * focus button.
     */
    public final int getAttentionState(String puid) {
        if (attentions.isEmpty()) {
            // This fetches the manager again from the context, not from contactsManager. It
            // therefore works even with the no-argument constructor, where contactsManager is
            // null.
            int relation = PersonGroupDataManager.getInstance(context).getRelationByPuid(puid);
            return relation == 0 ? 1 : 2;
        }
        for (AttactionItem att : attentions) {
            if (att.getPuid().equals(puid)) {
                return att.getState();
            }
        }
        return 0;
    }

    /**
     * 请求申请事件绑定
     */
    public void bindRequestName(final CommentValudateBean comment, final ViewHolder holder, String request) {
        // The name span starts at request.length(). For example, a request of "R " and the name
        // "G" colour only "G". If the name is empty, the view keeps whatever text it already had.
        String requestName = "";
        String name = comment.getName();
        if (!TextUtils.isEmpty(name)) {
            requestName = request + name;
            SpannableString spannableString = new SpannableString(requestName);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")),
                    request.length(), requestName.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            holder.getRequestView(holder).setVisibility(View.VISIBLE);
            holder.getRequestView(holder).setText(spannableString);
            holder.getRequestView(holder).setOnClickListener(
                    new PrivateGroupJoinClickListener(this, comment, holder));
        }
    }

    /**
     * The first sendername.length() characters are coloured blue and the rest dark gray. This
     * assumes the request text begins with the sender name. In bindInviteItem a prefix comes
     * first, so the blue range covers the prefix's leading characters instead.
     */
    public void bindSenderText(final CommentValudateBean comment, String request, final ViewHolder holder) {
        if (request != null) {
            SpannableString spannableString = new SpannableString(request);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")),
                    0, comment.getSendername().length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF333333")),
                    comment.getSendername().length(), request.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.getRequestView(holder).setVisibility(View.VISIBLE);
            holder.getRequestView(holder).setText(spannableString);
            holder.getRequestView(holder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view);
                    startUserSpace(comment.getSender());
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }

    public final void bindUserFlower(CommentValudateBean comment, ViewHolder holder) {
        UserFlower userFlower = findUserFlower(comment.getSender() + "");
        if (userFlower != null) {
            holder.getStatisView(holder).bindFlowerData(userFlower.getCount(), buildAccount(comment));
            holder.getStatisView(holder).setVisibility(View.VISIBLE);
        } else {
            holder.getStatisView(holder).setVisibility(View.GONE);
        }
    }

    public final UserFlower findUserFlower(String puid) {
        for (int i = 0; i < userFlowers.size(); i++) {
            if (StringUtils3.isEqual((userFlowers.get(i)).getPuid(), puid)) {
                return userFlowers.get(i);
            } else {
                continue;
            }
        }
        return null;
    }

    public final void bindAcceptedStatus(ViewHolder holder) {
        holder.getButton2View(holder).setVisibility(View.GONE);
        holder.getCateListView(holder).setVisibility(View.GONE);
        holder.getButtonView(holder).setText(context.getString(com.elnoren.mobile.R.string.validate_listview_Accepted));
        holder.getButtonView(holder).setTextColor(Color.parseColor("#FF999999"));
        holder.getButtonView(holder)
                .setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        holder.getButtonView(holder).setVisibility(View.VISIBLE);
    }

    public final void bindDismissedStatus(ViewHolder holder) {
        holder.getButtonView(holder).setText(context.getString(com.elnoren.mobile.R.string.validate_listview_Dissmissed));
        holder.getCateListView(holder).setVisibility(View.GONE);
        holder.getButtonView(holder).setTextColor(Color.parseColor("#FF999999"));
        holder.getButtonView(holder).setBackgroundColor(
                context.getResources().getColor(android.R.color.transparent));
        holder.getButtonView(holder).setVisibility(View.VISIBLE);
        holder.getButton2View(holder).setVisibility(View.GONE);
    }

    public final void bindRefusedStatus(ViewHolder holder) {
        holder.getButton2View(holder).setVisibility(View.GONE);
        holder.getButtonView(holder).setText(context.getString(com.elnoren.mobile.R.string.validate_listview_Refuseed));
        holder.getCateListView(holder).setVisibility(View.GONE);
        holder.getButtonView(holder).setTextColor(Color.parseColor("#FF999999"));
        holder.getButtonView(holder).setBackgroundColor(
                context.getResources().getColor(android.R.color.transparent));
        holder.getButtonView(holder).setVisibility(View.VISIBLE);
    }

    public final void bindPendingButtons(final CommentValudateBean comment, final ViewHolder holder) {
        // The buttons are re-enabled here because every item binder calls setHolderNotClickable
        // before this method runs.
        setHolderClickable(holder);
        holder.getButtonView(holder).setVisibility(View.VISIBLE);//显示“拒绝”
        holder.getButtonView(holder).setText(context.getString(com.elnoren.mobile.R.string.validate_listview_Refuse));
        holder.getButtonView(holder).setTextColor(Color.parseColor("#FF999999"));
        holder.getButtonView(holder).setBackgroundResource(com.elnoren.mobile.R.drawable.bg_btn_common_border_white_with3dp);
        // Reject always sends type -1 and accept always sends type 1. Both disable the buttons
        // first, so a repeated tap is ignored until the row is bound again.
        holder.getButtonView(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (validateListener != null) {
                    setHolderNotClickable(holder);
                    validateListener.onReject(comment, -1);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        holder.getButton2View(holder).setVisibility(View.VISIBLE);//显示“通过”
        holder.getButton2View(holder).setText(context.getString(com.elnoren.mobile.R.string.validate_listview_Accept));
        holder.getButton2View(holder).setTextColor(Color.parseColor("#FF0099FF"));
        holder.getButton2View(holder).setBackgroundResource(com.elnoren.mobile.R.drawable.bg_btn_common_border_white_with3dp);
        holder.getButton2View(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (validateListener != null) {
                    setHolderNotClickable(holder);
                    validateListener.onAccept(comment, 1);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Tapping the attention layout also accepts with type 1. This replaces any action listener
        // that bindActionButtons may have set on the same recycled view.
        holder.getAttentionLayout(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                if (validateListener != null) {
                    setHolderNotClickable(holder);
                    validateListener.onAccept(comment, 1);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * An empty name becomes "未知" before it is shown. The bean keeps the replacement.
     */
    public final void bindGroupRequestItem(final CommentValudateBean comment, ViewHolder holder) {
        setHolderNotClickable(holder);
        holder.getAvatar(holder).setVisibility(View.VISIBLE);
        holder.getUserAvatarView(holder).setVisibility(View.GONE);
        holder.getWechatAvatar(holder).setVisibility(View.GONE);
        // The sender logo wins over the logo list. A null list leaves the avatar image from the
        // previous binding.
        if (!TextUtils.isEmpty(comment.getSenderlogo())) {
            List<String> logos = new ArrayList<String>();
            logos.add(comment.getSenderlogo());
            holder.getAvatar(holder).setImage(logos);
        } else if (comment.getLogos() != null) {
            holder.getAvatar(holder).setImage(comment.getLogos());
        }
        if (comment.getMsg() == null) {
            comment.setMsg("");
        }
        holder.getCateListView(holder).setVisibility(View.VISIBLE);
        holder.getCateListView(holder).setText(comment.getCataname());
        holder.getCateListView(holder).setBackgroundResource(com.elnoren.mobile.R.drawable.bg_validate_group);
        if (StringUtils3.isEmpty(comment.getName())) {
            comment.setName("未知");
        }
        holder.getAuthorView(holder).setText(comment.getName());
        holder.getAuthorView(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                startUserSpace(comment.getSender());
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        holder.getStatisView(holder).setVisibility(View.GONE);
        holder.getAdminView(holder).setVisibility(View.GONE);
        if (comment.getIsread() == 0) {
            holder.getReadIcon(holder).setVisibility(View.VISIBLE);
        } else {
            holder.getReadIcon(holder).setVisibility(View.GONE);
        }
    }

    /**
     * The request view is hidden and then shown again with the group-content text.
     * bindGroupMessage reads that text back afterwards.
     */
    public final void bindGroupItem(final CommentValudateBean comment, ViewHolder holder) {
        holder.getOrganizationView(holder).setText(comment.getFname());
        holder.getRequestTimeView(holder).setText(ImageLoader2.formatTime(comment.getSendtime()));
        holder.getRequestView(holder).setVisibility(View.GONE);
        holder.getAdminView(holder).setVisibility(View.GONE);
        holder.getAuthorView(holder).setText(comment.getSendername());
        holder.getAuthorView(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                startUserSpace(comment.getSender());
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        holder.getAvatar(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                startUserSpace(comment.getSender());
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        ViewHelper.setVisible(holder.getCateListView(holder), false);
        holder.getRequestView(holder).setText(context.getString(com.elnoren.mobile.R.string.validate_group_content));
        holder.getRequestView(holder).setVisibility(View.VISIBLE);
        String defaultContent = context.getString(com.elnoren.mobile.R.string.validate_listview_CourseRequestInfo);
        // The literal string "null" is treated like a blank message and replaced by the resource
        // text for an empty value.
        if (!StringUtils3.isBlank(comment.getMsg()) && !comment.getMsg().equals("null")) {
            defaultContent += comment.getMsg();
        } else {
            defaultContent += context.getString(com.elnoren.mobile.R.string.validate_listview_Null);
        }
        holder.getRequestContentView(holder).setText(defaultContent);
        holder.getRequestContentView(holder).setVisibility(View.VISIBLE);
    }

    /**
     * The avatar listener only records the click event and starts no action.
     */
    public final void bindInviteItem(final CommentValudateBean comment, ViewHolder holder) {
        holder.getOrganizationView(holder).setText(comment.getFname());
        holder.getRequestTimeView(holder).setText(ImageLoader2.formatTime(comment.getSendtime()));
        holder.getRequestView(holder).setVisibility(View.GONE);
        holder.getAdminView(holder).setVisibility(View.GONE);
        holder.getAvatar(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        String touser = context.getString(com.elnoren.mobile.R.string.validate_group_wfwmang);
        holder.getRequestView(holder).setVisibility(View.VISIBLE);
        // The text is the prefix string, then the sender name, then a fixed phrase, then the
        // target name. Each part was normalised to a non-null value in normalizeFields, except the
        // prefix, which comes from resources.
        bindSenderText(comment, touser + comment.getSendername() + "邀请你加入" + comment.getName(), holder);
        holder.getRequestContentView(holder).setVisibility(View.GONE);
    }

    /**
     * The message type selects the layout. Types 1 and 2 then select a button state from the
     * status. Statuses 1 and 2 show as accepted and -1 and -2 as refused, while 3 shows as
     * dismissed and 0 shows the pending buttons.
     */
    public final void bindMicroserviceMessage(final CommentValudateBean comment, final ViewHolder holder) {
        bindMicroserviceItem(comment, holder);
        if (comment.getMsgtype() == 2) {
            bindApplyRecord(comment, holder, true);
            if (comment.getStatus() == 3) {
                // A dismissed record removes the avatar click set earlier.
                holder.getAvatar(holder).setOnClickListener(null);
                bindDismissedStatus(holder);
            } else if (comment.getStatus() == 0) {
                bindPendingButtons(comment, holder);
            } else if (comment.getStatus() == -1) {
                bindRefusedStatus(holder);
            } else if (comment.getStatus() == 1) {
                bindAcceptedStatus(holder);
            } else if (comment.getStatus() == 2) {
                bindAcceptedStatus(holder);
            } else if (comment.getStatus() == -2) {
                bindRefusedStatus(holder);
            }
        } else if (comment.getMsgtype() == 1) {
            bindInviteItem(comment, holder);
            if (comment.getStatus() == 3) {
                bindDismissedStatus(holder);
            } else if (comment.getStatus() == 0) {
                bindPendingButtons(comment, holder);
                bindExtraInfo(comment, holder);
            } else if (comment.getStatus() == 1) {
                bindAcceptedStatus(holder);
            } else if (comment.getStatus() == -1) {
                bindRefusedStatus(holder);
            }
        } else if (comment.getMsgtype() == 3) {
            bindPrivateNotice(comment, holder);
        } else if (comment.getMsgtype() == 4) {
            bindCourseNotice(comment, holder);
        }
    }

    /**
     * Type 3, and status 4 of other types, show the raw message with no buttons. Otherwise status
     * 0, 1 or -1 picks the button state. Any other status keeps the buttons from the last binding.
     */
    public final void bindFriendMessage(final CommentValudateBean comment, final ViewHolder holder) {
        bindFriendItem(comment, holder);
        if (comment.getMsgtype() == 3) {
            holder.getRequestContentView(holder).setText(comment.getMsg());
            holder.getButton2View(holder).setVisibility(View.GONE);
            holder.getCateListView(holder).setVisibility(View.GONE);
            holder.getButtonView(holder).setVisibility(View.GONE);
        } else if (comment.getStatus() == 0) {
            bindPendingButtons(comment, holder);
        } else if (comment.getStatus() == 1) {// 1:同意申请
            bindAcceptedStatus(holder);
        } else if (comment.getStatus() == -1) {
            bindRefusedStatus(holder);
        } else if (comment.getStatus() == 4) {
            holder.getButton2View(holder).setVisibility(View.GONE);
            holder.getCateListView(holder).setVisibility(View.GONE);
            holder.getButtonView(holder).setVisibility(View.GONE);
            holder.getRequestContentView(holder).setText(comment.getMsg());
        }
        bindUserFlower(comment, holder);
    }

    /**
     * Type 2 has a status 3 case that also rebuilds the request line with a group link. Type 1
     * builds its request line from the text set by bindGroupItem.
     */
    public final void bindGroupMessage(final CommentValudateBean comment, final ViewHolder holder) {
        bindGroupRequestItem(comment, holder);
        if (comment.getMsgtype() == 2) {
            bindApplyRecord(comment, holder, true);
            if (comment.getStatus() == 3) {
                holder.getAvatar(holder).setOnClickListener(null);
                bindDismissedStatus(holder);
                bindApplyRequest(comment, holder);
            } else if (comment.getStatus() == 0) {
                bindPendingButtons(comment, holder);
            } else if (comment.getStatus() == -1) {
                bindRefusedStatus(holder);
            } else if (comment.getStatus() == 1) {
                bindAcceptedStatus(holder);
            } else if (comment.getStatus() == 2) {
                bindAcceptedStatus(holder);
            } else if (comment.getStatus() == -2) {
                bindRefusedStatus(holder);
            }
            bindUserFlower(comment, holder);
        } else if (comment.getMsgtype() == 1) {
            bindGroupItem(comment, holder);
            // This reads back the text that bindGroupItem put into the request view, so
            // bindGroupItem must run first. bindRequestName then rebuilds that text with the name
            // appended.
            String request = holder.getRequestView(holder).getText().toString();
            if (comment.getStatus() == 3) {
                bindDismissedStatus(holder);
                bindRequestName(comment, holder, request);
            } else if (comment.getStatus() == 0) {
                bindPendingButtons(comment, holder);
                bindRequestName(comment, holder, request);
                bindExtraInfo(comment, holder);
            } else if (comment.getStatus() == 1) {
                bindAcceptedStatus(holder);
                bindRequestName(comment, holder, request);
            } else if (comment.getStatus() == -1) {
                bindRefusedStatus(holder);
                bindRequestName(comment, holder, request);
            }
            bindUserFlower(comment, holder);
        } else if (comment.getMsgtype() == 3) {
            bindPrivateNotice(comment, holder);
        } else if (comment.getMsgtype() == 4) {
            bindCourseNotice(comment, holder);
        }
    }

    /**
     * 重置部分view状态
     *
     * @param holder
     */
    public void resetHolderViews(ViewHolder holder) {
        holder.getUserAvatarView(holder).setVisibility(View.GONE);
        holder.getUserAvatarView(holder).setOnClickListener(null);
        holder.getAvatar(holder).setVisibility(View.GONE);
        holder.getAuthorView(holder).setOnClickListener(null);
        holder.getAvatar(holder).setOnClickListener(null);
        holder.getWechatAvatar(holder).setVisibility(View.GONE);
        holder.getWechatAvatar(holder).setOnClickListener(null);
        holder.getWechatRound(holder).setVisibility(View.GONE);
        holder.getRequestContentView(holder).setOnClickListener(null);
        holder.getButton2View(holder).setText(context.getString(com.elnoren.mobile.R.string.validate_listview_Accept));
        holder.getButton2View(holder).setTextColor(Color.parseColor("#FF999999"));
        holder.getButton2View(holder)
                .setBackgroundResource(com.elnoren.mobile.R.drawable.bg_btn_common_border_white_with3dp);
        holder.getReadIcon(holder).setVisibility(View.GONE);
        holder.getContainerLayout(holder).setOnClickListener(null);
        holder.getAttachmentButton(holder).setVisibility(View.GONE);
        holder.getAttachmentAvatar(holder).setVisibility(View.GONE);
        holder.getAttentionLayout(holder).setVisibility(View.GONE);
        holder.getRequestContentView(holder).setTextColor(Color.parseColor("#FF333333"));
        holder.getRequestContentView(holder).setVisibility(View.VISIBLE);
        holder.getRequestTimeView(holder).setVisibility(View.VISIBLE);
    }

    /**
     * 私有通知消息
     *
     * @param comment
     * @param holder
     */
    public final void bindPrivateNotice(final CommentValudateBean comment, final ViewHolder holder) {
        // The avatar shows either the sender logo or the first entry of logos. With neither, no
        // avatar is made visible for this row.
        if (!TextUtils.isEmpty(comment.getSenderlogo())) {
            holder.getUserAvatarView(holder).setVisibility(View.VISIBLE);
            holder.getAvatar(holder).setVisibility(View.GONE);
            ImageLoader2
                    .loadImage(
                            this.context,
                            comment.getSenderlogo(),
                            holder.getUserAvatarView(holder),
                            defaultIconRes);
            holder.getUserAvatarView(holder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view);
                    startUserSpace(comment.getSender());
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else if (comment.getLogos() != null && !comment.getLogos().isEmpty()) {
            holder.getUserAvatarView(holder).setVisibility(View.VISIBLE);
            holder.getAvatar(holder).setVisibility(View.GONE);
            ImageLoader2
                    .loadImage(
                            this.context,
                            comment.getLogos().get(0),
                            holder.getUserAvatarView(holder),
                            defaultIconRes);
            holder.getUserAvatarView(holder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view);
                    startUserSpace(comment.getSender());
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
        holder.getAdminView(holder).setVisibility(View.GONE);
        holder.getOrganizationView(holder).setText(comment.getFname());
        holder.getButton2View(holder).setVisibility(View.GONE);
        holder.getButtonView(holder).setVisibility(View.GONE);
        holder.getRequestView(holder).setVisibility(View.GONE);
        holder.getRequestTimeView(holder)
                .setText(ImageLoader2.formatTime(comment.getDisposetime()));
        holder.getRequestContentView(holder).setVisibility(View.VISIBLE);
        holder.getRequestContentView(holder).setText(comment.getMsg());
        // A tap hides the unread dot only in the view. The bean's isread value is not changed
        // here.
        holder.getRequestContentView(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                if (comment.getIsread() == 0) {
                    holder.getReadIcon(holder).setVisibility(View.GONE);
                }
                GroupUtils.openGroupById(context, comment.getGid() + "", "", comment.getGname());
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        holder.getCateListView(holder).setVisibility(View.GONE);
        holder.getAuthorView(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                startUserSpace(comment.getSender());
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        bindUserFlower(comment, holder);
    }

    /**
     * 课程通知消息
     *
     * @param comment
     * @param holder
     */
    public final void bindCourseNotice(final CommentValudateBean comment, final ViewHolder holder) {
        holder.getAdminView(holder).setVisibility(View.GONE);
        holder.getCateListView(holder).setVisibility(View.GONE);
        holder.getOrganizationView(holder).setText(comment.getFname());
        holder.getButton2View(holder).setVisibility(View.GONE);
        holder.getButtonView(holder).setVisibility(View.GONE);
        holder.getRequestView(holder).setVisibility(View.GONE);
        holder.getRequestTimeView(holder).setText(ImageLoader2.formatTime(comment.getDisposetime()));
        holder.getRequestContentView(holder).setVisibility(View.VISIBLE);
        holder.getRequestContentView(holder).setText(comment.getMsg());
        holder.getRequestContentView(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                if(comment.getIsread()==0){
                    holder.getReadIcon(holder).setVisibility(View.GONE);
                }
                GroupUtils.openGroupById(context,comment.getGid()+"","",comment.getGname());
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        holder.getAuthorView(holder).setOnClickListener(null);
        holder.getAvatar(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                GroupUtils.openGroupById(context,comment.getGid()+"","",comment.getGname());
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    public final void bindFriendItem(final CommentValudateBean comment, ViewHolder holder) {
        holder.getAvatar(holder).setVisibility(View.GONE);
        holder.getWechatAvatar(holder).setVisibility(View.GONE);
        holder.getUserAvatarView(holder).setVisibility(View.VISIBLE);
        holder.getCateListView(holder).setVisibility(View.VISIBLE);
        holder.getCateListView(holder).setText(comment.getCataname());
        holder.getCateListView(holder).setBackgroundResource(com.elnoren.mobile.R.drawable.bg_validate_firend);
        holder.getRequestView(holder).setVisibility(View.GONE);
        setHolderNotClickable(holder);
        if (comment.getMsg() == null) {
            comment.setMsg("");
        }
        if (!TextUtils.isEmpty(comment.getSenderlogo())) {
            ImageLoader2
                    .loadImage(
                            this.context,
                            comment.getSenderlogo(),
                            holder.getUserAvatarView(holder),
                            defaultIconRes);
        } else if (comment.getLogos() != null && !comment.getLogos().isEmpty()) {
            ImageLoader2.loadImage(this.context, comment.getLogos().get(0),
                    holder.getUserAvatarView(holder), defaultIconRes);
        }
        holder.getUserAvatarView(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                if (validateListener != null) {
                    validateListener.onSenderClicked(comment.getSender(), comment);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        if (StringUtils3.isEmpty(comment.getSendername())) {
            comment.setSendername("未知");
        }
        holder.getAuthorView(holder).setText(comment.getSendername());
        holder.getAuthorView(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                if (validateListener != null) {
                    validateListener.onSenderClicked(comment.getSender(), comment);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        holder.getOrganizationView(holder).setText(comment.getFname());
        holder.getRequestTimeView(holder).setText(ImageLoader2.formatTime(comment.getSendtime()));
        holder.getRequestContentView(holder).setText(
                context.getString(com.elnoren.mobile.R.string.validate_listview_RequestInfo)
                        + comment.getMsg());
        holder.getAdminView(holder).setVisibility(View.GONE);
        if (comment.getIsread() == 0) {
            holder.getReadIcon(holder).setVisibility(View.VISIBLE);
        } else {
            holder.getReadIcon(holder).setVisibility(View.GONE);
        }
    }

    /**
     * The profile intent carries the puid as an extra as well. FLAG_ACTIVITY_NEW_TASK is added
     * when the context is not an Activity, because Android requires it to start an activity from
     * such a context.
     */
    public final void startUserSpace(int uid) {
        Intent userSpaceIntent = ProfileIntents.createIntent(context, uid + "");
        userSpaceIntent.putExtra("puid", uid + "");
        if (!Activity.class.isInstance(context)) {
            userSpaceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(userSpaceIntent);
    }

    /**
     * The author and the avatar both forward a completed click, but only for statuses other than
     * -1, -2 and 0.
     */
    public final void bindNoticeMessage(final CommentValudateBean comment, ViewHolder holder) {
        holder.getAuthorView(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                if (validateListener != null) {
                    if (comment.getStatus() != -1 && comment.getStatus() != -2 && comment.getStatus() != 0) {
                        validateListener.onCompletedClicked(comment);
                    }
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        holder.getCateListView(holder).setVisibility(View.GONE);
        holder.getAdminView(holder).setVisibility(View.GONE);
        holder.getOrganizationView(holder).setText(comment.getFname());
        holder.getButton2View(holder).setVisibility(View.GONE);
        holder.getButtonView(holder).setVisibility(View.GONE);
        holder.getRequestView(holder).setVisibility(View.GONE);
        holder.getRequestTimeView(holder).setText(ImageLoader2.formatTime(comment.getDisposetime()));
        holder.getRequestContentView(holder).setVisibility(View.VISIBLE);
        holder.getRequestContentView(holder).setText(comment.getMsg());
        holder.getAvatar(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                if (validateListener != null) {
                    if (comment.getStatus() != -1 && comment.getStatus() != -2 && comment.getStatus() != 0) {
                        validateListener.onCompletedClicked(comment);
                    }
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    public final void bindExtraInfo(final CommentValudateBean comment, final ViewHolder holder) {
    }

    /**
     * The clickable span covers only the group name, right after the apply-for prefix. For
     * example, a prefix of length 4 and a group name of length 3 give span [4, 7). When a name
     * follows, it is coloured separately and the whole view also gets a click listener.
     */
    public void bindApplyRequest(final CommentValudateBean comment, final ViewHolder holder) {
        holder.getRequestView(holder).setVisibility(View.VISIBLE);
        // 申请加入圈子/团队
        String key = context.getString(com.elnoren.mobile.R.string.validate_listview_Applyfor) + comment.getGname();
        int start = context.getString(com.elnoren.mobile.R.string.validate_listview_Applyfor).length();
        String name = comment.getName();
        SpannableString spannableString;
        if (!TextUtils.isEmpty(name)) {
            spannableString = new SpannableString(key + name);
        } else {
            spannableString = new SpannableString(key);
        }
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                NBSActionInstrumentation.onClickEventEnter(widget);
                GroupUtils.openGroupWithValidation(context, comment.getGid() + "", null, null, comment.getId() + "");
                NBSActionInstrumentation.onClickEventExit();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#0099FF"));// 设置链接要显示的颜色
                ds.setUnderlineText(false);// 不需要下划线
            }
        }, start, start + comment.getGname().length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // This listener runs only when a name is present. Without a name, any request-view
        // listener left from an earlier binding of a recycled row is not cleared here.
        if (!TextUtils.isEmpty(name)) {
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")),
                    key.length(), (key + name).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.getRequestView(holder).setOnClickListener(
                    new PrivateGroupClickListener(this, comment, holder));
        }
        holder.getRequestView(holder).setText(spannableString);
        // LinkMovementMethod is required for the ClickableSpan to receive taps. The method stays
        // set on the recycled view.
        holder.getRequestView(holder).setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * This uses the same avatar choice as bindPrivateNotice but shows the dispose time rather than
     * the send time.
     */
    public final void bindSenderInfo(final CommentValudateBean comment, ViewHolder holder) {
        if (!TextUtils.isEmpty(comment.getSenderlogo())) {
            holder.getAvatar(holder).setVisibility(View.GONE);
            holder.getUserAvatarView(holder).setVisibility(View.VISIBLE);
            ImageLoader2
                    .loadImage(
                            this.context,
                            comment.getSenderlogo(),
                            holder.getUserAvatarView(holder),
                            defaultIconRes);
            holder.getUserAvatarView(holder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view);
                    startUserSpace(comment.getSender());
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else if (comment.getLogos() != null && !comment.getLogos().isEmpty()) {
            holder.getAvatar(holder).setVisibility(View.GONE);
            holder.getUserAvatarView(holder).setVisibility(View.VISIBLE);
            ImageLoader2
                    .loadImage(
                            this.context,
                            comment.getLogos().get(0),
                            holder.getUserAvatarView(holder),
                            defaultIconRes);
            holder.getUserAvatarView(holder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view);
                    startUserSpace(comment.getSender());
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
        holder.getCateListView(holder).setVisibility(View.GONE);
        holder.getAdminView(holder).setVisibility(View.GONE);
        holder.getOrganizationView(holder).setText(comment.getFname());
        holder.getButton2View(holder).setVisibility(View.GONE);
        holder.getButtonView(holder).setVisibility(View.GONE);
        holder.getRequestView(holder).setVisibility(View.GONE);
        holder.getRequestTimeView(holder).setText(ImageLoader2.formatTime(comment.getDisposetime()));//时间
        holder.getRequestContentView(holder).setVisibility(View.VISIBLE);//申请文本
        holder.getRequestContentView(holder).setText(comment.getMsg());
        bindUserFlower(comment, holder);

    }

    /**
     * Course type 2 uses the apply item without a clickable group name. Type 1 binds the course
     * request line before picking a status.
     */
    public final void bindPersonalMessage(final CommentValudateBean comment, final ViewHolder holder) {
        bindCourseItem(comment, holder);
        if (comment.getMsgtype() == 2) {// 2：申请入课程团队
            bindApplyItem(comment, holder, false);
            if (comment.getStatus() == 0) {
                bindPendingButtons(comment, holder);
            } else if (comment.getStatus() == -1) {// -1:拒绝申请
                bindRefusedStatus(holder);
            } else if (comment.getStatus() == 1) {// 1:同意申请
                // On accepted applications the author text is replaced by the sender name,
                // overriding the course name set by bindCourseItem.
                holder.getAuthorView(holder).setText(comment.getSendername());
                bindAcceptedStatus(holder);
            } else if (comment.getStatus() == 2) {
                holder.getAuthorView(holder).setText(comment.getSendername());
                bindAcceptedStatus(holder);
            } else if (comment.getStatus() == -2) {
                bindRefusedStatus(holder);
            }
            bindUserFlower(comment, holder);
        } else if (comment.getMsgtype() == 1) {
            bindCourseRequest(comment, holder);// 邀请入课程,根据状态改变显示
            if (comment.getStatus() == 3) {
                holder.getAvatar(holder).setOnClickListener(null);
                bindDismissedStatus(holder);
            } else if (comment.getStatus() == 0) {
                bindPendingButtons(comment, holder);
            } else if (comment.getStatus() == 1) {
                bindAcceptedStatus(holder);
                // This replaces the author listener from bindCourseItem with the same action of
                // opening the sender's profile.
                holder.getAuthorView(holder).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSActionInstrumentation.onClickEventEnter(view);
                        startUserSpace(comment.getSender());
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            } else if (comment.getStatus() == -1) {
                bindRefusedStatus(holder);
            }
            bindUserFlower(comment, holder);
        } else if (comment.getMsgtype() == 3) {
            bindSenderInfo(comment, holder);
        } else if (comment.getMsgtype() == 4) {
            bindNoticeMessage(comment, holder);
        }
    }

    //************* 关注人 ***********//

    public final void bindMemberMessage(final CommentValudateBean comment, ViewHolder holder) {
        holder.getAvatar(holder).setVisibility(View.GONE);
        holder.getUserAvatarView(holder).setVisibility(View.INVISIBLE);
        holder.getWechatAvatar(holder).setVisibility(View.GONE);
        holder.getAttachmentAvatar(holder).setVisibility(View.VISIBLE);
        holder.getCateListView(holder).setVisibility(View.VISIBLE);
        holder.getCateListView(holder).setText(comment.getCataname());
        holder.getCateListView(holder).setBackgroundResource(com.elnoren.mobile.R.drawable.bg_validate_firend);
        holder.getRequestView(holder).setVisibility(View.GONE);
        holder.getAttentionLayout(holder).setVisibility(View.VISIBLE);

        setHolderNotClickable(holder);
        if (comment.getMsg() == null) {
            comment.setMsg("");
        }
        if (!TextUtils.isEmpty(comment.getSenderlogo())) {
            ImageLoader2.loadImage(this.context, comment.getSenderlogo(),
                    holder.getAttachmentAvatar(holder), R.drawable.icon_user_head_portrait);
        } else if (comment.getLogos() != null && !comment.getLogos().isEmpty()) {
            ImageLoader2.loadImage(this.context, comment.getLogos().get(0),
                    holder.getAttachmentAvatar(holder), R.drawable.icon_user_head_portrait);
        }
        holder.getAttachmentAvatar(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                if (validateListener != null) {
                    validateListener.onSenderClicked(comment.getSender(), comment);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        if (StringUtils3.isEmpty(comment.getSendername())) {
            comment.setSendername("未知");
        }
        // The display name prefers a contact remark for the sender's puid and falls back to the
        // sender name, which was just set to "未知" if it was empty.
        String defaultName = contactsManager.getRemarkByPuidOrDefault(comment.getSender() + "",
                comment.getSendername());
        holder.getAuthorView(holder).setText(defaultName);
        holder.getAuthorView(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                if (validateListener != null) {
                    validateListener.onSenderClicked(comment.getSender(), comment);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        holder.getOrganizationView(holder).setText(comment.getFname());
        holder.getRequestTimeView(holder).setText(ImageLoader2.formatTime(comment.getSendtime()));
        holder.getAdminView(holder).setVisibility(View.GONE);
        holder.getRequestContentView(holder).setText(comment.getMsg());
        holder.getButton2View(holder).setVisibility(View.GONE);
        holder.getButtonView(holder).setVisibility(View.GONE);
        holder.getCateListView(holder).setVisibility(View.GONE);
        if (comment.getIsread() == 0) {
            holder.getReadIcon(holder).setVisibility(View.VISIBLE);
        } else {
            holder.getReadIcon(holder).setVisibility(View.GONE);
        }
        bindUserFlower(comment, holder);

        // The state read here is captured in the click listeners below, so a click sends the state
        // that was shown when the row was bound, even if the attention list changed afterwards.
        final int attentionState = getAttentionState(comment.getSender() + "");
        bindActionButtons(holder, attentionState, comment);
        bindFocusButton(holder, attentionState);
        // 左侧布局过宽时按信息区宽度收窄
        int leftWidth = holder.getUserLeftLayout(holder).getWidth();
        int infoWidth = holder.getUserInfoLayout(holder).getWidth();
        int padding = (int) DimensionUtils.dpToPx(context, 14.0F);
        // Example: leftWidth 300, padding 42 px (14 dp at density 3) and infoWidth 320 give 342 >
        // 320, so the left layout is narrowed to 278 px. The narrowed width stays on the recycled
        // view for later rows.
        if ((leftWidth + padding) > infoWidth) {
            ViewGroup.LayoutParams lp = holder.getUserLeftLayout(holder).getLayoutParams();
            lp.width = infoWidth - padding;
            holder.getUserLeftLayout(holder).setLayoutParams(lp);
        }
    }

    /**
     * On this layout the organization view shows the send time, and the time view is hidden. The
     * organization text is cleared again at the end of getView.
     */
    public final void bindCourseRequest(final CommentValudateBean comment, ViewHolder holder) {
        holder.getOrganizationView(holder).setText(ImageLoader2.formatTime(comment.getSendtime()));//日期
        holder.getRequestTimeView(holder).setVisibility(View.GONE);
        holder.getRequestView(holder).setVisibility(View.VISIBLE);
        String requestName = "";
        String request = context.getString(com.elnoren.mobile.R.string.validate_course_content);

        holder.getAuthorView(holder).setText(comment.getSendername());
        // An empty message leaves the content view with the text it had before. It was made
        // visible by the reset.
        if (!StringUtils3.isEmpty(comment.getMsg())) {
            holder.getRequestContentView(holder)
                    .setText(context.getString(com.elnoren.mobile.R.string.validate_listview_CourseRequestInfo)
                            + comment.getMsg());
            holder.getRequestContentView(holder).setVisibility(View.VISIBLE);
        }
        holder.getAvatar(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                if (validateListener != null) {
                    // A completed click is forwarded only when the status is not -1, -2 or 0.
                    if (comment.getStatus() != -1 && comment.getStatus() != -2 && comment.getStatus() != 0) {
                        validateListener.onCompletedClicked(comment);
                    }
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // The request line is the request text, ": ", then the group name. The blue span covers
        // the request text.
        requestName = request + ": " + comment.getGname();
        SpannableString spannableString = new SpannableString(requestName);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), 0,
                request.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF333333")),
                request.length(), requestName.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.getRequestView(holder).setVisibility(View.VISIBLE);
        holder.getRequestView(holder).setText(spannableString);
        holder.getRequestView(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                if (validateListener != null) {
                    if (comment.getStatus() != -1 && comment.getStatus() != -2 && comment.getStatus() != 0) {
                        validateListener.onCompletedClicked(comment);
                    }
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * The sender logo takes priority over the first of the logos. With neither, the group avatar
     * stays visible and no user-avatar listener is set here.
     */
    public final void bindApplyItem(final CommentValudateBean comment, final ViewHolder holder, boolean lightName) {
        if (!TextUtils.isEmpty(comment.getSenderlogo())) {
            holder.getAvatar(holder).setVisibility(View.GONE);
            holder.getUserAvatarView(holder).setVisibility(View.VISIBLE);
            ImageLoader2.loadImage(this.context, comment.getSenderlogo(),
                    holder.getUserAvatarView(holder), R.drawable.icon_user_head_portrait);
            holder.getUserAvatarView(holder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view);
                    startUserSpace(comment.getSender());
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else if (comment.getLogos() != null && !comment.getLogos().isEmpty()) {
            holder.getAvatar(holder).setVisibility(View.GONE);
            holder.getUserAvatarView(holder).setVisibility(View.VISIBLE);
            ImageLoader2.loadImage(this.context, comment.getLogos().get(0),
                    holder.getUserAvatarView(holder), R.drawable.icon_user_head_portrait);
            holder.getUserAvatarView(holder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view);
                    startUserSpace(comment.getSender());
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
        holder.getRequestView(holder).setVisibility(View.VISIBLE);
        String key = context.getString(com.elnoren.mobile.R.string.validate_listview_Applyfor) + comment.getGname();
        // Only when lightName is true does the group name become a tappable link that opens the
        // group with validation.
        if (lightName) {
            int start = context.getString(com.elnoren.mobile.R.string.validate_listview_Applyfor).length();
            SpannableString spannableString = new SpannableString(key);
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    NBSActionInstrumentation.onClickEventEnter(widget);
                    GroupUtils.openGroupWithValidation(context, comment.getGid() + "", null, null, comment.getId() + "");
                    NBSActionInstrumentation.onClickEventExit();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor("#0099FF"));// 设置链接要显示的颜色
                    ds.setUnderlineText(false);// 不需要下划线
                }
            }, start, start + comment.getGname().length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.getRequestView(holder).setText(spannableString);
            holder.getRequestView(holder).setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            holder.getRequestView(holder).setText(key);
        }
        holder.getOrganizationView(holder).setText(comment.getFname());
        holder.getRequestTimeView(holder).setText(ImageLoader2.formatTime(comment.getSendtime()));
        holder.getRequestContentView(holder).setVisibility(View.VISIBLE);
        holder.getRequestContentView(holder).setText(
                context.getString(com.elnoren.mobile.R.string.validate_listview_RequestInfo)
                        + comment.getMsg());
    }

    /**
     * This has the same body as bindApplyItem, including the lightName switch.
     */
    public final void bindApplyRecord(final CommentValudateBean comment, final ViewHolder holder, boolean lightName) {
        if (!TextUtils.isEmpty(comment.getSenderlogo())) {
            holder.getAvatar(holder).setVisibility(View.GONE);
            holder.getUserAvatarView(holder).setVisibility(View.VISIBLE);
            ImageLoader2.loadImage(this.context, comment.getSenderlogo(),
                    holder.getUserAvatarView(holder), R.drawable.icon_user_head_portrait);
            holder.getUserAvatarView(holder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view);
                    startUserSpace(comment.getSender());
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else if (comment.getLogos() != null && !comment.getLogos().isEmpty()) {
            holder.getAvatar(holder).setVisibility(View.GONE);
            holder.getUserAvatarView(holder).setVisibility(View.VISIBLE);
            ImageLoader2.loadImage(this.context, comment.getLogos().get(0),
                    holder.getUserAvatarView(holder), R.drawable.icon_user_head_portrait);
            holder.getUserAvatarView(holder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view);
                    startUserSpace(comment.getSender());
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
        holder.getRequestView(holder).setVisibility(View.VISIBLE);
        String key = context.getString(com.elnoren.mobile.R.string.validate_listview_Applyfor) + comment.getGname();
        if (lightName) {
            int start = context.getString(com.elnoren.mobile.R.string.validate_listview_Applyfor).length();
            SpannableString spannableString = new SpannableString(key);
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    NBSActionInstrumentation.onClickEventEnter(widget);
                    GroupUtils.openGroupWithValidation(context, comment.getGid() + "", null, null, comment.getId() + "");
                    NBSActionInstrumentation.onClickEventExit();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor("#0099FF"));// 设置链接要显示的颜色
                    ds.setUnderlineText(false);// 不需要下划线
                }
            }, start, start + comment.getGname().length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.getRequestView(holder).setText(spannableString);
            holder.getRequestView(holder).setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            holder.getRequestView(holder).setText(key);
        }
        holder.getOrganizationView(holder).setText(comment.getFname());
        holder.getRequestTimeView(holder).setText(ImageLoader2.formatTime(comment.getSendtime()));
        holder.getRequestContentView(holder).setVisibility(View.VISIBLE);
        holder.getRequestContentView(holder).setText(
                context.getString(com.elnoren.mobile.R.string.validate_listview_RequestInfo)
                        + comment.getMsg());
    }

    /**
     * The author line always shows the fixed microservice label. The name is still defaulted to
     * "未知" because later text uses it.
     */
    public final void bindMicroserviceItem(final CommentValudateBean comment, ViewHolder holder) {
        setHolderNotClickable(holder);
        holder.getAvatar(holder).setVisibility(View.VISIBLE);
        holder.getUserAvatarView(holder).setVisibility(View.GONE);
        holder.getWechatAvatar(holder).setVisibility(View.GONE);
        if (!TextUtils.isEmpty(comment.getSenderlogo())) {
            List<String> logos = new ArrayList<String>();
            logos.add(comment.getSenderlogo());
            holder.getAvatar(holder).setImage(logos);
        } else if (comment.getLogos() != null) {
            holder.getAvatar(holder).setImage(comment.getLogos());
        }
        if (comment.getMsg() == null) {
            comment.setMsg("");
        }
        holder.getCateListView(holder).setVisibility(View.VISIBLE);
        holder.getCateListView(holder).setText(comment.getCataname());
        holder.getCateListView(holder).setBackgroundResource(com.elnoren.mobile.R.drawable.bg_validate_microservice);
        if (StringUtils3.isEmpty(comment.getName())) {
            comment.setName("未知");
        }
        holder.getAuthorView(holder).setText(context.getString(com.elnoren.mobile.R.string.validatemsg_microservice));
        holder.getStatisView(holder).setVisibility(View.GONE);
        holder.getAdminView(holder).setVisibility(View.GONE);
        if (comment.getIsread() == 0) {
            holder.getReadIcon(holder).setVisibility(View.VISIBLE);
        } else {
            holder.getReadIcon(holder).setVisibility(View.GONE);
        }
    }

    /**
     * A container tap forwards completed items only, using the same status filter as the other
     * completed-click handlers.
     */
    public final void bindCourseItem(final CommentValudateBean comment, ViewHolder holder) {
        setHolderNotClickable(holder);
        holder.getAvatar(holder).setVisibility(View.VISIBLE);
        holder.getWechatAvatar(holder).setVisibility(View.GONE);
        holder.getUserAvatarView(holder).setVisibility(View.GONE);
        if (comment.getMsg() == null) {
            comment.setMsg("");
        }
        if (!TextUtils.isEmpty(comment.getSenderlogo())) {
            List<String> logos = new ArrayList<String>();
            logos.add(comment.getSenderlogo());
            holder.getAvatar(holder).setImage(logos);
        } else if (comment.getLogos() != null) {
            holder.getAvatar(holder).setImage(comment.getLogos());
        }
        holder.getCateListView(holder).setVisibility(View.VISIBLE);
        holder.getCateListView(holder).setText(comment.getCataname());
        holder.getCateListView(holder).setBackgroundResource(com.elnoren.mobile.R.drawable.bg_validate_course);
        holder.getAuthorView(holder).setText(comment.getName());
        holder.getAuthorView(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                startUserSpace(comment.getSender());
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        holder.getStatisView(holder).setVisibility(View.GONE);
        holder.getAdminView(holder).setVisibility(View.GONE);
        holder.getContainerLayout(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                if (validateListener != null) {
                    if (comment.getStatus() != -1 && comment.getStatus() != -2 && comment.getStatus() != 0) {
                        validateListener.onCompletedClicked(comment);
                    }
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        if (comment.getIsread() == 0) {
            holder.getReadIcon(holder).setVisibility(View.VISIBLE);
        } else {
            holder.getReadIcon(holder).setVisibility(View.GONE);
        }
    }

    /**
     * StringUtils3.isEmpty decides which values are replaced. The beans are changed in place, so
     * the change persists in the list.
     */
    public final void normalizeFields(final CommentValudateBean comment) {
        if (comment.getCataid() != 4 && StringUtils3.isEmpty(comment
                .getGname())) {
            comment.setGname("");
        }
        if (StringUtils3.isEmpty(comment.getName())) {
            comment.setName("");
        }
        if (StringUtils3.isEmpty(comment.getReceivename())) {
            comment.setReceivename("");
        }
        if (StringUtils3.isEmpty(comment.getSendername())) {
            comment.setSendername("");

        }
    }

    /**
     * The delete listener is set only when a listener exists. Without one, a recycled row keeps
     * the delete listener from its previous comment.
     */
    public final void bindNameClick(ViewHolder holder, final CommentValudateBean comment) {
        if (validateListener != null) {
            holder.getDeleteView(holder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    validateListener.onItemClicked(comment);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }

    /**
     * Types 1 and 2 set a fixed request text, then append the group name according to status. Type
     * 2 with status 4 keeps the fixed text without the name.
     */
    public final void bindWechatMessage(final CommentValudateBean comment, final ViewHolder holder) {
        bindWechatItem(comment, holder);
        if (comment.getMsgtype() == 3) {
            bindWechatNotice(comment, holder);
        } else if (comment.getMsgtype() == 1) {

            String request = context.getString(com.elnoren.mobile.R.string.validate_wechat_content);
            holder.getRequestView(holder).setVisibility(View.VISIBLE);
            holder.getRequestView(holder).setText(request);
            if (comment.getStatus() == 0) {
                bindPendingButtons(comment, holder);
                bindRequestGroupName(comment, holder, request);
            } else if (comment.getStatus() == 1) {// 1:同意申请
                bindAcceptedStatus(holder);
                bindRequestGroupName(comment, holder, request);
            } else if (comment.getStatus() == -1) {// -1:拒绝申请
                bindRefusedStatus(holder);
                bindRequestGroupName(comment, holder, request);
            } else if (comment.getStatus() == 4) {
                holder.getButton2View(holder).setVisibility(View.GONE);
                holder.getCateListView(holder).setVisibility(View.GONE);
                holder.getButtonView(holder).setVisibility(View.GONE);
                bindRequestGroupName(comment, holder, request);
            } else if (comment.getStatus() == 3) {
                bindDismissedStatus(holder);
            }
        } else if (comment.getMsgtype() == 2) {
            String request = context.getString(com.elnoren.mobile.R.string.validate_wechat_content_apply);
            holder.getRequestView(holder).setVisibility(View.VISIBLE);
            holder.getRequestView(holder).setText(request);
            holder.getWechatAvatar(holder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view);
                    if (validateListener != null) {
                        // The sender click passes null as the item for the wechat rows.
                        validateListener.onSenderClicked(comment.getSender(), null);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            if (comment.getStatus() == 0) {
                bindPendingButtons(comment, holder);
                bindRequestGroupName(comment, holder, request);
            } else if (comment.getStatus() == 1) {// 1:同意申请
                bindAcceptedStatus(holder);
                bindRequestGroupName(comment, holder, request);
            } else if (comment.getStatus() == -1) {
                bindRefusedStatus(holder);
                bindRequestGroupName(comment, holder, request);
            } else if (comment.getStatus() == 4) {
                holder.getButton2View(holder).setVisibility(View.GONE);
                holder.getCateListView(holder).setVisibility(View.GONE);
                holder.getButtonView(holder).setVisibility(View.GONE);
            } else if (comment.getStatus() == 3) {
                bindDismissedStatus(holder);
            }
        } else if (comment.getMsgtype() == 4) {
            bindWechatApplyItem(comment, holder);
        }
        bindUserFlower(comment, holder);
    }

    /**
     * An empty group name returns early and leaves the request text as the caller set it. The name
     * starts after the request text and the ":", at offset request.length() + 1.
     */
    public final void bindRequestGroupName(final CommentValudateBean comment, ViewHolder holder, String request) {
        String requestName = "";
        String name = comment.getGname();
        if (StringUtils3.isEmpty(name)) {
            return;
        }
        holder.getRequestView(holder).setVisibility(View.VISIBLE);
        requestName = request + ":" + name;
        SpannableString spannableString = new SpannableString(requestName);
        // An accepted request shows the group name in blue. Every other status shows it in dark
        // gray.
        if (comment.getStatus() == 1) {
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")),
                    request.length() + 1, requestName.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF333333")),
                    request.length() + 1, requestName.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        holder.getRequestView(holder).setText(spannableString);
        holder.getRequestView(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (validateListener != null) {
                    validateListener.onGroupClicked(comment);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * The default icon is set before the photo list, so a row with no logos still replaces the
     * previous row's picture.
     */
    public final void bindWechatItem(final CommentValudateBean comment, ViewHolder holder) {
        holder.getCateListView(holder).setVisibility(View.VISIBLE);
        holder.getCateListView(holder).setText(comment.getCataname());
        holder.getCateListView(holder).setBackgroundResource(com.elnoren.mobile.R.drawable.bg_validate_wechat);
        holder.getAvatar(holder).setVisibility(View.GONE);
        holder.getUserAvatarView(holder).setVisibility(View.GONE);
        setHolderNotClickable(holder);
        if (comment.getMsg() == null) {
            comment.setMsg("");
        }
        // Setting the default icon first means a row without logos does not show an image left
        // from an earlier row.
        holder.getWechatAvatar(holder).setImageResource(defaultIconRes);
        holder.getWechatRound(holder).setVisibility(View.VISIBLE);
        holder.getWechatAvatar(holder).setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(comment.getSenderlogo())) {
            List<String> logos = new ArrayList<String>();
            logos.add(comment.getSenderlogo());
            holder.getWechatAvatar(holder).setPhotoList(logos);
        } else if (comment.getLogos() != null) {
            holder.getWechatAvatar(holder).setPhotoList(comment.getLogos());
        }
        holder.getWechatAvatar(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                if (validateListener != null) {
                    validateListener.onSenderClicked(comment.getSender(), null);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        if (StringUtils3.isEmpty(comment.getSendername())) {
            comment.setSendername("未知");
        }
        holder.getAuthorView(holder).setText(comment.getSendername());
        holder.getAuthorView(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                if (validateListener != null) {
                    validateListener.onSenderClicked(comment.getSender(), null);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        holder.getOrganizationView(holder).setText(comment.getFname());
        holder.getRequestTimeView(holder).setText(ImageLoader2.formatTime(comment.getSendtime()));
        if (StringUtils3.isEmpty(comment.getGname())) {
            holder.getRequestContentView(holder).setVisibility(View.GONE);
        } else {
            holder.getRequestContentView(holder).setVisibility(View.VISIBLE);
            holder.getRequestContentView(holder).setText(comment.getGname());
            holder.getRequestContentView(holder).setTextColor(Color.parseColor("#0099FF"));
            holder.getRequestContentView(holder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view);
                    if (validateListener != null) {
                        validateListener.onGroupClicked(comment);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
        holder.getAdminView(holder).setVisibility(View.GONE);
        if (comment.getIsread() == 0) {
            holder.getReadIcon(holder).setVisibility(View.VISIBLE);
        } else {
            holder.getReadIcon(holder).setVisibility(View.GONE);
        }
    }

    public final void bindWechatNotice(CommentValudateBean comment, ViewHolder holder) {
        holder.getRequestView(holder).setVisibility(View.VISIBLE);
        holder.getRequestView(holder).setText(context.getString(com.elnoren.mobile.R.string.validate_wechat_content));
        holder.getRequestContentView(holder).setText(comment.getMsg());
        holder.getButton2View(holder).setVisibility(View.GONE);
        holder.getButtonView(holder).setVisibility(View.GONE);
        holder.getCateListView(holder).setVisibility(View.GONE);
    }

    public final void bindWechatApplyItem(CommentValudateBean comment, ViewHolder holder) {
        holder.getRequestView(holder).setVisibility(View.VISIBLE);
        holder.getRequestView(holder).setText(
                context.getString(com.elnoren.mobile.R.string.validate_wechat_content_apply));
        holder.getRequestContentView(holder).setText(comment.getMsg());
        holder.getButton2View(holder).setVisibility(View.GONE);
        holder.getButtonView(holder).setVisibility(View.GONE);
        holder.getCateListView(holder).setVisibility(View.GONE);
    }

    //    ******************** swipe ****************************
    public final void attachSwipeListener(View convertView) {
        if (convertView instanceof SwipeLeftDeleteItem) {
            SwipeLeftDeleteItem item = (SwipeLeftDeleteItem) convertView;
            item.setOnSwipeListener(new SwipeLeftDeleteItem.SwipeListener() {
                @Override
                public void onSwipeFromClosed(SwipeLeftDeleteItem layout) {
                    // close(true) can call onClosed, which removes from swipeItems during this
                    // loop. That could make the for-each throw a ConcurrentModificationException,
                    // depending on when the callback fires.
                    for (View view : swipeItems) {
                        SwipeLeftDeleteItem item = (SwipeLeftDeleteItem) view;
                        item.close(true);
                    }
                }

                @Override
                public void onOpened(SwipeLeftDeleteItem layout) {
                    swipeItems.add(layout);
                }

                @Override
                public void onClosed(SwipeLeftDeleteItem layout) {
                    swipeItems.remove(layout);
                }

                @Override
                public void onSwipeFromOpened(SwipeLeftDeleteItem layout) {
                }
            });
        }

    }

    /**
     * This is the counterpart to setHolderNotClickable. Only the pending binding calls it.
     */
    public void setHolderClickable(ViewHolder holder) {
        holder.getButton2View(holder).setClickable(true);
        holder.getButtonView(holder).setClickable(true);
    }
    //*********************** 阻止重复点击 *********************/

    public final void setHolderNotClickable(ViewHolder holder) {
        holder.getButton2View(holder).setClickable(false);
        holder.getButtonView(holder).setClickable(false);
    }

    @NBSInstrumented
    private static class PrivateGroupClickListener implements View.OnClickListener {
        private final CommentValudateBean comment;
        private final ViewHolder          holder;
        private final ActiveResultParser  parser;

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            // An ischeck of 1 asks for confirmation before accepting. Any other value opens the
            // group with validation directly, without calling the listener.
            if (comment.getIscheck() == 1) {
                CustomerDialog dialog = new CustomerDialog(parser.context);
                dialog.addMessage(parser.context.getString(com.elnoren.mobile.R.string.commentvalidate_isprivateg_group));
                dialog.setPositiveButton(parser.context.getString(com.elnoren.mobile.R.string.validate_listview_Sure),
                        new PrivateGroupConfirmListener(this))
                        .setNegativeButton(parser.context.getString(com.elnoren.mobile.R.string.validate_listview_Cancel), null);
                dialog.show();
            } else {
                GroupUtils.openGroupWithValidation(parser.context, comment.getGid() + "", null, null, comment.getId() + "");
            }
            NBSActionInstrumentation.onClickEventExit();
        }

        /**
         * The holder is kept so that the confirm listener can disable that row's buttons.
         */
        private PrivateGroupClickListener(ActiveResultParser parser, CommentValudateBean comment, ViewHolder holder) {
            this.parser = parser;
            this.comment = comment;
            this.holder = holder;
        }
    }

    // ----------- 保证不会重复点击
    private static class PrivateGroupConfirmListener implements DialogInterface.OnClickListener {
        private final PrivateGroupClickListener clickListener;

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (clickListener.parser.validateListener != null) {
                clickListener.parser.setHolderNotClickable(clickListener.holder);
                clickListener.parser.validateListener.onAccept(clickListener.comment, 1);
            }
        }

        private PrivateGroupConfirmListener(PrivateGroupClickListener clickListener) {
            this.clickListener = clickListener;
        }
    }

    @NBSInstrumented
    private static class PrivateGroupJoinClickListener implements View.OnClickListener {
        private final CommentValudateBean comment;
        private final ViewHolder          holder;
        private final ActiveResultParser  parser;

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            if (comment.getIscheck() == 1) {
                CustomerDialog dialog = new CustomerDialog(parser.context);
                dialog.addMessage(parser.context.getString(com.elnoren.mobile.R.string.commentvalidate_isprivateg_group));
                dialog.setPositiveButton(parser.context.getString(com.elnoren.mobile.R.string.validate_listview_Sure),
                        new PrivateGroupJoinConfirmListener(this))
                        .setNegativeButton(parser.context.getString(com.elnoren.mobile.R.string.validate_listview_Cancel), null);
                dialog.show();
            } else {
                GroupUtils.openGroupWithValidation(parser.context, comment.getGid() + "", null, null, comment.getId() + "");
            }
            NBSActionInstrumentation.onClickEventExit();
        }

        /**
         * This is created by bindRequestName and holds the same data as PrivateGroupClickListener.
         */
        private PrivateGroupJoinClickListener(ActiveResultParser parser, CommentValudateBean comment, ViewHolder holder) {
            this.parser = parser;
            this.comment = comment;
            this.holder = holder;
        }
    }

    private static class PrivateGroupJoinConfirmListener implements DialogInterface.OnClickListener {
        private final PrivateGroupJoinClickListener clickListener;

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (clickListener.parser.validateListener != null) {
                clickListener.parser.setHolderNotClickable(clickListener.holder);
                clickListener.parser.validateListener.onAccept(clickListener.comment, 1);
            }
        }

        private PrivateGroupJoinConfirmListener(PrivateGroupJoinClickListener clickListener) {
            this.clickListener = clickListener;
        }
    }

}
