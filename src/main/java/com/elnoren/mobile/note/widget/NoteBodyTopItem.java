/*
 * Renders the header of a note (author, publish time, title with an optional visibility icon, read
 * count, praise button and count, edit and delete actions) and forwards user actions to a
 * ViewNoteBody.NoteBodyListener. The constructors call init, which inflates the layout, caches the
 * views, fetches the contact manager and note DAO instances and wires the fixed listeners. setData
 * then fills everything from a NoteInfo. Whether the note is editable comes from a locally stored
 * copy looked up by cid, and that flag decides how title taps are routed. A long press on the
 * title opens a popup with one copy action that puts the title text on the clipboard.
 */
package com.elnoren.mobile.note.widget;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.PopupManager;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.dao.SqliteNoteDao;
import com.elnoren.mobile.note.ui.NoteReaderFragment;
import com.elnoren.mobile.util.LinkTextHelper;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.storage.ClipboardHelper;
import app.format.CountFormatter;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Note body header
 *
 */
@NBSInstrumented
public class NoteBodyTopItem extends LinearLayout implements View.OnClickListener {

    public Context context;
    public LayoutInflater inflater;

    // Note
    public NoteInfo note;
    /**
     * Local copy of the current note, fetched in setData; its edit status decides editable.
     */
    public Note localNote;
    public SqliteNoteDao noteDao;
    public PersonGroupDataManager contacts;
    /**
     * Display mode passed to setFrom; it is read in setData, so set it first.
     */
    public int from;

    /**
     * Views
     */
    public TextView authorText;
    public TextView publishTimeText;
    public TextView readCountText;
    public TextView deleteText;
    public TextView editText;

    public TextView titleText;

    public Button praiseButton;
    public TextView praiseCountText;

    // Set when a link in the title was clicked, so the following title click is ignored.
    public boolean suppressTitleClick = false;

    public ViewNoteBody.NoteBodyListener noteBodyListener;

    /**
     * When true, setData appends a visibility icon for opened states 0, 1 and 2; change it with
     * setShowSign before setData.
     */
    public boolean showSign = true;
    /**
     * Set to true in setData and never set back to false here, so once a note is found editable
     * the flag stays true across later setData calls.
     */
    public boolean editable = false;

    public NoteBodyTopItem(Context context) {
        super(context);

        init(context);
    }

    public NoteBodyTopItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    /**
     * The title is built in order: LinkTextHelper sets the text first, then a spacer and the icon
     * are appended to it.
     */
    public void setData(final NoteInfo note) {
        this.note = note;


        String authorName;
        // Uses the contact remark for the creator id when one exists, falling back to the creator
        // name.
        if (null != contacts) {
            String uid = "" + note.getCreaterId();
            String nm = note.getCreaterName();
            authorName = contacts.getRemarkByUidOrDefault(uid, nm);
        } else {
            authorName = note.getCreaterName();
        }
        authorText.setText(authorName);
        authorText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);

                if (null != noteBodyListener) {
                    noteBodyListener.onAuthorClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        publishTimeText.setText(formatTime(note.getCreateTime()));

        // Link spans in the title need this movement method to receive taps. The URL callback only
        // raises suppressTitleClick, which onClick clears.
        titleText.setMovementMethod(LinkMovementMethod.getInstance());
        LinkTextHelper.setLinkTextAndListen(getContext(), titleText, note.getTitle(),
                new LinkTextHelper.LinkClickListener() {
                    @Override
                    public void onUrlClick(String url) {
                        suppressTitleClick = true;
                    }
                });

        // States 0, 1 and 2 each map to their own icon; any other state adds nothing. A space goes
        // before the icon when the title has text, and one goes after it when the title is empty.
        if (showSign && (note.getOpenedState() == 0 || note.getOpenedState() == 1 || note.getOpenedState() == 2)) {
            if (!TextUtils.isEmpty(note.getTitle())) {
                titleText.append(" ");
            }
            // The single space is the character the ImageSpan draws over, covering range 0 to 1.
            SpannableString ss = new SpannableString(" ");
            Drawable drawable = null;
            if (note.getOpenedState() == 0) {
                drawable = getResources().getDrawable(R.drawable.ic_private_dynamic);
            } else if (note.getOpenedState() == 2) {
                drawable = getResources().getDrawable(R.drawable.ic_part_share);
            } else if (note.getOpenedState() == 1) {
                drawable = getResources().getDrawable(R.drawable.ic_friend_share);
            }

            if (drawable != null) {
                // An ImageSpan draws the drawable using its bounds, so they are set to the
                // intrinsic size; unset bounds would give it zero size.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
                ss.setSpan(imageSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                titleText.append(ss);
                if (TextUtils.isEmpty(note.getTitle())) {
                    titleText.append(" ");
                }

            }
        }

        localNote = noteDao.getNote(note.getCid());
        // A note missing locally, or one whose edit status is 2, leaves editable as it was.
        if (localNote != null && localNote.getEditStatus() != 2) {
            editable = true;
        }
        if (editable) {
            deleteText.setVisibility(VISIBLE);
            editText.setVisibility(VISIBLE);
        }

        UserAuth userAuth = note.getUserAuth();
        if (userAuth != null) {
            OperationAuth operationAuth = userAuth.getOperationAuth();
            // An operation auth whose delete value is 1 shows delete even when the note is not
            // locally editable; this branch never shows edit.
            if (operationAuth != null && operationAuth.getDelete() == 1) {
                deleteText.setVisibility(VISIBLE);
            }
        }

        readCountText.setText(context.getString(R.string.topiclist_code_Read) + CountFormatter.formatCount(note.getReadPersonCount()));
        // A positive read count gets a highlight color and a link to the reader list. A zero count
        // gets a second color and its listener cleared, so a reused view loses a listener left
        // from an earlier note.
        if (note.getReadPersonCount() > 0) {
            readCountText.setTextColor(0xff0099ff);
        } else {
            readCountText.setTextColor(0xff999999);
        }
        if (note.getReadPersonCount() > 0) {
            readCountText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view);
                    Bundle bundle = new Bundle();
                    bundle.putString("noteId", note.getCid());
                    bundle.putInt("readCount", note.getReadPersonCount());
                    FragmentLauncher.startFragment(context, NoteReaderFragment.class, bundle);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else {
            readCountText.setOnClickListener(null);
        }

        // The praise icon and count are skipped entirely in FROM_WITHOUT_PRAISE mode.
        if (from != CommonConstants.FROM_WITHOUT_PRAISE) {
            if (this.note.getIsPraise() == 0) {
                praiseButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_do_praise), null, null, null);
            } else {
                praiseButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_do_praised), null, null, null);
            }
            setPraiseCount(note.getPraise_count());
        }
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public void setPraiseCount(int praiseCount) {
        // Zero or negative counts hide the label instead of showing 0.
        if (praiseCount > 0) {
            praiseCountText.setText(CountFormatter.formatCount(praiseCount));
            praiseCountText.setVisibility(VISIBLE);
        } else {
            praiseCountText.setVisibility(GONE);
        }
    }

    public void setNoteBodyListener(ViewNoteBody.NoteBodyListener noteBodyListener) {
        this.noteBodyListener = noteBodyListener;
    }

    public final void init(Context context) {
        this.context = context;
        initView();
    }

    public void initView() {
        setOrientation(VERTICAL);

        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_note_body_new_header, this);
        authorText = (TextView) findViewById(R.id.tvAuthor);
        publishTimeText = (TextView) findViewById(R.id.tvPublishTime);
        readCountText = (TextView) findViewById(R.id.tv_read_count);
        deleteText = (TextView) findViewById(R.id.tv_delete);
        editText = (TextView) findViewById(R.id.tv_edit);
        titleText = (TextView) findViewById(R.id.tvTitle);
        praiseButton = (Button) findViewById(R.id.btnPraise);
        praiseCountText = (TextView) findViewById(com.elnoren.mobile.R.id.tv_praise_count);

        // Both instances are needed by setData, so setData relies on init having run, which every
        // constructor ensures.
        contacts = PersonGroupDataManager.getInstance(context);
        noteDao = SqliteNoteDao.getInstance(context);

        praiseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (null != noteBodyListener) {
                    noteBodyListener.onPraiseClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        editText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // An edit tap is sent as content position -1; title taps use -2 through
                // handleTitleTap.
                dispatchPosition(-1);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        titleText.setOnClickListener(this);
        titleText.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                NBSActionInstrumentation.onLongClickEventEnter(v, this);
                // The long press is consumed by returning true even when no popup opens, so it
                // never also fires the click handler.
                if (note != null && !TextUtils.isEmpty(note.getTitle())) {
                    showCopyPopup();
                }
                NBSActionInstrumentation.onLongClickEventExit();
                return true;
            }
        });
        deleteText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (null != noteBodyListener) {
                    noteBodyListener.onDeleteClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    public void setPraiseState(int state) {
        if (state == 0) {
            praiseButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_do_praise), null, null, null);
        } else {
            praiseButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_do_praised), null, null, null);
        }
    }

    public void setShowSign(boolean showSign) {
        this.showSign = showSign;
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        if (view.getId() == R.id.tvTitle) {
            if (CommonUtils.isFastClick(500L)) {
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            if (suppressTitleClick) {
                suppressTitleClick = false;
            } else {
                handleTitleTap(-2);

                if (editable && null != noteBodyListener) {
                    noteBodyListener.onBodyClick();
                }
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public final void dispatchPosition(int index) {
        if (null != noteBodyListener) {
            noteBodyListener.onContentClick(index);
        }
    }

    /**
     * Editable notes report a content position; others report a plain body click.
     */
    public void handleTitleTap(int index) {
        if (editable) {
            dispatchPosition(index);
        } else {
            if (null != noteBodyListener) {
                noteBodyListener.onBodyClick();
            }
        }
    }

    /**
     * Calls onBodyClick first, even when no popup follows. If the title has text, its background
     * is tinted and a focusable popup with a single copy button is shown near the title.
     */
    public final void showCopyPopup() {
        if (null != noteBodyListener) {
            noteBodyListener.onBodyClick();
        }

        if (note == null) {
            return;
        }
        String text = titleText.getText().toString();
        if (StringUtils3.isEmpty(text)) {
            return;
        }

        titleText.setBackgroundColor(Color.parseColor("#FF999999"));
        int toolBarLayoutId;
        toolBarLayoutId = R.layout.pw_toolbar_1;
        View toolsView = inflater.inflate(toolBarLayoutId, null);
        final LinearLayout llItems = (LinearLayout) toolsView.findViewById(R.id.llItems);

        // Copy Button
        final PopupWindow popupWindow = new PopupWindow(toolsView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
        popupWindow.setOutsideTouchable(true);
        // The dismiss listener restores an opaque white background, which covers outside taps as
        // well as the copy button path.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                titleText.setBackgroundColor(0xFFFFFFFF);
            }
        });
        final Button btn = (Button) toolsView.findViewById(R.id.btn);
        btn.setText(context.getString(R.string.topiclist_code_Copy));
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                copyTitle();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // Show
        toolsView.measure(View.MeasureSpec.makeMeasureSpec(0, View
                        .MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec
                        .UNSPECIFIED));
        toolsView.getMeasuredWidth();
        // Measuring with unspecified specs gives the toolbar's natural height, which is needed to
        // place it above the title.
        int height = toolsView.getMeasuredHeight();
        Rect rect3 = new Rect();
        if (titleText.getVisibility() == View.VISIBLE) {
            titleText.getGlobalVisibleRect(rect3);
        }
        // Aims the popup's bottom at the title's top: y = the title's top on screen minus the
        // popup height, with a floor of 30 dp. For example, a title at y=400 and a 120 px toolbar
        // give 280, while a title at y=100 gives -20, which is raised to the 30 dp floor. A hidden
        // title leaves the rect empty with top 0, so the floor applies.
        int topPadding = rect3.top;
        topPadding = -height + topPadding;
        int minTopPadding = (int) DimensionUtils.dpToPx(getContext(), 30);
        if (topPadding < minTopPadding) {
            topPadding = minTopPadding;
        }
        popupWindow.showAtLocation(this,
                Gravity.TOP, 0, topPadding);
        PopupManager.getInstance().register(popupWindow);
    }

    public final void copyTitle() {
        ClipboardHelper clipboard = ClipboardHelper.create(context);
        // Copies the displayed text, which includes the spaces added around the icon; trim drops
        // them when they sit at the ends, so a title with an icon copies as the bare title.
        String text = titleText.getText().toString().trim();
        if (StringUtils3.isEmpty(text)) {
            text = "";
        }
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
        CxToast.makeText(context, R.string.copy_success_tip).show();
    }

    /**
     * The time is in epoch milliseconds. The year is left out when it matches the current year in
     * the default time zone, giving MM-dd HH:mm; other years get yyyy-MM-dd HH:mm.
     */
    public final String formatTime(long time) {
        String curYear = new SimpleDateFormat("yyyy").format(new Date()).toString();
        String createYear = new SimpleDateFormat("yyyy").format(new Date(time)).toString();
        if (curYear.equals(createYear)) {
            return new SimpleDateFormat("MM-dd HH:mm").format(new Date(time)).toString();
        } else {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time)).toString();
        }
    }

}
