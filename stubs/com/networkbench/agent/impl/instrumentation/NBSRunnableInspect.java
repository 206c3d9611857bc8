/* No-op stand-in for the Tingyun APM SDK (com.networkbench.agent), written from its callers: traces nothing, reports nothing. */
package com.networkbench.agent.impl.instrumentation;

/** Held by instrumented runnables and handlers as a field; carries nothing. */
public class NBSRunnableInspect {
    public NBSRunnableInspect() {
    }
}
