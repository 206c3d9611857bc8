/*
 * Checks that AddScoreTask posts flowers to the course server and hands back the answer as a TMsg.
 * The add helper runs the task with positional string parameters and waits for the listener's
 * result. The held helper asks the same server for a member's running total in a class, so the
 * test can see that two adds were summed.
 */
package app.baseapp;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import app.mooc.score.AddScoreTask;

import com.gartetor.task.TaskListener;
import com.gartetor.to.TMsg;

import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import study.FollowTest;

/** Giving a class member flowers: AddScoreTask posts to the course server (the backend stand-in) and reports its answer. */
@RunWith(RobolectricTestRunner.class)
public class AddScoreTaskTest {

    private static TMsg<?> add(String... params) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AtomicReference<Object> result = new AtomicReference<>();
        AddScoreTask task = new AddScoreTask(context);
        task.setListener(new TaskListener() {
            @Override
            public void onPostExecute(Object obj) {
                result.set(obj);
            }
        });
        task.execute(params);
        // The task answers through its listener, not a return value. The helper therefore waits
        // until a result has been set, and the AtomicReference carries it across threads.
        FollowTest.await(() -> result.get() != null);
        return (TMsg<?>) result.get();
    }

    private static String held(String classId, String uid) throws Exception {
        // Reads the total straight from the server, without the task, as plain body text.
        Request request = new Request.Builder().url("http://backend.local/score?classId=" + classId + "&uid=" + uid).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }

    @Test
    public void flowersAreAddedForTheMemberOrTheServersRefusalIsPassedOn() throws Exception {
        // FlowerManager.addScore's order: id, naddScore, type, uid, classId
        assertEquals(1, add("12", "2", "0", "u-81", "c-5").getResult());
        assertEquals(1, add("12", "1", "0", "u-81", "c-5").getResult());
        // Adding 2 and then 1 flower for member u-81 in class c-5 makes the total 3.
        assertEquals("3", held("c-5", "u-81"));

        // With an empty uid the answer is result 0, and its message is passed on word for word.
        TMsg<?> refused = add("12", "1", "0", "", "c-5");
        assertEquals(0, refused.getResult());
        assertEquals("member, class and a score above 0 are needed", refused.getMsg());

        // With no parameters at all the result is still 0, but the message differs from the
        // refusal above.
        TMsg<?> empty = add();
        assertEquals(0, empty.getResult());
        assertEquals("参数为空", empty.getMsg());
    }
}
