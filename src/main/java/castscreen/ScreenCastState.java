package castscreen;

/** The cast remote's button state: 0 none held, 1 previous page held, 2 next page held. */
public class ScreenCastState {
    private static final ScreenCastState INSTANCE = new ScreenCastState();
    private int pressState;

    public static ScreenCastState getInstance() {
        return INSTANCE;
    }

    public void setPressState(int pressState) {
        this.pressState = pressState;
    }
}
