/*
 * Drives a RecyclerView that shows two lists back to back. records take adapter positions 0 to
 * records.size()-1, and recommendLogs follow them, so the recommendation at adapter position p is
 * recommendLogs[p - records.size()]. getItemViewType picks a row type from that split,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder dispatches on the holder's
 * class to a bind method. The bind methods wire views to click handlers, which forward to the two
 * host callbacks when these are set. Attaching and detaching recommendation rows stamp time tags
 * and fill shownResources and hiddenResources.
 */
package com.elnoren.mobile.study.home.mainpage2.adapter;

import records.RecordResourceLogs;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util4.CommonUtils2;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.home.mainpage2.adapter.viewholder.MainRecordCategoryHolder;
import com.elnoren.mobile.study.home.mainpage2.recommend.RecommendAnalyzer;
import com.elnoren.mobile.study.home.mainpage2.recommend.bean.RecommendNote;
import com.elnoren.mobile.study.home.mainpage2.recommend.bean.RecommendTopic;
import com.elnoren.mobile.study.home.mainpage2.recommend.viewholder.MainRecordRecommendNoteHolder;
import com.elnoren.mobile.study.home.mainpage2.recommend.viewholder.MainRecordRecommendTopicHolder;
import com.elnoren.mobile.study.record.ui.RecordViewHolder;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@NBSInstrumented
public class MainPageRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_RECORD = 0;//record
    public static final int TYPE_DIVIDER_CATEGORY = 101;//divider
    public static final int TYPE_DIVIDER_BUTTON = 102;//button
    public static final int TYPE_RECOMMEND_NOTE = 201;//note
    public static final int TYPE_RECOMMEND_TOPIC = 202;//topic

    /**
     * First section of the list. Index equals adapter position. The adapter owns this list, and
     * the setter copies into it.
     */
    public final List<ResourceLog> records;

    /**
     * Second section of the list. Every index is shifted by records.size() to get the adapter
     * position.
     */
    public final List<ResourceLog> recommendLogs;

    /**
     * Resources of recommendation rows now attached to the window. They are added on attach and
     * removed on detach through RecommendAnalyzer.removeResource.
     */
    public final List<Resource> shownResources;

    /**
     * Resources whose row was detached after RecommendAnalyzer.isTimeTagExpired accepted the stamp
     * set on attach. This class only appends to it.
     */
    public final List<Resource> hiddenResources;

    public OnRecommendCallback recommendCallback;

    public OnMainRecordCallback mainRecordCallback;

    public MainPageRecordAdapter() {
        recommendLogs = new ArrayList<>();
        records = new ArrayList<>();
        shownResources = new ArrayList<>();
        hiddenResources = new ArrayList<>();
    }

    /**
     * Compares against 0, the value of TYPE_RECORD. So it is true for plain record rows and false
     * for divider rows (101, 102) and for recommendations (201, 202).
     */
    public boolean isCategoryPosition(int position) {
        return getItemViewType(position) == 0;
    }

    public void setRecommendCallback(OnRecommendCallback recommendCallback) {
        this.recommendCallback = recommendCallback;
    }

    public void setMainRecordCallback(OnMainRecordCallback mainRecordCallback) {
        this.mainRecordCallback = mainRecordCallback;
    }

    /**
     * A null argument leaves the section empty. A full refresh is used because inserts and
     * removals would need per-item ranges.
     */
    public void setRecommendLogs(List<ResourceLog> data) {
        recommendLogs.clear();
        if (data != null) {
            recommendLogs.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Changing the record count shifts the adapter position of every recommendation row, so the
     * whole list is refreshed.
     */
    public void setRecordLogs(List<ResourceLog> data) {
        records.clear();
        if (data != null) records.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Turns a recommendLogs index into an adapter position. With 3 records and the log at index 1,
     * position 4 is redrawn. indexOf matches by equals, and a log not found changes nothing.
     */
    public void notifyRecommendChanged(ResourceLog resourceLog) {
        int position = recommendLogs.indexOf(resourceLog);
        if (position >= 0) {
            notifyItemChanged(position + records.size());
        }
    }

    public void notifyRecordChanged(ResourceLog resourceLog) {
        int position = records.indexOf(resourceLog);
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    /**
     * Positions past the records go to the recommendation branch. That branch reads getResource()
     * without a null check, so every recommendation log needs a resource.
     */
    @Override
    public int getItemViewType(int position) {
        if (position >= records.size()) {
            ResourceLog logItem = getRecommendLog(position);
            // Only the exact catalogue id "100000021" gives a note row. Every other recommendation
            // becomes a topic row.
            if (TextUtils.equals(logItem.getResource().getCataid(), "100000021")) {
                return TYPE_RECOMMEND_NOTE;
            }
            return TYPE_RECOMMEND_TOPIC;
        }
        ResourceLog logItem = getRecordLog(position);
        // The divider test runs first, so a log that matches both tests becomes a category
        // divider.
        if (RecordResourceLogs.isAnyDivider(logItem)) {
            return TYPE_DIVIDER_CATEGORY;
        } else if (RecordResourceLogs.isEditOrMoreButton(logItem)) {
            return TYPE_DIVIDER_BUTTON;
        }
        return TYPE_RECORD;
    }

    @Override
    public int getItemCount() {
        return records.size() + recommendLogs.size();
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any type not listed, including TYPE_RECORD, inflates the plain record row.
        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_DIVIDER_CATEGORY) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_page_record_divider_category_new, parent, false);
            holder = new MainRecordCategoryHolder(view);
        } else if (viewType == TYPE_DIVIDER_BUTTON) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_page_record_divider_button, parent, false);
            holder = new DividerButtonHolder(view);
        } else if (viewType == TYPE_RECOMMEND_NOTE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_record_recommend_note, parent, false);
            holder = new MainRecordRecommendNoteHolder(view);
        } else if (viewType == TYPE_RECOMMEND_TOPIC) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_record_recommend_topic, parent, false);
            holder = new MainRecordRecommendTopicHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recent_record, parent, false);
            holder = new RecordViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Dispatch goes by holder class, not by view type. A holder of none of these classes is
        // left unbound.
        if (holder instanceof RecordViewHolder) {
            bindRecordHolder((RecordViewHolder) holder, position);
        } else if (holder instanceof MainRecordCategoryHolder) {
            bindCategoryHolder((MainRecordCategoryHolder) holder, position);
        } else if (holder instanceof DividerButtonHolder) {
            bindDividerButtonHolder((DividerButtonHolder) holder, position);
        } else if (holder instanceof MainRecordRecommendNoteHolder) {
            bindRecommendNoteHolder((MainRecordRecommendNoteHolder) holder, position);
        } else if (holder instanceof MainRecordRecommendTopicHolder) {
            bindRecommendTopicHolder((MainRecordRecommendTopicHolder) holder, position);
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        // getAdapterPosition is negative while the holder has no current adapter position, for
        // example during a pending update. In that case no tracking is done.
        int position = holder.getAdapterPosition();
        if (position < 0) {
            return;
        }
        // Each attach stamps the current time on the topic contents and adds the resource to
        // shownResources. The exposure callback fires even when the contents are not a
        // RecommendTopic. Scrolling a row off and back on reports it again.
        if (holder instanceof MainRecordRecommendTopicHolder) {
            ResourceLog resourceLog = getRecommendLog(position);
            if (resourceLog == null) {
                return;
            }
            Resource resource = resourceLog.getResource();
            if (resource != null && resource.getContents() instanceof RecommendTopic) {
                RecommendTopic t = (RecommendTopic) resource.getContents();
                t.setTimeTag(System.currentTimeMillis());
                shownResources.add(resource);
            }

            if (recommendCallback != null) {
                recommendCallback.onItemExposed(resourceLog);
            }
        } else if (holder instanceof MainRecordRecommendNoteHolder) {
            ResourceLog resourceLog = getRecommendLog(position);
            if (resourceLog == null) {
                return;
            }
            Resource resource = resourceLog.getResource();
            if (resource != null && resource.getContents() instanceof RecommendNote) {
                RecommendNote t = (RecommendNote) resource.getContents();
                t.setTimeTag(System.currentTimeMillis());
                shownResources.add(resource);
            }

            if (recommendCallback != null) {
                recommendCallback.onItemExposed(resourceLog);
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        // The log is looked up by the holder's position at detach time, with the same guard
        // against a missing position as on attach.
        int position = holder.getAdapterPosition();
        if (position < 0) {
            return;
        }
        if (holder instanceof MainRecordRecommendTopicHolder) {
            ResourceLog resourceLog = getRecommendLog(position);
            if (resourceLog == null) {
                return;
            }
            Resource resource = resourceLog.getResource();
            if (resource != null && resource.getContents() instanceof RecommendTopic) {
                RecommendTopic t = (RecommendTopic) resource.getContents();
                // The stamp set on attach decides whether the resource goes into hiddenResources.
                // Resetting the tag to 0 and dropping the resource from shownResources means the
                // next attach starts a fresh stamp.
                if (RecommendAnalyzer.isTimeTagExpired(t.getTimeTag())) {
                    hiddenResources.add(resource);
                }
                t.setTimeTag(0L);
                RecommendAnalyzer.removeResource(shownResources, resource);
            }
        } else if (holder instanceof MainRecordRecommendNoteHolder) {
            ResourceLog resourceLog = getRecommendLog(position);
            if (resourceLog == null) {
                return;
            }
            Resource resource = resourceLog.getResource();
            if (resource != null && resource.getContents() instanceof RecommendNote) {
                RecommendNote t = (RecommendNote) resource.getContents();
                if (RecommendAnalyzer.isTimeTagExpired(t.getTimeTag())) {
                    hiddenResources.add(resource);
                }
                t.setTimeTag(0L);
                RecommendAnalyzer.removeResource(shownResources, resource);
            }
        }
    }

    /**
     * Matches by equals. The list is refreshed only when something was actually removed.
     */
    public void removeRecommendLog(ResourceLog resourceLog) {
        if (recommendLogs.remove(resourceLog)) {
            notifyDataSetChanged();
        }
    }

    /**
     * Both the icon and the container are hidden first, so a recycled holder does not keep an old
     * button. The container with its fixed label is shown again only for a more-button catalogue
     * id.
     */
    public final void bindDividerButtonHolder(DividerButtonHolder holder, int position) {
        ResourceLog resourceLog = getRecordLog(position);
        holder.ivButton.setVisibility(View.GONE);
        holder.buttonContainer.setVisibility(View.GONE);
        if (resourceLog != null) {
            if (RecordResourceLogs.isMoreButtonId(resourceLog.getCataid())) {
                holder.textButton.setText("查看更多");
                holder.buttonContainer.setVisibility(View.VISIBLE);
            }
        }

        // The listener is set even while the container is hidden. resourceLog can be null if the
        // position is out of range.
        holder.buttonContainer.setOnClickListener(v -> onRecordClick(resourceLog, v));
    }

    /**
     * Each click handler here wraps its callback in the instrumentation agent's click enter and
     * exit calls. It does nothing else when no callback is set.
     */
    private void onRecordClick(ResourceLog resourceLog, View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (mainRecordCallback != null) {
            mainRecordCallback.onRecordItemClick(resourceLog);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * The listener captures the log read at bind time. onRefreshEnd maps to onHeaderClick. A
     * category tap picks one of three host methods by catalogue id: a record-group divider gives
     * onRecordsMore, a common divider gives onRecordsShowAll, and anything else gives
     * onCategoryClick.
     */
    public final void bindCategoryHolder(MainRecordCategoryHolder holder, int position) {
        ResourceLog resourceLog = getRecordLog(position);
        holder.bindRecord(resourceLog);
        holder.setCategoryClickListener(new MainRecordCategoryHolder.CategoryClickListener() {
            @Override
            public void onRefreshEnd() {
                if (mainRecordCallback != null) {
                    mainRecordCallback.onHeaderClick();
                }
            }

            @Override
            public void onCategoryClick(View view) {
                if (mainRecordCallback != null) {
                    if (RecordResourceLogs.isRecordGroupDividerId(resourceLog.getCataid())) {
                        mainRecordCallback.onRecordsMore();
                    } else if (RecordResourceLogs.isCommonDividerId(resourceLog.getCataid())) {
                        mainRecordCallback.onRecordsShowAll();
                    } else {
                        mainRecordCallback.onCategoryClick();
                    }
                }
            }
        });
    }

    private void onRecordDetailClick(ResourceLog resourceLog, View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (recommendCallback != null) {
            recommendCallback.onItemDetail(resourceLog);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * The holder gets the index within recommendLogs, not the adapter position. The
     * add-to-common-use button starts hidden. It is shown only when both attachment id and key are
     * not blank and the callback does not report them as added. A null callback counts as not
     * added, so the button shows.
     */
    public final void bindRecommendNoteHolder(MainRecordRecommendNoteHolder holder, int position) {
        ResourceLog resourceLog = getRecommendLog(position);
        holder.bind(resourceLog, position - records.size());

        int v = 0;
        holder.viewAttContainer.setAttAddCommonUseVisible(false);
        if (resourceLog != null && resourceLog.getResource() != null && resourceLog.getResource().getContents() instanceof RecommendNote) {
            RecommendNote recommendNote = (RecommendNote) resourceLog.getResource().getContents();
            v = recommendNote.getAtSourceType();
            if (CommonUtils2.isNotBlank(recommendNote.getAttResCataId()) && CommonUtils2.isNotBlank(recommendNote.getAttResKey())) {
                boolean hasAdded = recommendCallback != null && recommendCallback.isAddedCommonUse(recommendNote.getAttResCataId(), recommendNote.getAttResKey());
                boolean visible = !hasAdded;
                holder.viewAttContainer.setAttAddCommonUseVisible(visible);
            }
        }

        // v is reassigned above, so the lambda needs this effectively final copy. The source type
        // stays 0 when the contents are not a RecommendNote.
        int f = v;
        holder.viewAttContainer.setOnItemAddCommonUseListener(attachment -> onAddCommonUseClick(f, attachment));

        // Note rows route their views as follows: top to onItemDetail, content tap to onItemClick,
        // long press to onItemLongClick anchored on topContainer, bottom buttons to onItemClick,
        // rlBtn1 to onItemLike, rlBtn3 to onItemComment, and ivFollow to onItemCollect.
        holder.topContainer.setOnClickListener(v1 -> onRecordDetailClick(resourceLog, v1));
        holder.contentContainer.setOnClickListener(v2 -> onNoteActionClick(resourceLog, v2));
        holder.contentContainer.setOnLongClickListener(v3 -> onNoteLongClick(holder, resourceLog, v3));

        holder.viewBottomButtons.setOnClickListener(v4 -> onNoteShareClick(resourceLog, v4));
        holder.rlBtn1.setOnClickListener(v5 -> onNoteLikeClick(resourceLog, v5));
        holder.rlBtn3.setOnClickListener(v6 -> onNoteCommentClick(resourceLog, v6));

        holder.ivFollow.setOnClickListener(v7 -> onNoteMoreClick(resourceLog, v7));
    }

    /**
     * Topic rows follow the same add-to-common-use rule as notes. The source type is read from
     * RecommendTopic contents.
     */
    public final void bindRecommendTopicHolder(MainRecordRecommendTopicHolder holder, int position) {
        ResourceLog resourceLog = getRecommendLog(position);
        holder.bindData(resourceLog, position - records.size());

        int v = 0;
        holder.attContainer.setAttAddCommonUseVisible(false);
        if (resourceLog != null && resourceLog.getResource() != null && resourceLog.getResource().getContents() instanceof RecommendTopic) {
            RecommendTopic recommendTopic = (RecommendTopic) resourceLog.getResource().getContents();
            v = recommendTopic.getAtSourceType();
            if (CommonUtils2.isNotBlank(recommendTopic.getAttResCataId()) && CommonUtils2.isNotBlank(recommendTopic.getAttResKey())) {
                boolean hasAdded = recommendCallback != null && recommendCallback.isAddedCommonUse(recommendTopic.getAttResCataId(), recommendTopic.getAttResKey());
                boolean visible = !hasAdded;
                holder.attContainer.setAttAddCommonUseVisible(visible);
            }
        }
        int f = v;
        holder.attContainer.setOnItemAddCommonUseListener(attachment -> onTopicAddCommonUseClick(f, attachment));

        // Topic rows route their views as follows: top to onItemDetail, content tap to onItemOpen,
        // long press to onItemLongClick anchored on topContainer, bottom buttons to onItemOpen,
        // btn1Layout to onItemDelete, btn3Layout to onItemFollow, and joinIcon to onItemDismiss.
        holder.topContainer.setOnClickListener(v1 -> onTopicOpenClick(resourceLog, v1));
        holder.contentContainer.setOnClickListener(v2 -> onTopicActionClick(resourceLog, v2));
        holder.contentContainer.setOnLongClickListener(v3 -> onTopicLongClick(holder, resourceLog, v3));

        holder.bottomButtons.setOnClickListener(v4 -> onTopicCommentClick(resourceLog, v4));
        holder.btn1Layout.setOnClickListener(v5 -> onTopicDeleteClick(resourceLog, v5));
        holder.btn3Layout.setOnClickListener(v6 -> onTopicFollowClick(resourceLog, v6));

        holder.joinIcon.setOnClickListener(v7 -> onTopicDismissClick(resourceLog, v7));
    }

    /**
     * Passes the tapped attachment on, together with the source type captured when the row was
     * bound.
     */
    private void onAddCommonUseClick(int sourceType, Attachment attachment) {
        if (recommendCallback != null) {
            recommendCallback.onAddCommonUse(attachment, sourceType);
        }
    }

    private void onTopicAddCommonUseClick(int sourceType, Attachment attachment) {
        if (recommendCallback != null) {
            recommendCallback.onAddCommonUse(attachment, sourceType);
        }
    }

    private void onTopicDismissClick(ResourceLog resourceLog, View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (recommendCallback != null) {
            recommendCallback.onItemDismiss(resourceLog);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void onTopicFollowClick(ResourceLog resourceLog, View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (recommendCallback != null) {
            recommendCallback.onItemFollow(resourceLog);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void onTopicDeleteClick(ResourceLog resourceLog, View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (recommendCallback != null) {
            recommendCallback.onItemDelete(resourceLog);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void onTopicCommentClick(ResourceLog resourceLog, View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (recommendCallback != null) {
            recommendCallback.onItemOpen(resourceLog);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Returning true consumes the long press so that no click follows, even when no callback is
     * set.
     */
    private boolean onTopicLongClick(MainRecordRecommendTopicHolder holder, ResourceLog resourceLog, View v) {
        if (recommendCallback != null) {
            recommendCallback.onItemLongClick(holder.topContainer, resourceLog);
        }
        return true;
    }

    private void onTopicActionClick(ResourceLog resourceLog, View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (recommendCallback != null) {
            recommendCallback.onItemOpen(resourceLog);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void onTopicOpenClick(ResourceLog resourceLog, View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (recommendCallback != null) {
            recommendCallback.onItemDetail(resourceLog);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void onNoteMoreClick(ResourceLog resourceLog, View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        if (recommendCallback != null) {
            recommendCallback.onItemCollect(resourceLog);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void onNoteCommentClick(ResourceLog resourceLog, View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (recommendCallback != null) {
            recommendCallback.onItemComment(resourceLog);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void onNoteLikeClick(ResourceLog resourceLog, View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (recommendCallback != null) {
            recommendCallback.onItemLike(resourceLog);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void onNoteShareClick(ResourceLog resourceLog, View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (recommendCallback != null) {
            recommendCallback.onItemClick(resourceLog);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private boolean onNoteLongClick(MainRecordRecommendNoteHolder holder, ResourceLog resourceLog, View v) {
        if (recommendCallback != null) {
            recommendCallback.onItemLongClick(holder.topContainer, resourceLog);
        }
        return true;
    }

    private void onNoteActionClick(ResourceLog resourceLog, View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (recommendCallback != null) {
            recommendCallback.onItemClick(resourceLog);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void onRecordAddClick(ResourceLog resourceLog, View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (mainRecordCallback != null) {
            mainRecordCallback.onRecordAdd(resourceLog);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * reset runs before anything else, so a recycled holder drops its old state. A null log leaves
     * the row in that reset state.
     */
    public final void bindRecordHolder(RecordViewHolder holder, int position) {
        ResourceLog resourceLog = getRecordLog(position);
        holder.reset();
        if (resourceLog != null) {
            holder.bindResource(resourceLog, position);
            // This must run after bindResource, because it may overwrite contentText.
            bindWfwUnitName(holder, resourceLog);
            holder.optionIcon.setClickable(true);
            holder.optionIcon.setVisibility(View.VISIBLE);
            // A positive top sign shows an arrow and clears any listener from a recycled holder.
            // Otherwise the icon adds the record.
            if (resourceLog.getTopSign() > 0) {
                holder.optionIcon.setImageResource(R.drawable.ic_main_record_arrow);
                holder.optionIcon.setOnClickListener(null);
            } else {

                holder.optionIcon.setImageResource(R.drawable.ic_main_page_add_common);
                holder.optionIcon.setOnClickListener(v -> onRecordAddClick(resourceLog, v));
            }
            // The second tag shows only when the top sign is exactly 2. Sign 0 gives the add icon
            // and no tag, sign 1 gives the arrow and no tag, and sign 2 gives the arrow and the
            // tag.
            holder.secondTagIcon.setImageResource(R.drawable.ic_main_common_record_top);
            holder.secondTagIcon.setVisibility(resourceLog.getTopSign() == 2 ? View.VISIBLE : View.GONE);

            Context context = holder.itemView.getContext();

            // Only adapter position 0 gets a 5dp top padding, and every other row gets 0. The
            // padding is set on every bind, so a recycled first row does not keep it.
            holder.itemView.setPadding(holder.itemView.getPaddingLeft(),
                    position == 0 ? (int) DimensionUtils.dpToPx(context, 5.0F) : 0,
                    holder.itemView.getPaddingRight(), 0);
        }
    }

    /**
     * Applies only to catalogue ids "100000009" and "100000015". The resource content is parsed as
     * JSON and wfwUnitConfig.wfwUnitName is read. Malformed JSON is logged and leaves the name
     * empty. contentText changes only for a non-blank name, so otherwise the text from
     * bindResource stays.
     */
    public final void bindWfwUnitName(RecordViewHolder holder, ResourceLog resourceLog) {
        if (TextUtils.equals("100000009", resourceLog.getCataid())
                || TextUtils.equals("100000015", resourceLog.getCataid())) {

            Resource resource = resourceLog.getResource();
            if (resource == null || CommonUtils2.isEmpty(resource.getContent())) {
                return;
            }
            String wfwUnitName = "";
            try {
                JSONObject jsonObject = new JSONObject(resource.getContent());
                JSONObject wfwUnitConfig = jsonObject.optJSONObject("wfwUnitConfig");
                if (wfwUnitConfig != null) {
                    wfwUnitName = wfwUnitConfig.optString("wfwUnitName");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (CommonUtils2.isNotBlank(wfwUnitName)) {
                holder.contentText.setText(wfwUnitName);
                holder.contentText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns null for any position outside the records section, including recommendation
     * positions.
     */
    public ResourceLog getRecordLog(int position) {
        if (position >= 0 && position < records.size()) {
            return records.get(position);
        }
        return null;
    }

    /**
     * With 3 records and 2 recommendations, position 4 gives recommendLogs[1], while position 5
     * and any position below 3 give null.
     */
    public ResourceLog getRecommendLog(int position) {
        if (position >= records.size()) {
            int logPosition = position - records.size();
            if (logPosition < recommendLogs.size()) {
                return recommendLogs.get(logPosition);
            }
        }
        return null;
    }

    /**
     * Looks up the button row's views once, when the holder is created, so binding only toggles
     * visibility and text.
     */
    public static class DividerButtonHolder extends RecyclerView.ViewHolder {
        public TextView textButton;
        public ImageView ivButton;

        public LinearLayout buttonContainer;
        public ImageView ivButton2;

        public DividerButtonHolder(View itemView) {
            super(itemView);
            ivButton = itemView.findViewById(R.id.iv_btn);
            buttonContainer = itemView.findViewById(R.id.ll_btn_container);
            textButton = itemView.findViewById(R.id.tv_btn);
            ivButton2 = itemView.findViewById(R.id.iv_btn2);
        }
    }

    /**
     * Host handlers for actions on recommendation rows. isAddedCommonUse is queried during
     * binding, and all other methods are called from user taps or from attach events.
     */
    public interface OnRecommendCallback {
        void onItemClick(ResourceLog resourceLog);

        void onItemLike(ResourceLog resourceLog);

        void onItemComment(ResourceLog resourceLog);

        void onItemCollect(ResourceLog resourceLog);

        void onItemMore(ResourceLog resourceLog);

        void onItemDetail(ResourceLog resourceLog);

        void onItemDelete(ResourceLog resourceLog);

        void onItemOpen(ResourceLog resourceLog);

        void onItemFollow(ResourceLog resourceLog);

        void onItemDismiss(ResourceLog resourceLog);

        void onItemExposed(ResourceLog resourceLog);

        boolean isAddedCommonUse(String attResourceId, String attResourceKey);

        void onAddCommonUse(Attachment attachment, int sourceFrom);

        void onItemLongClick(View v, ResourceLog resourceLog);

        void onItemSelect(ResourceLog resourceLog);
    }

    /**
     * Host handlers for the record section: category-header taps, the divider's more button, and
     * the add icon on plain rows.
     */
    public interface OnMainRecordCallback {
        void onRecordsMore();

        void onCategoryClick();

        void onRecordsShowAll();

        void onRecordAdd(ResourceLog resourceLog);

        void onRecordItemClick(ResourceLog resourceLog);

        void onHeaderClick();
    }
}
