/*
 * Plays the classroom screen with a ServerSocket on loopback so that ScreenSocketClient's connect
 * handshake runs over a real socket. The fake screen thread reads an 8-byte header, decodes the
 * command and body length with ScreenProtocol.decodeHeader and reads the JSON body. It then
 * answers with a header built from RESP_OK and RESP_STARTED. The test registers a listener on the
 * client singleton, calls startConnect and pumps the main looper until onSuccess sets a flag. The
 * second test splits the answer into two writes, so the client must wait for the whole header.
 */
package conference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elnoren.mobile.intelligentclassroom.ScreenProtocol;
import com.elnoren.mobile.intelligentclassroom.ScreenSocketClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Content casting's connect step: the phone sends the connect code to the classroom screen (here a
 * screen on the loopback address) and hears its acknowledgement.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenSocketClientTest {

    @Test
    public void connectCodeReachesTheScreenAndItsAckIsReported() throws Exception {
        // Atomic holders carry what the screen thread saw back to the test thread; -1 means no
        // header was decoded.
        AtomicInteger command = new AtomicInteger(-1);
        AtomicReference<String> code = new AtomicReference<>();
        // Port 0 lets the system pick a free port, and a backlog of 1 is enough for the single
        // client connection.
        try (ServerSocket screen = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // Without this timeout, a client that never connects would block accept forever; here
            // accept gives up after a minute and the exception is printed.
            screen.setSoTimeout(60_000);
            Thread screenThread = new Thread(() -> {
                try (Socket s = screen.accept()) {
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    byte[] header = new byte[8];
                    in.readFully(header);
                    // decoded[0] is used as the command and decoded[1] as the body length;
                    // readFully then blocks until exactly that many body bytes arrive.
                    int[] decoded = ScreenProtocol.decodeHeader(header);
                    byte[] body = new byte[decoded[1]];
                    in.readFully(body);
                    command.set(decoded[0]);
                    code.set(new JSONObject(new String(body, StandardCharsets.UTF_8)).getString("code"));
                    OutputStream out = s.getOutputStream();
                    // The reply is a header alone, RESP_OK with RESP_STARTED, with no body after
                    // it.
                    out.write(ScreenProtocol.buildHeader(ScreenProtocol.RESP_OK, ScreenSocketClient.RESP_STARTED));
                    out.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            screenThread.start();

            AtomicBoolean success = new AtomicBoolean();
            AtomicBoolean stopped = new AtomicBoolean();
            ScreenSocketClient.getInstance().setListener(new ScreenSocketClient.ScreenSocketListener() {
                @Override
                public void onSuccess() {
                    success.set(true);
                }

                @Override
                public void onStop() {
                    stopped.set(true);
                }
            });
            ScreenSocketClient.getInstance().startConnect(RuntimeEnvironment.getApplication(),
                    ScreenProtocol.CMD_FINISH, "127.0.0.1", screen.getLocalPort(), "4821");
            // Joining first means the screen has read the request and written its ack before
            // command and code are asserted; the loop then idles the main looper every 20 ms, for
            // up to a minute, until onSuccess is seen.
            screenThread.join(60_000);
            long end = System.currentTimeMillis() + 60_000;
            while (!success.get() && System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }

            assertEquals(ScreenProtocol.CMD_FINISH, command.get());
            assertEquals("4821", code.get());
            assertTrue(success.get());
            // A successful handshake must not also report a stop.
            assertFalse(stopped.get());
        }
    }

    @Test
    public void anAckArrivingInTwoPartsIsStillReported() throws Exception {
        AtomicBoolean success = new AtomicBoolean();
        try (ServerSocket screen = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            screen.setSoTimeout(60_000);
            Thread screenThread = new Thread(() -> {
                try (Socket s = screen.accept()) {
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    byte[] header = new byte[8];
                    in.readFully(header);
                    // The request body is read and discarded, so the ack is written only after the
                    // whole request has arrived.
                    in.readFully(new byte[ScreenProtocol.decodeHeader(header)[1]]);
                    // the screen's acknowledgement comes in two segments
                    byte[] ack = ScreenProtocol.buildHeader(ScreenProtocol.RESP_OK, ScreenSocketClient.RESP_STARTED);
                    OutputStream out = s.getOutputStream();
                    // The 8-byte ack goes out as bytes 0 to 3, then 300 ms later bytes 4 to 7; a
                    // client that took the first short read as the full header would miss the
                    // started response.
                    out.write(ack, 0, 4);
                    out.flush();
                    Thread.sleep(300);
                    out.write(ack, 4, 4);
                    out.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            screenThread.start();
            ScreenSocketClient.getInstance().setListener(new ScreenSocketClient.ScreenSocketListener() {
                @Override
                public void onSuccess() {
                    success.set(true);
                }

                // onStop is left empty because this test only waits for success.
                @Override
                public void onStop() {
                }
            });
            ScreenSocketClient.getInstance().startConnect(RuntimeEnvironment.getApplication(),
                    ScreenProtocol.CMD_FINISH, "127.0.0.1", screen.getLocalPort(), "4821");
            screenThread.join(60_000);
            long end = System.currentTimeMillis() + 60_000;
            while (!success.get() && System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            assertTrue(success.get());
        }
    }
}
