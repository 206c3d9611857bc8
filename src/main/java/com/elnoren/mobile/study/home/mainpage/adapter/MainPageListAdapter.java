/*
 * Drives the home page RecyclerView from a RecommendListModel, which supplies the count, view
 * types and items. View types are AdapterType ordinals mapped to holder classes, and unknown types
 * fall back to a generic holder. Binding gives each holder the shared listeners and, for banner
 * rows, restores state that was saved when the banner holder was recycled, keyed by item id.
 * Attach and detach callbacks track resource items on screen and record those shown for at least a
 * second; callers read these lists through getViewedResources and getVisibleResources.
 */
package com.elnoren.mobile.study.home.mainpage.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import home.callback.MainPageColumnListener;
import home.callback.RecommendListener;
import home.callback.ResourceLogListener;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage.RecommendType;
import com.elnoren.mobile.study.home.mainpage.adapter.viewholder.ColumnAudioViewHolder;
import com.elnoren.mobile.study.home.mainpage.adapter.viewholder.ColumnBannerViewHolder;
import com.elnoren.mobile.study.home.mainpage.adapter.viewholder.ColumnBookViewHolder;
import com.elnoren.mobile.study.home.mainpage.adapter.viewholder.ColumnClassicViewHolder;
import com.elnoren.mobile.study.home.mainpage.adapter.viewholder.ColumnGroupViewHolder;
import com.elnoren.mobile.study.home.mainpage.adapter.viewholder.ColumnJournalViewHolder;
import com.elnoren.mobile.study.home.mainpage.adapter.viewholder.ColumnSubjectViewHolder;
import com.elnoren.mobile.study.home.mainpage.adapter.viewholder.ColumnVideoViewHolder;
import com.elnoren.mobile.study.home.mainpage.adapter.viewholder.OtherViewHolder;
import com.elnoren.mobile.study.home.mainpage.adapter.viewholder.RecommendBookViewHolder;
import com.elnoren.mobile.study.home.mainpage.adapter.viewholder.RecommendLiveViewHolder;
import com.elnoren.mobile.study.home.mainpage.adapter.viewholder.RecommendVideoViewHolder;
import com.elnoren.mobile.study.home.mainpage.adapter.viewholder.RecommendViewHolder;
import com.elnoren.mobile.study.home.mainpage.adapter.viewholder.RecommmendWebHolder;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;
import com.elnoren.mobile.study.home.mainpage.ui.RecommendListModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainPageListAdapter extends RecyclerView.Adapter{


    public Context context;
    /**
     * The only source of list content: the adapter keeps no copy of the items, so a change in the
     * model only shows after a notify call.
     */
    public RecommendListModel itemManager;
    public MainPageColumnListener columnListener;
    public RecommendListener resourceListener;
    public RecommmendWebHolder.ProtocalListener jsProtocolListener;

    public ResourceLogListener childItemClickListener;

    /**
     * Saved banner state keyed by "column_banner_" plus the item id, so the state follows the item
     * rather than its adapter position.
     */
    public Map<String,Parcelable> stateCache = new HashMap<>();
    /**
     * Resource items attached to the window at this moment, each stamped with its attach time.
     */
    public List<RecommendData> visibleResources = new ArrayList<>();
    /**
     * Resource items that stayed attached for at least 1000 ms. An item is appended each time it
     * qualifies, so the same item can appear more than once.
     */
    public List<RecommendData> viewedResources = new ArrayList<>();

    public MainPageListAdapter(Context context, RecommendListModel manager) {
        this.context = context;
        this.itemManager = manager;
    }

    @Override
    public int getItemCount() {
        return itemManager.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return itemManager.getItemViewType(position);
    }

    /**
     * After clearing, banners bind without restored state until they are recycled again.
     */
    public void clearStateCache(){
        if (stateCache!=null){
            stateCache.clear();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AbsHomeRecommendViewHolder){
            Object data = itemManager.getItem(position);



            AbsHomeRecommendViewHolder viewHolder = (AbsHomeRecommendViewHolder) holder;
            // Listeners are set on every bind because holders are reused across positions, so a
            // listener set later on the adapter reaches each holder at its next bind.
            viewHolder.setColumnListener(columnListener);
            viewHolder.setResourceListener(resourceListener);
            // itemFilter is passed as the highlight checker, so holders ask the model whether an
            // item is marked uninterested.
            viewHolder.setLookListener(itemFilter);
            if (holder instanceof ColumnBannerViewHolder && data instanceof RecommendData){
                // For a banner whose state was never saved, the lookup gives null and restoreState
                // receives null.
                Parcelable parcelable = stateCache.get("column_banner_"+((RecommendData) data).getId());
                viewHolder.restoreState(parcelable);
            }
            // Items at positions that use these holders must be RecommendData, or this cast throws
            // ClassCastException.
            viewHolder.bindData((RecommendData) data);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each branch compares viewType with an AdapterType ordinal, so the model's
        // getItemViewType must return those same ordinals.
        if (viewType == RecommendType.AdapterType.ITEM_TYPE_RECOMMEND.ordinal()){
            // Inflating with a null parent means the layout params declared on the row's root are
            // not applied.
            return new RecommendViewHolder(LayoutInflater.from(context).inflate(R.layout.item_home_page_recommend,null));
        }else if (viewType == RecommendType.AdapterType.ITEM_TYPE_RECOMMEND_VIDEO.ordinal()){
            return new RecommendVideoViewHolder(LayoutInflater.from(context).inflate(R.layout.item_home_page_recommend_video,null));
        }else if (viewType == RecommendType.AdapterType.ITEM_TYPE_RECOMMEND_LIVE.ordinal()){
            return new RecommendLiveViewHolder(LayoutInflater.from(context).inflate(R.layout.item_home_recommend_live,null));
        }else if (viewType == RecommendType.AdapterType.ITEM_TYPE_COLUMN_VIDEO.ordinal()){
            return new ColumnVideoViewHolder(LayoutInflater.from(context).inflate(R.layout.home_video_view,null));
        }else if (viewType == RecommendType.AdapterType.ITEM_TYPE_COLUMN_BOOK.ordinal()){

            // Book, journal and group columns share one horizontal layout and differ only in their
            // holder class.
            return new ColumnBookViewHolder(LayoutInflater.from(context).inflate(R.layout.item_home_recommend_column_horizontal,null));
        }else if (viewType == RecommendType.AdapterType.ITEM_TYPE_COLUMN_JOURNAL.ordinal()){
            return new ColumnJournalViewHolder(LayoutInflater.from(context).inflate(R.layout.item_home_recommend_column_horizontal,null));
        }else if (viewType == RecommendType.AdapterType.ITEM_TYPE_COLUMN_GROUP.ordinal()){
            return new ColumnGroupViewHolder(LayoutInflater.from(context).inflate(R.layout.item_home_recommend_column_horizontal,null));
        }else if (viewType == RecommendType.AdapterType.ITEM_TYPE_COLUMN_AUDIO.ordinal()){
            return new ColumnAudioViewHolder(LayoutInflater.from(context).inflate(R.layout.home_common_root_view,null));
        }else if (viewType == RecommendType.AdapterType.ITEM_TYPE_COLUMN_CLASSIC.ordinal()){
            return new ColumnClassicViewHolder(LayoutInflater.from(context).inflate(R.layout.home_common_root_view,null));
        }else if (viewType == RecommendType.AdapterType.ITEM_TYPE_COLUMN_SUBJECT.ordinal()){
            return new ColumnSubjectViewHolder(LayoutInflater.from(context).inflate(R.layout.home_common_root_view,null));
        }else if (viewType == RecommendType.AdapterType.ITEM_TYPE_COLUMN_BANNER.ordinal()){
            return new ColumnBannerViewHolder(LayoutInflater.from(context).inflate(R.layout.item_home_recommend_column_banner,null));
        }else if (viewType == RecommendType.AdapterType.ITEM_TYPE_RECOMMEND_WEB.ordinal() || viewType == RecommendType.AdapterType.ITEM_TYPE_COLUMN_WEB.ordinal()){
            //url 专栏样式
            return new RecommmendWebHolder(LayoutInflater.from(context).inflate(R.layout.item_home_page_web,null),jsProtocolListener);
        }else if (viewType == RecommendType.AdapterType.ITEM_TYPE_RECOMMEND_BOOK.ordinal()){
            return new RecommendBookViewHolder(LayoutInflater.from(context).inflate(R.layout.item_home_recommend_book,null));
        }else {
            // Any view type without a branch gets this generic holder, which covers
            // ITEM_TYPE_DIVIDER, ITEM_TYPE_RECORD and ITEM_TYPE_COLUMN_OTHER.
            return new OtherViewHolder(LayoutInflater.from(context).inflate(R.layout.item_home_other,null));
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        int visible = holder.getAdapterPosition();
        // A negative value is RecyclerView.NO_POSITION: the holder has no adapter position, so no
        // item can be looked up.
        if (visible < 0){
            return;
        }

        if (holder instanceof AbsHomeRecommendViewHolder){
            RecommendData recommendData = (RecommendData) itemManager.getItem(visible);
            // Only RESOURCE items are timed; column items are not tracked.
            if (recommendData!=null && RecommendType.DataType.RESOURCE.equals(recommendData.getDataType())){
                // The attach time is stored on the item itself, so the detach callback can measure
                // how long the item stayed on screen.
                recommendData.setTimeTag(System.currentTimeMillis());
                visibleResources.add(recommendData);
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        int visible = holder.getAdapterPosition();
        if (visible < 0){
            return;
        }

        if (holder instanceof AbsHomeRecommendViewHolder){
            RecommendData recommendData = (RecommendData) itemManager.getItem(visible);
            if (recommendData!=null && RecommendType.DataType.RESOURCE.equals(recommendData.getDataType())){
                long curTime = System.currentTimeMillis();
                // only items shown for at least one second count as viewed
                if (recommendData.getTimeTag()>0 && curTime-recommendData.getTimeTag()>=1000){
                    viewedResources.add(recommendData);
                }
                // Resetting the tag to 0 means a second detach without a fresh attach cannot count
                // the item again.
                recommendData.setTimeTag(0);
                // List.remove drops only the first entry equal to this item.
                visibleResources.remove(recommendData);
            }
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        if (holder instanceof ColumnBannerViewHolder){
            ColumnBannerViewHolder viewHolder = (ColumnBannerViewHolder) holder;
            // The state is stored only if the holder still has an adapter position; otherwise it
            // is discarded and the banner binds fresh next time.
            Parcelable parcelable = viewHolder.saveState();

            int position = holder.getAdapterPosition();

            if (position>=0){
                Object item = itemManager.getItem(holder.getAdapterPosition());
                if (item instanceof  RecommendData){
                    // Keying by id lets a later bind of the same item at any position restore this
                    // state; each recycle replaces the entry.
                    stateCache.put("column_banner_"+((RecommendData) item).getId(), parcelable);
                }
            }
        }
    }

    /**
     * Returns the adapter's own list rather than a copy, so a caller that clears it also clears
     * what the adapter keeps appending to.
     */
    public List<RecommendData> getViewedResources(){
        return viewedResources;
    }

    public List<RecommendData> getVisibleResources(){
        return visibleResources;
    }


    public void setColumnListener(MainPageColumnListener mColumnListener) {
        columnListener = mColumnListener;
    }

    public void setJsProtocolListener(RecommmendWebHolder.ProtocalListener jsProtocalListener) {
        this.jsProtocolListener = jsProtocalListener;
    }

    public void setChildItemClickListener(ResourceLogListener onChildItemClickListener) {
        this.childItemClickListener = onChildItemClickListener;
    }

    public void setResourceListener(RecommendListener mResourceListener) {
        resourceListener = mResourceListener;
    }


    /**
     * Lets holders ask whether an item should show as read without holding the model themselves.
     */
    public interface HighlightChecker{
        boolean isRead(RecommendData data);
    }


    public HighlightChecker itemFilter = new HighlightChecker() {
        @Override
        public boolean isRead(RecommendData data) {
            // "Read" is answered by the model's isUninterested check for the item.
            return itemManager.isUninterested(data);
        }
    };
}
