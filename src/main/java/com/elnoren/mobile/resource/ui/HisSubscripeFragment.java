/*
 * Shows another user's subscription library: a read-only list of their resources plus praise,
 * share, search and reward actions. onCreateView reads uid, puid, name and talentData from the
 * arguments, inflates the layout once, starts the praise-status request, binds the views and list,
 * then asks FolderResourceManager for the user's resources. It then shows only those in folders -1
 * and 0. Both network requests share one callbacks class and one completion listener, told apart
 * by loader id; parsed praise state lives in praised and praiseCount. Those two fields are written
 * by the status parse and by each praise toggle, and read by the view updates.
 */
package com.elnoren.mobile.resource.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.app.HubFragment;
import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.model.AttStudyRoom;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.login.UserNameChecker;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.elnoren.mobile.redpaper.ViewReward;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.ResourceManager;
import com.elnoren.mobile.resource.ResourceOpener;
import com.elnoren.mobile.resource.TalentData;
import com.elnoren.mobile.resource.flower.PetalRatioManager;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.to.TMsgList;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.SwipeListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.content.GsonHolder;
import app.format.CountFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as click, list-item-click and DataLoader completion listener for its own views and loaders.
 */
@NBSInstrumented
public class HisSubscripeFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, DataLoader.OnCompleteListener {
    /**
     * Request code for the reward web page started from the reward listener.
     */
    public static final int REWARD_REQUEST_CODE = 16188;
    /**
     * Request code for the search screen; onActivityResult only reacts to this code.
     */
    public static final int SEARCH_REQUEST_CODE = 65376;
    public static final String REFRESH_TALENT_ACTION = "com.elnoren.mobile.resource.ui.refresh.talent";
    /**
     * Loader id for the initial praise-status request; its result goes to updatePraiseView.
     */
    public static final int HIS_DATA_LOADER_ID = 32818;
    /**
     * Loader id for a praise or cancel-praise request; its result goes to handlePraiseResult.
     */
    public static final int PRAISE_LOADER_ID = 32819;

    public NBSTraceUnit traceUnit;

    public Activity activity;
    public SwipeListView listView;
    public ResourceAdapter3 adapter;
    /**
     * Backing list handed to the adapter in initListView and appended to by loadSubscribeData, so
     * notifyDataSetChanged on the adapter shows its current content.
     */
    public List<Resource> resources;
    public TextView titleView;
    public View loadingView;
    public Button backButton;

    public SearchBar searchBar;
    /**
     * Shared instance taken from FolderResourceManager.getInstance() in initListView and released
     * in onDestroyView; loadSubscribeData depends on it already being assigned.
     */
    public FolderResourceManager manager;

    public View praiseLayout;        //点赞、分享
    public Button praiseButton;    //点赞按钮
    public TextView praiseCountView;    //点赞总数
    public Button forwardButton;    //分享
    /**
     * Parcelable from the arguments; after each successful praise toggle its praised flag and
     * count are set so the same object carries the new state.
     */
    public TalentData talentData;    //达人数据

    public String userId;
    /**
     * A non-empty parentUserId switches praise-status requests to type 2 keyed by it; otherwise
     * type 1 keyed by userId is used.
     */
    public String parentUserId;
    public String userName;

    // 打赏
    public RedPaperParam redPaperParam;
    public ViewReward rewardView;

    /**
     * Opens a resource with a login check once the rights check in onItemClick succeeds.
     */
    public ResourceOpener helper = new ResourceOpener();
    public int praiseCount = 0;    //点赞数
    /**
     * Chooses between the add and cancel praise URLs in sendPraise and which icon is drawn.
     */
    public boolean praised = false;// 是否点赞

    /**
     * Builds the praise-status URL, type 2 with parentUserId when it is non-empty, otherwise type
     * 1 with userId. For example, puid empty and uid set gives getUserPraiseStatusUrl(uid, 1). The
     * old loader is destroyed first so initLoader creates a new one with these args instead of
     * reusing a finished one.
     */
    public final void startDataLoader() {
        int type;                        //旧号新号自动判断类型
        if (!StringUtils3.isEmpty(parentUserId)) {
            type = 2;
        } else {
            type = 1;
        }
        getLoaderManager().destroyLoader(HIS_DATA_LOADER_ID);
        Bundle args = new Bundle();
        args.putString("apiUrl", type == 2 ? ApiUrls.getUserPraiseStatusUrl(parentUserId, 2) : ApiUrls.getUserPraiseStatusUrl(userId, 1));
        getLoaderManager().initLoader(HIS_DATA_LOADER_ID, args, new DataLoaderCallbacks());
    }

    /**
     * One callbacks instance is created per request and serves both HIS_DATA_LOADER_ID and
     * PRAISE_LOADER_ID; the id is passed on to handleLoaderResult.
     */
    public class DataLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(getActivityOf(HisSubscripeFragment.this), args);
            // Registers the fragment so raw responses are parsed in onCompleteInBackground, where
            // status and message are set on the Result before it reaches the UI handlers.
            loader.setOnCompleteListener(HisSubscripeFragment.this);
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            // Destroying the finished loader means the next initLoader with this id runs a new
            // request rather than redelivering the old result.
            getLoaderManager().destroyLoader(loader.getId());
            onLoaderResult(HisSubscripeFragment.this, loader.getId(), data);
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }

    @Override
    public void onCompleteInBackground(Context context, int id, Result data) {
        // An empty response is not parsed, so the Result keeps whatever status and message
        // DataLoader gave it.
        if (StringUtils3.isEmpty(data.getRawData())) {
            return;
        }

        switch (id) {
            case HIS_DATA_LOADER_ID:
                parseDataResult(data);
                break;
            case PRAISE_LOADER_ID:
                checkResultStatus(context, id, data);
                break;
            default:
                break;
        }
    }

    /**
     * Expects a body like {"result":1,"msg":{"count":N,"praised":B}}. On result 1 it copies count
     * and praised into the fields and marks status 1. Any other result copies errorMsg into the
     * message with status 0. A JSONException is only logged and leaves the status untouched.
     */
    public final void parseDataResult(Result data) {
        String msg = data.getRawData();
        try {
            JSONObject jsonObject = new JSONObject(msg);
            if (jsonObject.optInt("result") == 1) {
                JSONObject object = jsonObject.optJSONObject("msg");
                praiseCount = object.optInt("count");
                praised = object.optBoolean("praised");

                data.setStatus(1);
            } else {
                data.setMessage(jsonObject.optString("errorMsg"));
                data.setStatus(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The praise toggle response is parsed by DataParser's generic status handling rather than
     * field by field.
     */
    public final void checkResultStatus(Context context, int id, Result data) {
        DataParser.parseResultStatus(context, data);
    }

    /**
     * 点赞或取消点赞
     */
    public final void sendPraise() {
        if (getArguments() == null) {
            return;
        }
        String uid = getArguments().getString("uid");
        String puid = getArguments().getString("puid");
        int type;
        if (!StringUtils3.isEmpty(puid)) {
            type = 2;
        } else {
            type = 1;
        }
        // The button stays disabled until handlePraiseResult re-enables it, so a second tap cannot
        // send a toggle built from a stale praised value.
        praiseButton.setEnabled(false);
        getLoaderManager().destroyLoader(PRAISE_LOADER_ID);
        Bundle args = new Bundle();
        if (praised) {// 取消点赞
            args.putString("apiUrl", type == 2 ? ApiUrls.cancelUserPraiseUrl(puid, 2) : ApiUrls.cancelUserPraiseUrl(uid, 1));
        } else   // 点赞
        {
            args.putString("apiUrl", type == 2 ? ApiUrls.getAddUserPraiseUrl(puid, 2) : ApiUrls.getAddUserPraiseUrl(uid, 1));
        }
        getLoaderManager().initLoader(PRAISE_LOADER_ID, args, new DataLoaderCallbacks());
    }

    /**
     * 分享
     */
    public final void shareSubscrip() {
        // Forwards a type-22 attachment that carries uid, puid and userName, so the receiver can
        // open this user's library.
        SourceData data = new SourceData();
        data.setSourceType(22);
        if (getArguments() == null) {
            return;
        }
        String uid = getArguments().getString("uid");
        String puid = getArguments().getString("puid");
        AttStudyRoom attSubscrip = new AttStudyRoom();
        attSubscrip.setUid(uid);
        attSubscrip.setpUid(puid);
        attSubscrip.setUserName(userName);
        data.setAttStudyRoom(attSubscrip);
        ForwardAttachmentFactory.startForwardSingle(activity, data);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SEARCH_REQUEST_CODE:
                // Only a successful search that reports dataChange true in its "args" bundle
                // redraws the list; the list content itself is not reloaded.
                if (resultCode == Activity.RESULT_OK) {
                    Bundle bundle = data.getBundleExtra("args");
                    if (bundle != null) {
                        boolean isDataChange = bundle.getBoolean("dataChange");
                        if (isDataChange) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        // Both early and normal exits call onClickEventExit so every enter is paired with an exit.
        if (CommonUtils.isFastClick()){
            NBSActionInstrumentation.onClickEventExit();
            return;
        }
        if (view.equals(backButton)) {
            getActivity().onBackPressed();
        } else if (view == searchBar) {
            openSearch();
        } else if (view == praiseButton) {        //点赞、取消
            sendPraise();
        } else if (view == forwardButton) {        //分享
            shareSubscrip();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.resource.ui.HisSubscripeFragment", container);
        // Setup runs only when getView() returns null; otherwise the existing root is reused as
        // is.
        View view = getView();

        // Unlike the other methods, this reads the arguments without a null check, so the fragment
        // must be created with arguments.
        userId = getArguments().getString("uid");
        parentUserId = getArguments().getString("puid");
        userName = getArguments().getString("name");
        talentData = getArguments().getParcelable("talentData");

        if (view == null) {
            view = inflater.inflate(R.layout.subsription_data_other, container, false);
            startDataLoader();
            initViews(view);
            // initListView must run before loadSubscribeData because it assigns manager, which
            // loadSubscribeData calls.
            initListView();
            loadSubscribeData();
        }
        // Detaching the root from any previous parent lets the framework attach it again; a view
        // that already has a parent cannot be added to another.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.resource.ui.HisSubscripeFragment");
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (manager != null) {
            manager.release();
        }

        // Clears the sub items held by the PetalRatioManager singleton when this view goes away.
        PetalRatioManager.getInstance().clearSubItems();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        // Header rows (the tip text and search bar) are not Resource objects, so the instanceof
        // check makes taps on them do nothing.
        Object arg = parent.getItemAtPosition(position);
        if (!(arg instanceof Resource)) {
            NBSActionInstrumentation.onItemClickExit();
            return;
        }

        final Resource resource = (Resource) arg;
        // Items with this catalogue id open as a folder shelf pushed onto the parent HubFragment,
        // with operations disabled and isCurUser taken from isOwnProfile. If there is no parent
        // fragment nothing opens.
        if (StringUtils3.isEqual(resource.getCataid(), "100000017")) {
            FolderShelfFragment shelfFragment = new FolderShelfFragment();
            Bundle b = new Bundle();
            b.putParcelable("folder", ResourceClassBridge.resourceToFolderInfo(resource));
            b.putBoolean("isCanOperate", false);
            b.putBoolean("isHisSubscripe", true);
            b.putBoolean("isCurUser", isOwnProfile());
            shelfFragment.setArguments(b);

            HubFragment hub = (HubFragment) getParentFragment();
            if (hub != null) {
                hub.addFragment(shelfFragment);
            }
        } else {
            // Every other resource goes through a rights check first. The loading view is shown
            // when the check starts and hidden when it ends, and the resource opens only when the
            // check returns true.
            String apiUrl = ApiUrls.checkResdataRightsUrl(resource.getKey(), resource.getCataid());
            final CourseFactorLoader loader = new CourseFactorLoader(activity, getLoaderManager(), apiUrl);
            loader.setListener(new CourseFactorLoader.LoadListener() {

                @Override
                public void onLoadResult(boolean result) {
                    getLoadingView(HisSubscripeFragment.this).setVisibility(View.GONE);
                    if (result) {
                        helper.openWithLoginCheck(getContext(), HisSubscripeFragment.this, resource);
                    }
                }

                @Override
                public void onLoadStart() {
                    getLoadingView(HisSubscripeFragment.this).setVisibility(View.VISIBLE);
                }
            });
            loader.load();
        }
        NBSActionInstrumentation.onItemClickExit();
    }


    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.resource.ui.HisSubscripeFragment");
        super.onResume();
        if (rewardView != null) {
            rewardView.show();
        }
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.resource.ui.HisSubscripeFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.resource.ui.HisSubscripeFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.resource.ui.HisSubscripeFragment");
    }

    /**
     * Keeps manager resources whose cfid equals any of the given ids, in manager order; a null
     * list from the manager gives an empty result. For example, with ids {-1, 0}, a resource with
     * cfid 0 is kept and one with cfid 5 is dropped. Repeated ids do not add a resource twice,
     * since match is only a flag.
     */
    public final ArrayList<Resource> filterResourcesByFolder(long... cfids) {
        ArrayList<Resource> resources = new ArrayList<>();
        List<Resource> temp = this.manager.getResources();
        if (temp == null) {
            return resources;
        }

        for (Resource resource : temp) {
            boolean match = false;
            for (int i = 0; i < cfids.length; i++) {
                if (resource.getCfid() == cfids[i]) {
                    match = true;
                }
            }

            if (match) {
                resources.add(resource);
            }
        }

        return resources;
    }

    public final void openSearch() {
        if (getArguments() == null) {
            return;
        }
        String uid = getArguments().getString("uid");
        String puid = getArguments().getString("puid");
        // Passes uid and puid in an "args" bundle and hides the search screen's own search button;
        // the activity, not the fragment, starts it with SEARCH_REQUEST_CODE.
        Intent intent = new Intent(activity, SearchHisSubscripeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        bundle.putString("puid", puid);
        intent.putExtra("args", bundle);
        intent.putExtra("isShowSearchButton", false);
        activity.startActivityForResult(intent, SEARCH_REQUEST_CODE);
    }

    /**
     * Of these callbacks only onSubscribe does anything; the rename, move, delete, share, top and
     * edit-mode callbacks are left empty.
     */
    public ResourceAdapter3.AdapterListener adapterListener = new ResourceAdapter3.AdapterListener() {

        @Override
        public void onItemRename(int position, Resource r) {
        }

        @Override
        public void onItemMove(int position, Resource r) {
        }

        @Override
        public void onSelectionChanged() {

        }

        @Override
        public void onExitEditMode() {
        }

        @Override
        public void onItemDelete(int position, Resource r) {
        }

        @Override
        public void onEnterEditMode() {
        }

        @Override
        public void onItemShare(Resource r) {

        }

        // Lets the viewer subscribe to one of the shown resources into a folder they pick. It
        // stops if the user-name check fails, and on success it redraws the list; failures are
        // ignored.
        @Override
        public void onSubscribe(final Resource r) {
            // 进行了用户名的检查
            if (!UserNameChecker.ensureUserName(getContext(), false)) {
                return;
            }
            ResourceManager.getInstance().selectFolderAndSubscribe(getActivity(), r, new ResourceManager.ResourceOperationCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(Context ctx, List<Resource> resources, boolean ok, String message) {
                    getAdapter(HisSubscripeFragment.this).notifyDataSetChanged();
                }

                @Override
                public void onFailure(Context ctx, List<Resource> resources, boolean ok, String message) {
                }
            });
        }

        @Override
        public void onItemTop(int position, Resource r) {

        }
    };

    /**
     * Handles the initial status. On status 1 it shows the praise and forward controls. A positive
     * count is shown as its number up to 9999 and as "9999+" above that: 9999 shows "9999", 12000
     * shows "9999+". A count of zero or less hides the number and always draws the unpraised icon,
     * whatever praised says. Any other status only toasts the server message.
     */
    public final void updatePraiseView(Result data) {
        if (data.getStatus() == 1) {
            praiseLayout.setVisibility(View.VISIBLE);
            forwardButton.setVisibility(View.VISIBLE);
            if (praiseCount > 0) {
                praiseCountView.setVisibility(View.VISIBLE);
                if (praised) {
                    praiseButton.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.bar_praised), null, null, null);
                    if (praiseCount <= 9999) { //点赞数超过9999显示9999+
                        praiseCountView.setText(praiseCount + "");
                    } else {
                        praiseCountView.setText("9999+");
                    }
                } else {
                    praiseButton.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.bar_unpraised), null, null, null);
                    if (praiseCount <= 9999) {
                        praiseCountView.setText(praiseCount + "");
                    } else {
                        praiseCountView.setText("9999+");
                    }

                }
            } else {
                praiseCountView.setVisibility(View.GONE);
                praiseButton.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.bar_unpraised), null, null, null);
            }

        } else {
            CxToast.makeText(activity, data.getMessage()).show();
        }
    }

    /**
     * The button is re-enabled first so it works again whether the request succeeded or failed.
     */
    public final void handlePraiseResult(Result data) {
        praiseButton.setEnabled(true);
        String msg = data.getMessage();
        praiseLayout.setVisibility(View.VISIBLE);
        if (data.getStatus() == 1) {
            // praised still holds the state from before the request, so true means a cancel just
            // succeeded. For example, count 1 becomes 0, the number is hidden and praised turns
            // false.
            if (praised) {    //取消点赞
                praiseCount--;
                praiseButton.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.bar_unpraised), null, null, null);
                praiseCountView.setVisibility(View.VISIBLE);
                if (praiseCount <= 0) {
                    praiseCountView.setVisibility(View.GONE);
                } else {
                    praiseCountView.setText(CountFormatter.formatCount(praiseCount));
                }
                praised = false;

                if (talentData != null) {
                    talentData.setPraised(0);
                    talentData.setPraiseCnt(praiseCount);
                }
            } else {
                // An add that succeeded raises the count and switches to the praised icon; the
                // count is formatted with CountFormatter here instead of the 9999+ cap used in
                // updatePraiseView.
                praiseCount++;
                if (praiseCount > 0) {
                    praiseCountView.setVisibility(View.VISIBLE);
                    praiseButton.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.bar_praised), null, null, null);

                }
                praiseCountView.setText(CountFormatter.formatCount(praiseCount));
                praised = true;

                if (talentData != null) {
                    talentData.setPraised(1);
                    talentData.setPraiseCnt(praiseCount);
                }
            }
            // The server message is toasted on success as well as on failure.
            CxToast.makeText(activity, msg).show();

        } else {
            CxToast.makeText(activity, msg).show();

        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }


    /**
     * Runs when a loader finishes, by way of onLoaderResult, and routes the parsed Result to the
     * view update for that request.
     */
    public final void handleLoaderResult(int id, Result data) {
        switch (id) {
            case HIS_DATA_LOADER_ID:
                updatePraiseView(data);
                break;
            case PRAISE_LOADER_ID:
                handlePraiseResult(data);
                break;
            default:
                break;
        }
    }

    /**
     * Creates the list and adapter, with owner mode and collect support on, and attaches them to
     * the list view. Per-folder collect counts are read from manager when the adapter asks, not
     * copied here.
     */
    public final void initListView() {
        resources = new ArrayList<>();
        adapter = new ResourceAdapter3(activity, resources);
        adapter.setCollectable(true);
        adapter.setOwnerChecker(new ResourceAdapter3.OwnerChecker() {
            @Override
            public boolean isOwner() {
                // Ownership here compares only the arguments' uid with the logged-in account's
                // uid, while isOwnProfile also accepts a matching puid.
                if (getArguments() == null) return false;
                String uid = getArguments().getString("uid");
                if (AccountManager.getInstance().getAccount().getUid().equals(uid)) {
                    return true;
                }
                return false;
            }
        });

        adapter.setCollectCountProvider(new ResourceAdapter3.CollectCountProvider() {
            @Override
            public int getCollectCount(long cfid) {
                return getManager(HisSubscripeFragment.this).countResourcesInFolder(cfid);
            }
        });

        adapter.setOwnerMode(true);
        adapter.setAdapterListener(adapterListener);

        listView.setAdapter(adapter);
        manager = FolderResourceManager.getInstance();
    }

    /**
     * Sets up a reward panel with fixed appid "1", stype "6" and the user as sid, and passes 10 to
     * ViewReward.init; onResume shows the panel only if this has created it.
     */
    public final void initRewardView() {
        redPaperParam = new RedPaperParam();
        redPaperParam.setAppid("1");
        redPaperParam.setName(userName);
        redPaperParam.setDiscription(getString(R.string.subscrip_reward));
        redPaperParam.setStype("6");
        redPaperParam.setSid(userId);
        rewardView = new ViewReward(activity);
        rewardView.init(userId, parentUserId, 10, redPaperParam);
        rewardView.setOnRewardListener(new ViewReward.OnRewardListener() {
            @Override
            public void onReward() {
                // Without a user id no reward page is opened.
                if (StringUtils3.isEmpty(getUserId(HisSubscripeFragment.this))) {
                    return;
                }
                try {
                    Intent intent = new Intent(getActivityOf(HisSubscripeFragment.this), WebAppViewerActivity.class);
                    WebViewerParams params = new WebViewerParams();
                    params.setTitle(getString(R.string.common_reward));
                    params.setUrl(ApiUrls.rewardUrl());
                    params.setUseClientTool(1);
                    // A LinkedHashMap keeps the post fields in insertion order. The "res" field
                    // carries the reward parameters serialized to JSON with the shared Gson
                    // instance.
                    HashMap<String, String> map = new LinkedHashMap<>();
                    map.put("category", "10");
                    map.put("inUid", getUserId(HisSubscripeFragment.this));
                    map.put("sid", getUserId(HisSubscripeFragment.this));
                    map.put("res", GsonHolder.gson().toJson(getRedPaperParam(HisSubscripeFragment.this)));
                    params.setPostFields(map);
                    intent.putExtra("webViewerParams", params);
                    startActivityForResult(intent, REWARD_REQUEST_CODE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Binds the views and wires their clicks to onClick. It also adds two list headers, the tip
     * text first and the search bar below it, and turns off pull refresh, swiping and long-click
     * mode, so taps are the only list gesture.
     */
    public final void initViews(View view) {
        listView = (SwipeListView) view.findViewById(R.id.listView);
        listView.setFooterDividersEnabled(false);
        titleView = (TextView) view.findViewById(R.id.tvAppTitle);

        // With a name, the title is the name, a connector string and the show-title string;
        // without one, a generic title plus the show-title string.
        if (!StringUtils3.isEmpty(userName)) {
            String title2 = getString(R.string.common_show_title);

            String subTitle = userName + getActivity().getString(R.string.bookCollections_some) + title2;
            titleView.setText(subTitle);
        } else {
            titleView.setText(getString(R.string.bookCollections_hisCollection) + getString(R.string.common_show_title));
        }
        loadingView = view.findViewById(R.id.pbWait);
        backButton = (Button) view.findViewById(R.id.btnBack);
        backButton.setOnClickListener(this);
        //点赞、分享 view
        praiseLayout = view.findViewById(R.id.rl_praise);
        praiseButton = (Button) view.findViewById(R.id.btnPraise);
        praiseButton.setOnClickListener(this);
        praiseCountView = (TextView) view.findViewById(R.id.tv_praise_count);
        forwardButton = (Button) view.findViewById(R.id.btnForward);
        forwardButton.setOnClickListener(this);
        // Inflated with no parent, so layout attributes on the header's root element are not
        // applied.
        TextView tvSubscripeGone = (TextView) LayoutInflater.from(activity).inflate(R.layout.view_suject_num_tip, null);
        tvSubscripeGone.setText(R.string.his_subscrip_data_gone);
        tvSubscripeGone.setVisibility(View.VISIBLE);
        listView.addHeaderView(tvSubscripeGone);
        searchBar = new SearchBar(activity);
        searchBar.setSearchText(R.string.elnoren_finding);
        searchBar.setOnClickListener(this);
        listView.addHeaderView(searchBar);

        listView.setRefreshEnabled(false);
        listView.setSwipeMode(SwipeListView.MODE_NONE);
        listView.setOpenLongClickMod(false);
        listView.setOnItemClickListener(this);
    }

    //表示当前订阅库用户是否是自己
    public final boolean isOwnProfile() {
        if (getArguments() == null) return false;
        String uid = getArguments().getString("uid");
        String puid = getArguments().getString("puid");

        return StringUtils3.isEqual(uid, AccountManager.getInstance().getAccount().getUid())
                || StringUtils3.isEqual(puid, AccountManager.getInstance().getAccount().getPuid());
    }

    /**
     * Does nothing when both ids are empty. Otherwise it asks manager for the user's resources and
     * handles the result in a callback.
     */
    public final void loadSubscribeData() {
        if (StringUtils3.isEmpty(userId) && StringUtils3.isEmpty(parentUserId)) {
            return;
        }

        manager.loadResources(userId, parentUserId, activity, new FolderResourceManager.ResourceCallback() {
            @Override
            public void onResult(TMsgList<Resource> result) {
                // The callback may arrive after the fragment has been removed; in that case no
                // view is touched.
                if (!isAdded()) {
                    return;
                }

                if (result.getResult() == 1) {
                    if (result.getMsg() != null && !result.getMsg().isEmpty()) {
                        // The rows shown are taken from the manager's folders -1 and 0 via
                        // filterResourcesByFolder, not straight from result.getMsg(). They are
                        // appended to the existing list without clearing it, and the talent data
                        // is then refreshed.
                        getResourceList(HisSubscripeFragment.this).addAll(getResourcesInFolders(HisSubscripeFragment.this, new long[]{-1L, 0L}));
                        getAdapter(HisSubscripeFragment.this).notifyDataSetChanged();
                        refreshTalentData(HisSubscripeFragment.this);
                    }
                } else {
                    CxToast.makeText(getActivityOf(HisSubscripeFragment.this),
                            result.getErrorMsg()).show();
                }
                // The loading view is hidden on both success and error, once the fragment is known
                // to be added.
                getLoadingView(HisSubscripeFragment.this).setVisibility(View.GONE);
            }
        });
    }

    /**
     * Asks manager to load flower data with this fragment and a null third argument.
     */
    public final void requestTalentDetail() {
        manager.loadFlowers(getContext(), this, null);
    }

    /**
     * These static accessors give anonymous and inner callbacks a path to the fragment's fields
     * and methods.
     */
    public static FolderResourceManager getManager(HisSubscripeFragment fragment) {
        return fragment.manager;
    }

    public static RedPaperParam getRedPaperParam(HisSubscripeFragment fragment) {
        return fragment.redPaperParam;
    }

    public static String getUserId(HisSubscripeFragment fragment) {
        return fragment.userId;
    }

    public static View getLoadingView(HisSubscripeFragment fragment) {
        return fragment.loadingView;
    }

    public static Activity getActivityOf(HisSubscripeFragment fragment) {
        return fragment.activity;
    }

    public static void refreshTalentData(HisSubscripeFragment fragment) {
        fragment.requestTalentDetail();
    }

    public static ResourceAdapter3 getAdapter(HisSubscripeFragment fragment) {
        return fragment.adapter;
    }

    /**
     * Entry point used by DataLoaderCallbacks.onLoadFinished to reach handleLoaderResult.
     */
    public static void onLoaderResult(HisSubscripeFragment fragment, int id, Result data) {
        fragment.handleLoaderResult(id, data);
    }

    public static ResourceOpener getHelper(HisSubscripeFragment fragment) {
        return fragment.helper;
    }

    /**
     * Returns the adapter's backing list itself, so additions through it show up after
     * notifyDataSetChanged.
     */
    public static List getResourceList(HisSubscripeFragment fragment) {
        return fragment.resources;
    }

    public static ArrayList getResourcesInFolders(HisSubscripeFragment fragment, long[] cfid) {
        return fragment.filterResourcesByFolder(cfid);
    }
}
