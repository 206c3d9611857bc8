/* No-op stand-in for the Tingyun APM SDK (com.networkbench.agent), written from its callers: traces nothing, reports nothing. */
package com.networkbench.agent.impl;

import android.content.Context;

/** The agent is never started: setup calls are accepted and kept nowhere. */
public class NBSAppAgent {
    private NBSAppAgent() {
    }

    public static NBSAppAgent setLicenseKey(String key) {
        return new NBSAppAgent();
    }

    public NBSAppAgent setRedirectHost(String host) {
        return this;
    }

    public NBSAppAgent setStartOption(int option) {
        return this;
    }

    public void start(Context context) {
    }

    public static void setCellCollectEnabled(boolean enabled) {
    }

    public static void setUserIdentifier(String id) {
    }
}
