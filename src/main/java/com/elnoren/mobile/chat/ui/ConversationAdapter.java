/*
 * Feeds a ListView that shows recent conversations followed by search hits, all in one scrolling
 * list. getCount and getItem treat the conversations list and searchResults as one joined range.
 * getItemViewType maps each entry to one of the five ItemType layouts, and getView inflates or
 * reuses a row and passes the item to the matching holder's bind. ViewHolder fills conversation
 * rows, RecordViewHolder2 fills message-search rows and NoticeViewHolder fills notice rows. Each
 * holder hides its swipe buttons by giving the row container a negative right margin. Clicks go
 * out through three listener interfaces the caller sets, and searchMode and keyword change how
 * rows are laid out and highlighted.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import app.contacts.ContactPersonDao;
import chat.model.ConversationWrapper;
import chat.model.GroupWrapper;
import app.util4.ImageUrlUtils;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.core.util.AndroidUtil;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.ConversationFolder;
import com.elnoren.mobile.chat.bean.EmMessage;
import com.elnoren.mobile.chat.bean.MessageSearchResult;
import com.elnoren.mobile.chat.bean.SearchResultLabel;
import com.elnoren.mobile.chat.manager.AtMeChatGroupManager;
import com.elnoren.mobile.chat.manager.ChatCourseManager;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.chat.manager.ConversationFolderManager;
import com.elnoren.mobile.chat.manager.ReplyMeGroupManager;
import com.elnoren.mobile.chat.util.ChatTimeUtil;
import com.elnoren.mobile.util.TimeUtils;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.chat.widget.ConversationAvatar2;
import com.elnoren.mobile.chat.widget.FloatingCountTouchListener;
import com.elnoren.mobile.group.ui.GroupAvatar;
import com.elnoren.mobile.main.NightModeHelper;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.resource.flower.FriendFlowerData;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.util.TextHighlightUtils;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.elnoren.study.contacts.manager.AttentionManager;
import com.elnoren.study.mine.ProfileIntents;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会话列表的适配器
 */
public class ConversationAdapter extends BaseAdapter {

    /**
     * Tag passed to the logger when bindUnreadCount takes its showNum == -1 path.
     */
    public static final String LOG_TAG = "ConversationAdapter";
    /**
     * Head of the adapter's range: positions 0 to size-1. It is stored by reference in the
     * constructor, and getCount calls size() on it, so it must not be null once the adapter is
     * attached.
     */
    public List<ConversationInfo> conversations;
    public PersonGroupDataManager contactManager;
    public ChatManager chatManager;
    public ChatCourseManager courseManager;
    public Context context;
    public AttentionManager followStatusManager;
    /**
     * Touch listener placed on the unread badge of some conversation rows. The constructor builds
     * it and forwards its selections to actionListener.
     */
    public FloatingCountTouchListener menuView;
    public ConversationActionListener actionListener;
    /**
     * Read by getView only when a conversation row is first inflated, to pick its layout, and by
     * the holders on every bind to choose content line counts, the "from" label and whether
     * content is resolved. Recycled rows keep the layout they were created with.
     */
    public boolean searchMode = false;
    /**
     * Search text used to cut and highlight record and notice rows. NoticeViewHolder treats a null
     * or empty value as "not searching". RecordViewHolder2.showContent calls indexOf with it and
     * so needs it non-null.
     */
    public String keyword;
    /**
     * Tail of the adapter's range, after the conversations. It holds MessageSearchResult,
     * NoticeInfo or SearchResultLabel entries. It starts empty, so without search results the
     * count equals the conversation count.
     */
    public List<Parcelable> searchResults = new ArrayList<>();
    public RecordItemListener recordItemListener;
    public List<FriendFlowerData> flowerDatas;
    public NoticeItemListener noticeItemListener;

    /**
     * Leaves conversations, context and the managers null, so they have to be assigned before
     * getCount or any bind runs.
     */
    public ConversationAdapter() {
    }

    public void setFlowerDatas(List<FriendFlowerData> flowerDatas) {
        this.flowerDatas = flowerDatas;
    }

    public void setFollowStatusManager(AttentionManager mFollowStatusManager) {
        followStatusManager = mFollowStatusManager;
    }

    public void setActionListener(ConversationActionListener deleteItemListener) {
        this.actionListener = deleteItemListener;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Replaces the list reference without refreshing; the caller follows with
     * notifyDataSetChanged. A null list would make getCount throw.
     */
    public void setSearchResults(List<Parcelable> messageSearchResults) {
        this.searchResults = messageSearchResults;
    }

    public void setNoticeItemListener(NoticeItemListener noticeItemListener) {
        this.noticeItemListener = noticeItemListener;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * The ordinals double as ListView view-type ids. getViewTypeCount returns values().length, so
     * every ordinal stays in the 0..count-1 range the ListView requires. Adding a constant grows
     * the count by itself.
     */
    public enum ItemType {
        CONVERSATION,
        TAG,
        RECORD,
        NOTICE,
        EXPAND
    }

    /**
     * Gets the swipe-button clicks from RECORD rows. Each callback receives the
     * MessageSearchResult bound to that row at the time of the click.
     */
    public interface RecordItemListener {
        void onRecordEdit(MessageSearchResult messageSearchResult);

        void onRecordDelete(MessageSearchResult messageSearchResult);

        void onRecordTop(MessageSearchResult messageSearchResult);
    }

    public void setRecordItemListener(RecordItemListener recordItemListener) {
        this.recordItemListener = recordItemListener;
    }

    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
    }

    @Override
    public int getCount() {
        // Example: 3 conversations and 2 search results give 5 rows, with the results at positions
        // 3 and 4.
        return conversations.size() + searchResults.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions past the conversations are shifted into searchResults. With 3 conversations,
        // position 4 maps to searchResults index 1.
        if (position < conversations.size()) {
            return conversations.get(position);
        } else {
            return searchResults.get(position - conversations.size());
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not follow an item when the lists change.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The item is fetched first, but the list it came from is decided by position, the same
        // test getItem uses.
        Object object = getItem(position);
        if (position < conversations.size()) {
            ConversationInfo info = (ConversationInfo) object;
            // Conversation types 30 and 301 draw as an expand row and type 31 as a tag header.
            // Every other type gets the full conversation row.
            if (info.getType() == 30 || info.getType() == 301)
                return ItemType.EXPAND.ordinal();
            else if (info.getType() == 31)
                return ItemType.TAG.ordinal();
            else
                return ItemType.CONVERSATION.ordinal();
        } else {
            // Entries in the search tail are told apart by class. Anything that is neither a
            // MessageSearchResult nor a NoticeInfo is cast to SearchResultLabel, which throws
            // ClassCastException for any other class. A label with empty text becomes an EXPAND
            // row, and one with text becomes a TAG row.
            if (object instanceof MessageSearchResult) {
                return ItemType.RECORD.ordinal();
            } else if (object instanceof NoticeInfo) {
                return ItemType.NOTICE.ordinal();
            } else {
                SearchResultLabel searchResultLabel = (SearchResultLabel) object;
                if (TextUtils.isEmpty(searchResultLabel.getLabel()))
                    return ItemType.EXPAND.ordinal();
                else
                    return ItemType.TAG.ordinal();
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflater comes from the parent's context, while the holders resolve colors and
        // strings through the adapter's context field.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        int itemViewType = getItemViewType(position);
        if (itemViewType == ItemType.CONVERSATION.ordinal()) {
            ViewHolder holder;
            if (convertView == null) {
                // searchMode picks between the two conversation layouts only here, at inflation
                // time. A reused convertView keeps the layout it was built with.
                convertView = inflater.inflate(searchMode ? R.layout.conversation_list_item : R.layout.conversation_list_item_new, parent, false);
                holder = new ViewHolder(convertView);
                // The holder lives in the view tag. The cast back relies on the ListView handing
                // back only convertViews of the same view type, which getItemViewType and
                // getViewTypeCount guarantee.
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ConversationInfo conversationInfo = (ConversationInfo) getItem(position);
            holder.bind(conversationInfo);
        } else if (itemViewType == ItemType.EXPAND.ordinal()) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_message_search_expand, parent, false);
            }
            // The listener is set again on every call because the captured position changes when
            // the row is reused. The item at that position is cast to Parcelable when the click
            // happens.
            convertView.findViewById(R.id.tv_expand).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (actionListener != null)
                        actionListener.onExpandClicked((Parcelable) getItem(position));
                }
            });
        } else if (itemViewType == ItemType.TAG.ordinal()) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_notice_history_tag, parent, false);
            }
            // TAG rows come from two sources: a ConversationInfo of type 31 shows its title, and a
            // SearchResultLabel with text shows its label.
            if (getItem(position) instanceof ConversationInfo) {
                ConversationInfo tag = (ConversationInfo) getItem(position);
                ((TextView) convertView.findViewById(R.id.tv_tag)).setText(tag.getTitle());
            } else if (getItem(position) instanceof SearchResultLabel) {
                SearchResultLabel tag = (SearchResultLabel) getItem(position);
                ((TextView) convertView.findViewById(R.id.tv_tag)).setText(tag.getLabel());
            } else {
                // For any other class the row is only logged, and the tag text stays as it was.
                LogFacade.createWriter().defaultLogger().log("未处理的类型" + getItem(position));
            }
        } else if (itemViewType == ItemType.RECORD.ordinal()) {
            // Record rows follow the same inflate-or-reuse pattern as conversation rows, with
            // their own holder class in the tag.
            RecordViewHolder2 holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.message_record_list_item, parent, false);
                holder = new RecordViewHolder2(convertView);
                convertView.setTag(holder);
            } else {
                holder = (RecordViewHolder2) convertView.getTag();
            }
            MessageSearchResult messageSearchResult = (MessageSearchResult) getItem(position);
            holder.bind(messageSearchResult);
        } else if (itemViewType == ItemType.NOTICE.ordinal()) {
            NoticeViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_notice_message_search, parent, false);
                holder = new NoticeViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (NoticeViewHolder) convertView.getTag();
            }
            NoticeInfo noticeInfo = (NoticeInfo) getItem(position);
            holder.bind(noticeInfo);
        }

        // For an unrecognised view type the view is returned unchanged; every ordinal is handled
        // above, though.
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // Five layouts, one per ItemType constant.
        return ItemType.values().length;
    }

    /**
     * Caches the views of one conversation row. bind rewrites every visibility, text and listener
     * it touches, because the same holder is reused for different conversations.
     */
    public class ViewHolder {
        public View itemContainer;
        public View avatarFrame;
        public ConversationAvatar2 avatar;
        public ImageView avatarIcon2;
        public TextView nameView;
        public TextView timeView;
        public TextView contentView;
        public TextView topButton;
        public TextView editButton;
        public TextView markButton;
        public TextView deleteButton;
        public TextView unreadCountView;
        public TextView topTagView;
        public View rightView;
        public TextView fromView;
        public TextView searchFromView;
        public TextView tipView;
        public ImageView courseTagIcon;
        public TextView unreadTagView;
        public View checkArea;
        public CheckBox checkBox;
        public final View viewFront;
        public final View spinner;
        public ImageView silenceIcon;

        public View topTagLayout;

        //关注按钮
        public TextView attentionView;
        //小红花view
        public StatisUserDataView flowerView;
        //相互关注状态
        public TextView addFriendView;
        //线性按钮
        public LinearLayout attentionLayout;
        //关注我
        public TextView attentionMeView;
        // 排序icon
        public ImageView sortIcon;

        public ViewHolder(View v) {
            // Most views are found through AndroidUtil.findChildView and the rest through
            // findViewById. A missing id leaves a null that later binds dereference, which matters
            // when editing either conversation layout.
            itemContainer = AndroidUtil.findChildView(v, R.id.itemContainer);
            checkBox = (CheckBox) AndroidUtil.findChildView(v, R.id.cb_selected);
            avatarFrame = AndroidUtil.findChildView(v, R.id.fl_imageView);
            // 去掉头像的自动播报
            avatarFrame.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            avatar = (ConversationAvatar2) AndroidUtil.findChildView(v, R.id.iv_icon);
            avatarIcon2 = (ImageView) AndroidUtil.findChildView(v, R.id.iv_icon2);
            nameView = (TextView) AndroidUtil.findChildView(v, R.id.tvName);
            timeView = (TextView) AndroidUtil.findChildView(v, R.id.tvTime);
            contentView = (TextView) AndroidUtil.findChildView(v, R.id.tvContent);
            topButton = (TextView) AndroidUtil.findChildView(v, R.id.tvTop);
            editButton = (TextView) AndroidUtil.findChildView(v, R.id.tvEdit);
            markButton = (TextView) AndroidUtil.findChildView(v, R.id.tvMark);
            deleteButton = (TextView) AndroidUtil.findChildView(v, R.id.tvDelete);

            unreadCountView = (TextView) AndroidUtil.findChildView(v, R.id.tv_unread_count);
            topTagView = (TextView) AndroidUtil.findChildView(v, R.id.tvTopTag);
            rightView = AndroidUtil.findChildView(v, R.id.vRight);
            fromView = (TextView) AndroidUtil.findChildView(v, R.id.tvFrom);
            searchFromView = (TextView) AndroidUtil.findChildView(v, R.id.tv_searchfrom);
            tipView = (TextView) AndroidUtil.findChildView(v, R.id.tvTip);
            courseTagIcon = (ImageView) AndroidUtil.findChildView(v, R.id.iv_course_tag);
            unreadTagView = (TextView) AndroidUtil.findChildView(v, R.id.tv_unread_tag);

            checkArea = AndroidUtil.findChildView(v, R.id.vCheckArea);

            viewFront = AndroidUtil.findChildView(v, R.id.viewFront);
            spinner = AndroidUtil.findChildView(v, R.id.spinner);
            silenceIcon = (ImageView) AndroidUtil.findChildView(v, R.id.ivSilence);
            topTagLayout = AndroidUtil.findChildView(v, R.id.llTopTag);
            attentionView = (TextView) AndroidUtil.findChildView(v, R.id.tv_attention);
            flowerView = v.findViewById(R.id.userFlower);
            addFriendView = v.findViewById(R.id.tvAddFriend);
            attentionLayout = v.findViewById(R.id.linearl_attention);
            attentionMeView = v.findViewById(R.id.tvAttentionMe);
            // The sort label is hidden once, when the holder is created. Nothing later makes it
            // visible again.
            AndroidUtil.findChildView(v, R.id.tvSort).setVisibility(View.GONE);
            sortIcon = v.findViewById(R.id.iv_sort);
        }

        /**
         * Colors are looked up through NightModeHelper on every bind, not once at creation, so
         * recycled rows follow the current skin. It needs the adapter's context to be set.
         */
        public void applyTheme() {
            viewFront.setBackgroundResource(NightModeHelper.getSkinResId(context, com.gartetor.R.drawable.selector_list_item));
            timeView.setTextColor(
                    NightModeHelper.getSkinColor(context, R.color.CommentTextColor2));
            contentView.setTextColor(
                    NightModeHelper.getSkinColor(context, R.color.CommentTextColor2));
            spinner.setBackgroundResource(
                    NightModeHelper.getSkinResId(context, com.gartetor.R.color.DividerColor));
            tipView.setBackgroundResource(
                    NightModeHelper.getSkinResId(context, R.color.mineSeparatorColor));
            tipView.setTextColor(
                    NightModeHelper.getSkinColor(context, R.color.mineSeparatorTextColor));
        }

        /**
         * The order matters. bindAvatar can rewrite the title and content that bindTitleAndContent
         * then reads. bindUnreadCount sets the badge that isUnread, and so bindButtons, read
         * later. bindFromLabel reads the content visibility set earlier. adjustPadding reads the
         * final visibility of the pin tag, silence icon, attention and flower views. bindInBoxIcon
         * runs last so its icon wins for type 3.
         */
        public void bind(final ConversationInfo conversationInfo) {
            bindTime(conversationInfo);
            bindAvatar(conversationInfo);

            // The tip banner shows the conversation tag text and is hidden when that text is null
            // or empty.
            if (TextUtils.isEmpty(conversationInfo.getTag())) {
                tipView.setVisibility(View.GONE);
            } else {
                tipView.setVisibility(View.VISIBLE);
                tipView.setText(conversationInfo.getTag());
            }
            // Type 13 hides the avatar and uses a fixed RGB blue name. Type 20 takes its name
            // color from a resource, and all other types use the black resource.
            if (conversationInfo.getType() == 13) {
                avatarFrame.setVisibility(View.GONE);
                nameView.setTextColor(Color.rgb(0, 102, 204));
            } else {
                avatarFrame.setVisibility(View.VISIBLE);
                if (conversationInfo.getType() == 20) {
                    nameView.setTextColor(context.getResources().getColor(R.color.normal_color_46708C));
                } else {
                    nameView.setTextColor(context.getResources().getColor(R.color.normal_black));
                }
            }
            bindTitleAndContent(conversationInfo);

            // The avatar only responds to taps when a listener exists and isChatType is true.
            // setClickable(false) also stops a listener left over from a previous binding of this
            // recycled row from firing.
            if (actionListener == null || !isChatType(conversationInfo)) {
                avatarFrame.setClickable(false);
            } else {
                avatarFrame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionListener.onAvatarClicked(conversationInfo);
                    }
                });
            }
            // The dot tag is reset here, so only bindUnreadCount decides whether it shows for this
            // conversation.
            unreadTagView.setVisibility(View.GONE);

            if (conversationInfo.isNoDisturbing()) {
                silenceIcon.setVisibility(View.VISIBLE);
            } else {
                silenceIcon.setVisibility(View.GONE);
            }
            // Must run before bindButtons, because the mark button label comes from isUnread,
            // which reads the badge visibility set here.
            bindUnreadCount(conversationInfo);
            hideAttentionViews(conversationInfo);

            bindButtons(conversationInfo);
            bindFromLabel(conversationInfo);
            hideFlowerView(conversationInfo);
            bindClickListeners(conversationInfo);
            applyTheme();
            adjustPadding();
            bindInBoxIcon(conversationInfo);
        }

        /**
         * Hides the right-hand column and shows the given string resource in the search-source
         * label. The null checks let it run against a layout that lacks either view.
         */
        public final void hideBodyOfTag(int tagRes) {
            if (rightView != null)
                rightView.setVisibility(View.GONE);
            if (null != searchFromView) {
                searchFromView.setText(tagRes);
                searchFromView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Undoes hideBodyOfTag for a recycled row: the right column comes back and the
         * search-source label is hidden.
         */
        public final void showFromView() {
            if (rightView != null) {
                rightView.setVisibility(View.VISIBLE);
            }
            if (searchFromView != null)
                searchFromView.setVisibility(View.GONE);
        }

        /**
         * Always hides the flower view. adjustPadding then takes the branch that sums indicator
         * widths.
         */
        public final void hideFlowerView(ConversationInfo conversationInfo) {
            flowerView.setVisibility(View.GONE);
        }

        /**
         * Always hides the attention layout, the follow button and the "follows me" label,
         * whatever the conversation is.
         */
        public final void hideAttentionViews(final ConversationInfo conversationInfo) {
            attentionLayout.setVisibility(View.GONE);
            attentionView.setVisibility(View.GONE);
            attentionMeView.setVisibility(View.GONE);
        }

        /**
         * Repeats the type-3 icon from bindAvatar after every other step of bind, and forces the
         * main avatar visible and the secondary icon hidden.
         */
        public final void bindInBoxIcon(ConversationInfo conversationInfo) {
            if (conversationInfo != null && conversationInfo.getType() == 3) {
                avatar.setImageResource(R.drawable.icon_in_box);
                avatar.setVisibility(View.VISIBLE);
                avatarIcon2.setVisibility(View.GONE);
            }
        }

        /**
         * For a muted conversation with an id, it counts as unread when the unread count is above
         * 0 or ChatManager has it marked. For every other conversation the result is just whether
         * the badge is visible, so it is only correct after bindUnreadCount has run. Example: a
         * muted chat with 0 unread and a mark gives true.
         */
        public final boolean isUnread(ConversationInfo c) {
            if (c != null && c.isNoDisturbing() && !TextUtils.isEmpty(c.getId())) {
                boolean isMarked = ChatManager.getInstance().isMarked(c.getId());
                if (c.getUnReadCount() > 0 || isMarked) {
                    return true;
                }
            } else {
                if (unreadCountView.getVisibility() == View.VISIBLE) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Red "my care" label with a trailing space, so the message text that follows is separated
         * from it.
         */
        public final SpannableStringBuilder buildCareMessageTag() {
            return buildTagSpan(context.getResources().getString(R.string.message_my_care_user_message) + " "
                    , context.getResources().getColor(R.color.red));
        }

        /**
         * The color span covers the whole tag string, from 0 to its length.
         */
        public final SpannableStringBuilder buildTagSpan(String tag, @ColorInt int color) {
            SpannableStringBuilder sb = new SpannableStringBuilder(tag);
            sb.setSpan(new ForegroundColorSpan(color), 0, tag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return sb;
        }

        /**
         * Emoji codes in the content are turned into images and the result is passed through the
         * context highlighter before being appended after the colored tag.
         */
        public final SpannableStringBuilder buildTagWithContent(String tag, @ColorInt int color, Spannable content) {
            SpannableStringBuilder sb = new SpannableStringBuilder(tag);
            sb.setSpan(new ForegroundColorSpan(color), 0, tag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            Spannable smiledText = SmileUtils.getSmiledText(context, content, true);
            sb.append(TextHighlightUtils.highlightForContext(context, smiledText));
            return sb;
        }

        /**
         * Decides which swipe buttons show and what they say, then hands the choices to
         * updateButtonLayout to size the hidden strip.
         */
        public final void bindButtons(final ConversationInfo conversationInfo) {
            int type = conversationInfo.getType();
            boolean enableEdit;
            boolean enableDel;
            boolean enableMark;

            // Because && binds tighter than ||, this reads as (type is none of
            // 17,13,8,28,29,27,26,16,21) or (type is 21 and its id is not SYSTEM_MSG_FOLDER), and
            // in both cases type is not 3. Example: type 21 with id SYSTEM_MSG_FOLDER gets no
            // edit, delete or mark; type 21 with any other id enters with edit and delete.
            if ((type != 17 && type != 13 && type != 8 && type != 28 && type != 29 && type != 27 && type != 26
                    && type != 16 && type != 21
                    || type == 21 && !"SYSTEM_MSG_FOLDER".equals(conversationInfo.getId()))
                    && type != 3) {
                if (type != 21) {
                    int editTextRes = R.string.move_resource;
                    Parcelable data = conversationInfo.getTagObj();
                    // A conversation whose folder tag is the system folder loses delete and mark.
                    if (data != null && data instanceof ConversationFolder
                            && "SYSTEM_MSG_FOLDER".equals(((ConversationFolder) data).getId())) {
                        enableDel = false;
                        enableMark = false;
                    } else {
                        enableDel = true;
                        enableMark = true;
                    }

                    // Only types 1, 2 and 11 keep delete and mark. Every other type that reaches
                    // here shows the move button alone.
                    if (type != 1 && type != 2 && type != 11) {
                        enableDel = false;
                        enableMark = false;
                    }
                    editButton.setText(editTextRes);
                    editButton.setBackgroundResource(R.color.color_commen_move);
                    enableEdit = true;
                } else {
                    // Type 21 rows (other than the system folder) relabel the edit button and use
                    // another background. They allow delete but not mark.
                    editButton.setText(R.string.note_Edit);
                    editButton.setBackgroundResource(R.color.color_commen_stick);
                    enableEdit = true;
                    enableDel = true;
                    enableMark = false;
                }
            } else {
                enableEdit = false;
                enableDel = false;
                enableMark = false;
            }

            // A negative top value means unpinned and hides the pin tag. Any value of 0 or above
            // shows it.
            if (conversationInfo.getTop() < 0) {
                topTagView.setVisibility(View.GONE);
            } else {
                topTagView.setText(context.getString(R.string.pcenter_replyme_Top));
                topTagView.setVisibility(View.VISIBLE);
            }

            int showTopButtonStatus = 0;
            // The pin button shows for top values above -2 on types other than 3 and 26. Example:
            // top -1 shows "Top" and top 0 shows "Unpin". Top -2 or lower hides the button.
            if (conversationInfo.getTop() > -2 && type != 3 && type != 26) {
                showTopButtonStatus = 1;
                topButton.setText(conversationInfo.getTop() >= 0 ?
                        context.getString(R.string.pcenter_replyme_Unpin) :
                        context.getString(R.string.pcenter_replyme_Top));
            }

            // The label offers the opposite of the current state. isUnread depends on the badge
            // set earlier in bind.
            markButton.setText(isUnread(conversationInfo) ?
                    context.getString(R.string.message_mark_read) :
                    context.getString(R.string.message_mark_unread));

            // Maps to updateButtonLayout's codes: 0 hides the pin button, 1 is the 56dp pin width
            // and 2 is the 86dp unpin width. Example: top -1 gives 1, top 3 gives 2.
            int topButtonArgStatus = showTopButtonStatus != 0 ? (conversationInfo.getTop() < 0 ? 1 : 2) : 0;
            updateButtonLayout(topButtonArgStatus, enableEdit, enableDel, enableMark);
        }

        /**
         * Fills the title and the one-line preview. The preview gets a colored prefix chosen in
         * this order: group tag, then @-me or reply-me, then draft, muted-unread or care label. A
         * send-status icon is set last.
         */
        public final void bindTitleAndContent(ConversationInfo conversationInfo) {
            courseTagIcon.setVisibility(View.GONE);

            // In search mode, rows of types other than 1 and 2 get two preview lines; all other
            // rows get one, each ending with an ellipsis.
            if (searchMode) {
                // 会话搜索
                if (conversationInfo.getType() != 2
                        && conversationInfo.getType() != 1) {
                    contentView.setMaxLines(2);
                    contentView.setEllipsize(TextUtils.TruncateAt.END);
                } else {
                    contentView.setMaxLines(1);
                    contentView.setEllipsize(TextUtils.TruncateAt.END);
                }
            } else {
                // 正常情况下的最近消息列表
                contentView.setMaxLines(1);
                contentView.setEllipsize(TextUtils.TruncateAt.END);
            }

            if (19 == conversationInfo.getType()) {
                final String title = conversationInfo.getTitle();
                // The title goes through TextHighlightUtils, so a match of the current highlight
                // is marked in the name.
                TextHighlightUtils.setHighlighted(nameView, title);

            } else {
                TextHighlightUtils.setHighlighted(nameView, conversationInfo.getTitle());
            }
            // With null or empty content the preview is hidden. Its text and drawables are left as
            // they were, which is harmless while it stays hidden.
            if (conversationInfo.getContent() == null || conversationInfo.getContent().length() <= 0) {
                contentView.setVisibility(View.GONE);
            } else {
                // The group-tag prefix is checked first and wins over @-me or reply-me for any
                // conversation that is not type 1.
                if (conversationInfo.getType() != 1
                        && ChatManager.getInstance(context).hasGroupTag(conversationInfo.getId())) {
                    ConversationWrapper emConversation = conversationInfo.getEmConversation();
                    if (emConversation != null) {
                        EMMessage msg = emConversation.getLastEMMessage();
                        if (msg != null) {
                            String sender = msg.getFrom();
                            String currentUser = EMClient.getInstance().getCurrentUser();
                            // The red group tag is only added when the last message came from
                            // someone other than the signed-in user. When it came from that user,
                            // or there is no wrapper or message, this branch sets no text.
                            if (!TextUtils.equals(currentUser, sender)) {
                                SpannableStringBuilder span = buildTagWithContent(
                                        context.getResources().getString(R.string.group_public_tag) + " "
                                        , context.getResources().getColor(R.color.red)
                                        , conversationInfo.getContent());
                                contentView.setText(span);
                            }
                        }
                    }
                } else if (conversationInfo.getType() != 1
                        && (conversationInfo.isAtMe() || conversationInfo.isReplyMe())) {
                    // Both managers return the id of the last @-me or reply-me message for this
                    // conversation. The ids are parsed as numbers and compared, and the newer one
                    // picks the tag. Example: 1700 against 1650 gives the @-me tag. A non-numeric
                    // id makes parseLong throw NumberFormatException.
                    String lastAtMsgId = AtMeChatGroupManager.getInstance(context).
                            getLastMessageId(conversationInfo.getId());
                    String lastReplyMsgId = ReplyMeGroupManager.getInstance(context).
                            getLastMsgId(conversationInfo.getId());
                    String tagStr = "";
                    if (!TextUtils.isEmpty(lastAtMsgId) && !TextUtils.isEmpty(lastReplyMsgId)) {
                        long atMsgTime = Long.parseLong(lastAtMsgId);
                        long replyMsgTime = Long.parseLong(lastReplyMsgId);
                        if (atMsgTime > replyMsgTime) {
                            tagStr = context.getResources().getString(R.string.at_me_tag) + " ";
                        } else {
                            tagStr = context.getResources().getString(R.string.reply_me_tag) + " ";
                        }
                    } else if (!TextUtils.isEmpty(lastAtMsgId)) {
                        tagStr = context.getResources().getString(R.string.at_me_tag) + " ";
                    } else {
                        tagStr = context.getResources().getString(R.string.reply_me_tag) + " ";
                    }

                    SpannableStringBuilder sb = new SpannableStringBuilder(tagStr);
                    sb.setSpan(new ForegroundColorSpan(Color.RED), 0, tagStr.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Emoji codes in the content are converted before the highlighter runs, and
                    // the result is appended after the red tag.
                    Spannable smiledText = SmileUtils.getSmiledText(context, conversationInfo.getContent(), true);
                    sb.append(TextHighlightUtils.highlightForContext(context, smiledText));
                    contentView.setText(sb);
                } else {
                    boolean isCareMessage = conversationInfo.isMyCareMessage();
                    Spannable smiledText = SmileUtils.getSmiledText(context, conversationInfo.getContent(), true);
                    CharSequence content = TextHighlightUtils.highlightForContext(context, smiledText);
                    CharSequence newContent;
                    if (conversationInfo.isDraft()) { //草稿
                        // Drafts take priority over the muted-unread and care prefixes.
                        String tag = "[草稿]";
                        SpannableStringBuilder sb = new SpannableStringBuilder(tag);
                        // 33 is the value of Spannable.SPAN_EXCLUSIVE_EXCLUSIVE, and 0..4 covers
                        // all four characters of the draft tag.
                        sb.setSpan(new ForegroundColorSpan(Color.RED), 0, 4, 33);
                        sb.append(content);
                        newContent = sb;
                    } else if (conversationInfo.isNoDisturbing() && conversationInfo.getUnReadCount() > 0) { //免打扰会话且有未读消息
                        // Formats the unread count into the string resource and adds a space.
                        // Example: 7 unread gives the resource text for 7 followed by a space.
                        String notReadTag = context.getResources().getString(R.string.n_not_read, conversationInfo.getUnReadCount()) + " ";
                        SpannableStringBuilder sb = new SpannableStringBuilder(notReadTag);
                        sb.setSpan(new ForegroundColorSpan(0xFF999999), 0, notReadTag.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        if (isCareMessage) {
                            newContent = sb.append(buildCareMessageTag()).append(content);
                        } else {
                            newContent = sb.append(content);
                        }

                    } else if (isCareMessage) {
                        newContent = buildCareMessageTag().append(content);
                    } else {
                        newContent = content;
                    }
                    contentView.setText(newContent);
                }

                // msgStatus is compared with the ordinals of EMMessage.Status, so it must hold
                // those ordinals. In-progress and failed messages get a leading icon; every other
                // status clears the compound drawables so a recycled row loses its old icon.
                if (conversationInfo.getMsgStatus() == EMMessage.Status.INPROGRESS.ordinal()) {
                    contentView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_msg_sending, 0, 0, 0);
                } else if (conversationInfo.getMsgStatus() == EMMessage.Status.FAIL.ordinal()) {
                    contentView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_msg_send_fail, 0, 0, 0);
                } else {
                    contentView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                contentView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Besides the image, this can rewrite the conversation's content, title, picture list and
         * stored image resource. bindTitleAndContent then shows these values.
         */
        public final void bindAvatar(ConversationInfo conversationInfo) {
            ConversationWrapper emWrapper = conversationInfo.getEmConversation();
            // Outside search mode the preview text is always recomputed from the EM conversation.
            // In search mode only types 1 and 2 are recomputed, and the others keep the content
            // they arrived with.
            if (!searchMode) {
                if (chatManager != null) {
                    conversationInfo.setContent(chatManager.resolveConversationContent(emWrapper, new ArrayList<>(), conversationInfo));
                }
            } else {
                if (conversationInfo.getType() == 2 || conversationInfo.getType() == 1) {
                    if (chatManager != null) {
                        conversationInfo.setContent(chatManager.resolveConversationContent(emWrapper, new ArrayList<>(), conversationInfo));
                    }
                }
            }
            // Reset for recycled rows. Only type 21 swaps to the secondary icon view.
            avatar.setVisibility(View.VISIBLE);
            avatarIcon2.setVisibility(View.GONE);
            if (conversationInfo.getType() == 21) {
                avatar.setVisibility(View.GONE);
                avatarIcon2.setVisibility(View.VISIBLE);
                avatarIcon2.setImageResource(com.gartetor.R.drawable.ic_folder_private);
            } else if (conversationInfo.getType() == 3) {
                avatar.setImageResource(R.drawable.icon_in_box);
            } else if (conversationInfo.getType() == 12
                    || conversationInfo.getType() == 20
                    || conversationInfo.getType() == 33
                    || conversationInfo.getType() == 18) {
                avatar.setImage(conversationInfo.getPic());
            } else {
                // When no wrapper was attached, the SDK conversation is fetched by id and wrapped.
                // If that lookup also returns null, the stored picture is used further down.
                if (emWrapper == null) {
                    EMConversation emConversation = EMClient.getInstance().chatManager().getConversation(conversationInfo.getId());
                    if (emConversation != null)
                        emWrapper = new ConversationWrapper(emConversation);
                }

                if (emWrapper != null) {
                    if (emWrapper.isGroup()) {
                        // Group avatars need the cached group. Without it the method returns
                        // before setting any image or title, so the avatar keeps what the recycled
                        // row last showed.
                        GroupWrapper group = ChatManager.getCachedGroup(conversationInfo.getId());
                        if (group == null)
                            return;

                        // For type 11 the course info comes from the course manager's cache first,
                        // then from chatManager.loadCourseInfo, and finally from JSON in the
                        // conversation's ext field.
                        if (conversationInfo.getType() == 11) {
                            boolean isClass = chatManager.isClassGroup(group);
                            ChatCourseInfo chatCourseInfo = courseManager.getChatCourseInfo(group.getGroupId());
                            if (chatCourseInfo == null) {
                                chatCourseInfo = chatManager.loadCourseInfo(group);
                                if (chatCourseInfo == null) {
                                    ConversationInfo info = ConversationInfo.fromJsonStr(emWrapper.getExtField());
                                    if (info != null) {
                                        chatCourseInfo = info.getChatCourseInfo();
                                    }
                                }
                            }
                            if (chatCourseInfo != null) {
                                // 班级时当群名称非默认名称时使用用户设置名称
                                if (isClass && !ChatManager.isGroupInfoNameDefault(group)) {
                                    conversationInfo.setTitle(group.getGroupName());
                                } else {
                                    conversationInfo.setTitle(chatCourseInfo.coursename);
                                }
                                // For a teacher, a non-empty class name replaces the preview
                                // content.
                                if (chatCourseInfo.isTeacher()) {
                                    if (!TextUtils.isEmpty(chatCourseInfo.getClazzName()))
                                        conversationInfo.setContent(new SpannableString(chatCourseInfo.getClazzName()));
                                }
                            } else {
                                conversationInfo.setTitle(chatManager.getGroupTitle(group));
                            }

                            int imageRes;
                            if (isClass) {
                                imageRes = R.drawable.icon_class_chat;
                                avatar.setImageResource(imageRes);
                            } else {
                                imageRes = R.drawable.resource_course_logo;
                                String title = conversationInfo.getTitle();
                                // The text avatar shows at most the first four characters of the
                                // title. Example: "Advanced Algebra" becomes "Adva". A null or
                                // empty title is passed through unchanged.
                                String avatarTitle = !TextUtils.isEmpty(title) && title.length() > 4 ?
                                        title.substring(0, 4) : title;
                                TextAvatarDrawable avatarDrawable = new TextAvatarDrawable(context, avatarTitle);
                                avatar.setImageDrawable(avatarDrawable);
                            }
                            // The resource is stored on the conversation for both branches,
                            // including the text-avatar one, where the stored value is the course
                            // logo rather than what is drawn.
                            conversationInfo.setImageResourse(imageRes);
                        } else if (conversationInfo.getType() == 2) {
                            // Type 2 groups draw a composite avatar from the member picture list
                            // and store that list and the group title on the conversation.
                            List<String> avatars = chatManager.getGroupAvatars(group, new ArrayList<>());
                            avatar.setImage(avatars);
                            conversationInfo.setTitle(chatManager.getGroupTitle(group));
                            conversationInfo.setListPic(avatars);
                        }

                    } else {
                        // Non-group conversations show a fixed service icon when isSmartService is
                        // true, and otherwise their stored picture.
                        if (conversationInfo.isSmartService()) {
                            avatar.setImageResource(R.drawable.ic_chat_customer_service_header);
                            conversationInfo.setImageResourse(R.drawable.ic_chat_customer_service_header);
                        } else {
                            avatar.setImage(conversationInfo.getPic());
                            conversationInfo.setPic(conversationInfo.getPic());
                        }
                    }
                } else {
                    avatar.setImage(conversationInfo.getPic());
                    conversationInfo.setPic(conversationInfo.getPic());
                }
            }
        }

        /**
         * Draws from values already stored on the conversation instead of the SDK. It tries, in
         * order: a positive resource, the picture list, the picture URL, then a negative resource
         * (which hides the avatar), then a default by type. A URL is rewritten to its 120px square
         * form and saved back before use.
         */
        public final void bindCachedAvatar(ConversationInfo conversationInfo) {
            if (conversationInfo.getType() == 21) {
                avatar.setVisibility(View.GONE);
                avatarIcon2.setVisibility(View.VISIBLE);
                avatarIcon2.setImageResource(conversationInfo.getImageResourse());
            } else {
                avatar.setVisibility(View.VISIBLE);
                avatarIcon2.setVisibility(View.GONE);
                if (conversationInfo.getImageResourse() > 0) {
                    avatar.setImageResource(conversationInfo.getImageResourse());
                } else if (conversationInfo.getListPic() != null) {
                    avatar.setImage(conversationInfo.getListPic());
                } else if (!TextUtils.isEmpty(conversationInfo.getPic())) {
                    conversationInfo.setPic(ImageUrlUtils.squareUrl(conversationInfo.getPic(), 120));
                    avatar.setImage(conversationInfo.getPic());
                } else if (conversationInfo.getImageResourse() < 0) {
                    avatar.setVisibility(View.GONE);
                } else if (conversationInfo.getType() != 1 && conversationInfo.getType() != 2) {
                    avatar.setImageResource(R.drawable.ic_default_group_avatar);
                } else {
                    avatar.setImageResource(com.gartetor.R.drawable.ic_group_head_item);
                }
            }
        }

        /**
         * In search mode it shows where a hit came from. Otherwise it only sets how much room the
         * "from" view takes.
         */
        public final void bindFromLabel(ConversationInfo conversationInfo) {
            if (searchMode) {
                fromView.setVisibility(View.VISIBLE);
                showFromView();
                int type = conversationInfo.getType();
                // Color and clickability are reset first, because only folder hits turn the label
                // blue and clickable.
                fromView.setTextColor(0xFFB3B3B3);
                fromView.setClickable(false);
                if (type == 2 || type == 1) {
                    Parcelable data = conversationInfo.getTagObj();
                    // A hit in a folder shows the folder name and reports taps on it to
                    // actionListener.onFolderClicked. Other type 1 and 2 hits show the
                    // forwarded-messages string.
                    if (data != null && data instanceof ConversationFolder) {
                        final ConversationFolder folder = (ConversationFolder) data;
                        fromView.setText(folder.getName());
                        fromView.setTextColor(0xFF0099FF);
                        fromView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (actionListener != null) {
                                    actionListener.onFolderClicked(folder);
                                }
                            }
                        });
                    } else {
                        fromView.setText(R.string.forward_messages);
                    }
                } else if (type == 28) {
                    // Types 28, 29, 8, 27, 16 and 21 replace the right column with a source label
                    // through hideBodyOfTag. Any other type gets an empty label and keeps the
                    // right column visible.
                    hideBodyOfTag(R.string.notice_recipient_organization);
                } else if (type == 29) {
                    hideBodyOfTag(R.string.pcenter_contents_hint_team);
                } else if (type == 8) {
                    hideBodyOfTag(R.string.pcenter_message_Contacts);
                } else if (type == 27) {
                    hideBodyOfTag(R.string.pcenter_contents_contants);
                } else if (type == 16) {
                    hideBodyOfTag(R.string.common_all_web);
                } else if (type == 21) {
                    hideBodyOfTag(R.string.message_from_folder);
                } else {
                    fromView.setText("");
                }
            } else {
                // Outside search the label stays empty. It is INVISIBLE, keeping its space, while
                // the preview shows, and GONE for type 17 or when there is no preview.
                if (conversationInfo.getType() == 17) {
                    fromView.setVisibility(View.GONE);
                } else if (contentView.getVisibility() == View.VISIBLE) {
                    fromView.setVisibility(View.INVISIBLE);
                } else {
                    fromView.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Shows the relative time, hiding the view when that string is empty. The content
         * description uses a localized "time ago" form, so screen readers hear a phrase rather
         * than the short label.
         */
        public final void bindTime(ConversationInfo conversationInfo) {
            String time = TimeUtils.formatRelativeTime(conversationInfo.getLastMsgTime(), context);
            if (TextUtils.isEmpty(time)) {
                timeView.setVisibility(View.GONE);
            } else {
                timeView.setText(time);
                timeView.setVisibility(View.VISIBLE);
            }
            timeView.setContentDescription(ChatTimeUtil.formatTimeAgoLocalized(conversationInfo.getLastMsgTime()));
        }

        /**
         * Each listener captures this binding's conversation and is replaced on every bind, so a
         * recycled row never reports the previous item. A missing actionListener makes the clicks
         * do nothing.
         */
        public final void bindClickListeners(final ConversationInfo conversationInfo) {
            topButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onTopClicked(conversationInfo);
                    }
                }
            });
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onEditClicked(conversationInfo);
                    }
                }
            });
            markButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        // Passes the opposite of the current unread state. Example: a visible
                        // badge gives false.
                        actionListener.onNoDisturbToggled(conversationInfo, !isUnread(conversationInfo));
                    }
                }
            });
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onDeleteClicked(conversationInfo);
                    }
                }
            });

            // The touch listener is cleared first and only reattached for types 1, 2, 11, 21 and
            // 3. Before menuView is attached, the conversation is placed in the badge's tag.
            unreadCountView.setOnTouchListener(null);
            if (conversationInfo.getType() == 1
                    || conversationInfo.getType() == 2
                    || conversationInfo.getType() == 11
                    || conversationInfo.getType() == 21
                    || conversationInfo.getType() == 3) {
                unreadCountView.setTag(conversationInfo);
                unreadCountView.setOnTouchListener(menuView);
            }
        }

        /**
         * Decides between the numeric badge and the dot tag. showNum selects the mode: -1 asks
         * ChatManager, 1 shows numbers, and any other value shows a dot. When there are no unread
         * messages, bindUnreadPreview can still apply a manual mark.
         */
        public final void bindUnreadCount(ConversationInfo conversationInfo) {
            int type = conversationInfo.getType();
            int unreadCount = conversationInfo.getUnReadCount();
            unreadCountView.setVisibility(View.GONE);

            // In this mode any positive count from ChatManager shows the fixed text "1". The
            // method returns early, skipping the rest, including bindUnreadPreview.
            if (conversationInfo.getShowNum() == -1) {
                if (!TextUtils.isEmpty(conversationInfo.getId())) {
                    int count = chatManager.getUnreadCountById(conversationInfo.getId());
                    if (count > 0) {
                        unreadCountView.setVisibility(View.VISIBLE);
                        unreadCountView.setText(new SpannableStringBuilder("1"));
                    } else {
                        unreadCountView.setVisibility(View.GONE);
                    }
                }
                LogFacade.createWriter().defaultLogger().i(LOG_TAG, "initUnReadCount 105 = " + conversationInfo.getId());
                return;
            }

            // Type 21 caps at "99+". Rows without showNum 1 show a dot. Muted rows with showNum 1
            // show nothing here, because their count appears in the preview text instead. Types 1,
            // 2 and 11 are never capped. Example: 150 unread shows "150" on type 2 and "99+" on
            // type 12.
            if (unreadCount > 0) {
                if (type == 21) {
                    unreadCountView.setVisibility(View.VISIBLE);
                    if (unreadCount > 99) {
                        unreadCountView.setText(new SpannableStringBuilder("99+"));
                        unreadCountView.setContentDescription("99+条未读消息");
                    } else {
                        unreadCountView.setText(new SpannableStringBuilder("" + unreadCount));
                        unreadCountView.setContentDescription(unreadCount + "条未读消息");
                    }
                } else if (conversationInfo.getShowNum() != 1) {
                    unreadTagView.setVisibility(View.VISIBLE);
                } else if (!conversationInfo.isNoDisturbing()) {
                    unreadCountView.setVisibility(View.VISIBLE);
                    if (unreadCount <= 99 || (type == 1
                            || type == 2
                            || type == 11)) {
                        unreadCountView.setText(new SpannableStringBuilder("" + unreadCount));
                        unreadCountView.setContentDescription(unreadCount + "条未读消息");

                    } else {
                        unreadCountView.setText(new SpannableStringBuilder("99+"));
                        unreadCountView.setContentDescription("99+条未读消息");
                    }
                }
            } else {
                // With nothing unread, a folder shows a dot when its cache's redPointStatus is
                // positive, and types 2 and 3 show a dot unless showNum is 1.
                if (21 == type) {
                    // For type 21 the tag object is cast to FolderCache, so a tag of any other
                    // class would throw here.
                    ConversationFolderManager.FolderCache fc = (ConversationFolderManager.FolderCache) conversationInfo.getTagObj();
                    if (fc != null && fc.redPointStatus > 0) {
                        unreadTagView.setVisibility(View.VISIBLE);
                    }
                } else if (type == 2) {
                    if (conversationInfo.getShowNum() != 1)
                        unreadTagView.setVisibility(View.VISIBLE);
                } else if (type == 3) {
                    if (conversationInfo.getShowNum() != 1)
                        unreadTagView.setVisibility(View.VISIBLE);
                }
                // Runs for every type once the count is zero or below, so a manual unread mark can
                // still show.
                bindUnreadPreview(conversationInfo);
            }

        }

        /**
         * Applies a manual unread mark when the real count is zero. A null conversation or an
         * empty id leaves the row unchanged.
         */
        public final void bindUnreadPreview(ConversationInfo conversationInfo) {
            if (conversationInfo == null || TextUtils.isEmpty(conversationInfo.getId())) {
                return;
            }
            // A marked muted chat shows a grey "1 unread" line in place of its preview. A marked
            // normal chat shows a badge of "1". Unmarked, a muted chat gets its plain content back
            // and a normal chat loses its badge.
            if (ChatManager.getInstance().isMarked(conversationInfo.getId())) {  // 标记已读时的静音会话与正常时相反
                if (conversationInfo.isNoDisturbing()) {
                    unreadCountView.setVisibility(View.GONE);
                    Spannable contentTxt = SmileUtils.getSmiledText(context, conversationInfo.getContent(), true);
                    TextHighlightUtils.highlightForContext(context, contentTxt);
                    // The preview is rebuilt from the content's plain string, so emoji images and
                    // highlight spans are not kept in this line.
                    String readContent = context.getResources().getString(R.string.n_not_read, 1) + " " + conversationInfo.getContent();
                    SpannableStringBuilder spand = new SpannableStringBuilder(readContent);
                    spand.setSpan(new ForegroundColorSpan(0xFF999999), 0, readContent.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    contentView.setText(spand);
                } else {
                    unreadCountView.setVisibility(View.VISIBLE);
                    unreadCountView.setText(new SpannableStringBuilder("1"));
                }
            } else {
                if (conversationInfo.isNoDisturbing()) {
                    contentView.setText(conversationInfo.getContent());
                } else {
                    unreadCountView.setVisibility(View.GONE);
                }
            }

        }

        /**
         * The name gets right padding that reserves room for the visible indicators, and the
         * pin-tag layout is pulled left by the same amount so it sits in that reserved space.
         * Example: attention, pin and silence all visible gives 1+34+36+17 = 88dp.
         */
        public final void adjustPadding() {
            if (flowerView.getVisibility() == View.VISIBLE) {
                // When the flower view is visible, a fixed 50dp is used and the pin-tag margin is
                // left as it was.
                nameView.setPadding(0, 0, (int) DimensionUtils.dpToPx(context, 50f), 0);
            } else {
                int padding = 1;
                if (attentionView.getVisibility() == View.VISIBLE) {
                    padding += 34;
                }
                if (topTagView.getVisibility() == View.VISIBLE) {
                    padding += 36;
                }
                if (silenceIcon.getVisibility() == View.VISIBLE) {
                    padding += 17;
                }
                nameView.setPadding(0, 0, (int) DimensionUtils.dpToPx(context, padding), 0);
                ((ViewGroup.MarginLayoutParams) topTagLayout.getLayoutParams())
                        .leftMargin = (int) (-DimensionUtils.dpToPx(context, padding));
            }
        }

        /**
         * Adds up the widths of the visible swipe buttons and pushes the row container right by
         * that amount, so the buttons sit off-screen until the row is swiped. Example: unpin (86)
         * plus edit (56), mark (88) and delete (56) gives 286dp.
         */
        public void updateButtonLayout(int showTopButtonStatus, boolean showEditButton, boolean showDelButton, boolean showMarkButton) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) itemContainer.getLayoutParams();
            int totalWidth = 0;
            if (showTopButtonStatus == 1) {
                topButton.getLayoutParams().width = (int) DimensionUtils.dpToPx(context, 56);
                topButton.setVisibility(View.VISIBLE);
                totalWidth += 56;
            } else if (showTopButtonStatus == 2) {
                topButton.getLayoutParams().width = (int) DimensionUtils.dpToPx(context, 86);
                topButton.setVisibility(View.VISIBLE);
                totalWidth += 86;
            } else {
                topButton.setVisibility(View.GONE);
            }
            if (showEditButton) {
                totalWidth += 56;
                editButton.setVisibility(View.VISIBLE);
            } else {
                editButton.setVisibility(View.GONE);
            }
            if (showMarkButton) {
                totalWidth += 88;
                markButton.setVisibility(View.VISIBLE);
            } else {
                markButton.setVisibility(View.GONE);
            }
            if (showDelButton) {
                totalWidth += 56;
                deleteButton.setVisibility(View.VISIBLE);
            } else {
                deleteButton.setVisibility(View.GONE);
            }

            // The margin is the negative pixel width less one more pixel. It is measured with the
            // container's own context.
            params.rightMargin = (int) (-DimensionUtils.dpToPx(itemContainer.getContext(), totalWidth) - 1);
            itemContainer.setLayoutParams(params);
        }
    }

    /**
     * Exactly types 1, 17, 28, 29, 27, 16 and 8 count. bind uses this to decide whether avatar
     * taps are forwarded.
     */
    public boolean isChatType(ConversationInfo conversationInfo) {
        return conversationInfo.getType() == 1 || conversationInfo.getType() == 17
                || conversationInfo.getType() == 28
                || conversationInfo.getType() == 29 || conversationInfo.getType() == 27
                || conversationInfo.getType() == 16 || conversationInfo.getType() == 8;
    }

    /**
     * Binds a message-search hit: avatar, conversation title, either a count of matching messages
     * or the single matching line cut around the keyword, plus pin, move and delete swipe buttons.
     */
    public class RecordViewHolder2 {
        public View itemContainer;
        public ConversationAvatar2 avatar;
        public TextView nameView;
        public TextView senderView;
        public TextView contentView;
        public TextView topButton;
        public TextView editButton;
        public TextView deleteButton;

        public View topTagLayout;
        public TextView topTagView;

        public RecordViewHolder2(View v) {
            itemContainer = AndroidUtil.findChildView(v, R.id.itemContainer);
            avatar = (ConversationAvatar2) AndroidUtil.findChildView(v, R.id.iv_icon);
            nameView = (TextView) AndroidUtil.findChildView(v, R.id.tvName);
            senderView = (TextView) AndroidUtil.findChildView(v, R.id.tvSender);
            contentView = (TextView) AndroidUtil.findChildView(v, R.id.tvContent);
            topButton = (TextView) AndroidUtil.findChildView(v, R.id.tvTop);
            editButton = (TextView) AndroidUtil.findChildView(v, R.id.tvEdit);
            deleteButton = (TextView) AndroidUtil.findChildView(v, R.id.tvDelete);
            topTagLayout = AndroidUtil.findChildView(v, R.id.llTopTag);
            topTagView = (TextView) AndroidUtil.findChildView(v, R.id.tvTopTag);
        }

        public void bind(MessageSearchResult messageSearchResult) {
            // iconType 0 means a URL, resized to a 120px square and saved back onto the result. 1
            // means a picture list and 2 means a drawable resource. Any other value leaves the
            // recycled avatar as it was.
            if (messageSearchResult.getIconType() == 0) {
                String thumbnail = ImageUrlUtils.squareUrl(messageSearchResult.getPic(), 120);
                messageSearchResult.setPic(thumbnail);
                avatar.setImage(thumbnail);
            } else if (messageSearchResult.getIconType() == 1) {
                avatar.setImage(messageSearchResult.getListPic());
            } else if (messageSearchResult.getIconType() == 2) {
                avatar.setImageResource(messageSearchResult.getImageResource());
            }
            nameView.setText(messageSearchResult.getTitle());
            // With more than one match the row shows a blue count line and no sender. Example: 5
            // matches fill the related-to string with 5.
            if (messageSearchResult.getListMsg().size() > 1) {
                senderView.setVisibility(View.GONE);
                contentView.setTextColor(context.getResources().getColor(R.color.blue_0099ff));
                contentView.setText(context.getString(R.string.message_tip_related_to, messageSearchResult.getListMsg().size()));
            } else {
                contentView.setTextColor(context.getResources().getColor(R.color.color_333333));
                int type = messageSearchResult.getConversationType();
                // With a single match, the first message's body is cast to EMTextMessageBody, so
                // that message must be a text message. An empty list would make get(0) throw.
                EmMessage emMsgBean = messageSearchResult.getListMsg().get(0);
                String message = ((EMTextMessageBody) emMsgBean.getEMMessage().getBody()).getMessage();
                ContactPersonInfo person = ContactPersonDao.getInstance(context).getPersonByUid(emMsgBean.getFrom());
                // Width available to the line: screen width minus 80dp.
                int screenWidth = (int) (ScreenUtil.getScreenSize(ScreenUtil.getDisplayMetrics(context)).getWidth() - DimensionUtils.dpToPx(context, 80));
                String uid = AccountManager.getInstance().getAccount().getUid();
                // A "name:" prefix is shown when the conversation type is not 0, or the sender is
                // the signed-in user, and the sender is found in the local contacts with a
                // non-empty display name.
                if ((type != 0 || TextUtils.equals(uid, emMsgBean.getFrom())) && person != null) {
                    if (!TextUtils.isEmpty(person.getShowName())) {
                        senderView.setVisibility(View.VISIBLE);
                        senderView.setText(person.getShowName() + ":");
                        // measure(0, 0) asks for the unconstrained size, giving the prefix's
                        // natural width before layout so it can be taken from the text's width
                        // budget.
                        senderView.measure(0, 0);
                        int maxWidth = screenWidth - senderView.getMeasuredWidth();
                        showContent(message, maxWidth);
                    } else {
                        senderView.setVisibility(View.GONE);
                        showContent(message, screenWidth);
                    }
                } else {
                    senderView.setVisibility(View.GONE);
                    showContent(message, screenWidth);
                }
            }
            bindButtons(messageSearchResult);
            setButtonListeners(messageSearchResult);
            updatePadding();
        }

        /**
         * Move and delete are always offered here, and the button labels are set for every bind.
         */
        public final void bindButtons(final MessageSearchResult messageSearchResult) {
            boolean enableDel = true;
            boolean enableEdit = true;
            ConversationInfo conversationInfo = messageSearchResult.getConversationInfo();
            editButton.setText(R.string.move_resource);
            editButton.setBackgroundResource(R.color.color_commen_move);
            // The pin tag shows for top values of 0 or more, matching the conversation row rule.
            topTagView.setVisibility(conversationInfo.getTop() >= 0 ? View.VISIBLE : View.GONE);

            int showTopButtonStatus = 0;
            // Top -2 or lower hides the pin button; there is no type exclusion here, unlike the
            // conversation row.
            if (conversationInfo.getTop() > -2) {
                showTopButtonStatus = 1;
                topButton.setText(conversationInfo.getTop() >= 0 ?
                        context.getString(R.string.pcenter_replyme_Unpin) :
                        context.getString(R.string.pcenter_replyme_Top));
            }

            int topButtonArgStatus = showTopButtonStatus != 0 ? (conversationInfo.getTop() < 0 ? 1 : 2) : 0;
            // Record rows have no mark button, so this calls the three-argument layout method.
            updateButtonLayout(topButtonArgStatus, enableEdit, enableDel);
        }

        public final void setButtonListeners(final MessageSearchResult messageSearchResult) {
            topButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (recordItemListener != null)
                        recordItemListener.onRecordTop(messageSearchResult);
                }
            });
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (recordItemListener != null)
                        recordItemListener.onRecordEdit(messageSearchResult);
                }
            });
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (recordItemListener != null)
                        recordItemListener.onRecordDelete(messageSearchResult);
                }
            });
        }

        /**
         * Measures the text at 13sp. When it is wider than maxWidth and the keyword starts past
         * index 2, it builds "..." plus the text from two characters before the keyword. If that
         * fits, the full text is shown with a start ellipsis; otherwise the shortened text is
         * shown with an end ellipsis. Example: keyword at 40 gives "..." + text.substring(38).
         */
        public final void showContent(String text, int maxWidth) {
            Paint paint = new Paint();
            paint.setTextSize(DimensionUtils.spToPx(context, 13));
            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);
            int width = bounds.width();
            // indexOf returns -1 when the keyword is absent, which falls through to showing the
            // whole text highlighted. A null keyword makes indexOf throw.
            int keywordIndex = text.indexOf(keyword);
            contentView.setEllipsize(TextUtils.TruncateAt.END);
            if (maxWidth < width && keywordIndex > 2) {
                String front = "...";
                String highlightEnding = text.substring(keywordIndex - 2);
                highlightEnding = front + highlightEnding;
                paint.getTextBounds(highlightEnding, 0, highlightEnding.length(), bounds);
                width = bounds.width();
                if (width < maxWidth) {
                    contentView.setEllipsize(TextUtils.TruncateAt.START);
                    SpannableStringBuilder span = TextHighlightUtils.highlight(text, keyword);
                    contentView.setText(span);
                } else {
                    SpannableStringBuilder span = TextHighlightUtils.highlight(highlightEnding, keyword);
                    contentView.setText(span);
                }
            } else {
                SpannableStringBuilder span = TextHighlightUtils.highlight(text, keyword);
                contentView.setText(span);
            }
        }

        /**
         * Like adjustPadding but with only the pin tag to account for: 1dp, or 37dp when the tag
         * shows.
         */
        public final void updatePadding() {
            int totalPadding = 1;
            if (topTagView.getVisibility() == View.VISIBLE) {
                totalPadding += 36;
            }
            nameView.setPadding(0, 0, (int) DimensionUtils.dpToPx(context, totalPadding), 0);
            ((ViewGroup.MarginLayoutParams) topTagLayout.getLayoutParams())
                    .leftMargin = (int) (-DimensionUtils.dpToPx(context, totalPadding));
        }

        /**
         * Same sizing as the conversation holder without the 88dp mark button. Example: pin (56),
         * edit and delete give 168dp.
         */
        public void updateButtonLayout(int showTopButtonStatus, boolean showEditButton, boolean showDelButton) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) itemContainer.getLayoutParams();
            int totalWidth = 0;
            if (showTopButtonStatus == 1) {
                topButton.getLayoutParams().width = (int) DimensionUtils.dpToPx(context, 56);
                topButton.setVisibility(View.VISIBLE);
                totalWidth += 56;
            } else if (showTopButtonStatus == 2) {
                topButton.getLayoutParams().width = (int) DimensionUtils.dpToPx(context, 86);
                topButton.setVisibility(View.VISIBLE);
                totalWidth += 86;
            } else {
                topButton.setVisibility(View.GONE);
            }
            if (showEditButton) {
                totalWidth += 56;
                editButton.setVisibility(View.VISIBLE);
            } else {
                editButton.setVisibility(View.GONE);
            }
            if (showDelButton) {
                totalWidth += 56;
                deleteButton.setVisibility(View.VISIBLE);
            } else {
                deleteButton.setVisibility(View.GONE);
            }

            params.rightMargin = (int) (-DimensionUtils.dpToPx(itemContainer.getContext(), totalWidth) - 1);
            itemContainer.setLayoutParams(params);
        }

    }

    /**
     * Binds one notice hit: unread badge, a reward layout or a title/sender body, keyword-cut
     * search text, avatar, pin tag, status icon, and swipe buttons whose presence depends on who
     * sent the notice and its state.
     */
    public class NoticeViewHolder {
        public LinearLayout itemContainer;
        public GroupAvatar avatar;
        public TextView nameView;
        public TextView timeView;
        public TextView contentView; //显示发件人
        public TextView searchContentView;
        public TextView unreadView;
        public ImageView signIcon; //是否进行的标签
        public CheckBox selectBox;
        public View bodyView;
        public LinearLayout rewardLayout; //显示红包属性的公告
        public TextView rewardUserName; //显示红包属性的公告红包发送人
        public TextView rewardSubject;//显示红包属性的公告学科
        public TextView rewardMoney;//显示红包属性的公告红包额度
        public TextView rewardTime;//显示红包属性的公告时间
        public TextView unreadCountView;
        public TextView topTag;
        public TextView stickButton;   //置顶
        public TextView recallButton;  //召回
        public TextView moveButton;    //移动分组
        public TextView readButton;    //标记已读/未读
        public TextView deleteButton;  //删除


        public NoticeViewHolder(View v) {
            itemContainer = v.findViewById(R.id.itemContainer);
            avatar = v.findViewById(R.id.iv_icon);
            nameView = v.findViewById(R.id.tvName);
            topTag = v.findViewById(R.id.tv_top);
            timeView = v.findViewById(R.id.tvTime);
            contentView = v.findViewById(R.id.tvContent);
            searchContentView = v.findViewById(R.id.search_content);
            unreadView = v.findViewById(R.id.tvUnread);
            unreadCountView = v.findViewById(R.id.tv_unread_count);
            bodyView = v.findViewById(R.id.vNoticeBody);
            signIcon = v.findViewById(R.id.iv_sign);
            selectBox = v.findViewById(R.id.cb_selected);

            rewardLayout = v.findViewById(R.id.vReward);
            rewardUserName = rewardLayout.findViewById(R.id.tvRewardUserName);
            rewardSubject = rewardLayout.findViewById(R.id.tvSubjectName);
            rewardMoney = rewardLayout.findViewById(R.id.tvRewardMoney);
            rewardTime = rewardLayout.findViewById(R.id.tvRewardTime);

            // The shape is set once when the holder is created, and every notice avatar uses it.
            avatar.setShape(1);
            stickButton = v.findViewById(R.id.tvStick);
            recallButton = v.findViewById(R.id.tvRecall);
            moveButton = v.findViewById(R.id.tvMove);
            readButton = v.findViewById(R.id.tvRead);
            deleteButton = v.findViewById(R.id.tvDelete);
        }

        /**
         * True for null, empty, or text with no non-whitespace character. Example: "  \n" is blank
         * and " a " is not.
         */
        public final boolean isBlank(String text) {
            if (text == null || text.length() == 0) {
                return true;
            }
            return !Pattern.compile("\\S").matcher(text).find();
        }

        /**
         * init操作按钮
         * @param noticeInfo 公告数据
         */
        public final void bindActionButtons(final NoticeInfo noticeInfo) {
            // Each button re-captures the notice on every bind. isFastClick drops rapid repeat
            // taps before the listener is called, and a missing noticeItemListener makes the taps
            // do nothing.
            stickButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (CommonUtils.isFastClick()) {
                        return;
                    }
                    if (noticeItemListener != null) {
                        // top 1 means pinned, so the tap unpins. Any other value asks to pin.
                        if (noticeInfo.getTop() == 1) {
                            noticeItemListener.onNoticeUnpin(noticeInfo);
                        } else {
                            noticeItemListener.onNoticeTop(noticeInfo);
                        }
                    }
                }
            });

            recallButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (CommonUtils.isFastClick()) {
                        return;
                    }
                    if (noticeItemListener != null) {
                        noticeItemListener.onNoticeRecall(noticeInfo);
                    }
                }
            });

            moveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (CommonUtils.isFastClick()) {
                        return;
                    }
                    if (noticeItemListener != null) {
                        noticeItemListener.onNoticeMove(noticeInfo);
                    }
                }
            });

            readButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (CommonUtils.isFastClick()) {
                        return;
                    }
                    if (noticeItemListener != null) {
                        noticeItemListener.onNoticeMarkRead(noticeInfo);
                    }
                }
            });

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CommonUtils.isFastClick()) {
                        return;
                    }
                    if (noticeItemListener != null) {
                        noticeItemListener.onNoticeDelete(noticeInfo);
                    }
                }
            });
        }

        /**
         * Later steps override earlier ones. A non-empty uu_id rewrites the sender line and hides
         * the badges, and updateSwipeMargin must follow every field the buttons depend on.
         */
        public void bind(NoticeInfo info) {
            selectBox.setVisibility(View.GONE);
            // The badge shows "1" when the notice is unread (isread 0) or its readStatus is 1,
            // provided redDot is 0.
            if ((info.getIsread() == 0 || info.getReadStatus() == 1)
                    && info.getRedDot() == 0) {
                unreadCountView.setVisibility(View.VISIBLE);
                unreadCountView.setText("1");
                unreadCountView.setContentDescription("1条未读消息");
            } else {
                unreadCountView.setVisibility(View.GONE);
            }

            // Source type 3 swaps the whole body for the reward layout, so the title and sender
            // are skipped.
            if (info.getSourceType() == 3) {
                bindRewardNotice(info);
            } else {
                rewardLayout.setVisibility(View.GONE);
                bodyView.setVisibility(View.VISIBLE);

                timeView.setText(TimeUtils.formatRelativeTime(info.getInsertTime(), context));

                // 标题
                String title = "";
                // With a blank title, searching shows a fixed placeholder. Otherwise the title
                // falls back to the trimmed content, then an image marker, then an attachment
                // marker, then an unnamed marker.
                if (isBlank(info.getTitle())) {
                    // 无标题
                    if (!TextUtils.isEmpty(keyword)) {
                        title = "无标题";
                    } else {
                        // 无标题内容显示逻辑如下：
                        // 1.查看内容，如果有内容显示内容，
                        // 2.查看图片，如果有图片显示图片，
                        // 3.查看附件，如果有附件显示附件
                        // 4. 显示未命名
                        if (!isBlank(info.getContent())) {
                            title = info.getContent().trim();
                        } else if((info.getImgs() != null && !info.getImgs().isEmpty())
                                || (!TextUtils.isEmpty(info.getImgStr()) && !"[]".equals(info.getImgStr()) && !"null".equals(info.getImgStr()))){
                            title = "【图片】";
                        } else if ((!TextUtils.isEmpty(info.getAttachment()) && !"[]".equals(info.getAttachment()))) {
                            title = "【附件】";
                        } else {
                            title = "【未命名】";
                        }
                    }
                } else {
                    // 有标题
                    title = info.getTitle().trim();
                }
                TextHighlightUtils.setHighlighted(nameView, title);

                // 发件人
                if (info.getSendTag() == 0) {
                    String name = "";
                    if (contactManager != null) {
                        // Looks up a remark by the creator's puid as a string, falling back to the
                        // creator name. Without a contact manager the creator name is used
                        // directly.
                        name = contactManager.getRemarkByPuidOrDefault(info.getCreaterPuid() + "", info.getCreaterName());
                    } else {
                        name = info.getCreaterName();
                    }
                    // Names longer than 6 characters are cut to 5 plus "...". Example: a
                    // 7-character name shows its first 5 characters and "...".
                    if (name != null && name.length() > 6) {
                        name = name.substring(0, 5) + "...";
                    }
                    // 发送失败
                    if (info.getStatus() == -1) {
                        // Source types 10000 and 20000 hide both the sender and the unread views,
                        // whether or not the send failed.
                        if (info.getSourceType() == 10000
                                || info.getSourceType() == 20000) {
                            contentView.setVisibility(View.GONE);
                            unreadView.setVisibility(View.GONE);
                        } else {
                            if (info.getCount_read() == 0) {
                                contentView.setVisibility(View.VISIBLE);
                                unreadView.setVisibility(View.GONE);
                                contentView.setText(name);
                            } else {
                                contentView.setVisibility(View.VISIBLE);
                                unreadView.setVisibility(View.GONE);
                                unreadView.setText("");
                                contentView.setText(name);
                            }
                        }
                    } else {
                        if (info.getSourceType() == 10000
                                || info.getSourceType() == 20000) {
                            contentView.setVisibility(View.GONE);
                            unreadView.setVisibility(View.GONE);
                        } else if (info.getCount_read() == 0) {
                            contentView.setVisibility(View.VISIBLE);
                            unreadView.setVisibility(View.GONE);
                            unreadView.setText("");
                            contentView.setText(name);
                        } else {
                            contentView.setVisibility(View.VISIBLE);
                            unreadView.setVisibility(View.GONE);
                            unreadView.setText("");
                            contentView.setText(name);
                        }
                    }
                } else {
                    String names;
                    // The receiver string is preferred only when both the receiver array and the
                    // string are present. Otherwise the names field is used.
                    if (info.getReceiverArray() != null && info.getReceiverStr() != null) {
                        names = info.getReceiverStr();
                    } else {
                        names = info.getNames();
                    }
                    if (info.getStatus() == -1) {
                        contentView.setText(context.getString(R.string.pcenter_message_Tosomeone_d) + names);
                        unreadView.setVisibility(View.GONE);
                        unreadView.setText("");
                    } else {
                        contentView.setVisibility(View.VISIBLE);
                        unreadView.setVisibility(View.GONE);
                        unreadView.setText("");
                        contentView.setText(context.getString(R.string.pcenter_message_Tosomeone_d) + names);
                    }
                }
            }

            //列表搜索显示搜索内容
            if (!TextUtils.isEmpty(keyword)) {
                String content = "";
                if (!isBlank(info.getContent())) {
                    content = info.getContent().trim();
                } else if((info.getImgs() != null && !info.getImgs().isEmpty())
                        || (!TextUtils.isEmpty(info.getImgStr()) && !"[]".equals(info.getImgStr()) && !"null".equals(info.getImgStr()))){
                    content = "【图片】";
                } else if ((!TextUtils.isEmpty(info.getAttachment()) && !"[]".equals(info.getAttachment()))) {
                    content = "【附件】";
                }

                if (!TextUtils.isEmpty(content)) {
                    searchContentView.setVisibility(View.VISIBLE);

                    // 计算视图中能显示的最大宽度
                    int screenWidth = (int) (ScreenUtil.getScreenSize(ScreenUtil.getDisplayMetrics(context)).getWidth() - DimensionUtils.dpToPx(context, 80));
                    // 拿到搜索内容的宽度
                    Paint paint = new Paint();
                    paint.setTextSize(DimensionUtils.spToPx(context, 14));
                    Rect bounds = new Rect();
                    paint.getTextBounds(content, 0, content.length(), bounds);
                    int keywordContentWidth = bounds.width();
                    // 计算出关键字开始的位置
                    int keywordIndex = content.indexOf(keyword);
                    searchContentView.setEllipsize(TextUtils.TruncateAt.END);
                    // If the shortened form fits, the full content is shown with a start ellipsis.
                    // Otherwise the shortened form is shown with an end ellipsis.
                    if (screenWidth < keywordContentWidth && keywordIndex > 2) {
                        String front = "...";
                        String highlightEnding = content.substring(keywordIndex - 2);
                        highlightEnding = front + highlightEnding;
                        paint.getTextBounds(highlightEnding, 0, highlightEnding.length(), bounds);
                        keywordContentWidth = bounds.width();
                        if (keywordContentWidth < screenWidth) {
                            searchContentView.setEllipsize(TextUtils.TruncateAt.START);
                            TextHighlightUtils.setHighlighted(searchContentView, content);
                        } else {
                            TextHighlightUtils.setHighlighted(searchContentView, highlightEnding);
                        }
                    } else {
                        TextHighlightUtils.setHighlighted(searchContentView, content);
                    }
                } else {
                    // Nothing to show (blank content, no images, no attachment) hides the search
                    // line.
                    searchContentView.setVisibility(View.GONE);
                }
            }

            // A non-empty uu_id gives a fixed avatar, chosen by whether sourceType is 1000. It
            // hides the unread view and badge, and replaces the sender line with the recipients or
            // hides it. These settings win over those made earlier in bind.
            if (!TextUtils.isEmpty(info.getUu_id())) {
                if (info.getSourceType() == 1000) {
                    avatar.setImageResource(R.drawable.znxh);
                } else {
                    avatar.setImageResource(R.drawable.tz);
                }
                unreadView.setVisibility(View.GONE);
                if (TextUtils.isEmpty(info.getToNameStr())) {
                    contentView.setVisibility(View.GONE);
                } else {
                    contentView.setText(context.getString(R.string.pcenter_message_Tosomeone_d) + info.getToNameStr());
                }
                unreadCountView.setVisibility(View.GONE);
            } else {
                avatar.setImage(info.getLogo());
            }
            // showRead 1 in the extend parameters hides the unread view.
            if (info.getExtendParam() != null && info.getExtendParam().getShowRead() == 1) {
                unreadView.setVisibility(View.GONE);
            }

            // Runs after the fields it reads are final for this notice.
            updateSwipeMargin(info);

            if (info.getTop() == 1) {
                topTag.setVisibility(View.VISIBLE);
            } else {
                topTag.setVisibility(View.GONE);
            }
            // draft_type 1 shows a sending icon when send_status is 1, and a failed icon
            // otherwise. isProcess 1 shows the icon without changing its background. All other
            // notices hide it.
            if (info.getDraft_type() == 1) {
                // 显示发送中和发送失败
                signIcon.setVisibility(View.VISIBLE);
                if (info.getSend_status() == 1) {
                    // 发送中
                    signIcon.setBackgroundResource(R.drawable.ic_notice_sending);
                } else {
                    // 发送失败
                    signIcon.setBackgroundResource(R.drawable.ic_notice_send_failed);
                }
            } else if (info.getIsProcess() == 1) {
                signIcon.setVisibility(View.VISIBLE);
                signIcon.measure(0, 0);
            } else {
                signIcon.setVisibility(View.GONE);
            }

            // The sender line can use screen width minus 110dp, less the unread view's measured
            // width plus 15dp when that view shows.
            int rightKeyword = (int) (ScreenUtil.getScreenSize(ScreenUtil.getDisplayMetrics(context)).getWidth() - DimensionUtils.dpToPx(context, 110));
            if (unreadView.getVisibility() == View.VISIBLE) {
                unreadView.measure(0, 0);
                int unreadViewWidth = unreadView.getMeasuredWidth();
                rightKeyword -= (unreadViewWidth + DimensionUtils.dpToPx(context, 15));
            }
            contentView.setMaxWidth(rightKeyword);

            bindActionButtons(info);
        }

        /**
         * 根据公告类型显示操作按钮并调整侧滑边距
         * @param info 公告信息
         */
        public final void updateSwipeMargin(NoticeInfo info) {
            // Adds up the widths of the visible buttons and shifts the row container right so they
            // stay hidden until swiped. Delete's 56dp is always added.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) itemContainer.getLayoutParams();
            int totalWidth = 0;
            // With a uu_id only delete shows. The read button's visibility is not changed on this
            // path.
            if (!TextUtils.isEmpty(info.getUu_id())) {           //没有置顶，召回，移动
                stickButton.setVisibility(View.GONE);
                recallButton.setVisibility(View.GONE);
                moveButton.setVisibility(View.GONE);
            } else {
                //置顶处理
                stickButton.setVisibility(View.VISIBLE);
                // top 0 shows a 56dp pin button. Any other value shows an 86dp unpin button.
                if (info.getTop() == 0) {//置顶
                    totalWidth += 56;
                    stickButton.setText(context.getString(R.string.grouplist_Top));
                    stickButton.getLayoutParams().width = (int) DimensionUtils.dpToPx(context, 56);
                } else { // 取消置顶
                    totalWidth += 86;
                    stickButton.setText(context.getString(R.string.grouplist_Unpin));
                    stickButton.getLayoutParams().width = (int) DimensionUtils.dpToPx(context, 86);
                }

                //召回处理
                if (info.getSendTag() == 1 && info.getStatus() != 1) {
                    recallButton.setVisibility(View.VISIBLE);
                    totalWidth += 56;
                } else {
                    recallButton.setVisibility(View.GONE);
                }

                //移动处理
                if (info.getSendTag() != 1) {
                    moveButton.setVisibility(View.VISIBLE);
                    totalWidth += 56;
                } else {
                    moveButton.setVisibility(View.GONE);
                }

                //未读处理
                if (info.getSendTag() == 0 && info.getIsread() == 1 && info.getReadStatus() == 0) {
                    readButton.setVisibility(View.VISIBLE);
                    totalWidth += 86;
                    if (info.getIsread() == 0) {
                        readButton.setText("标记已读");
                    } else {
                        readButton.setText("标记未读");
                    }
                } else {
                    readButton.setVisibility(View.GONE);
                }
            }

            //删除按钮默认存在
            deleteButton.setVisibility(View.VISIBLE);
            // Example: top 0, sendTag 0, isread 1 and readStatus 0 give pin 56, move 56 and read
            // 86, plus delete 56, for 254dp.
            params.rightMargin = (int) (-DimensionUtils.dpToPx(context, totalWidth + 56) - 1);
            itemContainer.setLayoutParams(params);
        }

        /**
         * 显示红包信息的公告
         * @param noticeInfo 公告数据
         */
        public final void bindRewardNotice(final NoticeInfo noticeInfo) {
            // Reads content as JSON. optString gives "" for missing keys. On a JSONException the
            // trace is printed and the reward views keep any text from a previous binding.
            bodyView.setVisibility(View.GONE);
            rewardLayout.setVisibility(View.VISIBLE);

            try {
                JSONObject jsonObject = new JSONObject(noticeInfo.getContent());
                rewardUserName.setText(jsonObject.optString("name"));
                rewardSubject.setText(jsonObject.optString("sepcialName"));
                rewardMoney.setText(jsonObject.optString("money"));
                rewardTime.setText(TimeUtils.formatRelativeTime(noticeInfo.getInsertTime(), context));
                final String uid = jsonObject.optString("uid");
                rewardUserName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the profile for the uid read from the JSON and starts it with the
                        // adapter's context.
                        Intent intent = ProfileIntents.createIntentWithUid(view.getContext(), null, uid);
                        context.startActivity(intent);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Gets the swipe-button actions from notice rows. Unpin and top are chosen by the notice's top
     * value.
     */
    public interface NoticeItemListener {
        void onNoticeDelete(NoticeInfo noticeInfo);

        void onNoticeUnpin(NoticeInfo noticeInfo);

        void onNoticeMarkRead(NoticeInfo noticeInfo);

        void onNoticeTop(NoticeInfo noticeInfo);

        void onNoticeRecall(NoticeInfo noticeInfo);

        void onNoticeMove(NoticeInfo noticeInfo);
    }

    /**
     * Gets the row actions of conversation rows, the expand row and folder labels. menuView's
     * selections arrive through onConversationSelected.
     */
    public interface ConversationActionListener {
        void onConversationSelected(ConversationInfo conversationInfo);

        void onConversationMoved(ConversationInfo conversationInfo);

        void onConversationStateChanged(ConversationInfo conversationInfo, boolean checked);

        void onConversationRead(ConversationInfo conversationInfo);

        void onAvatarClicked(ConversationInfo conversationInfo);

        void onEditClicked(ConversationInfo conversationInfo);

        void onNoDisturbToggled(ConversationInfo conversationInfo, boolean newState);

        void onDeleteClicked(ConversationInfo conversationInfo);

        void onExpandClicked(Parcelable expandInfo);

        void onFolderClicked(ConversationFolder folder);

        void onTopClicked(ConversationInfo conversationInfo);
    }

    /**
     * Keeps the caller's list by reference, so later changes to it show after
     * notifyDataSetChanged. It fetches the contact, chat and course manager instances once, and
     * context must be non-null because every holder uses it.
     */
    public ConversationAdapter(Context context,
                               List<ConversationInfo> list_conversation) {
        this.conversations = list_conversation;
        this.context = context;
        this.contactManager = PersonGroupDataManager.getInstance(context);
        this.chatManager = ChatManager.getInstance(context);
        this.courseManager = ChatCourseManager.getInstance(context);

        // Runs the base onItemSelected behavior first, then reports the conversation to
        // actionListener if one is set.
        this.menuView = new FloatingCountTouchListener(this.context) {
            @Override
            public void onItemSelected(ConversationInfo info) {
                super.onItemSelected(info);
                if (actionListener != null) {
                    actionListener.onConversationSelected(info);
                }
            }
        };

    }

}
