package app.util4;

/** A block of work that may throw; run through SafeRunner, which catches what it throws. */
public interface ThrowingRunnable {
    void run() throws Throwable;
}
