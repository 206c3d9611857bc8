/*
 * Binds the header row of a note detail list. convert casts each item to a NoteDetailHeader and
 * passes its NoteInfo to bindNote, which fills the author, publish time, linked title with sharing
 * icon, read count and praise views. bindNote also wires their clicks to the NoteBodyListener set
 * from outside. Edit and delete visibility depends on the note's local copy, looked up through the
 * SQLite DAO on every bind and kept in currentNote and editable. The expanded flag is shared
 * between the title's link listener and its click listener, and displayMode and showSign, set
 * before binding, change which views are active.
 */
package com.elnoren.mobile.note.ui;

import android.content.ClipData;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.PopupManager;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteDetailHeader;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.dao.SqliteNoteDao;
import com.elnoren.mobile.note.widget.ViewNoteBody;
import com.elnoren.mobile.util.LinkTextHelper;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.gartetor.util.StringUtils3;
import app.storage.ClipboardHelper;
import app.format.CountFormatter;
import com.chad.library.adapter.base.provider.BaseItemProvider;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NoteHeaderAdapter extends BaseItemProvider<Parcelable, BaseViewHolder> {
    public Note currentNote;
    public SqliteNoteDao noteDao;
    public PersonGroupDataManager contactManager;
    /**
     * Compared against CommonConstants.FROM_READ_ONLY and FROM_NO_PRAISE in bindNote. Read-only
     * mode grays out and detaches the author and read-count clicks, and no-praise mode skips the
     * praise icon and count.
     */
    public int displayMode;
    public LayoutInflater inflater;
    public ViewNoteBody.NoteBodyListener noteBodyListener;
    /**
     * Set when a link inside the title is clicked; the next title click only clears it instead of
     * reporting a body or content click.
     */
    public boolean expanded = false;
    public boolean showSign = true;
    /**
     * Recomputed by bindNote on every bind from the local copy of the note.
     */
    public boolean editable = false;

    public NoteHeaderAdapter() {
    }

    /**
     * Copies the title's current text, trimmed, as plain text with no label; an empty result is
     * stored as an empty string, and the success toast shows either way.
     */
    public final void copyTitle(TextView mTvTitle) {
        ClipboardHelper mClipboardHelper = ClipboardHelper.create(context);
        String title = mTvTitle.getText().toString().trim();
        if (StringUtils3.isEmpty(title))
            title = "";
        mClipboardHelper.setPrimaryClip(ClipData.newPlainText(null, title));
        CxToast.makeText(context, R.string.copy_success_tip).show();
    }

    /**
     * Reports a content click at position when a listener is set; bindNote uses -1 for the edit
     * button and -2 for a title click.
     */
    public final void firePosition(int position) {
        if (noteBodyListener != null) {
            noteBodyListener.onContentClick(position);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_note_body_new_header;
    }

    /**
     * Compares the year of now and of times as formatted strings in the default time zone; in the
     * same year only month, day, hour and minute are returned, otherwise the year is prefixed as
     * in the yyyy-MM-dd HH:mm pattern.
     */
    public final String formatTime(long times) {
        Date nowDate = new Date();
        String newYear = new SimpleDateFormat("yyyy").format(nowDate).toString();
        String cTYear = new SimpleDateFormat("yyyy").format(new Date(times)).toString();
        if (newYear.equals(cTYear)) {
            return new SimpleDateFormat("MM-dd HH:mm").format(new Date(times)).toString();
        } else {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(times)).toString();
        }
    }

    @Override
    public int getItemViewType() {
        // Fixed view type under which this provider's header rows are handled.
        return 500;
    }

    /**
     * When editable, a press goes out as onContentClick(pos); otherwise as onBodyClick.
     */
    public void onItemPressed(int pos) {
        if (editable) {
            firePosition(pos);
        } else {
            if (noteBodyListener != null) {
                noteBodyListener.onBodyClick();
            }
        }
    }

    /**
     * Notifies onBodyClick first, even when the note is null, then shows a one-button copy popup
     * above the title, but only if the title text is not empty.
     */
    public final void showCopyPopup(final Note note, final BaseViewHolder holder) {
        if (noteBodyListener != null) {
            noteBodyListener.onBodyClick();
        }
        if (note == null) return;
        final TextView mTvTitle = (TextView) holder.getView(R.id.tvTitle);
        String title = mTvTitle.getText().toString();
        if (StringUtils3.isEmpty(title))
            return;
        // Grays the title while the popup is open; the dismiss listener below resets it to white.
        mTvTitle.setBackgroundColor(Color.parseColor("#FF999999"));
        int layout = R.layout.pw_toolbar_1;
        final View popupView = inflater.inflate(layout, null);
        LinearLayout llItems =
                (LinearLayout) popupView.findViewById(R.id.llItems);
        // Focusable, with a transparent background and outside touches allowed, so a touch outside
        // the popup dismisses it.
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 设置背景透明
        popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mTvTitle.setBackgroundColor(android.graphics.Color.WHITE);
            }
        });

        Button btn = (Button) popupView.findViewById(R.id.btn);
        btn.setText(context.getString(R.string.topiclist_code_Copy));
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                copyTitle(mTvTitle);
            }
        });

        // Measures the unattached popup with unspecified bounds so its height is known before it
        // is placed.
        popupView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int w = popupView.getMeasuredWidth();
        int h = popupView.getMeasuredHeight();

        Rect rect = new Rect();
        if (mTvTitle.getVisibility() == View.VISIBLE) {
            mTvTitle.getGlobalVisibleRect(rect);
        }
        // Puts the popup its own height above the title's top on screen, but at least 30 dp down
        // from the top; e.g. a 120 px title top and an 80 px popup give 40, which is raised to the
        // 30 dp value if that is larger. If the title is not visible, rect stays empty and the
        // offset falls to the 30 dp floor.
        int xOff = -h + rect.top;
        int offset = (int) DimensionUtils.dpToPx(context, 30);
        if (xOff < offset) {
            xOff = offset;
        }
        popupWindow.showAtLocation(holder.getConvertView(), Gravity.TOP, 0, xOff);
        PopupManager.getInstance().addPopup(popupWindow);

    }

    /**
     * Changes only the praise button's left icon: state 0 shows the not-yet-praised drawable, any
     * other value the praised one.
     */
    public void updatePraiseState(int state, BaseViewHolder holder) {
        Button btnPraise = (Button) holder.getView(R.id.btnPraise);
        if (state == 0) {
            btnPraise.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_do_praise), null, null, null);
        } else {
            btnPraise.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_do_praised), null, null, null);
        }

    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, Parcelable parcelable, int pos) {
        // Refreshes the contact manager, DAO and inflater from context on each bind; bindNote and
        // showCopyPopup read them from these fields. The item must be a NoteDetailHeader or the
        // cast fails.
        contactManager = PersonGroupDataManager.getInstance(context);
        noteDao = SqliteNoteDao.getInstance(context);
        inflater = LayoutInflater.from(context);
        final NoteDetailHeader header = (NoteDetailHeader) parcelable;
        NoteInfo info = header.getmNote();
        bindNote(info, baseViewHolder);
    }

    /**
     * Does nothing for a null noteInfo. Listeners are reattached on every call, so each one
     * captures this bind's noteInfo and holder.
     */
    public void bindNote(final NoteInfo noteInfo, final BaseViewHolder holder) {
        if (noteInfo == null) {
            return;
        }
        final Button btnPraise = (Button) holder.getView(R.id.btnPraise);
        btnPraise.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noteBodyListener != null) {
                    noteBodyListener.onPraiseClick();
                }
            }
        });
        TextView mTvEdit = (TextView) holder.getView(R.id.tv_edit);
        mTvEdit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                firePosition(-1);
            }
        });
        final TextView tvTitle = (TextView) holder.getView(R.id.tvTitle);
        tvTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click right after a link click is swallowed here. Otherwise onItemPressed(-2)
                // runs, and when editable onBodyClick also fires after the onContentClick(-2).
                if (expanded) {
                    expanded = false;
                } else {
                    NoteHeaderAdapter.this.onItemPressed(-2);
                    if (editable && noteBodyListener != null) {
                        noteBodyListener.onBodyClick();
                    }
                }
            }
        });

        tvTitle.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Long press opens the copy popup only for a non-empty title and always consumes
                // the event.
                if (noteInfo != null) {
                    if (!TextUtils.isEmpty(noteInfo.getTitle()))
                        showCopyPopup(noteInfo, holder);
                }
                return true;
            }
        });

        TextView tv_delete = (TextView) holder.getView(R.id.tv_delete);
        tv_delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noteBodyListener != null) {
                    noteBodyListener.onDeleteClick();
                }
            }
        });
        String remark = noteInfo.getCreaterName();
        // Without a contact manager the creator name from the note is used; the manager gets the
        // creator id as a string and that name as the default.
        if (contactManager != null)   //显示发布者的名字或备注
            remark = contactManager.getRemarkByUidOrDefault(noteInfo.getCreaterId() + "", noteInfo.getCreaterName());
        TextView tvAuthor = holder.getView(R.id.tvAuthor);
        tvAuthor.setText(remark);
        tvAuthor.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noteBodyListener != null) {
                    noteBodyListener.onAuthorClick();
                }
            }
        });
        // In read-only mode the author is shown in gray and the click listener set above is
        // removed.
        if (displayMode == CommonConstants.FROM_READ_ONLY) {
            tvAuthor.setTextColor(0xFF999999);
            tvAuthor.setOnClickListener(null);
        }

        TextView tvPublishTime = (TextView) holder.getView(R.id.tvPublishTime);
        tvPublishTime.setText(formatTime(noteInfo.getCreateTime()));

        // LinkMovementMethod lets the link spans that LinkTextHelper puts into the title receive
        // clicks.
        tvTitle.setMovementMethod(LinkMovementMethod.getInstance());
        LinkTextHelper.setLinkTextAndListen(context, tvTitle, noteInfo.getTitle(), new LinkTextHelper.LinkClickListener() {
            @Override
            public void onUrlClick(String url) {
                expanded = true;
            }
        });
        // Appends a sharing icon after the title for opened states 0, 1 and 2 (private,
        // friend-share and part-share drawables); any other state, or showSign false, leaves the
        // title plain. A space separates the icon from a non-empty title, and a trailing space
        // follows when the title is empty.
        if (showSign && (noteInfo.getOpenedState() == 0 || noteInfo.getOpenedState() == 1 || noteInfo.getOpenedState() == 2)) {
            if (!TextUtils.isEmpty(noteInfo.getTitle())) {
                tvTitle.append(" ");
            }
            SpannableString spannable = new SpannableString(" ");
            Drawable drawable = null;
            if (noteInfo.getOpenedState() == 0) {
                drawable = context.getResources().getDrawable(R.drawable.ic_private_dynamic); // 导入图像
            } else if (noteInfo.getOpenedState() == 2) {
                drawable = context.getResources().getDrawable(R.drawable.ic_part_share);
            } else if (noteInfo.getOpenedState() == 1) {
                drawable = context.getResources().getDrawable(R.drawable.ic_friend_share);
            }
            if (null != drawable) {
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                // The icon replaces the spannable's single space, sized to its intrinsic bounds
                // and aligned to the text baseline.
                spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                tvTitle.append(spannable);
                if (TextUtils.isEmpty(noteInfo.getTitle())) {
                    tvTitle.append(" ");
                }
            }
        }

        // Looks up the note in the local database by cid; a missing local note or edit status 2
        // makes it not editable, which hides edit and delete.
        currentNote = noteDao.getNote(noteInfo.getCid());
        editable = currentNote != null && currentNote.getEditStatus() != 2;
        if (editable) {
            tv_delete.setVisibility(View.VISIBLE);
            mTvEdit.setVisibility(View.VISIBLE);
        } else {
            tv_delete.setVisibility(View.GONE);
            mTvEdit.setVisibility(View.GONE);
        }
        if (currentNote != null && !StringUtils3.isBlank(currentNote.getNotebookCid())) {
            NoteBookDao.getInstance(context).getByLocalId(currentNote.getNotebookCid());
        }
        // A delete permission of 1 in the note's user auth can show the delete button for a
        // non-editable note but never hides it.
        UserAuth userAuth = noteInfo.getUserAuth();
        if (userAuth != null) {
            OperationAuth operationAuth = userAuth.getOperationAuth();
            if (operationAuth != null) {
                if (operationAuth.getDelete() == 1) {
                    tv_delete.setVisibility(View.VISIBLE);
                }
            }
        }

        // Text is the localized read label followed by the formatted reader count.
        TextView tvRead = (TextView) holder.getView(R.id.tv_read_count);
        tvRead.setText(context.getString(R.string.topiclist_code_Read) + CountFormatter.formatPlain(noteInfo.getReadPersonCount()));
        // A positive count outside read-only mode makes the count blue and opens
        // NoteReaderFragment with the note id and count. Otherwise it is gray and the listener is
        // cleared, so a reused view drops one set by an earlier bind.
        if (noteInfo.getReadPersonCount() > 0 && displayMode != CommonConstants.FROM_READ_ONLY) {
            tvRead.setTextColor(0xFF0099FF);
        } else {
            tvRead.setTextColor(0xFF999999);
        }
        if (noteInfo.getReadPersonCount() > 0 && displayMode != CommonConstants.FROM_READ_ONLY) {
            tvRead.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("noteId", noteInfo.getCid());
                    bundle.putInt("readCount", noteInfo.getReadPersonCount());
                    FragmentLauncher.startFragment(context, NoteReaderFragment.class, bundle);
                }
            });
        } else {
            tvRead.setOnClickListener(null);
        }

        // In FROM_NO_PRAISE mode the praise icon and count are not touched; otherwise the icon
        // follows getIsPraise the same way as updatePraiseState.
        if (displayMode != CommonConstants.FROM_NO_PRAISE) {
            if (noteInfo.getIsPraise() == 0) {
                btnPraise.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_do_praise), null, null, null);
            } else {
                btnPraise.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_do_praised), null, null, null);

            }
            updatePraiseCount(noteInfo.getPraise_count(), holder);
        }
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    /**
     * Sets the formatted text only for a positive count, so zero or less keeps the earlier text;
     * both branches set the view to GONE.
     */
    public void updatePraiseCount(int count, BaseViewHolder holder) {
        TextView tvPraiseCount = (TextView) holder.getView(R.id.tv_praise_count);
        if (count > 0) {
            tvPraiseCount.setText(CountFormatter.formatPlain(count));
            tvPraiseCount.setVisibility(View.GONE);
        } else {
            tvPraiseCount.setVisibility(View.GONE);
        }
    }

    /**
     * Receives praise, edit, delete, author, body and content clicks; every call site checks it
     * for null, so with no listener those clicks are dropped.
     */
    public void setNoteBodyListener(ViewNoteBody.NoteBodyListener noteBodyListener) {
        this.noteBodyListener = noteBodyListener;
    }

    public void setShowSign(boolean showSign) {
        this.showSign = showSign;
    }
}
