/*
 * Checks the splash promotion. A promotion is saved per unit of the signed-in account.
 * loadPromotion returns the saved ad only while it has not expired and has at least one image,
 * otherwise null. The reply's share, real-name and gray switches end up in AppConfig's static
 * fields.
 */
package features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.elnoren.mobile.activity.Ad;
import com.elnoren.mobile.activity.SplashPromotionStore;
import com.elnoren.mobile.activity.SplashViewModel;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MobileCoreTest {

    /**
     * Builds a successful reply with one ad, using the given expiry in epoch milliseconds and the
     * given JSON image array.
     */
    private static String promotion(long expire, String imgs) {
        return "{\"result\":1,\"data\":{\"forbidShare\":1,\"realnameForYunpan\":0,\"grayConfig\":{\"graySer\":\"s2\",\"grayVer\":\"6.1\"},"
                + "\"ad\":[{\"title\":\"Open day\",\"link\":\"https://www.example/open-day\",\"expire\":" + expire + ",\"imgs\":" + imgs + "}]}}";
    }

    @Test
    public void splashShowsTheUnitsPromotionUntilItExpiresAndAppliesItsSwitches() {
        Application app = RuntimeEnvironment.getApplication();
        AccountManager.createInstance(app, null);
        Account account = new Account();
        account.setUid("9001");
        account.setPuid("9001");
        account.setFid("301");
        AccountManager.getInstance().account = account;
        SplashViewModel viewModel = new SplashViewModel(app);
        // Nothing has been saved yet, so there is no promotion.
        assertNull(viewModel.loadPromotion());

        long now = System.currentTimeMillis();
        // The expiry is one hour from now (3,600,000 ms).
        SplashPromotionStore.savePromotionData(app, promotion(now + 3_600_000, "[\"https://img.example/open-day.png\"]"));
        Ad ad = viewModel.loadPromotion();
        assertEquals("Open day", ad.getTitle());
        // A switch value of 1 becomes true and 0 becomes false.
        assertTrue(AppConfig.forbidShare);
        assertFalse(AppConfig.realnameForYunpan);
        assertEquals("s2", AppConfig.graySer);

        SplashPromotionStore.savePromotionData(app, promotion(now - 1000, "[\"https://img.example/open-day.png\"]"));
        // An expiry one second in the past hides the ad.
        assertNull(viewModel.loadPromotion());
        SplashPromotionStore.savePromotionData(app, promotion(now + 3_600_000, "[]"));
        // An ad with an empty image list is not shown.
        assertNull(viewModel.loadPromotion());

        // another unit's account has no promotion saved
        account.setFid("302");
        // The fid is changed on the same account object. The view model picks up the change, so
        // the unit is read at each load.
        assertNull(viewModel.loadPromotion());
    }
}
