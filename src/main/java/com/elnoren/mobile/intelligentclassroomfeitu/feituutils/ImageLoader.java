/*
 * Loads bitmaps from file paths, and thumbnails from video paths, away from the UI thread and
 * shows them in ImageViews, with an LRU memory cache in front. On a cache miss a display call
 * queues a Runnable in taskQueue and messages loopHandler. LoopThread's LoopHandler then moves one
 * task per message into the fixed thread pool, newest or oldest first by taskType, and throttles
 * through threadSemaphore, which each task releases when it ends. Results travel as LoadResult
 * messages to uiHandler. loopReadySemaphore makes submitTask wait until the loop thread has
 * created loopHandler.
 */
package com.elnoren.mobile.intelligentclassroomfeitu.feituutils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LruCache;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

/**
 * 图片加载工具类
 */
public class ImageLoader {

    /**
     * Set by the getInstance methods. The constructor is public too, and each instance it creates
     * starts its own loop thread and pool.
     */
    public static ImageLoader instance;

    /**
     * 图片显示任务队列
     */
    public LinkedList<Runnable> taskQueue;
    /**
     * 全局缓存
     */
    public LruCache<String, Bitmap> memoryCache;

    /**
     * 后台线程
     */
    public Thread loopThread;
    /**
     * 任务获取消息的发送者
     */
    public Handler loopHandler;
    /**
     * 线程池，用于执行后台任务
     */
    public ExecutorService threadPool;
    /**
     * 图片显示消息的发送者
     */
    public Handler uiHandler;

    public enum Type {
        FIFO, LIFO
    }

    /**
     * 线程数
     */
    public int maxThreads = 1;
    /**
     * Only a starting value; initialize always overwrites it, falling back to LIFO when it is
     * passed null.
     */
    public Type taskType = Type.LIFO;
    /**
     * Starts with maxThreads permits. LoopHandler takes one after each dispatch and each task
     * gives one back when it finishes.
     */
    public volatile Semaphore threadSemaphore;

    /**
     * Begins with zero permits, so the first acquire in submitTask blocks until LoopThread
     * releases one after assigning loopHandler.
     */
    public volatile Semaphore loopReadySemaphore = new Semaphore(0);

    public static ImageLoader getInstance() {
        if (instance == null) {
            //线程安全
            synchronized (ImageLoader.class) {
                //双重判空
                if (instance == null) {
                    instance = new ImageLoader(1, ImageLoader.Type.LIFO);
                }
            }
        }
        return instance;
    }

    /**
     * The arguments count only when no instance exists yet. Example: after getInstance() has built
     * a 1-thread LIFO loader, getInstance(4, Type.FIFO) still returns that same loader.
     */
    public static ImageLoader getInstance(int maxThreads, Type type) {
        if (instance == null) {
            //线程安全
            synchronized (ImageLoader.class) {
                //双重判空
                if (instance == null) {
                    instance = new ImageLoader(maxThreads, type);
                }
            }
        }
        return instance;
    }

    public ImageLoader(int maxThreads, Type type) {
        initialize(maxThreads, type);
    }

    public final void initialize(int maxThreads, Type type) {
        //loopThread
        loopThread = new LoopThread(this);
        loopThread.start();
        //memoryCache
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        // The budget is in bytes: with a 256 MB heap limit the cache holds up to 32 MB of bitmaps.
        int cacheSize = maxMemory / 8;
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {

            @Override
            public int sizeOf(String key, Bitmap value) {
                // Measures each entry in bytes so it matches the byte budget. Example: a 1000×1000
                // ARGB_8888 bitmap has 4000 row bytes, so it counts 4,000,000.
                return value.getRowBytes() * value.getHeight();
            }
        };
        //threadPool
        threadPool = Executors.newFixedThreadPool(maxThreads);
        //threadSemaphore
        threadSemaphore = new Semaphore(maxThreads);
        //taskQueue
        taskQueue = new LinkedList<>();
        //taskType
        if (type == null) {
            type = Type.LIFO;
        }
        taskType = type;
    }

    public final void addToCache(String key, Bitmap bitmap) {
        // The first bitmap stored for a key is kept and later ones are ignored. A null from a
        // failed decode never creates an entry.
        if (getFromCache(key) == null && bitmap != null) {
            memoryCache.put(key, bitmap);
        }
    }

    public final Bitmap getFromCache(String key) {
        return memoryCache.get(key);
    }

    /**
     * Shares this object's monitor with pollTask, so adding and removing tasks never overlap. The
     * wait on loopReadySemaphore only happens while loopHandler is still null.
     */
    public final synchronized void submitTask(Runnable runnable) {
        try {
            if (loopHandler == null) {
                loopReadySemaphore.acquire();
            }
        } catch (InterruptedException ignore) {
        }
        taskQueue.add(runnable);
        // One message per queued task; LoopHandler removes exactly one task per message, so the
        // message count and the queue length stay paired.
        loopHandler.sendEmptyMessage(272);
    }

    /**
     * Expects a non-empty queue: LinkedList.removeFirst and removeLast throw
     * NoSuchElementException when it is empty. LIFO serves the most recently requested view first.
     */
    public final synchronized Runnable pollTask() {
        if (taskType == Type.FIFO) {
            return taskQueue.removeFirst();
        } else if (taskType == Type.LIFO) {
            return taskQueue.removeLast();
        }
        return null;
    }

    public void displayImage(final String path, final ImageView imageView) {
        // Tagging comes first so the display handler can tell whether this view still wants this
        // path when the bitmap arrives.
        imageView.setTag(path);

        // Created on the first call's thread, so that thread needs a Looper, normally the main
        // thread. Whichever display method runs first picks the handler class, and both classes
        // handle messages identically.
        if (uiHandler == null) {
            uiHandler = new ImageDisplayHandler(this);
        }

        Bitmap bitmap = getFromCache(path);
        // Even a cache hit is posted through uiHandler instead of being set directly, so every
        // bitmap reaches the view on the handler's thread.
        if (bitmap != null) {
            LoadResult loadResult = new LoadResult();
            loadResult.bitmap = bitmap;
            loadResult.imageView = imageView;
            loadResult.path = path;
            Message message = Message.obtain();
            message.obj = loadResult;
            uiHandler.sendMessage(message);
        } else {
            submitTask(new Runnable() {
                @Override
                public void run() {
                    RequestSize requestSize = measureTargetSize(imageView);
                    int targetWidth = requestSize.width;
                    int targetHeight = requestSize.height;
                    Bitmap bitmap = decodeSampledBitmap(path, targetWidth, targetHeight);
                    // The bitmap is read back from the cache instead of using the decoded one. If
                    // another task cached this path first, that bitmap is shown; if the decode
                    // failed and nothing is cached, the view gets null.
                    addToCache(path, bitmap);
                    LoadResult loadResult = new LoadResult();
                    loadResult.bitmap = getFromCache(path);
                    loadResult.imageView = imageView;
                    loadResult.path = path;
                    Message message = Message.obtain();
                    message.obj = loadResult;
                    uiHandler.sendMessage(message);
                    // Returning the permit lets LoopHandler dispatch another queued task.
                    threadSemaphore.release();
                }
            });
        }
    }

    public void displayVideoThumbnail(final String path, final ImageView imageView) {
        imageView.setTag(path);

        if (uiHandler == null) {
            uiHandler = new VideoDisplayHandler(this);
        }

        Bitmap bitmap = getFromCache(path);
        if (bitmap != null) {
            LoadResult loadResult = new LoadResult();
            loadResult.bitmap = bitmap;
            loadResult.imageView = imageView;
            loadResult.path = path;
            Message message = Message.obtain();
            message.obj = loadResult;
            uiHandler.sendMessage(message);
        } else {
            submitTask(new Runnable() {
                @Override
                public void run() {
                    // Thumbnails use MINI_KIND at a fixed size, without measuring the target view
                    // as displayImage does.
                    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
                    addToCache(path, bitmap);
                    LoadResult loadResult = new LoadResult();
                    loadResult.bitmap = getFromCache(path);
                    loadResult.imageView = imageView;
                    loadResult.path = path;
                    Message message = Message.obtain();
                    message.obj = loadResult;
                    uiHandler.sendMessage(message);
                    threadSemaphore.release();
                }
            });
        }
    }

    /**
     * 此图片在显示时的宽高
     */
    public class RequestSize {
        public int width;
        public int height;
    }

    /**
     * Each dimension falls through four sources until one is positive: the measured size (skipped
     * for WRAP_CONTENT), the layout param, the view's max size, then the screen size. Example: a
     * WRAP_CONTENT width with no max width goes 0, then -2, then 0, and ends at
     * displayMetrics.widthPixels such as 1080.
     */
    public final RequestSize measureTargetSize(ImageView imageview) {
        RequestSize requestSize = new RequestSize();

        DisplayMetrics displayMetrics = imageview.getContext().getResources().getDisplayMetrics();
        ViewGroup.LayoutParams lp = imageview.getLayoutParams();
        int targetWidth = lp.width == ViewGroup.LayoutParams.WRAP_CONTENT ? 0 : imageview.getWidth();
        // MATCH_PARENT (-1) and WRAP_CONTENT (-2) are both not positive, so they fall through to
        // the next source.
        if (targetWidth <= 0) targetWidth = lp.width;
        if (targetWidth <= 0)
            targetWidth = getImageViewMaxDimension(imageview, "mMaxWidth");
        if (targetWidth <= 0) targetWidth = displayMetrics.widthPixels;

        int targetHeight = lp.height == ViewGroup.LayoutParams.WRAP_CONTENT ? 0 : imageview.getHeight();
        if (targetHeight <= 0) targetHeight = lp.height;
        if (targetHeight <= 0)
            targetHeight = getImageViewMaxDimension(imageview, "mMaxHeight");
        if (targetHeight <= 0) targetHeight = displayMetrics.heightPixels;

        requestSize.width = targetWidth;
        requestSize.height = targetHeight;

        return requestSize;
    }

    /**
     * Carries the bitmap, the target view and the path the view was tagged with to the display
     * handler.
     */
    public class LoadResult {
        public Bitmap bitmap;
        public ImageView imageView;
        public String path;
    }

    /**
     * Downsamples only when both sides exceed the request and takes the larger rounded ratio.
     * Example: a 4000×3000 image for 1000×800 gives 4.0 and 3.75, both round to 4, so the result
     * is 4. A 4000×500 image gives 1.
     */
    public final int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        int width = options.outWidth;
        int height = options.outHeight;
        if (width > reqWidth && height > reqHeight) {
            float ratio = (float) width / (float) reqWidth;
            float heightRatio = (float) height / (float) reqHeight;
            inSampleSize = Math.max(Math.round(ratio), Math.round(heightRatio));
        }
        return inSampleSize;
    }

    /**
     * The first decodeFile call runs with inJustDecodeBounds set, so options.outWidth and
     * outHeight feed calculateInSampleSize. The second call decodes the pixels at that sample
     * size.
     */
    public final Bitmap decodeSampledBitmap(String pathName, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        NBSBitmapFactoryInstrumentation.decodeFile(pathName, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return NBSBitmapFactoryInstrumentation.decodeFile(pathName, options);
    }

    /**
     * Reads ImageView's private max-size field by reflection. Any exception, such as a missing
     * field, yields 0, which measureTargetSize treats as no value.
     */
    public static int getImageViewMaxDimension(Object object, String fieldName) {
        int value = 0;
        try {
            Field field = ImageView.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            int fieldValue = (Integer) field.get(object);
            // Integer.MAX_VALUE means no limit was set, so only a real positive bound is returned.
            if (fieldValue > 0 && fieldValue < Integer.MAX_VALUE) {
                value = fieldValue;
                Log.e("TAG", value + "");
            }
        } catch (Exception ignore) {
        }
        return value;
    }


}
