/*
 * Extends the web viewer with a bottom bar that appears after each page load, offering back, home
 * and favourite actions. The bar's views are looked up and the favourite state is read from
 * ScholarshipManager once, on the first load that finds them. Later loads re-attach the back/home
 * handlers and replay the slide-in. Favourites are keyed by the absolute value of the URL's hash
 * code, and that same key is used both to check and to store a record.
 */
package com.elnoren.mobile.webapp.ui;

import android.content.Intent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.gartetor.document.RssFavoriteInfo;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.scholar.ScholarshipManager;

@NBSInstrumented
public class WebAppViewerWithBarFragment extends WebAppViewerFragment implements View.OnClickListener {

    public static final String TAG6 = "WebAppViewerWithBarFragment";
    public ImageView textSizeButton;
    public ImageView shareButton;
    public ImageView favouriteButton;
    public ImageView backButton;
    public ImageView homeButton;

    public View bottomBar;
    /**
     * Mirrors whether the current URL has a favourite record; the star icon and the add/remove
     * choice in onClick follow it.
     */
    public boolean isFavorite;
    public ScholarshipManager favoriteManager;


    public static WebAppViewerWithBarFragment newInstance6(WebViewerParams viewerParams) {
        WebAppViewerWithBarFragment fragment = new WebAppViewerWithBarFragment();
        attachParams(fragment, viewerParams);
        return fragment;
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_web_app_viewer_with_bar;
    }

    /**
     * Returns null when the URL is null. Otherwise newsId is the decimal absolute hash, e.g. a
     * hash of -42 becomes "42", matching the key checked in showBottomBar.
     */
    public RssFavoriteInfo createFavoriteInfo() {
        if (viewerParams.getUrl() == null) {
            return null;
        } else {
            RssFavoriteInfo favorite = new RssFavoriteInfo();
            favorite.setNewsId("" + Math.abs(viewerParams.getUrl().hashCode()));
            favorite.setTitle(viewerParams.getTitle());
            favorite.setDetailUrl(viewerParams.getUrl());
            favorite.setResourceType(viewerParams.getFavoritesType());

            return favorite;
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v.getId() == R.id.ivTextSize) {

        } else if (v.getId() == R.id.ivFavourites) {
            // Removes the record if it is already a favourite. Otherwise it adds one only when the
            // URL is non-empty, and shows a toast instead when it is empty.
            if (isFavorite) {
                favoriteManager.removeFavorite(createFavoriteInfo());
                updateFavoriteState(false);
            } else {
                if (StringUtils3.isEmpty(viewerParams.getUrl())) {
                    CxToast.makeText(getActivity(), "内容为空，暂不支持收藏").show();
                } else {
                    favoriteManager.addFavorite(createFavoriteInfo());
                    updateFavoriteState(true);
                }
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Sets the flag, icon and toast together so they cannot disagree. It needs favouriteButton,
     * which is only bound once showBottomBar has found the bar.
     */
    public void updateFavoriteState(boolean addFavorite) {
        if (addFavorite) {
            isFavorite = true;
            favouriteButton.setImageResource(R.drawable.rss_collected);
            CxToast.makeText(getActivity(), getActivity().getString(R.string.message_add_to_favorite)).show();
        } else {
            isFavorite = false;
            favouriteButton.setImageResource(R.drawable.rss_uncollected);
            CxToast.makeText(getActivity(), getActivity().getString(R.string.message_remove_from_favorite)).show();
        }
    }

    public void showBottomBar() {
        // A blank URL keeps the bar hidden, and skips the favourite lookup that needs a URL hash.
        if (viewerParams.getUrl() == null || viewerParams.getUrl().trim().equals("")) {
            return;
        }
        if (rootView == null) {
            return;
        }
        // Views are looked up only on the first call that finds the bar. If the bar is absent, the
        // next call tries again.
        if (bottomBar == null) {
            bottomBar = rootView.findViewById(R.id.bottom_bar);
            if (bottomBar == null) {
                return;
            }
            textSizeButton = (ImageView) bottomBar.findViewById(R.id.ivTextSize);
            textSizeButton.setOnClickListener(this);
            shareButton = (ImageView) bottomBar.findViewById(R.id.ivShare);
            shareButton.setOnClickListener(this);
            favouriteButton = (ImageView) bottomBar.findViewById(R.id.ivFavourites);
            favouriteButton.setOnClickListener(this);

            backButton = (ImageView) bottomBar.findViewById(R.id.ivBarBack);
            homeButton = (ImageView) bottomBar.findViewById(R.id.ivBarHome);

            // Same key as createFavoriteInfo's newsId, so a stored favourite is recognised on
            // reopening.
            String resourceId = "" + Math.abs(viewerParams.getUrl().hashCode());
            favoriteManager = ScholarshipManager.getInstance();
            if (favoriteManager.hasRecord(resourceId)) {
                isFavorite = true;
                favouriteButton.setImageResource(R.drawable.rss_collected);
            } else {
                isFavorite = false;
                favouriteButton.setImageResource(R.drawable.rss_uncollected);
            }
        }

        // Re-set on every call, i.e. after every page load; the back button follows the fragment's
        // own back handling.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                onBackPressed();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // The target action comes from the params. CLEAR_TOP removes screens above an
                // existing instance, and SINGLE_TOP reuses it instead of creating another.
                Intent i = new Intent(viewerParams.getHomeAction());
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);   // 清空直到home
                i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);   // 复用栈顶实例
                startActivity(i);
                String broadcastAction = viewerParams.getHomeBroadcastAction();
                // The broadcast is optional and is only sent when the params name an action.
                if (!StringUtils3.isEmpty(broadcastAction)) {
                    getActivity().sendBroadcast(new Intent(broadcastAction));
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        bottomBar.setVisibility(View.VISIBLE);
        // The slide-in plays on every page load, not just the first.
        bottomBar.startAnimation(AnimationUtils.loadAnimation(bottomBar.getContext(), R.anim.slide_in_bottom));
    }

    @Override
    public void onPageLoaded(WebView webView, String url) {
        super.onPageLoaded(webView, url);
        // Runs after the base class has handled the load, so the bar appears only once a page has
        // finished loading.
        showBottomBar();
    }
}
