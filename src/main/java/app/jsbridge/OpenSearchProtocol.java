/*
 * Puts a native HomeSearchView into the web toolbar when the CLIENT_OPEN_SEARCH_UNIVERSAL bridge
 * call arrives, and hosts a SearchSourceFragment2 in a container over the page. setRootView must
 * run before execute, because it supplies the toolbar and chatRoomContainer that execute and
 * addSearchFragment use. Typing in the search view shows or hides the fragment through
 * searchListener. A submitted query, or a word picked in the fragment, hides the fragment and is
 * sent back to the page as searchWord JSON under the same protocol name.
 */
package app.jsbridge;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.util4.CommonUtils2;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage2.MainWebSearchActivity;
import com.elnoren.mobile.study.home.search.SearchSourceFragment2;
import com.elnoren.mobile.study.home.search.WordSelectListener;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.elnoren.mobile.webapp.ui.toolbar.WebToolbar;
import com.gartetor.ui.HomeSearchView;
import com.gartetor.ui.WebClient;

import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_OPEN_SEARCH_UNIVERSAL")
public class OpenSearchProtocol extends BaseJsExecutor {

    /**
     * Created on the first addSearchFragment call and reused afterwards.
     */
    public SearchSourceFragment2 searchFragment;
    public WebToolbar toolbar;
    public HomeSearchView searchView;
    public FrameLayout chatRoomContainer;

    public OpenSearchProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);

    }

    @Override
    public void execute(String params) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            String searchUrl = jsonObject.optString("searchUrl", "");
            String searchTitle = jsonObject.optString("searchTitle", "");
            String searchPlaceholderWord = jsonObject.optString("searchPlaceholderWord");
            if (null != activity && !activity.isFinishing()) {
                fragment.setShowTitle(false);
                fragment.setSearchMode(true);
                // The search view is kept across calls, so a second bridge call reuses it and only
                // refreshes its hint and callback.
                if (searchView == null) {
                    searchView = new HomeSearchView(activity);
                }
                searchView.setSearchHint(searchPlaceholderWord);
                searchView.setHomeSearchCallback(searchListener);
                toolbar.setLayoutLinear(true);
                // The toolbar reports a layout flag, which adjustSearchMargin turns into the
                // search view's right margin.
                toolbar.setOnChildLayoutStateListener(hideScan -> adjustSearchMargin(hideScan));
                toolbar.setCustomTitleView(searchView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                addSearchFragment();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public HomeSearchView.SearchCallback searchListener = new HomeSearchView.SearchCallback() {
        // A submitted query switches the fragment out of search state, hides it and forwards the
        // text. Blank text still hides the fragment but is dropped by submitSearchKeyword.
        @Override
        public void onSearch(String searchText) {
            if (searchFragment != null) {
                searchFragment.showSearchState(false, searchText);
            }
            hideSearchFragment();
            submitSearchKeyword(searchText);
        }

        // In MainWebSearchActivity the fragment is shown on every change, in search state when the
        // text is non-blank. Elsewhere it appears, with tips, only when the text becomes blank:
        // typing "abc" leaves it as it was, while clearing the field shows tips.
        @Override
        public void onSearchTextChanged(String searchText) {
            if (toolbar != null) {
                // Both right-hand toolbar actions are hidden on any text change, and nothing in
                // this class shows them again.
                toolbar.getRightWebAction().setVisibility(View.GONE);
                toolbar.getRightWebAction2().setVisibility(View.GONE);
            }
            if (activity instanceof MainWebSearchActivity) {
                if (searchFragment != null) {
                    searchFragment.showSearchState(!CommonUtils2.isBlank(searchText), searchText);
                }
                showSearchFragment();
            } else {
                if (searchFragment != null && CommonUtils2.isBlank(searchText)) {
                    searchFragment.showTips();
                    showSearchFragment();
                }
            }
        }
    };

    public final void addSearchFragment() {
        if (searchFragment == null) {
            searchFragment = SearchSourceFragment2.newInstance();
            // A picked word is written into the search box and then handled like a submitted
            // query.
            searchFragment.setCallback(new WordSelectListener() {
                @Override
                public void onWordSelected(String word) {
                    searchView.setSearchKey(word);
                    hideSearchFragment();
                    submitSearchKeyword(word);
                }
            });
        }
        if (!searchFragment.isAdded()) {
            // The cast requires the container's parent to be a ConstraintLayout. The container is
            // pushed 48 dp down and made visible before the fragment is added into it.
            ConstraintLayout.LayoutParams layoutParam = (ConstraintLayout.LayoutParams) chatRoomContainer.getLayoutParams();
            layoutParam.topMargin = (int) DimensionUtils.dpToPx(activity, 48);
            chatRoomContainer.setLayoutParams(layoutParam);
            chatRoomContainer.setVisibility(View.VISIBLE);
            // commitAllowingStateLoss avoids an exception when the host state is already saved, at
            // the cost that the transaction can be lost on restore.
            fragment.getChildFragmentManager()
                    .beginTransaction()
                    .add(R.id.web_view_fragment_chat_room, searchFragment)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Show and hide act only once the fragment is added, so they do nothing before
     * addSearchFragment has run.
     */
    public final void showSearchFragment() {
        if (searchFragment != null && searchFragment.isAdded()) {
            fragment.getChildFragmentManager()
                    .beginTransaction()
                    .show(searchFragment)
                    .commitAllowingStateLoss();
        }
    }

    public final void hideSearchFragment() {
        if (searchFragment != null && searchFragment.isAdded()) {
            fragment.getChildFragmentManager()
                    .beginTransaction()
                    .hide(searchFragment)
                    .commitAllowingStateLoss();
        }
    }

    public final void submitSearchKeyword(String searchWord) {
        // Blank words and a missing webClient are dropped; "math" is sent to the page as
        // {"searchWord":"math"}.
        if (!CommonUtils2.isBlank(searchWord) && webClient != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("searchWord", searchWord);
                webClient.callbackToJs("CLIENT_OPEN_SEARCH_UNIVERSAL", jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setRootView(View rootView) {
        super.setRootView(rootView);
        chatRoomContainer = rootView.findViewById(R.id.web_view_fragment_chat_room);
        // When the layout lacks the container, one is created with the same id and appended to the
        // root, which must be a ViewGroup. It is not clickable, so it does not itself consume
        // taps.
        if (chatRoomContainer == null) {
            chatRoomContainer = new FrameLayout(rootView.getContext());
            chatRoomContainer.setId(R.id.web_view_fragment_chat_room);
            chatRoomContainer.setClickable(false);
            ((ViewGroup) rootView).addView(chatRoomContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        toolbar = rootView.findViewById(com.gartetor.R.id.web_view_fragment_toolbar);
    }

    /**
     * true gives a 12 dp right margin and false gives 18 dp, converted to pixels and truncated to
     * int. Nothing changes if the view has no layout params yet.
     */
    private void adjustSearchMargin(boolean showScan) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) searchView.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.rightMargin = (int) DimensionUtils.dpToPx(activity, showScan ? 12 : 18);
            searchView.setLayoutParams(layoutParams);
        }
    }

}
