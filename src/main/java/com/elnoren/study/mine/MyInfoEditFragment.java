/*
 * Lets the signed-in user edit their profile from one screen and sign out: avatar, name, sex,
 * description, bound unit and home background. onViewCreated binds the views and routes avatar and
 * card clicks through one throttled listener, which opens an edit activity, a dialog or a bottom
 * options window. Image picks go to a camera or album activity under a per-target request code.
 * onActivityResult maps that code back to avatar or background handling, which previews the image,
 * shows progress and uploads through the view model. Labels are re-read from AccountManager's
 * current account when account callbacks fire, and the unit label follows the view model's unit
 * LiveData.
 */
package com.elnoren.study.mine;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.file.UriFile;
import com.elnoren.android.widget.CxToast;
import com.elnoren.fanya.aphone.MoocActionManager;
import com.elnoren.gallery.AlbumResult;
import com.elnoren.gallery.AlbumSelector;
import com.elnoren.gallery.CropConfig;
import com.elnoren.library.app.CustomDialog;
import com.elnoren.library.widget.ActionView;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.view.BottomItem;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.login.personalInfo.PersonDescriptionEditActivity;
import com.elnoren.mobile.login.personalInfo.PersonNameEditActivity;
import com.elnoren.mobile.login.personalInfo.PersonSexEditActivity;
import com.elnoren.mobile.login.personalInfo.UnitAccountData;
import com.elnoren.mobile.login.personalInfo.UnitItem;
import com.elnoren.mobile.login.ui.UnitListActivity;
import com.elnoren.study.account.AccountChangeAdapter;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.AccountMatcher;
import com.elnoren.study.account.ActionCallback;
import com.elnoren.study.account.LoginAction;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.settings.AccountProfileActivity;
import com.elnoren.webkit.WebLink;
import com.gartetor.loader.Result;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.cloudlog.MinePageLogger;
import app.api2.ApiUrls;
import ui.bottomoptions.BottomOptionsWindow;
import app.net2.Resource2;
import app.util4.CommonUtils2;
import app.util4.ImageUrlUtils;

import web.launcher.WebBridgeManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@NBSInstrumented
public class MyInfoEditFragment extends BaseFragment {
    public static final String EDIT_UNIT_TAG = "edit_unit";
    public static final String GUIDE_PAGE_TAG = "guide_page_my_info_edit";

    /**
     * Each image request code is distinct, so the switch in onActivityResult can tell both the
     * target (avatar or background) and the source (camera or album) from the code alone.
     */
    public static final int REQUEST_CAMERA_AVATAR = 0xEF01;//相机调取头像
    public static final int REQUEST_ALBUM_AVATAR = 0xEF02;//相册调取头像

    public static final int REQUEST_CAMERA_BACKGROUND = 0xEF03;//相机调取背景
    public static final int REQUEST_ALBUM_BACKGROUND = 0xEF04;//相册调取背景

    /**
     * UnitListActivity is started with this code; a returned isRefresh flag makes onActivityResult
     * reload the unit data.
     */
    public static final int REQUEST_UNIT_LIST = 0xEF05;//绑定机构



    /**
     * View fields are assigned in onViewCreated and stay null before it, so every refresh method
     * must run after the view exists.
     */
    public CToolbar toolbar;
    public ImageView avatarView;  //头像
    public ContentLoadingProgressBar avatarProgress;
    public CardView nameCard;
    public TextView nameText; //姓名
    public CardView sexCard;
    public TextView sexText;
    public CardView meCard;
    public TextView meText;
    public CardView unitCard;
    public TextView unitText;
    public CardView accountCard;
    public CardView logoutCard;
    public CardView homeBackgroundCard; //背景图
    public ImageView homeBackgroundView;
    public ContentLoadingProgressBar homeBackgroundProgress;

    /**
     * Only the camera crop gets this value, as its maxPx; the album crop config is built without
     * it.
     */
    public static final int MAX_CROP_PX = 1080;
    /**
     * Created in onActivityCreated; click handlers and refresh methods that read its LiveData
     * assume it is already set.
     */
    public PersonalInfoEditViewModel viewModel;
    public NBSTraceUnit traceUnit;

    public static MyInfoEditFragment newInstance() {
        return new MyInfoEditFragment();
    }

    /**
     * The left action goes back through the host activity; the right action, labelled as the
     * homepage in onViewCreated, opens MyInfoActivity.
     */
    public CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View view) {
            if (view == toolbar.getLeftAction()) {
                getActivity().onBackPressed();
            } else if (view == toolbar.getRightAction()) {
                openMyInfo();
            }
        }
    };

    /**
     * Shared by the avatar and every card; the clicked view's id picks the action, and some
     * branches also log a page-visit event after starting it.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            // A throttled click returns early, but it still calls the exit hook so each enter call
            // stays paired with an exit.
            if (CommonUtils2.isClickThrottled()) {
                NBSActionInstrumentation.onClickEventExit();
                return; // 重复点击不执行跳转
            }
            int id = v.getId();
            if (id == R.id.iv_avatar) {
                showAvatarSourceDialog();
                MinePageLogger.logChangeAvatarPage();
            } else if (id == R.id.cv_name) {
                showNameOptions();
            } else if (id == R.id.cv_sex) {
                openSexEditPage();
                MinePageLogger.logEditGenderPage();
            } else if (id == R.id.cv_me) {
                openDescriptionEditPage();
            } else if (id == R.id.cv_home_background) {
                showBackgroundSourceDialog();
            } else if (id == R.id.cv_binding_unit) {
                openUnitBindingPage();
            } else if (id == R.id.cv_account) {
                openAccountProfilePage();
                MinePageLogger.logAccountManagementPage();
            } else if (id == R.id.cv_logout) {
                showLogoutConfirm();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * 个人介绍
     */
    public final void openDescriptionEditPage() {
        // The current account goes as a Parcelable under "userInfo" inside a nested "args" Bundle;
        // the name and sex edit pages receive the same shape.
        MinePageLogger.logEditDescriptionPage();
        Intent intent = new Intent(getContext(), PersonDescriptionEditActivity.class);
        Bundle args = new Bundle();
        args.putParcelable("userInfo", AccountManager.getInstance().getAccount());
        intent.putExtra("args", args);
        startActivity(intent);
    }

    /**
     * 姓名
     */
    public final void showNameOptions() {
        // Unbound accounts: a locked name gets the once-only dialog, a certified one gets the
        // options sheet, and anything else edits directly. Bound accounts get the dialog if locked
        // and the options sheet otherwise. The locked check comes first because isNameLocked
        // implies isCertified, so reversing the two would send locked users to the options sheet.
        // Example: a bound, uncertified account reaches showNameChangeOptions, not direct editing.
        if (isUnbound()) {//未绑定单位
            if (isNameLocked()) {//认证过的 只能改一次
                showNameEditOnceDialog();
            } else if (isCertified()) {//已实名认证，又未改过的  弹出选择
                showNameChangeOptions();
            } else {
                openNameEdit();
            }
        } else {//绑定了单位
            if (isNameLocked()) {//认证过的 只能改一次
                showNameEditOnceDialog();
            } else {
                showNameChangeOptions();
            }
        }
    }

    /**
     * 显示姓名操作选项
     */
    public final void showNameChangeOptions() {
        // Clicks are matched by comparing the clicked title text with these same string resources,
        // so item labels and the comparisons below must stay in sync.
        List<BottomItem> items = new ArrayList<>();
        items.add(new BottomItem(getString(R.string.personal_info_ccs)));
        items.add(new BottomItem(getString(R.string.personal_info_not_my_name)));

        BottomOptionsWindow window = new BottomOptionsWindow();
        window.setupWindow(getActivity(), items, getString(R.string.personal_info_edit_name_prompt), false);
        // With auto-dismiss off, the window stays up after a click; onTitleClick dismisses it
        // itself, and cancel does nothing.
        window.setAutoDismiss(false);

        window.setOptionsClickListener(new BottomOptionsWindow.BottomOptionsClickListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onTitleClick(String clickResult) {
                window.dismiss();
                if (Objects.equals(clickResult, getString(R.string.personal_info_ccs))) {
                    // The customer-service option opens a web tool page titled by a string
                    // resource, at the URL from ApiUrls.
                    MoocActionManager.getInstance().openToolWeb(getActivity(), getString(R.string.persioninfo_CustomerService), 2, ApiUrls.customerServiceUrl());
                } else if (Objects.equals(clickResult, getString(R.string.personal_info_not_my_name))) {
                    // The "not my name" option first asks for confirmation. The dialog cannot be
                    // cancelled by back or outside touch, and only its OK button opens UNBIND_URL
                    // through the web bridge handler.
                    CustomDialog dialog = new CustomDialog(requireContext());
                    dialog.setTitleById(R.string.personal_info_account_conf);
                    dialog.addMessageById(R.string.personal_info_account_conf_message);
                    dialog.setCancelable(false);
                    dialog.setCancelButtonById(android.R.string.cancel, null);
                    dialog.setOkButtonById(R.string.personal_info_unbind, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            WebBridgeManager.getInstance().getHandler().open(requireContext(), new WebLink().setUrl(UNBIND_URL));
                        }
                    });
                    dialog.show();
                }
            }
        });
        // Shown centred over the fragment's root view, so the view must exist when this runs.
        window.showAtLocation(getView(), Gravity.CENTER, 0, 0);
    }

    /**
     * Used only by the confirmation dialog in showNameChangeOptions.
     */
    public static final String UNBIND_URL = " https://passport.example/v11/xxtDoAction?type=1";

    /**
     * 显示姓名只能编辑一次的提示对话框
     */
    public final void showNameEditOnceDialog() {
        // Cancel just closes the dialog; OK continues to the same name editor that unrestricted
        // accounts reach directly.
        CustomDialog dialog = new CustomDialog(requireContext());
        dialog.addMessageById(R.string.personal_info_edit_name_hint_once);
        dialog.setCancelable(false);
        dialog.setCancelButtonById(android.R.string.cancel, null);
        dialog.setOkButtonById(R.string.personal_info_to_edit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openNameEdit();
            }
        });
        dialog.show();
    }

    public final void openNameEdit() {
        // Uses requireContext, which throws if the fragment is detached; the other page openers
        // use getContext instead.
        Intent intent = new Intent(requireContext(), PersonNameEditActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("userInfo", AccountManager.getInstance().getAccount());
        intent.putExtra("args", bundle);
        startActivity(intent);
    }


    /**
     * 性别
     */
    public final void openSexEditPage() {
        Intent intent = new Intent(getContext(), PersonSexEditActivity.class);
        Bundle args = new Bundle();
        args.putParcelable("userInfo", AccountManager.getInstance().getAccount());
        intent.putExtra("args", args);
        startActivity(intent);
    }

    /**
     * 账户处理
     */
    public final void openAccountProfilePage() {
        // Opened with no extras; that page reads the account state itself.
        Intent intent = new Intent(getContext(), AccountProfileActivity.class);
        startActivity(intent);
    }


    public final void openMyInfo() {
        Intent intent = new Intent(getContext(), MyInfoActivity.class);
        startActivity(intent);
    }

    /**
     * 单位绑定
     */
    public final void openUnitBindingPage() {
        // The unit list is opened only through loginIfNeeded, inside the LoginAction passed to it.
        AccountManager.getInstance().loginIfNeeded(this, new LoginAction() {
            @Override
            public void run() {
                // The units already loaded are copied into a fresh ArrayList for the extra. If no
                // data has loaded yet, or it has no fids, an empty list is sent.
                ArrayList<UnitItem> unitItems = new ArrayList<>();
                UnitAccountData unitAccountData = viewModel.getUnitAccountLiveData().getValue();
                if (unitAccountData != null && unitAccountData.getFids() != null) {
                    unitItems.addAll(unitAccountData.getFids());
                }
                Intent intent = new Intent(getContext(), UnitListActivity.class);
                intent.putExtra("unitList", unitItems);
                // Started for a result so REQUEST_UNIT_LIST can trigger a reload when the list
                // reports a change.
                startActivityForResult(intent, REQUEST_UNIT_LIST);
            }
        });
    }

    /**
     * 退出登录
     */
    public final void showLogoutConfirm() {
        // Cancel only dismisses. OK logs out and then finishes the host activity, so this screen
        // never shows a logged-out account.
        CustomDialog dialog = new CustomDialog(getContext());
        dialog.addMessage(getString(R.string.settings_sign_out_tips));
        dialog.setCancelButtonById(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog1, int which) {
                dialog.dismiss();
            }
        });
        dialog.setOkButtonById(R.string.settings_quit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog1, int which) {
                AccountManager.getInstance().logout();
                getActivity().finish();
            }
        });
        dialog.show();
    }

    /**
     * 头像
     */
    public final void showAvatarSourceDialog() {
        // Avatar crops use a square 1:1 frame.
        showImageSourceDialog(REQUEST_CAMERA_AVATAR, REQUEST_ALBUM_AVATAR, 1, 1);

    }

    /**
     * 背景图
     */
    public final void showBackgroundSourceDialog() {
        // Background crops use a 16:10 frame; for example, a 1600-wide crop is 1000 high.
        showImageSourceDialog(REQUEST_CAMERA_BACKGROUND, REQUEST_ALBUM_BACKGROUND, 16, 10);
    }

    /**
     * 图片选择
     *
     * @param cameraRequestCode 拍照requestCode
     * @param albumRequestCode  相册requestCode
     * @param aspectX           裁剪框比例
     */
    public final void showImageSourceDialog(int cameraRequestCode, int albumRequestCode, int aspectX, int aspectY) {
        // The window has no title, and picks are told apart by comparing item text with the string
        // resources. Camera or album is chosen here, and the request code and aspect ratio are
        // passed through unchanged.
        List<BottomItem> bottomItems = new ArrayList<>();
        bottomItems.add(new BottomItem(getString(R.string.take_photo)));
        bottomItems.add(new BottomItem(getString(R.string.choose_local_image)));

        BottomOptionsWindow window = new BottomOptionsWindow();
        window.setupWindow(getActivity(), bottomItems, "", false);

        window.setOptionsClickListener(new BottomOptionsWindow.BottomOptionsClickListener() {

            @Override
            public void onTitleClick(String clickResult) {

                if (Objects.equals(clickResult, getString(R.string.take_photo))) {
                    startCameraCrop(cameraRequestCode, aspectX, aspectY);
                } else if (Objects.equals(clickResult, getString(R.string.choose_local_image))) {
                    startAlbumCrop(albumRequestCode, aspectX, aspectY);
                }
            }

            @Override
            public void onCancel() {

            }
        });
        window.showAtLocation(getView(), Gravity.CENTER, 0, 0);
    }

    /**
     * 拍照裁剪图片
     */
    public final void startCameraCrop(int requestCode, int aspectX, int aspectY) {
        // Builds the camera config with the crop ratio and MAX_CROP_PX as maxPx; the capture type
        // and status values are passed as they stand. Starting from the fragment returns the
        // result to this fragment's onActivityResult under requestCode.
        JCameraConfig.JCameraConfigBuilder builder = new JCameraConfig.JCameraConfigBuilder();
        JCameraConfig.CutImageConfig cutImageConfig = new JCameraConfig.CutImageConfig();
        cutImageConfig.aspectX = aspectX;
        cutImageConfig.aspectY = aspectY;
        cutImageConfig.maxPx = MAX_CROP_PX;
        builder.withCutImageConfig(cutImageConfig);
        builder.withCaptureType(1);
        builder.withStatus(257);
        JCameraConfig config = builder.build();
        JCameraActivity.startFromFragment(this, config, requestCode);
    }

    /**
     * 相册裁剪图片
     */
    public final void startAlbumCrop(int requestCode, int aspectX, int aspectY) {
        // Single-image selection with cropping at the given ratio. MEDIA uri mode returns media
        // URIs, which resolvePhotoFile turns into paths with a MediaStore query. Started from the
        // fragment so the result comes back here.
        AlbumSelector.newBuilder()
                .selectMode(0)
                .selectedMaxCount(1)
                .cropConfig(CropConfig.create(true)
                        .setSupportSettingSize(true)
                        .setAspectRatioX(aspectX)
                        .setAspectRatioY(aspectY))
                .uriMode(AlbumSelector.UriMode.MEDIA)
                .startWithFragment(this, requestCode);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the whole creation is measured.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // The begin and end calls bracket the inflate, so only view creation falls inside the
        // measured span.
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.study.mine.MyInfoEditFragment",
                container);
        // attachToRoot is false because the fragment manager attaches the returned view.
        View view = inflater.inflate(R.layout.fragment_my_info_edit, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.study.mine.MyInfoEditFragment");
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The toolbar's right action is made visible and relabelled here; toolbarActionListener
        // tells the two actions apart by view identity.
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.personal_info_edit_info);
        ActionView rightAction = toolbar.getRightAction();
        rightAction.setText(R.string.personal_info_homepage);
        rightAction.setTextColor(0xFF0999FF);
        rightAction.setVisibility(View.VISIBLE);
        toolbar.setOnActionClickListener(toolbarActionListener);
        avatarView = view.findViewById(R.id.iv_avatar);
        avatarView.setOnClickListener(clickListener);
        avatarProgress = view.findViewById(R.id.pb_loading_avatar);
        // Both progress bars start hidden; they are shown only while an upload runs and hidden
        // again when it finishes.
        avatarProgress.setVisibility(View.GONE);
        nameCard = view.findViewById(R.id.cv_name);
        nameCard.setOnClickListener(clickListener);
        nameText = view.findViewById(R.id.tv_name);
        sexCard = view.findViewById(R.id.cv_sex);
        sexCard.setOnClickListener(clickListener);
        sexText = view.findViewById(R.id.tv_sex);
        meCard = view.findViewById(R.id.cv_me);
        meCard.setOnClickListener(clickListener);
        meText = view.findViewById(R.id.tv_me);
        homeBackgroundCard = view.findViewById(R.id.cv_home_background);
        homeBackgroundCard.setOnClickListener(clickListener);
        homeBackgroundCard.setVisibility(View.GONE);
        homeBackgroundView = view.findViewById(R.id.iv_home_background);
        homeBackgroundProgress = view.findViewById(R.id.pb_loading_home_background);
        homeBackgroundProgress.setVisibility(View.GONE);
        unitCard = view.findViewById(R.id.cv_binding_unit);
        unitCard.setOnClickListener(clickListener);
        unitText = view.findViewById(R.id.tv_unit);
        accountCard = view.findViewById(R.id.cv_account);
        accountCard.setOnClickListener(clickListener);
        logoutCard = view.findViewById(R.id.cv_logout);
        logoutCard.setOnClickListener(clickListener);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs getView and the toolbar bound in onViewCreated, so it must come after view
        // creation.
        applyWindowInsets();
        // Scoped to this fragment. It has to exist before observeUnit, observeHomeBackground and
        // the refresh calls below, which all read its LiveData.
        viewModel = new ViewModelProvider(this).get(PersonalInfoEditViewModel.class);
        observeAccount();
        observeAccountChange();
        observeUnit();
        // The initial refreshes fill the views from the current account before any callback fires;
        // loadUnitAccount then fetches unit data for the unit observer.
        refreshAvatar();
        refreshNameText();
        refreshSexText();
        refreshDeptText();
        refreshHomeBackgroundView();
        observeHomeBackground();
        viewModel.loadUnitAccount();
    }

    public final void observeAccount() {
        AccountManager.getInstance()
                .addLifecycleCallback(this, new ActionCallback() {
                    @Override
                    public void execute() {
                        // Fires on the account callback tied to this fragment's lifecycle; it
                        // refreshes the three text labels but not the avatar.
                        refreshNameText();
                        refreshSexText();
                        refreshDeptText();
                    }
                });
    }

    public final void observeAccountChange() {
        AccountManager.getInstance()
                .addAccountListener(this, new AccountChangeAdapter() {
                    @Override
                    public void onFailure() {
                        // Only the failure callback is overridden: it redraws the labels from the
                        // current account.
                        refreshNameText();
                        refreshSexText();
                        refreshDeptText();
                    }
                });
    }

    public final void observeUnit() {
        viewModel.getUnitAccountLiveData()
                .observe(getViewLifecycleOwner(), new Observer<UnitAccountData>() {
                    @Override
                    public void onChanged(@Nullable UnitAccountData unitAccountData) {
                        // The emitted value is ignored; refreshUnitBound reads the LiveData again
                        // through getBoundUnit.
                        refreshUnitBound();
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each image case acts only on RESULT_OK with non-null data. Camera results carry a
        // JCameraResult under "data", while album results are read through AlbumSelector and use
        // the first selected URI. A null or missing URI leaves the screen unchanged.
        switch (requestCode) {
            case REQUEST_CAMERA_AVATAR: {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    JCameraResult result = data.getParcelableExtra("data");
                    Uri photoUri = extractCapturedUri(result);
                    if (photoUri != null) {
                        handlePickedAvatar(photoUri);
                    }
                }
            }
            break;
            case REQUEST_ALBUM_AVATAR: {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    AlbumResult result = AlbumSelector.getResult(data);
                    if (!result.getSelectedList().isEmpty()) {
                        Uri uri = result.getSelectedList().get(0);
                        if (uri != null) {
                            handlePickedAvatar(uri);
                        }
                    }
                }
            }
            break;
            case REQUEST_CAMERA_BACKGROUND: {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    JCameraResult result = data.getParcelableExtra("data");
                    Uri photoUri = extractCapturedUri(result);
                    if (photoUri != null) {
                        handlePickedBackground(photoUri);
                    }
                }
            }
            break;
            case REQUEST_ALBUM_BACKGROUND: {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    AlbumResult result = AlbumSelector.getResult(data);
                    if (!result.getSelectedList().isEmpty()) {
                        Uri uri = result.getSelectedList().get(0);
                        if (uri != null) {
                            handlePickedBackground(uri);
                        }
                    }
                }
            }
            break;
            case REQUEST_UNIT_LIST:
                // Reloads unit data only when the returned extras set isRefresh to true; any other
                // result keeps the current unit label.
                if (resultCode == Activity.RESULT_OK && data != null && data.getExtras().getBoolean("isRefresh")) {
                    viewModel.loadUnitAccount();
                }
        }
    }

    @Override
    public void onPause() {
        // The pause hook runs before super.onPause so the session records the pause first.
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        // The begin and end hooks bracket super.onResume so its work falls inside the measured
        // span.
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.elnoren.study.mine.MyInfoEditFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.study.mine.MyInfoEditFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "com.elnoren.study.mine.MyInfoEditFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.study.mine.MyInfoEditFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Continues only if the URI resolves to an existing regular file; otherwise the pick is
     * silently dropped. The local image is shown at once, and the avatar stops responding to
     * clicks so no second pick starts during the upload. The upload LiveData is observed with the
     * fragment as owner, and onAvatarUploadResult restores the view when the upload ends.
     */
    public final void handlePickedAvatar(Uri photoUri) {
        File photoFile = resolvePhotoFile(photoUri);
        if (photoFile != null && photoFile.isFile() && photoFile.exists()) {
            Glide.with(this)
                    .asBitmap().load(photoUri)
                    .into(avatarView);
            avatarView.setClickable(false);
            avatarProgress.setVisibility(View.VISIBLE);
            viewModel.uploadFromUri(photoUri)
                    .observe(this, new Observer<Resource2<Result<String>>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<Result<String>> resultResource2) {
                            onAvatarUploadResult(resultResource2);
                        }
                    });
        }
    }

    /**
     * Only file-scheme URIs are checked for an existing path here; other URIs go straight on to
     * loading.
     */
    public final void handlePickedBackground(Uri photoUri) {
        if (UriFile.isFileUri(photoUri)) {
            String path = photoUri.getPath();
            if (CommonUtils2.isBlank(path) || !new File(path).exists()) {
                return;
            }
        }
        Glide.with(this)
                .asBitmap().load(photoUri)
                .into(avatarView);
        // The background card stays unclickable until hideHomeBackgroundProgress runs on success
        // or refreshHomeBackgroundView runs on failure.
        homeBackgroundCard.setClickable(false);
        homeBackgroundProgress.setVisibility(View.VISIBLE);
        // Two stages: the loader turns the URI into a UriFile, then that file is uploaded. Success
        // needs result code 1 and a non-blank returned path, which is stored per account puid in
        // HomeBackgroundStore. Any other result shows the message and redraws the background from
        // the view model.
        UriFile.factory().getLoader().loadFile(requireContext(), photoUri)
                .observe(this, new Observer<UriFile>() {
                    @Override
                    public void onChanged(@Nullable UriFile uriFile) {
                        viewModel.uploadFile(uriFile)
                                .observe(MyInfoEditFragment.this, new Observer<Result<String>>() {
                                    @Override
                                    public void onChanged(@Nullable Result<String> result) {
                                        if (result.getResult() == 1 && !CommonUtils2.isBlank(result.getData())) {
                                            String filePath = result.getData();
                                            final Account account = AccountManager.getInstance().getAccount();
                                            String puid = account.getPuid();
                                            HomeBackgroundStore.setHomeBackground(getContext(), puid, filePath);
                                            CxToast.makeText(getContext(), result.getMessage() != null ? result.getMessage() : "").show();
                                            hideHomeBackgroundProgress();
                                        } else {
                                            CxToast.makeText(getContext(), result.getMessage()).show();
                                            refreshHomeBackgroundView();
                                        }
                                    }
                                });
                    }
                });
    }

    /**
     * 资源文件判断有效性
     */
    public final File resolvePhotoFile(Uri photoUri) {
        // A media URI is resolved by querying its DATA column and reading the first row; a file
        // URI uses its own path. Any other scheme, a missing row or a blank path gives null. The
        // cursor is closed whether or not a row was found.
        String filePath = null;

        if (UriFile.isMediaUri(photoUri)) {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor actualimagecursor = getActivity().getContentResolver().query(photoUri, proj, null, null, null);
            if (actualimagecursor != null) {
                if (actualimagecursor.moveToFirst()) {
                    int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(proj[0]);
                    actualimagecursor.moveToFirst();
                    filePath = actualimagecursor.getString(actual_image_column_index);
                }
                actualimagecursor.close();
            }
        } else if (UriFile.isFileUri(photoUri)) {
            String path = photoUri.getPath();
            if (!CommonUtils2.isBlank(path)) {
                filePath = path;
            }
        }


        if (filePath == null || CommonUtils2.isBlank(filePath)) {
            return null;
        }
        return new File(filePath);
    }

    /**
     * Restores the state that handlePickedBackground set up before uploading.
     */
    public final void hideHomeBackgroundProgress() {
        homeBackgroundProgress.setVisibility(View.GONE);
        homeBackgroundCard.setClickable(true);
    }


    private void onAvatarUploadResult(Resource2<Result<String>> resultResource2) {
        // Loading emissions are skipped, so the progress bar and the disabled avatar stay until a
        // terminal state arrives.
        if (resultResource2.isLoading()) {
            return;
        }
        avatarView.setClickable(true);
        avatarProgress.setVisibility(View.GONE);
        final Result result = resultResource2.data;
        if (result != null) {
            // On status 1, the matcher is used as a mutator: it writes the returned picture URL
            // into the account and returns true. Any other status shows the server message and
            // refreshAvatar swaps the preview back to the stored picture. A null result reverts
            // silently.
            if (result.getStatus() == 1) {
                AccountManager.getInstance().updateAccount(new AccountMatcher() {
                    @Override
                    public boolean matches(Account account) {
                        account.setPic(((String) result.getData()));
                        return true;
                    }
                });
            } else {
                CxToast.makeText(getContext(), result.getMessage()).show();
                refreshAvatar();
            }
        } else {
            refreshAvatar();
        }
    }

    /**
     * Only opt mode 1 yields a URI, the first of the image URIs. A null result, another mode or an
     * empty list gives null, and the caller then skips the pick.
     */
    public final Uri extractCapturedUri(JCameraResult result) {
        if (result == null) {
            return null;
        }
        if (result.getOptMode() == 1) {
           List<Uri> uris = result.getImageUris();
           if (uris != null && !uris.isEmpty()){
               return uris.get(0);
           }
        }
        return null;
    }

    /**
     * UI界面相关
     */

    public final void refreshAvatar() {
        // Guests, and accounts whose picture is blank, get the bundled default head image.
        String avatarUrl = null;
        if (!AccountManager.getInstance().isGuest()) {
            avatarUrl = AccountManager.getInstance().getAccount().getPic();
        }
        if (CommonUtils2.isBlank(avatarUrl)) {
            Glide.with(this)
                    .load(com.gartetor.R.drawable.icon_user_head_portrait)
                    .into(avatarView);
        } else {

            // URLs containing that host marker are normalized and requested as a 120-pixel square.
            // Others get a "?" only when they have no query yet, then the formatted image
            // parameters; for example "a/b.jpg" becomes "a/b.jpg?", while "a/b.jpg?x=1" is left as
            // is by that step.
            if (avatarUrl.contains("photo.example")) {
                avatarUrl = ImageUrlUtils.squareUrl(StringUtils3.normalizeUrl(avatarUrl), 120);
            } else {
                avatarUrl += avatarUrl.indexOf('?') == -1 ? "?" : "";
                String imageParams = "";
                avatarUrl += String.format(imageParams, avatarView.getWidth(), avatarView.getHeight());
            }

            ImageLoader2.loadImage(this.getContext(), avatarUrl, avatarView);

        }
    }


    public final void observeHomeBackground() {
        // The view model's avatar LiveData serves as the background URL source;
        // refreshHomeBackgroundView reads its current value rather than the emitted one.
        viewModel.getAvatarLiveData().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(@Nullable String homeBackgroundUrl) {
                refreshHomeBackgroundView();
            }
        });
    }


    public final void refreshHomeBackgroundView() {
        // A null URL clears the image with resource 0; otherwise the image is loaded. Both paths
        // then hide progress and make the card clickable again.
        String homeBackgroundUrl = viewModel.getAvatarLiveData().getValue();

        if (homeBackgroundUrl == null) {
            homeBackgroundView.setImageResource(0);
        } else {
            ImageLoader2.loadImage(getContext(), homeBackgroundUrl, homeBackgroundView);
        }
        hideHomeBackgroundProgress();

    }

    public final void refreshNameText() {
        // Nothing changes if the name already matches the label. The fade-in runs only when
        // replacing non-empty text, so the first fill appears without animation. The colour, one
        // for certified accounts and one otherwise, is set only when the name changes.
        String name = AccountManager.getInstance().getAccount().getName();
        if (!Objects.equals(name, nameText.getText().toString())) {
            if (nameText.getText().length() > 0) {
                nameText.setAlpha(0);
                nameText.animate()
                        .alpha(1)
                        .setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime))
                        .start();
            }
            nameText.setText(name);
            int color = isCertified() ? 0xFF0099FF : 0xFF333333;
            nameText.setTextColor(color);
        }
    }

    public final void refreshSexText() {
        // Guests map to -1. Sex 1 shows male and 0 shows female, and -1 or any other value leaves
        // the label empty. The same match-and-fade rule as the name applies.
        int sex = AccountManager.getInstance().isGuest() ? -1 : AccountManager.getInstance().getAccount().getSex();
        String text = "";
        if (sex == 1) {
            text = getString(R.string.personal_info_male);
        } else if (sex == 0) {
            text = getString(R.string.personal_info_female);
        }
        if (!Objects.equals(text, sexText.getText().toString())) {
            if (sexText.getText().length() > 0) {
                sexText.setAlpha(0);
                sexText.animate()
                        .alpha(1)
                        .setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime))
                        .start();
            }
            sexText.setText(text);
        }
    }

    public final void refreshDeptText() {
        // The account's dept value fills the description card's label, with the same
        // match-and-fade rule as the name.
        String dept = AccountManager.getInstance().getAccount().getDept();
        if (!Objects.equals(dept, meText.getText().toString())) {
            if (meText.getText().length() > 0) {
                meText.setAlpha(0);
                meText.animate()
                        .alpha(1)
                        .setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime))
                        .start();
            }
            meText.setText(dept);
        }
    }

    /**
     * UI窗口顶部留白的
     */

    public final void applyWindowInsets() {
        Window window = getActivity().getWindow();
        // Lets the window draw its own system bar backgrounds, clears translucent status and makes
        // the navigation bar fully transparent, so content extends under the bars and the inset
        // listeners below pad it back.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setNavigationBarColor(0x00000000);
        getView().setSystemUiVisibility(10000);

        // The initial padding is captured once, so repeated inset passes don't stack. Example: an
        // initial top padding of 8 and a 24-pixel status inset give 32 on every pass, not 56 on
        // the second.
        final int toolbarInitialTopPadding = toolbar.getPaddingTop();
        toolbar.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                v.setPadding(v.getPaddingLeft(),
                        toolbarInitialTopPadding + insets.getSystemWindowInsetTop(),
                        v.getPaddingRight(),
                        v.getPaddingBottom());
                return insets;
            }
        });

        // The root's bottom padding uses the same captured base, plus the bottom system inset, so
        // content clears the navigation bar.
        final int rootInitialBottomPadding = getView().getPaddingBottom();
        getView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                v.setPadding(v.getPaddingLeft(),
                        v.getPaddingTop(),
                        v.getPaddingRight(),
                        rootInitialBottomPadding + insets.getSystemWindowInsetBottom());
                return insets;
            }
        });
    }

    /**
     * 从LiveData中获取单位
     */
    public final void refreshUnitBound() {
        UnitItem boundUnit = getBoundUnit();
        // Shows the bound label whenever any unit is loaded and the none label otherwise,
        // including before the first load.
        unitText.setText(boundUnit != null ? R.string.personal_info_unit_bound : R.string.settings_none);

    }

    public final UnitItem getBoundUnit() {
        // Returns the first of the loaded fids; missing data, a null list or an empty list all
        // give null.
        UnitAccountData accountData = viewModel.getUnitAccountLiveData().getValue();
        List<UnitItem> unitItems = accountData != null ? accountData.getFids() : null;
        if (unitItems != null && !unitItems.isEmpty()) {
            return unitItems.get(0);
        }
        return null;
    }

    /**
     * 是否未绑定单位
     */
    public final boolean isUnbound() {
        // Only a fid equal to the string "0" counts as unbound; a null fid does not match and is
        // treated as bound.
        return Objects.equals(AccountManager.getInstance().getAccount().getFid(), "0");
    }

    /**
     * 是否实名认证
     */
    public final boolean isCertified() {
        // Only certify values 1 and 4 count as certified; 0 or any other value does not.
        int isCertify = AccountManager.getInstance().getAccount().getIsCertify();
        return (isCertify == 1 || isCertify == 4);
    }

    /**
     * 姓名是否是只能编辑一次
     */
    public final boolean isNameLocked() {
        // Always false for an uncertified account, so showNameOptions shows the once-only dialog
        // only to certified accounts.
        String name = AccountManager.getInstance().getAccount().getName();
        return isCertified() && (Objects.equals("", name)
                || Objects.equals("", name));
    }

}
