package app.event;

/** Posted on EventBus when the online course has finished. */
public class CourseFinishedEvent {
}
