package animation;

/** The current frame of a page-indicator animation, handed to the drawer of the animation's type. */
public interface AnimationManager {
}
