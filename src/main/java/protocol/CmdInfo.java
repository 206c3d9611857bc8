package protocol;

/**
 * One command of the screen-cast protocol with a receiver (TV box / projector), pooled by
 * app.state.CmdPool. UdpService packs and unpacks its 13 byte header: [0] 0xff,
 * [1..2] tagType, [3..4] cmdId, [5..6] cmdIndex, [7..10] dataLength, [11] result, [12] subResult,
 * all little-endian, the body from byte 13. data holds a whole packet (header and body) as
 * received, or as handed to the TCP links to send.
 */
public class CmdInfo {
    /** The command (4 mirror play, 5 stop, 48 device connect, ...). */
    public short cmdId;
    /** Sequence number; a receiver's reply carries the request's, 100 and up for replies. */
    public short cmdIndex;
    /** The command's type parameter: the media type of play and stop commands, a connect mode ... */
    public int tagType;
    /** The receiver's answer code; in requests a flag byte. */
    public byte result;
    /** Header byte 12: a second answer or argument byte. */
    public byte subResult;
    /** Received: the body length from the header; to send over TCP: the bytes of data to send. */
    public int dataLength;
    /** Whole packet bytes. */
    public byte[] data = new byte[1024];
    /** Address of the other end: the sender of a received command, the target of one to send. */
    public StringBuilder dstIp = new StringBuilder();
    public int port;
    /** A local argument that goes with the command (a stop type: 100 mirror, 101 media; a message code). */
    public int arg;
    /** 1 marks the marker that ends a TCP link's send queue. */
    public int stopTag;
}
