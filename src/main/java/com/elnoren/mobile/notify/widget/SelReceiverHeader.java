/*
 * Header strip that shows receiver-group names as tappable items and reports a tap through
 * OnHeaderClickListener with the tapped item's text. initView inflates the header layout once per
 * constructor. The setData and setData2 overloads then rebuild the llheader1 row from an array or
 * a list, inflating one item per name with its icon hidden. Both setData overloads also click the
 * item at once when exactly one name is given, so the listener fires straight away; the setData2
 * overloads only build the row. applyGroupTitle and applyAltGroupTitle copy a title into a
 * TextView when it equals one of a fixed set of string resources.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.R;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.List;

/**
 * 选择接收人的头部view
 */

@NBSInstrumented
public class SelReceiverHeader extends LinearLayout {
    /**
     * Log tag for the automatic single-item click messages in setData.
     */
    public static final String TAG = "SelReceiverHeader";
    /**
     * Set by initView and used by getString to resolve resource ids.
     */
    public Context context;
    public View headerView;
    public LinearLayout receiverContainer;
    /**
     * May be null; every item click checks it before calling, so taps with no listener do nothing.
     */
    public OnHeaderClickListener onHeaderClickListener;

    /**
     * Receives the exact text that was put on the tapped item.
     */
    public interface OnHeaderClickListener {
        void onHeaderClick(String title);
    }

    /**
     * Second container from the header layout, bound in initView and handed out by getLlheader2;
     * this class never adds views to it.
     */
    public LinearLayout llheader2;

    public SelReceiverHeader(Context context) {
        super(context);
        initView(context);
    }

    public SelReceiverHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SelReceiverHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Called by every constructor. The layout is inflated without a parent, so its size comes from
     * the params given to addView: full width and wrapped height.
     */
    public final void initView(Context context) {
        this.context = context;
        headerView = LayoutInflater.from(context).inflate(R.layout.header_sel_receiver, null);
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        this.addView(headerView, rp);
        // All setData and setData2 variants clear and refill this container.
        receiverContainer = (LinearLayout) headerView.findViewById(R.id.llheader1);
        llheader2 = (LinearLayout) headerView.findViewById(R.id.llheader2);
    }

    /**
     * Shared by both title methods, so each comparison there does one resource lookup.
     */
    public final String getString(int id) {
        return context.getString(id);
    }

    /**
     * Reads each item's tvName text and sets the same text back, skipping blank names. Each child
     * is cast to ViewGroup, so the container is expected to hold only items inflated from
     * sel_receiver_item.
     */
    public void refreshTexts() {
        if (null != receiverContainer) {
            for (int i = 0; i < receiverContainer.getChildCount(); i++) {
                ViewGroup childView = (ViewGroup) receiverContainer.getChildAt(i);
                if (null != childView) {
                    TextView tvspace = (TextView) childView.findViewById(R.id.tvName);
                    if (null != tvspace) {
                        String name = tvspace.getText().toString();
                        if (!StringUtils3.isBlank(name)) {
                            tvspace.setText(name);
                        }
                    }
                }
            }
        }
    }

    /**
     * Checks title against each resource string in order and stops at the first equal one, setting
     * that same string on tvTitle. The visible result is tvTitle showing title when title is in
     * the set; with no match, tvTitle keeps its old text.
     */
    public void applyGroupTitle(String title, TextView tvTitle) {
        if (StringUtils3.isEqual(getString(R.string.pcenter_message_SendWeChat_SelectGroup), title)) {
            tvTitle.setText(getString(R.string.pcenter_message_SendWeChat_SelectGroup));
        } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_SendWeChat_OrganizationContacts), title)) {
            tvTitle.setText(getString(R.string.pcenter_message_SendWeChat_OrganizationContacts));
        } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_SendWeChat_MyContacts), title)) {
            tvTitle.setText(getString(R.string.pcenter_message_SendWeChat_MyContacts));
        } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_SendWeChat_myclass), title)) {
            tvTitle.setText(getString(R.string.pcenter_message_SendWeChat_myclass));
        } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_SendWeChat_MyFriends), title)) {
            tvTitle.setText(getString(R.string.pcenter_message_SendWeChat_MyFriends));
        } else if (StringUtils3.isEqual(getString(com.gartetor.R.string.pcenter_notes_group_addmember_MyGrouChat), title)) {
            tvTitle.setText(getString(com.gartetor.R.string.pcenter_notes_group_addmember_MyGrouChat));
        } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_my_Persongroup), title)) {
            tvTitle.setText(getString(R.string.pcenter_message_my_Persongroup));
        } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_my_attention), title)) {
            tvTitle.setText(getString(R.string.pcenter_message_my_attention));
        } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_attention_my), title)) {
            tvTitle.setText(getString(R.string.pcenter_message_attention_my));
        } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_SendWeChat_SelectGroup_gl), title)) {
            tvTitle.setText(getString(R.string.pcenter_message_SendWeChat_SelectGroup_gl));
        } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_SendWeChat_myclass_gl), title)) {
            tvTitle.setText(getString(R.string.pcenter_message_SendWeChat_myclass_gl));
        } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_root_contacts), title)) {
            tvTitle.setText(getString(R.string.pcenter_message_root_contacts));
        } else if (StringUtils3.isEqual(getString(R.string.pcenter_contents_myCourse), title)) {
            tvTitle.setText(getString(R.string.pcenter_contents_myCourse));
        } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_root_jointeam), title)) {
            tvTitle.setText(getString(R.string.pcenter_message_root_jointeam));
        } else if (StringUtils3.isEqual(getString(R.string.pcenter_contents_myGroup), title)) {
            tvTitle.setText(getString(R.string.pcenter_contents_myGroup));
        } else if (StringUtils3.isEqual(getString(R.string.pcenter_contents_myChat), title)) {
            tvTitle.setText(getString(R.string.pcenter_contents_myChat));
        }
    }

    /**
     * Same first-match copy as applyGroupTitle, but it tests myGroup and myChat earlier and has no
     * branch for SelectGroup, MyGrouChat or myclass_gl. Titles equal to those three leave tvTitle
     * unchanged here.
     */
    public void applyAltGroupTitle(String title, TextView tvTitle) {
        if (StringUtils3.isEqual(getString(R.string.pcenter_contents_myGroup), title)) {
            tvTitle.setText(getString(R.string.pcenter_contents_myGroup));
        } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_SendWeChat_OrganizationContacts), title)) {
            tvTitle.setText(getString(R.string.pcenter_message_SendWeChat_OrganizationContacts));
        } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_SendWeChat_MyContacts), title)) {
            tvTitle.setText(getString(R.string.pcenter_message_SendWeChat_MyContacts));
        } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_SendWeChat_myclass), title)) {
            tvTitle.setText(getString(R.string.pcenter_message_SendWeChat_myclass));
        } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_SendWeChat_MyFriends), title)) {
            tvTitle.setText(getString(R.string.pcenter_message_SendWeChat_MyFriends));
        } else if (StringUtils3.isEqual(getString(R.string.pcenter_contents_myChat), title)) {
            tvTitle.setText(getString(R.string.pcenter_contents_myChat));
        } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_my_Persongroup), title)) {
            tvTitle.setText(getString(R.string.pcenter_message_my_Persongroup));
        } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_my_attention), title)) {
            tvTitle.setText(getString(R.string.pcenter_message_my_attention));
        } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_attention_my), title)) {
            tvTitle.setText(getString(R.string.pcenter_message_attention_my));
        } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_SendWeChat_SelectGroup_gl), title)) {
            tvTitle.setText(getString(R.string.pcenter_message_SendWeChat_SelectGroup_gl));
        } else if (StringUtils3.isEqual(getString(R.string.pcenter_contents_myCourse), title)) {
            tvTitle.setText(getString(R.string.pcenter_contents_myCourse));
        } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_root_contacts), title)) {
            tvTitle.setText(getString(R.string.pcenter_message_root_contacts));
        } else if (StringUtils3.isEqual(getString(R.string.pcenter_contents_myCourse), title)) {
            tvTitle.setText(getString(R.string.pcenter_contents_myCourse));
        } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_root_jointeam), title)) {
            tvTitle.setText(getString(R.string.pcenter_message_root_jointeam));
        }
    }

    /**
     * A null array leaves the current items in place. An empty array clears them and adds nothing,
     * and no click follows.
     */
    public void setData(String[] array) {
        if (null != array) {
            // Removing first makes repeated calls replace the row rather than append to it.
            receiverContainer.removeAllViews();
            View itemView;
            View lastView = null;
            for (int i = 0; i < array.length; i++) {
                // Captured per iteration so each item's listener reports its own name.
                final String item = array[i];
                itemView = LayoutInflater.from(getContext()).inflate(R.layout.sel_receiver_item, null);
                TextView tvName = (TextView) itemView.findViewById(R.id.tvName);
                View iv = itemView.findViewById(R.id.iv_icon);
                iv.setVisibility(GONE);
                tvName.setText(item);
                itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        if (onHeaderClickListener != null) {
                            onHeaderClickListener.onHeaderClick(item);
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                receiverContainer.addView(itemView);
                // lastView is set only when the array has exactly one entry. For example, {"A"}
                // clicks A right after building, while {"A","B"} clicks nothing.
                if (array.length == 1) {
                    lastView = itemView;
                }
            }
            if (null != lastView) {
                LogFacade.createWriter().defaultLogger().i(TAG, "setData 1 performClick...");
                // performClick runs the listener synchronously, so a listener set after this call
                // does not see this click.
                lastView.performClick();
            }
        }
    }

    /**
     * Builds the row the same way as setData(String[]) but never clicks automatically, so a
     * one-name array just shows one item. A null array is ignored; an empty one clears the row.
     */
    public void setData2(String[] array) {
        if (null != array) {
            receiverContainer.removeAllViews();
            View itemView;
            for (int i = 0; i < array.length; i++) {
                final String item = array[i];
                itemView = LayoutInflater.from(getContext()).inflate(R.layout.sel_receiver_item, null);
                TextView tvName = (TextView) itemView.findViewById(R.id.tvName);
                View iv = itemView.findViewById(R.id.iv_icon);
                iv.setVisibility(GONE);
                tvName.setText(item);
                itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        if (onHeaderClickListener != null) {
                            onHeaderClickListener.onHeaderClick(item);
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                receiverContainer.addView(itemView);
            }
        }
    }

    /**
     * Unlike the array form, an empty list is ignored here and the old items stay. A one-element
     * list is clicked automatically after building.
     */
    public void setData(List<String> nameList) {
        if (null != nameList && !nameList.isEmpty()) {
            receiverContainer.removeAllViews();
            View itemView;
            View lastView = null;
            for (String name : nameList) {
                itemView = LayoutInflater.from(getContext()).inflate(R.layout.sel_receiver_item, null);
                TextView tvName = (TextView) itemView.findViewById(R.id.tvName);
                View iv = itemView.findViewById(R.id.iv_icon);
                iv.setVisibility(GONE);
                tvName.setText(name);
                // Goes through notifyHeaderClick, which does the same instrumentation and null
                // check as the inline listeners in the other overloads.
                itemView.setOnClickListener(v -> notifyHeaderClick(name, v));
                receiverContainer.addView(itemView);
                if (nameList.size() == 1) {
                    lastView = itemView;
                }
            }
            if (null != lastView) {
                LogFacade.createWriter().defaultLogger().i(TAG, "setData list performClick...");
                lastView.performClick();
            }
        }
    }

    /**
     * List counterpart of setData2(String[]), with no automatic click. A null or empty list leaves
     * the current items untouched.
     */
    public void setData2(List<String> nameList) {
        if (null != nameList && !nameList.isEmpty()) {
            receiverContainer.removeAllViews();
            View itemView;
            for (String name : nameList) {
                itemView = LayoutInflater.from(getContext()).inflate(R.layout.sel_receiver_item, null);
                TextView tvName = (TextView) itemView.findViewById(R.id.tvName);
                View iv = itemView.findViewById(R.id.iv_icon);
                iv.setVisibility(GONE);
                tvName.setText(name);
                itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        if (onHeaderClickListener != null) {
                            onHeaderClickListener.onHeaderClick(name);
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                receiverContainer.addView(itemView);
            }
        }
    }

    /**
     * Holds a single listener; a later call replaces it, and null turns item taps into no-ops.
     */
    public void setOnHeaderClickListener(OnHeaderClickListener onHeaderClickListener) {
        this.onHeaderClickListener = onHeaderClickListener;
    }

    public LinearLayout getLlheader2() {
        return llheader2;
    }

    public OnHeaderClickListener getOnHeaderClickListener() {
        return onHeaderClickListener;
    }

    /**
     * Wraps the listener call between the click instrumentation's enter and exit calls.
     */
    private void notifyHeaderClick(String title, View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (onHeaderClickListener != null) {
            onHeaderClickListener.onHeaderClick(title);
        }
        NBSActionInstrumentation.onClickEventExit();
    }
}
