/*
 * Handles taps on a grid of subscribed items. Each tap is turned into an adapter index, and taps
 * in header rows, past the last item or during edit mode are ignored. The item is then routed by
 * its type: a null item opens the app market page, an AppInfo goes to the overridable
 * onAppItemClicked hook, and an RssChannelInfo opens its channel content screen. setAdapter must
 * be called before the first tap, because onItemClick reads the adapter directly.
 */
package com.elnoren.mobile.main.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.elnoren.core.ChildFragment;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.IResourceInfo;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.contentcenter.ui.ContentCenterResourceActivity;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.rss.ui.RssChannelContentActivity;
import com.elnoren.mobile.widget.DragGridView;
import com.gartetor.util.ActivityUtils;

public class AppMarketItemClickListener implements AdapterView.OnItemClickListener {
    
    public Activity activity;
    public SubscriptionAdapter adapter;

    public AppMarketItemClickListener(Activity activity) {
        this.activity = activity;
    }

    /**
     * Empty by default, so subclasses can add preparation work by overriding it.
     */
    public void onPrepare() {}

    /**
     * Empty by default; onItemClick calls it for every AppInfo item, so subclasses override it to
     * act on app taps.
     */
    public void onAppItemClicked(AppInfo appInfo) {}

    public void setAdapter(SubscriptionAdapter adapter) {
        this.adapter = adapter;
    }

    public void setOnStartFragmentListener(ChildFragment.OnStartFragmentInChildListener l) {}

    public void startIntent(Intent data) {
        activity.startActivity(data);
    }

    /**
     * Description 打开应用市场
     */
    public void openAppMarket(){
        // ContentCenterResourceActivity reads these extras: the market URL, the title, the
        // resource type and the catalog flag.
        Intent i = new Intent(activity, ContentCenterResourceActivity.class);
        i.putExtra("url", ApiUrls.getAppMarketUrl(activity, "0"));
        i.putExtra("title", "应用市场");
        i.putExtra("resType", 15);
        i.putExtra("isCata", 0);
        activity.startActivity(i);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final DragGridView grid = (DragGridView) parent;
        // Header rows fill whole grid rows, so header count times columns is subtracted. For
        // example, 1 header and 4 columns turn position 6 into index 2.
        final int index = position - grid.getHeaderViewCount() * grid.getNumColumns();
        // A negative index means a header cell was tapped, and an index at or past getCount means
        // there is no item at that spot.
        if (index < 0 || index >= adapter.getCount()) {
            return;
        }
        // In edit mode taps do nothing, so drag and edit gestures don't also open items.
        if (adapter.isEditMode()) {
            return;
        }

        IResourceInfo appInfo = (IResourceInfo) adapter.getItem(index);

        // A null item stands for the market entry slot rather than a real resource.
        if (appInfo == null) {
            openAppMarket();
        } else if (appInfo instanceof AppInfo) {
            onAppItemClicked((AppInfo) appInfo);
        } else if (appInfo instanceof RssChannelInfo) {
            ((RssChannelInfo) appInfo).setAddState(2);
            // setAddState(2) is called before the channel is put in the extra, so the extra
            // carries the updated state.
            Intent i = new Intent(activity, RssChannelContentActivity.class);
            i.putExtra("channelInfo", (RssChannelInfo) appInfo);
            activity.startActivity(i);
            // A transition override only takes effect when it directly follows startActivity.
            activity.overridePendingTransition(R.anim.slide_in_right,com.gartetor.R.anim.scale_out_left);
            ActivityUtils.afterStartActivity(activity);
        }
    }
}
