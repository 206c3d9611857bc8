/*
 * Bound service that turns chat-room messages into danmakus for a parser. A client binds, gets the
 * DanmakuBinder and calls loadMessages, which queues a LoadDanmakuTask on one single-thread
 * executor, so loads run one at a time off the caller's thread. The task calls back into
 * convertMessages and parseAndDeliver. Unbinding shuts the executor down, and the binder and the
 * task check isShutdown between steps, so pending work stops without delivering.
 */
package com.elnoren.mobile.live;

import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.elnoren.android.log.LogFacade;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.ndk.cxim.CXIMException;
import com.ndk.cxim.CXIMMessage;
import com.ndk.cxim.messageBody.CXIMMessageBody;
import com.ndk.cxim.messageBody.CXIMTextMessageBody;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.json.JsonUtils;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory;
import master.flame.danmaku.danmaku.parser.IDataSource;

public class LiveDanmakuService extends Service {
    /**
     * Messages requested per page; LoadDanmakuTask keeps paging while a page comes back exactly
     * this full.
     */
    public static final int MESSAGE_PAGE_SIZE = 100;

    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public DanmakuBinder binder;

    public LiveDanmakuService() {
        binder = new DanmakuBinder();
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // After shutdown the executor rejects new tasks, so a later loadMessages on this instance
        // throws RejectedExecutionException. Work already queued still runs but returns at its
        // next isShutdown check.
        executor.shutdown();
        return super.onUnbind(intent);
    }

    public class DanmakuBinder extends Binder {
        /**
         * Outer service, which LoadDanmakuTask uses to reach the executor and the application
         * context.
         */
        final LiveDanmakuService service = LiveDanmakuService.this;

        /**
         * Messages without bodies are skipped, and so are messages whose first body is not
         * text.
         */
        public final void convertMessages(List<DanmakuModel> danmakus, List<CXIMMessage> messages,
                                     Map<String, ContactPersonInfo> contactMap) {
            // The display text is the sender's name when the map holds a non-null profile for the
            // uid, otherwise the raw uid, followed by a full-width colon and the text, e.g.
            // "name：hi". setSendUid still gets the original uid, read again from the message.
            for (CXIMMessage message : messages) {
                CXIMMessageBody[] bodys = message.getMessageBodys();
                String senderUid = message.getSendUid();

                if (contactMap.containsKey(senderUid)) {
                    ContactPersonInfo person = contactMap.get(senderUid);

                    if (person != null) {
                        senderUid = person.getName();
                    }
                }

                if (bodys != null && bodys.length > 0 && bodys[0] instanceof CXIMTextMessageBody) {
                    CXIMTextMessageBody body = (CXIMTextMessageBody) bodys[0];
                    String msg = senderUid + "：" + body.getTextContent();

                    long time = getDelayMillis(message);

                    DanmakuModel dm = new DanmakuModel();
                    dm.setTime(time);
                    dm.setMessage(msg);
                    dm.setMessageId(message.getMessageId());
                    dm.setSendUid(message.getSendUid());

                    danmakus.add(dm);
                }
            }
        }

        /**
         * Multiplies the BarrageDelay attribute by 1000 and truncates toward zero: "1.5" gives
         * 1500 and "0.0004" gives 0. A missing attribute, or one that fails to read, leaves the
         * string empty and gives 0.
         */
        public final long getDelayMillis(CXIMMessage message) {
            String delayUnit = "";
            try {
                delayUnit = message.getStringAttribute("BarrageDelay");
            } catch (CXIMException e) {
                LogFacade.create().e("live_tag", null, e);
            }
            // A non-numeric attribute makes parseFloat throw NumberFormatException, which gives 0.
            if (TextUtils.isEmpty(delayUnit)) { return 0; }
            try {
                return (long)(Float.parseFloat(delayUnit) * 1000);
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        /**
         * Serializes the models to JSON and feeds them through the library's AcFun-format loader
         * into the parser. It returns without delivering when the executor is shut down at any
         * checkpoint, or when serialization fails or yields an empty string.
         */
        public final void parseAndDeliver(BaseDanmakuParser parser, List<DanmakuModel> danmakuModels) {
            if (getExecutor(LiveDanmakuService.this).isShutdown()) { return; }

            String json = "";
            try {
                json = JsonUtils.toJson(danmakuModels);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (TextUtils.isEmpty(json)) { return; }

            if (getExecutor(LiveDanmakuService.this).isShutdown()) { return; }
            BufferedInputStream input = new BufferedInputStream(new ByteArrayInputStream(json.getBytes()));

            if (getExecutor(LiveDanmakuService.this).isShutdown()) { return; }
            ILoader loader = DanmakuLoaderFactory.create(DanmakuLoaderFactory.TAG_ACFUN);

            try {
                // A load failure is only printed, and whatever data source the loader then reports
                // is still passed to the parser.
                loader.load(input);
            } catch (IllegalDataException e) {
                e.printStackTrace();
            }

            IDataSource<?> source = loader.getDataSource();
            if (getExecutor(LiveDanmakuService.this).isShutdown()) { return; }
            parser.load(source);
        }

        public void loadMessages(BaseDanmakuParser parser, final LiveParams liveParams) {
            getExecutor(LiveDanmakuService.this).execute(new LoadDanmakuTask(this, liveParams, parser));
        }
    }

    /**
     * Static accessor through which LoadDanmakuTask and the binder reach the executor of a given
     * instance.
     */
    public static ExecutorService getExecutor(LiveDanmakuService service) {
        return service.executor;
    }


}
