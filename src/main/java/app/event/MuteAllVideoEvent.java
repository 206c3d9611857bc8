package app.event;

/** Posted on EventBus when the teacher muted or unmuted every student's video; listeners refresh the button. */
public class MuteAllVideoEvent {
}
