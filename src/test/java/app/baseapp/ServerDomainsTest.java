/*
 * Checks DomainConfig's static domain fields after unit domains are set with mirror mode and after
 * a reset with nulls. Also checks that an Accept-Language saved with persistence in NetworkManager
 * wins over later plain sets. Both tests restore the statics in finally, so a failure leaves no
 * unit domain or initialised NetworkManager behind for other tests.
 */
package app.baseapp;

import static org.junit.Assert.assertEquals;

import app.config.DomainConfig;
import app.net2.NetworkManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What requests are built with: the unit's own (or mirror) server domains, the request language. */
@RunWith(RobolectricTestRunner.class)
public class ServerDomainsTest {

    @Test
    public void unitDomainsReplaceTheDefaultsAndBlanksRestoreThem() {
        try {
            // Each set domain gains a trailing slash, as the asserts below show.
            DomainConfig.setDomainsWithMirror(true, "http://course.abc.edu", "https://appfy.abc.edu",
                    "https://mooc1.abc.edu", "https://passport2.abc.edu", "", "https://stat.abc.edu");
            assertEquals(1, DomainConfig.MIRROR_MODE);
            assertEquals("http://course.abc.edu/", DomainConfig.COURSE_DOMAIN);
            assertEquals("https://mooc1.abc.edu/", DomainConfig.MOOC1_API_URL);
            assertEquals("abc.edu", DomainConfig.COOKIE_DOMAIN); // cookies go to the whole unit domain
            assertEquals("https://passport2.abc.edu/", DomainConfig.PASSPORT2_API_URL);
            assertEquals("https://stat.abc.edu/", DomainConfig.FYSTAT_URL);
        } finally {
            // Passing six nulls puts mirror mode back to 0 and the domains back to their defaults,
            // which the asserts after finally check.
            DomainConfig.setDomains(null, null, null, null, null, null);
        }
        assertEquals(0, DomainConfig.MIRROR_MODE);
        assertEquals("https://mooc1-api.learnhub.example/", DomainConfig.MOOC1_API_URL);
        assertEquals("learnhub.example", DomainConfig.COOKIE_DOMAIN);
        assertEquals("http://course.app.learnhub.example/", DomainConfig.COURSE_DOMAIN);
    }

    @Test
    public void aSavedRequestLanguageWinsOverPassingOnes() {
        try {
            NetworkManager.init(RuntimeEnvironment.getApplication(), NetworkManager.createDefaultConfiguration());
            NetworkManager.setAcceptLanguage("en_US"); // nothing saved yet: taken
            assertEquals("en_US", NetworkManager.getAcceptLanguage());
            NetworkManager.setAcceptLanguageWithPersistence("zh_CN", true); // the user's choice
            assertEquals("zh_CN", NetworkManager.getAcceptLanguage());
            NetworkManager.setAcceptLanguage("fr_FR");
            assertEquals("zh_CN", NetworkManager.getAcceptLanguage());
        } finally {
            // Clearing these statics undoes init, so a later init starts over.
            NetworkManager.configuration = null;
            NetworkManager.application = null;
        }
    }
}
