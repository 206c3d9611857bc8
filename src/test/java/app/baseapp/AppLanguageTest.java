/*
 * Checks that LanguageUtils.changeLanguage saves a locale, makes it the app's current one and
 * clears the signed-in account's course-task data. Also checks that applySavedLocale restores the
 * locale after the configuration changes under it. The account is set up by hand, so the
 * per-account keys ending in its puid 6001 can be seeded before the change and read afterwards.
 */
package app.baseapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Configuration;

import app.launch.LanguageUtils;
import app.util4.SpUtils;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Switching the app's language: it is saved, applied, reapplied after the system resets it, and stale course task data goes. */
@RunWith(RobolectricTestRunner.class)
public class AppLanguageTest {

    @Test
    public void chosenLanguageIsSavedAppliedAndReappliedAndCourseTasksReset() {
        Application app = RuntimeEnvironment.getApplication();
        AccountManager.createInstance(app, null);
        Account account = new Account();
        account.setUid("6001");
        account.setPuid("6001");
        AccountManager.getInstance().account = account;
        // The seeded keys carry the same 6001 suffix set on the account above.
        String codeKey = LanguageUtils.COURSE_ACTIVE_CODE_KEY + "_6001";
        SpUtils.putInt(app, LanguageUtils.COURSE_TASK_PREFIX, codeKey, 5);
        SpUtils.putStringInSp(app, LanguageUtils.CHAT_COURSE_TASK_PREFIX, LanguageUtils.CHAT_ACTIVE_DATA_KEY + "_6001", "{\"task\":1}");

        LanguageUtils.changeLanguage(app, "en", "US");
        assertEquals(new Locale("en", "US"), LanguageUtils.getSavedLocale(app));
        assertEquals(new Locale("en", "US"), LanguageUtils.getCurrentLocale(app));
        // The counter reads 0, not the seeded 5 or the default -1. So the change overwrote it
        // rather than removing it.
        assertEquals(0, SpUtils.getInt(app, LanguageUtils.COURSE_TASK_PREFIX, codeKey, -1));
        // Likewise the chat data reads as an empty string rather than the null default, so it was
        // set to empty, not removed.
        assertEquals("", SpUtils.getString8(app, LanguageUtils.CHAT_COURSE_TASK_PREFIX, LanguageUtils.CHAT_ACTIVE_DATA_KEY + "_6001", null));

        // the system puts its own language back; the saved one is applied again
        Configuration config = app.getResources().getConfiguration();
        // Setting zh-CN on the resources' configuration plays the system putting back its own
        // language. isLocaleUnchanged then sees a mismatch with the saved en-US.
        config.setLocale(new Locale("zh", "CN"));
        app.getResources().updateConfiguration(config, app.getResources().getDisplayMetrics());
        assertFalse(LanguageUtils.isLocaleUnchanged(app));
        LanguageUtils.applySavedLocale(app);
        assertTrue(LanguageUtils.isLocaleUnchanged(app));
        // A context from wrapContext carries the saved locale too, so its country reads US.
        assertEquals("US", LanguageUtils.wrapContext(app).getResources().getConfiguration().getLocales().get(0).getCountry());
    }
}
