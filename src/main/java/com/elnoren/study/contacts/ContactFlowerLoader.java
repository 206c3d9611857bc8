/*
 * Fetches flower counts for contacts from the server and copies them onto contact objects. A
 * caller fills puidList through setPuids, setUniquePuids or collectPuids, which drop duplicates,
 * and then calls loadAllFlowers. That method splits the ids into batches of at most 500 and sends
 * each batch through fetchFlowers on the shared EXECUTOR. All batches of one load share a
 * FlowerBatchState, which counts sent and answered requests and gathers the returned records; the
 * listener is called once doneCount reaches requestCount. applyFlowerData writes the records onto
 * matching contacts, and filterUnflowered lists the contacts still without flower data.
 */
package com.elnoren.study.contacts;

import android.content.Context;

import com.elnoren.mobile.common.ThreadPools;
import com.elnoren.mobile.resource.flower.FriendFlowerData;
import com.elnoren.study.account.AccountManager;
import com.gartetor.task.DataListPostTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.task.TaskListener;
import com.gartetor.to.TDataList;
import com.gartetor.util.StringUtils3;

import app.util4.CommonUtils2;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.ApiUrls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class ContactFlowerLoader {

    public Context context;
    public List<String> puidList;
    /**
     * Static, so every loader instance queues its flower requests on this one executor.
     */
    public static Executor EXECUTOR = ThreadPools.newExecutor(3, 5, 30L,
            TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());


    public ContactFlowerLoader(Context ctx) {
        this.context = ctx;
    }


    /**
     * Posts one batch as a comma-separated "puids" parameter and merges the reply into
     * flowerBatchState; if the list is null or empty, or the network is down, nothing is sent.
     */
    public final void fetchFlowers(final TaskListener listener, List<String> sub_list, final FlowerBatchState flowerBatchState) {
        // Counts this call as one expected response; the callback compares doneCount with this
        // total to decide when the whole load is complete.
        flowerBatchState.requestCount++;

        Map<String, String> postData = new HashMap<String, String>();
        StringBuffer idBuffer = new StringBuffer();
        String idS = null;
        if (sub_list != null) {
            for (String puid : sub_list) {
                // For ["a","b"] this builds "a,b,", and the trailing comma is cut below to give
                // "a,b".
                idBuffer.append(puid)
                        .append(",");
            }
            idS = idBuffer.toString();
            if (idS.length() >= 1) {
                idS = idS.substring(0, idS.length() - 1);
            }

        }
        // A null list leaves idS null and an empty list leaves it "", so neither case sends a
        // request.
        if (StringUtils3.isEmpty(idS)) {
            return;
        }

        postData = (ApiUrls.buildParams(
                new String[]{"puids"},
                new String[]{idS}
        ));

        if (!CommonUtils2.isNetworkAvailable(context)) {
            CxToast.makeText(context, "\u4eb2\uff0c\u8bf7\u68c0\u67e5\u4f60\u7684\u7f51\u7edc\u8fde\u63a5\u2026").show();
            return;
        }

        // The URL carries the signed-in account's puid, so AccountManager must already hold an
        // account.
        String url = ApiUrls.getFriendFlowerUrl(
                AccountManager.getInstance().getAccount().getPuid());

        new DataListPostTask<>(context,
                url,
                postData,
                FriendFlowerData.class,
                new TaskCallback() {
                    @Override
                    public void onUpdateProgress(Object result) {
                    }

                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public void onPostExecute(Object result) {

                        // Without a listener the response is dropped and doneCount does not
                        // advance.
                        if (listener != null) {
                            flowerBatchState.doneCount++;
                            TDataList<FriendFlowerData> tdl = (TDataList<FriendFlowerData>) result;
                            if (tdl.getData() != null) {
                                List<FriendFlowerData> mListData = tdl.getData().getList();
                                if (mListData != null) {
                                    flowerBatchState.flowers.addAll(mListData);
                                }
                                // On the last expected response, the merged list replaces this
                                // response's own list, so the listener gets a single result
                                // covering all batches.
                                if (flowerBatchState.doneCount >= flowerBatchState.requestCount) {
                                    tdl.getData().setList(flowerBatchState.flowers);
                                    listener.onPostExecute(result);
                                }
                            } else {
                                // A response without data is still counted and, if it is the last
                                // one, is passed on unchanged, without the gathered records.
                                if (flowerBatchState.doneCount >= flowerBatchState.requestCount) {
                                    listener.onPostExecute(result);
                                }
                            }
                        }

                    }
                }).executeOnExecutor(EXECUTOR, new String[0]);

    }

    /**
     * Returns the contacts that have no flower data set; the input must be non-null and is copied
     * first, so the loop reads a snapshot.
     */
    public List<ContactPersonInfo> filterUnflowered(List<ContactPersonInfo> mListData) {
        List<ContactPersonInfo> list_unflowered = new ArrayList<ContactPersonInfo>();
        List<ContactPersonInfo> cloned = new ArrayList<ContactPersonInfo>(mListData);
        for (ContactPersonInfo data : cloned) {
            if (data.getUserFlowerData() == null) {
                list_unflowered.add(data);
            }
        }

        return list_unflowered;
    }


    /**
     * A non-static inner class, so it is created through a loader instance; loadAllFlowers makes a
     * fresh one per call, which keeps counts from separate loads apart.
     */
    public class FlowerBatchState {
        public int requestCount = 0;
        public int doneCount = 0;

        public List<FriendFlowerData> flowers = new ArrayList<FriendFlowerData>();

    }

    public void loadAllFlowers(TaskListener listener) {
        if (puidList == null || puidList.isEmpty()) {
            return;
        }
        FlowerBatchState flowerBatchState = new FlowerBatchState();

        // requests are sent in batches of at most 500 puids
        int pageSize = 500;
        int size = puidList.size();
        if (size > pageSize) {
            // With 1200 ids, pageCount is 2 and remainCount is 200, giving batches 0-500, 500-1000
            // and 1000-1200.
            int pageCount = size / pageSize;
            int remainCount = size % pageSize;
            for (int i = 0; i < pageCount; i++) {
                List<String> sub_list = puidList.subList(i * pageSize, pageSize * (i + 1));
                fetchFlowers(listener, sub_list, flowerBatchState);
            }
            if (remainCount > 0) {
                List<String> sub_list = puidList.subList(pageSize * pageCount, pageSize * pageCount + remainCount);
                fetchFlowers(listener, sub_list, flowerBatchState);
            }
        } else {
            fetchFlowers(listener, puidList, flowerBatchState);
        }


    }

    public void setPuids(List<String> puids) {
        setUniquePuids(puids);
    }

    public void collectPuids(List<ContactPersonInfo> listData) {
        if (listData == null) {
            return;
        }
        // The set removes duplicate puids, so the resulting list does not keep the input order.
        Set<String> puidSet = new HashSet<String>();
        for (ContactPersonInfo info : listData) {
            if (!StringUtils3.isEmpty(info.getPuid())) {
                puidSet.add(info.getPuid());
            }
        }
        puidList = new ArrayList<String>(puidSet);
    }

    public void setUniquePuids(List<String> puids) {
        if (puids != null) {
            Set<String> puidSet = new HashSet<String>();
            for (String puid : puids) {
                puidSet.add(puid);
            }
            puidList = new ArrayList<String>(puidSet);
        } else {
            // A null input sets puidList to null, so a later loadAllFlowers returns without
            // sending anything.
            puidList = puids;
        }

    }

    /**
     * Each flower record goes to the first contact whose uid or puid equals its own, and a contact
     * missing either id takes it from the record. The list is copied but its elements are not, so
     * the caller's contact objects are the ones updated.
     */
    public void applyFlowerData(final List<ContactPersonInfo> mListData, List<FriendFlowerData> result) {
        List<ContactPersonInfo> cloned = new ArrayList<ContactPersonInfo>(mListData);
        for (FriendFlowerData ffd : result) {
            for (ContactPersonInfo cpi : cloned) {
                if (StringUtils3.isEqual(cpi.getUid(), ffd.getUid())
                        || StringUtils3.isEqual(cpi.getPuid(), ffd.getPuid())) {

                    if(StringUtils3.isBlank(cpi.getPuid())) {
                        cpi.setPuid(ffd.getPuid());
                    }
                    if (StringUtils3.isBlank(cpi.getUid())) {
                        cpi.setUid(ffd.getUid());
                    }

                    cpi.setUserFlowerData(ffd.getCount());
                    // Stopping at the first match means one record never updates two contacts, but
                    // a contact matched by several records keeps the last count.
                    break;
                }
            }
        }


    }


}
