/*
 * Keeps in-memory host blacklists and whitelists in one shared manager and answers whether a host
 * matches either. Server lists arrive through fetchBlacklist and fetchWhitelist, which clear and
 * rewrite the repository's stored rows. loadBlacklist and loadWhitelist copy stored rows into
 * memory through observers that stay attached, and each whitelist refill puts the built-in
 * defaultWhitelist entries first. The loading flags stop a second fetch from starting while one is
 * pending. The lookups read only the in-memory lists, so they return false until those lists have
 * been filled.
 */
package app.urlfilter;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import app.net2.Resource2;
import io.reactivex.functions.Consumer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import app.util4.CommonUtils2;
import com.gartetor.to.TData;
import com.elnoren.library.data.ListModel;
import com.elnoren.mobile.study.web.blacklist.model.BlacklistEntity;
import com.elnoren.mobile.study.web.blacklist.model.WhitelistEntity;
import com.elnoren.mobile.study.web.blacklist.persistence.BlacklistRepository;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.UnitConfigInfo;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * URL过滤管理类，包括黑名单和白名单
 *
 */
public class UrlFilterManager {

    /**
     * Created lazily by getInstance with double-checked locking. volatile makes the fully built
     * instance visible to other threads.
     */
    public static volatile UrlFilterManager instance;

    /**
     * Filled once when the class loads. Each whitelist refill puts these entries before the stored
     * ones.
     */
    public static List<WhitelistEntity> defaultWhitelist = new ArrayList<>();

    // set while a blacklist request is running
    public boolean blacklistLoading;
    // set while a whitelist request is running
    public boolean whitelistLoading;
    /**
     * Read by the lookups and cleared and refilled in place by the observers. getWhitelist posts
     * this same list object, so its observers see later refills.
     */
    public List<BlacklistEntity> blacklist = new ArrayList<>();
    public List<WhitelistEntity> whitelist = new ArrayList<>();
    public BlacklistRepository repository;

    static {
        defaultWhitelist.add(new WhitelistEntity(2001L, "portal.example"));
        defaultWhitelist.add(new WhitelistEntity(2002L, "journal.example"));
        defaultWhitelist.add(new WhitelistEntity(2003L, "course.example"));
        defaultWhitelist.add(new WhitelistEntity(2004L, "short.example"));
        defaultWhitelist.add(new WhitelistEntity(2005L, "link.example"));
        defaultWhitelist.add(new WhitelistEntity(2006L, "library.example"));
        defaultWhitelist.add(new WhitelistEntity(2007L, "books.example"));
        defaultWhitelist.add(new WhitelistEntity(2008L, "service.example"));
    }

    /**
     * Gets the repository once. Every read and write below goes through it.
     */
    public UrlFilterManager(Context context) {
        repository = BlacklistRepository.getInstance(context);
    }

    /**
     * Only the context from the first call is used. Later calls return the same instance whatever
     * context they pass.
     */
    public static UrlFilterManager getInstance(Context context) {
        if (instance == null) {
            synchronized (UrlFilterManager.class) {
                if (instance == null) {
                    instance = new UrlFilterManager(context);
                }
            }
        }
        return instance;
    }

    public final void saveWhitelist(List<WhitelistEntity> entities) {
        // Runs the save on the RxJava io scheduler; nothing is done with its result.
        repository.saveWhitelist(entities).subscribeOn(Schedulers.io()).subscribe();
    }

    public boolean isBlacklisted(String host) {
        if (CommonUtils2.isEmpty(host)) {
            return false;
        }
        // Entries are compared as stored against the lowercased host, so only lowercase entries
        // can match.
        String normalizedHost = host.trim().toLowerCase();
        for (BlacklistEntity entity : blacklist) {
            // An entry matches where it starts the host or follows a dot, and it need not end the
            // host. Entry "ads.net" matches "ads.net", "x.ads.net" and "ads.net.org", but not
            // "badads.net", whose match at index 3 follows 'd'.
            int matchIndex = normalizedHost.indexOf(entity.getBlackData());
            if (matchIndex < 0) {
                continue;
            }
            // the entry must start the host or follow a dot
            if (matchIndex != 0 && normalizedHost.charAt(matchIndex - 1) != '.') {
                continue;
            }
            return true;
        }
        return false;
    }

    public boolean isWhitelisted(String host) {
        if (CommonUtils2.isEmpty(host)) {
            return false;
        }
        String normalizedHost = host.trim().toLowerCase();
        for (WhitelistEntity entity : whitelist) {
            String data = entity.getBlackData();
            // An entry matches only as a suffix on a label boundary. Entry "b.org" matches "b.org"
            // and "a.b.org". In "ab.org" the suffix starts at 1 and follows 'a', so it does not
            // match.
            if (!normalizedHost.endsWith(data)) {
                continue;
            }
            int suffixStart = normalizedHost.length() - data.length();
            // the entry must end the host and either start it or follow a dot
            if (suffixStart != 0 && normalizedHost.charAt(suffixStart - 1) != '.') {
                continue;
            }
            return true;
        }
        return false;
    }

    // comma separated fids of the account's units
    public final String getUnitFids() {
        // Each fid is followed by a comma and the trailing one is cut off, so two units give
        // "12,34"; with no units (or no unit config list) the result is empty.
        List<UnitConfigInfo> configInfos = AccountManager.getInstance().getAccount().getUnitConfigInfos();
        if (configInfos == null) {
            return "";
        }
        Iterator iterator = configInfos.iterator();
        String fids = "";
        while (iterator.hasNext()) {
            fids = fids + ((UnitConfigInfo) iterator.next()).getFid() + ",";
        }
        return !CommonUtils2.isEmpty(fids) ? fids.substring(0, fids.length() - 1) : fids;
    }

    /**
     * Returns a new LiveData on each call. If the in-memory whitelist is empty, it is filled once
     * from the repository after the defaults; otherwise the current list is posted straight away.
     */
    public LiveData<List<WhitelistEntity>> getWhitelist() {
        final MediatorLiveData<List<WhitelistEntity>> result = new MediatorLiveData<>();
        if (whitelist.isEmpty()) {
            // The observer removes itself after the first value, so later database changes are not
            // posted here.
            final LiveData<List<WhitelistEntity>> source = repository.getWhitelist();
            source.observeForever(new Observer<List<WhitelistEntity>>() {
                @Override
                public void onChanged(@Nullable List<WhitelistEntity> entities) {
                    whitelist.clear();
                    whitelist.addAll(defaultWhitelist);
                    // Needs a non-null list from the source, because addAll on null throws a
                    // NullPointerException.
                    whitelist.addAll(entities);
                    result.postValue(whitelist);
                    source.removeObserver(this);
                }
            });
        } else {
            result.postValue(whitelist);
        }
        return result;
    }

    /**
     * Attaches an observer that is never removed, so each change to the stored blacklist replaces
     * the in-memory one. Each extra call adds another observer that does the same work.
     */
    public void loadBlacklist() {
        repository.getBlacklist().observeForever(new Observer<List<BlacklistEntity>>() {
            @Override
            public void onChanged(@Nullable List<BlacklistEntity> entities) {
                blacklist.clear();
                blacklist.addAll(entities);
            }
        });
    }

    /**
     * Works like loadBlacklist, but each change rebuilds the whitelist as the defaults followed by
     * the stored entries.
     */
    public void loadWhitelist() {
        repository.getWhitelist().observeForever(new Observer<List<WhitelistEntity>>() {
            @Override
            public void onChanged(@Nullable List<WhitelistEntity> entities) {
                whitelist.clear();
                whitelist.addAll(defaultWhitelist);
                whitelist.addAll(entities);
            }
        });
    }

    /**
     * The new entries are saved only after the clear reports TRUE. If it reports anything else,
     * nothing is saved. The save's result is not used.
     */
    public final void replaceBlacklist(final List<BlacklistEntity> entities) {
        repository.clearBlacklist().observeForever(new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean success) {
                if (success == Boolean.TRUE) {
                    repository.saveBlacklist(entities).observeForever(new Observer<Boolean>() {
                        @Override
                        public void onChanged(@Nullable Boolean result) {
                        }
                    });
                }
            }
        });
    }

    public final void replaceWhitelist(final List<WhitelistEntity> entities) {
        // Clears on the io scheduler, then on the main thread calls saveWhitelist whatever Boolean
        // the clear returned. So the save starts only after the clear has emitted.
        repository.clearWhitelist().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                saveWhitelist(entities);
            }
        });
    }

    /**
     * synchronized together with the flag lets only one blacklist request be pending. Later calls
     * return at once until the response reaches success or error.
     */
    public synchronized void fetchBlacklist() {
        if (blacklistLoading) {
            return;
        }
        blacklistLoading = true;
        repository.fetchBlacklist(1000).observeForever(new Observer<Resource2<TData<ListModel<BlacklistEntity>>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<ListModel<BlacklistEntity>>> response) {
                try {
                    // Only a successful response with result code 1 replaces the stored list; any
                    // other response leaves it as it is.
                    if (response.isSuccess() && response.data.getResult() == 1) {
                        ArrayList<BlacklistEntity> list = response.data.getData().getList();
                        replaceBlacklist(list);
                    }
                } catch (Throwable e) {
                    // A failure while reading the payload is printed and swallowed, and the
                    // finally block still runs.
                    e.printStackTrace();
                } finally {
                    // The flag clears only on success or error, so any other reported state keeps
                    // further fetches blocked.
                    if (response.isSuccess() || response.isError()) {
                        blacklistLoading = false;
                    }
                }
            }
        });
    }

    /**
     * Uses the same single-request guard as fetchBlacklist. It also sends no request for a guest
     * account or when the account has no unit fids.
     */
    public synchronized void fetchWhitelist() {
        if (whitelistLoading) {
            return;
        }
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        String fids = getUnitFids();
        if (CommonUtils2.isEmpty(fids)) {
            return;
        }
        whitelistLoading = true;
        // The comma-separated fids from getUnitFids are sent with the request.
        repository.fetchWhitelist(1000, fids).observeForever(new Observer<Resource2<TData<ListModel<WhitelistEntity>>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<ListModel<WhitelistEntity>>> response) {
                try {
                    // As with the blacklist, only result code 1 replaces the stored whitelist.
                    if (response.isSuccess() && response.data.getResult() == 1) {
                        ArrayList<WhitelistEntity> list = response.data.getData().getList();
                        replaceWhitelist(list);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    if (response.isSuccess() || response.isError()) {
                        whitelistLoading = false;
                    }
                }
            }
        });
    }
}
