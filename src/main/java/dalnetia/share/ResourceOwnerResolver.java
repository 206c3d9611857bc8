/*
 * Attaches owner contact details to resource logs. It does this only for shared read-write YunPan
 * folders that another account owns, and publishes the updated logs through a MediatorLiveData.
 * resolveOwners walks the list and serves owners already in ownerCache synchronously, republishing
 * the whole list once at the end. Owners not yet cached are loaded asynchronously through
 * UserLoadManager; each found owner is cached and its single log is published alone. Observers of
 * getResourceLogs can therefore receive either the full list or one-element lists.
 */
package dalnetia.share;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.FolderShare;
import com.elnoren.mobile.resource.YunPan;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.manager.UserLoadManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ResourceOwnerResolver {
    /**
     * A published value may be the caller's full list or a new list holding just one log whose
     * owner finished loading.
     */
    public MediatorLiveData<List<ResourceLog>> resourceLogs = new MediatorLiveData<>();
    /**
     * Maps an owner puid to the ContactPersonInfo loaded for it. It is filled only in onFound,
     * never cleared, and cast back to ContactPersonInfo on read.
     */
    public Map<String, Object> ownerCache = new HashMap<>();

    public LiveData<List<ResourceLog>> getResourceLogs() {
        return resourceLogs;
    }

    /**
     * A null list does nothing. Logs that are not shared read-write YunPan folders owned by
     * someone else are left untouched and do not affect whether the list is republished.
     */
    public void resolveOwners(Context context, List<ResourceLog> list) {
        if (list != null) {
            boolean stateChanged = false;
            for (ResourceLog log : list) {
                if (log.getResource() != null && log.getResource().getContents() instanceof YunPan) {
                    YunPan contents = (YunPan) log.getResource().getContents();
                    // Only folders are considered; file entries are skipped even when shared.
                    if (contents != null && !contents.isfile()) {
                        FolderShare share = contents.getShareInfo();
                        if (share != null && Objects.equals(DalneTiaFile1.FOLDER_TYPE.RES_TYPE_YUNPAN_SHARED_RWFOLDER.name(), contents.getRestype())) {
                            // Folders owned by the signed-in account need no owner lookup.
                            if (!Objects.equals(AccountManager.getInstance().getAccount().getPuid(), contents.getShareInfo().getOwner())) {
                                if (ownerCache.containsKey(share.getOwner())) {
                                    // On a cache hit, params are set on the log in place, and the
                                    // list is republished once after the loop rather than per log.
                                    log.setParams((ContactPersonInfo) ownerCache.get(share.getOwner()));
                                    stateChanged = true;
                                } else {
                                    // On a cache miss, the lookup finishes later. Because the
                                    // cache is written only in onFound, several logs with the same
                                    // uncached owner in one pass may each start their own load.
                                    UserLoadManager.getInstance(context).loadPersonByPuid(share.getOwner(), new UserLoadManager.PersonLoadListener() {
                                        @Override
                                        public void onFound(ContactPersonInfo personInfo) {
                                            ownerCache.put(share.getOwner(), personInfo);
                                            log.setParams(personInfo);
                                            List<ResourceLog> temp = new ArrayList<>(1);
                                            temp.add(log);
                                            // LiveData.setValue must be called on the main thread;
                                            // a call from any other thread throws.
                                            resourceLogs.setValue(temp);
                                        }

                                        // If the owner is not found, the log keeps no params and
                                        // nothing is published.
                                        @Override
                                        public void onNotFound() {

                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            }
            // Republishes the caller's list only if at least one log was filled from the cache;
            // asynchronous loads publish separately.
            if (stateChanged) {
                resourceLogs.setValue(list);
            }
        }
    }
}
