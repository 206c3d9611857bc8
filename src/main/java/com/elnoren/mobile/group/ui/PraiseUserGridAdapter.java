/*
 * Lays out praise users as a grid built from a list of rows, where each row is an array of up to
 * four users shown in four fixed slots of one item layout. Each filled slot shows an avatar and a
 * name and opens that user's profile when tapped. Avatars come from a locally cached file when one
 * exists for the sized URL, otherwise from that URL, and default to a head-portrait image.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import image.DisplayImageOptions2;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.loader.SSImageLoader;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.CircleImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import resource.cache.CacheFileUtil;
import app.util4.ImageUrlUtils;

import java.io.File;
import java.util.List;

public class PraiseUserGridAdapter extends ArrayAdapter<PraiseUser[]> {
    /**
     * Appended directly to the squared avatar URL, both for the cache lookup and for the remote
     * load.
     */
    public static String IMAGE_SIZE_PARAM = "w=100&h=100";

    public static int itemLayout = R.layout.item_group_user;

    public LayoutInflater inflater;
    public Context context;
    public SSImageLoader imageLoader = SSImageLoader.getInstance();
    public image.ImageSize imageSize;
    public DisplayImageOptions2 displayOptions;

    /**
     * Inflater, avatar dimensions from integer resources, and display options (RGB_565 decoding,
     * memory cache on, disk cache off) are built once here for all rows.
     */
    public PraiseUserGridAdapter(Context context, List<PraiseUser[]> users) {
        super(context, itemLayout, users);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        int width = this.context.getResources().getInteger(R.integer.avatar_width);
        int height = this.context.getResources().getInteger(R.integer.avatar_height);
        imageSize = new image.ImageSize(width, height);
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inPreferredConfig = Bitmap.Config.RGB_565;
        displayOptions = new DisplayImageOptions2.Builder()
                .setCacheInMemory(true)
                .setCacheOnDisk(false)
                .setDecodingOptions(option).build();
    }

    public static class GridViewHolder {
        public RelativeLayout layouts[];
        public CircleImageView avatars[];
        public TextView nameViews[];
    }

    /**
     * 打开用户个人空间
     */
    public void openUserSpace(int uId) {
        Intent intent = ProfileIntents.createIntentWithUid(getContext(), null, uId + "");
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, so the
        // flag is added only in that case.
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        getContext().startActivity(intent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridViewHolder holder;
        // The four slot sets are looked up once per inflated row and kept in the tag; the count of
        // 4 here must match the four slot ids in the layout and the loop bound below.
        if (convertView == null) {
            convertView = inflater.inflate(itemLayout, null);
            holder = new GridViewHolder();
            int columnNum = 4;
            holder.layouts = new RelativeLayout[columnNum];
            holder.avatars = new CircleImageView[columnNum];
            holder.nameViews = new TextView[columnNum];
            holder.layouts[0] = (RelativeLayout) convertView.findViewById(R.id.rlUser0);
            holder.avatars[0] = (CircleImageView) convertView.findViewById(R.id.ivAvatar0);
            holder.nameViews[0] = (TextView) convertView.findViewById(R.id.tvUserName0);
            holder.layouts[1] = (RelativeLayout) convertView.findViewById(R.id.rlUser1);
            holder.avatars[1] = (CircleImageView) convertView.findViewById(R.id.ivAvatar1);
            holder.nameViews[1] = (TextView) convertView.findViewById(R.id.tvUserName1);
            holder.layouts[2] = (RelativeLayout) convertView.findViewById(R.id.rlUser2);
            holder.avatars[2] = (CircleImageView) convertView.findViewById(R.id.ivAvatar2);
            holder.nameViews[2] = (TextView) convertView.findViewById(R.id.tvUserName2);
            holder.layouts[3] = (RelativeLayout) convertView.findViewById(R.id.rlUser3);
            holder.avatars[3] = (CircleImageView) convertView.findViewById(R.id.ivAvatar3);
            holder.nameViews[3] = (TextView) convertView.findViewById(R.id.tvUserName3);
            convertView.setTag(holder);
        } else {
            holder = (GridViewHolder) convertView.getTag();
        }

        // Every slot is hidden first so that a row with fewer users leaves the unused slots blank
        // (INVISIBLE keeps their space) even on a recycled view.
        for (int i = 0; i < 4; i++) {
            holder.layouts[i].setVisibility(View.INVISIBLE);
        }
        PraiseUser[] item = getItem(position);
        // Each item array may hold at most four users; a fifth entry would index past the holder
        // arrays. A null entry ends the row, e.g. {a, b, null, x} shows only a and b.
        for (int i = 0; i < item.length; i++) {
            CircleImageView avatar = holder.avatars[i];
            // The avatar is reset before the null check, so even the slot that stops the loop gets
            // the default image while staying hidden.
            avatar.setImageResource(com.gartetor.R.drawable.icon_user_head_portrait);
            final PraiseUser praiseUser = item[i];
            if (praiseUser == null) {
                break;
            }
            String avatarUrl = ImageUrlUtils.squareUrl(praiseUser.getUphoto(), 120);
            // When the squared URL is empty no loader call is made, so the slot keeps the default
            // portrait set above.
            if (!StringUtils3.isEmpty(avatarUrl)) {
                String localPath = CacheFileUtil.getFilePath(avatarUrl + IMAGE_SIZE_PARAM);
                File file = new File(localPath);
                if (file.exists()) {
                    Uri localUri = Uri.fromFile(file);
                    String uriString = localUri.toString();
                    ImageLoader2.loadImage(context, uriString, avatar,
                            com.gartetor.R.drawable.icon_user_head_portrait);
                } else {
                    ImageLoader2.loadImage(context, avatarUrl + IMAGE_SIZE_PARAM, avatar,
                            com.gartetor.R.drawable.icon_user_head_portrait);
                }
            }
            holder.nameViews[i].setText(praiseUser.getUname());
            holder.layouts[i].setVisibility(View.VISIBLE);
            // The listener captures this slot's user; exceptions from opening the profile are
            // printed and swallowed so a failed tap does not crash the list.
            holder.layouts[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view);
                    try {
                        openUserSpace(praiseUser.getUid());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
        return convertView;
    }
}
