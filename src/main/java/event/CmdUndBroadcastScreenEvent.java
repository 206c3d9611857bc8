package event;

/** The screen broadcast was ended by command. */
public class CmdUndBroadcastScreenEvent {
}
