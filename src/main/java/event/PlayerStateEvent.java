package event;

/** The voice player started or stopped, so chat lists redraw their play marks. */
public class PlayerStateEvent {
}
