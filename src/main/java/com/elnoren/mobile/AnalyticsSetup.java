/*
 * Sends the signed-in account's puid to NBSAppAgent, and separately starts that agent with a
 * license key.
 */
package com.elnoren.mobile;

import android.content.Context;

import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.NBSAppAgent;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

public class AnalyticsSetup {

    public static void reportUserIdentifier() {
        // Guests are skipped, so no identifier is set for them; for other accounts each call
        // starts a fresh thread.
        if (!AccountManager.getInstance().isGuest()) {
            new Thread(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    // The preRunMethod and sufRunMethod calls bracket the work, matching the
                    // nbsHandler field added to this runnable.
                    NBSRunnableInstrumentation.preRunMethod(this);
                    NBSAppAgent.setUserIdentifier(AccountManager.getInstance().getAccount().getPuid());
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }).start();
        }
    }

    public static void initNbsAgent(Context context) {
        // The application context is passed, so the agent is not tied to the caller's short-lived
        // context.
        NBSAppAgent.setLicenseKey("YOUR_TINGYUN_LICENSE_KEY_2").start(context.getApplicationContext());
    }
}
