/*
 * Renders one note collection as a list row. initViews inflates item_heji and caches its child
 * views, then bind (or setNoteBook) copies a NoteBook's name, author, creator, avatar, logo, time
 * and counts into them and attaches click handlers. Taps on the check area go to the
 * NoteItemListener given to setDeleteItemListener, and so do taps on the praise and share areas,
 * which are ignored in choice mode; taps on the creator name and avatar open the creator's
 * profile. setChoiceModel must run before bind for the check area's visibility to match, and while
 * choice mode is on the row intercepts touches. Name and author text pass through highlightKeyword
 * when the hosting context supplies a search keyword.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.util.AndroidUtil;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.KeywordProvider;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.ui.NoteBookReaderFragment;
import com.elnoren.mobile.note.ui.NoteListAdapter;
import com.elnoren.mobile.note.ui.NoteListResultFragment;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.CircleImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import app.format.CountFormatter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * 合集样式
 */
@NBSInstrumented
public class NewHeJiItem extends LinearLayout {
    public CircleImageView avatarView;
    public TextView nameView;        // 标题
    public TextView creatorView;
    public TextView timeView;
    public LinearLayout container;
    public TextView authorView;    // 作者
    public TextView readCountView; //阅读数

    public TextView replyCountView; //评论数

    public ImageView praiseIcon;
    public TextView praiseCount;
    public RelativeLayout praiseLayout;

    public CircleImageView heJiImageView;
    public RelativeLayout checkContainer;
    public Context context;
    public LayoutInflater layoutInflater;
    /**
     * Read by bind to show or hide the check area, by the praise and share handlers to ignore
     * taps, and by onInterceptTouchEvent to take touches from the children.
     */
    public boolean choiceMode;
    /**
     * Receives selection, praise and share events; each handler checks it for null, so the row
     * still works when none is set.
     */
    public NoteListAdapter.NoteItemListener deleteItemListener;
    public CheckBox selectCheckBox;
    public NoteInfo noteInfo;

    public RelativeLayout shareLayout;
    public boolean searchMode;


    public View coverView;//覆盖在添加合集上面的盖子
    public View tagView;//标签view
    public TextView topTagView;
    public View contentContainer;
    /**
     * The collection last passed to bind; the check, praise and share handlers read this field
     * when tapped, so after a rebind they act on the new collection.
     */
    public NoteBook noteBook;
    public RelativeLayout replyLayout;
    public View topView;

    public View viewLine1;
    public View line1;


    /**
     * Reports which collection was tapped and leaves selection state to the listener; unlike the
     * praise and share handlers it does not test choiceMode.
     */
    private void onCheckClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (null != deleteItemListener) {
            deleteItemListener.onNoteBookSelect(noteBook);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * The praise area reports through the listener's onNoteBookRemove, and does nothing in choice
     * mode or when no listener is set.
     */
    private void onPraiseClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (null != deleteItemListener && !choiceMode) {
            deleteItemListener.onNoteBookRemove(noteBook);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void onShareClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (null != deleteItemListener && !choiceMode) {
            deleteItemListener.onNoteBookShare(noteBook);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Opens the profile of the collection's creator by puid; the collection comes from the one
     * captured when bindAuthorInfo set the listener, not from the field.
     */
    private void onCreatorClick(NoteBook noteBook, View v) {
        Intent intent = ProfileIntents.createIntent(getContext(), noteBook.getCreaterPuid());
        getContext().startActivity(intent);
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Same profile target as onCreatorClick, reached from the avatar.
     */
    private void onAvatarClick(NoteBook noteBook, View v) {
        Intent intent = ProfileIntents.createIntent(getContext(), noteBook.getCreaterPuid());
        getContext().startActivity(intent);
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Collapses runs of blank lines into one newline, turns each newline into four spaces, then
     * squeezes every whitespace run to four spaces and trims. For "a\n\n b" the steps give "a\n
     * b", then "a     b", then "a    b". Null input and input made only of whitespace both yield
     * an empty string.
     */
    public static String abbreviateText(String value) {
        String text = "";
        if (value != null) {
            text = value;
            // Matches a line break followed by one or more lines holding only whitespace, with
            // optional carriage returns, so a gap of blank lines becomes a single newline.
            text = Pattern.compile("(\r?\n(\\s*\r?\n)+)").matcher(text).replaceAll("\n");
            if (!StringUtils3.isEmpty(text)) {
                text = text.replaceAll("\n", "    ");
                text = Pattern.compile("(\\s)+").matcher(text).replaceAll("    ");//防止都是空格，或者空白 
            }
        }

        text = text.trim();

        if (StringUtils3.isEmpty(text)) {
            text = "";
        }
        return text;
    }

    /**
     * An isPraise of 0 picks the unfilled icon and any other value the filled one; a count of zero
     * or less shows the like label instead of a number.
     */
    private void setPraiseView(NoteBook noteBook) {
        if (noteBook.getIsPraise() == 0) {
            praiseIcon.setImageResource(R.drawable.dynamic_prise);
        } else {
            praiseIcon.setImageResource(R.drawable.dynamic_prised);
        }

        if (noteBook.getPraiseCount() <= 0) {
            praiseCount.setText(context.getString(R.string.topic_like));
        } else {
            praiseCount.setText(CountFormatter.formatCount(noteBook.getPraiseCount()));
        }
    }

    /**
     * Falls back to the create time when updateTime is 0 and writes it back into the NoteBook, so
     * later reads see it too; a time that is still not positive leaves the label blank.
     */
    private void setPublishTime2View(NoteBook item) {
        if (item.getUpdateTime() == 0) {
            item.setUpdateTime(item.getCreateTime());
        }
        if (item.getUpdateTime() > 0) {
            timeView.setText(formatTime(item.getUpdateTime()));
        } else {
            timeView.setText("");
        }
    }

    /**
     * Only the collection's creator sees the read count, matched by comparing puids as strings;
     * the "" + turns the creator puid into a string whatever its type.
     */
    private void setReadCount(final NoteBook noteBook) {
        if (StringUtils3.isEqual("" + noteBook.getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid())) {
            readCountView.setVisibility(VISIBLE);
            readCountView.setText(context.getResources().getString(R.string.topiclist_code_Read) + CountFormatter.formatPlain(noteBook.getReadCount()));
            // With no readers the label shows the count but cannot be tapped; with readers a tap
            // opens NoteBookReaderFragment with the collection id and the count.
            if (noteBook.getReadCount() > 0) {
                readCountView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        Bundle bd = new Bundle();

                        bd.putString("noteBookCid", noteBook.getCid());
                        bd.putInt("readCount", noteBook.getReadCount());
                        FragmentLauncher.startFragment(context, NoteBookReaderFragment.class, bd);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            } else {
                // Clearing matters because bind can run again on this view with another
                // collection, and a listener left over from the earlier one would still fire.
                readCountView.setOnClickListener(null);
            }
        } else {
            readCountView.setVisibility(GONE);
            readCountView.setOnClickListener(null);
        }
    }

    /**
     * Zero or fewer replies show the review label instead of a number.
     */
    private void setReplyCount(NoteBook noteBook) {
        if (noteBook.getReplyCount() <= 0) {
            replyCountView.setText(context.getString(R.string.topic_review));

        } else {
            replyCountView.setText(CountFormatter.formatCount(noteBook.getReplyCount()));
        }
    }

    /**
     * Opens the collection's note list, handing the NoteBook over as a Parcelable under the key
     * "noteBook".
     */
    public void openNoteBook(NoteBook noteBook) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("noteBook", noteBook);
        bundle.remove("kw"); // 清空关键字
        FragmentLauncher.startFragment(context,
                NoteListResultFragment.class, bundle);
    }


    /**
     * Acts only when the context is a KeywordProvider whose keyword is non-empty and occurs in the
     * raw text; otherwise the text comes back unchanged. The text is then abbreviated, split on
     * the keyword and rejoined with it, so the visible change is a shorter lead: with 60
     * characters before the first match, the result starts with "..." and the last 50 of them,
     * followed by the keyword and the rest.
     */
    public final String highlightKeyword(String text) {
        String result = text;
        if (context instanceof KeywordProvider) {
            KeywordProvider provider = (KeywordProvider) context;
            if (provider != null) {
                String keyword = provider.getKeyword();
                if (!StringUtils3.isEmpty(keyword) && text.contains(keyword)) {
                    String abbreviateText = abbreviateText(text);
                    // The keyword is quoted so regex characters in it match literally. A negative
                    // limit keeps trailing empty strings, so a keyword at the very end is kept.
                    String[] splitStr = abbreviateText.split(Pattern.quote(keyword), -1);
                    if (splitStr != null && splitStr.length >= 1) {
                        StringBuilder sbBuild = new StringBuilder();
                        for (int i = 0; i < splitStr.length; i++) {
                            if (i == 0) {
                                String head = splitStr[0];
                                if (head.length() > 50) {
                                    sbBuild.append("...");
                                    sbBuild.append(head.substring(head.length() - 50));
                                } else {
                                    sbBuild.append(head);
                                }
                                sbBuild.append(keyword);
                            } else {
                                sbBuild.append(splitStr[i]);
                                // With limit -1 there is one more part than there are matches, so
                                // putting the keyword after every part except the last restores
                                // each occurrence that the split removed.
                                if (i != splitStr.length - 1) {
                                    sbBuild.append(keyword);
                                }
                            }
                        }

                        result = sbBuild.toString();
                    }
                }
            }
        }


        return result;
    }

    /**
     * Both constructors call this; it inflates item_heji into this layout and caches the children
     * that bind and the handlers use. The read count starts hidden until setReadCount decides,
     * line1 is hidden and viewLine1 shown.
     */
    public final void initViews(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.item_heji, this);
        avatarView = (CircleImageView) findViewById(R.id.ivAvatar);
        heJiImageView = (CircleImageView) findViewById(R.id.ivHeji);

        nameView = (TextView) findViewById(R.id.tvName);
        authorView = (TextView) findViewById(R.id.tvAuthor);
        creatorView = (TextView) findViewById(R.id.tv_creator);
        timeView = (TextView) findViewById(R.id.tv_time);
        readCountView = (TextView) findViewById(R.id.tvReadCount);
        readCountView.setVisibility(GONE);
        replyCountView = (TextView) findViewById(R.id.tvReply);
        praiseIcon = (ImageView) findViewById(R.id.ivPraise);
        praiseCount = (TextView) findViewById(R.id.tvPraise);
        praiseLayout = (RelativeLayout) findViewById(R.id.rlPraise);
        replyLayout = (RelativeLayout) findViewById(R.id.rlReply);
        shareLayout = (RelativeLayout) findViewById(R.id.rlShare);

        container = (LinearLayout) findViewById(R.id.llcontainer);
        checkContainer = (RelativeLayout) findViewById(R.id.rlCheckContainer);

        coverView = findViewById(R.id.cover);
        tagView = findViewById(R.id.vTag);

        topTagView = (TextView) findViewById(R.id.tvTagTop);
        contentContainer = findViewById(R.id.ll_contentainer);
        selectCheckBox = (CheckBox) AndroidUtil.findChildView(this, R.id.cb_selected);
        topView = findViewById(R.id.top);

        viewLine1 = findViewById(R.id.viewline1);
        line1 = findViewById(R.id.line1);
        line1.setVisibility(GONE);
        viewLine1.setVisibility(View.VISIBLE);
    }

    /**
     * The drawable passed with the image comes from the shared widget library's resources, not
     * this app's R.
     */
    public final void loadAvatar(String uri) {
        ImageLoader2.loadImage(getContext(), uri, avatarView, com.gartetor.R.drawable.icon_user_head_portrait);
    }


    /**
     * In choice mode returning true stops touches from reaching any child, so none of the
     * children's click listeners run and the row handles the touch itself; otherwise
     * LinearLayout's default applies.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (choiceMode) {//多选状态下拦截触摸事件
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public NewHeJiItem(Context context) {
        super(context);
        initViews(context);
    }


    public NewHeJiItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }


    public boolean allowIntercept = true;

    /**
     * Runs on every bind; the handlers read the noteBook field at tap time, so setting them again
     * leaves them pointing at the current collection.
     */
    public final void bindClickListeners() {
        checkContainer.setOnClickListener(v -> onCheckClick(v));
        praiseLayout.setOnClickListener(v -> onPraiseClick(v));
        shareLayout.setOnClickListener(v -> onShareClick(v));
    }

    /**
     * Rebinds the whole row, so choiceMode must already be set for the check area to match. The
     * top tag shows only when getTop() is exactly 1, while tagView is always made visible.
     */
    public void bind(final NoteBook noteBook, boolean isSearchMode) {
        this.searchMode = isSearchMode;
        this.noteBook = noteBook;
        if (choiceMode) {
            checkContainer.setVisibility(VISIBLE);
        } else {
            checkContainer.setVisibility(GONE);
        }
        tagView.setVisibility(VISIBLE);
        if (noteBook.getTop() == 1) {
            topTagView.setVisibility(VISIBLE);
        } else {
            topTagView.setVisibility(GONE);
        }
        setPublishTime2View(noteBook);
        bindAuthorInfo(noteBook);
        setReadCount(noteBook);
        setReplyCount(noteBook);
        setPraiseView(noteBook);
        bindClickListeners();
    }

    /**
     * Compares the year of time, in milliseconds since the epoch, with the current year, both in
     * the default time zone; the same year gives "MM-dd HH:mm" and any other year gives
     * "yyyy-MM-dd HH:mm", so older entries keep their year in front.
     */
    public String formatTime(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy");
        String strYear = format.format(new Date()).toString();
        if (!strYear.equals(format.format(new Date(time)).toString())) {
            format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            return format.format(new Date(time)).toString();
        }
        format = new SimpleDateFormat("MM-dd HH:mm");
        return format.format(new Date(time)).toString();
    }

    /**
     * For the signed-in account's own collections the creator label shows the account's name
     * instead of the stored creator name. Name and author pass through highlightKeyword, and an
     * empty author name hides the author label.
     */
    public final void bindAuthorInfo(final NoteBook noteBook) {
        if (StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), noteBook.getCreaterPuid())) {
            creatorView.setText(AccountManager.getInstance().getAccount().getName());
        } else {
            creatorView.setText(noteBook.getCreaterName());
        }

        creatorView.setOnClickListener(v -> onCreatorClick(noteBook, v));

        // The signed-in account's picture is shown on its own collections, the creator's picture
        // on others.
        if (!AccountManager.getInstance().isGuest()
                && StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), noteBook.getCreaterPuid())) {
            loadAvatar(AccountManager.getInstance().getAccount().getPic());
        } else {
            loadAvatar(noteBook.getCreaterPic());
        }
        avatarView.setOnClickListener(v -> onAvatarClick(noteBook, v));

        // The logo loads into heJiImageView, with the default collection logo drawable passed
        // along with it.
        ImageLoader2.loadImage(context, noteBook.getLogo(), heJiImageView, R.drawable.icon_note_heji_default_logo);
        nameView.setText(highlightKeyword(noteBook.getName()));
        if (StringUtils3.isEmpty(noteBook.getAuthorName())) {
            authorView.setVisibility(GONE);
        } else {
            authorView.setVisibility(VISIBLE);
            authorView.setText(highlightKeyword(noteBook.getAuthorName()));
        }
    }


    /**
     * Only stores the flag; the check area follows it on the next bind, while the click handlers
     * and touch interception read it at once.
     */
    public void setChoiceModel(boolean choiceModel) {
        this.choiceMode = choiceModel;
    }

    public void setDeleteItemListener(NoteListAdapter.NoteItemListener deleteItemListener) {
        this.deleteItemListener = deleteItemListener;
    }

    /**
     * Binds the collection outside search mode.
     */
    public void setNoteBook(NoteBook noteBook) {
        bind(noteBook, false);
    }


}
