/*
 * Shows a notebook or a shared notebook as a list row and reveals action buttons by pulling its
 * container right with a negative margin sized to the visible buttons. The row fills its name,
 * count, pin tag, icon and sharing description from the bound data. setNoteBook(NoteBook) stores
 * the notebook and rebinds the click handlers, which pass that notebook to a
 * NoteListAdapter.NoteItemListener. Then updateActions, setShowEditAndDelete, showRecycleActions
 * or hideAllActions chooses which buttons show. For a notebook shared with some friends that has
 * no introduction of its own, the description comes from group JSON parsed into the groups list
 * and joined by the group data manager.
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
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.ShareNoteBook;
import com.elnoren.mobile.note.ui.NoteListAdapter;
import com.elnoren.mobile.util.TextHighlightUtils;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.gartetor.util.ImageLoader2;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteBookHeJiItem extends LinearLayout {

    /**
     * Set only by setNoteBook(NoteBook). The click handlers, updateActions and
     * setShowEditAndDelete read it, and the last two dereference it unless the context is a
     * KeywordProvider.
     */
    public NoteBook noteBook;
    public RoundedImageView iconView;
    public TextView tagView;
    public TextView nameView;
    public TextView introView;
    public TextView countView;
    public View frontView;

    public View itemContainer;
    public TextView stickView;
    public TextView editView;
    public TextView deleteView;

    public TextView moveView;
    public TextView reBackView;
    public ImageView nextIcon;
    /**
     * line1 shows by default. showRecycleActions swaps to line2, and no other method here swaps
     * them back.
     */
    public View line1;
    public View line2;

    public RelativeLayout checkContainer;
    public ImageView sortIcon;
    public CheckBox selectCheckBox;
    public View checkArea;

    /**
     * Receives every tap on the action views. Handlers skip the call while it is null.
     */
    public NoteListAdapter.NoteItemListener deleteListener;

    public Context context;
    public PersonGroupDataManager manager;
    /**
     * Reused buffer that parseGroupInfos refills on each bind and that is then passed to
     * joinGroupNames.
     */
    public List<Group> groups = new ArrayList<>();

    public NoteBookHeJiItem(Context context) {
        this(context, null);
    }

    public NoteBookHeJiItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The manager is fetched before initViews and kept for the life of the row.
        manager = PersonGroupDataManager.getInstance(context);
        initViews();
    }

    /**
     * Clears groups first, so a null or empty string leaves the list empty. Expects an object
     * whose circleGroup array holds objects with groupId and groupName; optString turns a missing
     * key into an empty string. A malformed string, or an element that is not an object, throws
     * JSONException, which is printed. Groups then keep whatever was added before the failure, so
     * two good entries followed by a number give two groups.
     */
    public void parseGroupInfos(String groupInfos) {
        groups.clear();
        if (!TextUtils.isEmpty(groupInfos)) {
            try {
                String name;
                String id;
                JSONObject json = new JSONObject(groupInfos);
                JSONArray groupJsa = json.optJSONArray("circleGroup");
                if (groupJsa != null) {
                    for (int i = 0; i < groupJsa.length(); i++) {
                        JSONObject jsonObject = groupJsa.getJSONObject(i);
                        if (jsonObject != null) {
                            Group info = new Group();
                            id = jsonObject.optString("groupId");
                            name = jsonObject.optString("groupName");
                            info.setId(id);
                            info.setName(name);
                            groups.add(info);
                        }
                    }
                }
            } catch (JSONException e) {
                // JSON parse error
                e.printStackTrace();
            }
        }
    }

    public void initViews() {
        setOrientation(VERTICAL);
        // Inflating with this view as root makes the layout's views children of the row, so the
        // lookups below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.item_notebook_heji, this);
        itemContainer = findViewById(R.id.itemContainer);
        frontView = findViewById(R.id.viewFront);
        iconView = findViewById(R.id.ivIcon);
        introView = findViewById(R.id.tvIntroduction);
        nameView = findViewById(R.id.tvName);
        moveView = findViewById(R.id.tvMove);
        stickView = findViewById(R.id.tvStick);
        editView = findViewById(R.id.tvEdit);
        reBackView = findViewById(R.id.tvReBack);
        tagView = findViewById(R.id.tvTag);
        countView = findViewById(R.id.tv_num_count);
        nextIcon = findViewById(R.id.icon_next);

        deleteView = findViewById(R.id.tvDelete);
        line1 = findViewById(R.id.line1);
        line2 = findViewById(R.id.line2);

        selectCheckBox = findViewById(R.id.cb_selected);
        checkContainer = findViewById(R.id.rlCheckContainer);
        checkArea = findViewById(R.id.vCheckArea);

        sortIcon = findViewById(R.id.iv_sort);

        // Default divider state. showRecycleActions is the only method here that flips it.
        line1.setVisibility(VISIBLE);
        line2.setVisibility(GONE);
    }

    /**
     * With px left at zero the margin becomes -1 px, so every action is hidden and the container
     * sits one pixel past the edge.
     */
    public void hideAllActions() {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) itemContainer.getLayoutParams();
        int px = 0;
        stickView.setVisibility(GONE);
        editView.setVisibility(GONE);
        deleteView.setVisibility(GONE);
        moveView.setVisibility(GONE);
        reBackView.setVisibility(GONE);
        layoutParams.rightMargin = (int) (-DimensionUtils.dpToPx(getContext(), px) - 1);
        itemContainer.setLayoutParams(layoutParams);
    }

    /**
     * Each action view calls its own listener method: stick calls onNoteBookLock, edit calls
     * onNoteBookTop, delete calls onNoteBookDetail, move calls onNoteBookEdit, reBack calls
     * onNoteBookDelete and the check container calls onNoteBookSelect. The handlers read noteBook
     * and deleteListener at tap time.
     */
    public final void bindClickListeners() {
        stickView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (deleteListener != null) {
                    deleteListener.onNoteBookLock(noteBook);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        editView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (deleteListener != null) {
                    deleteListener.onNoteBookTop(noteBook);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });


        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (deleteListener != null) {
                    deleteListener.onNoteBookDetail(noteBook);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        moveView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (deleteListener != null) {
                    deleteListener.onNoteBookEdit(noteBook);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });


        reBackView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (deleteListener != null) {
                    deleteListener.onNoteBookDelete(noteBook);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        checkContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (deleteListener != null) {
                    deleteListener.onNoteBookSelect(noteBook);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Shows only delete and reBack at 56 dp each, which makes 112 dp of margin; at density 3 that
     * is 336 px and a rightMargin of -337. It also swaps the divider to line2, which nothing else
     * here reverts.
     */
    public void showRecycleActions() {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) itemContainer.getLayoutParams();
        int px = 0;
        stickView.setVisibility(GONE);
        editView.setVisibility(GONE);
        deleteView.setVisibility(VISIBLE);
        px += 56;

        moveView.setVisibility(GONE);

        reBackView.setVisibility(VISIBLE);
        px += 56;


        layoutParams.rightMargin = (int) (-DimensionUtils.dpToPx(getContext(), px) - 1);
        itemContainer.setLayoutParams(layoutParams);

        line1.setVisibility(GONE);
        line2.setVisibility(VISIBLE);
    }

    public NoteBook getNoteBook() {
        return noteBook;
    }

    /**
     * Shows only the stick button, unless the context is a KeywordProvider; then everything is
     * hidden and the margin is -1 px. A pinned notebook (top 1) needs 34 + 52 = 86 dp, matching
     * the 86 dp width setNoteBook gives stickView, and any other notebook needs 56 dp. A notebook
     * must be bound first whenever the context is not a KeywordProvider.
     */
    public void updateActions() {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) itemContainer.getLayoutParams();
        int px = 0;
        if (getContext() instanceof KeywordProvider) {
            stickView.setVisibility(GONE);
        } else {

            if (noteBook.getTop() == 1) {
                px += 34 + 52;
            } else {
                px += 56;
            }
            stickView.setVisibility(VISIBLE);

        }
        editView.setVisibility(GONE);
        deleteView.setVisibility(GONE);
        moveView.setVisibility(GONE);
        reBackView.setVisibility(GONE);
        layoutParams.rightMargin = (int) (-DimensionUtils.dpToPx(getContext(), px) - 1);
        itemContainer.setLayoutParams(layoutParams);

    }

    /**
     * The count and the next arrow always share the same visibility.
     */
    public void setCountVisible(boolean visible) {
        countView.setVisibility(visible ? VISIBLE : GONE);
        nextIcon.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setSortVisible(boolean visible) {
        sortIcon.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setDeleteItemListener(NoteListAdapter.NoteItemListener listener) {
        this.deleteListener = listener;
    }

    public void setNoteBook(NoteBook noteBook) {
        this.noteBook = noteBook;
        TextHighlightUtils.setHighlighted(nameView, noteBook.getName());
        // Appending to an empty string turns the count into text, so setText takes the
        // CharSequence overload rather than treating the int as a resource id.
        countView.setText(noteBook.getNumCount() + "");
        // A top value of 1 shows the tag, makes the stick button read unpin at 86 dp wide and
        // gives the name 34 dp of right padding. Any other value gives the top label, 56 dp and 2
        // dp of padding.
        tagView.setVisibility(noteBook.getTop() == 1 ? VISIBLE : GONE);
        stickView.setText(noteBook.getTop() == 1 ? context.getString(R.string.grouplist_Unpin) : context.getString(R.string.grouplist_Top));

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) stickView.getLayoutParams();
        if (noteBook.getTop() == 1) {
            layoutParams.width = (int) DimensionUtils.dpToPx(context, 86);
            nameView.setPadding(0, 0, (int) DimensionUtils.dpToPx(getContext(), 34), 0);
        } else {
            layoutParams.width = (int) DimensionUtils.dpToPx(context, 56);
            nameView.setPadding(0, 0, (int) DimensionUtils.dpToPx(getContext(), 2), 0);
        }

        frontView.setBackgroundResource(com.gartetor.R.drawable.selector_list_note_item);
        int defaultIconRes = com.gartetor.R.drawable.ic_folder_private;
        // Defaults are the private folder icon and the private text, which openedState 0 or any
        // value above 3 keeps.
        String intro = context.getString(R.string.note_private);
        if (noteBook.getOpenedState() == 1) {
            defaultIconRes = com.gartetor.R.drawable.ic_cloud_share_folder;
            intro = context.getString(R.string.note_SharewithFriends);
        } else if (noteBook.getOpenedState() == 2) {
            defaultIconRes = com.gartetor.R.drawable.ic_cloud_share_folder;
            intro = context.getString(R.string.note_SharewithsomeFriends);
            // The notebook's own introduction takes precedence. Only when it is empty are the
            // group ids and the group JSON combined. With ids "a,b" and matching groups the intro
            // becomes the share-to prefix plus whatever joinGroupNames returns. An empty join
            // keeps the some-friends text.
            String createrIntro = noteBook.getIntroduce();
            if (TextUtils.isEmpty(createrIntro)) {
                String friendsGroupIds = noteBook.getFriendsGroupIds();
                String groupInfos = noteBook.getGroupInfos();
                parseGroupInfos(groupInfos);
                // Stays null for a null or empty id string, and is passed to joinGroupNames as
                // null in that case.
                String[] groupsIdArr = null;
                if (friendsGroupIds != null) {
                    if (!TextUtils.isEmpty(friendsGroupIds)) {
                        groupsIdArr = friendsGroupIds.split(",");
                    }
                }
                String shareTo = manager.joinGroupNames(groupsIdArr, groups);
                if (!TextUtils.isEmpty(shareTo)) {
                    intro = context.getString(R.string.note_Share_to) + shareTo;
                }
            } else {
                intro = context.getString(R.string.note_Share_to) + createrIntro;
            }
        } else if (noteBook.getOpenedState() == 3) {
            defaultIconRes = com.gartetor.R.drawable.ic_cloud_share_folder;
            intro = context.getString(R.string.note_SharewithPublic);
        } else if (noteBook.getOpenedState() < 0) {
            // A negative state clears intro, which hides introView below unless category 5 later
            // sets the author name.
            intro = null;
        }
        // Special folders: "-2" drafts, "-3" recycle bin, "-4" cooperation
        if (TextUtils.equals(noteBook.getCid(), "-2")) {
            defaultIconRes = R.drawable.ic_folder_draft;
        } else if (TextUtils.equals(noteBook.getCid(), "-3")) {
            defaultIconRes = R.drawable.icon_recycle_note;
        } else if (TextUtils.equals(noteBook.getCid(), "-4")) {
            defaultIconRes = R.drawable.icon_cooperate_note;
        }
        // The icon chosen above is used only when isShowIcon is true and the category is not 5.
        // Category 5 shows the logo instead, or the default logo when none is set, and takes the
        // author name as intro. The cid checks run after the openedState branch, so a special
        // folder's icon replaces any share icon.
        if (!noteBook.isShowIcon()) {
            iconView.setVisibility(GONE);
        } else {
            iconView.setVisibility(VISIBLE);
            if (noteBook.getCategory() != 5) {
                iconView.setImageResource(defaultIconRes);
            } else {
                intro = noteBook.getAuthorName();
                if (TextUtils.isEmpty(noteBook.getLogo())) {
                    iconView.setImageResource(R.drawable.icon_note_heji_default_logo);
                } else {
                    ImageLoader2.loadImage(context, noteBook.getLogo(), iconView, R.drawable.icon_note_heji_default_logo);
                }
            }
        }
        // The description is hidden when intro is empty, when the notebook has a creator puid
        // different from the current account's, or for cid -2 and -3. A notebook with an empty
        // creator puid passes the owner test.
        if (TextUtils.isEmpty(intro) ||
                (!TextUtils.isEmpty(noteBook.getCreaterPuid()) && !TextUtils.equals(AccountManager.getInstance().getAccount().getPuid(), noteBook.getCreaterPuid())) ||
                TextUtils.equals(noteBook.getCid(), "-2") || TextUtils.equals(noteBook.getCid(), "-3")) {
            introView.setVisibility(GONE);
        } else {
            introView.setText(intro);
            introView.setVisibility(VISIBLE);
        }
        // Rebinding on every bind replaces the earlier handlers, so a reused row keeps one
        // listener per view.
        bindClickListeners();
    }

    /**
     * Builds the reveal width from the stick button (86 dp when pinned, 56 dp otherwise, none
     * under a KeywordProvider). showDelete adds 168 dp for edit, delete and move, and reBack is
     * always hidden. For example, pinned with showDelete gives 86 + 168 = 254 dp, which at density
     * 2 makes a margin of -509 px.
     */
    public void setShowEditAndDelete(boolean showDelete) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) itemContainer.getLayoutParams();
        int px = 0;
        if (getContext() instanceof KeywordProvider) {
            stickView.setVisibility(GONE);
        } else {
            if (noteBook.getTop() == 1) {
                px += 34 + 52;
            } else {
                px += 56;
            }
            stickView.setVisibility(VISIBLE);
        }
        if (showDelete) {
            px += 56 + 56;
            editView.setVisibility(VISIBLE);
            deleteView.setVisibility(VISIBLE);

            moveView.setVisibility(VISIBLE);
            px += 56;
        } else {
            editView.setVisibility(GONE);
            deleteView.setVisibility(GONE);

            moveView.setVisibility(GONE);

        }
        reBackView.setVisibility(GONE);

        // Negative margin moves the action buttons out past the right edge
        layoutParams.rightMargin = (int) (-DimensionUtils.dpToPx(getContext(), px) - 1);
        itemContainer.setLayoutParams(layoutParams);
    }

    /**
     * Fills the row from a shared notebook and uses ftop for the tag and padding. It leaves the
     * noteBook field, the stick button and the click handlers as they were. It always shows the
     * icon and hides the count and the description.
     */
    public void setNoteBook(ShareNoteBook shareNoteBook) {
        TextHighlightUtils.setHighlighted(nameView, shareNoteBook.getName());
        countView.setVisibility(GONE);
        tagView.setVisibility(shareNoteBook.getFtop() == 1 ? VISIBLE : GONE);
        if (shareNoteBook.getFtop() == 1) {
            nameView.setPadding(0, 0, (int) DimensionUtils.dpToPx(getContext(), 34), 0);
        } else {
            nameView.setPadding(0, 0, (int) DimensionUtils.dpToPx(getContext(), 2), 0);
        }

        frontView.setBackgroundResource(com.gartetor.R.drawable.selector_list_note_item);
        iconView.setVisibility(VISIBLE);
        int defaultIconRes = com.gartetor.R.drawable.ic_folder_private;
        // States 1 to 3 all choose the shared folder icon; any other state keeps the private one.
        if (shareNoteBook.getOpenedState() == 1) {
            defaultIconRes = com.gartetor.R.drawable.ic_cloud_share_folder;
        } else if (shareNoteBook.getOpenedState() == 2) {
            defaultIconRes = com.gartetor.R.drawable.ic_cloud_share_folder;
        } else if (shareNoteBook.getOpenedState() == 3) {
            defaultIconRes = com.gartetor.R.drawable.ic_cloud_share_folder;
        }
        iconView.setImageResource(defaultIconRes);
        introView.setVisibility(GONE);
    }

}
