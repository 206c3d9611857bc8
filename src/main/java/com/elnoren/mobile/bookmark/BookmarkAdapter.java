/*
 * Shows bookmarks in a list, one row per Bookmark, using the item_bookmark_new layout. getView
 * inflates a row once, caches its child views in a ViewHolder kept as the row's tag, and on every
 * call rebinds the cover logo, chapter title, author-and-course line and delete button for the
 * bookmark at that position. User actions leave through BookmarkOperationListener.
 * setOperationListener must be called before any delete or course tap, because the click handlers
 * call the listener without a null check. The icon's pixel size is read from resources in the
 * constructor and used to request a logo of that size.
 */
package com.elnoren.mobile.bookmark;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util4.ImageUrlUtils;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class BookmarkAdapter extends ArrayAdapter<Bookmark> {
    /**
     * Drawable shown while a cover loads, and kept when a bookmark has no cover URL.
     */
    public int defaultIcon = R.drawable.img_default_bookmark;
    /**
     * Pixel size read once from dimension resources; loadLogo puts the width and height into the
     * sized image URL.
     */
    public final int itemIconWidth;
    public final int itemIconHeight;
    public LayoutInflater inflater;
    public BookmarkOperationListener operationListener;

    public Context context;

    /**
     * Receives user actions from rows; the adapter passes on the row's Bookmark unchanged.
     */
    public interface BookmarkOperationListener {
        void onDelete(Bookmark bookmark);
        void onCourseClick(Bookmark bookmark);
    }


    public BookmarkAdapter(Context context, List<Bookmark> objects) {
        super(context, R.layout.item_bookmark_new, objects);
        this.context = context;
        inflater = LayoutInflater.from(context);
        itemIconWidth = context.getResources().getDimensionPixelSize(R.dimen.downloadcenter_itemicon_width);
        itemIconHeight = context.getResources().getDimensionPixelSize(R.dimen.downloadcenter_itemicon_height);
    }

    public void setOperationListener(BookmarkOperationListener listener) {
        this.operationListener = listener;
    }

    /**
     * The default drawable is set first, so a recycled row does not keep the previous bookmark's
     * picture while the new one loads. If downloadUrl is blank, the default stays. A non-blank URL
     * is turned into a sized URL from itemIconWidth and itemIconHeight, and ImageLoader2 fills the
     * view from it.
     */
    public final void loadLogo(ImageView view, String downloadUrl, int defaultIcon) {
        view.setImageResource(defaultIcon);
        if (StringUtils3.isBlank(downloadUrl)) {
            return;
        }
        String logoUrl = ImageUrlUtils.shapedUrl(downloadUrl, itemIconWidth, itemIconHeight, 1);
        ImageLoader2.loadImage(context, logoUrl, view);
    }

    /**
     * Cached child views of one row. getView fills them only when it inflates a new row, and
     * reuses them through the row's tag after that.
     */
    public static class ViewHolder {
        public LinearLayout itemContainer;
        public TextView titleView;
        public TextView contentView;
        public TextView courseView;
        public TextView deleteView;
        public LinearLayout optionsContainer;
        public ImageView iconView;
        public TextView attachView;
    }

    /**
     * Type 2 bookmarks show their attach text. Every other type hides the view with GONE, so it
     * takes no space in a reused row.
     */
    public final void bindAttach(ViewHolder holder, Bookmark bookmark) {
        if (bookmark.getType() == 2) {
            holder.attachView.setText(bookmark.getAttach());
            holder.attachView.setVisibility(View.VISIBLE);
        } else {
            holder.attachView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds "author.《course》". For example, author "Li" and course "Math" give "Li.《Math》", while
     * an empty author drops the prefix and its dot, giving "《Math》".
     */
    public final void bindSource(ViewHolder holder, Bookmark bookmark) {
        String author = "";
        if (!StringUtils3.isEmpty(bookmark.getAuthor())) {
            author = bookmark.getAuthor() + ".";
        }
        String newString = author + "《" + bookmark.getCourseName() + "》";
        holder.contentView.setText(newString);
    }

    /**
     * Type 2 gets its own icon and any other type gets the general bookmark icon, so the image is
     * overwritten whenever this runs on a reused row.
     */
    public final void bindIcon(ViewHolder holder, Bookmark bookmark) {
        if (bookmark.getType() == 2) {
            holder.iconView.setImageResource(R.drawable.img_qikan_icon);
        } else {
            holder.iconView.setImageResource(R.drawable.ic_bookmark_item);
        }
    }

    /**
     * Measures the options container with no size limit to learn its natural width. It then gives
     * the item container a right margin of minus that width, so the container extends past its
     * parent's right edge by the options' width. For example, options measured at 120 px give
     * rightMargin -120. The cast needs the item container's layout params to be
     * MarginLayoutParams.
     */
    public final void hideOptionsOffscreen(ViewHolder holder) {
        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        holder.optionsContainer.measure(width, height);
        int optionsWidth = holder.optionsContainer.getMeasuredWidth();

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.itemContainer.getLayoutParams();
        params.rightMargin = -optionsWidth;
        holder.itemContainer.setLayoutParams(params);
    }

    public final void bindDeleteOption(ViewHolder holder, final Bookmark bookmark) {
        // Label and background are reapplied on each bind, so a reused row always shows the delete
        // style.
        holder.deleteView.setText("删除");
        holder.deleteView.setBackgroundColor(Color.parseColor("#FA372D"));

        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // A tap that CommonUtils.isFastClick reports as too quick returns early, still
                // pairing the instrumentation exit with its enter.
                if (CommonUtils.isFastClick()) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                // 处理删除操作
                operationListener.onDelete(bookmark);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Runs after binding, so the margin is recomputed from the options' current width each
        // time the row is bound.
        hideOptionsOffscreen(holder);
    }

    /**
     * Visibility is reset to VISIBLE first, so a row hidden earlier shows again. Type 4 keeps the
     * view only when attach is "1", the value MarkDataLoader writes when DownloadManager has a
     * task for the course, and sets no text or click listener here. Other types show the course
     * name in 《》, or empty text when the name is blank, and pass taps to onCourseClick.
     */
    public final void bindCourseOption(ViewHolder holder, final Bookmark bookmark) {
        holder.courseView.setVisibility(View.VISIBLE);
        if (bookmark.getType() == 4) {

            if (!bookmark.getAttach().equals("1")) {
                holder.courseView.setVisibility(View.GONE);
            }
        } else {

            if (StringUtils3.isBlank(bookmark.getCourseName())) {
                holder.courseView.setText("");
            } else {
                String newString = "《" + bookmark.getCourseName() + "》";
                holder.courseView.setText(newString);
            }

            holder.courseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if (CommonUtils.isFastClick()) {
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }
                    operationListener.onCourseClick(bookmark);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so the root's layout_ attributes from XML are not applied
            // to it. The holder is filled here and stored as the tag for reuse.
            convertView = inflater.inflate(R.layout.item_bookmark_new, null);
            holder = new ViewHolder();

            holder.itemContainer = convertView.findViewById(R.id.itemContainer);
            // 从布局中获取控件实例并缓存到ViewHolder中
            holder.titleView = convertView.findViewById(R.id.tv_title);
            holder.contentView = convertView.findViewById(R.id.tv_content);

            holder.deleteView = convertView.findViewById(R.id.tv_option);
            holder.optionsContainer = convertView.findViewById(R.id.ll_options);
            holder.iconView = convertView.findViewById(R.id.iv_icon);

            convertView.setTag(holder);
        } else {
            // A recycled row already carries the ViewHolder stored when it was inflated.
            holder = (ViewHolder) convertView.getTag();
        }

        // Every shown field is set again below, because convertView may still display another
        // bookmark.
        Bookmark item = getItem(position);
        loadLogo(holder.iconView, item.getCover(), defaultIcon);
        holder.titleView.setText(item.getChapterName());
        bindSource(holder, item);
        bindDeleteOption(holder, item);

        return convertView;
    }

}
