/*
 * Supplies the channel tab titles for a CommonNavigator strip from a list of ChannelItem. getCount
 * reports the list size, and getTitleView builds one styled text title per position, wiring its
 * click to the optional ChannelClickListener with that position and item. setChannels refills the
 * list and calls notifyDataSetChanged so the navigator asks for the count and titles again. No
 * indicator is supplied, so the selected tab shows only through the title's selected color.
 */
package channel.tabs;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.study.home.mainpage.bean.ChannelItem;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class ChannelTitleAdapter extends CommonNavigatorAdapter{

    /**
     * Starts non-null, and setChannels refills this same list rather than replacing it; getCount
     * and getChannel still treat a null list as empty because the field is public.
     */
    public List<ChannelItem> channels = new ArrayList<>();
    public ChannelClickListener clickListener;

    @Override
    public int getCount() {
        return channels == null ? 0 : channels.size();
    }

    @Override
    public IPagerIndicator getIndicator(Context context) {
        // Returning null means no indicator view is drawn for the selected tab.
        return null;
    }

    @Override
    public IPagerTitleView getTitleView(Context context, final int position) {
        SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(context);
        simplePagerTitleView.setTextSize(13);
        simplePagerTitleView.setNormalColor(Color.parseColor("#333333"));
        simplePagerTitleView.setSelectedColor(Color.parseColor("#0099ff"));
        // Assumes position is within 0..getCount()-1, which the navigator derives from getCount.
        ChannelItem item = channels.get(position);
        simplePagerTitleView.setText(item.getChannel());
        // Each dp value is converted to pixels for the screen density and truncated by the int
        // cast, e.g. 12dp at density 2.0 gives 24px.
        int padding_l = (int) DimensionUtils.dpToPx(context, 12.0f);
        int padding_r = (int) DimensionUtils.dpToPx(context, 14.0f);
        int padding_Y = (int) DimensionUtils.dpToPx(context, 4.0f);
        simplePagerTitleView.setPadding(padding_l, padding_Y, padding_r, padding_Y);
        // The item and position are captured when the view is built, so a click reports that
        // channel; with no listener set, clicks do nothing.
        final ChannelItem tempItem = item;
        simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(position, tempItem);
                }
            }
        });
        return simplePagerTitleView;
    }

    public List<ChannelItem> getChannels() {
        return channels;
    }

    public ChannelItem getChannel(int index) {
        // Returns null for a null or empty list or an index at or past the end, e.g. index 3 when
        // there are three channels.
        if (channels == null || channels.isEmpty() || index >= channels.size()) {
            return null;
        }
        return channels.get(index);
    }

    public void setClickListener(ChannelClickListener itemListener) {
        this.clickListener = itemListener;
    }

    public void setChannels(List<ChannelItem> lists) {
        // Copies into the adapter's own list, so a null argument leaves the adapter with no
        // channels.
        channels.clear();
        if (lists != null) {
            channels.addAll(lists);
        }
        notifyDataSetChanged();
    }

    public interface ChannelClickListener {
        void onItemClick(int position, ChannelItem data);
    }
}
