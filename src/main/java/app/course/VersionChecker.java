package app.course;

import com.elnoren.android.log.LogFacade;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.study.course.VerifiedResponseParser;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;

import app.api2.ApiUrls;
import app.api2.JobStatusData;
import app.config.DomainConfig;
import app.net2.RetrofitProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;

import network.HttpClientBuilder;

import io.reactivex.functions.Function;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * 版本检查
 */
public class VersionChecker {
    public static final String TAG = "f";
    public static VersionChecker instance;
    public volatile boolean polling;
    public Disposable disposable;
    public VersionListener listener;
    public String version;
    public static int intervalSeconds = 30;

    /**
     * Lazily creates the one shared checker, and the second null check inside the lock stops two
     * threads both creating it.
     */
    public static VersionChecker getInstance() {
        if (instance == null) {
            synchronized (VersionChecker.class) {
                if (instance == null) {
                    instance = new VersionChecker();
                }
            }
        }

        return instance;
    }

    /**
     * A missing "status" defaults to true, which is read as no new version. Malformed JSON gives
     * null, and a null result is ignored by onNext.
     */
    public final JobStatusData parseVersionInfo(String rawString) {
        try {
            JSONObject jsonObject = new JSONObject(rawString);
            JobStatusData jobStatusData = new JobStatusData();
            jobStatusData.status = jsonObject.optBoolean("status", true);
            jobStatusData.message = jsonObject.optString("mes");
            return jobStatusData;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns null when there is no puid, the call is unsuccessful, the body is empty, or an
     * IOException occurs.
     */
    public final JobStatusData fetchVersionInfo(String version) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        if (StringUtils3.isEmpty(puid)) {
            return null;
        }

        String versionUrl = ApiUrls.monitorVersionUrl(puid, version);
        try {
            Response<JobStatusData> response = new HttpClientBuilder()
                    .setJsonConverter(new VerifiedResponseParser<JobStatusData>(AppLifecycleManager.getInstance().getApplication(), null, VersionChecker::onVersionInfoError) {
                        @Override
                        public JobStatusData convert(String rawString) throws IOException {
                            return parseVersionInfo(rawString);
                        }
                    })
                    .build(RetrofitProvider.ClientHolder.TOKEN_CLIENT, DomainConfig.DETECT_URL)
                    .create(CourseApi.class)
                    .fetchVersionInfo(versionUrl)
                    .execute();
            if (response.isSuccessful()) {
                if (response.body() != null) {
                    return response.body();
                }
            }
        } catch (IOException ie) {
            ie.printStackTrace();
        }

        return null;
    }

    /**
     * Returns a version only when "status" is explicitly true; otherwise, or on malformed JSON, it
     * returns null.
     */
    public final String parseVersionString(String rawString) {
        try {
            JSONObject jsonObject = new JSONObject(rawString);

            if (!jsonObject.optBoolean("status", false)) {
                return null;
            }

            return jsonObject.optString("version");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static void onVersionInfoError() {

    }

    public static void onVersionStringError() {

    }

    public final String fetchVersionString() {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        if (StringUtils3.isEmpty(puid)) {
            return null;
        }

        String versionUrl = ApiUrls.mobileVersionUrl(puid);
        try {
            Response<String> response = new HttpClientBuilder()
                    .setJsonConverter(new VerifiedResponseParser<String>(AppLifecycleManager.getInstance().getApplication(), null, VersionChecker::onVersionStringError) {
                        @Override
                        public String convert(String rawString) throws IOException {
                            return parseVersionString(rawString);
                        }
                    })
                    .build(RetrofitProvider.ClientHolder.TOKEN_CLIENT, DomainConfig.DETECT_URL)
                    .create(CourseApi.class)
                    .fetchStringResult(versionUrl)
                    .execute();
            if (response.isSuccessful()) {
                if (response.body() != null) {
                    return response.body();
                }
            }
        } catch (IOException ie) {
            ie.printStackTrace();
        }

        return null;
    }

    /**
     * The first check avoids taking the lock in the common case. The second check inside the lock
     * stops two callers from both starting an interval.
     */
    public final void startPolling() {
        if (polling) return;

        synchronized (VersionChecker.class) {
            if (polling) return;
            polling = true;
        }

        // The first tick fires immediately and later ticks follow every intervalSeconds. The
        // version is fetched once and reused until it is cleared.
        Observable.interval(0, intervalSeconds, TimeUnit.SECONDS).map(new Function<Long, JobStatusData>() {
            @Override
            public JobStatusData apply(Long aLong) throws Exception {
                if (StringUtils3.isEmpty(version)) {
                    version = fetchVersionString();
                }

                if (!StringUtils3.isEmpty(version)) {
                    return fetchVersionInfo(version);
                } else {
                    // With no version known, a placeholder with status true makes this tick a
                    // no-op instead of a false alarm.
                    JobStatusData data = new JobStatusData();
                    data.status = true;
                    return data;
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .retryWhen(new Function<Observable<Throwable>, ObservableSource<?>>() {
                    @Override
                    public ObservableSource<?> apply(Observable<Throwable> throwableObservable) throws Exception {
                        return Observable.interval(intervalSeconds, TimeUnit.SECONDS);
                    }
                })
                .subscribe(new Observer<JobStatusData>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(JobStatusData jobStatusData) {
                        if (jobStatusData != null) {
                            // A status of false means a newer version exists. The listener must be
                            // called before stopPolling, because stopPolling clears the listener.
                            // Clearing the version makes the next start fetch a fresh one.
                            if (!jobStatusData.status) {
                                version = null;
                                if (listener != null) {
                                    listener.onVersionAvailable(jobStatusData.message);
                                }

                                stopPolling();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogFacade.createWriter().error(TAG, e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public void checkVersion(VersionListener listener) {
        checkVersion(false, listener);
    }

    /**
     * If polling is already running, startPolling returns at once, so only the listener and the
     * cached version change.
     */
    public void checkVersion(boolean forceNew, VersionListener listener) {
        this.listener = listener;

        if (forceNew) {
            version = null;
        }

        startPolling();
    }

    /**
     * The listener is cleared first, so no callback fires after stopping. Resetting polling to
     * false allows a later startPolling to begin again.
     */
    public void stopPolling() {
        listener = null;

        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }

        polling = false;
        disposable = null;
    }

    public interface VersionListener {
        void onVersionAvailable(String desc);
    }
}
