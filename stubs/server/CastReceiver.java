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
 * Remote control (RemoteControlActivity): its start (39) is taken (1) with the receiver's volume (its most, then now) and
 * screen size from byte 13, each two bytes; a key (195: its code in byte 13) is pressed on the receiver and printed,
 * unanswered; the list of its apps (37) is taken (1) and then served on TCP port 10013 (a 4-byte total size, counting
 * itself, then for each app its name, package, version name, version code and icon, each a 4-byte length and its bytes),
 * the apps it holds: none until put there (backend.local/castreceiver/app?name=&package=, as its owner installs one); a
 * start of an app (38: the package's length in bytes 14-17, its name from byte 18) starts it if held, printed, unanswered.
 * The receiver's screen (ServerScreenNewActivity): its request (8) is taken (1) with the TCP port the receiver shows its
 * screen on (bytes 13-16), its screen size twice (17-20, 21-24) and the picture format (25: 0, whole pictures); on that
 * port it sends a plain picture of its screen's size every second (a 14-byte header: bytes 0-4 zero, byte 5 one, bytes
 * 6-9 the picture's length), until the phone closes it or stops (9), or the receiver stops showing it
 * (backend.local/castreceiver/screen/stop, as its user does). backend.local/castreceiver hands what it holds and got.
 */
package server;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CastReceiver {

    static final String ADDRESS = "backend.local", NAME = "Room 305 screen";
    static final int NOTIFY_PORT = 6891, CMD_NOTIFY = 162, COMPATIBLE_ID = 7, CMD_PORT = 6889, CONNECT_PORT = 6787,
            CMD_CONNECT = 48, CMD_PINCODE_STATUS = 179, CMD_PLAY = 21, CMD_DOCUMENT = 19, CMD_STOP = 22, FILE_PORT = 6898,
            CMD_REMOTE_START = 39, CMD_KEY = 195, CMD_GET_APPS = 37, CMD_START_APP = 38, APPS_PORT = 10013,
            CMD_SCREEN = 8, CMD_SCREEN_STOP = 9, WIDTH = 1920, HEIGHT = 1080, MAX_VOLUME = 15;
    /** the phones connected to this receiver: address -> the name each sent */
    static final Map<String, String> CONNECTED = new ConcurrentHashMap<>();
    /** what the receiver plays from each phone: address -> the file's name and its bytes */
    static final Map<String, Map.Entry<String, byte[]>> PLAYING = new ConcurrentHashMap<>();
    /** the apps installed on it, package -> name, in the order put there; the keys pressed on it; the apps it started */
    static final Map<String, String> APPS = java.util.Collections.synchronizedMap(new java.util.LinkedHashMap<>());
    static final List<Integer> KEYS = new CopyOnWriteArrayList<>();
    static final List<String> STARTED = new CopyOnWriteArrayList<>();
    /** the phones its screen is shown to: address -> the connection it is sent on */
    static final Map<String, java.net.Socket> WATCHING = new ConcurrentHashMap<>();
    static int volume = 7;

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
        Thread apps = new Thread(CastReceiver::serveApps, "cast-receiver-apps");
        apps.setDaemon(true);
        apps.start();
        Backend.route("backend.local/castreceiver/app", r -> {
            if (r.param("package") == null || r.param("package").isEmpty()) return null;
            APPS.put(r.param("package"), r.param("name") == null ? r.param("package") : r.param("name"));
            return state();
        });
        Backend.route("backend.local/castreceiver", r -> state());
        Backend.route("backend.local/castreceiver/screen/stop", r -> {
            WATCHING.keySet().forEach(CastReceiver::stopScreen);
            return state();
        });
    }

    static String state() {
        com.google.gson.JsonObject o = new com.google.gson.JsonObject();
        com.google.gson.JsonArray apps = new com.google.gson.JsonArray();
        synchronized (APPS) {
            APPS.forEach((pkg, name) -> {
                com.google.gson.JsonObject app = new com.google.gson.JsonObject();
                app.addProperty("name", name);
                app.addProperty("package", pkg);
                apps.add(app);
            });
        }
        o.add("apps", apps);
        com.google.gson.JsonArray keys = new com.google.gson.JsonArray();
        KEYS.forEach(keys::add);
        o.add("keys", keys);
        com.google.gson.JsonArray started = new com.google.gson.JsonArray();
        STARTED.forEach(started::add);
        o.add("started", started);
        o.addProperty("volume", volume);
        return o.toString();
    }

    /** The remote's names of its keys (RemoteControlActivity), by code. */
    static String keyName(int code) {
        switch (code) {
            case 1: return "Home";
            case 2: return "Back";
            case 8: return "sharpness";
            case 10: return "left";
            case 11: return "right";
            case 12: return "up";
            case 13: return "down";
            case 14: return "OK";
            case 15: return "volume up";
            case 16: return "volume down";
            case 17: return "page up";
            case 18: return "page down";
            default: return "key " + code;
        }
    }

    static void key(String phone, int code) {
        KEYS.add(code);
        if (code == 15) volume = Math.min(volume + 1, MAX_VOLUME);
        if (code == 16) volume = Math.max(volume - 1, 0);
        System.out.println("cast receiver: key " + code + " (" + keyName(code) + ") from " + phone);
    }

    static void startApp(String phone, byte[] in) {
        int length = Math.min((in[14] & 0xff) | (in[15] & 0xff) << 8, 256);
        String pkg = new String(in, 18, length, StandardCharsets.UTF_8);
        String name = APPS.get(pkg);
        if (name != null) STARTED.add(pkg);
        System.out.println("cast receiver: " + (name != null ? "starts " + name + " (" + pkg + ")" : "has no app " + pkg) + " for " + phone);
    }

    /** A plain picture (PNG) of that size in one colour. */
    static byte[] picture(int width, int height, int rgb) {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new java.awt.Color(rgb));
        g.fillRect(0, 0, width, height);
        g.dispose();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "png", out);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    static void putField(java.io.ByteArrayOutputStream out, byte[] field) {
        int n = field.length;
        out.write(n);
        out.write(n >> 8);
        out.write(n >> 16);
        out.write(n >> 24);
        out.writeBytes(field);
    }

    /** Its apps' list on TCP 10013, one list a connection, which it then closes. */
    static void serveApps() {
        try (java.net.ServerSocket server = new java.net.ServerSocket()) {
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(ADDRESS, APPS_PORT));
            byte[] icon = picture(96, 96, 0x2e7d32);
            while (true) {
                try (java.net.Socket phone = server.accept()) {
                    java.io.ByteArrayOutputStream list = new java.io.ByteArrayOutputStream();
                    synchronized (APPS) {
                        APPS.forEach((pkg, name) -> {
                            putField(list, name.getBytes(StandardCharsets.UTF_8));
                            putField(list, pkg.getBytes(StandardCharsets.UTF_8));
                            putField(list, "1.0".getBytes(StandardCharsets.UTF_8));
                            putField(list, new byte[]{1, 0, 0, 0});
                            putField(list, icon);
                        });
                    }
                    int total = list.size() + 4;
                    java.io.OutputStream out = phone.getOutputStream();
                    out.write(new byte[]{(byte) total, (byte) (total >> 8), (byte) (total >> 16), (byte) (total >> 24)});
                    list.writeTo(out);
                    out.flush();
                    System.out.println("cast receiver: lists its " + APPS.size() + " apps to " + phone.getInetAddress().getHostAddress());
                } catch (java.io.IOException e) {
                    // the phone went
                }
            }
        } catch (Exception e) {
            System.err.println("cast receiver not listing its apps: " + e);
        }
    }

    /** Values of two bytes each, low byte first. */
    static byte[] shorts(int... values) {
        byte[] b = new byte[2 * values.length];
        for (int i = 0; i < values.length; i++) {
            b[2 * i] = (byte) values[i];
            b[2 * i + 1] = (byte) (values[i] >> 8);
        }
        return b;
    }

    /**
     * Its screen for the phone: a port where it sends a plain picture of its screen every second, until the phone goes.
     * The answer's body: the port, its screen's size twice and the pictures' format (0: whole pictures); none if it can't.
     */
    static byte[] showScreen(String phone) {
        java.net.ServerSocket server;
        try {
            server = new java.net.ServerSocket(0, 1, InetAddress.getByName(ADDRESS));
            server.setSoTimeout(15000); // a phone that doesn't come in time gets none
        } catch (java.io.IOException e) {
            return new byte[0];
        }
        Thread show = new Thread(() -> {
            try (server; java.net.Socket watching = server.accept()) {
                stopScreen(phone);
                WATCHING.put(phone, watching);
                byte[] screen = picture(WIDTH, HEIGHT, 0x1565c0);
                byte[] header = new byte[14];
                header[5] = 1;
                for (int i = 0; i < 4; i++) header[6 + i] = (byte) (screen.length >> (8 * i));
                System.out.println("cast receiver: shows its screen (" + WIDTH + "x" + HEIGHT + ") to " + phone);
                java.io.OutputStream out = watching.getOutputStream();
                while (true) {
                    out.write(header);
                    out.write(screen);
                    out.flush();
                    Thread.sleep(1000);
                }
            } catch (Exception e) {
                // the phone closed it, or stopped
            }
        }, "cast-receiver-screen");
        show.setDaemon(true);
        show.start();
        byte[] body = new byte[16];
        int port = server.getLocalPort();
        for (int i = 0; i < 4; i++) body[i] = (byte) (port >> (8 * i));
        System.arraycopy(shorts(WIDTH, HEIGHT, WIDTH, HEIGHT), 0, body, 4, 8);
        return body;
    }

    static void stopScreen(String phone) {
        java.net.Socket watching = WATCHING.remove(phone);
        try {
            if (watching != null) watching.close();
        } catch (java.io.IOException e) {
            // gone already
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
                String phone = request.getAddress().getHostAddress();
                byte result;
                byte[] body = new byte[0];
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
                } else if (command == CMD_KEY) {
                    key(phone, in[13] & 0xff);
                    continue;
                } else if (command == CMD_START_APP) {
                    startApp(phone, in);
                    continue;
                } else if (command == CMD_SCREEN_STOP) {
                    stopScreen(phone);
                    continue;
                } else if (command == CMD_REMOTE_START) {
                    System.out.println("cast receiver: remote control from " + phone);
                    // its volume (the most, then now) and its screen's size
                    body = shorts(MAX_VOLUME, volume, WIDTH, HEIGHT);
                    result = 1;
                } else if (command == CMD_GET_APPS) {
                    result = 1;
                } else if (command == CMD_SCREEN) {
                    body = showScreen(phone);
                    result = (byte) (body.length > 0 ? 1 : 0);
                } else {
                    continue;
                }
                byte[] reply = new byte[13 + body.length];
                System.arraycopy(in, 0, reply, 0, 7);
                reply[7] = (byte) body.length;
                reply[11] = result;
                System.arraycopy(body, 0, reply, 13, body.length);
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
