/*
 * Runs a caller's block, catching any Throwable, including Errors, and printing its stack trace
 * instead of letting it propagate.
 */
package app.util4;

/**
 * 安全运行器，执行代码块并捕获、打印其抛出的异常
 */
public class SafeRunner {

    /**
     * 安全运行「有返回值」的block
     *
     * @param defaultValue 如果异常发生，返回默认值
     * @param block        将要执行的代码块
     */
    public static <E> E runOrDefault(E defaultValue, ResultCallable<E> block) {
        E result = defaultValue;

        if (block == null) {
            return result;
        }

        try {
            // If run() throws, result still holds defaultValue, so the caller gets the default; a
            // null block returns it without running anything.
            result = block.run();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 安全运行「无返回值」的代码块
     */
    public static void runQuietly(ThrowingRunnable block) {
        if (block == null) {
            return;
        }

        try {
            block.run();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
