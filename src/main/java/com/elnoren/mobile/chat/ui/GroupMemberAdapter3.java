/*
 * Displays group members as a grid built from rows of four, where each adapter item is an array of
 * up to four GroupMember slots. getView first resets all four slots of a possibly recycled row and
 * then fills each non-null slot. An entry with an empty uid becomes an add placeholder; any other
 * entry gets a name, an optional creator tag, an avatar and click handlers. Avatars come from a
 * local cache file when one exists, and otherwise from the network through displayAvatar, which
 * also writes the bitmap to that cache path. User actions reach the caller through
 * MemberOperListener.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.GroupMember;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactManager;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.loader.SimpleOnLoadingListener;
import image.DisplayImageOptions2;
import com.gartetor.loader.SSImageLoader;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.CircleImageView;

import resource.cache.CacheFileUtil;
import image.ImageSize;

import java.io.File;
import java.util.List;

public class GroupMemberAdapter3 extends ArrayAdapter<GroupMember[]> {

    public static int layoutResId = R.layout.item_group_user;

    public Context context;
    public LayoutInflater layoutInflater;
    public SSImageLoader imageLoader;
    public ImageSize imageSize;
    public DisplayImageOptions2 displayOptions;
    /**
     * Read when a row is bound and again inside click handlers at click time. Changing it alters
     * clicks on existing rows at once, but delete icons only change after the rows are redrawn.
     */
    public boolean deleteMode;
    public MemberOperListener memberOperListener;
    public ContactManager contactManager;
    public int delMemberPosition;
    public int quitState;

    /**
     * Avatars load at the size given by the avatar_width and avatar_height integer resources. They
     * are cached in memory only; persistence comes from the files the adapter saves itself.
     */
    public GroupMemberAdapter3(Context context, List<GroupMember[]> objects) {
        super(context, layoutResId, objects);
        this.context = context;
        this.layoutInflater = LayoutInflater.from(this.context);
        this.imageLoader = SSImageLoader.getInstance();
        int w = this.context.getResources().getInteger(R.integer.avatar_width);
        int h = this.context.getResources().getInteger(R.integer.avatar_height);
        imageSize = new ImageSize(w, h);
        // RGB_565 uses two bytes per pixel instead of four, which halves decoded avatar memory but
        // drops transparency.
        BitmapFactory.Options ops = new BitmapFactory.Options();
        ops.inPreferredConfig = Bitmap.Config.RGB_565;
        displayOptions = new DisplayImageOptions2.Builder()
                .setCacheInMemory(true)
                .setCacheOnDisk(false)
                .setDecodingOptions(ops)
                .build();
        contactManager = ContactManager.getInstance(context);
    }

    public void refresh() {
    }

    /**
     * Loads the avatar from its URL and, on success, shows it only if the view still expects this
     * URL. It then saves the bitmap to savePath so later binds find the local file. A null bitmap
     * leaves both the view and the cache untouched.
     */
    public final void displayAvatar(final ImageView avatarImageView, final String avatarUrl, final String savePath) {
        imageLoader.loadImage(avatarUrl, imageSize, displayOptions, new SimpleOnLoadingListener() {
            @Override
            public void onComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage != null) {
                    String url = "" + avatarUrl;
                    // A recycled row can hand this ImageView to another member before the load
                    // finishes. The tag holds the URL the view currently expects, so a stale
                    // bitmap is dropped, but it is still saved below.
                    if (url.equals(avatarImageView.getTag())) {
                        avatarImageView.setImageBitmap(loadedImage);
                    }
                    ImageLoader2.saveBitmap(loadedImage, savePath);
                }
            }
        }, null);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        final ViewHolder viewHolder;
        if (convertView == null) {
            view = this.layoutInflater.inflate(layoutResId, null);
            viewHolder = new ViewHolder();
            // Each row has exactly four slots; an item array longer than four would index past
            // these arrays.
            viewHolder.layouts = new RelativeLayout[4];
            viewHolder.avatars = new CircleImageView[4];
            viewHolder.nameViews = new TextView[4];
            viewHolder.deleteViews = new ImageView[4];
            viewHolder.tagViews = new ImageView[4];
            // Only slot 0 gets an add-friend view. The other entries of this array stay null and
            // are read only when i is 0.
            viewHolder.addFriendViews = new TextView[4];
            viewHolder.layouts[0] = (RelativeLayout) view.findViewById(R.id.rlUser0);
            viewHolder.avatars[0] = (CircleImageView) view.findViewById(R.id.ivAvatar0);
            viewHolder.nameViews[0] = (TextView) view.findViewById(R.id.tvUserName0);
            viewHolder.deleteViews[0] = (ImageView) view.findViewById(R.id.ivDelete0);
            viewHolder.tagViews[0] = (ImageView) view.findViewById(R.id.ivTag0);
            viewHolder.addFriendViews[0] = (TextView) view.findViewById(R.id.tv_add_friend0);

            viewHolder.layouts[1] = (RelativeLayout) view.findViewById(R.id.rlUser1);
            viewHolder.avatars[1] = (CircleImageView) view.findViewById(R.id.ivAvatar1);
            viewHolder.nameViews[1] = (TextView) view.findViewById(R.id.tvUserName1);
            viewHolder.deleteViews[1] = (ImageView) view.findViewById(R.id.ivDelete1);
            viewHolder.tagViews[1] = (ImageView) view.findViewById(R.id.ivTag1);

            viewHolder.layouts[2] = (RelativeLayout) view.findViewById(R.id.rlUser2);
            viewHolder.avatars[2] = (CircleImageView) view.findViewById(R.id.ivAvatar2);
            viewHolder.nameViews[2] = (TextView) view.findViewById(R.id.tvUserName2);
            viewHolder.deleteViews[2] = (ImageView) view.findViewById(R.id.ivDelete2);
            viewHolder.tagViews[2] = (ImageView) view.findViewById(R.id.ivTag2);

            viewHolder.layouts[3] = (RelativeLayout) view.findViewById(R.id.rlUser3);
            viewHolder.avatars[3] = (CircleImageView) view.findViewById(R.id.ivAvatar3);
            viewHolder.nameViews[3] = (TextView) view.findViewById(R.id.tvUserName3);
            viewHolder.deleteViews[3] = (ImageView) view.findViewById(R.id.ivDelete3);
            viewHolder.tagViews[3] = (ImageView) view.findViewById(R.id.ivTag3);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        // A recycled row still shows the previous item's state, so every slot is reset first.
        // Slots without a member, whether null or beyond the array's length, stay in this state:
        // layout visible, avatar and name invisible, no tag. For example, a last row of three
        // members leaves slot 3 blank but still taking space.
        for (int i = 0; i < 4; i++) {
            viewHolder.layouts[i].setVisibility(View.VISIBLE);
            viewHolder.avatars[i].setVisibility(View.INVISIBLE);
            viewHolder.avatars[i].setImageResource(com.gartetor.R.drawable.icon_user_head_portrait);
            viewHolder.deleteViews[i].setVisibility(View.INVISIBLE);
            viewHolder.nameViews[i].setVisibility(View.INVISIBLE);
            viewHolder.nameViews[i].setText("");
            viewHolder.layouts[i].setOnClickListener(null);
            viewHolder.tagViews[i].setVisibility(View.GONE);
        }

        GroupMember[] members = getItem(position);
        for (int i = 0; i < members.length; i++) {
            final GroupMember member = members[i];
            if (member == null) {
                continue;
            }

            //群主显示创建者标识
            if (member.getManager() == 5) {
                viewHolder.tagViews[i].setVisibility(View.VISIBLE);
                viewHolder.tagViews[i].setImageResource(R.drawable.ic_creater);
            }

            final CircleImageView avatar = viewHolder.avatars[i];
            // An entry without a uid is an add placeholder. It shows the add image and calls
            // onAvatarAdd when tapped, with no name, tag handling or delete icon.
            if (StringUtils3.isEmpty(member.getUid())) {
                // Clearing the tag makes any pending avatar load for this recycled view discard
                // its result.
                avatar.setTag(null);
                avatar.setImageResource(R.drawable.topic_img_add);
                avatar.setVisibility(View.VISIBLE);
                avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (memberOperListener != null) {
                                memberOperListener.onAvatarAdd();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                // Falls back to the nickname when the name is empty.
                String name = member.getName();
                if (StringUtils3.isEmpty(name)) {
                    name = member.getNick();
                }
                viewHolder.nameViews[i].setText(name);

                // The tag is set before any load starts, so both load callbacks can check that the
                // view still belongs to this picture.
                avatar.setTag(member.getPic());
                if (!StringUtils3.isEmpty(member.getPic())) {
                    final String savePath = CacheFileUtil.getImagePath(member.getPic());
                    File file = new File(savePath);
                    // The cached file is tried first. If decoding it gives no bitmap, the URL is
                    // loaded from the network instead and saved again.
                    if (file.exists()) {
                        Uri avatarUri = Uri.fromFile(file);
                        imageLoader.loadImage(avatarUri.toString(), imageSize, displayOptions, new SimpleOnLoadingListener() {
                            @Override
                            public void onComplete(String imageUri, View view, Bitmap loadedImage) {
                                if (loadedImage != null) {
                                    String url = "" + member.getPic();
                                    if (url.equals(avatar.getTag())) {
                                        avatar.setImageBitmap(loadedImage);
                                    }
                                } else {
                                    displayAvatar(avatar, member.getPic(), savePath);
                                }
                            }
                        }, null);
                    } else {
                        displayAvatar(avatar, member.getPic(), savePath);
                    }
                }
                if (deleteMode) {
                    viewHolder.deleteViews[i].setVisibility(View.VISIBLE);
                    //成员是自己，不展示删除按钮
                    if (AccountManager.getInstance().getAccount().getUid().equals(member.getUid())) {
                        // The current account's own entry never gets a delete icon.
                        viewHolder.deleteViews[i].setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.deleteViews[i].setVisibility(View.GONE);
                }
                viewHolder.avatars[i].setVisibility(View.VISIBLE);
                viewHolder.nameViews[i].setVisibility(View.VISIBLE);
                // In delete mode a tap on the avatar does nothing; otherwise it opens the member's
                // profile.
                viewHolder.avatars[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (deleteMode) {
                            return;
                        }
                        try {
                            // A uid that is not a decimal integer throws here and is only printed,
                            // so no profile opens.
                            openUserProfile(Integer.parseInt(member.getUid()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                viewHolder.avatars[i].setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return false;
                    }
                });
                final int cc = i;
                viewHolder.deleteViews[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (memberOperListener != null) {
                            // The flat member index is row times four plus slot; for example, row
                            // 2, slot 3 gives 11. The type argument is always 1.
                            memberOperListener.onDeleteMember(member.getUid(),
                                    position * 4 + cc, 1);
                        }
                    }
                });
                // Tapping the slot's layout reports onBlankClick only in delete mode. Placeholder
                // and empty slots keep the null listener set by the reset loop.
                viewHolder.layouts[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (deleteMode && (memberOperListener != null)) {
                            memberOperListener.onBlankClick();
                        }
                    }
                });
                if (i == 0) {
                    viewHolder.addFriendViews[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (memberOperListener != null) {
                                memberOperListener.onAddFriend(member.getUid());
                            }
                        }
                    });
                    // The listener is attached, but the view is hidden every time the row is
                    // bound.
                    viewHolder.addFriendViews[i].setVisibility(View.GONE);
                }
            }
        }
        return view;
    }

    /**
     * Holds the per-slot views of one row, indexed 0 to 3 by slot, and is stored as the row view's
     * tag so recycled rows skip findViewById.
     */
    public static class ViewHolder {
        public CircleImageView[] avatars;
        public RelativeLayout[] layouts;
        public TextView[] nameViews;
        public ImageView[] deleteViews;
        public ImageView[] tagViews;
        public TextView[] addFriendViews;
    }

    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
    }

    /**
     * Callbacks for row actions; every call site skips the call while no listener is set.
     */
    public interface MemberOperListener {
        void onAvatarAdd();

        /**
         * position is the flat index across all rows (row times four plus slot), and type is 1
         * from this adapter.
         */
        void onDeleteMember(String uid, int position, int type);

        void onAddFriend(String uid);

        void onBlankClick();
    }

    public void setMemberOperListener(MemberOperListener memberOperListener) {
        this.memberOperListener = memberOperListener;
    }

    /**
     * The uid arrives as an int and is turned back into a decimal string, so any leading zeros in
     * the original uid are lost.
     */
    public void openUserProfile(int uid) {
        Intent intent = ProfileIntents.createIntentWithUid(getContext(), null, uid + "");
        getContext().startActivity(intent);
    }

    public void setDelMemberPosition(int delMemberPosition) {
        this.delMemberPosition = delMemberPosition;
    }

    public void setQuitState(int quitState) {
        this.quitState = quitState;
    }
}
