/*
 * An immutable pair of uid and puid used as a map key; either part may be null.
 */
package com.elnoren.study.contacts;

import java.util.Objects;

/**
 * Key of a user's cached petals (flowers): the user's uid and puid together.
 */
public class FlowerKey {
    private final String uid;
    private final String puid;

    public FlowerKey(String uid, String puid) {
        this.uid = uid;
        this.puid = puid;
    }

    public String getUid() {
        return uid;
    }

    public String getPuid() {
        return puid;
    }

    /**
     * Keys are equal only when both parts are equal, with null matching null; hashCode uses the
     * same two fields, so equal keys hash alike.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FlowerKey)) return false;
        FlowerKey other = (FlowerKey) o;
        return Objects.equals(uid, other.uid) && Objects.equals(puid, other.puid);
    }

    @Override
    public int hashCode() {
        return Objects.hash(uid, puid);
    }
}
