package protocol;

/**
 * One touch on the remote mouse pad: the MotionEvent's masked action and the first pointer's
 * position in the view, queued for UdpService to turn into mouse moves.
 */
public class TouchPacket {
    public int action;
    public float x;
    public float y;
}
