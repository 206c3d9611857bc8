/*
 * Shows a drop-down list of saved login entries under an anchor view, lets the user pick one or
 * delete one after confirming, and reports each event through OnLoginCacheListener. The popup is
 * its own LifecycleOwner, so its observation of LoginCacheManager's LiveData follows the window:
 * CREATED when built, RESUMED on show and DESTROYED on dismiss. Observed lists are copied into
 * cacheList, which the adapter reads; deletions edit cacheList directly and then tell
 * LoginCacheManager.
 */
package com.elnoren.mobile.study.account.cache;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class LoginCachePopupWindow implements LifecycleOwner {

    private PopupWindow popupWindow;
    private LoginCacheAdapter adapter;
    private Context context;
    /**
     * Drives this popup's Lifecycle; LiveData delivers values only while it is at least STARTED
     * and drops the observer once it reaches DESTROYED.
     */
    private LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    private OnLoginCacheListener listener;
    private List<LoginCache> cacheList;

    public LoginCachePopupWindow(Context context) {
        this.context = context;
        this.cacheList = new ArrayList<>();
        // initPopupWindow has to run first: it creates the adapter that the observer notifies and
        // marks the lifecycle CREATED.
        initPopupWindow();
        observeCaches();
    }

    private void initPopupWindow() {
        LinearLayout rootView = new LinearLayout(context);
        rootView.setBackgroundResource(R.drawable.bg_login_cache);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        MaxHeightRecyclerView recyclerView = new MaxHeightRecyclerView(context);
        // Caps the list at 132dp; longer lists scroll inside the popup with a 2dp scrollbar.
        recyclerView.setMaxHeight((int) DimensionUtils.dpToPx(context,132));
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setScrollBarSize((int) DimensionUtils.dpToPx(context,2));
        recyclerView.setVerticalScrollBarEnabled(true);
        adapter = new LoginCacheAdapter(context);
        recyclerView.setAdapter(adapter);
        ViewGroup.MarginLayoutParams recyclerLayoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        recyclerLayoutParams.topMargin = (int) DimensionUtils.dpToPx(context,10);
        recyclerLayoutParams.bottomMargin = (int) DimensionUtils.dpToPx(context,10);
        recyclerView.setLayoutParams(recyclerLayoutParams);
        rootView.addView(recyclerView);
        popupWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // Example: on a 1080px-wide screen at density 3, 52dp is 156px, so the popup is 1080 - 156
        // + 20 = 944px wide.
        int width = ScreenUtil.getScreenSize(ScreenUtil.getWindowManager(context)).getWidth();
        popupWindow.setWidth((int) (width - DimensionUtils.dpToPx(context,52) + 20f));
        popupWindow.setBackgroundDrawable(null);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Reaching DESTROYED makes LiveData remove the observer added in observeCaches.
                lifecycleRegistry.markState(Lifecycle.State.DESTROYED);
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
        // At CREATED the observer is registered but inactive, so cacheList stays empty until
        // toggle first moves the lifecycle to RESUMED.
        lifecycleRegistry.markState(Lifecycle.State.CREATED);
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    private void observeCaches() {
        LoginCacheManager.getInstance()
                .getLoginCaches()
                .observe(this, new Observer<List<LoginCache>>() {
                    @Override
                    public void onChanged(@Nullable List<LoginCache> loginCaches) {
                        // A null list keeps the current entries, though the adapter is still
                        // refreshed.
                        if (loginCaches != null) {
                            cacheList.clear();
                            cacheList.addAll(loginCaches);
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    public class LoginCacheAdapter extends RecyclerView.Adapter<LoginCacheViewHolder> {

        private Context context;

        public LoginCacheAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return cacheList == null ? 0 : cacheList.size();
        }

        @Override
        public void onBindViewHolder(@NonNull LoginCacheViewHolder holder, int position) {
            // The entry is captured here, so both click handlers act on this row's entry even if
            // cacheList changes before the row is bound again.
            final LoginCache cache = cacheList.get(position);
            holder.mobileText.setText(cache.getMobile());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if (listener != null) {
                        listener.onLoginCacheSelected(cache.getMobile(), cache.getEncryptPwd());
                    }
                    // Dismissing also runs the OnDismissListener, which destroys the lifecycle and
                    // calls listener.onDismiss.
                    if (popupWindow != null)
                        popupWindow.dismiss();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    // Nothing is removed until the user confirms in the dialog built by
                    // deleteCache.
                    deleteCache(cache);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }

        @Override
        public LoginCacheViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View itemView = inflater.inflate(R.layout.item_login_cache, parent, false);
            return new LoginCacheViewHolder(itemView);
        }
    }

    /**
     * 限制最大高度的 RecyclerView：maxHeight 大于 0 时按 AT_MOST 规格测量高度
     */
    public static class MaxHeightRecyclerView extends RecyclerView {
        private int maxHeight;

        public MaxHeightRecyclerView(@NonNull Context context) {
            this(context, null);
        }

        public MaxHeightRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public MaxHeightRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        public void setMaxHeight(int maxHeight) {
            this.maxHeight = maxHeight;
        }

        @Override
        protected void onMeasure(int widthSpec, int heightSpec) {
            // An AT_MOST spec replaces the parent's height spec, so a 132dp cap at density 3
            // limits the list to 396px even when the parent offers more; with maxHeight left at 0
            // the parent's spec is used unchanged.
            heightSpec = maxHeight > 0 ? MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST) : heightSpec;
            super.onMeasure(widthSpec, heightSpec);
        }
    }

    public static class LoginCacheViewHolder extends RecyclerView.ViewHolder {
        TextView mobileText;
        ImageView deleteButton;

        public LoginCacheViewHolder(View itemView) {
            super(itemView);
            mobileText = itemView.findViewById(R.id.tv_login_cache_mobile);
            deleteButton = itemView.findViewById(R.id.iv_login_cache_delete);
        }
    }

    public void setListener(OnLoginCacheListener listener) {
        this.listener = listener;
    }

    public void toggle(View anchor, int xOff, int yOff) {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            // The popup is shifted 10px left of the requested xOff, and marking RESUMED activates
            // the cache observer so the latest list is delivered.
            popupWindow.showAsDropDown(anchor, xOff - 10, yOff);
            lifecycleRegistry.markState(Lifecycle.State.RESUMED);
            if (listener != null) {
                listener.onPopupShown();
            }
        }
    }

    private void deleteCache(final LoginCache cache) {
        CustomerDialog dialog = new CustomerDialog(context)
                .addMessage(context.getString(R.string.delete_account_login_cache))
                .setPositiveButton(context.getString(com.gartetor.R.string.delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The row is removed locally and redrawn at once, before LoginCacheManager
                        // is told to remove it by mobile.
                        cacheList.remove(cache);
                        adapter.notifyDataSetChanged();
                        if (listener != null) {
                            listener.onCacheDeleted(cache.getMobile());
                        }
                        LoginCacheManager.getInstance()
                                         .removeLoginCache(cache.getMobile());
                        // Removing the last entry closes the popup and reports onAllCachesDeleted
                        // in addition to onCacheDeleted.
                        if (cacheList.isEmpty()) {
                            popupWindow.dismiss();
                            if (listener != null) {
                                listener.onAllCachesDeleted();
                            }
                        }
                    }
                }).setNegativeButton(context.getString(R.string.validate_listview_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        // Non-cancelable, so only the two buttons close it; Cancel does nothing beyond closing.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * listener may be left unset: each call site checks it for null before calling these methods.
     */
    public interface OnLoginCacheListener {

        void onLoginCacheSelected(String mobile, String encryptPwd);

        void onCacheDeleted(String mobile);

        void onAllCachesDeleted();

        void onPopupShown();

        void onDismiss();
    }
}
