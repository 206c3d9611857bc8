/*
 * Binds a mixed list of topic folders and topics to list rows, and getView picks the row kind from
 * each item's runtime type. Folder rows reuse a matching convertView and get a name, divider
 * layout, tap handling and a selection checkbox. Topic rows are inflated fresh and filled by
 * bindHeader, which calls the content, image, attachment, last-reply, action, checkbox and tag
 * binders in turn. Most user actions are forwarded to an OperateCallbacks instance that must be
 * installed with setOperateCallbacks before rows are bound, because click handlers and
 * bindCheckBox call it without a null check. The shared choiceModel flag switches rows between
 * normal actions and selection; in selection, row taps toggle the checkbox and its listener
 * reports the change.
 */
package com.elnoren.mobile.group.branch;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util4.ImageUrlUtils;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.view.AttachmentView;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.LastReply;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicTagsInfo;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.bean.PrefixItem;
import com.elnoren.mobile.group.ui.TopicFolderListItem;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.group.widget.TopicRootItemView;
import com.elnoren.mobile.live.LiveStatusManager2;
import com.elnoren.mobile.note.widget.DynamicItemImageAndVideoLayout;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.util.TimeUtils;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.CircleImageView;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

public class TopicRootRecycleNewAdapter extends BaseAdapter {

    /**
     * Host-side contract that the adapter reads for login, checked and selected state, and calls
     * for every row action it forwards. The adapter keeps no per-item checked flags of its own;
     * bindCheckBox and the tap handlers ask these methods each time.
     */
    public interface OperateCallbacks {

        boolean isReady();

        boolean canSelect();

        /**
         * 是否已登录
         */
        boolean isLoggedIn();

        /**
         * 主题是否处于选中状态
         */
        boolean isTopicChecked(Topic pTopic);

        /**
         * 文件夹是否处于选中状态
         */
        boolean isFolderChecked(TopicFolder pFolder);

        /**
         * 打开主题详情页面
         */
        void openTopicDetail(Topic pTopic, boolean pFocusReply);

        /**
         * 打开用户信息页面
         */
        void openUserProfile(String pFaceUid);

        /**
         * 处理主题被点击
         */
        void onTopicClick(Topic pTopic, boolean pPraise,View view);

        /**
         * 处理主题被长按
         */
        boolean onTopicLongClick(View contentCover, View flowerCover, View attachmentCover, Topic pTopic);


        /**
         * 处理文件夹被长按
         */
        boolean onFolderLongClick(View pView, TopicFolder pFolder);

        /**
         * 处理点赞被点击
         */
        void onPraiseClick(Topic pTopic);

        /**
         * 处理转发被点击
         */
        void onShareClick(Topic pTopic);

        /**
         * 处理回复被点击
         */
        void onReplyClick(Topic pTopic);

        /**
         * 主题最新回复被点击
         */
        void onReplyLayoutClick(Topic topic);

        void onMoreClick(Topic pTopic);

        void onFolderClick(TopicFolder folder, View pView);      //主题文件夹被点击

        void onFolderUpdate(TopicFolder folder);                  //该主题文件夹被更新

        void onFolderMove(TopicFolder folder);               //该主题文件夹被移动

        void onFolderDelete(TopicFolder folder);                 //该主题文件夹被删除


        /**
         * 选择状态下主题或文件夹的选中状态改变时触发
         */
        void onCheckedChange(Topic pTopic, TopicFolder topicFolder, boolean value);

        UserFlower getFlowerData(Topic topic);

        /**
         * 附件折叠栏被点击
         */
        void onFlowerClick(Topic topic);

        /**
         * 附件被长按。
         */
        void onAttachmentLongClick(View parent, View flowerCover, Topic topic, Attachment attachment);

        /**
         * 主题或文件夹是否被选中
         */
        boolean isSelected(Topic pTopic, TopicFolder topicFolder);

        /**
         * Supplies the class item handed to GroupUtils.openTopicFolder when a linked folder name
         * inside a topic's body text is tapped.
         */
        CourseGroupClassItem getClassItem();
    }
    public Context context;
    public LayoutInflater inflater;
    /**
     * Rows in display order; each element is expected to be a TopicFolder or a Topic, and getView
     * hands back the recycled view unchanged for anything else. setDataList stores the caller's
     * list reference itself, so later edits to that list show up here.
     */
    public List<Parcelable> dataList;
    /**
     * When true, rows show their checkboxes, and taps on a row or on a topic's share button toggle
     * the checkbox instead of opening or sharing.
     */
    public boolean choiceModel = false;
    public OperateCallbacks operateCallbacks;
    /**
     * Passed to each topic's image layout as its type; the value 2 also forces the reason line to
     * show in bindHeader, even when the topic has no reason text.
     */
    public int recycleType = 0;
    public LiveStatusManager2 liveHelper;
    public PersonGroupDataManager contacts;
    /**
     * Forwarded to every topic's image layout. When it is 1, the segmentation view under a topic's
     * attachments is shown.
     */
    public int typeReply = 0;
    public List<View> footerViews = new ArrayList<>();
    /**
     * Width for one of three tiles after 100dp is taken from the screen width. Example: a 1080px
     * screen at density 3 gives (1080 - 300) / 3 = 260px.
     */
    public int itemWidth;
    /**
     * Selection lists held for the host; both setters store the passed list object itself rather
     * than a copy, so changes on either side are shared.
     */
    public ArrayList<TopicFolder> selectFolders = new ArrayList<>();
    public ArrayList<Topic> selectTopics = new ArrayList<>();

    public TopicRootRecycleNewAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.context = context;
        int screenWidth = ScreenUtil.getDisplay(ScreenUtil.getWindowManager(context)).getWidth();
        itemWidth = (int) ((screenWidth - DimensionUtils.dpToPx(context, 100.0f)) / 3.0f);
        contacts = PersonGroupDataManager.getInstance(context);
        dataList = new ArrayList<>();
    }

    /**
     * Static accessors let code outside the adapter, such as FolderLongClickListener, reach the
     * callbacks and context.
     */
    public static OperateCallbacks getOperateCallbacks(TopicRootRecycleNewAdapter adapter) {
        return adapter.operateCallbacks;
    }

    public static Context getContext(TopicRootRecycleNewAdapter adapter) {
        return adapter.context;
    }

    /**
     * 设置话题标签集合
     */
    public final void bindTags(final TopicHolder holder, final Topic pTopic) {
        if (pTopic == null) {
            return;
        }
        // A null topic returns before this point and leaves the tag row as it was; a null or empty
        // label list hides the whole tag row.
        List<TopicTagsInfo> labelList = pTopic.getLabel();
        if (labelList == null || labelList.isEmpty()) {
            holder.tabsLayout.setVisibility(View.GONE);
            return;
        }
        holder.tabsLayout.setVisibility(View.VISIBLE);
        // A new TagAdapter is built on every bind. Each tag inflates its own view with no parent,
        // and the name is concatenated with an empty string to make it text.
        TagAdapter<TopicTagsInfo> tagAdapter = new TagAdapter<TopicTagsInfo>(labelList) {
            @Override
            public View getView(FlowLayout parent, int position, final TopicTagsInfo o) {
                View tabItemView = LayoutInflater.from(context).inflate(R.layout.layout_topic_list_tabs, null);
                TextView tvTabName = (TextView) tabItemView.findViewById(R.id.tv_tab_name);
                if (o instanceof TopicTagsInfo) {
                    tvTabName.setText(o.getName() + "");
                }
                return tabItemView;
            }
        };
        holder.tagsLayout.setAdapter(tagAdapter);
    }

    public void setTypeReply(int type) {
        this.typeReply = type;
    }

    /**
     * 是否显示未读状态
     */
    public final void bindUnreadTag(ImageView ivUnreadTag, Topic item) {
        // The tag is shown only when getAlreadlyRead() returns exactly 1; every other value hides
        // it.
        if (item.getAlreadlyRead() == 1) {   //已读
            ivUnreadTag.setVisibility(View.VISIBLE);
        } else {  //未读
            ivUnreadTag.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏点赞数据
     */
    public final void hideFlower(TopicHolder holder, Topic pTopic) {
        holder.flowerView.setVisibility(View.GONE);
    }

    public void setSelectFolders(ArrayList<TopicFolder> mSelectFolders) {
        selectFolders = mSelectFolders;
    }

    public void setSelectTopics(ArrayList<Topic> mSelectTopics) {
        this.selectTopics = mSelectTopics;
    }

    /**
     * 附件展开折叠
     */
    public final void bindAttachmentFold(boolean isShow, final Topic pTopic, int totalSize, final TopicHolder holder) {
        // When shown, the right-hand arrow follows the topic's fold flag: getIsAttachmentFold() of
        // 1 gets the up arrow, and any other value gets the down arrow. The label carries
        // totalSize, so three attachments give 共3个附件.
        if (isShow) {
            holder.foldView.setVisibility(View.VISIBLE);
            if (pTopic.getIsAttachmentFold() == 1){
                holder.foldView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.icon_more_atts), null, context.getResources().getDrawable(R.drawable.gray_ic_up_reply), null);
            }else{
                holder.foldView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.icon_more_atts), null, context.getResources().getDrawable(R.drawable.gray_ic_down_reply), null);
            }
            holder.foldView.setText("共" + totalSize + "个附件");
        } else {
            holder.foldView.setVisibility(View.GONE);
        }
    }


    public void addFooter(View footerView) {
        footerViews.add(footerView);
    }

    /**
     * Returns the index of the first attachment whose type is not 29. If every attachment has type
     * 29, it returns 6 when there are more than six and -1 otherwise; null or empty input also
     * gives -1. Examples: types [29, 29, 5] give 2, eight type-29 items give 6, and three give -1.
     */
    public final int findFirstOtherAttachmentIndex(List<Attachment> list_attachment) {
        if (list_attachment == null || list_attachment.isEmpty()) {
            return -1;
        } else {
            for (int i = 0; i < list_attachment.size(); i++) {
                Attachment attachment = list_attachment.get(i);
                if (attachment.getAttachmentType() != 29) {
                    return i;
                }
            }
            if (list_attachment.size() > 6){
                return 6;
            }
        }
        return -1;
    }

    public List<View> getFooters() {
        return footerViews;
    }

    /**
     * Keeps the type-29 attachments in their original order. Null or empty input returns null
     * rather than an empty list, and bindImages checks for both cases.
     */
    public final ArrayList<Attachment> filterImageAttachments(List<Attachment> list) {
        if (list != null && !list.isEmpty()) {
            ArrayList<Attachment> listImages = new ArrayList<>();
            for (int index = 0; index < list.size(); index++) {
                Attachment item = list.get(index);
                if (item.getAttachmentType() == 29) {
                    listImages.add(item);
                }
            }
            return listImages;
        } else {
            return null;
        }
    }

    public ArrayList<TopicFolder> getSelectFolders() {
        return selectFolders;
    }

    @Override
    public int getCount() {
        // A null dataList counts as empty, so the list shows no rows.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList == null ? null : dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so a row's id changes whenever items are inserted or removed
        // above it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object o = getItem(position);
        // A null item returns convertView unchanged, without binding anything.
        if (o == null) {
            return convertView;
        }
        if (o instanceof TopicFolder) {
            // convertView is reused only when it is already a folder row; a null view or a topic
            // row forces a fresh inflate, so the two row kinds never share views. The cast assumes
            // item_topic_folder's root is a TopicFolderListItem.
            TopicFolderListItem convertView1 = (TopicFolderListItem) ((convertView == null || !(convertView instanceof TopicFolderListItem)) ? inflater.inflate(R.layout.item_topic_folder, null) : convertView);
            // A new holder is built on every call, so the child-view lookups are repeated for each
            // bind.
            FolderHolder holder = new FolderHolder(convertView1);
            final TopicFolder folder = (TopicFolder) o;
            // Choice mode swaps the bottom divider for the second divider view; normal mode shows
            // only the bottom divider. The first divider stays hidden in both modes.
            if (isChoiceModel()) {
                holder.bottomDeliverView.setVisibility(View.GONE);
                holder.deliverView.setVisibility(View.GONE);
                holder.deliverView2.setVisibility(View.VISIBLE);
            } else {
                holder.bottomDeliverView.setVisibility(View.VISIBLE);

                holder.deliverView.setVisibility(View.GONE);
                holder.deliverView2.setVisibility(View.GONE);
            }

            holder.nameView.setText(folder.getName());
            holder.rootView.setTag(holder);
            holder.mainLayout.setTag(holder);
            // In choice mode a tap sets the checkbox to the opposite of the host's current checked
            // state, and the listener installed by bindCheckBox then reports the change. Outside
            // choice mode the tap opens the folder through the callbacks, passing the tapped view.
            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isChoiceModel()) {
                        boolean isCheck = operateCallbacks.isFolderChecked(folder);
                        holder.checkBox.setChecked(!isCheck);
                    } else {
                        operateCallbacks.onFolderClick(folder, v);
                    }

                }
            });

            holder.redTagView.setVisibility(View.GONE);
            if (operateCallbacks != null) {
                operateCallbacks.isReady();
            }
            holder.groupCountView.setVisibility(View.GONE);
            // Passing a null topic makes bindCheckBox read folder selection and report changes
            // against this folder.
            bindCheckBox(holder.checkBox, null, folder);
            return convertView1;
        }

        if (o instanceof Topic) {
            TopicRootItemView convertView2;
            // Topic rows always inflate a new item view and ignore convertView. Every binder below
            // therefore starts from the layout's initial state; bindAttachments relies on this,
            // because it only ever switches its layouts to visible.
            convertView2 = (TopicRootItemView) inflater.inflate(R.layout.item_root_topic, null);
            TopicHolder holder = new TopicHolder(convertView2);
            // The item view gets the same choice flag, so its own behavior matches the adapter's
            // mode.
            convertView2.setChoiceModel(choiceModel);
            final Topic topic = (Topic) o;
            if (isChoiceModel()) {
                holder.viewDeliver.setVisibility(View.VISIBLE);

                holder.deliverView.setVisibility(View.GONE);
                holder.bottomDeliverView.setVisibility(View.GONE);
            } else {
                holder.deliverView.setVisibility(View.GONE);
                holder.viewDeliver.setVisibility(View.GONE);
                holder.bottomDeliverView.setVisibility(View.VISIBLE);
            }
            // Fills every part of the row from the topic before the row-level listeners are
            // attached.
            bindHeader(holder, topic);
            // Tap handling mirrors folder rows. In choice mode the checkbox is toggled and reports
            // through bindCheckBox's listener; otherwise the callbacks receive the topic, false
            // for pPraise, and the tapped view.
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isChoiceModel()) {
                        boolean isCheck = operateCallbacks.isTopicChecked(topic);
                        holder.checkBox.setChecked(!isCheck);
                    } else {
                        operateCallbacks.onTopicClick(topic, false,v);
                    }
                }
            });
            // Long presses on the row and on any image tile go to the same callback with the item
            // view and both cover views, so the host can handle them alike.
            holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return operateCallbacks.onTopicLongClick(holder.itemView, holder.viewCover, holder.attachmentCover, topic);
                }
            });

            holder.imagesLayout.setType(recycleType);
            holder.imagesLayout.setOnOperateItemCallbacks(new DynamicItemImageAndVideoLayout.OnOperateItemCallbacks() {
                @Override
                public boolean onItemLongClick(Attachment attachment, View view) {
                    return operateCallbacks.onTopicLongClick(holder.itemView, holder.viewCover, holder.attachmentCover, topic);
                }
            });
            holder.imagesLayout.setTypeReply(typeReply);
            // The tapped image list is turned into URLs in the same order, so currentIndex still
            // points at the tapped image. A null or empty list opens nothing.
            holder.imagesLayout.setOnOperateItemImageCallbacks(new DynamicItemImageAndVideoLayout.OnOperateItemImageCallbacks() {
                @Override
                public void onImageClick(List<TopicImage> list_simple_image, int currentIndex) {
                    if (list_simple_image == null || list_simple_image.isEmpty()) {
                        return;
                    } else {
                        ArrayList<String> list_urls = new ArrayList<>();
                        for (TopicImage item : list_simple_image) {
                            list_urls.add(item.getImgUrl());
                        }
                        TopicImageViewerActivity.openUrlsFromContext(context, list_urls, currentIndex);
                    }
                }
            });
            return convertView2;
        }
        // Items of any other type fall through with the recycled view.
        return convertView;
    }

    public ArrayList<Topic> getSelectTopics() {
        return selectTopics;
    }

    /**
     * Sets the view's text and makes the first occurrence of the folder's name a tappable span in
     * #0099FF without underline, which opens that folder. Null or empty text becomes an empty
     * string, and a null folder or blank folder name sets plain text. If the name is not found in
     * the text, the method returns without changing the view. Exceptions are printed and
     * swallowed.
     */
    public final void bindPrefixedText(String strText, TextView textView, final PrefixItem.PrefixFolder folder) {
        try {
            if (StringUtils3.isEmpty(strText)) {
                strText = "";
            }
            if (folder != null && !StringUtils3.isBlank(folder.folderName)) {
                // bindContent puts the name at the front, so the index is usually 0. With the
                // six-space choice padding it becomes 6: the name "Notes" then spans 6 to 11.
                final int beginStartIndex = strText.indexOf(folder.folderName);
                if (beginStartIndex < 0) {
                    return;
                }
                String text = strText;
                final SpannableString spannableString = new SpannableString(text);
                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // The tap reads operateCallbacks when it happens, so the callbacks must
                        // still be set. The folder id is narrowed to int for the call.
                        GroupUtils.openTopicFolder(context, folder.circleId, (int) folder.folderId, folder.folderName, operateCallbacks.getClassItem());
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setColor(Color.parseColor("#0099FF"));
                    }
                }, beginStartIndex, beginStartIndex + folder.folderName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // LinkMovementMethod is what lets the ClickableSpan receive taps at all; without
                // it the span would only be colored.
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                // The spanned text is set as is, so the folder name stays clickable and colored.
                textView.setText(spannableString);
                return;
            }
            textView.setText(strText);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isChoiceModel() {
        return choiceModel;
    }

    public final void openTopic(Topic pTopic) {
        // Wraps the topic in a SourceData with source type 1 and starts a single-item forward from
        // the adapter's context.
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(1);
        sourceData.setTopic(pTopic);
        ForwardAttachmentFactory.startForwardSingle(context, sourceData);
    }

    public final void bindCheckBox(final CheckBox pCheckBox, final Topic topic, final TopicFolder folder) {
        // The old listener is detached first. This keeps the setChecked calls below, and any
        // listener left from an earlier bind of this view, from reporting a change to the host.
        pCheckBox.setOnCheckedChangeListener(null);
        if (isChoiceModel()) {
            pCheckBox.setVisibility(View.VISIBLE);
        } else {
            pCheckBox.setVisibility(View.GONE);
        }
        // Checked state comes from isSelected first; only when that is false does it fall back to
        // isTopicChecked or isFolderChecked. With neither a topic nor a folder, the box is
        // cleared. Example: isSelected false and isFolderChecked true give a checked box.
        boolean checked = false;
        if (topic != null) {
            checked = this.operateCallbacks.isSelected(topic, null);
        } else {
            if (folder != null) {
                checked = this.operateCallbacks.isSelected(null, folder);
            }
        }
        if (checked) {
            pCheckBox.setChecked(true);
        } else {
            if (topic != null) {
                pCheckBox.setChecked(this.operateCallbacks.isTopicChecked(topic));
            } else {
                if (folder != null) {
                    pCheckBox.setChecked(this.operateCallbacks.isFolderChecked(folder));
                } else {
                    pCheckBox.setChecked(false);
                }
            }
        }
        // Only an enabled checkbox gets the normal drawable and a listener, so toggling a disabled
        // box from a row tap is never reported to the host.
        if (pCheckBox.isEnabled()) {
            pCheckBox.setButtonDrawable(com.gartetor.R.drawable.checkbox_group_member);

            pCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (operateCallbacks != null) {
                        operateCallbacks.onCheckedChange(topic, folder, isChecked);
                    }
                }
            });
        } else {
            pCheckBox.setButtonDrawable(R.drawable.checkbox_unnable);
        }
    }
    /**
     * 绑定附件
     */
    public final void bindAttachments(final TopicHolder holder, final Topic pTopic) {
        // The long press is consumed only when callbacks exist. The host receives the attachment
        // layout, its cover view, the topic and the pressed attachment.
        holder.attachmentLayout.setOnItemLongClickListener(new AttachmentViewLayout.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(boolean isLongClick, AttachmentView attachmentView) {
                if (operateCallbacks != null) {
                    operateCallbacks.onAttachmentLongClick(holder.attachmentLayout, holder.attachmentCover, pTopic, attachmentView.getAttachment());
                    return true;
                }
                return false;
            }
        });
        List<Attachment> list_attachment = pTopic.getAttachment();
        // Nothing here hides the attachment layouts when the lists are empty. They keep their
        // state from the freshly inflated row.
        if (list_attachment != null && list_attachment.size() > 0) {
            holder.attachmentLayout.setShowTailView(false);
            if (pTopic.getIsAttachmentFold() == 1){  //展开时显示全部附件
                bindAttachmentFold(true, pTopic, list_attachment.size(), holder);
                holder.attachmentLayout.setAttachmentList(list_attachment);
            }else{      //折叠               如果大于1个只显示第一个，并以“x个附件” 显示提示
                if (list_attachment.size() > 1){
                    bindAttachmentFold(true, pTopic, list_attachment.size(), holder);
                    // A new one-element list is built so that the topic's own attachment list is
                    // left intact while the row is folded.
                    List<Attachment> list = new ArrayList<>();
                    list.add(list_attachment.get(0));
                    holder.attachmentLayout.setAttachmentList(list);
                }else{
                    bindAttachmentFold(false,pTopic,0,holder);
                    holder.attachmentLayout.setAttachmentList(list_attachment);
                }
            }
            holder.attachmentLayout.setVisibility(View.VISIBLE);
            // typeReply 1 shows the segmentation line under the attachments; any other value hides
            // it.
            if (typeReply == 1){
                holder.segmentationView.setVisibility(View.VISIBLE);
            }else{
                holder.segmentationView.setVisibility(View.GONE);
            }
        }
        // Transition attachments are always shown in full, with no folding or count label.
        if (pTopic.getTransitionAttachment() != null && pTopic.getTransitionAttachment().size() > 0) {
            List<Attachment> list_attachment2 = pTopic.getTransitionAttachment();
            holder.transitionAttachmentLayout.setShowTailView(false);
            holder.transitionAttachmentLayout.setAttachmentList(list_attachment2);
            holder.transitionAttachmentLayout.setVisibility(View.VISIBLE);
        }

        // Tapping the fold label only notifies onFlowerClick; nothing here flips the fold flag.
        // The label and list change only after the host updates getIsAttachmentFold and the row is
        // bound again.
        holder.foldView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operateCallbacks != null) {
                    operateCallbacks.onFlowerClick(pTopic);
                }
            }
        });
        // Runs after setAttachmentList so it walks the attachment views just created. For a
        // clickable topic, each view's operation callback is cleared.
        for (int index = 0; index < holder.attachmentLayout.getAttachmentListSize(); index++) {
            AttachmentView attachmentView = holder.attachmentLayout.getAttachmentView(index);
            if (attachmentView != null) {
                if (pTopic.isClickable()) {
                    attachmentView.setOperationCallback(null);
                }
            }
        }
    }

    /**
     * 隐藏关注按钮
     */
    public final void hideAttentionButton(TopicHolder holder, final Topic pTopic) {
        holder.attentionButton.setVisibility(View.GONE);
    }

    public void setChoiceModel(boolean pChoiceModel) {
        choiceModel = pChoiceModel;
    }

    public final void bindActions(TopicHolder holder, final Topic pTopic) {
        long publishTime = pTopic.getCreate_time();
        // A creation time of 0 or less hides the time view instead of formatting it.
        if (publishTime > 0) {
            holder.publishTimeView.setText(TimeUtils.formatPostTime(publishTime));
            holder.publishTimeView.setVisibility(View.VISIBLE);
        } else {
            holder.publishTimeView.setVisibility(View.GONE);
        }
        // Only share follows choice mode; praise and reply reach the callbacks even while the list
        // is selecting.
        holder.shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isChoiceModel()) {
                    boolean isCheck = operateCallbacks.isTopicChecked(pTopic);
                    holder.checkBox.setChecked(!isCheck);
                } else {
                    operateCallbacks.onShareClick(pTopic);
                }
            }
        });
        // The labels and praise icon are set on every bind, so the row never keeps text from an
        // earlier state.
        holder.shareView.setText(R.string.topic_share);
        holder.praiseView.setText(R.string.topic_like);
        holder.praiseView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dynamic_prise, 0, 0, 0);
        holder.praiseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                operateCallbacks.onPraiseClick(pTopic);
            }
        });
        holder.replyView.setText(context.getString(R.string.topic_review));
        holder.replyLayoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                operateCallbacks.onReplyClick(pTopic);
            }
        });
    }

    public final void bindImages(TopicHolder holder, final Topic pTopic) {
        List<TopicImage> list_simple_image = pTopic.getContent_imgs();
        List<Attachment> list_attachment = pTopic.getAttachment();
        // Images come from two sources: content images and type-29 attachments. With neither, both
        // image views are hidden. With only attachments, they go in the second argument. With
        // content images, attachments are added only when some exist, so setItems never gets an
        // empty attachment list. Example: no content images and attachment types [29, 5] pass one
        // attachment; types [5] alone hide the area.
        int other_index = findFirstOtherAttachmentIndex(list_attachment);
        ArrayList<Attachment> list_photo_attachment = filterImageAttachments(list_attachment);
        if ((list_simple_image == null || list_simple_image.isEmpty())) {
            if (list_attachment == null || list_attachment.isEmpty()) {
                holder.imageLayout.setVisibility(View.GONE);
                holder.imagesLayout.setVisibility(View.GONE);
            } else {
                if (list_photo_attachment == null || list_photo_attachment.isEmpty()) {
                    holder.imageLayout.setVisibility(View.GONE);
                    holder.imagesLayout.setVisibility(View.GONE);
                } else {
                    holder.imagesLayout.setItems(null, list_photo_attachment);
                    holder.imageLayout.setVisibility(View.VISIBLE);
                    holder.imagesLayout.setVisibility(View.VISIBLE);
                }
            }
        } else {
            holder.imageLayout.setVisibility(View.VISIBLE);
            holder.imagesLayout.setVisibility(View.VISIBLE);
            int count = list_simple_image.size();
            if (list_photo_attachment == null || list_photo_attachment.isEmpty()) {
                holder.imagesLayout.setItems(list_simple_image, null);
            } else {
                holder.imagesLayout.setItems(list_simple_image, list_photo_attachment);
            }
        }
    }

    public final String trimBlankLines(String strTitle) {
        // Null or empty input gives an empty string.
        if (TextUtils.isEmpty(strTitle)) {
            return "";
        }
        // Text without newlines is returned as it is, with its spacing intact.
        if (!strTitle.contains("\n")) {
            return strTitle;
        }
        // Empty lines are dropped and the rest are joined again with newlines. Example: "a\n\nb\n"
        // splits into ["a", "", "b"], builds "\na\nb", and returns "a\nb".
        String[] temp = strTitle.split("\n");
        String strResult = "";
        for (int index = 0; index < temp.length; index++) {
            if (!TextUtils.isEmpty(temp[index])) {
                strResult += ("\n" + temp[index]);
            }
        }
        if (!TextUtils.isEmpty(strResult)) {
            // Removes the leading newline added before the first kept line.
            strResult = strResult.substring(1, strResult.length());
        }
        return strResult;
    }

    public final void bindContent(final TopicHolder holder, final Topic pTopic) {
        if (pTopic == null || holder == null) {
            return;
        }
        // Layout type 0 allows 3 body and 3 title lines, type 1 allows 5 and 3, and type 2 allows
        // 3 and 2. Any other value gets 4 and 4.
        int contentLayoutType = getContentLayoutType(pTopic);
        if (contentLayoutType == 0) {
            holder.textView.setMaxLines(3);
            holder.titleView.setMaxLines(3);
        } else if (contentLayoutType == 1) {
            holder.textView.setMaxLines(5);
            holder.titleView.setMaxLines(3);
        } else if (contentLayoutType == 2) {
            holder.textView.setMaxLines(3);
            holder.titleView.setMaxLines(2);
        } else {
            holder.textView.setMaxLines(4);
            holder.titleView.setMaxLines(4);
        }
        String strTitle = "";
        String strContent = "";
        if (!TextUtils.isEmpty(pTopic.getContent())) {
            // The trimmed content is shown at once, but bindPrefixedText replaces it at the end,
            // once the folder prefix and any padding are known.
            strContent = pTopic.getContent().trim();
            holder.textView.setText(strContent.trim());
        } else {
            holder.textView.setText("");

        }

        // The title is set now so the measurement below sees the real title. It is overwritten at
        // the end, possibly with padding in front.
        strTitle = trimBlankLines(pTopic.getTitle()).trim();
        if (StringUtils3.isBlank(strTitle)) {
            strTitle = "";
        }
        holder.titleView.setText(strTitle);

        // Active topics never show the title line here, even when a title exists.
        if (StringUtils3.isEmpty(strTitle) || pTopic.isActiveTopic()) {
            holder.titleLayout.setVisibility(View.GONE);
        } else {
            holder.titleLayout.setVisibility(View.VISIBLE);
        }
        PrefixItem.PrefixFolder folder = null;
        {
            // Only the first prefix counts, and only when its type is 1 and it carries a folder.
            // The folder's name is put in front of the body so bindPrefixedText can find and link
            // it.
            if (pTopic.getPrefix() != null && !pTopic.getPrefix().isEmpty()) {
                PrefixItem item = pTopic.getPrefix().get(0);
                if (item != null && item.getPrefixType() == 1 && item.getPrefixFolder() != null) {
                    folder = item.getPrefixFolder();
                    strContent = folder.folderName + strContent;
                }
            }
        }
        // The check uses the body after the folder prefix is added, so a topic with an empty body
        // but a folder prefix still shows the body line.
        if (StringUtils3.isEmpty(strContent) || pTopic.isActiveTopic()) {
            holder.textLayout.setVisibility(View.GONE);
        } else {
            holder.textLayout.setVisibility(View.VISIBLE);
        }

        int titleHeightLevel = 0;
        if (holder.titleLayout.getVisibility() == View.VISIBLE) {
            // Unspecified specs measure with no width limit, so wrapping adds no lines, and the
            // height divided by 18sp in pixels gives a rough line count. Example: a 216px height
            // with 18sp at 54px gives 4, which hides the body.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            holder.titleView.measure(widthSpec, heightSpec);
            titleHeightLevel = (int) (holder.titleView.getMeasuredHeight() / DimensionUtils.spToPx(context, 18f));
        }

        if (titleHeightLevel >= 4) {
            holder.textLayout.setVisibility(View.GONE);
        }
        holder.titleTagView.setVisibility(View.GONE);
        holder.textTagView.setVisibility(View.GONE);
        if (pTopic.getChoice() == 1) {// 精选：在标题或正文前留出标签的位置
            String paddingStr = "      ";
            // The tag goes on the title when the title shows, or when neither the title nor the
            // body shows; in that second case the title line is forced visible to carry the tag.
            // Otherwise the tag goes on the body, but only if the body is visible.
            if ((holder.titleLayout.getVisibility() == View.VISIBLE) || ((holder.titleLayout.getVisibility() == View.GONE) && (holder.textLayout.getVisibility() == View.GONE))) {
                holder.titleTagView.setVisibility(View.VISIBLE);
                holder.textTagView.setVisibility(View.GONE);
                strTitle = paddingStr + strTitle;
                holder.titleLayout.setVisibility(View.VISIBLE);
            } else {
                if (holder.textLayout.getVisibility() == View.VISIBLE) {
                    holder.textTagView.setVisibility(View.VISIBLE);
                    strContent = paddingStr + strContent;
                }
            }
        }
        // The title is never linked. The body links the folder name, which starts at index 0, or
        // at 6 after padding.
        bindPrefixedText(strTitle, holder.titleView, null);
        bindPrefixedText(strContent, holder.textView, folder);
    }

    public final int getContentLayoutType(final Topic pTopic) {
        // Returns 2 when the topic has any attachment or content image, 1 when it has both title
        // and content but no media, and 0 otherwise, including for a null topic. Trace: title "A",
        // content "B", no media: the outer test passes on the content, every inner clause is
        // false, so the result is 1. Title only: the outer test fails, so the result is 0.
        int result = 0;
        if (pTopic != null) {
            // Null lists are replaced with empty ones so the isEmpty checks below cannot fail on
            // null.
            List<Attachment> list_attachment = pTopic.getAttachment() == null ? new ArrayList<Attachment>() : pTopic.getAttachment();
            List<TopicImage> list_simple_image = pTopic.getContent_imgs() == null ? new ArrayList<TopicImage>() : pTopic.getContent_imgs();
            if (TextUtils.isEmpty(pTopic.getTitle()) || !TextUtils.isEmpty(pTopic.getContent()) || !list_attachment.isEmpty() || !list_simple_image.isEmpty()) {
                if (TextUtils.isEmpty(pTopic.getTitle()) || TextUtils.isEmpty(pTopic.getContent()) || !list_attachment.isEmpty() || !list_simple_image.isEmpty()) {
                    if (!list_attachment.isEmpty() || !list_simple_image.isEmpty()) {
                        result = 2;
                    }
                } else {
                    result = 1;
                }
            }

        }
        return result;
    }

    public final void bindHeader(TopicHolder holder, final Topic pTopic) {
        // Both covers are reset to transparent on every bind.
        holder.contentCover.setBackgroundColor(Color.TRANSPARENT);
        holder.attachmentCover.setBackgroundColor(Color.TRANSPARENT);
        // The avatar is loaded from a 120-square variant of the photo URL, with the default
        // portrait used until it loads or on failure.
        ImageLoader2.loadImage(context, ImageUrlUtils.squareUrl(pTopic.getPhoto(), 120), holder.avatarView, com.gartetor.R.drawable.icon_user_head_portrait);
        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Avatar and author name both open the creator's profile by create_puid.
                operateCallbacks.openUserProfile(pTopic.getCreate_puid());
            }
        });
        holder.authorView.setText(pTopic.getCreaterName());
        holder.authorView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                operateCallbacks.openUserProfile(pTopic.getCreate_puid());
            }
        });
        hideFlower(holder, pTopic);
        hideAttentionButton(holder, pTopic);
        bindUnreadTag(holder.unreadTag, pTopic);
        // The unit text is filled but the view is hidden straight after, so it never shows here.
        holder.unitView.setText(pTopic.getCreaterFacility());
        holder.unitView.setVisibility(View.GONE);
        // Each binder fills one area of the row from the topic. bindCheckBox and the action
        // listeners use operateCallbacks, which must be set by this point.
        bindContent(holder, pTopic);
        bindImages(holder, pTopic);
        bindAttachments(holder, pTopic);
        bindLastReply(holder, pTopic);
        bindActions(holder, pTopic);
        bindCheckBox(holder.checkBox, pTopic, null);
        bindTags(holder, pTopic);
        holder.countLayout.setVisibility(View.GONE);
        // recycleType 2 always shows the reason line; other types show it only when the reason is
        // non-empty.
        if (recycleType == 2) {
            holder.deleteReasonView.setVisibility(View.VISIBLE);
            holder.deleteReasonView.setText(pTopic.getReason() + "");
        } else if (!TextUtils.isEmpty(pTopic.getReason())) {
            holder.deleteReasonView.setVisibility(View.VISIBLE);
            holder.deleteReasonView.setText(pTopic.getReason() + "");
        } else {
            holder.deleteReasonView.setVisibility(View.GONE);
        }

    }

    public final void bindLastReply(final TopicHolder holder, final Topic pTopic) {
        final LastReply lastReply = pTopic.getLastReply();
        // A reply whose uid is 0 counts as no reply and hides the reply area.
        if (lastReply != null && lastReply.getUid() != 0) {
            String strReplier = lastReply.getName();
            // The name falls back to the nickname, then to an empty string, before a full-width
            // colon is added.
            if (StringUtils3.isEmpty(strReplier)) {
                strReplier = lastReply.getNick();
            }
            if (strReplier == null) {
                strReplier = "";
            }
            strReplier += "：";
            holder.replierView.setText(strReplier);
            holder.replierView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The replier's puid is converted to a string for the profile callback.
                    operateCallbacks.openUserProfile("" + lastReply.getPuid());
                }
            });

            String strContent = "";
            if (lastReply.getContent() == null) {
                strContent = "";
            } else {
                strContent = lastReply.getContent();

            }
            // The smiley-converted span is used unless it is null or blank; otherwise the raw
            // content is set.
            final Spannable span = SmileUtils.getSmiledText(context, strContent, true);
            if (span != null && !StringUtils3.isBlank(span + "")) {
                holder.replyTextView.setText(span);
            } else {
                holder.replyTextView.setText(strContent);
            }
            holder.rootView.setTag(holder);
            holder.replyTextView.setTag(holder);
            // Tapping the reply text opens the topic detail without focusing the reply box.
            // Tapping elsewhere in the reply area calls onReplyLayoutClick.
            holder.replyTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    operateCallbacks.openTopicDetail(pTopic, false);
                }
            });
            holder.replyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    operateCallbacks.onReplyLayoutClick(pTopic);
                }
            });
            holder.replyLayout.setVisibility(View.VISIBLE);
        } else {
            holder.replyLayout.setVisibility(View.GONE);
        }
    }


    public void setLiveHelper(LiveStatusManager2 liveStatusManager2) {
        this.liveHelper = liveStatusManager2;
    }

    /**
     * The list object is stored as given, and observers are not notified here. The caller must
     * call notifyDataSetChanged for the list view to redraw.
     */
    public void setDataList(List<Parcelable> dataList) {
        this.dataList = dataList;
    }

    /**
     * Must be called before any row is bound, because bindCheckBox and most tap handlers call the
     * callbacks without checking for null.
     */
    public void setOperateCallbacks(OperateCallbacks operateCallbacks) {
        this.operateCallbacks = operateCallbacks;
    }

    /**
     * Takes effect on rows bound after the call: it sets the image layout type and the reason line
     * behavior.
     */
    public void setRecycleType(int resType) {
        this.recycleType = resType;
    }

    /**
     * Finds a folder row's child views. It is created fresh on every getView call, and the base
     * class only keeps the item view.
     */
    public static class FolderHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public View coverView;
        public TextView nameView;
        public ImageView redTagView;
        public TextView moveButton;
        public TextView deleteButton;
        public TextView updateButton;
        public View mainLayout;
        public View deliverView;
        public View deliverView2;
        public View bottomDeliverView;
        public CheckBox checkBox;
        public TextView groupCountView;
        public ImageView iconView;

        public FolderHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            coverView = itemView.findViewById(R.id.cover);
            redTagView = (ImageView) itemView.findViewById(R.id.ivRedTag);
            deliverView = itemView.findViewById(R.id.view_deliver);
            deliverView2 = itemView.findViewById(R.id.view_deliver2);
            bottomDeliverView = itemView.findViewById(R.id.bottom_dliver);
            moveButton = (TextView) itemView.findViewById(R.id.tv_topicfolder_move);
            deleteButton = (TextView) itemView.findViewById(R.id.tv_topicfolder_delete);
            updateButton = (TextView) itemView.findViewById(R.id.tv_topicfolder_updata);

            mainLayout = (LinearLayout) itemView.findViewById(R.id.mainView);
            groupCountView = (TextView) itemView.findViewById(R.id.tv_group_count);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_selector);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
        }
    }

    /**
     * Finds a topic row's child views. It is created fresh for each newly inflated topic row, and
     * the long-press and tap handlers capture it to reach the checkbox and cover views.
     */
    public static class TopicHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public CircleImageView avatarView;
        public Button attentionButton;
        public TextView authorView;
        public StatisUserDataView flowerView;
        public TextView unitView;
        public View titleLayout;
        public TextView titleView;
        public TextView titleTagView;
        public View textLayout;
        public TextView textView;
        public TextView textTagView;
        public View imageLayout;
        public DynamicItemImageAndVideoLayout imagesLayout;
        public AttachmentViewLayout attachmentLayout;
        public AttachmentViewLayout transitionAttachmentLayout;
        public View replyLayout;
        public TextView replierView;
        public TextView replyTextView;
        public TextView shareView;
        public TextView praiseView;
        public TextView replyView;
        public TextView publishTimeView;
        public View contentCover;
        public View attachmentCover;
        public FrameLayout praiseLayout;
        public FrameLayout shareLayout;
        public FrameLayout replyLayoutBtn;

        public ImageView unreadTag;

        public View deliverView;
        public View bottomDeliverView;

        public View viewDeliver;

        public View viewCover;

        public CheckBox checkBox;

        public View tabsLayout;
        public TagFlowLayout tagsLayout;

        public TextView deleteReasonView;
        public View countLayout;
        public TextView foldView;
        public View segmentationView;

        public TopicHolder(View itemView) {
            super(itemView);
            rootView = itemView;

            avatarView = (CircleImageView) itemView.findViewById(R.id.iv_avatar);

            authorView = (TextView) itemView.findViewById(R.id.tv_author);
            flowerView = (StatisUserDataView) itemView.findViewById(R.id.flower);
            attentionButton = (Button) itemView.findViewById(R.id.btn_attention);
            unitView = (TextView) itemView.findViewById(R.id.tv_unit);

            titleLayout = itemView.findViewById(R.id.title);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            titleTagView = (TextView) itemView.findViewById(R.id.tv_title_tag);
            textLayout = itemView.findViewById(R.id.text);
            textView = (TextView) itemView.findViewById(R.id.tv_text);
            textTagView = (TextView) itemView.findViewById(R.id.tv_text_tag);
            imageLayout = itemView.findViewById(R.id.image);
            imagesLayout = (DynamicItemImageAndVideoLayout) itemView.findViewById(R.id.vg_images);
            attachmentLayout = (AttachmentViewLayout) itemView.findViewById(R.id.attachment);
            transitionAttachmentLayout = (AttachmentViewLayout) itemView.findViewById(R.id.transition_attachment);
            replyLayout = itemView.findViewById(R.id.reply);
            replierView = (TextView) itemView.findViewById(R.id.tv_replier);
            replyTextView = (TextView) itemView.findViewById(R.id.tv_reply_text);
            publishTimeView = (TextView) itemView.findViewById(R.id.tv_publish_time);
            shareView = (TextView) itemView.findViewById(R.id.btn_share);
            praiseView = (TextView) itemView.findViewById(R.id.btn_praise);
            replyView = (TextView) itemView.findViewById(R.id.btn_reply);

            contentCover = itemView.findViewById(R.id.content_cover);
            attachmentCover = itemView.findViewById(R.id.attachment_cover);

            unreadTag = (ImageView) (itemView.findViewById(R.id.ivUnreadTag));

            praiseLayout = (FrameLayout) itemView.findViewById(R.id.flPraise);

            shareLayout = (FrameLayout) itemView.findViewById(R.id.flShare);

            replyLayoutBtn = (FrameLayout) itemView.findViewById(R.id.flReply);

            deliverView = itemView.findViewById(R.id.dliver);
            // The bottom divider uses the same view id as the folder row's bottom divider.
            bottomDeliverView = itemView.findViewById(R.id.bottom_dliver);

            viewDeliver = itemView.findViewById(R.id.view_deliver);

            viewCover = itemView.findViewById(R.id.view_cover);

            checkBox = itemView.findViewById(R.id.cb_selector);

            tabsLayout = itemView.findViewById(R.id.ll_tabs_view);
            tagsLayout = itemView.findViewById(R.id.id_flowlayout_tags);

            deleteReasonView = (TextView) itemView.findViewById(R.id.tv_delete_reason);
            countLayout = itemView.findViewById(R.id.count);
            foldView = (TextView) itemView.findViewById(R.id.tv_fj_fold);
            segmentationView = itemView.findViewById(R.id.view_segmentation);
        }
    }


}
