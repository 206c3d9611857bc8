/*
 * Binds one notebook entry of a dynamic feed into the item_heji layout, as the item provider for
 * one view type of a multi-type list. convert hands each DynamicDataInfo to bindDynamicItem. That
 * method resets the row's views, ticks the checkbox when indexOfItem finds the entry in
 * selectedList, calls the bind helpers for time, names, praise, reads and replies, and routes
 * clicks to itemListener. Name and author text pass through truncateLeadingSegment, which reads a
 * search keyword from the context when it is a KeywordProvider. The owner sets choiceMode,
 * selectedList and itemListener, and a change shows only when a row is bound again.
 */
package com.elnoren.mobile.note.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.NoteBookInfo;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.note.DynamicNoteListener;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.common.KeywordProvider;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.CircleImageView;
import app.format.CountFormatter;
import com.chad.library.adapter.base.provider.BaseItemProvider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicNoteBookAdapter extends BaseItemProvider<Parcelable, BaseViewHolder> {
    /**
     * Stored by setTitleType and read nowhere else in this class.
     */
    public String titleType =  "";
    /**
     * Receives every row action. Each click handler checks it for null when the click happens, so
     * a listener set after binding still gets later clicks.
     */
    public DynamicNoteListener itemListener;
    public boolean choiceMode = false;
    /**
     * The owner's selection. setSelectedList stores the caller's list reference, so changes the
     * owner makes to that list show on the next bind.
     */
    public ArrayList<DynamicDataInfo> selectedList = new ArrayList<>();


    public static DynamicNoteListener getItemListener(DynamicNoteBookAdapter adapter) {
        return adapter.itemListener;
    }

    /**
     * The check container click reports the entry through onNoteUnlike, not through a selection
     * callback. Toggling selectedList is left to the listener.
     */
    private void onCheckContainerClick(DynamicDataInfo dynamicDataInfo, View view) {
        if (itemListener != null) {
            itemListener.onNoteUnlike(dynamicDataInfo);
        }

    }

    private void openCreatorProfile(NoteBook noteBook, View view) {
        Intent intent = ProfileIntents.createIntent(context, noteBook.getCreaterPuid());
        context.startActivity(intent);
    }


    private void openAvatarProfile(NoteBook noteBook, View v) {
        Intent intent = ProfileIntents.createIntent(context, noteBook.getCreaterPuid());
        context.startActivity(intent);
    }

    /**
     * Collapses all whitespace to one fixed gap of four spaces and trims the ends. Null becomes
     * "". Example: "a\n\n  \nb c" becomes "a\nb c" after the blank-line pass, then "a    b c",
     * then "a    b    c". So even a single space between words becomes four spaces.
     */
    public static String compactText(String text) {
        String result = (text == null ? "" : text);
        // Matches a newline followed by one or more further newlines, with any whitespace between
        // them. A lone newline is not matched here; the replaceAll below handles it.
        Pattern p = Pattern.compile("(\r?\n(\\s*\r?\n)+)");
        Matcher m = p.matcher(result);
        result = m.replaceAll("\n");
        if (!StringUtils3.isEmpty(result)) {
            result = result.replaceAll("\n", "    ");
            p = Pattern.compile("(\\s)+");
            m = p.matcher(result);
            result = m.replaceAll("    ");
        }

        result = (result.trim());
        return StringUtils3.isEmpty(result) ? "" : result;
    }

    /**
     * A count of zero or less shows the review label instead of a number, so an empty count never
     * appears as "0".
     */
    public final void bindReplyCount(NoteBookInfo noteBookInfo, BaseViewHolder baseViewHolder) {
        TextView tvReplyCount = baseViewHolder.getView(R.id.tvReply);
        if (noteBookInfo.getReplyCount() <= 0) {
            tvReplyCount.setText(R.string.topic_review);
        } else {
            tvReplyCount.setText(CountFormatter.formatPlain(noteBookInfo.getReplyCount()));
        }
    }

    public void setTitleType(String titleType) {
      this.titleType = titleType;
    }

    /**
     * Uses the device's default time zone and locale. A timestamp in the current calendar year
     * drops the year (pattern "MM-dd HH:mm"); any other year shows the full "yyyy-MM-dd HH:mm".
     */
    public String formatTime(long timestamp) {
        String curYear = new SimpleDateFormat("yyyy").format(new Date()).toString();
        String createYear = new SimpleDateFormat("yyyy").format(new Date(timestamp)).toString();
        if (curYear.equals(createYear)) {
            return new SimpleDateFormat("MM-dd HH:mm").format(new Date(timestamp)).toString();
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(timestamp)).toString();
    }

    /**
     * The creator name and the avatar both open the creator's profile through the creator puid.
     * The logo falls back to the default notebook icon while loading or when it has none.
     */
    public final void bindNoteBook(NoteBook noteBook, BaseViewHolder baseViewHolder) {
        TextView tvName = baseViewHolder.getView(R.id.tvName);
        TextView tvAuthor = baseViewHolder.getView(R.id.tvAuthor);
        TextView tvCreaterName = baseViewHolder.getView(R.id.tv_creator);
        CircleImageView ivAvatar = baseViewHolder.getView(R.id.ivAvatar);
        CircleImageView ivPic = baseViewHolder.getView(R.id.ivHeji);
        tvCreaterName.setText(noteBook.getCreaterName());
        tvCreaterName.setOnClickListener(v -> openCreatorProfile(noteBook, v));
        loadAvatar(noteBook.getCreaterPic(), ivAvatar);
        ivAvatar.setOnClickListener(v -> openAvatarProfile(noteBook, v));
        ImageLoader2.loadImage(context, noteBook.getLogo(), ivPic, R.drawable.icon_note_heji_default_logo);
        // The name passes through the keyword trimming, so in a search context a long name is cut
        // to end near the first match.
        tvName.setText(truncateLeadingSegment(noteBook.getName()));

        String authorName = noteBook.getAuthorName();
        // The author name falls back to the "authorName" field of the JSON tag. A tag that is not
        // valid JSON leaves the author name empty, so the author is hidden.
        if (StringUtils3.isEmpty(authorName) && !StringUtils3.isEmpty(noteBook.getTag())) {
            try {
                JSONObject jsonObject = new JSONObject(noteBook.getTag());
                authorName = jsonObject.optString("authorName");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (StringUtils3.isEmpty(authorName)) {
            tvAuthor.setVisibility(View.GONE);
        } else {
            tvAuthor.setVisibility(View.VISIBLE);
            tvAuthor.setText(truncateLeadingSegment(authorName));
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.item_heji;
    }

    @Override
    public int getItemViewType() {
        // This provider only handles rows whose type is TYPE_EXTRA of the list adapter, so that
        // constant must match the type the list reports for notebook entries.
        return ShareDynamicListAdapterNew.TYPE_EXTRA;
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, Parcelable parcelable, int position) {
        // Other Parcelable types are not bound and keep whatever the recycled view last showed.
        if (parcelable instanceof DynamicDataInfo) {
            bindDynamicItem(baseViewHolder, parcelable);
        }
    }



    /**
     * Null or empty input is returned unchanged. Anything longer than 10 characters keeps its
     * first 10 and gets "..." appended, so the result is at most 13 characters.
     */
    public final String shortenName(String name) {
        if (StringUtils3.isEmpty(name)) {
            return name;
        }
        if (name.length() <= 10) {
            return name;
        }
        return name.substring(0, 10).concat("...");
    }

    /**
     * Returns name unchanged unless the context is a KeywordProvider with a non-empty keyword that
     * occurs in name. Otherwise the compacted text is split on the keyword and rebuilt, keeping
     * only the last 50 characters, prefixed with "...", of the text before the first match.
     * Example with keyword "ab": "xabyab" splits into ["x","y",""] and rebuilds as
     * "x"+"ab"+"y"+"ab"+"" = "xabyab".
     */
    public final String truncateLeadingSegment(String name) {
        String result = name;
        if (context instanceof KeywordProvider) {
            KeywordProvider keywordProvider = (KeywordProvider) context;
            if (keywordProvider != null) {
                String keyword = keywordProvider.getKeyword();
                if (!StringUtils3.isEmpty(keyword) && name.contains(keyword)) {
                    String tempName = compactText(name);
                    // Pattern.quote makes the keyword match literally, so characters such as "."
                    // or "(" in a search term are not treated as regex syntax.
                    String[] arrays = tempName.split(Pattern.quote(keyword), -1);
                    // The negative limit keeps trailing empty strings, so a name that ends with
                    // the keyword keeps that final occurrence in the rebuilt text.
                    if (arrays == null || arrays.length < 1) {
                        return result;
                    }
                    StringBuffer sbResult = new StringBuffer();
                    for (int i = 0; i < arrays.length; i++) {
                        if (i == 0) {
                            String headText = arrays[0];
                            if (headText != null && headText.length() > 50) {
                                sbResult.append("...");
                                sbResult.append(headText.substring(headText.length() - 50));
                            } else {
                                sbResult.append(headText);
                            }
                            sbResult.append(keyword);
                        } else {
                            sbResult.append(arrays[i]);
                            if (i != arrays.length - 1) {
                                sbResult.append(keyword);
                            }
                        }
                    }
                    result = sbResult.toString();
                }
            }
        }
        return result;
    }

    /**
     * Returns the position of the first selected entry with the same type and the same identity,
     * or -1. Type 1 compares topic ids, and types 2 and 5 compare note or notebook cids. An entry
     * of any other type, or with a null payload on either side, never matches.
     */
    public final int indexOfItem(DynamicDataInfo dynamicDataInfo) {
        int index = -1;
        for (int i = 0; i < selectedList.size(); i++) {
            DynamicDataInfo data = selectedList.get(i);
            if (data.getType() != dynamicDataInfo.getType()) {
                continue;
            }
            if (data.getType() == 1) {
                Topic curTopic = data.getTopic();
                Topic selectTopic = dynamicDataInfo.getTopic();
                if (curTopic != null && selectTopic != null) {
                    if (curTopic.getId() == selectTopic.getId()) {
                        index = i;
                        break;
                    }
                }
            } else if (data.getType() == 2) {
                Note curNote = data.getNote();
                Note selectNote = dynamicDataInfo.getNote();
                if (curNote != null && selectNote != null) {
                    if (StringUtils3.isEqual(curNote.getCid(), selectNote.getCid())) {
                        index = i;
                        break;
                    }
                }
            } else if (data.getType() == 5) {
                NoteBook curNote = data.getNotebook();
                NoteBook selectNote = dynamicDataInfo.getNotebook();
                if (curNote != null && selectNote != null) {
                    if (StringUtils3.isEqual(curNote.getCid(), selectNote.getCid())) {
                        index = i;
                        break;
                    }
                }
            }
        }
        return index;
    }

    public final void loadAvatar(String url, CircleImageView civAvatar) {
        ImageLoader2.loadImage(context, url, civAvatar, com.gartetor.R.drawable.icon_user_head_portrait);
    }

    public void setChoiceMode(boolean choiceMode) {
        this.choiceMode = choiceMode;
    }

    public void setItemListener(DynamicNoteListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * Each bind sets every view state it uses, such as divider visibility, the tag, the checkbox
     * and the top label, because the holder may be recycled from another entry.
     */
    public void bindDynamicItem(BaseViewHolder baseViewHolder, Parcelable parcelable) {
        DynamicDataInfo dynamicDataInfo = (DynamicDataInfo) parcelable;
        NoteBookInfo noteBookInfo = dynamicDataInfo.getNotebook();
        TextView tvTime = baseViewHolder.getView(R.id.tv_time);
        LinearLayout llcontainer = baseViewHolder.getView(R.id.llcontainer);
        RelativeLayout rlCheckContainer = baseViewHolder.getView(R.id.rlCheckContainer);
        baseViewHolder.getView(R.id.cover);
        View vTag = baseViewHolder.getView(R.id.vTag);
        TextView tvTagTop = baseViewHolder.getView(R.id.tvTagTop);
        LinearLayout llContainer = baseViewHolder.getView(R.id.ll_contentainer);
        baseViewHolder.getView(R.id.top);

        View noteTopicView = baseViewHolder.getView(R.id.ll_Note_Topic);
        // The parent-folder row is always hidden, although its text is still filled in below.
        noteTopicView.setVisibility(View.GONE);
        TextView tvNoteTopic = baseViewHolder.getView(R.id.tv_Note_Topic);
        View line1 = baseViewHolder.getView(R.id.viewline1);
        View line = baseViewHolder.getView(R.id.line1);
        line.setVisibility(View.GONE);
        line1.setVisibility(View.VISIBLE);

        // The checkbox state comes from selectedList, not from the view, so a recycled row shows
        // the selection of the entry now bound.
        int index = indexOfItem(dynamicDataInfo);
        if (index < 0) {
            baseViewHolder.setChecked(R.id.cb_selected, false);
        } else {
            baseViewHolder.setChecked(R.id.cb_selected, true);
        }
        vTag.setVisibility(View.VISIBLE);


        if (noteBookInfo.getTop() == 1) {
            tvTagTop.setVisibility(View.VISIBLE);
        } else {
            tvTagTop.setVisibility(View.GONE);
        }

        // A missing parent shows the root-folder label. A parent name is shortened to 10
        // characters plus "...".
        if (noteBookInfo.getParent() != null) {
            tvNoteTopic.setText(shortenName(noteBookInfo.getParent().getName()));
        } else {
            tvNoteTopic.setText(R.string.comment_root_folder);
        }


        bindUpdateTime(noteBookInfo, tvTime);
        bindNoteBook(noteBookInfo, baseViewHolder);
        bindPraise(noteBookInfo, baseViewHolder);
        bindReadCount(noteBookInfo, baseViewHolder);
        bindReplyCount(noteBookInfo, baseViewHolder);
        // The check container's setGone flag follows choiceMode directly.
        if (choiceMode) {
            baseViewHolder.setGone(R.id.rlCheckContainer,true);
        } else {
            baseViewHolder.setGone(R.id.rlCheckContainer,false);
        }
        bindItemActions(baseViewHolder, dynamicDataInfo);
    }

    public void setSelectedList(ArrayList<DynamicDataInfo> selectedList) {
        this.selectedList = selectedList;
    }

    /**
     * Handlers are set again on each bind so that they close over the entry now in this row, not
     * one from an earlier bind. Mapping: check container to onNoteUnlike, topic row to onNoteHide,
     * share to onNoteUnshare, praise area to onNoteDelete, reply area to onNoteRemind.
     */
    public final void bindItemActions(BaseViewHolder baseViewHolder, DynamicDataInfo dynamicDataInfo) {
        baseViewHolder.getView(R.id.rlCheckContainer).setOnClickListener(v -> onCheckContainerClick(dynamicDataInfo, v));
        baseViewHolder.getView(R.id.ll_Note_Topic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onNoteHide(dynamicDataInfo);
                }
            }
        });

        baseViewHolder.getView(R.id.rlShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onNoteUnshare(dynamicDataInfo);
                }
            }
        });

        baseViewHolder.getView(R.id.rlPraise).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onNoteDelete(dynamicDataInfo);
                }
            }
        });

        baseViewHolder.getView(R.id.rlReply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onNoteRemind(dynamicDataInfo);
                }
            }
        });

    }

    /**
     * The icon depends only on whether isPraise is 0. A count of zero or less shows the like label
     * instead of a number.
     */
    public final void bindPraise(NoteBookInfo noteBookInfo, BaseViewHolder baseViewHolder) {
        ImageView ivPraise = baseViewHolder.getView(R.id.ivPraise);
        TextView tvPraiseCount = baseViewHolder.getView(R.id.tvPraise);
        if (noteBookInfo.getIsPraise() == 0) {
            ivPraise.setImageResource(R.drawable.dynamic_prise);
        } else {
            ivPraise.setImageResource(R.drawable.dynamic_prised);
        }
        if (noteBookInfo.getPraiseCount() <= 0) {
            tvPraiseCount.setText(R.string.topic_like);
        } else {
            tvPraiseCount.setText(CountFormatter.formatPlain(noteBookInfo.getPraiseCount()));
        }
    }

    /**
     * A zero update time is replaced by the create time on the model itself, so later binds see
     * the copied value. A time that is still zero or negative clears the text.
     */
    public final void bindUpdateTime(NoteBookInfo item, TextView tvTime) {
        if (item.getUpdateTime() == 0) {
            item.setUpdateTime(item.getCreateTime());
        }
        if (item.getUpdateTime() > 0) {
            tvTime.setText(formatTime(item.getUpdateTime()));
        } else {
            tvTime.setText("");
        }
    }

    public final void bindReadCount(NoteBookInfo noteBook, BaseViewHolder baseViewHolder) {
        TextView tvReadCount = baseViewHolder.getView(R.id.tvReadCount);
        // Read counts are shown only to the creator: the creator puid is turned into a string and
        // compared with the signed-in account's puid.
        if (StringUtils3.isEqual("" + noteBook.getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid())) {
            tvReadCount.setVisibility(View.VISIBLE);
            if (noteBook.getReadCount() <= 0) {
                // Raises a zero or negative count to 1 on the model, so the label never shows 0
                // and the click handler below is always attached.
                noteBook.setReadCount(1);
            }
            tvReadCount.setText(context.getResources().getString(R.string.topiclist_code_Read) + CountFormatter.formatPlain(noteBook.getReadCount()));
            if (noteBook.getReadCount() > 0) {
                tvReadCount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the reader list fragment for this notebook, passing its cid and
                        // the count shown in the label.
                        Bundle bundle = new Bundle();
                        bundle.putString("noteBookCid", noteBook.getCid());
                        bundle.putInt("readCount", noteBook.getReadCount());
                        FragmentLauncher.startFragment(context, NoteBookReaderFragment.class, bundle);
                    }
                });

            } else {
                tvReadCount.setOnClickListener(null);
            }

        } else {
            // The listener is also cleared for other users, so a recycled row cannot open the
            // reader list from an earlier owner's binding.
            tvReadCount.setVisibility(View.GONE);
            tvReadCount.setOnClickListener(null);
        }

    }
}
