/*
 * Guards a resource against use after release: callers mark it released, and later calls to
 * throwIfReleased raise IllegalStateException. create returns the flag-only guard while
 * TRACKING_ENABLED is false and the tracing variant otherwise.
 */
package app.release;

import androidx.annotation.NonNull;

/**
 * 资源释放守护类
 */
public abstract class ReleaseGuard
{
    /**
     * 是否可设置跟踪堆栈
     */
    public static final boolean TRACKING_ENABLED= false;

    /**
     * 创建资源守护类的工厂工法
     */
    @NonNull
    public static ReleaseGuard create(){
        return TRACKING_ENABLED ?new TraceReleaseGuard():new FlagReleaseGuard();
    }

    /**
     * 标记资源已经释放
     */
    public abstract void setReleased(boolean hasReleased);

    /**
     * 若已标记释放,抛出异常
     */
    public abstract void throwIfReleased();


    /**
     * 仅通过标志位守护,不记录堆栈
     */
    public static class FlagReleaseGuard extends ReleaseGuard{
        /**
         * Volatile, so a release flagged on one thread is seen by checks on another.
         */
        public volatile boolean released;
        @Override
        public void setReleased(boolean hasReleased) {
            released=hasReleased;
        }

        @Override
        public void throwIfReleased() {
            if (released) {
                throw new IllegalStateException("Already released");
            }
        }
    }


    /**
     * 通过记录堆栈跟踪的复杂守护
     */
    public static class TraceReleaseGuard extends ReleaseGuard{
        public volatile RuntimeException releaseException;

        @Override
        public void setReleased(boolean hasReleased) {
            if (hasReleased) {
                // The exception is created but not thrown, capturing the stack of the releasing
                // call; it becomes the cause of any later IllegalStateException, which shows where
                // the release happened.
                releaseException=new RuntimeException("Released");
            } else {
                releaseException = null;
            }
        }

        @Override
        public void throwIfReleased() {
            if (releaseException != null) {
                throw new IllegalStateException("Already released",releaseException);
            }
        }
    }
}
