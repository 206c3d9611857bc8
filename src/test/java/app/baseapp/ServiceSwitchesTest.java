package app.baseapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.config.AppConfig;
import app.service.ServiceConfigManager;

import com.elnoren.library.app.AppLifecycleManager;

import java.net.URLEncoder;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import study.FollowTest;

/** The service's feature switches: fetched from the server, applied to the app, kept for the next start, reset on sign-out. */
@RunWith(RobolectricTestRunner.class)
public class ServiceSwitchesTest {

    @Test
    public void publishedSwitchesTurnFeaturesOffAndAreKeptUntilReset() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app); // the application does this at start
        String switches = "{\"noMoney\":1,\"hiddenYunpan\":1,\"noNotes\":0,\"userType\":3}";
        Request publish = new Request.Builder()
                .url("http://backend.local/service/config?appconfig=" + URLEncoder.encode(switches, "UTF-8")).build();
        try (Response response = new OkHttpClient().newCall(publish).execute()) {
            assertEquals(200, response.code());
        }
        ServiceConfigManager.instance = null; // each test has its own application
        ServiceConfigManager manager = ServiceConfigManager.getInstance(app);
        try {
            manager.requestServiceConfig();
            FollowTest.await(() -> manager.isLoaded());
            assertFalse(AppConfig.moneyEnabled);
            assertFalse(AppConfig.yunpanVisible);
            assertTrue(AppConfig.notesEnabled);
            assertEquals(3, AppConfig.userType);

            AppConfig.moneyEnabled = true; // as on the next start, before the cached switches are read
            new ServiceConfigManager(app).loadCachedConfig();
            assertFalse(AppConfig.moneyEnabled);

            manager.resetToDefaults();
            assertTrue(AppConfig.moneyEnabled);
            assertEquals(1, AppConfig.userType);
            new ServiceConfigManager(app).loadCachedConfig(); // nothing kept after the reset
            assertTrue(AppConfig.yunpanVisible);
        } finally {
            manager.resetToDefaults();
        }
    }
}
