/*
 * Binds the header row of a notebook collection, which shows who liked it and a button for reply
 * ordering. The caller first sets display options through the setters (order type, visibilities,
 * reply count, enabled state). bindItem or bindView then reads those options to wire clicks, pick
 * the order icon and show or hide views. showPraiseUsers finally fills in up to three liker names
 * and a count phrase. The outer rlPraiseUser container is hidden only when both the reply button
 * and the liker row are gone, so the order of these visibility steps matters.
 */
package com.elnoren.mobile.note.views;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteHeJiPraiseItem;
import com.elnoren.mobile.note.ui.NoteBookPraiseUserFragment;

import java.util.List;

import app.format.CountFormatter;

public class NoteHeJiPraiseViewHolder extends RecyclerView.ViewHolder {

    /**
     * Registered with setOrderListener. If no listener is set, clicks on the order button do
     * nothing.
     */
    public interface NoteHeJiOrderListener {
        void onReplyOrderClick();
    }

    public Context context;
    public Button replyOrderButton;
    public int orderType; //排序类型 0正序  1逆序  2楼序
    public RelativeLayout praiseUserContainer;
    public LinearLayout praiseUserLayout;
    public TextView praiseUserText;
    public TextView praiseCountText;
    public View loadAllView;
    public int porssiton;
    public NoteHeJiPraiseItem item;
    public NoteHeJiOrderListener orderListener;
    public View contentView;
    /**
     * Applied to the liker row at bind time, but showPraiseUsers then overrides it depending on
     * whether the list is empty.
     */
    public int praiseUserVisibility;
    public boolean showReplyButton;
    public TextView replyCountView;
    public int replyCount;
    public int loadAllVisibility = View.GONE;
    public boolean replyEnabled = true;
    public int totalCount;

    public NoteHeJiPraiseViewHolder(@NonNull View itemView) {
        super(itemView);

        context = itemView.getContext();

        praiseUserLayout = itemView.findViewById(R.id.llPraiseUser);
        replyOrderButton = itemView.findViewById(R.id.btnReplyOrder);
        loadAllView = itemView.findViewById(R.id.viewLoadAll);
        loadAllView.setVisibility(View.GONE);
        replyCountView = itemView.findViewById(R.id.tvReplyCount);
        praiseUserContainer = itemView.findViewById(R.id.rlPraiseUser);
        praiseUserText = itemView.findViewById(R.id.tvPraiseUser);
        praiseCountText = itemView.findViewById(R.id.tvPraiseCount);

    }

    /**
     * Click listeners are set again on every bind, so they use the notebook of the current item.
     */
    public final void bindView(List<PraiseUser> praiseUserList, final NoteBook notebook, int position) {

        replyOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (orderListener != null) {
                    orderListener.onReplyOrderClick();
                }
            }
        });

        praiseUserLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle params = new Bundle();
                // The liker list screen receives the notebook's cid and like count. The notebook
                // must be non-null by the time the row is clicked.
                params.putString("noteBookCid", notebook.getCid());
                params.putInt("praiseCount", notebook.getPraiseCount());
                FragmentLauncher.startFragment(
                        context,
                        NoteBookPraiseUserFragment.class,
                        params
                );
            }
        });

        // Only order type 2 shows the position icon. Types 0 and 1 both show the invert icon.
        if (orderType == 2) {
            replyOrderButton.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.icon_topic_reply_position), null, null, null);
        } else {
            replyOrderButton.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.icon_topic_reply_invert), null, null, null);
        }


        praiseUserLayout.setVisibility(praiseUserVisibility);
        loadAllView.setVisibility(loadAllVisibility);

        // The reply count text is set, but the view is hidden right after, so the count is never
        // shown here.
        replyCountView.setText("回复:" + CountFormatter.formatPlain(replyCount));
        replyCountView.setVisibility(View.GONE);
        replyOrderButton.setVisibility(showReplyButton ? View.VISIBLE : View.GONE);
        // When the reply button is hidden, the container is hidden only if the liker row is also
        // gone; otherwise it is left as it was.
        if (showReplyButton) {
            praiseUserContainer.setVisibility(View.VISIBLE);
        }else {
            if (praiseUserLayout.getVisibility() == View.GONE) {
                praiseUserContainer.setVisibility(View.GONE);
            }

        }

        replyOrderButton.setEnabled(replyEnabled);

        // Must run after the reply button's visibility is set, because it checks that visibility
        // when the list is empty.
        showPraiseUsers(praiseUserList,notebook);

    }

    public void setLoadAllVisibility(int loadAllVisibility) {
        this.loadAllVisibility = loadAllVisibility;
    }

    public void bindItem(NoteHeJiPraiseItem item, int position) {
        this.item = item;
        porssiton = position;
        bindView(item.getPraiseUsers(), item.getNotebook(), position);
    }

    public void setOrderListener(NoteHeJiOrderListener listener) {
        this.orderListener = listener;
    }

    public void setPraiseUserVisibility(int visibility) {
        praiseUserVisibility = visibility;
    }

    /**
     * Names are joined with "、", and a separator follows the first and second names only when
     * another name comes after. For example, users A and B give "A、B ", and five users give "A、B、C
     * ".
     */
    public void showPraiseUsers(List<PraiseUser> praiseUserList, NoteBook noteBook){
        String content = "";
        if (null != praiseUserList && !praiseUserList.isEmpty()) {
            praiseUserLayout.setVisibility(View.VISIBLE);
            //最多三个人
            for (int j = 0; j < praiseUserList.size() && j < 3; j++) {
                String uname = praiseUserList.get(j).getUname();
                if (null != uname) {
                    if (j < 2 && j < (praiseUserList.size() - 1)) {
                        content = content + uname + "、";
                    } else {
                        content = content + uname;
                    }
                }
            }
            // The trailing space separates the names from the count text.
            content = content + " ";

            praiseUserText.setText(content);
            // Uses the notebook's like count, not the list size. A count of 1 uses the singular
            // phrase, 2 or 3 use the plural phrase, and above 3 the "and" string is added before
            // the number.
            if(noteBook.getPraiseCount() <=3){
                if(noteBook.getPraiseCount() == 1){
                    praiseCountText.setText(noteBook.getPraiseCount()+" "
                            +context.getString(R.string.pcenter_contents_peoplelikethis1));
                }else {
                    praiseCountText.setText(noteBook.getPraiseCount()+" "
                            +context.getString(R.string.pcenter_contents_peoplelikethis));
                }

            }else {
                praiseCountText.setText(context.getString(R.string.pcenter_contents_and)
                        +" "+noteBook.getPraiseCount()+" "
                        +context.getString(R.string.pcenter_contents_peoplelikethis));
            }

            praiseUserContainer.setVisibility(View.VISIBLE);
        } else {
            praiseUserText.setText("");
            praiseCountText.setText("");
            praiseUserLayout.setVisibility(View.GONE);
            // As in bindView, the container is hidden only when the reply button is also gone.
            if (replyOrderButton.getVisibility() == View.GONE) {
                praiseUserContainer.setVisibility(View.GONE);
            }
        }
    }

    public void setReplyCount(int count) {
        replyCount = count;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public void setReplyEnabled(boolean replyEnabled) {
        this.replyEnabled = replyEnabled;
    }

    public void setShowReplyButton(boolean showReplyButton) {
        this.showReplyButton = showReplyButton;
    }
}
