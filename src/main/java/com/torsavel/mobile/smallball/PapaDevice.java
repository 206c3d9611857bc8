/*
 * Plain holder for one device row: the ip3/ip4 pair that the adapter compares and sends, a name,
 * and int flags for type, status, lock and host. The two-argument constructor sets only ip3 and
 * ip4.
 */
package com.torsavel.mobile.smallball;

/**
 * a model of device
 */

public class PapaDevice {
    public int ip3;
    public int ip4;
    public String name;
    public int playDeviceType;
    public int status;
    public int zkLock;
    public int zkHost;
    public int itemIndex;

    @Override
    public String toString() {
        return "PapaDevice{" +
                "ip_3=" + ip3 +
                ", ip_4=" + ip4 +
                ", name='" + name + '\'' +
                ", playDeviceType=0" +
                ", status=0" +
                ", zk_lock=" + zkLock +
                ", zk_host=" + zkHost +
                ", item_index=0" +
                '}';
    }

    public PapaDevice() {

    }

    public PapaDevice(int ip3, int ip4) {
        this.ip3 = ip3;
        this.ip4 = ip4;
    }
}
