/*
 * Converts Serializable objects to and from byte arrays with Java object streams, returning null
 * instead of throwing when anything fails.
 */
package com.elnoren.mobile.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SerializeUtils {

    public static <T extends Serializable> T deserialize(byte[] data) {
        try {
            // Null or empty input returns null before any stream is opened.
            if (data == null || data.length == 0) {
                return null;
            }
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            ObjectInputStream ois = new ObjectInputStream(bais);
            Object obj = ois.readObject();
            ois.close();
            // The cast is unchecked, so a wrong target type fails at the caller's assignment, not
            // here.
            return (T) obj;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] serialize(Serializable serializable) {
        ByteArrayOutputStream boas = new ByteArrayOutputStream();
        try {
            ObjectOutputStream ois = new ObjectOutputStream(boas);
            ois.writeObject(serializable);
            ois.flush();
            ois.close();
            // A non-serializable field makes writeObject throw an IOException, and the method then
            // returns null.
            return boas.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
