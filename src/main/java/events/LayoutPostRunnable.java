package events;

/** The recent smileys changed; the smiley panel lays them out again. */
public class LayoutPostRunnable {
}
