/*
 * Binds a list of invite codes into rows that show a title, the code and a delete icon. Built with
 * restoreMode true, every row is plain and never shows the delete icon. Otherwise editMode
 * controls the icon, and selectMode with selectedCode controls which row is highlighted. The
 * adapter owns its list: setInviteCodes replaces the contents and notifies, while removeByCode
 * edits it silently and leaves notifying to the caller. Deletions are reported by code string
 * through InviteCodeDeleteCallback.
 */
package com.elnoren.mobile.study.home.invitecode.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.invitecode.InviteCode;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class InviteCodeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Public and also returned by getInviteCodes, so outside code can change the rows without
     * notifying.
     */
    public List<InviteCode> inviteCodes = new ArrayList<>();
    /**
     * When null, the active code is highlighted instead of a matched one.
     */
    public InviteCode selectedCode;
    public boolean editMode;
    /**
     * In select mode a row is highlighted when it is the selected code or, with none selected, the
     * active code.
     */
    public boolean selectMode = true;
    /**
     * Fixed at construction; it chooses bindRestoreItem over bindEditItem for every row.
     */
    public boolean restoreMode = false;
    public InviteCodeDeleteCallback deleteCallback;

    public InviteCodeAdapter() {
        // The no-argument form builds the normal, non-restore adapter.
        this(false);
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public InviteCodeAdapter(boolean restoreMode) {
        this.restoreMode = restoreMode;
    }

    public void setSelectedCode(InviteCode selectedCode) {
        this.selectedCode = selectedCode;
    }

    @Override
    public int getItemCount() {
        return inviteCodes.size();
    }

    /**
     * Returns the first code whose active flag is 1, or null when none is, including on an empty
     * list.
     */
    public InviteCode getActiveCode() {
        for (InviteCode code : inviteCodes) {
            if (code.getIsActive() == 1) {
                return code;
            }
        }

        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Both binders cast the holder to InviteCodeViewHolder, which is the only type
        // onCreateViewHolder makes.
        if (restoreMode) {
            bindRestoreItem((InviteCodeViewHolder)holder, position);
        } else {
            bindEditItem((InviteCodeViewHolder)holder, position);
        }

        // Padding is applied on every bind because recycled rows keep the padding of their
        // previous position.
        applyItemPadding(holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pw_intive_code_list, parent, false);
        return new InviteCodeViewHolder(view);
    }

    public List<InviteCode> getInviteCodes() {
        return inviteCodes;
    }

    /**
     * Out-of-range indexes, including negative ones, return null instead of throwing.
     */
    public InviteCode getItem(int index) {
        if (index >= 0 && index < inviteCodes.size()) {
            return inviteCodes.get(index);
        } else {
            return null;
        }
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public final void bindEditItem(@NonNull InviteCodeViewHolder holder, int position) {
        InviteCode code = getItem(position);

        if (editMode) {
            // In edit mode, only codes with a delete flag of 1 get a visible icon.
            if (code.getCanDel() == 1) {
                holder.deleteIcon.setVisibility(View.VISIBLE);
                // The listener captures this row's code, so a tap deletes by code string rather
                // than by position. Fast repeat taps, and taps with no callback set, are ignored.
                holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        if (deleteCallback != null && !CommonUtils.isFastClick()) {
                            deleteCallback.onDelete(code.getDwcode());
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            } else {
                holder.deleteIcon.setVisibility(View.GONE);
                // The listener is cleared whenever the icon is hidden, so a recycled view cannot
                // fire a delete for an earlier row.
                holder.deleteIcon.setOnClickListener(null);
            }
        } else {
            holder.deleteIcon.setVisibility(View.GONE);
            holder.deleteIcon.setOnClickListener(null);
        }



        String displayName = code.getDisplayname();
        holder.titleView.setText(displayName);
        holder.codeView.setText(code.getDwcode());

        // With no selected code, the active code is highlighted; with one, the row whose code
        // equals its code is highlighted. Both happen only in select mode, and other rows get the
        // default title and code colors.
        if (selectedCode == null) {
            if (selectMode && code.getIsActive() == 1) {
                holder.titleView.setTextColor(0xFF0099FF);
                holder.codeView.setTextColor(0xFF0099FF);
            } else {
                holder.titleView.setTextColor(0xFF333333);
                holder.codeView.setTextColor(0xFF999999);
            }
        } else {
            if (selectMode && Objects.equals(code.getDwcode(), selectedCode.getDwcode())) {
                holder.titleView.setTextColor(0xFF0099FF);
                holder.codeView.setTextColor(0xFF0099FF);
            } else {
                holder.titleView.setTextColor(0xFF333333);
                holder.codeView.setTextColor(0xFF999999);
            }
        }

        // Outside select mode, all rows were just given the default colors, and the row with code
        // "000000" is then highlighted over them.
        if (!selectMode) {
            if (Objects.equals(code.getDwcode(), "000000")) {
                holder.titleView.setTextColor(0xFF0099FF);
                holder.codeView.setTextColor(0xFF0099FF);
            }
        }

        // The code text is hidden unless the show flag is exactly 1.
        if (code.getIsshowcode() == 1) {
            holder.codeView.setVisibility(View.VISIBLE);
        } else {
            holder.codeView.setVisibility(View.GONE);
        }
    }

    public final void bindRestoreItem(@NonNull InviteCodeViewHolder holder, int position) {
        InviteCode code = getItem(position);
        String displayName = code.getDisplayname();
        holder.titleView.setText(displayName);
        holder.codeView.setText(code.getDwcode());
        holder.titleView.setTextColor(0xFF333333);
        holder.codeView.setTextColor(0xFF999999);
        if (code.getIsshowcode() == 1) {
            holder.codeView.setVisibility(View.VISIBLE);
        } else {
            holder.codeView.setVisibility(View.GONE);
        }

        // The delete icon is hidden in restore mode; its listener is not touched here.
        holder.deleteIcon.setVisibility(View.GONE);
    }

    /**
     * Removes only the first row with an equal code and does not notify, so the caller must
     * refresh the list.
     */
    public void removeByCode(String code) {
        for (Iterator<InviteCode> iter = inviteCodes.iterator(); iter.hasNext();) {
            InviteCode e = iter.next();
            if (StringUtils3.isEqual(code, e.getDwcode())) {
                iter.remove();
                break;
            }
        }
    }

    public void setInviteCodes(List<InviteCode> inviteCodes) {
        // The caller's list is copied in rather than kept, and null leaves the adapter empty.
        this.inviteCodes.clear();

        if (inviteCodes != null) {
            this.inviteCodes.addAll(inviteCodes);
        }

        notifyDataSetChanged();
    }

    public void setDeleteCallback(InviteCodeDeleteCallback deleteCallback) {
        this.deleteCallback = deleteCallback;
    }

    public final void applyItemPadding(RecyclerView.ViewHolder holder, int position) {
        // The first row gets 5dp top padding, the last gets 5dp bottom padding, and the rest get
        // none. With three rows that means top on row 0, none on row 1 and bottom on row 2. A
        // single row gets only the top padding because the first check wins.
        if (position == 0) {
            int topPadding = (int) DimensionUtils.dpToPx(AppLifecycleManager.getInstance().getApplication(), 5);
            holder.itemView.setPadding(0, topPadding, 0, 0);
        } else if (position == inviteCodes.size() - 1) {
            int bottomPadding = (int) DimensionUtils.dpToPx(AppLifecycleManager.getInstance().getApplication(), 5);
            holder.itemView.setPadding(0, 0, 0, bottomPadding);
        } else {
            holder.itemView.setPadding(0, 0, 0, 0);
        }
    }

    public static class InviteCodeViewHolder extends RecyclerView.ViewHolder {
        public ImageView deleteIcon;
        public TextView titleView;
        public TextView codeView;

        public InviteCodeViewHolder(View itemView) {
            super(itemView);
            // The views come from the item_pw_intive_code_list layout inflated in
            // onCreateViewHolder.
            deleteIcon = itemView.findViewById(R.id.iv_delete);
            titleView = itemView.findViewById(R.id.tv_title);
            codeView = itemView.findViewById(R.id.tv_code);
        }
    }

    public interface InviteCodeDeleteCallback {
        void onDelete(String code);
    }
}
