package features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.elnoren.mobile.chat.bean.LimiteSendTypeData;
import com.elnoren.mobile.chat.dao.LimiteSendTypeDatabase;

import app.chat.limit.LimiteSendTypeDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Test
    public void sendLimitsAreStoredOncePerUnit() {
        LimiteSendTypeDatabase db = LimiteSendTypeDatabase.buildDatabase(RuntimeEnvironment.getApplication());
        LimiteSendTypeDao dao = db.getDao();
        LimiteSendTypeData first = new LimiteSendTypeData();
        first.setFid("1001");
        first.setJson("{\"unitLimit\":1,\"warningUrl\":\"https://a.example/w\"}");
        dao.insert(first);
        LimiteSendTypeData newer = new LimiteSendTypeData();
        newer.setFid("1001");
        newer.setJson("{\"unitLimit\":0}");
        dao.insert(newer);

        assertEquals("{\"unitLimit\":0}", dao.queryByFid("1001").getJson());
        assertNull(dao.queryByFid("2002"));
        db.close();
    }
}
