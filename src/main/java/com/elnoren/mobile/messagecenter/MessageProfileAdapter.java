/*
 * Binds MessageProfile items to list rows and caches their logos on disk. getView reuses each
 * row's ViewHolder, colors the text gray for read messages and black for unread ones, and formats
 * the send time. It then hides the logo and, if the profile has a logo URL, calls loadLogo.
 * loadLogo shows a cached PNG when one exists for that URL. Otherwise it downloads the image with
 * ImageLoader, shows the bitmap if the row still belongs to that URL, and saves it with
 * saveBitmap. saveBitmap also asks the media scanner to index the new file.
 */
package com.elnoren.mobile.messagecenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MessageProfileAdapter extends ArrayAdapter<MessageProfile> {

    public Context context;
    public LayoutInflater inflater;
    public final static int itemLayout = R.layout.item_message;
    /**
     * Shared ImageLoader singleton; it has to be initialized with a configuration before the first
     * load.
     */
    public ImageLoader imageLoader;

    public MessageProfileAdapter(Context context, List<MessageProfile> messageList) {
        super(context, itemLayout, messageList);
        this.context = context;

        inflater = LayoutInflater.from(context);

        imageLoader = ImageLoader.getInstance();
    }


    /**
     * 通知系统为添加到其上的文件建立索引
     */
    public final void notifyMediaScanner(File file) {
        // A null file returns before any broadcast is sent.
        if (file == null) return;

        Uri uri = Uri.fromFile(file);
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        context.sendBroadcast(intent);
    }


    /**
     * 把位图保存到文件
     */
    public boolean saveBitmap(Bitmap bitmap, File file) {

        // Null input returns false without touching the file system.
        if (bitmap == null || file == null) {
            return false;
        }

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);

            // PNG is lossless, so the quality value 80 has no effect. The stream is closed even if
            // compress or flush throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
            out.flush();
            out.close();

            // Runs only after a successful write; a failure skips the broadcast and returns false.
            notifyMediaScanner(file);// 通知系统为新文件添加索引

            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }


    }

    public final void loadLogo(final ImageView logoView, final String url) {

        File appImageDir = resource.cache.AppStorage.getInstance().getDirectory2("images");// 应用自有文件夹保存目录

        // The cache file name is the absolute hashCode of the URL, e.g. hash -123 gives 123.png.
        // For Integer.MIN_VALUE, abs stays negative and the name keeps its minus sign.
        String logoName = String.valueOf(Math.abs(url.hashCode()));
        if (!appImageDir.exists()) {
            appImageDir.mkdirs();
        }

        File logoImgFile = new File(appImageDir, logoName + ".png");

        // The tag records which URL this view now shows; the download callback compares against
        // it.
        logoView.setTag(url);

        // Cached logos load through a file URI, so a URL that was downloaded before needs no
        // network access.
        if (logoImgFile.exists()) {
            logoView.setVisibility(View.VISIBLE);
            imageLoader.displayImage(Uri.fromFile(logoImgFile).toString(), logoView);
        } else {
            // The listener keeps the logoView captured here. The bitmap is shown only if the view
            // still carries this url, since the row may be recycled before loading ends.
            imageLoader.loadImage(url, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    // A null bitmap leaves the view hidden and saves nothing.
                    if (loadedImage == null) {
                        return;
                    }

                    if (logoView != null && url.equals(logoView.getTag())) {
                        logoView.setVisibility(View.VISIBLE);
                        logoView.setImageBitmap(loadedImage);
                    }

                    // The same directory and file name are recomputed here, so the next loadLogo
                    // for this URL finds the saved file through its exists check.
                    File appImageDir = resource.cache.AppStorage.getInstance().getDirectory2("images");// 应用自有文件夹保存目录

                    String logoName = String.valueOf(Math.abs(url.hashCode()));
                    if (!appImageDir.exists()) {
                        appImageDir.mkdirs();
                    }

                    File logoImgFile = new File(appImageDir, logoName + ".png");

                    // The bitmap is saved even when the view was reused for another URL, so the
                    // download still fills the cache.
                    saveBitmap(loadedImage, logoImgFile);

                }
            });
        }


    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A new row inflates the layout and keeps its views in a ViewHolder stored in the row's
        // tag; a recycled row reuses that holder.
        if (convertView == null) {
            convertView = inflater.inflate(itemLayout, null);

            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.authorView = (TextView) convertView.findViewById(R.id.tvAuthor);
            holder.publishTimeView = (TextView) convertView.findViewById(R.id.tvPublishTime);
            holder.logoView = (ImageView) convertView.findViewById(R.id.ivImg);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        MessageProfile profile = getItem(position);

        // An unread value of 0 means read and shows gray; any other value, such as 1, shows black.
        if (profile.getUnread() == 0) {
            holder.titleView.setTextColor(context.getResources().getColor(R.color.normal_gray));
            holder.authorView.setTextColor(context.getResources().getColor(R.color.normal_gray));
            holder.publishTimeView.setTextColor(context.getResources().getColor(R.color.normal_gray));
        } else {
            holder.titleView.setTextColor(context.getResources().getColor(android.R.color.black));
            holder.authorView.setTextColor(context.getResources().getColor(android.R.color.black));
            holder.publishTimeView.setTextColor(context.getResources().getColor(android.R.color.black));
        }


        // E.g. type name News and title Hi give "[News]  Hi", with two spaces after the bracket.
        holder.titleView.setText("[" + profile.getTypename() + "]" + "  " + profile.getTitle());

        holder.authorView.setText(profile.getSendername());

        // sendtime is read as epoch milliseconds. The pattern separates hour and minute with a
        // slash, e.g. 09/05 for five past nine.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH/mm", Locale.getDefault());
        long sendTime = profile.getSendtime();
        Date date = new Date(sendTime);
        holder.publishTimeView.setText(sdf.format(date));


        // Reset before any load so a recycled row does not show the previous item's logo. Clearing
        // the tag also makes a pending download for the old URL skip this view.
        holder.logoView.setVisibility(View.GONE);
        holder.logoView.setImageResource(android.R.color.transparent);
        holder.logoView.setTag(null);

        // A null, empty or whitespace-only logo URL leaves the logo hidden.
        if (profile.getLogoimg() != null && !profile.getLogoimg().trim().equals("")) {
            loadLogo(holder.logoView, profile.getLogoimg());
        }


        return convertView;
    }


    /**
     * Kept in each row's tag so the four views are looked up only when the row is first inflated.
     */
    public static class ViewHolder {
        public TextView titleView;// 标题
        public TextView authorView;// 作者
        public TextView publishTimeView;// 发布时间
        public ImageView logoView;// logo
    }


}
