/*
 * Binds a list of Topic objects to item_my_topic rows using the view-holder pattern. Each getView
 * call resets the recycled row, then fills in the avatar, author, title and content, praise and
 * reply counts, organization, publish time, circle name, up to three thumbnails and the first
 * attachment. Image loads are asynchronous, so each target ImageView carries its URL as a tag, and
 * a callback draws only if the tag still matches; this keeps a recycled row from showing another
 * topic's picture. Clicks on the author, praise and reply areas go to an optional
 * OnTopicItemListener, while circle and image clicks open screens directly.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.core.ContextHelper;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.ViewAttachment;
import com.elnoren.mobile.group.branch.GroupUtils;
import com.gartetor.loader.SSImageLoader;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.CircleImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.util4.ImageUrlUtils;

import image.DisplayImageOptions2;
import image.ImageAnimationUtil;
import image.ImageLoadingListener2;
import image.ImageSize;

import resource.cache.CacheFileUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class TopicAdapter extends ArrayAdapter<Topic> {

    /**
     * Static, so shared by all instances; it is passed to the ArrayAdapter constructor and also
     * used to inflate rows in getView.
     */
    public static int layoutResId = R.layout.item_my_topic;

    public LayoutInflater  inflater;
    public Context         context;
    public SSImageLoader    imageLoader  = SSImageLoader.getInstance();
    /**
     * Target size for avatar decodes, read from integer resources in the constructor.
     */
    public ImageSize       imageSize;
    public int             imageWidth;
    public DisplayImageOptions2 displayOptions;
    /**
     * Thumbnail URIs whose fade-in has already played; entries are only added, so each URI
     * animates once per adapter.
     */
    public List<String> loadedImageUris = Collections.synchronizedList(new LinkedList<String>());
    public OnTopicItemListener topicItemListener;

    /**
     * Turns a millisecond timestamp into text based on its age. Up to 60 s gives the just-now
     * string and under an hour gives the minutes string. From one hour to under two gives its own
     * string, and under a day gives the hours string. Older times show a date: MM-dd in the
     * current year, yyyy-MM-dd otherwise. A future timestamp has a negative age and so also yields
     * just-now. Example: an age of 90 minutes lands in the one-to-two-hour branch.
     */
    public final String formatTime(long createTime) {
        String result = "";

        long temp = System.currentTimeMillis() - createTime;
        if (temp <= 60 * 1000) {
            result = ContextHelper.getContext().getString(R.string.pcenter_replyme_Justnow);
        } else if (temp < 60 * 60 * 1000) {
            result = ContextHelper.getContext().getString(R.string.pcenter_replyme_minutesago);
        } else if (temp < 24 * 60 * 60 * 1000) {
            // 2小时以下、一小时以上
            if (temp < 2 * 60 * 60 * 1000 && temp >= 60 * 60 * 1000) {
                result = ContextHelper.getContext().getString(R.string.comment_hrs_agaio);
            } else {
                result = ContextHelper.getContext().getString(R.string.pcenter_replyme_hoursago);
            }
        } else {
            // Comparing the four-digit year strings decides whether the year is left out; the
            // default time zone and locale apply.
            String currentDate = new SimpleDateFormat("yyyy").format(new Date()).toString();
            String compareDate = new SimpleDateFormat("yyyy").format(new Date(createTime)).toString();
            if (currentDate.equals(compareDate)) {
                result = new SimpleDateFormat("MM-dd").format(new Date(createTime)).toString();
            } else {
                result = new SimpleDateFormat("yyyy-MM-dd").format(new Date(createTime)).toString();
            }
        }

        return result;
    }

    public TopicAdapter(Context context, List<Topic> topics) {
        super(context, layoutResId, topics);
        this.inflater = LayoutInflater.from(context);
        this.context = context;

        Resources res = context.getResources();
        final int avatarSize = res.getInteger(R.integer.avatar_width);
        final int height     = res.getInteger(R.integer.avatar_height);
        imageSize = new ImageSize(avatarSize, height);
        // Thumbnail side is a third of the screen width after subtracting 64 dp. Example: a 1080
        // px screen at density 3 gives (1080 - 192) / 3 = 296 px.
        imageWidth = (int) ((ScreenUtil.getDefaultDisplay(ScreenUtil.getWindowManager(context)).getWidth()
                - DimensionUtils.dpToPx(context, 64)) / 3);

        // RGB_565 decodes without alpha at two bytes per pixel. Loaded images are cached in memory
        // only; avatar files are written separately by loadImage to CacheFileUtil paths.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        displayOptions = new DisplayImageOptions2.Builder()
                .setCacheInMemory(true)
                .setCacheOnDisk(false)
                .setDecodingOptions(options)
                .build();
    }

    /**
     * Returns a thumbnail slot to its empty state: square imageWidth size, center-crop, hidden,
     * placeholder background, transparent image and no click listener. getView calls this for all
     * three slots before binding, so slots the current topic does not use stay hidden.
     */
    public final void resetImageView(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = params.height = imageWidth;
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setVisibility(View.GONE);
        imageView.setBackgroundResource(R.drawable.ic_default_image);
        imageView.setImageDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
        imageView.setOnClickListener(null);
    }

    /**
     * Network fallback for the avatar. It loads url at imageSize and draws the result only if the
     * view's tag still equals url. It writes the bitmap to path in either case, so the next bind
     * finds the local file. Prefixing the empty string gives a non-null receiver for the equals
     * call.
     */
    public final void loadImage(final ImageView avatar, final String url, final String path) {
        imageLoader.loadImage(url, imageSize, displayOptions,
                new ImageLoadingListener2() {
                    @Override
                    public void onComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (loadedImage != null) {
                            if (("" + url).equals(avatar.getTag())) {
                                avatar.setImageBitmap(loadedImage);
                            }
                            ImageLoader2.saveBitmap(loadedImage, path);
                        }
                    }
                }, null);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row looks up every child once and keeps them in a ViewHolder stored as the row's
        // tag; a recycled row reuses that holder.
        if (convertView == null) {
            convertView = inflater.inflate(layoutResId, null);
            viewHolder = new ViewHolder();
            viewHolder.avatar = (CircleImageView) convertView.findViewById(R.id.ivAvatar);
            viewHolder.authorName = (TextView) convertView.findViewById(R.id.tvAuthor);
            viewHolder.publishTime = (TextView) convertView.findViewById(R.id.tvPublishTime);
            viewHolder.organization = (TextView) convertView.findViewById(R.id.tvOrganization);
            viewHolder.title = (TextView) convertView.findViewById(R.id.tvTitle);
            viewHolder.content = (TextView) convertView.findViewById(R.id.tvContent);
            viewHolder.imageContainer = (RelativeLayout) convertView.findViewById(R.id.rlImage);
            viewHolder.image0 = (ImageView) convertView.findViewById(R.id.ivImage0);
            viewHolder.image1 = (ImageView) convertView.findViewById(R.id.ivImage1);
            viewHolder.image2 = (ImageView) convertView.findViewById(R.id.ivImage2);
            viewHolder.moreImage = (ImageView) convertView.findViewById(R.id.ivMore);
            viewHolder.praiseContainer = (RelativeLayout) convertView.findViewById(R.id.rlPraise);
            viewHolder.praiseIcon = (ImageView) convertView.findViewById(R.id.ivPraise);
            viewHolder.praiseCount = (TextView) convertView.findViewById(R.id.tvPraise);
            viewHolder.replyContainer = (RelativeLayout) convertView.findViewById(R.id.rlReply);
            viewHolder.replyCount = (TextView) convertView.findViewById(R.id.tvReply);
            viewHolder.lastReplyView = convertView.findViewById(R.id.rlLastReply);
            viewHolder.fromText = (TextView) convertView.findViewById(R.id.tvFrom);
            viewHolder.attachmentContainer = (FrameLayout) convertView.findViewById(R.id.flAttachment);
            viewHolder.attachmentView = (ViewAttachment) convertView.findViewById(R.id.viewAttachment);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The image state is cleared first because the row may be recycled from a topic that had
        // pictures.
        viewHolder.imageContainer.setVisibility(View.GONE);
        resetImageView(viewHolder.image0);
        resetImageView(viewHolder.image1);
        resetImageView(viewHolder.image2);
        viewHolder.moreImage.setVisibility(View.GONE);

        final Topic item = getItem(position);
        // A null item returns after the image reset, leaving the other fields as they were.
        if (item == null) {
            return convertView;
        }
        // The default portrait shows until a load completes. The tag records the URL this row now
        // wants, so late callbacks for an earlier topic are ignored.
        viewHolder.avatar.setImageResource(com.gartetor.R.drawable.icon_user_head_portrait);
        // Asks ImageUrlUtils for the square variant of the photo with argument 120; an empty
        // result skips loading and keeps the default portrait.
        final String url = ImageUrlUtils.squareUrl(item.getPhoto(), 120);
        viewHolder.avatar.setTag(url);
        if (!StringUtils3.isEmpty(url)) {
            // Tries the cached file first. If the file exists but yields no bitmap, this falls
            // back to the network load, which rewrites the file.
            final String savePath = CacheFileUtil.getFilePath(url);
            File localFile = new File(savePath);
            if (localFile.exists()) {
                final ViewHolder finalViewHolder = viewHolder;
                imageLoader.loadImage(Uri.fromFile(localFile).toString(), imageSize, displayOptions,
                        new ImageLoadingListener2() {
                            @Override
                            public void onComplete(String imageUri, View view, Bitmap loadedImage) {
                                if (loadedImage != null) {
                                    if (("" + url).equals(finalViewHolder.avatar.getTag())) {
                                        finalViewHolder.avatar.setImageBitmap(loadedImage);
                                    }
                                } else {
                                    loadImage(finalViewHolder.avatar, url, savePath);
                                }
                            }
                        }, null);
            } else {
                loadImage(viewHolder.avatar, url, savePath);
            }
        }
        viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                if (topicItemListener != null) {
                    topicItemListener.onAuthorClick(item.getCreaterId());
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        viewHolder.authorName.setText(item.getCreaterName());
        viewHolder.authorName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                if (topicItemListener != null) {
                    topicItemListener.onAuthorClick(item.getCreaterId());
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Both limits go back to four lines on every bind, because a recycled row may still carry
        // a smaller limit from an earlier topic.
        viewHolder.title.setMaxLines(4);
        viewHolder.title.setText(item.getTitle());
        viewHolder.content.setMaxLines(4);
        viewHolder.content.setText(item.getContent());
        
        if (!StringUtils3.isEmpty(item.getTitle())) {
            viewHolder.title.setVisibility(View.VISIBLE);
        } else {
            viewHolder.title.setVisibility(View.GONE);
        }
        
        if (!StringUtils3.isEmpty(item.getContent())) {
        		viewHolder.content.setVisibility(View.VISIBLE);
        } else {
        		viewHolder.content.setVisibility(View.GONE);
        }
        
        // With pictures, text is cut to one line: the title if it is shown, with the content
        // hidden, otherwise the content alone.
        if (item.getContent_imgs() != null && !item.getContent_imgs().isEmpty()) {
            if (viewHolder.title.getVisibility() == View.VISIBLE) {
                viewHolder.title.setMaxLines(1);
                viewHolder.content.setVisibility(View.GONE);
            } else {
                viewHolder.content.setMaxLines(1);
            }
        } else {
            // Without pictures, title and content share four lines. The title is measured
            // unconstrained, and its height divided by 18 sp in pixels gives its line count.
            // Example: 108 px with 18 sp = 54 px gives 2 lines, leaving 2 for the content; 4 or
            // more lines hides the content.
            int titleLineCount = 0;
            if (viewHolder.title.getVisibility() == View.VISIBLE) {
                int w = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                int h = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                viewHolder.title.measure(w, h);
                titleLineCount = (int) (viewHolder.title.getMeasuredHeight() / DimensionUtils.spToPx(context, 18));
            }
            if (titleLineCount < 4) {
                viewHolder.content.setMaxLines(4 - titleLineCount);
            } else {
                viewHolder.content.setVisibility(View.GONE);
            }
        }
        viewHolder.praiseCount.setText("" + item.getPraise_count());
        viewHolder.replyCount.setText("" + item.getReply_count());
        //点赞
        viewHolder.praiseContainer.setVisibility(View.VISIBLE);
        viewHolder.praiseCount.setText(item.getPraise_count() + "");
        viewHolder.replyContainer.setVisibility(View.VISIBLE);
        viewHolder.replyCount.setText(item.getReply_count() + "");
        // An isPraise of 0 shows the not-praised icon; any other value shows the praised one.
        if (item.getIsPraise() == 0) {
            viewHolder.praiseIcon.setImageResource(R.drawable.ic_do_praise);
        }
        else {
            viewHolder.praiseIcon.setImageResource(R.drawable.ic_do_praised);
        }

        viewHolder.praiseContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (topicItemListener != null) {
                    topicItemListener.onPraiseClick(item);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        viewHolder.replyContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (topicItemListener != null) {
                    topicItemListener.onReplyClick(item);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        //机构名称
        viewHolder.organization.setText(item.getCreaterFacility());
        bindTime(viewHolder, item);
        //来自圈子
        String name = "";
        // A topic with no circle shows an empty name, and tapping the row area then does nothing.
        if (item.getCircle() != null) {
            name = item.getCircle().getcName();
        }
        viewHolder.fromText.setText(name);
        viewHolder.lastReplyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (item.getCircle() != null) {
                    // Opens the circle by its id, converted to a string, together with its name;
                    // the third argument is null.
                    GroupUtils.openGroupById(getContext(), item.getCircle().getcId() + "", null, item.getCircle().getcName());
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        bindImages(viewHolder, item.getContent_imgs());

        bindAttachment(viewHolder, item);

        return convertView;
    }

    /**
     * Only the first attachment is shown. Both container and view are hidden first so a recycled
     * row drops an earlier topic's attachment.
     */
    public final void bindAttachment(ViewHolder viewHolder, Topic topic) {
        viewHolder.attachmentContainer.setVisibility(View.GONE);
        viewHolder.attachmentView.setVisibility(View.GONE);
        if (topic.getAttachment() == null || topic.getAttachment().isEmpty()) {
            return;
        }

        Attachment attachment = topic.getAttachment().get(0);
        viewHolder.attachmentView.setAttachment(attachment, true);
        viewHolder.attachmentView.setVisibility(View.VISIBLE);
        viewHolder.attachmentContainer.setVisibility(View.VISIBLE);
    }

    /**
     * The viewer receives the full-size URLs of every image, while thumbnails (getLitimg) fill at
     * most three slots; four or more images also show the more indicator. Example: five images
     * fill slots 0 to 2 and show the indicator, and tapping slot 1 opens the viewer at index 1 of
     * all five URLs.
     */
    public final void bindImages(final ViewHolder viewHolder, final List<TopicImage> imgData) {
        if (imgData != null && !imgData.isEmpty()) {
            final ArrayList<String> imageUrls = new ArrayList<>();
            for (TopicImage topicImage : imgData) {
                imageUrls.add(topicImage.getImgUrl());
            }
            for (int i = 0; i < imgData.size() && i < 3; i++) {
                ImageView imageView = null;
                if (i == 0) {
                    imageView = viewHolder.image0;
                } else if (i == 1) {
                    imageView = viewHolder.image1;
                } else if (i == 2) {
                    imageView = viewHolder.image2;
                }
                final ImageView tempTarget = imageView;
                // The tag is set before the load so the callback can check the slot still wants
                // this thumbnail. An empty thumbnail URL skips the load, but the slot is still
                // made visible and clickable with its placeholder.
                tempTarget.setTag(imgData.get(i).getLitimg());
                if (!StringUtils3.isEmpty(imgData.get(i).getLitimg())) {
                    imageLoader.loadImage(imgData.get(i).getLitimg(), new ImageLoadingListener2() {
                        @Override
                        public void onComplete(String imageUri, View view, Bitmap loadedImage) {
                            // On a match, the border background replaces the placeholder, and the
                            // fade-in runs only the first time this URI loads.
                            if (loadedImage != null && (""+tempTarget.getTag()).equals(imageUri)) {
                                tempTarget.setImageBitmap(loadedImage);
                                tempTarget.setBackgroundResource(R.drawable.ic_topic_image_border);
                                if (!loadedImageUris.contains(imageUri)) {
                                    ImageAnimationUtil.animate(tempTarget, 500);
                                    loadedImageUris.add(imageUri);
                                }
                            }
                        }
                    });
                }
                final int position = i;
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSActionInstrumentation.onClickEventEnter(view);
                        showImageViewer(position, imageUrls);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                imageView.setVisibility(View.VISIBLE);
            }
            viewHolder.imageContainer.setVisibility(View.VISIBLE);
            if (imgData.size() > 3) {
                viewHolder.moreImage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Visibility is decided by create_time, and the text shows create_time.
     */
    public final void bindTime(ViewHolder viewHolder, Topic topic) {
        // A create_time of zero or below clears and hides the label; a positive one is formatted
        // by formatTime.
        if (topic.getCreate_time() > 0) {
            viewHolder.publishTime.setText(formatTime(topic.getCreate_time()));
            viewHolder.publishTime.setVisibility(View.VISIBLE);
        } else {
            viewHolder.publishTime.setText("");
            viewHolder.publishTime.setVisibility(View.GONE);
        }
    }

    public void setTopicItemListener(OnTopicItemListener topicItemListener) {
        this.topicItemListener = topicItemListener;
    }

    public final void showImageViewer(int position, ArrayList<String> imageUrls) {
        // Passes the adapter's context, every image URL and the tapped index to the viewer.
        TopicImageViewerActivity.openUrlsFromContext(context, imageUrls, position);
    }

    public static class ViewHolder {
        public CircleImageView    avatar;
        public TextView    authorName;
        public TextView    publishTime;
        public TextView    organization;
        public TextView    title;
        public TextView    content;
        public RelativeLayout imageContainer;
        public ImageView   image0;
        public ImageView   image1;
        public ImageView   image2;
        public ImageView   moreImage;
        public RelativeLayout praiseContainer;
        public ImageView   praiseIcon;
        public TextView    praiseCount;
        public RelativeLayout replyContainer;
        public TextView    replyCount;
        public View        lastReplyView;
        public TextView    fromText;
        public FrameLayout attachmentContainer;
        public ViewAttachment attachmentView;
    }

    /**
     * Author clicks pass the creator id, while praise and reply clicks pass the whole Topic; each
     * is called only when a listener is set.
     */
    public interface OnTopicItemListener {
        void onAuthorClick(int authorId);

        void onReplyClick(Topic topic);

        void onPraiseClick(Topic topic);
    }

}
