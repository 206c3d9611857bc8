/*
 * Lets a group manager create or edit a promotional banner item with a title, a mobile banner and
 * a PC banner, and a link for each. initParams reads the arguments into fields, and initView then
 * binds and prefills the views. Tapping a banner header opens the inherited photo selector, and
 * the chosen Uri comes back in onAvatarSelected. The Uri is loaded as a UriFile and uploaded as
 * multipart, and the returned preview URL is stored in appBannerUrl or pcBannerUrl. Submitting
 * posts every field through the view model; on success it hands the saved bean back to the calling
 * activity and finishes it, while the original values captured at start let back navigation choose
 * between closing at once and offering a save-draft popup.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.android.common.utils.NetworkUtils;
import com.bumptech.glide.Glide;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.file.UriFile;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.upload.UriRequestBody;
import com.elnoren.mobile.group.bean.GroupAdMapBean;
import com.elnoren.mobile.group.viewmodel.TopicDetailViewModel;
import com.elnoren.mobile.notify.widget.DraftMenu;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;
import com.gartetor.to.TMsg;
import com.google.android.material.imageview.ShapeableImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.circle.GroupApi;
import app.mirror.PanConfig;
import app.error.ErrorMessages;
import app.dalnetia.MirrorTokenInterceptor;
import app.net2.Resource2;
import app.net2.RetrofitProvider;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.Response;

/**
 * Implements BackPressHandler so the host's back presses reach onBackPressed, and
 * View.OnClickListener so one onClick serves both banner headers and both submit buttons.
 */
@NBSInstrumented
public class EditHDItemFragment extends ChangeAvatarBaseFragmet
        implements BackPressHandler, View.OnClickListener {
    public static final String TAG = "EditHDItemFragment";
    public CToolbar toolbar;
    public EditText titleEdit;

    public RelativeLayout appTitleLayout;
    public ShapeableImageView appBannerImage;
    public EditText appLinkEdit;

    public RelativeLayout pcTitleLayout;
    public ShapeableImageView pcBannerImage;
    public EditText pcLinkEdit;

    public Button sendOnButton, sendOffButton;

    /**
     * Set in onClick just before the selector opens and reset to 0 in onAvatarSelected, so each
     * picker result is routed once; 0 means no pending selection.
     */
    public int selectedImageSource; //1-app端图片选择，2-pc端图片选择
    public TopicDetailViewModel viewModel;
    /**
     * The existing item from the arguments; null when a new item is being created, in which case
     * initView leaves every field blank.
     */
    public GroupAdMapBean adMapBean;

    // 活动唯一标识、论坛id
    public String uuid, bbsId;

    public DraftMenu exitPopup;
    /**
     * Replaced by the LiveData that uploadImage returns on each mobile image pick, so only the
     * latest upload is stored here.
     */
    public MediatorLiveData<TData<DalneTiaFile1>> appLiveData = new MediatorLiveData<>();
    public MediatorLiveData<TData<DalneTiaFile1>> pcLiveData = new MediatorLiveData<>();

    /**
     * Banner URLs sent on submit: they start from the bean's values and are replaced by the
     * preview URL of each successful upload; null or empty means no image, which validateInput
     * rejects when publishing.
     */
    public String appBannerUrl, pcBannerUrl;

    //原始数据，判断是否变化
    public String originalTitle;
    /**
     * Together with originalTitle, these are compared by hasUnsavedChanges against the current
     * fields and edit boxes; all stay null when no bean was passed.
     */
    public String originalAppBannerUrl;
    public String originalPcBannerUrl;
    public String originalAppLinkUrl;
    public String originalPcLinkUrl;
    //上线状态：1已上线
    public int onlineOrNot;
    // 上传图片call
    public retrofit2.Call<TData<DalneTiaFile1>> uploadCall;
    public NBSTraceUnit traceUnit;

    /**
     * The bundle may carry a parcelable under "adMapBean" and a forum id under "bbsId"; with no
     * bundle at all, initParams finishes the activity.
     */
    public static EditHDItemFragment newInstance(Bundle bundle) {
        EditHDItemFragment fragment = new EditHDItemFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * Only the left (back) action is handled, and it goes through the same unsaved-changes check
     * as the system back key.
     */
    private void onToolbarAction(CToolbar toolbar, View action) {
        if (action == toolbar.getLeftAction()) {
            onBackPressed();
        }
    }

    /**
     * Sends the whole form with the given status, "1" to publish and "2" to save offline. On
     * success the activity closes with the saved bean as its result; any other outcome leaves the
     * screen open, showing a toast or only logging.
     */
    public final void submitHdItem(String onlineStatus) {
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            //网络不可达
            LogFacade.createWriter().logger().w(TAG, "addOrUpdateCircleActivity --!NetworkAvailable.");
            CxToast.makeText(getContext(), "网络不可用,操作失败").show();
            return;
        }

        // Only publishing is validated, so a draft can be saved with missing banners or a missing
        // title.
        if (TextUtils.equals(onlineStatus, "1") && !validateInput()) {
            return;
        }


        // Null ids and URLs are sent as empty strings so every key is present; sortValue is always
        // sent empty.
        Map<String, String> map = new HashMap<>();
        map.put("puid", AccountManager.getInstance().getAccount().getPuid());
        map.put("bbsid", bbsId == null ? "" : bbsId);
        map.put("moduleType", "1");
        map.put("onlineOrNot", onlineStatus);
        map.put("title", getTextOf(titleEdit));
        map.put("appBannerUrl", appBannerUrl == null ? "" : appBannerUrl);
        // These are the pixel sizes of the image views on screen, not of the uploaded image, and
        // they read 0 if the views have not been laid out yet.
        map.put("appBannerHeight", String.valueOf(appBannerImage.getHeight()));
        map.put("appBannerWidth", String.valueOf(appBannerImage.getWidth()));
        map.put("pcBannerUrl", pcBannerUrl == null ? "" : pcBannerUrl);
        map.put("pcBannerHeight", String.valueOf(pcBannerImage.getHeight()));
        map.put("pcBannerWidth", String.valueOf(pcBannerImage.getWidth()));
        map.put("activeLinkPC", getTextOf(pcLinkEdit));
        map.put("activeLinkAPP", getTextOf(appLinkEdit));
        map.put("uuid", uuid == null ? "" : uuid);
        map.put("sortValue", "");

        // The observer is bound to this fragment's lifecycle, so LiveData delivers nothing to it
        // once the fragment is destroyed.
        viewModel.loadGroupAdMap(map).observe(this,
                new Observer<Resource2<TMsg<TData<GroupAdMapBean>>>>() {
                    @Override
                    public void onChanged(Resource2<TMsg<TData<GroupAdMapBean>>> tDataApiResponse) {
                        // Error is checked first; a state that is neither error nor success falls
                        // through both checks and does nothing.
                        if (tDataApiResponse.isError()) {
                            LogFacade.createWriter().logger().w(TAG, "addOrUpdateCircleActivity isError");
                            CxToast.makeText(getContext(), "操作失败").show();
                            return;
                        }
                        if (tDataApiResponse.isSuccess()) {
                            TMsg<TData<GroupAdMapBean>> tMsg = tDataApiResponse.data;
                            if (tMsg == null) {
                                LogFacade.createWriter().logger().w(TAG, "addOrUpdateCircleActivity tMsg is null");
                                return;
                            }
                            // The response has two result levels, and both the outer TMsg result
                            // and the inner TData result must equal 1 before the item counts as
                            // saved.
                            if (tMsg.getResult() != 1) {
                                CxToast.makeText(getContext(), tMsg.getErrorMsg()).show();
                                LogFacade.createWriter().logger().w(TAG, "addOrUpdateCircleActivity tMsg error-" + tMsg.getErrorMsg());
                                return;
                            }
                            TData<GroupAdMapBean> tData = tMsg.getMsg();
                            if (tData == null) {
                                LogFacade.createWriter().logger().w(TAG, "addOrUpdateCircleActivity tData is null");
                                return;
                            }
                            // On success a bundle holding the returned bean under "groupAdMapBean"
                            // and isNeedUpdate=true is put under the extra "data" and set as the
                            // RESULT_OK result before finishing.
                            if (tData.getResult() == 1) {
                                LogFacade.createWriter().logger().i(TAG, "addOrUpdateCircleActivity...Result 1111");
                                CxToast.makeText(getContext(), tData.getMsg()).show();
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("groupAdMapBean", tData.getData());
                                bundle.putBoolean("isNeedUpdate", true);
                                intent.putExtra("data", bundle);
                                activity.setResult(Activity.RESULT_OK, intent);
                                activity.finish();
                            } else {
                                LogFacade.createWriter().logger().w(TAG, "addOrUpdateCircleActivity tData -" + tData.getErrorMsg());
                                CxToast.makeText(getContext(), tData.getErrorMsg()).show();
                            }
                        }
                    }
                }
        );

    }

    /**
     * Null-safe read used for every text field, so the request map and the change comparisons
     * never see a null text.
     */
    public final String getTextOf(EditText editText) {
        if (editText == null || editText.getText() == null) {
            return "";
        }
        return editText.getText().toString();
    }

    /**
     * Hides the soft keyboard of whichever view has focus, and does nothing when there is no
     * activity or no focused view; it runs before the exit popup and the photo selector are shown.
     */
    public final void hideKeyboard() {
        if (activity != null && activity.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(
                    activity.getCurrentFocus().getWindowToken(),
                    0
            );
        }
    }

    /**
     * Must run before initView, which reads adMapBean, onlineOrNot and the banner URLs set here.
     */
    public final void initParams() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            LogFacade.createWriter().logger().i(TAG, "initParams empty..finish...");
            // Without arguments there is nothing to fill the form from, so the host activity is
            // finished at once.
            getActivity().finish();
            return;
        }
        // When the bean is present, the original values mirror what initView puts into the views
        // and fields, giving hasUnsavedChanges its baseline.
        adMapBean = bundle.getParcelable("adMapBean");
        if (adMapBean != null) {
            appBannerUrl = adMapBean.getAppImgUrl();
            pcBannerUrl = adMapBean.getPcImgUrl();
            uuid = adMapBean.getUuid();
            bbsId = adMapBean.getBbsid();

            //原始数据
            originalTitle = adMapBean.getTitle();
            originalAppBannerUrl = adMapBean.getAppImgUrl();
            originalPcBannerUrl = adMapBean.getPcImgUrl();
            originalAppLinkUrl = adMapBean.getActiveLinkAPP();
            originalPcLinkUrl = adMapBean.getActiveLink();
            onlineOrNot = adMapBean.getOnlineOrNot();
        }

        // The bean's forum id takes precedence; the plain "bbsId" argument is used only when the
        // bean is missing or has no id.
        if (TextUtils.isEmpty(bbsId)) {
            bbsId = bundle.getString("bbsId");
        }
    }

    /**
     * Sets the title and the back button's accessibility label and sends every toolbar action
     * click to onToolbarAction.
     */
    public final void initToolbar(View rootView) {
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.getTitleView().setText(R.string.group_profile_hd_manager);
        toolbar.getLeftAction().setContentDescription(getString(R.string.accessibility_back_content_description));
        toolbar.setOnActionClickListener(this::onToolbarAction);
    }

    /**
     * 判断是否有修改-是否弹窗
     */
    public final boolean hasUnsavedChanges() {
        //无原始数据
        if (TextUtils.isEmpty(originalTitle)
                && TextUtils.isEmpty(originalAppBannerUrl)
                && TextUtils.isEmpty(originalPcBannerUrl)
                && TextUtils.isEmpty(originalAppLinkUrl)
                && TextUtils.isEmpty(originalPcLinkUrl)) {
            // With no original values at all, as for a new item, back never prompts even if the
            // user has typed or uploaded something.
            return false;
        }
        //标题变化
        if (!TextUtils.equals(originalTitle, getTextOf(titleEdit))) return true;
        //app跳转链接变化
        if (!TextUtils.equals(originalAppLinkUrl, getTextOf(appLinkEdit))) return true;
        //pc跳转链接变化
        if (!TextUtils.equals(originalPcLinkUrl, getTextOf(pcLinkEdit))) return true;
        // app 图片url变化
        if (!TextUtils.equals(originalAppBannerUrl, appBannerUrl)) return true;
        // PC 图片url变化
        return !TextUtils.equals(originalPcBannerUrl, pcBannerUrl);
    }

    /**
     * Binds one upload's result to one side. On a "success" message with a non-empty preview URL,
     * it stores the URL in the field chosen by isFromApp and shows it in imageView with Glide.
     * Failures only log, so a failed re-upload keeps the previous banner and URL.
     */
    public final void observeImageLiveData(MediatorLiveData<TData<DalneTiaFile1>> imageLiveData,
                                      boolean isFromApp,
                                      ShapeableImageView imageView) {
        LogFacade.createWriter().logger().i(TAG, "observeImgLiveData isFromApp--" + isFromApp);
        imageLiveData.observe(this, new Observer<TData<DalneTiaFile1>>() {
            @Override
            public void onChanged(TData<DalneTiaFile1> tData) {
                // A null value arrives, for example, when a successful HTTP response had an empty
                // body.
                if (tData == null) {
                    LogFacade.createWriter().logger().w(TAG, "observeImgLiveData tData is null,return");
                    return;
                }
                //成功响应：msg= success
                if (TextUtils.equals(tData.getMsg(), "success")) {
                    DalneTiaFile1 diskFile1 = tData.getData();
                    if (diskFile1 == null) {
                        LogFacade.createWriter().logger().w(TAG, "observeImgLiveData diskFile is null,return");
                        return;
                    }
                    // Only the preview URL is kept; an empty one leaves the current banner and URL
                    // unchanged.
                    String previewUrl = diskFile1.getPreviewUrl();
                    if (!TextUtils.isEmpty(previewUrl)) {
                        //保存返回的图片链接
                        if (isFromApp) {
                            appBannerUrl = previewUrl;
                        } else {
                            pcBannerUrl = previewUrl;
                        }
                        //更新UI
                        Glide.with(getContext())
                                .asBitmap()
                                .load(previewUrl)
                                .into(imageView);
                    }
                } else {
                    // Transport failures also end up here, because uploadImage posts a TData that
                    // carries only an error message for them.
                    LogFacade.createWriter().logger().w(TAG, "observeImgLiveData Failure..." + tData.getErrorMsg());
                }
            }
        });
    }

    /**
     * The popup is built once and reused on later back presses, and each time it is shown at the
     * bottom of the toolbar's window.
     */
    public final void showExitDialog() {
        if (exitPopup == null) {
            exitPopup = new DraftMenu(getContext());
            exitPopup.setListener(new DraftMenu.OnMenuItemClickListener() {
                @Override
                public void onSaveDraft() {
                    // Choosing save-draft submits with status "2", so no validation is done and
                    // the item is stored offline.
                    // 提交成功后由回调退出当前编辑界面
                    submitHdItem("2");
                }

                @Override
                public void onGiveUp() {
                    // Discards the edits by closing the host activity without setting a result.
                    getActivity().finish();
                }

                @Override
                public void onCancel() {
                    //no-op
                }
            });


        }
        exitPopup.showAtLocation(toolbar, Gravity.BOTTOM, 0, 0);
    }


    //选择app端的图片
    public final void onAppImageSelected(Uri uri) {
        // Loading the Uri into a UriFile is asynchronous, and the upload starts only once it
        // resolves; the upload's LiveData then replaces appLiveData and is observed for the mobile
        // banner.
        UriFile.factory().getLoader()
                .loadFile(getContext(), uri)
                .observe(this, new Observer<UriFile>() {
                    @Override
                    public void onChanged(@Nullable UriFile uriFile) {
                        if (uriFile == null) {
                            LogFacade.createWriter().logger().w(TAG, "onAppImageSelected uriFile is null");
                            return;
                        }
                        appLiveData = uploadImage(uriFile);
                        observeImageLiveData(appLiveData, true, appBannerImage);
                    }
                });
    }


    // 选择pc端的图片
    public final void onPcImageSelected(Uri uri) {
        // Same flow as the mobile side, but the result goes to pcLiveData, pcBannerUrl and
        // pcBannerImage.
        UriFile.factory().getLoader()
                .loadFile(getContext(), uri)
                .observe(this, new Observer<UriFile>() {
                    @Override
                    public void onChanged(@Nullable UriFile uriFile) {
                        if (uriFile == null) {
                            LogFacade.createWriter().logger().w(TAG, "onPcImageSelected uriFile is null");
                            return;
                        }
                        pcLiveData = uploadImage(uriFile);
                        observeImageLiveData(pcLiveData, false, pcBannerImage);
                    }
                });
    }


    /**
     * Returns a LiveData at once and fills it later from the Retrofit callback; postValue delivers
     * the value on the main thread. With no network it shows a toast and returns a LiveData that
     * never gets a value, so the caller's observer never fires.
     */
    public final MediatorLiveData<TData<DalneTiaFile1>> uploadImage(UriFile uriFile) {
        MediatorLiveData<TData<DalneTiaFile1>> liveData = new MediatorLiveData<>();

        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            //网络不可达
            LogFacade.createWriter().logger().w(TAG, "uploadImage --!NetworkAvailable.");
            CxToast.makeText(getContext(), "网络不可用-").show();
            return liveData;
        }
        // The multipart form has two parts: the file streamed from its Uri under "file" with its
        // own name, and the account's puid.
        UriRequestBody uriRequestBody = new UriRequestBody(uriFile, null);
        MultipartBody.Builder multiBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", uriFile.getName(), uriRequestBody)
                .addFormDataPart("puid", AccountManager.getInstance().getAccount().getPuid());
        // A separate client is built for each upload, with the token interceptor and connect and
        // read timeouts of Integer.MAX_VALUE ms, about 24.8 days. The call is kept in uploadCall
        // for onDestroy to cancel, and a newer upload overwrites the reference.
        uploadCall = RetrofitProvider.createRetrofitBuilder()
                .addInterceptor(new MirrorTokenInterceptor())
                .setConnectTimeoutMillis(Integer.MAX_VALUE)
                .setReadTimeoutMillis(Integer.MAX_VALUE)
                .build(PanConfig.yunPanUrl)
                .create(GroupApi.class)
                .uploadFile(multiBuilder.build());
        //网络请求
        uploadCall.enqueue(new retrofit2.Callback<TData<DalneTiaFile1>>() {
            @Override
            public void onFailure(retrofit2.Call<TData<DalneTiaFile1>> s, Throwable throwable) {
                LogFacade.createWriter().logger().w(TAG, "uploadImage onFailure...");
                // Network errors and cancellation become a TData holding only a readable message
                // built from the throwable, which the observer logs.
                TData<DalneTiaFile1> errorData = new TData<>();
                errorData.setErrorMsg(ErrorMessages.getMessage(throwable));
                liveData.postValue(errorData);
            }

            @Override
            public void onResponse(retrofit2.Call<TData<DalneTiaFile1>> s, Response<TData<DalneTiaFile1>> call) {
                // Non-2xx responses post nothing, so the observer is never called for them.
                if (call.isSuccessful()) {
                    LogFacade.createWriter().logger().i(TAG, "uploadImage onResponse is sus");
                    liveData.postValue(call.body());
                }
            }
        });

        return liveData;
    }

    /**
     * Checks in a fixed order, mobile banner, then PC banner, then title, and stops at the first
     * gap so only one toast shows; the links are optional.
     */
    public final boolean validateInput() {
        if (TextUtils.isEmpty(appBannerUrl)) {
            CxToast.makeText(getContext(), "请上传移动端宣传图").show();
            return false;
        }
        if (TextUtils.isEmpty(pcBannerUrl)) {
            CxToast.makeText(getContext(), "请上传PC端宣传图").show();
            return false;
        }
        if (TextUtils.isEmpty(getTextOf(titleEdit))) {
            CxToast.makeText(getContext(), "请填写宣传图名称").show();
            return false;
        }
        return true;
    }

    @Override
    public boolean hasPrevious() {
        return false;
    }


    /**
     * Binds the views and the click listeners for both headers and both buttons first, so they
     * work for new items as well; prefilling happens only when a bean was passed.
     */
    public final void initView(View rootView) {
        initToolbar(rootView);
        titleEdit = rootView.findViewById(R.id.editHdName);

        appTitleLayout = rootView.findViewById(R.id.rl_mob_title);
        appBannerImage = rootView.findViewById(R.id.iv_logo_mob);
        appLinkEdit = rootView.findViewById(R.id.et_mob_content);
        appTitleLayout.setOnClickListener(this);

        pcTitleLayout = rootView.findViewById(R.id.rl_pc_title);
        pcBannerImage = rootView.findViewById(R.id.iv_logo_pc);
        pcLinkEdit = rootView.findViewById(R.id.et_pc_content);
        pcTitleLayout.setOnClickListener(this);

        sendOnButton = rootView.findViewById(R.id.btn_send_on_hd);
        sendOffButton = rootView.findViewById(R.id.btn_send_off_hd);

        sendOnButton.setOnClickListener(this);
        sendOffButton.setOnClickListener(this);

        if (adMapBean == null) {
            return;
        }
        titleEdit.setText(adMapBean.getTitle());
        appLinkEdit.setText(adMapBean.getActiveLinkAPP());
        pcLinkEdit.setText(adMapBean.getActiveLink());

        // For an item already online the labels change: the "on" button now reads as taking the
        // item offline and the "off" button reads as save, matching the status swap in onClick.
        if (onlineOrNot == 1) {
            sendOffButton.setText("保存");
            sendOnButton.setText("立即下线");
        }
        if (!TextUtils.isEmpty(appBannerUrl)) {
            // Glide is tied to the fragment here, so the load stops with the fragment's lifecycle.
            Glide.with(EditHDItemFragment.this).asBitmap().load(appBannerUrl).into(appBannerImage);
        }
        if (!TextUtils.isEmpty(pcBannerUrl)) {
            Glide.with(EditHDItemFragment.this).asBitmap().load(pcBannerUrl).into(pcBannerImage);
        }

    }


    @Override
    public boolean onBackPressed() {
        if (hasUnsavedChanges()) {
            hideKeyboard();
            showExitDialog();
        } else {
            getActivity().finish();
        }
        return true;
    }

    /**
     * The two submit buttons depend on onlineOrNot. For an item not yet online, btn_send_on_hd
     * publishes with "1" and btn_send_off_hd saves offline with "2". For an online item (1) the
     * roles swap, so the first button takes it offline and the second saves it while keeping it
     * online.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        int id = v.getId();
        if (id == R.id.rl_mob_title) {
            //app端图片编辑
            selectedImageSource = 1;
            hideKeyboard();
            setSelectMode(1);
            // The mobile crop ratio is 23:8 and the PC ratio (below) is 84:13; both are set on the
            // inherited crop fields before the selector opens with the side's current URL.
            cropAspectX = 23;
            cropAspectY = 8;
            showPhotoSelector(appBannerUrl);
        } else if (id == R.id.rl_pc_title) {
            //pc端图片编辑
            selectedImageSource = 2;
            hideKeyboard();
            setSelectMode(1);
            cropAspectX = 84;
            cropAspectY = 13;
            showPhotoSelector(pcBannerUrl);
        } else if (id == R.id.btn_send_on_hd) {
            if (onlineOrNot == 1) {
                submitHdItem("2");
            } else {
                submitHdItem("1");
            }
        } else if (id == R.id.btn_send_off_hd) {
            if (onlineOrNot == 1) {
                submitHdItem("1");
            } else {
                submitHdItem("2");
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Receives the result of the inherited photo picker; the source flag is cleared afterwards, so
     * a later result with no header tapped is ignored.
     */
    @Override
    public void onAvatarSelected(Uri uri) {
        LogFacade.createWriter().logger().i(TAG, "updateGroupAvatar selImgFrom--" + selectedImageSource);
        if (selectedImageSource == 1) {
            onAppImageSelected(uri);
        } else if (selectedImageSource == 2) {
            onPcImageSelected(uri);
        }
        selectedImageSource = 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.group.ui.EditHDItemFragment", container);

        LogFacade.createWriter().logger().i(TAG, "onCreateView...");

        // The view model is scoped to this fragment; initParams runs before initView because the
        // views are prefilled from the fields it sets.
        viewModel = new ViewModelProvider(this).get(TopicDetailViewModel.class);
        View rootView = inflater.inflate(R.layout.fragment_hd_item_edit, container, false);
        initParams();
        initView(rootView);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.group.ui.EditHDItemFragment");
        return rootView;
    }



    /**
     * The lifecycle overrides from here on only report to the tracing session around the default
     * super calls.
     */
    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Cancels only the most recent upload call, since each new upload overwrites this
        // reference.
        if (uploadCall != null) {
            uploadCall.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.group.ui.EditHDItemFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.group.ui.EditHDItemFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.group.ui.EditHDItemFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.group.ui.EditHDItemFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

}
