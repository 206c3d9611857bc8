package app.event;

/** Posted on EventBus when a live lesson has ended. */
public class LessonEndedEvent {
}
