package asynctask;

import androidx.annotation.MainThread;

import app.async.ExecutorAsyncFactory;
import app.async.RxAsyncFactory;
import app.async.ThreadAsyncFactory;

import java.util.concurrent.Executor;

/**
 * 各类异步任务的具体实现类的调度入口类
 */
public class AsyncTasks {
    /**
     * 执行异步任务
     *
     * @param backgroundTask 异步任务，执行方法定义在其中
     * @param <T>            异步任务中执行方法返回类型
     * @return 返回一个异步任务的句柄
     */
    @MainThread
    public static <T> TaskHandle<T> executeSerial(BackgroundCallable<T> backgroundTask) {
        // Serial runs go through the Rx factory; a new factory is built per call.
        return new RxAsyncFactory().execute2(backgroundTask);
    }

    /**
     * 执行异步任务
     *
     * @param backgroundTask 异步任务，执行方法定义在其中
     * @param <T>            异步任务中执行方法返回类型
     * @return 返回一个异步任务的句柄
     */
    @MainThread
    public static <T> TaskHandle<T> executeParallel(BackgroundCallable<T> backgroundTask) {
        // Parallel runs go through the thread factory, again one new factory per call.
        return new ThreadAsyncFactory().execute2(backgroundTask);
    }

    /**
     * 在指定的线程池中执行异步任务
     *
     * @param backgroundTask 异步任务，执行方法定义在其中
     * @param executor       指定的线程池
     * @param <T>            异步任务中执行方法返回类型
     * @return 返回一个异步任务的句柄
     */
    @MainThread
    public static <T> TaskHandle<T> execute(BackgroundCallable<T> backgroundTask, Executor executor) {
        // The caller owns the executor; its threads decide how tasks run side by side.
        return new ExecutorAsyncFactory().executeOn(backgroundTask, executor);
    }
}
