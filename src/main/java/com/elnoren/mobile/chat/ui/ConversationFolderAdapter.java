/*
 * Binds a list of ConversationFolder items into rows of a folder list, reusing each row's child
 * views through a ViewHolder stored as the view tag. getView shows the row whose id matches
 * curFolderId in gray and shows a silence icon for folders whose ignored flag is 1. It then calls
 * adjustItemLayout to shift the name and the icon to fit. Clicks on a row's next button are
 * passed, with that row's folder, to the OnFolderClickListener given to setListener. Rows bound
 * before curFolderId or the listener changes keep the old values until they are bound again.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.bean.ConversationFolder;
import com.gartetor.ui.BaseListAdapter;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class ConversationFolderAdapter extends BaseListAdapter<ConversationFolder> {

    public Context context;
    /**
     * Id of the current folder. It stays null until setCurFolderId is called, and isSameFolder
     * treats null like an empty id.
     */
    public String curFolderId = null;
    public OnFolderClickListener listener;
    public int selectedIndex;

    public ConversationFolderAdapter(Context context, List<ConversationFolder> list) {
        super(context, list);
        this.context = context;
    }

    /**
     * Null and empty ids count as the same folder. For example, with curFolderId null, a folder
     * with a null or empty id still matches. Otherwise TextUtils.equals compares the two strings.
     */
    public final boolean isSameFolder(String curFolderId, String newFolderId) {
        if (TextUtils.isEmpty(curFolderId) && TextUtils.isEmpty(newFolderId)) {
            return true;
        }
        if (TextUtils.equals(curFolderId, newFolderId)) {
            return true;
        }
        return false;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setCurFolderId(String curFolderId) {
        this.curFolderId = curFolderId;
    }

    public void setListener(OnFolderClickListener listener) {
        this.listener = listener;
    }

    /**
     * The name gets 3 dp of right padding, or 20 dp when the silence icon is visible. The icon's
     * left margin is set to minus that amount plus 3, so the icon sits over the padding. Visible
     * gives 20 dp padding and a -17 dp margin; hidden gives 3 dp and 0. The margin is written into
     * the icon's existing layout params object.
     */
    public final void adjustItemLayout(ViewHolder holder) {
        int rightMargin = 3;
        if (holder.silenceIcon.getVisibility() == View.VISIBLE) {
            rightMargin = rightMargin + 17;
        }
        holder.nameView.setPadding(0, 0, (int) DimensionUtils.dpToPx(context, rightMargin), 0);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.silenceIcon.getLayoutParams();
        layoutParams.leftMargin = (int) -DimensionUtils.dpToPx(context, rightMargin - 3);
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // On a row's first use, the layout is inflated and its child views are cached in a
        // ViewHolder on the tag, so recycled rows skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.move_conversation_folder_item_layout, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.tvName);
            holder.btnNext = (Button) convertView.findViewById(R.id.btnNext);
            holder.silenceIcon = (ImageView) convertView.findViewById(R.id.ivSilence);
            // The next button is hidden once, at inflation, and nothing in this adapter shows it
            // again.
            holder.btnNext.setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The first row never shows the leading icon and every other row does. Both branches set
        // the visibility because a recycled view keeps the previous row's state.
        if (position == 0) {
            holder.icon.setVisibility(View.GONE);
        } else {
            holder.icon.setVisibility(View.VISIBLE);
        }
        final ConversationFolder folder = dataList.get(position);
        holder.nameView.setText(folder.getName());

        // The folder that matches curFolderId is shown in gray; all others use the darker color.
        if (isSameFolder(curFolderId, folder.getId())) {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.gray_999999));
        } else {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.color_333333));
        }
        if (folder.getIgnored() == 1) {
            holder.silenceIcon.setVisibility(View.VISIBLE);
        } else {
            holder.silenceIcon.setVisibility(View.GONE);
        }
        adjustItemLayout(holder);
        // A new click listener is set on every bind, so a recycled row reports its current folder
        // rather than the one it showed before.
        holder.btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (listener != null) {
                    listener.onFolderClick(folder);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        return convertView;
    }

    public class ViewHolder {
        public ImageView icon;
        public TextView nameView;
        public Button btnNext;
        public ImageView silenceIcon;
    }

    public interface OnFolderClickListener {

        void onFolderClick(ConversationFolder folder);
    }
}
