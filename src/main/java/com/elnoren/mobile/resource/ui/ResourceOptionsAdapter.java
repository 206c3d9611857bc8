/*
 * Renders a list of Resource items as swipeable rows, each showing a label, a logo and a move
 * option that stays hidden until the row is swiped. getView reuses recycled rows through a
 * ViewHolder kept in the view tag. It then calls bindResourceIcon to fill the label and logo, and
 * bindMoveOption to wire the move button to the registered OnOptionsClickListener. The item
 * container gets a negative right margin equal to the measured width of the options, which pushes
 * the options off-screen. setOptionsListener must be called before a move button is tapped,
 * because the click handler calls the listener without a null check.
 */
package com.elnoren.mobile.resource.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.ViewSwipeListItem;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class ResourceOptionsAdapter extends ArrayAdapter<Resource> {

    public Context context;
    public LayoutInflater inflater;
    /**
     * This is the same list passed to the ArrayAdapter superclass; getView reads items through
     * getItem, not through this field.
     */
    public List<Resource> resources;
    /**
     * Receives move clicks; it is null until setOptionsListener runs.
     */
    public OnOptionsClickListener optionsListener;

    public void setOptionsListener(OnOptionsClickListener onOptionsClickedListener) {
        this.optionsListener = onOptionsClickedListener;
    }

    public ResourceOptionsAdapter(Context context, List<Resource> resSystemAppList) {
        // item_system_app is given to ArrayAdapter as the row layout, but getView inflates rows
        // itself and never calls the superclass view.
        super(context, R.layout.item_system_app, resSystemAppList);
        this.context = context;
        this.resources = resSystemAppList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Inflation and child lookups happen only for new rows. Recycled rows get their holder
        // back from the tag set here, so every row this adapter produces must carry a ViewHolder
        // tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_system_app, null);
            holder = new ViewHolder();
            holder.itemContainer = convertView.findViewById(R.id.itemContainer);
            holder.label = convertView.findViewById(R.id.tvLabel);
            holder.logo = convertView.findViewById(R.id.ivLogo);
            holder.optionsContainer = convertView.findViewById(R.id.ll_options);
            holder.moveOption = convertView.findViewById(R.id.tv_option1);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Binding runs on both paths, so a recycled row has every shown field overwritten for its
        // new position.
        Resource resource = getItem(position);
        bindResourceIcon(holder, resource);
        bindMoveOption(convertView, holder, resource);
        return convertView;
    }

    public final void bindMoveOption(View convertView, ViewHolder holder, final Resource resource) {
        // Visibility, text and background are set on every bind rather than once at inflation, so
        // each row shows the same move option whatever it displayed before.
        holder.moveOption.setVisibility(View.VISIBLE);
        holder.moveOption.setText(R.string.move_resource);
        holder.moveOption.setBackgroundResource(R.color.color_commen_move);
        setSwipeable(convertView, true);
        // The anonymous listener captures the resource bound to this row and replaces the previous
        // listener, so a recycled row reports the item it currently shows.
        holder.moveOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                optionsListener.onMoveClick(resource);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        hideSwipeOffset(holder);
    }

    public final void hideSwipeOffset(ViewHolder holder) {
        // UNSPECIFIED specs let the options container measure at its natural width, unconstrained
        // by the parent. For example, if the container measures 72px, optionsWidth is 72 and the
        // right margin becomes -72.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        holder.optionsContainer.measure(widthMeasureSpec, heightMeasureSpec);
        int optionsWidth = holder.optionsContainer.getMeasuredWidth();
        // Shift the item container by the options width so the options stay hidden until swiped
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.itemContainer.getLayoutParams();
        // itemContainer's layout params must be MarginLayoutParams or the cast throws
        // ClassCastException; setLayoutParams is called again so the new margin triggers a layout
        // pass.
        layoutParams.rightMargin = -optionsWidth;
        holder.itemContainer.setLayoutParams(layoutParams);
    }

    public final void setSwipeable(View view, boolean slideable) {
        // Any row that is not a ViewSwipeListItem is left untouched, so a plain layout root simply
        // cannot be swiped.
        if (ViewSwipeListItem.class.isInstance(view)) {
            ((ViewSwipeListItem) view).setSlideable(slideable);
        }
    }

    /**
     * Sets label and logo only when the resource bridges to an AppInfo; for unmatched app ids the
     * label and logo are cleared, so a recycled row does not keep its previous content.
     */
    public final void bindResourceIcon(ViewHolder holder, Resource resource) {
        holder.label.setText("");
        holder.logo.setImageDrawable(null);
        // The bridge result is typed Object; any result that is not an AppInfo, including null,
        // leaves the row blank as cleared above.
        Object bridge = ResourceClassBridge.parseContentByCataid(resource);
        if (bridge instanceof AppInfo) {
            AppInfo appInfo = (AppInfo) bridge;
            holder.label.setText(appInfo.getName());
            // App ids are compared against string resources in order, and the first match picks
            // the icon. An AppInfo whose id matches none of them keeps its name but shows no logo.
            if (StringUtils3.isEqual(appInfo.getAppId(), context.getString(R.string.site_id_res_book_mark))) {
                holder.logo.setImageResource(R.drawable.ic_resource_bookmark);
            } else if (StringUtils3.isEqual(appInfo.getAppId(), context.getString(R.string.site_id_res_course))) {
                holder.logo.setImageResource(R.drawable.ic_resource_course);
            } else if (StringUtils3.isEqual(appInfo.getAppId(), context.getString(R.string.site_id_res_cloud))) {
                holder.logo.setImageResource(R.drawable.ic_resource_cloud);
            } else if (StringUtils3.isEqual(appInfo.getAppId(), context.getString(R.string.site_id_res_down))) {
                holder.logo.setImageResource(R.drawable.img_downloadcenter);
            }
        }
    }

    /**
     * Holds the child views looked up once per inflated row. It is an inner class, so each holder
     * keeps a reference to its adapter.
     */
    public class ViewHolder {
        public LinearLayout itemContainer;
        public TextView label;
        public ImageView logo;
        public LinearLayout optionsContainer;
        public TextView moveOption;
    }

    /**
     * Implemented by the hosting screen; onMoveClick receives the Resource bound to the tapped
     * row.
     */
    public interface OnOptionsClickListener {
        void onMoveClick(Resource resource);
    }
}
