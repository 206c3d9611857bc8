/*
 * Shows a list of activity rows for one user profile: created subjects, actions, notes, follows,
 * favorites, reading time, managed groups and joined groups. The rows can describe the signed-in
 * user or someone else. onViewCreated reads the profile from the arguments, loads the per-user
 * display config, builds the row maps, binds them to the adapter, requests the follow relation,
 * and fills in counts from flower data that was either passed in or fetched. Each row is a HashMap
 * with the keys "tag", "name", "count" and "isShowArrow". handleItemClick dispatches on the tag to
 * the open* methods, which start other activities. Opening another user's favorites requires
 * mutual following; when the relation is still unknown, the click is stored in pendingItem and
 * replayed once the follow state arrives.
 */
package com.elnoren.mobile.login.personalInfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.activity.PromotionData;
import com.elnoren.mobile.activity.SplashPromotionStore;
import com.elnoren.mobile.attention.ui.SelfActionFragment;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.group.ui.ContainerFragmentActivity;
import com.elnoren.mobile.login.model.AboutOtherConfig;
import com.elnoren.mobile.login.model.AttentionState;
import com.elnoren.mobile.login.viewmodel.UserAboutViewModel;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.mobile.note.ui.FlowerDynamicListFragment;
import com.elnoren.mobile.resource.ResourceActivity;
import com.elnoren.mobile.resource.flower.FlowerManager;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.resource.flower.UserFlowerData;
import com.elnoren.mobile.resource.ui.HisSubscripeDataFragment;
import com.elnoren.mobile.resource.ui.MyAndOthersSubjectListFragment;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.elnoren.study.contacts.ui.MyFollowToFollowMeActivity;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ImageLoader2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.error.ErrorMessages;
import app.net2.Resource2;
import app.util4.CommonUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Title:亲友页面
 */
@NBSInstrumented
public class PersonAboutFragment extends BaseFragment implements BackPressHandler {

    /**
     * Values for followerState and followedState; both stay at STATE_UNKNOWN until a follow-state
     * response with result 1 arrives.
     */
    public static final int STATE_YES = 1;
    public static final int STATE_NO = 0;
    public static final int STATE_UNKNOWN = -1;
    /**
     * Argument key for the serialized UserProfile that onViewCreated reads; without it the
     * fragment finishes its activity.
     */
    public static final String KEY_USER = "user";

    /**
     * Row identifiers stored under "tag". buildItems, updateCounts and handleItemClick all branch
     * on them, so a new row needs matching branches in each.
     */
    public static final String TAG_HIS_SUBJECT = "hisSubject";
    public static final String TAG_HIS_NOTE = "hisNote";
    public static final String TAG_ADDED_GROUP = "addedGroup";
    public static final String TAG_HIS_SUBSCRIP = "hisSubscrip";
    public static final String TAG_HIS_ACTION = "hisAction";
    public static final String TAG_MY_ATTENT = "myAttent";
    public static final String TAG_READ_TIME = "readTime";
    public static final String TAG_MANAGE_GROUP = "manageGroup";

    /**
     * True while the follow-state request is in its loading phase, and reset on success or error.
     * While it is set, loadAttentionState returns early, so no second observer is attached.
     */
    public boolean attentionLoading;

    public RecyclerView recyclerView;
    public HeaderAndFooterViewRecyclerAdapter headerFooterAdapter;
    public ItemViewAdapter itemAdapter;
    /**
     * The row list, held by reference by ItemViewAdapter. updateCounts edits these maps in place
     * and notifies the adapter, so assigning a new list after setupAdapter would leave the adapter
     * showing the old one.
     */
    public ArrayList<HashMap<String, Object>> items;
    public View progressBar;

    /**
     * Set in onAttach and used for intents, toasts and the back-press result.
     */
    public Activity activity;
    public CToolbar toolbar;
    public PersonGroupDataManager contactsManager;
    //关注状态
    public int followerState = STATE_UNKNOWN;  //是否是你的粉丝
    /**
     * Set together with followerState from one successful response, so the two are either both
     * UNKNOWN or both YES/NO; getAttentionRelation combines them.
     */
    public int followedState = STATE_UNKNOWN;  //是否是你关注的人
    public FlowerManager flowerService;
    public UserProfile userProfile;
    public AboutHisFooter footer;
    public TextView loadingText;
    public UserAboutViewModel viewModel;
    public UserFlower userFlower;
    /**
     * Stays null when no promotion data is stored, and in that case every canShow* check allows
     * the row.
     */
    public AboutOtherConfig aboutConfig;//他人的“亲友”页面、二级页面的一些配置
    /**
     * A row clicked while the follow relation was unknown. The follow-state observer replays it on
     * a successful response and drops it on any other outcome.
     */
    public HashMap<String, Object> pendingItem;
    public NBSTraceUnit traceUnit;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.elnoren.mobile.login.personalInfo.PersonAboutFragment", container);
        // Layout inflation only; finding views is left to initView, and filling data waits for
        // onViewCreated so that the view lifecycle owner exists.
        View view = inflater.inflate(R.layout.fragment_user_his_actives, null);
        initView(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.login.personalInfo.PersonAboutFragment");
        return view;
    }

    /**
     * Looks up the list, progress and loading views and wires the toolbar's left action to the
     * activity's back handling. It runs inside onCreateView, before any data is read.
     */
    public final void initView(View view) {
        toolbar = view.findViewById(R.id.topBar);
        toolbar.setOnActionClickListener(new CToolbar.OnActionClickListener() {
            @Override
            public void onActionClick(CToolbar toolbar, View view) {
                if (view == toolbar.getLeftAction()) {
                    activity.onBackPressed();
                }
            }
        });
        recyclerView = view.findViewById(R.id.lvItem);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        progressBar = view.findViewById(R.id.pbWait);
        loadingText = view.findViewById(R.id.tvLoading);

        // Toolbar visibility is changed only when arguments exist; without arguments it keeps the
        // layout default.
        if (getArguments() != null) {
            if (getArguments().getBoolean("isShowTopBar")) {
                toolbar.setVisibility(View.VISIBLE);
                // The title comes from the "activityTitle" argument and may be null when that key
                // is absent.
                String activityTitle = getArguments().getString("activityTitle");
                toolbar.setTitle(activityTitle);
            } else {
                toolbar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * For the current user this always returns true. For another user it returns false only when a
     * config is loaded and its flag is exactly 0. Examples: viewing someone else with
     * getShowsubscribe() == 0 gives false; with a null aboutConfig, or a flag of 1, it gives true.
     */
    public final boolean canShowSubscribe(boolean isShowByCurUser) {
        if (!isShowByCurUser) {
            if (aboutConfig != null) {
                if (aboutConfig.getShowsubscribe() == 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Same rule as canShowSubscribe, using the followers flag; it controls both the follow row's
     * arrow and whether its click opens the list.
     */
    public final boolean canShowFollowers(boolean isShowByCurUser) {
        if (!isShowByCurUser) {
            if (aboutConfig != null) {
                if (aboutConfig.getShowFollowers() == 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Same rule, using the special-list flag; it gates the created-subjects row.
     */
    public final boolean canShowSpecialList(boolean isShowByCurUser) {
        if (!isShowByCurUser) {
            if (aboutConfig != null) {
                if (aboutConfig.getShowSpecialList() == 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Same rule, using the joined-circles flag; it gates the joined-groups row.
     */
    public final boolean canShowJoinedCircles(boolean isShowByCurUser) {
        if (!isShowByCurUser) {
            if (aboutConfig != null) {
                if (aboutConfig.getShowJoinCircles() == 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Same rule, using the managed-circles flag; it gates the managed-groups row.
     */
    public final boolean canShowManageCircles(boolean isShowByCurUser) {
        if (!isShowByCurUser) {
            if (aboutConfig != null) {
                if (aboutConfig.getShowManageCircles() == 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Same rule, using the newest-note flag; it gates the note row.
     */
    public final boolean canShowNewestNote(boolean isShowByCurUser) {
        if (!isShowByCurUser) {
            if (aboutConfig != null) {
                if (aboutConfig.getShowNewestNote() == 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Prepares the activity reference, the two singletons and the view model before any view
     * exists, because initView's listener and onViewCreated depend on them.
     * ViewModelProvider(this) scopes the model to this fragment.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
        flowerService = FlowerManager.getInstance();
        contactsManager = PersonGroupDataManager.getInstance(activity);
        viewModel = new ViewModelProvider(this).get(UserAboutViewModel.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The tracing session starts before super.onCreate so that it covers the whole creation.
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
    }

    /**
     * Hands the profile back to the calling activity as a RESULT_OK result, under the bundle
     * "args" with key "userProfile". It always returns false after setting the result.
     */
    @Override
    public boolean onBackPressed() {
        Intent intent = new Intent();
        Bundle args = new Bundle();
        args.putSerializable("userProfile", userProfile);
        intent.putExtra("args", args);
        activity.setResult(Activity.RESULT_OK, intent);
        return false;
    }

    @Override
    public boolean hasPrevious() {
        return true;
    }

    /**
     * Order matters here. The config must load before buildItems, because the arrow flags read
     * aboutConfig. The rows must exist before setupAdapter, which captures the list. The adapter
     * must exist before updateCounts, which calls notifyDataSetChanged on it.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            userProfile = (UserProfile) args.getSerializable(KEY_USER);
            userFlower = args.getParcelable("userFlowerData");
        }
        // With no profile it shows an "empty user data" toast, finishes the host and returns
        // before any code that reads userProfile.
        if (userProfile == null) {
            CxToast.makeText(activity, "用户数据为空").show();
            getActivity().finish();
            return;
        }
        loadPromotionConfig();
        buildItems();
        setupAdapter();
        loadAttentionState();
        // Counts passed in through "userFlowerData" fill the rows at once; otherwise they are
        // fetched, and the rows show empty counts until the fetch returns.
        if (userFlower == null) {
            loadUserFlowers();
        } else {
            UserFlowerData flowerData = userFlower.getCount();
            updateCounts(flowerData);
        }
    }

    /**
     * Chooses one label set in priority order: the current user, then sex 0, then sex 1, then a
     * neutral set for any other sex value. It then builds eight rows in a fixed display order,
     * each with an empty count that updateCounts fills in later.
     */
    public final void buildItems() {
        boolean me = isCurrentUser(userProfile);
        final String subjectName;
        final String noteName;
        final String joinGroupName;
        final String subscripName;
        final String actionName;
        final String attentionName;
        final String readTimeName;
        final String topicName;
        final String manageGroupName;
        final String addedGroupName;
        final String myActionName;
        // Example: viewing another user whose getSex() is 1 takes the "his" branch, while a value
        // such as 2 falls through to the neutral "ta" set.
        if (me) {
            subjectName = getString(R.string.something_xuexitong_myownsubjects);
            noteName = getString(R.string.something_xuexitong_mynote);
            joinGroupName = getString(R.string.something_xuexitong_myjoingroups);
            subscripName = getString(R.string.something_xuexitong_mycollection);
            actionName = getString(R.string.something_xuexitong_myAction);
            attentionName = getString(R.string.something_xuexitong_myAttention);
            readTimeName = getString(R.string.something_xuexitong_myReadTime);
            topicName = getString(R.string.something_xuexitong_myTopic);
            manageGroupName = getString(R.string.something_xuexitong_myManagedGroup);
            addedGroupName = getString(R.string.something_xuexitong_myAddedGroup);
            myActionName = getString(R.string.something_xuexitong_myActions);
        } else if (userProfile.getSex() == 0) {
            subjectName = getString(R.string.something_xuexitong_herownsubjects);
            noteName = getString(R.string.something_xuexitong_hernote);
            joinGroupName = getString(R.string.something_xuexitong_herjoingroups);
            subscripName = getString(R.string.something_xuexitong_hercollection);
            attentionName = getString(R.string.something_xuexitong_herAttention);
            actionName = getString(R.string.something_xuexitong_herAction);
            readTimeName = getString(R.string.something_xuexitong_herReadTime);
            topicName = getString(R.string.something_xuexitong_herTopic);
            manageGroupName = getString(R.string.something_xuexitong_herManagedGroup);
            addedGroupName = getString(R.string.something_xuexitong_herAddedGroup);
            myActionName = getString(R.string.something_xuexitong_herActions);
        } else if (userProfile.getSex() == 1) {
            subjectName = getString(R.string.something_xuexitong_hisownsubjects);
            noteName = getString(R.string.something_xuexitong_hisnote);
            joinGroupName = getString(R.string.something_xuexitong_hisjoingroups);
            subscripName = getString(R.string.something_xuexitong_hiscollection);
            actionName = getString(R.string.something_xuexitong_hisAction);
            attentionName = getString(R.string.something_xuexitong_hisAttention);
            readTimeName = getString(R.string.something_xuexitong_hisReadTime);
            topicName = getString(R.string.something_xuexitong_hisTopic);
            manageGroupName = getString(R.string.something_xuexitong_hisManagedGroup);
            addedGroupName = getString(R.string.something_xuexitong_hisAddedGroup);
            myActionName = getString(R.string.something_xuexitong_hisActions);
        } else {
            subjectName = getString(R.string.something_xuexitong_himownsubjects);
            noteName = getString(R.string.something_xuexitong_himnote);
            joinGroupName = getString(R.string.something_xuexitong_himjoingroups);
            subscripName = getString(R.string.something_xuexitong_himcollection);
            actionName = getString(R.string.something_xuexitong_taAction);
            attentionName = getString(R.string.something_xuexitong_taAttention);
            readTimeName = getString(R.string.something_xuexitong_taReadTime);
            topicName = getString(R.string.something_xuexitong_taTopic);
            manageGroupName = getString(R.string.something_xuexitong_taManagedGroup);
            addedGroupName = getString(R.string.something_xuexitong_taAddedGroup);
            myActionName = getString(R.string.something_xuexitong_taActions);
        }


        // Creates a new list on each call, which is why setupAdapter has to run after this method.
        items = new ArrayList<>();

        HashMap<String, Object> item = new HashMap<>();
        item.put("tag", TAG_HIS_SUBJECT);
        item.put("name", subjectName);
        item.put("count", "");
        item.put("isShowArrow", canShowSpecialList(me));
        items.add(item);

        item = new HashMap<>();
        item.put("tag", TAG_HIS_ACTION);
        item.put("name", actionName);
        item.put("count", "");
        // The arrow appears only for the current user, matching handleItemClick, which ignores
        // this row for anyone else.
        item.put("isShowArrow", me);
        items.add(item);

        item = new HashMap<>();
        item.put("tag", TAG_HIS_NOTE);
        // This row shows the actions label, and handleItemClick passes that same label as the
        // title of the note list.
        item.put("name", myActionName);
        item.put("count", "");
        item.put("isShowArrow", canShowNewestNote(me));
        items.add(item);

        item = new HashMap<>();
        item.put("tag", TAG_MY_ATTENT);
        item.put("name", attentionName);
        item.put("count", "");
        item.put("isShowArrow", canShowFollowers(me));
        items.add(item);

        item = new HashMap<>();
        item.put("tag", TAG_HIS_SUBSCRIP);
        item.put("name", subscripName);
        item.put("count", "");
        item.put("isShowArrow", canShowSubscribe(me));
        items.add(item);

        item = new HashMap<>();
        item.put("tag", TAG_READ_TIME);
        item.put("name", readTimeName);
        item.put("count", "");
        // The reading-time row, like the action row, shows an arrow only for the current user,
        // because handleItemClick opens it only in that case.
        item.put("isShowArrow", me);
        items.add(item);

        item = new HashMap<>();
        item.put("tag", TAG_MANAGE_GROUP);
        item.put("name", manageGroupName);
        item.put("count", "");
        item.put("isShowArrow", canShowManageCircles(me));
        items.add(item);


        item = new HashMap<>();
        item.put("tag", TAG_ADDED_GROUP);
        item.put("name", addedGroupName);
        item.put("count", "");
        item.put("isShowArrow", canShowJoinedCircles(me));
        items.add(item);

    }

    /**
     * 获取关注状态
     */
    public final void loadAttentionState() {
        // While a request is loading, the observer already attached will replay any pendingItem,
        // so a second fetch is not started.
        if (attentionLoading) {
            return;
        }
        // Observes with the view lifecycle owner, so updates stop when the view is destroyed. The
        // fetch uses both the uid and the puid of the viewed profile.
        viewModel.fetchFollowState(userProfile.getUid(), userProfile.getPuid()).
                observe(getViewLifecycleOwner(), new Observer<Resource2<ResponseResult<AttentionState>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<ResponseResult<AttentionState>> resource) {
                        // The loading phase sets the flag that blocks re-entry until success or
                        // error.
                        if (resource.isLoading()) {
                            attentionLoading = true;
                        } else if (resource.isSuccess()) {
                            ResponseResult<AttentionState> response = resource.data;
                            // Only a response with result 1 updates the two states. A pending
                            // click is then replayed; getAttentionRelation now returns 1 or 0, so
                            // the replay either fetches the shared file or shows the mutual-follow
                            // toast, and it does not queue the click again.
                            if (response != null && response.getResult() == 1) {
                                AttentionState attentionState = response.getData();
                                followerState = attentionState.isFollower() ? STATE_YES : STATE_NO;
                                followedState = attentionState.isFollowed() ? STATE_YES : STATE_NO;
                                if (pendingItem != null) {
                                    handleItemClick(pendingItem);
                                    pendingItem = null;
                                }
                            } else {
                                // On a non-1 result the stored click is dropped and both states
                                // stay UNKNOWN, so tapping again starts a new request.
                                if (pendingItem != null) {
                                    pendingItem = null;
                                }
                            }
                            attentionLoading = false;
                        } else if (resource.isError()) {
                            if (pendingItem != null) {
                                pendingItem = null;
                            }
                            attentionLoading = false;
                        }
                    }
                });
    }

    /**
     * Returns 1 for mutual following (both YES), -1 when nothing is known yet (both UNKNOWN), and
     * 0 otherwise. Example: follower YES with followed NO gives 0.
     */
    public final int getAttentionRelation() {
        if (followerState == STATE_YES && followedState == STATE_YES) {
            return 1;
        } else if (followerState == STATE_UNKNOWN && followedState == STATE_UNKNOWN) {
            return -1;
        } else {
            return 0;
        }
    }

    public final void loadUserFlowers() {
        // Guests skip the request entirely, so the progress bar keeps whatever visibility the
        // layout gives it.
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        Account account = AccountManager.getInstance().getAccount();
        // Passes the signed-in account's puid and then the viewed profile's puid. This fragment is
        // given as the observation owner.
        flowerService.observeUserFlowers(this, account.getPuid(), userProfile.getPuid(),
                new FlowerManager.UserFlowerCallback() {
                    @Override
                    public void onFailure(String message) {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(List<UserFlower> userFlowers) {
                        progressBar.setVisibility(View.GONE);
                        // An empty or null result leaves the counts blank; only the first entry of
                        // the list is used.
                        if (userFlowers == null || userFlowers.isEmpty()) return;
                        userFlower = userFlowers.get(0);
                        UserFlowerData flowerData = userFlower.getCount();
                        updateCounts(flowerData);
                    }
                });
    }

    /**
     * Writes display strings into each row's "count" according to its tag. A negative count
     * becomes "0", and reading time gets its own formatting. A null input changes nothing.
     */
    public final void updateCounts(UserFlowerData flowerData) {
        if (flowerData == null) return;
        for (HashMap<String, Object> item : items) {
            String tag = (String) item.get("tag");
            int count = -1;
            if (TAG_HIS_SUBJECT.equals(tag)) {
                count = flowerData.getMySpecialCount();
            } else if (TAG_HIS_NOTE.equals(tag)) {
                count = flowerData.getNoteCount();
            } else if (TAG_ADDED_GROUP.equals(tag)) {
                count = flowerData.getCircleCount();
            } else if (TAG_HIS_SUBSCRIP.equals(tag)) {
                count = flowerData.getSubCount();
            } else if (TAG_HIS_ACTION.equals(tag)) {
                count = flowerData.getPv();
            } else if (TAG_MY_ATTENT.equals(tag)) {
                count = flowerData.getFolowCount();
            } else if (TAG_READ_TIME.equals(tag)) {
                String time;
                // The duration is split by 60 into an hour part and a remainder. Examples: 45
                // gives "45"+min; 125 gives "2"+hour+" "+"5"+min; 120 gives "2"+hour+" " with no
                // minutes; 0 or a negative value gives "0".
                int hours = flowerData.getReadDuration() / 60;
                int minutes = flowerData.getReadDuration() % 60;
                if (flowerData.getReadDuration() > 0) {
                    if (hours < 1) {
                        time = minutes + activity.getString(R.string.persioninfo_userflower_min);
                    } else {
                        time = hours + activity.getString(R.string.persioninfo_userflower_hour) + " ";
                        if (minutes > 0) {
                            time += minutes + activity.getString(R.string.persioninfo_userflower_min);
                        }
                    }
                } else {
                    time = "0";
                }
                item.put("count", time);
                // Skips the generic count handling below, because the value is already formatted.
                continue;
            }

            // A tag with no branch above, such as TAG_MANAGE_GROUP, keeps -1 and is stored as "0".
            if (count < 0) {
                item.put("count", "0");
            } else {
                item.put("count", count + "");
            }
        }
        // This can run from the asynchronous flower callback long after onViewCreated; the adapter
        // was already set there.
        itemAdapter.notifyDataSetChanged();
    }

    public final void setupAdapter() {
        itemAdapter = new ItemViewAdapter(items);
        // The item adapter is wrapped, and the RecyclerView receives the wrapper.
        headerFooterAdapter = new HeaderAndFooterViewRecyclerAdapter(itemAdapter);
        recyclerView.setAdapter(headerFooterAdapter);
    }

    /**
     * @param isCurrentUser 是否是我自己
     */
    public final void openActions(boolean isCurrentUser) {
        String mTitle;
        mTitle = isCurrentUser
                ? getString(R.string.something_xuexitong_myAction)//我的动态
                : (userProfile.getSex() == 0
                ? getString(R.string.something_xuexitong_herAction)//她的动态
                : (userProfile.getSex() == 1 ?
                getString(R.string.something_xuexitong_hisAction) : getString(R.string.something_xuexitong_taAction)));//他的动态

        Intent intent = new Intent(activity, ContainerFragmentActivity.class);
        intent.putExtra("class", SelfActionFragment.class.getName());
        Bundle args = new Bundle();
        args.putBoolean("isShowTitle", true);
        args.putString("uid", userProfile.getUid());
        args.putString("puid", userProfile.getPuid());
        args.putString("title", mTitle);
        intent.putExtra("data", args);
        activity.startActivity(intent);
    }


    /**
     * For the signed-in user's own favorites it opens ResourceActivity with a back button. For
     * anyone else it hosts HisSubscripeDataFragment, passing the puid when the uid is empty and
     * otherwise only the uid.
     */
    public final void openSubscribeList(boolean isMe) {
        Intent intent;
        if (isMe) {
            //当前登录用户查看自己的收藏
            intent = new Intent(activity, ResourceActivity.class);
            Bundle args = new Bundle();
            args.putBoolean("isShowBackBtn", true);
            intent.putExtra("args", args);
        } else {
            intent = new Intent(activity, ContainerFragmentActivity.class);
            intent.putExtra("class", HisSubscripeDataFragment.class.getName());
            Bundle args = new Bundle();
            args.putString("name", userProfile.getName());
            args.putString("commonTitle", "收藏");
            if (CommonUtils2.isEmpty(userProfile.getUid())) {
                args.putString("puid", userProfile.getPuid());
            } else {
                args.putString("uid", userProfile.getUid());
            }
            intent.putExtra("data", args);
        }

        activity.startActivity(intent);
    }

    /**
     * Counts as the current user when either the uid or the puid matches. Example: a profile with
     * a different uid but the same puid still returns true.
     */
    public final boolean isCurrentUser(UserProfile profile) {
        String uid = AccountManager.getInstance().getAccount().getUid();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        return StringUtils3.isEqual(uid, profile.getUid())
                || StringUtils3.isEqual(puid, profile.getPuid());
    }


    /**
     * When no promotion data is stored, aboutConfig keeps its earlier value, which starts as null.
     */
    public final void loadPromotionConfig() {
        PromotionData promotionData = SplashPromotionStore.loadPromotionData(requireContext());
        if (promotionData != null) {
            aboutConfig = promotionData.getAboutOthersConfig();
        }
    }

    /**
     * Reads the follow relation and the current-user check fresh on each click. "count" and "name"
     * come from the row map, so they reflect the latest updateCounts.
     */
    public final void handleItemClick(HashMap<String, Object> item) {
        int attentionRelation = getAttentionRelation();
        boolean me = isCurrentUser(userProfile);
        String tag = (String) item.get("tag");
        if (TAG_HIS_SUBJECT.equals(tag)) {//查看创建的专题
            // The created-subjects row passes its count string, which openSubjectList turns into
            // an int for other users.
            if (canShowSpecialList(me)) {
                openSubjectList((String) item.get("count"));
            }
        } else if (TAG_HIS_NOTE.equals(tag)) {
            if (canShowNewestNote(me)) {
                openNoteList((String) item.get("name"));
            }
        } else if (TAG_ADDED_GROUP.equals(tag)) {
            if (canShowJoinedCircles(me)) {
                openAddedGroups((String) item.get("count"), (String) item.get("name"));
            }
        } else if (TAG_HIS_SUBSCRIP.equals(tag)) {//查看收藏
            if (canShowSubscribe(me)) {
                //查看他人
                if (!me) {
                    //关注状态未知，先获取关注状态
                    if (attentionRelation == -1) {
                        // The fetch starts first and then the click is stored; when a load is
                        // already running, the call returns at once and that load's observer
                        // replays this item.
                        loadAttentionState();
                        pendingItem = item;
                    } else if (attentionRelation == 1) {//相互关注
                        // When they follow each other, the server is asked whether any shareable
                        // files exist, and the list opens only if "isExists" is 1. pendingItem is
                        // cleared here so the attention observer has no click to replay.
                        fetchSharedFile();
                        // Clears any stored click so that the follow-state observer has nothing
                        // left to replay.
                        pendingItem = null;
                    } else {
                        // Relation 0 shows a toast saying that only mutual followers can view the
                        // list.
                        CxToast.makeText(activity, "相互关注才可以看哦").show();
                    }
                } else {
                    // The signed-in user opens their own favorites without any follow check.
                    openSubscribeList(me);
                }
            }
        } else if (TAG_HIS_ACTION.equals(tag)) {
            // The action row does nothing for other users.
            if (!me) {
                return;
            }

            // A blank or non-numeric count counts as 0. That shows a "go use it" toast, but the
            // action page still opens afterwards.
            String strCount = (String) item.get("count");
            int count = 0;
            try {
                if (!CommonUtils2.isBlank(strCount)) {
                    count = Integer.parseInt(strCount);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (count <= 0) {
                CxToast.makeText(activity, "快去使用吧").show();
            }
            openActions(me);
        } else if (TAG_MY_ATTENT.equals(tag)) {
            if (canShowFollowers(me)) {
                openFollowList(me);
            }
        } else if (TAG_READ_TIME.equals(tag)) {
            // Reading time opens only for the signed-in user.
            if (me) {
                openReadTimePage();
            }
        } else if (TAG_MANAGE_GROUP.equals(tag)) {
            if (canShowManageCircles(me)) {
                openManagedGroups((String) item.get("count"), (String) item.get("name"));
            }
        }
    }

    /**
     * Opens the reading-time web page from ApiUrls with the client tool flag set to 1 and a
     * single-space title.
     */
    public final void openReadTimePage() {
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("url", ApiUrls.getReadTimeUrl());
        intent.putExtra("useClientTool", 1);
        intent.putExtra("title", " ");
        activity.startActivity(intent);
    }

    /**
     * Builds its arguments from the viewed profile through toAccount. "fuid" is added only when
     * the uid is non-empty, and nothing is launched when the puid is blank. The user name shown is
     * the contact remark for that puid, with the profile name as the fallback.
     */
    public final void openNoteList(String title) {
        Intent intent = new Intent(activity, ContainerFragmentActivity.class);
        intent.putExtra("class", FlowerDynamicListFragment.class.getName());
        Bundle args = new Bundle();
        Account account = toAccount();
        if (!CommonUtils2.isEmpty(account.getUid())) {
            args.putString("fuid", account.getUid());
        }
        String puid = account.getPuid();
        if (CommonUtils2.isBlank(puid)) {
            return;
        }
        args.putString("puid", puid);
        args.putInt("gender", account.getSex());
        args.putString("aboutUserName", contactsManager.getRemarkByPuidOrDefault(puid, account.getName()));
        args.putString("tag", "note_topic");
        args.putString("title", title);
        intent.putExtra("data", args);
        activity.startActivity(intent);
    }

    /**
     * Copies the viewed profile into an Account, not the signed-in account; returns null when
     * there is no profile.
     */
    public final Account toAccount() {
        if (userProfile == null) {
            return null;
        }
        Account account = new Account();
        account.setUid(userProfile.getUid());
        account.setName(userProfile.getName());
        account.setSex(userProfile.getSex());
        account.setPic(userProfile.getPic());
        account.setFid(userProfile.getFid());
        account.setDept(userProfile.getDept());
        account.setRights(userProfile.getRights());
        account.setEmail(userProfile.getEmail());
        account.setPhone(userProfile.getPhone());
        account.setPuid(userProfile.getPuid());
        return account;
    }

    /**
     * 打开管理的群圈
     */
    public final void openManagedGroups(String count, String title) {
        Intent intent = new Intent(activity, ContainerFragmentActivity.class);
        intent.putExtra("class", ManagedGroupFragment.class.getName());
        Bundle args = new Bundle();
        args.putParcelable("userInfo", toAccount());
        args.putInt("addedGroupCount", CommonUtils2.isEmpty(count) ? 0 : Integer.parseInt(count));
        args.putString("title", title);
        intent.putExtra("data", args);
        activity.startActivity(intent);
    }

    /**
     * 打开加入的群圈
     */
    public final void openAddedGroups(String count, String title) {
        Intent intent = new Intent(activity, ContainerFragmentActivity.class);
        intent.putExtra("class", AddedGroupFragment.class.getName());
        Bundle args = new Bundle();
        args.putParcelable("userInfo", toAccount());
        args.putInt("addedGroupCount", CommonUtils2.isEmpty(count) ? 0 : Integer.parseInt(count));
        args.putString("title", title);
        intent.putExtra("data", args);
        activity.startActivity(intent);
    }

    /**
     * 打开创建的专题页
     */
    public final void openSubjectList(String count) {
        Intent intent = new Intent(activity, ContainerFragmentActivity.class);
        intent.putExtra("class", MyAndOthersSubjectListFragment.class.getName());
        Bundle args = new Bundle();
        args.putString("userPuid", userProfile.getPuid());
        args.putString("hisUid", userProfile.getUid());
        String titleNamed;
        if (!isCurrentUser(userProfile)) {
            titleNamed = userProfile.getSex() == 0 ? "她" : userProfile.getSex() == 1 ? "他" : "ta";
            args.putInt("subjectCount", CommonUtils2.isEmpty(count) ? 0 : Integer.parseInt(count));
        } else {
            titleNamed = "";
        }
        args.putString("titleNamed", titleNamed);
        intent.putExtra("data", args);
        activity.startActivity(intent);
    }

    /**
     * 查看他的收藏时服务端要校验是否有可共享的收藏文件
     */
    public final void fetchSharedFile() {
        viewModel.fetchSharedSubscribeState(userProfile.getUid(), userProfile.getPuid()).observe(this, new Observer<Resource2<ResponseResult<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<ResponseResult<String>> resource) {
                if (resource.isLoading()) {
                    TextView tv = progressBar.findViewById(R.id.tvLoading);
                    tv.setText("正在打开，请稍候…");
                    progressBar.setVisibility(View.VISIBLE);
                } else if (resource.isSuccess()) {
                    handleShareResult(resource.data);
                } else if (resource.isError()) {
                    progressBar.setVisibility(View.GONE);
                    CxToast.makeText(getContext(), ErrorMessages.getMessage(resource.throwable))
                            .show();
                }
            }
        });
    }

    /**
     * Hides the progress view before any branch. Result 1 parses the data string as JSON and opens
     * the other user's favorites only when "isExists" is 1; optInt returns 0 for a missing key, so
     * a missing key is treated as having no files. Other results show the server message, or a
     * generic message when that is empty.
     */
    public final void handleShareResult(ResponseResult<String> response) {
        progressBar.setVisibility(View.GONE);
        if (response == null) {
            CxToast.makeText(activity, activity.getString(com.gartetor.R.string.exception_data_get_error)).show();
        } else {
            try {
                if (response.getResult() == 1) {
                    String json = response.getData();
                    JSONObject body = new JSONObject(json);
                    if (body.optInt("isExists") == 1) {
                        openSubscribeList(false);
                    } else {
                        CxToast.makeText(activity, "该好友没有可分享的文件噢").show();
                    }
                } else {
                    String msg = response.getErrorMsg();
                    if (CommonUtils2.isEmpty(msg)) {
                        msg = activity.getString(com.gartetor.R.string
                                .exception_data_get_error);
                    }
                    CxToast.makeText(activity, msg).show();
                }
            } catch (Exception e) {
                CxToast.makeText(activity, ImageLoader2.getErrorMessage(activity, e)).show();
            }
        }
    }

    /**
     * Passes the current-user flag and the viewed profile, converted to an Account, to the follow
     * list screen.
     */
    public final void openFollowList(Boolean isCurrentUser) {
        Intent intent = new Intent(activity, MyFollowToFollowMeActivity.class);
        intent.putExtra("isCurrentUser", isCurrentUser);
        intent.putExtra("user", toAccount());
        activity.startActivity(intent);
    }

    /**
     * Binds the shared row maps to rows that each show a label, a count and an optional arrow;
     * getItemCount follows the current size of that list.
     */
    public class ItemViewAdapter extends RecyclerView.Adapter {
        public ArrayList<HashMap<String, Object>> items;

        public ItemViewAdapter(ArrayList<HashMap<String, Object>> items) {
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_his_actives_view, null);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Holder viewHolder = (Holder) holder;
            final HashMap<String, Object> item = items.get(position);
            if (item != null) {
                viewHolder.labelView.setText((String) item.get("name"));
                // The two group rows never receive their count text, so their count view keeps
                // whatever text it already holds.
                if (!TAG_ADDED_GROUP.equals((String) item.get("tag")) &&
                        !TAG_MANAGE_GROUP.equals((String) item.get("tag"))) {
                    viewHolder.countView.setText((String) item.get("count"));
                }
                // Unboxes the flag that buildItems sets on every row.
                boolean showArrow = (Boolean) item.get("isShowArrow");
                if (showArrow) {
                    viewHolder.countView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right_arrow, 0);
                } else {
                    viewHolder.countView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                // The listener captures this row's map, so a click sees any count that
                // updateCounts wrote into it later.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        handleItemClick(item);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Caches the label and count views of one row.
         */
        public class Holder extends RecyclerView.ViewHolder {
            public TextView labelView;
            public TextView countView;
            public View itemView;

            public Holder(View view) {
                super(view);
                this.itemView = view;
                labelView = view.findViewById(R.id.tvLabelName);
                countView = view.findViewById(R.id.tvRightNum);
            }
        }
    }

    @Override
    public void onPause() {
        // Performance-tracing hooks surround the lifecycle calls here and in onResume, onStart and
        // setUserVisibleHint, and leave their behaviour unchanged.
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.elnoren.mobile.login.personalInfo.PersonAboutFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.mobile.login.personalInfo.PersonAboutFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.elnoren.mobile.login.personalInfo.PersonAboutFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.elnoren.mobile.login.personalInfo.PersonAboutFragment");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
