/*
 * Keeps a serial upload queue in static state: a FIFO of waiting tasks and a list of running ones.
 * At most MAX_CONCURRENT run at once, and at most MAX_TASKS exist in total. enqueueTask builds an
 * UploadTask whose notifier carries a TaskListener, queues it, and starts the next task if a slot
 * is free. When a task reports completion, error or cancel, the TaskListener removes it from
 * uploadingTasks and polls the next waiting task. Static synchronized members lock
 * UploadManager.class, the same lock enqueueTask and the listener take around their queue changes.
 * Tasks are matched by id with equals.
 */
package app.upload2;

import android.content.Context;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.download.CompositeDownloadListener;
import com.elnoren.download.DownloadListener;
import com.elnoren.upload.entity.UploadFileInfo;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class UploadManager {
	/**
	 * With a value of 1, uploads run one at a time. queueTask compares the running count against
	 * it.
	 */
	public static final int MAX_CONCURRENT = 1;
	/**
	 * enqueueTask compares waiting plus running against this cap. With 99 tasks one more is
	 * accepted; with 100 a toast is shown instead.
	 */
	public static final int MAX_TASKS = 100;
	public static List<UploadTask> uploadingTasks = new ArrayList<>();
	public static Queue<UploadTask> waitingTasks = new LinkedList<>();

	public Context context;
	public static String TAG = UploadManager.class.getName();

	public UploadManager(Context context) {
		this.context = context;
	}

	public static List getUploadingTasks() {
		return uploadingTasks;
	}

	public static UploadTask lookupTask(Collection downloading, String downloadId) {
		return findTask(downloading, downloadId);
	}

	public static String getTag() {
		return TAG;
	}

	/**
	 * Searches running tasks first, then waiting ones, and adds the listener to the task's
	 * notifier. An unknown id does nothing.
	 */
	public static synchronized void setTaskListener(String taskId, DownloadListener listener) {
		UploadTask task = findTask(uploadingTasks, taskId);
		if (task == null) {
			task = findTask(waitingTasks, taskId);
		}
		if (task != null) {
			task.setListener(listener);
		}
	}

	/**
	 * 取消指定的任务。取消的任务被自动从队列中移开，不当作失败处理
	 */
	public static synchronized void cancelTask(String taskId) {
		// Running tasks are searched first. onCancel is sent through the notifier before
		// clearListeners, so the current listeners still receive it.
		UploadTask task = findTask(uploadingTasks, taskId);
		if (task != null) {
			task.cancel();
			task.getNotifier().onCancel(taskId);
			task.clearListeners();
			uploadingTasks.remove(task);
			LogFacade.createWriter().i(TAG, "cancelTask  uploadingTasks size=" + uploadingTasks.size());
		} else {
			UploadTask task1 = findTask(waitingTasks, taskId);
			if (task1 != null) {
				task1.cancel();
				task1.getNotifier().onCancel(taskId);
				task1.clearListeners();
				waitingTasks.remove(task1);
			}
		}
	}

	/**
	 * Takes the same steps as cancelTask, differing only in the log text.
	 */
	public static synchronized void deleteTask(String taskId) {
		UploadTask task = findTask(uploadingTasks, taskId);
		if (task != null) {
			task.cancel();
			task.getNotifier().onCancel(taskId);
			task.clearListeners();
			uploadingTasks.remove(task);
			LogFacade.createWriter().i(TAG, "deleteTask  uploadingTasks size=" + uploadingTasks.size());
		} else {
			UploadTask task1 = findTask(waitingTasks, taskId);
			if (task1 != null) {
				task1.cancel();
				task1.getNotifier().onCancel(taskId);
				task1.clearListeners();
				waitingTasks.remove(task1);
			}
		}
	}


	/**
	 * 返回正在上传的任务数
	 */
	public static synchronized int getUploadingCount() {

		return uploadingTasks.size();
	}

	/**
	 * 返回等待上传的任务数
	 */
	public static synchronized int getWaitingCount() {
		return waitingTasks.size();
	}

	/**
	 * 返回任务总数
	 */
	public static int getTotalCount() {
		// Sums two separately locked reads, so the total is not taken under one lock.
		return getWaitingCount() + getUploadingCount();
	}

	public static UploadTask findAnyTask(String taskId) {
		UploadTask task = findTask(uploadingTasks, taskId);
		if (task == null) {
			task = findTask(waitingTasks, taskId);
		}

		return task;
	}

	/**
	 * A linear scan that returns the first task with an equal id, or null.
	 */
	public static UploadTask findTask(Collection<UploadTask> tasks, String taskId) {
		for (UploadTask task : tasks) {
			if (task.getTaskId().equals(taskId)) {
				return task;
			}
		}
		return null;
	}

	public static synchronized boolean isWaiting(String taskId) {
		return containsTask(waitingTasks, taskId);
	}

	public static synchronized boolean isUploading(String taskId) {
		return containsTask(uploadingTasks, taskId);
	}

	/**
	 * Not synchronized itself. enqueueTask calls it while holding the class lock.
	 */
	public static boolean hasTask(String taskId) {
		LogFacade.createWriter().i("UploadManager", "hasTask taskid=" + taskId);
		return containsTask(waitingTasks, taskId) || containsTask(uploadingTasks, taskId);
	}

	public static synchronized boolean containsTask(Collection<UploadTask> tasks, String taskId) {
		return findTask(tasks, taskId) != null;
	}

	public static synchronized void addTaskListener(String taskId, DownloadListener listener) {
		UploadTask task = findTask(uploadingTasks, taskId);
		if (task == null) {
			task = findTask(waitingTasks, taskId);
		}
		if (task != null) {
			task.addListener(listener);
		}
	}

	/**
	 * Waiting tasks get an onCancel event but no cancel(). Running tasks get cancel() but no event
	 * here. Both collections end empty, and the log shows the size before clearing.
	 */
	public static synchronized void stopAllTasks() {
		LogFacade.createWriter().i(TAG, "stopAllTask  uploadingTasks size=" + uploadingTasks.size());
		if (!waitingTasks.isEmpty() || !uploadingTasks.isEmpty()) {
			for (UploadTask task : waitingTasks) {
				if (task != null) {
					task.getNotifier().onCancel(task.getTaskId());
				}
			}
			waitingTasks.clear();
			if (!uploadingTasks.isEmpty()) {
				for (UploadTask task : uploadingTasks) {
					if (task != null) {
						task.cancel();
					}
				}
			}
			uploadingTasks.clear();
		}
	}


	/**
	 * The count check runs before the lock. The task is then built before the duplicate check, so
	 * a repeated upid builds a task that is dropped, and the caller's listeners are not attached
	 * to the existing task. A MalformedURLException from createTask is printed and nothing is
	 * queued.
	 */
	public void enqueueTask(UploadFileInfo fileInfo, DownloadListener... listener) {
		//超过最大数量的任务则不允许添加
		if (getTotalCount() < MAX_TASKS) {
			try {
				synchronized (UploadManager.class) {
					UploadTask task = createTask(fileInfo, listener);
					if (!hasTask(fileInfo.getUpid())) {
						queueTask(task);
					}

				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		} else {
			CxToast.makeText(context, "任务列表已满").show();
		}
	}

	/**
	 * 上传任务进入等待队列，如果当前正在上传的任务不足MAX_CONCURRENT则自动开始上传
	 */
	public final void queueTask(UploadTask task) {
		// The task is offered first, and startNextTask polls the head of the queue. That head is
		// this task only when nothing else was waiting. With a slot busy, the task gets onWait
		// instead.
		waitingTasks.offer(task);
		LogFacade.createWriter().i(TAG, "taskid" + task.getTaskId());
		if (getUploadingCount() < MAX_CONCURRENT) {
			startNextTask();
		} else {
			task.getNotifier().onWait(task.getTaskId());
		}
	}

	public UploadTask createTask(UploadFileInfo fileInfo, DownloadListener... listener) throws MalformedURLException {
		// The task starts with a null listener. The TaskListener wrapping the caller's listeners
		// is then added, so queue bookkeeping runs on each task's end events.
		UploadTask task = new UploadTask(context, fileInfo, null);
		TaskListener taskListener = new TaskListener();
		if (listener != null) {
			for (DownloadListener item : listener) {
				taskListener.addListener(item);
			}
		}
		task.setListener(taskListener);
		return task;
	}


	/**
	 * An inner class, so startNextTask runs on the manager instance that created the task.
	 */
	public class TaskListener extends CompositeDownloadListener {
		public TaskListener() {
		}


		@Override
		public void onCancel(String taskId) {
			UploadTask task;
			synchronized (UploadManager.class) {
				// The next task is started only if the cancelled one was still running, so
				// cancelling a waiting task starts nothing. The event is forwarded to the
				// composite base after the lock is released.
				task = lookupTask(UploadManager.getUploadingTasks(), taskId);
				if (task != null) {
					UploadManager.getUploadingTasks().remove(task);
					LogFacade.createWriter().i(UploadManager.getTag(), "onCancel  uploadingTasks size=" + UploadManager.getUploadingTasks().size());
					startNextTask();
				}
			}
			super.onCancel(taskId);
		}


		@Override
		public void onCompleted(String taskId) {
			synchronized (UploadManager.class) {
				// Removal and the next start happen even if the id is not found. In that case
				// remove(null) changes nothing, and a waiting task may still be started.
				UploadTask task = lookupTask(UploadManager.getUploadingTasks(), taskId);
				UploadManager.getUploadingTasks().remove(task);
				LogFacade.createWriter().i(UploadManager.getTag(), "onCompleted  uploadingTasks size=" + UploadManager.getUploadingTasks().size());
				startNextTask();
			}
			super.onCompleted(taskId);
		}


		@Override
		public void onError(String taskId, Throwable e) {
			synchronized (UploadManager.class) {
				UploadTask task = lookupTask(UploadManager.getUploadingTasks(), taskId);
				UploadManager.getUploadingTasks().remove(task);
				LogFacade.createWriter().i(UploadManager.getTag(), "onError  uploadingTasks size=" + UploadManager.getUploadingTasks().size());
				startNextTask();
			}
			super.onError(taskId, e);
		}
	}

	/**
	 * poll returns null on an empty queue, so nothing runs. The task joins uploadingTasks before
	 * execute, so it is already counted when its callbacks fire.
	 */
	public synchronized void startNextTask() {
		UploadTask task = waitingTasks.poll();
		if (task != null) {
			uploadingTasks.add(task);
			LogFacade.createWriter().i(TAG, "startTask uploadingTasks.size" + uploadingTasks.size());
			task.execute();
		}
	}

}
