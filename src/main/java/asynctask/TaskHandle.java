/*
 * Declares a handle for an asynchronous task: calling execute on the main thread returns LiveData
 * that carries CallData results, and the handle reports whether the task is done or canceled. The
 * nested TaskStarter and TaskExecutorFactory turn a BackgroundCallable into such a handle, and
 * TaskExecutorFactory also accepts an Executor.
 */
package asynctask;

import androidx.annotation.MainThread;
import androidx.lifecycle.LiveData;

import com.elnoren.library.async2.CallData;

import java.util.concurrent.Executor;

/**
 * 执行异步任务，可检查、取消异步任务的执行状态
 */
public interface TaskHandle<T> {

    /**
     * 各类异步构建工厂的共同接口定义
     */
    interface TaskStarter {
        /**
         * 执行异步任务
         */
        <T> TaskHandle<T> execute2(BackgroundCallable<T> backgroundTask);
    }

    /**
     * 执行异步任务，允许在指定的线程池中执行
     */
    interface TaskExecutorFactory extends TaskStarter {
        /**
         * 在指定的线程池中执行异步任务
         */
        <T> TaskHandle<T> executeOn(BackgroundCallable<T> backgroundTask, Executor executor);
    }

    int POOL_SIZE = 10;
    /**
     * Status codes 0 and 1 are implicitly public static final, like every interface field.
     */
    int STATUS_NONE = 0;
    int STATUS_RUNNING = 1;

    /**
     * 在MAIN线程中调用时，返回LiveData，用于接收异步任务的执行结果
     */
    @MainThread
    LiveData<CallData<T>> execute();

    /**
     * 任务是否已经完成
     */
    boolean isDone();

    /**
     * 取消任务的执行
     */
    boolean cancel();

    /**
     * 任务是否已经取消
     */
    boolean isCanceled();
}
