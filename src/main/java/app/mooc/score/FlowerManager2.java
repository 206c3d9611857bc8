/*
 * Loads flower statistics for a list of class members, caches them by uid, and draws one member's
 * flower on a ViewMoocPetal with a click that opens FlowerDialog. loadFlowers must have succeeded
 * before bindFlowerView can show anything, since binding reads only the cache and returns silently
 * when a uid is missing. The dialog receives the cached item list itself, so scores added in it
 * change the cache, and the FlowerCallback is told after such a dialog closes.
 */
package app.mooc.score;

import android.content.Context;
import android.view.View;

import androidx.loader.app.LoaderManager;

import com.elnoren.core.util.PopupManager;
import com.elnoren.fanya.flower.ViewMoocPetal;
import com.elnoren.mobile.fanya.flower.model.MoocMemberItem;
import com.elnoren.mobile.fanya.flower.model.MoocStaticData;
import com.elnoren.mobile.fanya.flower.model.MoocStaticDataItem;
import com.elnoren.mobile.resource.flower.RatioData;

import java.util.ArrayList;
import java.util.List;

/**
 * 各处公用到的花朵查询、显示、点击有弹窗查看的工具方法封装。页面初始化时loadFlowers，UI上调用bindFlowerView即可
 * 如果需要在花朵点击后在弹窗中加分、刷新后刷新花朵UI、更新缓存数据等交互，则在页面中设置回调
 * setCallback
 */
public class FlowerManager2 {
    /**
     * Prepended to on each successful load and never cleared; if a uid appears twice, the first
     * entry found (the most recently loaded) wins.
     */
    private List<MoocStaticData> cachedData;     //缓存查询数据
    private Context context;
    private FlowerCallback callback;
    private LoaderManager loaderManager;
    private PetalRatioCalculator calculator;
    /**
     * Holds the FlowerManager singleton, used here only for loadStaticData.
     */
    private FlowerManager loader;

    public interface FlowerCallback {
        void onScoreUpdated();
    }

    public interface FlowerLoadListener {
        void onLoadSucceeded();
        void onLoadFailed(String error);
    }

    public FlowerManager2(Context context, LoaderManager loaderManager) {
        this.context = context;
        calculator = PetalRatioCalculator.getInstance(context);
        loader = FlowerManager.getInstance();
        this.loaderManager = loaderManager;
        cachedData = new ArrayList<>();
    }

    public void setCallback(FlowerCallback callBack) {
        this.callback = callBack;
    }

    /**
     * Returns null when the cache is empty or no entry matches; each cached entry's uid must be
     * non-null because equals is called on it.
     */
    private List<MoocStaticDataItem> getItemsByUid(String uid) {
        if (cachedData == null || cachedData.isEmpty()) return null;
        for (int i = 0; i < cachedData.size(); i++) {
            if (cachedData.get(i).getUid().equals(uid)) {
                return cachedData.get(i).getDataItems();
            }
        }
        return null;
    }

    /**
     * 只负责将集合里每个人的所有花朵数据进行查询，具体显示、点击事件交给使用方去处理
     *
     * @param clazzMembers 班级成员
     * @param flowerLoadListener 请求成功或失败后的回调
     */
    public void loadFlowers(List<MoocMemberItem> clazzMembers, final FlowerLoadListener flowerLoadListener) {
        loader.loadStaticData(context, loaderManager, clazzMembers, new FlowerManager.StaticDataCallback() {
            @Override
            public void onError(String error) {
                // With no listener, failures go unreported.
                if (flowerLoadListener != null) {
                    flowerLoadListener.onLoadFailed(error);
                }
            }

            @Override
            public void onSuccess(List<MoocStaticData> list) {
                // A null list is ignored and the success listener is not called, so the caller
                // hears nothing in that case.
                if (list != null) {
                    // Inserted at the front so newer data shadows older entries for the same uid
                    // in getItemsByUid.
                    cachedData.addAll(0, list);
                    if (flowerLoadListener != null) {
                        flowerLoadListener.onLoadSucceeded();
                    }
                }
            }
        });
    }

    public void bindFlowerView(ViewMoocPetal petalView, String uid, boolean isTeacher) {
        List<MoocStaticDataItem> items = getItemsByUid(uid);
        // A missing view, unknown uid or absent standard values leaves the view untouched,
        // visibility included.
        if (petalView == null || items == null) {
            return;
        }

        RatioData[] ratios = calculator.calculateRatios(items);
        if (ratios == null) {
            return;
        }

        petalView.setVisibility(View.VISIBLE);
        // Indices 0, 1 and 2 are the visit, note and topic results as calculateRatios returns
        // them.
        float[] ratioValues = new float[]{
                ratios[0].getRatio(),
                ratios[1].getRatio(),
                ratios[2].getRatio()};    //各个花瓣的比例

        //三种花瓣各自的阶段
        int[] petalLevels = new int[]{
                ratios[0].getStage(),
                ratios[1].getStage(),
                ratios[2].getStage()};

        petalView.renderDefaultSize(ratioValues, petalLevels);
        bindClickToDialog(petalView, items, isTeacher);
    }

    /**
     * 花朵点击事件回调（点击弹窗）
     * 弹窗里面是否可以加分根据参数判定
     */
    private void bindClickToDialog(ViewMoocPetal petalView, final List<MoocStaticDataItem> items, final boolean isTeacher) {
        petalView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each click from the same items list, so it shows scores
                // added in earlier dialogs.
                FlowerDialog dialog = new FlowerDialog(context);
                dialog.populateFlowers(items, isTeacher);
                dialog.setDismissCallback(new FlowerDialog.DismissCallback() {
                    @Override
                    public void onDismiss() {
                        if (callback != null) {
                            callback.onScoreUpdated();
                        }
                    }
                });
                dialog.show();
                PopupManager.getInstance().add(dialog);
            }
        });
    }
}
