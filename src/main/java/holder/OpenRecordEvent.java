package holder;

/**
 * Asks the web page's audio-record protocol to open the recorder page.
 */
public class OpenRecordEvent {
}
