/*
 * Connects loaded subject flower data to petal views. loadSubFlowers asks FlowerManager for counts
 * and appends them to subFlowerItems, or setSubFlowerItems replaces that list. bindFlowerView then
 * finds the entry by key, turns its counts into petal ratios and stages through PetalRatioManager,
 * and draws the view. The bound data is stored as the view's tag, and a click reads it back to
 * open a FlowerDetailDialog. Binding before any data is loaded returns silently.
 */
package com.elnoren.mobile.resource.flower;

import android.content.Context;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;

import com.elnoren.core.util.PopupManager;
import com.elnoren.mobile.resource.Resource;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

/**
 * 花瓣视图数据绑定过程
 */
public class FlowerViewBinder {

    public Context context;
    public PetalRatioManager ratioManager;
    public FlowerManager flowerRepository;
    /**
     * Cache searched by findSubFlower, grown by loadSubFlowers and swapped out by
     * setSubFlowerItems.
     */
    public List<SubFlowerData> subFlowerItems;

    public FlowerViewBinder(Context context) {
        this.context = context;
        this.ratioManager = PetalRatioManager.getInstance();
        this.flowerRepository = FlowerManager.getInstance();
        this.subFlowerItems = new ArrayList<>();
    }

    /**
     * Linear scan that returns the first entry whose key equals subjectKey. It returns null when
     * the cache is empty or has no such key.
     */
    public final SubFlowerData findSubFlower(String subjectKey) {
        if (subFlowerItems == null || subFlowerItems.isEmpty())
            return null;
        for (int i = 0; i < subFlowerItems.size(); i++) {
            if (subFlowerItems.get(i).getKey().equals(subjectKey)) {
                return subFlowerItems.get(i);
            }
        }
        return null;
    }

    public void bindFlowerView(ViewSubPetal flowerView, String subjectKey, String subjectName, BindCallback callBack) {
        SubFlowerData flowerData = findSubFlower(subjectKey);
        // Returns without touching the view's visibility and without calling callBack. The view
        // stays in whatever state it had.
        if (flowerView == null || flowerData == null) {
            return;
        }
        RatioData[] ratioDatas = ratioManager.getSubFlowerRatios(flowerView.getContext(), flowerData);
        // ratioDatas is null when no subject standard rows exist locally, so nothing can be drawn
        // yet.
        if (ratioDatas == null) return;
        flowerView.setVisibility(View.VISIBLE);
        // The tag is read back by the click listener, so a click always shows the data from the
        // latest bind of this view.
        flowerView.setTag(flowerData);
        // Both arrays keep the collect, praise, topic, read order that getSubFlowerRatios returns.
        float[] ids = new float[]{ratioDatas[0].getRatio(), ratioDatas[1].getRatio(),
                ratioDatas[2].getRatio(), ratioDatas[3].getRatio()
        };
        int[] ratio_s = new int[]{ratioDatas[0].getStage(),
                ratioDatas[1].getStage(), ratioDatas[2].getStage(), ratioDatas[3].getStage()};
        flowerView.renderWithDefaultSize(ids, ratio_s);
        setClickListener(flowerView, subjectName);
        if (callBack != null) {
            callBack.onBound();
        }

    }

    /**
     * 加载专题花朵数据
     */
    public void loadSubFlowers(LifecycleOwner lifecycleOwner, List<Resource> resources, final LoadCallback loadCallback) {
        // An empty resource list returns without calling either callback.
        if (resources == null || resources.isEmpty()) {
            return;
        }
        // The catalog id string is passed through unchanged to FlowerManager.
        flowerRepository.loadSubFlowers(this.context, lifecycleOwner, "100000001", resources,new FlowerManager.SubFlowerCallback() {
            @Override
            public void onFailure(String msg) {
                if (loadCallback != null) {
                    loadCallback.onError(msg);
                }
            }

            @Override
            public void onSuccess(List<SubFlowerData> subFlowerDatas) {
                // An empty success result fires neither onLoaded nor onError.
                if (subFlowerDatas == null || subFlowerDatas.isEmpty()) {
                    return;
                }
                // Appends rather than replaces. A key loaded twice keeps both entries, and
                // findSubFlower returns the older one.
                subFlowerItems.addAll(subFlowerDatas);
                if (loadCallback != null) {
                    loadCallback.onLoaded(subFlowerDatas);
                }
            }
        });
    }

    public final void setClickListener(ViewSubPetal flowerView, final String subjectName) {
        flowerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The enter and exit calls bracket the dialog so the instrumentation can time the
                // click.
                NBSActionInstrumentation.onClickEventEnter(v);
                SubFlowerData flowerData = (SubFlowerData) v.getTag();
                showFlowerDialog(subjectName, flowerData);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Stores the caller's list itself, so later loads append into that same list.
     */
    public void setSubFlowerItems(List<SubFlowerData> flowerStaticDatas) {
        subFlowerItems = flowerStaticDatas;
    }

    /*
     * 显示花瓣详情弹框
     * */
    public final void showFlowerDialog(String subjectName, SubFlowerData flowerData) {
        FlowerDetailDialog flowerDetailDialog = new FlowerDetailDialog(context);
        flowerDetailDialog.setCanceledOnTouchOutside(true);
        // Must come before show(), because show() does nothing while the dialog has no rows.
        flowerDetailDialog.setFlowerData(subjectName, flowerData);
        flowerDetailDialog.show();
        // The dialog is handed to PopupManager even when show() declined to display it.
        PopupManager.getInstance().add(flowerDetailDialog);
    }


    /**
     * onLoaded receives only the newly loaded batch, not the whole cache.
     */
    public interface LoadCallback {

        void onLoaded(List<SubFlowerData> subFlowerDatas);
        void onError(String msg);
    }


    /**
     * Called only after a view is actually rendered, never on the early returns.
     */
    public interface BindCallback {

        void onBound();
    }
}
