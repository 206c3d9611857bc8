/*
 * Mutable holder for one boolean, set through the constructor or setMirrorEnd.
 */
package app.push;

public final class MirrorEndFlag {

    public boolean mirrorEnd;

    public MirrorEndFlag(boolean mirrorEnd) {
        this.mirrorEnd = mirrorEnd;
    }

    public void setMirrorEnd(boolean mirrorEnd) {
        this.mirrorEnd = mirrorEnd;
    }
}
