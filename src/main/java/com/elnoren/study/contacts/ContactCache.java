/*
 * Keeps an in-memory, process-wide cache of contact details keyed by uid, where each entry holds a
 * trimmed copy of the person, its last-access time in milliseconds and a status of 0 or 1. put
 * stores or replaces a person, markLoading leaves a person-less placeholder with status 1, and
 * isLoading honours that mark for three seconds. Lookups by uid and by puid refresh the access
 * time. After every insert, evictStale trims the least recently used entries once the map grows
 * past the current limit. Every change to the map is made while holding the map's own monitor.
 */
package com.elnoren.study.contacts;

import android.text.TextUtils;

import com.elnoren.study.account.AccountManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactCache {

    /**
     * Shared instance created lazily by getInstance; the constructor is public, so other instances
     * can still exist alongside it.
     */
    public static ContactCache instance;
    /**
     * Maps uid to its entry; it is a plain HashMap, so code synchronizes on this map object around
     * every change.
     */
    public Map<String, CacheEntry> entries;
    public static final int MAX_SIZE = 10000;
    public static final int TRIM_BATCH = 2000;
    /**
     * Static, so it is shared by every instance; evictStale raises it by TRIM_BATCH or lowers it
     * only while it is above MAX_SIZE, so it stays at 10000 plus a multiple of 2000.
     */
    public static int currentLimit = MAX_SIZE;

    public ContactCache() {
        entries = new HashMap<>();
    }

    /**
     * Lazy initialisation under the class lock, so concurrent first calls share one instance.
     */
    public static synchronized ContactCache getInstance() {
        if (instance == null) {
            instance = new ContactCache();
        }
        return instance;
    }

    /**
     * Drops the oldest entries that were not used for over a minute; if a recent entry
     * stops the eviction the limit grows, otherwise it shrinks back towards MAX_SIZE.
     */
    public final void evictStale() {
        // Nothing happens until the map holds more than currentLimit entries; because currentLimit
        // is never below 10000, the loop always has at least TRIM_BATCH entries to index.
        if (entries.size() <= currentLimit) {
            return;
        }
        synchronized (entries) {
            List<CacheEntry> caches = new ArrayList<>(entries.values());
            System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
            // Ascending access time puts the least recently used entries first for the loop below.
            Collections.sort(caches, new Comparator<CacheEntry>() {
                @Override
                public int compare(CacheEntry lhs, CacheEntry rhs) {
                    if (lhs.getTime() == rhs.getTime())
                        return 0;
                    return Long.compare(lhs.getTime(), rhs.getTime());
                }
            });
            long now = System.currentTimeMillis();
            boolean canOptimize = false;
            // Only the TRIM_BATCH oldest entries are examined, and once one was used within the
            // last 60000 ms it and every later one are kept. Example: with limit 10000 and 10001
            // entries, if all 2000 oldest are over a minute old they all go and 8001 remain; if
            // the 500th is 30 s old, only the first 499 go.
            for (int i = 0; i < TRIM_BATCH; i++) {
                CacheEntry entry = caches.get(i);
                if (canOptimize || now - entry.getTime() <= 60000) {
                    canOptimize = true;
                    continue;
                }
                entries.remove(entry.getUid());
            }
            // A recent entry inside the batch raises the limit by 2000, for example to 12000; a
            // full trim lowers it by 2000 again, but only while it is above 10000.
            if (canOptimize) {
                currentLimit += TRIM_BATCH;
            } else {
                if (currentLimit > MAX_SIZE) {
                    currentLimit -= TRIM_BATCH;
                }
            }
        }
    }

    /**
     * Drops every entry; currentLimit is static and keeps its value.
     */
    public void clear() {
        synchronized (entries) {
            entries.clear();
        }
    }

    /**
     * Returns 0 for an empty cache, otherwise the smallest access time. It copies entries while
     * holding the lock.
     */
    public long getOldestTime() {
        List<CacheEntry> caches;
        synchronized (entries) {
            if (entries.isEmpty()) {
                return 0;
            }
            caches = new ArrayList<>(entries.values());
        }
        // Scans the copy for the minimum outside the lock, for example times 500, 200 and 900 give
        // 200.
        long time = caches.get(0).getTime();
        for (int i = 1; i < caches.size(); i++) {
            CacheEntry entry = caches.get(i);
            if (time > entry.getTime()) {
                time = entry.getTime();
            }
        }
        return time;
    }

    /**
     * Synchronized on this instance as well as on the map, so concurrent getPerson calls run one
     * at a time.
     */
    public synchronized ContactPersonInfo getPerson(String uid) {
        if(TextUtils.isEmpty(uid)){
            return null;
        }
        // Any uid containing the current account uid followed by a slash is looked up under the
        // account uid alone; with account uid 42, the key 42/x is read as 42.
        String currentAccountUid= AccountManager.getInstance().getAccount().getUid();
        if(!TextUtils.isEmpty(currentAccountUid)&&uid.contains(currentAccountUid+"/")){
            uid=currentAccountUid;
        }
        CacheEntry entry;
        synchronized (entries) {
            entry = entries.get(uid);
            // Placeholders from markLoading have no person and count as a miss; a hit refreshes
            // the access time, which pushes this entry later in eviction order.
            if (entry == null || entry.getPerson() == null) {
                return null;
            }
            entry.setTime(System.currentTimeMillis());
        }
        // The returned object is the one held by the cached person, so every call for this uid
        // yields the same instance.
        return entry.getPerson().toPersonInfo();
    }

    /**
     * 根据姓名查找缓存中的联系人
     */
    public ContactPersonInfo findByName(String name) {
        if (TextUtils.isEmpty(name)) return null;
        List<CacheEntry> snapshot;
        synchronized (entries) {
            Collection<CacheEntry> values = entries.values();
            snapshot = new ArrayList<>(values);
        }
        // Scans a copy taken under the lock and returns the first exact name match in HashMap
        // iteration order; unlike getPerson it leaves the access time unchanged.
        for (CacheEntry entry : snapshot) {
            CachedPerson cp = entry.getPerson();
            if (cp != null && name.equals(cp.getName())) {
                return cp.toPersonInfo();
            }
        }
        return null;
    }

    /**
     * 根据 puid 查找缓存中的联系人
     */
    public ContactPersonInfo findByPuid(String targetPuid) {
        if (TextUtils.isEmpty(targetPuid)) return null;
        List<CacheEntry> snapshot;
        synchronized (entries) {
            snapshot = new ArrayList<>(entries.values());
        }
        // Linear scan over the copy; only the matching entry's access time is refreshed, and that
        // write is done under the lock.
        for (CacheEntry entry : snapshot) {
            CachedPerson cp = entry.getPerson();
            if (cp != null && targetPuid.equals(cp.getPuid())) {
                synchronized (entries) {
                    entry.setTime(System.currentTimeMillis());
                }
                return cp.toPersonInfo();
            }
        }
        return null;
    }

    /**
     * 根据姓名查找所有匹配的缓存联系人
     */
    public List<ContactPersonInfo> findAllByName(String name) {
        // An empty name yields a new empty list rather than null.
        if (TextUtils.isEmpty(name)) return new ArrayList<>();
        List<CacheEntry> snapshot;
        synchronized (entries) {
            Collection<CacheEntry> values = entries.values();
            snapshot = new ArrayList<>(values);
        }
        List<ContactPersonInfo> results = new ArrayList<>();
        for (CacheEntry entry : snapshot) {
            CachedPerson cp = entry.getPerson();
            // Each match contributes its own entry's shared object, so results from different
            // entries are distinct instances.
            if (cp != null && TextUtils.equals(name, cp.getName())) {
                results.add(cp.toPersonInfo());
            }
        }
        return results;
    }

    /**
     * Reuses an existing entry or creates one, replaces its person and resets status to 0, which
     * ends any loading mark for the uid.
     */
    public void put(ContactPersonInfo personInfo) {
        if (personInfo == null) {
            return;
        }
        synchronized (entries) {
            CacheEntry cache = entries.get(personInfo.getUid());
            if (cache == null) {
                cache = new CacheEntry();
                cache.setUid(personInfo.getUid());
            }
            // These two fields are cleared on the caller's own object, so the caller sees them as
            // null afterwards; CachedPerson does not copy them anyway.
            personInfo.setUserFlowerData(null);
            personInfo.setShowDesc(null);

            cache.setPerson(new CachedPerson(personInfo));
            cache.setTime(System.currentTimeMillis());
            cache.setStatus(0);
            entries.put(personInfo.getUid(), cache);
            // Eviction runs while this method still holds the map monitor; Java monitors are
            // reentrant, so evictStale's own synchronized block proceeds without waiting.
            evictStale();
        }
    }

    /**
     * Creates a placeholder with status 1 and the current time only when no entry exists; an
     * existing entry, with or without a person, is left untouched.
     */
    public void markLoading(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        synchronized (entries) {
            CacheEntry cache = entries.get(uid);
            if (cache != null) {
                return;
            }

            cache = new CacheEntry();
            cache.setUid(uid);
            cache.setTime(System.currentTimeMillis());
            cache.setStatus(1);
            entries.put(uid, cache);
            evictStale();
        }
    }

    /**
     * A loading mark counts only for 3 seconds; after that it is reset.
     */
    public boolean isLoading(String uid) {
        // Reads under the lock. An expired mark is reset here, but the entry stays in place
        // without a person.
        synchronized (entries) {
            CacheEntry cache = entries.get(uid);
            if (cache != null && cache.getStatus() == 1) {
                // Example: marked at time t and checked at t + 3001 ms, the status is reset to 0
                // and the call returns false; checked at t + 2000 ms it returns true.
                if (System.currentTimeMillis() - cache.getTime() > 3000) {
                    cache.setStatus(0);
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only person-less placeholders are removed; an entry holding a cached person stays in the
     * map.
     */
    public void remove(String uid) {
        CacheEntry cache = entries.get(uid);
        if (cache == null) {
            return;
        }
        synchronized (entries) {
            if (cache.getPerson() == null) {
                entries.remove(uid);
            }
        }
    }

    /**
     * status is 1 while a load is marked and 0 otherwise; time is the currentTimeMillis value of
     * the last store, mark or lookup hit; person is null for placeholders.
     */
    public class CacheEntry {

        public String uid;

        public CachedPerson person;

        public long time;

        public int status;

        public CacheEntry() {

        }

        public CachedPerson getPerson() {
            return person;
        }

        public int getStatus() {
            return status;
        }

        public long getTime() {
            return time;
        }

        public String getUid() {
            return uid;
        }

        public void setPerson(CachedPerson person) {
            this.person = person;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }
    }

    /**
     * Holds copies of a fixed set of twelve ContactPersonInfo fields; any other field of the
     * source object is not kept.
     */
    public class CachedPerson {

        public String email;

        public String fullpinyin;

        public String name;

        public String nick;

        public String phone;

        public String pic;

        public String puid;

        public String role;

        public String schoolname;

        /**
         * The constructor always overwrites this -1 default with the source's sex.
         */
        public int sex = -1;

        public String uid;
        public String fid;

        /**
         * Created once per CachedPerson and refilled by each toPersonInfo call, so every caller
         * receives this same object, and changes to fields toPersonInfo does not write persist
         * between calls.
         */
        public ContactPersonInfo person = new ContactPersonInfo();

        public CachedPerson(ContactPersonInfo pinfo) {
            this.uid = pinfo.getUid();
            this.puid = pinfo.getPuid();
            this.name = pinfo.getName();
            this.nick = pinfo.getNick();
            this.phone = pinfo.getPhone();
            this.email = pinfo.getEmail();
            this.pic = pinfo.getPic();
            this.sex = pinfo.getSex();
            this.schoolname = pinfo.getSchoolname();
            this.fid = pinfo.getFid();
            this.role = pinfo.getRole();
            this.fullpinyin = pinfo.getFullpinyin();
        }

        public String getEmail() {
            return email;
        }

        public String getFullpinyin() {
            return fullpinyin;
        }

        public String getName() {
            return name;
        }

        public String getNick() {
            return nick;
        }

        public String getPhone() {
            return phone;
        }

        public String getPic() {
            return pic;
        }

        public String getPuid() {
            return puid;
        }

        public String getRole() {
            return role;
        }

        public String getSchoolname() {
            return schoolname;
        }

        public int getSex() {
            return sex;
        }

        public String getUid() {
            return uid;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setFullpinyin(String fullpinyin) {
            this.fullpinyin = fullpinyin;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setNick(String nick) {
            this.nick = nick;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public void setPuid(String puid) {
            this.puid = puid;
        }

        public void setRole(String role) {
            this.role = role;
        }

        public void setSchoolname(String schoolname) {
            this.schoolname = schoolname;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        /**
         * Writes the twelve copied fields, including fid, which has no getter here, onto the
         * shared object and returns it.
         */
        public ContactPersonInfo toPersonInfo() {
            person.setUid(uid);
            person.setName(name);
            person.setNick(nick);
            person.setPuid(puid);
            person.setPhone(phone);
            person.setEmail(email);
            person.setPic(pic);
            person.setSchoolname(schoolname);
            person.setSex(sex);
            person.setFid(fid);
            person.setRole(role);
            person.setFullpinyin(fullpinyin);
            return person;
        }
    }
}
