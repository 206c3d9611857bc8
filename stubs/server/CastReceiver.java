/*
 * Stand-in for a screen-cast receiver (a classroom screen box, a device, not rebuilt) on this machine's network, at
 * 127.0.1.2: as a receiver does, it announces itself to the phones every second, a device notify (command 162) sent
 * to UDP port 6891, where the cast client (com.torsavel UdpService) hears receivers and lists them (handleDeviceNotify):
 * a 13-byte header (byte 1 the compatible id, bytes 3-4 the command and bytes 7-10 the length of what follows, little
 * endian), byte 17 whether it asks for a pin code (0: no), byte 18 the length of its name and the name from byte 19,
 * bytes 60-63 its protocol flags (bit 0, TCP: not served here). It answers no commands yet.
 */
package server;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class CastReceiver {

    static final String ADDRESS = "127.0.1.2", NAME = "Room 305 screen";
    static final int NOTIFY_PORT = 6891, CMD_NOTIFY = 162, COMPATIBLE_ID = 7;

    private CastReceiver() {
    }

    static void register() {
        Thread announce = new Thread(CastReceiver::announce, "cast-receiver");
        announce.setDaemon(true);
        announce.start();
    }

    static byte[] notifyPacket() {
        byte[] p = new byte[73];
        byte[] name = NAME.getBytes(StandardCharsets.UTF_8);
        p[0] = (byte) 0xff;
        p[1] = COMPATIBLE_ID;
        p[3] = (byte) CMD_NOTIFY;
        p[4] = (byte) (CMD_NOTIFY >> 8);
        p[7] = (byte) (p.length - 13);
        p[18] = (byte) name.length;
        System.arraycopy(name, 0, p, 19, name.length);
        return p;
    }

    static void announce() {
        try (DatagramSocket socket = new DatagramSocket(new InetSocketAddress(ADDRESS, 0))) {
            byte[] p = notifyPacket();
            DatagramPacket packet = new DatagramPacket(p, p.length, InetAddress.getLoopbackAddress(), NOTIFY_PORT);
            while (true) {
                try {
                    socket.send(packet);
                } catch (java.io.IOException e) {
                    // no phone listening yet
                }
                Thread.sleep(1000);
            }
        } catch (Exception e) {
            System.err.println("cast receiver not started: " + e);
        }
    }
}
