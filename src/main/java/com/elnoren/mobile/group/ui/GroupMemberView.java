/*
 * Shows up to four group members in one row inflated from a layout, each slot with an avatar, an
 * optional role badge and a name; a null member turns its slot into an add button. bindViews fills
 * four parallel slot arrays during construction, so they exist before bindMembers runs. Avatars
 * are decoded from a local cache file when one exists, and otherwise loaded from the network and
 * then written to that file. The URL stored as each avatar's tag lets late load callbacks for a
 * slot that has since been rebound be ignored. Clicking a member opens their profile through an
 * intent, and clicking an add slot calls the registered listener.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.GroupMember;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.loader.SSImageLoader;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.CircleImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import resource.cache.CacheFileUtil;
import image.DisplayImageOptions2;
import image.ImageLoadingListener2;
import image.ImageSize;
import app.util4.ImageUrlUtils;

import java.io.File;

public class GroupMemberView extends RelativeLayout {
    public Context context;
    /**
     * Only consulted when an empty (add) slot is clicked; while it is null such clicks do nothing.
     */
    public OnViewdClickListener viewdClickListener;
    public SSImageLoader imageLoader2 = SSImageLoader.getInstance();
    public View contentView;
    /**
     * The four slot arrays are parallel: the same index 0..3 always refers to the same member
     * slot, as wired in bindViews.
     */
    public RelativeLayout[] userLayouts;
    public CircleImageView[] avatars = null;
    public CircleImageView[] tags = null;
    public TextView[] names = null;
    /**
     * Shared by both load paths: memory caching is on, but the loader's own disk cache is off
     * because loadImageAndCache keeps its own file copy.
     */
    public DisplayImageOptions2 displayOptions;
    /**
     * Target decode size, read from the avatar_width and avatar_height integer resources in init.
     */
    public ImageSize imageSize;

    public GroupMemberView(Context context) {
        super(context);
        init(context);
    }

    public GroupMemberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GroupMemberView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public final void init(Context context) {
        this.context = context;
        // Inflated without a parent, so the layout root's own params are not applied; addView
        // supplies full width and wrapped height instead.
        contentView = LayoutInflater.from(context).inflate(R.layout.item_group_user, null);
        RelativeLayout.LayoutParams lp =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(contentView, lp);

        // Must run before bindMembers, which indexes straight into the arrays filled here.
        bindViews(contentView);
        int mavatarWidth = this.context.getResources().getInteger(R.integer.avatar_width);
        int mavatarHeight = this.context.getResources().getInteger(R.integer.avatar_height);
        imageSize = new ImageSize(mavatarWidth, mavatarHeight);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 stores 2 bytes per pixel instead of 4, halving avatar memory, at the cost of
        // having no alpha channel.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        displayOptions = new DisplayImageOptions2.Builder()
                .setCacheInMemory(true)
                .setCacheOnDisk(false)
                .setDecodingOptions(options)
                .build();
    }

    /**
     * The array must hold at most four entries, since each index addresses one of the four fixed
     * slots. A null array leaves the current display untouched. Slots past the array's length stay
     * hidden; for example, two members show slots 0 and 1, and slots 2 and 3 stay invisible.
     */
    public void bindMembers(GroupMember[] members) {
        if (members == null) {
            return;
        }

        // Resets every slot first, so binding a shorter array than last time leaves no stale
        // members visible.
        hideAllMembers();

        for (int i = 0; i < members.length; i++) {
            final GroupMember member = members[i];

            userLayouts[i].setVisibility(View.VISIBLE);
            // Clearing the tag makes any pending callback for this slot's previous URL fail its
            // tag check, so it cannot overwrite the add icon.
            if (member == null) {
                names[i].setVisibility(View.GONE);
                tags[i].setVisibility(View.GONE);
                avatars[i].setTag(null);
                avatars[i].setImageResource(R.drawable.topic_img_add);
            } else {
                final CircleImageView avatar = avatars[i];
                // Falls back to the nickname when the name is empty.
                String showName = StringUtils3.isEmpty(member.getName()) ? member.getNick() : member.getName();
                names[i].setText(showName);

                // The tag must be set before any load starts, because both callbacks compare it
                // with their own URL.
                final String url = ImageUrlUtils.squareUrl(member.getPic(), 120);
                avatar.setTag(url);
                // Blanks the old bitmap so a reused slot does not show the previous member while
                // loading; with an empty URL the avatar stays blank.
                avatar.setImageDrawable(null);
                if (!StringUtils3.isEmpty(url)) {
                    final String cachePath = CacheFileUtil.getImagePath(url);
                    // Cache hit: decode the local file through its file URI. If decoding yields no
                    // bitmap, the onComplete callback falls back to the network load.
                    if (new File(cachePath).exists()) {
                        imageLoader2.loadImage(Uri.fromFile(new File(cachePath)).toString(), imageSize, displayOptions,
                                new ImageLoadingListener2() {
                                    @Override
                                    public void onComplete(String imageUri, View view, Bitmap loadedImage) {
                                        if (loadedImage != null) {
                                            // Only applies the bitmap if the slot still carries
                                            // this URL, so results for a member since replaced are
                                            // dropped.
                                            if (("" + url).equals(avatar.getTag())) {
                                                avatar.setImageBitmap(loadedImage);
                                            }
                                        } else {
                                            loadImageAndCache(avatar, url, cachePath);
                                        }
                                    }
                                }, null);
                    } else {
                        loadImageAndCache(avatar, url, cachePath);
                    }
                }

                // A manager value of 5 shows the creator badge and 1 shows the manager badge; any
                // other value hides the badge.
                if (member.getManager() == 5) {
                    tags[i].setImageResource(R.drawable.ic_creater);
                    tags[i].setVisibility(View.VISIBLE);
                } else if (member.getManager() == 1) {
                    tags[i].setImageResource(R.drawable.ic_manager);
                    tags[i].setVisibility(View.VISIBLE);
                } else {
                    tags[i].setVisibility(View.GONE);
                }
                avatars[i].setVisibility(View.VISIBLE);
                names[i].setVisibility(View.VISIBLE);
            }

            // Set again on every bind; the listener captures this bind's member, so a click always
            // reflects the latest data.
            avatars[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    // An exception from the listener or from starting the profile is printed
                    // rather than thrown, and the instrumentation exit call still runs.
                    try {
                        if (member == null) {
                            if (viewdClickListener != null) {
                                viewdClickListener.onAddMemberClick();
                            }
                        } else {
                            openMemberProfile(member.getUid());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }

    /**
     * Slot n is wired to rlUserN, ivAvatarN, ivTagN and tvUserNameN, for n from 0 to 3; the array
     * size of 4 caps how many members fit.
     */
    public final void bindViews(View convertView) {
        avatars = new CircleImageView[4];
        tags = new CircleImageView[4];
        names = new TextView[4];
        userLayouts = new RelativeLayout[4];

        userLayouts[0] = convertView.findViewById(R.id.rlUser0);
        avatars[0] = convertView.findViewById(R.id.ivAvatar0);
        tags[0] = convertView.findViewById(R.id.ivTag0);
        names[0] = convertView.findViewById(R.id.tvUserName0);
        userLayouts[1] = convertView.findViewById(R.id.rlUser1);
        avatars[1] = convertView.findViewById(R.id.ivAvatar1);
        tags[1] = convertView.findViewById(R.id.ivTag1);
        names[1] = convertView.findViewById(R.id.tvUserName1);
        userLayouts[2] = convertView.findViewById(R.id.rlUser2);
        avatars[2] = convertView.findViewById(R.id.ivAvatar2);
        tags[2] = convertView.findViewById(R.id.ivTag2);
        names[2] = convertView.findViewById(R.id.tvUserName2);
        userLayouts[3] = convertView.findViewById(R.id.rlUser3);
        avatars[3] = convertView.findViewById(R.id.ivAvatar3);
        tags[3] = convertView.findViewById(R.id.ivTag3);
        names[3] = convertView.findViewById(R.id.tvUserName3);
    }

    /**
     * On success, shows the bitmap if the view's tag still matches and always saves it to
     * cachePath, so the next bind takes the file path. A null result leaves the avatar blank.
     */
    public final void loadImageAndCache(final ImageView imageView, final String url, final String cachePath) {
        imageLoader2.loadImage(url, imageSize, displayOptions, new ImageLoadingListener2() {
            @Override
            public void onComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage != null) {
                    if (("" + url).equals(imageView.getTag())) {
                        imageView.setImageBitmap(loadedImage);
                    }
                    ImageLoader2.saveBitmap(loadedImage, cachePath);
                }
            }
        }, null);
    }

    /**
     * Builds a profile intent for the uid and starts it from the view's own context.
     */
    public void openMemberProfile(String uId) {
        Intent intent = ProfileIntents.createIntentWithUid(getContext(), null, uId);
        getContext().startActivity(intent);
    }

    /**
     * 隐藏按钮位置的view
     */
    public final void hideAllMembers() {
        // INVISIBLE rather than GONE keeps each hidden slot's space, so visible slots stay in
        // fixed positions.
        for (int i = 0, j = userLayouts.length; i < j; i++) {
            userLayouts[i].setVisibility(View.INVISIBLE);
        }
    }

    public interface OnViewdClickListener {
        void onAddMemberClick();
    }

    /**
     * Replaces any earlier listener; passing null disables the add-slot callback.
     */
    public void setOnViewdClickListener(OnViewdClickListener viewdClickListener) {
        this.viewdClickListener = viewdClickListener;
    }
}
