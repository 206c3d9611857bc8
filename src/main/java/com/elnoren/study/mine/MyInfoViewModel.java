/*
 * Holds the data for the personal info screen. Construction starts loads of the profile, the
 * avatar/background path, the user statistics and the statistic counts, each for the current
 * account's puid. Each loader attaches a repository LiveData to a mediator, detaches it once the
 * response is no longer loading, and posts the payload on success (and, where the loader checks
 * one, when the result code is 1). The unit account is fetched only when loadUnitAccount is
 * called, through a separately signed passport request. The text getters read the mediators'
 * current values and return "-" or null until the matching load has delivered.
 */
package com.elnoren.study.mine;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.elnoren.android.file.UriFile;
import com.elnoren.mobile.group.DeptDesc;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.login.personalInfo.UnitAccountData;
import com.elnoren.mobile.login.personalInfo.UnitItem;
import com.elnoren.mobile.main.Model.CurrentUserAuth;
import com.elnoren.mobile.main.ui.UserAuthManager;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.PublicNoteBookHelper;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.httpclient.ApiData;
import com.gartetor.loader.Result;
import com.gartetor.to.TData;
import com.gartetor.to.TMsg;
import com.gartetor.util.DocumentNameUtils;

import app.http.NetworkClient;
import app.http.ApiResponse;

import app.net2.Resource2;

import app.api.UserApi;

import app.util4.ImageUrlUtils;
import app.util4.CommonUtils2;

import app.util7.HexUtils;

import app.contacts.ContactPersonDao;

import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

import appinfo.AppInfo2;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MyInfoViewModel extends AndroidViewModel {
    public final MineRepository repository = new MineRepository();
    public final MediatorLiveData<UserProfile> userProfile = new MediatorLiveData<>();
    public final MediatorLiveData<UnitAccountData> unitAccount = new MediatorLiveData<>();
    /**
     * Starts with the locally stored value for the puid and is replaced by the server URL once
     * getPhotoUrl succeeds.
     */
    public final MediatorLiveData<String> avatarPath = new MediatorLiveData<>();
    public final MediatorLiveData<UserStatistic> userStatistic = new MediatorLiveData<>();
    public final MediatorLiveData<StatisticCount> statisticCount = new MediatorLiveData<>();

    public MediatorLiveData<StatisticCount> getStatisticCountLiveData() {
        return statisticCount;
    }

    /**
     * In-flight flag for loadStatisticCount. It is cleared when the source stops loading.
     */
    public boolean praiseCountLoading;

    public void loadStatisticCount() {
        if (praiseCountLoading) {
            return;
        }
        praiseCountLoading = true;

        Account account = AccountManager.getInstance().getAccount();
        // The second argument to getStatisticCount is null.
        LiveData<Resource2<TData<StatisticCount>>> source = repository.getStatisticCount(account.getPuid(), null);
        statisticCount.addSource(source, new Observer<Resource2<TData<StatisticCount>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<StatisticCount>> apiResponse) {
                if (!apiResponse.isLoading()) {
                    praiseCountLoading = false;
                    statisticCount.removeSource(source);
                }

                if (apiResponse.isSuccess()) {
                    TData<StatisticCount> dataResult = apiResponse.data;
                    // Posts only when the result code is 1 and the data is non-null. Failures keep
                    // the previous counts.
                    if (dataResult.getResult() == 1 && dataResult.getData() != null) {
                        statisticCount.postValue(dataResult.getData());
                    }
                }
            }
        });
    }

    /**
     * Not called by the constructor. It has no in-flight flag, and its source stays attached after
     * the response arrives.
     */
    public void loadUnitAccount() {
        final String puid = AccountManager.getInstance().getAccount().getPuid();
        // The puid doubles as the request's cpi parameter and as the basis of the mac.
        final String cpi = puid;
        final int fidFlag = 1;
        final int unitCols = 1;
        String mac_suffix = "YOUR_MAC_SALT";
        String calcMac = cpi + mac_suffix;

        // request signature: hash of puid plus salt
        calcMac = DocumentNameUtils.md5(calcMac);

        // Builds a new client on the passport base URL for each call. The two fixed flags are sent
        // as given.
        LiveData<ApiResponse<ApiData<UnitAccountData>>> source = NetworkClient.newRequestBuilder("https://passport.example/")
                .create(UserApi.class)
                .extendUserInfoLive(cpi,
                        calcMac,
                        fidFlag,
                        unitCols);
        this.unitAccount.addSource(source, new Observer<ApiResponse<ApiData<UnitAccountData>>>() {
            @Override
            public void onChanged(ApiResponse<ApiData<UnitAccountData>> response) {
                // Publishes only when the HTTP response succeeded and the body's result code is 1.
                if (response.isSuccessful()) {
                    ApiData<UnitAccountData> apiData = response.getBody();
                    if (apiData.getResult() == 1) {
                        MyInfoViewModel.this.unitAccount.postValue(apiData.getData());
                    }
                }
            }
        });
    }

    /**
     * The four loads start as soon as the view model is created, and each reads the current
     * account to get the puid.
     */
    public MyInfoViewModel(@NonNull Application application) {
        super(application);
        loadUserProfile();
        loadAvatarPath();
        loadUserStatistic();
        loadStatisticCount();
    }

    public MediatorLiveData<UserStatistic> getUserStatisticLiveData() {
        return userStatistic;
    }

    /**
     * In-flight flag for loadUserStatistic.
     */
    public boolean statisticLoading;

    public void loadUserStatistic() {
        if(statisticLoading) {
            return;
        }
        statisticLoading = true;
        String puid = AccountManager.getInstance().getAccount().getPuid();
        LiveData<Resource2<UserStatistic>> source = repository.getUserStatistic(puid);
        userStatistic.addSource(source, new Observer<Resource2<UserStatistic>>() {
            @Override
            public void onChanged(@Nullable Resource2<UserStatistic> apiResponse) {
                if (!apiResponse.isLoading()) {
                    statisticLoading = false;
                    userStatistic.removeSource(source);
                }

                if (apiResponse.isSuccess()) {
                    UserStatistic userStatisticResult = apiResponse.data;
                    // Posts the response data on any success without checking it for null. The "-"
                    // fallback in the text getters covers a null statistic.
                    userStatistic.postValue(userStatisticResult);
                }
            }
        });
    }

    /**
     * Values below 10000 are returned as plain digits, negatives included. Larger values are
     * divided by 10000, cut (not rounded) to one decimal and suffixed with 万. For example, 12345
     * becomes "1.2万", 99999 becomes "9.9万" and 10000 becomes "1.0万".
     */
    public final String formatCount(long num) {
        String num16Str = num + "";
        if (num >= 10000) {
            // The division is done in float before the BigDecimal is built, so very large counts
            // lose precision.
            BigDecimal bigDecimal = new BigDecimal(((float) num) / ((float) 10000));
            BigDecimal scaleValue = bigDecimal.setScale(1, BigDecimal.ROUND_DOWN);
            num16Str = (scaleValue.floatValue() + "万");
        }

        return num16Str;
    }

    /**
     * Works like MineViewModel.buildAvatarUrl, but the caller supplies the size. Photo-host URLs
     * are still squared to 120 whatever w and h are. For example, w=200, h=100 appends
     * "w=200&h=100".
     */
    public final String buildAvatarUrl(String avatarUrl, int w, int h) {
        String url = avatarUrl;
        if (url != null) {
            if (avatarUrl.contains("photo.example")) {
                url = ImageUrlUtils.squareUrl(avatarUrl, 120);
            } else {
                url = url + (url.contains("?") ? "&" : "?") + String.format("w=%d&h=%d", w, h);
            }
        }

        return url;
    }

    public MediatorLiveData<UnitAccountData> getUnitAccount() {
        return unitAccount;
    }

    /**
     * The uploaded file goes through repository.uploadBanner. The returned LiveData is not linked
     * to avatarPath.
     */
    public LiveData<Result<String>> uploadAvatar(UriFile uriFile) {
        return repository.uploadBanner(getApplication(), uriFile);
    }

    /**
     * Each call creates a new LiveData and submits a new retry job. The public notebook is read in
     * the background, and the result is posted only if the lifecycle owner is still active.
     */
    public LiveData<NoteBook> loadNoteBook(LifecycleOwner lifecycleOwner) {
        MediatorLiveData<NoteBook> noteBookLiveData = new MediatorLiveData<>();
        JobFactory.createRetryJob()
                .submit(new BackgroundWork<NoteBook>() {
                    @Override
                    public NoteBook doInBackground() {
                        PublicNoteBookHelper noteBookHelper = new PublicNoteBookHelper(getApplication());
                        return noteBookHelper.getPublicNoteBook();
                    }
                }).enqueueWithLifecycle(lifecycleOwner, new TaskCallback<NoteBook>() {
                    @Override
                    public void onComplete(NoteBook noteBook) {
                        noteBookLiveData.postValue(noteBook);
                    }

                    // On error, nothing is posted and the LiveData never receives a value.
                    @Override
                    public void onError(Throwable e) {

                    }
                });

        return noteBookLiveData;
    }

    public MediatorLiveData<UserProfile> getUserProfile() {
        return userProfile;
    }

    public MediatorLiveData<String> getAvatarPathLiveData() {
        return avatarPath;
    }

    public void loadAvatarPath() {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        String localFileUrl = repository.getHomeBackground(getApplication(), puid);
        // setValue delivers synchronously, so this method must run on the main thread. The cached
        // value appears before the network result.
        avatarPath.setValue(localFileUrl);

        LiveData<Resource2<Result<String>>> source = repository.getPhotoUrl(puid);
        avatarPath.addSource(source, new Observer<Resource2<Result<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result<String>> apiResponse) {
                if (!apiResponse.isLoading()) {
                    avatarPath.removeSource(source);
                }

                if (apiResponse.isSuccess()) {
                    Result<String> msgResult = apiResponse.data;
                    // Only result code 1 replaces the cached value.
                    if (msgResult.getResult() == 1) {
                        String url = msgResult.getData();
                        // The URL is stored locally before it is posted, so the next load starts
                        // from it.
                        repository.setHomeBackground(getApplication(), puid, url);
                        avatarPath.postValue(url);
                    }
                }
            }
        });
    }

    /**
     * Unlike the other loaders, it has no in-flight flag, so each call attaches another source.
     */
    public void loadUserProfile() {

        Account account = AccountManager.getInstance().getAccount();
        LiveData<Resource2<TMsg<UserProfile>>> source = repository.getUserProfile(
                account.getPuid(),
                account.getPuid(),
                account.getUid());
        userProfile.addSource(source, new Observer<Resource2<TMsg<UserProfile>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TMsg<UserProfile>> apiResponse) {
                if (!apiResponse.isLoading()) {
                    userProfile.removeSource(source);
                }

                if (apiResponse.isSuccess()) {
                    TMsg<UserProfile> msgResult = apiResponse.data;
                    if (msgResult != null && msgResult.getResult() == 1) {
                        UserProfile personalInfo = msgResult.getMsg();
                        if (personalInfo != null) {
                            // 保存个人信息到通讯录
                            ContactPersonDao personInfoDao = ContactPersonDao.getInstance(getApplication());
                            // The contact database write runs on its own thread, and the profile
                            // is posted without waiting for it to finish.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    personInfoDao.insertOrUpdateFromProfile(personalInfo);
                                }
                            }).start();
                            userProfile.postValue(personalInfo);
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns "-" until statistics arrive, and after that formatCount of num16.
     */
    public String getNum16Text() {
        String num16Str = "-";
        UserStatistic userStatistic = this.userStatistic.getValue();
        if (userStatistic == null) {
            return num16Str;
        }
        long num16 = userStatistic.getNum16();
        num16Str = formatCount(num16);

        return num16Str;
    }

    /**
     * Same rule as getNum16Text, applied to the total praise count from statisticCount.
     */
    public String getPraiseCountText() {
        String countText = "-";
        StatisticCount statisticCount = this.statisticCount.getValue();
        if (statisticCount == null) {
            return countText;
        }
        long praiseCount = statisticCount.getTotalPraiseCount();
        return formatCount(praiseCount);
    }

    /**
     * Same as getNum16Text but uses num17.
     */
    public String getNum17Text() {
        String num16Str = "-";
        UserStatistic userStatistic = this.userStatistic.getValue();
        if (userStatistic == null) {
            return num16Str;
        }
        long num16 = userStatistic.getNum17();
        num16Str = formatCount(num16);

        return num16Str;
    }

    /**
     * Only the value 1 counts as certified.
     */
    public boolean isCertified() {
        return AccountManager.getInstance().getAccount().getIsCertify() == 1;
    }

    /**
     * With includePuid set, the puid is appended in full-width parentheses in debug builds, or
     * when the user's role is 1, 2 or 5. For example, name "A" with puid "123" gives "A（123）".
     * When neither condition holds, the appended text is empty and the name is unchanged.
     */
    public String getDisplayName(boolean includePuid) {
        Account account = AccountManager.getInstance().getAccount();
        String showName = account.getName();
        if (includePuid) {
            String puidText = AppInfo2.isDebug() ? account.getPuid() : "";
            CurrentUserAuth userAuth = UserAuthManager.getInstance().getUserAuth();
            if (userAuth != null) {
                int roleId = userAuth.getRole();
                boolean showPuid = roleId == 1 || roleId == 2 || roleId == 5;
                if (showPuid) {
                    puidText = account.getPuid();
                }
            }
            String fakeUid = puidText;
            if (!CommonUtils2.isBlank(puidText)) {
                fakeUid = "（" + puidText + "）";
            }
            showName = showName + fakeUid;
        }
        return showName;
    }

    /**
     * Follows the same visibility rule as getDisplayName but returns null instead of an empty
     * string when the puid is hidden.
     */
    public String getVisiblePuid() {
        String puidText = AppInfo2.isDebug() ? AccountManager.getInstance().getAccount().getPuid() : null;
        CurrentUserAuth userAuth = UserAuthManager.getInstance().getUserAuth();
        if (userAuth != null) {
            int roleId = userAuth.getRole();
            boolean showPuid = roleId == 1 || roleId == 2 || roleId == 5;
            if (showPuid) {
                puidText = AccountManager.getInstance().getAccount().getPuid();
            }
        }
        return puidText;
    }

    public String getPhone2() {
        Account account = AccountManager.getInstance().getAccount();
        return account.getPhone();
    }

    /**
     * Returns null unless the unit account and the profile are both loaded and the first unit has
     * a non-blank name. For example, unit "School" with fid 42 and a matching department "Math"
     * gives "School | Math". Without a department match, it gives "School".
     */
    public String getUnitDescription() {
        UnitAccountData unitAccount = this.getUnitAccount().getValue();
        if (unitAccount == null) {
            return null;
        }

        List<UnitItem> fids = unitAccount.getFids();
        UnitItem unitItem = null;
        if (fids != null && !fids.isEmpty()) {
            unitItem = fids.get(0);
        }
        if (unitItem == null) {
            return null;
        }

        if (HexUtils.isBlank(unitItem.getUnitname())) {
            return null;
        }

        UserProfile userProfile = this.getUserProfile().getValue();
        if (userProfile == null) {
            return null;
        }
        List<DeptDesc> deptDescs = userProfile.getDeptDesc();
        if (deptDescs == null) {
            deptDescs = new ArrayList<>();
        }
        String fakeDeptName = null;
        // The numeric fid is turned into a string so that Objects.equals can compare it with the
        // department's fid.
        DeptDesc deptDesc = findDeptDesc(unitItem.getFid() + "", deptDescs);
        if (deptDesc != null && !CommonUtils2.isBlank(deptDesc.getDeptDesc())) {
            fakeDeptName = " | " + deptDesc.getDeptDesc();
        } else {
            fakeDeptName = "";
        }

        return unitItem.getUnitname() + fakeDeptName;
    }

    public String getAvatarUrl(int w, int h) {
        // Guests get null, and buildAvatarUrl passes null through unchanged.
        String avatarUrl = AccountManager.getInstance().isGuest() ? null : AccountManager.getInstance().getAccount().getPic();
        return buildAvatarUrl(avatarUrl, w, h);
    }

    /**
     * Returns the first entry whose fid equals unitId, or null if none does. The list itself must
     * not be null.
     */
    public DeptDesc findDeptDesc(String unitId, List<DeptDesc> deptDescList) {
        for (DeptDesc deptDesc : deptDescList) {
            if (Objects.equals(deptDesc.getFid(), unitId)) {
                return deptDesc;
            }
        }
        return null;
    }
}
