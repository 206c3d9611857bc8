/*
 * Shows the signed-in account's settings: phone, student code, bound unit and face collection
 * status, plus cards for changing the password and opening a logout web page. onCreate gets the
 * fragment-scoped AccountProfileViewModel and onViewCreated binds the cards and click handler.
 * onActivityCreated then registers the LiveData observers and fills phone and student code from
 * AccountManager, so views and the view model must exist before it runs. Cards launch other
 * screens with request codes, and onActivityResult refreshes only what each screen may have
 * changed. Face status also arrives from FaceUploadManager uploads, which post into the same
 * LiveData the face card observes.
 */
package com.elnoren.study.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.transition.TransitionManager;

import app.cloudlog.MinePageLogger;
import app.json.JsonUtils;
import app.util4.CommonUtils2;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.login.personalInfo.PersonEmailPhoneEditActivity;
import com.elnoren.mobile.login.personalInfo.UnitAccountData;
import com.elnoren.mobile.login.personalInfo.UnitItem;
import com.elnoren.mobile.login.ui.UnitListActivity;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.mobile.settings.SettingPwdActivity;
import com.elnoren.mobile.webapp.WebAppLauncher;
import com.elnoren.mobile.webapp.FaceUploadManager;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.ActionCallback;
import com.elnoren.study.account.LoginAction;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;

/**
 * 账号信息
 */
@NBSInstrumented
public class AccountProfileFragment extends BaseFragment {
    public static final String GUIDE_PAGE_KEY = "guide_page_account_profile";
    public static final String EDIT_UNIT = "edit_unit";

    public CToolbar toolbar;
    public LinearLayout settingsLayout;
    public CardView phoneCard;
    public TextView phoneText;
    public CardView cxNumberCard;
    public TextView cxNumberText;
    public CardView unitCard;
    public TextView unitText;
    public CardView passwordCard;
    public CardView faceCard;
    public TextView faceText;
    public CardView logoutCard;

    // 修改手机号码或邮箱请求码
    public static final int REQUEST_EDIT_CONTACT = 0xFFE0;
    /**
     * Request codes are handed to startActivityForResult and matched in onActivityResult. They
     * must differ from each other so each result reaches its own branch.
     */
    public static final int REQUEST_FACE_COLLECTION = 0xFFE1;
    public static final int REQUEST_UNIT_LIST = 0xFFE2;

    /**
     * Obtained with ViewModelProvider(this), so the same instance survives configuration changes
     * and keeps the unit and face LiveData.
     */
    public AccountProfileViewModel viewModel;
    public NBSTraceUnit traceUnit;

    public static AccountProfileFragment newInstance() {
        return new AccountProfileFragment();
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The begin and end session calls wrap the inflation so the instrumentation can time view
        // creation.
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.study.settings.AccountProfileFragment", container);
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_account_profile, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.study.settings.AccountProfileFragment");
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        toolbar = (CToolbar) v.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.settings_account_profile);
        toolbar.setOnActionClickListener(toolbarActionListener);

        settingsLayout = v.findViewById(R.id.settings_layout);

        phoneCard = (CardView) v.findViewById(R.id.settings_phone);
        phoneCard.setOnClickListener(clickListener);
        phoneText = (TextView) v.findViewById(R.id.tv_phone_number);

        cxNumberCard = (CardView) v.findViewById(R.id.settings_cx_number);
        cxNumberText = (TextView) v.findViewById(R.id.tv_cx_number);
        // Hidden until showStudentCode decides from the account whether there is a code to show.
        cxNumberCard.setVisibility(View.GONE);

        unitCard = (CardView) v.findViewById(R.id.settings_binding_unit);
        unitCard.setOnClickListener(clickListener);
        unitText = (TextView) v.findViewById(R.id.tv_unit);

        passwordCard = (CardView) v.findViewById(R.id.settings_update_password);
        passwordCard.setOnClickListener(clickListener);

        faceCard = (CardView) v.findViewById(R.id.settings_face_collection);
        faceCard.setVisibility(View.GONE); // 默认最不显示
        faceCard.setOnClickListener(clickListener);
        faceText = (TextView) v.findViewById(R.id.tv_face_collection);

        logoutCard = (CardView) v.findViewById(R.id.settings_account_logout);
        logoutCard.setOnClickListener(clickListener);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Observers bind to getViewLifecycleOwner, which is only valid once the view exists, so
        // they run here after onViewCreated. showStudentCode and showPhone read AccountManager
        // directly and need no LiveData.
        observeAccountChanges();
        observeUnitData();
        observeFaceStatus();

        showStudentCode();


        showPhone();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);

        // Created here, before onActivityCreated registers observers on its LiveData and before
        // any click can reach it.
        viewModel = new ViewModelProvider(this).get(AccountProfileViewModel.class);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EDIT_CONTACT) {
            // The edit screen answers with an "args" bundle. Only refreshFromNet set to true
            // re-reads the phone, and a cancel or missing bundle leaves the text untouched.
            if (resultCode == Activity.RESULT_OK && null != data) {
                Bundle extras = data.getBundleExtra("args");
                if (extras != null) {
                    boolean refreshByNet = extras.getBoolean("refreshFromNet");
                    if (refreshByNet) {
                        showPhone();
                    }
                }
            }
        } else if (requestCode == REQUEST_UNIT_LIST) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // getExtras can be null if the result intent has no extras, so it is checked
                // before reading.
                Bundle b = data.getExtras();
                if (b != null && b.getBoolean("isRefresh")) {
                    // Reloading posts new unit data, and the observer from observeUnitData then
                    // updates unitText.
                    viewModel.loadUnitAccount();
                }
            }
        } else if (requestCode == REQUEST_FACE_COLLECTION) {
            if (resultCode == Activity.RESULT_OK) {
                // The text is set straight away on success instead of waiting for a fresh status
                // from the server.
                faceText.setText(R.string.settings_face_collected);
            }
        }
    }

    public CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View action) {
            // Only the left action is handled; any other toolbar action is ignored.
            if (action == toolbar.getLeftAction()) {
                getActivity().onBackPressed();
            }
        }
    };

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            // Throttled clicks return early but still call onClickEventExit, so every enter call
            // is matched by an exit call.
            if (CommonUtils2.isClickThrottled()) {
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            int viewId = v.getId();
            // Views are told apart by resource id. An id not listed here does nothing, apart from
            // the instrumentation calls.
            if (viewId == R.id.settings_phone) {
                startEmailPhoneEdit();
                MinePageLogger.logEditPhonePage();
            } else if (viewId == R.id.settings_binding_unit) {
                openUnitList();
            } else if (viewId == R.id.settings_update_password) {
                openSettingPassword();
            } else if (viewId == R.id.settings_face_collection) {
                launchFaceCollectionWeb();
            } else if (viewId == R.id.settings_account_logout) {
                String url = "https://passport2.example/logoutAccount/applyLogout";
                // Account logout is handed to a web page rather than handled in the app.
                WebAppLauncher.launchWithTitle(getActivity(), null, url);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    public final void launchFaceCollectionWeb() {
        FaceCollectionStatus status = viewModel.getFaceStatusLiveData().getValue();
        // Nothing happens until a status has been loaded.
        if (status == null) {
            return;
        }
        // Only results 1 and 2, the cases where updateFaceCollectionView shows the card, open the
        // page at the URL the status supplies. The result comes back under
        // REQUEST_FACE_COLLECTION.
        if (status.getResult() == 1
                || status.getResult() == 2) {
            Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
            WebViewerParams params = new WebViewerParams();
            params.setUrl(status.getUrl());
            params.setUseClientTool(1);
            intent.putExtra("webViewerParams", params);
            startActivityForResult(intent, REQUEST_FACE_COLLECTION);
        }
    }

    public FaceUploadManager.OnUploadListener faceCollectionListener = new FaceUploadManager.OnUploadListener() {
        @Override
        public void onUploadResult(ResponseResult responseResult) {
            // A null result, blank raw data or JSON that fails to parse leaves the current status
            // in place. postValue lets this callback run from a background thread, and the
            // observer then updates the card on the main thread.
            if (responseResult != null && !CommonUtils2.isBlank(responseResult.getRawData())) {
                String rawData = responseResult.getRawData();
                FaceCollectionStatus s = JsonUtils.fromJson(rawData, FaceCollectionStatus.class);
                if (s != null) {
                    viewModel.getFaceStatusLiveData().postValue(s);
                }
            }
        }
    };

    public final void observeFaceStatus() {
        viewModel.getFaceStatusLiveData().observe(getViewLifecycleOwner(), new Observer<FaceCollectionStatus>() {
            @Override
            public void onChanged(@Nullable FaceCollectionStatus coolectionStatus) {
                // The argument is ignored; updateFaceCollectionView re-reads the LiveData value,
                // which is the same object.
                updateFaceCollectionView();
            }
        });

        // The upload listener is registered alongside the observer, so uploads made elsewhere
        // refresh this screen while the fragment is shown.
        FaceUploadManager.getInstance().setUploadListener(faceCollectionListener);
    }

    public final void updateFaceCollectionView() {
        FaceCollectionStatus status = viewModel.getFaceStatusLiveData().getValue();
        // A missing status counts as 0 and hides the card. A result other than 0, 1 or 2 leaves
        // the card as it was.
        int faceCollectionStatus = 0;
        if (status != null) {
            faceCollectionStatus = status.getResult();
        }
        if (faceCollectionStatus == 0) {
            // beginDelayedTransition animates the visibility and text change within
            // settingsLayout.
            TransitionManager.beginDelayedTransition(settingsLayout);
            faceCard.setVisibility(View.GONE);
        } else if (faceCollectionStatus == 1) {
            TransitionManager.beginDelayedTransition(settingsLayout);
            faceText.setText(R.string.settings_face_not_collected);
            faceCard.setVisibility(View.VISIBLE);
        } else if (faceCollectionStatus == 2) {
            TransitionManager.beginDelayedTransition(settingsLayout);
            faceText.setText(R.string.settings_face_collected);
            faceCard.setVisibility(View.VISIBLE);
        }
    }

    public void showStudentCode() {
        // A blank code hides the card, so accounts without a student code show no empty row.
        String studentcode = AccountManager.getInstance().getAccount().getStudentcode();
        cxNumberText.setText(studentcode);
        cxNumberCard.setVisibility(CommonUtils2.isBlank(studentcode) ? View.GONE : View.VISIBLE);
    }

    public final void observeUnitData() {
        viewModel.getUnitAccountLiveData().observe(getViewLifecycleOwner(), new Observer<UnitAccountData>() {
            @Override
            public void onChanged(@Nullable UnitAccountData unitItem) {
                showUnitBinding();
            }
        });
    }

    public final UnitItem getFirstUnit() {
        // Returns null when there is no data, no unit list or an empty list; otherwise it returns
        // element 0, and other units play no part.
        UnitAccountData unitAccountData = viewModel.getUnitAccountLiveData().getValue();
        UnitItem firstUnit = null;
        if (unitAccountData != null) {
            List<UnitItem> units = unitAccountData.getFids();
            if (units != null && !units.isEmpty()) {
                firstUnit = units.get(0);
            }
        }
        return firstUnit;
    }

    public final void openUnitList() {
        // The launch is passed to loginIfNeeded as a LoginAction, so AccountManager decides when
        // it runs.
        AccountManager.getInstance().loginIfNeeded(this, new LoginAction() {
            @Override
            public void run() {
                ArrayList<UnitItem> unitList = new ArrayList<>();
                UnitAccountData accountData = viewModel.getUnitAccountLiveData().getValue();
                // The units are copied into an ArrayList so putExtra can take them as a
                // Serializable. With no data the list is sent empty rather than null.
                if (accountData != null && accountData.getFids() != null) {
                    unitList.addAll(accountData.getFids());
                }
                Intent intent = new Intent(getContext(), UnitListActivity.class);
                intent.putExtra("unitList", unitList);
                startActivityForResult(intent, REQUEST_UNIT_LIST);
            }
        });
    }

    public final void observeAccountChanges() {
        // The callback is tied to this fragment's lifecycle and refreshes the phone text whenever
        // AccountManager fires it.
        AccountManager.getInstance().addLifecycleCallback(this, new ActionCallback() {
            @Override
            public void execute() {
                showPhone();
            }
        });
    }

    public final void showPhone() {
        String phone = AccountManager.getInstance().getAccount().getPhone();

        phoneText.setText(phone);
    }

    public final void showUnitBinding() {
        UnitItem firstUnit = getFirstUnit();
        // The text only reports whether any unit is bound, not which one.
        unitText.setText(firstUnit != null ? R.string.personal_info_unit_bound : R.string.settings_none);
    }

    public final void openSettingPassword() {
        MinePageLogger.logChangePasswordPage();
        Intent intent = new Intent(getContext(), SettingPwdActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("modify", 1);
        intent.putExtras(bundle);
        // This is a plain startActivity, so nothing here reacts when the password screen closes.
        this.startActivity(intent);

    }

    public final void startEmailPhoneEdit() {
        Intent intent = new Intent(getContext(), PersonEmailPhoneEditActivity.class);
        Bundle bundle = new Bundle();
        // The account travels inside a nested "args" bundle, the same key onActivityResult reads
        // the reply from.
        bundle.putParcelable("userInfo", AccountManager.getInstance().getAccount());
        intent.putExtra("args", bundle);
        startActivityForResult(intent, REQUEST_EDIT_CONTACT);
    }

    @Override
    public void onStart() {
        // The session start and end hooks bracket super.onStart() so the instrumentation can time
        // it. onResume and onPause wrap their super calls the same way.
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.study.settings.AccountProfileFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.study.settings.AccountProfileFragment");
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.study.settings.AccountProfileFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.study.settings.AccountProfileFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
