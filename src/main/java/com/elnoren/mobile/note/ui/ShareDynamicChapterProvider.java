/*
 * Binds a shared-dynamic list entry into the chapter layout for a multi-type recycler adapter,
 * under view type ShareDynamicListAdapterNew.TYPE_CHAPTER. convert binds only DynamicDataInfo
 * items, and the layout splits on the entry's type. Type 3 shows a highlighted title and summary
 * with the magname as creator; any other type shows the summary in the chapter line and the
 * resource title as creator. The owner sets choiceMode and titleType, and both are read on each
 * bind to set the selection checkbox and the label.
 */
package com.elnoren.mobile.note.ui;

import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.DynamicSubject;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.note.widget.DynamicItemImageAndVideoLayout;
import com.elnoren.mobile.util.TextHighlightUtils;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import com.chad.library.adapter.base.provider.BaseItemProvider;

import java.util.List;

public class ShareDynamicChapterProvider extends BaseItemProvider<Parcelable, BaseViewHolder> {
    /**
     * Compared with "1" and "12" to choose the label in tvRecommend; the empty default matches
     * neither.
     */
    public String titleType = "";
    /**
     * Passed to setGone for the selection checkbox on every bind.
     */
    public boolean choiceMode = false;

    public ShareDynamicChapterProvider() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_share_dynamic_chapter_new;
    }

    @Override
    public int getItemViewType() {
        return ShareDynamicListAdapterNew.TYPE_CHAPTER;
    }

    @Override
    public void convert(BaseViewHolder helper, Parcelable item, int position) {
        // Items of any other class are left unbound, so the holder keeps whatever it showed
        // before.
        if (item instanceof DynamicDataInfo) {
            bindChapterItem(helper, item);
        }

    }

    public void setChoiceMode(boolean choiceMode) {
        this.choiceMode = choiceMode;
    }

    /**
     * Expects item to be a DynamicDataInfo, which it casts without a check.
     */
    public void bindChapterItem(BaseViewHolder holder, Parcelable item) {
        DynamicDataInfo dynamicInfo = (DynamicDataInfo)item;
        DynamicSubject contentData = dynamicInfo.getData();
        TextView tvRecommend = (TextView) holder.getView(R.id.tvRecommend);
        TextView tvNoteTitle = (TextView) holder.getView(R.id.tv_note_title);
        TextView tvNoteContent = (TextView) holder.getView(R.id.tv_note_content);
        TextView tvCreator = (TextView) holder.getView(R.id.tv_creator);
        TextView tvChapter = (TextView) holder.getView(R.id.tv_chapter);
        if (this.choiceMode) {
            holder.setGone(R.id.cb_selected, true);
        } else {
            holder.setGone(R.id.cb_selected, false);
        }
        CheckBox checkBox = (CheckBox) holder.getView(R.id.cb_selected);
        checkBox.setButtonDrawable(com.gartetor.R.drawable.group_member_mr_checked);
        DynamicItemImageAndVideoLayout vgImages = (DynamicItemImageAndVideoLayout) holder.getView(R.id.vg_images);
        tvRecommend.setText("推荐");
        int type = dynamicInfo.getType();
        List<TopicImage> imgs = contentData.getImgs();
        vgImages.setItems(imgs, null);
        String summary;
        // Entries with images give the text less room: 2 title lines and 3 content lines, against
        // 3 and 5 when the image list is null or empty.
        if (imgs != null && !imgs.isEmpty()) {
            tvNoteTitle.setMaxLines(2);
            tvNoteContent.setMaxLines(3);
        } else {
            tvNoteTitle.setMaxLines(3);
            tvNoteContent.setMaxLines(5);
        }

        if (type == 3) {
            tvChapter.setVisibility(View.GONE);
        } else {
            tvChapter.setVisibility(View.VISIBLE);
            tvChapter.setText(contentData.getSummary());
        }

        if (type == 3) {
            tvCreator.setText(contentData.getMagname());
        } else {
            tvCreator.setText(contentData.getResTitle());
        }

        tvCreator.setVisibility(View.VISIBLE);
        tvCreator.setCompoundDrawables(null, null, null, null);
        summary = contentData.getSummary();
        if (type == 3) {
            String title = contentData.getResTitle();
            if (StringUtils3.isEmpty(title)) {
                tvNoteTitle.setVisibility(View.GONE);
            } else {
                tvNoteTitle.setVisibility(View.VISIBLE);
                TextHighlightUtils.setHighlighted(tvNoteTitle, title);
            }
        } else {
            tvNoteTitle.setVisibility(View.GONE);
        }

        holder.getView(R.id.cb_selected).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        if (type == 3) {
            if (TextUtils.isEmpty(summary)) {
                tvNoteContent.setVisibility(View.GONE);
            } else {
                tvNoteContent.setVisibility(View.VISIBLE);
                TextHighlightUtils.setHighlighted(tvNoteContent, summary);
            }
        } else {
            tvNoteContent.setVisibility(View.GONE);
        }

        // Only these two checks change the label's visibility. With titleType "1" and isActivity 1
        // it shows "活动", and with "12" it is hidden. Otherwise it keeps its current visibility,
        // with the text "推荐" set above.
        if (StringUtils3.isEqual(this.titleType, "1") && dynamicInfo.getIsActivity() == 1) {
            tvRecommend.setVisibility(View.VISIBLE);
            tvRecommend.setText("活动");
        }

        if (StringUtils3.isEqual(this.titleType, "12")) {
            tvRecommend.setVisibility(View.GONE);
        }

    }

    public void setTitleType(String type) {
        this.titleType = type;
    }
}
