/*
 * Downloads one URL into a local file with a fixed number of threads, each fetching one block, and
 * resumes from per-thread positions kept through the DAO under the video id. The constructor does
 * the blocking setup: it creates the file, requests the URL for its size, loads saved positions
 * and derives the block size. download() then starts the workers and blocks its caller, polling
 * every 500 ms. Each poll restarts workers that report -1, persists every position and reports the
 * running total to the listener, until every started worker is finished or stop() sets the flag.
 */
package com.elnoren.video.download;

import com.elnoren.android.log.LogFacade;
import com.elnoren.library.network.ServerException;
import com.gartetor.util.HttpUtil2;
import app.video.db.DownloadThreadDao;
import app.http.NetworkClient;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Response;

/**
 * 文件下载器
 */
public class FileDownloader {
	public static final String TAG = "System.out";

	public DownloadThreadDao downloadDataDao;// 日志操作类
	public volatile int downloadedLength = 0;// 下载的文件大小
	public String url;// 下载的地址
	public int totalLength = 0;// 需要下载的文件的总大小
	public DownloadThread[] threads;// 根据线程数设置下载线程池
	public File saveFile;// 保存文件
	public int blockSize;// 计算每条线程下载的数据量
	public DownloadListener listener;// 数据监听， 实现页面数据的更新
	public String videoId;

	public Map<Integer, Integer> threadProgressMap = new ConcurrentHashMap<Integer, Integer>();// 缓存各线程已下载的长度
	public volatile boolean stopped = false;// 停止状态：true表示停止
	public boolean finished = false;

	public boolean newFile;

	public FileDownloader(DownloadThreadDao downloadDataDao, String videoId, String downloadUrl, String saveFileName, int threadNum,
			int downloadLen) {
		try {
			this.url = downloadUrl;
			this.downloadedLength = downloadLen;
			this.downloadDataDao = downloadDataDao;
			this.videoId = videoId;

			saveFile = new File(saveFileName);
			if (saveFile.getParentFile() != null && !saveFile.getParentFile().exists()) {
				saveFile.getParentFile().mkdirs();
			}
			if (!saveFile.exists()) {
				newFile = true;
				saveFile.createNewFile();
			}
			// 创建指定数目的线程数量
			this.threads = new DownloadThread[threadNum];

			// Identity encoding asks for an uncompressed body, so the reported length is the
			// number of bytes to write.
			try (Response response = NetworkClient.newHttpRequest(downloadUrl)
					.header("Accept-Encoding", "identity")
					.header("User-agent", HttpUtil2.USER_AGENT)
					.get()
					.response()) {
				if (!response.isSuccessful() || response.body() == null){
					throw new ServerException(response.code());
				}
				totalLength = (int) response.body().contentLength();
				if (totalLength <= 0) {
					throw new RuntimeException("Unkown file size ");
				}
				// 读取文件缓存记录
				Map<Integer, Integer> threadRecords = downloadDataDao.getThreadPositions(videoId);
				if (threadRecords.size() > 0) {
					for (Map.Entry<Integer, Integer> entry : threadRecords.entrySet()) {
						// 文件是新建的，而记录的长度已等于文件总大小
						if (newFile && entry.getValue() == totalLength) {
							// 重新从头下载
							threadProgressMap.put(entry.getKey(), 0);
						} else {
							threadProgressMap.put(entry.getKey(), entry.getValue());
						}
					}
				}

				// 计算已下载的总进度
				if (threadProgressMap.size() == threads.length) {
					// Saved lengths count only when there is one record per thread, read by ids 1
					// to n.
					for (int i = 0; i < threads.length; i++) {
						downloadedLength += threadProgressMap.get(i + 1);
					}
				}

				// Ceiling division covers the whole file: 10 bytes over 3 threads gives 10/3+1 =
				// 4, and three blocks of 4 reach past 10.
				blockSize = (totalLength % threads.length) == 0 ? totalLength / threads.length : totalLength
						/ threads.length + 1;
			}
		} catch (Exception e) {
			// Failures are only printed; one before the size is known leaves totalLength at 0, so
			// download() returns 0 at once.
			e.printStackTrace();
		}
	}

	/**
	 * 获取文件大小
	 */
	public int getTotalLength() {
		return totalLength;
	}

	/**
	 * synchronized because += is a read then a write, and volatile alone would let concurrent
	 * callers lose increments.
	 */
	public synchronized void addDownloadedLength(int size) {
		this.downloadedLength += size;
	}

	public DownloadListener getListener() {
		return listener;
	}

	public void setListener(DownloadListener downloadListener) {
		this.listener = downloadListener;
	}

	/**
	 * 获取线程数
	 */
	public int getThreadCount() {
		return threads.length;
	}

	/**
	 * 退出下载
	 */
	public void stop() {
		if (threads != null) {
			// The flag ends the poll loop in download() after at most one 500 ms sleep, leaving
			// finished false.
			stopped = true;
			for (DownloadThread thread : threads) {
				if (thread != null) {
					thread.stopThread();
				}
			}
		}
	}

	/**
	 * 下载状态
	 */
	public boolean isFinished() {
		return finished;
	}

	/**
	 * 下载函数先启动多个线程并发访问网络资源分块下载，实现多线程下载
	 * 
	 * @return 下载大小
	 */
	public int download() throws Exception {
		stopped = false;
		try {
			if (totalLength <= 0) {
				return 0;
			}
			
			// 使用随机读取文件类，可以对真实文件设置大小，占住资源
			try (RandomAccessFile randOut = new RandomAccessFile(saveFile, "rw")) {
				// 设置本地文件长度
				randOut.setLength(totalLength);
			}

			URL uri = new URL(url);
			// Records that don't cover every thread are dropped, and all threads start from 0.
			if (threadProgressMap.size() != threads.length) {
				threadProgressMap.clear();
				// 重新创建新线程下载
				for (int i = 0; i < threads.length; i++) {
					threadProgressMap.put(i + 1, 0);
				}
			}

			// 启动多个线程下载
			for (int i = 0; i < threads.length; i++) {
				int downLength = threadProgressMap.get(i + 1);

				// 该线程为完成下载任务
				if ((downLength < blockSize) && (downloadedLength < totalLength)) {
					threads[i] = new DownloadThread(this, uri, saveFile, blockSize, downLength, (i + 1));
					threads[i].setPriority(7);
					threads[i].setFileId(videoId);
					threads[i].start();
				} else {
					threads[i] = null;
				}
			}

			downloadDataDao.deleteByVideoId(videoId);
			downloadDataDao.saveThreads(videoId, threadProgressMap, totalLength);

			boolean notFinished = true; // 下载未完成
			while (notFinished && !stopped) {
				// 循环判断所有线程是否完成下载
				Thread.sleep(500);
				notFinished = false; // 假定全部线程下载完成
				for (int i = 0; i < threads.length; i++) {
					DownloadThread downloadThread = threads[i];
					if (downloadThread != null) {
						if (!downloadThread.isFinish()) {
							notFinished = true;// 如果有某个线程未完成
							// 重新启动线程下载
							if (downloadThread.getDownLength() == -1) {
								downloadThread = new DownloadThread(this, uri, saveFile, blockSize, threadProgressMap.get(i + 1), (i + 1));
								downloadThread.setPriority(7);
								downloadThread.setFileId(videoId);
								downloadThread.start();
								threads[i] = downloadThread;
							}
						}
						// Runs for finished workers as well, so each thread's last length is
						// stored.
						downloadDataDao.updateThreadPos(downloadThread.getFileId(), downloadThread.getThreadId(), downloadThread.getDownLength());
					}
				}

				if (listener != null) {
					listener.onProgress(videoId, downloadedLength, totalLength);
				}
			}
			if (!stopped) {
				finished = true;
				LogFacade.createWriter().i(TAG, "file downloader finished++++++++++++++++++");
			} else {
				finished = false;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return downloadedLength;
	}
}
