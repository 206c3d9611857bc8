/*
 * Turns a list of ForwardHistory records into list rows that show an avatar, a title, a type tag
 * and swipe options. Each record carries an integer target type and a JSON string. getView first
 * parses that JSON into the object for the type and caches it on the record: Group for 1 and 5,
 * NoteBook for 2, ConversationInfo for 3, Resource for 4, and a map of DalneTiaFile1 for 6. The
 * bind methods then read those objects to set the icon, title, tag and options, and the title's
 * maximum width is computed last from the measured tag views. Rows are recycled through a
 * ViewHolder stored in the view tag, so the bind steps reset visibility, text and icons that an
 * earlier row may have left. Top, cancel-top and delete taps are reported to the
 * ForwardOptionListener.
 */
package com.elnoren.mobile.group;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.ui.TextAvatarDrawable;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.group.ui.GroupAvatar;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.ImageLoader2;
import com.gartetor.widget.CircleImageView;
import com.gartetor.widget.ViewSwipeListItem;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import app.content.GsonHolder;
import app.util4.CommonUtils2;
import com.elnoren.android.util.DimensionUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * 转发历史列表适配器，展示历史目标（圈子、聊天、笔记本等）并提供置顶/删除等操作。
 */
public class ForwardHistoryAdapter extends ArrayAdapter<ForwardHistory> {

    /**
     * Static and shared by every adapter instance; it is both the layout given to the ArrayAdapter
     * constructor and the one getView inflates for new rows.
     */
    public static int itemLayoutId = R.layout.item_forward_history;
    public Context context;
    public LayoutInflater inflater;

    /**
     * Must be set before a top or cancel-top tap, as those handlers call it directly; the delete
     * handler skips the call when it is null.
     */
    public ForwardOptionListener optionClickListener;

    /**
     * onForwardItemClick is called by both the top button and the cancel-top option, so the two
     * are not told apart here; onForwardItemDelete is called by the delete option.
     */
    public interface ForwardOptionListener {
        void onForwardItemClick(ForwardHistory history);

        void onForwardItemDelete(ForwardHistory history);
    }

    public void setOptionClickListener(ForwardOptionListener optionListener) {
        this.optionClickListener = optionListener;
    }

    /**
     * Holds a row's child views, looked up once when the row is inflated and then reused through
     * the view tag.
     */
    public static class ViewHolder {
        public View itemView;

        public LinearLayout itemContainer;

        public ImageView optionIcon;

        //Avatar
        public ViewFlipper avatarFlipper;
        public ImageView avatarImage;
        public CircleImageView
                circleAvatar;
        public GroupAvatar groupAvatar;

        public TextView historyText;
        public TextView tagText;
        public TextView topTagText;

        public LinearLayout optionsLayout;
        public TextView optionText;
        public TextView optionText2;

        public TextView selfText;//自己创建的圈子标识
        public TextView topText;//置顶按钮
    }

    /**
     * The given list backs the adapter through ArrayAdapter, and the inflater is created once here
     * for all rows.
     */
    public ForwardHistoryAdapter(Context context, List<ForwardHistory> histories) {
        super(context, itemLayoutId, histories);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Reuses convertView when the list offers one; otherwise inflates a row, finds each child view
     * once and stores the holder as the view's tag so later binds skip findViewById.
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(itemLayoutId, null);
            holder = new ViewHolder();
            holder.itemContainer = (LinearLayout) convertView.findViewById(R.id.itemContainer);
            holder.optionIcon = (ImageView) convertView.findViewById(R.id.iv_option);
            holder.avatarFlipper = (ViewFlipper) convertView.findViewById(R.id.vf_avatar);
            holder.avatarImage = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.circleAvatar = (CircleImageView) convertView.findViewById(R.id.civ_avatar);
            holder.groupAvatar = (GroupAvatar) convertView.findViewById(R.id.ga_avatar);
            holder.historyText = (TextView) convertView.findViewById(R.id.tvHistory);
            holder.tagText = (TextView) convertView.findViewById(R.id.tvTag);
            holder.topTagText = (TextView) convertView.findViewById(R.id.tvTopTag);
            holder.optionsLayout = (LinearLayout) convertView.findViewById(R.id.options);
            holder.optionText = (TextView) convertView.findViewById(R.id.tv_option);
            holder.optionText2 = (TextView) convertView.findViewById(R.id.tv_option2);
            holder.selfText = (TextView) convertView.findViewById(R.id.tv_self);
            holder.topText = (TextView) convertView.findViewById(R.id.tvTop);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Hidden first because bindTargetIcon only sets this badge for group targets; without the
        // reset a recycled row could keep the badge from an earlier group row.
        holder.selfText.setVisibility(View.GONE);
        ForwardHistory history = getItem(position);
        // Must run before the bind calls, which read the parsed Group, NoteBook, ConversationInfo
        // or folder objects from the record rather than its JSON.
        resolveTargetData(history);
        bindTargetIcon(holder, history);
        bindTitle(holder, history);
        // The tag text and the top views' visibility are set here and in bindOptions before
        // adjustTitleWidth, since it measures those views to size the title.
        bindTag(holder, history);
        bindOptions(holder, history);
        //calculate and set title max width
        adjustTitleWidth(holder, history);
        return convertView;
    }

    /**
     * Wires the top, cancel-top and delete actions for the row, shows either the top tag or the
     * top button depending on the record's top sign, then resets the swipe offset.
     */
    public final void bindOptions(ViewHolder holder, final ForwardHistory history) {
        holder.topText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                optionClickListener.onForwardItemClick(history);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // A top sign of 1 shows the top tag, hides the top button and turns the first swipe option
        // into cancel-top; any other value shows the top button and hides that option.
        if (history.getTopSign() == 1) {
            holder.topTagText.setVisibility(View.VISIBLE);
            holder.topText.setVisibility(View.GONE);
            holder.optionText.setText(R.string.record_cancelUse);
            holder.optionText.setBackgroundResource(R.color.color_commen_edit);
            holder.optionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    optionClickListener.onForwardItemClick(history);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            holder.optionText.setVisibility(View.VISIBLE);
        } else {
            holder.topTagText.setVisibility(View.GONE);
            holder.topText.setVisibility(View.VISIBLE);
            holder.optionText.setVisibility(View.GONE);
        }

        // The delete option is shown for every row whatever its top sign.
        holder.optionText2.setText(R.string.record_del);
        holder.optionText2.setBackgroundResource(R.color.color_commen_del);
        holder.optionText2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                if (optionClickListener != null) {
                    optionClickListener.onForwardItemDelete(history);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        holder.optionText2.setVisibility(View.VISIBLE);
        if (holder.itemView instanceof ViewSwipeListItem) {
            ((ViewSwipeListItem) holder.itemView).setSlideable(true);
        }
        // Re-applied on every bind so a recycled row starts from the same negative margin again.
        hideSwipeOptions(holder);
    }


    /**
     * Picks the tag label from the target type; a conversation target starts with the general
     * label, which is replaced only for conversation types 2 and 11.
     */
    public final void bindTag(ViewHolder holder, ForwardHistory history) {
        int targetType = history.getTargetType();
        if (targetType == 1) {
            holder.tagText.setText(context.getString(R.string.forward_groups));
        } else if (targetType == 2) {
            holder.tagText.setText(context.getString(R.string.forward_note));
        } else if (targetType == 3) {
            holder.tagText.setText(context.getResources().getString(R.string.message_communication));
            ConversationInfo info = history.getConversationInfo();
            if(info.getType() == 2){
                holder.tagText.setText(context.getString(R.string.forward_groupchat));
            }else if(info.getType() == 11){
                holder.tagText.setText(context.getString(R.string.forward_coursechat));
            }
        } else if (targetType == 4) {
            holder.tagText.setText(context.getString(R.string.forward_collections));
        } else if (targetType == 5) {
            holder.tagText.setText(context.getString(R.string.forward_coursegroup));
        } else if (targetType == 6) {
            holder.tagText.setText(context.getString(R.string.mine_header_clond));
        } else {
            // Unknown types get an empty tag so a recycled row does not keep an old label, and
            // this empty text is what adjustTitleWidth then measures.
            holder.tagText.setText("");
        }

    }

    /**
     * Chooses the avatar for the target type and pairs each filled view with a flipper child: 2
     * with the group avatar, 1 with the circle avatar, 0 with the plain image view.
     */
    public final void bindTargetIcon(ViewHolder holder, ForwardHistory history) {
        // Reset to shape 0 for each row because only a conversation with a list picture sets shape
        // 1, and a recycled row would otherwise keep it.
        holder.groupAvatar.setShape(0);
        int targetType = history.getTargetType();
        if (targetType == 1 || targetType == 5) {
            Group g = history.getGroup();
            // Without a logo image the group avatar is built from the group's photo list; with
            // one, the logo's litimg value is used.
            if(g.getLogo_img() == null){
                holder.groupAvatar.setImage(g.getPhotoList());
            }else{
                holder.groupAvatar.setImage(g.getLogo_img().getLitimg());
            }
            // selfText becomes visible only when isCreater is 1.
            if (g.getIsCreater() == 1) {
                holder.selfText.setVisibility(View.VISIBLE);
            } else {
                holder.selfText.setVisibility(View.GONE);
            }
            holder.avatarFlipper.setDisplayedChild(2);
        } else if (targetType == 2) {
            // An opened state of 1 or more gets the shared folder icon; 0 or below gets the
            // private icon.
            if (history.getNoteBook().getOpenedState() >= 1) {
                holder.avatarImage.setImageResource(com.gartetor.R.drawable.ic_cloud_share_folder);
            } else {
                holder.avatarImage.setImageResource(com.gartetor.R.drawable.ic_folder_private);
            }
            holder.avatarFlipper.setDisplayedChild(0);
        } else if (targetType == 4) {
            // The folder is stored as a Resource and converted to FolderInfo on each bind to read
            // its share type.
            FolderInfo folder = ResourceClassBridge.resourceToFolderInfo(history.getFolder());
            if (folder.getShareType() == 2) {//私有
                holder.avatarImage.setImageResource(com.gartetor.R.drawable.ic_folder_private);
            } else {
                holder.avatarImage.setImageResource(com.gartetor.R.drawable.ic_cloud_share_folder);
            }
            holder.avatarFlipper.setDisplayedChild(0);
        } else if (targetType == 3) {
            ConversationInfo conversationInfo = history.getConversationInfo();
            // Tries image sources in order: the list picture in the group avatar with shape 1,
            // then the pic URL loaded into the circle avatar with the portrait as placeholder,
            // then, for conversation type 11, a text avatar built from the title.
            if (conversationInfo.getListPic() != null) {
                holder.groupAvatar.setImage(conversationInfo.getListPic());
                holder.groupAvatar.setShape(1);
                holder.avatarFlipper.setDisplayedChild(2);
            } else if(!TextUtils.isEmpty(conversationInfo.getPic())){
                ImageLoader2.loadImage(context, conversationInfo.getPic(), holder.circleAvatar, com.gartetor.R.drawable.icon_user_head_portrait);
                holder.avatarFlipper.setDisplayedChild(1);
            }else if(conversationInfo.getType() == 11){
                // Keeps at most the first four characters of the title for the text avatar; for
                // example, "Linear Algebra" becomes "Line", while a null or empty title is passed
                // through unchanged.
                String name = conversationInfo.getTitle();
                if(!TextUtils.isEmpty(name)){
                    if(name.length() > 4){
                        name = name.substring(0, 4);
                    }
                }
                TextAvatarDrawable textAvatarDrawable = new TextAvatarDrawable(context, name);
                holder.circleAvatar.setImageDrawable(textAvatarDrawable);
                holder.avatarFlipper.setDisplayedChild(1);
            }
        } else if (targetType == 6) {
            DalneTiaFile1 past = history.getChooseFolder();
            // A resid equal to "-1000" gets its own icon before the shared read-write check is
            // tried; anything that fails both tests gets the private folder icon.
            if (TextUtils.equals("-1000", past.getResid())) {
                holder.avatarImage.setImageResource(com.gartetor.R.drawable.ic_cloud_other_share_folder);
            } else if (isSharedRwFolder(past)) {
                holder.avatarImage.setImageResource(com.gartetor.R.drawable.ic_cloud_share_folder);
            } else {
                holder.avatarImage.setImageResource(com.gartetor.R.drawable.ic_folder_private);
            }
            holder.avatarFlipper.setDisplayedChild(0);
        } else {
            holder.avatarImage.setImageResource(com.gartetor.R.drawable.icon_user_head_portrait);
            holder.avatarFlipper.setDisplayedChild(0);
        }
    }

    /**
     * Sets the title from the parsed target object; type 4 folders go through the same Resource to
     * FolderInfo conversion as the icon.
     */
    public final void bindTitle(ViewHolder holder, ForwardHistory history) {
        int targetType = history.getTargetType();
        if (targetType == 1 || targetType == 5) {
            holder.historyText.setText(history.getGroup().getName());
        } else if (targetType == 2) {
            holder.historyText.setText(history.getNoteBook().getName());
        } else if (targetType == 4) {
            FolderInfo folder = ResourceClassBridge.resourceToFolderInfo(history.getFolder());
            holder.historyText.setText(folder.getFolderName());
        } else if (targetType == 3) {
            String title = history.getConversationInfo().getTitle();
            holder.historyText.setText(title);
        } else if (targetType == 6) {
            holder.historyText.setText(history.getChooseFolder().getName());
        }
    }

    /**
     * Parses the record's JSON into the object for its target type only while that object is still
     * null, and stores the result on the record, so each record is parsed once no matter how often
     * its row is rebound.
     */
    public final void resolveTargetData(ForwardHistory history) {
        int targetType = history.getTargetType();
        if (targetType == 1 || targetType == 5) {
            if (history.getGroup() == null) {
                Group group = GsonHolder.gson().fromJson(history.getJson(), Group.class);
                history.setGroup(group);
            }
        } else if (targetType == 2) {
            if (history.getNoteBook() == null) {
                NoteBook noteBook = GsonHolder.gson().fromJson(history.getJson(), NoteBook.class);
                history.setNoteBook(noteBook);
            }
        } else if (targetType == 4) {
            if (history.getFolder() == null) {
                Resource resource = GsonHolder.gson().fromJson(history.getJson(), Resource.class);
                history.setFolder(resource);
            }
        } else if (targetType == 3) {
            // Conversation JSON goes through ConversationInfo.fromJsonStr rather than the shared
            // Gson instance.
            if (history.getConversationInfo() == null) {
                ConversationInfo info = ConversationInfo.fromJsonStr(history.getJson());
                history.setConversationInfo(info);
            }
        } else if (targetType == 6) {
            if (history.getChooseFolder() == null) {
                String jsonData = history.getJson();
                // An anonymous TypeToken subclass keeps the generic HashMap<String, DalneTiaFile1>
                // type at runtime, so Gson builds DalneTiaFile1 values instead of plain maps.
                com.google.gson.reflect.TypeToken<HashMap<String, DalneTiaFile1>> type = new com.google.gson.reflect.TypeToken<HashMap<String, DalneTiaFile1>>() {
                };
                HashMap<String, DalneTiaFile1> map = GsonHolder.gson().fromJson(jsonData, type.getType());
                // Type 6 JSON is an object with chooseFolder and rootFolder keys; both are set
                // from one parse, and the parse runs only while chooseFolder is null.
                history.setChooseFolder(map.get("chooseFolder"));
                history.setRootFolder(map.get("rootFolder"));
            }
        }
    }


    //计算标题栏最大宽度
    public final void adjustTitleWidth(ViewHolder holder, ForwardHistory history) {
        // The title gets the screen width minus 80dp for the avatar area, minus each measured tag
        // view plus its gap; for example, on a 1080px screen at density 3, 1080 - 240 = 840, and
        // with a 120px top button plus 10dp (30px) and a 90px tag plus 8dp (24px), the max width
        // is 840 - 150 - 114 = 576px.
        int screenWidth = DimensionUtils.getScreenWidthPx(context);
        int avatarWidth = (int) DimensionUtils.dpToPx(context, 80.0F);
        int maxHistoryWidth = screenWidth - avatarWidth;
        if (history.getTopSign() == 1) {
            // top
            holder.topTagText.measure(0, 0);
            // measure(0, 0) passes a zero UNSPECIFIED spec, so the view reports its natural width;
            // the float dp gap makes the compound subtraction truncate back to int.
            maxHistoryWidth -= holder.topTagText.getMeasuredWidth() + DimensionUtils.dpToPx(context, 5.0F);
            holder.tagText.measure(0,0);
            maxHistoryWidth -= holder.tagText.getMeasuredWidth() + DimensionUtils.dpToPx(context, 8.0F);
        } else {
            // not top
            holder.topText.measure(0, 0);
            maxHistoryWidth -= holder.topText.getMeasuredWidth() + DimensionUtils.dpToPx(context, 10.0F);
            holder.tagText.measure(0,0);
            maxHistoryWidth -= holder.tagText.getMeasuredWidth() + DimensionUtils.dpToPx(context, 8.0F);
        }
        // Reapplied on every bind because the tag and top views differ from row to row.
        holder.historyText.setMaxWidth(maxHistoryWidth);
    }

    /**
     * Measures the options layout without limits and gives the item container a negative right
     * margin equal to that measured width.
     */
    public final void hideSwipeOptions(ViewHolder holder) {
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        holder.optionsLayout.measure(w, h);
        int optionsWidth = holder.optionsLayout.getMeasuredWidth();

        // The container's layout params must be MarginLayoutParams, or this cast throws
        // ClassCastException.
        ViewGroup.MarginLayoutParams params =
                (ViewGroup.MarginLayoutParams) holder.itemContainer.getLayoutParams();
        params.rightMargin = -optionsWidth;
        holder.itemContainer.setLayoutParams(params);
    }


    //是否是团队文件夹且有读写权限
    public final boolean isSharedRwFolder(DalneTiaFile1 file) {
        // Returns false unless the file's restype equals the RES_TYPE_YUNPAN_SHARED_RWFOLDER enum
        // name; such a folder with a non-blank share owner qualifies only when that owner equals
        // the current account's puid.
        if (!TextUtils.equals(DalneTiaFile1.FOLDER_TYPE.RES_TYPE_YUNPAN_SHARED_RWFOLDER.name(), file.getRestype())) {
            return false;
        }
        if(file.getShareInfo()!=null && !CommonUtils2.isBlank(file.getShareInfo().getOwner())){
            return Objects.equals(file.getShareInfo().getOwner(), AccountManager.getInstance().getAccount().getPuid());
        }
        // A matching restype with no share info or a blank owner counts as true.
        return true;
    }

}
