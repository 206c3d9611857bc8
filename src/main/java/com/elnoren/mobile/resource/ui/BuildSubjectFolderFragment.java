/*
 * Shows the contents of one shared folder, which arrives in the arguments as a Resource, as a list
 * that the user can act on from the toolbar and from the rows. The order of lifecycle steps
 * matters: onAttach captures the activity and loader manager, onCreateView reads the folder and
 * builds the views, and onActivityCreated starts the load. The completion listener parses the JSON
 * reply on the loader's background thread, and then onLoadFinished refills resourceList and
 * refreshes the adapter. Collecting everything checks the local store on a worker thread and then
 * posts back to the main thread.
 */
package com.elnoren.mobile.resource.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.resource.FolderChooser;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.ResControl;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceActions;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.ResourceJsonParser;
import com.elnoren.mobile.resource.ResourceOpener;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

import popupmenu.PopupMenu2;
import app.resource.db.ResourceDao;

@NBSInstrumented
public class BuildSubjectFolderFragment extends BaseFragment {
    /**
     * This single loader id is the one loadFolderContents destroys before it calls initLoader, so
     * each load starts a fresh loader with new arguments.
     */
    public static final int LOADER_ID = 0x8801;

    public Activity hostActivity;
    public CToolbar toolbar;
    public RecyclerView recyclerView;
    public View loadingView;
    public Resource folderResource;
    /**
     * onLoadFinished clears and refills this list in place before it notifies the adapter.
     * collectAll copies it before it leaves the main thread.
     */
    public List<Resource> resourceList = new ArrayList<>();
    public ResourceOpener resourceActionHandler = new ResourceOpener();
    public BuildSubjectFolderAdapter adapter;
    public NBSTraceUnit traceUnit;
    public LoaderManager loaderManager;

    /**
     * Finds the tapped child by comparing it with each action view. The left action goes back, the
     * right action opens a popup with one entry whose "全部收藏" item runs collectAll, and the second
     * right action forwards the folder.
     */
    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar v, View child) {
            if (child == toolbar.getLeftAction()) {
                getActivity().onBackPressed();
            } else if (child == toolbar.getRightAction()) {
                // 更多
                List<String> folderNames = new ArrayList<>();
                folderNames.add("全部收藏");
                toolbar.showMenu(child, folderNames, new PopupMenu2.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(String menu) {
                        if (Objects.equals(menu, "全部收藏")) {
                            collectAll();
                        }
                    }
                });

            } else if (child == toolbar.getRightAction2()) {
                // 转发分享
                forwardFolder();
            }
        }
    };

    /**
     * Needs hostActivity from onAttach and folderResource to be set already, because the adapter
     * takes the activity and setFolderTitle reads the folder's FolderInfo.
     */
    public final void initView(View view) {
        toolbar = (CToolbar) view.findViewById(R.id.toolbar);
        toolbar.setOnActionClickListener(toolbarListener);

        recyclerView = (RecyclerView) view.findViewById(R.id.rvResource);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        loadingView = view.findViewById(R.id.viewLoading);

        adapter = new BuildSubjectFolderAdapter(hostActivity, resourceList);
        adapter.setItemClickListener(adapterListener);
        recyclerView.setAdapter(adapter);

        toolbar.getRightAction().setActionIcon(toolbar.getIconMore());
        toolbar.getRightAction().setVisibility(View.GONE);
        toolbar.getRightAction2().setActionIcon(com.gartetor.R.drawable.group_transfer);

        setFolderTitle();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (folderResource == null) {
            return;
        }
        loadFolderContents();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostActivity = getActivity();
        loaderManager = getLoaderManager();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.elnoren.mobile.resource.ui.BuildSubjectFolderFragment", container);
        View view = inflater.inflate(R.layout.fragment_buildsubject_folder, null);

        // With no arguments there is no folder to show, so the activity is finished and the bare
        // view is returned without calling initView.
        Bundle args = getArguments();
        if (args == null) {
            hostActivity.finish();
            NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.resource.ui.BuildSubjectFolderFragment");
            return view;
        }
        // Must be read before initView, which uses it for the title.
        folderResource = args.getParcelable("folderResource");

        initView(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.resource.ui.BuildSubjectFolderFragment");
        return view;
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.elnoren.mobile.resource.ui.BuildSubjectFolderFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(),"com.elnoren.mobile.resource.ui.BuildSubjectFolderFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(BuildSubjectFolderFragment.this.getClass().getName(),"com.elnoren.mobile.resource.ui.BuildSubjectFolderFragment",this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(BuildSubjectFolderFragment.this.getClass().getName(),"com.elnoren.mobile.resource.ui.BuildSubjectFolderFragment");
    }

    /**
     * Routes row events. A row tap asks whether to remove the item, the collect button runs
     * deleteResource (which picks a folder and adds the item), the tag opens the resource behind a
     * login check, and a folder row launches a new activity for that subfolder.
     */
    public BuildSubjectFolderAdapter.OnItemClickListener adapterListener
            = new BuildSubjectFolderAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(Resource resource) {
            BuildSubjectFolderFragment.this.confirmRemove(resource);
        }

        @Override
        public void onCollectClick(Resource resource) {
            // 收藏单项资源
            BuildSubjectFolderFragment.this.deleteResource(resource);
        }

        @Override
        public void onTagClick(Resource resource) {
            resourceActionHandler.openWithLoginCheck(getContext(), BuildSubjectFolderFragment.this, resource);
        }

        @Override
        public void onFolderClick(Resource res) {
            // 点击文件夹
            BuildSubjectFolderActivity.launch(hostActivity, res);
        }
    };

    /**
     * The delete wording and deleteTag = true are used only when the item's catalog id is
     * "100000001" and the author puid read from its content equals the signed-in account's puid.
     * Every other item gets the remove wording. For example, another user's item with that id gets
     * the remove wording and deleteTag stays false.
     */
    public final void confirmRemove(final Resource resource) {
        // 点击内容项，如果已经收藏，询问是否移除
        final CustomerDialog customerDialog = new CustomerDialog(hostActivity);
        String removeString;
        boolean deleteTag = false;
        if (StringUtils3.isEqual(resource.getCataid(), "100000001")) {
            if (null != ResourceClassBridge.getAuthorPuid(resource.getContent())
                    && ResourceClassBridge.getAuthorPuid(resource.getContent()).equals(AccountManager.getInstance().getAccount().getPuid())) {
                removeString = getString(R.string.something_xuexitong_isdeleteclloction, "(>﹏<)");
                deleteTag = true;
                customerDialog.addMessage(removeString);
            } else {
                removeString = getString(R.string.something_xuexitong_isremoveclloction, "(>﹏<)");
                customerDialog.addMessage(removeString);
            }
        } else {
            removeString = getString(R.string.something_xuexitong_isremoveclloction, "(>﹏<)");
            customerDialog.addMessage(removeString);
        }

        customerDialog.setNegativeButton(getString(R.string.something_xuexitong_cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                customerDialog.dismiss();
            }
        });
        // The positive button carries deleteTag so that the result toast can match the wording
        // shown here.
        customerDialog.setPositiveButton(getString(R.string.something_xuexitong_ok), new ConfirmRemoveListener(this, resource, deleteTag));
        // 显示dialog
        customerDialog.show();
    }

    public final void deleteResource(final Resource resource) {
        Context context = getContext().getApplicationContext();
        // The result arrives later, so the callback checks isAdded before it touches the adapter
        // or shows the message.
        ResourceActions.pickFolderAndAddDefault(getContext(), resource, new ResourceActions.CopyCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResult(Result result) {
                if (!isAdded()) {
                    return;
                }
                adapter.notifyDataSetChanged();
                CxToast.makeText(hostActivity, result.getMessage()).show();
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser,this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Forwards the folder as a single item with source type 37. The owner account is attached only
     * when the folder's owner uid is non-empty.
     */
    public final void forwardFolder() {
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(37);
        sourceData.setResource(folderResource);
        Account ownerAccount = new Account();
        ownerAccount.setUid(folderResource.getOwner());
        if (!StringUtils3.isEmpty(ownerAccount.getUid()))
            sourceData.setUser(ownerAccount);
        ForwardAttachmentFactory.startForwardSingle(hostActivity, sourceData);
    }

    public final void setFolderTitle() {
        FolderInfo fi = (FolderInfo) folderResource.getContents();
        toolbar.setTitle(fi.getFolderName());
    }

    /**
     * Returns false at the first resource whose catalog id is not "100000017" and that has no
     * stored record for the account uid, catalog id and key. Resources with that id are skipped.
     * For example, [stored, unstored] returns false on the second item, and an empty list returns
     * true.
     */
    public boolean isAllCollected(Context context, List<Resource> resources) {
        for (Resource res : resources) {
            if (!StringUtils3.isEqual(res.getCataid(), "100000017")
                    && !ResourceDao.getInstance(context)
                    .exists(AccountManager.getInstance().getAccount().getUid(), res.getCataid(), res.getKey())) {
                return false;
            }
        }
        return true;
    }

    /**
     * 获取当前文件夹中所有的文档资源
     */
    public final void loadFolderContents() {
        // initLoader would hand back an existing loader with this id together with its old
        // arguments, so that loader is dropped first.
        loaderManager.destroyLoader(LOADER_ID);

        loadingView.setVisibility(View.VISIBLE);

        // The folder's cfid is turned into a string and built into the share-folder URL, which the
        // loader reads from its bundle under "apiUrl".
        String cfid = "" + ((FolderInfo) folderResource.getContents()).getCfid();
        String apiUrl = ApiUrls.shareFolderUrl(cfid);
        Bundle args = new Bundle();
        args.putString("apiUrl", apiUrl);
        loaderManager.initLoader(LOADER_ID, args, new FolderContentsLoaderCallbacks());
    }

    public class FolderContentsLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(hostActivity, args);
            loader.setOnCompleteListener(loadCompleteListener);
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            // Destroying the loader once its result is used keeps the result from being delivered
            // again and lets the next load start clean.
            loaderManager.destroyLoader(loader.getId());
            loadingView.setVisibility(View.GONE);
            // Status 1 with data replaces the rows, and status 1 without data keeps the old ones.
            // Any other status shows the server message, or a fixed fallback when that message is
            // empty.
            if (data.getStatus() == 1) {
                if (data.getData() != null) {
                    ArrayList<Resource> reses = (ArrayList) data.getData();
                    resourceList.clear();
                    resourceList.addAll(reses);
                    adapter.notifyDataSetChanged();
                }
            } else {
                String errorMsg = data.getMessage();
                if (StringUtils3.isEmpty(errorMsg)) {
                    errorMsg = "获取数据失败了，稍候再试试吧";
                }
                CxToast.makeText(hostActivity, errorMsg).show();
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }

    /**
     * Runs on the loader's background thread before onLoadFinished. The JSON "result" becomes the
     * status. On 1 the message comes from "channelList" and the parsed resources become the data;
     * otherwise the message comes from "errorMsg". If parsing fails, the exception is printed and
     * the Result keeps its earlier status and data.
     */
    public DataLoader.OnCompleteListener loadCompleteListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(Context context, int i, Result r) {
            try {
                JSONObject jsonObject = new JSONObject(r.getRawData());
                int result = jsonObject.optInt("result");
                r.setStatus(result);

                if (result == 1) {
                    r.setMessage(jsonObject.optString("channelList"));
                    List<Resource> resources = new ArrayList<>();
                    List<ResControl> controlList = new ArrayList<>();
                    // Only the parsed resources are kept. They are copied into an ArrayList, which
                    // matches the cast in onLoadFinished.
                    ResourceJsonParser.parseResourceListWithControls(r.getRawData(), resources, controlList);
                    ArrayList<Resource> result1 = new ArrayList<>();
                    result1.addAll(resources);
                    resources.clear();
                    r.setData(result1);
                } else {
                    r.setMessage(jsonObject.optString("errorMsg"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Does nothing on an empty list. The worker thread reads a snapshot, so a refill of
     * resourceList on the main thread cannot change the list while it is being checked.
     */
    public final void collectAll() {
        if (resourceList.isEmpty()) {
            return;
        }
        final List<Resource> resourcesCopy = new ArrayList<>();
        resourcesCopy.addAll(resourceList);
        final Context appContext = getContext().getApplicationContext();
        new Thread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                try {
                    final boolean collected = isAllCollected(appContext, resourcesCopy);
                    // UI work (toast, folder chooser) has to go back to the main thread; the
                    // fragment may be detached by then, so that is checked before any UI work.
                    getHandler().post(new Runnable() {
                        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                        @Override
                        public void run() {
                            NBSRunnableInstrumentation.preRunMethod(this);
                            if (isAdded()) {
                                if (collected) {
                                    CxToast.makeText(hostActivity, "你已全部收藏").show();
                                } else {
                                    copyToFolder();
                                }
                            }
                            NBSRunnableInstrumentation.sufRunMethod(this);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }).start();
    }

    public final void copyToFolder() {
        // After the user picks a destination, every row of the live resourceList is subscribed
        // into it under the current folder's name, or under "新建文件夹" when folderResource is null.
        final Context appContext = getContext().getApplicationContext();
        FolderChooser.openFolderChooser(getActivity(), new FolderChooser.FolderChooserCallback() {
            @Override
            public void onFolderSelected(Resource parent) {
                // 选中收藏目录
                String folderName = folderResource != null ? ((FolderInfo) folderResource.getContents()).getFolderName() : "新建文件夹";
                ResourceActions.subscribeResourcesWithName(appContext, parent, folderName,
                        resourceList, new ResourceActions.CopyCallback() {
                            @Override
                            public void onStart() {
                                // The more action stays disabled while the copy runs, so a second
                                // copy cannot start.
                                loadingView.setVisibility(View.VISIBLE);
                                toolbar.getRightAction().setEnabled(false);
                            }

                            @Override
                            public void onResult(Result result) {
                                // The result may arrive after the fragment is detached, and in
                                // that case no UI is touched.
                                if (!isAdded()) {
                                    return;
                                }

                                // The more action is enabled again after the copy finishes and the
                                // loading view is reset.
                                toolbar.getRightAction().setEnabled(true);
                                adapter.notifyDataSetChanged();
                                loadingView.setVisibility(View.GONE);

                                // 提示用户拷贝结果
                                CxToast.makeText(hostActivity, result.getMessage()).show();
                            }
                        });
            }
        });
    }
}
