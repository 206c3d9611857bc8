/*
 * Builds a 13-byte datagram from a UdpService's state and broadcasts it over that service's remote
 * socket when run, printing any failure rather than throwing.
 */
package com.torsavel.mobile.component.net;

import java.net.DatagramPacket;
import java.net.InetAddress;

public class UdpBroadcastTask implements Runnable {
    final UdpService service;

    public UdpBroadcastTask(UdpService service) {
        this.service = service;
    }

    @Override
    public void run() { // broadcast a 13-byte command packet on port 6891

        try {
            byte[] buf1 = new byte[13];
            DatagramPacket packet = new DatagramPacket(buf1, 13);
            UdpService.sendPacket(service, (short) 161, buf1);
            // Stores the pause command little-endian in bytes 5 and 6, after the sendPacket call
            // on the same buffer; for example, 0x1234 gives 0x34 then 0x12.
            buf1[5] = (byte) ((UdpService.getPauseCmd(service) >> 0) & 0xff);
            buf1[6] = (byte) ((UdpService.getPauseCmd(service) >> 8) & 0xff);

            // Offset 0 and length 13 make the packet carry the whole buffer.
            packet.setData(buf1, 0, 13);
            packet.setPort(6891);
            packet.setAddress(InetAddress.getByName("255.255.255.255"));

            UdpService.getRemoteSocket(service).send(packet);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
