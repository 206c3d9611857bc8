package app.guide;

/** A guide (coach mark) to show, named so GuideHelper can queue it and tell it apart. */
public abstract class GuideRunnable implements Runnable {
    public final String guide;

    public GuideRunnable(String guide) {
        this.guide = guide;
    }
}
