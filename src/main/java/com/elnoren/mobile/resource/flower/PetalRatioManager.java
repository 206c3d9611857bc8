/*
 * Turns raw counts into petal stages and fill ratios using standard value rows from
 * FlowerStandardDao. Subject rows are flower type 2 and user rows are flower type 1. A row covers
 * a count range for one petal type and gives that range a stage and a percentage. Each list is
 * loaded lazily on first use and kept in this singleton until cleared or reloaded. computeRatio
 * and computeRatioFloat scan the rows in stored order and return the first matching range.
 */
package com.elnoren.mobile.resource.flower;

import android.content.Context;

import flower.standard.FlowerStandardDao;

import java.util.ArrayList;
import java.util.List;

public class PetalRatioManager {

    /**
     * Constants 1 to 5 are matched against a row's petal type.
     */
    public static final int TYPE_SUB_COLLECT = 1;//收藏数
    public static final int TYPE_SUB_PRAISE = 2;//点赞数
    public static final int TYPE_SUB_TOPIC = 3;//评论数
    public static final int TYPE_SUB_READ = 4;//浏览人次
    public static final int TYPE_READ_DURATION = 5;//阅读时长

    public static final int RATIO_SUB_COLLECT = 1;
    public static final int RATIO_SUB_PRAISE = 2;
    public static final int RATIO_SUB_TOPIC = 3;
    public static final int RATIO_SUB_READ = 4;

    public static final int TYPE_USER_PV = 1;//用户浏览量
    public static final int TYPE_USER_NOTE = 2;//用户笔记话题数

    /**
     * Stages 9 and 18 get their own ratios in applyStageRatio. STAGE_27 is not referenced by the
     * methods here.
     */
    public static final int STAGE_9 = 9;
    public static final int STAGE_18 = 18;

    public static final int STAGE_27 = 27;

    /**
     * Created lazily by getInstance with no locking.
     */
    public static PetalRatioManager instance;

    /**
     * Cache of flower type 1 rows, filled by getUserFlowerRatios or reloadUserItems.
     */
    public List<PetalStandardValueItem> userStandardItems = new ArrayList<>();
    /**
     * Cache of flower type 2 rows, filled on the first getSubFlowerRatios call.
     */
    public List<PetalStandardValueItem> subStandardItems = new ArrayList<>();

    public static PetalRatioManager getInstance() {
        if (instance == null) {
            instance = new PetalRatioManager();
        }
        return instance;
    }

    /**
     * 记录第9、18阶段的比例
     */
    public final void applyStageRatio(RatioData ratioData, PetalStandardValueItem valueItem) {
        if (valueItem.getStage() == STAGE_9) {
            float ratio = valueItem.getPercentage() > 1 ? (float) valueItem.getPercentage() / 100 : valueItem.getPercentage();
            ratioData.setRatio_9(ratio);
        } else if (valueItem.getStage() == STAGE_18) {
            float ratio = valueItem.getPercentage() > 1 ? (float) valueItem.getPercentage() / 100 : valueItem.getPercentage();
            ratioData.setRatio_18(ratio);
        }
    }

    public void clearSubItems() {
        if (subStandardItems != null) {
            subStandardItems.clear();
        }
    }

    public void clearUserItems() {
        if (userStandardItems != null) {
            userStandardItems.clear();
        }
    }

    public final RatioData computeRatio(List<PetalStandardValueItem> valueItems, int statisticalNum, int type) {
        // A zero or negative count always yields stage 0 and ratio 0, whatever the rows say.
        if (statisticalNum <= 0) {
            return new RatioData(0, 0);
        }

        RatioData ratioData = new RatioData(0, 0);
        for (int i = 0; i < valueItems.size(); i++) {
            PetalStandardValueItem valueItem = valueItems.get(i);
            if (valueItem.getPetals() != type) {
                continue;
            }
            // Both ends of the range are inclusive. For example, with a row from 1 to 10 at stage
            // 1 and percentage 20, a count of 5 or 10 gives stage 1 and ratio 0.2.
            if (statisticalNum >= valueItem.getSvalue() && statisticalNum <= valueItem.getEvalue()) {
                float ratio = valueItem.getPercentage() > 1 ? (float) valueItem.getPercentage() / 100 : valueItem.getPercentage();
                ratioData.setStage(valueItem.getStage());
                ratioData.setRatio(ratio);
                return ratioData;
            }
            // Reached only for rows of the right type that do not match, so stage 9 and 18 ratios
            // are collected only from rows listed before the match.
            applyStageRatio(ratioData, valueItem);
        }
        // When no range matches, a fresh zero result is returned, and any stage 9 or 18 ratios
        // collected above are dropped.
        return new RatioData(0, 0);
    }

    public final RatioData computeRatioFloat(List<PetalStandardValueItem> valueItems, float statisticalNum, int type) {
        if (statisticalNum <= 0) {
            return new RatioData(0, 0);
        }
        RatioData ratioData = new RatioData(0, 0);
        for (int i = 0; i < valueItems.size(); i++) {
            PetalStandardValueItem valueItem = valueItems.get(i);
            if (valueItem.getPetals() != type) {
                continue;
            }
            // Unlike computeRatio, the lower bound is exclusive. A value of 10 does not match a
            // row from 10 to 20, but 10.5 does.
            if (statisticalNum > valueItem.getSvalue() && statisticalNum <= valueItem.getEvalue()) {
                float ratio = valueItem.getPercentage() > 1 ? (float) valueItem.getPercentage() / 100 : valueItem.getPercentage();
                ratioData.setStage(valueItem.getStage());
                ratioData.setRatio(ratio);
                return ratioData;
            }
            applyStageRatio(ratioData, valueItem);
        }
        return new RatioData(0, 0);
    }

    public RatioData[] getSubFlowerRatios(Context context, SubFlowerData subFlowerData) {
        // Loads from the DAO only while the cache is empty. Rows saved later by
        // PetalStandardLoader are not picked up until the cache is cleared.
        if (subStandardItems.isEmpty()) {
            FlowerStandardDao standardDao = FlowerStandardDao.getInstance(context);
            List<PetalStandardValueItem> items = standardDao.queryByFlowerType(2);
            subStandardItems.addAll(items);
        }
        // Returns null when the DAO has no type 2 rows, and callers treat that as nothing to draw.
        if (subStandardItems.isEmpty()) return null;

        RatioData collectRatio = computeRatio(subStandardItems, subFlowerData.getSubCount(), RATIO_SUB_COLLECT);
        RatioData praiseRatio = computeRatio(subStandardItems, subFlowerData.getPraiseCount(), RATIO_SUB_PRAISE);
        RatioData topicRatio = computeRatio(subStandardItems, subFlowerData.getTopicCount(), RATIO_SUB_TOPIC);
        RatioData readRatio = computeRatio(subStandardItems, subFlowerData.getReadCount(), RATIO_SUB_READ);

        // The order collect, praise, topic, read is relied on by the detail dialog's rows and by
        // FlowerViewBinder's petal arrays.
        return new RatioData[]{collectRatio, praiseRatio, topicRatio, readRatio};
    }

    public RatioData[] getUserFlowerRatios(Context context, UserFlowerData userFlowerData) {
        if (userStandardItems == null) {
            userStandardItems = new ArrayList<>();
        }
        if (userStandardItems.isEmpty()) {
            FlowerStandardDao standardDao = FlowerStandardDao.getInstance(context);
            List<PetalStandardValueItem> items = standardDao.queryByFlowerType(1);
            userStandardItems.addAll(items);
        }
        if (userStandardItems == null || userStandardItems.isEmpty()) {
            return null;
        }
        RatioData userPVRatio = computeRatio(userStandardItems, userFlowerData.getPv(), TYPE_USER_PV);

        RatioData noteRatio = computeRatio(userStandardItems, userFlowerData.getNote_topic_count(), TYPE_USER_NOTE);

        // Petal types 3 and 4 are written as literals and cover the follow count and the
        // subscription count.
        RatioData followRatio = computeRatio(userStandardItems, userFlowerData.getFolowCount(), 3);

        RatioData subRatio = computeRatio(userStandardItems, userFlowerData.getSubCount(), 4);

        // Dividing by 60 turns 150 into 2.5 before the range lookup, so duration rows are compared
        // in the divided unit.
        float duration = (float) userFlowerData.getReadDuration() / 60;//单位 m
        RatioData visitTimeRatio = computeRatioFloat(userStandardItems, duration, TYPE_READ_DURATION);

        return new RatioData[]{userPVRatio, noteRatio, followRatio, subRatio,
                visitTimeRatio};
    }

    /**
     * Unlike the lazy load, this always clears and queries again, so it picks up rows saved since
     * the first load.
     */
    public void reloadUserItems(Context context) {
        userStandardItems.clear();
        FlowerStandardDao standardDao = FlowerStandardDao.getInstance(context);
        List<PetalStandardValueItem> items = standardDao.queryByFlowerType(1);
        userStandardItems.addAll(items);
    }
}
