/*
 * Stand-in for a screen-cast receiver (a classroom screen box, a device, not rebuilt) on this machine's network, at
 * this build's backend address (backend.local, build/backend.sh), so that builds side by side don't share it: as a receiver does, it announces itself to the phones every second, a device notify (command 162) sent
 * to UDP port 6891, where the cast client (com.torsavel UdpService) hears receivers and lists them (handleDeviceNotify):
 * a 13-byte header (byte 1 the compatible id, bytes 3-4 the command and bytes 7-10 the length of what follows, little
 * endian), byte 17 whether it asks for a pin code (0: no), byte 18 the length of its name and the name from byte 19,
 * bytes 60-63 its protocol flags (bit 0, TCP: not served here). It answers a phone's commands on UDP 6889 and its
 * connect on UDP 6787 with the request's header (bytes 1-2 its tag, 5-6 its index) and the result in byte 11, sent to
 * the phone's same port: the pin code status (179) is 0, no pin code asked; a connect (48, the phone's name from byte
 * 13, its length in bytes 7-10) is taken (1), and the phone is kept as connected by its address; a play (21: its media
 * type in bytes 1-2, the file's name from byte 18, its length in bytes 338-341) and a document's (19, the same name
 * fields, then its size and date) are played as the receiver plays them, fetched from the phone's file server (port
 * 6898): taken (1) once fetched, refused (0) if it can't be had; a stop (22) ends what it plays from that phone,
 * unanswered, as the phone waits for nothing.
 */
package server;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CastReceiver {

    static final String ADDRESS = "backend.local", NAME = "Room 305 screen";
    static final int NOTIFY_PORT = 6891, CMD_NOTIFY = 162, COMPATIBLE_ID = 7, CMD_PORT = 6889, CONNECT_PORT = 6787,
            CMD_CONNECT = 48, CMD_PINCODE_STATUS = 179, CMD_PLAY = 21, CMD_DOCUMENT = 19, CMD_STOP = 22, FILE_PORT = 6898;
    /** the phones connected to this receiver: address -> the name each sent */
    static final Map<String, String> CONNECTED = new ConcurrentHashMap<>();
    /** what the receiver plays from each phone: address -> the file's name and its bytes */
    static final Map<String, Map.Entry<String, byte[]>> PLAYING = new ConcurrentHashMap<>();

    private CastReceiver() {
    }

    static void register() {
        Thread announce = new Thread(CastReceiver::announce, "cast-receiver");
        announce.setDaemon(true);
        announce.start();
        for (int port : new int[]{CMD_PORT, CONNECT_PORT}) {
            Thread answer = new Thread(() -> answer(port), "cast-receiver-" + port);
            answer.setDaemon(true);
            answer.start();
        }
    }

    static byte play(String phone, byte[] in) {
        int length = Math.min((in[338] & 0xff) | (in[339] & 0xff) << 8, 320);
        String name = new String(in, 18, length, StandardCharsets.UTF_8);
        try (java.io.InputStream file = new java.net.URL("http://" + phone + ":" + FILE_PORT + "/"
                + java.net.URLEncoder.encode(name, "UTF-8").replace("+", "%20")).openStream()) {
            PLAYING.put(phone, Map.entry(name, file.readAllBytes()));
            return 1;
        } catch (java.io.IOException e) {
            return 0;
        }
    }

    /** The receiver's side of the phone's commands on one port: each is answered to the port it came from. */
    static void answer(int port) {
        try (DatagramSocket socket = new DatagramSocket(null)) {
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(ADDRESS, port));
            byte[] in = new byte[538];
            while (true) {
                DatagramPacket request = new DatagramPacket(in, in.length);
                socket.receive(request);
                if (request.getLength() < 13) continue;
                int command = (in[3] & 0xff) | (in[4] & 0xff) << 8;
                byte result;
                if (command == CMD_PINCODE_STATUS) {
                    result = 0;
                } else if (command == CMD_CONNECT) {
                    int length = Math.min((in[7] & 0xff) | (in[8] & 0xff) << 8, request.getLength() - 13);
                    CONNECTED.put(request.getAddress().getHostAddress(), new String(in, 13, Math.max(0, length), StandardCharsets.UTF_8).trim());
                    result = 1;
                } else if (command == CMD_STOP) {
                    PLAYING.remove(request.getAddress().getHostAddress());
                    continue;
                } else if (command == CMD_PLAY || command == CMD_DOCUMENT) {
                    result = play(request.getAddress().getHostAddress(), in);
                } else {
                    continue;
                }
                byte[] reply = new byte[13];
                System.arraycopy(in, 0, reply, 0, 7);
                reply[11] = result;
                socket.send(new DatagramPacket(reply, reply.length, request.getAddress(), port));
            }
        } catch (Exception e) {
            System.err.println("cast receiver not answering on " + port + ": " + e);
        }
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
