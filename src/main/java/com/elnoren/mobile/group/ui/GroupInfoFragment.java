/*
 * Shows the detail screen of one group: a header with avatar, invite, QR code, admin and
 * visibility controls, a grid of members loaded page by page, and a footer with quit or dismiss
 * and load-more. onCreateView checks the account and the "groupInfo" argument, then initView
 * builds the header, footer, popup menu and adapter and starts loadGroupInfo. Each server action
 * runs through the LoaderManager under its own loader id, and its callback updates the shared
 * group, members and views. Changing the avatar goes camera or gallery, then system crop, then
 * upload, with each step's result coming back through onActivityResult by request code.
 */
package com.elnoren.mobile.group.ui;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.app.LoaderManager.LoaderCallbacks;
import androidx.loader.content.Loader;

import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.PopupManager;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAddMemberActivity;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.GroupCacheManager;
import com.elnoren.mobile.group.GroupMember;
import com.elnoren.mobile.group.GroupPlaceholder;
import com.elnoren.mobile.group.JoinGroupWithDialogHelper;
import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.group.Response;
import com.elnoren.mobile.group.dao.GroupUnreadMessageDao;
import com.elnoren.mobile.group.widget.GroupAvatarUploader;
import com.elnoren.mobile.group.widget.GroupHead;
import com.elnoren.mobile.widget.SimpleAnimationListener;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.SSImageLoader;
import com.gartetor.loader.DataListLoader;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import appinfo.AppInfo2;
import image.DisplayImageOptions2;
import image.ImageLoadingListener2;
import resource.cache.AppStorage;
import resource.cache.CacheFileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import task.TaskCallback;

/**
 * Fragment for a single group. It is also the click listener for the avatar menu's buttons, so
 * onClick below handles only those ids. Most state is kept in public fields that the inner loader
 * callbacks read and write. Every loader callback runs against the group field as it is at
 * delivery time, not as it was when the request started.
 */
@NBSInstrumented
public class GroupInfoFragment extends Fragment implements OnClickListener {
    /**
     * Request codes for the avatar flow. The switch at the end of onActivityResult matches on
     * these three, so they must stay distinct from each other and from the child-activity codes
     * below.
     */
    public final static int REQUEST_CAMERA = 0xff33;
    public final static int REQUEST_PICK_IMAGE = 0xff32;
    public final static int REQUEST_CROP = 0xff34;
    /**
     * Side length in pixels passed to the crop intent as both outputX and outputY. A camera photo
     * is always cropped at this size. A gallery image is clamped between MIN_AVATAR_PX and this
     * value in the REQUEST_PICK_IMAGE branch.
     */
    public final static int MAX_AVATAR_PX = 1024;
    public final static int MIN_AVATAR_PX = 180;

    /**
     * Request codes for child screens. onActivityResult checks these before its image switch, and
     * every branch except REQUEST_SET_ADMIN returns.
     */
    public final static int REQUEST_EDIT_NAME = 0xff01;
    public final static int REQUEST_ADD_MEMBER = 0xff11;
    public final static int REQUEST_SET_ADMIN = 0xff31;
    public final static int REQUEST_MEMBER_MANAGE = 0xbffc;

    /**
     * Loader ids, one per kind of request. Each starter destroys its id before initLoader, because
     * initLoader reuses a live loader with the same id and ignores the new arguments. loadMembers
     * and loadMemberPage share LOADER_MEMBER_LIST, so a page request cancels the other one.
     */
    public final static int LOADER_MEMBER_LIST = 1;

    public final static int LOADER_JOIN_GROUP = 2;
    public final static int LOADER_QUIT_GROUP = 3;
    public final static int LOADER_DELETE_MEMBER = 4;
    public final static int LOADER_DISMISS_GROUP = 5;
    public final static int LOADER_GROUP_INFO = 6;
    public final static int LOADER_SHOW_STATUS = 7;
    public final static int LOADER_VERIFY_MODE = 8;
    /**
     * Members asked for per request. It is also used to derive the next 1-based page from
     * members.size(): 0 held gives page 1, and 80 held gives page 3.
     */
    public static final int PAGE_SIZE = 40;
    /**
     * Both values are copied from the last successful member page. The member callback compares
     * them with members.size() to decide whether the footer keeps offering load more.
     */
    public int totalMemberCount;
    public int memberPageCount;
    public LoaderManager loaderManager;
    public Activity hostActivity;
    public View containerView;
    public Button leftButton;
    public TextView titleView;
    public Button rightButton;
    public RelativeLayout containerLayout;
    public ListView memberListView;
    public View loadingView;
    public View secondLoadingView;
    public View reloadView;// 重新进行网络请求的布局
    public View menuButtons;
    public View menuView;
    public PopupWindow menuPopup;
    public Animation slideInAnimation;
    public Animation slideOutAnimation;
    /**
     * True while the slide-out animation runs. showMenu(false) returns early in that state, so
     * repeated taps cannot start a second dismiss animation.
     */
    public boolean menuAnimating;
    /**
     * Flat list of loaded members, appended through appendMembers, which skips uids that are
     * already held. Deletions and admin changes edit this list, and the grid is rebuilt from it.
     */
    public List<GroupMember> members;
    /**
     * Rows of four built from members. buildMemberRows clears and refills this same list rather
     * than replacing it, because this is the list given to the adapter's constructor.
     */
    public List<GroupMember[]> memberRows;
    public GroupMemberAdapter3 memberAdapter;
    public GroupHead groupHead;
    public SSImageLoader imageLoader;
    public GroupAvatarUploader avatarUploader;
    public Bundle arguments;
    public Group group;
    /**
     * The current user's permissions, read from group by updateActionButton. While it is null the
     * right button is hidden and the adapter gets 0 for both its quit type and its delete index.
     */
    public GroupAuth groupAuth = null;
    public TextView groupNameView;
    /**
     * File the camera app writes the photo into. It is created in openCamera and checked for
     * existence on REQUEST_CAMERA before cropping.
     */
    public File cameraImageFile;
    /**
     * Local path of the cropped image. uploadAvatar sends it, and after a successful upload it is
     * copied into the image cache under the new logo's URL.
     */
    public String avatarPath;
    /**
     * Timestamp-named target of the crop activity, set in cropImage. The REQUEST_CROP branch reads
     * the result from this file rather than from the returned intent.
     */
    public File cropOutputFile;
    public ViewGroupInfoHeader headerView;
    public ViewGroupInfoFooter footerView;
    public View maskView;
    public RelativeLayout contentLayout;// 内容布局
    /**
     * Toggled by toggleEditMode. While true, invite is disabled and the adapter shows its delete
     * controls.
     */
    public boolean editMode;
    /**
     * Set to true after a successful join, quit or dismiss, and exposed through isDataChanged and
     * setDataChanged.
     */
    public boolean dataChanged;

    public NBSTraceUnit _nbs_trace;

    /**
     * The bundle must hold a Group parcel under "groupInfo". Without it, onCreateView shows a
     * toast and backs out without building a view.
     */
    public static GroupInfoFragment newInstance(Bundle bundle) {
        GroupInfoFragment fragment = new GroupInfoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Takes the shared image loader at construction, so it is ready before attach. It is used for
     * the gallery measuring and for the crop preview.
     */
    public GroupInfoFragment() {
        imageLoader = SSImageLoader.getInstance();
    }

    /**
     * Builds the screen after group has been set. updateActionButton runs before the adapter is
     * configured because it assigns groupAuth, which the adapter setup reads. Header and footer
     * are added before setAdapter, which older platform versions require. loadGroupInfo is started
     * last, once reloadView and secondLoadingView are bound.
     */
    public final void initView(View rootView) {
        containerView = rootView.findViewById(R.id.viewContainer);
        slideInAnimation = AnimationUtils.loadAnimation(hostActivity, R.anim.slide_in_bottom);
        slideOutAnimation = AnimationUtils.loadAnimation(hostActivity, R.anim.slide_out_bottom);
        leftButton = (Button)rootView.findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The instrumentation enter and exit calls wrap each click handler and must stay
                // paired around its body.
                NBSActionInstrumentation.onClickEventEnter(view);
                hostActivity.onBackPressed();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        titleView = (TextView)rootView.findViewById(R.id.tvTitle);
        titleView.setText("小组信息");
        rightButton = (Button)rootView.findViewById(R.id.btnRight);
        rightButton.setTextSize(14);
        // Must run before the adapter setup below, because that setup reads the groupAuth assigned
        // here.
        updateActionButton();

        containerLayout = (RelativeLayout)rootView.findViewById(R.id.rlContainer);
        memberListView = (ListView)rootView.findViewById(R.id.lvGroupUser);
        loadingView = rootView.findViewById(R.id.viewLoading);
        secondLoadingView = rootView.findViewById(R.id.viewLoading2);
        reloadView = rootView.findViewById(R.id.viewReload);

        initMenuPopup();

        headerView = createHeader();
        memberListView.addHeaderView(headerView);

        footerView = createFooter();
        memberListView.addFooterView(footerView);

        // Both lists start empty. Member pages append to members, and the rows are rebuilt from
        // it.
        members = new ArrayList<>();
        memberRows = new ArrayList<>();

        memberAdapter = new GroupMemberAdapter3(hostActivity, memberRows);

        // The adapter reports a member's uid and a position. deleteMember carries that position to
        // its callback, which then uses it as an index into members once the server confirms the
        // removal.
        memberAdapter.setDelMemberListener(new GroupMemberAdapter3.DelMemberListener() {
            @Override
            public void onDelete(String memberId, int position, int rowNum) {
                deleteMember(memberId, position);
            }

            @Override
            public void onEnterDeleteMode() {
                toggleEditMode();
            }
        });
        // Quit and dismiss flags are OR-ed together, so the adapter gets a nonzero value when
        // either one is set: quit 1 and dismiss 0 gives 1, and both 0 gives 0.
        memberAdapter.setQuitType(groupAuth == null ? 0 : groupAuth.getQuit() | groupAuth.getDismiss());
        memberAdapter.setDelMemberIndex(groupAuth == null ? 0 : groupAuth.getDelMem());
        memberListView.setAdapter(memberAdapter);

        // Fetches a fresh copy of the group. Its callback replaces group but keeps the current
        // user's permissions.
        loadGroupInfo();
    }

    /**
     * Wires the header actions. Each screen it opens receives the current group inside an "args"
     * bundle. Results from invite, name editing and admin setting come back through
     * onActivityResult under their request codes.
     */
    public final ViewGroupInfoHeader createHeader() {
        ViewGroupInfoHeader view = new ViewGroupInfoHeader(hostActivity);
        view.setGroupInfoHeaderListener(new ViewGroupInfoHeader.GroupInfoHeaderListener() {
            @Override
            public void onAvatarClick() {// 跳转到选择头像
                // Opens the camera and gallery bottom menu that starts the avatar flow.
                showMenu(true);
            }

            @Override
            public void onInviteClick() {// 去邀请好友
                Intent intent = new Intent(hostActivity, GroupAddMemberActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("from", 1);
                bundle.putParcelable("groupInfo", group);
                intent.putExtra("args", bundle);
                startActivityForResult(intent, REQUEST_ADD_MEMBER);
            }

            @Override
            public void onQrCodeClick() {// 跳转到二维码
                Intent intent = new Intent(hostActivity, GroupQRCodeActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("groupInfo", group);
                intent.putExtra("args", bundle);
                startActivity(intent);
            }

            @Override
            public void onAdminClick() {// 认证和验证方式设置
                showAuthSelector();
            }

            @Override
            public void onExposeChanged(int exposeState) {// 是否公开小组
                // Sends the change to the server. The group's isShow field is flipped only after
                // ShowStatusLoaderCallback sees a successful result.
                setPublicPermission(exposeState);
            }

            @Override
            public void onEditGroupInfo(Group group) {// 去编辑小组信息
                // The header may pass no group, and in that case nothing is opened.
                if (group == null) return;
                Bundle bundle = new Bundle();
                bundle.putParcelable("group", group);

                Intent intent = new Intent(hostActivity, GroupNameEditActivity.class);
                intent.putExtra("args", bundle);
                startActivityForResult(intent, REQUEST_EDIT_NAME);
            }

            @Override
            public void onGroupStateClick() {// 设置管理员
                Intent intent = new Intent(hostActivity, SetGroupAdminActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("groupInfo", group);
                intent.putExtra("args", bundle);
                startActivityForResult(intent, REQUEST_SET_ADMIN);
            }

            @Override
            public void onDeleteClick() {// 进入删除模式
                toggleEditMode();
            }
        });
        return view;
    }

    /**
     * Reads group while it is built, so it must be called after onCreateView has set group. The
     * quit button's dialog text and its confirm action both depend on groupAuth.getDismiss(): 1
     * means dismiss the group, anything else means quit it.
     */
    public final ViewGroupInfoFooter createFooter() {
        ViewGroupInfoFooter view = new ViewGroupInfoFooter(hostActivity);
        view.setShowAllMembersVisible(true);
        view.setQuitGroupBtnState(group);
        view.setGroupMemberCount(group);
        view.setGroupInfoFooterListener(new ViewGroupInfoFooter.GroupInfoFooterListener() {
            @Override
            public void onQuitGroup() {
                final CustomerDialog dialog = new CustomerDialog(hostActivity);
                if (groupAuth != null && groupAuth.getDismiss() == 1) {
                    dialog.addMessage("真的要解散小组吗(>﹏<)");
                } else {
                    dialog.addMessage(R.string.topiclist_quite);
                }
                dialog.setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface,
                                        int which) {
                        dialog.dismiss();
                    }
                });
                dialog.setPositiveButton(getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface,
                                        int which) {
                        // The permission is checked again when the user confirms rather than when
                        // the dialog is built, so a groupAuth replaced in between by
                        // updateActionButton is taken into account.
                        if (groupAuth != null && groupAuth.getDismiss() == 1) {
                            dismissGroup();
                        } else {
                            quitGroup();
                        }
                    }
                });
                dialog.show();
            }

            @Override
            public void onLoadMore() {// 点击底部加载更多
                // Requests the next page. The page number comes from how many members are already
                // held.
                loadMembers();
            }

            @Override
            public void onGroupMemberClick() {// 跳转到完整的群成员列表
                openMemberActivity();
            }
        });
        return view;
    }

    /**
     * Builds the bottom menu once per view. Giving the PopupWindow a non-null background, together
     * with focusable and outside-touchable, lets back presses and outside taps close it. Camera,
     * pick, cancel, the button area and the root all route to this fragment's onClick.
     */
    public final void initMenuPopup() {
        menuPopup = new PopupWindow(hostActivity);
        menuView = LayoutInflater.from(hostActivity).inflate(R.layout.choosemenuview, null);
        menuButtons = menuView.findViewById(R.id.menuBtns);
        menuPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        menuPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        menuPopup.setBackgroundDrawable(new BitmapDrawable());
        menuPopup.setFocusable(true);
        menuPopup.setOutsideTouchable(true);
        menuPopup.setContentView(menuView);
        Button cameraButton = (Button)menuView.findViewById(R.id.choose_camera);
        Button pickButton = (Button)menuView.findViewById(R.id.choose_pick);
        Button cancelButton = (Button)menuView.findViewById(R.id.choose_canncel);
        cameraButton.setOnClickListener(this);
        pickButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // onClick has no branch for this id, so tapping the button area itself does nothing, while
        // cancel and rlMain close the menu.
        menuButtons.setOnClickListener(this);
        menuView.findViewById(R.id.rlMain).setOnClickListener(this);
    }

    /**
     * true shows the menu at the bottom of the activity's first content child, registers it with
     * PopupManager and slides the buttons in. false plays the slide-out and dismisses only when it
     * ends. A call that matches the current state does nothing.
     */
    public final void showMenu(boolean isChoose) {
        if (isChoose && !menuPopup.isShowing()) {
            menuPopup.showAtLocation(((ViewGroup)hostActivity.findViewById(android.R.id.content)).getChildAt(0),
                    Gravity.BOTTOM, 0, 0);
            PopupManager.getInstance().addPopup(menuPopup);
            menuButtons.startAnimation(slideInAnimation);
        } else if (!isChoose && menuPopup.isShowing()) {
            // Prevents a second slide-out from restarting the animation while the first is still
            // running.
            if (menuAnimating) {
                return;
            }
            slideOutAnimation.setAnimationListener(new SimpleAnimationListener() {
                @Override
                public void onAnimationEnd(Animation arg0) {
                    // Dismissal is posted to the view's queue, so it runs after the animation-end
                    // callback has returned.
                    menuButtons.post(new Runnable() {
                        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                        @Override
                        public void run() {
                            NBSRunnableInstrumentation.preRunMethod(this);
                            menuPopup.dismiss();
                            NBSRunnableInstrumentation.sufRunMethod(this);
                        }
                    });
                    // Cleared here so the next close request is accepted.
                    menuAnimating = false;
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    menuAnimating = true;
                }

            });
            menuButtons.startAnimation(slideOutAnimation);
        }
    }

    /**
     * Starts the system crop activity on imagePath with a 1:1 aspect and an outputXY by outputXY
     * result, written to a new timestamp-named JPEG in the image cache. The result arrives under
     * requestCode. When the directory is null, a toast is shown and nothing is started.
     */
    public final void cropImage(String imagePath, int outputXY, int requestCode) {
        String directory = getImageCacheDir();
        if (directory == null) {
            CxToast.makeText(hostActivity, getString(R.string.no_sdcard)).show();
            return;
        }
        cropOutputFile = new File(directory, System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.parse(imagePath), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputXY);
        intent.putExtra("outputY", outputXY);
        intent.putExtra("scale", true);
        // With no data returned, the cropped image exists only in cropOutputFile, which the
        // REQUEST_CROP branch reads.
        intent.putExtra("return-data", false);
        intent.putExtra("output", Uri.fromFile(cropOutputFile));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Returns the app's "images" storage directory as a string, creating it when missing. The
     * result of mkdirs is not checked.
     */
    public final String getImageCacheDir() {
        File dir = AppStorage.getInstance().getDirectory2("images");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.toString();
    }

    /**
     * Every loader starter and view helper uses hostActivity and loaderManager, so none of them
     * work before attach.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = activity;
        loaderManager = getLoaderManager();
    }

    /**
     * Hides the retry view and its listener, shows the secondary spinner and requests the group.
     * Failure brings the retry view back with a listener that calls this method again.
     */
    public final void loadGroupInfo() {
        loaderManager.destroyLoader(LOADER_GROUP_INFO);
        reloadView.setVisibility(View.GONE);
        reloadView.setOnClickListener(null);
        secondLoadingView.setVisibility(View.VISIBLE);
        Bundle args = new Bundle();
        String url = ApiUrls.circleInfoUrl(group.getId(), group.getBbsid(), AccountManager.getInstance().getAccount().getPuid(), 256);
        args.putString("url", url);
        loaderManager.initLoader(LOADER_GROUP_INFO, args, new GroupInfoLoaderCallback());
    }

    /**
     * The right button stays disabled until QuitGroupLoaderCallback re-enables it, which prevents
     * a second quit request while one is pending.
     */
    public final void quitGroup() {
        loaderManager.destroyLoader(LOADER_QUIT_GROUP);
        loadingView.setVisibility(View.VISIBLE);
        rightButton.setEnabled(false);
        Bundle args = new Bundle();
        String url = ApiUrls.quitCircleUrl(AccountManager.getInstance().getAccount().getUid(), group.getId(), group.getBbsid());
        args.putString("url", url);
        loaderManager.initLoader(LOADER_QUIT_GROUP, args, new QuitGroupLoaderCallback());
    }

    /**
     * The page is 1-based and derived from the count already held: 0 gives 1, 40 gives 2, and 55
     * also gives 2 through integer division. So after a partial page the same page is requested
     * again, and appendMembers then skips the uids already held.
     */
    public final void loadMembers() {
        loaderManager.destroyLoader(LOADER_MEMBER_LIST);
        int firstResult = members.size() / PAGE_SIZE + 1;
        String url = ApiUrls.circleMemberListUrl(group.getId(), AccountManager.getInstance().getAccount().getUid(), firstResult, PAGE_SIZE);
        Bundle args = new Bundle();
        args.putString("url", url);
        loaderManager.initLoader(LOADER_MEMBER_LIST, args, new MemberListLoaderCallback());
    }

    /**
     * Same page arithmetic as loadMembers but against the circleMembersUrl endpoint, using the
     * same loader id and callback.
     */
    public final void loadMemberPage() {
        loaderManager.destroyLoader(LOADER_MEMBER_LIST);
        int firstResult = members.size() / PAGE_SIZE + 1;
        String url = ApiUrls.circleMembersUrl(group.getId(), group.getBbsid(),
                AccountManager.getInstance().getAccount().getUid(),
                1, firstResult, PAGE_SIZE);
        Bundle args = new Bundle();
        args.putString("url", url);
        loaderManager.initLoader(LOADER_MEMBER_LIST, args, new MemberListLoaderCallback());
    }

    /**
     * bbsid falls back to an empty string when the group has none. The right button is disabled
     * until the join callback finishes.
     */
    public final void joinGroup() {
        loaderManager.destroyLoader(LOADER_JOIN_GROUP);
        loadingView.setVisibility(View.VISIBLE);
        rightButton.setEnabled(false);
        Bundle args = new Bundle();
        String bbsid = "";
        if (group != null && !TextUtils.isEmpty(group.getBbsid())) {
            bbsid = group.getBbsid();
        }
        String url = ApiUrls.joinCircleUrl(AccountManager.getInstance().getAccount().getPuid(), group.getId(), bbsid);
        args.putString("url", url);
        loaderManager.initLoader(LOADER_JOIN_GROUP, args, new JoinGroupLoaderCallback());
    }

    /**
     * The current account's uid is sent as the admin performing the deletion. position travels
     * with the callback, which removes that index from members on success.
     */
    public final void deleteMember(String delMemberId, int position) {
        loaderManager.destroyLoader(LOADER_DELETE_MEMBER);
        loadingView.setVisibility(View.VISIBLE);
        Bundle args = new Bundle();
        String adminId = AccountManager.getInstance().getAccount().getUid();
        String url = ApiUrls.delCmemsUrl(group.getId(), adminId, delMemberId);
        args.putString("url", url);
        loaderManager.initLoader(LOADER_DELETE_MEMBER, args, new DeleteMemberLoaderCallback(position));
    }

    /**
     * Like quitGroup, it shows the spinner and disables the right button until
     * DismissGroupLoaderCallback answers.
     */
    public final void dismissGroup() {
        loaderManager.destroyLoader(LOADER_DISMISS_GROUP);
        loadingView.setVisibility(View.VISIBLE);
        rightButton.setEnabled(false);
        Bundle args = new Bundle();
        String url = ApiUrls.dismissCircleUrl(AccountManager.getInstance().getAccount().getUid(), group.getId());
        args.putString("url", url);
        loaderManager.initLoader(LOADER_DISMISS_GROUP, args, new DismissGroupLoaderCallback());
    }

    /**
     * Opens the full member list. Its result comes back as REQUEST_MEMBER_MANAGE with the new
     * count and the deleted and admin-changed members.
     */
    public final void openMemberActivity() {
        Intent intent = new Intent(hostActivity, GroupMemberActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("groupInfo", group);
        bundle.putInt("intent_from", 44028);
        intent.putExtra("args", bundle);
        startActivityForResult(intent, REQUEST_MEMBER_MANAGE);
    }

    /**
     * Handles only the avatar menu: camera, gallery pick, and cancel or backdrop. In the first two
     * cases the action starts before the menu closes.
     */
    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        int id = view.getId();
        if (id == R.id.choose_camera) {
            openCamera();
            showMenu(false);
        } else if (id == R.id.choose_pick) {
            // The picked image comes back under REQUEST_PICK_IMAGE and is measured there before
            // cropping.
            Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, REQUEST_PICK_IMAGE);
            showMenu(false);
        } else if (id == R.id.choose_canncel || id == R.id.rlMain) {
            showMenu(false);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Needs both storage read and camera permission. When either is missing it only asks for them,
     * with request code 0, and the camera is not opened in this call.
     */
    public final void openCamera() {
        if (ContextCompat.checkSelfPermission(hostActivity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(hostActivity,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {

            // Uses ImageCropHelper's cache directory rather than this class's getImageCacheDir,
            // and creates the parent directory if it does not exist.
            String directory = ImageCropHelper.getImageCacheDir();
            cameraImageFile = new File(directory, System.currentTimeMillis() + ".jpg");
            if (!cameraImageFile.getParentFile().exists()) {
                cameraImageFile.getParentFile().mkdirs();
            }
            // The camera app gets a content URI from FileProvider instead of a file URI. The
            // authority, package name plus ".appFileProvider", has to match the provider declared
            // in the manifest.
            Uri imageUri = FileProvider.getUriForFile(getContext(), AppInfo2.getPackageName() + ".appFileProvider", cameraImageFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra("orientation", 0);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(intent, REQUEST_CAMERA);
        } else {
            ActivityCompat.requestPermissions(hostActivity, new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 0);
        }

    }

    /**
     * Broadcasts a media-scan request for the file so it appears in the gallery. A null file is
     * ignored.
     */
    public final void notifyMediaScanner(File file) {
        if (file == null) {
            return;
        }
        Uri uri = Uri.fromFile(file);
        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri);
        hostActivity.sendBroadcast(intent);
    }

    /**
     * Routes by request code. Name editing, invites and member management each return after their
     * branch. The admin-setting branch does not return, but no later case matches its code. The
     * image codes in the switch check for data or a file instead of checking resultCode.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The edit screen returns the updated group under "groupInfo". Header and title are
        // refreshed only when it is present.
        if (requestCode == REQUEST_EDIT_NAME && data != null) {
            Bundle bundle = data.getBundleExtra("args");
            if (bundle != null) {
                Group group = bundle.getParcelable("groupInfo");
                if (group != null) {
                    this.group = group;
                    headerView.setData(this.group);
                    if (groupNameView != null) {
                        groupNameView.setText(this.group.getName());
                    }
                }
            }
            return;
        }
        // A missing group means the invite failed. Otherwise the header is refreshed and the
        // footer is put into its load-more and loading state. No member request is started here.
        if (requestCode == REQUEST_ADD_MEMBER) {
            if (data == null) return;
            Group group = null;
            Bundle bundle = data.getBundleExtra("args");
            if (bundle != null) {
                group = bundle.getParcelable("groupInfo");
            }
            if (group == null) {
                CxToast.makeText(hostActivity, "邀请失败了").show();
                return;
            }
            this.group = group;
            headerView.setData(this.group);
            memberAdapter.notifyDataSetChanged();
            footerView.showLoadMore(true);
            footerView.showLoading();
            return;
        }
        // Admin changes reorder the list, so members is cleared and reloaded. With 0 members held,
        // loadMembers asks for page 1.
        if (requestCode == REQUEST_SET_ADMIN && resultCode == Activity.RESULT_OK) {
            members.clear();
            loadMembers();
        }
        // Reconciles the local member list with the changes reported by the member management
        // screen.
        if (requestCode == REQUEST_MEMBER_MANAGE && resultCode == Activity.RESULT_OK) { // 群成员管理返回
            boolean needRefresh = false;
            if (data != null) {
                Bundle res = data.getBundleExtra("args");
                // Defaults to the current count, so a result without "member_count" leaves the
                // footer alone.
                int num = res.getInt("member_count", group.getMem_count());
                List<GroupMember> delGroupMembers = (List<GroupMember>)res
                        .getSerializable("delMembers");
                List<GroupMember> admins = (List<GroupMember>)res.getSerializable("setAdminMembers");
                if (num != group.getMem_count()) {
                    group.setMem_count(num);
                    footerView.setGroupMemberCount(group);
                }

                // For each deleted member, the first held member with the same uid is removed, and
                // the row rebuild is flagged.
                if (delGroupMembers != null && !delGroupMembers.isEmpty()) {
                    for (int j = 0; j < delGroupMembers.size(); j++) {
                        for (int i = 0; i < members.size(); i++) {
                            if (delGroupMembers.get(j).getUid().equals(members.get(i).getUid())) {
                                needRefresh = true;
                                members.remove(i);
                                break;
                            }
                        }
                    }
                }
                // manager 1 adds the member when its uid is not held yet. manager 0 removes the
                // first held entry with that uid.
                if (admins != null && !admins.isEmpty()) {
                    // 管理员有变动时总是刷新
                    needRefresh = true;
                    for (int i = 0; i < admins.size(); i++) {
                        if (admins.get(i).getManager() == 1) {//设置管理员
                            boolean isExisted = false;
                            for (int j = 0; j < members.size(); j++) {
                                if (admins.get(i).getUid().equals(members.get(j).getUid())) {
                                    //当前设置的管理员已经存在于成员列表，则不进行添加
                                    isExisted = true;
                                    break;
                                }
                            }
                            if (isExisted == false) {
                                members.add(admins.get(i));
                                //刷新界面
                                needRefresh = true;
                            }
                        } else if (admins.get(i).getManager() == 0) {//取消管理员
                            for (int k = 0; k < members.size(); k++) {
                                if (admins.get(i).getUid().equals(members.get(k).getUid())) {
                                    //当前取消的管理员存在于成员列表，则移除
                                    needRefresh = true;
                                    members.remove(k);
                                    break;
                                }
                            }
                        }
                    }
                }

                // Rows are rebuilt from members only when something changed, then the adapter is
                // redrawn.
                if (needRefresh) {
                    buildMemberRows(members);
                    memberAdapter.notifyDataSetChanged();
                }
            }
            return;
        }
        switch (requestCode) {
            // A camera photo is always cropped at the maximum size, because its resolution is not
            // measured.
            case REQUEST_CAMERA:
                if (cameraImageFile != null && cameraImageFile.exists()) {
                    String cameraImage = Uri.fromFile(cameraImageFile).toString();
                    cropImage(cameraImage, MAX_AVATAR_PX, REQUEST_CROP);
                }
                break;
            // The image is loaded once, without memory or disk caching, only to read its size and
            // choose the crop side. 2000x1500 gives 1024. 800x600 is wider than tall, and its
            // height 600 is at least 180, so it gives 600. 150x100 gives 180. 600x900 gives its
            // width, 600.
            case REQUEST_PICK_IMAGE:
                if (data == null) return;
                Uri orignUri = data.getData();
                if (orignUri == null) return;
                DisplayImageOptions2 options = new DisplayImageOptions2.Builder().setCacheInMemory(false)
                        .setCacheOnDisk(false).build();
                imageLoader.loadImage(orignUri.toString(), options, new ImageLoadingListener2() {
                    @Override
                    public void onComplete(String imageUri, View view, Bitmap bitmap) {
                        if (bitmap != null) {
                            int px = 0;
                            int width = bitmap.getWidth();
                            int height = bitmap.getHeight();

                            if (width >= MAX_AVATAR_PX && height >= MAX_AVATAR_PX) {
                                px = MAX_AVATAR_PX;
                            } else if (width > height) {
                                if (height >= MIN_AVATAR_PX) {
                                    px = height;
                                } else {
                                    px = MIN_AVATAR_PX;
                                }
                            } else {
                                if (width >= MIN_AVATAR_PX) {
                                    px = width;
                                } else {
                                    px = MIN_AVATAR_PX;
                                }
                            }
                            // Only the size was needed, so the bitmap is freed before the crop
                            // starts.
                            bitmap.recycle();
                            cropImage(imageUri, px, REQUEST_CROP);
                        }
                    }
                });
                break;
            case REQUEST_CROP:
                if (data == null) return;

                Uri uri = Uri.fromFile(cropOutputFile);
                if (uri == null) return;
                String uriString = uri.toString();
                String path = uriString;
                if (uriString.startsWith("content://")) {
                    final int ID_INDEX = 0;
                    final String[] IMAGE_PROJECTION = new String[]{MediaStore.Images.Media.DATA,};
                    Uri imageUri = Uri.parse(uriString);
                    Cursor cursor = hostActivity.getContentResolver().query(imageUri, IMAGE_PROJECTION, null, null,
                            null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            int index = cursor.getColumnIndexOrThrow(IMAGE_PROJECTION[ID_INDEX]);
                            cursor.moveToFirst();
                            path = cursor.getString(index);
                        }
                        cursor.close();
                    }
                } else if (uriString.startsWith("file://")) {
                    path = uriString.substring(7);
                }
                if (path == null || path.trim().equals("")) {
                    CxToast
                            .makeText(hostActivity, hostActivity.getString(R.string.message_upload_group_photo_error))
                            .show();
                    return;
                }
                avatarPath = path;
                // The preview load and the upload start together. The header shows the cropped
                // image while the upload runs.
                imageLoader.loadImage(Uri.fromFile(new File(avatarPath)).toString(), new ImageLoadingListener2() {
                    @Override
                    public void onComplete(String imageUri, View view, Bitmap bitmap) {
                        if (bitmap != null) {
                            headerView.setGroupAvatar(bitmap);
                        }
                    }
                });
                uploadAvatar();
                break;

        }
    }

    /**
     * Uploads avatarPath to the group logo endpoint. On success it stores the returned logo in
     * group, copies the local file to the cache path of the new thumbnail URL, and clears the
     * group cache. On failure the header's avatar is refreshed and an error toast is shown.
     */
    public final void uploadAvatar() {
        loadingView.setVisibility(View.VISIBLE);
        avatarUploader = new GroupAvatarUploader(hostActivity);
        String bbsid = "";
        if (group != null && !TextUtils.isEmpty(group.getBbsid())) {
            bbsid = group.getBbsid();
        }

        avatarUploader.upload(this,
                ApiUrls.uploadCircleLogoUrl(bbsid, group.getId()),
                avatarPath, new TaskCallback<Response<Group>>() {
                    @Override
                    public void onComplete(Response<Group> response) {
                        loadingView.setVisibility(View.GONE);
                        // The spinner is hidden first, so it also goes away when the upload was
                        // cancelled or the response is null.
                        if (!avatarUploader.uploadTask.isCanceled()) {
                            if (response == null) {
                                return;
                            }
                            if (response.isResult()) {
                                if (response.getData() != null) {
                                    group.setLogo_img(response.getData().getLogo_img());
                                    if(groupHead != null && group.getLogo_img() != null) {
                                        groupHead.setUrl(group.getLogo_img().getLitimg());
                                    }
                                }
                                if (response.getData() != null && response.getData().getLogo_img() != null) {
                                    // Placing the local file at the cache path of the new
                                    // thumbnail URL lets that URL resolve from disk.
                                    ImageLoader2.copyFile(new File(avatarPath),
                                            new File(CacheFileUtil.getImagePath(response.getData().getLogo_img().getLitimg())));
                                }
                                // Clears GroupCacheManager's cache after a successful upload.
                                GroupCacheManager.getInstance().clearCache();
                            } else {
                                headerView.refreshAvatar();
                                String error = response.getMsg();
                                if (StringUtils3.isEmpty(error)) {
                                    error = hostActivity.getString(R.string.message_upload_group_photo_error);
                                }
                                CxToast.makeText(hostActivity, error).show();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable pThrowable) {
                        loadingView.setVisibility(View.GONE);
                        if (!avatarUploader.uploadTask.isCanceled()) {
                            headerView.refreshAvatar();
                            CxToast.makeText(hostActivity, hostActivity.getString(R.string.message_upload_group_photo_error)).show();
                        }
                    }
                });

    }

    /**
     * Chooses the right button from groupAuth. When the user has no join status of 1 and may join,
     * it becomes a blue join button. Otherwise, when the status is 0 and the user may quit, it
     * gets a quit or dismiss label and handler but ends hidden. Every other case hides it, and so
     * does a null groupAuth.
     */
    public final void updateActionButton() {
        groupAuth = group.getGroupAuth();
        if (groupAuth == null) {
            rightButton.setVisibility(View.GONE);
        } else {
            if (group.getStatus_join() != 1 && groupAuth != null && groupAuth.getJoin() == 1) {
                rightButton.setText(getString(R.string.grouplist_join));
                rightButton.setTextColor(Color.parseColor("#FF0099FF"));
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setOnClickListener(new OnClickListener() {// 加入小组
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        // A group with isCheck 1 needs approval, so the join request goes through
                        // the dialog helper. Otherwise joinGroup is called directly.
                        if (group.getIsCheck() == 1) {
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("group", group);
                            JoinGroupWithDialogHelper util = JoinGroupWithDialogHelper.newInstance(bundle);
                            util.setRequestListener(new JoinGroupWithDialogHelper.RequestListener() {
                                @Override
                                public void onRequestStart() {

                                }

                                @Override
                                public void onJoinSuccess(Group group, String msg) {
                                    // This group is the listener's parameter, which shadows the
                                    // fragment's field.
                                    group.setCheck(0);
                                    if (StringUtils3.isEmpty(msg)) {
                                        msg = getString(R.string.grouplist_apply_send);
                                    }
                                    CxToast.makeText(hostActivity, msg).show();
                                }

                                @Override
                                public void onJoinFailed(String error) {
                                    if (StringUtils3.isEmpty(error)) {
                                        error = getString(R.string.grouplist_apply_send_failure);
                                    }
                                    CxToast.makeText(hostActivity, error).show();
                                }

                                @Override
                                public void onJoinResult(TData<String> result) {

                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                            // The exit call comes before the early return so the enter and exit
                            // calls stay paired.
                            util.show(getFragmentManager(), "tag");
                            NBSActionInstrumentation.onClickEventExit();
                            return;
                        } else {
                            joinGroup();
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            } else if (group.getStatus_join() == 0 && groupAuth != null && groupAuth.getQuit() == 1) {
                if (groupAuth != null && groupAuth.getDismiss() == 1) {
                    rightButton.setText(getString(R.string.grouplist_Dismiss));
                } else {
                    rightButton.setText(getString(R.string.grouplist_Quit));
                }
                rightButton.setTextColor(Color.parseColor("#FF999999"));
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        final CustomerDialog dialog = new CustomerDialog(hostActivity);
                        if (groupAuth != null && groupAuth.getDismiss() == 1) {
                            dialog.addMessage(getString(R.string.grouplist_dissolution_group));
                        } else {
                            dialog.addMessage(R.string.topiclist_quite);
                        }
                        dialog.setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
                        dialog.setPositiveButton(getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                if (groupAuth != null && groupAuth.getDismiss() == 1) {
                                    dismissGroup();
                                } else {
                                    quitGroup();
                                }
                            }
                        });
                        dialog.show();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                rightButton.setVisibility(View.GONE);
            } else {
                rightButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns a null view when there is no container, when the account is a guest (after sending
     * the user to login and backing out), or when the arguments or the group are missing (after a
     * toast and a back press). Each return first closes the instrumentation begin call.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.elnoren.mobile.group.ui.GroupInfoFragment", container);
        View view = null;

        if (container == null) {
            NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.group.ui.GroupInfoFragment");
            return view;
        }
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().goToLogin();
            hostActivity.onBackPressed();
            NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.group.ui.GroupInfoFragment");
            return view;
        }
        arguments = getArguments();
        if (arguments == null) {
            CxToast.makeText(hostActivity, "获取小组信息失败").show();
            hostActivity.onBackPressed();
            NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.group.ui.GroupInfoFragment");
            return view;
        } else {
            // group must be set before initView, because updateActionButton and createFooter read
            // it during setup.
            group = (Group)arguments.getParcelable("groupInfo");
            if (group == null) {
                CxToast.makeText(hostActivity, "获取小组信息失败").show();
                hostActivity.onBackPressed();
                NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.group.ui.GroupInfoFragment");
                return view;
            }
            view = inflater.inflate(R.layout.fragment_group_info, container, false);
            initView(view);
        }
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.group.ui.GroupInfoFragment");
        return view;
    }

    /**
     * Receives the fresh group. onCreateLoader returns a loader only for LOADER_GROUP_INFO and
     * null for any other id.
     */
    public class GroupInfoLoaderCallback implements LoaderCallbacks<TData<Group>> {

        @Override
        public Loader<TData<Group>> onCreateLoader(int id, Bundle args) {
            Loader<TData<Group>> loder = null;
            switch (id) {
                case LOADER_GROUP_INFO:
                    loder = new DepDataLoader<>(hostActivity, args, Group.class);
                    break;
            }
            return loder;
        }

        @Override
        public void onLoadFinished(Loader<TData<Group>> loader, TData<Group> result) {
            secondLoadingView.setVisibility(View.GONE);
            // The loader is destroyed once its result is handled, so the cached result is not
            // delivered again and the next loadGroupInfo starts a new request.
            loaderManager.destroyLoader(LOADER_GROUP_INFO);
            if (result.getResult() == 1) {
                Group targetGroup = result.getData();
                // 保留个人权限
                if (group != null && targetGroup != null) {
                    // The fetched group replaces the local one but keeps the current user's
                    // permissions from the old copy.
                    targetGroup.setGroupAuth(group.getGroupAuth());
                }
                group = targetGroup;
                updateActionButton();
                headerView.setData(group);
                footerView.setQuitGroupBtnState(group);
                footerView.setGroupMemberCount(group);
                footerView.showLoading();
            } else {
                // On failure the retry view appears, and tapping it repeats loadGroupInfo.
                reloadView.setVisibility(View.VISIBLE);
                reloadView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        loadGroupInfo();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                String errorMsg = result.getErrorMsg();
                if (StringUtils3.isEmpty(errorMsg)) {
                    errorMsg = "小组信息获取失败";
                }
                CxToast.makeText(hostActivity, errorMsg).show();
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<Group>> loader) {

        }

    }

    /**
     * On success it marks the data changed, clears the group cache, deletes the group's unread
     * messages, sets the join status to 0 and lowers the count by 1. It then returns RESULT_OK
     * with an "isQuit" flag in a "data" bundle and finishes the activity. On failure it shows a
     * toast, falling back to a string resource when the server sends no message.
     */
    public class QuitGroupLoaderCallback implements LoaderCallbacks<TData<String>> {

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            Loader<TData<String>> loder = null;
            switch (id) {
                case LOADER_QUIT_GROUP:
                    loder = new DepDataLoader<>(hostActivity, args, String.class);
                    break;
            }
            return loder;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> result) {
            loaderManager.destroyLoader(LOADER_QUIT_GROUP);
            loadingView.setVisibility(View.GONE);
            rightButton.setEnabled(true);
            if (result.getResult() == 1) {
                dataChanged = true;
                GroupCacheManager.getInstance().clearCache();
                GroupUnreadMessageDao.getInstance(getActivity(), AccountManager.getInstance().getAccount().getUid()).deleteByGroupId(group.getBbsid());
                group.setStatus_join(0);
                group.setMem_count(group.getMem_count() - 1);
                CxToast.makeText(hostActivity, result.getMsg()).show();
                onGroupChanged(group);

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isQuit", true);
                intent.putExtra("data", bundle);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            } else {
                String errorMsg = result.getErrorMsg();
                if (StringUtils3.isEmpty(errorMsg)) {
                    errorMsg = hostActivity.getString(R.string.message_quit_group_error);
                }
                CxToast.makeText(hostActivity, errorMsg).show();
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {

        }

    }

    /**
     * Has no body. The quit and dismiss callbacks call it with the updated group.
     */
    public final void onGroupChanged(Group group) {
    }

    public boolean isDataChanged() {
        return dataChanged;
    }

    public void setDataChanged(boolean dataChanged) {
        this.dataChanged = dataChanged;
    }

    /**
     * Handles a page of members for both loadMembers and loadMemberPage. On success it records the
     * totals, appends the new members, rebuilds the rows and sets the footer's load-more state. On
     * error it shows a toast and leaves load more visible so the user can retry.
     */
    public class MemberListLoaderCallback implements LoaderCallbacks<TDataList<GroupMember>> {

        @Override
        public Loader<TDataList<GroupMember>> onCreateLoader(int id, Bundle args) {
            Loader<TDataList<GroupMember>> loder = null;
            switch (id) {
                case LOADER_MEMBER_LIST:
                    loder = new DataListLoader<>(hostActivity, args, GroupMember.class, false);
                    break;
            }
            return loder;
        }

        @Override
        public void onLoadFinished(Loader<TDataList<GroupMember>> loader, TDataList<GroupMember> result) {
            loaderManager.destroyLoader(LOADER_MEMBER_LIST);
            // The footer's load-more control is reset before the result is examined, whatever the
            // outcome.
            footerView.resetLoadMore();
            if (result.getResult() == 1) {
                totalMemberCount = result.getData().getAllCount();
                memberPageCount = result.getData().getPageCount();
                appendMembers(result.getData().getList());
                // The rows are rebuilt only when members exist. With an empty list the footer
                // shows its empty hint instead.
                if (!members.isEmpty()) {
                    buildMemberRows(members);
                    memberAdapter.notifyDataSetChanged();
                }
                if (members.isEmpty()) {
                    footerView.showLoadMore(false);
                    footerView.showNoUserHintText("暂无管理员");
                } else if (members.size() >= totalMemberCount) {
                    footerView.showLoadMore(false);
                } else {
                    // Counts the pages already held, assuming full pages of PAGE_SIZE. For
                    // example, 80 members gives (80 + 40 - 1) / 40 = 2 and 41 gives 2, so "load
                    // more" stays only while the server reports more pages than that.
                    int totalPage = (members.size() + PAGE_SIZE - 1) / PAGE_SIZE;
                    if (memberPageCount > totalPage) {
                        footerView.showLoadMore(true);
                    } else {
                        footerView.showLoadMore(false);
                    }
                }
            } else {
                String error = result.getErrorMsg();
                if (StringUtils3.isEmpty(error)) {
                    error = hostActivity.getString(com.gartetor.R.string.exception_data_get_error);
                }
                CxToast.makeText(hostActivity, error).show();
                footerView.showLoadMore(true);
            }
        }

        @Override
        public void onLoaderReset(Loader<TDataList<GroupMember>> loader) {

        }

    }

    /**
     * 创建行保存关系。小组成员列表被分割成4个一行
     */
    public final void buildMemberRows(List<GroupMember> memList) {
        List<GroupMember[]> newRows = new ArrayList<>();
        for (int i = 0; i < members.size(); i += 4) {
            int j = i;
            int k = 0;
            GroupMember[] row = new GroupMember[4];
            for (; j < i + 4 && j < memList.size(); j++, k++) {
                row[k] = members.get(j);
            }
            newRows.add(row);
        }

        memberRows.clear();
        memberRows.addAll(newRows);
        newRows.clear();
    }

    /**
     * On success it sets the join status to 1, raises the count by 1, adds the group to
     * GroupCacheManager and updates it there, then leaves the screen with a back press. The loader
     * is created with getActivity() rather than hostActivity.
     */
    public class JoinGroupLoaderCallback implements LoaderCallbacks<TData<String>> {

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            Loader<TData<String>> loder = null;
            switch (id) {
                case LOADER_JOIN_GROUP:
                    loder = new DepDataLoader<>(getActivity(), args, String.class);
                    break;
            }
            return loder;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> result) {
            loaderManager.destroyLoader(LOADER_JOIN_GROUP);
            loadingView.setVisibility(View.GONE);
            rightButton.setEnabled(true);
            if (result.getResult() == 1) {
                dataChanged = true;
                group.setStatus_join(1);
                group.setMem_count(group.getMem_count() + 1);
                CxToast.makeText(hostActivity, result.getMsg()).show();
                GroupCacheManager.getInstance().addGroup(group);
                GroupCacheManager.getInstance().updateGroup(group);
                hostActivity.onBackPressed();
            } else {
                String errorMsg = result.getErrorMsg();
                if (StringUtils3.isEmpty(errorMsg)) {
                    errorMsg = "加入失败了";
                }
                CxToast.makeText(hostActivity, errorMsg).show();
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {

        }

    }

    /**
     * position is captured when the delete is requested and used as an index into members when the
     * response arrives.
     */
    public class DeleteMemberLoaderCallback implements LoaderCallbacks<TData<GroupPlaceholder>> {
        public int position;

        public DeleteMemberLoaderCallback(int position) {
            this.position = position;
        }

        @Override
        public Loader<TData<GroupPlaceholder>> onCreateLoader(int id, Bundle args) {
            Loader<TData<GroupPlaceholder>> loder = null;
            switch (id) {
                case LOADER_DELETE_MEMBER:
                    loder = new DepDataLoader<>(hostActivity, args, GroupPlaceholder.class);
                    break;
            }
            return loder;
        }

        @Override
        public void onLoadFinished(Loader<TData<GroupPlaceholder>> loader, TData<GroupPlaceholder> result) {
            loaderManager.destroyLoader(LOADER_DELETE_MEMBER);
            loadingView.setVisibility(View.GONE);
            if (result.getResult() == 1) {
                // The removal happens only when position is inside the list, for example index 3
                // needs at least 4 members. Otherwise a successful response changes nothing on
                // screen.
                if (members != null && !members.isEmpty() && members.size() >= position + 1) {
                    members.remove(position);
                    buildMemberRows(members);
                    CxToast.makeText(hostActivity, result.getMsg()).show();
                    // The header count drops by 1 together with the local removal.
                    int memCount = group.getMem_count() - 1;
                    group.setMem_count(memCount);
                    headerView.setData(group);
                    memberAdapter.notifyDataSetChanged();
                }
            } else {
                String errorMsg = result.getErrorMsg();
                if (StringUtils3.isEmpty(errorMsg)) {
                    errorMsg = "删除失败了";
                }
                CxToast.makeText(hostActivity, errorMsg).show();
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<GroupPlaceholder>> loader) {

        }

    }

    /**
     * Same success path as QuitGroupLoaderCallback: cache cleared, unread messages deleted, join
     * status 0, count lowered by 1, RESULT_OK with "isQuit", and the activity finished. Only the
     * fallback error message differs.
     */
    public class DismissGroupLoaderCallback implements LoaderCallbacks<TData<String>> {

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            Loader<TData<String>> loder = null;
            switch (id) {
                case LOADER_DISMISS_GROUP:
                    loder = new DepDataLoader<>(hostActivity, args, String.class);
                    break;
            }
            return loder;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> result) {
            loaderManager.destroyLoader(LOADER_DISMISS_GROUP);
            loadingView.setVisibility(View.GONE);
            rightButton.setEnabled(true);
            if (result.getResult() == 1) {
                dataChanged = true;
                GroupCacheManager.getInstance().clearCache();
                GroupUnreadMessageDao.getInstance(getActivity(), AccountManager.getInstance().getAccount().getUid()).deleteByGroupId(group.getBbsid());
                group.setStatus_join(0);
                group.setMem_count(group.getMem_count() - 1);
                CxToast.makeText(hostActivity, result.getMsg()).show();
                onGroupChanged(group);

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isQuit", true);
                intent.putExtra("data", bundle);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            } else {
                String errorMsg = result.getErrorMsg();
                if (StringUtils3.isEmpty(errorMsg)) {
                    errorMsg = hostActivity.getString(R.string.message_dismiss_group_error);
                }
                CxToast.makeText(hostActivity, errorMsg).show();
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {

        }
    }

    /**
     * Sends the requested visibility. The group is identified by bbsid when it has one, otherwise
     * by circleId, followed by ispublic and the account's puid, and all of these are built into
     * the URL. The loading text is changed here and restored by ShowStatusLoaderCallback.
     */
    public final void setPublicPermission(int isPublic) {
        loadingView.setVisibility(View.VISIBLE);
        TextView textView = (TextView)loadingView.findViewById(R.id.tvLoading);
        textView.setText(getString(R.string.loading_update_data_tip));
        loaderManager.destroyLoader(LOADER_SHOW_STATUS);
        Bundle args = new Bundle();
        List<BasicNameValuePair> params = new ArrayList<>();
        if (group != null) {
            if (!TextUtils.isEmpty(group.getBbsid())) {
                String bbsid = group.getBbsid();
                params.add(new BasicNameValuePair("bbsid", bbsid));
            } else {

                params.add(new BasicNameValuePair("circleId", group.getId()));
            }

        }

        params.add(new BasicNameValuePair("ispublic", "" + isPublic));
        params.add(new BasicNameValuePair("puid", AccountManager.getInstance().getAccount().getPuid()));

        args.putString("url", ApiUrls.buildCircleUpdateFromParamsUrl(params));
        loaderManager.initLoader(LOADER_SHOW_STATUS, args, new ShowStatusLoaderCallback());
    }

    /**
     * On success, isShow is flipped from the group's current value (1 becomes 0, anything else
     * becomes 1) rather than set to the requested value, and GroupCacheManager is notified with
     * the GROUPINFO source. On failure the unchanged group is applied to the header again. Both
     * paths hide the loading view and restore its default text.
     */
    public class ShowStatusLoaderCallback implements LoaderCallbacks<TData<String>> {

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            Loader<TData<String>> loader = null;
            if (id == LOADER_SHOW_STATUS) {
                loader = new DepDataLoader(hostActivity, args, String.class);
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> result) {
            loaderManager.destroyLoader(LOADER_SHOW_STATUS);
            if (result.getResult() == 1) {// 公开小组设置
                group.setIsShow(group.getIsShow() == 1 ? 0 : 1);
                GroupCacheManager.getInstance().notifyGroupChanged(group, NotifyFrom.GROUPINFO);
                CxToast.makeText(hostActivity, result.getMsg()).show();
                headerView.setData(group);
            } else {
                headerView.setData(group);
                String errorMsg = result.getErrorMsg();
                if (StringUtils3.isEmpty(errorMsg)) {
                    errorMsg = "修改失败了";
                }
                CxToast.makeText(hostActivity, errorMsg).show();
            }
            loadingView.setVisibility(View.GONE);
            TextView textView = (TextView)loadingView.findViewById(R.id.tvLoading);
            textView.setText("努力加载中...");
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {

        }

    }

    /**
     * Shows a full-screen focusable popup for choosing how people join. A check mark is added to
     * the mode in effect: isCheck 0 is open joining and 1 is verification. Tapping the container
     * or cancel closes it. Each choice dismisses the popup and calls changeVerifyMode with 0 or 1,
     * even when that mode is already set.
     */
    public final void showAuthSelector() {
        LayoutInflater inflater = LayoutInflater.from(hostActivity);
        View view = inflater.inflate(R.layout.pw_authentication_selector, null);
        final PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        // Outside touches are turned off because the popup fills the screen. Closing is handled by
        // the container's click listener instead.
        popup.setOutsideTouchable(false);
        popup.setAnimationStyle(com.gartetor.R.style.popup_window);
        view.findViewById(R.id.viewContainer).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (popup != null && popup.isShowing()) {
                    popup.dismiss();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        popup.showAtLocation(containerView, Gravity.CENTER, 0, 0);
        PopupManager.getInstance().addPopup(popup);

        Button notValidateButton = (Button)view.findViewById(R.id.btnNotValidate);
        if (group.getIsCheck() == 0) {
            notValidateButton.setText("√  允许任何人加入");
        } else {
            notValidateButton.setText("允许任何人加入");
        }
        notValidateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                popup.dismiss();
                changeVerifyMode(0);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        Button validateButton = (Button)view.findViewById(R.id.btnValidate);
        if (group.getIsCheck() == 1) {
            validateButton.setText("√  需要身份验证");
        } else {
            validateButton.setText("需要身份验证");
        }
        validateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                popup.dismiss();
                changeVerifyMode(1);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        Button cancelButton = (Button)view.findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (popup != null && popup.isShowing()) {
                    popup.dismiss();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Sends the new mode with bbsid falling back to an empty string. The group is changed only
     * after VerifyModeLoaderCallback sees success.
     */
    public final void changeVerifyMode(int check) {
        loaderManager.destroyLoader(LOADER_VERIFY_MODE);
        loadingView.setVisibility(View.VISIBLE);
        Bundle args = new Bundle();
        String bbsid = "";
        if (group != null && !TextUtils.isEmpty(group.getBbsid())) {
            bbsid = group.getBbsid();
        }
        String url = ApiUrls.updateCircleCheckUrl(bbsid, group.getId(), check);
        args.putString("url", url);
        loaderManager.initLoader(LOADER_VERIFY_MODE, args, new VerifyModeLoaderCallback(check));
    }

    /**
     * Holds the requested mode until the response arrives. On success it is written to the group's
     * isCheck and the header is refreshed. On failure the group is left as it was and a toast is
     * shown.
     */
    public final class VerifyModeLoaderCallback implements LoaderCallbacks<TData<String>> {
        public int verifyMode;

        public VerifyModeLoaderCallback(int verifyMode) {
            this.verifyMode = verifyMode;
        }

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            Loader<TData<String>> loader = null;
            if (id == LOADER_VERIFY_MODE) {
                loader = new DepDataLoader(hostActivity, args, String.class);
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> result) {
            loadingView.setVisibility(View.GONE);
            loaderManager.destroyLoader(LOADER_VERIFY_MODE);
            if (result.getResult() == 1) {
                group.setIsCheck(verifyMode);
                String msg = result.getMsg();
                if (StringUtils3.isEmpty(msg)) {
                    msg = "验证方式修改成功";
                }
                CxToast.makeText(hostActivity, msg).show();
                headerView.setData(group);
            } else {
                String errorMsg = result.getErrorMsg();
                if (StringUtils3.isEmpty(errorMsg)) {
                    errorMsg = "验证方式修改失败";
                }
                CxToast.makeText(hostActivity, errorMsg).show();
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {

        }

    }

    /**
     * These lifecycle overrides only wrap the superclass calls with instrumentation session calls,
     * keeping the order the instrumentation expects around each call.
     */
    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.elnoren.mobile.group.ui.GroupInfoFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.elnoren.mobile.group.ui.GroupInfoFragment");
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.elnoren.mobile.group.ui.GroupInfoFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.mobile.group.ui.GroupInfoFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser,this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onCreate(Bundle bundle) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(bundle);
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Flips editMode. Invite is disabled while editing, the adapter shows or hides its delete
     * controls, and then it redraws.
     */
    public void toggleEditMode() {
        editMode = !editMode;
        headerView.setBtnInvitEnableState(!editMode);
        memberAdapter.setDelMemberState(editMode);
        memberAdapter.notifyDataSetChanged();
    }

    /**
     * 设置遮罩层可见性
     */
    public void setMaskVisible(boolean visible) {
        if (maskView != null) maskView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 遮罩层是否显示
     */
    public boolean isMaskVisible() {
        return maskView != null && maskView.getVisibility() == View.VISIBLE;
    }

    /**
     * Returns the latest group, including copies that replaced it after loaders or child screens
     * finished.
     */
    public Group getCurrentGroup() {
        return group;
    }

    /**
     * For each held member, the inner loop removes entries with the same uid from the incoming
     * list in place, and whatever remains is appended. With held A and B and incoming B and C,
     * only C is appended, so members becomes A, B, C. The argument list is changed by this call.
     */
    public final void appendMembers(List<GroupMember> members) {
        String id;
        for (GroupMember member : this.members) {
            id = member.getUid();
            for (int i = 0; i < members.size(); i++) {
                if (StringUtils3.isEqual(id, members.get(i).getUid())) {
                    members.remove(i);
                }
            }
        }
        if (!members.isEmpty()) {
            this.members.addAll(members);
        }
    }
}
