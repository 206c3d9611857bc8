/*
 * A process-wide singleton that holds the user's current education choice and keeps listeners
 * informed of it. It stores the choice per account as JSON in `SharedPreferences` and keeps it in
 * step with the repository's account-education `LiveData`. The manager is its own
 * `LifecycleOwner`, marked `RESUMED` at construction, so `LiveData` it observes delivers results
 * until `destroy` marks it `DESTROYED`. `init` loads the cached value first and then starts
 * observing. Successful remote results go through `setCurrentEducation`, which stores, caches and
 * then notifies. Listeners are kept one per `LifecycleOwner` and dropped when that owner is
 * destroyed.
 */
package com.elnoren.mobile.study.home.education.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.GenericLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.LiveData;

import com.elnoren.library.app.AppLifecycleManager;
import com.gartetor.to.TData;
import com.elnoren.mobile.study.home.education.bean.Education;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import app.net2.Resource2;

import app.util4.CommonUtils2;
import app.util4.SpUtils;
import app.util4.SafeRunner;
import app.json.JsonUtils;

import repository.EducationRepository;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class EducationManager implements LifecycleOwner {

    public static final String CACHE_PREFERENCE_NAME = "sp_cx_main_education_cache";
    /**
     * The preference key is this prefix plus the account puid; for puid "42" the key is
     * "education_42" in the `CACHE_PREFERENCE_NAME` file.
     */
    public static final String CACHE_KEY_PREFIX = "education_";

    /**
     * `volatile` so the double-checked locking in `getInstance` never hands out a partly built
     * manager.
     */
    public static volatile EducationManager instance;

    public Education currentEducation;

    /**
     * Starting in `RESUMED` makes observers registered with this manager active straight away.
     * Moving to `DESTROYED` in `destroy` lets `LiveData` drop them.
     */
    public LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    /**
     * Insertion order is kept, so `notifyListeners` calls listeners in the order their owners
     * first registered. Putting a different listener for the same owner replaces the earlier one.
     */
    public Map<LifecycleOwner, EducationChangeListener> listeners = new LinkedHashMap<>();

    /**
     * Stops `observeAccountEducation` from attaching a second observer; `reset` clears it so a
     * later call can subscribe again.
     */
    public boolean observing;

    private LiveData<Resource2<TData<Education>>> accountEducationLiveData;

    private EducationManager() {
        lifecycleRegistry.markState(Lifecycle.State.RESUMED);
    }

    public static EducationManager getInstance() {
        if (instance == null) {
            synchronized (EducationManager.class) {
                if (instance == null) {
                    instance = new EducationManager();
                }
            }
        }
        return instance;
    }

    /**
     * Loading states are ignored, and errors or result codes other than 1 leave the current
     * education unchanged. On code 1 a null payload clears the choice and caches an empty string.
     */
    private void onAccountEducationResult(Resource2<TData<Education>> result) {
        if (result.isLoading()) {
            return;
        }

        if (result.isSuccess()) {
            if (result.data != null && result.data.getResult() == 1) {
                setCurrentEducation(result.data.getData());
            }
        }
    }

    /**
     * Guests are never cached. A null education is stored as an empty string, which
     * `loadFromCache` reads as blank and turns back into null.
     */
    public static void saveToCache(Education education) throws Throwable {
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        Application application = AppLifecycleManager.getInstance().getApplication();
        Account account = AccountManager.getInstance().getAccount();
        String newJson = education == null ? "" : JsonUtils.getGson().toJson(education);
        SpUtils.putStringInSp(application, CACHE_PREFERENCE_NAME, CACHE_KEY_PREFIX + account.getPuid(), newJson);
    }


    /**
     * Null or already destroyed owners are ignored, as is registering the same listener again for
     * the same owner. Otherwise a one-shot observer removes this owner's entry on `ON_DESTROY` and
     * then unregisters itself.
     */
    public void addListener(final LifecycleOwner owner, EducationChangeListener listener) {
        if (owner == null || owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        if (listeners.get(owner) == listener) {
            return;
        }
        owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    Iterator<Map.Entry<LifecycleOwner, EducationChangeListener>> entryIterator =
                            listeners.entrySet().iterator();
                    while (entryIterator.hasNext()) {
                        Map.Entry<LifecycleOwner, EducationChangeListener> entry = entryIterator.next();
                        // Matched by identity, the same object used as the key in `put` below.
                        if (entry.getKey() == owner) {
                            entryIterator.remove();
                            break;
                        }
                    }
                    source.getLifecycle().removeObserver(this);
                }
            }
        });
        listeners.put(owner, listener);
    }

    /**
     * Clears the in-memory choice and detaches from the repository `LiveData`, so the next
     * `observeAccountEducation` subscribes again using the current account's puid. It neither
     * touches the cache or listeners nor notifies anyone.
     */
    public void reset() {
        this.currentEducation = null;
        if (accountEducationLiveData != null) {
            accountEducationLiveData.removeObservers(this);
            accountEducationLiveData = null;
        }
        observing = false;
    }

    public Education getCurrentEducation() {
        return currentEducation;
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    /**
     * Does nothing for guests or when already subscribed. Otherwise it subscribes to the
     * repository stream keyed by the account puid, with this manager as owner, so results arrive
     * while it stays `RESUMED`.
     */
    public final void observeAccountEducation() {
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        if (observing) {
            return;
        }
        Account account = AccountManager.getInstance().getAccount();
        accountEducationLiveData = EducationRepository.getInstance()
                .observeAccountEducation(account.getPuid());
        accountEducationLiveData.observe(this, result -> onAccountEducationResult(result));
        observing = true;
    }

    /**
     * Reads the JSON cached for the current account and sets the choice to the parsed value, or to
     * null when the value is blank or missing. Listeners are notified in both cases. Any
     * exception, such as a parse failure, is printed and swallowed before notification, leaving
     * the previous value in place.
     */
    public final void loadFromCache() {
        try {
            Application application = AppLifecycleManager.getInstance().getApplication();
            String json = SpUtils.getString8(application, CACHE_PREFERENCE_NAME,
                    CACHE_KEY_PREFIX + AccountManager.getInstance().getAccount().getPuid(), "");
            if (CommonUtils2.isNotBlank(json)) {
                this.currentEducation = JsonUtils.getGson().fromJson(json, Education.class);
            } else {
                this.currentEducation = null;
            }
            notifyListeners();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Null listeners can be stored by `addListener`, so they are skipped here.
     */
    public final void notifyListeners() {
        for (EducationChangeListener listener : listeners.values()) {
            if (listener != null) {
                listener.onChanged();
            }
        }
    }

    /**
     * Marks the lifecycle `DESTROYED` first so observers tied to this manager are released, then
     * clears listeners and subscription state. It drops the singleton so the next `getInstance`
     * builds a fresh manager.
     */
    public void destroy() {
        lifecycleRegistry.markState(Lifecycle.State.DESTROYED);
        listeners.clear();
        reset();
        instance = null;
    }

    /**
     * The in-memory value is set before caching and notifying, so a listener calling
     * `getCurrentEducation` sees the new value.
     */
    public void setCurrentEducation(Education currentEducation) {
        this.currentEducation = currentEducation;
        SafeRunner.runQuietly(() -> saveToCache(currentEducation));
        notifyListeners();
    }

    /**
     * The cached choice is published first for an immediate value; the remote result can then
     * overwrite it through `setCurrentEducation`.
     */
    public void init() {
        loadFromCache();
        observeAccountEducation();
    }

    public interface EducationChangeListener {
        void onChanged();
    }
}
