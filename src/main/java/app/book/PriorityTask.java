/*
 * A Runnable that also reports a priority and whether it belongs to a background service;
 * DefaultPriorityTask fixes these at 5 and false and leaves run to subclasses.
 */
package app.book;

/**
 * 有优先级的任务
 */
public interface PriorityTask extends Runnable {
    /**
     * 优先级
     */
    public int getPriority();

    /**
     * 任务是否属于后台服务
     */
    public boolean isDaemon();

    abstract class DefaultPriorityTask implements PriorityTask {
        @Override
        public int getPriority() {
            return 5;
        }

        @Override
        public boolean isDaemon() {
            return false;
        }
    }

}
