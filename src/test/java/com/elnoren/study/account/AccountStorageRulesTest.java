/*
 * Writes and reads account data kept on the device: the account JSON and puid, microservice info,
 * the old cookie domains that CookieDomainStore reads, and login records. Each test goes through
 * the stores' static methods with the application context and checks what reads return after
 * writes and clears.
 */
package com.elnoren.study.account;

import static org.junit.Assert.*;

import android.content.Context;

import com.elnoren.mobile.study.account.AccountRecord;
import com.elnoren.mobile.study.account.LoginRecordStore;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.account.old.CookieDomainStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The stored account the sign-in jobs read back, and the old cookie domains the migration reads. */
@RunWith(RobolectricTestRunner.class)
public class AccountStorageRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void savedAccountIsReadBackAndClearedOnLogout() {
        // The account JSON and the separately stored puid are saved independently.
        AccountStorage.saveAccountJson(context, "{\"uid\":\"7\",\"puid\":\"8\",\"name\":\"Ann\"}");
        AccountStorage.saveAccountPuid(context, "8");
        Account account = AccountStorage.getAccount(context);
        assertNotNull(account);
        assertEquals("8", account.getPuid());
        assertEquals("8", AccountStorage.getAccountPuid(context));

        // Removing the puid leaves the account itself in place until clearAll.
        AccountStorage.removeAccountPuid(context);
        assertNull(AccountStorage.getAccountPuid(context));
        AccountStorage.clearAll(context);
        assertNull(AccountStorage.getAccount(context));
    }

    @Test
    public void brokenStoredDataGivesNoAccountAndAnEmptyMicroserviceInfo() {
        // JSON that does not parse yields no account instead of an error.
        AccountStorage.saveAccountJson(context, "{not json");
        assertNull(AccountStorage.getAccount(context));
        // A JSON array where an object is expected still yields a non-null info.
        AccountStorage.saveMicroserviceAccount(context, "8", "[]");
        assertNotNull(AccountStorage.getMicroserviceInfo(context, "8"));
        AccountStorage.saveMicroserviceAccount(context, "8", "{\"wfwfid\":31}");
        // The wfwfid number comes back as a long.
        assertEquals(31L, AccountStorage.getMicroserviceInfo(context, "8").getWfwfid());
    }

    @Test
    public void cookieDomainsKeepTheirStoredOrder() {
        assertTrue(CookieDomainStore.getCookieDomains(context).isEmpty());
        // Writes a domain map straight into the cookie preferences, under a key starting with
        // "cookie_domain_".
        context.getSharedPreferences(CookieDomainStore.LOCAL_COOKIE_PREFS, Context.MODE_PRIVATE).edit()
                .putString("cookie_domain_elnoren.com", "{\"b\":\"https://b.example\",\"a\":\"https://a.example\"}").apply();
        // The URLs come back in the stored order, b before a, not sorted by key.
        assertEquals(Arrays.asList("https://b.example", "https://a.example"), CookieDomainStore.getCookieDomains(context));
        CookieDomainStore.clearLocalCookies(context);
        assertTrue(CookieDomainStore.getCookieDomains(context).isEmpty());
    }

    @Test
    public void loginRecordsKeepTheLastAccountAndOfferOnlyPhoneNumbers() {
        AccountRecord name = new AccountRecord();
        name.setAccount("ann");
        LoginRecordStore.saveRecord(context, name);
        assertEquals("ann", LoginRecordStore.getRecords(context).get(0).getAccount());
        // A name that is not a phone number is kept as a record but not offered.
        assertTrue(LoginRecordStore.getValidRecords(context).isEmpty());

        AccountRecord phone = new AccountRecord();
        // The spaces around the number are trimmed before the phone check.
        phone.setAccount(" 13800000000 ");
        LoginRecordStore.saveRecord(context, phone);
        // The second save replaces the first, so only the last account is kept.
        assertEquals(1, LoginRecordStore.getRecords(context).size());
        assertEquals(1, LoginRecordStore.getValidRecords(context).size());
        // A letter or a twelfth digit means the input is not a phone number.
        assertFalse(LoginRecordStore.isPhoneNumber("1380000000a"));
        assertFalse(LoginRecordStore.isPhoneNumber("138000000001"));
    }
}
