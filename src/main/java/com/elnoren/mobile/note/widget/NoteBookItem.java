/*
 * Renders one notebook row in a note list. setNoteBook fills in the name, count, icon and a
 * sharing caption from a NoteBook, or a reduced view from a ShareNoteBook, then wires the row's
 * action buttons to a NoteListAdapter.NoteItemListener. showSwipeMenu, showDeleteMode,
 * setShowEditAndDelete and hideActions choose which action buttons are visible. They also set
 * itemContainer's right margin to minus the buttons' combined width in dp, minus one pixel. Click
 * callbacks and the margin methods both read the bound NoteBook field, so setNoteBook(NoteBook)
 * must run before showSwipeMenu or setShowEditAndDelete unless the context is a KeywordProvider.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.KeywordProvider;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.main.NightModeHelper;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.ShareNoteBook;
import com.elnoren.mobile.note.ui.NoteListAdapter;
import com.elnoren.mobile.util.TextHighlightUtils;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.gartetor.util.ImageLoader2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds references to the inflated child views; the public ones (tvName, tv_num_count, icon_next,
 * ivIcon, cb_selected, rlCheckContainer, iv_sort) are reached directly by callers.
 */
public class NoteBookItem extends LinearLayout {
    private Context context;
    public TextView tvName;
    /**
     * Last NoteBook passed to setNoteBook(NoteBook); null until then. Click handlers read it when
     * clicked, not when attached.
     */
    private NoteBook noteBook;
    private TextView tvMove;            // 移动
    private TextView tvStick;            // 置顶
    private TextView tvEdit;            // 编辑
    private TextView tvTag;                // 标记
    public TextView tv_num_count;;    // 文件夹笔记数量
    public ImageView icon_next;
    private TextView tvDelete;            // 删除
    private View itemContainer;
    private View viewFront;
    public ImageView ivIcon;            // logo
    private TextView tvIntroduction;    // 复用于文件夹分享信息
    private View line1;
    private View line2;
    public CheckBox cb_selected;        // 标记开关
    public RelativeLayout rlCheckContainer;
    private View vCheckArea;
    public ImageView iv_sort;
    private NoteListAdapter.NoteItemListener deleteItemListener; // 删除事件
    private PersonGroupDataManager personGroupDataManager;
    /**
     * Scratch list refilled by parseCircleGroups while binding a partly shared notebook, then
     * handed to joinGroupNames.
     */
    private List<Group> circleGroups = new ArrayList<>();
    private TextView tvReBack; //撤销删除

    /**
     * Constructor for creating the row in code; delegates with null attributes.
     */
    public NoteBookItem(Context context) {
        this(context, null);
    }

    public NoteBookItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Fetched before initViews; setNoteBook uses it to turn circle ids into circle names.
        personGroupDataManager = PersonGroupDataManager.getInstance(context);
        initViews();
    }

    /**
     * Applies night-mode skin variants to backgrounds and text colours. Both setNoteBook overloads
     * reset viewFront's background to a fixed selector, so calling applyTheme before binding loses
     * its viewFront change.
     */
    public void applyTheme() {
        itemContainer.setBackgroundResource(NightModeHelper.getSkinResId(context, R.drawable.background));
        viewFront.setBackgroundResource(NightModeHelper.getSkinResId(context, com.gartetor.R.drawable.selector_list_item));
        tv_num_count.setTextColor(NightModeHelper.getSkinColor(context, R.color.CommentTextColor2));
        tvName.setTextColor(NightModeHelper.getSkinColor(context, R.color.CommentTextColor));
        tvIntroduction.setTextColor(NightModeHelper.getSkinColor(context, R.color.CommentTextColor2));
    }

    /**
     * 解析圈子名称列表
     *
     * @param groupInfos
     */
    public void parseCircleGroups(String groupInfos) {
        // Cleared first so groups from the previous notebook never carry over, including when the
        // input is empty or malformed.
        circleGroups.clear();
        if (!TextUtils.isEmpty(groupInfos)) {
            try {
                JSONObject resultObject = new JSONObject(groupInfos);
                // optJSONArray yields null for a missing key or a non-array value, leaving the
                // list empty. For example, {"circleGroup":[{"groupId":"7","groupName":"A"}]}
                // yields one Group with id 7 and name A.
                JSONArray groupsArray = resultObject.optJSONArray("circleGroup");
                if (groupsArray != null) {
                    for (int i = 0; i < groupsArray.length(); i++) {
                        // getJSONObject throws on a non-object element; the catch below then ends
                        // the loop, keeping the groups added before it.
                        JSONObject groupObject = groupsArray.getJSONObject(i);
                        if (groupObject != null) {
                            Group group = new Group();
                            // optString returns an empty string for a missing key, so a Group is
                            // still added with blank fields.
                            String groupId = groupObject.optString("groupId");
                            String groupName = groupObject.optString("groupName");
                            group.setId(groupId);
                            group.setName(groupName);
                            circleGroups.add(group);
                        }
                    }
                }
            } catch (JSONException e1) {
                // Parse failures are only logged; the caller continues with whatever the list
                // holds.
                e1.printStackTrace();
            }
        }
    }

    public void initViews() {
        this.setOrientation(LinearLayout.VERTICAL);
        // Inflating with this as root attaches the layout's views as children, which the
        // findViewById calls below then locate.
        LayoutInflater.from(getContext()).inflate(R.layout.item_notebook, this);

        // 内容区域
        itemContainer = findViewById(R.id.itemContainer);
        viewFront = findViewById(R.id.viewFront);
        ivIcon = (ImageView) findViewById(R.id.ivIcon);
        tvIntroduction = (TextView) findViewById(R.id.tvIntroduction);
        tvName = (TextView) findViewById(R.id.tvName);

        // 右侧动作栏
        tvMove = (TextView) findViewById(R.id.tvMove);
        tvStick = (TextView) findViewById(R.id.tvStick);
        tvEdit = (TextView) findViewById(R.id.tvEdit);
        tvReBack = (TextView) findViewById(R.id.tvReBack);
        tvTag = (TextView) findViewById(R.id.tvTag);
        tv_num_count = (TextView) findViewById(R.id.tv_num_count);
        icon_next = (ImageView) findViewById(R.id.icon_next);
        tvDelete = (TextView) findViewById(R.id.tvDelete);

        // 分割线
        line1 = findViewById(R.id.line1);
        line2 = findViewById(R.id.line2);

        // 编辑框
        cb_selected = (CheckBox) findViewById(R.id.cb_selected);
        rlCheckContainer = (RelativeLayout) findViewById(R.id.rlCheckContainer);
        vCheckArea = findViewById(R.id.vCheckArea);
        iv_sort = (ImageView) findViewById(R.id.iv_sort);

        // Default divider state; showDeleteMode swaps it to line2, and no other method in this
        // class switches it back.
        line1.setVisibility(View.VISIBLE);
        line2.setVisibility(View.GONE);
    }

    /**
     * Attaches one listener per action view. Each forwards the current noteBook field to its
     * callback and does nothing when no listener is set. The mapping is: tvStick to
     * onNoteBookLock, tvEdit to onNoteBookTop, tvDelete to onNoteBookDetail, tvMove to
     * onNoteBookEdit, tvReBack to onNoteBookDelete, and the check container to onNoteBookSelect.
     * setNoteBook(NoteBook) calls this on every bind, replacing earlier listeners.
     */
    public final void bindClickListeners() {
        tvStick.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each handler is wrapped in paired enter/exit calls for click instrumentation;
                // keep them paired if handlers change.
                NBSActionInstrumentation.onClickEventEnter(v);
                if (deleteItemListener != null) {
                    deleteItemListener.onNoteBookLock(noteBook);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        tvEdit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (deleteItemListener != null) {
                    deleteItemListener.onNoteBookTop(noteBook);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        tvDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (deleteItemListener != null) {
                    deleteItemListener.onNoteBookDetail(noteBook);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        tvMove.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (deleteItemListener != null) {
                    deleteItemListener.onNoteBookEdit(noteBook);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        tvReBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (deleteItemListener != null) {
                    deleteItemListener.onNoteBookDelete(noteBook);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        rlCheckContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (deleteItemListener != null) {
                    deleteItemListener.onNoteBookSelect(noteBook);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

    }

    /**
     * Returns the NoteBook from the last setNoteBook(NoteBook); setNoteBook(ShareNoteBook) does
     * not change it.
     */
    public NoteBook getNoteBook() {
        return noteBook;
    }

    /**
     * 显示删除按钮
     */
    public void showDeleteMode() {
        // Shows only tvDelete and tvReBack and swaps the dividers to line2. Unlike the other
        // margin methods, it never reads noteBook.
        MarginLayoutParams layoutParams = (MarginLayoutParams) itemContainer.getLayoutParams();
        tvStick.setVisibility(View.GONE);
        tvEdit.setVisibility(View.GONE);
        tvDelete.setVisibility(View.VISIBLE);
        tvMove.setVisibility(View.GONE);
        tvReBack.setVisibility(View.VISIBLE);
        // Fixed 112 dp width; at a density of 2 this gives (int)(-224 - 1) = -225 px.
        layoutParams.rightMargin = (int) (-DimensionUtils.dpToPx(getContext(), 112) - 1);
        itemContainer.setLayoutParams(layoutParams);
        line1.setVisibility(View.GONE);
        line2.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏删除按钮、显示滑出菜单
     */
    public void showSwipeMenu() {
        MarginLayoutParams layoutParams = (MarginLayoutParams) itemContainer.getLayoutParams();
        int x;
        // In a KeywordProvider context the stick button is hidden and no width is reserved, so the
        // margin is just -1 px. Otherwise noteBook must already be set, and 86 or 56 dp matches
        // the width setNoteBook gave tvStick for a pinned or unpinned notebook.
        if (getContext() instanceof KeywordProvider) {
            tvStick.setVisibility(View.GONE);
            x = 0;
        } else {
            x = noteBook.getTop() == 1 ? 86 : 56;
            tvStick.setVisibility(View.VISIBLE);
        }
        tvEdit.setVisibility(View.GONE);
        tvDelete.setVisibility(View.GONE);
        tvMove.setVisibility(View.GONE);
        tvReBack.setVisibility(View.GONE);
        layoutParams.rightMargin = (int) (-DimensionUtils.dpToPx(getContext(), x) - 1);
        itemContainer.setLayoutParams(layoutParams);

    }

    /**
     * 显示底部数量 和 next 的icon
     *
     * @param visible
     */
    public void setNumCountVisible(boolean visible) {
        // The count and the arrow icon always share one visibility.
        tv_num_count.setVisibility(visible ? View.VISIBLE : View.GONE);
        icon_next.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 显示排序图标
     *
     * @param visibile
     */
    public void setSortVisible(boolean visibile) {
        iv_sort.setVisibility(visibile ? View.VISIBLE : View.GONE);
    }

    /**
     * Can be set before or after binding, since the click handlers read this field only when
     * clicked; the handlers themselves are attached by bindClickListeners.
     */
    public void setDeleteItemListener(NoteListAdapter.NoteItemListener deleteItemListener) {
        this.deleteItemListener = deleteItemListener;
    }

    /**
     * Binds a NoteBook, stores it for the click handlers and margin methods, and rewires the
     * listeners at the end.
     */
    public void setNoteBook(final NoteBook noteBook) {
        this.noteBook = noteBook;
        TextHighlightUtils.setHighlighted(this.tvName, noteBook.getName());
        // Concatenating with an empty string hands setText text, never a resource id.
        tv_num_count.setText("" + noteBook.getNumCount());
        tvTag.setVisibility(noteBook.getTop() == 1 ? View.VISIBLE : View.GONE);
        tvStick.setText(noteBook.getTop() == 1 ? context.getString(R.string.grouplist_Unpin) : context.getString(R.string.grouplist_Top));
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) tvStick.getLayoutParams();
        // A top value of 1 gives an 86 dp stick button and 34 dp of right padding on the name; any
        // other value gives 56 dp and 2 dp. showSwipeMenu and setShowEditAndDelete reuse 86 or 56
        // as the margin width.
        if (noteBook.getTop() == 1) {
            marginLayoutParams.width = (int) DimensionUtils.dpToPx(context, 86);
            tvName.setPadding(0, 0, (int) DimensionUtils.dpToPx(getContext(), 34), 0);
        } else {
            marginLayoutParams.width = (int) DimensionUtils.dpToPx(context, 56);
            tvName.setPadding(0, 0, (int) DimensionUtils.dpToPx(getContext(), 2), 0);

        }
        viewFront.setBackgroundResource(com.gartetor.R.drawable.selector_list_note_item);
        // These defaults cover openedState 0 and any positive value other than 1 to 3: private
        // icon and private caption.
        int localIconRes = com.gartetor.R.drawable.ic_folder_private;
        String share_text = context.getString(R.string.note_private);
        if (noteBook.getOpenedState() == 1) {
            localIconRes = com.gartetor.R.drawable.ic_cloud_share_folder;
            share_text = context.getString(R.string.note_SharewithFriends);
        } else if (noteBook.getOpenedState() == 2) {
            localIconRes = com.gartetor.R.drawable.ic_cloud_share_folder;
            share_text = context.getString(R.string.note_SharewithsomeFriends);
            // A non-empty introduce is used directly as the circle list; only when it is empty are
            // names built from friendsGroupIds and groupInfos.
            String friendGroup = noteBook.getIntroduce();
            if (TextUtils.isEmpty(friendGroup)) {
                String circleIds = noteBook.getFriendsGroupIds();
                parseCircleGroups(noteBook.getGroupInfos());
                String[] idsArray = null;
                // Ids "a,b" split into two entries; a null or empty id string passes null to
                // joinGroupNames. If the joined names come back empty, the generic some-friends
                // caption stays.
                if (circleIds != null && !TextUtils.isEmpty(circleIds)) {
                    idsArray = circleIds.split(",");
                }
                // 根据id取得圈子名称
                String circleNames = personGroupDataManager.joinGroupNames(idsArray, circleGroups);
                if (!TextUtils.isEmpty(circleNames)) {
                    share_text = context.getString(R.string.note_Share_to) + circleNames;
                }
            } else {
                share_text = context.getString(R.string.note_Share_to) + friendGroup;
            }

        } else if (noteBook.getOpenedState() == 3) {
            localIconRes = com.gartetor.R.drawable.ic_cloud_share_folder;
            share_text = context.getString(R.string.note_SharewithPublic);
        } else if (noteBook.getOpenedState() < 0) {
            // Negative states clear the caption, which hides tvIntroduction below.
            share_text = null;
        }
        // Special cids override the icon chosen from openedState but keep the caption. The caption
        // is then hidden for -2 and -3 below, while -4 can still show it.
        if (TextUtils.equals(noteBook.getCid(), "-2")) {
            localIconRes = R.drawable.ic_folder_draft;
        } else if (TextUtils.equals(noteBook.getCid(), "-3")) {
            localIconRes = R.drawable.icon_recycle_note;
        } else if (TextUtils.equals(noteBook.getCid(), "-4")) {
            localIconRes = R.drawable.icon_cooperate_note;
        }
        if (!noteBook.isShowIcon()) {
            ivIcon.setVisibility(View.GONE);
        } else {
            ivIcon.setVisibility(View.VISIBLE);
            // Category 5 rows load their logo through ImageLoader2 with a default drawable, so
            // localIconRes is not used for them.
            if (noteBook.getCategory() != 5) {
                ivIcon.setImageResource(localIconRes);
            } else { // 合集
                ImageLoader2.loadImage(context, noteBook.getLogo(), ivIcon, R.drawable.icon_note_heji_default_logo);
            }
        }
        // The caption appears only when it is non-empty, the creator puid is empty or equals the
        // signed-in account's, the cid is not -2 or -3, and the category is not 5. For example, a
        // shared notebook created by another account gets no caption.
        if (!TextUtils.isEmpty(share_text) && (TextUtils.isEmpty(noteBook.getCreaterPuid()) ||
                TextUtils.equals(AccountManager.getInstance().getAccount().getPuid(), noteBook.getCreaterPuid())) &&
                !TextUtils.equals(noteBook.getCid(), "-2") &&
                !TextUtils.equals(noteBook.getCid(), "-3") && noteBook.getCategory() != 5) {
            tvIntroduction.setText(share_text);
            tvIntroduction.setVisibility(LinearLayout.VISIBLE);
        } else {
            tvIntroduction.setVisibility(LinearLayout.GONE);
        }
        bindClickListeners();
    }

    /**
     * Reduced binding for a ShareNoteBook: count hidden, icon always shown, caption hidden. It
     * leaves the noteBook field and click listeners unchanged, so getNoteBook and the action
     * callbacks still refer to the previous NoteBook, or null if there was none.
     */
    public void setNoteBook(ShareNoteBook noteBook) {
        TextHighlightUtils.setHighlighted(this.tvName, noteBook.getName());
        tv_num_count.setVisibility(View.GONE);
        tvTag.setVisibility(noteBook.getFtop() == 1 ? View.VISIBLE : View.GONE);
        if (noteBook.getFtop() == 1) {
            tvName.setPadding(0, 0, (int) DimensionUtils.dpToPx(getContext(), 34), 0);
        } else {
            tvName.setPadding(0, 0, (int) DimensionUtils.dpToPx(getContext(), 2), 0);
        }
        viewFront.setBackgroundResource(com.gartetor.R.drawable.selector_list_note_item);
        ivIcon.setVisibility(View.VISIBLE);
        int localIconRes = com.gartetor.R.drawable.ic_folder_private;
        // States 1 to 3 all give the shared-folder icon; anything else keeps the private icon.
        if (noteBook.getOpenedState() == 1) {
            localIconRes = com.gartetor.R.drawable.ic_cloud_share_folder;
        } else if (noteBook.getOpenedState() == 2) {
            localIconRes = com.gartetor.R.drawable.ic_cloud_share_folder;
        } else if (noteBook.getOpenedState() == 3) {
            localIconRes = com.gartetor.R.drawable.ic_cloud_share_folder;
        }
        ivIcon.setImageResource(localIconRes);
        tvIntroduction.setVisibility(LinearLayout.GONE);
    }

    /**
     * 显示编辑按钮删除按钮
     *
     * @param show 是否显示编辑、删除、移动按钮
     */
    public void setShowEditAndDelete(boolean show) {
        MarginLayoutParams layoutParams = (MarginLayoutParams) itemContainer.getLayoutParams();
        int x = 0;
        if (getContext() instanceof KeywordProvider) {
            tvStick.setVisibility(View.GONE);
        } else {
            x = noteBook.getTop() == 1 ? 86 : 56;
            tvStick.setVisibility(View.VISIBLE);
        }

        // Widths add up in dp. For example, an unpinned notebook outside a KeywordProvider with
        // show true gives 56 + 112 + 56 = 224 dp, so the margin becomes minus 224 dp in px, minus
        // 1. With show false only the stick width remains, as in showSwipeMenu.
        if (show) {
            tvEdit.setVisibility(View.VISIBLE);
            tvDelete.setVisibility(View.VISIBLE);
            x += 112;
            tvMove.setVisibility(View.VISIBLE);
            x += 56;
        } else {
            tvEdit.setVisibility(View.GONE);
            tvDelete.setVisibility(View.GONE);
            tvMove.setVisibility(View.GONE);
        }
        // The undo button is hidden whether or not the other actions are shown.
        tvReBack.setVisibility(View.GONE);
        layoutParams.rightMargin = (int) (-DimensionUtils.dpToPx(getContext(), x) - 1);
        itemContainer.setLayoutParams(layoutParams);
    }

    /**
     * Hides every action button and sets the margin to -1 px, since 0 dp converts to no width. It
     * never reads noteBook, so it works before any bind.
     */
    public void hideActions() {
        MarginLayoutParams layoutParams = (MarginLayoutParams) itemContainer.getLayoutParams();
        int x = 0;

        tvStick.setVisibility(View.GONE);
        tvEdit.setVisibility(View.GONE);
        tvDelete.setVisibility(View.GONE);
        tvMove.setVisibility(View.GONE);
        tvReBack.setVisibility(View.GONE);
        layoutParams.rightMargin = (int) (-DimensionUtils.dpToPx(getContext(), x) - 1);
        itemContainer.setLayoutParams(layoutParams);
    }
}
