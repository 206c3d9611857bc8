/*
 * Holds the unit's messaging-control data and answers limit checks against it. loadLimitData
 * fetches sensitive-link data page by page from a remote endpoint and stores each page's settings
 * and link entries in local databases. It then rebuilds limitData from those local stores on a
 * background job. Until that finishes, or if nothing is stored, limitData stays null and every
 * check treats its limit as off. checkPersonLimit, checkMessageLimit and checkQRLimit count recent
 * local records inside a time window and report through LimitCallback, while checkLinkType,
 * getLinkType and the keyword lookups match URLs or text against the cached link list.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.chat.bean.DomainCheck;
import com.elnoren.mobile.chat.bean.LimiteDataList;
import com.elnoren.mobile.chat.bean.LimiteLinkData;
import com.elnoren.mobile.chat.bean.LimiteSendTypeData;
import com.elnoren.mobile.chat.bean.LimiteSendTypeDataList;
import com.elnoren.mobile.chat.bean.MessageLimiteEntity;
import com.elnoren.mobile.chat.bean.QRcodeToChatLimiteEntity;
import com.elnoren.mobile.chat.bean.SenType;
import com.elnoren.mobile.chat.bean.UnitLimit;
import com.elnoren.mobile.chat.dao.LimiteSendTypeDatabase;
import com.elnoren.mobile.chat.dao.MessageLimiteDatabase;
import com.elnoren.mobile.chat.dao.QRcodeToChatLimiteDatabase;
import com.gartetor.to.TData;
import com.elnoren.study.account.AccountManager;

import app.chat.limit.LimitedLinkDao;
import app.util4.CommonUtils2;
import app.util4.SpUtils;
import app.sso.HttpHelper;
import app.config3.AppSecretConfig;
import app.content.GsonHolder;
import config.AppConfig;

import task.JobFactory;
import task.BackgroundWork;
import task.TaskCallback;

import com.google.gson.reflect.TypeToken;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

//获取管控信息，指员获取单位信息的接口返回的管控参数，发消息的管控参数，发消息的敏感词链接的管控参数，发消息的敏感词关键字的管控参数
public class MessageLimitManager {

    public static MessageLimitManager instance;
    /**
     * Written only from loadLimitData's completion callback and read by every check; null means no
     * limits apply.
     */
    public LimiteDataList limitData;
    public Context context;
    public static String tag = "v1";

    public static String SENSITIVE_DATA_KEY = "sensitive_data";
    public static String SENSITIVE_DATA_LAST_VALUE_KEY = "sensitive_data_lastvalue";
    /**
     * Formatted with the fid, a page size and the lastValue paging cursor, in that order.
     */
    public static String SENSITIVE_DATA_URL = "https://api.example/apis/sensitive/getSensitivesWithPoff?fid=%s&pageSize=%d&lastValue=%s";

    public static String getSensitiveDataKey() {
        return SENSITIVE_DATA_KEY;
    }

    public static String getSensitiveLastValueKey() {
        return SENSITIVE_DATA_LAST_VALUE_KEY;
    }

    public static String getSensitiveUrl() {
        return SENSITIVE_DATA_URL;
    }

    public static String getTag() {
        return tag;
    }

    public static synchronized MessageLimitManager getInstance(Context context) {
        if (instance == null) {
            instance = new MessageLimitManager(context.getApplicationContext());
        }
        return instance;
    }

    public MessageLimitManager(Context context) {
        this.context = context;
    }

    public UnitLimit getUnitLimit() {
        if (limitData != null) {
            return limitData.getUnitLimit();
        } else {
            return null;
        }
    }

    /**
     * 加载官控数据 limitDatalist
     */
    public void loadLimitData() {
        // Loading only happens when the account manager reports login disabled; otherwise this
        // returns before clearing, so limitData keeps its previous value.
        if (!AccountManager.getInstance().isLoginDisabled()) return;
        // Cleared before the job starts, so checks made while the load runs see no limits.
        limitData = null;
        //获取接口数据
        JobFactory.createBatchJob().submit(new BackgroundWork<TData<LimiteDataList>>() {
            @Override
            public TData<LimiteDataList> doInBackground() {
                String fid = AccountManager.getInstance().getAccount().getFid();
                LogFacade.createWriter().i("limiteDataList", "fid===" + fid);
                LimiteDataList dataList = null;
                TData<LimiteDataList> limiteSendTypeDataListTData;
                // Removes the stored sensitive-data entry for this fid. The last-value cursor read
                // below is kept, so paging resumes from the stored cursor rather than from the
                // start.
                SpUtils.remove(context, getSensitiveDataKey(), getSensitiveDataKey() + "_" + fid);
                try {
                    String text;
                    boolean requestLast = false;
                    String lastValue = SpUtils.getString8(context, getSensitiveDataKey(), getSensitiveLastValueKey() + "_" + fid, "");
                    // 按 lastValue 分页拉取，直到最后一页
                    while (!requestLast) {
                        // Requests pages of up to 1000 entries starting after the current cursor.
                        String url = String.format(getSensitiveUrl(), fid, 1000, lastValue);
                        LogFacade.createWriter().i("limiteDataList", "url===" + url);
                        text = HttpHelper.getTextWithInterceptor(url, new AppSecretConfig().build());
                        LogFacade.createWriter().i("limiteDataList", "result===" + text);
                        TData<LimiteDataList> limiteDataListTData = GsonHolder.gson().fromJson(text, new TypeToken<TData<LimiteDataList>>() {
                        }.getType());
                        // A null response or a result other than 1 ends the loop without moving
                        // the cursor; a page with null data breaks out the same way.
                        if (limiteDataListTData == null || limiteDataListTData.getResult() != 1) {
                            requestLast = true;
                        } else {
                            dataList = limiteDataListTData.getData();
                            if (dataList == null) break;
                            List<LimiteLinkData> listAll = dataList.getList();
                            // Settings (unit limit, sentence types, warning URL) are inserted for
                            // every successful page, not only the first.
                            saveLimitData(dataList, fid);
                            if (listAll != null && !listAll.isEmpty()) {
                                StringBuilder ids = new StringBuilder();
                                for (LimiteLinkData linkData : listAll) {
                                    // Entries flagged deleted == 1 are not saved. Their values are
                                    // gathered into a quoted comma list, e.g. values a and b give
                                    // 'a','b', which deleteLinkIds trims and hands to the link
                                    // DAO.
                                    if (linkData.getDeleted() != 1) {
                                        saveLinkData(fid, linkData);
                                    } else {
                                        ids.append("'").append(linkData.getValue()).append("'").append(",");
                                    }
                                }
                                if (ids.toString().length() > 0) {
                                    deleteLinkIds(fid, ids.toString());
                                }
                            }
                            // The cursor is persisted after each page, so an exception on a later
                            // page keeps earlier progress. Paging stops when getLastPage() returns
                            // 1.
                            lastValue = dataList.getLastValue() + "";
                            SpUtils.putStringInSp(context, getSensitiveDataKey(), getSensitiveLastValueKey() + "_" + fid, lastValue);
                            requestLast = dataList.getLastPage() == 1;
                        }
                    }
                } catch (Exception e) {
                    // Any exception ends paging, but the rebuild below still runs from whatever is
                    // already stored locally.
                    LogFacade.createWriter().i(getTag(), e.toString());
                    e.printStackTrace();
                }
                // The result is rebuilt from local storage rather than from the network response:
                // unit limit, warning URL and sentence types come from the saved JSON row for this
                // fid.
                LimiteSendTypeData limiteSendTypeData = LimiteSendTypeDatabase.getInstance(context).getDao().queryByFid(fid);
                if (limiteSendTypeData != null && !TextUtils.isEmpty(limiteSendTypeData.getJson())) {
                    LimiteSendTypeDataList sendTypeDataList = GsonHolder.gson().fromJson(limiteSendTypeData.getJson(), LimiteSendTypeDataList.class);
                    if (sendTypeDataList != null) {
                        limiteSendTypeDataListTData = new TData<>();
                        if (limiteSendTypeDataListTData.getData() == null) {
                            limiteSendTypeDataListTData.setData(new LimiteDataList());
                        }
                        limiteSendTypeDataListTData.setResult(1);
                        limiteSendTypeDataListTData.getData().setWarningUrl(sendTypeDataList.getWarningUrl());
                        limiteSendTypeDataListTData.getData().setUnitLimit(sendTypeDataList.getUnitLimit());
                        limiteSendTypeDataListTData.getData().setSenTypeList(sendTypeDataList.getSenTypeList());
                    } else {
                        limiteSendTypeDataListTData = null;
                    }
                } else {
                    limiteSendTypeDataListTData = null;
                }
                // Link entries come from the link DAO. A non-empty list sets result 1 even without
                // a settings row, giving a LimiteDataList with links but a null unit limit.
                List<LimiteLinkData> limiteLinkDataList = loadLinkList(fid);
                if (limiteLinkDataList != null && !limiteLinkDataList.isEmpty()) {
                    if (limiteSendTypeDataListTData == null) {
                        limiteSendTypeDataListTData = new TData<>();
                    }
                    if (limiteSendTypeDataListTData.getData() == null) {
                        limiteSendTypeDataListTData.setData(new LimiteDataList());
                    }
                    limiteSendTypeDataListTData.setResult(1);
                    limiteSendTypeDataListTData.getData().setList(limiteLinkDataList);
                }
                // Null when neither local source has data; onComplete then leaves limitData null.
                return limiteSendTypeDataListTData;
            }
        }).enqueue(new TaskCallback<TData<LimiteDataList>>() {
            @Override
            public void onComplete(TData<LimiteDataList> data) {
                // Only a result of 1 replaces limitData; errors and null results leave it as
                // cleared at the start.
                if (data != null && data.getResult() == 1) {
                    limitData = data.getData();
                }
            }

            @Override
            public void onError(Throwable throwable) {

            }
        });
    }

    public final void saveLimitData(LimiteDataList limiteDataList, String fid) {
        if (limiteDataList == null) return;
        // Only the settings fields are copied into the saved JSON; link entries are stored one by
        // one through saveLinkData.
        LimiteSendTypeDataList sendTypeDataList = new LimiteSendTypeDataList();
        sendTypeDataList.setUnitLimit(limiteDataList.getUnitLimit());
        sendTypeDataList.setSenTypeList(limiteDataList.getSenTypeList());
        sendTypeDataList.setWarningUrl(limiteDataList.getWarningUrl());
        LimiteSendTypeData data = new LimiteSendTypeData();
        data.setJson(GsonHolder.gson().toJson(sendTypeDataList));
        data.setFid(fid);
        LimiteSendTypeDatabase.getInstance(context).getDao().insert(data);
    }

    /**
     * 加载所有敏感词断链数据
     */
    public final List<LimiteLinkData> loadLinkList(String fid) {
        return LimitedLinkDao.getInstance(context, fid).queryAll();
    }

    /**
     * 保存数据
     *
     * @param limiteLinkData 链接对象
     */
    public final boolean saveLinkData(String fid, LimiteLinkData limiteLinkData) {
        return LimitedLinkDao.getInstance(context, fid).save(limiteLinkData);
    }

    public interface LimitCallback {
        void onPersonCheck(boolean limite, String msg);//注意 说话人数超限

        void onQRCheck(boolean limite, String msg);

        void onMessageCheck(boolean limite, int canSendCount, String msg);//注意 发言数量超限
    }

    /**
     * 检查发言数量的管控情况
     */
    public void checkMessageLimit(LimitCallback callback) {
        UnitLimit unitLimit = getUnitLimit();
        // With no unit limit, the check reports not limited with Integer.MAX_VALUE as the
        // remaining count and an empty message.
        if (unitLimit == null) {
            if (callback != null) {
                callback.onMessageCheck(false, Integer.MAX_VALUE, "");
            }
            return;
        }

        int max = unitLimit.getMsgNum();
        if (max <= 0) { //小于等于0的值相当于无限制。
            if (callback != null) {
                callback.onMessageCheck(false, Integer.MAX_VALUE, "");
            }
            return;
        }

        // The window is in minutes and is converted to milliseconds for the query.
        final int minutes = unitLimit.getMsgNumTime();
        final String msg = unitLimit.getMsgNumMsg();

        JobFactory.createBatchJob().submit(new BackgroundWork<List<MessageLimiteEntity>>() {
            @Override
            public List<MessageLimiteEntity> doInBackground() {
                // Fetches this user's message records from the last minutes window, e.g. 30
                // minutes gives a span of 1,800,000 ms.
                List<MessageLimiteEntity> messageLimiteEntities = MessageLimiteDatabase.getInstance(context).getDao().queryRecent(AccountManager.getInstance().getAccount().getUid(), System.currentTimeMillis(), minutes * 60 * 1000);
                return messageLimiteEntities;
            }
        }).enqueue(new TaskCallback<List<MessageLimiteEntity>>() {
            @Override
            public void onComplete(List<MessageLimiteEntity> messageLimiteEntities) {
                boolean result = false;
                // Limited once the count reaches max. For example, max 10 with 10 records gives
                // limited and 0 remaining, while 7 records gives not limited and 3 remaining.
                if (messageLimiteEntities != null && messageLimiteEntities.size() >= max) {
                    result = true;
                }
                if (callback != null) {
                    callback.onMessageCheck(result, max - messageLimiteEntities.size(), msg);
                }
                if (result) {//清除过期的记录
                    clearExpiredMessageRecords();
                }
            }

            @Override
            public void onError(Throwable throwable) {

            }
        });
    }

    /**
     * 人数管控接口
     */
    public void checkPersonLimit(String conversation, LimitCallback callback) {
        UnitLimit unitLimit = getUnitLimit();
        // With no unit limit, the person check passes and control moves straight to
        // checkMessageLimit, so the callback receives onPersonCheck followed by onMessageCheck.
        if (unitLimit == null) {
            if (callback != null) {
                callback.onPersonCheck(false, "");
            }
            checkMessageLimit(callback);
            return;
        }

        int persons = unitLimit.getMsgPerson();
        if (persons <= 0) { //判断小于等于0的情况，值有问题时相当于无限制
            if (callback != null) callback.onPersonCheck(false, "");
            checkMessageLimit(callback);
            return;
        }
        // The window in minutes over which distinct recent targets are counted.
        final int minutes = unitLimit.getMsgPersonTime(); //有效时间
        final String msg = unitLimit.getMsgPersonMsg();

        JobFactory.createBatchJob().submit(new BackgroundWork<List<String>>() {
            @Override
            public List<String> doInBackground() {
                //与人数有关的只和 uid(操作用户)、time(发送信息的时间) 有关
                List<String> uidList = MessageLimiteDatabase.getInstance(context).getDao().queryRecentTargets(System.currentTimeMillis(), AccountManager.getInstance().getAccount().getUid(), minutes * 60 * 1000);
                return uidList;
            }
        }).enqueue(new TaskCallback<List<String>>() {
            @Override
            public void onComplete(List<String> uidList) {
                boolean result = false;
                // Limited only when the conversation is not already among the recent targets and
                // their count has reached the cap. With a cap of 5 and 5 recent targets, messaging
                // one of them passes but messaging a sixth is blocked.
                if (uidList != null && !uidList.contains(conversation) && uidList.size() >= persons) {
                    result = true;
                }
                if (callback != null) {
                    callback.onPersonCheck(result, msg);
                }
                // A pass chains into the message-count check, so one call can fire both callbacks;
                // a block skips it and prunes old records instead.
                if (!result) {
                    checkMessageLimit(callback);//回调结果再判断一次消息数量
                } else {
                    clearExpiredMessageRecords();
                }
            }

            @Override
            public void onError(Throwable throwable) {

            }
        });
    }

    /**
     * 二维码被扫码管控接口
     */
    public void checkQRLimit(String currentUid, LimitCallback callback) {
        UnitLimit unitLimit = getUnitLimit();
        // With no unit limit, or a cap of zero or less below, the scan is reported as allowed and
        // is not recorded.
        if (unitLimit == null) {
            if (callback != null) {
                callback.onQRCheck(false, "");
            }
            return;
        }

        int max = unitLimit.getMsgQR();
        if (max <= 0) {
            if (callback != null) {
                callback.onQRCheck(false, "");
            }
            return;
        }

        final int minutes = unitLimit.getMsgQRTime();
        final String msg = unitLimit.getMsgQRMsg();
        JobFactory.createBatchJob().submit(new BackgroundWork<List<String>>() {
            @Override
            public List<String> doInBackground() {
                List<String> qrcodeToChatLimiteEntitys = QRcodeToChatLimiteDatabase.getInstance(context).getDao()
                        .findToUidsSince(System.currentTimeMillis(), AccountManager.getInstance().getAccount().getUid(), minutes * 60 * 1000);
                return qrcodeToChatLimiteEntitys;
            }
        }).enqueue(new TaskCallback<List<String>>() {
            @Override
            public void onComplete(List<String> qrcodeToChatLimiteEntitys) {
                boolean result = false;
                // Limited when the number of scans recorded in the window reaches max.
                if (qrcodeToChatLimiteEntitys != null && qrcodeToChatLimiteEntitys.size() >= max) {
                    result = true;
                }
                if (callback != null) {
                    callback.onQRCheck(result, msg);
                }
                // Only allowed scans are inserted, from the callback, so a blocked attempt does
                // not add to the count.
                if (result) {
                    clearExpiredQRRecords();
                } else {
                    //记录本次扫码
                    QRcodeToChatLimiteEntity qRcodeToChatLimiteEntity = new QRcodeToChatLimiteEntity();
                    qRcodeToChatLimiteEntity.setUid(AccountManager.getInstance().getAccount().getUid());
                    qRcodeToChatLimiteEntity.setToUid(currentUid);
                    qRcodeToChatLimiteEntity.setSendTime(System.currentTimeMillis());
                    QRcodeToChatLimiteDatabase.getInstance(context).getDao().insert(qRcodeToChatLimiteEntity);
                }
            }

            @Override
            public void onError(Throwable throwable) {

            }
        });
    }

    /**
     * 判断fid是否被限制访问
     */
    public boolean isFidLimited(String fid) {
        // Matches only entries of type 4 whose value equals the fid exactly; returns false while
        // limitData or its list is null.
        if (limitData == null || limitData.getList() == null) return false;
        List<LimiteLinkData> lis = limitData.getList();
        for (int i = 0; i < lis.size(); i++) {
            LimiteLinkData data = lis.get(i);
            if (data.getType() == 4 && TextUtils.equals(data.getValue(), fid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reports a link's control type to the listener, first from local data and then, where
     * allowed, from the domain endpoint. The second argument is true only when the type came from
     * that endpoint.
     */
    public void checkLinkType(String link, CheckResultListener listener) {
        if (TextUtils.isEmpty(link)) {
            //链接为空时不请求接口
            if (listener != null) listener.onCheckResultType(2, false);
            return;
        }
        // Local matching runs first, and its result is used as-is when the link check flag is off.
        int type = MessageLimitManager.getInstance(context).getLinkType(link);
        if (!AppConfig.linkCheckEnabled) {
            if (listener != null) listener.onCheckResultType(type, false);
        } else if (type == 1 || type == 2) {
            //本地已匹配到类型 1 或 2 时直接回调
            if (listener != null) {
                listener.onCheckResultType(type, false);
            }
        } else {
            String host = null;
            URL url = null;
            try {
                // A malformed link leaves host null, which leads to the type-2 fallback below.
                url = new URL(link);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            if (url != null) {
                host = url.getHost();
            }
            // The domain endpoint is queried only when login is disabled and a host was parsed.
            if (AccountManager.getInstance().isLoginDisabled() && !TextUtils.isEmpty(host)) {
                //根据host判断域名
                checkDomain(host, new MessageLimitManager.DomainCheckListener() {
                    @Override
                    public void onDomainResult(int checkResult) {
                        //0、1 原样回调，其余按 2 处理
                        if (checkResult == 0) {
                            if (listener != null) {
                                listener.onCheckResultType(0, true);
                            }
                        } else if (checkResult == 1) {
                            if (listener != null) {
                                listener.onCheckResultType(1, true);
                            }
                        } else {
                            if (listener != null) {
                                listener.onCheckResultType(2, true);
                            }
                        }
                    }
                });
            } else {
                //无法请求接口时按 2 处理
                if (listener != null) {
                    listener.onCheckResultType(2, false);
                }
            }
        }
    }

    /**
     * Empty input counts as success. The trailing comma left by loadLimitData's builder is
     * stripped, so 'a','b', becomes 'a','b' before the DAO delete.
     */
    public final boolean deleteLinkIds(String fid, String deletedIds) {
        if (TextUtils.isEmpty(deletedIds)) return true;
        if (deletedIds.endsWith(",")) {
            deletedIds = deletedIds.substring(0, deletedIds.length() - 1);
        }
        return LimitedLinkDao.getInstance(context, fid).delete(deletedIds);
    }

    //清除过期的扫码记录
    public void clearExpiredQRRecords() {
        JobFactory.createBatchJob().submit(new BackgroundWork<Void>() {
            @Override
            public Void doInBackground() {
                // limitData is read when the job runs; with no limits the window is 0 and the
                // cutoff span passed to the DAO is 0 ms.
                UnitLimit unitLimit = getUnitLimit();
                long time = 0l;
                if (unitLimit != null) {
                    time = unitLimit.getMsgQRTime();
                }
                // time is a long, so the millisecond conversion is done in long arithmetic, e.g.
                // 30 minutes gives 1,800,000.
                QRcodeToChatLimiteDatabase.getInstance(context).getDao().deleteOldMessages(System.currentTimeMillis(), AccountManager.getInstance().getAccount().getUid(), time * 1000 * 60);
                return null;
            }
        }).execute();
    }

    public void clearExpiredMessageRecords() {
        //说话人数和发言数量取最大时间来清理
        JobFactory.createBatchJob().submit(new BackgroundWork<Void>() {
            @Override
            public Void doInBackground() {
                UnitLimit unitLimit = getUnitLimit();
                long time = 0l;
                if (unitLimit != null) {
                    // The longer of the two windows is used so that records still needed by the
                    // longer check are kept. For example, windows of 10 and 60 minutes prune with
                    // 3,600,000 ms.
                    time = Math.max(unitLimit.getMsgNumTime(), unitLimit.getMsgPersonTime());
                }

                MessageLimiteDatabase.getInstance(context).getDao().deleteExpired(System.currentTimeMillis(), AccountManager.getInstance().getAccount().getUid(), time * 1000 * 60);
                return null;
            }
        }).execute();
    }

    public interface CheckResultListener {
        /**
         * isSentry is true only when type came from the domain endpoint in checkLinkType.
         */
        void onCheckResultType(int type, boolean isSentry);
    }

    public interface DomainCheckListener {
        void onDomainResult(int result);//-1 表示请求失败
    }

    /**
     * Builds the request from the account's puid and the host and parses it as TData<DomainCheck>,
     * with any exception giving null. The listener gets checkResult when the result is 1, and -1
     * for a null result, any other result code or onError.
     */
    public void checkDomain(String host, DomainCheckListener listener) {
        JobFactory.createBatchJob().submit(new BackgroundWork<TData<DomainCheck>>() {
            @Override
            public TData<DomainCheck> doInBackground() {
                String fullUrlTemplate = "https://api.example/apis/sensitive/domainCheck?puid=%s&domain=%s";
                String url = String.format(fullUrlTemplate, AccountManager.getInstance().getAccount().getPuid(), host);
                String jsonString;
                TData<DomainCheck> result = null;
                try {
                    jsonString = HttpHelper.getTextWithInterceptor(url, new AppSecretConfig().build());
                    result = GsonHolder.gson().fromJson(jsonString, new TypeToken<TData<DomainCheck>>() {}.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }
        }).enqueue(new TaskCallback<TData<DomainCheck>>() {
            @Override
            public void onComplete(TData<DomainCheck> result) {
                if (result != null) {//回调域名风险等级
                    if (result.getResult() == 1) {
                        DomainCheck data = result.getData();
                        if (listener != null) {
                            int checkResult = data.getCheckResult();
                            listener.onDomainResult(checkResult);
                        }
                    } else {
                        if (listener != null) {
                            listener.onDomainResult(-1);
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onDomainResult(-1);
                    }
                }
            }

            @Override
            public void onError(Throwable throwable) {
                if (listener != null) {
                    listener.onDomainResult(-1);
                }
            }
        });
    }

    public LimiteDataList getLimitData() {
        return limitData;
    }

    /**
     * 获取链接的管控类型
     *
     * @param url current url
     */
    public int getLinkType(String url) {
        // about:blank is answered with -1 before the link data is consulted.
        if (Objects.equals(url, "about:blank")) {
            return -1;
        }
        // Without link data the answer is 2, the same value checkLinkType uses when it cannot
        // query the endpoint.
        if (limitData == null || limitData.getList() == null) return 2;
        if (!TextUtils.isEmpty(url)) {
            URL domain;
            try {
                domain = new URL(url);
            } catch (MalformedURLException e) {
                // Strings that URL cannot parse, such as custom protocols, fall back to matching
                // on the scheme, with -1 as the default.
                return getLinkTypeByScheme(url, -1);
            }

            String host = domain.getHost();
            if (CommonUtils2.isBlank(host)) {
                return -1;
            }
            // The host is lower-cased, so configured values only match if they are stored in lower
            // case.
            host = host.trim().toLowerCase();
            List<LimiteLinkData> lis = limitData.getList();
            int indexPos;
            for (int i = 0; i < lis.size(); i++) {
                LimiteLinkData data = lis.get(i);
                //配置值需位于开头或紧跟在'.'之后
                String linkValue = data.getValue();
                if (!TextUtils.isEmpty(linkValue) && (indexPos = host.indexOf(linkValue)) >= 0) {
                    // For example, host img.foo.com matches value foo.com because a '.' precedes
                    // it, while host barfoo.com is skipped. The first matching entry in list order
                    // decides the type.
                    if (indexPos != 0 && host.charAt(indexPos - 1) != '.') {
                        continue;
                    }
                    return data.getType();
                }
            }
        }

        // Also the answer for an empty url, or a host that matches no entry.
        return -1;
    }

    /**
     * 按协议部分匹配链接类型，匹配不到时返回 type
     *
     * @param type 默认类型
     */
    public final int getLinkTypeByScheme(String url, int type) {
        if (url.contains("://")) {
            String[] info = url.split("://");
            if (CommonUtils2.isBlank(info[0])) {
                return type;
            }
            url = info[0] + "://";
            url = url.trim().toLowerCase();
            int indexPos;
            if (limitData != null) {
                List<LimiteLinkData> lis = limitData.getList();

                for (int i = 0; i < lis.size(); i++) {
                    LimiteLinkData data = lis.get(i);
                    //配置值需位于开头或紧跟在'.'之后
                    String linkValue = data.getValue();
                    if (!TextUtils.isEmpty(linkValue) && (indexPos = url.indexOf(linkValue)) >= 0) {
                        if (indexPos != 0 && url.charAt(indexPos - 1) != '.') {
                            continue;
                        }
                        return data.getType();
                    }
                }
            }
        }

        return type;
    }

    /**
     * 说话关键词的链接
     */
    public List<LimiteLinkData> getSenTypeLinks() {
        // Returns a new list holding only the type-3 entries, or null while limitData or its list
        // is null.
        if (limitData == null || limitData.getList() == null) return null;
        if (limitData != null) {
            List<LimiteLinkData> lis = limitData.getList();
            List<LimiteLinkData> linkDataList = new ArrayList<>();
            for (int i = 0; i < lis.size(); i++) {
                LimiteLinkData data = lis.get(i);
                if (data.getType() == 3) {
                    linkDataList.add(data);
                }
            }
            return linkDataList;
        }
        return null;
    }

    public SenType getSenType(String uuid) {
        // Returns null when the link list or the sentence-type list is missing.
        if (limitData == null || limitData.getList() == null) return null;
        if (limitData != null) {
            // Looks up the sentence type by exact uuid match, returning the first hit in list
            // order.
            List<SenType> lis = limitData.getSenTypeList();
            if (lis == null) return null;
            for (int i = 0; i < lis.size(); i++) {
                SenType senType = lis.get(i);
                if (TextUtils.equals(senType.getUuid(), uuid)) return senType;
            }
        }
        return null;
    }

    public SenType findSenTypeByMessage(String message) {
        if (TextUtils.isEmpty(message)) return null;
        if (limitData == null || limitData.getList() == null) return null;
        if (limitData != null) {
            List<LimiteLinkData> lis = limitData.getList();
            for (int i = 0; i < lis.size(); i++) {
                LimiteLinkData data = lis.get(i);
                // Type-3 entries carry keywords that are matched as plain substrings of the
                // message, case-sensitive.
                if (data.getType() == 3) {
                    String keyWords = data.getValue();
                    if (!TextUtils.isEmpty(keyWords) && message.contains(keyWords)) {
                        // The first keyword found decides the result. If its uuid has no SenType,
                        // null is returned rather than trying later entries.
                        return getSenType(data.getSenTypeUuid());
                    }
                }
            }
        }

        return null;
    }
}
