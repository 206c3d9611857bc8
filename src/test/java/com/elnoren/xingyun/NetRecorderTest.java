package com.elnoren.xingyun;

import static org.junit.Assert.*;

import android.content.Context;

import com.elnoren.xingyun.apm.bean.NetData;
import com.elnoren.xingyun.apm.recorder.NetRecorder;
import com.elnoren.xingyun.apm.storage.model.NetModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.apm.ApmConfig;
import vm.TaskExecutor;

/** The network monitor keeps its records in Room: pending ones go out oldest first, in batches. */
@RunWith(RobolectricTestRunner.class)
public class NetRecorderTest {

    /** Room refuses the main thread, so every database step runs on a worker. */
    private static <T> T off(Callable<T> work) throws Exception {
        return Executors.newSingleThreadExecutor().submit(work).get(60, TimeUnit.SECONDS);
    }

    private static List<String> ids(List<NetModel> models) {
        List<String> ids = new ArrayList<>();
        for (NetModel m : models) ids.add(m.getRecordId());
        return ids;
    }

    @Test
    public void recordsAreTakenInBatchesAndComeBackWhenAnUploadIsRolledBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ApmConfig.create(context);
        for (int i = 0; i < 3; i++) {
            NetData data = new NetData();
            data.setUrl("https://api.example/page/" + i);
            NetRecorder.saveNetData(data);
            Thread.sleep(5);
        }
        // saveNetData writes on the monitor's one worker thread; a task queued after them runs last.
        java.util.concurrent.CountDownLatch written = new java.util.concurrent.CountDownLatch(1);
        TaskExecutor.getInstance().execute(written::countDown);
        assertTrue(written.await(60, TimeUnit.SECONDS));

        List<NetModel> batch = off(() -> NetRecorder.queryNetRecords(context, 2));
        assertEquals(2, batch.size());
        assertTrue(batch.get(0).getData().contains("/page/0"));
        assertTrue(batch.get(1).getData().contains("/page/1"));

        // Taken for upload: only the third record is still pending.
        off(() -> { NetRecorder.updateRecordState(context, ids(batch), 1); return null; });
        List<NetModel> rest = off(() -> NetRecorder.queryNetRecords(context, 10));
        assertEquals(1, rest.size());
        assertTrue(rest.get(0).getData().contains("/page/2"));

        // The daily clean-up keeps the day's records and puts the taken ones back in the queue.
        off(() -> { NetRecorder.deleteExpiredRecords(context); return null; });
        assertEquals(3, off(() -> NetRecorder.queryNetRecords(context, 10)).size());

        off(() -> { NetRecorder.deleteRecords(context, ids(batch)); return null; });
        assertEquals(ids(rest), ids(off(() -> NetRecorder.queryNetRecords(context, 10))));
    }
}
