/*
 * Opens an AppInfo or a Resource either as a fragment handed to the child-fragment listener, when
 * one was given, or as an activity started from the held Activity. openResource turns resources of
 * one catalog into a web viewer or a folder list and converts every other resource into an AppInfo
 * for openApp. openApp shows an optional message, stops on unavailable apps, matches the app id
 * against site-id string resources, and otherwise falls back to a web viewer. The create methods
 * build the intents and fragments, and every activity launch goes through startIntent.
 */
package app.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.elnoren.android.widget.CxToast;
import com.elnoren.core.ChildFragment;
import com.elnoren.core.FragmentContainerActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.contentcenter.audio.ui.ContentCenterAudioActivity;
import com.elnoren.mobile.contentcenter.ui.ContentCenterResourceActivity;
import com.elnoren.mobile.contentcenter.video.ui.ContentCenterVideoActivity;
import com.elnoren.mobile.main.subscribemarket.ui.AppSubscribeMarketActivity;
import com.elnoren.mobile.main.subscribemarket.ui.NpSubscribeMarketActivity;
import com.elnoren.mobile.main.subscribemarket.ui.RssSubscribeMarketActivity;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.market.ResourceMarketFragment;
import com.elnoren.mobile.rss.RssCataInfo;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewerFragment;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.gartetor.util.StringUtils3;

/**
 * App Launcher, 用于在 Activity 或者 Fragment 中打开应用。
 */
public class AppLauncher {
    public Activity activity;
    /**
     * May be null; each branch that could show a fragment checks it and starts an activity
     * instead.
     */
    public ChildFragment.OnStartFragmentInChildListener fragmentListener;

    public AppLauncher(Activity activity, ChildFragment.OnStartFragmentInChildListener fragmentListener) {
        this.activity = activity;
        this.fragmentListener = fragmentListener;
    }

    public final Intent createAudioIntent() {
        Intent intent = new Intent(activity, ContentCenterAudioActivity.class);
        RssCataInfo cata = new RssCataInfo();
        cata.setCataName("有声读物");
        cata.setResourceType(4);
        cata.setCataId("-4");
        intent.putExtra("cata", cata);
        return intent;
    }

    /**
     * Unlike the audio and video intents, which pass an RssCataInfo under "cata", this one passes
     * a catalog URL and flat extras; the catalog id comes from a string resource.
     */
    public Intent createBookLibraryIntent() {
        Intent intent = new Intent(activity, ContentCenterResourceActivity.class);
        Context context = activity;
        String cataId = context.getString(R.string.app_cataid_library);
        intent.putExtra("url", ApiUrls.getCataUrl(context, cataId));
        intent.putExtra("title", "图书馆市场");
        intent.putExtra("resType", 15);
        intent.putExtra("isCata", 0);
        return intent;
    }

    public final Intent createVideoIntent() {
        Intent intent = new Intent(activity, ContentCenterVideoActivity.class);
        RssCataInfo cata = new RssCataInfo();
        cata.setCataName("视频");
        cata.setResourceType(3);
        cata.setCataId("-3");
        intent.putExtra("cata", cata);
        return intent;
    }

    /**
     * A useClientTool of 2 picks the common viewer fragment; any other value, including 0, picks
     * the standard one.
     */
    public final Fragment createAppFragment(AppInfo appInfo) {
        int useClientTool = appInfo.getUseClientTool();
        WebViewerParams webViewerParams = new WebViewerParams();
        webViewerParams.setUseClientTool(useClientTool);
        webViewerParams.setUrl(appInfo.getUrl());
        webViewerParams.setTitle(appInfo.getName());
        return useClientTool == 2 ? WebAppCommonViewerFragment.newInstance(webViewerParams) : WebAppViewerFragment.newInstance(webViewerParams);
    }

    /**
     * Uses the same 2-versus-other rule as createAppFragment, but for activities, so both launch
     * paths open the same kind of viewer for a given app.
     */
    public final Intent createAppIntent(AppInfo appInfo) {
        int useClientTool = appInfo.getUseClientTool();
        Intent intent = useClientTool == 2 ?
                new Intent(activity, WebAppCommonViewer.class) :
                new Intent(activity, WebAppViewerActivity.class);

        WebViewerParams webViewerParams = new WebViewerParams();
        webViewerParams.setUseClientTool(useClientTool);
        webViewerParams.setUrl(appInfo.getUrl());
        webViewerParams.setTitle(appInfo.getName());
        // Only this activity path sets the close-button flag; the fragment built by
        // createAppFragment leaves it unset.
        webViewerParams.setShowCloseBtnOnForwardPage(1);
        intent.putExtra("webViewerParams", webViewerParams);
        return intent;
    }

    public void openApp(AppInfo appInfo) {
        if (!StringUtils3.isEmpty(appInfo.getMsg())) {
            CxToast.makeText(activity.getApplicationContext(), appInfo.getMsg()).show();
        }

        // The message toast comes before this check, so an unavailable app still shows its message
        // before nothing opens.
        if (appInfo.getAvailable() == 0) {
            return;
        }

        // Each branch calls equals on getAppId(), so an AppInfo with a null app id throws here
        // rather than reaching the fallback.
        if (appInfo.getAppId().equals(activity.getString(R.string.site_id_my_newspaper))) {
            startIntent(new Intent(activity, NpSubscribeMarketActivity.class));
        } else if (appInfo.getAppId().equals(activity.getString(R.string.site_id_rss))) {
            startIntent(new Intent(activity, RssSubscribeMarketActivity.class));
        } else if (appInfo.getAppId().equals(activity.getString(R.string.site_id_app))) {
            startIntent(new Intent(activity, AppSubscribeMarketActivity.class));
        } else if (appInfo.getAppId().equals(activity.getString(R.string.site_id_my_video))) {
            startIntent(createVideoIntent());
        } else if (appInfo.getAppId().equals(activity.getString(R.string.site_id_my_audio))) {
            startIntent(createAudioIntent());
        } else {
            // Any other app opens as a fragment where a listener exists; with no listener (the
            // market's own screens) it opens in the web viewer activity.
            Fragment fragment = createAppFragment(appInfo);
            if (fragmentListener != null) {
                fragmentListener.replaceFragment(fragment);
            } else {
                startIntent(createAppIntent(appInfo));
            }
        }
    }

    public void openResource(Resource resource) {
        // Only resources in this one catalog take the folder path; every other catalog id goes to
        // openApp at the end.
        if (StringUtils3.isEqual(resource.getCataid(), "100000014")) {
            FolderInfo folderInfo = ResourceClassBridge.resourceToFolderInfo(resource);
            // A folder with no sub items opens its resurl in a web viewer; otherwise its cfid
            // becomes a folder URL for a ResourceMarketFragment list.
            if (folderInfo.getHasSubItem() == 0) {
                int useClientTool = folderInfo.getUseClientTool();
                WebViewerParams webViewerParams = new WebViewerParams();
                webViewerParams.setUseClientTool(useClientTool);
                webViewerParams.setUrl(folderInfo.getResurl());
                webViewerParams.setTitle(folderInfo.getFolderName());
                // The declared type WebAppViewerFragment also holds the common viewer fragment, so
                // that fragment must extend it for this line to compile.
                WebAppViewerFragment fragment = useClientTool == 2 ? WebAppCommonViewerFragment.newInstance(webViewerParams) : WebAppViewerFragment.newInstance(webViewerParams);
                // Falls back to an activity if either the listener or the fragment is null,
                // picking the activity with the same useClientTool test.
                if (fragmentListener != null && fragment != null) {
                    fragmentListener.replaceFragment(fragment);
                } else {
                    Intent intent = useClientTool == 2 ?
                            new Intent(activity, WebAppCommonViewer.class) :
                            new Intent(activity, WebAppViewerActivity.class);
                    intent.putExtra("webViewerParams", webViewerParams);
                    startIntent(intent);
                }
            } else {
                String url = ApiUrls.getFolderUrl(activity, folderInfo.getCfid());
                String title = folderInfo.getFolderName();
                if (fragmentListener != null) {
                    fragmentListener.replaceFragment(ResourceMarketFragment.newInstance(url, title));
                } else {
                    // The container activity receives the fragment class name plus the same url
                    // and title that ResourceMarketFragment.newInstance takes in the listener
                    // branch.
                    Intent intent = new Intent(activity, FragmentContainerActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", title);
                    intent.putExtra("fragment", ResourceMarketFragment.class.getName());
                    startIntent(intent);
                }
            }
        } else {
            // Resources from other catalogs go through openApp, so its message toast and
            // availability check apply to them too.
            openApp(ResourceClassBridge.resourceToAppInfo(resource));
        }
    }

    /**
     * The one place where this class starts activities.
     */
    public void startIntent(Intent intent) {
        activity.startActivity(intent);
    }
}
