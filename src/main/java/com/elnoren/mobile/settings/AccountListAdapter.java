/*
 * Adapts a RecyclerView to a list of local accounts plus an "add account" row, reading rows from a
 * DynamicItemProvider. All row state and click handling is delegated to an AccountListCallback.
 * onBindViewHolder picks the row kind by item type, where -1 means an account and anything else
 * means the add row. Both kinds share one layout and holder, so each bind method sets the
 * visibility of every view it uses. This keeps recycled holders from showing stale state.
 * setCallback must be called before binding, because both bind methods call the callback without a
 * null check.
 */
package com.elnoren.mobile.settings;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.elnoren.mobile.R;
import com.elnoren.mobile.settings.account.LocalAccount;
import com.gartetor.util.ImageLoader2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import provider.DynamicItemProvider;
import app.util4.CommonUtils2;

public class AccountListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public DynamicItemProvider dataSource;
    public AccountListCallback callback;

    public AccountListAdapter(DynamicItemProvider dataSource) {
        this.dataSource = dataSource;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The same layout serves both row kinds; the bind step decides what each row shows.
        return new AccountViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_account, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only item type -1 is treated as an account and cast to LocalAccount.
        if (dataSource.getItemType(position) == -1) {
            LocalAccount account = (LocalAccount) dataSource.getItem(position);
            bindAccount((AccountViewHolder) holder, account);
        } else {
            bindAddButton((AccountViewHolder) holder);
        }
    }

    @Override
    public int getItemCount() {
        // The row count comes straight from the provider, which decides whether the add row is
        // included.
        return dataSource.getTotalCount();
    }

    /**
     * 绑定账号数据
     */
    public final void bindAccount(final AccountViewHolder holder, final LocalAccount account) {
        //头像
        ImageLoader2.loadImage(holder.itemView.getContext(), account.getAvatar(), holder.avatarView, R.drawable.ic_avatar_75dp);
        //名称
        holder.nameView.setText(account.getName());
        //账号
        holder.accountView.setText(maskAccount(account.getAccount()));
        // The account line is made visible again because bindAddButton hides it on recycled
        // holders. The current-account tag then shows only for the current account when it is
        // neither selectable nor busy.
        holder.accountView.setVisibility(View.VISIBLE);
        //当前用户标签
        holder.currentAccountTag.setVisibility(callback.isCurrentAccount(account)
                && !callback.isAccountSelectable(account) && !callback.isAccountBusy(account)
                ? View.VISIBLE : View.GONE);
        //状态
        String status = callback.getAccountStatusText(account);
        // A null status hides the loading overlay; any non-null text, even empty, shows it.
        holder.loadingTextView.setText(status);
        holder.loadingView.setVisibility(status == null ? View.GONE : View.VISIBLE);
        //删除按钮
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // The holder is passed so the callback can find the row's adapter position at
                // click time rather than bind time.
                callback.onDeleteClicked(holder);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Delete appears only in edit mode and never on the current account, while the cover
        // appears only on the current account in edit mode.
        holder.deleteView.setVisibility(callback.isEditMode()
                && !callback.isCurrentAccount(account) ? View.VISIBLE : View.GONE);
        //遮罩
        holder.coverView.setVisibility(callback.isEditMode()
                && callback.isCurrentAccount(account) ? View.VISIBLE : View.GONE);
        //点击监听
        holder.itemView.setOnClickListener(callback.isCurrentAccount(account)
                || callback.isAccountSelectable(account)
                || callback.isAccountBusy(account)
                || callback.isEditMode() ? null
                : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // Rapid repeat taps are dropped before reaching the callback. The listener exists
                // only when the account is not current, selectable or busy and edit mode is off.
                if (CommonUtils2.isClickThrottled()) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                callback.onAccountClicked(account);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * 隐藏账号的第4到第7位
     */
    public final String maskAccount(String account) {
        // The account is returned unmasked only when its length is not 11 and it is not all
        // digits. For example, "12345678901" becomes "123****8901", the all-digit "12345" becomes
        // "123**", and "alice" is unchanged.
        if (account == null || (account.length() != 11 && !TextUtils.isDigitsOnly(account))) {
            return account;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < account.length(); i++) {
            char c = account.charAt(i);
            if (i >= 3 && i <= 6) {
                sb.append('*');
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * 绑定添加按钮数据
     */
    public final void bindAddButton(AccountViewHolder holder) {
        // The add row loads a local drawable through Glide, unlike account rows, which go through
        // ImageLoader2 with a placeholder.
        Glide.with(holder.avatarView)
                .load(R.drawable.ic_add_50dp)
                .into(holder.avatarView);
        holder.nameView.setText(R.string.settings_add_account);
        // Clears and hides the account-only views that a recycled account holder may still show.
        holder.accountView.setText(null);
        holder.accountView.setVisibility(View.GONE);
        holder.currentAccountTag.setVisibility(View.GONE);
        holder.loadingView.setVisibility(View.GONE);
        holder.deleteView.setVisibility(View.GONE);
        // The callback is asked with null to mean "no specific account"; while selecting or busy,
        // the add row gets no click listener.
        holder.itemView.setOnClickListener(callback.isAccountSelectable(null) || callback.isAccountBusy(null) ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                callback.onAddAccountClicked();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Caches the item layout's views once per holder so binding avoids repeated lookups.
     */
    public static class AccountViewHolder extends RecyclerView.ViewHolder {
        public ImageView avatarView;
        public TextView nameView;
        public TextView accountView;
        public TextView currentAccountTag;
        public View loadingView;
        public TextView loadingTextView;
        public TextView deleteView;
        public View coverView;

        public AccountViewHolder(@NonNull View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.iv_avatar);
            nameView = itemView.findViewById(R.id.tv_name);
            accountView = itemView.findViewById(R.id.tv_account);
            currentAccountTag = itemView.findViewById(R.id.tv_current_account);
            loadingView = itemView.findViewById(R.id.loading_view);
            loadingTextView = itemView.findViewById(R.id.tv_loading_text);
            deleteView = itemView.findViewById(R.id.tv_delete);
            coverView = itemView.findViewById(R.id.cover_view);
        }
    }

    /**
     * Must be called before the first bind, since both bind methods call the callback directly.
     */
    public void setCallback(AccountListCallback callback) {
        this.callback = callback;
    }

    /**
     * Supplies per-account state and receives row clicks. isAccountSelectable and isAccountBusy
     * also receive null when the add row is bound.
     */
    public interface AccountListCallback {
        String getAccountStatusText(LocalAccount account);

        boolean isAccountSelectable(@Nullable LocalAccount account);

        boolean isAccountBusy(@Nullable LocalAccount account);

        boolean isEditMode();

        boolean isCurrentAccount(LocalAccount account);

        void onAddAccountClicked();

        void onAccountClicked(LocalAccount account);

        void onDeleteClicked(RecyclerView.ViewHolder holder);
    }
}
