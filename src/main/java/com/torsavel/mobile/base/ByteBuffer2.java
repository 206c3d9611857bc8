/*
 * Holds a fixed-size byte array together with its capacity and a position that starts at zero.
 */
package com.torsavel.mobile.base;

public final class ByteBuffer2 {
    public byte[] bytes;     //字节数组
    public int position;
    public int capacity;     //容量

    public ByteBuffer2(int capacity) {
        bytes = new byte[capacity];
        this.capacity = capacity;
        position = 0;
    }
}
