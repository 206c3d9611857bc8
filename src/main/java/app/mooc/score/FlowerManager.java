/*
 * Gives one shared entry point for the flower feature: it starts the score, member-statistics and
 * configuration tasks, then turns each task's raw result into calls on a small callback interface.
 * Each task method creates a fresh task, attaches an anonymous TaskCallback that checks the result
 * on completion, and then executes it. Callers therefore get results asynchronously and may pass a
 * null callback. A nested LoaderCallbacks class offers a loader-based path that reports only
 * failed loads.
 */
package app.mooc.score;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.fanya.flower.model.MoocFlowerConfig;
import com.elnoren.mobile.fanya.flower.model.MoocMemberItem;
import com.elnoren.mobile.fanya.flower.model.MoocStaticData;
import com.elnoren.mobile.fanya.flower.model.MoocStaticDataItem;
import com.gartetor.loader.DataListLoaderNew;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TDataListNew;
import com.gartetor.to.TMsg;

import flower.standard.FlowerStandardDao;

import java.util.List;

public class FlowerManager {
    public static FlowerManager instance;
    /**
     * Identifies the loader that StaticDataLoaderCallback creates and destroys; any other id gets
     * no loader.
     */
    public static final int LOADER_ID = 65315;
    public static final int MAX_RETRIES = 3;

    /**
     * Creates the shared instance lazily on the first call and returns the same object afterwards.
     */
    public static FlowerManager getInstance() {
        if (instance == null) {
            synchronized (FlowerManager.class) {
                instance = new FlowerManager();
            }
        }
        return instance;
    }

    /**
     * 送花会员数据加载接口
     */
    public interface StaticDataCallback {
        /**
         * 数据加载成功回调接口
         *
         * @param data 成功加载到的数据列表
         */
        void onSuccess(List<MoocStaticData> data);

        /**
         * 数据加载失败回调接口
         *
         * @param msg 加载失败消息
         */
        void onError(String msg);
    }

    /**
     * 加花操作接口
     */
    public interface AddScoreCallback {
        /**
         * 操作成功回调接口
         */
        void onSuccess();

        /**
         * 操作失败回调接口
         *
         * @param msg 失败消息
         */
        void onError(String msg);
    }

    /**
     * 送花模块准备加载Callback
     */
    public interface FlowerConfigCallback {
        /**
         * 加载准备成功
         */
        void onSuccess();

        /**
         * 加载准备失败
         *
         * @param code 失败码
         */
        void onError(int code);
    }

    /**
     * 给其他成员添加花朵
     *
     * @param context      上下文实例
     * @param callback     添加花朵回调，如果没有需求，可传入null
     */
    public void addScore(Context context, int id, int naddScore, int type, String uid, String classId, final AddScoreCallback callback) {
      AddScoreTask task = new AddScoreTask(context);
      task.setListener(new TaskCallback() {
          @Override
          public void onPostExecute(Object obj) {
            // Result 1 is the only success value; any other code, including the 0 that
            // AddScoreTask uses for its own failures, goes to onError with the task's message.
            TMsg<String> result = (TMsg<String>) obj;
            if (result.getResult() == 1) {
              if (callback != null) callback.onSuccess();
            } else {
              String errorMsg = result.getMsg();
              if (callback != null) callback.onError(errorMsg);
            }
          }
      });
      // The order must match AddScoreTask's indexes: id, naddScore, type, uid, classId. The ints
      // become decimal strings, so id 12 becomes "12".
      task.execute(new String[]{"" + id, "" + naddScore, "" + type, uid, classId});
    }

    public boolean isLoggedIn(Context context) {
        // Delegates to FlowerStandardDao's hasAny check for this context.
        return FlowerStandardDao.getInstance(context).hasAny();
    }

    /**
     * 加载成员数据
     *
     * @param context        上下文实例
     * @param loaderManager  LoaderManager 实例
     * @param memberItems        成员集合
     * @param callback       数据加载回调，如果没有需求，可传入null
     */
    public void loadStaticData(Context context, LoaderManager loaderManager, final List<MoocMemberItem> memberItems, final StaticDataCallback callback) {
        // The endpoint is resolved here and passed as the task's only parameter, while the member
        // list goes in through setMemberItems before execute.
        String url = ApiUrls.findScoreListUrl();
        StaticDataTask task = new StaticDataTask(context);
        task.setMemberItems(memberItems);
        task.setListener(new TaskCallback() {
            @Override
            public void onPostExecute(Object obj) {
                TDataListNew<MoocStaticData> result = (TDataListNew<MoocStaticData>) obj;
                if (result != null && result.getResult() == 1) {
                    // 数据加载成功
                    List<MoocStaticData> data = result.getData();
                    if (callback != null) callback.onSuccess(data);
                } else {
                    // 数据加载失败
                    String errorMsg = result != null ? result.getMsg() : "";
                    if (callback != null) callback.onError(errorMsg);
                }
            }
        });
        task.execute(new String[]{url});
    }

    /**
     * 送花模块准备加载
     *
     * @param context  上下文实例
     * @param callback 加载回调
     */
    public synchronized void loadFlowerConfig(Context context, final FlowerConfigCallback callback) {
        FlowerConfigTask flowerConfigTask = new FlowerConfigTask(context);
        flowerConfigTask.setListener(new TaskCallback() {
            @Override
            public void onPostExecute(Object obj) {
                if (obj != null) {
                    MoocFlowerConfig data = (MoocFlowerConfig) obj;
                    // Load results 1 and 2 count as failures and are passed on as the error code;
                    // every other value, 0 included, counts as success. A null task result
                    // triggers neither callback.
                    if (data.getLoadResult() == 1 || data.getLoadResult() == 2) {
                        if (callback != null) callback.onError(data.getLoadResult());
                    } else {
                        if (callback != null) callback.onSuccess();
                    }
                }
            }
        });
        // The task takes no arguments, so an empty array is passed.
        flowerConfigTask.execute(new String[]{});
    }

    /**
     * Alternative to loadStaticData that is driven by a LoaderManager; the loader is created with
     * the args Bundle and produces MoocStaticDataItem lists.
     */
    public class StaticDataLoaderCallback implements LoaderManager.LoaderCallbacks<TDataListNew<MoocStaticDataItem>> {
        public Context context;
        public LoaderManager loaderManager;
        public StaticDataCallback listener;

        public StaticDataLoaderCallback(Context context, LoaderManager loaderManager, StaticDataCallback listener) {
            this.context = context;
            this.loaderManager = loaderManager;
            this.listener = listener;
        }

        @Override
        public Loader<TDataListNew<MoocStaticDataItem>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_ID)
                return new DataListLoaderNew<MoocStaticDataItem>(context, args, MoocStaticDataItem.class, false);
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TDataListNew<MoocStaticDataItem>> loader, TDataListNew<MoocStaticDataItem> data) {
            // The loader is destroyed before anything else, so each finished load is handled once
            // and a later restart with the same id creates a new loader.
            loaderManager.destroyLoader(LOADER_ID);
            // When context is null nothing is reported. Only a result other than 1 reaches the
            // listener, through onError.
            if (context == null) return;
            if (data.getResult() != 1) {
                //数据加载失败
                String msg = data.getMsg();
                if (listener != null) listener.onError(msg);
            }
        }

        @Override
        public void onLoaderReset(Loader<TDataListNew<MoocStaticDataItem>> loader) {

        }
    }
}
