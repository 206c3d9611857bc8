/*
 * Renders the lower part of a note body (edit tip, praise-user summary, reward tag, reply count
 * and reply-order button) and forwards button taps to a ViewNoteBody.NoteBodyListener. The
 * constructors call init, which inflates the layout, caches the child views and wires the fixed
 * click handlers. setData then fills the views from a NoteInfo, and it must run before
 * afterPraised or fromNotePraisePage, because both read the note field's cid. While attached to a
 * window the view is registered on the default EventBus, and three main-thread subscribers refresh
 * the note, the praise list or the reward text when matching events arrive. The praiseUserLayout
 * row is shared by the praise panel and the reply-order button: setPraiseUsers and
 * setReplyOrderVisible hide it only when both are gone, while setData hides it outright in the
 * FROM_WITHOUT_PRAISE mode.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.ui.NotePraiseUserFragment;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import config.AppConfig;
import app.format.CountFormatter;
import app.event2.NoteInfoHolder;
import app.event2.PersonCount;
import app.event2.PraiseList;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NoteBodySecondItem extends LinearLayout {
    public Context context;
    public LayoutInflater inflater;
    /**
     * Receiver of all click callbacks; it may be null, so every forward checks it first.
     */
    public ViewNoteBody.NoteBodyListener noteBodyListener;
    public TextView praiseCountText;
    public TextView praiseUserText;
    public AttachmentViewLayout forwardInfoLayout;
    public TextView replyCountText;
    public TextView topicEditTip;
    public NoteInfo note;
    public Button replyOrderButton;
    public Button rewardButton;
    public View loadAllView;
    public TextView rewardTagView;
    /**
     * Display mode passed to setFrom and read at the time setData or setReplyOrderVisible runs, so
     * it has to be set before them to take effect.
     */
    public int from;
    public RelativeLayout praiseUserLayout;
    public LinearLayout praiseUserPanel;
    /**
     * True only between onAttachedToWindow and onDetachedFromWindow; each event handler returns
     * early while it is false.
     */
    public boolean attached;

    public NoteBodySecondItem(Context context) {
        super(context);
        init(context);

    }

    public NoteBodySecondItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    /**
     * Adopts the event's note only when its cid equals the current note's cid, then reruns setData
     * so the listener, the edit tip and the praise row reflect it. A null note or a different cid
     * is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void afterPraised(NoteInfoHolder praisedEvent) {

        if (!attached) {
            return;
        }

        NoteInfo noteInfo = praisedEvent.getNote();
        if (noteInfo != null && StringUtils3.isEqual(noteInfo.getCid(), note.getCid())) {
            note = noteInfo;
            setData(note);
        }
    }

    /**
     * The praise panel's click listener captures this noteInfo, so each call replaces it with a
     * listener carrying the newer id and praise count.
     */
    public void setData(final NoteInfo noteInfo) {
        this.note = noteInfo;

        praiseUserPanel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                Bundle bundle = new Bundle();
                bundle.putString("noteId", noteInfo.getCid());
                bundle.putInt("praiseCount", noteInfo.getPraise_count());
                FragmentLauncher.startFragment(context, NotePraiseUserFragment.class, bundle);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        if (StringUtils3.isEmpty(note.getUpdateText())) {
            topicEditTip.setVisibility(GONE);
        } else {
            topicEditTip.setText(note.getUpdateText());
            topicEditTip.setVisibility(VISIBLE);
        }
        // In this mode the praise row is hidden and the praise users are never read.
        if (from == CommonConstants.FROM_WITHOUT_PRAISE) {
            praiseUserLayout.setVisibility(GONE);
        } else {
            setPraiseUsers(noteInfo);
        }

    }

    public void setReplyCount(int replyCount) {
        // Prefixes a fixed label to the count as rendered by CountFormatter.
        replyCountText.setText("回复:" + CountFormatter.formatCount(replyCount));
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public void setReplyOrder(int order) {
        // Order 0 shows the ascending icon; any other value, including a negative one, shows the
        // descending icon.
        if (order == 0) {
            replyOrderButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_topic_reply_order_asc), null, null, null);
        } else {
            replyOrderButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_topic_reply_order_desc), null, null, null);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showReward(PersonCount person) {
        if (!attached) {
            return;
        }
        setRewardText(person.getText(), person.getCount());
    }

    /**
     * Builds text followed by a formatted count phrase and makes only that appended phrase
     * clickable, since the span runs from text.length() to the end. For example, text of length 2
     * followed by a 5-character phrase gives a span over indices 2 to 7. A count of 0 hides the
     * tag and returns before any formatting is done.
     */
    public void setRewardText(String text, final int count) {

        if (count == 0) {
            rewardTagView.setVisibility(GONE);
            return;
        }
        String rewardText = text + String.format(getContext().getString(R.string.how_user_reward), count);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                NBSActionInstrumentation.onClickEventEnter(widget);
                if (noteBodyListener != null) {
                    // Passes the same count that was rendered into the text.
                    noteBodyListener.onRewardUserClick(count);
                }
                NBSActionInstrumentation.onClickEventExit();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Overriding without calling super sets only the color, so the span is drawn
                // without the default link underline.
                ds.setColor(0xff0099ff);
            }
        };
        SpannableString content = new SpannableString(rewardText);
        content.setSpan(clickableSpan, text.length(), rewardText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        rewardTagView.setText(content);
        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        rewardTagView.setMovementMethod(LinkMovementMethod.getInstance());
        rewardTagView.setVisibility(VISIBLE);

    }

    public final void init(Context context) {
        this.context = context;
        initView();
    }

    public void initView() {
        setOrientation(VERTICAL);
        inflater = LayoutInflater.from(context);
        // Inflates into this view itself, so the lookups below search the children just added.
        inflater.inflate(R.layout.view_note_body_new_header2, this);
        forwardInfoLayout = (AttachmentViewLayout) findViewById(R.id.view_forward_info);
        topicEditTip = findViewById(R.id.TvTopicEditTip);
        praiseUserLayout = findViewById(R.id.rlPraiseUser);
        praiseUserPanel = findViewById(R.id.llPraiseUser);
        praiseUserText = (TextView) findViewById(R.id.tvPraiseUser);
        praiseCountText = findViewById(R.id.tvPraiseCount);
        replyOrderButton = (Button) findViewById(R.id.btnReplyOrder);
        loadAllView = findViewById(R.id.viewLoadAll);
        rewardButton = findViewById(R.id.btnReward);
        rewardTagView = findViewById(R.id.tvRewardTag);
        replyCountText = findViewById(R.id.tvReplyCount);
        // When rewards are turned off in the app config, the button is only hidden; its listener
        // is still attached below.
        if (!AppConfig.rewardEnabled) {
            rewardButton.setVisibility(GONE);
        }
        replyOrderButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (null != noteBodyListener) {
                    noteBodyListener.onReplyOrderClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        loadAllView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (null != noteBodyListener) {
                    noteBodyListener.onLoadAllClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        rewardButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (null != noteBodyListener) {
                    noteBodyListener.onRewardClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    public void setReplyOrderEnable(boolean enable) {
        replyOrderButton.setEnabled(enable);
    }

    public void setLoadAllVisibility(int visibility) {
        // Null-checked so that a layout lacking this view is tolerated.
        if (loadAllView != null) {
            loadAllView.setVisibility(visibility);
        }
    }

    /**
     * In FROM_WITHOUT_PRAISE mode the button is always hidden, whatever the argument. Otherwise
     * showing the button forces the row visible, and hiding it hides the row only if the praise
     * panel is also gone. For example, visible=false with an empty praise list hides the whole
     * row.
     */
    public void setReplyOrderVisible(boolean visible) {
        if (from == CommonConstants.FROM_WITHOUT_PRAISE) {
            replyOrderButton.setVisibility(GONE);
            if (praiseUserPanel.getVisibility() == GONE) {
                praiseUserLayout.setVisibility(GONE);
            }
        } else {
            replyOrderButton.setVisibility(visible ? VISIBLE : GONE);
            if (visible) {
                praiseUserLayout.setVisibility(VISIBLE);
            } else if (praiseUserPanel.getVisibility() == GONE) {
                praiseUserLayout.setVisibility(GONE);
            }
        }
    }

    public final void dispatchPosition(int index) {
        if (null != noteBodyListener) {
            noteBodyListener.onContentClick(index);
        }
    }

    public void setNoteBodyListener(ViewNoteBody.NoteBodyListener noteBodyListener) {
        this.noteBodyListener = noteBodyListener;
    }

    public void setPraisePanelVisiable(int visiable) {
        praiseUserPanel.setVisibility(visiable);
    }

    /**
     * With no praise users, both texts are cleared and the panel is hidden; the row is hidden as
     * well only when the reply-order button is already gone.
     */
    public void setPraiseUsers(NoteInfo note) {
        List<PraiseUser> data = note.getPraise_users();
        if (null == data || data.isEmpty()) {
            praiseUserText.setText("");
            praiseCountText.setText("");
            praiseUserPanel.setVisibility(GONE);
            if (replyOrderButton.getVisibility() == GONE) {
                praiseUserLayout.setVisibility(GONE);
            }
            return;
        }
        praiseUserPanel.setVisibility(VISIBLE);
        String names = "";
        // Uses at most the first three entries. A separator follows a name only when the name is
        // among the first two and is not the last list entry: with users A, B, C, D the result is
        // A、B、C, and with A, B it is A、B. Entries whose name is null are skipped.
        for (int i = 0; i < data.size() && i < 3; i++) {
            String uname = data.get(i).getUname();
            if (uname == null) {
                continue;
            }
            if (i < 2 && i < data.size() - 1) {
                names += uname + "、";
            } else {
                names += uname;
            }
        }
        // The trailing space separates the names from the count text set below.
        names += " ";
        praiseUserText.setText(names);
        // With three or fewer praisers all are named, so only the total and the phrase are shown.
        // Above three, a connector string is prepended: a count of 5 gives connector + "5 " +
        // phrase.
        if (note.getPraise_count() <= 3) {
            praiseCountText.setText(note.getPraise_count() + " " + context.getString(R.string.pcenter_contents_peoplelikethis));
        } else {
            praiseCountText.setText(context.getString(R.string.pcenter_contents_and) + (note.getPraise_count()) +
                    " " + context.getString(R.string.pcenter_contents_peoplelikethis));
        }
        praiseUserLayout.setVisibility(VISIBLE);

    }

    /**
     * Accepts only events of type 2 whose id equals the current note's cid. It writes the users
     * and the total into the note object in place and then redraws only the praise row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void fromNotePraisePage(PraiseList event) {
        if (!attached) {
            return;
        }
        List<PraiseUser> data = event.getUsers();
        String topicId = event.getId();
        int topicType = event.getType();
        int totalCount = event.getTotalCount();
        if (topicType == 2 && StringUtils3.isEqual(topicId, note.getCid())) {
            note.setPraise_users(data);
            note.setPraise_count(totalCount);
            setPraiseUsers(note);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        // Unregistering first means a second attach without a detach does not make EventBus reject
        // a duplicate registration.
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        EventBus.getDefault().unregister(this);
    }
}
