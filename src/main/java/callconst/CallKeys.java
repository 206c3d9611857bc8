package callconst;

/**
 * Keys and values of the call-signalling attributes that one side's call messages carry and the
 * other side reads back (invite, ring confirm, callee confirm, answer).
 */
public class CallKeys {
    // Attribute keys
    public static final String CALL_ACTION = "action";
    public static final String CALL_CHANNEL_NAME = "channelName";
    public static final String CALL_TYPE = "type";
    public static final String CALL_EXT = "ext";
    public static final String CALL_ID = "callId";
    public static final String CALL_TIMESTAMP = "ts";
    public static final String CALL_MSG_TYPE = "msgType";
    public static final String CALLER_DEVICE_ID = "callerDevId";
    public static final String CALLEE_DEVICE_ID = "calleeDevId";
    public static final String CALL_RINGING = "status";
    public static final String CALL_RESULT = "result";
    public static final String ANSWER_ACCEPTED = "accepted";

    // Values
    /** Marks a message as call signalling (the CALL_MSG_TYPE value). */
    public static final String CALL_MSG_TYPE_VALUE = "rtcCall";
    public static final String RESULT_ACCEPT = "accept";
    public static final String RESULT_REFUSE = "refuse";
    public static final String RESULT_BUSY = "busy";
}
