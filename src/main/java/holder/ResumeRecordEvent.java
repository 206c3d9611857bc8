package holder;

/**
 * Posted when a paused foreground recording is resumed, so the voice float view can follow.
 */
public class ResumeRecordEvent {
}
