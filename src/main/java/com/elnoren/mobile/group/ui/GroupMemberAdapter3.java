/*
 * Shows group members in a ListView where each row is one GroupMember[] of up to four members laid
 * out in fixed slots 0 to 3. getView first resets all four slots to a blank placeholder, then
 * fills one slot per non-null array entry and wires its avatar, delete button and background to
 * the host's DelMemberListener. The host sets delMemberState, onlyCreator and delMemberIndex.
 * Delete-button visibility is decided in getView, so a change takes effect on screen only after
 * notifyDataSetChanged, while the click handlers read the fields at tap time. loadAvatar is a
 * separate path that fetches through SSImageLoader and saves the bitmap to a file path.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.loader.SSImageLoader;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.CircleImageView;

import image.DisplayImageOptions2;
import image.ImageLoadingListener2;
import image.ImageSize;

import app.util4.ImageUrlUtils;

import java.util.List;

public class GroupMemberAdapter3 extends ArrayAdapter<GroupMember[]> {
    /**
     * Shared by the super constructor and the inflate call in getView, so both use the same row
     * layout.
     */
    public static int itemLayout = R.layout.item_group_user;

    public LayoutInflater inflater;
    public Context context;
    /**
     * Singleton loader used by loadAvatar; getView loads avatars through ImageLoader2 instead.
     */
    public SSImageLoader imageLoader = SSImageLoader.getInstance();
    public ImageSize imageSize;
    public DisplayImageOptions2 displayOptions;
    public boolean delMemberState;
    public boolean onlyCreator;
    public int quitType;
    /**
     * A long press enters delete mode only when this equals 1.
     */
    public int delMemberIndex;
    public DelMemberListener delMemberListener;


    public GroupMemberAdapter3(Context context, List<GroupMember[]> objects) {
        super(context, itemLayout, objects);
        this.context = context;
        inflater = LayoutInflater.from(context);
        // The decode target size comes from integer resources. RGB_565 uses 2 bytes per pixel
        // instead of ARGB_8888's 4, and results are cached in memory but not on disk.
        int width = context.getResources().getInteger(R.integer.avatar_width);
        int height = context.getResources().getInteger(R.integer.avatar_height);
        imageSize = new ImageSize(width, height);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        displayOptions = new DisplayImageOptions2.Builder()
                .setCacheInMemory(true).setCacheOnDisk(false)
                .setDecodingOptions(options).build();
    }

    /**
     * Every array has four entries indexed by slot, matching the rlUser0..3 view ids.
     */
    public static class MemberViewHolder {
        public RelativeLayout[] layouts;
        public CircleImageView[] avatars;
        public CircleImageView[] tags;
        public TextView[] nameViews;
        public ImageView[] deleteButtons;
    }

    public final void loadAvatar(final ImageView avatarImage, final String url, final String path) {
        imageLoader.loadImage(url, imageSize, displayOptions,
                new ImageLoadingListener2() {

                    @Override
                    public void onComplete(String imageUri, View view,
                                           Bitmap loadedImage) {
                        // The tag check stops a late result from landing in an ImageView that now
                        // shows another url. The string concatenation turns a null url into "null"
                        // rather than throwing. The bitmap is saved to path even when the tag no
                        // longer matches.
                        if (loadedImage != null) {
                            if (("" + url).equals(avatarImage.getTag())) {
                                avatarImage.setImageBitmap(loadedImage);
                            }
                            ImageLoader2.saveBitmap(loadedImage, path);
                        }
                    }
                }, null);
    }

    public void openUserProfile(int uId) {

        // The numeric uid is converted back to a string, and no puid is passed.
        final Intent intent = ProfileIntents.createIntentWithUid(getContext(),null,uId +"");
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        getContext().startActivity(intent);
    }

    public void setDelMemberIndex(int delMemberIndex) {
        this.delMemberIndex = delMemberIndex;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MemberViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(itemLayout, null);
            holder = new MemberViewHolder();
            holder.layouts = new RelativeLayout[4];
            holder.avatars = new CircleImageView[4];
            holder.tags = new CircleImageView[4];
            holder.nameViews = new TextView[4];
            holder.deleteButtons = new ImageView[4];

            holder.layouts[0] = (RelativeLayout) convertView.findViewById(R.id.rlUser0);
            holder.avatars[0] = (CircleImageView) convertView.findViewById(R.id.ivAvatar0);
            holder.tags[0] = (CircleImageView) convertView.findViewById(R.id.ivTag0);
            holder.nameViews[0] = (TextView) convertView.findViewById(R.id.tvUserName0);
            holder.deleteButtons[0] = (ImageView) convertView.findViewById(R.id.ivDelete0);

            holder.layouts[1] = (RelativeLayout) convertView.findViewById(R.id.rlUser1);
            holder.avatars[1] = (CircleImageView) convertView.findViewById(R.id.ivAvatar1);
            holder.tags[1] = (CircleImageView) convertView.findViewById(R.id.ivTag1);
            holder.nameViews[1] = (TextView) convertView.findViewById(R.id.tvUserName1);
            holder.deleteButtons[1] = (ImageView) convertView.findViewById(R.id.ivDelete1);

            holder.layouts[2] = (RelativeLayout) convertView.findViewById(R.id.rlUser2);
            holder.avatars[2] = (CircleImageView) convertView.findViewById(R.id.ivAvatar2);
            holder.tags[2] = (CircleImageView) convertView.findViewById(R.id.ivTag2);
            holder.nameViews[2] = (TextView) convertView.findViewById(R.id.tvUserName2);
            holder.deleteButtons[2] = (ImageView) convertView.findViewById(R.id.ivDelete2);

            holder.layouts[3] = (RelativeLayout) convertView.findViewById(R.id.rlUser3);
            holder.avatars[3] = (CircleImageView) convertView.findViewById(R.id.ivAvatar3);
            holder.tags[3] = (CircleImageView) convertView.findViewById(R.id.ivTag3);
            holder.nameViews[3] = (TextView) convertView.findViewById(R.id.tvUserName3);
            holder.deleteButtons[3] = (ImageView) convertView.findViewById(R.id.ivDelete3);
            convertView.setTag(holder);
        } else {
            holder = (MemberViewHolder) convertView.getTag();
        }
        // Every slot is reset first, so a recycled row that held four members shows blank
        // placeholders for the slots the new row does not fill. INVISIBLE rather than GONE keeps
        // the slot spacing.
        for (int i = 0; i < 4; i++) {
            holder.layouts[i].setVisibility(View.VISIBLE);
            holder.avatars[i].setVisibility(View.INVISIBLE);
            holder.avatars[i].setImageResource(com.gartetor.R.drawable.icon_user_head_portrait);
            holder.tags[i].setVisibility(View.GONE);
            holder.deleteButtons[i].setVisibility(View.INVISIBLE);
            holder.nameViews[i].setVisibility(View.INVISIBLE);
            holder.nameViews[i].setText("");
            holder.layouts[i].setOnClickListener(null);
        }

        GroupMember[] members = getItem(position);
        // The array must have at most four entries, since the holder arrays have four. A null
        // entry leaves its slot as the blank placeholder.
        for (int i = 0; i < members.length; i++) {
            final GroupMember member = members[i];
            if (member != null) {
                CircleImageView avatar = holder.avatars[i];
                String name = member.getName();
                if (StringUtils3.isEmpty(name)) {
                    // Falls back to the nick when the name is empty.
                    name = member.getNick();
                }
                holder.nameViews[i].setText(name);
                String url = ImageUrlUtils.squareUrl(member.getPic(), 120);
                ImageLoader2.loadImage(context, url, avatar
                        , com.gartetor.R.drawable.icon_user_head_portrait);
                holder.tags[i].setVisibility(View.GONE);
                // In delete mode every member gets a delete button except the signed-in account,
                // matched by uid.
                if (delMemberState) {
                    holder.deleteButtons[i].setVisibility(View.VISIBLE);
                    if (AccountManager.getInstance().getAccount().getUid().equals(member.getUid())) {
                        holder.deleteButtons[i].setVisibility(View.GONE);
                    }
                } else {
                    holder.deleteButtons[i].setVisibility(View.GONE);
                }
                holder.avatars[i].setVisibility(View.VISIBLE);
                holder.nameViews[i].setVisibility(View.VISIBLE);

                holder.avatars[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (delMemberState) {
                            // Taps on avatars are ignored while in delete mode.
                            return;
                        }
                        try {
                            // The uid must parse as an int. A non-numeric uid throws, the
                            // exception is printed, and no profile opens.
                            openUserProfile(Integer.parseInt(member.getUid()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                holder.avatars[i].setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Returning false leaves the long press unconsumed, so the avatar's click
                        // handler still runs when the finger lifts.
                        if (onlyCreator || delMemberState || delMemberIndex != 1) {
                            return false;
                        }
                        if (delMemberListener != null) {
                            delMemberListener.onEnterDeleteMode();
                        }
                        return true;
                    }
                });

                // A final copy of the loop index, captured for the delete handler.
                final int itemIndex = i;
                holder.deleteButtons[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (delMemberListener != null) {
                            // The flat index is row × 4 + slot. Row 2, slot 3 gives 11. The type
                            // argument is always 1.
                            delMemberListener.onDelete(member.getUid(), position * 4 + itemIndex, 1);
                        }
                    }
                });

                holder.layouts[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Outside delete mode, tapping a slot's background does nothing.
                        if (delMemberState && delMemberListener != null) {
                            delMemberListener.onEnterDeleteMode();
                        }
                    }
                });
            }
        }
        return convertView;
    }

    /**
     * Click handlers see the new value immediately, but delete buttons change only on the next
     * getView.
     */
    public void setDelMemberState(boolean delMemerState) {
        this.delMemberState = delMemerState;
    }

    public void setOnlyCreator(boolean isOnlyCreater) {
        this.onlyCreator = isOnlyCreater;
    }

    public void setQuitType(int quitType) {
        this.quitType = quitType;
    }

    public void setDelMemberListener(DelMemberListener l) {
        this.delMemberListener = l;
    }

    /**
     * Callbacks to the host: entering delete mode, and deleting a member given its uid, flat index
     * and type.
     */
    public interface DelMemberListener {
        void onEnterDeleteMode();

        void onDelete(String uid, int position, int type);
    }
}
