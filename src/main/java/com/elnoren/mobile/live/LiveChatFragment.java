/*
 * Builds the tabbed panel beside a live stream: a chat tab, optional courseware and introduction
 * tabs, and label web pages, with a MagicIndicator title strip above a ViewPager. onCreateView
 * reads the arguments, binds the views and requests the live info. The tabs are built only once
 * that response arrives, using LiveParams parsed from its description or, failing that, the
 * argument params. The fragments and titles lists are shared by addTab, the navigator adapter and
 * the pager adapter. The NBS calls wrap the lifecycle methods for tracing.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.Observer;
import androidx.viewpager.widget.ViewPager;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeRule;
import app.content.GsonHolder;
import app.book.DeviceUtil;
import app.json.JsonUtils;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import live.LiveService2;
import api.LiveApi;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeAnchor;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgePagerTitleView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * LiveChatFragment
 */
@NBSInstrumented
public class LiveChatFragment extends BaseFragment {
    /**
     * Set in onCreateView; hideKeyboard uses its window token.
     */
    public View rootView;
    public LiveParams liveParams;

    /**
     * Read from the arguments and forwarded unchanged into the chat fragment's arguments.
     */
    public int type;
    /**
     * Both flags are computed in initParams and read by setupTabs.
     */
    public boolean hasIntroduction;
    public boolean showCourseTab;

    /**
     * 消息输入法管理
     */
    public InputMethodManager inputMethodManager;

    public interface LiveChatListener {
        String getDanmuTime();
    }

    public LiveChatListener liveChatListener;


    /**
     * Updated on page selection; setupNavigator uses it to highlight the starting title.
     */
    public int currentPage = 0;

    /**
     * This list and titles are parallel: the same index is the same tab. TabPagerAdapter holds a
     * reference to this list, not a copy.
     */
    public final List<Fragment> fragments = new ArrayList<>();
    public final List<String> titles = new ArrayList<>();

    public ViewPager viewPager;
    public MagicIndicator magicIndicator;
    public NBSTraceUnit _nbs_trace;
    /**
     * Draws one title per fragment, using the title at the same index and the tab colour for both
     * the selected text and the indicator line.
     */
    public final CommonNavigatorAdapter navigatorAdapter = new CommonNavigatorAdapter() {
        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            LinePagerIndicator indicator = new LinePagerIndicator(context);
            indicator.setColors(getResources().getColor(R.color.tab_live_chat));
            indicator.setMode(1);
            indicator.setLineHeight(DeviceUtil.dpToPx(context, 4));
            return indicator;
        }

        @Override
        public IPagerTitleView getTitleView(Context context, final int position) {
            BadgePagerTitleView titleView = new BadgePagerTitleView(context);

            SimplePagerTitleView titleView1 = new SimplePagerTitleView(context);
            titleView1.setText(titles.get(position));
            titleView1.setTextSize(15);
            titleView1.setNormalColor(getResources().getColor(R.color.color_333333));
            titleView1.setSelectedColor(getResources().getColor(R.color.tab_live_chat));
            // A tap switches the pager; ViewPagerHelper then moves the indicator to match.
            titleView1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    viewPager.setCurrentItem(position);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            titleView.setInnerPagerTitleView(titleView1);

            BadgeAnchor anchor = BadgeAnchor.CONTENT_RIGHT;
            // The badge is anchored to the right edge of the title text and the top of the
            // content, with pixel offsets.
            BadgeRule rule = new BadgeRule(anchor, -DeviceUtil.dpToPx(context, -4));
            titleView.setXBadgeRule(rule);
            titleView.setYBadgeRule(new BadgeRule(BadgeAnchor.CONTENT_TOP, -20));
            // Keeps a badge visible after its tab is selected.
            titleView.setAutoCancelBadge(false);
            return titleView;
        }
    };

    /**
     * Allows at most five tabs; later ones are dropped silently. Chat is added first, so it is
     * always kept. For example, with chat, course, introduction and three labels, only the first
     * two labels get tabs.
     */
    public final void addTab(Fragment fragment, String title) {
        if (fragments.size() < 5) {
            fragments.add(fragment);
            titles.add(title);
        }
    }

    /**
     * A showUserCount of 1 becomes true and any other value false. The danmu-time callback reads
     * liveChatListener at call time, so a listener set later is still used; with none it returns
     * an empty string.
     */
    public final LiveCXIMFragment createChatFragment(int showUserCount) {
        LiveCXIMFragment chatFragment = new LiveCXIMFragment();
        Bundle args = new Bundle();
        args.putParcelable("liveParams", liveParams);
        args.putInt("type", type);
        args.putBoolean("showUserCount", showUserCount == 1);
        chatFragment.setArguments(args);
        chatFragment.setDanMuTimeListener(new LiveCXIMFragment.DanMuTimeListener() {
            @Override
            public String getDanMuTime() {
                if (liveChatListener != null) {
                    return liveChatListener.getDanmuTime();
                }
                return "";
            }
        });
        return chatFragment;
    }

    /**
     * The introduction page receives only the live params.
     */
    public final LiveIntroductionFragment createIntroductionFragment() {
        LiveIntroductionFragment introductionFragment = new LiveIntroductionFragment();
        Bundle args = new Bundle();
        args.putParcelable("liveParams", liveParams);
        introductionFragment.setArguments(args);
        return introductionFragment;
    }

    /**
     * The courseware page URL is built from the stream name.
     */
    public final WebAppViewerFragment createCourseFragment() {
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(0);
        String url = ApiUrls.getCoursewareUrl(liveParams.getStreamName());
        params.setUrl(url);
        return WebAppViewerFragment.newInstance(params);
    }

    public final WebAppViewerFragment createLabelFragment(String url) {
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(0);
        params.setUrl(url);
        return WebAppViewerFragment.newInstance(params);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.live.LiveChatFragment", container);
        rootView = inflater.inflate(R.layout.fragment_live_chat, container, false);
        initParams();
        bindViews();
        loadLiveInfo();
        View _nbs_view;
        _nbs_view = rootView;
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.live.LiveChatFragment");
        return _nbs_view;
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.live.LiveChatFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.live.LiveChatFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.live.LiveChatFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.live.LiveChatFragment");
    }

    /**
     * The result arrives through LiveData observed against this fragment's lifecycle. A null
     * resource, or one that is neither success nor error, is ignored, so tabs appear only on
     * success or error.
     */
    public final void loadLiveInfo() {
        RetrofitProvider.createRetrofit("https://live.example/")
                .create(LiveApi.class)
                .getLiveInfo(liveParams.getStreamName(), liveParams.getVdoid())
                .observe(this, new Observer<Resource2<String>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<String> stringApiResponse) {
                        if (stringApiResponse == null) {
                            return;
                        }
                        if (stringApiResponse.isSuccess()) {
                            try {
                                // A null body becomes "", which JSONObject rejects with a
                                // JSONException, sending control to the fallback below.
                                JSONObject object = new JSONObject(Objects.toString(stringApiResponse.data, ""));
                                // getString also accepts a nested object, coercing it to its JSON
                                // text, which is then parsed again.
                                JSONObject dataObj = new JSONObject(object.getString("data"));
                                String desc = dataObj.optString("description");
                                LiveParams params = null;
                                try {
                                    // A missing description gives "", for which Gson returns null,
                                    // so the argument params are used instead.
                                    params = GsonHolder.gson().fromJson(desc, LiveParams.class);
                                } catch (JsonParseException e) {
                                    e.printStackTrace();
                                }
                                // The parsed params only drive the tab names, the user-count flag
                                // and the labels. The created fragments still receive the
                                // liveParams field, which is never replaced.
                                setupTabs(params != null ? params : liveParams);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                setupTabs(liveParams);
                            }
                        } else if (stringApiResponse.isError()) {
                            setupTabs(liveParams);
                        }
                    }
                });
    }

    /**
     * Each call appends to the shared lists and adds another page listener. Tab order is chat,
     * then course, then introduction, then labels.
     */
    public final void setupTabs(LiveParams params) {
        String chatTitle = getResources().getString(R.string.live_chat);
        // The chat title falls back to the string resource when the params give no name.
        if (!TextUtils.isEmpty(params.getChatName())) {
            chatTitle = params.getChatName();
        }
        addTab(createChatFragment(params.getShowUserCountInLivingRoom()), chatTitle);

        if (showCourseTab) {
            addTab(createCourseFragment(), getResources().getString(R.string.course_lesson));
        }

        if (hasIntroduction) {
            String introductionTitle = getResources().getString(R.string.live_introduction);
            if (!TextUtils.isEmpty(params.getIntroductionName())) {
                introductionTitle = params.getIntroductionName();
            }
            addTab(createIntroductionFragment(), introductionTitle);
        }

        if (!TextUtils.isEmpty(params.getLabelURL())) {
            // labelURL holds Base64 of UTF-8 JSON for a list of LiveLabel objects. Labels with an
            // empty URL are skipped.
            String jsonString = new String(Base64.decode(params.getLabelURL(), Base64.DEFAULT), StandardCharsets.UTF_8);
            List<LiveLabel> labels = (List<LiveLabel>) JsonUtils.fromJsonType(jsonString, new TypeToken<List<LiveLabel>>() {
            }.getType());
            if (labels != null) {
                for (LiveLabel label : labels) {
                    if (!TextUtils.isEmpty(label.getLabelUrl())) {
                        addTab(createLabelFragment(label.getLabelUrl()), label.getLabelName());
                    }
                }
            }
        }

        // Checked after all tabs are added: with a single tab, the title strip is hidden.
        if (fragments.size() == 1) {
            magicIndicator.setVisibility(View.GONE);
        }

        // The adapter shares the fragments list, so it sees the tabs as added here.
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                NBSActionInstrumentation.onPageSelectedEnter(position, this);
                currentPage = position;
                // Chat is always index 0, so the keyboard is hidden whenever the user leaves the
                // chat tab.
                if (currentPage != 0) {
                    hideKeyboard();
                }
                NBSActionInstrumentation.onPageSelectedExit();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        setupNavigator();
    }

    /**
     * Adjust mode spreads the titles across the width and the indicator is drawn above them. bind
     * links pager scrolling to the strip, and the last call highlights the current page.
     */
    public final void setupNavigator() {
        CommonNavigator navigator = new CommonNavigator(getContext());
        navigator.setAdapter(navigatorAdapter);
        navigator.setAdjustMode(true);
        navigator.setIndicatorOnTop(true);
        magicIndicator.setNavigator(navigator);
        ViewPagerHelper.bind(magicIndicator, viewPager);
        magicIndicator.onPageSelected(currentPage);
    }

    public final void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(rootView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Must run after rootView is inflated and before setupTabs, which uses both views.
     */
    public final void bindViews() {
        viewPager = rootView.findViewById(R.id.live_viewpager);
        magicIndicator = rootView.findViewById(R.id.indicator);
    }

    /**
     * The arguments are expected to carry liveParams; without them liveParams stays null and the
     * next line throws. There is an introduction tab if either the title or the introduce text is
     * non-empty. The course tab requires source "19", mode type 1, and a live that is not the
     * signed-in user's own.
     */
    public final void initParams() {
        if (getArguments() != null) {
            liveParams = getArguments().getParcelable("liveParams");
            type = getArguments().getInt("type");
        }
        String liveTitle = liveParams.getLiveTitle();
        String liveIntroduce = liveParams.getLiveIntroduce();
        hasIntroduction = (!TextUtils.isEmpty(liveTitle)) || (!TextUtils.isEmpty(liveIntroduce));
        showCourseTab = "19".equals(liveParams.getSource()) && liveParams.getModeType() == 1 && !isSelfLive(liveParams);
        if (getContext() != null) {
            inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
    }

    /**
     * The params puid is turned into a string before comparison, so a puid of 123 matches the
     * account puid "123". Null params give false.
     */
    public final boolean isSelfLive(LiveParams liveParams) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        return liveParams != null && TextUtils.equals("" + liveParams.getPuid(), puid);
    }

    /**
     * destroyItem is overridden without calling super, so pages scrolled out of range are not
     * removed by the adapter.
     */
    public static class TabPagerAdapter extends FragmentStatePagerAdapter {
        public final List<Fragment> fragments;

        public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }

    /**
     * Reports the visibility hint to the tracing session before the normal handling.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }



    /**
     * Read lazily by the chat fragment's danmu-time callback, so it may be set before or after the
     * tabs are built.
     */
    public void setOnLiveChatListener(LiveChatListener listener) {
        liveChatListener = listener;
    }
}
