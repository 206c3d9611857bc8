/*
 * Binds a list of RssChannelItemInfo rows to a list view, choosing per row by resource type which
 * of the cover, content image, tag, classify and time views show and what they hold. Callers
 * change the shared channelList through the add, remove and clear methods, each of which notifies
 * the view, and getView reads the list by position. State set before display changes the rows:
 * fromFavorite adds a source tag to default-type rows, siteDao greys titles the current account
 * has read, and itemClickListener receives taps. formatRelativeDate and formatPubDate turn a
 * publication date into a relative label.
 */
package com.elnoren.mobile.rss.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.core.util.StringUtils2;
import com.elnoren.mobile.R;
import com.elnoren.mobile.rss.RssChannelItemInfo;
import com.elnoren.mobile.rss.RssSiteInfo;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.SSImageLoader;
import com.gartetor.util.ImageSizeUtil;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.favorite.SiteNewsCache;

import resource.cache.CacheFileUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * @Description: 频道详情适配器
 */
public class RssChannelItemAdapter extends BaseAdapter {
    public final String TAG = RssChannelItemAdapter.class.getSimpleName();
    public Context context;
    /**
     * Receives taps on a row's contentLayout; while it is null a tap runs only the instrumentation
     * calls.
     */
    public OnRssItemClickListener itemClickListener;
    /**
     * Held by reference from the constructor, so the caller's list and this adapter see the same
     * changes; getCount and getView read it directly.
     */
    public List<RssChannelItemInfo> channelList;
    public SSImageLoader imageLoader = SSImageLoader.getInstance();
    public LayoutInflater inflater;
    /**
     * Row layout inflated for each new row; titleView, classifyLayout and contentLayout are used
     * on every bind without a null check, so the layout must hold those ids.
     */
    public int layoutId;
    public String channel;
    /**
     * Optional source of read state; while it is null no title is greyed.
     */
    public SiteNewsCache siteDao;
    /**
     * When true, rows in the default branch get a source tag; when false that branch does not set
     * tagView text.
     */
    public boolean fromFavorite;

    /**
     * Uses rss_channel_content_item as the row layout.
     */
    public RssChannelItemAdapter(Context context, List<RssChannelItemInfo> channelList) {
        this(context, channelList, R.layout.rss_channel_content_item);
    }

    public RssChannelItemAdapter(Context context, List<RssChannelItemInfo> channelList, int layoutId) {
        this.context = context;
        this.channelList = channelList;
        this.layoutId = layoutId;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Each mutator changes the shared list and then notifies the adapter, so the list view rebinds
     * its visible rows.
     */
    public void addItem(RssChannelItemInfo itemInfo) {
        channelList.add(itemInfo);
        notifyDataSetChanged();
    }

    public void addItems(List<RssChannelItemInfo> itemInfos) {
        channelList.addAll(itemInfos);
        notifyDataSetChanged();
    }

    /**
     * Removes the first element equal to itemInfo; if none matches, the list is unchanged but
     * observers are still notified.
     */
    public void removeItem(RssChannelItemInfo itemInfo) {
        channelList.remove(itemInfo);
        notifyDataSetChanged();
    }

    public void clearItems() {
        channelList.clear();
        notifyDataSetChanged();
    }

    /**
     * 功能：以相对时间显示日期
     */
    public final String formatRelativeDate(String date, DateFormat sdf) {
        // Stays null when sdf cannot parse the date, so callers get null instead of a label.
        String restoreTime = null;
        try {
            Date nowDate = sdf.parse(date);
            Calendar nowCalendar = Calendar.getInstance();
            nowCalendar.setTime(nowDate);
            long nowTime = nowCalendar.getTimeInMillis();
            long currentTime = System.currentTimeMillis();
            long timeDifference = currentTime - nowTime;
            // The tests are strict: a difference of exactly 86,400,000 ms fails this one and
            // yields 24 hours, while 90,000,000 ms (25 hours) passes, and integer division gives
            // 1, so the label is 1 followed by the days suffix.
            if (timeDifference > 24 * 60 * 60 * 1000) {
                restoreTime = timeDifference / (24 * 60 * 60 * 1000) + "天前";
            } else if (timeDifference > 60 * 60 * 1000) {
                restoreTime = timeDifference / (60 * 60 * 1000) + "小时前";
            } else if (timeDifference > 60 * 1000) {
                restoreTime = timeDifference / (60 * 1000) + "分钟前";
            } else {
                // Differences of 60 seconds or less land here, and so do future dates, whose
                // difference is negative.
                restoreTime = "刚刚";
            }
        } catch (ParseException e) {
            restoreTime = null;
        }
        return restoreTime;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setFromFavorite(boolean fromFavorite) {
        this.fromFavorite = fromFavorite;
    }

    @Override
    public int getCount() {
        return channelList.size();
    }

    @Override
    public Object getItem(int position) {
        return channelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new row is inflated once and its views are cached in a ViewHolder kept as the view
        // tag, so later binds of a recycled row skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(layoutId, null);
            holder = new ViewHolder();
            holder.coverView = (ImageView) convertView.findViewById(R.id.ivCover);
            holder.contentImage = (ImageView) convertView.findViewById(R.id.ivRssContentImg);
            holder.titleView = (TextView) convertView.findViewById(R.id.tvRssContentTitle);
            holder.tagView = (TextView) convertView.findViewById(R.id.tvTag);
            holder.abstractView = (TextView) convertView.findViewById(R.id.tvRssContentAbstract);
            holder.timeView = (TextView) convertView.findViewById(R.id.tvRssContentTimeAndFrom);
            holder.classifyLayout = (LinearLayout) convertView.findViewById(R.id.llClassify);
            holder.classifyView = (TextView) convertView.findViewById(R.id.tvClassify);
            holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.llcontent);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Captured by the click listener below, so a tap reports the item and position of this
        // bind.
        final RssChannelItemInfo info = channelList.get(position);
        holder.titleView.setText(info.getTitle());

        // Recycled rows keep the visibility set by a previous type, so each branch sets the
        // views it uses.
        holder.classifyLayout.setVisibility(View.GONE);
        // Types 11, 12, 13, 101 and 102 hide the content image and abstract and show a tag plus,
        // for some, one text line; every other type goes to the default branch, which handles the
        // cached image and the date.
        if (info.getResourceType() == 11) {
            holder.tagView.setText(context.getResources().getString(R.string.tag_book));
            holder.tagView.getPaint().setFakeBoldText(true);
            holder.contentImage.setVisibility(View.GONE);
            holder.coverView.setImageResource(R.drawable.iv_favorite_book);
            holder.coverView.setVisibility(View.GONE);
            holder.abstractView.setVisibility(View.GONE);
            // The author line shows only when StringUtils2 reports it non-empty; otherwise
            // timeView is hidden.
            if (!StringUtils2.isEmpty(info.getAuthor())) {
                holder.timeView.setVisibility(View.VISIBLE);
                holder.timeView.setText(info.getAuthor());
            } else {
                holder.timeView.setVisibility(View.GONE);
            }
        } else if (info.getResourceType() == 12) {
            holder.tagView.setText(context.getResources().getString(R.string.tag_jour));
            holder.contentImage.setVisibility(View.GONE);
            holder.coverView.setImageResource(R.drawable.iv_favorite_jour);
            holder.coverView.setVisibility(View.GONE);
            holder.abstractView.setVisibility(View.GONE);
            holder.timeView.setText(info.getAuthor());
            holder.timeView.setVisibility(View.VISIBLE);
        } else if (info.getResourceType() == 13) {
            String jourSource = info.getSource();
            if (StringUtils2.isEmpty(jourSource)) {
                jourSource = "";
            }
            holder.tagView.setText(context.getResources().getString(R.string.tag_np));
            holder.contentImage.setVisibility(View.GONE);
            holder.coverView.setImageResource(R.drawable.iv_favorite_np);
            holder.coverView.setVisibility(View.GONE);
            holder.abstractView.setVisibility(View.GONE);
            // Type 13 shows the raw pubDate string, with no relative formatting.
            holder.timeView.setText(info.getPubDate());
            holder.timeView.setVisibility(View.VISIBLE);
        } else if (info.getResourceType() == 101) {
            holder.tagView.setText(context.getResources().getString(R.string.tag_hdgg));
            holder.contentImage.setVisibility(View.GONE);
            holder.coverView.setVisibility(View.GONE);
            holder.abstractView.setVisibility(View.GONE);
            holder.timeView.setText(info.getAuthor());
            // Types 101 and 102 set author text but keep timeView hidden, so only the title and
            // tag are visible.
            holder.timeView.setVisibility(View.GONE);
        } else if (info.getResourceType() == 102) {
            holder.tagView.setText(context.getResources().getString(R.string.tag_xljz));
            holder.contentImage.setVisibility(View.GONE);
            holder.coverView.setVisibility(View.GONE);
            holder.abstractView.setVisibility(View.GONE);
            holder.timeView.setText(info.getAuthor());
            holder.timeView.setVisibility(View.GONE);
        } else {
            if (fromFavorite) {
                String jourSource = info.getSource();
                // An empty source falls back to a fixed word, 报纸 for type 2 and Rss for any other
                // type, which then fills the tag_rss format string.
                if (info.getResourceType() == 2) {
                    if (StringUtils2.isEmpty(jourSource)) {
                        jourSource = "报纸";
                    }
                } else {
                    if (StringUtils2.isEmpty(jourSource)) {
                        jourSource = "Rss";
                    }
                }
                holder.tagView.setText(String.format(context.getResources().getString(R.string.tag_rss), jourSource));
            }
            // The classify strip shows only in the default branch and only when reVersion is
            // non-empty.
            if (!StringUtils2.isEmpty(info.getReVersion())) {
                holder.classifyView.setText(info.getReVersion());
                holder.classifyLayout.setVisibility(View.VISIBLE);
            } else {
                holder.classifyLayout.setVisibility(View.GONE);
            }
            holder.coverView.setVisibility(View.GONE);
            // A cached image file keyed by the item id is loaded while binding; when the loader
            // returns null, the content image is hidden.
            final String imgPath = CacheFileUtil.getImagePath(info.getId());
            Bitmap bitmap = imageLoader.loadLocalImageSync(imgPath);
            if (bitmap != null) {
                int maxHeight = context.getResources().getDimensionPixelSize(R.dimen.adCover_height);
                int maxWidth = context.getResources().getDimensionPixelSize(R.dimen.adCover_width);
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();

                // Oversized bitmaps shrink to fit the adCover bounds: one that is only too wide
                // scales to maxWidth, one that is only too tall scales to maxHeight, and when both
                // are exceeded the width implied by maxHeight is used, capped at maxWidth. With
                // bounds 200x100 and a 400x300 bitmap, 400/300*100 = 133.3, below 200, so it
                // scales to width 133.
                if (width > maxWidth || height > maxHeight) {
                    if (width > maxWidth && height <= maxHeight) {
                        bitmap = ImageSizeUtil.scaleByWidth(bitmap, maxWidth);
                    } else if (height > maxHeight && width <= maxWidth) {
                        bitmap = ImageSizeUtil.scaleByHeight(bitmap, maxHeight);
                    } else {
                        double newWidth = (double) width / height * maxHeight;
                        maxWidth = (int) ((newWidth > maxWidth) ? maxWidth : newWidth);
                        bitmap = ImageSizeUtil.scaleByWidth(bitmap, maxWidth);
                    }
                }
                holder.contentImage.setImageBitmap(bitmap);
                holder.contentImage.setVisibility(View.VISIBLE);
            } else {
                holder.contentImage.setVisibility(View.GONE);
            }
            String abstractText = info.getDescription();
            if (!(abstractText == null || abstractText.equals(""))) {
                abstractText = Html.fromHtml(abstractText).toString();//去除html标签
            }
            // The time line shows the raw pubDate; formatPubDate is not called in getView.
            String time = info.getPubDate();

            if (!(time == null || time.equals(""))) {
                holder.timeView.setText(time);
                holder.timeView.setVisibility(View.VISIBLE);
            } else {
                holder.timeView.setVisibility(View.GONE);
            }
        }

        // The item's RssSiteInfo carries a string of reader uids, and the title turns grey when
        // that string contains the current account's uid. Setting a colour on every bind keeps
        // recycled rows from showing a previous item's state.
        String uids = null;
        if (siteDao != null) {
            RssSiteInfo rssSiteInfo = siteDao.getNews(info.getId());
            if (rssSiteInfo != null) {
                uids = rssSiteInfo.getAlreadyReadedUsers();
            }
        }
        //判断是否读取过
        if (uids != null && uids.contains(AccountManager.getInstance().getAccount().getUid())) {
            holder.titleView.setTextColor(0xFF888888);
        } else {
            holder.titleView.setTextColor(0xFF000000);
        }
        // A fresh listener is set on each bind, replacing the one left on the recycled row, so
        // taps always report the item bound now.
        holder.contentLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                NBSActionInstrumentation.onClickEventEnter(arg0);
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(info, position);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        return convertView;
    }

    public void setItemClickListener(OnRssItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Takes effect on the next getView; rows already on screen keep their colour until they are
     * rebound.
     */
    public void setSiteDao(SiteNewsCache siteDao) {
        this.siteDao = siteDao;
    }

    /**
     * Per-row cache of the views found once at inflation, stored as the row view's tag.
     */
    public class ViewHolder {
        public ImageView coverView;
        public ImageView contentImage;
        public TextView titleView;
        public TextView tagView;
        public TextView abstractView;
        public TextView timeView;
        public TextView classifyView;
        public LinearLayout classifyLayout;
        public LinearLayout contentLayout;
        public boolean readFlag = false;
    }

    /**
     * Called on a tap with the bound item and its list position.
     */
    public interface OnRssItemClickListener {
        public void onItemClick(RssChannelItemInfo info, int position);
    }

    /**
     * 格式化rss发布时间
     */
    public final String formatPubDate(RssChannelItemInfo info) {
        // Chooses the pattern by resource type, a dotted date-only form for type 2 and a dashed
        // date with hours and minutes otherwise, then returns the relative label, or null when the
        // date does not match.
        SimpleDateFormat sdf;
        if (info.getResourceType() == 2) {
            sdf = new SimpleDateFormat("yyy.MM.dd");
        } else {
            sdf = new SimpleDateFormat("yyy-MM-dd HH:mm");
        }
        return formatRelativeDate(info.getPubDate(), sdf);
    }
}
