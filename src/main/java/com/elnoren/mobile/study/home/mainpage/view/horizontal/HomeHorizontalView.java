/*
 * Horizontal list widget: a LinearLayout holding one HRecyclerView, fed by an ItemAdapter whose
 * rows come from a pluggable ViewHolderCreator reached through CreatorProxy. The caller supplies
 * the creator with setVHCreator and the items with setData. setMode rebuilds the adapter and, in
 * page mode, wraps it in HRecyclerView.HInfiniteAdapter and listens for the centred item. The
 * widget starts in linear mode, and because setMode creates a fresh ItemAdapter with no data,
 * setData has to be called again after the mode changes.
 */
package com.elnoren.mobile.study.home.mainpage.view.horizontal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.util.ScreenUtil;

import java.util.List;

public class HomeHorizontalView extends LinearLayout {
    public HomeHorizontalView(Context context) {
        this(context, null);
    }

    public HomeHorizontalView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HRecyclerView recyclerView;
    public ItemAdapter adapter;
    public List<?> data;
    public CreatorProxy creatorProxy;
    public HRecyclerView.Mode mode;
    public HDecoration decoration;

    public HomeHorizontalView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * The recycler and the proxy are created first because setMode uses both; mode is still null
     * here, so setMode(LINEAR) always installs the first adapter.
     */
    public final void initView() {
        // HRecyclerView
        recyclerView = new HRecyclerView(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        recyclerView.setLayoutParams(params);
        addView(recyclerView);

        // ItemAdapter
        creatorProxy = new CreatorProxy();
        setMode(HRecyclerView.Mode.LINEAR);
    }

    public void setData(List<?> data) {
        this.data = data;
        // Requires the adapter that initView creates; the list is kept by reference, not copied.
        ItemAdapter.updateData(adapter, this.data);
    }

    public void setVHCreator(ViewHolderCreator creator) {
        // Does not notify the adapter, so a creator set after setData shows no rows until the next
        // setData, because ItemAdapter reports 0 items while the creator is null.
        CreatorProxy.assignCreator(creatorProxy, creator);
    }

    public void setHDecoration(HDecoration decoration) {
        // Replaces the previous decoration; the field is kept even after page mode removes the
        // decoration, so calling this again restores one.
        recyclerView.removeItemDecoration(this.decoration);
        recyclerView.addItemDecoration(decoration);
        this.decoration = decoration;
    }

    /**
     * Only a real change of mode rebuilds anything. The layout manager is set before the adapter
     * because HInfiniteAdapter caches the HLayoutManager when it is attached.
     */
    public void setMode(HRecyclerView.Mode mode) {
        if (this.mode != mode) {
            this.mode = mode;
            recyclerView.setMode(this.mode);
            adapter = new ItemAdapter(creatorProxy, mode);
            // Page mode wraps the adapter for endless scrolling, listens for the centred item and
            // drops the decoration.
            if (this.mode == HRecyclerView.Mode.PAGE_SCALE) {
                recyclerView.setAdapter(HRecyclerView.HInfiniteAdapter.wrap(adapter));
                recyclerView.setOnItemChangeListener(itemChangeListener);
                recyclerView.removeItemDecoration(decoration);
                recyclerView.scrollToPosition(1);
            } else {
                recyclerView.setAdapter(adapter);
            }
        }
    }

    public HRecyclerView.OnItemChangeListener itemChangeListener = new HRecyclerView.OnItemChangeListener() {
        @Override
        public void onItemSelected(RecyclerView.ViewHolder selectedHolder, int position) {
            // In page mode the posted position is a virtual layout position, so it is mapped back
            // to an index into data before the size check.
            if (recyclerView.getAdapter() instanceof HRecyclerView.HInfiniteAdapter) {
                HRecyclerView.HInfiniteAdapter adapter = (HRecyclerView.HInfiniteAdapter) recyclerView.getAdapter();
                position = adapter.getRealPosition(position);
            }
            // Skips positions past the current data; the holder may be null and is passed on to
            // the creator as is.
            if (data != null && data.size() > position) {
                creatorProxy.bindViewHolder((HViewHolder) selectedHolder, data.get(position), position);
            }
        }
    };

    /**
     * Row holder; bindItem is the normal binding path, while the creator's bindViewHolder is
     * called again for the selected item in page mode.
     */
    public static abstract class HViewHolder extends RecyclerView.ViewHolder {
        public HViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        /**
         * Size of the data list, refreshed by ItemAdapter on every bind.
         */
        public int itemCount;

        public abstract void bindItem(Object data, HRecyclerView.Mode mode, int position);
    }

    public interface ViewHolderCreator {
        float getItemRatio();

        HViewHolder createViewHolder(ViewGroup parent);

        void bindViewHolder(HViewHolder holder, Object data, int position);
    }

    /**
     * A stable ViewHolderCreator handed to each ItemAdapter, so the real creator can be set or
     * swapped without rebuilding adapters; with no creator it returns ratio 0 and a null holder,
     * and binds nothing.
     */
    public static class CreatorProxy implements ViewHolderCreator {
        public ViewHolderCreator creator;

        public static void assignCreator(CreatorProxy proxy, ViewHolderCreator creator) {
            proxy.setCreator(creator);
        }

        public static ViewHolderCreator getCreator(CreatorProxy proxy) {
            return proxy.creator;
        }

        public final void setCreator(ViewHolderCreator creator) {
            this.creator = creator;
        }

        @Override
        public float getItemRatio() {
            return creator == null ? 0 : creator.getItemRatio();
        }

        @Override
        public HViewHolder createViewHolder(ViewGroup parent) {
            return creator == null ? null : creator.createViewHolder(parent);
        }

        @Override
        public void bindViewHolder(HViewHolder holder, Object data, int position) {
            if (creator != null) {
                creator.bindViewHolder(holder, data, position);
            }
        }
    }

    public static class ItemAdapter extends RecyclerView.Adapter<HViewHolder> {
        public List<?> data;
        public CreatorProxy creatorProxy;
        public HRecyclerView.Mode mode;

        public ItemAdapter(CreatorProxy proxy, HRecyclerView.Mode mode) {
            this.creatorProxy = proxy;
            this.mode = mode;
        }

        public final void setData2(List<?> data) {
            this.data = data;
            notifyDataSetChanged();
        }

        public static void updateData(ItemAdapter adapter, List<?> data) {
            adapter.setData2(data);
        }

        @Override
        public int getItemCount() {
            // Reports zero while either the data or the creator is missing, so onCreateViewHolder
            // is not reached while the proxy would return null.
            return data == null || CreatorProxy.getCreator(creatorProxy) == null ? 0 : data.size();
        }

        @Override
        public void onBindViewHolder(@NonNull HViewHolder holder, int position) {
            holder.itemCount = data.size();
            holder.bindItem(data.get(position), this.mode, position);
        }

        @NonNull
        @Override
        public HViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // In page mode with a positive height-to-width ratio, each row is a third of the
            // display width; on a 1080-pixel display with ratio 1.5 that gives 360 by 540, with
            // the height truncated to an int.
            if (HRecyclerView.Mode.PAGE_SCALE == this.mode && creatorProxy.getItemRatio() > 0) {
                HViewHolder viewHolder = creatorProxy.createViewHolder(parent);
                ViewGroup.LayoutParams lp = viewHolder.itemView.getLayoutParams();
                lp = lp != null ? lp : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.width = ScreenUtil.getDefaultDisplay(ScreenUtil.getWindowManager(viewHolder.itemView.getContext())).getWidth() / 3;
                lp.height = (int) (creatorProxy.getItemRatio() * lp.width);
                viewHolder.itemView.setLayoutParams(lp);
                return viewHolder;
            }
            return creatorProxy.createViewHolder(parent);
        }
    }
}
