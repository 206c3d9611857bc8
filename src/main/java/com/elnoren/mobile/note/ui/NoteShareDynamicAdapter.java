/*
 * Binds one note entry of a dynamic feed into a list row. convert accepts only a DynamicDataInfo
 * that carries a note and passes it to bindNote. bindNote first resets the recycled row, then
 * fills in text, media, attachments, author, counters, the last reply, the source line and the
 * notebook label, and finally attaches click handlers. The layout depends on public flags and
 * strings on the provider (tag, titleType, choiceMode, searchMode, showFocus, showAddFocus) and on
 * selectedList, so set these before rows bind. The sync label comes either directly from the
 * upload status or, for the user's own notes, from a local database read on an IO thread that is
 * applied on the main thread.
 */
package com.elnoren.mobile.note.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentHelper;
import com.elnoren.mobile.attachment.bean.SourceConfig;
import com.elnoren.mobile.attachment.bean.SubjectSettings;
import com.elnoren.mobile.attachment.model.AttSubject;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.chat.manager.NoteUploadingManager;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.common.FromType;
import com.elnoren.mobile.common.KeywordProvider;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.LastReply;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.note.AttachmentShareHelper;
import com.elnoren.mobile.note.DynamicNoteListener;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.dao.SqliteNoteDao;
import com.elnoren.mobile.note.widget.DynamicItemImageAndVideoLayout;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.util.TextHighlightUtils;
import com.elnoren.mobile.util.TimeUtils;
import com.elnoren.mobile.webapp.preload.task.NotePreloadTask;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.loader.Result;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.CircleImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import attachment2.AttachmentParser;
import app.format.CountFormatter;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;
import preload.PreloadManager;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Row provider for note items. One instance binds many recycled rows, so every visibility or
 * listener set for one item must be set again or reset for the next.
 */
public class NoteShareDynamicAdapter extends BaseItemProvider<Parcelable, BaseViewHolder> {

    /**
     * Reassigned from PersonGroupDataManager.getInstance on each convert call and used only for
     * isFriendByPuid checks while binding.
     */
    public PersonGroupDataManager contactManager;
    /**
     * Receives most row actions. Every call site checks it for null, so rows still bind and click
     * without a listener.
     */
    public DynamicNoteListener itemListener;
    /**
     * When it is "note_topic", "note" or "topic", bindNote shows the right-side block and sets the
     * notebook label early; both are later overridden.
     */
    public String tag = "";
    /**
     * Compared only with "10", "12" and "13" to choose among layout variants; any other value
     * takes the default layout.
     */
    public String titleType = "";
    /**
     * Read by resetItemViews to show or hide the selection check container on every bind.
     */
    public boolean choiceMode = false;
    /**
     * When true, the title keeps 3 lines and the content 5 lines even if the note has images or
     * attachments.
     */
    public boolean searchMode = false;
    //关注的笔记
    public boolean showFocus = false;
    /**
     * Shows the add-friend button for authors who are not friends, unless showFocus hides it.
     */
    public boolean showAddFocus = false;
    //选中的条目
    public ArrayList<DynamicDataInfo> selectedList = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.item_share_dynamic_new;
    }

    /**
     * View-type key under which this provider handles note rows, taken from
     * ShareDynamicListAdapterNew.TYPE_NOTE.
     */
    @Override
    public int getItemViewType() {
        return ShareDynamicListAdapterNew.TYPE_NOTE;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTitleType(String title_type) {
        titleType = title_type;
    }

    /**
     * Items that are not DynamicDataInfo, or that have no note, are not bound at all.
     */
    @Override
    public void convert(BaseViewHolder holder, Parcelable item, int position) {
        if (item instanceof DynamicDataInfo) {
            DynamicDataInfo dynamic = (DynamicDataInfo) item;
            contactManager = PersonGroupDataManager.getInstance(context);
            if (dynamic.getNote() != null) {
                bindNote(dynamic, holder);
            }
        }
    }

    /**
     * Keeps the first 10 characters and appends "...", so a 12-character name becomes 13
     * characters. Null, empty or short names are returned unchanged. Length counts UTF-16 units.
     */
    public final String abbreviateName(String name) {
        if (!StringUtils3.isEmpty(name) && name.length() > 10) {
            return name.substring(0, 10).concat("...");
        }
        return name;
    }

    /**
     * Returns "" for null or empty input. Example: "a\n\n  \nb\n" matches "\n\n  \n", giving
     * "a\nb\n", and trim then gives "a\nb". A single line break is never collapsed because the
     * pattern needs at least two.
     */
    public static String collapseBlankLines(String text) {
        if (StringUtils3.isEmpty(text)) {
            return "";
        }
        // Collapse consecutive blank lines (including whitespace-only lines) into a single newline.
        Pattern blankLines = Pattern.compile("(\r?\n(\\s*\r?\n)+)");
        String collapsed = blankLines.matcher(text).replaceAll("\n");
        collapsed = collapsed.trim();
        return StringUtils3.isEmpty(collapsed) ? "" : collapsed;
    }

    /**
     * Fills every part of a note row in a fixed order. Later steps deliberately override earlier
     * ones (tag handling, notebook label, right block, sync state), so moving a block changes
     * which rule wins.
     */
    public final void bindNote(DynamicDataInfo dataInfo, BaseViewHolder holder) {
        NoteInfo note = dataInfo.getNote();
        // Used near the end: a value of 1 shows the recommend tag unless titleType is "10".
        int recommend = dataInfo.getRecommend();
        // Must run first. It restores default visibilities on a recycled row before this item's
        // choices are applied. setGone(id, false) makes a view GONE and setVisible(id, true) makes
        // it VISIBLE.
        resetItemViews(holder);
        holder.setVisible(R.id.ivAvatar, true);//显示头像
        holder.setGone(R.id.ga_avatar, false);    //隐藏集团头像
        holder.setGone(R.id.tv_creator2, false);
        // The checkbox is checked only when selectedList holds an entry that matches by type and
        // id.
        if (indexOfItem(dataInfo) < 0) {
            holder.setChecked(R.id.cb_selected, false);
        } else {
            holder.setChecked(R.id.cb_selected, true);
        }
        TextView tv_creator = holder.getView(R.id.tv_creator);
        TextView tv_noteTopic = holder.getView(R.id.tv_Note_Topic);
        TextView tv_noteTitle = holder.getView(R.id.tv_note_title);
        TextView tvNoteContent = holder.getView(R.id.tv_note_content);
        TextView tvTime = holder.getView(R.id.tv_time);
        CircleImageView imageView = holder.getView(R.id.ivAvatar);
        StatisUserDataView userFlower = holder.getView(R.id.userFlower);
        DynamicItemImageAndVideoLayout vgImgs = holder.getView(R.id.vg_images);
        TextView tvReadCount = holder.getView(R.id.tvReadCount);
        TextView moveGroup = holder.getView(R.id.tv_Folder);
        TextView tv_notebook = holder.getView(R.id.tv_notebook);
        TextView tvPraise = holder.getView(R.id.tvPraise);
        TextView tvReply = holder.getView(R.id.tvReply);
        ImageView ivPraise = holder.getView(R.id.ivPraise);

        View view = holder.getView(R.id.view);
        View llRight = holder.getView(R.id.llRight);
        View ll_noteTopic = holder.getView(R.id.ll_Note_Topic);
        View iv_icon_private = holder.getView(R.id.iv_icon_private);
        View tvAddFriend = holder.getView(R.id.tvAddFriend);
        View ivDown = holder.getView(R.id.ivDown);
        View iv_icon = holder.getView(R.id.iv_icon);
        TextView tvRecommend = holder.getView(R.id.tvRecommend);
        tvRecommend.setVisibility(View.GONE);
        tvRecommend.setText(R.string.btn_Recommend_text);
        TextView tv_unit = holder.getView(R.id.tv_unit);
        View recommendView = tvRecommend;
        View rlContent = holder.getView(R.id.rlContent);
        AttachmentViewLayout fwdInfoView = holder.getView(R.id.view_forward_info);
        tv_notebook.setVisibility(View.GONE);
        holder.setGone(R.id.ivAttention, false); //无关注
        holder.setGone(R.id.tv_focus, false); //无关注
        tv_creator.setVisibility(View.VISIBLE);
        // Limits the creator name width to about 6 ems so it does not push the other header views
        // aside.
        tv_creator.setMaxEms(6);
        ivDown.setVisibility(View.GONE);
        // An empty tag skips this block. The label text set here is always replaced later in
        // either branch of the ownership check.
        if (!StringUtils3.isEmpty(tag)
                && (tag.equals("note_topic") || tag.equals("note") || tag.equals("topic"))) {
            holder.setVisible(R.id.llRight, true);
            holder.setGone(R.id.view, false);
            holder.setGone(R.id.iv_icon, false);
            tv_noteTopic.setText(abbreviateName(note.getNotebookName()));
            // Replaced by the listener that bindClickListeners sets at the end of this method, so
            // only the later one is active after binding.
            holder.getView(R.id.ll_Note_Topic)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v);
                            if (itemListener != null) {
                                itemListener.onNoteComment(dataInfo);
                            }
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
        }
        //显示标题 和 内容
        String content = note.getContent();
        // Blank lines are collapsed before the blank check, so a title made only of line breaks
        // becomes "" and is hidden.
        String title = collapseBlankLines(note.getTitle());
        // Cast assumes rlContent sits in a LinearLayout. The top margin is 10dp only when a title
        // is shown above the content.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rlContent.getLayoutParams();
        // True when a title, non-blank content or a non-empty attachment list exists. It tells
        // vgImgs whether text accompanies the media.
        boolean isTextExists = false;
        if (StringUtils3.isBlank(title)) {
            tv_noteTitle.setVisibility(View.GONE);
            layoutParams.topMargin = 0;
        } else {
            tv_noteTitle.setVisibility(View.VISIBLE);
            layoutParams.topMargin = (int) DimensionUtils.dpToPx(context, 10);
            TextHighlightUtils.setHighlightedMulti(tv_noteTitle, title);
            isTextExists = true;
        }
        // Content is hidden both when it is empty and when it holds only blank lines, which
        // collapseBlankLines turns into "".
        if (TextUtils.isEmpty(content)) {
            tvNoteContent.setVisibility(View.GONE);
            rlContent.setVisibility(View.GONE);
        } else {
            tvNoteContent.setVisibility(View.VISIBLE);
            // The folder label is hidden only when content exists; otherwise it keeps its previous
            // visibility.
            moveGroup.setVisibility(View.GONE);
            content = collapseBlankLines(content);
            if (!StringUtils3.isEmpty(content)) {
                TextHighlightUtils.setHighlightedMulti(tvNoteContent, content);
                isTextExists = true;
            } else {
                tvNoteContent.setVisibility(View.GONE);
                rlContent.setVisibility(View.GONE);
            }
        }
        //显示图片和附件
        final List<NoteImage> imgs = note.getImgs();
        List<Attachment> attachments = note.getAttachment();
        if (attachments != null) {
            // The row works on its own copy, so later list operations here leave the note's
            // attachment list untouched.
            attachments = new ArrayList<>(attachments);
            isTextExists = isTextExists || !attachments.isEmpty();
        }

        // The "type" field of the JSON tag is read with optInt, so a missing key gives 0. If the
        // JSON is malformed, setTagType is not called and the stack trace is printed.
        if (note.getTag() != null) {
            try {
                JSONObject jsonObject = new JSONObject(note.getTag());
                int type = jsonObject.optInt("type");
                vgImgs.setTagType(type);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            vgImgs.setTagType(0);
        }
        vgImgs.setItems(imgs, note.getImgs_size(), attachments, isTextExists);
        // && binds tighter than ||, so this is searchMode || (no images && no attachments).
        // Example: searchMode false with 2 images gives 2 title lines and 3 content lines.
        if (searchMode || (imgs == null || imgs.isEmpty()) && (attachments == null || attachments.isEmpty())) {
            tv_noteTitle.setMaxLines(3);
            tvNoteContent.setMaxLines(5);
        } else {
            tv_noteTitle.setMaxLines(2);
            tvNoteContent.setMaxLines(3);
        }
        // A long press on any media item opens the note menu anchored to the row container.
        // Returning true consumes the event.
        vgImgs.setOnOperateItemCallbacks(new DynamicItemImageAndVideoLayout.OnOperateItemCallbacks() {
            @Override
            public boolean onItemLongClick(Attachment attachment, View v) {
                if (itemListener != null) {
                    itemListener.onNoteMenu(dataInfo, holder.getView(R.id.container));
                }
                return true;
            }
        });

        //附件
        if (!(attachments == null || attachments.isEmpty())) {
            boolean withReport = !StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), note.getCreaterPuid());
            AttachmentShareHelper.bindLayoutLongClickWithReport(fwdInfoView, withReport);
            fwdInfoView.setCurrentId(note.getCid());
            fwdInfoView.setFrom(FromType.SOURCE);
            fwdInfoView.setVisibility(View.VISIBLE);

            // Opens the attachment view at the attachment whose title contains the search keyword,
            // or at index 0.
            int sel_i = findAttachmentIndex(attachments);
            fwdInfoView.setAttachmentList(attachments, sel_i);
        } else {
            fwdInfoView.setVisibility(View.GONE);
        }

        //本条内容创建信息
        tv_creator.setText(note.getCreaterName());
        // Both the name and the avatar open the creator's profile through ProfileIntents, using
        // the creator puid.
        tv_creator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                Intent intent = ProfileIntents.createIntent(v.getContext(), note.getCreaterPuid());
                v.getContext().startActivity(intent);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        tvTime.setText(TimeUtils.formatUpdateTime(note.getUpdateTime()));

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                Intent intent = ProfileIntents.createIntent(v.getContext(), note.getCreaterPuid());
                v.getContext().startActivity(intent);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        userFlower.setVisibility(View.GONE);
        // The read count is shown only on the viewer's own notes. A listener is attached only when
        // the count is above 0 and is cleared otherwise, so a recycled row cannot keep a stale
        // one.
        if (StringUtils3.isEqual("" + note.getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid())) {
            tvReadCount.setVisibility(View.VISIBLE);
            tvReadCount.setText(context.getResources().getString(R.string.topiclist_code_Read) + CountFormatter.formatPlain(note.getReadPersonCount()));
            if (note.getReadPersonCount() > 0) {
                tvReadCount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        Bundle args = new Bundle();
                        args.putString("noteId", note.getCid());
                        args.putInt("readCount", note.getReadPersonCount());
                        // Passes the note cid as "noteId" and the current count as "readCount" to
                        // NoteReaderFragment.
                        FragmentLauncher.startFragment(context, NoteReaderFragment.class, args);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            } else {
                tvReadCount.setOnClickListener(null);
            }

        } else {
            tvReadCount.setVisibility(View.GONE);
            tvReadCount.setOnClickListener(null);
        }

        //显示头像
        loadAvatar(note.getCreaterPic(), imageView);

        // Shows or hides the latest-reply block, depending on whether the note has one.
        bindLastReply(note.getLastReply(), holder);

        // 0 means not liked; every other value shows the liked icon.
        if (note.getIsPraise() == 0) {
            ivPraise.setImageResource(R.drawable.dynamic_prise);
        } else {
            ivPraise.setImageResource(R.drawable.dynamic_prised);
        }
        // Counts of 0 or below show the label text instead of a number; the reply count below
        // follows the same rule.
        if (note.getPraise_count() <= 0) {
            tvPraise.setText(R.string.topic_like);
        } else {
            tvPraise.setText(CountFormatter.formatPlain(note.getPraise_count()));
        }
        bindSourceText(note, holder);
        if (note.getReply_count() <= 0) {
            tvReply.setText(R.string.topic_review);
        } else {
            tvReply.setText(CountFormatter.formatPlain(note.getReply_count()));
        }
        // Viewer's own note. Only cooperative notes are preloaded here, while the other branch
        // preloads every note of other authors.
        if (StringUtils3.isEqual(note.getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid())) { //自己
            if (note.isCooperateNote()) {
                PreloadManager.getInstance().submitTask(new NotePreloadTask(note.getCid(), note.getVersion(), note.isCooperateNote()));
            }
            // titleType "10" swaps the right-side block for the plain view in both branches.
            if (StringUtils3.isEqual(titleType, "10")) {
                llRight.setVisibility(View.GONE);
                view.setVisibility(View.VISIBLE);
            } else {
                llRight.setVisibility(View.VISIBLE);
                view.setVisibility(View.GONE);
            }
            ll_noteTopic.setVisibility(View.VISIBLE);
            iv_icon.setVisibility(View.GONE);
            // openedState 0 shows the private icon; 2 and every other value hide it.
            if (note.getOpenedState() == 0) {
                iv_icon_private.setVisibility(View.VISIBLE);
            } else if (note.getOpenedState() == 2) {
                iv_icon_private.setVisibility(View.GONE);
            } else {
                iv_icon_private.setVisibility(View.GONE);
            }
            // A note with an empty notebook cid is labelled with the fixed root folder text 根目录
            // instead of its notebook name.
            tv_noteTopic.setText(abbreviateName(StringUtils3.isEmpty(note.getNotebookCid()) ? "根目录" : note.getNotebookName()));
        } else {
            PreloadManager.getInstance().submitTask(new NotePreloadTask(note.getCid(), note.getVersion(), note.isCooperateNote()));
            // Friendship decides the add-friend button here and the followed state passed to
            // bindFocusButton.
            boolean isFriend = contactManager.isFriendByPuid(note.getCreaterPuid());
            if (!isFriend && (StringUtils3.isEqual(titleType, "13") || showAddFocus)) {
                tvAddFriend.setVisibility(View.VISIBLE);
            } else {
                tvAddFriend.setVisibility(View.GONE);
            }

            // When showFocus is set, the follow button replaces the add-friend button. Otherwise
            // the follow button is hidden and its listener is cleared for recycled rows.
            if (showFocus) {//加关注
                tvAddFriend.setVisibility(View.GONE);
                bindFocusButton(isFriend, holder, dataInfo);
            } else {
                holder.setGone(R.id.tv_focus, false);
                holder.getView(R.id.tv_focus).setOnClickListener(null);
            }

            if (StringUtils3.isEqual(titleType, "10")) {
                llRight.setVisibility(View.GONE);
                view.setVisibility(View.VISIBLE);

                if (!StringUtils3.isEqual(note.getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid())) {
                    ivDown.setVisibility(View.VISIBLE);
                }
                // The unit label appears only when the school name is non-empty and differs from
                // the fixed string 示例机构. resetItemViews hides it for every other item.
                String noteUnit = note.getSchoolname();
                if (!StringUtils3.isEmpty(noteUnit) && !StringUtils3.isEqual(noteUnit, "示例机构")) {
                    tv_unit.setVisibility(View.VISIBLE);
                    tv_unit.setText(noteUnit);
                }
            } else {
                llRight.setVisibility(View.VISIBLE);
                view.setVisibility(View.GONE);
            }

            ll_noteTopic.setVisibility(View.VISIBLE);
            iv_icon_private.setVisibility(View.GONE);
            tv_noteTopic.setText(abbreviateName(!StringUtils3.isEmpty(note.getNotebookName()) ? note.getNotebookName() : ""));

        }
        //笔记推荐
        boolean isShowNb = true;
        // Recommendation layout: non-friend authors get the recommend tag, and the right block is
        // always replaced by the plain view.
        if (recommend == 1 && !StringUtils3.isEqual(titleType, "10")) {
            boolean isFriend = contactManager.isFriendByPuid(note.getCreaterPuid());
            if (isFriend) {
                recommendView.setVisibility(View.GONE);
            } else {
                recommendView.setVisibility(View.VISIBLE);
            }
            llRight.setVisibility(View.GONE);
            view.setVisibility(View.VISIBLE);
        }

        // titleType "12" hides the unit row and the recommend tag, and shows the notebook row only
        // if the label text set above is non-empty. isShowNb records that choice for the sync
        // step.
        if (StringUtils3.isEqual(titleType, "12")) {
            holder.setGone(R.id.ll_unit, false);
            if (!StringUtils3.isEmpty(tv_noteTopic.getText().toString())) {
                isShowNb = true;
                ll_noteTopic.setVisibility(View.VISIBLE);
            } else {
                isShowNb = false;
                ll_noteTopic.setVisibility(View.GONE);
            }
            recommendView.setVisibility(View.GONE);
        }

        // hideNotebook 1 hides the notebook row and private icon whatever was decided above, and
        // also stops bindSyncState from restoring them.
        if (note.getHideNotebook() == 1) {//隐藏笔记本
            isShowNb = false;
            ll_noteTopic.setVisibility(View.GONE);
            iv_icon_private.setVisibility(View.GONE);
        }
        // Followed-note lists never show the right-side edit block.
        if (showFocus) {//关注笔记 去编辑操作按钮
            llRight.setVisibility(View.GONE);
        }

        // A cooperative note in cooperate state gets type 1, which bindSyncState treats as "no
        // sync label". Otherwise the upload status is used, and -1 falls through to the
        // asynchronous database check.
        int type = (note.isCooperateNote() && note.isCooperate()) ? 1 : NoteUploadingManager.getInstance().getStatus(dataInfo.getNote().getCid());
        if (type != -1) {
            bindSyncState(holder, type, dataInfo.getNote().getOpenedState(), isShowNb, note.getHideNotebook());
        } else {
            bindSyncStatus(holder, dataInfo, isShowNb);
        }
        // Runs last so its listeners replace any set earlier in this method, such as the one on
        // ll_Note_Topic.
        bindClickListeners(holder, dataInfo);
    }

    public void setShowFocus(boolean showFocus) {
        this.showFocus = showFocus;
    }

    public void setShowAddFocus(boolean showAddFocus) {
        this.showAddFocus = showAddFocus;
    }

    /**
     * focusd true shows a grey "followed" label; false shows a blue "+" follow label. A click
     * reports the opposite of the bound state and does not change the button itself; it changes
     * only when the row is bound again.
     */
    public final void bindFocusButton(boolean focusd, BaseViewHolder holder, DynamicDataInfo data) {
        TextView tv_focus = holder.getView(R.id.tv_focus);
        if (focusd) {
            tv_focus.setText(context.getString(R.string.user_Focused));
            tv_focus.setTextColor(Color.parseColor("#CCCCCC"));
            tv_focus.setBackgroundResource(R.drawable.bg_home_focus_yes);
        } else {
            tv_focus.setText("+" + context.getString(R.string.user_unFocus));
            tv_focus.setTextColor(Color.parseColor("#0099FF"));
            tv_focus.setBackgroundResource(R.drawable.bg_home_focus_no);
        }
        tv_focus.setVisibility(View.VISIBLE);
        holder.getView(R.id.tv_focus)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        if (itemListener != null) {
                            itemListener.onFocusChanged(data, !focusd);
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });


    }

    public final void bindSourceText(NoteInfo note, BaseViewHolder holder) {
        // No transfer info hides the source line. Otherwise it is parsed as an Attachment, and a
        // note source wins over a topic source, which wins over a subject source.
        if (StringUtils3.isEmpty(note.getTransInfo())) {
            holder.setGone(R.id.tv_from, false);
            return;
        }


        Attachment att = AttachmentParser.parseAttachment(note.getTransInfo());
        if (att != null && att.getAtt_note() != null) {
            String text = "来自" + att.getAtt_note().getCreatorName() + "的笔记";
            holder.setVisible(R.id.tv_from, true);
            holder.setText(R.id.tv_from, text);
        } else if (att != null && att.getAtt_topic() != null) {
            String text = "来自" + att.getAtt_topic().getCreatorName() + "的话题";
            holder.setVisible(R.id.tv_from, true);
            holder.setText(R.id.tv_from, text);
        } else if (att != null && att.getAtt_subject() != null) {
            // Builds 来自 + teacherfactor + 的 + magname, then ":" + chapter title. Example: "A",
            // "B", "C" gives 来自A的B:C. With no source config and chapter "C" it gives ":C". An
            // empty result hides the line.
            StringBuffer buffer = new StringBuffer();
            AttSubject subject = att.getAtt_subject();
            SubjectSettings settings = subject.getSettings();
            if (settings != null) {
                SourceConfig sourceConfig = settings.getSourceConfig();
                if (sourceConfig != null) {
                    buffer.append("来自");
                    if (!StringUtils3.isEmpty(sourceConfig.getTeacherfactor())) {
                        buffer.append(sourceConfig.getTeacherfactor());
                        buffer.append("的");
                    }
                    if (!StringUtils3.isEmpty(sourceConfig.getMagname())) {
                        buffer.append(sourceConfig.getMagname());
                    }
                }
            }
            if (!StringUtils3.isEmpty(subject.getChapterTitle())) {
                buffer.append(":");
                buffer.append(subject.getChapterTitle());
            }

            if (!StringUtils3.isEmpty(buffer.toString())) {
                holder.setVisible(R.id.tv_from, true);
                holder.setText(R.id.tv_from, buffer.toString());
            } else {
                holder.setGone(R.id.tv_from, false);
            }

        } else {
            holder.setGone(R.id.tv_from, false);
        }
    }

    public final void bindLastReply(final LastReply lastReply, BaseViewHolder holder) {
        // A null reply hides both the comment block and the line under it.
        if (lastReply != null) {
            holder.setVisible(R.id.llComment, true);
            holder.setVisible(R.id.bottomLine, true);
            TextView tvCommentName = holder.getView(R.id.tvCommentName);
            TextView tvCommentTime = holder.getView(R.id.tvCommentTime);
            TextView tvComment = holder.getView(R.id.tvComment);

            tvCommentName.setText(lastReply.getName() + "：");
            tvCommentName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    // A puid of 0 or below is passed as null, so the profile is opened from the
                    // uid alone.
                    String puid = lastReply.getPuid() > 0 ? lastReply.getPuid() + "" : null;
                    Intent intent = ProfileIntents.createIntentWithUid(v.getContext(), puid, lastReply.getUid() + "");
                    v.getContext().startActivity(intent);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            // Replies with no text show the placeholder [图片]. Other text goes through SmileUtils
            // so emoticon codes render.
            if (StringUtils3.isEmpty(lastReply.getContent())) {
                tvComment.setText("[图片]");
            } else {
                tvComment.setText(SmileUtils.getSmiledText(context, lastReply.getContent(), true));
            }
            tvCommentTime.setText(TimeUtils.formatRelativeTime(lastReply.getTime(), context));
        } else {
            holder.setGone(R.id.llComment, false);
            holder.setGone(R.id.bottomLine, false);
        }
    }

    /**
     * Each view is wired to one listener callback: the check container to onNoteUnlike, add-friend
     * to onNoteCollect, praise to onNoteDelete, reply to onNoteRemind, share to onNoteUnshare, the
     * comment block to onNoteLike, and ivDown to onNoteMoreMenu with the view as anchor.
     */
    public final void bindClickListeners(final BaseViewHolder holder, final DynamicDataInfo data) {
        holder.getView(R.id.rlCheckContainer)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        if (itemListener != null) {
                            itemListener.onNoteUnlike(data);
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
        holder.getView(R.id.tvAddFriend)//加好友
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        if (itemListener != null) {
                            itemListener.onNoteCollect(data);
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
        holder.getView(R.id.ll_Note_Topic)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        // The notebook label calls onNoteHide for the viewer's own notes and
                        // onNoteComment for other authors' notes.
                        if (StringUtils3.isEqual(data.getNote().getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid())) {
                            if (itemListener != null) {
                                itemListener.onNoteHide(data);
                            }
                        } else {
                            if (itemListener != null) {
                                itemListener.onNoteComment(data);
                            }
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
        holder.getView(R.id.rlPraise) //点赞
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        if (itemListener != null) {
                            itemListener.onNoteDelete(data);
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
        holder.getView(R.id.rlReply)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        if (itemListener != null) {
                            itemListener.onNoteRemind(data);
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
        holder.getView(R.id.rlShare)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        if (itemListener != null) {
                            itemListener.onNoteUnshare(data);
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
        holder.getView(R.id.llComment)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        if (itemListener != null) {
                            itemListener.onNoteLike(data);
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
        holder.getView(R.id.ivDown)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        if (itemListener != null) {
                            itemListener.onNoteMoreMenu(data, v);
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
    }

    /**
     * Other authors' notes get type -1 immediately, which clears the sync label. Own notes need a
     * database read, so the label is set when that read returns.
     */
    public final void bindSyncStatus(final BaseViewHolder holder, final DynamicDataInfo data, final boolean isShowNb) {
        final int openState = data.getNote().getOpenedState();
        if (!StringUtils3.isEqual(data.getNote().getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid())) {
            bindSyncState(holder, -1, openState, isShowNb, data.getNote().getHideNotebook());
            return;
        }

        Observable.create(new ObservableOnSubscribe<Result<Note>>() {
            @Override
            public void subscribe(ObservableEmitter<Result<Note>> emitter) throws Exception {
                // Runs on an IO thread. A note missing from the local store still emits a Result
                // with null data, so the main-thread step always runs.
                Note note = SqliteNoteDao.getInstance(context).getNote(data.getNote().getCid());
                Result<Note> result = new Result<>();
                result.setData(note);
                emitter.onNext(result);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Result<Note>>() {
            @Override
            public void accept(Result<Note> noteResult) throws Exception {
                Note note = noteResult.getData();
                // 0 while this note is the one currently uploading; otherwise -1 if there is no
                // local copy or editStatus is neither 1 nor 3; otherwise 2. Example: editStatus 3
                // and not uploading gives 2, shown as 未同步.
                int type = StringUtils3.isEqual(NoteUploadingManager.getInstance().getCurrentCid(), data.getNote().getCid()) ? 0 : (note == null || (note.getEditStatus() != 1 && note.getEditStatus() != 3)) ? -1 : 2;
                bindSyncState(holder, type, openState, isShowNb, data.getNote().getHideNotebook());
            }
        });
    }

    /**
     * 设置笔记 上传状态
     */
    public final void bindSyncState(BaseViewHolder holder, int type, int openState, boolean isShowNb, int hideNoteBook) {
        // Types 0 and 3 show 同步中, type 2 shows 未同步, and any other value clears the label. While a
        // label shows, the notebook row is hidden only if it would otherwise be visible, and the
        // private icon is always hidden.
        if (type == 0 || type == 3) {
            if (isShowNb) {
                holder.setGone(R.id.ll_Note_Topic, false);
            }
            holder.setVisible(R.id.tvUploading, true);
            holder.setGone(R.id.iv_icon_private, false);
            holder.setText(R.id.tvUploading, "同步中");
        } else if (type == 2) {
            if (isShowNb) {
                holder.setGone(R.id.ll_Note_Topic, false);
            }
            holder.setVisible(R.id.tvUploading, true);
            holder.setGone(R.id.iv_icon_private, false);
            holder.setText(R.id.tvUploading, "未同步");
        } else {
            holder.setText(R.id.tvUploading, "");
            holder.setGone(R.id.tvUploading, false);
            // This branch only restores views and never hides them; hiding was already done in
            // bindNote.
            if (isShowNb && hideNoteBook != 1) {//显示笔记本
                holder.setVisible(R.id.ll_Note_Topic, true);
            }
            if (openState == 0 && hideNoteBook != 1) {//私密笔记
                holder.setVisible(R.id.iv_icon_private, true);
            }
        }
    }

    public void setChoiceMode(boolean choiceMode) {
        this.choiceMode = choiceMode;
    }

    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
    }

    public void setItemListener(DynamicNoteListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * Stores the caller's list itself, so later changes to it affect check states the next time
     * rows bind.
     */
    public void setSelectedList(ArrayList<DynamicDataInfo> selectedList) {
        this.selectedList = selectedList;
    }

    /**
     * @param dynamic 查找和选中的内容是否为同一数据
     * @return 返回list的索引，-1表示没找到 方法：通过type、id、cid比较
     */
    public final int indexOfItem(DynamicDataInfo dynamic) {
        // Linear scan that returns the first match. Entries must share the type. Type 1 compares
        // topic ids, type 2 note cids and type 5 notebook cids. Any other type, or a missing
        // nested object, never matches.
        for (int i = 0; i < selectedList.size(); i++) {
            DynamicDataInfo item = selectedList.get(i);
            if (item.getType() != dynamic.getType())
                continue;
            if (item.getType() == 1) {
                Topic topic_1 = item.getTopic();
                Topic topic_2 = dynamic.getTopic();
                if (topic_1 != null && topic_2 != null && topic_1.getId() == topic_2.getId()) {
                    return i;
                }
            } else if (item.getType() == 2) {
                Note note_1 = item.getNote();
                Note note_2 = dynamic.getNote();
                if (note_1 != null && note_2 != null && StringUtils3.isEqual(note_1.getCid(), note_2.getCid())) {
                    return i;
                }
            } else if (item.getType() == 5) {
                NoteBook notebook_1 = item.getNotebook();
                NoteBook notebook_2 = dynamic.getNotebook();
                if (notebook_1 != null && notebook_2 != null && StringUtils3.isEqual(notebook_1.getCid(), notebook_2.getCid())) {
                    return i;
                }
            }
        }
        return -1;
    }

    public final int findAttachmentIndex(List<Attachment> attachments) {
        // Only a context that implements KeywordProvider supplies a keyword; otherwise index 0 is
        // returned.
        KeywordProvider keywordProvider = (context instanceof KeywordProvider) ? (KeywordProvider) context : null;
        if (keywordProvider != null) {
            String keyword = keywordProvider.getKeyword();
            // Only the part before the first comma is searched. Example: "math,exam" with titles
            // ["intro", "math notes"] returns 1.
            if (keyword.contains(",")) {
                String[] split = keyword.split(",");
                keyword = split[0];
            }
            if (!StringUtils3.isEmpty(keyword) && attachments != null && !attachments.isEmpty()) {
                for (int i = 0; i < attachments.size(); i++) {
                    Attachment attachment = attachments.get(i);
                    String title = AttachmentHelper.getAttachmentTitle(attachment);
                    if (!StringUtils3.isEmpty(title) && title.contains(keyword)) {
                        return i;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Default state for every bind. Each view that a later step may show or hide conditionally is
     * first put back here.
     */
    public final void resetItemViews(BaseViewHolder holder) {
        holder.setGone(R.id.ivAttention, false);
        holder.setVisible(R.id.ivDown, true);
        holder.setGone(R.id.tvPrivateNote, false);
        holder.setVisible(R.id.rlReply, true);
        holder.setVisible(R.id.rlPraise, true);
        holder.setGone(R.id.iv_icon, false);
        holder.setGone(R.id.tv_notebook, false);
        holder.setGone(R.id.tv_unit, false);
        holder.setGone(R.id.tvAddFriend, false);
        holder.setGone(R.id.tvRecommend, false);
        holder.setVisible(R.id.ll_buttom_rlayout, true);
        holder.setVisible(R.id.ll_unit, true);
        holder.setVisible(R.id.rl_icon, true);
        holder.setVisible(R.id.view_forward_info, true);
        holder.setVisible(R.id.tv_time, true);
        holder.setVisible(R.id.rlContent, true);
        holder.setGone(R.id.tvReadCount, false);
        // The check container is visible only in choice mode and GONE otherwise.
        if (choiceMode) {
            holder.setGone(R.id.rlCheckContainer, true);
        } else {
            holder.setGone(R.id.rlCheckContainer, false);
        }
    }

    public final void loadAvatar(String createrPic, ImageView imageView) {
        // Loads the creator picture into the avatar, passing the default head-portrait drawable to
        // ImageLoader2.
        ImageLoader2.loadImage(context, createrPic, imageView, com.gartetor.R.drawable.icon_user_head_portrait);
    }

}
