/* Stand-in for the vendor's native SIP stack (com.zaldavia.sipjni, rk_* natives; not served). Only what the code calls. */
package com.zaldavia.sipjni;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * No SIP server can be reached here: registrations and calls get their numbers, and no state
 * ever comes back from a server, so a call is never answered by a far end.
 */
public class ZaldaViaSipJNI {

    /** Events of the stack: a type and a JSON body. */
    public interface StatusListener {
        void onEvent(int type, String jsonEvent);
    }

    private static final ZaldaViaSipJNI INSTANCE = new ZaldaViaSipJNI();

    private final AtomicInteger nextRegId = new AtomicInteger();
    private final AtomicInteger nextCallNo = new AtomicInteger();
    private StatusListener listener;

    public static ZaldaViaSipJNI getInstance() {
        return INSTANCE;
    }

    public void rk_initialize(StatusListener listener) {
        this.listener = listener;
    }

    public int rk_register(String user, String password, int expires, String host, int port, int transport, int timeout) {
        return nextRegId.incrementAndGet();
    }

    public void rk_unregister(int regId) {
    }

    public void rk_set_callerid(String callerUid, String callerName) {
    }

    public int rk_dial(String destUid, String signalServer, String sdp, int timeout) {
        return nextCallNo.incrementAndGet();
    }

    public int rk_dial_direct(String callerUid, String callerPwd, String ip, int port, int transport, String calleeUid,
                              String sdp, int timeout) {
        return nextCallNo.incrementAndGet();
    }

    public void rk_answer(int callNo, String sdp, int timeout) {
    }

    public void rk_modify_call(int callNo, String sdp) {
    }

    public void rk_send_text(int callNo, String called, String signalServer, String message) {
    }

    public void rk_hangup(int callNo) {
    }
}
