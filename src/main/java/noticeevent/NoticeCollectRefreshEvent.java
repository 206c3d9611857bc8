package noticeevent;

/** Asks the collected (starred) notice lists to reload. */
public class NoticeCollectRefreshEvent {
}
