/*
 * Feeds raw JSON strings to LpsConnection.parseReceivedMsg, with a listener that collects every
 * callback in order. EVENT, CUSTOM and MSG messages each produce one callback in arrival order,
 * carrying dst as the receiver and roomID as the room. An EVENT lacking event, dst and roomID, and
 * text that is not JSON, both return false and produce no callback.
 */
package app.lps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalveto.conferenceengine.common.lps.constants.ConnectState;
import com.zalveto.conferenceengine.common.lps.entity.RKLPSNotification;

import java.util.ArrayList;
import java.util.List;

import listener.LpsListener;
import message.CustomMessage;
import message.MsgMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A received LPS message goes to the listener by its type, with the addressee and the room of the envelope. */
@RunWith(RobolectricTestRunner.class)
public class LpsConnectionTest {

    @Test
    public void routesReceivedMessagesByType() {
        List<Object> got = new ArrayList<>();
        LpsConnection lps = new LpsConnection(RuntimeEnvironment.getApplication());
        lps.setListener(new LpsListener() {
            public void onConnectionChanged(ConnectState state) { got.add(state); }
            public void onAuthResult(boolean authSuccess) { got.add(authSuccess); }
            public void onNotification(RKLPSNotification n) { got.add(n); }
            public void onCustomMessage(CustomMessage m) { got.add(m); }
            public void onMsgMessage(MsgMessage m) { got.add(m); }
        });

        assertTrue(lps.parseReceivedMsg("{\"type\":\"EVENT\",\"dst\":\"u7\",\"roomID\":\"r42\",\"data\":{\"event\":\"join\",\"uid\":\"u9\"}}"));
        assertTrue(lps.parseReceivedMsg("{\"type\":\"CUSTOM\",\"dst\":\"u7\",\"body\":\"hi\"}"));
        assertTrue(lps.parseReceivedMsg("{\"type\":\"MSG\",\"body\":\"report\"}"));
        assertFalse(lps.parseReceivedMsg("{\"type\":\"EVENT\",\"data\":{\"uid\":\"u9\"}}"));
        assertFalse(lps.parseReceivedMsg("not json"));

        // Three callbacks for five inputs: the two false returns added nothing, and no connection
        // or auth callback fired.
        assertEquals(3, got.size());
        RKLPSNotification n = (RKLPSNotification) got.get(0);
        assertEquals("u7", n.getReceiver());
        assertEquals("r42", n.getRoomId());
        // getBeOptUid returns u9, taken from the data object's uid.
        assertEquals("u9", n.getBeOptUid());
        CustomMessage c = (CustomMessage) got.get(1);
        assertEquals("u7", c.receiver);
        assertEquals("hi", c.rawJson.optString("body"));
        MsgMessage m = (MsgMessage) got.get(2);
        // With no dst in the MSG message the receiver stays null, while the whole JSON is still
        // reachable as rawJson.
        assertEquals(null, m.receiver);
        assertEquals("report", m.rawJson.optString("body"));
        lps.disconnect();
    }
}
